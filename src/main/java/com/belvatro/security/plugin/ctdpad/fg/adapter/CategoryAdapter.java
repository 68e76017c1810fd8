/*
 * Binds a list of ProgressState entries to rows that show each entry's save path and, in
 * parentheses, its progress, with both texts recolored by whether the entry is paused. Rows are
 * recycled through a ViewHolder kept as the view's tag. The list passed to the constructor is held
 * by reference, so a caller that changes it must call notifyDataSetChanged itself.
 */
package com.belvatro.security.plugin.ctdpad.fg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.feature.model.ProgressState;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

	public class ViewHolder {
		public TextView nameView;
		public TextView countView;
	}

	public Context mContext;

	public List<ProgressState> categories;

	private LayoutInflater inflater;

	/**
	 * Written at the start of every getView call and read only within that same call.
	 */
	private ProgressState boundCategory;

	public CategoryAdapter(Context context, List<ProgressState> categories) {
		this.mContext = context;
		this.categories = categories;
		this.inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boundCategory = categories.get(position);

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.t, null);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.bs);
			viewHolder.countView = (TextView) convertView.findViewById(R.id.bt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.nameView.setText(boundCategory.getSavePath());
		// Wraps the progress in parentheses, so a progress of 12 is shown as "(12)".
		viewHolder.countView.setText("(" + boundCategory.getProgress() + ")");
		// Both branches set both colors, so a recycled row that showed a paused entry does not
		// keep that color for an active one.
		if (boundCategory.isPaused()) {
			viewHolder.nameView.setTextColor(PiCtDpad.getInstance().gQ(R.color.a4));
			viewHolder.countView.setTextColor(PiCtDpad.getInstance().gQ(R.color.a4));
		} else {
			viewHolder.nameView.setTextColor(PiCtDpad.getInstance().gQ(R.color.a2));
			viewHolder.countView.setTextColor(PiCtDpad.getInstance().gQ(R.color.a2));
		}
		return convertView;
	}
}
