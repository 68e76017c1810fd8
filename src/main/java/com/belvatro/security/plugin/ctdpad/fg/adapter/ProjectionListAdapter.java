/*
 * Shows a list of projection entries from TextPair items; each row takes a title cut from the
 * item's first text, a status from its third text, and an icon chosen by row position. Rows whose
 * status is exactly "投屏直播中..." (casting live) use the a4 color resource, the highlighted icon for
 * their position and a hidden signal image. All other rows use a2, the plain icon and a visible
 * signal image. getView leaves the icon choice to getIconDrawable.
 */
package com.belvatro.security.plugin.ctdpad.fg.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.feature.model.TextPair;

import java.util.List;

public class ProjectionListAdapter extends BaseAdapter {

    private Context      mContext;
    private List<TextPair> items;

    /**
     * No inflater is cached here; getView gets one from the context each time it must inflate a
     * row.
     */
    public ProjectionListAdapter(Context context, List<TextPair> items) {
        mContext = context;
        this.items = items;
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
        ViewHolder viewHolder;
        // Only a fresh row is inflated and has its five views cached; a recycled row takes its
        // holder from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.f, null);
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.r);
            viewHolder.statusView = (TextView) convertView.findViewById(R.id.s);
            viewHolder.signalView = (ImageView) convertView.findViewById(R.id.t);
            viewHolder.accentView = (ImageView) convertView.findViewById(R.id.q);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.p);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The title is the second word only when the first text splits into exactly two parts on
        // single spaces: "Screen Live" gives "Live", while "Live" or "A B C" gives an empty title.
        // "A  B" with two spaces yields three parts and so an empty title, while the trailing
        // empty part of "A B " is dropped, which still gives "B".
        String[] parts = items.get(position).getFirst().split(" ");
        String title = "";
        if (parts != null && parts.length == 2) {
            title = parts[1];
        }
        viewHolder.titleView.setText(title);
        viewHolder.statusView.setText(items.get(position).getThird());
        // The constant is compared first, so a null third text takes the else branch instead of
        // throwing. The match is exact, so any other wording or punctuation counts as not live.
        if ("投屏直播中...".equals(items.get(position).getThird())) {
            viewHolder.titleView.setTextColor(mContext.getResources().getColor(R.color.a4));
            viewHolder.statusView.setTextColor(mContext.getResources().getColor(R.color.a4));
            viewHolder.accentView.setBackgroundColor(mContext.getResources().getColor(R.color.a4));
            viewHolder.iconView.setImageDrawable(getIconDrawable(position, true));
            // Both branches set every color, icon and visibility, so a recycled row never keeps
            // the live styling of the entry it showed before.
            viewHolder.signalView.setVisibility(View.GONE);
            // The status text is visible in both states; only the signal image toggles.
            viewHolder.statusView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.titleView.setTextColor(mContext.getResources().getColor(R.color.a2));
            viewHolder.statusView.setTextColor(mContext.getResources().getColor(R.color.a2));
            viewHolder.accentView.setBackgroundColor(mContext.getResources().getColor(R.color.a2));
            viewHolder.iconView.setImageDrawable(getIconDrawable(position, false));
            viewHolder.signalView.setVisibility(View.VISIBLE);
            viewHolder.statusView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Returns the drawable for a row position, from the highlighted set when selected is true and
     * from the plain set otherwise. Positions 3, 4 and 5 share one drawable in each set. A
     * position outside 0 to 17 matches no case and returns null, and setImageDrawable(null) then
     * leaves that row without an icon, so rows past the eighteenth show none.
     */
    private Drawable getIconDrawable(int pos, boolean selected) {
        Drawable drawable = null;
        if (selected) {
            // Each case ends with break, so no position falls through to the next one's drawable.
            switch (pos) {
                case 0: {
                    drawable = mContext.getResources().getDrawable(R.drawable.am);
                }
                break;
                case 1: {
                    drawable = mContext.getResources().getDrawable(R.drawable.b0);
                }
                break;
                case 2: {
                    drawable = mContext.getResources().getDrawable(R.drawable.b2);
                }
                break;
                case 3: {
                    drawable = mContext.getResources().getDrawable(R.drawable.b4);
                }
                break;
                case 4: {
                    drawable = mContext.getResources().getDrawable(R.drawable.b4);
                }
                break;
                case 5: {
                    drawable = mContext.getResources().getDrawable(R.drawable.b4);
                }
                break;
                case 6: {
                    drawable = mContext.getResources().getDrawable(R.drawable.b6);
                }
                break;
                case 7: {
                    drawable = mContext.getResources().getDrawable(R.drawable.b_);
                }
                break;
                case 8: {
                    drawable = mContext.getResources().getDrawable(R.drawable.bb);
                }
                break;
                case 9: {
                    drawable = mContext.getResources().getDrawable(R.drawable.bd);
                }
                break;
                case 10: {
                    drawable = mContext.getResources().getDrawable(R.drawable.bf);
                }
                break;
                case 11: {
                    drawable = mContext.getResources().getDrawable(R.drawable.an);
                }
                break;
                case 12: {
                    drawable = mContext.getResources().getDrawable(R.drawable.ap);
                }
                break;
                case 13: {
                    drawable = mContext.getResources().getDrawable(R.drawable.ar);
                }
                break;
                case 14: {
                    drawable = mContext.getResources().getDrawable(R.drawable.at);
                }
                break;
                case 15: {
                    drawable = mContext.getResources().getDrawable(R.drawable.av);
                }
                break;
                case 16: {
                    drawable = mContext.getResources().getDrawable(R.drawable.ax);
                }
                break;
                case 17: {
                    drawable = mContext.getResources().getDrawable(R.drawable.b8);
                }
                break;
            }
        } else {
            // Plain-state mapping over the same positions as the switch above; the two switches
            // pair up by position, so a change to one position's icon should be made in both.
            switch (pos) {
                case 0: {
                    drawable = mContext.getResources().getDrawable(R.drawable.az);
                }
                break;
                case 1: {
                    drawable = mContext.getResources().getDrawable(R.drawable.b1);
                }
                break;
                case 2: {
                    drawable = mContext.getResources().getDrawable(R.drawable.b3);
                }
                break;
                case 3: {
                    drawable = mContext.getResources().getDrawable(R.drawable.b5);
                }
                break;
                case 4: {
                    drawable = mContext.getResources().getDrawable(R.drawable.b5);
                }
                break;
                case 5: {
                    drawable = mContext.getResources().getDrawable(R.drawable.b5);
                }
                break;
                case 6: {
                    drawable = mContext.getResources().getDrawable(R.drawable.b7);
                }
                break;
                case 7: {
                    drawable = mContext.getResources().getDrawable(R.drawable.ba);
                }
                break;
                case 8: {
                    drawable = mContext.getResources().getDrawable(R.drawable.bc);
                }
                break;
                case 9: {
                    drawable = mContext.getResources().getDrawable(R.drawable.be);
                }
                break;
                case 10: {
                    drawable = mContext.getResources().getDrawable(R.drawable.bg);
                }
                break;
                case 11: {
                    drawable = mContext.getResources().getDrawable(R.drawable.ao);
                }
                break;
                case 12: {
                    drawable = mContext.getResources().getDrawable(R.drawable.aq);
                }
                break;
                case 13: {
                    drawable = mContext.getResources().getDrawable(R.drawable.as);
                }
                break;
                case 14: {
                    drawable = mContext.getResources().getDrawable(R.drawable.au);
                }
                break;
                case 15: {
                    drawable = mContext.getResources().getDrawable(R.drawable.aw);
                }
                break;
                case 16: {
                    drawable = mContext.getResources().getDrawable(R.drawable.ay);
                }
                break;
                case 17: {
                    drawable = mContext.getResources().getDrawable(R.drawable.b9);
                }
                break;
            }
        }
        return drawable;
    }

    /**
     * Static, so a holder keeps no reference to the adapter; one is attached to each inflated row
     * as its tag.
     */
    private static class ViewHolder {
        public TextView titleView;
        public TextView     statusView;
        public ImageView accentView;
        public ImageView signalView;
        public ImageView iconView;
    }
}
