/*
 * Binds a list of DeviceItem entries to list rows, one row per element, with the position used as
 * the row id. The constructor keeps the list reference it is given, so later changes to that list
 * show up when the view is next rebuilt. getView reuses recycled rows through a ViewHolder stored
 * in the row tag. It fills in the device name, the address with any leading slash removed, an icon
 * picked from words in the name, and a connected or not connected label driven by item.selected.
 */
package com.belvatro.security.plugin.ctdpad.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.device.DeviceItem;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    private Context mContext;
    private final LayoutInflater inflater;
    private List<DeviceItem> devices;
    
    public DeviceListAdapter(Context context, List<DeviceItem> devices) {
        mContext = context;
        this.devices = devices;
        inflater = LayoutInflater.from(mContext);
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
        // The position is not a stable id: if the list is reordered, an item's id changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        DeviceItem item = devices.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            // With a null parent, the layout params declared on the row's root element are not
            // applied.
            convertView = inflater.inflate(R.layout.d, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.v);
            holder.nameView = (TextView) convertView.findViewById(R.id.x);
            holder.addressView = (TextView) convertView.findViewById(R.id.y);
            holder.extraView = (TextView) convertView.findViewById(R.id.w);
            holder.statusView = (TextView) convertView.findViewById(R.id.w);
            convertView.setTag(holder);
        } else {
            // Recycled rows still show the previous item's values, so every field below must be
            // set on both paths.
            holder = (ViewHolder) convertView.getTag();
        }
        
        holder.nameView.setText(item.getDevice().name);
        holder.nameView.setTextColor(Color.parseColor("#000000"));
        String address = item.getDevice().address.toString();
        if (address.startsWith("/")){
            address = address.substring(1);
            
        }
        holder.addressView.setText(address);
        // Names are matched in order, so a name containing both "电视" and "盒子" gets drawable g.
        if (item.getDevice().name.contains("电视")){
            holder.icon.setImageResource(R.drawable.g);
        }else if (item.getDevice().name.contains("盒子")){
            holder.icon.setImageResource(R.drawable.f);
        }else{
            // The icon is cleared here so a recycled row does not keep the icon from another
            // device.
            holder.icon.setImageDrawable(null);
        }
        // Text and colour are set in both branches so a recycled row never mixes the label of one
        // state with the colour of the other.
        if(item.selected){
            holder.statusView.setText("已连接");
            holder.statusView.setTextColor(Color.parseColor("#00DD32"));
        }else{
            holder.statusView.setText("未连接");
            holder.statusView.setTextColor(Color.parseColor("#c1c1c1"));
        }
        return convertView;
    }
    
    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    public final class ViewHolder {
        public ImageView icon;
        public TextView nameView;
        public TextView addressView;
        public TextView extraView;
        public TextView statusView;
    }

}
