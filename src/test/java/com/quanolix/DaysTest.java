/*
 * Checks how DailyActivity counts days and turns them into pages. The preference timeStamp_days
 * holds "yyyy.MM.dd|count", and a stored date before today adds one to the count. The pager shows
 * one page per day and opens on the last. Each earlier page shows its day number instead of
 * today's date, and its own favorite state read from favtItem. swipe and image are shared with
 * other tests for moving the pager and for reading an ImageButton's drawable resource.
 */
package com.quanolix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DaysTest {

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Quanolix_Daily", 0);

    @Before
    public void setUp() throws Exception {
        Screens.reset();
    }

    /** A settled swipe: the pager scrolls to the page and its next frames end the scroll. */
    static void swipe(ViewPager pager, int page) {
        // currentPage only matches a child whose left edge equals scrollX, so a swipe left
        // mid-scroll would make it return null.
        pager.setCurrentItem(page);
        Screens.settle();
        pager.computeScroll();
        pager.computeScroll();
        Screens.settle();
    }

    static int image(DailyActivity activity, int id) {
        // getCreatedFromResId gives the resource id the button's current drawable was loaded from,
        // so the result can be compared with R.drawable constants.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aLaterDayAddsAPageAndSwipingBackUpdatesTheDateAndFavorite() {
        // A count of 4 with an old date: one new day raises it to 5, giving five pages, and "[3]"
        // marks page index 3 as a favorite.
        prefs.edit().putString("timeStamp_days", "2000.01.01|4").putString("favtItem", "[3]").commit();
        DailyActivity activity = Robolectric.buildActivity(DailyActivity.class).setup().get();
        Screens.settle();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(4, pager.getCurrentItem());
        String today = new SimpleDateFormat("MMM dd", Locale.US).format(new Date()).toUpperCase(Locale.US);
        assertEquals(today, Screens.text(activity, R.id.date));
        assertEquals(R.drawable.favorites_unselected, image(activity, R.id.start_logo));

        swipe(pager, 3);
        // Page index i shows day i + 1, so index 3 reads "4" and index 2 reads "3".
        assertEquals("4", Screens.text(activity, R.id.date));
        assertEquals(R.drawable.favorites_selected, image(activity, R.id.start_logo));
        swipe(pager, 2);
        assertEquals("3", Screens.text(activity, R.id.date));
        assertEquals(R.drawable.favorites_unselected, image(activity, R.id.start_logo));
    }

    @Test
    public void theCountMovesOnOncePerLaterDayAndOnlyAnAdvancingCallStoresIt() {
        String today = new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(new Date());
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // One year back, moved to the last day of its month; any stored date before today serves
        // as a later day.
        lastYear.set(Calendar.DAY_OF_MONTH, lastYear.getActualMaximum(Calendar.DAY_OF_MONTH));
        String later = new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(lastYear.getTime());
        DailyActivity days = new DailyActivity();

        prefs.edit().putString("timeStamp_days", later + "|7").commit();
        // With false the count advances from 7 to 8 in memory while the stored string stays
        // unchanged, as the next two asserts show.
        days.calculateDays(RuntimeEnvironment.getApplication(), false);
        assertEquals(8, days.dayCount);
        assertEquals(later + "|7", prefs.getString("timeStamp_days", ""));

        // With true the new count is stored under today's date, as "today|8".
        days.calculateDays(RuntimeEnvironment.getApplication(), true);
        assertEquals(8, days.dayCount);
        assertEquals(today + "|8", prefs.getString("timeStamp_days", ""));

        // The stored date now equals today, so a repeat call neither advances nor rewrites. A
        // whole year passed, yet the count rose by one: it moves once per later day seen, not once
        // per elapsed day.
        days.calculateDays(RuntimeEnvironment.getApplication(), true);
        assertEquals(8, days.dayCount);
        assertEquals(today + "|8", prefs.getString("timeStamp_days", ""));
    }
}
