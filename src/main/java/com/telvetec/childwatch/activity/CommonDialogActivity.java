/*
 * Dialog-style activity that shows a title string and fills its content area with a layout, both
 * passed as int resource ids in the extras built by openCommonDialogActivity. When the extras are
 * missing, it falls back to the QR-code instructions title and layout. Both close views finish it,
 * and resume and pause are reported to the Umeng analytics agent.
 */
package com.telvetec.childwatch.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.umeng.analytics.MobclickAgent;

public class CommonDialogActivity extends Activity implements View.OnClickListener{

    public static final String EXTRA_SHUOMINGTITLE = "shuoming_title";
    public static final String EXTRA_CONTENTLAYOUTID = "contentLayoutId";

    private LinearLayout llShuomingContent;
    private TextView tvShuomingTitle;


    public static Intent openCommonDialogActivity(Context context, int resTitleId, int resContentId) {
       Intent intent = new Intent(context,CommonDialogActivity.class);
        intent.putExtra(EXTRA_SHUOMINGTITLE, resTitleId);
        intent.putExtra(EXTRA_CONTENTLAYOUTID, resContentId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_bind_shuoming);

        initView();
        setShuomingTitle(getIntent().getIntExtra(EXTRA_SHUOMINGTITLE,R.string.shuoming_erweima));
        addContentView(this,getIntent().getIntExtra(EXTRA_CONTENTLAYOUTID,R.layout.layout_qrcode_shuoming));

    }

    /**
     * Must run before setShuomingTitle and addContentView; they check these fields for null and
     * would otherwise silently do nothing.
     */
    protected void initView() {
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.ll_close).setOnClickListener(this);
        llShuomingContent = (LinearLayout) findViewById(R.id.ll_shuoming_content);
        tvShuomingTitle = (TextView) findViewById(R.id.tv_shuoming_title);

    }
    private void setShuomingTitle(int res){
        if(tvShuomingTitle!=null){
            tvShuomingTitle.setText(res);
        }
    }
    private void addContentView(Context context, int resId) {

        // Inflated without a parent, so the root element's layout_ attributes are not applied when
        // it is added below.
        View view = LayoutInflater.from(context).inflate(resId,null);
        if (llShuomingContent!=null){
            // Clearing first keeps exactly one content layout in the container.
            llShuomingContent.removeAllViews();
            llShuomingContent.addView(view);
        }
    }

    @Override
    public void onClick(View v) {

        // Both close views share this listener, so any click dismisses the dialog.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
