package com.quanolix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dralafen.ItemDatabaseHelper;
import com.quanolix.moreapps.MoreAppsDatabase;
import com.quanolix.moreapps.MoreAppsMenu;
import com.quanolix.tune.TuneManager;

import java.lang.reflect.Field;
import java.time.Duration;

/** Lets the app's delayed messages and background threads run, and reads what a screen shows. */
public final class Screens {

    /** Clears the app's singletons, which outlive one test's application. */
    public static void reset() throws Exception {
        // Each listed class must declare a static field named "instance"; getDeclaredField throws
        // otherwise, and the exception fails the test's setup.
        for (Class<?> type : new Class<?>[] {ItemDatabaseHelper.class, MoreAppsMenu.class, MoreAppsDatabase.class,
                TuneManager.class, BillingManager.class, CallStateListener.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // quotes is static too, so without clearing it would keep the previous test's list.
        MyApplication.quotes.clear();
        InterstitialAdManager.getInstance().reset();
    }

    /** Advances the clock by about two seconds, letting background loopers answer in between. */
    public static void settle() {
        // 40 steps of 50 ms advance the clock by 2000 ms. The 5 ms real sleeps between steps give
        // background threads time to post their replies to the main looper before the next step.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Runs whatever is due at the final time, including messages posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page the pager shows now. */
    public static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // Only a page whose left edge matches scrollX fills the view, so null means that no
            // page is aligned, as happens mid-scroll.
            if (child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        return null;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
