/*
 * A list row for a recommended AppItem that shows the name, download-count text, size text and
 * summary. The button label and visibility depend on status. A button click goes to the item's
 * getItemView handler, and a click anywhere else on the row goes to getOtherView. Both handlers
 * receive position 0.
 */
package com.belvatro.security.plugin.ctdpad.fg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.feature.model.AppItem;

import tcs.ListItem;

import uilib.components.QButton;
import uilib.components.QTextView;
import uilib.components.item.ItemLayout;
import uilib.components.item.ItemView;

public class AppRecommendListItemLayout extends RelativeLayout implements
		ItemView<ListItem>,
		ItemLayout<ListItem> {

	private Context mContext;
	private ImageView iconView;
	private QTextView titleView;
	private QTextView infoView;
	private QTextView summaryView;
	private QTextView subtitleView;
	private QButton actionButton;
	private QTextView doneLabel;

	public AppRecommendListItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		iconView = (ImageView) findViewById(R.id.f);
		titleView = (QTextView) findViewById(R.id.g);
		subtitleView = (QTextView) findViewById(R.id.l);
		infoView = (QTextView) findViewById(R.id.h);
		summaryView = (QTextView) findViewById(R.id.m);
		actionButton = (QButton) findViewById(R.id.k);
		// The views are bound after inflation, so updateView must not run before this.
		doneLabel = (QTextView) findViewById(R.id.j);
	}

	public ImageView getIconView() {
		return iconView;
	}

	@Override
	public void updateView(final ListItem item) {
		// Any other ListItem subtype throws ClassCastException here.
		final AppItem appItem = (AppItem) item;
		titleView.setText(appItem.getAppName());
		subtitleView.setText(appItem.getDownloadCountText());
		infoView.setText(appItem.getSizeText());
		summaryView.setText(appItem.getSummary());
		actionButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				appItem.getItemView().onItemClick(appItem, 0);
			}
		});
		// Status 0 shows the install-to-TV button, status 1 shows the done label, and status 2
		// shows the open-on-TV button. Any other status keeps the previous bind's visibility.
		if (appItem.getStatus() == 0) {
			doneLabel.setVisibility(View.GONE);
			actionButton.setText("安装到电视");
			actionButton.setVisibility(View.VISIBLE);
		} else if (appItem.getStatus() == 1) {
			actionButton.setVisibility(View.GONE);
			doneLabel.setVisibility(View.VISIBLE);
		} else if (appItem.getStatus() == 2) {
			doneLabel.setVisibility(View.GONE);
			actionButton.setText("在电视打开");
			actionButton.setVisibility(View.VISIBLE);
		}
		
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				appItem.getOtherView().onItemClick(appItem, 0);
			}
		});
	}
	
	/**
	 * Overridden by the listener updateView sets on the next bind.
	 */
	public void setBtnOnClickListener(OnClickListener listener){
		actionButton.setOnClickListener(listener);
	}
}
