/*
 * Fetches all playlist names from the shared DBHelper on a worker thread; getNames returns null
 * until run has finished, so callers start and join first.
 */
package com.selmezo.database;

import android.content.Context;

public class Thread_GetPlNames extends Thread {

    private final Context context;
    private String[] names;

    public Thread_GetPlNames(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        DBHelper db = DBHelper.getInstance(context);
        names = db.getPlNames();
    }

    public String[] getNames() {
        return this.names;
    }
}
