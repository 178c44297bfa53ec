/*
 * Walks the daily screen's slide-out menu. The home item hides the panel. The rate item shows a
 * dialog whose positive button opens the store page. The tune item starts TuneActivity while a
 * network is active; with no active network the same tap starts nothing and shows an offline
 * alert. Each step first reopens the menu through FavoritesTest.click, which taps the view
 * labelled "Menu".
 */
package com.quanolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.quanolix.tune.TuneActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Before
    public void setUp() throws Exception {
        Screens.reset();
    }

    @Test
    public void theMenuClosesRatesAndOpensTunesOrSaysItIsOffline() {
        DailyActivity activity = Robolectric.buildActivity(DailyActivity.class).setup().get();
        Screens.settle();
        // The menu panel; its visibility tells whether the menu is open.
        View menu = activity.findViewById(R.id.anim_layout);

        FavoritesTest.click(activity, "Menu");
        assertEquals(View.VISIBLE, menu.getVisibility());
        activity.findViewById(R.id.layout_home).performClick();
        Screens.settle();
        assertEquals(View.GONE, menu.getVisibility());

        FavoritesTest.click(activity, "Menu");
        activity.findViewById(R.id.layout_rateApp).performClick();
        Screens.settle();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enjoying Quanolix Daily? Please rate it on the store.", shadowOf(rate).getMessage());
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
        // getNextStartedActivity consumes the intent it returns, so the later null check sees only
        // starts made after this point.
        assertEquals("market://details?id=com.quanolix", shadowOf(activity).getNextStartedActivity().getDataString());

        FavoritesTest.click(activity, "Menu");
        activity.findViewById(R.id.layout_TuneItem).performClick();
        Screens.settle();
        assertEquals(TuneActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to callers of
        // ConnectivityManager.getActiveNetworkInfo.
        shadowOf(network).setActiveNetworkInfo(null);
        FavoritesTest.click(activity, "Menu");
        activity.findViewById(R.id.layout_TuneItem).performClick();
        Screens.settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("We are not able to connect to Internet. Please make sure that you are connected and then try again",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
