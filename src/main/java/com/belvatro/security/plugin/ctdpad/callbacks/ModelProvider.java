/*
 * Supplies an ApkGroup model to whoever holds the provider.
 */
package com.belvatro.security.plugin.ctdpad.callbacks;

import com.belvatro.security.plugin.ctdpad.feature.model.ApkGroup;

public interface ModelProvider {
	public ApkGroup getModel();
}
