/*
 * Home tab page: it fills the base fragment's view stub with the map layout, adds a "more" button
 * to the title bar and walks a first-time user through two chained spotlight intros. The button
 * opens a popup whose five entries all route through onClick. They lead to a safe-zone screen, a
 * balance query, a find-watch command, a volume dialog or a permission-gated own-location fix.
 * Commands go out through MobileClient, often with a wait dialog, and replies arrive as bus events
 * in onEventMainThread, which closes that dialog. After a watch is unbound it either logs into the
 * first remaining watch or, when none is left, clears local data and restarts at the bind screen.
 */
package com.telvetec.childwatch.view.tab;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.telvetec.childwatch.AppManager;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.BindActivity;
import com.telvetec.childwatch.amap.LoginLocationHelper;
import com.telvetec.childwatch.amap.activity.safezone.SetSafeZoneActivity;
import com.telvetec.childwatch.base.TabBaseFragment;
import com.telvetec.childwatch.eventbus.BindOrUnbindWatchEvent;
import com.telvetec.childwatch.eventbus.LoginEvent;
import com.telvetec.childwatch.eventbus.MyLocationEvent;
import com.telvetec.childwatch.eventbus.VolumeEvent;
import com.telvetec.childwatch.eventbus.WatchEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.permission.PermissionHelper;
import com.telvetec.childwatch.utils.DensityUtils;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.ScreenUtils;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.utils.UpdateUtils;
import com.telvetec.childwatch.view.dialog.CommonDialog;
import com.wooplr.spotlight.SpotlightView;
import com.wooplr.spotlight.utils.SpotlightListener;

import de.greenrobot.event.EventBus;

