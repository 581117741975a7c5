// Stand-in for LitePal (not served by any registry): keeps the application context that the ORM
// reads assets/litepal.xml and opens its SQLite database with.
package org.litepal;

import android.content.Context;

import org.litepal.tablemanager.Connector;

public class LitePal {
    private static Context context;

    /** Called once by the application; a new application (a new run) drops the old database handle. */
    public static void initialize(Context ctx) {
        context = ctx;
        Connector.reset();
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize(Context) has not been called");
        }
        return context;
    }
}
