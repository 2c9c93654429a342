/*
 * Loads the ids of one playlist from the shared DBHelper on a worker thread. getIds returns null
 * until run has finished, so a caller starts the thread and joins it before reading.
 */
package com.selmezo.database;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Thread_GetIdsFromPlaylist extends Thread {

    private final Context context;
    private final String playlist;
    private List<Long> ids;

    public Thread_GetIdsFromPlaylist(String playlist, Context context) {
        this.playlist = playlist;
        this.context = context;
    }

    @Override
    public void run() {
        DBHelper db = DBHelper.getInstance(context);
        // A new list is made on each run and the helper's result is copied into it.
        ids = new ArrayList<>();
        ids.addAll(db.getIdsFromPlaylist(playlist));
    }

    public List<Long> getIds() {
        return this.ids;
    }
}
