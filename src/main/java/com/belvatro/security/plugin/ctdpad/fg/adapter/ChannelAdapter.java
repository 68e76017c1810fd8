/*
 * Shows a list of channels built from PendingUpgrades.TaskEntry objects. setChannels copies each
 * entry's name, path and extra into a Channel and refreshes the view, and getView binds a
 * Channel's title, subtitle and description into a recycled row. The adapter fills its own list,
 * so later changes to the source list are not seen until setChannels is called again.
 */
package com.belvatro.security.plugin.ctdpad.fg.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.feature.model.PendingUpgrades;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChannelAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty and is filled only by setChannels; getView reads from this list, never from the
     * TaskEntry list.
     */
    private List<Channel> channels;

    public ChannelAdapter(Context context) {
        mContext = context;
        channels = new ArrayList<>();
    }

    /**
     * Replaces the contents rather than appending: old channels are cleared first, then one
     * Channel is added per entry in iteration order. newChannels must not be null, and an empty
     * list leaves the adapter empty.
     */
    public void setChannels(CopyOnWriteArrayList<PendingUpgrades.TaskEntry> newChannels) {
        if (channels != null && !channels.isEmpty()) {
            channels.clear();
        }
        for (PendingUpgrades.TaskEntry  entry : newChannels) {
            Channel channel = new Channel(entry.name, entry.path, entry.extra);
            this.channels.add(channel);
        }
        // Makes an attached list re-query getCount and getView after the replacement; without it
        // the old rows stay on screen.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView  = LayoutInflater.from(mContext).inflate(R.layout.am, null);
            viewHolder = new ViewHolder();
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.eo);
            viewHolder.subtitleView = (TextView) convertView.findViewById(R.id.eq);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.ep);
            viewHolder.detailView = (TextView) convertView.findViewById(R.id.er);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Channel channel = channels.get(position);
        // The icon is marked selected only when the description is non-empty; both null and ""
        // leave it unselected.
        viewHolder.iconView.setSelected(!TextUtils.isEmpty(channel.description));
        viewHolder.titleView.setText(channel.title);
        viewHolder.titleView.setSelected(true);
        viewHolder.subtitleView.setText(channel.subtitle);
        viewHolder.detailView.setText(channel.description);
        return convertView;
    }

    public final class ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public TextView subtitleView;
        public TextView detailView;
    }

    /**
     * One row's data: the title comes from the entry's name, the subtitle from its path and the
     * description from its extra, as mapped in setChannels.
     */
    public class Channel {
        public String title;
        public String subtitle;
        public String description;

        public Channel(String title, String subtitle, String description) {
            this.title = title;
            this.subtitle = subtitle;
            this.description = description;
        }
    }
}
