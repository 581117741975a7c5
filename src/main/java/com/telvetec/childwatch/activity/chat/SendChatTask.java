/*
 * Runnable that stores an outgoing chat locally and then sends it through MobileClient. It reports
 * the outcome to the given Handler as CHAT_SEND_SUCCESS or CHAT_SEND_FAIL. On failure the stored
 * row is deleted again, so the unsent message does not stay in the history.
 */
package com.telvetec.childwatch.activity.chat;

import android.content.Context;
import android.os.Handler;

import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.utils.DateUtils;
import com.telvetec.childwatch.utils.LogUtils;

public class SendChatTask implements Runnable {
	private SmartWatch.Protocols protocol;
	private Context context;
	private Handler chatHandler;
	private String voicePath;
	
	/**
	 * Message what codes sent to chatHandler; the handler tells the outcome apart by these values.
	 */
	public static final int CHAT_SEND_SUCCESS = 1;
	public static final int CHAT_SEND_FAIL = 2;
	
	public SendChatTask(SmartWatch.Protocols protocol, Context context, Handler chatHandler, String voicePath){
		this.protocol = protocol;
		this.context = context;
		this.chatHandler = chatHandler;
		this.voicePath = voicePath;
	}

	@Override
	public void run() {
		LitePalHelper.saveChat(protocol, voicePath, true);//保存到数据库
		// The listener is set on MobileClient statically, so setting it and sending are done under
		// one lock: each send reports to its own task's listener.
		synchronized (SendChatTask.class) {
			MobileClient.setOnMsgSendStateListener(new OnMsgSendStateListener() {
			
				@Override
				public void onSuccess() {
					LogUtils.i("消息发送成功");
					chatHandler.sendEmptyMessage(CHAT_SEND_SUCCESS);
				}
			
				@Override
				public void onFaild() {
					LogUtils.i("消息发送失败");
					// The protocol's chat time is parsed in yyyyMMddHHmmss form into milliseconds,
					// the time value used to find the saved row and delete it.
					LitePalHelper.deleteChat(DateUtils.StringToDate(protocol.getChat().getTime() + "", "yyyyMMddHHmmss").getTime());
					chatHandler.sendEmptyMessage(CHAT_SEND_FAIL);
				}
			});
			MobileClient.sendChat(protocol, context);
		}
	}

}
