/*
 * Clicking an SOS chat message posts an SOSClickEvent on the default EventBus for subscribers to
 * handle. It also logs the message's latitude and longitude.
 */
package com.telvetec.childwatch.activity.chat;

import android.view.View;

import com.telvetec.childwatch.eventbus.SOSClickEvent;
import com.telvetec.childwatch.litepal.model.Chat;
import com.telvetec.childwatch.utils.LogUtils;

import de.greenrobot.event.EventBus;

public class SOSClickcListener implements View.OnClickListener {
	private Chat chat;

	public SOSClickcListener(Chat chat) {
		this.chat  = chat;
	}

	@Override
	public void onClick(View v) {
		EventBus.getDefault().post(new SOSClickEvent(true));
		LogUtils.i("lat = " + chat.getLat() + "\nlon = " + chat.getLon());
	}

}
