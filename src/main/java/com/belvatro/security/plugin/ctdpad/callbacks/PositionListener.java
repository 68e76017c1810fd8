/*
 * Callback that receives a position value when that position changes.
 */
package com.belvatro.security.plugin.ctdpad.callbacks;

public interface PositionListener {
	public void onPositionChanged(int position);
}
