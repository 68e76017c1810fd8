package com.belvatro.security.plugin.ctdpad.feature.model;

import com.belvatro.framework.network.GsonEntity;

/**
 * Wrapper whose only field, appstore, holds one AppStore.
 */
public class AppStoreBean extends GsonEntity {

    public AppStore appstore;
}
