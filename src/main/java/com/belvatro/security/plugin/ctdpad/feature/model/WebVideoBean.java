package com.belvatro.security.plugin.ctdpad.feature.model;

import com.belvatro.framework.network.GsonEntity;

/**
 * Wrapper whose only field, tv_video, holds one WebVideoList and stays null until assigned.
 */
public class WebVideoBean extends GsonEntity {

    public WebVideoList tv_video;
}
