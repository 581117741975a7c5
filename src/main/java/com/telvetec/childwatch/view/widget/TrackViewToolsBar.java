/*
 * Tool bar for the track view with a single "now position" button and a loading image that replace
 * each other on screen; both forward their clicks to a NowPosListener. Three flags record whether
 * a position request, locating or searching is active. requestNowPos starts a new request only
 * while all three are clear, and resetByCode clears them by code.
 */
package com.telvetec.childwatch.view.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.utils.NetUtils;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.LoadingImageView;
import com.telvetec.childwatch.view.listener.ITrackViewToolsBarListener;
import com.telvetec.childwatch.view.listener.NowPosListener;

public class TrackViewToolsBar extends LinearLayout implements View.OnClickListener {
    private LoadingImageView mLoadingImageView;
    private ToolbarButton nowPos;
    public Context mContext;
    private OnClickListener nowPosListener;
    public ITrackViewToolsBarListener iToolsBarListener;
    public boolean isPos;
    public boolean isLocating;
    public boolean isSearching;
    public long posTimestamp;

    public TrackViewToolsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        isPos = false;
        // Built before initView, which hands it to both clickable children.
        nowPosListener = new NowPosListener(this);
        initView();
    }

    public void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_trackview_toolsbar, this);
        mLoadingImageView = (LoadingImageView) findViewById(R.id.item_nowpos_loading);
        mLoadingImageView.setOnClickListener(nowPosListener);
        nowPos = (ToolbarButton) findViewById(R.id.item_nowpos);
        nowPos.setOnClickListener(nowPosListener);
    }

    /**
     * Left empty: the children use nowPosListener, so this method receives no clicks from them.
     */
    @Override
    public void onClick(View v) {
    }

    private void selectNowPos() {
        nowPos.setSelected(true);
    }

    private void deselectNowPos() {
        nowPos.setSelected(false);
    }

    private void clearPendingState() {

    }

    /**
     * Code 15 ends the position request and deselects the button, 16 clears locating, and 22
     * clears searching; any other code changes no flag. Every call, matched or not, zeroes
     * posTimestamp.
     */
    public void resetByCode(int code) {
        switch (code) {
            case 15:
                isPos = false;
                deselectNowPos();
                break;
            case 16:
                isLocating = false;
                break;
            case 22:
                isSearching = false;
                clearPendingState();
                break;
        }

        posTimestamp = 0L;
    }

    public void requestNowPos(int code, int reason) {
        // Without a network only a toast is shown and no flag changes.
        if (!NetUtils.isNetConnected(mContext)) {
            ToastUtils.showShortToast(mContext, R.string.error_code_10_);
            return;
        }
        // Example: code 15 with all three flags false starts a request. A second call before
        // resetByCode(15) finds isPos true and does nothing.
        if (code == 15 && !isPos && !isLocating && !isSearching) {
            startNowPosFromText(String.valueOf(reason));
            return;
        }
    }

    private void startNowPosFromText(String arg) {
        beginNowPos(nowPos, 15, arg);
    }

    private void beginNowPos(View view, int requestCode, String reason) {
        isPos = true;
        // Uses the monotonic boot clock, set 15000 ms back: at an elapsedRealtime of 100000 the
        // stamp becomes 85000.
        posTimestamp = SystemClock.elapsedRealtime() - 15000L;
        selectNowPos();
    }

    public ITrackViewToolsBarListener getTrackViewToolsBarListener() {
        return iToolsBarListener;
    }

    public void setTrackViewToolsBarListener(ITrackViewToolsBarListener listener) {
        iToolsBarListener = listener;
    }

    public void setmLoadingImageViewHidden() {
        // INVISIBLE, not GONE, keeps the hidden view's space, so swapping the two views leaves the
        // bar's layout unchanged.
        mLoadingImageView.setVisibility(INVISIBLE);
        nowPos.setVisibility(VISIBLE);
    }

    public void setmLoadingImageViewShown() {
        mLoadingImageView.startMaskAnim();
        mLoadingImageView.setVisibility(VISIBLE);
        nowPos.setVisibility(INVISIBLE);
    }
}
