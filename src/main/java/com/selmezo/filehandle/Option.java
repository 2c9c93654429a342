/*
 * Holds one row of a file list, with its display name, absolute path and the flags for folder and
 * '..' parent row; rows sort by name ignoring case.
 */
package com.selmezo.filehandle;

import org.jetbrains.annotations.NotNull;

public class Option implements Comparable<Option>{
	private final String name;
	private final String path;
	private final boolean root_folder;
    private final boolean folder;

    public Option(String n, String p, boolean folder, boolean root_folder)
    {
            name = n;
            path = p;
            this.folder = folder;
            this.root_folder = root_folder;
    }
    public String getName()
    {
            return name;
    }
    public String getPath()
    {
            return path;
    }
    public boolean isRootFolder() { return root_folder; }
    public boolean isFolder() { return folder; }
    public boolean isWittexDesign() {
        // Only the last four characters of the path are compared, so "a.wttx" matches, no dot is
        // required, and a path shorter than four characters throws.
        return path.substring(path.length() - 4).equals("wttx");
    }
    @Override
    public int compareTo(@NotNull Option o) {
            // Comparison is case-insensitive; an Option whose own name is null throws
            // IllegalArgumentException.
            if(this.name != null)
                    return this.name.toLowerCase().compareTo(o.getName().toLowerCase()); 
            else 
                    throw new IllegalArgumentException();
    }
}
