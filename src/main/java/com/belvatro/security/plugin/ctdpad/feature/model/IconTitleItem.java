/*
 * List row that passes 262 to ListItem and pairs a title with a Drawable icon and a position; only
 * title and icon have getters.
 */
package com.belvatro.security.plugin.ctdpad.feature.model;

import android.graphics.drawable.Drawable;

import tcs.ListItem;

public class IconTitleItem extends ListItem {

    private int pos;
    private Drawable icon;
    private String title;

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public IconTitleItem(String title, Drawable icon, int pos) {
        super((short) 262);
        this.icon = icon;
        this.title = title;
        this.pos = pos;
    }
}
