/*
 * Toggles a location request from the tool bar's right-hand button. When no request is running it
 * starts one through the bar. When one is running it asks the bar's listener to stop it. Every
 * call here uses code 15.
 */
package com.telvetec.childwatch.view.listener;

import android.os.SystemClock;
import android.view.View;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.utils.NetUtils;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.widget.TrackViewToolsBar;

/***
 * 最右边按钮的点击
 */

public class NowPosListener implements View.OnClickListener {

    TrackViewToolsBar mToolsBar;

    public NowPosListener(TrackViewToolsBar toolBar) {
        mToolsBar = toolBar;
    }

    @Override
    public void onClick(View v) {

        // If no watch is logged in there is nothing to locate, so the click is ignored without any
        // message.
        if (LitePalHelper.getCurLoginWatch() == null) {
            return;
        }
        // An offline click only shows a toast and leaves isPos and posTimestamp as they were.
        if (!NetUtils.isNetConnected(mToolsBar.mContext)) {
            ToastUtils.showShortToast(mToolsBar.mContext, R.string.error_code_10_);
            return;
        }

        // 判断点击时间是否大于70秒了，是防止长时间页面停留
        if (SystemClock.elapsedRealtime() - mToolsBar.posTimestamp > 70000L
                && mToolsBar.isPos) {
            // 大于70秒之后，将状态重置
            mToolsBar.resetByCode(15);

        }

        // isPos is read again after the stale check above, so a request that resetByCode(15)
        // cleared falls through to the start branch.
        if (mToolsBar.isPos) {
            // 如果是定位的过程中，又点击，就强制停止
            if (mToolsBar.iToolsBarListener != null) {
                // Stopping goes only through the listener; this method itself changes neither
                // isPos nor posTimestamp.
                mToolsBar.iToolsBarListener.location(15);
            }
        } else {
            // 如果不是定位的过程中，就开启定位
            if (mToolsBar.iToolsBarListener != null) {
                mToolsBar.iToolsBarListener.loadPopup(15);
            }

            // The timestamp is set before requesting for the 70 s staleness check; a request that
            // starts sets it again, 15 s back-dated.
            mToolsBar.posTimestamp = SystemClock.elapsedRealtime();
            mToolsBar.requestNowPos(15, -1);
        }
    }
}
