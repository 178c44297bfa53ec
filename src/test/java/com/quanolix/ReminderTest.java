/*
 * Checks the daily reminder: the alarm button on DailyActivity and the time picker on
 * TimeActivity. The first tap on the button switches notifications off and shows the off image.
 * The next tap starts TimeActivity, where Cancel keeps the stored time. Done stores the picked
 * time as "hour:minute:AM|PM", turns notifications on and schedules a repeating daily alarm. alarm
 * reads that schedule back from the shadow alarm manager.
 */
package com.quanolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Screens.reset();
    }

    /** Opens the time screen, sets the picker (hour < 0: leaves it), and taps Done or Cancel. */
    private TimePicker pickTime(Intent start, int hour, int minute, int button) {
        // The second test passes a null intent, and Robolectric then starts the screen with a
        // default one.
        TimeActivity screen = Robolectric.buildActivity(TimeActivity.class, start).setup().get();
        TimePicker picker = (TimePicker) screen.findViewById(R.id.timePicker1);
        if (hour >= 0) {
            picker.setHour(hour);
            picker.setMinute(minute);
        }
        screen.findViewById(button).performClick();
        // Either button is expected to close the screen.
        assertTrue(screen.isFinishing());
        return picker;
    }

    /** The hour and minute the daily alarm next fires at. */
    private String alarm() {
        // getNextScheduledAlarm removes the alarm it returns, so each read needs a newly scheduled
        // alarm.
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // Neither field is zero-padded, so 15:05 reads "15:5".
        return at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE);
    }

    @Test
    public void theAlarmButtonSwitchesOffOrPicksTheDailyTime() {
        DailyActivity activity = Robolectric.buildActivity(DailyActivity.class).setup().get();
        Screens.settle();

        activity.findViewById(R.id.alarm_logo).performClick();
        assertEquals(R.drawable.alarm_no_logo, DaysTest.image(activity, R.id.alarm_logo));
        assertFalse(app.getPreferences().getBoolean("isNotification", true));

        activity.findViewById(R.id.alarm_logo).performClick();
        Intent timeScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimeActivity.class.getName(), timeScreen.getComponent().getClassName());
        pickTime(timeScreen, 10, 40, R.id.btn_cancel);
        // Cancel leaves the stored time, "8:31:AM", untouched.
        assertEquals("8:31:AM", app.getPreferences().getString("alaramTime_str", ""));

        pickTime(timeScreen, 15, 5, R.id.btn_Done);
        // The hour is kept in 24-hour form with the suffix added, so 15 gives "15:5:PM".
        assertEquals("15:5:PM", app.getPreferences().getString("alaramTime_str", ""));
        assertTrue(app.getPreferences().getBoolean("isNotification", false));
        assertEquals("15:5", alarm());
    }

    @Test
    public void thePickersHourIsStoredAsTheDaysHourWithItsHalf() {
        pickTime(null, 0, 30, R.id.btn_Done);
        // Midnight keeps hour 0 with AM, while noon, 12, gives PM.
        assertEquals("0:30:AM", app.getAlarmTime());
        assertEquals("0:30", alarm());
        pickTime(null, 12, 0, R.id.btn_Done);
        assertEquals("12:0:PM", app.getAlarmTime());
        assertEquals("12:0", alarm());
        // Leaving the picker untouched shows that it opened at the stored hour, 12, and Done then
        // stores the same time again.
        TimePicker picker = pickTime(null, -1, 0, R.id.btn_Done);
        assertEquals(12, (int) picker.getHour());
        assertEquals("12:0:PM", app.getAlarmTime());
    }
}
