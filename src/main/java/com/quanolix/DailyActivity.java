package com.quanolix;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dralafen.ItemDatabaseHelper;
import com.quanolix.moreapps.DownloadAppsInfo;
import com.quanolix.moreapps.FacebookSharer;
import com.quanolix.tune.DownloadTuneInfo;
import com.quanolix.tune.TuneActivity;
import com.quanolix.tune.TuneManager;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.seltavel.ItemListAdapter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DailyActivity extends CalendarDaysActivity{
    public UiHandler uiHandler;
    private SlideTouchListener touchListener;
    private ImageButton favoriteButton;
    private ViewPager viewPager;
    private TextView dateView;
    Bitmap currentBitmap;
    QuotePagerAdapter pagerAdapter;
    private boolean openingFavorites;
    private ListView shareListView;
    private boolean shareListVisible;
    private FacebookSharer shareDialog;
    private int lastPage = dayListSize;
    private int pageOffset;

    /**************************************************************************
     * @see DESCRIPTION: Updates the favorite button image and the date text
     *      for the page given by msg.what / 100.
     **************************************************************************/
    private Handler favoriteUpdateHandler = new Handler() {
        // This handler is created with the activity on the main thread, so it runs on the main
        // looper and may touch views directly.
        @Override
        public void handleMessage(Message msg) {
            String text;

            try {
                // msg.what carries the page index times 100, so dividing by 100 recovers it. For
                // example, page 7 is sent as 700 and reads dayIndexes[7]. Callers must only send
                // this when dayIndexes is non-empty.
                if (app.favoriteIndexes.contains(wrapIndex(dayIndexes[msg.what / 100]))) {
                    favoriteButton.setImageResource(R.drawable.favorites_selected);
                } else {
                    favoriteButton.setImageResource(R.drawable.favorites_unselected);
                }


                // The date text follows selectedIndex, not msg.what. The last page shows the month
                // name and first category name. Other pages show dayCount minus the settled swipe
                // offset: with dayCount 15 and two swipes back, this shows "13".
                if (selectedIndex + 1 == dayListSize) {
                    text = monthNames[app.todayMonth[0]]+ " " + app.todayDay[0];  // Set month name as Date
                }else {
                    text = dayCount - pageOffset + "";
                }
                dateView.setText(text);

            } catch (Exception e) {
                Log.e(tag,"updateFavImage Exception: " + e);
                e.printStackTrace();
            }
        }

    };

    /**************************************************************************
     * @param txt the text to share
     * @return void
     * @see DESCRIPTION: shareOnOthers: shares the text through a chooser of
     *      the apps that can send text, WhatsApp excluded.
     **************************************************************************/
    private void shareText(String txt) {

        try {
            List<ResolveInfo> resInfo;

            List<Intent> intentShareList = new ArrayList<Intent>();

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            // Get all the apps which supports sending text and remove others.
            resInfo = getPackageManager().queryIntentActivities(shareIntent, 0);
            // Every matching app gets its own explicit intent so packages containing the WhatsApp
            // name can be left out. When no app matches at all, nothing is shown and no toast
            // appears.
            if (!resInfo.isEmpty()) {
                for (ResolveInfo resolveInfo : resInfo) {
                    String packageName = resolveInfo.activityInfo.packageName;

                    // Get only app which we don't have restriction
                    if (!packageName.contains("com.whatsapp")) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("text/*");
                        intent.putExtra(Intent.EXTRA_TEXT, txt);
                        intent.setPackage(packageName);
                        intentShareList.add(intent);
                    }
                }

                // Open the chooser dialog with the available app with our remaining shareable apps
                if (!intentShareList.isEmpty()) {
                    // The first intent becomes the chooser's base and the rest are added as
                    // initial intents. Removing it first keeps it from being listed twice.
                    Intent chooserIntent = Intent.createChooser(intentShareList.remove(0), "Share via");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentShareList.toArray(new Parcelable[] {}));
                    startActivity(chooserIntent);
                } else
                    app.showToast(this, "Do not Have Intent", 0);
            }
        } catch (Exception e) {
            Log.e(tag, "ShareOnOthers Exception: " + e);
            e.printStackTrace();
        }
        // This is reported whether or not sharing succeeded.
        InterstitialAdManager.getInstance().onUserAction(false);
    }

    /*********************************************************************************
     * @return boolean
     * @desc: Returns TRUE if the App is already installed else FALSE
     ********************************************************************************/
    public static boolean isAppInstalled(Context c, String uri) {
        PackageManager pm = c.getPackageManager();
        boolean installed = false;

        try {

            // This throws NameNotFoundException when the package is absent, which is the only way
            // this returns false.
            pm.getApplicationInfo(uri, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
    /**************************************************************************
     * @param selected the position of the chosen share option
     * @return void
     * @see Description: Shares the current quote with the chosen share option
     *      and hides the share options list.
     **************************************************************************/
    private void handleShareOption(int selected) {
        try {
            String shareMsg = "";

            app = MyApplication.getInstance();

            // Set the message string based on the Application.
            if (app.isStory())
                shareMsg = app.getMasterName() + ": " + "\"" + app.quoteCategories.get(wrapIndex(dayIndexes[selectedIndex])) + "\"\n --------------------------- \n";
            else
                shareMsg = (app.isHasCategory() ? app.quoteCategories.get(wrapIndex(dayIndexes[selectedIndex])) + " says " : app.getMasterName()) + ": ";

            shareMsg += " \"" + MyApplication.quotes.get(wrapIndex(dayIndexes[selectedIndex])) + "\"\n" + " https://play.google.com/store/apps/details?id=" + getPackageName();


            // The positions here must match the order of app.shareOptions shown in onClickShare: 0
            // WhatsApp, 1 Facebook, 2 other apps, 3 clipboard.
            switch (selected) {
                case 0: // Share via WhatsApp
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
                    sendIntent.setType("text/*");
                    sendIntent.setPackage("com.whatsapp");
                    boolean isAppInstalled = DailyActivity.isAppInstalled(this, "com.whatsapp");
                    try {
                        if (isAppInstalled)
                            startActivity(sendIntent);
                        else
                        app.showToast(this, "Sorry, WhatsApp is not installed in your phone!", 0);

                    } catch (Exception e) {
                        app.showToast(this, "Sorry, WhatsApp is not installed in your phone!", 0);
                        e.printStackTrace();
                    }
                    break;
                case 1: // Share on Facebook
                    // The image resource id is parsed from the comma-separated imageIds when its
                    // first entry is non-empty, cycling by page. For example, 3 names on page 7
                    // use imageIds[1]. Otherwise it is looked up by the page's category name. A
                    // non-numeric value throws and is caught below.
                    int drawableId = Integer.parseInt(imageIds[0].length() > 0 ?
                            imageIds[selectedIndex % imageIdCount] : app.getCategoryInfo().get(app.quoteCategories.get(wrapIndex(dayIndexes[selectedIndex]))));
                    shareDialog = new FacebookSharer(this, this);
                    shareDialog.postToFacebook(shareMsg, drawableId);
                    break;

                case 2: // Share on others
                    shareText(shareMsg); // Share the text
                    break;

                // There is no break here. After copying, control falls into default, which hides
                // the list and returns before menuOpen is set, because no other activity is
                // opened.
                case 3: // Copy to clipboard
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", shareMsg);
                    if (clipboard != null)
                        clipboard.setPrimaryClip(clip);
                    app.showToast(this, app.copiedMessage, 0);
                default:
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
                    // The share list is hidden 200 ms later, letting the slide-out animation play
                    // first.
                    uiHandler.sendEmptyMessageDelayed(4, 200);
                    shareListView.startAnimation(animation);
                    return;
            }
            // Setting menuOpen before the share target opens makes onResume skip rebuilding the
            // pager on return, so the current page is kept.
            menuOpen = true;
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
            uiHandler.sendEmptyMessageDelayed(4, 200);
            shareListView.startAnimation(animation);
        } catch (Exception e) {
            Log.e(tag, "DisplayShareList Exception: " + e);
            e.printStackTrace();
        }
    }

    /*************************************************************
     * @method displayAd
     * @return void
     * @desc :creates the banner ad view and loads an ad into it
     *************************************************************/
    private void displayAd() {
        // The banner is built on the UI thread because message 2 runs on the background looper.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    

                    adView = new AdView(DailyActivity.this);

                    // Set the adView and ad listener
                    adView.setAdUnitId(app.getAdUnitId());
                    adView.setAdSize(AdSize.BANNER);


                    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.mainLayout);

                    // Adding view on Main linear layout.
                    linearLayout.addView(adView);

                    // Limits the ad content rating to PG.
                    Bundle extras = new Bundle();
                    // This limits the ad content rating to PG for this request.
                    extras.putString("max_ad_content_rating", "PG");


                    AdRequest adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .setGender(AdRequest.GENDER_UNKNOWN)
                            .build();

                    adView.loadAd(adRequest);
                    // The banner stays hidden until the listener callback below makes it visible.
                    adView.setVisibility(View.GONE);
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            adView.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (Exception e) {
                    Log.e(tag, "displayAd Exception: " + e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**************************************************************************
     * @param NA
     * @return void
     * @see DESCRIPTION: playMusic: Plays the melodies for this application.
     **************************************************************************/
    private synchronized void playMusic() {
        try {
            File file = null;
            int id;

            // A player is created only when music is wanted and none exists, so repeated calls
            // never start a second player. Message 3 sets player back to null so music can start
            // again.
            if ((app.isMusicNeeded()) && (player == null)) {

                // Use "tunes" if user selected a tune for this day of week.
                tuneManager.setContext(this);
                // The tune is chosen by Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday,
                // and mapped to a tune id.
                id = tuneManager.getDayTune(tuneManager.dayTunes.get(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) + "");

                // Stored file of today's tune
                file = new File(Environment.getExternalStorageDirectory() + TuneManager.getInstance().tuneFolder + "/" + id, id + ".mp3");

                // Play the stored tune if present, else the default music
                if (file.exists()) {
                    // If the downloaded file fails to prepare, the bundled raw music is used
                    // instead. It is also used when no file exists.
                    try {
                        player = new MediaPlayer();
                        player.setDataSource(file.getAbsolutePath());
                        player.prepare();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        player = MediaPlayer.create(this, app.getMusicRaw());
                    }
                } else {
                    // Default music
                    player = MediaPlayer.create(this, app.getMusicRaw());
                }

                player.start(); // Start playing the
                // melody
                player.setLooping(true); // Set looping
            }
        } catch (Exception e) {
            Log.e(tag, "playMusic Exception:" + e);
            e.printStackTrace();
        }
    }

    /*******************************************************************************
     * @name initUI()
     * @return void
     * @desc Sets up the date view, the title, the view pager and the slide menu actions.
     *******************************************************************************/
    private void initUI() {
        try {
            // lastPage starts one past the last real page to match setCurrentItem(dayListSize),
            // which the pager clamps to the last page. So the first swipe back counts as i <
            // lastPage.
            lastPage = dayListSize;

            favoriteButton = (ImageButton) findViewById(R.id.start_logo);

            dateView = (TextView) findViewById(R.id.date);
            dateView.setTypeface(bodyFont);

            TextView topTitle = (TextView) findViewById(R.id.top_title);

            topTitle.setTypeface(labelFont);

            topTitle.setText(app.getTopTitle());

            //Initializing the view pager.
            if (viewPager == null) {
                viewPager = (ViewPager) findViewById(R.id.viewPager);
            }

            pagerAdapter = new QuotePagerAdapter();
            pagerAdapter.setContext(this);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(dayListSize);
            viewPager.destroyDrawingCache();

            // The favorite message indexes dayIndexes, so it is skipped when there are no days.
            if (dayIndexes.length > 0)
                favoriteUpdateHandler.sendEmptyMessage(selectedIndex * 100);


            //Adds an OnPageChangedListener to the Viewpager which updates the favourite button image whenever the page is swiped
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                int scrollState = ViewPager.SCROLL_STATE_IDLE;

                @Override
                public void onPageScrollStateChanged(int i) {
                    scrollState = i;

                }

                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {

                    // pageOffset changes only when a swipe settles, and scrollState is reset so
                    // that each settle is counted once. A move to a lower page adds one and a move
                    // to a higher page subtracts one. Example: from the last page, two swipes back
                    // give pageOffset 2.
                    selectedIndex = i;

                    if (scrollState == ViewPager.SCROLL_STATE_SETTLING) {
                        scrollState = ViewPager.SCROLL_STATE_IDLE;

                        if (i < lastPage) {
                            pageOffset++;
                        } else if (lastPage != i) {
                            pageOffset--;
                        }

                        lastPage = i;

                    }

                    favoriteUpdateHandler.sendEmptyMessage(selectedIndex * 100);
                }
            });

            // Slider menu functions
            RelativeLayout layHome = (RelativeLayout) findViewById(R.id.layout_home);
            layHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    InterstitialAdManager.getInstance().onUserAction(false);
                    closeSlideMenu();
                }
            });

            RelativeLayout layFavItem = (RelativeLayout) findViewById(R.id.layout_favtItem);
            layFavItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuVisible = false;

                    // With no favorites, the alert is shown and this screen stays.
                    if (app.favoriteIndexes.size() != 0) {
                        // Marks this pause so onPause does not send the save-favorites message.
                        openingFavorites = true;
                        app.loadFavorites();

                        //Stop the music
                        uiHandler.sendEmptyMessageDelayed(3, 100);

                        Intent intFavorite = new Intent(DailyActivity.this, MyFavoriteActivity.class);
                        startActivity(intFavorite);

                        InterstitialAdManager.getInstance().onUserAction(false);
                    } else {
                        closeSlideMenu();
                        app.showAlert(false, DailyActivity.this, DailyActivity.this);
                    }
                }
            });

            RelativeLayout layRateApp = (RelativeLayout) findViewById(R.id.layout_rateApp);
            layRateApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeSlideMenu();
                    app = MyApplication.getInstance();
                    app.showRateDialog(DailyActivity.this);
                    InterstitialAdManager.getInstance().onUserAction(false);
                }
            });


            RelativeLayout layTuneItem = (RelativeLayout) findViewById(R.id.layout_TuneItem);
            layTuneItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Tunes are blocked only when offline with no tunes in the list. Tunes already
                    // in the list can be opened offline.
                    if (!app.isNetworkAvailable() && (tuneManager.tuneBitmaps.size() <= 0)) {
                        app.showNoInternetDialog(DailyActivity.this);
                        return;
                    }

                    closeSlideMenu();
                    Intent tuneIntent = new Intent(DailyActivity.this,TuneActivity.class);
                    startActivity(tuneIntent);
                    InterstitialAdManager.getInstance().onUserAction(true);
                }
            });
        }

        catch (Exception e) {
            app.showToast(this, "initializedUICOmponents: " + e, 0);
            Log.e(tag, "Excet initializedUI: " + e);
            e.printStackTrace();
        }
    }
    /***************************************************************************
     * @return void
     * @see DESCRIPTION: closeSlideMenu: Handles the Stop Slide Menu functions
     ***************************************************************************/
    private void closeSlideMenu() {
        Animation animation = null;
        try {
            slideMenuVisible = false;
            animation = AnimationUtils.loadAnimation(this, R.anim.right_to_left);

            animLayout.startAnimation(animation);
            // Message 0 hides the layout after the slide-out animation has had 200 ms to run.
            uiHandler.sendEmptyMessageDelayed(0, 200);
        } catch (Exception e) {
            // On failure the menu is rebuilt and the animation is retried.
            scrollView = (ScrollView) findViewById(R.id.layout_scroll);

            setupSlideMenu();
            animLayout.startAnimation(animation);
            scrollView.setVerticalScrollBarEnabled(false);
            Log.e(tag, "closeSlideMenu Exception:" + e);
            e.printStackTrace();
        }
    }
    /***************************************************************************
     * @return void
     * @see Description: AddFavorites: Adds the current date quote to the
     *      favoriteIndexes, or removes it if it is already there.
     ***************************************************************************/
    public void AddFavorite(View v) {
        // Toggling is ignored while a menu is open, so a tap meant to close the menu cannot change
        // favorites.
        if (slideMenuVisible)
            return;

        try {

            int favoriteIndex = wrapIndex(dayIndexes[selectedIndex]);


            if (app.favoriteIndexes.contains(favoriteIndex)) {
                // The Integer cast selects remove(Object). Passing an int would remove by list
                // position instead of by value.
                app.favoriteIndexes.remove((Integer) favoriteIndex);
                app.showToast(this, "Quote removed from Favorites.", 1);
            } else {
                app.favoriteIndexes.add(favoriteIndex);
                app.showToast(this, "Quote added to Favorites.", 1);
            }

            // The button image is set from the list's state after the toggle, so it shows the
            // final state either way.
            if (app.favoriteIndexes.contains(favoriteIndex)) {
                favoriteButton.setImageResource(R.drawable.favorites_selected);
            } else {
                favoriteButton.setImageResource(R.drawable.favorites_unselected);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        InterstitialAdManager.getInstance().onUserAction(false);

    }

    /**************************************************************************
     * @return void
     * @see DESCRIPTION: Stops and releases the music player.
     **************************************************************************/
    public void stopMusic() {
        uiHandler.sendEmptyMessageDelayed(3, 10);
    }
    /**************************************************************************
     * @param onActivityResult
     * @return void
     * @see NOTE: Passes the result to the Facebook sharer or the billing helper.
     **************************************************************************/
    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);

        try {
            // Pass on the activity result to the helper for handling
            if (10101 != request) {
                Log.d("FacebookSampleActivity", "Facebook session opened");
                shareDialog.callbackManager.onActivityResult(request, response, data);
                return;
            }    //Handle the Activity Result

            Log.d(tag, "onActivityResult(" + request + "," + response + "," + data);
            billing = BillingManager.getInstance();
            if (billing.billingHelper == null) return;

            // Pass on the activity result to the helper for handling
            if (!billing.billingHelper.handleActivityResult(request, response, data)) {
                // not handled, so handle it ourselves (here's where you'd
                // perform any handling of activity results not related to in-app
                // billing...
                super.onActivityResult(request, response, data);
            } else
                Log.d(tag, "onActivityResult handled by IABUtil.");
        } catch (Exception e) {
            Log.e(tag, "Exception: OnActivityResult: " + e);
            e.printStackTrace();
        }
    }
    /**************************************************************************
     * @api: onBackPressed()
     * @param NA
     * @see description: Stops the music, leaves the activity and stops
     *      listening for call state changes.
     **************************************************************************/
    @Override
    public void onBackPressed() {
        // Music is stopped on the background looper before leaving. Call listening, started by
        // message 2, is stopped too.
        uiHandler.sendEmptyMessageDelayed(3, 100);

        super.onBackPressed();
        CallStateListener.getInstance().stopListening(this);
    }

    /**************************************************************************
     * @param onClickAlarm
     * @return void
     * @see NOTE: DESCRIPTION: OnClick_Alarm: Displays the TimePicked Activity
     **************************************************************************/
    public void onClickAlarm(View v) {
        // Switching off takes effect here. Switching on goes through TimeActivity, and menuOpen
        // keeps the pager page on return.
        if (slideMenuVisible) return;

        try {

            // Switches the notification off if it was on, and it was switched on if it was off.
            if (app.isNotificationEnabled()) {
                alarmButton.setImageResource(R.drawable.alarm_no_logo);
                app.setNotificationEnabled(false);
            } else {
                menuOpen = true;
                Intent openAlarm = new Intent(DailyActivity.this, TimeActivity.class);
                startActivity(openAlarm);
            }
            InterstitialAdManager.getInstance().onUserAction(false);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }
    /**************************************************************************
     * @param onClickShare
     * @return void
     * @see NOTE: DESCRIPTION: onClickShare: Gives the share options, such as Facebook, Whatsapp and OTHERS
     **************************************************************************/
    public void onClickShare(View v) {

        // Animation for closing the open menus
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.right_to_left);

        try {
            //Hides the share options list if it is already open
            if (shareListVisible) {
                uiHandler.sendEmptyMessageDelayed(4, 200);

                shareListView.startAnimation(animation);

                slideMenuVisible = false;

                return;
            }

            //handles the closure of the slidemenu. If it is open, closes it.
            if (slideMenuVisible) {
                if (animLayout == null)
                    setupSlideMenu();

                if (scrollView == null) {
                    scrollView = (ScrollView) findViewById(R.id.layout_scroll);
                }

                // Animating the slider menu to close
                animLayout.startAnimation(animation);

                uiHandler.sendEmptyMessageDelayed(0, 200);
                scrollView.setVerticalScrollBarEnabled(false);
            }

            // Initialize ListView
            shareListView = (ListView) findViewById(R.id.share_itemList_view);

            ArrayList<String> shareOptionNames = new ArrayList<String>();

            for (int i = 0; app.shareOptions.length > i; i++) {
                shareOptionNames.add(app.shareOptions[i]);
            }
            // Add all the apps to the share list
            shareListAdapter = new ItemListAdapter(this, shareOptionNames, app.shareIcons);

            // Set the adapter
            shareListView.setAdapter(shareListAdapter);

            shareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        slideMenuVisible = false;
                        shareListVisible = false;
                        handleShareOption(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            slideAnimation = AnimationUtils.loadAnimation(this, R.anim.left_to_right);

            if (shareListView != null) {
                shareListView.startAnimation(slideAnimation); // Slide in the share options list
                shareListView.setVisibility(View.VISIBLE);
            }
            // Both flags are set so the next touch on a page closes the share list.
            slideMenuVisible = true; // Marks a menu as open
            shareListVisible = true; // Show share options list

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        InterstitialAdManager.getInstance().onUserAction(false);
    }
    /**************************************************************************
     * @param onClickVolume
     * @return void
     * @see Description: OnClick_Volume: Turns the music on or off
     **************************************************************************/
    public void onClickVolume(View v) {
        if (slideMenuVisible) return;

        try {
            app = MyApplication.getInstance();

            // Whether a player exists decides the toggle, not the stored preference.
            if (player == null) {
                // Display Sound ON Logo
                volumeButton.setImageResource(R.drawable.music_yes_logo);

                app.setMusicNeeded(true);
                // Plays music immediately on this thread because the preference was just set.
                playMusic();
            } else {
                // Display Mute Logo
                volumeButton.setImageResource(R.drawable.music_no_logo);

                app.setMusicNeeded(false);
                uiHandler.sendEmptyMessageDelayed(3, 100);
            }

        } catch (Exception e) {
            Log.e(tag, "Exception onClickVolume: " + e);
            e.printStackTrace();

            // Reached only after an exception. The player is torn down so the next tap starts
            // fresh.
            player.pause();
            player.stop();
            player.release();
            player = null;

            e.printStackTrace();
        }
        InterstitialAdManager.getInstance().onUserAction(false);
    }

    /**************************************************************************
     * @param NA
     * @return void
     * @see description: Releases the ad view, the billing helper, the music
     *      and the download services when the activity is destroyed
     **************************************************************************/
    @Override
    public void onDestroy() {

        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();

        // very important: destroy Bill Pay services
        try {
            Log.d(tag, "Destroying helper.");
            // init runs before dispose so billingHelper reflects this activity.
            billing = BillingManager.getInstance();
            billing.init(this);
            if (billing.billingHelper != null) {
                billing.billingHelper.dispose();
                billing.billingHelper = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Release is delayed and sent whether billing cleanup succeeds or fails. The
            // handler's thread ends after it.
            uiHandler.sendEmptyMessageDelayed(3, 1100);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Looper.myLooper().quitSafely();
                }
            }, 1100);
        }

        if(viewPager != null){
            viewPager.destroyDrawingCache();
            viewPager.buildDrawingCache();
        }

        try {
            // Both download services are stopped. Failures are only logged.
            stopService(new Intent(this, DownloadAppsInfo.class));
            stopService(new Intent(this, DownloadTuneInfo.class));
        } catch (Exception e) {
            e.printStackTrace();
        }

        InterstitialAdManager.getInstance().reset();
    }

    /**************************************************************************
     * @param NA
     * @return void
     * @see description: Hides the slide menu and saves the favorites when the
     *      activity is paused
     **************************************************************************/
    @Override
    public void onPause() {

        try {
            if (adView != null) {
                adView.pause();
            }

            super.onPause();

            scrollView = (ScrollView) findViewById(R.id.layout_scroll);
            if (!slideMenuVisible) {
                if (animLayout != null) {
                    scrollView.setVisibility(View.GONE);
                    animLayout.setVisibility(View.GONE);
                }
            }
            // Cleared so the slide menu is rebuilt the next time it is needed.
            animLayout = null;
            // Favorites are saved on pause (message 7) except when leaving for the favorites
            // screen. That screen is opened right after app.loadFavorites.
            if (!openingFavorites) {
                uiHandler.sendEmptyMessageDelayed(7, 10);
            }
            openingFavorites = false;

        } catch (Exception e) {
            Log.e(tag, "onPause Exception: " + e);
            e.printStackTrace();
        }
    }
    /**************************************************************************
     * @api: OnResume() .
     * @param NA
     * @return void
     * @see Description: Called when the activity comes to the foreground
     **************************************************************************/
    @Override
    protected void onResume() {
        super.onResume();

        try {
            app = MyApplication.getInstance();
            billing = BillingManager.getInstance();
            billing.init(this);

            // finish() does not return, so onResume returns after it.
            if ((app.getTopTitle() == null) || (app.getAppIcon() == 0)) {
                finish();
                return;
            }

            // getMasterImgNames holds comma-separated resource ids. imageIdCount is their count and
            // is used as the modulus when picking a page image.
            imageIds = app.getMasterImgNames().split(",");
            imageIdCount = imageIds.length;

            // The pager and day data are rebuilt only when no menu action opened another screen.
            // menuOpen is cleared right after, so the next resume rebuilds.
            if (!menuOpen) {
                try {
                    // A rebuilt pager starts on the last page again, so the swipe offset restarts
                    // at zero.
                    pageOffset = 0;

                    //Creating object of our Database Helper class
                    databaseHelper = ItemDatabaseHelper.getInstance(this);
                    databaseHelper.open();	// open database connection

                    calculateDays(this, true);

                    initUI();
                    app.loadFavorites();

                } catch (Exception e) {
                    app.showToast(this, "OnResume isShared: " + e, 1);
                    Log.e(tag, "Exception onResume(): " + e);
                    e.printStackTrace();
                }
            }
            menuOpen = false;

            if (app.isMusicNeeded())
                volumeButton.setImageResource(R.drawable.music_yes_logo);
            else
                volumeButton.setImageResource(R.drawable.music_no_logo);


            if (app.isNotificationEnabled())
                alarmButton.setImageResource(R.drawable.alarm_yes_logo);
            else
                alarmButton.setImageResource(R.drawable.alarm_no_logo);


            // The slide menu is built at 500 ms. Ads, music and call listening follow at 1000 ms.
            uiHandler.sendEmptyMessageDelayed(6, 500);
            uiHandler.sendEmptyMessageDelayed(2, 1000);
            touchListener = new SlideTouchListener();

            app.setFbAppId(app.getFbAppId());



        } catch(Exception e){
            app.showToast(this, "OnResume Exception: " + e, 1);
            e.printStackTrace();
        }
    }

    /**************************************************************************
     * @param NA
     * @return void
     * @api: SlidingMenuToFront()
     * @see Description: Slides menu to front
     **************************************************************************/
    public void onSlideMenu(View v) {
        if (shareListVisible) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
            uiHandler.sendEmptyMessageDelayed(4, 200);
            shareListView.startAnimation(animation);
        }
        uiHandler.sendEmptyMessageDelayed(1, 10);
    }

    /**************************************************************************
     * @api: onStart()
     * @param NONE
     * @return NONE
     * @see DESCRIPTION get called when activity is about to expose to the user.
     */
    @Override
    protected void onStart() {
        super.onStart();

        //starting handler thread that works on the UI components.
        if (uiHandler == null) {
            HandlerThread thread = new HandlerThread("UIHandler");
            thread.start();
            uiHandler = new UiHandler(thread.getLooper(), this);


        }
    }

    /**************************************************************************
     * @name onUserLeaveHint
     * @brief Overrides onUserLeaveHint
     * @see DESCRIPTION: Stops the music when the application is sent to the background
     * @param none
     * @return none
     **************************************************************************/
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        uiHandler.sendEmptyMessageDelayed(3, 100);
    }

    /*********************************************************************************
     * API: QuotePagerAdapter, to attach the viewpager with the views.
     ********************************************************************************/
    private class QuotePagerAdapter extends PagerAdapter {
        final String logTag = this.getClass().getName();
        private Context context;
        private ImageView masterImage, arrowRight, arrowLeft;
        private View itemView;
        private LayoutInflater inflater;

        /**************************************************************************
         * @api: isViewFromObject(View view, Object object)
         * @param View, Object
         * @return boolean
         * @see DESCRIPTION isViewFromObject: returns true if the view passed as a parameter if from the object passed as a parameter.
         **************************************************************************/
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the inflated views themselves, so identity is the match.
            return view == ((View) object);
        }

        /**************************************************************************
         * @param getCount
         * @return int
         * @see DESCRIPTION getCount: returns the count of the days it should display.
         **************************************************************************/
        @Override
        public int getCount() {
            // An index of -1 is reset to the last day before the count is reported.
            if (selectedIndex == -1) {
                selectedIndex = dayListSize - 1;        //resetting the selected index to the final day
            }

            return dayListSize;
        }

        /**************************************************************************
         * @api: Instantiate Item
         * @param ViewHolder, Index
         * @return None
         * @see Description: Calls this to inform the adapter to fill the data in
         *                   a ivew or a Object Holder
         **************************************************************************/

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            try {
                // The inflater is fetched on the first call. After that itemView is never null.
                if (itemView == null) {
                    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }

                // A new view is inflated for every page, so pages share no state.
                itemView = inflater.inflate(R.layout.layout_text, null);

                RelativeLayout layClick = (RelativeLayout) itemView.findViewById(R.id.layout_to_click);
                layClick.setOnTouchListener(touchListener);

                RelativeLayout layToClick = (RelativeLayout) itemView.findViewById(R.id.layout_toClick);
                layToClick.setOnTouchListener(touchListener);

                LinearLayout layQuoteClick = (LinearLayout) itemView.findViewById(R.id.layout_clickable);
                layQuoteClick.setOnTouchListener(touchListener);

                TextView text = (TextView) itemView.findViewById(R.id.text_item);
                text.setTypeface(titleFont);
                text.setText(MyApplication.quotes.get(wrapIndex(dayIndexes[position])).trim());

                if (app.isHasCategory()) {
                    TextView categoryText = (TextView) itemView.findViewById(R.id.category_name);
                    categoryText.setTypeface(labelFont);
                    categoryText.setVisibility(View.VISIBLE);
                    categoryText.setText(app.quoteCategories.get(wrapIndex(dayIndexes[position])) + (app.isStory() ? "" : " Says"));
                }
                masterImage = (ImageView) itemView.findViewById(R.id.master_image);
                arrowRight = (ImageView) itemView.findViewById(R.id.arrow_right);
                arrowRight.setBackgroundResource(app.getArrowRightImage());
                arrowLeft = (ImageView) itemView.findViewById(R.id.arrow_left);
                arrowLeft.setBackgroundResource(app.getArrowLeftImage());

                // The last page hides the right arrow. The first page hides the left one.
                if (dayListSize == position + 1) {    //if the current day is the last day of the list
                    arrowRight.setVisibility(View.INVISIBLE);
                    favoriteUpdateHandler.sendEmptyMessage(selectedIndex * 100);

                } else {
                    arrowRight.setVisibility(View.VISIBLE);
                }

                if (position == 0) {
                    arrowLeft.setVisibility(View.INVISIBLE);
                }

                System.gc();

                // Set the master background image.
                currentBitmap = (imageIds[0].length() > 0 ? BitmapFactory
                        .decodeResource(getResources(),
                                Integer.parseInt(imageIds[position%imageIdCount])) :
                        BitmapFactory.decodeResource(getResources(),
                                Integer.parseInt(app.getCategoryInfo().get(app.quoteCategories.get(wrapIndex(dayIndexes[position]))))));

                if(currentBitmap != null) {
                    masterImage.setImageBitmap(MyApplication.getInstance().scaleBitmap(currentBitmap));
                }

                masterImage.setScaleType(ImageView.ScaleType.FIT_XY);


                ((ViewPager) container).addView(itemView);

                return itemView;

            } catch(Exception e){
                app.showToast(DailyActivity.this,"Instantiate Item: "+ e, 0);
                Log.e(logTag, "Exception occured: " + e.toString());
                e.printStackTrace();

                // On failure the page gets no view and an error toast is shown.
                return null;
            }
        }

        /**************************************************************************
         * @api: setContext()
         * @param Context
         * @return None
         * @see Description: Sets the calling activity's context.
         **************************************************************************/
        public void setContext(Context context) {
            this.context = context;
        }

        /**************************************************************************
         * @api: getItemPosition(Object object)
         * @param Object
         * @return int
         * @see Description: Makes the pager recreate the views on data change.
         **************************************************************************/
        @Override
        public int getItemPosition(Object object) {

            // POSITION_NONE makes the pager drop and recreate every page when the data changes.
            return POSITION_NONE;
        }

        /**************************************************************************
         * @api: saveState()
         * @param None
         * @return None
         * @see Description: No state is saved.
         **************************************************************************/
        @Override
        public Parcelable saveState() {
            return null;
        }

        /**************************************************************************
         * @api: restoreState(Parcelable state, ClassLoader loader)
         * @param Parcelable, ClassLoader
         * @return None
         * @see Description: No state is restored.
         **************************************************************************/
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**************************************************************************
         * @api: destroyItem(ViewGroup container, int position, Object object)
         * @param ViewGroup, int, Object
         * @return None
         * @see Description: Removes the item in the parameter from the container.
         **************************************************************************/
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            View child = (View) object;
            ((ViewPager) container).removeView(child);
        }
    }

    /*********************************************************************************
     * API : SlideTouchListener. OnTouchListener for the slideMenu.
     ********************************************************************************/
    private class SlideTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //Handles the touch events on the current activity, which hides the animated layout if any one of them is open
            if (slideMenuVisible || shareListVisible) {
                try {
                    slideMenuVisible = false;

                    Animation animation = AnimationUtils.loadAnimation(DailyActivity.this, R.anim.right_to_left);


                    // Check if shareListVisible is True
                    if (shareListVisible) {
                        uiHandler.sendEmptyMessageDelayed(4, 200);
                        shareListView.startAnimation(animation);
                    }
                    // Check if shareListVisible is false and start Slide Menu Animation
                    else {
                        scrollView = (ScrollView) findViewById(R.id.layout_scroll);

                        if (animLayout == null)
                            setupSlideMenu();

                        animLayout.startAnimation(animation);
                        scrollView.setVerticalScrollBarEnabled(false);
                        uiHandler.sendEmptyMessageDelayed(0, 200);
                    }
                    shareListVisible = false;
                } catch (Exception e) {
                    Log.e(tag, "OnTouchListener Exception: " + e);
                    e.printStackTrace();
                }
            }
            // Returning false lets the touch still reach the page views.
            return false;
        }
    }

    /*********************************************************************************
     * API: UiHandler. Handles the slide menu, the share list, the ads and the
     * music on the background looper.
     ********************************************************************************/
    private static class UiHandler extends Handler {
        /**
         * A weak reference keeps queued delayed messages from holding a finished activity in
         * memory. Once the activity is collected, pending messages are dropped without effect.
         */
        private final WeakReference<DailyActivity> activityRef;

        UiHandler(Looper looper, DailyActivity activity) {
            super(looper);

            activityRef = new WeakReference<>(activity);

        }

        @Override
        public void handleMessage(Message message) {
            final DailyActivity activity = activityRef.get();

            if (activity != null) {
                try {
                    switch (message.what) {
                        case 0://Sets the slide menu and hides the animation layout
                            activity.slideMenuVisible = false;

                            // setupSlideMenu and the hide step are both posted to the main queue
                            // in order, so the menu exists before it is hidden.
                            if (activity.animLayout == null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.setupSlideMenu();
                                    }
                                });
                            }

                            activity.scrollView = (ScrollView) (activity.findViewById(R.id.layout_scroll));

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.scrollView.setVisibility(View.GONE);
                                    activity.animLayout.setVisibility(View.GONE);//Hides the animation layout
                                }
                            });
                            break;

                        case 1://Shows the slide menu view
                            activity.slideAnimation = AnimationUtils.loadAnimation(activity, R.anim.left_to_right);

                            // The menu is rebuilt when missing or when its list has no items.
                            if ((activity.animLayout == null) || (activity.listContainer.getChildCount() == 0)) {
                                activity.animLayout = null;


                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.setupSlideMenu();
                                    }
                                });
                            }

                            activity.scrollView = (ScrollView) (activity.findViewById(R.id.layout_scroll));
                            // The scroll bar is re-enabled 250 ms after the menu starts sliding
                            // in.
                            activity.uiHandler.sendEmptyMessageDelayed(5, 250);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.animLayout.startAnimation(activity.slideAnimation);//Starts the layout animation
                                    activity.scrollView.setVerticalScrollBarEnabled(false);
                                    activity.animLayout.setVisibility(View.VISIBLE);//Shows the animation layout
                                    activity.scrollView.setVisibility(View.VISIBLE);
                                }
                            });

                            activity.slideMenuVisible = true;
                            break;

                        case 2://Ad view set here...

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Subscribed users get no banner. Otherwise the existing
                                    // banner is reused or a new one is created.
                                    if ((activity.app.getPreferences().getBoolean("IsSubscriptionDone", false))) {
                                        if (activity.adView != null) {
                                            activity.adView.destroy();
                                            activity.adView.setVisibility(View.GONE);
                                        }
                                    } else {
                                        if (activity.adView != null) {
                                            activity.adView.resume(); //reuses the existing ad view
                                        } else {
                                            activity.displayAd();
                                        }
                                    }
                                }
                            });
                            // Music starts here on the background thread, after the ad step is
                            // posted.
                            activity.playMusic();

                            CallStateListener.getInstance().startListening(activity, activity);

                            break;

                        case 3:
                            // Release is guarded so repeated stop messages do nothing.
                            if (activity.player != null) {
                                activity.player.stop();
                                activity.player.release();
                                activity.player = null;
                            }
                            break;

                        case 4:
                            if (activity.shareListView != null) {
                                // The flag is cleared at once, while the view is hidden on the UI
                                // thread.
                                activity.shareListVisible = false;

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.shareListView.setVisibility(View.GONE);
                                    }
                                });

                            }
                            break;

                        case 5:
                            activity.scrollView = (ScrollView) (activity.findViewById(R.id.layout_scroll));
                            activity.scrollView.setVerticalScrollBarEnabled(true);

                            break;

                        case 6:
                            //builds the slide menu
                            try {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.setupSlideMenu();
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;

                        case 7: // Save the favorites
                            activity.app = MyApplication.getInstance();
                            activity.app.saveFavorites();
                            break;

                        default:
                            break;

                    }
                } catch (Exception e) {
                    Log.d(activity.tag, "Exception: " + e);
                    e.printStackTrace();
                }
            }
        }
    }
}
