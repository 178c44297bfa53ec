/*
 * Holds app-wide state and settings for a quote app. Almost every setting is written through one
 * shared SharedPreferences editor with a synchronous commit, and most getters read it back from
 * the preferences file on each call; that file is named after the app label. onCreate works out
 * February's length for the current year, stores resource ids and texts from the app's resources,
 * sets a default alarm time, publishes the static instance, reads the screen metrics and schedules
 * the daily alarm. scheduleAlarm turns the stored "hour:minute:AM|PM" string into an AlarmManager
 * broadcast to RecieveBroastCast, and TimeActivity and that receiver call it again to reschedule.
 * The remaining methods are dialog, toast, favorites and bitmap helpers for activities.
 */
package com.quanolix;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.quanolix.tune.TuneActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Global application class
 */
public class MyApplication extends Application {

    /**
     * Static handle returned by getInstance; onCreate assigns it, so code that runs after
     * application start receives the running application object.
     */
    private static MyApplication instance;
    private final String logTag = this.getClass().getName();
    private String aboutMaster, masterName;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Filled once in onCreate; getScreenWidth and scaleBitmap depend on it, so they must not be
     * called before onCreate has run.
     */
    private DisplayMetrics displayMetrics = null;
    private String inAppProductsId, billPublicKey;
    private String shareMessage, rateMessage, alarmTime;
    private boolean notificationEnabled, musicNeeded;
    private String masterImgNames;
    private boolean hasCategory;
    private int appIcon, musicRaw;
    private String adUnitId = "", adAppId = "";
    private String topTitle, applicationName = "";
    private String databaseName, databaseNameDb = "";
    private int arrowLeftImage = 0, arrowRightImage = 0;
    /**
     * Divisor that wraps favorite indexes here and the daily quote index in the receiver; a value
     * of 0 makes those modulo operations throw ArithmeticException.
     */
    public int quoteCount;
    public ArrayList<String> quoteCategories = new ArrayList<String>();
    public static int daysInFebruary;//store number of days of february month
    public int[] todayMonth;
    public String[] todayDay;
    /**
     * scheduleAlarm overwrites this array with the stored time split on ':'; only the first two
     * parts, hour of day and minute, are used for scheduling.
     */
    public String[] alarmTimeParts = {"8", "31", "AM"};// default time for daily update local notification

    /**
     * Quote indexes stored as a JSON array under "favtItem"; loadFavorites fills the list only
     * while it is empty, and saveFavorites writes it back.
     */
    public ArrayList<Integer> favoriteIndexes = new ArrayList<Integer>();

    public String defaultMessage = "Words of wisdom for today are...";

    /**
     * Static, so the alarm receiver reads the same list that the activities fill.
     */
    public static ArrayList<String> quotes = new ArrayList<String>();
    String facebookAppId;
    String noFavoritesMessage = "Currently there are no favorites. Add a quote to Favorites.";
    protected String copiedMessage = "Quote successfully copied to clipboard";
    protected String[] shareOptions = {"Share on WhatsApp", "Share on Facebook", "Share on Others", "Copy to Clipboard"};
    protected int[] shareIcons = {R.drawable.watsapp,
            R.drawable.facebook,
            R.drawable.share_others,
            R.drawable.copy_clipboard};

    /**
     * Returns the instance stored by onCreate; a new object is constructed and kept only when the
     * field is still null.
     */
    public static MyApplication getInstance() {
        if (instance == null)
            instance = new MyApplication();
        return instance;
    }

    public HashMap<String, String> categoryInfo = null;
    private ProgressDialog progressDialog = null;

    static String dateFormat = "MM-dd-yyyy_HH-mm-ss";


    /**
     * Persists under "dataBaseName" with a synchronous commit, then updates the field;
     * getDataBaseName re-reads the stored value, so the stored copy is the one that counts.
     */
    private void setDataBaseName(String dataBaseName) {
        getEditor().putString("dataBaseName", dataBaseName);
        getEditor().commit();

        this.databaseName = dataBaseName;
    }

