/*
 * Chat settings screen: it shows the watches and family members from local storage in a grid,
 * clears the chat history, and lets the user pick a chat background from presets, the gallery or
 * the camera. A picked image hands its URI to the preview screen and this screen finishes. A
 * preset chosen on the selection screen posts ChatBgSetEvent, which also closes this screen. The
 * camera output URI lives in the static PhotoUtils.tempuri, so it is saved to and restored from
 * instance state.
 */
package com.telvetec.childwatch.activity.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.adapter.WatchGvAdapter;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.bean.GroupChatMember;
import com.telvetec.childwatch.eventbus.ChatBgSetEvent;
import com.telvetec.childwatch.eventbus.ChatEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.FamilyMember;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.utils.PhotoUtils;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.MyGridview;
import com.telvetec.childwatch.view.dialog.CommonDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ChatSettingActivity extends ScrollerBaseUIActivity implements View.OnClickListener{
	private WatchGvAdapter watchGvAdapter;
	private List<GroupChatMember> groupChatMembers;
	private MyGridview gvGroupMember;
	/**
	 * Holds the background-source dialog so that onClick can dismiss it before acting on the
	 * chosen option.
	 */
	private Dialog dialog;

	/**
	 * Starts the screen with a slide-in animation; an exit animation of 0 means the calling
	 * activity plays none.
	 */
	public static void enterChatSettingActivity(Activity activity) {
		Intent intent = new Intent(activity, ChatSettingActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_acc, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitleBar.setTitle(getString(R.string.chat_info));
		this.backListener();
		View contentView = mInflater.inflate(
				R.layout.activity_chat_setting, null);
		this.addMainView(contentView);

		initView(contentView);
		// Restores the camera output URI saved in onSaveInstanceState, so a photo result that
		// arrives after recreation can still be found.
		if(savedInstanceState != null){
			PhotoUtils.tempuri = savedInstanceState.getParcelable(PhotoUtils.EXTRA_OUTPUT);
		}

	}

	private void initView(View contentView) {
		gvGroupMember = (MyGridview) contentView.findViewById(R.id.gv_group_member);
		initGroupChatMembers();
		watchGvAdapter = new WatchGvAdapter(mBaseActivity, groupChatMembers);
		gvGroupMember.setAdapter(watchGvAdapter);
	}

	/**
	 * 初始化群聊成员数据源
	 */
	private void initGroupChatMembers() {
		// Watches are added first, flagged true and carrying their gender. Family members follow,
		// flagged false with gender 0.
		groupChatMembers = new ArrayList<GroupChatMember>();
		if(groupChatMembers.size() != 0){
			groupChatMembers.clear();
		}
		List<Watch> watchs = LitePalHelper.findWatchs();
		List<FamilyMember> familyMembers = LitePalHelper.findFamilyMembers();
		for(Watch watch : watchs){
			groupChatMembers.add(new GroupChatMember(watch.getNickName(), watch.getWatchId(), "watch", true, watch.getGender()));
		}
		for(FamilyMember familyMember : familyMembers){
			groupChatMembers.add(new GroupChatMember(familyMember.getNickName(), familyMember.getMobileId(), "mobile", false, 0));
		}
	}

	/**
	 * 点击设置聊天背景
	 * @param v
	 */
	public void setChatBackgroud(View v){
		showSelectChatBgDialog();
	}
	
	
	private void showSelectChatBgDialog(){
		View view = LayoutInflater.from(mBaseActivity).inflate(R.layout.layout_dialog_select_chat_bg, null);
		view.findViewById(R.id.tv_select_chat_bg).setOnClickListener(this);
		view.findViewById(R.id.tv_select_from_gallery).setOnClickListener(this);
		view.findViewById(R.id.tv_take_a_photo).setOnClickListener(this);
		dialog = new Dialog(mBaseActivity);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * 清空聊天记录
	 * @param v
	 */
	public void clearChatRecord(View v){
		CommonDialog commonDialog = new CommonDialog(mBaseActivity);
		commonDialog.setTitle(getString(R.string.alert));
		commonDialog.setMessage(getString(R.string.clear_chat_msg));
		commonDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletion runs on a background thread behind a wait dialog. Once deleteAllChat
				// returns, the dialog is hidden, a toast is shown and a ChatEvent is posted back
				// on the UI thread.
				creatWaitDialog(getString(R.string.wait_a_mement)).show();
				new Thread() {
					@Override
					public void run() {
						LitePalHelper.deleteAllChat();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideWaitDialog();
								ToastUtils.showShortToast(mBaseActivity, getString(R.string.chat_has_cleared));
								EventBus.getDefault().post(new ChatEvent());
							}
						});
					}
					
				}.start();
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

	@Override
	public void onClick(View v) {
		if(dialog != null){
			dialog.dismiss();
		}
		switch (v.getId()) {
		case R.id.tv_select_chat_bg : //从聊天背景中选择
			SelectChatBgActivity.enterSelectChatBgActivity(mBaseActivity);
			break;
		case R.id.tv_select_from_gallery://从相册中选择
			PhotoUtils.selectFromAlbum(this);
			break;
		case R.id.tv_take_a_photo://拍照
			PhotoUtils.takePicture(this);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// For the camera, the image location comes from tempuri rather than from the result
		// intent. Any result code other than RESULT_CANCELED proceeds, and a null URI shows a
		// failure toast.
		switch (requestCode) {
		case PhotoUtils.REQUEST_CAMERA: // camera
			if(resultCode != Activity.RESULT_CANCELED){
				if(PhotoUtils.tempuri != null){
					enterShowChatBgActivity(PhotoUtils.tempuri);
				}else{
					ToastUtils.showShortToast(mBaseActivity, R.string.text_failed);
				}
			}
			break;
		case PhotoUtils.REQUEST_ALBUM: // gallery
			// A gallery pick with no data or no URI is silently ignored.
			if(data != null && data.getData() != null){
				enterShowChatBgActivity(data.getData());
			}
		default:
			break;
		}
	}

	/**
	 * Finishes itself after launching the preview, so backing out of the preview does not return
	 * here.
	 */
	public void enterShowChatBgActivity(Uri uri) {
		ShowChatBgActivity.enterShowChatBgActivity(this, uri);
		this.finish();
	}

	@Override
	public void onEventMainThread(Object event) {
		// 更换背景完成，退出
		if (event instanceof ChatBgSetEvent) {
			// ChatBgSetEvent comes from a preset chosen on the selection screen, so the settings
			// screen does not stay open behind it.
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the static camera URI, since a static field is lost if the process is killed while
		// the camera app is open.
		outState.putParcelable(PhotoUtils.EXTRA_OUTPUT, PhotoUtils.tempuri);
	}

}
