/*
 * Fills a photo grid with one cell per ProgressState: the save path as the cell's name, the
 * progress followed by "张" as a photo count, and a cover image loaded by Picasso from the local
 * file that getUrl names. Cells are inflated once and recycled through a ViewHolder tag.
 */
package com.belvatro.security.plugin.ctdpad.fg.adapter;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.util.DensityUtil;
import com.belvatro.security.plugin.ctdpad.feature.model.ProgressState;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.belvatro.security.plugin.ctdpad.fg.view.RoundCornerImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {

	public static class ViewHolder {
		public RoundCornerImageView imageView;
		public TextView nameView;
		public TextView countView;
	}

	private Context mContext;

	protected LayoutInflater mInflater;

	private List<ProgressState> photos;
	
	private GridView gridView;
	private Point imageSize = new Point(0,0);

	public PhotoGridAdapter(Context context, List<ProgressState> photos, GridView gridView) {
		this.photos = photos;
		this.mContext = context;
		this.gridView = gridView;
		this.mInflater = LayoutInflater.from(mContext);

	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProgressState progressState = photos.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.v, null);
			holder.imageView = (RoundCornerImageView) convertView.findViewById(R.id.bx);
			// The type and corner radius are set only when a cell is inflated; recycled cells keep
			// them, so the binding code below does not repeat them.
			holder.imageView.setType(1);
			holder.imageView.setRoundRadius(DensityUtil.dipToPx(mContext, 4.0F));
			holder.nameView = (TextView) convertView.findViewById(R.id.by);
			holder.countView = (TextView) convertView.findViewById(R.id.bz);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.nameView.setText(progressState.getSavePath());
		// A progress of 24 becomes "24张".
		holder.countView.setText(Integer.toString(progressState.getProgress())+"张");
		// getUrl is used as a local file path, not a web address. The size comes from the view's
		// layout params, which must be fixed pixels because Picasso rejects negative sizes. Unlike
		// ImagePathAdapter there is no centerCrop, so the bitmap is scaled to exactly those
		// dimensions.
		Picasso.with(mContext).load(Uri.fromFile(new File(progressState.getUrl()))).placeholder(PiCtDpad.getInstance().gi(R.drawable.d_)).resize(holder.imageView.getLayoutParams().width,holder.imageView.getLayoutParams().height).into(holder.imageView);
		return convertView;
	}

}
