/*
 * List row for one upgradable app built from a com.netty.client.msg.AppInfoList.AppItem record; it
 * passes 258 to ListItem, as StoreAppItem does. The constructor copies name, package and version
 * from that record and uses its signature field as the icon URI. Callers may attach an
 * UpgradeClickListener, a selection flag and an int status.
 */
package com.belvatro.security.plugin.ctdpad.feature.model;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.netty.client.msg.AppInfoList.AppItem;

import tcs.ListItem;
import tcs.ListItemImage;

public class UpgradeItem extends ListItem {

    public interface UpgradeClickListener {
        void onClick();
    }

    private UpgradeClickListener clickListener;
    private int status = 0;
    /**
     * The single-type import shadows this package's own AppItem class, so AppItem in this file
     * means the message record.
     */
    private AppItem source = null;

    private String appName;
    private String versionName;
    private String versionText;
    private String packageName;
    private String iconUrl;
    private boolean selected = false;

    public UpgradeItem(AppItem source) {
        super((short) 258);
        this.source = source;
        
        Drawable defaultDraw = PiCtDpad.getPluginResUtil().getDrawable(
                R.drawable.a8);
        ListItemImage icon = new ListItemImage(defaultDraw, null);
        // The record's signature field serves as both the icon URI and iconUrl.
        Uri uri = Uri.parse(source.signature);
        icon.setImageUri(uri);
        this.setImage(icon);
        this.iconUrl = source.signature;
        this.appName = source.appName;
        // versionText carries the 版本: label prefix, while versionName keeps the raw value.
        this.versionText = "版本:" + source.versionName;
        this.versionName = source.versionName;
        this.packageName = source.packageName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setClickListener(UpgradeClickListener listener) {
        this.clickListener = listener;
    }

    public UpgradeClickListener getClickListener() {
        return clickListener;
    }

    public AppItem getSource() {
        return source;
    }

    public String getAppName() {
        return appName;
    }

    public String getVersionText() {
        return versionText;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Starts false and changes only through setSelected.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
