/*
 * Singleton store for the tunes, kept in parallel lists indexed by tune id, with files under the
 * tune folder on external storage. storeTune writes a tune's image and text, and loadTune reads
 * them back and appends one entry each to tuneBitmaps, tuneInfos and downloaded. playIcons and
 * downloadIcons are filled and changed by callers. One MediaPlayer plays the tune at playingIndex:
 * togglePlay creates it, stopPlayback releases it, and both update playIcons. The class also reads
 * and writes per-day planner tunes in preferences, sets ringtones and posts the catalog
 * notification. setContext must be called before setRingtone or updatePlayback.
 */
package com.quanolix.tune;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.SparseIntArray;
import android.widget.Toast;

import com.quanolix.MyApplication;
import com.quanolix.R;
import com.quanolix.RecieveBroastCast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds the tunes: their images, "title|about|time" texts, download state and icons, in parallel
 * lists indexed by tune id. Each tune is stored as <external storage><tuneFolder>/<id>/<id>.png,
 * .txt and, once downloaded, .mp3. Also plays tunes, keeps the day planner and posts the catalog
 * notification.
 */
public class TuneManager {

    /**
     * Created by the first getInstance call and never reset by the code shown.
     */
    private static TuneManager instance;
    private final String logTag = getClass().getName();

    public ArrayList<Bitmap> tuneBitmaps = new ArrayList<>();
    public ArrayList<String> tuneInfos = new ArrayList<>();
    /**
     * Entry i is true when tune i's .mp3 existed at the moment loadTune ran.
     */
    public ArrayList<Boolean> downloaded = new ArrayList<>();
    /** Drawable ids of each tune's play button and download button. */
    public ArrayList<Integer> playIcons = new ArrayList<>();
    public ArrayList<Integer> downloadIcons = new ArrayList<>();
    /**
     * Null when nothing is loaded. togglePlay creates it, and stopPlayback releases it and sets it
     * back to null.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Appended directly to the storage root, so it has to begin with a slash.
     */
    public String tuneFolder = "/QuanolixTunes";
    /** The next tune to fetch from the server. */
    public int downloadIndex;
    /** The tune whose button shows stop or loading, or -1. */
    public int playingIndex = -1;
    /** Calendar.DAY_OF_WEEK (1 is Sunday) to the planner's day, "0" being Monday. */
    public SparseIntArray dayTunes = new SparseIntArray();
    /** The catalog notification: its file and image on the server and under tuneFolder. */
    public String fileName = "notification.txt";
    public String imageName = "notification.png";
    /** Days after the first catalog walk before the notification is checked. */
    public int updateDays = 1;
    private Context context;
    private TuneActivity activity;

    public static TuneManager getInstance() {
        if (instance == null) {
            instance = new TuneManager();
        }
        return instance;
    }

