/*
 * Lists TvDevice objects as rows with a black name, an IP address, an icon chosen from words in
 * the device name, and a connection status. Each getView call reads the device for its position
 * and rewrites every bound field, so a recycled row carries nothing over from the device it showed
 * before. The device list is held by reference.
 */
package com.belvatro.security.plugin.ctdpad.fg.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.feature.model.TvDevice;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {

    private Context mContext;
    private List<TvDevice> devices;
    private final LayoutInflater mInflater;

    public DeviceAdapter(Context context, List<TvDevice> devices) {
        this.mContext = context;
        this.devices = devices;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TvDevice device = devices.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.s, null);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.bo);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.bq);
            viewHolder.addressView = (TextView) convertView.findViewById(R.id.br);
            viewHolder.extraView = (TextView) convertView.findViewById(R.id.bp);
            viewHolder.statusView = (TextView) convertView.findViewById(R.id.bp);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.nameView.setText(device.getDeviceName());
        viewHolder.nameView.setTextColor(Color.parseColor("#000000"));
        String ip = device.getIp();
        if (ip.startsWith("/")) {
            ip = ip.substring(1);
        }
        viewHolder.addressView.setText(ip);
        // The names are checked in this order, so a name containing both words gets the first
        // icon. A name containing neither clears the icon, as a new row has none. The device name
        // must not be null.
        if (device.getDeviceName().contains("电视")) {
            viewHolder.iconView.setImageResource(R.drawable.bq);
        } else if (device.getDeviceName().contains("盒子")) {
            viewHolder.iconView.setImageResource(R.drawable.bp);
        } else {
            viewHolder.iconView.setImageDrawable(null);
        }

        // Connected devices show "已连接" (connected) in green, others "点击连接" (tap to connect) in
        // grey. Both branches set the text and the color, so a recycled row is fully reset.
        if (device.isConnected()){
            viewHolder.statusView.setText("已连接");
            viewHolder.statusView.setTextColor(Color.parseColor("#00DD32"));
        }else{
            viewHolder.statusView.setText("点击连接");
            viewHolder.statusView.setTextColor(Color.parseColor("#c1c1c1"));
        }
        return convertView;
    }

    /**
     * Caches the row's views so findViewById runs only when a row is first inflated; getView
     * stores it as the row's tag and reads it back on reuse.
     */
    public final class ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView addressView;
        public TextView extraView;
        public TextView statusView;
    }
}
