package com.tordetix.android.lcdui;

/** Base of the choice groups; each one shows its own title above its rows. */
public abstract class GroupItem {

    public GroupItem(String title) {
    }
}
