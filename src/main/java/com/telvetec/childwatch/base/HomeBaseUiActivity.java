package com.telvetec.childwatch.base;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.telvetec.childwatch.AppManager;
import com.telvetec.childwatch.Constants;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.HomeActivity;
import com.telvetec.childwatch.adapter.TabsFragmentPagerAdapter;
import com.telvetec.childwatch.eventbus.ChatEvent;
import com.telvetec.childwatch.eventbus.SOSClickEvent;
import com.telvetec.childwatch.eventbus.SwitchSIMEvent;
import com.telvetec.childwatch.eventbus.UnCrashExceptionEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Chat;
import com.telvetec.childwatch.ui3.MenuFragment;
import com.telvetec.childwatch.utils.AppUtils;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.NotificationUtils;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.MyViewPager;
import com.telvetec.childwatch.view.dialog.CommonDialog;
import com.telvetec.childwatch.view.tab.ITabClickListener;
import com.telvetec.childwatch.view.tab.TabChild;
import com.telvetec.childwatch.view.tab.TabHome;
import com.telvetec.childwatch.view.tab.TabMe;
import com.telvetec.childwatch.view.tab.TabMsg;
import com.telvetec.childwatch.view.tab.TabOneView;
import com.telvetec.childwatch.view.tab.TabViewGroup;

import de.greenrobot.event.EventBus;

/**
 * 功能：主界面的主类,包含侧边栏、内容栏、tab栏切换
 */
