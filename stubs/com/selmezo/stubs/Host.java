package com.selmezo.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.JobIntentService;
import android.widget.ListView;

import com.selmezo.database.DBHelper;
import com.selmezo.helper.ActiveSongList;
import com.selmezo.helper.AllSongs;
import com.selmezo.music.headset.MediaButtonIntentReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the system's part for the start example and the tests (Robolectric runs no service and
 * has no media store by itself): it fills the media store stand-in with song files, grants
 * storage access as a user would, and starts the manifest's launcher activity.
 */
public class Host {

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers the media store stand-in under authority "media". */
    public static void mediaStore() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    /** Writes a small song file and its media store row; the player knows it for durationMs. */
    public static File addSong(String title, String artist, String album, long albumId, int durationMs) throws IOException {
        File dir = new File(app().getExternalFilesDir(null), "Music/" + album);
        dir.mkdirs();
        File file = new File(dir, title + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{'I', 'D', '3', 3});
        }
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.TITLE, title);
        v.put(MediaStore.Audio.Media.ARTIST, artist);
        v.put(MediaStore.Audio.Media.ALBUM, album);
        v.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        v.put(MediaStore.Audio.Media.DURATION, durationMs);
        v.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        v.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        Uri uri = app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), uri),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }

    public static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the launcher activity of the manifest, as the home screen does. */
    public static <T extends Activity> ActivityController<T> launch(Class<T> launcher) {
        newProcess();
        service(com.selmezo.music.MusicService.class);
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (!launcher.getName().equals(intent.getComponent().getClassName()))
            throw new IllegalStateException("launcher is " + intent.getComponent());
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /**
     * The running instance of a service, created (and offered for binding) as the system does on
     * the first start or bind (offered for binds to that class only); a service that stopped
     * itself, or one left by an earlier test's application, is made anew.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> c = services.get(type.getName());
        if (c != null && c.get().getApplication() != app()) c = null;
        if (c != null && shadowOf(c.get()).isStoppedBySelf()) {
            c.destroy();
            c = null;
        }
        if (c == null) {
            c = Robolectric.buildService(type).create();
            services.put(type.getName(), c);
            ComponentName name = new ComponentName(app(), type);
            Intent bind = new Intent().setComponent(name);
            shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind, name, c.get().onBind(bind));
        }
        return (T) c.get();
    }

    /** Hands every intent the app sent with startService to the service it names. */
    @SuppressWarnings("unchecked")
    public static void runServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            service(type);
            services.get(type.getName()).withIntent(intent).startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until the activity's list shows rows (the library loads on a thread). */
    public static ListView waitForList(Activity activity, int listId) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            ListView lv = activity.findViewById(listId);
            if (lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() > 0)
                return lv;
            Thread.sleep(25);
        }
        throw new AssertionError("the list never showed");
    }

    /**
     * Robolectric keeps static fields from test to test: forgets the services made so far and
     * nulls every static, non-final reference field of the given classes.
     */
    public static void reset(Class<?>... holders) throws IllegalAccessException {
        services.clear();
        for (Class<?> h : holders)
            for (java.lang.reflect.Field f : h.getDeclaredFields())
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !java.lang.reflect.Modifier.isFinal(f.getModifiers())
                        && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
    }

    /** Builds and shows the activity that the given one started last, as the system does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T started(Activity from) throws ClassNotFoundException {
        Intent i = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    /**
     * A new app process: Robolectric keeps the app's static fields from test to test, so the
     * song lists, the database helper, the last headset click and the job queue left by an
     * earlier test are dropped.
     */
    public static void newProcess() {
        ActiveSongList.activeSongs = null;
        AllSongs.hmSongs = null;
        ReflectionHelpers.setStaticField(DBHelper.class, "mInstance", null);
        // the host's clock starts anew in every test: an old click would join a new one
        ReflectionHelpers.setStaticField(MediaButtonIntentReceiver.class, "lastclicked", 0L);
        ReflectionHelpers.setStaticField(MediaButtonIntentReceiver.class, "mClickCounter", 0);
        // the job queue of an earlier test's system would receive the jobs
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
    }
}
