/*
 * Drives the main screen's menu under Robolectric to check the ad-free purchase item against the
 * billing state. openMenu builds DailyActivity, lets pending work run through Screens.settle and
 * taps the first view whose text contains "Menu". The tests then read the banner, the subscription
 * preference and the item's visibility. BillingHelper.setOwnedForTest marks the product owned
 * before a screen is built, and tearDown clears it so the owned state never reaches the next test.
 */
package com.gardanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.quanolix.DailyActivity;
import com.quanolix.MyApplication;
import com.quanolix.R;
import com.quanolix.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdFreeTest {

    /**
     * Product id used both to mark the product owned and to clear that mark in tearDown.
     */
    private static final String SKU = "make_ad_free_app";

    @Before
    public void setUp() throws Exception {
        Screens.reset();
    }

    @After
    public void tearDown() {
        BillingHelper.setOwnedForTest(SKU, false);
    }

    private static Activity openMenu() {
        Activity activity = Robolectric.buildActivity(DailyActivity.class).setup().get();
        Screens.settle();
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, "Menu", View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches by substring and ignores case, so any view whose text holds
        // "Menu" qualifies; get(0) throws when nothing matches.
        views.get(0).performClick();
        Screens.settle();
        return activity;
    }

    /**
     * Only direct children of mainLayout are scanned, so a banner nested deeper in the layout
     * would not count.
     */
    private static boolean hasBanner(Activity activity) {
        LinearLayout main = (LinearLayout) activity.findViewById(R.id.mainLayout);
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i) instanceof AdView) {
                return true;
            }
        }
        return false;
    }

    private static boolean subscribed() {
        return MyApplication.getInstance().getPreferences().getBoolean("IsSubscriptionDone", false);
    }

    @Test
    public void theUnpaidPurchaseLeavesTheAds() {
        Activity activity = openMenu();
        activity.findViewById(R.id.layout_adFree).performClick();
        Screens.settle();

        boolean answered = false;
        // Any line under this tag with the expected prefix counts, and |= keeps the flag true once
        // one line has matched.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QuanolixActivty_inApp")) {
            answered |= item.msg.startsWith("Purchase finished: true : 1 ");
        }
        assertTrue(answered);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(subscribed());
        assertTrue(hasBanner(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_adFree).getVisibility());
    }

    @Test
    public void anOwnedProductRemovesTheBannerAndTheItem() {
        // Set before the activity is built, so the screen already sees the product as owned when
        // it starts.
        BillingHelper.setOwnedForTest(SKU, true);
        Activity activity = openMenu();

        assertTrue(subscribed());
        assertFalse(hasBanner(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_adFree).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_adFree_line).getVisibility());
    }
}
