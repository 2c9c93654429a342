/*
 * Keeps a static map from a path to its songs, replaced whole by setDuplicatePaths, which must run
 * before the other methods. getPaths returns a copy of the keys; for an unknown path countFolder
 * returns 0 and getItems returns null.
 */
package com.selmezo.helper;

import java.util.ArrayList;
import java.util.HashMap;

public class Duplicates {
	private static HashMap<String, ArrayList<Item>> duplicate_paths;

	public static void setDuplicatePaths(HashMap<String, ArrayList<Item>> set_duplicate_paths){
		duplicate_paths = set_duplicate_paths;
	}

	private static boolean hasFolder(String dupli_path){
		return duplicate_paths.containsKey(dupli_path);
	}

	public static ArrayList<String> getPaths(){
		return new ArrayList<String>(duplicate_paths.keySet());
	}

	public static ArrayList<Item> getItems(String dupli_path){
		return duplicate_paths.get(dupli_path);
	}

	public static int countFolder(String dupli_path){
		int dupli_count = 0;
		if(hasFolder(dupli_path))
			dupli_count = duplicate_paths.get(dupli_path).size();
		return dupli_count;
	}
}
