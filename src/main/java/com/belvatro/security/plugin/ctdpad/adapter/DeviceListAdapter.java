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
    public Object getItem(int arg0) {
        return devices.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {
        ViewHolder holder;
        DeviceItem item = devices.get(arg0);
        if (arg1 == null) {
            holder = new ViewHolder();
            arg1 = inflater.inflate(R.layout.d, null);
            holder.icon = (ImageView) arg1.findViewById(R.id.v);
            holder.nameView = (TextView) arg1.findViewById(R.id.x);
            holder.addressView = (TextView) arg1.findViewById(R.id.y);
            holder.extraView = (TextView) arg1.findViewById(R.id.w);
            holder.statusView = (TextView) arg1.findViewById(R.id.w);
            arg1.setTag(holder);
        } else {
            holder = (ViewHolder) arg1.getTag();
        }
        
        holder.nameView.setText(item.getDevice().name);
        holder.nameView.setTextColor(Color.parseColor("#000000"));
        String address = item.getDevice().address.toString();
        if (address.startsWith("/")){
            address = address.substring(1);
            
        }
        holder.addressView.setText(address);
        if (item.getDevice().name.contains("电视")){
            holder.icon.setImageResource(R.drawable.g);
        }else if (item.getDevice().name.contains("盒子")){
            holder.icon.setImageResource(R.drawable.f);
        }else{
            holder.icon.setImageDrawable(null);
        }
        if(item.selected){
            holder.statusView.setText("已连接");
            holder.statusView.setTextColor(Color.parseColor("#00DD32"));
        }else{
            holder.statusView.setText("未连接");
            holder.statusView.setTextColor(Color.parseColor("#c1c1c1"));
        }
        return arg1;
    }
    
    public final class ViewHolder {
        public ImageView icon;
        public TextView nameView;
        public TextView addressView;
        public TextView extraView;
        public TextView statusView;
    }

}
