/*
 * Bottom tool bar for the time helper screen. It inflates three ToolbarButtons and sends school
 * and home clicks to the hosting TimeHelperActivity, while play clicks go to a TimeHelperListener
 * built around this bar. The bar has to live inside a TimeHelperActivity, since both constructors
 * cast the context to that type.
 */
package com.telvetec.childwatch.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.amap.activity.timehelper.TimeHelperActivity;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.view.listener.ITimeHelperToolsBarListener;
import com.telvetec.childwatch.view.listener.TimeHelperListener;

public class TimeHelperToolsBar extends LinearLayout implements View.OnClickListener {
    private final String TAG = TimeHelperToolsBar.class.getName();
    public ITimeHelperToolsBarListener mITimeHelperToolsBarListener;
    public Context mContext;
    private ToolbarButton mToolbarButtonPlay;
    private ToolbarButton mToolbarButtonHome;
    private ToolbarButton mToolbarButtonSchool;
    public TimeHelperListener mTimeHelperListener;
    TimeHelperActivity mTimeHelperActivity;

    public TimeHelperToolsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext= context;
        // Throws ClassCastException when the view is inflated in any other kind of context.
        mTimeHelperActivity = (TimeHelperActivity) mContext;
        // Created before initView because initView attaches it to the play button; building it
        // afterwards would hand that button a null listener.
        mTimeHelperListener = new TimeHelperListener(this);
        initView();
    }

    public TimeHelperToolsBar(Context context) {
        this(context, null);
        mContext = context;
        mTimeHelperActivity = (TimeHelperActivity) mContext;
    }

    public void initView() {
        setGravity(Gravity.BOTTOM);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_timehelper_toolsbar, this);
        mToolbarButtonPlay = (ToolbarButton) findViewById(R.id.item_play);
        mToolbarButtonPlay.setOnClickListener(this);
        // A view keeps only one click listener, so this call replaces the one set just above: play
        // clicks reach TimeHelperListener and never this bar's onClick.
        mToolbarButtonPlay.setOnClickListener(mTimeHelperListener);

        mToolbarButtonHome = (ToolbarButton) findViewById(R.id.item_home);
        mToolbarButtonHome.setOnClickListener(this);
        mToolbarButtonSchool = (ToolbarButton) findViewById(R.id.item_school);
        mToolbarButtonSchool.setOnClickListener(this);
        mToolbarButtonHome.setOnClickListener(this);
        mToolbarButtonSchool.setOnClickListener(this);
    }

    /**
     * Replaces any listener set before; passing null clears it.
     */
    public void setITimeHelperToolsBarListener(ITimeHelperToolsBarListener listener) {
        mITimeHelperToolsBarListener = listener;
    }

    /**
     * Only the school and home buttons report here, and any other view id falls through without
     * action. Each branch calls the activity first and logs afterwards.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //上学
            case R.id.item_school:
                mTimeHelperActivity.goSchool();
                LogUtils.i(TAG, "上学");
                break;
            //回家
            case R.id.item_home:
                mTimeHelperActivity.goBackHome();
                LogUtils.i(TAG, "点击回家");
                break;
        }
    }
}
