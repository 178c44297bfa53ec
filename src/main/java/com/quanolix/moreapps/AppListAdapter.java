/*
 * Feeds AppItem rows into a list view, inflating one row layout per item and filling in its name
 * and icon. It keeps its own item list beside the ArrayAdapter's, and both the count and the item
 * lookup read from that list, so items have to come in through add or addItem to be shown. Rows
 * are recycled through a holder stored in each row's tag, so child views are looked up once per
 * inflated row.
 */
package com.quanolix.moreapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanolix.R;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends ArrayAdapter {
    private List<AppItem> items = new ArrayList<AppItem>();

    static class AppListViewHolder {
        TextView nameView;
        ImageView iconView;
    }

    public AppListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public AppItem getAppItem(int index) {
        return this.items.get(index);
    }

    public void addItem(AppItem item) {
        this.items.add(item);
        // Calls super.add rather than add, because add is overridden to route here and would
        // otherwise recurse.
        super.add(item);
    }

    @Override
    public void add(Object object) {
        // Any object that is not an AppItem throws ClassCastException here.
        addItem((AppItem) object);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int index) {
        return this.getAppItem(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        AppListViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.list_more_apps, parent, false);
            viewHolder = new AppListViewHolder();
            viewHolder.nameView = (TextView) row.findViewById(R.id.app_name);
            viewHolder.iconView = (ImageView) row.findViewById(R.id.appIcon);
            row.setTag(viewHolder);
        } else {
            viewHolder = (AppListViewHolder) convertView.getTag();
        }
        AppItem app = this.getAppItem(position);
        viewHolder.nameView.setText(app.getName());
        viewHolder.iconView.setImageBitmap(app.getIcon());
        return row;
    }
}
