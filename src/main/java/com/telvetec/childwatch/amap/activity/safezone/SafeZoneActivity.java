/*
 * Sends add, modify and delete requests for watch fences through MobileClient and handles the
 * answer on mHandler. saveGeo and deleteGeo build a SmartWatch.Protocols with
 * ProtocolHelper.initFence and send it with a submitting wait dialog. addListItem and errorToast
 * post runnables that dismiss mdialog. The first then broadcasts a list refresh and finishes the
 * screen, and the second shows an error toast. onCreate must run first, since it creates both
 * mHandler and mdialog.
 */
package com.telvetec.childwatch.amap.activity.safezone;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.telvetec.childwatch.Constants;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.litepal.model.Fence;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.dialog.CommonDialog;
import com.telvetec.childwatch.view.dialog.DialogHelper;
import com.telvetec.childwatch.view.dialog.MJDialog;

/*
 * SafeZoneActivity 只做网络沟通用，主要逻辑都在setSafeZoneActivity
 * */
public class SafeZoneActivity extends ScrollerBaseUIActivity  {

    /**
     * Bound to the thread that runs onCreate, so the posted runnables run there and not on the
     * caller's thread; it is null before onCreate.
     */
    protected Handler mHandler;

    /**
     * Both runnables skip everything, including the broadcast and finish, when this is null.
     */
    private MJDialog mdialog;

    /**
     * Format argument for the code 153 message; it stays null until something assigns it.
     */
    private String errorArg = null;





    private void addListItem() {
        // 应答正常
        mHandler.post(new DismissDialogRunnable(this));
    }


    public void errorToast(int errorCode) {
        // 应答错误信息
        mHandler.post(new ErrorToastRunnable(this, errorCode));
    }




    /**
     * The first argument of initFence sets the operation: 1 edits the fence at position, 0 adds
     * one. Delete uses 2, in deleteGeo.
     */
    protected synchronized void saveGeo(final SmartWatch.Fence fence, Boolean isEditSafeFence,
                                        final int position) {
        // 编辑
        if (isEditSafeFence) {
            SmartWatch.Protocols protocol = ProtocolHelper.initFence(Constants.OPERATION_TYPE_MODIFY, position, fence);
            // Add and edit differ only in the operation type handed to initFence; the wait dialog
            // passed here comes from creatWaitDialog, not from mdialog.
            MobileClient.send(protocol, mBaseActivity,
                    creatWaitDialog(getString(R.string.text_hint_submitting)));

        } else {
            SmartWatch.Protocols protocol = ProtocolHelper.initFence(Constants.OPERATION_TYPE_ADD, position, fence);
            MobileClient.send(protocol, mBaseActivity,
                    creatWaitDialog(getString(R.string.text_hint_submitting)));

        }

    }


    public synchronized void deleteGeo(final Fence entity, final int position) {
        // Nothing is sent until the positive button is pressed; the cancel button has no listener
        // and only closes the dialog.
        CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(mBaseActivity);
        dialog.setTitle(mBaseActivity.getString(R.string.dialog_safe_zone_prompt));
        dialog.setMessage(mBaseActivity.getString(R.string.dialog_safe_zone_message));
        dialog.setNegativeButton(mBaseActivity.getString(R.string.cancel), null);
        dialog.setPositiveButton(mBaseActivity.getString(R.string.dialog_safe_zone_delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // Copies only latitude, longitude, name and radius from the stored entity
                        // into the protobuf fence; other fields keep their builder defaults.
                        SmartWatch.Fence fence = SmartWatch.Fence.newBuilder().setLat(entity.getLat()).setLon(entity.getLon()).setName(entity.getName()).setRadius(entity.getRadius()).build();
                        SmartWatch.Protocols protocol = ProtocolHelper.initFence(Constants.OPERATION_TYPE_DELETE, position, fence);
                        MobileClient.send(protocol, mBaseActivity,
                                creatWaitDialog(mBaseActivity.getString(R.string.text_hint_submitting)));

                                dialog.dismiss();
                    }
                });
        dialog.show();
    }

    class DismissDialogRunnable implements Runnable {
        SafeZoneActivity activity;

        DismissDialogRunnable(SafeZoneActivity a) {
            activity = a;
        }

        @Override
        public void run() {
            if (activity.mdialog != null) {
                try {
                    if (activity.mdialog.isShowing()) {
                        activity.mdialog.dismiss();
                        // Holds the handler thread for one second after dismissal; any exception
                        // here is swallowed, so the broadcast and finish below still run.
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                }
                // Only receivers registered through LocalBroadcastManager for this exact action
                // string get the refresh; finish then closes this screen.
                LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
                Intent intent = new Intent("com.ruanan.osc.ACTION_UPDATE_SAFE_ZONE_LIST");
                mLocalBroadcastManager.sendBroadcast(intent);
                activity.finish();
            }

        }

    }

    class ErrorToastRunnable implements Runnable {
        SafeZoneActivity activity;
        int errorCode;

        ErrorToastRunnable(SafeZoneActivity a, int errorCode) {
            activity = a;
            this.errorCode = errorCode;
        }

        @Override
        public void run() {
            if (activity.mdialog != null) {
                try {
                    if (activity.mdialog.isShowing()) {
                        activity.mdialog.dismiss();
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                }

                // Codes 5, 6 and 153 each pick a message resource; any other code dismisses the
                // dialog and shows nothing.
                if (errorCode == 5) {
                    ToastUtils.showShortToast(SafeZoneActivity.this, R.string.error_safe_zone_duplicate);
                } else if (errorCode == 6) {
                    ToastUtils.showShortToast(SafeZoneActivity.this, R.string.error_safe_zone_too_more);
                } else if (errorCode == 153) {
                    ToastUtils.showShortToast(SafeZoneActivity.this, getString(R.string.error_code_153, activity.errorArg));
                }

            }

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();
        // Not cancelable, so the back key cannot close it; the runnables dismiss it.
        mdialog = new MJDialog(this);
        mdialog.setTipTxt(getString(R.string.progress_dlg_addsafezone));
        mdialog.setCancelable(false);
    }
}
