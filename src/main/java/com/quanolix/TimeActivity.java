/*
 * Lets the user pick the daily notification time on a 12-hour TimePicker preset from the stored
 * alarm time. The change listener copies the chosen time into static fields. Done stores it as
 * "hour:minute:AM|PM" with an hour from 0 to 23, turns notifications on and reschedules through
 * MyApplication.scheduleAlarm; Cancel or any pause just closes the screen.
 */
package com.quanolix;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import java.util.Calendar;

/** This class create activity in which user can ser alaram time */
public class TimeActivity extends Activity {

    private MyApplication app;
    TimePicker timePicker;
    private String logTag = this.getClass().getName();
    private boolean timeChanged;
    /**
     * Static, so these values outlive the activity; selectedHour stays -1 until the picker has
     * been changed.
     */
    public static boolean timeSaved;
    public static int currentHour = -1, selectedHour = -1, selectedMinute;
    protected static String amPm = "";
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            this.setContentView(R.layout.time);

            this.app = MyApplication.getInstance();

            final Button btnOk = (Button) findViewById(R.id.btn_Done);
            final Button btnCancel = (Button) findViewById(R.id.btn_cancel);

            btnOk.setText(R.string.done_btn);
            btnCancel.setText(R.string.cancel_btn);

            this.timePicker = (TimePicker) findViewById(R.id.timePicker1);
            final Calendar calendar = Calendar.getInstance();
            // Calendar.HOUR runs from 0 to 11; the listener later overwrites these values with the
            // picked time.
            currentHour = calendar.get(Calendar.HOUR);
            selectedMinute = calendar.get(Calendar.MINUTE);
            final int am_pm = calendar.get(Calendar.AM_PM);
            amPm = am_pm == Calendar.AM ? "AM" : "PM";

            // The field starts with the default from its initializer and is replaced here by the
            // stored time, whose hour part (0 to 23) matches what setHour expects.
            this.alarmTimeParts = app.getAlarmTime().split(":");
            //set Saved Alarm
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePicker.setHour(Integer.parseInt(this.alarmTimeParts[0]));
                timePicker.setMinute(Integer.parseInt(this.alarmTimeParts[1]));
            } else {
                timePicker.setCurrentHour(Integer.parseInt(this.alarmTimeParts[0]));
                timePicker.setCurrentMinute(Integer.parseInt(this.alarmTimeParts[1]));
            }

            timePicker.setIs24HourView(false);//true, 24 hour view will be shown

            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    String am_pm = "";

                    currentHour = hourOfDay;
                    selectedHour = hourOfDay;
                    selectedMinute = minute;

                    // Picking 9:05 PM gives hourOfDay 21: selectedHour stays 21, currentHour
                    // becomes 9 and amPm becomes "PM". Noon stays 12 with "PM", and hours 0 to 11
                    // get "AM".
                    if (hourOfDay > 12) {
                        am_pm = "PM";
                        hourOfDay = hourOfDay - 12;
                    }
                    else if (hourOfDay == 12) {
                        am_pm = "PM";
                    }
                    else if (hourOfDay < 12) {
                        am_pm = "AM";
                    }

                    TimeActivity.amPm = am_pm;
                    TimeActivity.currentHour = hourOfDay;
                    TimeActivity.selectedMinute=minute;

                    timeChanged = true;

                    Log.e(logTag, "Time: am_pm: " + am_pm);
                    Log.e(logTag, currentHour + " Time: hourOfDay: " + hourOfDay);
                    Log.e(logTag, selectedMinute + " Time: minute: " + minute);
                }
            });
        } catch (final Exception e) {
            Log.e(logTag, "Exception: " + e);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * This method is called while you clicked "Done" button. here you got updated hour,  minitue and ampm
     */
    public void onDoneClick(final View view) {
        if (timeChanged) {
            // Saves the 24-hour selectedHour, so 9:05 PM is stored as "21:5:PM" with the minute
            // unpadded, and scheduleAlarm reads 21 as the hour of day. Without a change the stored
            // time is kept.
            app.setAlarmTime(selectedHour + ":" + selectedMinute + ":" + amPm);
            this.timeChanged = false;
        }
        // Done always enables notifications, even when the time is unchanged.
        app.setNotificationEnabled(true);
        timeSaved = true;
        app.scheduleAlarm(this);

        finish();
    }

    /** This method is called while you clicked "Cancel" button */
    public void onCancelClick(final View view) {
        if (!app.isNotificationEnabled()) {
            app.setNotificationEnabled(false);
        }
        timeSaved = false;
        finish();
    }

    String[] alarmTimeParts = {"8", "31", "AM"};//default time for daily update


    @Override
    protected void onPause() {
        super.onPause();
        // Nothing is stored on pause, so a picker change not yet confirmed with Done is dropped.
        finish();//finished whenever the activity is paused
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
