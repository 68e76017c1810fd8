/*
 * Holds video_list, a list of WebVideoInfo entries. Each entry is a record of id, title, image
 * URL, URL and name strings, with getters and setters named after the fields.
 */
package com.belvatro.security.plugin.ctdpad.feature.model;

import com.belvatro.framework.network.GsonEntity;

import java.util.List;

public class WebVideoList extends GsonEntity {

    /**
     * Stays null until assigned.
     */
    public List<WebVideoInfo> video_list;

    /**
     * WebVideoInfo is a non-static inner class, so creating one with new needs an enclosing
     * WebVideoList instance, as in list.new WebVideoInfo().
     */
    public class WebVideoInfo extends GsonEntity {

        public String tvv_id;
        public String tvv_title;
        public String tvv_img_url;
        public String tvv_url;
        public String tvv_name;

        public String getTvv_id() {
            return tvv_id;
        }

        public void setTvv_id(String tvv_id) {
            this.tvv_id = tvv_id;
        }

        public String getTvv_title() {
            return tvv_title;
        }

        public void setTvv_title(String tvv_title) {
            this.tvv_title = tvv_title;
        }

        public String getTvv_img_url() {
            return tvv_img_url;
        }

        public void setTvv_img_url(String tvv_img_url) {
            this.tvv_img_url = tvv_img_url;
        }

        public String getTvv_url() {
            return tvv_url;
        }

        public void setTvv_url(String tvv_url) {
            this.tvv_url = tvv_url;
        }

        public String getTvv_name() {
            return tvv_name;
        }

        public void setTvv_name(String tvv_name) {
            this.tvv_name = tvv_name;
        }

        /**
         * Prints name before title, unlike the declaration order, and quotes every value, so nulls
         * show as 'null'.
         */
        @Override
        public String toString() {
            return "WebVideoInfo{" +
                    "tvv_id='" + tvv_id + '\'' +
                    ", tvv_name='" + tvv_name + '\'' +
                    ", tvv_title='" + tvv_title + '\'' +
                    ", tvv_img_url='" + tvv_img_url + '\'' +
                    ", tvv_url='" + tvv_url + '\'' +
                    '}';
        }
    }
}
