package com.belvatro.security.plugin.ctdpad.device;

import com.torvizo.clientsdk.impl.TVDevice;

/**
 * One list row per discovered TV; selected drives the row mark and starts false.
 */
public class DeviceItem {
	private TVDevice device;
	public boolean selected;

	/**
	 * @return the device
	 */
	public TVDevice getDevice() {
		return device;
	}

	/**
	 * @param selected
	 *            the selected to set
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public DeviceItem(TVDevice device) {
		this.device = device;
		selected = false;
	}
}
