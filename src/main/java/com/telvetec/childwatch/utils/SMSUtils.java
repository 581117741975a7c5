package com.telvetec.childwatch.utils;

import android.net.Uri;

/**
 * The phone's SMS store.
 */
public class SMSUtils {

    /**
     * All SMS messages; observed for the verification code the service sends.
     */
    public static final Uri URL_SMS = Uri.parse("content://sms/");
}
