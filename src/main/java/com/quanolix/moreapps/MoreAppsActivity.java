/*
 * Shows the apps of one category from the shared MoreAppsMenu lists, with a banner ad, and opens
 * the store listing of a tapped entry. onCreate reads the category number and title from the
 * intent. It builds AppItems in reverse order of the category's indices and adds built-in entries
 * for category 1. Its click handler maps each list position back to a package name. The banner is
 * created on the first onResume and then paused, resumed and destroyed with the activity.
 */
package com.quanolix.moreapps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanolix.MyApplication;
import com.quanolix.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class MoreAppsActivity extends Activity {
    private ListView listView;
    private AppListAdapter adapter;
    final private String logTag = this.getClass().getName();
    private AdView adView;
    private MoreAppsMenu appsCatalog;

    /**
     * Adds a banner to mainLayout that stays hidden until the listener reports a loaded ad, so a
     * failed load leaves no empty space. Any exception is logged and the activity carries on
     * without an ad.
     */
    protected void loadAd () {
        try {
            adView = new AdView(this);
            adView.setAdUnitId(MyApplication.getInstance().getAdUnitId());
            adView.setAdSize(AdSize.BANNER);
            LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
            layout.addView(adView);
            AdRequest adRequest =
            new AdRequest.Builder()
                    .setGender(AdRequest.GENDER_UNKNOWN).build();
            adView.loadAd(adRequest);
            adView.setVisibility(View.GONE);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }
            });
        }catch(Exception e){
            Log.e(logTag,"displayAd Exception: "+e);
        }
    }

    public void onBackPress(View view){
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.appslistview);
        listView = (ListView) findViewById(R.id.card_listView);
        TextView appCateNameTextView = (TextView) findViewById(R.id.appCateName);

        try {
            // The empty header takes list position 0, so the first app is at position 1; the click
            // handler relies on this offset.
            listView.addHeaderView(new View(this));
            listView.addFooterView(new View(this));

            appsCatalog = MoreAppsMenu.getInstance();

            appCateNameTextView.setText(getIntent().getStringExtra("appCateName"));

            Intent intent = getIntent();

            // Defaults to 0 when the extra is absent.
            int categoryId = intent.getIntExtra("Cateposition", 0);
            final ArrayList<Integer> indices = appsCatalog.getIndicesForCategory(categoryId);

            adapter = new AppListAdapter(getApplicationContext(), R.layout.list_more_apps);

            final int count = indices.size();
            for (int i = 0; i < count; i++) {
                // Item i takes the entry at the (count - 1 - i)th index, so the rows run from the
                // last index to the first.
                AppItem item = new AppItem(appsCatalog.names.get(indices.get(count - 1 - i)), appsCatalog.icons.get(indices.get(count - 1 - i)));
                adapter.addItem(item);
            }

            // category 1 also lists the built-in app entries
            if (categoryId == 1) {
                // Built-in entries follow the downloaded ones, so their positions start at count +
                // 1.
                for (int i = 0; i < appsCatalog.appTitles.length; i++) {

                    AppItem item = new AppItem(appsCatalog.appTitles[i], BitmapFactory.decodeResource(getResources(), appsCatalog.appIconIds[i]));
                    adapter.addItem(item);
                }
            }

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // For example, with count 3 and indices [a, b, c], rows 1 to 3 show c, b, a.
                    // Position 2 maps to indices.get(1) = b, and position 4 maps to
                    // appPackages[0].
                    MoreAppsMenu.getInstance().openMarketListing((position > count) ? appsCatalog.appPackages[position - count - 1] : appsCatalog.marketIds.get(indices.get(count - position)), MoreAppsActivity.this);
                }
            });
        }catch (Exception e){
            Log.e(logTag,"Exception: "+ e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // adView stays null until the first resume creates it; later resumes restart the existing
        // banner.
        if (adView != null) {
            adView.resume();
        } else {
            loadAd();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The banner is paused while the activity is not in the foreground and resumed in
        // onResume.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }
}
