package com.selmezo.stubs;

import android.widget.ListView;
import android.widget.TextView;

import com.selmezo.helper.Item;
import com.selmezo.music.MainActivity;
import com.selmezo.wittex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example (run it with: mvn -B test -Dtest=StartExample): puts a few songs into the
 * media store stand-in, grants storage access, starts the launcher activity, lets the library
 * load and prints the rows that the main list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Host.mediaStore();
        Host.addSong("Nocturne", "Chopin", "Nocturnes", 1, 240000);
        Host.addSong("Autumn Leaves", "Cannonball Adderley", "Somethin' Else", 2, 660000);
        Host.addSong("Blackbird", "The Beatles", "White Album", 3, 138000);
        Host.grantStorage();
        MainActivity main = Host.launch(MainActivity.class).get();
        ListView list = Host.waitForList(main, R.id.music_list);
        System.out.println(((TextView) main.findViewById(R.id.song_count)).getText());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Item song = (Item) list.getAdapter().getItem(i);
            System.out.println(song.getTitle() + " - " + song.getArtist() + " (" + song.getAlbum() + ")");
        }
    }
}
