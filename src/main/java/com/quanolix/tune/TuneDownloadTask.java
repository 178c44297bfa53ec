/*
 * Downloads one tune's mp3 on a background thread into a local file, then refreshes the activity's
 * all-tunes list on the main thread. execute takes two strings, the tune id and the destination
 * path. Success marks the id in TuneManager.downloaded; failure resets its icon and deletes the
 * file. The result is always null.
 */
package com.quanolix.tune;

import android.os.AsyncTask;
import android.util.Log;

import com.quanolix.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Raw AsyncTask, so the typed helpers below cast the Object arrays passed in.
 */
public class TuneDownloadTask extends AsyncTask {
    private TuneActivity activity;
    private int tuneId;

    public TuneDownloadTask(TuneActivity activity) {
        this.activity = activity;
    }

    /* path[0] is the tune id, path[1] the local file to write to */
    protected String downloadTune(String... path) {
        try {
            tuneId = Integer.parseInt(path[0]);
            // The id is used both as the folder and as the file name of the remote path.
            URL url = new URL("https://files.example/tunes/" + tuneId + "/" + tuneId + ".mp3");

            URLConnection connection = url.openConnection();
            connection.connect();
            connection.getContentLength();

            InputStream input = new BufferedInputStream(url.openStream());
            OutputStream output = new FileOutputStream(path[1]);

            byte data[] = new byte[1024];
            int count;
            // Copies 1 KB at a time until read returns -1 at the end of the stream.
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
            // downloaded is indexed by tune id, so it must already have an entry at tuneId.
            TuneManager.getInstance().downloaded.set(tuneId, true);
        } catch (Exception e) {
            // On any failure the tune's icon is set to the unlock drawable and a partly written file
            // is removed. tuneId keeps whatever value it last had.
            TuneManager.getInstance().downloadIcons.set(tuneId, R.drawable.unlock);
            new File(path[1]).delete();
            Log.d("", "Exception: " + e);
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return downloadTune((String[]) objects);
    }

    protected void finishDownload(String downloadStatus) {
        super.onPostExecute(downloadStatus);
        // Runs on the main thread and needs allTunesAdapter, which exists only once the all-tunes
        // page has been built.
        activity.allTunesAdapter.refresh();
    }

    @Override
    protected void onPostExecute(Object result) {
        finishDownload((String) result);
    }

    protected void publishTuneProgress(Integer... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        publishTuneProgress((Integer[]) values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