    /**
     * @return applcation name.
     */
    public String getApplicationName() {
        // The label is looked up only while the cached name is empty, and "(unknown)" is used if
        // the package cannot be found. Spaces become underscores, so a label "My Quotes" yields
        // "My_Quotes". The result also names the preferences file and the default database, so it
        // must stay stable between runs.
        if (this.applicationName != null &&
                this.applicationName.length() == 0) {
            final Context context = getApplicationContext();
            final PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo;
            try {
                applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            } catch (final PackageManager.NameNotFoundException unused) {
                applicationInfo = null;
            }
            this.applicationName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
            this.applicationName = this.applicationName.replaceAll(" ", "_");
            Log.e(this.logTag, "applicationName: " + this.applicationName);
        }
        return this.applicationName;
    }

    /** This method is used to load favoriteIndexes from Preferences */
    public void loadFavorites() {
        try {
            // Loads only when the list is empty, so an in-memory list that already has entries is
            // never replaced by the stored one.
            if (favoriteIndexes.size() == 0) {
                final String json = getPreferences().getString("favtItem", "[]");

                JSONArray jsonArray = new JSONArray(json);
                final int length = jsonArray.length();
                favoriteIndexes = new ArrayList<Integer>();
                for (int i = 0; i < length; i++) {
                    // Each stored index is wrapped by quoteCount: with 10 quotes, a stored [3, 12]
                    // loads as [3, 2]. A quoteCount of 0 throws ArithmeticException, which the
                    // catch turns into a toast, leaving the freshly created list empty or partly
                    // filled.
                    favoriteIndexes.add(jsonArray.getInt(i) % quoteCount);
                }
            }
        } catch (final Exception e) {
            Toast.makeText(MyApplication.this.getApplicationContext(), "Favorite is not reading:" + e, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /** This method is used to save favoriteIndexes to Preferences */
    public void saveFavorites() {
        try {
            JSONArray jsonArray = new JSONArray();
            final int size = favoriteIndexes.size();
            for (int i = 0; i < size; i++) {
                jsonArray.put(favoriteIndexes.get(i));
            }
            // Uses its own editor and apply, which writes asynchronously, unlike the setters,
            // which commit through the shared editor.
            final SharedPreferences.Editor editor = getPreferences().edit();
            editor.putString("favtItem", jsonArray.toString()).apply();
        } catch (final Exception e) {
            Toast.makeText(MyApplication.this.getApplicationContext(), "Favorite is not writing:" + e, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    public HashMap<String, String> getCategoryInfo() {
        // Decoded only once: after a successful read the map is cached and preferences are not
        // read again. Any failure below is only logged, leaves categoryInfo null and returns null,
        // so the next call tries again.
        if (categoryInfo == null) {
            //read from shared prefs
            final String encodedCateInfo = getPreferences().getString("cate_info", "{}");

            //Decode
            final byte[] b = encodedCateInfo.getBytes();
            // Reached only when an empty string was stored under "cate_info", since the default is
            // not empty.
            if (b.length == 0) {
                return null;
            }
            // The stored text is read as Base64, and the decoded bytes as a Java-serialized object
            // expected to be a HashMap of strings.
            final ByteArrayInputStream bi = new ByteArrayInputStream(b);
            final Base64InputStream b64 = new Base64InputStream(bi, Base64.DEFAULT);
            ObjectInputStream si = null;
            try {
                si = new ObjectInputStream(b64);
            } catch (final StreamCorruptedException e1) {
                e1.printStackTrace();
            } catch (final IOException e1) {
                e1.printStackTrace();
            }

            if (si != null) {

                try {
                    categoryInfo = (HashMap<String, String>) si.readObject();
                    si.close();
                    b64.close();
                } catch (final OptionalDataException e) {
                    e.printStackTrace();
                } catch (final ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return categoryInfo;
    }

    /** @return screen width based on device display */
    public int getScreenWidth() {
        // Throws NullPointerException if called before onCreate has created displayMetrics.
        return displayMetrics.widthPixels;
    }

    /**
     * @return true if there is an active, connected network
     */
    public boolean isNetworkAvailable() {
        final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        if (cm != null) {
            final NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isConnected()) {
                connected = true;
            }
        }
        return connected;
    }

    /**
     * @param bitmap pass bitmap image as parameter, and then bimap change according to its acpect ration
     * @return the Bitmap. here based on screen  width acpect ration changes  of the given bitmap image .
     */
    public Bitmap scaleBitmap(final Bitmap bitmap) {
        final int screenWidth = getScreenWidth();

        // Float division keeps the fraction: a 540x300 bitmap on a 1080-pixel-wide screen gives
        // factor 2.0 and a 1080x600 result, with the height truncated to an int. The aspect ratio
        // is kept and the width always matches the screen.
        final float scaleFactor = (float) screenWidth / bitmap.getWidth();

        final Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap,
                screenWidth, (int) (bitmap.getHeight() * scaleFactor), true);

        return newBitmap;
    }

    /**
     * @param appIcon pass icon drawable value as parameter
     */
    public void setAppIcon(final int appIcon) {
        // onCreate stores this on every launch; getAppIcon reads the stored value back, with 0
        // when nothing is stored.
        getEditor().putInt("app_icon", appIcon);
        getEditor().commit();
        this.appIcon = appIcon;
    }

    /**
     * Only stored, with no field mirroring it; getDailyUpdateTime returns 0 until this has been
     * called.
     */
    public void setDailyUpdateTime(final long time) {
        getEditor().putLong("DailyUpdateTime", time);
        getEditor().commit();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {

            final Calendar calendar = Calendar.getInstance();
            final int year = calendar.get(Calendar.YEAR);//get year
            // && binds tighter than ||, so this is the Gregorian rule: a year divisible by 400
            // gets 29 days, one divisible by 100 but not by 400 gets 28, and any other multiple of
            // 4 gets 29. It is computed once per process start.
            if (((year % 400) == 0) || ((year % 4) == 0) && ((year % 100) != 0)) {
                daysInFebruary = 29;
            } else {
                daysInFebruary = 28;
            }

            getMasterName();

            // The app's own icon, music, page image, arrows and texts, from its resources.
            setAppIcon(R.drawable.app_icon);
            setMusicRaw(R.raw.music);
            setMasterImgNames("" + R.drawable.master_image);
            setArrowLeftImage(R.drawable.arrow_left);
            setArrowRightImage(R.drawable.arrow_right);
            setMasterName(getString(R.string.master_name));
            setRateMessage(getString(R.string.rate_message));
            setInAppProductsId(getString(R.string.in_app_product_id));

            // Only an empty stored time is replaced, so a time chosen in TimeActivity survives
            // restarts; the default written is "8:31:AM".
            if (getAlarmTime().length() == 0) {
                setAlarmTime(alarmTimeParts[0] + ":" + alarmTimeParts[1] + ":" + alarmTimeParts[2]);
            }

            // Assigned after the settings above are stored; from here on getInstance hands out
            // this object.
            instance = this;

            // Metrics come from the default display once; if the window service is missing,
            // widthPixels stays 0.
            if (displayMetrics == null) {
                displayMetrics = new DisplayMetrics();
                final WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                if (window != null) {
                    window.getDefaultDisplay().getMetrics(displayMetrics);
                }
            }


        } catch (final Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so the alarm is scheduled even if a setup step above threw.
        scheduleAlarm(this);
    }

    /**
     * Each call builds an equal PendingIntent (request code 1, same receiver and action), so
     * AlarmManager replaces any earlier alarm instead of adding a second one.
     */
    public void scheduleAlarm(final Context context) {
        try {
            final Intent alarmIntent = new Intent(getBaseContext(), RecieveBroastCast.class);
            alarmIntent.setAction("AlarmRepeat");
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, alarmIntent, 0);
            final Calendar alarmCalendar = Calendar.getInstance();
            final Calendar now = Calendar.getInstance();
            // The stored string is "hour:minute:AM|PM", with the hour read as 0 to 23 and the
            // third part ignored. A malformed string throws, and the catch only logs it, so the
            // previous alarm stays in place.
            alarmTimeParts = getAlarmTime().split(":");
            alarmCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(alarmTimeParts[0]));
            alarmCalendar.set(Calendar.MINUTE, Integer.parseInt(alarmTimeParts[1]));
            alarmCalendar.set(Calendar.SECOND, 0);

            long desiredTime = alarmCalendar.getTimeInMillis();
            long currentTime = now.getTimeInMillis();
            // A time that has already passed today moves to tomorrow: with "8:31:AM" stored and
            // the clock at 9:00, the alarm is set for 8:31 the next day.
            if (desiredTime < currentTime) {
                alarmCalendar.add(Calendar.DAY_OF_MONTH, 1);
                desiredTime = alarmCalendar.getTimeInMillis();
            }

            // From KitKat on the alarm repeats daily; on older releases it fires once, and a later
            // scheduleAlarm call has to set the next one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (alarmManager != null) {
                    // alarmCalendar already holds the adjusted time here. The alarm repeats about
                    // daily and may be delivered late, because the repeat is inexact.
                    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, alarmCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

                }
            } else {
                if (alarmManager != null) {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, desiredTime, pendingIntent);
                }
            }

        } catch (final Exception e) {
            Log.e(this.logTag, "Exception setAlaram" + e);
            e.printStackTrace();
        }
    }


    /**
     * @param context  add context of activity coming fromm
     * @param msg      message which will be shown as toast
     * @param duration " varable is used as LENGTH_LONG and LENGTH_SHORT" pass you desired valuable when you call showToast(). For LENGTH_LONG time write duration as '0' and For
     *                 LENGTH_SHORT time write duration as '1'
     *                 <p/>
     *                 *This method shown toast message
     */
    public void showToast(final Context context, final String msg, final int duration) {
        Toast toast = null;
        // A duration of 0 means long and centered; any other value means short, shown 200 pixels
        // below center.
        if (duration == 0) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);

        } else {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 200);
        }
        toast.show();
    }

