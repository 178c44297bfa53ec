/*
 * Checks favorite quotes on the daily screen and on MyFavoriteActivity. The star button
 * (start_logo) toggles the shown quote's index in MyApplication.favoriteIndexes, showing a toast
 * and changing its image. Pausing writes the list as text such as "[3]" to the favtItem
 * preference, and a start reads it back. The menu's favorites item shows a no-favorites alert
 * while the list is empty and starts MyFavoriteActivity otherwise. On the favorites screen the
 * star removes the shown quote and the pager moves to another favorite. Removing the last one
 * shows the alert, and its button closes the screen.
 */
package com.quanolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Quanolix_Daily", 0);

    @Before
    public void setUp() throws Exception {
        Screens.reset();
    }

    /**
     * Taps the first view whose text contains the given text, ignoring case, then settles; throws
     * IndexOutOfBoundsException when nothing matches.
     */
    static void click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
        Screens.settle();
    }

    static void openFavorites(Activity activity) {
        click(activity, "Menu");
        activity.findViewById(R.id.layout_favtItem).performClick();
        Screens.settle();
    }

    static int favoriteImage(Activity activity) {
        return shadowOf(((ImageButton) activity.findViewById(R.id.start_logo)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void addFavoriteTogglesTheQuoteAndIsSavedOnPauseAndTheMenuOpensFavorites() {
        ActivityController<DailyActivity> controller = Robolectric.buildActivity(DailyActivity.class).setup();
        DailyActivity activity = controller.get();
        Screens.settle();

        openFavorites(activity);
        assertEquals("Currently there are no favorites. Add a quote to Favorites.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // No screen may start while the list is empty. getNextStartedActivity also consumes any
        // start, so later checks see only new ones.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.start_logo).performClick();
        assertEquals("Quote added to Favorites.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.favorites_selected, favoriteImage(activity));
        activity.findViewById(R.id.start_logo).performClick();
        assertEquals("Quote removed from Favorites.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.favorites_unselected, favoriteImage(activity));
        // The third tap makes the quote a favorite again, so there is one to save on pause.
        activity.findViewById(R.id.start_logo).performClick();

        controller.pause();
        Screens.settle();
        // A first run opens on page index 3, so the saved list holds that index.
        assertEquals("[3]", prefs.getString("favtItem", ""));
        controller.resume();
        Screens.settle();

        openFavorites(activity);
        assertEquals(MyFavoriteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void favoritesAreReadBackWithinTheQuoteCount() {
        // Both indexes lie beyond the four quotes of a first run; 15 and 14 come back as 3 and 2,
        // in the same order.
        prefs.edit().putString("favtItem", "[15,14]").commit();
        DailyActivity activity = Robolectric.buildActivity(DailyActivity.class).setup().get();
        Screens.settle();

        assertEquals(Arrays.asList(3, 2), MyApplication.getInstance().favoriteIndexes);
        // The screen opens on index 3, which is in the list, so the star shows selected.
        assertEquals(R.drawable.favorites_selected, favoriteImage(activity));
    }

    @Test
    public void theFavoritesScreenNumbersItsPagesAndRemovesTheShownOne() {
        prefs.edit().putString("favtItem", "[1,2,3]").commit();
        ActivityController<MyFavoriteActivity> controller = Robolectric.buildActivity(MyFavoriteActivity.class).setup();
        MyFavoriteActivity activity = controller.get();
        Screens.settle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // The screen opens on its last page, the favorite with index 3, and its date field shows
        // that index.
        assertEquals("3", Screens.text(activity, R.id.date));
        assertEquals(MyApplication.quotes.get(3), Screens.text(Screens.currentPage(pager), R.id.text_item));

        // Page 1 of three holds favorite 2.
        DaysTest.swipe(pager, 1);
        assertEquals("2", Screens.text(activity, R.id.date));
        // Removing favorite 2 leaves [1, 3], and the pager now shows favorite 1.
        activity.findViewById(R.id.start_logo).performClick();
        Screens.settle();
        assertEquals(Arrays.asList(1, 3), MyApplication.getInstance().favoriteIndexes);
        assertEquals("1", Screens.text(activity, R.id.date));
        assertEquals(MyApplication.quotes.get(1), Screens.text(Screens.currentPage(pager), R.id.text_item));

        activity.findViewById(R.id.start_logo).performClick();
        Screens.settle();
        assertEquals(Arrays.asList(3), MyApplication.getInstance().favoriteIndexes);
        activity.findViewById(R.id.start_logo).performClick();
        Screens.settle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Currently there are no favorites. Add a quote to Favorites.", shadowOf(alert).getMessage());
        // Confirming the alert finishes the screen, and the emptied list is saved as "[]".
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertTrue(activity.isFinishing());
        assertEquals("[]", prefs.getString("favtItem", ""));
    }
}
