/*
 * Shows one message's text on a full screen. Callers build the launch intent with the static
 * factory, which stores the text under the extra that onCreate reads back. Any touch on the screen
 * closes it.
 */
package com.telvetec.childwatch.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.BaseActivity;
import com.telvetec.childwatch.utils.StatusBarUtils;

public class BigMsgShowActivity extends BaseActivity {

	private static final String EXTRA_MSG = "msg";

	/**
	 * Returns the intent without starting it, so the caller decides how to launch it.
	 */
	public static Intent openBigMsgShowActivity(Context context , String msg){
		Intent intent = new Intent(context, BigMsgShowActivity.class);
		intent.putExtra(EXTRA_MSG, msg);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_msg);
		TextView tvMsg = (TextView) findViewById(R.id.tv_msg);
		String msg = getIntent().getStringExtra(EXTRA_MSG);

		tvMsg.setText(msg);

		StatusBarUtils.setTranslucentStatus(true, this, R.color.white);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return super.onTouchEvent(event);
	}


}
