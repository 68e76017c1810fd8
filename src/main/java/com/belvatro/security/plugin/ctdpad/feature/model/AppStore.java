/*
 * Holds two lists of AppModel, upgradelist and hotlist; each AppModel is a flat record of string
 * fields for one store app. An AppModel can be built from all thirteen values, filled through
 * getters and setters, or passed through an Android Parcel. writeToParcel and the Parcel
 * constructor must use the same field order.
 */
package com.belvatro.security.plugin.ctdpad.feature.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvatro.framework.network.GsonEntity;

import java.util.List;

public class AppStore extends GsonEntity{
    /**
     * Neither list is initialised here, so both stay null until something assigns them.
     */
    public List<AppModel> upgradelist;

    public List<AppModel> hotlist;


    /**
     * Every field is a public String, including version code, file size and download count, so
     * this class does no numeric parsing.
     */
    public static class AppModel extends GsonEntity implements Parcelable {

        public String as_ad_type;
        public String as_apptitle;
        public String as_filesize;
        public String as_hashcode;
        public String as_icon_url;
        public String as_id;
        public String as_name;
        public String as_pkg_url;
        public String as_pname;
        public String as_summary;
        public String as_vcode;
        public String as_vname;
        public String as_down_num;

        /**
         * The argument order differs from the Parcel order. Download count is second here but last
         * in the Parcel, so positional callers must follow this signature.
         */
        public AppModel(String asId, String downNum, String asName, String asPname, String
                asVcode, String asVname, String asPkgUrl, String
                                asIconUrl, String asFilesize, String asHashcode, String
                                apptitle,
                        String asSummary, String adType) {
            this.as_id = asId;
            this.as_down_num = downNum;
            this.as_name = asName;
            this.as_pname = asPname;
            this.as_vcode = asVcode;
            this.as_vname = asVname;
            this.as_pkg_url = asPkgUrl;
            this.as_icon_url = asIconUrl;
            this.as_filesize = asFilesize;
            this.as_hashcode = asHashcode;
            this.as_apptitle = apptitle;
            this.as_summary = asSummary;
            this.as_ad_type = adType;
        }


        /**
         * Reads the thirteen strings in exactly the order writeToParcel writes them. Reordering
         * one side without the other puts values in the wrong fields; for example, swapping the
         * first two reads would put the name into as_id.
         */
        protected AppModel(Parcel in) {
            as_id = in.readString();
            as_name = in.readString();
            as_pname = in.readString();
            as_vcode = in.readString();
            as_vname = in.readString();
            as_pkg_url = in.readString();
            as_icon_url = in.readString();
            as_filesize = in.readString();
            as_hashcode = in.readString();
            as_apptitle = in.readString();
            as_summary = in.readString();
            as_ad_type = in.readString();
            as_down_num = in.readString();

        }

        public String getDownNum() {
            return as_down_num;
        }

        /**
         * Sets the download count.
         */
        public void setDownNum(String downNum) {
            this.as_down_num = downNum;
        }

        /**
         * Returns as_name; the separate as_apptitle is read through getApptitle.
         */
        public String getASName() {
            return as_name;
        }

        public void setASName(String asName) {
            this.as_name = asName;
        }

        public String getPname() {
            return as_pname;
        }

        public void setPname(String asPname) {
            this.as_pname = asPname;
        }

        public String getVcode() {
            return as_vcode;
        }

        public void setVcode(String asVcode) {
            this.as_vcode = asVcode;
        }

        public String getVname() {
            return as_vname;
        }

        public void setVname(String asVname) {
            this.as_vname = asVname;
        }

        public String getPkgUrl() {
            return as_pkg_url;
        }

        public void setPkgUrl(String asPkgUrl) {
            this.as_pkg_url = asPkgUrl;
        }

        public String getIconUrl() {
            return as_icon_url;
        }

        public void setIconUrl(String asIconUrl) {
            this.as_icon_url = asIconUrl;
        }

        public String getFilesize() {
            return as_filesize;
        }

        public void setFilesize(String asFilesize) {
            this.as_filesize = asFilesize;
        }

        public String getHashcode() {
            return as_hashcode;
        }

        public void setHashcode(String asHashcode) {
            this.as_hashcode = asHashcode;
        }

        public String getApptitle() {
            return as_apptitle;
        }

        public void setApptitle(String apptitle) {
            this.as_apptitle = apptitle;
        }

        public String getSummary() {
            return as_summary;
        }

        public void setSummary(String asSummary) {
            this.as_summary = asSummary;
        }

        public String getADType() {
            return as_ad_type;
        }

        public void setADType(String adType) {
            this.as_ad_type = adType;
        }

        public String getASId() {
            return as_id;
        }

        public void setASId(String asId) {
            this.as_id = asId;
        }

        /**
         * Lists all thirteen fields in quotes, so a null field shows as 'null'.
         */
        @Override
        public String toString() {
            return "AppModel{" +
                    "as_id='" + as_id + '\'' +
                    ", as_name='" + as_name + '\'' +
                    ", as_pname='" + as_pname + '\'' +
                    ", as_vcode='" + as_vcode + '\'' +
                    ", as_vname='" + as_vname + '\'' +
                    ", as_pkg_url='" + as_pkg_url + '\'' +
                    ", as_icon_url='" + as_icon_url + '\'' +
                    ", as_filesize='" + as_filesize + '\'' +
                    ", as_hashcode='" + as_hashcode + '\'' +
                    ", as_apptitle='" + as_apptitle + '\'' +
                    ", as_summary='" + as_summary + '\'' +
                    ", as_ad_type='" + as_ad_type + '\'' +
                    ", as_down_num='" + as_down_num + '\'' +
                    '}';
        }

        /**
         * Returns 0, declaring that the flattened form holds no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * flags is ignored. writeString accepts null, and readString returns null for it, so null
         * fields survive the round trip.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(as_id);
            dest.writeString(as_name);
            dest.writeString(as_pname);
            dest.writeString(as_vcode);
            dest.writeString(as_vname);
            dest.writeString(as_pkg_url);
            dest.writeString(as_icon_url);
            dest.writeString(as_filesize);
            dest.writeString(as_hashcode);
            dest.writeString(as_apptitle);
            dest.writeString(as_summary);
            dest.writeString(as_ad_type);
            dest.writeString(as_down_num);
        }

        /**
         * Android finds this public static final CREATOR by name to rebuild AppModel objects from
         * a Parcel.
         */
        public static final Creator<AppModel> CREATOR = new Creator<AppModel>() {
            @Override
            public AppModel createFromParcel(Parcel in) {
                return new AppModel(in);
            }

            @Override
            public AppModel[] newArray(int size) {
                // Returns an array of the given size with every slot null.
                return new AppModel[size];
            }
        };
    }
}