    private TuneManager() {
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            // Sunday (1) gives (1 + 5) % 7 = 6, Monday (2) gives 0, and Saturday (7) gives 5, so
            // the planner's days run from Monday at 0 to Sunday at 6.
            dayTunes.put(day, (day + 5) % 7);
        }
    }

    public void setContext(Context context) {
        this.context = context;
        // Only a TuneActivity sets activity. Any other context changes context but keeps the
        // previous activity.
        if (context instanceof TuneActivity) {
            activity = (TuneActivity) context;
        }
    }

    public TuneActivity getActivity() {
        return activity;
    }

    private File tuneFile(String id, String extension) {
        // Example: id "3" with ".png" gives <storage root>/QuanolixTunes/3/3.png.
        return new File(Environment.getExternalStorageDirectory() + tuneFolder + "/" + id, id + extension);
    }

    /** @return the tune planned for the day ("0" is Monday), or -1 */
    public int getDayTune(String day) {
        // Stored in MyApplication's preferences under "day_tune_<day>", so day "0" reads
        // day_tune_0.
        return MyApplication.getInstance().getPreferences().getInt("day_tune_" + day, -1);
    }

    public void saveDayTune(String day, int tune) {
        MyApplication.getInstance().getEditor().putInt("day_tune_" + day, tune).commit();
    }

    public boolean hasTune(String id, Bitmap bitmap) {
        // Only the id is compared: a tune counts as held when its id is below the number of loaded
        // tunes. With 5 loaded, "4" gives true and "5" gives false. This matches the list index
        // only when tunes are loaded in id order from 0.
        return Integer.parseInt(id) < tuneBitmaps.size();
    }

    /** Stores the tune's image, and its text when there is one. */
    public void storeTune(Bitmap bitmap, String id, String info) {
        try {
            File image = tuneFile(id, ".png");
            // Creates the tune's own folder first. The .txt is written only for non-empty info,
            // and loadTune then reads an empty text.
            image.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(image);
            // For PNG the quality argument has no effect because the format is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            if (info.length() > 0) {
                FileWriter writer = new FileWriter(tuneFile(id, ".txt"));
                writer.write(info);
                writer.close();
            }
        } catch (Exception e) {
            Log.e(logTag, "storeTune Exception: " + e);
        }
    }

    /** Adds a stored tune to the lists; false when it is not stored. */
    public boolean loadTune(String id) {
        try {
            File image = tuneFile(id, ".png");
            // A missing or undecodable image returns false before any list changes.
            Bitmap bitmap = image.exists() ? BitmapFactory.decodeFile(image.getPath()) : null;
            if (bitmap == null) {
                return false;
            }
            StringBuilder info = new StringBuilder();
            File text = tuneFile(id, ".txt");
            if (text.exists()) {
                BufferedReader reader = new BufferedReader(new FileReader(text));
                String line;
                // readLine drops line breaks, so a multi-line text is joined without separators
                // and then trimmed.
                while ((line = reader.readLine()) != null) {
                    info.append(line);
                }
                reader.close();
            }
            // The three appends run only after every read has succeeded, so one call adds either
            // one entry to each of these lists or none.
            tuneBitmaps.add(bitmap);
            tuneInfos.add(info.toString().trim());
            downloaded.add(tuneFile(id, ".mp3").exists());
            return true;
        } catch (Exception e) {
            Log.e(logTag, "loadTune Exception: " + e);
            return false;
        }
    }

    public boolean isDownloaded(int position) {
        return downloaded.get(position);
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            try {
                // stop can throw in some player states. The error is only logged, and release
                // still runs.
                mediaPlayer.stop();
            } catch (Exception e) {
                Log.e(logTag, "stopPlayback Exception: " + e);
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /** Plays the stored tune when nothing is loaded, else pauses or resumes. */
    public void togglePlay(int position) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                // The tune's .mp3 is prepared synchronously. A failure only logs and leaves this
                // tune's icon unchanged.
                mediaPlayer.setDataSource(tuneFile("" + position, ".mp3").getAbsolutePath());
                mediaPlayer.prepare();
                mediaPlayer.start();
                playIcons.set(position, R.drawable.stop);
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playIcons.set(position, R.drawable.play);
            } else {
                mediaPlayer.start();
                playIcons.set(position, R.drawable.stop);
            }
        } catch (Exception e) {
            Log.e(logTag, "togglePlay Exception: " + e);
        }
    }

    /** Shows play on the playing tune when its player was paused while away. */
    public void updatePlayback(int position) {
        // Acts only when a tune is marked playing and its player exists but is not playing,
        // whether paused or finished. The activity has to be set, since its adapter is notified.
        if (position != -1 && mediaPlayer != null && !mediaPlayer.isPlaying()) {
            playIcons.set(position, R.drawable.play);
            activity.allTunesAdapter.notifyDataSetChanged();
        }
    }

    public void release() {
        stopPlayback();
        // playingIndex itself is left unchanged, and only its icon is reset.
        if (playingIndex != -1) {
            playIcons.set(playingIndex, R.drawable.play);
        }
        activity = null;
    }

    /** Sets the stored tune as the default sound of the RingtoneManager type. */
    public void setRingtone(int tuneId, int type) {
        File file = tuneFile("" + tuneId, ".mp3");
        // Nothing happens, and no toast shows, when the tune has no .mp3.
        if (file.exists()) {
            RingtoneManager.setActualDefaultRingtoneUri(context, type, Uri.fromFile(file));
            Toast.makeText(context, type == RingtoneManager.TYPE_ALARM ? "Alarm tune set" : "Ringtone set", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the catalog notification "version|title|text|launchplaystore" with its image. A tap
     * sends RecieveBroastCast the "Clicked" broadcast.
     */
    public void saveNotification(Context context, Bitmap bitmap, String info) {
        // info must hold at least four fields, and fields[0] is not read here. Example: "2|New
        // tunes|Ten added|true" gives the title New tunes, the text Ten added and launchplaystore
        // true.
        String[] fields = info.split("\\|");
        Intent clicked = new Intent(context, RecieveBroastCast.class).setAction("Clicked")
                .putExtra("launchplaystore", Boolean.parseBoolean(fields[3].trim()));
        // With request code 2 and FLAG_UPDATE_CURRENT each post reuses one PendingIntent and
        // replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2, clicked, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels are needed from Android O on. Creating an existing channel id again does not
        // add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("CHANNEL_ID", "Quanolix",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = new NotificationCompat.Builder(context, "CHANNEL_ID")
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(fields[1])
                .setContentText(fields[2])
                .setLargeIcon(bitmap)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        // Using the fixed id 2 means a new catalog notification replaces the previous one instead
        // of stacking.
        notificationManager.notify(2, notification);
    }
}
