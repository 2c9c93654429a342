/*
 * Holds the values for one drawer row. The four-argument form carries an icon for left menu
 * entries.
 */
package com.selmezo.navDrawer;

public class NavDrawerItem {

    private int content;
    private String title;
    private int icon;
    private int id;
    private int mType;
    private long hash;

    public NavDrawerItem(final String title, final int icon, final int id, final int Type) {
        this.title = title;
        this.icon = icon;
        this.id = id;
        mType = Type;
    }

    /**
     * Used by the right drawer's placeholder; icon stays 0 here, while the other constructor
     * leaves content and hash at 0.
     */
    public NavDrawerItem(final int content, final String title, final int id, final int Type , final long hashID) {
        this.title = title;
        this.id = id;
        mType = Type;
        this.content = content;
        hash = hashID;

    }

    public long getHash(){
        return hash;
    }

    public int getContent(){
        return content;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public int getPos(){return id;}

    public int getType(){return mType; }
}
