/*
 * Backs the tune dialog's list in two modes chosen by isPlanner. In planner mode each row is a day
 * with a checkbox, and toggling it writes tuneIndex or -1 into this adapter's own copy of
 * selectedDays at that row. Otherwise each row is a "name|index" tune entry whose view id becomes
 * the tune index. The caller reads the edited selectedDays back from the public field.
 */
package com.quanolix.tune;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quanolix.R;

import java.util.ArrayList;

public class TuneDialogAdapter extends BaseAdapter{
    private String logTag = getClass().getName();
    private ArrayList<String> tunes = new ArrayList<String>();
    /**
     * One entry per day row: the tune planned for that day, or -1 after its box is unchecked.
     */
    public ArrayList<Integer> selectedDays = new ArrayList<Integer>();
    private LayoutInflater inflater;
    private ListView listView;
    private boolean isPlanner;
    /**
     * The tune being planned. A day row is checked when its entry equals this value.
     */
    private int tuneIndex;

    /**
     * The days list is copied, so checkbox changes stay apart from plannerTunes until Set copies
     * them back.
     */
    public TuneDialogAdapter(LayoutInflater inflater, ListView listView,
                           ArrayList<String> tunes, boolean isPlanner, ArrayList<Integer> selectedDays, int tuneIndex) {
        this.tunes = tunes;
        this.inflater = inflater;
        this.listView = listView;
        this.isPlanner = isPlanner;
        this.tuneIndex = tuneIndex;

        int len = selectedDays.size();
        for(int i =0;i<len;i++){
            this.selectedDays.add(selectedDays.get(i));
        }
    }
    @Override
    public int getCount() {
        return tunes.size();
    }

    @Override
    public Object getItem(int i) {
        return tunes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final ViewHolder vholder;
        if (convertView == null) {
            vholder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.tune_day_names, null);
            vholder.title = (TextView) convertView.findViewById(R.id.tuneTitle);
            vholder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

            convertView.setTag(vholder);
        } else {
            vholder = (ViewHolder) convertView.getTag();
        }
        // In planner rows the id is the row position. Tune rows overwrite it below with the tune
        // index.
        convertView.setId(i);
        if(isPlanner){
            vholder.checkBox.setVisibility(View.VISIBLE);
            // A day is shown checked when it holds this tune.
            vholder.checkBox.setChecked(selectedDays.get(i) == tuneIndex);

            // The listener is set again on every bind because rows are reused. The position is
            // looked up from the row when the box changes rather than taken from i.
            vholder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    int position = listView.getPositionForView((View) compoundButton.getParent());
                    // getPositionForView returns -1 when the view is not in the list, and such a
                    // change is dropped.
                    if(position!=-1){
                        // Example: with tuneIndex 4, checking row 2 sets entry 2 to 4, and
                        // unchecking it sets that entry to -1 even if the day held a different
                        // tune before.
                        selectedDays.set(position,b ? tuneIndex :-1 );
                    }
                }
            });
            vholder.title.setText(tunes.get(i));
        }else{
            vholder.checkBox.setVisibility(View.GONE);
            String name = tunes.get(i);
            // Entries are "name|index" and the index must parse as an int. "Intro|4" shows "Intro"
            // and gives the row id 4.
            String tuneArray[] = name.split("\\|");

            vholder.title.setText(tuneArray[0]);
            // A missing or non-numeric index throws out of getView, since nothing here catches it.
            int tuneId = Integer.parseInt(tuneArray[1]);
            convertView.setId(tuneId);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        CheckBox checkBox;
    }
}
