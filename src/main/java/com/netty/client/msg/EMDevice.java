/*
 * Device record of id, name and last-active time that crosses process boundaries as a Parcelable
 * and prints as a small JSON object; writeToParcel and the Parcel constructor must keep the same
 * field order, and CREATOR links them.
 */
package com.netty.client.msg;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class EMDevice implements Parcelable {

    public String deviceId;
    public String name;
    public long lastActiveTime;

    /**
     * Leaves the last-active time at 0, which prints as the epoch start in local time.
     */
    public EMDevice(String deviceId, String name) {
        this.deviceId = deviceId;
        this.name = name;
    }

    public EMDevice(String deviceId, String name, long lastActiveTime) {
        this.deviceId = deviceId;
        this.name = name;
        this.lastActiveTime = lastActiveTime;
    }

    protected EMDevice(Parcel in) {
        deviceId = in.readString();
        name = in.readString();
        lastActiveTime = in.readLong();
    }

    @Override
    public String toString() {
        // Returns an empty string if building the JSON fails.
        String jsonString = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", deviceId);
            jsonObject.put("name", name);
            jsonObject.put("lastActiveTime", formatTime(lastActiveTime));
            jsonString = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * Reads time as epoch milliseconds in the default zone, so 0 at UTC+8 gives 1970-01-01
     * 08:00:00; a fresh formatter per call shares no state between threads.
     */
    public String formatTime(long time){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(name);
        dest.writeLong(lastActiveTime);
    }

    public static final Creator<EMDevice> CREATOR = new Creator<EMDevice>() {
        @Override
        public EMDevice createFromParcel(Parcel source) {
            return new EMDevice(source);
        }

        @Override
        public EMDevice[] newArray(int size) {
            return new EMDevice[size];
        }
    };

}
