/*
 * Turns one WebVideoList.WebVideoInfo record into a list item for the list framework. The
 * constructor sets up image data that starts from a plugin drawable and carries the record's image
 * URI. It then copies the record's id, title, image URL, page URL and name into private fields.
 * Only title, image URL, URL and name have getters.
 */
package com.belvatro.security.plugin.ctdpad.feature.model;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;

import tcs.ImageData;
import tcs.ListItem;

/**
 *
 * 网页视频项
 *
 */
public class WebVideoItem extends ListItem {
    private String itemId;
    private String title;
    private String imageUrl;
    private String url;
    private String name;

    public WebVideoItem(WebVideoList.WebVideoInfo videoInfo) {
        super((short) 263);
        Drawable defaultIcon = PiCtDpad.getPluginResUtil().getDrawable(R.drawable.bk);
        ImageData imageData = new ImageData(defaultIcon, null);
        // The URI comes from the same tvv_img_url string that is stored in imageUrl, so the
        // displayed image and getImageUrl always refer to the same address.
        imageData.setImageUri(Uri.parse(videoInfo.tvv_img_url));
        setImageData(imageData);
        itemId = videoInfo.tvv_id;
        title = videoInfo.tvv_title;
        imageUrl = videoInfo.tvv_img_url;
        url = videoInfo.tvv_url;
        name = videoInfo.tvv_name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {return name;}

}
