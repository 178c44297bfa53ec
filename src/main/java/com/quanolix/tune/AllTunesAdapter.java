/*
 * Binds TuneManager's tunes to a ListView in reverse order and turns each row's buttons into
 * actions: play or stream, download, share, choose for the app, or set as ringtone or alarm.
 * getView reads images, play icons, texts, download icons and download flags from TuneManager by
 * tune index. The shared click listeners map the clicked row back to that index, change
 * TuneManager's state or start a task, and then most of them call refresh() so every row redraws
 * from the new state. Each action also reports to InterstitialAdManager.
 */
package com.quanolix.tune;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanolix.InterstitialAdManager;
import com.quanolix.MyApplication;
import com.quanolix.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows every tune newest-first. Row position p maps to tune index lastIndex - p in each of
 * TuneManager's parallel lists (tuneBitmaps, tuneInfos, playIcons, downloadIcons, downloaded), so
 * those lists must stay the same length.
 */
public class AllTunesAdapter extends BaseAdapter {

    /**
     * Only its size is used here, for getCount and lastIndex. The row images themselves are read
     * from TuneManager.tuneBitmaps by tune index. refresh() replaces this reference with that
     * list, so after the first refresh the row count follows TuneManager directly.
     */
    private ArrayList<Bitmap> bitmaps;
    private LayoutInflater inflater;
    /**
     * Used by every click listener to turn the clicked button's row back into a list position
     * through getPositionForView.
     */
    private ListView listView;
    /**
     * Highest tune index, size - 1. With 5 tunes it is 4, so row 0 shows tune 4 and row 4 shows
     * tune 0. It is 0 until refresh() or the first inflated row sets it.
     */
    private int lastIndex;
    /**
     * Supplies resources for the row images, the context for tasks, toasts and share intents, and
     * the tune dialog and ringtone actions.
     */
    private TuneActivity activity;
    private String logTag = this.getClass().getName();
    /**
     * Tune index of the last download started from this adapter, or -1 before any. A click on that
     * same index shows a toast instead of starting a second task, unless that download failed and
     * set the index's icon back to unlock.
     */
    private int downloadingPosition = -1;

    /**
     * The constructor does not set lastIndex. getView sets it when it inflates a row, and
     * refresh() sets it from TuneManager's list size.
     */
    public AllTunesAdapter(LayoutInflater inflater, ArrayList<Bitmap> bitmaps, ListView listView, TuneActivity activity) {
        super();
        this.bitmaps = bitmaps;
        this.inflater = inflater;
        this.listView = listView;
        this.activity = activity;
    }

    /**
     * lastIndex is recomputed before notifying so that getView and the click listeners map rows
     * against the new list size.
     */
    public void refresh() {
        this.bitmaps = TuneManager.getInstance().tuneBitmaps;
        this.lastIndex = bitmaps.size() - 1;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return bitmaps.size();
    }

    public Object getItem(int index) {
        return bitmaps.get(index);
    }

    /**
     * Rows themselves are not clickable. All interaction goes through the per-button listeners set
     * in getView.
     */
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * The id is the row position, not the tune index that the row shows.
     */
    public long getItemId(int position) {
        return position;
    }


