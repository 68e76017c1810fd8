/*
 * Wraps one AppStore.AppModel as a list row. The constructor copies the model's name, package,
 * download count, size, summary and URLs into fields and sets up the row icon. Callers can later
 * fill two ItemView slots and an int status.
 */
package com.belvatro.security.plugin.ctdpad.feature.model;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;

import tcs.ListItem;
import tcs.ListItemImage;
import uilib.components.item.ItemView;

public class AppItem extends ListItem {

    private ItemView itemView;
    private ItemView otherView;
    /**
     * Starts at 0; this class only stores the value and gives it no meaning.
     */
    private int status = 0;
    private AppStore.AppModel appModel = null;
    private String iconUrl;
    private String appName;
    private String downloadCountText;
    private String sizeText;
    private String summary;
    private String packageName;
    private String pkgUrl;

    public AppItem(AppStore.AppModel appModel) {
        // Passes 259 to ListItem, the same value LocalApkItem passes.
        super((short) 259);
        this.appModel = appModel;

        // Every text field is copied once here, so later setter calls on the model do not change
        // this item.
        this.iconUrl = appModel.getIconUrl();
        Drawable defaultDraw = PiCtDpad.getPluginResUtil().getDrawable(
                R.drawable.a8);
        // The icon is built from plugin drawable a8 and then given the model's icon URL as its
        // URI.
        ListItemImage icon = new ListItemImage(defaultDraw, null);
        Uri uri = Uri.parse(iconUrl);
        icon.setImageUri(uri);
        this.setImage(icon);
        this.appName = appModel.getASName();
        // The count is concatenated with the suffix 次, so a null count becomes "null次".
        this.downloadCountText = appModel.getDownNum()+"次";
        this.sizeText = appModel.getFilesize();
        this.summary = appModel.getSummary();
        this.packageName = appModel.getPname();
        this.pkgUrl = appModel.getPkgUrl();

    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setItemView(ItemView view) {
        this.itemView = view;
    }

    public ItemView getItemView() {
        return itemView;
    }

    public void setOtherView(ItemView view) {
        this.otherView = view;
    }

    public ItemView getOtherView() {
        return otherView;
    }

    public AppStore.AppModel getAppModel() {
        return appModel;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }


    public String getPkgUrl() {
        return pkgUrl;
    }

    public String getDownloadCountText() {
        return downloadCountText;
    }

    public String getSizeText() {
        return sizeText;
    }

    public String getSummary() {
        return summary;
    }
}
