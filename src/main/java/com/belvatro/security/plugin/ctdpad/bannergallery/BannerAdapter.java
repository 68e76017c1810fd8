/*
 * Feeds a list of BannerItem objects to a gallery that scrolls without end, wrapping each position
 * onto the list with modulo, so position 7 over 3 banners shows banner 1. Every read and the list
 * swap in updateBanners run under one lock, so a swap cannot happen in the middle of a lookup.
 * Each row is inflated once from the plugin's resources and reused through a ViewHolder kept in
 * the view's tag, and each item's placeholder flag picks which of the row's two image views is
 * shown.
 */
package com.belvatro.security.plugin.ctdpad.bannergallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvatro.framework.common.PluginResUtil;
import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;

import java.util.ArrayList;
import java.util.List;

import tcs.DensityUtil;
import tcs.DisplayUtil;

public class BannerAdapter extends BaseAdapter {

	private final String TAG = "AdvertiseAdapter";

	private Context mContext;
	/**
	 * The adapter's own copy: the constructor and updateBanners copy the elements in rather than
	 * keeping the caller's list.
	 */
	private List<BannerItem> banners = new ArrayList<BannerItem>();

	private Object mLock = new Object();

	public BannerAdapter(Context context, List<BannerItem> banners) {
		super();
		this.mContext = context;
		this.banners.addAll(banners);
	}

	@Override
	public int getCount() {
		// Reports an effectively endless count so the gallery can scroll in either direction
		// without reaching an end; with no banners there is nothing to show.
		synchronized (mLock) {
			return banners.size() == 0 ? 0 : Integer.MAX_VALUE;
		}
	}

	@Override
	public Object getItem(int position) {
		synchronized (mLock) {
			if (banners.size() == 0) {
				return null;
			}
			int pos = position % banners.size();
			return banners.get(pos);
		}
	}

	@Override
	public long getItemId(int position) {
		synchronized (mLock) {
			if (banners.size() == 0) {
				return 0;
			}
			// The id is the wrapped index, so every position that shows the same banner gets the
			// same id.
			return position % banners.size();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		synchronized (mLock) {
			if (banners.size() == 0) {
				return null;
			}
			View zoneView = null;
			ViewHolder holder = null;
			int pos = position % banners.size();
			if (convertView == null) {
				// Only a new view gets a holder and minimum sizes; a recycled view already carries
				// its ViewHolder in its tag.
				zoneView = PiCtDpad.getPluginResUtil().inflate(mContext, R.layout.r, null);
				holder = new ViewHolder();
				holder.staticImage = (ImageView) PluginResUtil.findViewById(zoneView, R.id.bn);
				holder.dynamicImage = (ImageView) PluginResUtil.findViewById(zoneView, R.id.bm);
				LinearLayout bgLayout = (LinearLayout) PluginResUtil.findViewById(zoneView, R.id.bl);
				// The background's minimum size is the screen width plus 18dp by 107dp, with both
				// dp values turned into pixels for this device.
				bgLayout.setMinimumWidth(DisplayUtil.getScreenWidth(mContext) + DensityUtil.dipToPx(mContext, 18.0F));
				bgLayout.setMinimumHeight(DensityUtil.dipToPx(mContext, 107.0F));
				zoneView.setTag(holder);
			} else {
				zoneView = convertView;
				holder = (ViewHolder) zoneView.getTag();
			}
			BannerItem banner = banners.get(pos);
			if (banner == null) {
				return zoneView;
			}
			if (banner.isPlaceholder()) {
				holder.dynamicImage.setVisibility(View.VISIBLE);
				holder.staticImage.setVisibility(View.GONE);
				holder.dynamicImage.setImageDrawable(banner.getDrawable());
			} else {
				holder.dynamicImage.setVisibility(View.GONE);
				holder.staticImage.setVisibility(View.VISIBLE);
				holder.staticImage.setImageDrawable(banner.getDrawable());
			}
			return zoneView;
		}
	}

	public void updateBanners(List<BannerItem> banners) {
		synchronized (mLock) {
			// A null or empty list is ignored, so the adapter keeps its old banners instead of
			// dropping to a count of zero.
			if (banners == null || banners.size() == 0) {
				return;
			}
			this.banners.clear();
			this.banners.addAll(banners);
		}
	}

	@Override
	public boolean hasStableIds() {
		// The base result is dropped; ids are declared stable because getItemId depends only on
		// the wrapped position.
		super.hasStableIds();
		return true;
	}

	public static class ViewHolder {
		ImageView staticImage;
		ImageView dynamicImage;
	}

}
