/*
 * A card that shows a WebVideoItem's title. Its icon view is exposed through getIconView for the
 * caller to fill, since updateView sets only the text.
 */
package com.belvatro.security.plugin.ctdpad.fg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.feature.model.WebVideoItem;

import tcs.ListItem;

import uilib.components.item.ItemLayout;
import uilib.components.item.ItemView;

public class CardItemLayoutForWebVideo extends RelativeLayout implements
		ItemView<ListItem>,
		ItemLayout<ListItem> {
	private Context mContext;
	private TextView titleView;
	private ImageView iconView;

	public CardItemLayoutForWebVideo(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		iconView = (ImageView) findViewById(R.id.ij);
		// These ids differ from CardItemLayout's, so each class needs its own layout.
		titleView = (TextView) findViewById(R.id.ik);
	}

	public ImageView getIconView() {
		return iconView;
	}

	public void updateView(ListItem item) {
		// A ListItem that is not a WebVideoItem throws ClassCastException here.
		final WebVideoItem webVideoItem = (WebVideoItem) item;
		titleView.setText(webVideoItem.getTitle());
	}
}
