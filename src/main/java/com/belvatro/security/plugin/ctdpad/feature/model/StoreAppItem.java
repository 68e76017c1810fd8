/*
 * List row built from an AppStore.AppModel that passes 258 to ListItem. The constructor copies
 * icon URL, name, size, package and a version label from the model and sets the row icon from the
 * icon URL. Callers may attach an ItemClickListener and set an int status.
 */
package com.belvatro.security.plugin.ctdpad.feature.model;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;

import tcs.ListItem;
import tcs.ListItemImage;

public class StoreAppItem extends ListItem {

    /**
     * A callback with no arguments; this class only stores it, so whoever calls onClick decides
     * when it fires.
     */
    public interface ItemClickListener {
        void onClick();
    }

    private ItemClickListener listener;
    /**
     * Starts at -1, whereas AppItem, LocalApkItem and UpgradeItem start at 0.
     */
    private int status = -1;
    private AppStore.AppModel appModel = null;

    private String appName;
    private String versionName;
    private String packageName;
    private String sizeText;
    private String iconUrl;
    private boolean selected = false;

    public StoreAppItem(AppStore.AppModel model) {
        super((short) 258);
        appModel = model;
        Drawable defaultDraw = PiCtDpad.getPluginResUtil().getDrawable(
                R.drawable.a8);
        ListItemImage icon = new ListItemImage(defaultDraw, null);
        // getIconUrl is read twice, once for the URI and once for the field.
        Uri uri = Uri.parse(model.getIconUrl());
        icon.setImageUri(uri);
        this.setImage(icon);
        this.iconUrl = model.getIconUrl();
        this.appName = model.getASName();
        this.sizeText = model.getFilesize();
        // The label is the 版本: prefix plus vname, so a null vname gives "版本:null".
        this.versionName = "版本:" + model.getVname();
        this.packageName = model.getPname();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public ItemClickListener getListener() {
        return listener;
    }

    public AppStore.AppModel getAppModel() {
        return appModel;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getAppName() {
        return appName;
    }

    public String getSizeText() {
        return sizeText;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
