/*
 * Adds or removes one song in both the active list and the full list held by AllSongs. Each change
 * copies the current list, edits the copy, and passes it to ActiveSongList.setActiveSongs, which
 * reshuffles and refreshes widgets, and then to AllSongs.setSongItems, which empties the sorted
 * caches.
 */
package com.selmezo.helper;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AddRemoveSongs {
	private final AllSongs allSongs = new AllSongs();
	private final Context context;

	public AddRemoveSongs(Context context) {
		super();
		this.context = context;
	}

	public void add(Item item) {
		// The copy is required: setActiveSongs clears activeSongs before adding, so passing
		// activeSongs itself would leave it empty.
		List<Item> addedSongs = new ArrayList<Item>(ActiveSongList.activeSongs);
		addedSongs.add(item);
		ActiveSongList.setActiveSongs(addedSongs, context);
		addedSongs.clear();
		addedSongs.addAll(allSongs.getSongItems());
		addedSongs.add(item);
		allSongs.setSongItems(addedSongs);
	}

	public void rm(Item item) {
		List<Item> activeSongs = new ArrayList<Item>(ActiveSongList.activeSongs);
		activeSongs.remove(item);
		ActiveSongList.setActiveSongs(activeSongs, context);
		activeSongs.clear();
		activeSongs.addAll(allSongs.getSongItems());
		activeSongs.remove(item);

		allSongs.setSongItems(activeSongs);
	}
}
