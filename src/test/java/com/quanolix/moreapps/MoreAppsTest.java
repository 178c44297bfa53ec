/*
 * Covers the more-apps catalog from download to screen. The DownloadAppsInfo service walks the
 * catalog served by stubserver.CatalogServer into MoreAppsDatabase and the MoreAppsMenu singleton.
 * The slide menu, MoreAppsActivity and the changed-catalog notification are then driven from that
 * stored state. CATALOG mirrors the served data, and storeWalkedCatalog writes it just as a
 * finished walk would, so screen tests need no walk of their own. walk runs the service from the
 * intent DailyActivity queued and joins its worker thread, so assertions only run after the walk
 * ends.
 */
package com.quanolix.moreapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.quanolix.DailyActivity;
import com.quanolix.MyApplication;
import com.quanolix.R;
import com.quanolix.Screens;
import com.quanolix.tune.TuneManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The more-apps catalog: its download, the slide menu, the app list screen and its notification. */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

    /** What stubs/server/data serves: each category's line, then its apps in server order. */
    private static final String[][] CATALOG = {
            {"Calm Minds|https://files.example/apps-catalog/calm-minds/list.txt", "Morning Calm|com.example.morningcalm",
                    "Quiet Breath|com.example.quietbreath", "Evening Pause|com.example.eveningpause",
                    "Gentle Steps|com.example.gentlesteps"},
            {"Daily Reading|https://files.example/apps-catalog/daily-reading/list.txt", "Page a Day|com.example.pageaday",
                    "Quanolix Daily|com.quanolix", "Short Tales|com.example.shorttales"},
            {"Small Tools|https://files.example/apps-catalog/small-tools/list.txt", "Pocket Timer|com.example.pockettimer",
                    "Tidy Lists|com.example.tidylists"}};

    /**
     * Set in setUp after the catalog server has started; every database and shadow lookup in the
     * tests goes through it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        Screens.reset();
        stubserver.CatalogServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void serviceStoresTheCatalogWithoutThisAppAndResumesFromTheStoredCountsOnTheNextStart() throws Exception {
        ActivityController<DailyActivity> daily = Robolectric.buildActivity(DailyActivity.class).setup();
        // DailyActivity's setup only queues the service start; walk is what actually runs it.
        ServiceController<DownloadAppsInfo> service = walk(shadowOf(app).getNextStartedService());

        MoreAppsMenu menu = MoreAppsMenu.getInstance();
        List<String> names = Arrays.asList("Morning Calm", "Quiet Breath", "Evening Pause", "Gentle Steps",
                "Page a Day", "Short Tales", "Pocket Timer", "Tidy Lists");
        // The menu lists 8 apps, not the 9 served, because com.quanolix is left out. categoryIds
        // are 1-based category numbers in server order: four apps in 1, two in 2 and two in 3.
        assertEquals(Arrays.asList(CATALOG[0][0], CATALOG[1][0], CATALOG[2][0]), menu.categoryNames);
        assertEquals(names, menu.names);
        assertEquals(Arrays.asList("com.example.morningcalm", "com.example.quietbreath", "com.example.eveningpause",
                "com.example.gentlesteps", "com.example.pageaday", "com.example.shorttales",
                "com.example.pockettimer", "com.example.tidylists"), menu.marketIds);
        assertEquals(Arrays.asList(1, 1, 1, 1, 2, 2, 3, 3), menu.categoryIds);
        // Category 2 keeps the served count of 3 even though only two of its apps are listed. The
        // count includes this app's own entry, and the next start resumes from these counts.
        assertEquals(Arrays.asList(4, 3, 2), menu.categoryCounts.subList(0, 3));
        assertEquals(1, menu.selectedId);
        assertEquals(8, menu.icons.size());
        for (Bitmap icon : menu.icons) {
            assertEquals(32, icon.getWidth());
        }

        // The next start loads what was stored and asks only for the apps after the stored counts.
        service.destroy();
        daily.pause().stop().destroy();
        Robolectric.buildActivity(DailyActivity.class).setup();
        walk(shadowOf(app).getNextStartedService());
        assertEquals(9, MoreAppsDatabase.getInstance(app).appCount);
        assertEquals(names, menu.names);
        assertEquals(8, menu.icons.size());
        assertEquals(Arrays.asList(4, 3, 2), menu.categoryCounts.subList(0, 3));
        assertEquals(1, menu.selectedId);
    }

    @Test
    public void serviceStoresTheCatalogInTheDatabaseNamedAfterTheApplicationsDatabase() throws Exception {
        // The name a new process starts with; an earlier test's start may have changed it.
        Field name = MoreAppsDatabase.class.getDeclaredField("databaseName");
        name.setAccessible(true);
        // Setting the field with a null target shows databaseName is static, so a value changed by
        // an earlier test would otherwise still be in place.
        name.set(null, "databasedailypedia");
        Robolectric.buildActivity(DailyActivity.class).setup();
        walk(shadowOf(app).getNextStartedService());

        // The catalog must land in a file named after the application's database plus "apps". No
        // file may have been created under the starting name.
        assertTrue(app.getDatabasePath(MyApplication.getInstance().getDataBaseName() + "apps").isFile());
        assertFalse(app.getDatabasePath("databasedailypedia").exists());
    }

    @Test
    public void slideMenuShowsEachCategoryWithItsNewestAppsAndATapOpensTheStorePage() throws Exception {
        DailyActivity activity = openSlideMenu();

        // Rows are newest first, the reverse of server order. Calm Minds has four stored apps but
        // shows only its three newest here.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_scroll).getVisibility());
        ViewGroup categories = activity.listContainer;
        assertEquals(3, categories.getChildCount());
        assertEquals(Arrays.asList("Gentle Steps", "Evening Pause", "Quiet Breath"), rows(activity, "Calm Minds"));
        assertEquals(Arrays.asList("Short Tales", "Page a Day"), rows(activity, "Daily Reading"));
        assertEquals(Arrays.asList("Tidy Lists", "Pocket Timer"), rows(activity, "Small Tools"));

        // Row 0 is the newest app, so the tap must open the last app served for the category.
        tapRow(list(category(activity, "Calm Minds")), 0);
        assertStorePage(activity, "com.example.gentlesteps");
    }

    @Test
    public void slideMenuRowsOpenTheAppsTheyShowInTheCategoryOfThisAppsOwnEntry() throws Exception {
        // Daily Reading stores com.quanolix between its other two apps but shows only those two.
        // Each tap must still resolve to the package its row shows, despite the skipped entry.
        DailyActivity activity = openSlideMenu();
        ListView list = list(category(activity, "Daily Reading"));

        tapRow(list, 0);
        assertStorePage(activity, "com.example.shorttales");
        tapRow(list, 1);
        assertStorePage(activity, "com.example.pageaday");
    }

    @Test
    public void viewAllListsTheCategoryNewestFirstAndATapOpensTheStorePage() throws Exception {
        Activity screen = openViewAll("Calm Minds");

        assertEquals("Calm Minds", Screens.text(screen, R.id.appCateName));
        ListView list = (ListView) screen.findViewById(R.id.card_listView);
        // All four apps appear newest first; appRows has already dropped the header and footer.
        assertEquals(Arrays.asList("Gentle Steps", "Evening Pause", "Quiet Breath", "Morning Calm"), appRows(list));

        // Position 1 is the first app row, because position 0 is the header.
        tapRow(list, 1);
        assertStorePage(screen, "com.example.gentlesteps");
    }

    @Test
    public void viewAllOfCategoryOneOpensTheAppEachRowShowsOnThroughTheBuiltInList() throws Exception {
        Activity screen = openViewAll("Daily Reading");
        ListView list = (ListView) screen.findViewById(R.id.card_listView);
        MoreAppsMenu menu = MoreAppsMenu.getInstance();
        List<String> shown = appRows(list);
        // This category lists its two stored apps followed by every entry of menu.appTitles. The
        // check covers both of its own rows and the first and last built-in entries.
        assertEquals(2 + menu.appTitles.length, shown.size());

        String[][] rows = {{"1", "Short Tales", "com.example.shorttales"}, {"2", "Page a Day", "com.example.pageaday"},
                {"3", menu.appTitles[0], menu.appPackages[0]},
                {"" + shown.size(), menu.appTitles[menu.appTitles.length - 1], menu.appPackages[menu.appPackages.length - 1]}};
        for (String[] row : rows) {
            // Rows are numbered from 1 because of the header, so the name comes from shown at
            // position minus one.
            int position = Integer.parseInt(row[0]);
            assertEquals(row[1], shown.get(position - 1));
            tapRow(list, position);
            assertStorePage(screen, row[2]);
        }
    }

    @Test
    public void changedCatalogNotificationIsPostedOnceAndItsTapOpensTheStorePageOrTheApp() throws Exception {
        storeWalkedCatalog();
        // With the catalog already stored and the daily update time two days back, this start is
        // expected to post notification 2. It must also save the picture as notification.png in
        // the tune folder.
        MyApplication.getInstance().setDailyUpdateTime(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        ActivityController<DailyActivity> daily = Robolectric.buildActivity(DailyActivity.class).setup();
        ServiceController<DownloadAppsInfo> service = walk(shadowOf(app).getNextStartedService());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(2);
        assertEquals("New in the catalog", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Try today's featured app.", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        File folder = new File(Environment.getExternalStorageDirectory() + TuneManager.getInstance().tuneFolder);
        assertTrue(new File(folder, "notification.png").isFile());

        // Sending the content intent directly stands in for a tap; it must open the store page for
        // com.quanolix.
        notification.contentIntent.send();
        Screens.settle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.quanolix", opened.getDataString());

        // An unchanged file is not posted again on the next start.
        manager.cancelAll();
        service.destroy();
        daily.pause().stop().destroy();
        Robolectric.buildActivity(DailyActivity.class).setup();
        walk(shadowOf(app).getNextStartedService());
        assertEquals(0, shadowOf(manager).size());

        // A notification whose last field is false opens the app.
        TuneManager.getInstance().saveNotification(app, notification.extras.getParcelable(Notification.EXTRA_PICTURE),
                "2|Back soon|Today's page is waiting.|false");
        shadowOf(manager).getNotification(2).contentIntent.send();
        Screens.settle();
        assertEquals(DailyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changedCatalogNotificationWhoseImageFailedIsPostedAtTheNextStart() throws Exception {
        TuneManager tunes = TuneManager.getInstance();
        // The folder is made up front, and imageName points to a file the server lacks, so the
        // first start posts nothing. Restoring the name lets the next start post, which shows the
        // failed image left the notification pending rather than marked as done.
        new File(Environment.getExternalStorageDirectory() + tunes.tuneFolder).mkdirs(); // as once a tune is stored
        MyApplication.getInstance().setDailyUpdateTime(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        tunes.imageName = "later.png"; // not on the server
        ActivityController<DailyActivity> daily = Robolectric.buildActivity(DailyActivity.class).setup();
        ServiceController<DownloadAppsInfo> service = walk(shadowOf(app).getNextStartedService());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());

        tunes.imageName = "notification.png";
        service.destroy();
        daily.pause().stop().destroy();
        Robolectric.buildActivity(DailyActivity.class).setup();
        walk(shadowOf(app).getNextStartedService());
        assertNotNull(shadowOf(manager).getNotification(2));
    }

    @Test
    public void categoryLinesWithoutABarAreWalkedFromTheWholeLine() throws Exception {
        MoreAppsDatabase database = MoreAppsDatabase.getInstance(app);
        // Category 1 is a bare name with nothing to fetch. Category 2 is a bare list address,
        // which is used whole and yields Small Tools' two apps under id 2. Category 3 already has
        // count 3, equal to what the server has for it, so nothing after that is fetched. The
        // expected counts are therefore 0, 2 and 3.
        database.insertCategory("Old Category");
        database.insertCategory("https://files.example/apps-catalog/small-tools/list.txt");
        database.insertCategory(CATALOG[1][0]);
        database.updateAppCount(3, 3);
        Robolectric.buildActivity(DailyActivity.class).setup();
        walk(shadowOf(app).getNextStartedService());

        MoreAppsMenu menu = MoreAppsMenu.getInstance();
        assertEquals(Arrays.asList("Pocket Timer", "Tidy Lists"), menu.names);
        assertEquals(Arrays.asList(2, 2), menu.categoryIds);
        assertEquals(Arrays.asList(0, 2, 3), menu.categoryCounts.subList(0, 3));
    }

    /** Runs the service as the system runs the intent the app started, until its walk ends. */
    private static ServiceController<DownloadAppsInfo> walk(Intent intent) throws Exception {
        // startCommand is called with flags 0 and start id 1. The private workerThread is read by
        // reflection and joined for at most 60 seconds, so a hung walk fails the alive check
        // instead of blocking the run.
        ServiceController<DownloadAppsInfo> service = Robolectric.buildService(DownloadAppsInfo.class, intent)
                .create().startCommand(0, 1);
        Field field = DownloadAppsInfo.class.getDeclaredField("workerThread");
        field.setAccessible(true);
        Thread worker = (Thread) field.get(service.get());
        worker.join(60000);
        assertFalse(worker.isAlive());
        return service;
    }

    /** Stores the catalog as a finished walk leaves it in the database. */
    private void storeWalkedCatalog() {
        // Category c is stored as number c+1 with all its served apps, including com.quanolix, and
        // a blank 32-pixel icon. Its count is set to the number of apps, matching the 4, 3, 2
        // counts a real walk leaves.
        MoreAppsDatabase database = MoreAppsDatabase.getInstance(app);
        Bitmap icon = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        for (int c = 0; c < CATALOG.length; c++) {
            database.insertCategory(CATALOG[c][0]);
            for (int a = 1; a < CATALOG[c].length; a++) {
                database.insertApp("" + (c + 1), CATALOG[c][a], icon);
            }
            database.updateAppCount(CATALOG[c].length - 1, c + 1);
        }
    }

    /** Starts the app on a stored catalog (loaded as the service loads it at a start) and opens its slide menu. */
    private DailyActivity openSlideMenu() {
        storeWalkedCatalog();
        // loadData runs before the activity is built, so the menu already holds the stored catalog
        // when DailyActivity lays it out.
        MoreAppsDatabase.getInstance(app).loadData();
        DailyActivity activity = Robolectric.buildActivity(DailyActivity.class).setup().get();
        Screens.settle();
        find(activity.getWindow().getDecorView(), "Menu").performClick();
        Screens.settle();
        return activity;
    }

    private Activity openViewAll(String category) {
        DailyActivity activity = openSlideMenu();
        // Each category view holds its header as child 0 and its list as child 1. Clicking the
        // header's second child starts the intent that MoreAppsActivity is built from.
        ViewGroup header = (ViewGroup) ((ViewGroup) category(activity, category)).getChildAt(0);
        header.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(MoreAppsActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search in child order that returns the first Button showing exactly this text,
     * or null if there is none.
     */
    private static View find(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View category(DailyActivity activity, String name) {
        for (int i = 0; i < activity.listContainer.getChildCount(); i++) {
            View category = activity.listContainer.getChildAt(i);
            if (name.equals(Screens.text(category, R.id.catName))) {
                return category;
            }
        }
        throw new AssertionError("no category " + name);
    }

    private static ListView list(View category) {
        return (ListView) ((ViewGroup) category).getChildAt(1);
    }

    private static List<String> rows(DailyActivity activity, String category) {
        ListView list = list(category(activity, category));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convert view builds a fresh row for every position, so rows
            // outside the visible area are read as well.
            rows.add(Screens.text(list.getAdapter().getView(i, null, list), R.id.text));
        }
        return rows;
    }

    /** The app list screen's rows, between its header and footer. */
    private static List<String> appRows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Starts at 1 and stops before the last position to skip the header and footer rows.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            rows.add(Screens.text(list.getAdapter().getView(i, null, list), R.id.app_name));
        }
        return rows;
    }

    private static void tapRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // The id comes from the adapter, so the click listener receives the same id a real tap
        // would give.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private static void assertStorePage(Activity activity, String packageName) {
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=" + packageName, opened.getDataString());
    }
}