public class HomeBaseUiActivity extends BaseUIActivity implements

		ITabClickListener {

	public MyViewPager mViewpager;
	public TabViewGroup mTabGroup;
	public TabOneView mTabHome, mTabMsg, mTabChild, mTabSetting;
	private LinearLayout mainContent;
	private DrawerLayout drawerLayout;
	
	protected SparseArray mSpareArray = new SparseArray();
	protected TabsFragmentPagerAdapter tabPagerAdapter;

	private static int unReadMsgCount = 0;

	// SIM卡变更提示框
	private CommonDialog commonDialog;

	// The tabs' page listener, kept so that onDestroy can drop its delayed message
	private MPageChangeListener mPageChangeListener;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initSpareArray();

		// 恢复之前保存的tab位置
		int cur_item = 0;
		if (savedInstanceState != null) {
			cur_item = savedInstanceState.getInt("cur_item", 0);
		}

		// 获取内容栏与抽屉
		mainContent = (LinearLayout) findViewById(R.id.main_content);
		
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// 设置抽屉阴影
		drawerLayout.setDrawerShadow(R.color.blue, Gravity.END);
		
		
		// 监听布局
		drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
			// 滑动
			@Override
			public void onDrawerSlide(View view, float slideOffset) {
			}

			// 抽屉打开
			@Override
			public void onDrawerOpened(View view) {
			}

			// 抽屉关闭
			@Override
			public void onDrawerClosed(View view) {
			}

			// 状态切换
			@Override
			public void onDrawerStateChanged(int newState) {
			}
		});
		
		mViewpager = (MyViewPager) findViewById(R.id.view_pager);

		// 将tab与Viewpager融合
		mPageChangeListener = new MPageChangeListener(this);
		mViewpager.addOnPageChangeListener(mPageChangeListener);

		mTabGroup = (TabViewGroup) findViewById(R.id.tab_group);
		mTabGroup.setTabClickListener(this);

		mTabHome = (TabOneView) findViewById(R.id.tab_home_tabview);
		mTabMsg = (TabOneView) findViewById(R.id.tab_msg_tabview);
		mTabChild = (TabOneView) findViewById(R.id.tab_child_tabview);
		mTabSetting = (TabOneView) findViewById(R.id.tab_setting_tabview);

		// 转到tab界面的Fragment
		ToBaseTabFrgment();

		// 初始化viewPager
		initViewPage();

		// 将savedInstanceState坐标设置给它
		setTabSelecteds(cur_item);

		// 注册事件总线
		EventBus.getDefault().register(this);

		// 加载侧边栏菜单
		FragmentManager fm = getFragmentManager();
		fm.beginTransaction()
				.replace(R.id.menu_frame, new MenuFragment()).commit();
	}

	public void openDrawer() {
		drawerLayout.openDrawer(Gravity.LEFT);
	}

	/**
	 * 功能：初始化集合
	 */
	public void initSpareArray() {
		mSpareArray.put(0, new TabHome());
		mSpareArray.put(1, new TabMsg());
		mSpareArray.put(2, new TabChild());
		mSpareArray.put(3, new TabMe());
	}

	/**
	 * 功能：将集合与tab界面的Fragment融合
	 */
	private void ToBaseTabFrgment() {
		for (int i = 0; i < mSpareArray.size(); i++) {
			FragmentOper fop = (FragmentOper) mSpareArray.get(i);
			fop.parseBTabFragment(getFragment(i));
		}
	}

	/**
	 * 功能：通过tag获取Fragment
	 * 
	 * @param position
	 */
	public Fragment getFragment(int position) {
		return getSupportFragmentManager().findFragmentByTag(
				getFragmentTag(mViewpager.getId(), position));
	}

	/**
	 * 功能：获取Fragment标签
	 * 
	 * @param viewPagerId
	 * @param id
	 *            参数
	 */
	private String getFragmentTag(int viewPagerId, long id) {
		return "android:switcher:" + viewPagerId + ":" + id;
	}

	/**
	 * 功能：实现viewpager是否可滑动
	 * 
	 * @param enable
	 *            是否滑动
	 */
	public void setViewpagerCanScroll(boolean enable) {
		if (mViewpager != null) {
			mViewpager.setCanScroll(enable);
		}
	}

	// 方便重写子类
	@Override
	protected int getLayoutId() {
		return R.layout.home_menu_layout;
	}

	/**
	 * 功能：自定义viewPager界面实现
	 */
	protected void initViewPage() {
		tabPagerAdapter = new TabsFragmentPagerAdapter(
				getSupportFragmentManager(), mSpareArray);

		mViewpager.setAdapter(tabPagerAdapter);
	}

	/**
	 * 功能：可左右滑动限制个数
	 * 
	 * @param position
	 *            参数
	 */
	public void setOffscreenPageLimit(int position) {
		if (0 != position) {
			int limitNum = 4;
			if (1 == position) {
				limitNum = 3;
			} else {
				limitNum = 4;
			}
			if (mViewpager.getOffscreenPageLimit() < limitNum) {
				mViewpager.setOffscreenPageLimit(limitNum);
			}
		}
	}

	/**
	 * 功能：获取FragmentOper
	 * 
	 * @param position
	 */
	public FragmentOper getFragmentOper(int position) {
		return (FragmentOper) mSpareArray.get(position);
	}

	/**
	 * 功能：设置selectID为第几个tab
	 * 
	 * @param selectID
	 */
	public void setTabSelecteds(int selectID) {
		mTabGroup.setTabOneViewSelected(selectID);
	}

	/**
	 * 功能：选择
	 * 
	 * @param position
	 * @param smoothScroll
	 *            参数
	 */
	public void selectTab(int position, boolean smoothScroll) {
		mTabGroup.setTabOneViewSelected(position);
		mViewpager.setCurrentItem(position, smoothScroll);
	}

	public int getCurrentItem() {
		return mViewpager.getCurrentItem();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPageChangeListener.mHandler.removeMessages(1);
		mSpareArray.clear();
		EventBus.getDefault().unregister(this);

	}

	/**
	 * 启动时清除通知
	 */
	@Override
	protected void onStart() {
		LogUtils.i("HomeBaseUiActivity -  >  onStart");

		dismissNotification();
		super.onStart();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putInt("cur_item", mViewpager.getCurrentItem());
		}
	}

	@Override
	public void tabClick(View v, int position, int tagId) {
		LogUtils.i("tabId = " + position);
		mViewpager.setCurrentItem(position, false);
	}

	private void setTabRedHotVisibility(int type, String text) {
		if (mTabMsg != null) {
			mTabMsg.setTabRedHotVisibility(type, text);
		}
	}

	/**
	 * 功能：实现事件变更
	 * 
	 * @param event
	 */
	public void onEventMainThread(Object event) {

		if (event instanceof ChatEvent) {
			ChatEvent chatEvent = (ChatEvent) event;
			// 只处理任一id为-1的消息
			if (chatEvent.getMobileId() != -1 && chatEvent.getWatchId() != -1) {
				return;
			}

			if (mViewpager.getCurrentItem() != 1) {
				unReadMsgCount++;
				setTabRedHotVisibility(View.VISIBLE,
						unReadMsgCount > 99 ? "..." : "" + unReadMsgCount);
				showNotification(unReadMsgCount > 99 ? "99+"
						: "" + unReadMsgCount);
			} else {
				if (!AppUtils.isForeground(mBaseActivity,
						HomeActivity.class.getName())) {
					showNotification("0");
				}
			}

		} else if (event instanceof SOSClickEvent) {
			mTabGroup.setTabOneViewSelected(0);
			if (mTabGroup.tabClickListener != null) {
				mTabGroup.tabClickListener.tabClick(mTabHome, 0, R.id.tab_home_tabview);
			}
		} else if (event instanceof UnCrashExceptionEvent) {
			com.telvetec.childwatch.utils.ToastUtils.showLongToast(mBaseActivity,
					getString(R.string.server_refuse));
			new Thread() {
				public void run() {
					SystemClock.sleep(3000);
					finish();
				};
			}.start();
		} else if (event instanceof SwitchSIMEvent) {
			LitePalHelper.clearDB(true, true);
			if (AppUtils.isForeground(mBaseActivity,
					HomeActivity.class.getName())) {
				LogUtils.i("当前应用在前台");
				if (commonDialog == null) {
					commonDialog = new CommonDialog(mBaseActivity);
				}
				commonDialog.setTitle(R.string.prompt);
				commonDialog.setMessage(getString(R.string.simcard_has_change));
				commonDialog.setPositiveButton(getString(R.string.exit_app),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								AppManager.getAppManager().AppExit(mBaseActivity);
								dialog.dismiss();
							}
						});
				if (commonDialog != null) {
					if (!commonDialog.isShowing()) {
						commonDialog.show();
					}
				}
			} else {
				LogUtils.i("当前应用在后台");
				AppManager.getAppManager().AppExit(mBaseActivity);
			}
		}
	}

	public void showNotification(String unReadMsgCount) {
		Chat chat = LitePalHelper.getLastChat();

		if (chat != null) {
			String tickerText = "";
			String contentStr = "";
			if (chat.getType() == Constants.CHAT_TYPE_TEXT) {
				tickerText = getString(R.string.format, chat.getNickName(),
						chat.getText());
				contentStr = chat.getText();
				if (chat.isSOS()) {
					tickerText = getString(R.string.format, chat.getNickName(),
							getString(R.string.chat_sos_alert));
					contentStr = getString(R.string.chat_sos_alert);
				}
				if (chat.isFenceNotice()) {
					tickerText = getString(R.string.format, chat.getNickName(),
							getString(R.string.chat_fence_alert));
					contentStr = getString(R.string.chat_fence_alert);
				}
			} else if (chat.getType() == Constants.CHAT_TYPE_AUDIO) {
				tickerText = getString(R.string.chat_nitify_tickertxt,
						chat.getNickName());
				contentStr = getString(R.string.chat_new_audiomsg);
			}
			if (!unReadMsgCount.equals("0")) {
				contentStr = getString(R.string.chat_unreadmsg_count,
						unReadMsgCount) + contentStr;
			}
			NotificationUtils.showStandardNotification1(mBaseActivity,
					tickerText, chat.getNickName(), contentStr, new Intent(
							mBaseActivity, HomeActivity.class));
		}
	}

	public void dismissNotification() {
		NotificationUtils.dismissNotification();
	}

	/**
	 * 功能：tab页的监听
	 */
	public class MPageChangeListener implements Handler.Callback,
			ViewPager.OnPageChangeListener {

		HomeBaseUiActivity mHBActivity;
		private int tempSelectPos, curSelectPos, state;
		private Handler mHandler;

		public MPageChangeListener(HomeBaseUiActivity activity) {
			mHBActivity = activity;
			tempSelectPos = curSelectPos = state = 0;
			mHandler = new Handler(this);
		}

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 延迟通知当前选中的非首页tab
				if (0 != curSelectPos) {
					mHBActivity.getFragmentOper(curSelectPos).onTabShown();
				}
				break;
			default:
				break;
			}
			return false;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			switch (state) {
			case ViewPager.SCROLL_STATE_DRAGGING:
			case ViewPager.SCROLL_STATE_SETTLING:
				int leftPos = 0, rightPos = 0;
				float offsetRatio = 0;
				if (mHBActivity.mViewpager.getCurrentItem() >= position) {
					leftPos = position;
					rightPos = position + 1;
					offsetRatio = positionOffset;
				} else {
					leftPos = position + 1;
					rightPos = position;
					offsetRatio = 1f - positionOffset;
				}
				mHBActivity.mTabGroup.setTabViewAlpha(leftPos, rightPos,
						offsetRatio);
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			mHandler.removeMessages(1);
			switch (state) {
			case ViewPager.SCROLL_STATE_IDLE:
				// viewPager滚动结束
				this.state = state;
				if (curSelectPos != tempSelectPos) {
					mHBActivity.setTabSelecteds(curSelectPos);
					mHandler.sendEmptyMessageDelayed(1, 100);
				}
				break;
			case ViewPager.SCROLL_STATE_DRAGGING:
				// viewPager开始滚动
			case ViewPager.SCROLL_STATE_SETTLING:
				// viewPager正在滚动
				this.state = state;
			default:
				break;
			}
		}

		@Override
		public void onPageSelected(int position) {
			tempSelectPos = curSelectPos;
			curSelectPos = position;
			mHBActivity.setOffscreenPageLimit(position);
			if (ViewPager.SCROLL_STATE_IDLE == state) {
				mHandler.removeMessages(1);
				mHandler.sendEmptyMessageDelayed(1, 100);
			}

			LogUtils.i("position = " + position);
			if (position == 1) {
				// 接到消息的未读信息清空
				unReadMsgCount = 0;
				setTabRedHotVisibility(View.GONE, "" + unReadMsgCount);

				dismissNotification();
			}
			hideSoftInputMethod();
		}
	}

}
