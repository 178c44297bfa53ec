/*
 * Drives the four-row share list on the daily and favorites screens and checks each option against
 * Robolectric's shadowed package manager, started activities, toasts and clipboard. shareAllWays
 * runs the options in a fixed order: the first option with its package absent and then installed,
 * the chooser, the sign-in-then-post flow, and the copy. It returns the copied text so each test
 * can compare the exact message format its own screen builds. Screens.reset runs before every
 * test, and Screens.settle runs after every tap.
 */
package com.quanolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.facebook.FacebookActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * The Robolectric application. Installing a package through its package manager shadow changes
     * what the screens see on later taps in the same test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Screens.reset();
    }

    /**
     * Checking for exactly four rows makes a changed list fail here instead of silently tapping
     * the wrong option. The option index is passed as child index, position and id alike.
     */
    private static void share(Activity activity, int option) {
        FavoritesTest.click(activity, "Share");
        ListView list = (ListView) activity.findViewById(R.id.share_itemList_view);
        assertEquals(4, list.getCount());
        list.performItemClick(list.getChildAt(option), option, option);
        Screens.settle();
    }

    /** Runs the four options on a screen showing the quote; returns the text copied. */
    private String shareAllWays(Activity activity, String quote) throws Exception {
        share(activity, 0);
        assertEquals("Sorry, WhatsApp is not installed in your phone!", ShadowToast.getTextOfLatestToast());
        // With the package missing, the first option only shows the toast and starts nothing. The
        // package is installed only afterwards, so these two checks depend on this order.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        packages.installPackage(whatsApp);
        share(activity, 0);
        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getPackage());

        // Both packages get a text/plain ACTION_SEND activity, so the third option has targets.
        // The chooser is then expected to wrap an intent for the second package and carry an empty
        // initial-intents array.
        for (String app : new String[] {"com.whatsapp", "com.example.mail"}) {
            ComponentName sender = new ComponentName(app, app + ".Send");
            packages.addActivityIfNotPresent(sender);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addDataType("text/plain");
            packages.addIntentFilterForActivity(sender, filter);
        }
        share(activity, 2);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("com.example.mail", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);

        share(activity, 1);
        // The second option first starts an activity for result with the login request code. Only
        // feeding RESULT_OK back leads to the share request, so the two results must be delivered
        // in this order.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.LOGIN_REQUEST_CODE, signIn.requestCode);
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult post = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.SHARE_REQUEST_CODE, post.requestCode);
        // Splitting on double quotes and taking element 1 requires the quote to sit inside the
        // first pair of quotes. For example, Quanolix: "abc" yields abc.
        assertEquals(quote, post.intent.getStringExtra(FacebookActivity.EXTRA_QUOTE).split("\"")[1]);
        shadowOf(activity).receiveResult(post.intent, Activity.RESULT_OK, null);

        share(activity, 3);
        assertEquals("Quote successfully copied to clipboard", ShadowToast.getTextOfLatestToast());
        // The copy option is run last, and its whole message is read back from the first clip
        // item.
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void theDailyScreenSharesItsQuote() throws Exception {
        Activity activity = Robolectric.buildActivity(DailyActivity.class).setup().get();
        Screens.settle();
        String quote = MyApplication.quotes.get(3);
        // The daily screen's expected message has two spaces after the colon and a line break
        // straight after the closing quote.
        assertEquals("Quanolix:  \"" + quote + "\"\n https://play.google.com/store/apps/details?id=com.quanolix",
                shareAllWays(activity, quote));
    }

    @Test
    public void theFavoritesScreenSharesItsQuote() throws Exception {
        // Writing "[5]" under favtItem before the activity is built makes the favorites screen
        // open on quote 5. Its message differs from the daily one: one space after the colon and a
        // space before the line break.
        context.getSharedPreferences("Quanolix_Daily", 0).edit().putString("favtItem", "[5]").commit();
        Activity activity = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
        Screens.settle();
        String quote = MyApplication.quotes.get(5);
        assertEquals("Quanolix: \"" + quote + "\" \n https://play.google.com/store/apps/details?id=com.quanolix",
                shareAllWays(activity, quote));
    }
}
