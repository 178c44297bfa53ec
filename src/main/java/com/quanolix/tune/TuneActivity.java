/*
 * Hosts a two-tab screen: a list of all tunes and a seven-day planner that maps each day to one
 * tune index, with -1 meaning no tune. onCreate reads the planner from TuneManager, checks storage
 * permissions before starting the DownloadTuneInfo service, and sets up a ViewPager whose
 * PlaceholderFragment pages build the list adapters and store them back in this activity's fields.
 * A receiver registered in onResume and unregistered in onPause refreshes those adapters when the
 * response broadcast arrives. Planner edits are held in plannerTunes and written to TuneManager in
 * onStop. setRingtone defers its work until write-settings access is granted, and onResume
 * finishes it.
 */
package com.quanolix.tune;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanolix.MyApplication;
import com.quanolix.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;

public class TuneActivity extends AppCompatActivity {
    /**
     * Set by the first pager page when it is built and null before that; public so
     * TuneDownloadTask can refresh the list after a download.
     */
    public AllTunesAdapter allTunesAdapter;
    ViewPager viewPager;
    private String logTag = getClass().getName();
    private String permissionMessage = "To access DailyTunes, we will need to save tunes on your device. Would you like to provide permission to the app?";
    private LinearLayout adContainer;
    private AdView adView;
    private LayoutInflater layoutInflater;
    private TuneManager tuneManager;
    private ListView tuneListView;
    private TuneResponseReceiver responseReceiver;
    private TabLayout tabLayout;
    private SectionsPagerAdapter pagerAdapter;
    private String[] tabTitles = {"All Tunes", "Tune Planner"};
    /**
     * Empty-state images, added in the order the pages are created; showTuneDialog and the
     * receiver read index 0 as the all-tunes page and index 1 as the planner page.
     */
    private ArrayList<ImageView> placeholderImages = new ArrayList<ImageView>();
    private PlannerAdapter plannerAdapter;
    /**
     * Seven entries, one per day position 0 to 6 (Monday first, as in the day dialog), each a tune
     * index or -1.
     */
    private ArrayList<Integer> plannerTunes = new ArrayList<>();
    /**
     * Together with pendingRingtoneType, -1 means no ringtone is waiting; a later setRingtone call
     * overwrites the pair, so only the latest request is retried.
     */
    private int pendingTuneId = -1;
    private int pendingRingtoneType = -1;
    private MyApplication app;
    /**
     * Count of storage permissions not held, reset to 0 at the start of each
     * checkStoragePermission call.
     */
    private int missingPermissions;

