/*
 * Feeds a ListView of planner rows, one per entry in a list of tune indexes, drawing each row from
 * the TuneManager singleton's bitmaps and "title|about|time" info strings. getView reuses recycled
 * rows through a holder kept in the view tag. It labels each row with a weekday chosen by row
 * position, and hides rows whose index is -1 or outside the manager's lists. Rows themselves are
 * disabled; only the select image reacts, mapping its row back to a list position and opening the
 * tune dialog on the activity. setPositions swaps the index list and redraws.
 */
package com.quanolix.tune;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanolix.InterstitialAdManager;
import com.quanolix.R;

import java.util.ArrayList;

public class PlannerAdapter extends BaseAdapter {

    /**
     * Each element is an index into TuneManager's tuneBitmaps and tuneInfos, or -1 for an empty
     * slot; element i fills row i.
     */
    private ArrayList<Integer> positions;
    private LayoutInflater inflater;
    private ListView listView;
    private TuneActivity activity;
    private String logTag = this.getClass().getName();

    public PlannerAdapter(LayoutInflater inflater, ArrayList<Integer> positions, ListView listView, TuneActivity activity) {
        super();
        this.positions = positions;
        this.inflater = inflater;
        this.listView = listView;
        this.activity = activity;

        // Field initializers run before this body, so dayNames already exists here; row 0 reads
        // MON and row 6 reads SUN.
        dayNames.add("MON");
        dayNames.add("TUE");
        dayNames.add("WED");
        dayNames.add("THU");
        dayNames.add("FRI");
        dayNames.add("SAT");
        dayNames.add("SUN");
    }

    public void setPositions(ArrayList<Integer> positions) {
        this.positions = positions;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return positions.size();
    }

    public Object getItem(int index) {
        return positions.get(index);
    }

    /**
     * No row is clickable as a whole; taps reach only the select image's listener.
     */
    public boolean isEnabled(int position) {
        return false;
    }

    public long getItemId(int position) {
        return position;
    }

    private ArrayList<String> dayNames = new ArrayList<String>();

    public View getView(int position, View convertView, ViewGroup parent) {
        // Making Instance of the ViewHolder class
        PlannerViewHolder holder;
        if (convertView == null) {
            // Inflate the row layout
            holder = new PlannerViewHolder();
            convertView = inflater.inflate(R.layout.tune_planner_format, null);
            // Initialize TextView & ImageView
            holder.selectImage = (ImageView) convertView.findViewById(R.id.tuneSelect);
            holder.dayText = (TextView) convertView.findViewById(R.id.dayTitle);
            holder.titleText = (TextView) convertView.findViewById(R.id.tuneTitle);
            holder.playImage = (ImageView) convertView.findViewById(R.id.playImage);
            holder.timeText = (TextView) convertView.findViewById(R.id.tuneTime);

            convertView.setTag(holder);
        } else {
            // Reusing the holder stored on the convertView
            holder = (PlannerViewHolder) convertView.getTag();
        }

        convertView.setId(position);

        int tuneIndex = positions.get(position);
        // Both lists must hold tuneIndex or the row is hidden; for example, index 4 with five
        // bitmaps but only four infos gives GONE.
        if (TuneManager.getInstance().tuneBitmaps.size() > tuneIndex && TuneManager.getInstance().tuneInfos.size() > tuneIndex &&
            tuneIndex != -1) {
            Bitmap bm = TuneManager.getInstance().tuneBitmaps.get(tuneIndex);
            // Halves each side, so a 200x120 bitmap is shown as 100x60.
            Bitmap scaled = Bitmap.createScaledBitmap(bm, bm.getWidth() / 2, bm.getHeight() / 2, true);
            holder.playImage.setImageBitmap(scaled);

            // Same "title|about|time" format as the tune list, but only title and time are shown.
            // A short entry shows no time.
            String[] infos = TuneManager.getInstance().tuneInfos.get(tuneIndex).split("\\|");
            holder.titleText.setText(infos[0]);
            holder.timeText.setText(infos.length > 2 ? infos[2] : "");

            holder.dayText.setText(dayNames.get(position));
            convertView.setVisibility(View.VISIBLE);
        } else {
            convertView.setVisibility(View.GONE);
        }

        holder.selectImage.setOnClickListener(selectClickListener);

        return convertView;
    }

    private View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View parent = (View) v.getParent();
            // The image sits inside the row view, so its parent is the view the ListView can map
            // back to a position.
            int position = listView.getPositionForView(parent);

            activity.showTuneDialog(position + "", false);

            InterstitialAdManager.getInstance().onUserAction(false);
        }
    };

    static class PlannerViewHolder {
        ImageView selectImage, playImage;
        TextView titleText, timeText, dayText;
    }
}
