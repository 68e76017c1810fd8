package com.belvatro.security.plugin.ctdpad.feature.model;

import com.belvatro.framework.network.GsonEntity;

import java.util.List;

/**
 * Holds banner_list, a list of BannerModel entries that stays null until assigned.
 */
public class TvBanner extends GsonEntity {

    public List<BannerModel> banner_list;
}
