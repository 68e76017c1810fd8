package com.belvatro.security.plugin.ctdpad.feature.model;

import com.belvatro.framework.network.GsonEntity;

/**
 * Wrapper whose only field, tv_banner, holds one TvBanner and stays null until assigned.
 */
public class TvBannerBean extends GsonEntity {

    public TvBanner tv_banner;
}
