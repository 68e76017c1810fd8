/*
 * Shows web videos as rows of a title and a cover image that Picasso downloads from the item's
 * image URL, with a placeholder until it loads. The list is typed as aow, but getView casts each
 * element to WebVideoItem, so every element must be a WebVideoItem or binding throws
 * ClassCastException. Rows are inflated once and reused through a ViewHolder tag.
 */
package com.belvatro.security.plugin.ctdpad.fg.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.feature.model.WebVideoItem;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.belvatro.security.plugin.ctdpad.fg.view.XCRoundRectImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

import tcs.aow;

/**
 * 图片+文字视图的适配器
 */
public class UrlImageAdapter extends BaseAdapter {

    private Context mContext;
    private List<aow> items;

    protected LayoutInflater mInflater;

    public UrlImageAdapter(Context context, List<aow> items) {
        this.items = items;
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The cast runs before any view work, so an element of the wrong type fails before a row
        // is inflated or changed.
        WebVideoItem item = (WebVideoItem) items.get(position);

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.b9, null);
            holder.imageView = (XCRoundRectImageView) convertView.findViewById(R.id.ij);
            holder.titleView = (TextView) convertView.findViewById(R.id.ik);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleView.setText(item.getTitle());
        // The image URL is parsed as-is, so it must be a full address Picasso can load. resize
        // takes the view's layout-params size, which must be fixed pixels because Picasso rejects
        // the negative MATCH_PARENT and WRAP_CONTENT values. A new into() on a recycled view
        // cancels its earlier request, so a fast scroll does not show a stale cover.
        Picasso.with(mContext).load(Uri.parse(item.getImageUrl())).placeholder(PiCtDpad.getInstance().gi(R.drawable.bk)).resize(holder.imageView.getLayoutParams().width,holder.imageView.getLayoutParams().height).into(holder.imageView);
        return convertView;
    }

    public static class ViewHolder {
        public TextView titleView;
        public XCRoundRectImageView imageView;
    }




}
