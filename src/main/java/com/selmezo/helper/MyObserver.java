/*
 * Content observer that marks the song list for refetching through SharedPref whenever another
 * party changes the observed content; changes reported as self-caused are ignored.
 */
package com.selmezo.helper;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public class MyObserver extends ContentObserver {

    private final Context context;

    public MyObserver(Handler handler, Context context) {
        super(handler);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        // The one-argument callback forwards to the two-argument one, so the flag is set in one
        // place.
        if (!selfChange)
            onChange(false, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (!selfChange) {
            SharedPref sharedPref = new SharedPref(context);
            sharedPref.setFetchNewList();
        }
    }
}
