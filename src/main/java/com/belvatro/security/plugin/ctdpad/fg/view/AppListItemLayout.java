/*
 * A list row that shows an UpgradeItem's name, formatted size and version text. Its action button
 * forwards clicks to the item's own listener. Status 0 shows the button with the uninstall label,
 * and status 1 hides it and shows the installed label.
 */
package com.belvatro.security.plugin.ctdpad.fg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.feature.model.UpgradeItem;
import com.belvatro.security.plugin.ctdpad.util.DensityUtil;

import tcs.ListItem;

import uilib.components.QButton;
import uilib.components.QTextView;
import uilib.components.item.ItemLayout;
import uilib.components.item.ItemView;

public class AppListItemLayout extends RelativeLayout implements
		ItemView<ListItem>,
		ItemLayout<ListItem> {

	private Context mContext;
	private ImageView iconView;
	private QTextView titleView;
	private QTextView sizeView;
	private QTextView descView;
	private QButton actionButton;
	private QTextView installedLabel;

	public AppListItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The child views are looked up once inflation finishes. Until then every field is null,
		// and updateView would fail.
		iconView = (ImageView) findViewById(R.id.f);
		titleView = (QTextView) findViewById(R.id.g);
		sizeView = (QTextView) findViewById(R.id.h);
		descView = (QTextView) findViewById(R.id.i);
		actionButton = (QButton) findViewById(R.id.k);
		installedLabel = (QTextView) findViewById(R.id.j);
	}

	public ImageView getIconView() {
		return iconView;
	}

	@Override
	public void updateView(final ListItem item) {
		// Any ListItem that is not an UpgradeItem throws ClassCastException here.
		final UpgradeItem upgradeItem = (UpgradeItem) item;
		titleView.setText(upgradeItem.getAppName());
		sizeView.setText(DensityUtil.formatSize((double) upgradeItem
				.getSource().size));
		descView.setText(upgradeItem.getVersionText());
		// The listener is replaced on every bind, which also discards any listener set through
		// setBtnOnClickListener.
		actionButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				upgradeItem.getClickListener().onClick();
			}
		});

		// Statuses other than 0 and 1 leave the visibility from the previous bind, so a reused row
		// keeps its old state.
		if (upgradeItem.getStatus() == 0) {
			installedLabel.setVisibility(View.GONE);
			actionButton.setText("卸载");
			actionButton.setVisibility(View.VISIBLE);
		} else if (upgradeItem.getStatus() == 1) {
			actionButton.setVisibility(View.GONE);
			installedLabel.setVisibility(View.VISIBLE);
		}
	}
	 	
		/**
		 * The next updateView with status 0 overwrites this text.
		 */
		public void setBtnText(String btnText){
			actionButton.setText(btnText);
		}
		
		public void setBtnOnClickListener(OnClickListener listener){
			actionButton.setOnClickListener(listener);
		}

}
