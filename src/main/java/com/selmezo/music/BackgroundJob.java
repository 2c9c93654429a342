package com.selmezo.music;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.selmezo.music.headset.HeadsetReceiver;

public class BackgroundJob extends JobIntentService {


    private static HeadsetReceiver receiver;
    public static final int JOB_ID = 2457;

    /**
     * Every enqueue uses the same JOB_ID, so all work goes to one job, and onHandleWork does
     * nothing with it.
     */
    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, BackgroundJob.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {}
}
