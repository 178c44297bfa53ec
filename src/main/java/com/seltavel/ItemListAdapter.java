/*
 * Feeds a list view with rows that pair a text with an image, reusing recycled row views through a
 * ViewHolder stored in each view's tag. Texts are drawn in a font loaded once per adapter from the
 * asset 616.ttf.
 */
package com.seltavel;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanolix.R;

import java.util.ArrayList;

public class ItemListAdapter extends BaseAdapter {

	private static class ViewHolder {
		ImageView imageView;
		TextView textView;
	}

	private Context context;
	/**
	 * Read at the same position as texts, so it needs at least as many entries as texts has.
	 */
	private int[] imageIds;
	private LayoutInflater inflater;
	private ArrayList<String> texts;
	private Typeface typeface;

	public ItemListAdapter(Context context, ArrayList<String> texts, int[] imageIds) {
		this.context = context;
		this.texts = texts;
		this.imageIds = imageIds;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.typeface = Typeface.createFromAsset(context.getAssets(), "616.ttf");
	}

	public int getCount() {
		return this.texts.size();
	}

	public Object getItem(int position) {
		return this.texts.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row is inflated and its child views looked up only when no recycled view is passed;
	 * otherwise the holder comes from the tag. Padding, text and image are set on every call
	 * because a recycled row still shows its old values.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = this.inflater.inflate(R.layout.list_view_item, null);
			viewHolder.imageView = (ImageView) view.findViewById(R.id.image);
			viewHolder.textView = (TextView) view.findViewById(R.id.text);
			viewHolder.textView.setTypeface(this.typeface);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.imageView.setPadding(20, 20, 0, 20);
		viewHolder.textView.setText(this.texts.get(position));
		viewHolder.imageView.setImageResource(this.imageIds[position]);
		return view;
	}
}
