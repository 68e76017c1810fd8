/*
 * Presents one local APK file as a list row. The constructor starts an ApkGroup holding only the
 * given ApkInfo, which getModel exposes. It copies display text from that ApkInfo: name, formatted
 * size, version label, package and file path. The ItemView arrives through the constructor, and
 * status is a plain int that callers read and write.
 */
package com.belvatro.security.plugin.ctdpad.feature.model;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.util.DensityUtil;
import com.belvatro.security.plugin.ctdpad.callbacks.ModelProvider;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.tencent.qqpimsecure.model.ApkInfo;
import uilib.components.item.ItemView;

import tcs.ListItem;
import tcs.ListItemImage;

public class LocalApkItem extends ListItem implements ModelProvider {

    private int status = 0;
    /**
     * More ApkInfo entries can join later through getModel().addApk, subject to ApkGroup's package
     * and key check.
     */
    private ApkGroup group = null;

    private String appName;
    private String versionName;
    private String sizeText;
    private String packageName;
    private String filePath;

    private ItemView itemView;

    public LocalApkItem(ApkInfo info, ItemView itemView) {
        super((short) 259);

        group = new ApkGroup();
        group.addApk(info);

        Drawable defaultDraw = PiCtDpad.getPluginResUtil().getDrawable(
                R.drawable.a8);
        ListItemImage icon = new ListItemImage(defaultDraw, null);
        // The icon URI is the file path under the apk_icon scheme; for example, /x/a.apk becomes
        // apk_icon:/x/a.apk.
        Uri uri = Uri.parse("apk_icon:" + info.getFilePath());
        icon.setImageUri(uri);
        this.setImage(icon);
        // These fields are copied once from the first ApkInfo, so entries added to the group later
        // do not change them.
        this.appName = info.getAppName();
        this.sizeText = DensityUtil.formatSize(info.getSize());
        // The label is 版本: followed by the version as returned by getVersion.
        this.versionName = "版本:" + info.getVersion();
        this.packageName = info.getPackageName();
        this.filePath = info.getFilePath();
        this.itemView = itemView;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ItemView getItemView() {
        return itemView;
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

    @Override
    public ApkGroup getModel() {
        return group;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getFilePath() {
        return filePath;
    }
}
