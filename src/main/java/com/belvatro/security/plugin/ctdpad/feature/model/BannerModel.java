/*
 * Holds one banner's id, image URL, content and action as strings. The getter and setter names
 * drop the tvb_ prefix of the fields. The no-argument constructor leaves all four fields null
 * until setters fill them.
 */
package com.belvatro.security.plugin.ctdpad.feature.model;

import com.belvatro.framework.network.GsonEntity;

public class BannerModel extends GsonEntity {

    private String tvb_action;
    private String tvb_content;
    private String tvb_id;
    private String tvb_img_url;

    /**
     * The argument order is id, image URL, content, action, which differs from the field
     * declaration order.
     */
    public BannerModel(String id, String imageUrl, String content, String action) {
        this.tvb_id = id;
        this.tvb_img_url = imageUrl;
        this.tvb_content = content;
        this.tvb_action = action;
    }

    public BannerModel() {
    }

    public String getId() {
        return tvb_id;
    }

    public void setId(String id) {
        this.tvb_id = id;
    }

    public String getImageUrl() {
        return tvb_img_url;
    }

    public void setImageUrl(String imageUrl) {
        this.tvb_img_url = imageUrl;
    }

    public String getAction() {
        return tvb_action;
    }

    public void setAction(String action) {
        this.tvb_action = action;
    }

    public String getContent() {
        return tvb_content;
    }

    public void setContent(String content) {
        this.tvb_content = content;
    }

    /**
     * Only the image URL is quoted; id, action and content are printed bare.
     */
    @Override
    public String toString() {
        return "BannerModel{" +
                "id=" + tvb_id +
                ", imageUrl='" + tvb_img_url + '\'' +
                ", action=" + tvb_action +
                ", content=" + tvb_content +
                '}';
    }
}
