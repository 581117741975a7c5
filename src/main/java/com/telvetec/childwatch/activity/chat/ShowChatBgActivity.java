/*
 * Previews an image chosen from the gallery or the camera as the chat background. Tapping the
 * title bar's "use" action saves it as a custom background. The URI arrives in the intent extra
 * "uri", written by the static launcher and read back in onCreate.
 */
package com.telvetec.childwatch.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetec.childwatch.MyApp;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.eventbus.ChatBgSetEvent;
import com.telvetec.childwatch.utils.BitmapUtils;
import com.telvetec.childwatch.utils.LogUtils;

import de.greenrobot.event.EventBus;

public class ShowChatBgActivity extends ScrollerBaseUIActivity{
	private Uri uri;

	public static void enterShowChatBgActivity(Activity context, Uri uri) {
		Intent intent = new Intent(context, ShowChatBgActivity.class);
		intent.putExtra("uri", uri);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.push_left_acc, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitleBar.setTitle(getString(R.string.chat_bg));
		this.backListener();

		View contentView = mInflater.inflate(R.layout.activity_show_chat_bg,
				null);
		this.addMainView(contentView);

		uri = getIntent().getParcelableExtra("uri");
		ImageView ivChatBg = (ImageView) findViewById(R.id.iv_chat_bg);
		// The image is decoded from the URI once here for display, while the stored setting keeps
		// only the URI string.
		ivChatBg.setImageBitmap(BitmapUtils.uriToBitmap(mBaseActivity, uri));
		
		addEditListener();

	}

	private void addEditListener() {
		TextView tvSave = new TextView(mBaseActivity);
		tvSave.setText(R.string.use);
		tvSave.setGravity(Gravity.CENTER);
		tvSave.setTextColor(getResources().getColor(R.color.white));
		mTitleBar.setRightLayoutListener(tvSave, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtils.i("uri = " + uri + ",uri.getPath() = " + uri.toString());
				// Stores the URI string under the custom key and sets the preset id to 0, which
				// matches no preset in SelectChatBgActivity. It then posts ChatBgSetEvent so
				// ChatSettingActivity can close, and finishes this screen.
				MyApp.getPreferences().edit().putString(SelectChatBgActivity.CHAT_BG_CUSTOM, uri.toString()).apply();
				MyApp.getPreferences().edit().putInt(SelectChatBgActivity.CHAT_BG, 0).apply();
				EventBus.getDefault().post(new ChatBgSetEvent());
				ShowChatBgActivity.this.finish();
			}
		});
	}

}
