/*
 * Base fragment for tabs that inflates a shared shell: a title bar with its shadow, a drawer bar
 * showing the current watch's avatar and name, an error view, a loading indicator and a view stub
 * for the subclass's own content. onCreate registers the fragment with the default EventBus and
 * onDestroy unregisters it. Login, watch, avatar and bind events refresh the drawer bar through
 * setBabyInfo. Subclasses supply fragmentView to fill the stub and errorViewListener to handle a
 * tap on the error view. All views are looked up in onViewCreated, so methods that touch them need
 * that step to have run first.
 */
package com.telvetec.childwatch.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.eventbus.BindOrUnbindWatchEvent;
import com.telvetec.childwatch.eventbus.LoginEvent;
import com.telvetec.childwatch.eventbus.UpdateWatchAvatarEvent;
import com.telvetec.childwatch.eventbus.WatchEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.utils.AvatarUrlUtil;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.MyTextUtils;
import com.telvetec.childwatch.utils.PicassoUtils;
import com.telvetec.childwatch.view.FragmentTitleBarView;
import com.telvetec.childwatch.view.TabLoadingProgressView;
import com.telvetec.childwatch.view.dialog.DialogHelper;
import com.telvetec.childwatch.view.dialog.WaitDialog;
import com.telvetec.childwatch.view.roundview.RoundedImageView;

import de.greenrobot.event.EventBus;

public abstract class TabBaseFragment extends Fragment {

    /**
     * Kept as a field so a visibility chosen before the title bar exists is applied by
     * onViewCreated.
     */
    protected boolean isShowTBar = true;

    protected int h = 0;

    protected LayoutInflater layoutInflater;

    public Context mContext;

    protected FragmentTitleBarView titlebar;

    protected LinearLayout drawerBar;

    protected ViewStub mViewStub;

    protected TabLoadingProgressView progress;

    /**
     * Built on demand by createWaitDialog and cleared by hideWaitDialog, so the next request
     * builds a new dialog.
     */
    private WaitDialog waitDialog;

    protected View barShadow;

    private RoundedImageView babyAvatar;

    private TextView babyName;

    private View errorview;

    public void setH(int h) {
        this.h = h;
    }

    public void showtitleBar(boolean isShow) {
        // The flag is stored before the null check so a call made before onViewCreated still takes
        // effect later; the bar and its shadow always change together.
        this.isShowTBar = isShow;
        if (titlebar != null) {
            if (isShow) {
                titlebar.setVisibility(View.VISIBLE);
                barShadow.setVisibility(View.VISIBLE);
            } else {
                titlebar.setVisibility(View.GONE);
                barShadow.setVisibility(View.GONE);
            }
        }
    }

    public void showErrorView(boolean flag) {
        // Does nothing until onViewCreated has found the error view.
        if (errorview != null) {
            if (flag) {
                errorview.setVisibility(View.VISIBLE);
            } else {
                errorview.setVisibility(View.GONE);
            }
        }
    }

    public abstract void errorViewListener();

    // True while no layout resource has been set on the view stub yet
    public boolean needsView() {
        // Depends on mViewStub, which is only set in onViewCreated; once fragmentView gives the
        // stub a positive layout id, this returns false.
        return mViewStub.getLayoutResource() <= 0;
    }

    public abstract void fragmentView();

    /**
     * The guard keeps fragmentView from running twice when this is called more than once; the
     * loading indicator is hidden in both cases, and showFragmentView does exactly the same.
     */
    public void loadFragmentView() {
        if (needsView()) {
            fragmentView();
        }
        hideProgress();
    }

    public void showFragmentView() {
        if (needsView()) {
            fragmentView();
        }
        hideProgress();
    }

    // 隐藏加载
    public void hideLoadingProgress() {
        hideProgress();
    }

    /**
     * Shows the same loading text as showLoading.
     */
    protected void setProgressTxt() {
        progress.showLoading(getString(R.string.mj_loading));
    }

    protected void showLoading() {
        progress.showLoading(getString(R.string.mj_loading));
    }

