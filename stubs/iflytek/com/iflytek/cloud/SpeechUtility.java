// Stand-in for the iFlytek speech SDK (not served by any registry): createUtility only keeps the context and
// the "key=value,..." parameters (the appid) and hands back the utility; there is no speech service behind it.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;
    private final Context context;
    private final String params;

    private SpeechUtility(Context context, String params) {
        this.context = context;
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(context, params);
        return utility;
    }
}
