package com.telvetec.childwatch;

import android.content.Context;
import android.os.Looper;

import com.telvetec.childwatch.eventbus.UnCrashExceptionEvent;
import com.telvetec.childwatch.utils.LogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

import de.greenrobot.event.EventBus;

/**
 * The app's uncaught-exception handler. Every crash is written to the "crash" log. A crash on a
 * background thread (e.g. the connection thread when the service can not be reached) does not
 * end the app: UnCrashExceptionEvent is posted, and the home screen tells the user and closes.
 * A crash on the main thread goes on to the handler that was set before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;

    private Context context;

    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept, so the handler holds no screen alive.
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not store this handler as its own previous one, which would make a
        // main-thread crash call itself without end.
        if (current != this) {
            defaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        LogUtils.saveLog(context, thread.getName() + "\n" + trace, "crash");
        // Only a main-thread crash goes on to the previous handler. After a background crash this
        // method returns and only that thread ends.
        if (thread == Looper.getMainLooper().getThread()) {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
            return;
        }
        EventBus.getDefault().post(new UnCrashExceptionEvent());
    }
}
