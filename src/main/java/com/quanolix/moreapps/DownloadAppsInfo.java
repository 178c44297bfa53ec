/*
 * Runs a started background service that walks a remote catalog of app categories, fetches each
 * app's icon and "name|package" text over HTTPS, stores them in MoreAppsDatabase and appends them
 * to the shared MoreAppsMenu lists. onCreate builds the worker thread and onStartCommand starts
 * it. The worker loads saved data, then for each category resumes at the stored app count and
 * fetches img<n>.png and txt<n>.txt with rising n until an image fails. Categories beyond the
 * loaded ones are fetched as cattext<n>.txt, and most failures there end the worker. After each
 * category, checkNotification runs once enough days have passed. All methods share progress
 * through categoryPath, categoryIndex, appIndex, retryCount and the two loop flags.
 */
package com.quanolix.moreapps;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.quanolix.MyApplication;
import com.quanolix.tune.TuneManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class DownloadAppsInfo  extends Service {

    private final String logTag = this.getClass().getName();

    /**
     * Set to null by onDestroy. It is volatile so the worker, which checks it after each download
     * pass, sees the change and stops.
     */
    private volatile Thread workerThread;
    private Handler mainHandler;

    private MoreAppsDatabase appsDatabase;
    private MoreAppsMenu appsCatalog;
    private TuneManager tuneManager;

    /**
     * Base URL of the current category, ending in '/'. The img and txt resource names are appended
     * to it. Both the worker and downloadCategory write it.
     */
    private String categoryPath = "";
    final String categoryBaseUrl = "https://files.example/apps-catalog/";
    String notificationBaseUrl = "https://files.example/apps-catalog-plus/Notifications/";

    /**
     * downloadOk false ends the per-category download loop; running false ends the worker's outer
     * loop.
     */
    private boolean downloadOk = true;
    private boolean running = true;
    /**
     * categoryIndex is incremented before a category's apps are fetched, so during those downloads
     * it is one-based. appIndex is the next app number in the category. retryCount is reset only
     * when a category starts, so each category allows at most two timeout retries across all its
     * image and text downloads.
     */
    private int categoryIndex=0,appIndex=0,retryCount;

    /**
     * Each download method builds this lazily with default key and trust managers, and all of them
     * share it. After an unexpected exception it is set back to null so the next call rebuilds it.
     */
    private SSLContext sslContext = null;

    /**
     * Returns the decoded icon at categoryPath + "img" + appId + ".png", or null on any failure;
     * the worker treats null as the end of the category. For example, appId 4 with path ".../c/"
     * fetches ".../c/img4.png".
     */
    private Bitmap downloadImage(int appId) {
        String url = "";

        try {

            if (sslContext == null) {
                try {
                    sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, null, null);
                } catch (NoSuchAlgorithmException e) {
                    downloadOk = false;
                    e.printStackTrace();
                } catch (KeyManagementException e) {
                    downloadOk = false;
                    e.printStackTrace();
                }
            }

            url = categoryPath 	+ "img" + appId + ".png";
            HttpsURLConnection  con = (HttpsURLConnection ) new URL(url).openConnection();

            con.setSSLSocketFactory(sslContext.getSocketFactory());

            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.connect();

            // The whole body is buffered before decoding. decodeByteArray returns null for bytes
            // that are not an image, which also ends the category.
            byte[] imageBytes = readAllBytes(con.getInputStream());
            con.disconnect();
            return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        }

        catch (SocketTimeoutException ste) {
            Log.d(logTag,"TimeoutException image downloading: " + url);
            // A timeout leaves downloadOk untouched. The retry passes appIndex, which equals appId
            // for the worker's calls. Once the count reaches 3 this falls through and returns
            // null.
            retryCount++;
            if (retryCount < 3) {
                return downloadImage(appIndex);
            }
        }
        catch (MalformedURLException malformedUrlException) {
            downloadOk = false;
            malformedUrlException.printStackTrace();
        } catch (IOException ioException) {
            downloadOk = false;
            ioException.printStackTrace();
        } catch (OutOfMemoryError outOfMemoryError) {
            downloadOk = false;
            outOfMemoryError.printStackTrace();
        } catch (Exception e) {
            downloadOk = false;
            Log.e(logTag,"Exception downloadImage:" + e);
            // Dropping the context makes the next download create a new one.
            sslContext = null;
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the worker but does not start it; onStartCommand does that.
     */
    private void createWorkerThread() {

        workerThread = new Thread(new Runnable() {

            int size;

            @Override
            public void run() {
                try {
                    appsDatabase = MoreAppsDatabase.getInstance(DownloadAppsInfo.this);
                    // loadData runs before size is read, and size then stays fixed for the
                    // thread's life. Indices past it are therefore always downloaded.
                    appsDatabase.loadData();

                    size = appsCatalog.categoryNames.size();
                    Log.d(logTag,"DailyApps Total Category: " + size);
                    while (running) {

                        // Known categories only need their base path derived from the stored name.
                        // For example, "Games | h/c1/list.txt" gives "h/c1/". Any later index is
                        // downloaded instead, which also sets categoryPath.
                        if (categoryIndex < size && size != 0) {

                            categoryPath = appsCatalog.categoryNames.get(categoryIndex);
                            categoryPath = categoryPath.substring	(appsCatalog.categoryNames.get(categoryIndex).indexOf("|") + 1).trim();
                            categoryPath = categoryPath.substring(0, categoryPath.lastIndexOf("/") + 1);
                        } else {
                            downloadCategory("cattext" + categoryIndex);
                        }

                        // Resumes at the stored count so stored app numbers are not fetched again.
                        // A category without a count starts at 0, and downloadAppData later
                        // overwrites that 0 entry.
                        if (categoryIndex < appsCatalog.categoryCounts.size()) {
                            appIndex = appsCatalog.categoryCounts.get(categoryIndex);
                        } else {
                            appsCatalog.categoryCounts.add(categoryIndex, 0);
                            appIndex = 0;
                        }
                        // Incremented before any download, so downloadAppData stores the one-based
                        // number and uses categoryIndex - 1 for list slots.
                        categoryIndex++;

                        Log.d(logTag,"DailyApps cate_position: No Of Apps " + categoryIndex + " : " + appIndex);
                        // Each category gets a fresh download loop and a fresh timeout budget.
                        downloadOk = true;
                        retryCount = 0;
                        // Each pass handles one app. appIndex advances only inside downloadAppData
                        // after an insert, so a failed text download leaves the same number for
                        // the next pass.
                        while (downloadOk && running) {
                            Bitmap bitmap = downloadImage(appIndex);
                            if (bitmap != null) {
                                downloadAppData(bitmap, "txt" + appIndex);
                                Log.d(logTag,"DailyApps isDownloadingApps: " + appIndex);
                                // Waits one second between apps.
                                sleep(1000);
                            } else {
                                downloadOk = false;
                                // The first failed image with no stored reference saves the
                                // current time as the start point for dayDiff.
                                if (MyApplication.getInstance().getDailyUpdateTime() == 0) {
                                    MyApplication.getInstance().setDailyUpdateTime((new Date()).getTime());
                                }

                                // Counts whole days since that reference. A reference 50 hours old
                                // gives 2, so with updateDays 2 the notification check runs.
                                long dayDiff = (TimeUnit.MILLISECONDS.toDays(((new Date()).getTime() - MyApplication.getInstance().getDailyUpdateTime())));
                                Log.d(logTag, "dayDiff: " + dayDiff);
                                if (tuneManager.updateDays <= dayDiff)
                                    checkNotification();
                            }

                            // Checked after each pass, so the thread finishes its current download
                            // and then leaves both loops.
                            if (workerThread == null) {
                                running = false;
                                downloadOk = false;
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any uncaught exception ends the thread. The context is dropped so its next
                    // use rebuilds it.
                    sslContext = null;
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * An interruption only cuts the pause short; it is logged and the caller continues.
     */
    private void sleep(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException interruptedException) {
            Log.d(logTag,""+interruptedException);
        }
    }
    /**
     * Fetches categoryPath + resource + ".txt", expected as "name|package" in UTF-8.
     */
    private void downloadAppData(final Bitmap bitmap, final String resource) {
        // Creates the shared TLS context on first use.
        if (sslContext == null) {
            try {
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, null, null);
            } catch (NoSuchAlgorithmException e) {
                downloadOk = false;
                e.printStackTrace();
            } catch (KeyManagementException e) {
                downloadOk = false;
                e.printStackTrace();
            }
        }

        try {

            HttpsURLConnection  con = (HttpsURLConnection ) new URL(categoryPath + resource + ".txt").openConnection();

            con.setSSLSocketFactory(sslContext.getSocketFactory());

            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.connect();

            InputStreamReader inputStream = new InputStreamReader(con.getInputStream(), "UTF-8");
            StringBuilder stringBuilder = new StringBuilder();
            // Reads the body one char at a time until end of stream. Any trailing newline is kept,
            // and the trims below remove it from the name and package.
            for(int i = 0; (i = inputStream.read()) != -1; ) {
                stringBuilder.append((char) i);
            }
            inputStream.close();
            con.disconnect();
            String info = stringBuilder.toString();

            // Stored under the one-based category number as text, e.g. "3" while the third
            // category is being fetched.
            appsDatabase.insertApp(categoryIndex + "", info, bitmap);

            // Pre-increment: storing app 0 saves count 1, and appIndex now names the next image to
            // fetch.
            appsDatabase.updateAppCount(++appIndex, categoryIndex);

            // The package is the text after the first '|'. For "Chess | com.x.chess" it is
            // "com.x.chess", and the name below is "Chess".
            String appPackageName = info.substring(info.indexOf("|") + 1).trim();

            // The count includes this app's own entry, as the stored count that loadData reads does.
            appsCatalog.categoryCounts.set((categoryIndex - 1), appIndex);
            // The entry for this app's own package stays in the database but out of the menu
            // lists; besides the count above, only its zero-based category is recorded.
            if (!appPackageName.contains(getPackageName())) {
                appsCatalog.names.add(info.substring(0, info.indexOf("|")).trim());
                appsCatalog.icons.add(bitmap);
                // categoryIds gets the one-based category number, while categoryCounts and
                // selectedId use zero-based slots.
                appsCatalog.categoryIds.add(categoryIndex);
                appsCatalog.marketIds.add(appPackageName);
                Log.d(logTag, "Cate Index: " + categoryIndex + ", " + appIndex);
            } else {
                appsCatalog.selectedId = categoryIndex - 1;
            }

            Log.e(logTag,info);
        }
        catch (SocketTimeoutException ste) {
            Log.d(logTag,"TimeoutException AppData downloading: " + resource);
            // Retries the same resource because appIndex has not advanced. From the third timeout
            // on, the failure is dropped with downloadOk still true, so the worker fetches the
            // same image again.
            retryCount++;
            if (retryCount < 3) {
                downloadAppData(bitmap, "txt" + appIndex);
            }
        } catch (MalformedURLException malformedUrlException) {
            downloadOk = false;
            malformedUrlException.printStackTrace();
        } catch (IOException ioException) {
            downloadOk = false;
            ioException.printStackTrace();
        } catch (Exception e) {
            downloadOk = false;
            // Dropping the context makes the next download rebuild it.
            sslContext = null;
            e.printStackTrace();
        }
    }

    // downloads the info of the given category and takes its base path from it
    private void downloadCategory(String category) {
        if (sslContext == null) {
            try {
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, null, null);
            } catch (NoSuchAlgorithmException e) {
                running = false;
                e.printStackTrace();
            } catch (KeyManagementException e) {
                running = false;
                e.printStackTrace();
            }
        }

        try {
            // No timeouts are set, so the connection defaults apply. The name is "cattext" plus
            // the zero-based index, e.g. "cattext5.txt" for the sixth category.
            HttpsURLConnection con = (HttpsURLConnection) new URL(categoryBaseUrl + category + ".txt").openConnection();
            con.setSSLSocketFactory(sslContext.getSocketFactory());
            con.connect();

            InputStreamReader inputStream = new InputStreamReader(con.getInputStream(), "UTF-8");
            StringBuilder stringBuilder = new StringBuilder();

            for(int i = 0; (i = inputStream.read()) != -1;) {
                stringBuilder.append((char) i);
            }
            inputStream.close();
            con.disconnect();

            String info = stringBuilder.toString();

            // The raw "name|path" text is stored and appended to categoryNames, the same form the
            // worker parses for known categories.
            appsDatabase.insertCategory(info);

            appsCatalog.categoryNames.add(info);
            // the text after '|' up to its last '/' is the category's base path
            categoryPath = info.substring(info.indexOf("|") + 1).trim();
            categoryPath = categoryPath.substring(0, categoryPath.lastIndexOf("/") + 1);
            Log.e(logTag,info);
        }
        catch (OutOfMemoryError outOfMemoryError) {
            // Out of memory stops only this category's downloads. The other failures set running
            // false, so with a missing category file the worker skips the app loop and exits.
            downloadOk = false;
            outOfMemoryError.printStackTrace();
        }  catch (MalformedURLException malformedUrlException) {
            running = false;
            malformedUrlException.printStackTrace();
        } catch (IOException ioException) {
            running = false;
            ioException.printStackTrace();
        } catch (Exception e) {
            running = false;
            sslContext = null;
            e.printStackTrace();
        }

    }

    /**
     * Copies the stream in 1024-byte chunks until end of stream. The stream is left open.
     */
    private byte[] readAllBytes(InputStream inputStream) throws IOException {
        final int bufLen = 1024;
        byte[] buf = new byte[bufLen];
        int readLen;

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        while ((readLen = inputStream.read(buf, 0, bufLen)) != -1)
            outputStream.write(buf, 0, readLen);
        outputStream.flush();
        return outputStream.toByteArray();
    }

    /**
     * Fetches the notification config. Only when its first '|' field differs from the saved copy
     * does it download the image, save it, pass both on to tuneManager and save the config.
     */
    private void checkNotification() {
        String url = "";

        try {

            if (sslContext == null) {
                try {
                    sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, null, null);
                } catch (NoSuchAlgorithmException e) {
                    downloadOk = false;
                    e.printStackTrace();
                } catch (KeyManagementException e) {
                    downloadOk = false;
                    e.printStackTrace();
                }
            }

            // The config file name and the image name both come from tuneManager; the config is
            // read as UTF-8 text.
            HttpsURLConnection  con = (HttpsURLConnection ) new URL(notificationBaseUrl + tuneManager.fileName).openConnection();

            con.setSSLSocketFactory(sslContext.getSocketFactory());

            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.connect();

            InputStreamReader inputStream = new InputStreamReader(con.getInputStream(), "UTF-8");
            StringBuilder stringBuilder = new StringBuilder();
            for(int i = 0; (i = inputStream.read()) != -1; ) {
                stringBuilder.append((char) i);
            }
            inputStream.close();
            con.disconnect();
            String info = stringBuilder.toString();
            if (!isSameAsSaved(info)) {
                url = notificationBaseUrl + tuneManager.imageName;
                HttpsURLConnection  notifyCon = (HttpsURLConnection ) new URL(url).openConnection();

                notifyCon.setSSLSocketFactory(sslContext.getSocketFactory());

                // The image gets 30-second timeouts, three times those used for the config.
                notifyCon.setConnectTimeout(30000);
                notifyCon.setReadTimeout(30000);
                notifyCon.connect();
                InputStream notifyInputStream = notifyCon.getInputStream();
                byte[] bytes = readAllBytes(notifyInputStream);
                notifyInputStream.close();
                notifyCon.disconnect();
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                saveBitmap(bitmap);
                tuneManager.saveNotification(this, bitmap, info);
                // The new content is saved only now, so a config whose image could not be had is
                // still new at the next check.
                File tuneCfgFile = new File(Environment.getExternalStorageDirectory() + tuneManager.tuneFolder, tuneManager.fileName);
                // saveBitmap has just created the tuneFolder directory, so the file can be created
                // there. FileWriter replaces any earlier content.
                tuneCfgFile.createNewFile();
                BufferedWriter buf = new BufferedWriter(new FileWriter(tuneCfgFile));
                buf.write(info);
                buf.close();
            }

        }

        catch (SocketTimeoutException ste) {
            // A timeout changes no flags and saves nothing, so the next call tries again.
            Log.d(logTag,"SocketTimeoutException image downloading: " + url);
        }
        catch (MalformedURLException malformedUrlException) {
            downloadOk = false;
            Log.e(logTag,"MalformedURLException downloadImage:" + malformedUrlException);
            malformedUrlException.printStackTrace();
        } catch (IOException ioException) {
            downloadOk = false;
            Log.e(logTag,"IOException downloadImage:" + ioException);
            ioException.printStackTrace();
        } catch (OutOfMemoryError outOfMemoryError) {
            downloadOk = false;
            Log.e(logTag,"OutOfMemoryError downloadImage:" + outOfMemoryError);
            outOfMemoryError.printStackTrace();
        } catch (Exception e) {
            downloadOk = false;
            Log.e(logTag,"Exception downloadImage:" + e);
            sslContext = null;
            e.printStackTrace();
        } catch (Throwable e){
            Log.d(logTag,"Throwable downloadImage:" + e);
            e.printStackTrace();
        }
    }

    /**
     * Compares the text before the first '|' of the new content with that of the saved config, so
     * "7|..." against a saved "6|..." gives false. With no saved file, the default's first field
     * "0" is used. The file's lines are joined without separators.
     */
    private boolean isSameAsSaved(String content) {
        try {
            String savedContent = "0|0|0|0";
            File tuneCfgFile = new File(Environment.getExternalStorageDirectory() + tuneManager.tuneFolder, tuneManager.fileName);
            if (tuneCfgFile.exists()) {
                BufferedReader br = new BufferedReader(new FileReader(tuneCfgFile));
                StringBuilder text = new StringBuilder("");
                String line;
                while ((line = br.readLine()) != null) {
                    text.append(line);
                }
                br.close();

                Log.d(logTag,text.toString());
                savedContent = text.toString();
            }

            String newVersion = content.substring(0, content.indexOf("|")).trim();
            String savedVersion = savedContent.substring(0, savedContent.indexOf("|")).trim();
            return newVersion.equals(savedVersion);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the bitmap as PNG to imageName in tuneFolder under external storage, creating the
     * folder first. Errors are only logged, and the stream is closed in every case.
     */
    public void saveBitmap(Bitmap bitmap) {

        FileOutputStream fOut = null;
        try {
            File imageFile = new File(Environment.getExternalStorageDirectory() + tuneManager.tuneFolder, tuneManager.imageName);
            if (!imageFile.getParentFile().exists()) {
                imageFile.getParentFile().mkdirs();
            }
            fOut = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding returns null.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Both singletons are set before the worker exists, since it reads appsCatalog and
            // tuneManager.
            tuneManager = TuneManager.getInstance();
            appsCatalog = MoreAppsMenu.getInstance();
            createWorkerThread(); // create the worker thread; it is started in onStartCommand

            mainHandler = new Handler(Looper.getMainLooper());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        Log.d(logTag,"DownloadAppInfo onDestroy called");
        // The worker polls this field and leaves its loops once it sees null.
        workerThread = null;
        super.onDestroy();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // start the worker thread unless it is already running
        try{
            // A repeated start request does not start a second thread while the first is alive.
            if (!workerThread.isAlive()) {
                workerThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // START_STICKY asks the system to recreate a killed service; onCreate then builds a new
        // worker and onStartCommand starts it.
        return START_STICKY;
    }
}
