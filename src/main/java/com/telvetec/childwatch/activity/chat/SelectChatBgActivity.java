/*
 * Lets the user pick one of six preset chat backgrounds, stored in shared preferences as the
 * resource id itself under CHAT_BG. Opening the screen marks the stored choice. A tap marks the
 * tapped entry, saves its id, clears any custom image URI, posts ChatBgSetEvent and closes the
 * screen. ShowChatBgActivity writes the same two keys the other way round: it stores a custom URI
 * and sets CHAT_BG to 0.
 */
package com.telvetec.childwatch.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.telvetec.childwatch.MyApp;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.eventbus.ChatBgSetEvent;

import de.greenrobot.event.EventBus;

public class SelectChatBgActivity extends ScrollerBaseUIActivity implements View.OnClickListener{
	
	/*选中的状态View对象*/
	private View selectState1;
	private View selectState2;
	private View selectState3;
	private View selectState4;
	private View selectState5;
	private View selectState6;
	
	/*背景,以下为资源id*/
	public static final int CHAT_BG_TYPE1 = R.color.chat_input_bg;
	public static final int CHAT_BG_TYPE2 = R.mipmap.chat_bg01;
	public static final int CHAT_BG_TYPE3 = R.mipmap.chat_bg02;
	public static final int CHAT_BG_TYPE4 = R.mipmap.chat_bg03;
	public static final int CHAT_BG_TYPE5 = R.mipmap.chat_bg04;
	public static final int CHAT_BG_TYPE6 = R.mipmap.chat_bg05;
	
	/**
	 * Read from preferences in onCreate; it is TYPE1 when nothing is stored yet.
	 */
	private int currentChatBg;
	private SharedPreferences sharedPreferences;
	public static final String CHAT_BG_CUSTOM = "chat_bg_custom";//自定义背景标识
	public static final String CHAT_BG = "chat_bg";

	public static void enterSelectChatBgActivity(Activity activity){
		Intent intent = new Intent(activity,SelectChatBgActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_acc, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitleBar.setTitle(getString(R.string.select_chat_bg_title));
		this.backListener();
		
		View contentView = mInflater.inflate(R.layout.activity_select_chat_bg, null);
		this.addMainView(contentView);
		sharedPreferences = MyApp.getPreferences();
		currentChatBg = sharedPreferences.getInt(CHAT_BG, CHAT_BG_TYPE1);//获取当前的聊天背景Id
		
		initView(contentView);
	}

	private void initView(View contentView) {
		contentView.findViewById(R.id.rl_chat_bg1).setOnClickListener(this);
		contentView.findViewById(R.id.rl_chat_bg2).setOnClickListener(this);
		contentView.findViewById(R.id.rl_chat_bg3).setOnClickListener(this);
		contentView.findViewById(R.id.rl_chat_bg4).setOnClickListener(this);
		contentView.findViewById(R.id.rl_chat_bg5).setOnClickListener(this);
		contentView.findViewById(R.id.rl_chat_bg6).setOnClickListener(this);
		
		selectState1 = contentView.findViewById(R.id.select_state1);
		selectState2 = contentView.findViewById(R.id.select_state2);
		selectState3 = contentView.findViewById(R.id.select_state3);
		selectState4 = contentView.findViewById(R.id.select_state4);
		selectState5 = contentView.findViewById(R.id.select_state5);
		selectState6 = contentView.findViewById(R.id.select_state6);
		
		// Only the marker for the stored background is shown. A value that matches no preset, such
		// as the 0 written after a custom image was chosen, leaves every marker as inflated.
		switch (currentChatBg) {
		case CHAT_BG_TYPE1:
			selectState1.setVisibility(View.VISIBLE);
			break;
		case CHAT_BG_TYPE2:
			selectState2.setVisibility(View.VISIBLE);
			break;
		case CHAT_BG_TYPE3:
			selectState3.setVisibility(View.VISIBLE);
			break;
		case CHAT_BG_TYPE4:
			selectState4.setVisibility(View.VISIBLE);
			break;
		case CHAT_BG_TYPE5:
			selectState5.setVisibility(View.VISIBLE);
			break;
		case CHAT_BG_TYPE6:
			selectState6.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onClick(View v) {

		// Every marker is set, and only the tapped row's marker is visible, so the previous
		// selection's marker is cleared.
		selectState1.setVisibility(v.getId() == R.id.rl_chat_bg1 ? View.VISIBLE : View.GONE);
		selectState2.setVisibility(v.getId() == R.id.rl_chat_bg2 ? View.VISIBLE : View.GONE);
		selectState3.setVisibility(v.getId() == R.id.rl_chat_bg3 ? View.VISIBLE : View.GONE);
		selectState4.setVisibility(v.getId() == R.id.rl_chat_bg4 ? View.VISIBLE : View.GONE);
		selectState5.setVisibility(v.getId() == R.id.rl_chat_bg5 ? View.VISIBLE : View.GONE);
		selectState6.setVisibility(v.getId() == R.id.rl_chat_bg6 ? View.VISIBLE : View.GONE);
		
		// Maps the tapped row to its background id, and an unexpected view id falls back to TYPE1.
		// For example, tapping rl_chat_bg3 stores CHAT_BG_TYPE3, the chat_bg02 mipmap.
		int bgId = CHAT_BG_TYPE1;
		switch (v.getId()) {
		case R.id.rl_chat_bg1:
			bgId = CHAT_BG_TYPE1;
			break;
		case R.id.rl_chat_bg2:
			bgId = CHAT_BG_TYPE2;
			
			break;
		case R.id.rl_chat_bg3:
			bgId = CHAT_BG_TYPE3;
			
			break;
		case R.id.rl_chat_bg4:
			bgId = CHAT_BG_TYPE4;
			
			break;
		case R.id.rl_chat_bg5:
			bgId = CHAT_BG_TYPE5;
			
			break;
		case R.id.rl_chat_bg6:
			bgId = CHAT_BG_TYPE6;
			
			break;
		default:
			break;
		}
		
		saveSettingChatBgResId(bgId);
	}
	
	public void saveSettingChatBgResId(int resId){
		// Putting a null string removes the custom-URI key, so the preferences no longer hold a
		// custom image chosen earlier. Both edits use apply, which writes to disk asynchronously.
		sharedPreferences.edit().putInt(CHAT_BG, resId).apply();
		sharedPreferences.edit().putString(CHAT_BG_CUSTOM, null).apply();
		// ChatSettingActivity is still open beneath this screen, and this event lets it close
		// itself.
		EventBus.getDefault().post(new ChatBgSetEvent());
		finish();
	}

}
