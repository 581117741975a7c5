/*
 * Callback that reports whether sending a chat message succeeded or failed.
 */
package com.telvetec.childwatch.activity.chat;

public interface OnMsgSendStateListener {
	public void onSuccess();
	public void onFaild();
}
