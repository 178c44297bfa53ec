/*
 * Shows up to three slide-menu entries, each with an icon and a title, reading the indices list
 * from its end backwards. Each value in indices points into the parallel titles and images lists.
 * The size of indices is captured once at construction, so later changes to that list are not
 * seen. Binding errors are logged and the row is returned as it stands.
 */
package com.quanolix.moreapps;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanolix.R;

import java.util.ArrayList;

public class SlideMenuAdapter extends BaseAdapter {
	private final String logTag = this.getClass().getName();

	private Context context;
	private ArrayList<String> titles;
	private ArrayList<Bitmap> images;
	private ArrayList<Integer> indices;
	private LayoutInflater inflater;
	private int count;

	public SlideMenuAdapter(Context context, ArrayList<String> titles, ArrayList<Bitmap> images, ArrayList<Integer> indices, int indexSelected) {
		this.context = context;
		this.titles = titles;
		this.indices = indices;
		this.images = images;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		count = this.indices.size();
	}

	@Override
	public int getCount() {
		// Caps the list at three rows even when more indices exist.
		if (count > 3) {
			return 3;
		} else {
			return count;
		}
	}

	@Override
	public Object getItem(int position) {
		// Reversed lookup: with five indices, position 0 reads indices[4] and position 2 reads
		// indices[2].
		return titles.get(indices.get(count - 1 - position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int index = -1;
		if (convertView == null) {
			try {
				SlideMenuViewHolder holder = new SlideMenuViewHolder();
				// Inflated without a parent, so the layout attributes on the row's root are not
				// applied.
				convertView = inflater.inflate(R.layout.list_view_slidemenu, null);
				holder.iconView = (ImageView) convertView.findViewById(R.id.image);
				holder.titleView = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
				SlideMenuViewHolder viewHolder = (SlideMenuViewHolder) convertView.getTag();
				// items are shown in reverse order
				index = indices.get(count - 1 - position);
				// setPadding takes pixels, so this inset does not scale with screen density.
				viewHolder.iconView.setPadding(20, 20, 0, 20);
				viewHolder.titleView.setText(titles.get(index));
				viewHolder.iconView.setImageBitmap(images.get(index));
			} catch (Exception e) {
				Log.e(logTag, "Exception" + e);
			}
		} else {
			try {
				SlideMenuViewHolder viewHolder = (SlideMenuViewHolder) convertView.getTag();
				index = indices.get(count - 1 - position);
				viewHolder.iconView.setPadding(20, 20, 0, 20);
				viewHolder.titleView.setText(titles.get(index));
				viewHolder.iconView.setImageBitmap(images.get(index));
			} catch (Exception e) {
				Log.e(logTag, "Exception" + e);
			}
		}
		return convertView;
	}

	private static class SlideMenuViewHolder {
		TextView titleView;
		ImageView iconView;
	}

}
