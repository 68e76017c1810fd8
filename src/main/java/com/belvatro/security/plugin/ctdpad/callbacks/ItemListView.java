/*
 * An item view that also exposes its TabInfo source and takes a position listener along with its
 * current index.
 */
package com.belvatro.security.plugin.ctdpad.callbacks;

import tcs.TabInfo;

import uilib.components.item.ItemView;

public interface ItemListView extends ItemView{
	public TabInfo getItemSource();
	public void setPositionListener(PositionListener listener, int currIndex);
}
