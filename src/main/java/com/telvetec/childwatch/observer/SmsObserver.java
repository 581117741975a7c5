/*
 * Reacts to each change in the SMS store by querying the inbox newest first and taking only the
 * top message. It then posts the first lone four-digit run in that message's body on the default
 * EventBus. No state is kept between calls, so every change posts again whatever code the newest
 * message holds.
 */
package com.telvetec.childwatch.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.Telephony;

import com.telvetec.childwatch.eventbus.SMSEvent;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.SMSUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;

/**
 * Watches the SMS store; when it changes, reads the newest received SMS and posts SMSEvent with
 * the 4-digit verification code in it.
 */
public class SmsObserver extends ContentObserver {

    /**
     * The lookarounds reject digits next to the run: "code 4821." gives 4821, while "123456" gives
     * nothing, since every four-digit window in it touches another digit.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4}(?!\\d)");

    private final Context context;

    public SmsObserver(Handler handler, Context context) {
        super(handler);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        Cursor cursor;
        try {
            // Fetches only the body column of received messages, newest first.
            cursor = context.getContentResolver().query(SMSUtils.URL_SMS, new String[]{Telephony.Sms.BODY},
                    Telephony.Sms.TYPE + " = ?", new String[]{String.valueOf(Telephony.Sms.MESSAGE_TYPE_INBOX)},
                    Telephony.Sms.DATE + " desc");
        } catch (SecurityException e) {
            // Without READ_SMS the query throws; the change is dropped and no event is posted.
            LogUtils.i("SmsObserver: READ_SMS not granted");
            return;
        }
        if (cursor == null) {
            return;
        }
        try {
            // Only the newest inbox message is read; an older message holding a code is ignored.
            if (cursor.moveToFirst()) {
                String body = cursor.getString(cursor.getColumnIndex(Telephony.Sms.BODY));
                // A null body becomes empty text, so it simply finds no match.
                Matcher matcher = CODE.matcher(body == null ? "" : body);
                if (matcher.find()) {
                    EventBus.getDefault().post(new SMSEvent(matcher.group()));
                }
            }
        } finally {
            // Runs on every path once the query has returned a cursor, including when the body
            // holds no code.
            cursor.close();
        }
    }
}
