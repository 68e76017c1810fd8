/*
 * A row view for an app item, with an icon, name, size, version, and either an action button or a
 * done marker. After inflation it caches its child views. updateView, given a StoreAppItem, fills
 * the texts, sends button clicks to the item's listener and chooses between button and done marker
 * by status. setBtnText and setBtnOnClickListener let callers override the button afterwards,
 * until the next updateView sets the listener again.
 */
package com.belvatro.security.plugin.ctdpad.fg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.feature.model.StoreAppItem;

import tcs.ListItem;

import uilib.components.QButton;
import uilib.components.QTextView;
import uilib.components.item.IconItemView;
import uilib.components.item.UpdatableItemView;

public class UpdateListItemLayout extends RelativeLayout implements UpdatableItemView<ListItem>, IconItemView<ListItem> {

	private Context mContext;
	private ImageView iconView;
	private QTextView titleView;
	private QTextView summaryView;
	private QTextView doneView;
	private QTextView detailView;
	private QButton actionButton;

	
	public UpdateListItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The lookups run once after inflation, and every other method reads these cached fields.
		this.iconView = (ImageView) findViewById(R.id.f);
		this.titleView = (QTextView) findViewById(R.id.g);
		this.summaryView = (QTextView) findViewById(R.id.el);
		this.detailView = (QTextView) findViewById(R.id.em);
		this.actionButton = (QButton) findViewById(R.id.k);
		this.doneView = (QTextView) findViewById(R.id.j);
	}
	
	public ImageView getIconView() {
		return iconView;
	}

	public void updateView(ListItem item) {
		// The cast throws ClassCastException for any item that is not a StoreAppItem.
		final StoreAppItem appItem = (StoreAppItem) item;
		titleView.setText(appItem.getAppName());
		summaryView.setText(appItem.getSizeText());
		detailView.setText(appItem.getVersionName());
		// A fresh listener is set on each bind, so a reused row always calls the listener of its
		// current item; getListener is read at click time, not at bind time.
		actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                appItem.getListener().onClick();
            }
        });
		
		// Status -1 shows the button labelled for update, 0 hides it and shows the done marker,
		// and 1 shows it labelled for open; any other value leaves text and visibility as the
		// previous bind left them.
		if(appItem.getStatus() == -1){
			doneView.setVisibility(View.GONE);
			actionButton.setText("更新");
            actionButton.setVisibility(View.VISIBLE);
		} else if(appItem.getStatus() == 0){
			actionButton.setVisibility(View.GONE);
			doneView.setVisibility(View.VISIBLE);
		} else if(appItem.getStatus() == 1) {
			doneView.setVisibility(View.GONE);
			actionButton.setText("打开");
            actionButton.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * This changes only the label, and a later updateView with status -1 or 1 overwrites it.
	 */
	public void setBtnText(String str) {
	    actionButton.setText(str);
	}
	
	/**
	 * This replaces the item listener set in updateView, until the next bind installs it again.
	 */
	public void setBtnOnClickListener(OnClickListener listener) {
	    actionButton.setOnClickListener(listener);
	}
}
