/*
 * Shows the user's saved favourite quotes as swipeable pages, one image and quote text per page,
 * with actions to remove the current favourite, share it, toggle music and alarm, and open a
 * slide-in side menu. onResume loads favourites and builds the pager through initUI, and
 * ImagePagerAdapter maps each page position to a quote index through app.favoriteIndexes. Delayed
 * work such as hiding menus, stopping music, saving favourites and loading ads is posted as codes
 * to UiHandler, which runs on its own background looper and pushes view changes back through
 * runOnUiThread. The flags slideMenuOpen, shareListShown, returningFromOther and leavingForShare
 * are shared by the click handlers, the touch listener and the handler, and decide which overlays
 * close and whether favourites are reloaded or saved.
 */
package com.quanolix;

import android.app.Activity;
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
import android.graphics.Typeface;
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
import com.quanolix.moreapps.FacebookSharer;
import com.quanolix.moreapps.MoreAppsMenu;
import com.quanolix.tune.TuneActivity;
import com.quanolix.tune.TuneManager;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.seltavel.ItemListAdapter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyFavoriteActivity extends Activity {
	final String	logTag				= this.getClass().getName();

	private AdView	adView;

	private Typeface		bodyTypeface;
	private Typeface		dateTypeface;
	private Typeface		titleTypeface;
	private RelativeLayout	animLayout;
	ScrollView				sideMenuScroll;

	ItemListAdapter			shareAdapter;

	private String[]		imageIds;
	private int				imageIdCount;
	private ListView		shareList;
	private MyApplication	app;
	private ImageButton		alarmButton, volumeButton;

	private Animation		slideAnimation;

	private MoreAppsMenu	moreAppsManager;
	ItemDatabaseHelper		dataLoader;
	/**
	 * currentPosition is the zero-based page now shown; -1 marks it unset, and
	 * ImagePagerAdapter.getCount then moves it to the last page.
	 */
	private int				favoriteCount, currentPosition = -1;
	/**
	 * When true, the next onResume keeps the current pager instead of reloading favourites, so
	 * returning from a share or from the alarm screen leaves the user on the same quote.
	 */
	private boolean			returningFromOther	= false;
	private FacebookSharer	shareHelper;

	private MediaPlayer		mp					= null;
	/**
	 * When true, onUserLeaveHint skips its own save of favourites; onUserLeaveHint clears it again
	 * afterwards.
	 */
	private boolean			leavingForShare;
	public boolean			slideMenuOpen		= false;
	private boolean			shareListShown;

	public UiHandler		uiHandler;

	ViewPager				favoritesPager;
	private SlideMenuTouchListener touchListener;

	Bitmap					currentBitmap;

	ImagePagerAdapter		pagerAdapter;

	/**
	 * whichClicked is the row position in the share list, so app.shareOptions must list WhatsApp,
	 * Facebook, other apps and copy in that order; -1 or any other value only slides the list
	 * away.
	 */
	private void handleShareOption(int whichClicked) {

		try {
			app = MyApplication.getInstance();
			String shareText, myDefaultMessage;
			// Stories get the master name, the quoted category and a divider line, while other
			// apps prefix either the category with " says" or the master name.
			if (app.isStory())
				myDefaultMessage = app.getMasterName() + ": \"" + app.quoteCategories.get(this.getFavoriteId(currentPosition))
						+ "\"\n --------------------------- \n";
			else
				myDefaultMessage = (app.isHasCategory() ? app.quoteCategories.get(this.getFavoriteId(currentPosition)) + " says "
						: app.getMasterName())
						+ ": ";

			// The quote text is looked up through getFavoriteId, so it is the quote of the page
			// now shown, followed by the store link built from this app's package name.
			shareText = myDefaultMessage + "\"" + MyApplication.quotes.get(this.getFavoriteId(currentPosition)) + "\" \n "
					+ "https://play.google.com/store/apps/details?id=" + this.getPackageName();

			Animation anim;
			Intent intent = new Intent();
			boolean isWhatsAppInstalled;
			int drawableId;
			switch (whichClicked) {
			case 0:
				// Set before leaving so onUserLeaveHint does not also save favourites while
				// WhatsApp opens.
				leavingForShare = true;
				intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_TEXT, shareText);
				intent.setType("text/*");
				intent.setPackage("com.whatsapp");
				// The install check comes first because the intent is pinned to WhatsApp's package
				// and has no chooser to fall back on.
				isWhatsAppInstalled = isAppInstalled(this, "com.whatsapp");

				try {
					if (isWhatsAppInstalled) {
						startActivity(intent);
					} else {
						app.showToast(this, "Sorry, WhatsApp is not installed in your phone!", 0);
					}
				} catch (Exception e) {
					app.showToast(this, "Sorry, WhatsApp is not installed in your phone!", 0);
					e.printStackTrace();
				}
				// Marks the coming onResume as a return from sharing so the pager is not rebuilt.
				returningFromOther = true;
				anim = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
				// The delayed REMOVE_SHARE lets the slide-out animation play before the list is
				// set to GONE.
				uiHandler.sendEmptyMessageDelayed(UiHandler.REMOVE_SHARE, 200);
				shareList.startAnimation(anim);
				break;
			case 1:
				leavingForShare = true;
				// The image id comes from the comma list of master images when its first entry is
				// not empty, cycling by page, e.g. 3 ids and page 4 give index 4 % 3 = 1;
				// otherwise the quote's category is mapped to an image id through getCategoryInfo.
				drawableId = Integer.parseInt(imageIds[0].length() > 0 ? imageIds[currentPosition % imageIdCount]
						: app.getCategoryInfo().get(app.quoteCategories.get(this.getFavoriteId(currentPosition))));
				// Kept in a field because onActivityResult forwards Facebook results to its
				// callbackManager.
				shareHelper = new FacebookSharer(this, this);

				shareHelper.postToFacebook(shareText, drawableId);
				returningFromOther = true;
				anim = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
				uiHandler.sendEmptyMessageDelayed(UiHandler.REMOVE_SHARE, 200);
				shareList.startAnimation(anim);
				
				break;
			case 2:
				leavingForShare = true;
				// Facebook and WhatsApp are left out of this chooser since they have their own
				// rows.
				this.shareOnOthers(shareText);
				returningFromOther = true;
				anim = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
				uiHandler.sendEmptyMessageDelayed(UiHandler.REMOVE_SHARE, 200);
				shareList.startAnimation(anim);
				
				break;
			// Copying keeps the user in the app, so returningFromOther and leavingForShare are
			// left unchanged.
			case 3:
				// Gets a handle to the clipboard service.
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Creates a new text clip to put on the clipboard
				ClipData clip = ClipData.newPlainText("text", shareText);
				// Set the clipboard's primary clip.
				if (null != clipboard) {
					clipboard.setPrimaryClip(clip);
				}
				app.showToast(this, app.copiedMessage, 0);
				anim = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
				uiHandler.sendEmptyMessageDelayed(UiHandler.REMOVE_SHARE, 200);
				shareList.startAnimation(anim);
				return;
			case -1:
             default:
				anim = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
				uiHandler.sendEmptyMessageDelayed(UiHandler.REMOVE_SHARE, 200);
				shareList.startAnimation(anim);
				
				break;
			}

		} catch (Exception e) {
			Log.e(logTag, "DisplayShareList Exception:  " + e);
			e.printStackTrace();
			// Any failure while building the message or sharing also closes the side menu.
			closeSlideMenu();
		}
	}

	/**
	 * Builds one explicit ACTION_SEND intent per activity that accepts text/plain, skipping
	 * package names containing the Facebook or WhatsApp ids. The first intent becomes the
	 * chooser's main target and the rest are added as EXTRA_INITIAL_INTENTS, so every remaining
	 * app appears once.
	 */
	private void shareOnOthers(String shareText) {
		try {
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.setType("text/plain");
			List<ResolveInfo> resInfo = this.getPackageManager().queryIntentActivities(share, 0);
			// When no activity handles text at all, nothing is started and no toast is shown.
			if (!resInfo.isEmpty()) {
				for (ResolveInfo info : resInfo) {
					Intent targetedShare = new Intent();
					String packageName = info.activityInfo.packageName;
					if (packageName.contains("com.facebook.katana")) {
						continue;
					}
					if (packageName.contains("com.whatsapp")) {
						continue;
					}
					targetedShare.setComponent(new ComponentName(packageName, info.activityInfo.name));
					targetedShare.setAction(Intent.ACTION_SEND);
					targetedShare.setType("text/*");
					targetedShare.putExtra(Intent.EXTRA_TEXT, shareText);
					targetedShare.setPackage(packageName);
					targetedShareIntents.add(targetedShare);
				}
				if (!targetedShareIntents.isEmpty()) {
					Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share via");
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
					this.startActivity(chooserIntent);
				} else {
					app.showToast(this, "Do not Have Intent", 0);
				}
			}
		} catch (Exception e) {
			Log.e(logTag, "ShareOnOthers Exception: " + e);
			e.printStackTrace();
		}
		// Reports a user action to the interstitial manager whether or not sharing started or
		// failed.
		InterstitialAdManager.getInstance().onUserAction(false);
	}

	/**
	 * Asks the package manager for the package's application info; a NameNotFoundException means
	 * the package is absent and yields false.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Turns a pager position into the quote index stored in app.favoriteIndexes, e.g. favourites
	 * [12, 40, 7] and position 1 give quote 40.
	 */
	private int getFavoriteId(int position) {
		return app.favoriteIndexes.get(position);
	}

	/**
	 * Rebuilds the pager with a new adapter and moves to position, then wires the side-menu rows.
	 * It is called again after a favourite is removed, so each call adds a fresh page listener and
	 * click listeners to the same views.
	 */
	private void initUI(final int position) {
		try {
			final TextView dateTV = (TextView) findViewById(R.id.date);
			dateTV.setTypeface(dateTypeface);

			TextView mainTitle = (TextView) findViewById(R.id.top_title);
			mainTitle.setTypeface(titleTypeface);
			mainTitle.setText("My Favorites");
			// favoriteCount must be set before the adapter is attached, since getCount returns it.
			favoriteCount = app.favoriteIndexes.size();
			ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
			pagerAdapter = new ImagePagerAdapter();
			pagerAdapter.setContext(MyFavoriteActivity.this);
			viewPager.setAdapter(pagerAdapter);

			viewPager.setCurrentItem(position);
			// Read back from the pager instead of using position, so currentPosition holds the
			// page the pager actually settled on.
			currentPosition = viewPager.getCurrentItem();
			
			// The date view shows a one-based page number, e.g. page index 0 shows "1".
			dateTV.setText(String.valueOf(currentPosition + 1));

			viewPager.destroyDrawingCache();
			// The adapter returns POSITION_NONE from getItemPosition, so this rebuilds every page
			// from the updated favourite list.
			pagerAdapter.notifyDataSetChanged();
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int value) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					// Keeps currentPosition in step with swipes; sharing and removal act on this
					// index.
					currentPosition = position;
					dateTV.setText(String.valueOf(currentPosition + 1));
				}

			});

			findViewById(R.id.image_atHome).setVisibility(View.GONE);
			findViewById(R.id.image_atFavorite).setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.layout_home)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InterstitialAdManager.getInstance().onUserAction(false);
					sideMenuScroll = (ScrollView) findViewById(R.id.layout_scroll);
					// Music is stopped through the handler before the activity finishes.
					uiHandler.sendEmptyMessageDelayed(UiHandler.STOP_MUSIC, 10);
					sideMenuScroll.setVerticalScrollBarEnabled(false);
					finish();
				}
			});

			((RelativeLayout) findViewById(R.id.layout_favtItem)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InterstitialAdManager.getInstance().onUserAction(false);
					closeSlideMenu();
				}
			});

			((RelativeLayout) findViewById(R.id.layout_rateApp)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InterstitialAdManager.getInstance().onUserAction(false);
					closeSlideMenu();
					app = MyApplication.getInstance();
					app.showRateDialog(MyFavoriteActivity.this);
				}
			});
			

			((RelativeLayout) findViewById(R.id.layout_TuneItem)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tune screen opens when the network is up or tune bitmaps are already
					// held by TuneManager; otherwise the no-internet dialog is shown.
					if (app.isNetworkAvailable() || (TuneManager.getInstance().tuneBitmaps.size() > 0)) {
						closeSlideMenu();
						Intent intent = new Intent(MyFavoriteActivity.this, TuneActivity.class);
						startActivity(intent);
						InterstitialAdManager.getInstance().onUserAction(true);
					}else{
						app.showNoInternetDialog(MyFavoriteActivity.this);
					}
				}
			});

		} catch (Exception e) {
			app.showToast(this, "initializedUICOmponents: " + e, 0);
			Log.e(logTag, "initializedUIC: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * All three typefaces load the same asset; a failure is logged and the three loads are tried
	 * once more.
	 */
	private void loadFonts() {
		try {
			bodyTypeface = Typeface.createFromAsset(getAssets(), "myfont.ttf");
			dateTypeface = Typeface.createFromAsset(getAssets(), "myfont.ttf");
			titleTypeface = Typeface.createFromAsset(getAssets(), "myfont.ttf");
		} catch (Exception e) {
			Log.e(logTag, "loadFont Exception: " + e);
			e.printStackTrace();
			try {
				bodyTypeface = Typeface.createFromAsset(getAssets(), "myfont.ttf");
				dateTypeface = Typeface.createFromAsset(getAssets(), "myfont.ttf");
				titleTypeface = Typeface.createFromAsset(getAssets(), "myfont.ttf");
			} catch (Exception ee) {
				Log.e(logTag, "loadFont Exception: " + ee);
				ee.printStackTrace();
			}
		}
	}

	/**
	 * Synchronized because it is called from the handler's background thread after resume and from
	 * the volume button on the UI thread. It starts nothing when music is off or a player already
	 * exists.
	 */
	private synchronized void playMusic() {
		try {
			if (app.isMusicNeeded() && mp == null) {
				TuneManager tuneManager = TuneManager.getInstance();
				tuneManager.setContext(this);
				// Calendar.DAY_OF_WEEK gives 1 for Sunday through 7 for Saturday, and that number
				// is the key into dayTunes for today's track.
				int trackId = tuneManager.getDayTune("" + tuneManager.dayTunes.get(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)));
				// The downloaded track is expected at external storage plus the tune folder, then
				// a folder and file both named by the track id, e.g. id 5 gives ".../5/5.mp3".
				File f = new File(Environment.getExternalStorageDirectory() + TuneManager.getInstance().tuneFolder + "/" + trackId, trackId + ".mp3");
				if (f.exists()) {
					try {
						mp = new MediaPlayer();
						mp.setDataSource(f.getAbsolutePath());
						mp.prepare();
					} catch (Exception e) {
						e.printStackTrace();
						// If the downloaded file cannot be read or prepared, the bundled raw track
						// plays instead, as it does when the file is missing.
						mp = MediaPlayer.create(this, app.getMusicRaw());
					}
				} else {
					mp = MediaPlayer.create(this, app.getMusicRaw());
				}
				mp.start();
				mp.setLooping(true);
			}
		} catch (Exception e) {
			Log.e(logTag, "playMusic Exception:" + e);
			e.printStackTrace();
		}
	}

	/**
	 * Plays the slide-out animation on the menu layout and posts HIDE_SIDE_MENU so the layouts are
	 * set to GONE after it plays.
	 */
	private void closeSlideMenu() {
		Animation anim = null;
		try {
			slideMenuOpen = false;
			anim = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
			animLayout.startAnimation(anim);
			uiHandler.sendEmptyMessageDelayed(UiHandler.HIDE_SIDE_MENU, 200);
			sideMenuScroll.setVerticalScrollBarEnabled(false);
		} catch (Exception e) {
			Log.e(logTag, "closeSlideMenu Exception: " + e);
			// If animLayout or sideMenuScroll was still null, the views are looked up and the menu
			// is built through slideMenuDisplay before animating again.
			sideMenuScroll = (ScrollView) findViewById(R.id.layout_scroll);
			this.slideMenuDisplay();
			animLayout.startAnimation(anim);
			sideMenuScroll.setVerticalScrollBarEnabled(false);
			e.printStackTrace();
		}
	}

	/**
	 * Despite its name, this removes the favourite on the current page; it does nothing while the
	 * side menu or share list is open.
	 */
	public void AddFavorite(View v) {
 		try {
 			if (slideMenuOpen)
 				return;
			// favoriteCount is read before removal, so a value of 1 means the list is now empty.
			favoriteCount = app.favoriteIndexes.size();
			app.favoriteIndexes.remove(currentPosition);
			// With no favourites left the pager is not rebuilt; ADD_FAV shows an alert and saves
			// the empty list.
			if (favoriteCount == 1)
				uiHandler.sendEmptyMessageDelayed(UiHandler.ADD_FAV, 1);
			else {
				int position = currentPosition;
				// Reset; initUI then takes the page the rebuilt pager shows.
				currentPosition = -1;
				// Moves to the page before the removed one, e.g. with 5 favourites and page 3
				// removed, 4 remain and page 2 is shown.
				initUI(position - 1);
				app.showToast(this, "Quote removed from Favorites.", 1);
			}
			InterstitialAdManager.getInstance().onUserAction(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When animLayout is null it looks up the menu views, hides the ad-free row and its line, and
	 * fills the menu list through moreAppsManager, then returns. When the layout already exists
	 * and the menu is closed, it hides the menu layouts.
	 */
	protected void slideMenuDisplay() {
		try {

			if (animLayout == null) {
				animLayout = (RelativeLayout) findViewById(R.id.anim_layout);
				LinearLayout menuListItem = (LinearLayout) findViewById(R.id.listIds);
				RelativeLayout layout_adFree = (RelativeLayout) findViewById(R.id.layout_adFree);
				View layout_line = findViewById(R.id.layout_adFree_line);
				layout_adFree.setVisibility(View.GONE);
				layout_line.setVisibility(View.GONE);
				// Clears earlier rows so repeated builds after onPause do not add the menu entries
				// twice.
				menuListItem.removeAllViews();

				moreAppsManager.populateMenus(this, null, this, menuListItem);
				return;
			}
			if (!slideMenuOpen) {
				sideMenuScroll = (ScrollView) findViewById(R.id.layout_scroll);

				animLayout.setVisibility(View.GONE);
				sideMenuScroll.setVisibility(View.GONE);
				return;
			}
		} catch (Exception e) {
			Log.e(logTag, "slideMenuDisplay Exception" + e);
			e.printStackTrace();
		}
	}

	/**
	 * Creates a banner in code, adds it to the main layout and keeps it GONE until onAdLoaded
	 * makes it visible, so no empty slot shows while the ad loads.
	 */
	protected void displayAd() {
		try {

			// Create an ad.
			adView = new AdView(this);
			adView.setAdUnitId(app.getAdUnitId());
			adView.setAdSize(AdSize.BANNER);

			// Add the AdView to the view
			// hierarchy.
			LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
			mainLayout.addView(adView);

			// Create an ad request.
			Bundle bundle = new Bundle();
			// The network extras bundle asks AdMob for ads rated PG or lower.
			bundle.putString("max_ad_content_rating", "PG");
			AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).setGender(AdRequest.GENDER_UNKNOWN).build();

			// Start loading the ad.
			adView.loadAd(adRequest);
			adView.setVisibility(View.GONE);
		    this.adView.setAdListener(new AdListener() {
		      @Override
		      public void onAdLoaded() {
		        super.onAdLoaded();
		        Log.d(logTag, "adView: onAdLoaded");
		        adView.setVisibility(View.VISIBLE);
		      }
		    });

		} catch (Exception e) {
			Log.e(logTag, "displayAd Exception: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Posted with a short delay so the player is released on the handler thread like the other
	 * STOP_MUSIC requests.
	 */
	public void stopMusic() {
		uiHandler.sendEmptyMessageDelayed(UiHandler.STOP_MUSIC, 10);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// every request other than 10101 is passed on to the Facebook share callback
		if (10101 != requestCode) {
			try {
				Log.d("FacebookSampleActivity", "Facebook session opened");
				// shareHelper is set only after the Facebook share row is tapped; a failure here
				// is logged and the result dropped.
				shareHelper.callbackManager.onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				Log.e(logTag, "Exception: OnActivityResult: " + e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops music and saves favourites through the handler before the default back handling
	 * finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		uiHandler.sendEmptyMessageDelayed(UiHandler.STOP_MUSIC, 100);
		leavingForShare = true;
		uiHandler.sendEmptyMessageDelayed(UiHandler.UPDATE_FAV, 1);
		InterstitialAdManager.getInstance().onUserAction(false);
		super.onBackPressed();

	}

	/**
	 * When notifications are on, a tap turns them off; when off, it opens TimeActivity to pick a
	 * time, and the flags keep the pager as it is on return.
	 */
	public void onClickAlarm(View v) {
		if(slideMenuOpen)
			return;
		try {

			if (app.isNotificationEnabled()) {
				alarmButton.setImageResource(R.drawable.alarm_no_logo);
				app.setNotificationEnabled(false);
			} else {
				returningFromOther = true;
				leavingForShare = true;
				Intent intent = new Intent(this, TimeActivity.class);
				startActivity(intent);
			}
			InterstitialAdManager.getInstance().onUserAction(false);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}


	/**
	 * Toggles the share list: a second tap slides it away. Otherwise it closes an open side menu,
	 * fills the list from app.shareOptions and app.shareIcons, and slides it in.
	 */
	public void onClickShare(View v) {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
		try {

			if (shareListShown) {
				uiHandler.sendEmptyMessageDelayed(UiHandler.REMOVE_SHARE, 200);
				shareList.startAnimation(anim);
				slideMenuOpen = false;
				return;
			}
			if (slideMenuOpen) {
				if (animLayout != null) {
					sideMenuScroll = (ScrollView) findViewById(R.id.layout_scroll);

					animLayout.startAnimation(anim);
					uiHandler.sendEmptyMessageDelayed(UiHandler.HIDE_SIDE_MENU, 200);
					sideMenuScroll.setVerticalScrollBarEnabled(false);
				}
			}
			shareList = (ListView) findViewById(R.id.share_itemList_view);

			ArrayList<String> shareOptionNames = new ArrayList<String>();

			// Names are copied in array order, so row positions match the cases in
			// handleShareOption.
			int len = app.shareOptions.length;
			for (int i = 0; len > i; i++)
				shareOptionNames.add(app.shareOptions[i]);

			shareAdapter = new ItemListAdapter(this, shareOptionNames, app.shareIcons);
			shareList.setAdapter(shareAdapter);

			shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						slideMenuOpen = false;
						shareListShown = false;
						handleShareOption(position);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			slideAnimation = AnimationUtils.loadAnimation(this, R.anim.left_to_right);
			if (shareList != null) {
				shareList.startAnimation(slideAnimation);
				shareList.setVisibility(View.VISIBLE);
			}

			// slideMenuOpen is also set while the share list shows, which makes the alarm, volume
			// and remove buttons ignore taps until it closes.
			slideMenuOpen = true;
			shareListShown = true;
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		InterstitialAdManager.getInstance().onUserAction(false);
	}

	/**
	 * A null player is taken to mean music is off, so a tap turns it on and plays; otherwise it
	 * turns music off and stops the player through the handler.
	 */
	public void onClickVolume(View v) {
		if (slideMenuOpen)
			return;
		try {
			app = MyApplication.getInstance();
			if (mp == null) {
				volumeButton.setImageResource(R.drawable.music_yes_logo);
				app.setMusicNeeded(true);
				playMusic();
			} else {
				volumeButton.setImageResource(R.drawable.music_no_logo);
				app.setMusicNeeded(false);
				uiHandler.sendEmptyMessageDelayed(UiHandler.STOP_MUSIC, 100);
			}
			InterstitialAdManager.getInstance().onUserAction(false);
		} catch (Exception e) {
			Log.e(logTag, "Exception onClickVolume: " + e);
			e.printStackTrace();
			// On failure the player is stopped and released directly so a later tap starts fresh.
			mp.pause();
			mp.stop();
			mp.release();
			mp = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view lookups below need the layout set first.
		setContentView(R.layout.main);
		moreAppsManager = MoreAppsMenu.getInstance();
		app = MyApplication.getInstance();
		// initDataBaseName runs here, before onResume may open ItemDatabaseHelper.
		app.initDataBaseName();
		alarmButton = (ImageButton) this.findViewById(R.id.alarm_logo);
		volumeButton = (ImageButton) this.findViewById(R.id.volume_logo);
		loadFonts();
		// The Mobile Ads SDK is set up here; the banner itself is created later when the handler
		// gets ADMOB_ADS.
		MobileAds.initialize(this, app.getAdAppId());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {

			if (adView != null) {
				adView.destroy();

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The call-state listener is stopped in finally so it stops even if destroying the ad
			// throws.
			CallStateListener.getInstance().stopListening(this);
		}
		if (favoritesPager != null) {
			favoritesPager.destroyDrawingCache();
			favoritesPager.buildDrawingCache();
		}
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
		if (uiHandler != null)
			uiHandler.getLooper().quitSafely();
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();

		// Fetched here because the field may still be null if the menu was never opened.
		sideMenuScroll = (ScrollView) findViewById(R.id.layout_scroll);

		if (!slideMenuOpen) {
			if (null != animLayout) {

				sideMenuScroll.setVisibility(View.GONE);
				animLayout.setVisibility(View.GONE);
			}
		}
		// Cleared so the next slideMenuDisplay call rebuilds the menu and its list.
		animLayout = null;
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {

			app = MyApplication.getInstance();
			// Without a title or icon the app data is not ready, so the screen closes instead of
			// showing empty pages.
			if (app.getTopTitle() == null || app.getAppIcon() == 0) {
				this.finish();
				return;
			}
			// imageIds holds drawable ids as text; a first entry of empty length switches image
			// choice to the per-category lookup.
			imageIds = app.getMasterImgNames().split(",");
			imageIdCount = imageIds.length;
			if (!returningFromOther) {
				try {
					// The database is opened only when no quotes are in memory yet.
					if (MyApplication.quotes.size() == 0) {
						dataLoader = ItemDatabaseHelper.getInstance(this);
						dataLoader.open();
					}
					this.slideMenuDisplay();
					app.loadFavorites();
					favoriteCount = app.favoriteIndexes.size();
					// Asking for favoriteCount, one past the last index, opens the pager at its
					// last page.
					this.initUI(favoriteCount);

				} catch (Exception e) {
					app.showToast(this, "OnResume: " + e, 0);
					Log.e(logTag, "Exception onResume(): " + e);
					e.printStackTrace();
				}
			}
			returningFromOther = false;
			app.scheduleAlarm(this);
			// update music button image
			volumeButton.setImageResource(app.isMusicNeeded() ? R.drawable.music_yes_logo
					: R.drawable.music_no_logo);
			// update alarm button image
			alarmButton.setImageResource(app.isNotificationEnabled() ? R.drawable.alarm_yes_logo
					: R.drawable.alarm_no_logo);

			// After one second the handler sets up or resumes the banner, starts music and starts
			// the call-state listener.
			uiHandler.sendEmptyMessageDelayed(UiHandler.ADMOB_ADS, 1000);

			touchListener = new SlideMenuTouchListener();
			app.setFbAppId(app.getFbAppId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the share list if it is showing, then posts SLIDE_MENU to slide the side menu in.
	 */
	public void onSlideMenu(View v) {
		if (shareListShown) {
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
			uiHandler.sendEmptyMessageDelayed(UiHandler.REMOVE_SHARE, 200);
			shareList.startAnimation(anim);
		}
		uiHandler.sendEmptyMessageDelayed(UiHandler.SLIDE_MENU, 10);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The handler thread is created once per activity instance and reused across later onStart
		// calls; onDestroy quits its looper.
		if (uiHandler == null) {
			HandlerThread handlerThread = new HandlerThread("UIHandler");
			handlerThread.start();
			uiHandler = new UiHandler(handlerThread.getLooper(), this);
		}
		// The interstitial is preloaded only when the stored "isShowFulScreenAd" value is above 2,
		// with 1 when it has never been stored.
		if (app.getPreferences().getInt("isShowFulScreenAd", 1) > 2) {
			InterstitialAdManager.getInstance().loadAd();
		}
	}

	@Override
	protected void onUserLeaveHint() {
		// Saves favourites when the user leaves for another app, unless a share or alarm action
		// has already set leavingForShare.
		if (!leavingForShare) {
			leavingForShare = true;
			uiHandler.sendEmptyMessageDelayed(UiHandler.UPDATE_FAV, 1);
		}
		super.onUserLeaveHint();
		uiHandler.sendEmptyMessageDelayed(UiHandler.STOP_MUSIC, 100);
		// Reset so that the next time the user leaves, favourites are saved again.
		leavingForShare = false;
	}

	/**
	 * Attached to each page, a touch closes whichever overlay is open, the share list first, then
	 * the side menu. It always returns false so the pager still gets the touch and swipes keep
	 * working.
	 */
	private class SlideMenuTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {

				if (slideMenuOpen || shareListShown) {
					slideMenuOpen = false;
					Animation anim = AnimationUtils.loadAnimation(MyFavoriteActivity.this, R.anim.right_to_left);
					if (shareListShown) {
						uiHandler.sendEmptyMessageDelayed(UiHandler.REMOVE_SHARE, 200);
						shareList.startAnimation(anim);
					} else {
						// The menu views may have been cleared by onPause, so they are rebuilt
						// before animating.
						if (animLayout == null) {
							slideMenuDisplay();
						}
						if (sideMenuScroll == null) {
							sideMenuScroll = (ScrollView) findViewById(R.id.layout_scroll);
						}

						animLayout.startAnimation(anim);
						uiHandler.sendEmptyMessageDelayed(UiHandler.HIDE_SIDE_MENU, 200);
						sideMenuScroll.setVerticalScrollBarEnabled(false);
					}
					shareListShown = false;
					return false;
				}
			} catch (Exception e) {
				Log.e(logTag, "OnTouchListener Exception: " + e);
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Builds one page per favourite from layout_text, filling it with the quote, the category line
	 * when the app has categories, the navigation arrows and the background image.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private ImageView			masterImage, arrowRight, arrowLeft;
		private LayoutInflater		inflater;
		private Context				context;
		private View	itemView;

		private final String		logTag	= this.getClass().getName();

		public void setContext(Context ct) {
			this.context = ct;
		}

		@Override
		public int getCount() {

			// If currentPosition is still unset it is moved to the last page, e.g. 4 favourites
			// give 3.
			if (currentPosition == -1)
				currentPosition = favoriteCount - 1;

			return favoriteCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View) object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			try {

				// The inflater is fetched the first time a page is built and reused for later
				// pages.
				if (itemView == null)
					inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				itemView = inflater.inflate(R.layout.layout_text, null);

				RelativeLayout flickerLayout = (RelativeLayout) itemView.findViewById(R.id.layout_to_click);
				// Each clickable area of the page gets the shared touch listener so a tap anywhere
				// on the quote closes an open menu.
				flickerLayout.setOnTouchListener(touchListener);
				((RelativeLayout) itemView.findViewById(R.id.layout_toClick)).setOnTouchListener(touchListener);
				((LinearLayout) itemView.findViewById(R.id.layout_clickable)).setOnTouchListener(touchListener);

				final TextView quotText = (TextView) itemView.findViewById(R.id.text_item);
				quotText.setTypeface(bodyTypeface);
				quotText.setText(MyApplication.quotes.get(getFavoriteId(position)).trim());

				if (app.isHasCategory()) {
					final TextView quoterName = (TextView) itemView.findViewById(R.id.category_name);
					quoterName.setTypeface(titleTypeface);
					quoterName.setVisibility(View.VISIBLE);
					// Stories show only the category; other apps add " Says" after it.
					quoterName.setText( app.quoteCategories.get(getFavoriteId(position)) +(app.isStory() ? "" : " Says"));
				}

				masterImage = (ImageView) itemView.findViewById(R.id.master_image);

				arrowRight = (ImageView) itemView.findViewById(R.id.arrow_right);

				arrowRight.setBackgroundResource(app.getArrowRightImage());

				arrowLeft = (ImageView) itemView.findViewById(R.id.arrow_left);

				arrowLeft.setBackgroundResource(app.getArrowLeftImage());

				// The right arrow hides on the last page or when there is one favourite, e.g. with
				// 4 favourites it hides at position 3; the left arrow hides on the first page.
				if (favoriteCount == (position + 1) || favoriteCount == 1) {
					arrowRight.setVisibility(View.INVISIBLE);

				} else
					arrowRight.setVisibility(View.VISIBLE);

				if (position == 0 || favoriteCount == 1) {
					arrowLeft.setVisibility(View.INVISIBLE);
				}
				System.gc();
				// Chooses the background the same way as the Facebook share: cycling through
				// imageIds by position, or by category when imageIds has an empty first entry.
				currentBitmap = imageIds[0].length() > 0 ? BitmapFactory.decodeResource(getResources(),
						Integer.parseInt(imageIds[position % imageIdCount])) : BitmapFactory.decodeResource(getResources(),
						Integer.parseInt(app.getCategoryInfo().get(app.quoteCategories.get(getFavoriteId(position)))));

				// The bitmap is scaled by MyApplication before display, and FIT_XY then stretches
				// it to the image view's size.
				if (currentBitmap != null)
					masterImage.setImageBitmap(MyApplication.getInstance().scaleBitmap(currentBitmap));
				masterImage.setScaleType(ImageView.ScaleType.FIT_XY);

				((ViewPager) container).addView(itemView);
				return itemView;
			} catch (Exception e) {
				app.showToast(MyFavoriteActivity.this, "instantiateItem: " + e, 0);
				Log.e(logTag, "Exception occured: " + e);
				e.printStackTrace();
				return null;
			}

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			View layout = (View) view;

			((ViewPager) container).removeView(layout);
		}

		@Override
		public Parcelable saveState() {
			// Nothing to save and restore
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			// Nothing to save and restore
		}

		/**
		 * Returning POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so pages
		 * after a removed favourite show the right quotes.
		 */
		@Override
		public int getItemPosition(Object pageObj) {
			// Return a negative value, so pages are always re-created.
			return POSITION_NONE;
		}
	}

	/**
	 * Runs on the "UIHandler" background thread created in onStart, so view changes are posted
	 * back with runOnUiThread. The activity is held through a WeakReference so delayed messages do
	 * not keep a finished activity in memory.
	 */
	private static class UiHandler extends Handler {
		private final WeakReference<MyFavoriteActivity>	activityRef;
		final static int								HIDE_SIDE_MENU	= 0;
		final static int								SLIDE_MENU		= 1;
		final static int								ADMOB_ADS		= 2;
		final static int								STOP_MUSIC		= 3;
		final static int								REMOVE_SHARE	= 4;
		final static int								UPDATE_FAV		= 5;
		final static int								SHARE_DIRECT	= 6;
		final static int								ADD_FAV			= 7;
		/**
		 * Sent by SLIDE_MENU 250 ms after the menu starts sliding in, to turn the menu's scroll
		 * bar back on.
		 */
		final static int								STOP_SIDE_ANIM	= 51;

		UiHandler(Looper looper, MyFavoriteActivity activity) {
			super(looper);
			activityRef = new WeakReference<MyFavoriteActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final MyFavoriteActivity activity = activityRef.get();
			try {
				switch (msg.what) {
				// Sent when the last favourite is removed; it shows an alert and saves the now
				// empty list.
				case ADD_FAV:
					activity.app.showAlert(true, activity, activity);
					activity.app = MyApplication.getInstance();
					activity.app.saveFavorites();
					break;
				case UPDATE_FAV:
					activity.app = MyApplication.getInstance();
					activity.app.saveFavorites();
					break;
				case STOP_SIDE_ANIM:
					activity.sideMenuScroll = (ScrollView) activity.findViewById(R.id.layout_scroll);
					activity.sideMenuScroll.setVerticalScrollBarEnabled(true);
					break;
				case HIDE_SIDE_MENU:
					// The flag is cleared on this thread right away, while the views are hidden
					// later on the UI thread.
					activity.slideMenuOpen = false;
					activity.sideMenuScroll = (ScrollView) activity.findViewById(R.id.layout_scroll);
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (activity.animLayout == null)
								activity.slideMenuDisplay();
							activity.sideMenuScroll.setVisibility(View.GONE);
							activity.animLayout.setVisibility(View.GONE);
						}
					});
					break;
				case SLIDE_MENU:
					activity.slideAnimation = AnimationUtils.loadAnimation(activity, R.anim.left_to_right);

					activity.sideMenuScroll = (ScrollView) activity.findViewById(R.id.layout_scroll);

					// STOP_SIDE_ANIM is queued before the slide starts, so the scroll bar comes
					// back on once the slide has had time to run.
					sendEmptyMessageDelayed(STOP_SIDE_ANIM, 250);
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (activity.animLayout == null)
								activity.slideMenuDisplay();
							activity.animLayout.startAnimation(activity.slideAnimation);

							activity.sideMenuScroll.setVisibility(View.VISIBLE);
							activity.animLayout.setVisibility(View.VISIBLE);

						}
					});
					// Set at once on this thread, before the UI-thread runnable shows the menu.
					activity.slideMenuOpen = true;
					break;
				case REMOVE_SHARE:
					// Skipped when the share list was never looked up, since onClickShare sets
					// shareList.
					if (activity.shareList != null) {
						activity.shareListShown = false;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								activity.shareList.setVisibility(View.GONE);
							}
						});
					}
					break;
				case STOP_MUSIC:
					// Releases the player and clears the field so playMusic and onClickVolume
					// treat music as stopped.
					if (activity.mp != null) {
						activity.mp.stop();
						activity.mp.release();
						activity.mp = null;
					}
					break;
				// Only sets the flags that keep the pager on return and skip the leave-hint save.
				case SHARE_DIRECT:
					try {
						activity.leavingForShare = true;
						activity.returningFromOther = true;

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case ADMOB_ADS:
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// When the stored "IsSubscriptionDone" value is true the banner is
							// destroyed and hidden; otherwise an existing banner resumes, or one
							// is created the first time.
							if (activity.app.getPreferences().getBoolean("IsSubscriptionDone", false)) {
								if(null != activity.adView){
									activity.adView.destroy();
									activity.adView.setVisibility(View.GONE);
								}
							} else{
								if(null != activity.adView)
									activity.adView.resume();
								else
									activity.displayAd();
							}
						}
					});
					// Music and the call-state listener start here, one second after onResume
					// posts ADMOB_ADS.
					activity.playMusic();
					CallStateListener.getInstance().startListening(activity, activity);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Log.e(MyFavoriteActivity.class.getName(), "Exception: " + e);
				e.printStackTrace();
			}

		}
	}
}
