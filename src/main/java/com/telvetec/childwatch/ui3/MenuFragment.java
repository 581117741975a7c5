/*
 * Builds the watch menu. It shows the bound watches in a horizontal list and uses the local
 * LitePal store to mark baby info, alarms, class lock and power schedule as incomplete or unset.
 * Taps open settings screens or send requests through MobileClient for unbinding, the QR code,
 * switching watch and closing the watch. Replies arrive as EventBus events in onEventMainThread,
 * which hides the wait dialog, builds the QR image or calls initData again to refresh the hints.
 * The views must be bound in onActivityCreated before initData first runs.
 */
package com.telvetec.childwatch.ui3;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.telvetec.childwatch.Constants;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.BindActivity;
import com.telvetec.childwatch.activity.home.daohang.SimpleNaviRouteActivity;
import com.telvetec.childwatch.activity.menu.AlarmSetActivity;
import com.telvetec.childwatch.activity.menu.ContactActivity;
import com.telvetec.childwatch.activity.menu.PowerSwitchActivity;
import com.telvetec.childwatch.activity.menu.QrCodeDialogActivity;
import com.telvetec.childwatch.activity.menu.StealthClassActivity;
import com.telvetec.childwatch.activity.menu.WatchInfoSetActivity;
import com.telvetec.childwatch.amap.activity.timehelper.TimeHelperActivity;
import com.telvetec.childwatch.eventbus.AlarmEvent;
import com.telvetec.childwatch.eventbus.BindOrUnbindWatchEvent;
import com.telvetec.childwatch.eventbus.LockEvent;
import com.telvetec.childwatch.eventbus.LoginEvent;
import com.telvetec.childwatch.eventbus.PowerSwitchEvent;
import com.telvetec.childwatch.eventbus.QrCodeEvent;
import com.telvetec.childwatch.eventbus.UpdateWatchAvatarEvent;
import com.telvetec.childwatch.eventbus.WatchEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Alarm;
import com.telvetec.childwatch.litepal.model.Lock;
import com.telvetec.childwatch.litepal.model.PowerSwitch;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.ui3.view.MenuItemView;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.MyTextUtils;
import com.telvetec.childwatch.utils.NetUtils;
import com.telvetec.childwatch.utils.QRCodeUtil;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.adapter.HomePopAdapter;
import com.telvetec.childwatch.view.dialog.CommonDialog;
import com.telvetec.childwatch.view.horizontallistview.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class MenuFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created on the first initData call and kept afterwards; each later refresh passes it the new
     * list through updateWatchInfo.
     */
    private HomePopAdapter mViewAdapter;
    private HorizontalListView mListView;
    private MenuItemView mivBabyInfo;
    private MenuItemView mivClass;
    private MenuItemView mivPower;
    private MenuItemView mivAlarm;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        LogUtils.i("MenuFragment onCreateView");
        // Stored in BaseFragment's field so onActivityCreated can look up child views on it; with
        // a null root the layout's own root layout parameters are not applied.
        view = inflater.inflate(R.layout.menu_layout, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.i("MenuFragment onActivityCreated");
        // Each clickable item uses this fragment as its listener, and onClick dispatches by view
        // id.
        view.findViewById(R.id.tv_unbind).setOnClickListener(this);
        view.findViewById(R.id.tv_qr_code).setOnClickListener(this);
        mivBabyInfo = (MenuItemView) view.findViewById(R.id.miv_baby_info);
        mivBabyInfo.setOnClickListener(this);
        view.findViewById(R.id.miv_contact).setOnClickListener(this);
        mivClass = (MenuItemView) view.findViewById(R.id.miv_class);
        mivClass.setOnClickListener(this);
        mivPower = (MenuItemView) view.findViewById(R.id.miv_power);
        mivPower.setOnClickListener(this);
        mivAlarm = (MenuItemView) view.findViewById(R.id.miv_alarm);
        mivAlarm.setOnClickListener(this);
        view.findViewById(R.id.miv_close_watch).setOnClickListener(this);
        view.findViewById(R.id.miv_his_trace).setOnClickListener(this);
        view.findViewById(R.id.miv_route_navi).setOnClickListener(this);
        view.findViewById(R.id.add_account).setOnClickListener(this);
        mListView = (HorizontalListView) view.findViewById(R.id.account_list);
        mListView.setOnItemClickListener(new accountItemOnclickListener());

        // Runs last because it writes into the list and the MenuItemViews bound above.
        initData();
    }

    /**
     * Reloads every hint from the local database and is called again after each relevant event. It
     * expects a current login watch and a PowerSwitch record to exist, because both are
     * dereferenced without a null check.
     */
    private void initData() {
        List<Watch> watches = LitePalHelper.findWatchs();
        // On a refresh the existing adapter receives the new list instead of being replaced.
        if (mViewAdapter != null) {
            mViewAdapter.updateWatchInfo(watches);
        } else {
            mViewAdapter = new HomePopAdapter(mActivity, watches);
            mListView.setAdapter(mViewAdapter);
        }
        Watch cur_login_watch = LitePalHelper.getCurLoginWatch();
        String nikename = cur_login_watch.getNickName();
        int age = cur_login_watch.getAge();
        int weight = cur_login_watch.getWeight();
        int height = cur_login_watch.getHeight();
        long number = cur_login_watch.getNumber();
        // Any single missing field marks the info incomplete. For example, a nickname is set, age
        // is 5, weight is 20 and height is 0, so the hint shows not complete.
        boolean babyInfoIsNotComplete = MyTextUtils.isEmpty(nikename) || age == 0 ||
                weight == 0 || height == 0 || number == 0;
        // An empty string clears the hint.
        mivBabyInfo.setMenuExt(babyInfoIsNotComplete ? getString(R.string.not_complete) : "");

        List<Alarm> alarms = LitePalHelper.findAlarms();
        // A single stored alarm is enough to clear the not set hint.
        mivAlarm.setMenuExt(alarms.size() > 0 ? "" : getString(R.string.not_set));

        List<Lock> locks = LitePalHelper.findLocks();
        mivClass.setMenuExt(locks.size() > 0 ? "" : getString(R.string.not_set));

        PowerSwitch powerSwitch = LitePalHelper.getPowerSwitch();
        boolean closeEnable = powerSwitch.isCloseEnable();
        boolean openEnable = powerSwitch.isOpenEnable();
        // Either schedule being enabled counts as set; the hint appears only when both are off.
        mivPower.setMenuExt(closeEnable || openEnable ? "" : getString(R.string.not_set));
    }


    private List<Watch> sortWatch(List<Watch> list) {
        List<Watch> newList = new ArrayList<Watch>();
        for (Watch watch : list) {
            if (watch.getWatchId() == LitePalHelper.getCurWatchId()) {
                newList.add(0, watch);
            } else {
                newList.add(watch);
            }
        }
        return newList;
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.add_account:
                bindWatch();
                break;

            case R.id.tv_unbind:
                unbindMeWithWatch();
                break;
            case R.id.tv_qr_code:
                showQrCodeDialog();
                break;

            case R.id.miv_baby_info:
                enterActivity(WatchInfoSetActivity.class);
                break;

            case R.id.miv_contact:
                enterActivity(ContactActivity.class);
                break;
            case R.id.miv_class:
                enterActivity(StealthClassActivity.class);
                break;
            case R.id.miv_power:
                enterActivity(PowerSwitchActivity.class);
                break;
            case R.id.miv_alarm:
                enterActivity(AlarmSetActivity.class);
                break;
            case R.id.miv_close_watch:
                closeWatch();
                break;
            case R.id.miv_his_trace:
                enterActivity(TimeHelperActivity.class);
                break;
            case R.id.miv_route_navi:
                enterActivity(SimpleNaviRouteActivity.class);
                break;
        }
    }

    /**
     * 解除与当前手表的绑定
     */
    private void unbindMeWithWatch() {
        CommonDialog dialog = new CommonDialog(mActivity);
        //configure dialog
        dialog.setTitle(getString(R.string.alert));
        dialog.setMessage(getString(R.string.unbind_with_cur_watch));
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Row 1 is the reference. The request carries the watchId of each later row whose
                // watchId differs from row 1's. For example, rows 1→100, 2→200, 3→100 and 4→300
                // give [200, 300].
                List<Watch> all_watchs = DataSupport.where("id>?", "1").find(Watch.class);
                Watch curwatch = DataSupport.find(Watch.class, 1);
                List<Long> idlist = new ArrayList<>();
                for (Watch watch : all_watchs) {
                    if (curwatch.getWatchId() != watch.getWatchId()) {
                        idlist.add(watch.getWatchId());
                    }
                }
                // Unboxes the collected ids into the long[] that initBindOrUnbindWatch takes.
                long[] ids = new long[idlist.size()];
                for (int i = 0; i < idlist.size(); i++) {
                    ids[i] = idlist.get(i);
                }
                SmartWatch.Protocols protocols = ProtocolHelper.initBindOrUnbindWatch(ids);
                // The wait dialog is created here and handed to MobileClient with the request.
                MobileClient.send(protocols, mActivity, creatWaitDialog(getString(R.string.operation_unbinding)));
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        //打开Dialog时按返回键是否可以取消
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * When offline and the saved QR file decodes, the saved image is shown and no request is sent.
     * The bitmap is only used to check the file and is not passed on. When online, or when the
     * file is missing or unreadable, a new code is requested and comes back as a QrCodeEvent.
     */
    private void showQrCodeDialog() {
        //网络未连接并且二维码文件存在，直接显示已保存的二维码
        if (!NetUtils.isNetConnected(mActivity)) {
            Bitmap bitmap = BitmapFactory.decodeFile(QRCodeUtil.getQrCodeFilePath());
            if (bitmap != null) {
                Intent intent = new Intent(mActivity, QrCodeDialogActivity.class);
                startActivity(intent);
                return;
            }
        }
        SmartWatch.Protocols protocol = ProtocolHelper.initCommonData(Constants.PROTOCOL_TYPE_WATCH_QR_CODE);
        MobileClient.send(protocol, mActivity, creatWaitDialog(getString(R.string.being_produced)));
    }

    private void closeWatch() {
        // When the current watch is offline, only a toast is shown and no dialog opens.
        if (!LitePalHelper.getCurWatchOnlineState()) {
            ToastUtils.showShortToast(mActivity, mActivity.getString(R.string.watch_is_offline));
            return;
        }
        CommonDialog dialog = new CommonDialog(mActivity);
        // 设置标题
        dialog.setTitle(R.string.alert);
        // 设置提示消息
        dialog.setMessage(mActivity.getString(R.string.watchset_closewatch));
        // 设置按钮点击事件监听器
        final Watch curLoginWatch = LitePalHelper.getCurLoginWatch();
        dialog.setPositiveButton(R.string.btn_txt_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SmartWatch.Protocols protocols = ProtocolHelper.closeWatch(curLoginWatch.getWatchId());
                // No wait dialog is passed. The following toast confirms that the request was
                // sent, not that it was answered.
                MobileClient.send(protocols,mActivity,null);
                ToastUtils.showShortToast(mActivity, mActivity.getString(R.string.watchset_closewatch_hassend));
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        //打开Dialog时按返回键是否可以取消
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void onEventMainThread(Object object) {
        if (object instanceof QrCodeEvent) {
            hideWaitDialog();
            QrCodeEvent event = (QrCodeEvent) object;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            // Writes a 500x500 image with the launcher icon to the same path that showQrCodeDialog
            // checks when offline. The dialog activity opens only if the write succeeded.
            boolean created = QRCodeUtil.createQRImage(event.getQrCode(), 500, 500, bitmap, QRCodeUtil.getQrCodeFilePath());
            if (created) {
                Intent intent = new Intent(mActivity, QrCodeDialogActivity.class);
                startActivity(intent);
            } else {
                ToastUtils.showLongToast(mActivity, getString(R.string.two_dimensional_code_produced_failure));
            }
        } else {
            // Watch, avatar and login events also close any pending wait dialog before refreshing.
            // Event types not matched here are ignored.
            if (object instanceof WatchEvent || object instanceof UpdateWatchAvatarEvent || object instanceof LoginEvent) {
                hideWaitDialog();
                initData();
            } else if (object instanceof BindOrUnbindWatchEvent) {
                initData();
            }else if(object instanceof AlarmEvent||object instanceof PowerSwitchEvent||
                    object instanceof LockEvent){
                initData();
            }
        }
    }


    private class accountItemOnclickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only the tapped row view is needed; position and id are not used.
            switchWatch(view);
        }

    }

    private void bindWatch() {
        // Uses the same push-left enter animation as enterActivity.
        startActivity(BindActivity.openBindActivity(mActivity, "menu"));
        mActivity.overridePendingTransition(R.anim.push_left_acc, 0);
    }

    private void switchWatch(View item_view) {
        // The selected Watch is read from the tag on the row's head icon, so the adapter must set
        // that tag on each row.
        Watch selectedWatch = (Watch) item_view.findViewById(R.id.more_account_headicon).getTag();
        // Tapping the watch that is already current sends nothing.
        if (selectedWatch.getWatchId() == LitePalHelper.getCurLoginWatch().getWatchId()) {
            return;
        }
        // Only the watchId varies here; the remaining arguments are always the fixed values shown.
        SmartWatch.Protocols protocol = ProtocolHelper.initRegOrLogin(false, selectedWatch.getWatchId(), null, 0, 0.0, 0.0);
        MobileClient.send(protocol, mActivity, creatWaitDialog(mActivity.getString(R.string.home_watch_switching)));
    }

}