    /**
     * Binds row position p to tune lastIndex - p. With 3 tunes, row 0 gets tune 2 and row 2 gets
     * tune 0. The image, icons, texts and visibility all come from TuneManager's lists at that one
     * index.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // Making Instance of the ViewHolder class
        TuneViewHolder holder;
        if (convertView == null) {
            // Inflate the row layout
            holder = new TuneViewHolder();
            convertView = inflater.inflate(R.layout.tunes_all_format, null);
            // Initialize TextView & ImageView
            holder.playImage = (ImageView) convertView.findViewById(R.id.playImage);
            holder.setAppTuneImage = (ImageView) convertView.findViewById(R.id.setAppTuneImg);
            holder.titleText = (TextView) convertView.findViewById(R.id.tuneTitle);
            holder.aboutText = (TextView) convertView.findViewById(R.id.tuneAbout);
            holder.timeText = (TextView) convertView.findViewById(R.id.tuneTime);
            holder.unlockImage = (ImageView) convertView.findViewById(R.id.tuneUnlockImg);
            holder.shareImage = (ImageView) convertView.findViewById(R.id.tuneShareImg);
            holder.ringtoneImage = (ImageView) convertView.findViewById(R.id.setRingtoneImg);
            holder.alarmImage = (ImageView) convertView.findViewById(R.id.setAlarmImg);
            holder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.bottomLayoutImg);
            holder.lineImage = (ImageView) convertView.findViewById(R.id.lineHorizontal);
            // The holder is kept on the row view so that reused rows skip the findViewById lookups
            // and go through the else branch.
            convertView.setTag(holder);
            // Also set here because the constructor leaves lastIndex at 0.
            lastIndex = bitmaps.size() - 1;
        } else {
            // Reusing the holder stored on the convertView
            holder = (TuneViewHolder) convertView.getTag();
        }

        // A missing index only logs here. A recycled row then keeps whatever it showed before.
        try {
            // The view id is the row position, matching getItemId rather than the tune index.
            convertView.setId(position);

            // Rows are listed in reverse order of the tune lists
            int tuneIndex = lastIndex - position;

            Drawable drawable;

            // Setting the background Image
            Bitmap bm = TuneManager.getInstance().tuneBitmaps.get(tuneIndex);

            // Screens 750 px wide or narrower get a 200x200 copy of the image, with aspect ratio
            // ignored. Wider screens use the bitmap unscaled.
            if (MyApplication.getInstance().getScreenWidth() <= 750) {
                // The small-screen branch allocates a new scaled bitmap on every bind. The
                // wide-screen branch wraps the stored bitmap as it is.
                Bitmap scaled = Bitmap.createScaledBitmap(TuneManager.getInstance().tuneBitmaps.get(tuneIndex), 200, 200, true);
                drawable = new BitmapDrawable(activity.getResources(), scaled);
            } else {
                drawable = new BitmapDrawable(activity.getResources(), bm);
            }
            holder.playImage.setBackground(drawable);
            // playIcons holds a drawable resource id per tune, and it is decoded again on every
            // bind.
            holder.playImage.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), TuneManager.getInstance().playIcons.get(tuneIndex)));

            // Each info entry is "title|about|time". The pipe is escaped because split() takes a
            // regex. A missing field shows empty.
            String[] infos = TuneManager.getInstance().tuneInfos.get(tuneIndex).split("\\|");
            // split always returns at least one element, so infos[0] exists even for an empty info
            // string. Only the later fields need the length checks.
            holder.titleText.setText(infos[0]);
            holder.aboutText.setText(infos.length > 1 ? infos[1] : "");
            holder.timeText.setText(infos.length > 2 ? infos[2] : "");

            // These listeners are shared by all rows. Each one finds its row through
            // getPositionForView on the button's parent and then applies the same reverse mapping.
            holder.playImage.setOnClickListener(playClickListener);
            holder.setAppTuneImage.setOnClickListener(setAppTuneListener);
            holder.shareImage.setOnClickListener(shareClickListener);
            holder.unlockImage.setOnClickListener(downloadClickListener);
            holder.ringtoneImage.setOnClickListener(ringtoneClickListener);
            holder.alarmImage.setOnClickListener(alarmClickListener);

// Showing the download or the share controls depending on the download state
            if (!TuneManager.getInstance().downloaded.get(tuneIndex)) {
                holder.unlockImage.setVisibility(View.VISIBLE);
                // downloadIcons holds a drawable id per tune. The download listener sets it to
                // downloading while a task runs, and the row shows whatever id is stored there.
                holder.unlockImage.setBackgroundResource(TuneManager.getInstance().downloadIcons.get(tuneIndex));
                holder.shareImage.setVisibility(View.GONE);
                holder.bottomLayout.setVisibility(View.GONE);
                holder.lineImage.setVisibility(View.GONE);
            } else {
                // A downloaded tune hides the download button and shows share, the bottom action
                // bar and the divider line, which hold the ringtone, alarm and app-tune controls.
                holder.unlockImage.setVisibility(View.GONE);
                holder.shareImage.setVisibility(View.VISIBLE);
                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.lineImage.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * When a different tune is clicked, the old tune's icon is reset to play and playback stops.
     * The new tune then shows stop if it is downloaded, or loading while a StreamTask fetches it.
     * With no network, playingIndex goes back to -1. Clicking the playing tune again only toggles
     * it.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View parent = (View) v.getParent();
            // getPositionForView gives the row's list position. The next line turns it into a tune
            // index in the same way getView does.
            int position = listView.getPositionForView(parent);

            // Example: with 5 tunes, lastIndex is 4, so a click on row 1 gives tune 3.
            position = lastIndex - position;

            if (position != TuneManager.getInstance().playingIndex) {
                // -1 means nothing is playing, and it must not be used as a list index.
                if (TuneManager.getInstance().playingIndex != -1)
                    TuneManager.getInstance().playIcons.set(TuneManager.getInstance().playingIndex, R.drawable.play);
                // Stopping sets mediaPlayer to null, so togglePlay below creates a fresh player
                // for the new tune's file instead of resuming the old one.
                TuneManager.getInstance().stopPlayback();
                // playingIndex is set before the network check, so StreamTask and later clicks see
                // the new tune. The no-network branch clears it back to -1.
                TuneManager.getInstance().playingIndex = position;
                if (TuneManager.getInstance().isDownloaded(position)) {
                    TuneManager.getInstance().playIcons.set(position, R.drawable.stop);
                    TuneManager.getInstance().togglePlay(position);

                    InterstitialAdManager.getInstance().onUserAction(false);
                } else {
                    if (MyApplication.getInstance().isNetworkAvailable()) {
                        TuneManager.getInstance().playIcons.set(position, R.drawable.loading);
                        // StreamTask gets only the index, and the loading icon set above stays
                        // until that task changes it.
                        StreamTask task = new StreamTask();
                        // The tune index is passed as a string. StreamTask parses it back to index
                        // playIcons.
                        task.execute(new String[]{"" + position});
                    } else {
                        MyApplication.getInstance().showNoInternetDialog(activity);
                        TuneManager.getInstance().playingIndex = -1;
                    }
                }
            } else {
                // On the same tune, togglePlay pauses or resumes the existing player and flips its
                // icon between play and stop.
                TuneManager.getInstance().togglePlay(position);
            }

            // Redraws all rows so the icon changes show.
            refresh();
            Log.d(logTag, "" + TuneManager.getInstance().playIcons.size());
        }
    };

    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Offline clicks show the dialog and return without starting anything or reporting
                // a user action.
                if (MyApplication.getInstance().isNetworkAvailable()) {
                    View parent = (View) v.getParent();
                    int position = listView.getPositionForView(parent);
                    position = lastIndex - position;

                    // Example: after tune 3 starts, a second click on 3 gives the toast. A click
                    // on 2 starts another task and moves downloadingPosition to 2, so a later
                    // click on 3 passes this check again.
                    if (position != downloadingPosition || TuneManager.getInstance().downloadIcons.get(position) == R.drawable.unlock) {
                        downloadingPosition = position;
                        TuneDownloadTask task = new TuneDownloadTask(activity);
                        // The icon is only updated when the list has an entry for this index.
                        if (TuneManager.getInstance().downloadIcons.size() > position)
                            TuneManager.getInstance().downloadIcons.set(position, R.drawable.downloading);
                        // The arguments are the tune index and the target file <storage
                        // root><tuneFolder>/<i>/<i>.mp3. For index 3 that is .../3/3.mp3.
                        // tuneFolder is appended directly after the root.
                        task.execute(new String[]{position + "", Environment.getExternalStorageDirectory() + TuneManager.getInstance().tuneFolder + "/" + position + "/" + position + ".mp3"});

                        // Redraws at once so the downloading icon shows while the task runs.
                        refresh();
                    } else {
                        Toast.makeText(activity, "It's downloading...", Toast.LENGTH_SHORT).show();
                    }

                    InterstitialAdManager.getInstance().onUserAction(false);
                } else {
                    MyApplication.getInstance().showNoInternetDialog(activity);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener setAppTuneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View parent = (View) v.getParent();
            int position = listView.getPositionForView(parent);
            // Only the reverse mapping is applied. The dialog receives the tune index as a string.
            position = lastIndex - position;

            // true selects the tune-list variant of the dialog. PlannerAdapter passes false with a
            // planner row position.
            activity.showTuneDialog(position + "", true);
            InterstitialAdManager.getInstance().onUserAction(false);
        }
    };

    private View.OnClickListener ringtoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View parent = (View) v.getParent();
            int position = listView.getPositionForView(parent);
            position = lastIndex - position;
            Log.d(logTag, "OnClickListener: " + position);

            // The only difference from alarmClickListener is the RingtoneManager type passed to
            // the activity.
            activity.setRingtone(position, RingtoneManager.TYPE_RINGTONE);

            InterstitialAdManager.getInstance().onUserAction(false);
        }
    };

    private View.OnClickListener alarmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View parent = (View) v.getParent();
            int position = listView.getPositionForView(parent);
            position = lastIndex - position;
            activity.setRingtone(position, RingtoneManager.TYPE_ALARM);
            InterstitialAdManager.getInstance().onUserAction(false);
        }
    };
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View parent = (View) v.getParent();
            int position = listView.getPositionForView(parent);
            position = lastIndex - position;
            // This is the same path the download task writes to. Nothing is shared until that file
            // exists.
            File audioFile = new File(Environment.getExternalStorageDirectory() + TuneManager.getInstance().tuneFolder + "/" + position, position + ".mp3");
            Uri audioUri;

            if (audioFile.exists()) {
                // From Android N on, a file URI handed to another app throws, so a content URI is
                // built through the FileProvider whose authority is the package name plus
                // ".provider". That authority has to match the provider the app declares.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    audioUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", audioFile);
                } else {
                    // Older versions share a plain file URI built from the absolute path.
                    audioUri = Uri.fromFile(new File(audioFile.getAbsolutePath()));
                }
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, audioUri);
                // The wildcard type lets any app that accepts audio appear in the chooser.
                share.setType("audio/*");

                // Lets the receiving app read the content URI.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(share, "Share audio File"));
            }

            // The ad manager counts the action even when no file was shared.
            InterstitialAdManager.getInstance().onUserAction(false);
        }
    };

    /**
     * Caches one inflated row's views. There is one holder per inflated row, stored as that row's
     * tag.
     */
    static class TuneViewHolder {
        ImageView playImage, setAppTuneImage, shareImage, ringtoneImage, alarmImage, unlockImage, lineImage;
        TextView titleText, timeText, aboutText;
        LinearLayout bottomLayout;
    }

}
