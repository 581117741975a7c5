package com.telvetec.childwatch.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Speaks navigation texts through the phone's text-to-speech engine. Texts asked for before the
 * engine is ready are spoken once it is.
 */
public class TTSController implements TextToSpeech.OnInitListener {

    private static TTSController instance;
    private final TextToSpeech tts;
    private boolean ready;
    private final StringBuilder pending = new StringBuilder();

    private TTSController(Context context) {
        tts = new TextToSpeech(context, this);
    }

    public static synchronized TTSController getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the engine from holding a screen alive.
            instance = new TTSController(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onInit(int status) {
        // On failure ready stays false, so texts keep collecting in pending.
        ready = status == TextToSpeech.SUCCESS;
        if (ready) {
            tts.setLanguage(Locale.CHINA);
            if (pending.length() > 0) {
                playText(pending.toString());
                pending.setLength(0);
            }
        }
    }

    /** Queues text after anything still being spoken. */
    public void playText(String text) {
        if (MyTextUtils.isEmpty(text)) {
            return;
        }
        if (!ready) {
            // Waiting texts are joined with a full stop and later spoken as one text.
            pending.append(text).append('。');
            return;
        }
        tts.speak(text, TextToSpeech.QUEUE_ADD, null);
    }

    /** Stops speaking and drops what was waiting. */
    public void stopSpeaking() {
        pending.setLength(0);
        // Before the engine is ready there is nothing to stop.
        if (ready) {
            tts.stop();
        }
    }
}
