/*
 * Long-pressing a chat avatar puts an "@name " mention into the message input of the message tab
 * fragment. The sender's current nickname is looked up in local storage by watch id or mobile id.
 */
package com.telvetec.childwatch.activity.chat;

import android.view.View;

import com.telvetec.childwatch.Constants;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Chat;
import com.telvetec.childwatch.view.tab.TabMsgFragment;

public class AvatarOnLongClickListener implements View.OnLongClickListener {

	private TabMsgFragment tabBaseFragment;
	private Chat chat;

	public AvatarOnLongClickListener(Chat chat, TabMsgFragment tabBaseFragment) {
		this.chat = chat;
		this.tabBaseFragment = tabBaseFragment;
	}

	@Override
	public boolean onLongClick(View v) {
		String nickName = null;
		// 1: watch, 2 and 3: mobile clients
		switch (chat.getClientType()) {
		case Constants.CLIENT_TYPE_WATCH:
			nickName = LitePalHelper.getNickNameByWatchId(chat.getWatchId());
			break;
		case Constants.CLIENT_TYPE_MOBILE:
		case Constants.CLIENT_TYPE_MOBILE_IOS:
			nickName = LitePalHelper.getNickNameByMobileId(chat.getMobileId());
			break;
		}
		// An unmatched client type, or a lookup that yields null or an empty string, falls back to
		// the nickname stored on the chat itself.
		if(nickName == null || nickName.equals("")){
			nickName = chat.getNickName();
		}
		tabBaseFragment.setEtChatMsg("@"  + nickName + " ");
		// Returning false leaves the long press unconsumed.
		return false;
	}

}
