/*
 * Binds each VideoBean to a row showing its thumbnail bitmap and two text lines, the first
 * carrying the video size and the second the duration. Views are inflated once per row and reused
 * through a ViewHolder tag. The list is held by reference, and getCount reads its size on every
 * call.
 */
package com.belvatro.security.plugin.ctdpad.fg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.feature.model.VideoBean;

import java.util.List;

/**
 * 图片+文字视图的适配器
 */
public class ImageTextAdapter extends BaseAdapter {

    public Context mContext;
    public List<VideoBean> items;

    public LayoutInflater mInflater;

    public ImageTextAdapter(Context context, List<VideoBean> items) {
        this.mContext = context;
        this.items = items;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        VideoBean item = items.get(position);
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.u, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.bv);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.bw);
            holder.imageView = (ImageView) convertView.findViewById(R.id.bu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The bitmap is set straight from the bean with no background loading, so the thumbnail
        // must already be in memory; a null bitmap clears the image view.
        holder.imageView.setImageBitmap(item.getThumbnailImg());
        // The view names do not match the data: the title view receives the size and the subtitle
        // view the duration.
        holder.titleView.setText(item.getVideoSize());
        holder.subtitleView.setText(item.getVideoDuration());

        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        TextView titleView;
        TextView subtitleView;
    }


}
