/*
 * List row for an installed app that passes 257 to ListItem and stores name, package and first
 * install time as given, without formatting. The icon is built from drawable a8 with the given
 * iconUrl as its URI.
 */
package com.belvatro.security.plugin.ctdpad.feature.model;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;

import tcs.ListItem;
import tcs.ListItemImage;

public class LocalAppItem extends ListItem {

    private String appName;
    private String packageName;
    /**
     * Kept as the raw long passed in; this class does no conversion.
     */
    private long firstInstallTime;

    public LocalAppItem(String appName, String packageName, String iconUrl, long firstInstallTime) {
        super((short) 257);
        Drawable defaultDraw = PiCtDpad.getPluginResUtil().getDrawable(
                R.drawable.a8);
        ListItemImage icon = new ListItemImage(defaultDraw, null);
        Uri uri = Uri.parse(iconUrl);
        icon.setImageUri(uri);
        this.setImage(icon);
        this.appName = appName;
        this.packageName = packageName;
        this.firstInstallTime = firstInstallTime;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getFirstInstallTime() {
        return firstInstallTime;
    }
}
