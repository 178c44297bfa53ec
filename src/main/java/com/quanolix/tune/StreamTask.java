/*
 * Streams one tune on an AsyncTask: onPreExecute fetches the TuneManager singleton, and
 * doInBackground builds a MediaPlayer for the given tune id, stores it in the manager's shared
 * mediaPlayer field and starts asynchronous preparation. When preparation ends, the player starts
 * and that tune's icon becomes stop. On completion the player is reset, the play icon is restored
 * and playingIndex is cleared. Both callbacks refresh the activity's tune list adapter.
 */
package com.quanolix.tune;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;

import com.quanolix.R;

public class StreamTask extends AsyncTask {
    private TuneManager manager;
    private boolean active = true;
    /**
     * Must parse as an int, since both callbacks turn it into an index into playIcons.
     */
    private String currentId = "1";

    protected Boolean streamTrack(String... params) {
        Boolean prepared = false;
        try {
            currentId = params[0];
            // The id names both the folder and the file, so id 3 ends in /tunes/3/3.mp3.
            String trackUrl = "https://audio-host.example/tunes/" + currentId + "/" + currentId + ".mp3";
            manager.mediaPlayer = new MediaPlayer();

            manager.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            manager.mediaPlayer.setDataSource(trackUrl);

            manager.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.stop();
                    mp.reset();

                    int position = Integer.parseInt(currentId);
                    manager.playIcons.set(position, R.drawable.play);
                    manager.playingIndex = -1;
                    manager.getActivity().allTunesAdapter.notifyDataSetChanged();
                }
            });

            manager.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Checks the shared field, so start is skipped when it has been cleared or
                    // taken by a later tune before preparation finished.
                    if (manager.mediaPlayer == mp) {
                        mp.start();
                        int position = Integer.parseInt(currentId);
                        manager.playIcons.set(position, R.drawable.stop);
                        manager.getActivity().allTunesAdapter.notifyDataSetChanged();
                    }
                }
            });

            manager.mediaPlayer.prepareAsync();
            // True here only means preparation was queued; it does not mean the stream is ready.
            prepared = true;

        } catch (Exception e) {
            Log.e("MyAudioStreamingApp", e.getMessage());
            prepared = false;
        }

        return prepared;
    }

    protected void finishTask(Boolean result) {
        super.onPostExecute(result);
        active = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        manager = TuneManager.getInstance();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return streamTrack((String[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        finishTask((Boolean) o);
    }
}