    /**
     * @param context      add context of activity coming fromm
     * @param msg          message which will be shown in the alert
     * @param activity     pass current activity
     * @param isExitNeeded not used; clicking cancel finishes the activity when it is a TuneActivity
     * @return void  ... show permission alart when it will not get  permission
     */
    public void showPermissionAlert(final Context context, final String msg, final Activity activity, boolean isExitNeeded) {

        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(msg);
            builder.setTitle("Permission Alert");
            // Not cancelable, so back presses and outside taps do not dismiss it; one of the two
            // buttons must be chosen.
            builder.setCancelable(false);
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    if (activity instanceof TuneActivity) {
                        activity.finish();
                    }
                    dialog.cancel();
                    return;
                }
            });

            // Yes casts the activity to TuneActivity, so this dialog must only be shown from a
            // TuneActivity; it calls checkStoragePermission with true and closes the dialog.
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    ((TuneActivity) activity).checkStoragePermission(true);
                    dialog.cancel();
                }
            });

            final AlertDialog alert = builder.create();
            alert.show();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getTopTitle caches the field once it is non-null, so a value set here is returned later
     * without another preferences read.
     */
    public void setTopTitle(final String topTitle) {
        getEditor().putString("top_title", topTitle);
        getEditor().commit();

        this.topTitle = topTitle;
    }


    public void setNotificationEnabled(final boolean notificationEnabled) {
        getEditor().putBoolean("isNotification", notificationEnabled);
        getEditor().commit();

        this.notificationEnabled = notificationEnabled;
    }

    /**
     * @param isFinished pass boolean value if you need current activity  finished or not . when it is false then just you destory alert
     * @param activity   pass current activity
     * @param context    pass context
     * @return void  ... show simple alert to user
     */
    public void showAlert(final boolean isFinished, final Activity activity, final Context context) {
        try {
            // The message is always noFavoritesMessage, whatever the caller; because the dialog is
            // not cancelable, Ok is the only way to close it.
            final AlertDialog alert = new AlertDialog.Builder(context)
                    .setTitle("Alert")
                    .setMessage(this.noFavoritesMessage)
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            if (isFinished) {
                                activity.finish();
                            }
                        }
                    })
                    .create();

            if (!alert.isShowing()) {
                alert.show();
            }

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public void initDataBaseName() {
        // An empty stored base name falls back to the app name: with label "My Quotes" and nothing
        // stored, the result is "My_Quotes.sqlite", while a stored "quotes" gives "quotes.sqlite".
        // Each call starts again from "dataBaseName_db", so ".sqlite" is never appended twice.
        if (getDataBaseNameDb() == null || getDataBaseNameDb().trim().length() <= 0) {
            setDataBaseName(getApplicationName() + ".sqlite");
        } else
        {
            setDataBaseName(getDataBaseNameDb() + ".sqlite");
        }
    }

    public void setMusicRaw(final int musicRaw) {
        getEditor().putInt("music_raw", musicRaw);
        getEditor().commit();

        this.musicRaw = musicRaw;
    }

    /**
     * Shows a dialog that offers to open the app's page in the Play Store.
     */
    public void showRateDialog(final Context context) {
        try {
            // The rate text is read fresh from preferences each time; Yes opens the market page
            // for this app's package through the given context, and No only closes the dialog.
            final AlertDialog alert = new AlertDialog.Builder(context)
                    .setTitle("Alert")
                    .setMessage(getRateMessage())
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            final Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                            context.startActivity(intent);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                        }
                    })
                    .create();
            if (!alert.isShowing()) {
                alert.show();
            }


        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public void setAboutMaster(final String aboutMaster) {
        getEditor().putString("about_master", aboutMaster);
        getEditor().commit();

        this.aboutMaster = aboutMaster;
    }

    public void setMusicNeeded(final boolean musicNeeded) {
        getEditor().putBoolean("isMusicneed", musicNeeded);
        getEditor().commit();

        this.musicNeeded = musicNeeded;
    }

    public String getTopTitle() {
        // Cached after the first read; the default "Master Say's" applies only when nothing was
        // stored.
        if (topTitle == null) {
            topTitle = getPreferences().getString("top_title", "Master Say's");
        }

        return topTitle;
    }

    public void setArrowLeftImage(final int arrowLeftImage) {
        getEditor().putInt("arrow_left_bitmap", arrowLeftImage);
        getEditor().commit();

        this.arrowLeftImage = arrowLeftImage;
    }

    /**
     * Shows an alert when there is no internet connection.
     *
     * @param context pass context
     */
    public void showNoInternetDialog(final Context context) {
        try {
            // Not cancelable and without a title; Ok is the only way to close it.
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("We are not able to connect to Internet. Please make sure that you are connected and then try again");
            builder.setCancelable(false);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                }
            });


            final AlertDialog alert = builder.create();
            alert.show();

        } catch (final Exception e) {
            e.printStackTrace();
        }

    }

    public void setMasterName(final String masterName) {
        getEditor().putString("mastername", masterName);
        getEditor().commit();

        this.masterName = masterName;
    }

    public void setHasCategory(final boolean hasCategory) {
        getEditor().putBoolean("isHasCategory", hasCategory);
        getEditor().commit();


        this.hasCategory = hasCategory;
    }

    public int getAppIcon() {
        // Unlike getArrowLeftImage, this reads preferences again on every call.
        this.appIcon = getPreferences().getInt("app_icon", 0);
        return this.appIcon;
    }

    public void setArrowRightImage(final int arrowRightImage) {
        getEditor().putInt("arrow_right_image", arrowRightImage);
        getEditor().commit();

        this.arrowRightImage = arrowRightImage;
    }

    public void setMasterImgNames(final String masterImgNames) {
        getEditor().putString("masterImgNames", masterImgNames);
        getEditor().commit();

        this.masterImgNames = masterImgNames;
    }

    public void setStory(final boolean isStory) {
        getEditor().putBoolean("isStory", isStory);
        getEditor().commit();
    }

    public int getMusicRaw() {
        this.musicRaw = getPreferences().getInt("music_raw", 0);

        return this.musicRaw;
    }

    public void setRateMessage(final String rateMessage) {
        getEditor().putString("rateGooglePlay_msg", rateMessage);
        getEditor().commit();

        this.rateMessage = rateMessage;
    }


    public void setShareMessage(final String shareMessage) {
        getEditor().putString("share_msg", shareMessage);
        getEditor().commit();

        this.shareMessage = shareMessage;
    }


    public boolean isNotificationEnabled() {
        // Defaults to true, so notifications stay on until false is stored.
        this.notificationEnabled = getPreferences().getBoolean("isNotification", true);

        return this.notificationEnabled;
    }

    public void setDataBaseNameDb(final String databaseName) {
        getEditor().putString("dataBaseName_db", databaseName);
        getEditor().commit();

        this.databaseNameDb = databaseName;
    }


    public boolean isMusicNeeded() {
        // Defaults to false, so music stays off until true is stored.
        this.musicNeeded = getPreferences().getBoolean("isMusicneed", false);

        return musicNeeded;
    }

    public int getArrowLeftImage() {
        // The field is reused while non-zero; only 0, the unset value, triggers a read, so a
        // stored 0 is read again on each call.
        if (this.arrowLeftImage == 0) {
            this.arrowLeftImage = getPreferences().getInt("arrow_left_bitmap", 0);
        }

        return this.arrowLeftImage;
    }

    public void setAdUnitId(final String adbannerUnitId) {
        getEditor().putString("adUnitId", adbannerUnitId);
        getEditor().commit();

        this.adUnitId = adbannerUnitId;
    }


    public int getArrowRightImage() {
        if (this.arrowRightImage == 0) {
            arrowRightImage = getPreferences().getInt("arrow_right_image", 0);
        }
        return this.arrowRightImage;
    }

    /**
     * Writes its own key but shares the adUnitId field with the banner id, so the field holds
     * whichever of the two ids was last set or read; use the getters, not the field.
     */
    public void setInterstitialAdsId(final String adbannerUnitId) {
        getEditor().putString("InterstitialAdsId", adbannerUnitId);
        getEditor().commit();

        this.adUnitId = adbannerUnitId;
    }


    /**
     * Expected format "hour:minute:AM|PM", for example "21:5:PM" from TimeActivity; scheduleAlarm
     * and TimeActivity both split it on ':' and parse the first two parts as integers.
     */
    public void setAlarmTime(final String alarmTime) {
        getEditor().putString("alaramTime_str", alarmTime);
        getEditor().commit();

        this.alarmTime = alarmTime;
    }

    public boolean isHasCategory() {
        this.hasCategory = getPreferences().getBoolean("isHasCategory", false);

        return hasCategory;
    }

    public void setFbAppId(final String fbAppId) {
        getEditor().putString("fbAppId", fbAppId);
        getEditor().commit();
    }

    public boolean isStory() {
        return getPreferences().getBoolean("isStory", false);
    }

    public String getMasterName() {
        this.masterName = getPreferences().getString("mastername", "");

        return masterName;
    }

    public void setInAppProductsId(final String inAppProductsId) {
        getEditor().putString("in_app_productsId", inAppProductsId);
        getEditor().commit();

        this.inAppProductsId = inAppProductsId;
    }


    public String getMasterImgNames() {
        this.masterImgNames = getPreferences().getString("masterImgNames", "");

        return masterImgNames;
    }

    public void setBillPublicKey(final String billPublicKey) {
        getEditor().putString("in_app_billPublicKey", billPublicKey);
        getEditor().commit();

        this.billPublicKey = billPublicKey;
    }

    public String getRateMessage() {
        this.rateMessage = getPreferences().getString("rateGooglePlay_msg", "");

        return rateMessage;
    }

    public String getDataBaseName() {
        this.databaseName = getPreferences().getString("dataBaseName", "");

        return databaseName;
    }

    public String getDataBaseNameDb() {
        this.databaseNameDb = getPreferences().getString("dataBaseName_db", "");

        return databaseNameDb;
    }

    public String getAdUnitId() {
        this.adUnitId = getPreferences().getString("adUnitId", "");

        return adUnitId;
    }

    public String getInterstitialAdsId() {
        this.adUnitId = getPreferences().getString("InterstitialAdsId", "");

        return adUnitId;
    }


    public String getAdAppId() {
        this.adAppId = getPreferences().getString("adAppId", "YOUR_ADMOB_APP_ID");

        return adAppId;
    }

    public long getDailyUpdateTime() {
        return getPreferences().getLong("DailyUpdateTime", 0);
    }

    public String getAlarmTime() {
        // Returns "" when nothing is stored, and onCreate checks for exactly that before writing
        // the default.
        this.alarmTime = getPreferences().getString("alaramTime_str", "");

        return alarmTime;
    }

    public String getFbAppId() {
        this.facebookAppId = getPreferences().getString("fbAppId", "YOUR_FACEBOOK_APP_ID");

        return facebookAppId;
    }

    public String getInAppProductsId() {
        this.inAppProductsId = getPreferences().getString("in_app_productsId", "");

        return inAppProductsId;
    }

    public String getBillPublicKey() {
        this.billPublicKey = getPreferences().getString("in_app_billPublicKey", "");

        return billPublicKey;
    }

    public SharedPreferences getPreferences() {
        // Opened lazily as a private file named by getApplicationName, so a different app label
        // means a different settings file.
        if (preferences == null) {
            preferences = getApplicationContext().getSharedPreferences(getApplicationName(), Context.MODE_PRIVATE);
        }

        return preferences;
    }

    public SharedPreferences.Editor getEditor() {
        // One editor is shared by all setters; each setter puts its value and commits, so the
        // value is on disk when the setter returns.
        if (editor == null) {
            editor = getPreferences().edit();
        }

        return editor;
    }

}
