/*
 * Runs one asynchronous xUtils GET whose callback decides the outcome. A successful reply with a
 * higher versionCode opens the update dialog. An up-to-date reply shows a toast only on a manual
 * check. A false success flag, unreadable JSON and network errors all end in onError. The context
 * passed in is used by the callback for toasts and later for the dialog.
 */
package com.telvetec.childwatch.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.telvetec.childwatch.Constants;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.view.dialog.CommonDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Asks the service (Constants.UPDATER) for the current version of the app and compares it with
 * the installed versionCode. A newer one is offered in a dialog that opens the app market. The
 * automatic check (isAuto) stays silent when there is nothing new or the check fails.
 */
public class UpdateUtils {

    public static void checkUpdate(final boolean isAuto, final Context context) {
        x.http().get(new RequestParams(Constants.UPDATER), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A false success flag becomes an exception handed to onError, so its msg is
                    // logged and a manual check shows the failure toast.
                    if (!json.optBoolean("success")) {
                        onError(new IllegalStateException(json.optString("msg")), false);
                    } else if (json.getInt("versionCode") > AppUtils.getVersionCode(context)) {
                        showUpdateDialog(context, json.optString("versionName"), json.optString("desc"));
                    } else if (!isAuto) {
                        ToastUtils.showShortToast(context, R.string.check_update_latest);
                    }
                } catch (JSONException e) {
                    onError(e, false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e("checkUpdate: " + ex);
                if (!isAuto) {
                    ToastUtils.showShortToast(context, R.string.check_update_failed);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // nothing held open between the calls
            }
        });
    }

    /**
     * The check_update_found format string gets the version name and the description. The later
     * button is given no action of its own.
     */
    private static void showUpdateDialog(final Context context, String versionName, String desc) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setTitle(R.string.check_update_title);
        dialog.setMessage(context.getString(R.string.check_update_found, versionName, desc));
        dialog.setPositiveButton(R.string.check_update_go, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissed before going to the market, so the dialog is not left over the screen.
                dialog.dismiss();
                ApkUtils.openAppInMarket(context);
            }
        });
        dialog.setNegativeButton(R.string.check_update_later, null);
        dialog.show();
    }
}
