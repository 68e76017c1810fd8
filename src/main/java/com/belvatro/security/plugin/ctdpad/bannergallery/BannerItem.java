/*
 * Pairs a banner model with the drawable to show for it. The item starts in placeholder state
 * holding the given drawable; setDrawable swaps in a new image and clears the flag, and nothing
 * sets it back.
 */
package com.belvatro.security.plugin.ctdpad.bannergallery;

import android.graphics.drawable.Drawable;

import com.belvatro.security.plugin.ctdpad.feature.model.BannerModel;

public class BannerItem {
	private BannerModel model;
	private Drawable drawable;
	private boolean placeholder;
	public BannerItem(BannerModel model, Drawable placeholder) {
		this.model = model;
		this.placeholder = true;
		this.drawable = placeholder;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.placeholder = false;
		this.drawable = drawable;
	}
	
	public BannerModel getModel(){
		return model;
	}
	
	public boolean isPlaceholder(){
		return placeholder;
	}
	
}