    /**
     * Compares the class name against every running service and returns true on the first match; a
     * null ActivityManager yields false.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void startDownloadService() {
        // The check keeps onCreate and the permission result from both starting the service when
        // it is already running.
        if (!isServiceRunning(DownloadTuneInfo.class)) {
            startService(new Intent(this, DownloadTuneInfo.class));
        }
    }

    /**
     * Replaces both tab views with inflated bold text views; it needs the tabs that
     * setupWithViewPager creates, and any failure (missing font asset, missing tab) leaves the
     * default tabs.
     */
    private void setupTabs() {
        try {
            Typeface boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-SemiBold.ttf");
            TextView tabOne = (TextView) LayoutInflater.from(this).inflate(R.layout.tune_custom_tab, null);
            tabOne.setTypeface(boldTypeface);
            tabOne.setText(tabTitles[0]);
            tabLayout.getTabAt(0).setCustomView(tabOne);

            TextView tabTwo = (TextView) LayoutInflater.from(this).inflate(R.layout.tune_custom_tab, null);
            tabTwo.setTypeface(boldTypeface);
            tabTwo.setText(tabTitles[1]);
            tabLayout.getTabAt(1).setCustomView(tabTwo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new receiver is made on each onResume and unregistered in onPause, so broadcasts are
     * handled only while the activity is in the foreground.
     */
    private void registerResponseReceiver() {
        IntentFilter filter = new IntentFilter("com.tune.quanolix.intent.action.PROCESS_RESPONSE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        responseReceiver = new TuneResponseReceiver();
        registerReceiver(responseReceiver, filter);
    }

    /**
     * Called from the all-tunes page once adContainer is set. The banner is added hidden and shown
     * only in onAdLoaded, so no empty slot appears when no ad arrives; exceptions are only logged.
     */
    private void loadAd() {
        try {
            adView = new AdView(this);
            adView.setAdUnitId(app.getAdUnitId());
            adView.setAdSize(AdSize.BANNER);
            adContainer.addView(adView);

            AdRequest adRequest = new AdRequest.Builder()
                    .setGender(AdRequest.GENDER_UNKNOWN)
                    .build();

            adView.loadAd(adRequest);
            adView.setVisibility(View.GONE);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            Log.e(logTag, "displayAd Exception: " + e);
        }
    }

    public void setRingtone(int tuneId, int type) {
        // Writing system settings needs a separate grant from API 23 on; the request is retried in onResume
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                pendingTuneId = tuneId;
                pendingRingtoneType = type;
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).setData(Uri.parse("package:" + getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                tuneManager.setRingtone(tuneId, type);
            }

            Log.e(logTag, "Permission already Granted, Now you can save image.");
        } else {
            tuneManager.setRingtone(tuneId, type);
            Log.e(logTag, "Not required for requesting runtime permission");
        }
    }

    /* Shows a dialog: in planner mode the days for the given tune are picked,
     * otherwise a downloaded tune is picked for the given day. */
    public void showTuneDialog(final String tuneId, final boolean isPlanner) {
        // Holds the seven day names in planner mode, otherwise one "name|index" entry per tune
        // whose file exists.
        final ArrayList<String> dialogItems = new ArrayList<String>();
        try {
            if (isPlanner) {
                int index = -1;
                // index stops at the first day that has a tune. Only when no day has one does every
                // day take this tune, saved at once, and the day dialog is skipped.
                for (int i = 0; i < 7 && index == -1; i++) {
                    index = plannerTunes.get(i);
                    Log.d(logTag, "arrayTunePlanner index: " + index);
                }
                // Example: all seven days -1 and tuneId "4": every entry becomes 4, days are saved
                // under keys "0" to "6", and the planner's empty-state image at index 1 is hidden.
                if (index == -1) {
                    for (int i = 0; i < 7; i++) {
                        plannerTunes.set(i, Integer.parseInt(tuneId));
                        tuneManager.saveDayTune("" + i, Integer.parseInt(tuneId));
                    }
                    if (plannerAdapter != null) {
                        plannerAdapter.setPositions(plannerTunes);
                    }
                    Toast.makeText(this, "This tune is selected for all days", Toast.LENGTH_SHORT).show();
                    placeholderImages.get(1).setVisibility(View.GONE);
                    pagerAdapter.notifyDataSetChanged();
                    return;
                }
            }

            final Dialog dialog = new Dialog(this);
            View dialoglayout = getLayoutInflater().inflate(R.layout.tune_dailoglist, null);
            ListView listView = null;
            TextView tuneNameText = (TextView) dialoglayout.findViewById(R.id.tuneName);
            final Button setBtn = (Button) dialoglayout.findViewById(R.id.setBtn);
            if (isPlanner) {
                dialogItems.add("Monday");
                dialogItems.add("Tuesday");
                dialogItems.add("Wednesday");
                dialogItems.add("Thursday");
                dialogItems.add("Friday");
                dialogItems.add("Saturday");
                dialogItems.add("Sunday");
                tuneNameText.setText("Please select the Day");
            } else {
                setBtn.setVisibility(View.INVISIBLE);
                tuneNameText.setText("Please select the Tune");
                String item = "";
                // Only tunes whose file exists at the external storage root plus tuneFolder,
                // "/i/i.mp3", are listed. For example, tuneInfos entry 3 being "Rain|..." with its
                // file present adds "Rain|3".
                int size = tuneManager.tuneInfos.size();
                for (int i = 0; i < size; i++) {
                    File file = new File(Environment.getExternalStorageDirectory() + TuneManager.getInstance().tuneFolder + "/" + i, i + ".mp3");
                    if (file.exists()) {
                        item = tuneManager.tuneInfos.get(i).split("\\|")[0] + "|" + i;
                        dialogItems.add(item);
                    }
                }
            }

            listView = (ListView) dialoglayout.findViewById(R.id.listViewDailog);

            // In planner mode tuneId is a tune index; in tune-picking mode it is a day position,
            // as the click handler uses it. A non-numeric value throws and is caught below, so no
            // dialog is shown.
            final TuneDialogAdapter adapter = new TuneDialogAdapter(layoutInflater, listView, dialogItems, isPlanner, plannerTunes, Integer.parseInt(tuneId));
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Row clicks act only when picking a tune for a day; planner-mode changes are
                    // applied only through setBtn.
                    if (!isPlanner) {
                        // view.getId() is the tune index that TuneDialogAdapter.getView parsed from
                        // the "name|i" entry, not the row position i.
                        tuneManager.saveDayTune("" + Integer.parseInt(tuneId), view.getId());
                        // This day is saved to TuneManager at once, unlike setBtn, whose changes
                        // stay in plannerTunes until onStop saves them.
                        plannerTunes.set(Integer.parseInt(tuneId), view.getId());
                        if (plannerAdapter != null) {
                            plannerAdapter.setPositions(plannerTunes);
                        }
                        dialog.dismiss();
                    }
                }
            });

            setBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // selectedDays is the adapter's own copy of plannerTunes. A checked day holds
                    // this tune, an unchecked one holds -1; an unchecked day clears only this tune,
                    // and keeps any other.
                    int len = adapter.selectedDays.size();
                    int index = -1;
                    for (int i = 0; i < len; i++) {
                        index = adapter.selectedDays.get(i);
                        // Example with tuneId "5": plannerTunes [5, 2, -1, ...] and selectedDays
                        // [-1, 5, -1, ...] give day 0 -1 (it held 5), day 1 5 and day 2 still -1.
                        if (index != -1) {
                            plannerTunes.set(i, index);
                        } else if (plannerTunes.get(i) == Integer.parseInt(tuneId)) {
                            plannerTunes.set(i, -1);
                        }
                    }
                    if (plannerAdapter != null) {
                        plannerAdapter.setPositions(plannerTunes);
                    }
                    dialog.dismiss();
                }
            });

            // Closes the dialog without touching plannerTunes.
            Button cancelBtn = (Button) dialoglayout.findViewById(R.id.cancelBtn);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.setContentView(dialoglayout);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true below API 23 or when both storage permissions are held. Otherwise it returns
     * false and, when isRequest is set, asks for only the missing ones under request code 2,
     * handled in onRequestPermissionsResult. An exception also yields false.
     */
    public boolean checkStoragePermission(boolean isRequest) {
        try {
            missingPermissions = 0;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return true;
            }
            int writePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            ArrayList<String> permissionsRequired = new ArrayList<>();
            if (readPermission != PackageManager.PERMISSION_GRANTED) {
                permissionsRequired.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                missingPermissions++;
            }
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                permissionsRequired.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                missingPermissions++;
            }
            if (!permissionsRequired.isEmpty()) {
                if (isRequest) {
                    ActivityCompat.requestPermissions(this, permissionsRequired.toArray(new String[permissionsRequired.size()]), 2);
                }
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tune_main);

        // The inflater is passed to the dialog adapter in showTuneDialog.
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // TuneManager is a shared singleton; setContext points it at this activity.
        tuneManager = TuneManager.getInstance();
        tuneManager.setContext(this);

        // Adapters are cleared and the planner is rebuilt from TuneManager on each create, one day
        // at a time under the keys "0" to "6".
        plannerAdapter = null;
        allTunesAdapter = null;
        plannerTunes = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            plannerTunes.add(tuneManager.getDayTune("" + i));
        }

        app = MyApplication.getInstance();
        // Without storage permission only the alert is shown here; the service then starts from
        // onRequestPermissionsResult once request code 2 is fully granted.
        if (!checkStoragePermission(false)) {
            app.showPermissionAlert(this, permissionMessage, this, true);
        } else {
            startDownloadService();
        }

        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.container);
        // With two pages, a limit of 1 keeps both fragments alive, so both adapters and both
        // empty-state images exist whichever tab is showing.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Arguments are the unselected and the selected text color.
        tabLayout.setTabTextColors(Color.rgb(196, 148, 124), Color.rgb(255, 255, 255));
        tabLayout.setSelected(true);
        tabLayout.setupWithViewPager(viewPager, true);
        tabLayout.setMeasureAllChildren(true);
        tabLayout.setWillNotDraw(false);

        setupTabs();
        pagerAdapter.notifyDataSetChanged();

        MobileAds.initialize(this, app.getAdAppId());
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        tuneManager.release();
        tuneManager.playingIndex = -1;
        tuneManager = null;
        super.onDestroy();
    }

    public void onMenuSlide(View view) {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registerResponseReceiver in onResume.
        if (responseReceiver != null) {
            unregisterReceiver(responseReceiver);
        }
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Code 1 covers a single-permission request; once granted, the write-settings screen opens
        // if that access is still missing. Code 2 comes from checkStoragePermission: the service
        // starts only if no result is denied, otherwise the activity finishes. An empty result
        // array leaves isGrantedAll true.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.e("value", "Permission Granted, Now you can save image .");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.System.canWrite(this)) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).setData(Uri.parse("package:" + getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                } else {
                    Log.e("value", "Permission Denied, You cannot save image.");
                }
                break;
            case 2:
                boolean isGrantedAll = true;
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        isGrantedAll = false;
                    }
                }
                if (isGrantedAll) {
                    startDownloadService();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerResponseReceiver();

        // Applies a ringtone that setRingtone deferred, once write-settings access is held. The
        // pending pair is cleared so it runs only once.
        if (pendingTuneId != -1 && pendingRingtoneType != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                tuneManager.setRingtone(pendingTuneId, pendingRingtoneType);
                pendingTuneId = -1;
                pendingRingtoneType = -1;
            }
        }

        // When the subscription flag is set, the banner is destroyed and hidden; otherwise it
        // resumes after onPause paused it.
        if (app.getPreferences().getBoolean("IsSubscriptionDone", false)) {
            if (adView != null) {
                adView.destroy();
                adView.setVisibility(View.GONE);
            }
        } else {
            if (adView != null) {
                adView.resume();
            }
        }

        // Once the all-tunes list exists, playback state is reapplied for the index currently
        // playing.
        if (allTunesAdapter != null) {
            tuneManager.updatePlayback(TuneManager.getInstance().playingIndex);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The field is null after onDestroy, so the singleton is fetched again and pointed back at
        // this activity.
        if (tuneManager == null) {
            tuneManager = TuneManager.getInstance();
        }
        tuneManager.setContext(this);

        // Counts starts up to 3: the default is 1, and each start below 3 adds one, so the stored
        // value goes 1, 2, 3 and then stays 3.
        int counter = app.getPreferences().getInt("isShowFulScreenAd", 1);
        if (counter < 3) {
            app.getEditor().putInt("isShowFulScreenAd", counter + 1);
            app.getEditor().commit();
        }
    }

    @Override
    protected void onStop() {
        // Saves all seven days, -1 entries included, which is how setBtn's changes reach
        // TuneManager.
        super.onStop();
        int size = 7;
        for (int i = 0; i < size; i++) {
            tuneManager.saveDayTune("" + i, plannerTunes.get(i));
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (tuneManager.mediaPlayer != null) {
            tuneManager.mediaPlayer.pause();
        }
    }

    /*
    * A placeholder fragment containing a simple view.
    */
    public static class PlaceholderFragment extends Fragment {

        private TuneActivity tuneActivity;
        private View rootView;
        private ImageView defaultImage;

        /**
         * The section number goes into the arguments so it survives re-creation; the activity
         * reference does not, which is why onCreateView reads it again.
         */
        public static PlaceholderFragment newInstance(int sectionNumber, TuneActivity tuneActivity) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            fragment.tuneActivity = tuneActivity;
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            int sectionNumber = getArguments().getInt("section_number");
            // A fragment the system restores after a rotation was not made by newInstance, so the
            // activity is taken from the fragment itself.
            tuneActivity = (TuneActivity) getActivity();
            TuneManager tuneManager = TuneManager.getInstance();
            try {
                rootView = inflater.inflate(R.layout.tune_fragment_main, container, false);
                tuneActivity.tuneListView = (ListView) rootView.findViewById(R.id.listViewAll);
                defaultImage = (ImageView) rootView.findViewById(R.id.default_image);

                if (sectionNumber == 1) {
                    tuneActivity.adContainer = (LinearLayout) rootView.findViewById(R.id.mainLayout);
                    tuneActivity.loadAd();

                    tuneActivity.allTunesAdapter = new AllTunesAdapter(inflater, tuneManager.tuneBitmaps, tuneActivity.tuneListView, tuneActivity);
                    tuneActivity.tuneListView.setAdapter(tuneActivity.allTunesAdapter);
                    // The all-tunes empty-state image is shown only when no tune bitmaps are
                    // loaded yet; the receiver hides it later.
                    if (tuneManager.tuneBitmaps.size() == 0) {
                        defaultImage.setVisibility(View.VISIBLE);
                        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.default_tune);
                        defaultImage.setImageBitmap(MyApplication.getInstance().scaleBitmap(b));
                    }
                    // The image is added even when hidden, so its index still matches its page.
                    tuneActivity.placeholderImages.add(defaultImage);
                } else if (sectionNumber == 2) {
                    tuneActivity.plannerAdapter = new PlannerAdapter(inflater, tuneActivity.plannerTunes, tuneActivity.tuneListView, tuneActivity);
                    tuneActivity.tuneListView.setAdapter(tuneActivity.plannerAdapter);
                    // The planner counts as empty when day 0 has no tune; the other days are not
                    // checked.
                    if (tuneActivity.plannerTunes.get(0) == -1) {
                        defaultImage.setVisibility(View.VISIBLE);
                        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.default_planner);
                        defaultImage.setImageBitmap(MyApplication.getInstance().scaleBitmap(b));
                    }
                    tuneActivity.placeholderImages.add(defaultImage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rootView;
        }
    }

    /**
     * On each broadcast it refreshes the all-tunes list and hides that page's empty-state image.
     * It reapplies plannerTunes to the planner only when the extra "isRefreshPlanner" is true.
     */
    public class TuneResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (allTunesAdapter != null) {
                allTunesAdapter.refresh();
            }
            if (placeholderImages.size() > 0) {
                placeholderImages.get(0).setVisibility(View.GONE);
            }
            if (intent.getExtras().getBoolean("isRefreshPlanner")) {
                if (plannerAdapter != null) {
                    plannerAdapter.setPositions(plannerTunes);
                }
            }
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return PlaceholderFragment.newInstance(position + 1, TuneActivity.this);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return tabTitles[0];
                case 1:
                    return tabTitles[1];
                case 2:
                    return tabTitles[2];
            }
            return null;
        }
    }
}
