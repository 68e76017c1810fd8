/*
 * A list row view that shows an icon and a title for a ListItem. After inflation it looks up its
 * two child views, and updateView fills them from the item cast to IconTitleItem, while
 * getIconView hands the icon view to callers of the icon contract.
 */
package com.belvatro.security.plugin.ctdpad.fg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.feature.model.IconTitleItem;

import tcs.ListItem;

import uilib.components.item.IconItemView;
import uilib.components.item.UpdatableItemView;

public class TvItemLayout extends RelativeLayout implements UpdatableItemView<ListItem>, IconItemView<ListItem> {

    private Context mContext;
    private ImageView iconView;
    private TextView titleView;

    public TvItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups must run after inflation, because updateView and getIconView depend on
        // these fields and would see null before onFinishInflate.
        this.iconView = (ImageView) findViewById(R.id.n);
        this.titleView = (TextView) findViewById(R.id.o);
    }

    @Override
    public ImageView getIconView() {
        return iconView;
    }

    @Override
    public void updateView(ListItem item) {
        // The cast throws ClassCastException when the item is not an IconTitleItem.
        IconTitleItem titleItem = (IconTitleItem) item;
        titleView.setText(titleItem.getTitle());
        iconView.setImageDrawable(titleItem.getIcon());
    }

}
