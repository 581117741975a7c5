/*
 * Long-pressing a chat message opens a menu dialog with delete and copy actions, plus a forward
 * action for ordinary messages. SOS, warning, fence-notice and voice messages get the layout
 * variant without forwarding. Each variant has its own delete and copy views, so the listeners are
 * bound to whichever pair is visible. Deleting runs on a background thread and posts a ChatEvent
 * so that the message list can refresh.
 */
package com.telvetec.childwatch.activity.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telvetec.childwatch.Constants;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.eventbus.ChatEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Chat;
import com.telvetec.childwatch.utils.MyTextUtils;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.dialog.CommonDialog;
import com.telvetec.childwatch.view.tab.TabMsgFragment;

import de.greenrobot.event.EventBus;

public class DeleteChatClickListener implements View.OnLongClickListener {
	private Chat chat;
	private Context context;
	private TabMsgFragment tabMsgFragment;

	public DeleteChatClickListener(Chat chat, Context context, TabMsgFragment tabMsgFragment) {
		this.chat = chat;
		this.context = context;
		this.tabMsgFragment = tabMsgFragment;
	}

	@Override
	public boolean onLongClick(View v) {
		final CommonDialog commonDialog = new CommonDialog(context);
		commonDialog.setCancelable(true);
		View view = LayoutInflater.from(context).inflate(R.layout.layout_chat_delete_menu, null);

		View ll_contain_forward = view.findViewById(R.id.ll_contain_forward);
		View ll_uncontain_forward = view.findViewById(R.id.ll_uncontain_forward);

		TextView deleteChat;
		TextView copyChat;
		// type 2 is a voice message
		if(chat.isSOS() || chat.isWarn() || chat.isFenceNotice() || chat.getType() == Constants.CHAT_TYPE_AUDIO){
			ll_contain_forward.setVisibility(View.GONE);
			ll_uncontain_forward.setVisibility(View.VISIBLE);
			deleteChat = (TextView) view.findViewById(R.id.tv_deletechat2);
			copyChat = (TextView) view.findViewById(R.id.tv_copychat2);
		}else{
			ll_contain_forward.setVisibility(View.VISIBLE);
			ll_uncontain_forward.setVisibility(View.GONE);
			deleteChat = (TextView) view.findViewById(R.id.tv_deletechat);
			copyChat = (TextView) view.findViewById(R.id.tv_copychat);
		}


		deleteChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tabMsgFragment.createWaitDialog(context.getString(R.string.operation_deleting)).show();
				commonDialog.dismiss();
				new Thread(){
					@Override
					public void run() {
						// The chat is deleted by its time value rather than by an id.
						LitePalHelper.deleteChat(chat.getTime());
						EventBus.getDefault().post(new ChatEvent(true, 0l, 0l));
						tabMsgFragment.hideWaitDialog();
					}
				}.start();
			}
		});

		copyChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commonDialog.dismiss();
				// This check is narrower than the layout check: warning and fence-notice messages
				// still copy their text, while SOS and voice messages show a toast instead.
				if(!chat.isSOS() && chat.getType() != Constants.CHAT_TYPE_AUDIO){
					MyTextUtils.copy(chat.getText(), context);
				}else{
					ToastUtils.showShortToast(context, context.getString(R.string.voiceOrSosCannotCopy));
				}
			}
		});

		view.findViewById(R.id.tv_forward).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Forwarding passes only the message text to the fragment.
				tabMsgFragment.forward(chat.getText());
				commonDialog.dismiss();
			}
		});

		commonDialog.setContent(view);
		commonDialog.show();
		// Returning true consumes the long press, so the view's ordinary click does not also fire.
		return true;
	}

}