import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class TabHomeFragment extends TabBaseFragment implements View.OnClickListener {
    private ImageView more;
    /**
     * Host activity captured in onAttach; used for dialogs, popups, toasts and starting
     * activities, so those calls expect the fragment to be attached.
     */
    private Activity mActivity;

    /**
     * Balance-query dialog, created on the first query and reused by later ones; adjustVolume
     * builds its own local dialog instead.
     */
    private CommonDialog commonDialog;

    @Override
    public void fragmentView() {

    }


    @Override
    public void errorViewListener() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; any other context throws
        // ClassCastException here.
        mActivity = (Activity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titlebar.setTitle(getString(R.string.tab_location));

        // Must run before the spotlight intro below, because that intro targets the `more` view
        // created here.
        setRightView();

        // The map layout is inflated into the stub here; the second intro later looks up
        // drawer_bar inside it, so this has to happen before any intro click.
        mViewStub.setLayoutResource(R.layout.layout_home_page_view_amap);
        mViewStub.inflate();

        hideProgress();

        UpdateUtils.checkUpdate(true, mActivity);

        // The first intro points at the more button, and clicking through it starts the second
        // intro on the drawer bar, so the two appear in that order; each passes its own usage id,
        // "00" and "11".
        showSpotlightView(more, "更多", "点击进入更多功能", new SpotlightListener() {
            @Override
            public void onUserClicked(String s) {
                // getView() is read at click time, after the view hierarchy, including the
                // inflated map layout, exists.
                showSpotlightView(getView().findViewById(R.id.drawer_bar), "手表功能", "点击进入手表功能", new SpotlightListener() {
                    @Override
                    public void onUserClicked(String s) {

                    }
                }, "11");
            }
        }, "00");
    }

    private void showSpotlightView(View view, String headingTvText, String subHeadingTvText, SpotlightListener spotlightListener
            , String usageId) {
        // Shared builder setup for both intros: white heading at 32 and subheading at 16, a dark
        // translucent mask, 400 ms animations, and dismissal by touch or back press; only target,
        // texts, listener and usage id vary per call.
        new SpotlightView.Builder(mActivity)
                .introAnimationDuration(400)
                .enableRevealAnimation(true)
                .performClick(true)
                .fadeinTextDuration(400)
                .headingTvColor(Color.parseColor("#ffffff"))
                .headingTvSize(32)
                .headingTvText(headingTvText)
                .subHeadingTvColor(Color.parseColor("#ffffff"))
                .subHeadingTvSize(16)
                .subHeadingTvText(subHeadingTvText)
                .maskColor(Color.parseColor("#dc000000"))
                .target(view)
                .lineAnimDuration(400)
                .lineAndArcColor(Color.parseColor("#ffffff"))
                .dismissOnTouch(true)
                .dismissOnBackPress(true)
                .enableDismissAfterShown(true)
                .setListener(spotlightListener)
                .usageId(usageId)
                .show();
    }


    private void setRightView() {
        // Built in code with mContext rather than inflated, and handed to the title bar's right
        // slot; each tap builds a fresh popup.
        more = new ImageView(mContext);
        more.setImageResource(R.mipmap.tab_location_more);
        more.setScaleType(ImageView.ScaleType.CENTER);
        titlebar.setRightLayoutListener(more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPop();
            }
        });
    }


    private void showPop() {
        // Inflated without a parent so the popup owns it; every item shares this fragment as click
        // listener, handled in onClick.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.home_pop, null, false);
        view.findViewById(R.id.tv_fence).setOnClickListener(this);
        view.findViewById(R.id.tv_bill).setOnClickListener(this);
        view.findViewById(R.id.tv_findwatch).setOnClickListener(this);
        view.findViewById(R.id.tv_voice).setOnClickListener(this);
        view.findViewById(R.id.tv_mylocation).setOnClickListener(this);
        PopupWindow mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable with a background drawable lets a tap outside the popup
        // or the back key close it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.popupAnimation);

        // Measuring with spec 0 (UNSPECIFIED) gives the content's natural width before it is
        // shown, which the offset below needs.
        view.measure(0, 0);
        int screenWidth = ScreenUtils.getScreenWidth(mActivity);
        //视图的宽度肯定小于屏幕宽度
        int width = view.getMeasuredWidth();
        int paddingLeft = view.getPaddingStart();
        int paddingRight = view.getPaddingEnd();
        int widthAndState = view.getMeasuredWidthAndState();
        // Right-aligns the popup under the title bar with a 10 dp margin, e.g. screen 1080 px,
        // width 400, paddings 20 and 20, 10 dp at density 3 = 30 px gives xoff = 1080 - 400 - 20 -
        // 20 - 30 = 610.
        int xoff = screenWidth - width - paddingLeft - paddingRight - DensityUtils.dp2px(mContext, 10);

        int yoff = 10;

        LogUtils.i("screenWidth = " + screenWidth + ",width = " + width + ",paddingLeft = " + paddingLeft + ",paddingRight = " + paddingRight + ",xoff = " + xoff + ",widthAndState = " + widthAndState);
        // Anchored below the title bar, shifted by xoff horizontally and 10 px down.
        mPopupWindow.showAsDropDown(titlebar, xoff, yoff);
    }


    @Override
    public void onClick(View view) {
        // Routes the popup items; any id not listed here is ignored.
        switch (view.getId()) {
            case R.id.tv_fence: {
                enterActivity(SetSafeZoneActivity.class);
            }
            break;
            case R.id.tv_bill: {
                queryCalls();
            }
            break;
            case R.id.tv_findwatch: {
                findWatch();
            }
            break;
            case R.id.tv_voice: {
                adjustVolume();
            }
            break;
            case R.id.tv_mylocation: {
                tryMyLocation();
            }
            break;
        }
    }

    private void tryMyLocation() {
        // Runtime permissions exist only from Android M; older versions have them granted at
        // install time, so the fix starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 100 must match the PermissionSuccess and PermissionFail annotations
            // below, or neither handler runs.
            PermissionHelper.requestPermission(this, 100, Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            myLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to PermissionGen, which calls the method annotated with the matching
        // request code, doSomething on grant or doFailSomething on denial.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = 100)
    public void doSomething() {
        myLocation();
    }

    @PermissionFail(requestCode = 100)
    public void doFailSomething() {
        ToastUtils.showShortToast(mActivity, getString(R.string.permission_deny));
    }

    /**
     * 我的定位
     */
    private void myLocation() {
        // A new helper per request; its callback turns the fix into a MyLocationEvent for
        // whichever component shows the map.
        LoginLocationHelper loginLocationHelper = new LoginLocationHelper(mContext);
        loginLocationHelper.setLoginLocationListener(new LoginLocationHelper.LoginLocationListener() {
            @Override
            public void onLocationFinished(double lon, double lat) {
                LogUtils.i("tv_mylocation lon = " + lon + ",lat = " + lat);
                // The callback gives longitude first, but LatLng takes latitude first, hence the
                // swapped order.
                EventBus.getDefault().post(new MyLocationEvent(new LatLng(lat, lon)));
            }
        });
        loginLocationHelper.location();
        // Shown as soon as the request starts, before any fix arrives.
        ToastUtils.showLong("正在定位");
    }

    private void adjustVolume() {
        // Nothing is shown when no current watch is returned.
        final Watch watch = LitePalHelper.getCurLoginWatch();
        if (watch != null) {
            final CommonDialog commonDialog = new CommonDialog(mActivity);
            View view = LayoutInflater.from(mActivity).inflate(R.layout.layout_adjustvolume_dialog, null);
            commonDialog.setTitle(getString(R.string.watchset_adjustwatchvolume));
            commonDialog.setContent(view);
            final SeekBar volume = (SeekBar) view.findViewById(R.id.volume);
            final TextView tv_volume = (TextView) view.findViewById(R.id.tv_volume);
            volume.setProgress(watch.getVolume());
            // Volume runs 0 to 7: 0 shows the silent label, 7 the max label, and 1 to 6 the plain
            // number, e.g. 4 shows "4".
            tv_volume.setText(watch.getVolume() == 0 ? getString(R.string.watchset_silent) : watch.getVolume() == 7 ? getString(R.string.watchset_maxvolume) : "" + watch.getVolume());
            // The tag holds the chosen level as an Integer so the OK handler can read it back;
            // onProgressChanged keeps it in step with the bar.
            tv_volume.setTag(watch.getVolume());
            volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    LogUtils.i("onProgressChanged" + progress);
                    tv_volume.setText(progress == 0 ? getString(R.string.watchset_silent) : progress == 7 ? getString(R.string.watchset_maxvolume) : "" + progress);
                    tv_volume.setTag(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    LogUtils.i("onStartTrackingTouch");
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    LogUtils.i("onStopTrackingTouch");
                }
            });
            commonDialog.setPositiveButton(R.string.btn_txt_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //音量有变化时才下发设置
                    int volume = (int) tv_volume.getTag();
                    // An unchanged level, e.g. stored 3 and tag 3, only shows a success toast
                    // without sending; a different level is sent to the watch.
                    if (volume == watch.getVolume()) {
                        ToastUtils.showShortToast(mActivity, R.string.text_sucess);
                    } else {
                        SmartWatch.Protocols protocols = ProtocolHelper.setWatchVolume(watch.getWatchId(), volume);
                        // The wait dialog stays until a VolumeEvent arrives in onEventMainThread,
                        // which hides it and toasts success.
                        MobileClient.send(protocols, mActivity, createWaitDialog(getString(R.string.text_hint_submitting)));
                    }
                    dialog.dismiss();
                }
            });
            commonDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            commonDialog.setCancelable(true);
            commonDialog.show();
        }
    }

    /**
     * 查询余额
     */
    private void queryCalls() {
        // Both the balance query and find-watch stop with an offline toast when the current-watch
        // online check returns false.
        if (!LitePalHelper.getCurWatchOnlineState()) {
            ToastUtils.showShortToast(mContext, mContext.getString(R.string.watch_is_offline));
        } else {
            // Reused across calls; title, message and buttons are set again each time, so the
            // listeners always belong to this call.
            if (commonDialog == null)
                commonDialog = new CommonDialog(mContext);
            commonDialog.setTitle(R.string.prompt);
            commonDialog.setMessage(mContext.getString(R.string.
                    after_query_calls_balance_of_info_displayed_chat_interface_really_query));
            commonDialog.setPositiveButton(mContext.getString(R.string.btn_txt_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SmartWatch.Protocols protocol = ProtocolHelper.initCommonData(21);
                    ToastUtils.showShortToast(mContext, mContext.getString(R.string.querycall_wait));
                    // Sent with no wait dialog; the toast above is the only feedback here.
                    MobileClient.send(protocol, mContext, null);
                    dialog.dismiss();
                }
            });
            commonDialog.setNegativeButton(mContext.getString(R.string.btn_txt_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            commonDialog.setCancelable(true);
            commonDialog.show();
        }
    }

    /**
     * 查找手表
     */
    private void findWatch() {
        if (!LitePalHelper.getCurWatchOnlineState()) {
            ToastUtils.showShortToast(mContext, mContext.getString(R.string.watch_is_offline));
        } else {
            // Same send pattern as the balance query, with a different command code and a "sent"
            // toast.
            SmartWatch.Protocols protocols = ProtocolHelper.initCommonData(31);
            MobileClient.send(protocols, mContext, null);
            ToastUtils.showShortToast(mContext, getResources().getString(R.string.chat_already_sent));
        }
    }

    @Override
    public void onEventMainThread(Object event) {
        super.onEventMainThread(event);
        // Runs for a WatchEvent flagged as unbind and for every BindOrUnbindWatchEvent, after the
        // base class has handled the event.
        if ((event instanceof WatchEvent && ((WatchEvent) event).isUnbind()) || event instanceof BindOrUnbindWatchEvent) {
            List<Watch> watches = LitePalHelper.findWatchs();
            // With no watch left, local data is cleared, all activities are finished and the bind
            // screen opens with a slide-in animation.
            if (watches.size() == 0) {
                LitePalHelper.clearDB(false, true);
                ToastUtils.showShortToast(mActivity, getString(R.string.unbind_success));
                AppManager.getAppManager().finishAllActivity();
                Intent intent = BindActivity.openBindActivity(mContext, null);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_left_acc, 0);
            } else {
                // Otherwise the first stored watch becomes current by logging into it; the
                // resulting LoginEvent later closes the wait dialog.
                Watch watch = watches.get(0);
                SmartWatch.Protocols protocol = ProtocolHelper.initRegOrLogin(false, watch.getWatchId(), null, 0, 0, 0);
                MobileClient.send(protocol, mActivity, createWaitDialog(getString(R.string.has_unbind_login_other_watch)));
            }
        } else if (event instanceof BindOrUnbindWatchEvent) {
        } else if (event instanceof VolumeEvent) {
            // Reply to a volume change sent from adjustVolume.
            hideWaitDialog();
            ToastUtils.showShortToast(mActivity, getString(R.string.text_sucess));
        } else if (event instanceof LoginEvent) {
            hideWaitDialog();
        }
    }
}