    // 隐藏加载
    public void hideProgress() {
        progress.hideLoading();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the host activity before any view exists, so later calls such as
        // createWaitDialog and setBabyInfo can use mContext.
        layoutInflater = LayoutInflater.from(getActivity());
        mContext = getActivity();
        // 注册事件
        EventBus.getDefault().register(this);
    }

    /**
     * The Object parameter lets the default EventBus deliver every posted event here on the main
     * thread; only these four types refresh the drawer bar and all others are ignored.
     */
    public void onEventMainThread(Object result) {
        if (result instanceof LoginEvent || result instanceof WatchEvent || result instanceof UpdateWatchAvatarEvent || result instanceof BindOrUnbindWatchEvent) {
            setBabyInfo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The container is passed with attachToRoot false so the fragment manager, not this call,
        // attaches the view.
        return inflater.inflate(R.layout.layout_tab_fragment_base, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titlebar = (FragmentTitleBarView) view.findViewById(R.id.layout_titlebar);
        drawerBar = (LinearLayout) view.findViewById(R.id.drawer_bar);
        babyAvatar = (RoundedImageView) view.findViewById(R.id.baby_avatar);
        babyName = (TextView) view.findViewById(R.id.baby_name);

        barShadow = view.findViewById(R.id.title_bar_shadow);

        errorview = view.findViewById(R.id.errorview);
        // Hides the error view before calling the subclass, so a retry starts with it gone.
        errorview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                errorViewListener();
            }
        });

        // Applies whatever flag showtitleBar stored earlier.
        showtitleBar(isShowTBar);
        progress = (TabLoadingProgressView) view.findViewById(R.id.loading_bar);
        // The indicator stays up until the subclass calls loadFragmentView, showFragmentView or
        // hideProgress.
        showLoading();
        mViewStub = (ViewStub) view.findViewById(R.id.view_container);
        setDrawerBarClick();
        // Fills the drawer bar once here; later changes arrive through onEventMainThread.
        setBabyInfo();
    }

    /**
     * 边栏点击打开
     */
    protected void setDrawerBarClick() {
        // The cast requires the host activity to be a HomeBaseUiActivity, or a tap throws
        // ClassCastException.
        drawerBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeBaseUiActivity) getActivity()).openDrawer();
            }
        });
    }

    /**
     * 设置边栏头像名称
     */
    protected void setBabyInfo() {
        Watch bindWatch = LitePalHelper.getCurLoginWatch();
        // With no current watch, the avatar and name keep whatever they already show.
        if (null != bindWatch) {
            String babyAvatarUrl = AvatarUrlUtil.getWatchAvatarUrl(bindWatch.getWatchId());
            PicassoUtils.showImage(mContext, babyAvatarUrl, R.mipmap.defalut_baby, babyAvatar);
            LogUtils.i("setBabyInfo = " + babyAvatarUrl);

            String babyNickName = bindWatch.getNickName();

            // An empty nickname shows the not_set string instead.
            babyName.setText(MyTextUtils.isEmpty(babyNickName) ? getString(R.string.not_set) : babyNickName);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the loading indicator before the event bus registration is removed.
        hideProgress();
        // 注销
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public WaitDialog createWaitDialog(String msg) {
        // An existing dialog is reused, so msg only applies when the dialog is first built:
        // createWaitDialog("A") then createWaitDialog("B") returns the dialog built with "A".
        // mContext must be an Activity for the cast.
        if (waitDialog == null) {
            waitDialog = DialogHelper.getWaitDialog((Activity) mContext, msg);
        }
        waitDialog.setCancelable(true);
        return waitDialog;
    }

    public void hideWaitDialog() {
        // A dialog that exists but is not showing is neither dismissed nor cleared, so the next
        // createWaitDialog reuses it.
        if (waitDialog != null
                && waitDialog.isShowing()) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    protected void enterActivity(Class intoclaz) {
        Intent it = new Intent(getActivity(), intoclaz);
        getActivity().startActivity(it);
        // Slides the new activity in with push_left_acc and gives the current one no exit
        // animation.
        getActivity().overridePendingTransition(R.anim.push_left_acc, 0);
    }

}
