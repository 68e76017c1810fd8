/*
 * Shows local image files given as path strings, each loaded by Picasso, scaled and center-cropped
 * to the image view's layout size, with a placeholder drawable until it loads. Each path is
 * wrapped in a File and turned into a file URI, so it must name a file on the device.
 */
package com.belvatro.security.plugin.ctdpad.fg.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class ImagePathAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> paths;
	private LayoutInflater mInflater;
	
	public ImagePathAdapter(Context context,List<String> paths) {
		this.mContext = context;
		this.paths = paths;
		mInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String path = paths.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.a_, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.dk);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// resize takes the width and height from the layout params, so the inflated image view
		// must declare fixed pixel sizes; Picasso rejects the negative MATCH_PARENT and
		// WRAP_CONTENT values. A new into() on a recycled view cancels that view's earlier
		// request, so a fast scroll does not leave a stale image.
		Picasso.with(mContext).load(Uri.fromFile(new File(path))).resize(holder.imageView.getLayoutParams().width,holder.imageView.getLayoutParams().height).centerCrop().placeholder(PiCtDpad.getInstance().gi(R.drawable.d_)).into(holder.imageView);
		return convertView;
	}
	
	public static class ViewHolder {
		ImageView imageView;
	}

}
