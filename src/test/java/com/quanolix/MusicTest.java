/*
 * Checks music playback on the daily and favorites screens through Robolectric's
 * ShadowMediaPlayer. On DailyActivity the volume button plays the tune file saved for today's
 * weekday when that file exists, and another source otherwise. A second tap releases the player,
 * and so does an off-hook call state. MyFavoriteActivity keeps its own player in field "mp" and
 * must release it when destroyed. Player states are read from the shadows: STARTED while playing,
 * END after release.
 */
package com.quanolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.quanolix.tune.TuneManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    @Before
    public void setUp() throws Exception {
        Screens.reset();
        // Every data source gets a 1000 ms duration and no preparation delay, so ShadowMediaPlayer
        // can prepare and start any path, including an empty file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void theVolumeButtonPlaysTheDaysTuneOrTheMusicAndACallStopsIt() throws Exception {
        TuneManager tunes = TuneManager.getInstance();
        // Registers tune 7 for today's weekday, looked up in dayTunes by Calendar.DAY_OF_WEEK, so
        // the button picks that tune.
        tunes.saveDayTune("" + tunes.dayTunes.get(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)), 7);
        // The path is external storage, then tuneFolder, then the tune id as both folder and file
        // name, here "/7/7.mp3".
        File tune = new File(Environment.getExternalStorageDirectory() + tunes.tuneFolder + "/7/7.mp3");
        tune.getParentFile().mkdirs();
        // An empty file is enough because the media info provider supplies the duration.
        tune.createNewFile();
        DailyActivity activity = Robolectric.buildActivity(DailyActivity.class).setup().get();
        Screens.settle();

        activity.findViewById(R.id.volume_logo).performClick();
        // Kept in a local because the activity clears its field once the player is released.
        MediaPlayer player = activity.player;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(DataSource.toDataSource(tune.getAbsolutePath()), shadowOf(player).getDataSource());
        assertEquals(R.drawable.music_yes_logo, DaysTest.image(activity, R.id.volume_logo));

        activity.findViewById(R.id.volume_logo).performClick();
        Screens.settle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(activity.player);
        assertEquals(R.drawable.music_no_logo, DaysTest.image(activity, R.id.volume_logo));

        // With the file gone the button falls back to its other source, but it still starts a
        // player.
        tune.delete();
        activity.findViewById(R.id.volume_logo).performClick();
        player = activity.player;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Robolectric passes this change to registered phone-state listeners, and settle lets the
        // stop run.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        Screens.settle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void theFavoritesScreenReleasesItsMusicWhenDestroyed() {
        MyApplication.getInstance().getPreferences().edit().putString("favtItem", "[1]").commit();
        ActivityController<MyFavoriteActivity> controller = Robolectric.buildActivity(MyFavoriteActivity.class).setup();
        Screens.settle();
        controller.get().findViewById(R.id.volume_logo).performClick();
        MediaPlayer player = ReflectionHelpers.getField(controller.get(), "mp");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        // Taking the screen through pause, stop and destroy must leave the player in the released
        // state.
        controller.pause().stop().destroy();
        Screens.settle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
