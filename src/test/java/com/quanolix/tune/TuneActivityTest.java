/*
 * Tests TuneActivity and TuneManager against the tune server that stubserver.CatalogServer starts.
 * It covers the storage permission, fetching tune texts, images and mp3s, streaming and stored
 * playback, sharing, ringtone and alarm, and the seven-day planner. AsyncTasks are sent to a
 * PausedExecutorService, so background work runs only when a test calls tasks.runAll. Every
 * MediaPlayer data source is recorded in played, with a one-second duration. stored lays files out
 * as an earlier run would, openTunes waits until TuneManager has loaded them, and runDownloads
 * runs DownloadTuneInfo until it stops itself.
 */
package com.quanolix.tune;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.quanolix.DailyActivity;
import com.quanolix.R;
import com.quanolix.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** The tunes screen against the stand-in tune server; tall enough to show all seven planner days. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class TuneActivityTest {
    /**
     * setUp grants both permissions; the test of the prompt denies them first.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The three served tunes in row order, newest first (tune 2, then 1, then 0), each as
     * title|about|time.
     */
    private static final List<String> ALL = asList("Forest Birds|Birdsong at dawn|0:30",
            "Rain Drops|Light rain on a window|0:30", "Morning Bell|A soft bell to start the day|0:30");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tasks queue here and run only on runAll, so tests can check loading and downloading icons
     * before any work finishes.
     */
    private final PausedExecutorService tasks = new PausedExecutorService();
    private final List<DataSource> played = new ArrayList<>();
    private DailyActivity daily;
    private ActivityController<TuneActivity> screen;

    @Before
    public void setUp() throws Exception {
        Screens.reset();
        stubserver.CatalogServer.start();
        shadowOf(app).grantPermissions(STORAGE);
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        // Each prepared source reports a 1000 ms duration with a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 2000 times with 10 ms sleeps, about 20 seconds, and idles the main looper each
     * time, because results from background threads are posted there. The final assert fails the
     * test if the condition never became true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
        assertTrue(done.getAsBoolean());
    }

    private static File tuneFile(int id, String extension) {
        // Files live at QuanolixTunes/id/id plus the extension on external storage. An empty
        // extension gives the bare path, which is used only for its parent folder.
        return new File(Environment.getExternalStorageDirectory() + "/QuanolixTunes/" + id, id + extension);
    }

    /** Puts a tune on storage as an earlier run left it: the server's image and text, and an mp3 when downloaded. */
    private static void stored(int id, boolean downloaded) throws Exception {
        tuneFile(id, "").getParentFile().mkdirs();
        for (String extension : downloaded ? asList(".png", ".txt", ".mp3") : asList(".png", ".txt")) {
            // The mp3 is always copied from tune 1's server file, whatever the id. The image and
            // text come from the id's own files.
            String host = extension.equals(".mp3") ? "files.example/tunes/1/1" : "cdn.example/tunes/" + id + "/" + id;
            Files.copy(Paths.get("stubs/server/data/" + host + extension), tuneFile(id, extension).toPath());
        }
    }

    /** Starts the app, waits for it to load the stored tunes, and opens Tunes from its menu. */
    private TuneActivity openTunes(int storedTunes) throws Exception {
        daily = Robolectric.buildActivity(DailyActivity.class).setup().get();
        Screens.settle();
        TuneManager tunes = TuneManager.getInstance();
        // Both the download index and the loaded play icons must reach the stored count before the
        // menu is used.
        await(() -> tunes.downloadIndex == storedTunes && tunes.playIcons.size() == storedTunes);
        daily.findViewById(R.id.layout_TuneItem).performClick();
        // The controller is kept in screen so tests can pause, stop, restart or recreate the same
        // activity later.
        screen = Robolectric.buildActivity(TuneActivity.class, shadowOf(daily).getNextStartedActivity()).setup();
        return screen.get();
    }

    /** Runs the DownloadTuneInfo service the screen started until it stops itself. */
    private void runDownloads() throws Exception {
        Intent intent;
        // Queued starts of other services are skipped until the DownloadTuneInfo start is reached.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(DownloadTuneInfo.class.getName()));
        DownloadTuneInfo service = Robolectric.buildService(DownloadTuneInfo.class, intent).create().startCommand(0, 1).get();
        await(() -> shadowOf(service).isStoppedBySelf());
    }

    private static ListView page(TuneActivity activity, Class<?> adapter) {
        // Pages are told apart by the adapter class of their listViewAll list, not by their
        // position in the pager.
        for (int i = 0; i < activity.viewPager.getChildCount(); i++) {
            ListView list = activity.viewPager.getChildAt(i).findViewById(R.id.listViewAll);
            if (adapter.isInstance(list.getAdapter())) {
                return list;
            }
        }
        throw new AssertionError("no page with " + adapter);
    }

    private static View row(TuneActivity activity, int position) {
        // getChildAt sees only laid-out rows. The h1000dp qualifier keeps all tune rows and all
        // seven planner days laid out.
        return page(activity, AllTunesAdapter.class).getChildAt(position);
    }

    private static View day(TuneActivity activity, int position) {
        return page(activity, PlannerAdapter.class).getChildAt(position);
    }

    private static List<String> rows(TuneActivity activity) {
        ListView list = page(activity, AllTunesAdapter.class);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(Screens.text(row, R.id.tuneTitle) + "|" + Screens.text(row, R.id.tuneAbout) + "|" + Screens.text(row, R.id.tuneTime));
        }
        return rows;
    }

    private static void click(View row, int id) {
        row.findViewById(id).performClick();
        idle();
    }

    private static int icon(View row) {
        // Compares by the drawable resource the play image's bitmap was created from, so tests can
        // check against R.drawable ids.
        return shadowOf(((BitmapDrawable) ((ImageView) row.findViewById(R.id.playImage)).getDrawable()).getBitmap()).getCreatedFromResId();
    }

    private static ListView dialogList() {
        idle();
        return ShadowDialog.getLatestDialog().findViewById(R.id.listViewDailog);
    }

    /** The row of the latest dialog's list that shows the text. */
    private static int dialogRow(String text) {
        ListView list = dialogList();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.text(list.getChildAt(i), R.id.tuneTitle).equals(text)) {
                return i;
            }
        }
        throw new AssertionError("no dialog row " + text);
    }

    private static int plannerDay(TuneActivity activity, String name) {
        for (int i = 0; i < 7; i++) {
            if (Screens.text(day(activity, i), R.id.dayTitle).equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no planner day " + name);
    }

    @Test
    public void openingAsksForStorageFetchesTheTunesNewestFirstAndLaterLoadsThemFromStorage() throws Exception {
        // With storage denied, the explanation dialog appears, and its negative button must finish
        // the activity.
        shadowOf(app).denyPermissions(STORAGE);
        TuneActivity refused = Robolectric.buildActivity(TuneActivity.class).setup().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().contains("save tunes on your device"));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(refused.isFinishing());

        TuneActivity activity = Robolectric.buildActivity(TuneActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(STORAGE);
        // Robolectric records the request without answering it, so the granted result is delivered
        // by hand with request code 2.
        activity.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        runDownloads();
        assertEquals(ALL, rows(activity));
        // Tune 2's text file holds exactly the first row's line, which shows the newest row is
        // tune 2.
        assertEquals("Forest Birds|Birdsong at dawn|0:30", new String(Files.readAllBytes(tuneFile(2, ".txt").toPath())).trim());
        assertTrue(tuneFile(2, ".png").exists());

        Screens.reset();
        // After reset, the tunes are loaded from storage. A second download run must leave exactly
        // three tune infos and the same rows.
        TuneActivity again = openTunes(3);
        assertEquals(ALL, rows(again));
        runDownloads();
        assertEquals(ALL, rows(again));
        assertEquals(3, TuneManager.getInstance().tuneInfos.size());
    }

    @Test
    public void playStreamsOrPlaysTheStoredTunePausesResumesAndStopsTheOther() throws Exception {
        stored(0, true);
        stored(1, false);
        stored(2, false);
        TuneActivity activity = openTunes(3);
        TuneManager tunes = TuneManager.getInstance();

        // Row 0 is tune 2, which has no stored mp3. It shows the loading icon until the queued
        // task runs, then streams from the server address.
        click(row(activity, 0), R.id.playImage);
        assertEquals(R.drawable.loading, icon(row(activity, 0)));
        tasks.runAll();
        idle();
        MediaPlayer stream = tunes.mediaPlayer;
        assertEquals(DataSource.toDataSource("https://audio-host.example/tunes/2/2.mp3"), shadowOf(stream).getDataSource());
        assertTrue(stream.isPlaying());
        assertEquals(R.drawable.stop, icon(row(activity, 0)));

        // Row 2 is tune 0, which has a stored mp3. Starting it must release the stream to END,
        // play the file, and reset row 0's icon to play.
        click(row(activity, 2), R.id.playImage);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(stream).getState());
        assertEquals(DataSource.toDataSource(tuneFile(0, ".mp3").getAbsolutePath()), shadowOf(tunes.mediaPlayer).getDataSource());
        assertTrue(tunes.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, icon(row(activity, 0)));
        assertEquals(R.drawable.stop, icon(row(activity, 2)));

        // A second tap pauses the same player and a third resumes it, with the icon following each
        // change.
        click(row(activity, 2), R.id.playImage);
        assertFalse(tunes.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, icon(row(activity, 2)));
        click(row(activity, 2), R.id.playImage);
        assertTrue(tunes.mediaPlayer.isPlaying());
        assertEquals(R.drawable.stop, icon(row(activity, 2)));
    }

    @Test
    public void unlockDownloadsTheMp3AndAFailedDownloadShowsUnlockAgain() throws Exception {
        stored(0, false);
        stored(1, false);
        stored(2, false);
        TuneActivity activity = openTunes(3);

        // Row 1 is tune 1. Its unlock shows the downloading background until the task runs, and
        // then the mp3 exists, unlock is hidden and the share and bottom controls show.
        click(row(activity, 1), R.id.tuneUnlockImg);
        assertEquals(R.drawable.downloading, shadowOf(row(activity, 1).findViewById(R.id.tuneUnlockImg).getBackground()).getCreatedFromResId());
        tasks.runAll();
        idle();
        assertTrue(tuneFile(1, ".mp3").exists());
        View downloaded = row(activity, 1);
        assertEquals(View.GONE, downloaded.findViewById(R.id.tuneUnlockImg).getVisibility());
        assertTrue(downloaded.findViewById(R.id.tuneShareImg).isShown());
        assertTrue(downloaded.findViewById(R.id.bottomLayoutImg).isShown());

        click(row(activity, 0), R.id.tuneUnlockImg);
        tasks.runAll();
        idle();
        View failed = row(activity, 0);
        // Row 0's download leaves no tune 2 mp3, so unlock returns with its own drawable and the
        // bottom controls stay hidden.
        assertFalse(tuneFile(2, ".mp3").exists());
        assertEquals(View.VISIBLE, failed.findViewById(R.id.tuneUnlockImg).getVisibility());
        assertEquals(R.drawable.unlock, shadowOf(failed.findViewById(R.id.tuneUnlockImg).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, failed.findViewById(R.id.bottomLayoutImg).getVisibility());
    }

    @Test
    public void shareOffersTheStoredMp3ThroughTheFileProvider() throws Exception {
        stored(0, true);
        TuneActivity activity = openTunes(1);

        click(row(activity, 0), R.id.tuneShareImg);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri audio = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stored file is offered under the com.quanolix.provider authority with an
        // external_files root. Reading it back through the resolver must return the file's bytes.
        assertEquals("content://com.quanolix.provider/external_files/QuanolixTunes/0/0.mp3", audio.toString());
        byte[] shared = activity.getContentResolver().openInputStream(audio).readAllBytes();
        assertArrayEquals(Files.readAllBytes(tuneFile(0, ".mp3").toPath()), shared);
    }

    @Test
    public void ringtoneWaitsForTheWriteSettingsGrantAndTheAlarmIsSetAtOnce() throws Exception {
        stored(0, true);
        stored(1, true);
        TuneActivity activity = openTunes(2);
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // With the write-settings op errored, the ringtone tap opens the manage-write-settings
        // screen for this package and leaves the ringtone unset.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);

        click(row(activity, 1), R.id.setRingtoneImg);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:com.quanolix", settings.getDataString());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Once the op is allowed, coming back through restart and resume applies the pending
        // ringtone. Row 1 is tune 0, hence tune 0's file.
        screen.pause().stop().restart().resume();
        assertEquals(Uri.fromFile(tuneFile(0, ".mp3")), RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        assertEquals("Ringtone set", ShadowToast.getTextOfLatestToast());

        // The alarm is set straight away. Row 0 is tune 1 here, because only tunes 0 and 1 are
        // stored.
        click(row(activity, 0), R.id.setAlarmImg);
        assertEquals(Uri.fromFile(tuneFile(1, ".mp3")), RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));
        assertEquals("Alarm tune set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void plannerSetsDaysForTunesAndTheMainScreenPlaysTodaysTune() throws Exception {
        stored(0, true);
        stored(1, true);
        stored(2, false);
        TuneActivity activity = openTunes(3);
        Date now = new Date();
        // Planner titles are upper-cased short US day names, so today's and tomorrow's titles are
        // built the same way.
        String today = new SimpleDateFormat("EEE", Locale.US).format(now).toUpperCase(Locale.US);
        String tomorrow = new SimpleDateFormat("EEE", Locale.US).format(new Date(now.getTime() + 86_400_000L)).toUpperCase(Locale.US);

        // Row 2 is tune 0. With no days planned yet, choosing it fills all seven days without
        // asking.
        click(row(activity, 2), R.id.setAppTuneImg);
        assertEquals("This tune is selected for all days", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 7; i++) {
            assertEquals("Morning Bell", Screens.text(day(activity, i), R.id.tuneTitle));
        }

        // Row 1 is tune 1, and this time a day dialog opens. Checking today's full day name and
        // pressing set moves only today to Rain Drops.
        click(row(activity, 1), R.id.setAppTuneImg);
        ListView days = dialogList();
        days.getChildAt(dialogRow(new SimpleDateFormat("EEEE", Locale.US).format(now))).findViewById(R.id.checkbox).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.setBtn).performClick();
        idle();
        assertEquals("Rain Drops", Screens.text(day(activity, plannerDay(activity, today)), R.id.tuneTitle));

        int next = plannerDay(activity, tomorrow);
        click(day(activity, next), R.id.tuneSelect);
        // The picker for a planner day lists only the two tunes with a stored mp3. Tune 2 has
        // none.
        ListView stored = dialogList();
        assertEquals(2, stored.getChildCount());
        int rainDrops = dialogRow("Rain Drops");
        stored.performItemClick(stored.getChildAt(rainDrops), rainDrops, rainDrops);
        idle();
        assertEquals("Rain Drops", Screens.text(day(activity, next), R.id.tuneTitle));

        // After stop, day indexes 0 to 6 hold tune 1 for today and tomorrow and tune 0 for every
        // other day. DailyActivity's volume control must then play tune 1's file.
        screen.pause().stop();
        for (int i = 0; i < 7; i++) {
            boolean rain = i == next || i == plannerDay(activity, today);
            assertEquals(rain ? 1 : 0, TuneManager.getInstance().getDayTune("" + i));
        }
        daily.findViewById(R.id.volume_logo).performClick();
        assertEquals(DataSource.toDataSource(tuneFile(1, ".mp3").getAbsolutePath()), played.get(played.size() - 1));
    }

    @Test
    public void rowsMapNewestFirstAsNewTunesArrive() throws Exception {
        stored(0, false);
        stored(1, false);
        TuneActivity activity = openTunes(2);
        // With tunes 0 and 1 stored, the rows are the last two lines of ALL.
        assertEquals(ALL.subList(1, 3), rows(activity));

        runDownloads();
        // The download adds tune 2 at the top. Row 2 is now tune 0 and must stream its own
        // address, so row-to-tune mapping follows the new order.
        assertEquals(ALL, rows(activity));
        click(row(activity, 2), R.id.playImage);
        tasks.runAll();
        idle();
        assertEquals(DataSource.toDataSource("https://audio-host.example/tunes/0/0.mp3"), shadowOf(TuneManager.getInstance().mediaPlayer).getDataSource());
        assertEquals(R.drawable.stop, icon(row(activity, 2)));
    }

    @Test
    public void plannerDaysRunMondayFirstAgainstCalendarDays() throws Exception {
        stored(0, true);
        TuneActivity activity = openTunes(1);
        // Only tune 0 is stored, so choosing it fills every planner day.
        click(row(activity, 0), R.id.setAppTuneImg);

        String[] names = DateFormatSymbols.getInstance(Locale.US).getShortWeekdays();
        assertEquals("MON", Screens.text(day(activity, 0), R.id.dayTitle));
        // dayTunes maps each Calendar weekday, from SUNDAY (1) to SATURDAY (7), to a planner row.
        // For example, MONDAY (2) maps to row 0, whose title is MON.
        for (int weekday = Calendar.SUNDAY; weekday <= Calendar.SATURDAY; weekday++) {
            View planned = day(activity, TuneManager.getInstance().dayTunes.get(weekday));
            assertEquals(names[weekday].toUpperCase(Locale.US), Screens.text(planned, R.id.dayTitle));
        }
    }

    @Test
    public void tuneTextsWithFewerThanThreeFieldsShowWhatTheyHaveAndKeepTheirControls() throws Exception {
        stored(0, false);
        stored(1, true);
        stored(2, true);
        // Texts with two fields and with one field show the missing fields as empty. For example,
        // Forest Birds alone becomes Forest Birds with two empty fields.
        Files.write(tuneFile(1, ".txt").toPath(), "Rain Drops|Light rain".getBytes());
        Files.write(tuneFile(2, ".txt").toPath(), "Forest Birds".getBytes());
        TuneActivity activity = openTunes(3);
        assertEquals(asList("Forest Birds||", "Rain Drops|Light rain|", ALL.get(2)), rows(activity));
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.tuneShareImg).getVisibility());

        click(row(activity, 1), R.id.setAppTuneImg);
        // Day 0 takes the two-field tune, whose missing time shows as empty text.
        assertEquals("Rain Drops", Screens.text(day(activity, 0), R.id.tuneTitle));
        assertEquals("", Screens.text(day(activity, 0), R.id.tuneTime));
        click(day(activity, 1), R.id.tuneSelect);
        ListView stored = dialogList();
        int forestBirds = dialogRow("Forest Birds");
        stored.performItemClick(stored.getChildAt(forestBirds), forestBirds, forestBirds);
        idle();
        assertEquals("Forest Birds", Screens.text(day(activity, 1), R.id.tuneTitle));
    }

    @Test
    public void aRecreatedScreenStillShowsTheTunesAndThePlanner() throws Exception {
        stored(0, false);
        stored(1, false);
        stored(2, false);
        openTunes(3);
        // recreate builds a new activity on the same controller, which must still show the rows
        // and let the planner be set.
        screen.recreate();
        TuneActivity activity = screen.get();
        assertEquals(ALL, rows(activity));
        click(row(activity, 2), R.id.setAppTuneImg);
        assertEquals("Morning Bell", Screens.text(day(activity, 0), R.id.tuneTitle));
    }

    @Test
    public void aSecondStreamChosenWhileTheFirstPreparesIsTheOneThatPlays() throws Exception {
        stored(0, false);
        stored(1, false);
        stored(2, false);
        TuneActivity activity = openTunes(3);
        // Both taps come before any task runs. The second tune must be the one that plays, and row
        // 0 returns to the play icon.
        click(row(activity, 0), R.id.playImage);
        click(row(activity, 1), R.id.playImage);
        tasks.runAll();
        idle();
        MediaPlayer player = TuneManager.getInstance().mediaPlayer;
        assertEquals(DataSource.toDataSource("https://audio-host.example/tunes/1/1.mp3"), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.play, icon(row(activity, 0)));
        assertEquals(R.drawable.stop, icon(row(activity, 1)));
    }

    @Test
    public void theDayDialogShowsTheTunesDaysAndADayClearedThereIsNotFilledByTheNextTune() throws Exception {
        stored(0, true);
        stored(1, true);
        TuneActivity activity = openTunes(2);
        // The first tap fills all days. The second opens the dialog with all seven days checked
        // for this tune.
        click(row(activity, 1), R.id.setAppTuneImg);
        click(row(activity, 1), R.id.setAppTuneImg);
        ListView days = dialogList();
        for (int i = 0; i < 7; i++) {
            assertTrue(((CheckBox) days.getChildAt(i).findViewById(R.id.checkbox)).isChecked());
        }
        days.getChildAt(dialogRow("Monday")).findViewById(R.id.checkbox).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.setBtn).performClick();
        idle();

        // A day cleared in the dialog is not filled automatically: choosing the other tune opens
        // the dialog instead, and cancel leaves Monday at -1.
        click(row(activity, 0), R.id.setAppTuneImg);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn).performClick();
        screen.pause().stop();
        assertEquals(-1, TuneManager.getInstance().getDayTune("0"));
        assertEquals(0, TuneManager.getInstance().getDayTune("6"));
    }

    @Test
    public void aFailedDownloadCanBeStartedAgain() throws Exception {
        stored(0, false);
        stored(1, false);
        stored(2, false);
        TuneActivity activity = openTunes(3);
        // Tune 2's download fails. A second tap must show downloading again and queue a new task.
        click(row(activity, 0), R.id.tuneUnlockImg);
        tasks.runAll();
        idle();
        click(row(activity, 0), R.id.tuneUnlockImg);
        assertEquals(R.drawable.downloading, shadowOf(row(activity, 0).findViewById(R.id.tuneUnlockImg).getBackground()).getCreatedFromResId());
        assertTrue(tasks.hasQueuedTasks());
    }

    @Test
    public void aStartAfterAFailedTextFetchAsksForThatTuneAgain() throws Exception {
        stored(0, false);
        stored(1, false);
        stored(2, false);
        openTunes(3);
        // Tune 3 gets only an image and no text, as if its text fetch had failed. Each of the two
        // starts on the same service must log one more attempt at tune 3.
        tuneFile(3, "").getParentFile().mkdirs();
        Files.copy(tuneFile(2, ".png").toPath(), tuneFile(3, ".png").toPath());
        ServiceController<DownloadTuneInfo> service = Robolectric.buildService(DownloadTuneInfo.class).create();
        for (int start = 1; start <= 2; start++) {
            service.startCommand(0, start);
            long runs = start;
            await(() -> ShadowLog.getLogsForTag(DownloadTuneInfo.class.getName()).stream()
                    .filter(log -> log.msg.equals("Tune isDownloadingTune: 3")).count() == runs);
            // The private downloadThread is read by reflection and awaited, so the next start and
            // the final checks only happen after the previous walk has ended.
            await(() -> !((Thread) ReflectionHelpers.getField(service.get(), "downloadThread")).isAlive());
        }
        // Tune 3 is never added: the index stays at 3 and there are still three tune infos.
        assertEquals(3, TuneManager.getInstance().downloadIndex);
        assertEquals(3, TuneManager.getInstance().tuneInfos.size());
    }
}
