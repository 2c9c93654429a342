/*
 * Checks the first launch of the main screen over a fake media store of three songs. Once storage
 * is granted, the main list shows all three titles ordered by title without regard to letter case,
 * and the counter reads "0/3".
 */
package com.selmezo.music;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.selmezo.helper.Item;
import com.selmezo.stubs.Host;
import com.selmezo.wittex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherListsTheStoreSortedByTitleWithTheCount() throws Exception {
        Host.mediaStore();
        Host.addSong("Zebra", "A", "X", 1, 1000);
        Host.addSong("apple", "B", "Y", 2, 1000);
        Host.addSong("Mango", "C", "Z", 3, 1000);
        Host.grantStorage();
        MainActivity main = Host.launch(MainActivity.class).get();
        ListView list = Host.waitForList(main, R.id.music_list);
        assertEquals(3, list.getAdapter().getCount());
        // "apple" comes before "Mango" and "Zebra" despite its lower-case initial, so the sort
        // ignores case; a plain string sort would put it last.
        assertEquals("apple", ((Item) list.getAdapter().getItem(0)).getTitle());
        assertEquals("Mango", ((Item) list.getAdapter().getItem(1)).getTitle());
        assertEquals("Zebra", ((Item) list.getAdapter().getItem(2)).getTitle());
        assertEquals("0/3", ((TextView) main.findViewById(R.id.song_count)).getText().toString());
    }
}
