/*
 * Checks the first launch of DailyActivity and how MyApplication reads stored category data back.
 * A fresh start should build four pages, open on the last one with today's quote and show today's
 * date. Stored category info is a serialized HashMap kept as Base64 text in the preferences, and
 * getCategoryInfo must return an equal map.
 */
package com.quanolix;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DailyActivityTest {

    @Before
    public void setUp() throws Exception {
        Screens.reset();
    }

    @Test
    public void firstRunShowsTodaysQuoteOnTheLastPage() {
        DailyActivity activity = Robolectric.buildActivity(DailyActivity.class).setup().get();
        Screens.settle();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
        assertEquals("Patience is the art of hoping while you work.",
                Screens.text(Screens.currentPage(pager), R.id.text_item));
        // Gives a value such as "MAR 05": the month abbreviation in US English, upper-cased, then
        // the two-digit day.
        String today = new SimpleDateFormat("MMM dd", Locale.US).format(new Date()).toUpperCase(Locale.US);
        assertEquals(today, Screens.text(activity, R.id.date));
    }

    @Test
    public void storedCategoryInfoIsReadBack() throws Exception {
        HashMap<String, String> info = new HashMap<>();
        // 200 entries make the serialized map long enough that Base64.DEFAULT, which breaks its
        // output every 76 characters, spreads it over many lines; the reader must still decode it.
        for (int i = 0; i < 200; i++) {
            info.put("Category " + i, "" + i);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(info);
        out.close();
        MyApplication app = MyApplication.getInstance();
        // commit writes synchronously, so getCategoryInfo reads the new value straight after.
        app.getPreferences().edit().putString("cate_info", Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();

        assertEquals(info, app.getCategoryInfo());
    }
}
