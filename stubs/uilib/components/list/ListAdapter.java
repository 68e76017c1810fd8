/* Stand-in (stubs/) for the host phone app's list library: shows list items in rows made by the page's extension. */
package uilib.components.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import tcs.DensityUtil;
import tcs.ImageData;
import tcs.ImageLoader;
import tcs.KeyValueItem;
import tcs.ListItem;
import tcs.ListItemModel;
import uilib.components.item.IconItemView;
import uilib.components.item.ItemView;
import uilib.components.item.UpdatableItemView;

public class ListAdapter extends BaseAdapter {

    protected final Context mContext;
    private final ListExtension extension;
    private List<? extends ListItemModel> items;
    private boolean extensionEnabled = true;

    public ListAdapter(Context context, List<? extends ListItemModel> items, ListExtension extension) {
        this.mContext = context;
        this.items = items;
        this.extension = extension;
    }

    public void setItems(List<? extends ListItemModel> items) {
        this.items = items;
    }

    public void setData(List<? extends ListItemModel> items) {
        setItems(items);
    }

    public void setExtensionEnabled(boolean enabled) {
        this.extensionEnabled = enabled;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemModel item = items.get(position);
        View view = convertView;
        if (view == null) {
            view = extension != null && extensionEnabled ? extension.createItemView(item) : null;
            if (view == null) {
                view = new DefaultRow(mContext);
            }
        }
        bind(view, item);
        return view;
    }

    /** Rebinds the visible row of one item. */
    public void notifyPart(ListView listView, ListItemModel item) {
        int index = items.indexOf(item);
        View row = index < 0 ? null
                : listView.getChildAt(index + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
        if (row != null) {
            bind(row, item);
        }
    }

    @SuppressWarnings("unchecked")
    private void bind(View view, ListItemModel item) {
        if (view instanceof ItemView) {
            ((ItemView<ListItemModel>) view).updateView(item);
        }
        ImageData image = item instanceof ListItem ? ((ListItem) item).getImageData() : null;
        ImageView icon = view instanceof IconItemView ? ((IconItemView<?>) view).getIconView() : null;
        if (image == null || icon == null) {
            return;
        }
        if (image.getImageUri() == null) {
            icon.setImageDrawable(image.getPlaceholder());
        } else {
            ImageLoader.with(mContext).load(image.getImageUri()).placeholder(image.getPlaceholder()).into(icon);
        }
    }

    /** Row for items no extension makes a view for: an optional icon, then the key and value texts. */
    static class DefaultRow extends LinearLayout implements UpdatableItemView<ListItemModel> {
        private final ImageView icon;
        private final TextView key;
        private final TextView value;

        DefaultRow(Context context) {
            super(context);
            int pad = DensityUtil.dipToPx(context, 16f);
            setPadding(pad, pad, pad, pad);
            setOrientation(HORIZONTAL);
            icon = new ImageView(context);
            key = new TextView(context);
            value = new TextView(context);
            addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            addView(value, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        public void updateView(ListItemModel item) {
            if (item instanceof KeyValueItem) {
                KeyValueItem kv = (KeyValueItem) item;
                icon.setImageDrawable(kv.getIcon());
                icon.setVisibility(kv.getIcon() == null ? GONE : VISIBLE);
                key.setText(kv.getKey());
                value.setText(kv.getValue());
            } else {
                icon.setVisibility(GONE);
                key.setText(String.valueOf(item));
                value.setText(null);
            }
        }
    }
}
