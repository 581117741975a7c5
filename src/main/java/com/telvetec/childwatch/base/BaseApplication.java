package com.telvetec.childwatch.base;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.litepal.LitePal;
import org.xutils.x;

/**
 * The application base: keeps the application context and starts the database (LitePal) and
 * the HTTP/image library (xUtils) before anything else runs.
 */
public class BaseApplication extends Application {

    protected static Context mContext;

    private static PhoneUtils phoneUtils;

    @Override
    public void onCreate() {
        super.onCreate();
        // This is the application context, which lives as long as the process. context() returns
        // null before this line runs.
        mContext = getApplicationContext();
        // Both libraries start before any activity is created, so screens can use them from their
        // own onCreate.
        LitePal.initialize(this);
        x.Ext.init(this);
    }

    public static Context context() {
        return mContext;
    }

    public static PhoneUtils getPhoneUtils() {
        if (phoneUtils == null) {
            phoneUtils = new PhoneUtils();
        }
        return phoneUtils;
    }

    /**
     * The phone's IMEI and IMSI as numbers, read on each call; 0 when the phone gives none or
     * READ_PHONE_STATE is not granted.
     */
    public static class PhoneUtils {

        private TelephonyManager manager() {
            return (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        }

        public long getIMEI() {
            try {
                return toLong(manager().getDeviceId());
            } catch (SecurityException e) {
                return 0;
            }
        }

        public long getIMSI() {
            try {
                return toLong(manager().getSubscriberId());
            } catch (SecurityException e) {
                return 0;
            }
        }

        private static long toLong(String number) {
            // A 15-digit IMEI fits in a long. More than 18 digits could pass Long.MAX_VALUE (19
            // digits), so such text gives 0, as does empty or non-digit text.
            if (TextUtils.isEmpty(number) || !TextUtils.isDigitsOnly(number) || number.length() > 18) {
                return 0;
            }
            return Long.parseLong(number);
        }
    }
}
