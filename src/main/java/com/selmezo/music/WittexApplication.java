/*
 * Application subclass whose onCreate only runs the default startup and adds no behaviour.
 */
package com.selmezo.music;

import android.app.Application;

public class WittexApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
