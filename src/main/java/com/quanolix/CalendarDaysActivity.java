/*
 * Works out how many days of items to list from a stored "yyyy.MM.dd|count" timestamp and turns
 * that count into an index array. The activity also hosts a slide menu, ads, billing and
 * background tune loading. calculateDays calls calculateDayCount, which raises the count by one on
 * a new day. When that yields 0, it derives the count from a start date saved three days before
 * the first run, then fills dayIndexes. onCreate binds views, loads fonts, starts the download
 * service and begins loading tunes on a worker thread. onStart sets up the shared BillingManager
 * once and loads an interstitial ad when a stored counter exceeds 2.
 */
package com.quanolix;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.dralafen.ItemDatabaseHelper;
import com.quanolix.moreapps.DownloadAppsInfo;
import com.quanolix.moreapps.MoreAppsMenu;
import com.quanolix.tune.TuneManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.AdView;
import com.seltavel.ItemListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarDaysActivity extends Activity {
	
	public int dayCount;
	private MoreAppsMenu moreAppsMenu;
	int[] dayIndexes;
	Calendar calendar;
	int currentYear, currentMonth, currentDay;
	int dayListSize;
	int imageIdCount;
	public LinearLayout listContainer;
	Typeface titleFont, bodyFont, labelFont;
	SharedPreferences.Editor editor;
	private SharedPreferences prefs;
	AdView adView;
	ImageButton alarmButton, volumeButton;
	String[] imageIds;
	/**
	 * Indexed by zero-based Calendar month; the February entry comes from MyApplication.
	 */
	int[] daysInMonth = { 31, MyApplication.daysInFebruary, 31, 30, 31, 30, 31, 31, 30, 31,
			30, 31 };
	private int startMonth, startDay, startYear;
	protected TuneManager tuneManager;
	String[] monthNames = { "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP",
			"OCT", "NOV", "DEC" };
	protected boolean clickHandled;
	private final String timeStampKey = "timeStamp_days";
	final String tag = getClass().getName();
	ItemDatabaseHelper databaseHelper;
	ItemListAdapter shareListAdapter;
	MyApplication app;
	int selectedIndex = -1;
	boolean running = true;
	RelativeLayout animLayout;
	Animation slideAnimation;
	ScrollView scrollView;
	boolean menuOpen = false;
	BillingManager billing;
	boolean isSubscribed;
	MediaPlayer player = null;
	public boolean slideMenuVisible = false;
	private String todayString;
	private final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy.MM.dd", Locale.US);
	Date today;

	/**
	 * Compares year, month and day as integers and returns true when the current date is the same
	 * as or later than the saved one. For example, current 2024.03.01 against saved 2024.02.28
	 * reaches the day branch and returns true because month 3 > 2. Current 2023.12.31 against
	 * saved 2024.01.01 returns false on the year. Equal dates fall through to true.
	 */
	private boolean isDateAfter(String[] currentDate, final String[] savedDate) {
		if (Integer.parseInt(currentDate[0]) < Integer.parseInt(savedDate[0])) {
			return false;
		} else if (Integer.parseInt(currentDate[1]) < Integer
				.parseInt(savedDate[1])) {
			return (Integer.parseInt(currentDate[0]) > Integer
					.parseInt(savedDate[0]));
		}

		else if (Integer.parseInt(currentDate[2]) < Integer
				.parseInt(savedDate[2])) {
			return (Integer.parseInt(currentDate[1]) > Integer
					.parseInt(savedDate[1])) || (Integer.parseInt(currentDate[0]) > Integer
					.parseInt(savedDate[0]));
		}

		return true;
	}

	private int calculateDayCount(Context context, final boolean advance) {
		try {
			today = new Date();
			prefs = app.getPreferences();
			// A non-empty database name switches to the private "myPrefs" store, so the timestamp
			// and start date are read from and written to that file instead of the application
			// preferences.
			if (app.getDataBaseNameDb().length() > 0) {
				prefs = context.getSharedPreferences("myPrefs",
						Context.MODE_PRIVATE);
			}
			todayString = dateFormat.format(today.getTime());
			final String[] currentDate = todayString.split("\\.");
			app.todayDay = new String[1];
			app.todayMonth = new int[1];

			app.todayDay[0] = currentDate[2];
			// app.todayMonth holds a zero-based month, so "05" becomes 4.
			app.todayMonth[0] = Integer.parseInt(currentDate[1]) - 1;

			// With nothing stored the default "|" splits to an empty array, because String.split
			// drops trailing empty strings; that selects the first-run branch.
			final String[] timeStamp = prefs.getString(timeStampKey, "|").split
					("\\|");
			if (timeStamp.length == 0) {
				startDay = prefs.getInt("start_day", 0);
				startMonth = prefs.getInt("start_month", 0);
				startYear = prefs.getInt("start_year", 0);
				if (startDay == 0) {
					// On a true first run, with no start day saved, the count starts at 4 and is
					// stored at once. If a start day exists, dayCount keeps its field value, which
					// is 0 on a fresh activity, so calculateDays recomputes it from the start
					// date.
					dayCount = 4;
					saveTimeStamp();
				}
			} else {
				// Each new day adds exactly one, however many days have passed. For example,
				// "2024.05.01|10" read on 2024.05.04 by an advancing call gives 11, stored as
				// "2024.05.04|11". A current date earlier than the saved one leaves the count
				// unchanged.
				dayCount = Integer.parseInt(timeStamp[1]);
				// the count moves on once per new day; only an advancing call stores it
				if (todayString.equals(timeStamp[0]) || !advance) {
					if (!todayString.equals(timeStamp[0]) && !advance
							&& isDateAfter(currentDate, timeStamp[0].split("\\."))) {
						++dayCount;
					}
				} else if (isDateAfter(currentDate, timeStamp[0].split("\\."))) {
					++dayCount;
					saveTimeStamp();
				}

			}
			return dayCount;
		} catch (final Exception ex) {
			Log.e(tag, "Exception saveData: " + ex);
			ex.printStackTrace();
		}
		// Any parse or preference error ends here, and calculateDays treats the 0 as "derive from
		// the start date".
		return 0;
	}


	private void initLists() {
		// Fresh lists replace the old ones before the worker thread starts filling them, so it
		// never appends to a previous run's data.
		tuneManager.tuneBitmaps = new ArrayList<>();
		tuneManager.downloaded = new ArrayList<>();
		tuneManager.tuneInfos = new ArrayList<>();
		tuneManager.playIcons = new ArrayList<>();
		tuneManager.downloadIcons = new ArrayList<>();
		// load tunes one by one until the next index can't be loaded
		new Thread(new Runnable() {
			@Override
			public void run() {
				tuneManager.downloadIndex = -1;
				// The shared running flag stays false once the loop ends, so a later initLists
				// call resets the lists but loads nothing.
				while (running) {
					tuneManager.downloadIndex++;
					running = tuneManager.loadTune("" + tuneManager.downloadIndex);
					if (running) {
						tuneManager.playIcons.add(R.drawable.play);
						tuneManager.downloadIcons.add(R.drawable.unlock);
					}
				}
			}
		}).start();
	}

	private void loadFonts() {
		try {
			titleFont = Typeface.createFromAsset(getAssets(),
					"myfont.ttf");
			bodyFont = Typeface.createFromAsset(getAssets(),
					"myfont.ttf");
			labelFont = Typeface.createFromAsset(getAssets(),
					"myfont.ttf");

		} catch (final Exception ex) {
			Log.e(tag, "loadFont Exception: " + ex);
			ex.printStackTrace();
			// The retry loads the same asset again; if it fails too, the three typefaces keep
			// their earlier values, which are null on first load.
			try {
				titleFont = Typeface.createFromAsset(getAssets(),
						"myfont.ttf");
				bodyFont = Typeface.createFromAsset(getAssets(),
						"myfont.ttf");
				labelFont = Typeface.createFromAsset(getAssets(),
						"myfont.ttf");

			} catch (final Exception retryEx) {
				Log.e(tag, "loadFont Exception: " + retryEx);
				retryEx.printStackTrace();
			}
		}
	}

	private void saveTimeStamp() {
		// prefs is set only by calculateDayCount, so a call before that writes nothing. apply
		// saves the value asynchronously.
		if (prefs != null) {
			editor = prefs.edit();

			editor.putString(timeStampKey, todayString + "|"
					+ dayCount);

			editor.apply();
		}
	}

	private void loadCurrentDate() {

		calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, which is how daysInMonth and todayCalendar.set use it.
		currentMonth = calendar.get(Calendar.MONTH);
		currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		logDebug("calender day:", "" + currentDay);
	}

	public int wrapIndex(final int i) {
		// Gives 0 to quoteCount-1 for a non-negative i; a quoteCount of 0 throws
		// ArithmeticException.
		return i % app.quoteCount;
	}

	protected void setupSlideMenu() {
		try {

			// The first call builds the menu and its click handling. Later calls only hide the
			// scroll view and anim layout while slideMenuVisible is false, and do nothing while it
			// is true.
			if (null == animLayout) {
				animLayout = (RelativeLayout) findViewById(R.id.anim_layout);

				try {
					isSubscribed = app.getPreferences().getBoolean(
							"IsSubscriptionDone", false);
				} catch (Exception ex) {
					app.showToast(CalendarDaysActivity.this,
							"IsSubscriptionDone: " + ex, Toast.LENGTH_LONG);
					ex.printStackTrace();
				}
				RelativeLayout layoutFree = (RelativeLayout) findViewById(R.id.layout_adFree);
				if (isSubscribed) {
					layoutFree.setVisibility(View.GONE);
					findViewById(R.id.layout_adFree_line)
							.setVisibility(View.GONE);
				}
				layoutFree.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Log.e(tag, "IsSubscriptionDone: " + isSubscribed);
							slideMenuVisible = false;
							clickHandled = true;
							menuOpen = true;
							// Re-running init points the billing manager's dialogs at this
							// activity before the purchase flow starts. The result reaches
							// billing.purchaseListener, and 10101 is the request code.
							billing.init(CalendarDaysActivity.this);
							if (!isSubscribed) {
								if (billing != null) {

									billing.billingHelper
											.launchPurchaseFlow(CalendarDaysActivity.this,
													BillingManager.adFreeSku,
													10101,
													billing.purchaseListener,
													"");
								}
							}
						} catch (Exception e) {
							// If the purchase launch throws, for example because the helper was
							// never set up, billing setup runs again so that a later tap can
							// proceed.
							billing.setupBilling();
							e.printStackTrace();
						}
					}
				});

				// Slide menu Populate
				listContainer.removeAllViews();
				moreAppsMenu
						.populateMenus(this, this, null, listContainer);
			} else if (!slideMenuVisible) {

				if (null != scrollView) {
					scrollView.setVisibility(View.GONE);
				}
				animLayout.setVisibility(View.GONE);
				return;
			}
		} catch (Exception ex) {
			Log.e(tag, "slideMenuDisplay Exception: " + ex);
			ex.printStackTrace();
		}
	}

	public void calculateDays(Context context, boolean isAdvance) {
		try {
			app = MyApplication.getInstance();
			dayCount = calculateDayCount(context, isAdvance);
			if (dayCount == 0) {
				loadCurrentDate();
				Calendar startCalendar = Calendar.getInstance();
				Calendar todayCalendar = Calendar.getInstance();

				int prevDay;
				// The start date is placed three days before today. For example, on the 10th
				// prevDay is 7. On the 2nd it is -1, so the else-if branch uses the current
				// month's length (31 for May) plus -1, giving day 30.
				prevDay = (currentDay - 3);
				logDebug("prevDay", "" + prevDay);

				// The start date is computed and saved only once; after that it is reused,
				// provided calculateDayCount read it from prefs.
				if (0 == startDay && null != prefs) {
					startDay = prevDay;
					startMonth = (currentMonth + 1);
					startYear = currentYear;
					// Only January 2013 with a non-positive prevDay rolls back to December 2012;
					// in other months the year is left as it is.
					if (startYear == 2013 && startMonth == 1) {

						if (prevDay <= 0) {
							startDay = daysInMonth[currentMonth] + prevDay;
							startYear = 2012;
							startMonth = 12;
						}

					} else if (prevDay <= 0) {
						startDay = daysInMonth[currentMonth] + prevDay;
						startMonth = currentMonth;

					}

					logDebug("start_day,start_month,start_year ", startDay
							+ ":" + startMonth + ":" + startYear);
					startCalendar.set(startYear, startMonth, startDay);
					editor = prefs.edit();
					editor.putInt("start_day", startDay);
					editor.putInt("start_month", startMonth);
					editor.putInt("start_year", startYear);
					editor.apply();
				} else {
					startCalendar.set(startYear, startMonth, startDay);
				}

				logDebug("day,month,year-: ", currentDay + ":" + currentMonth
						+ ":" + currentYear);
				todayCalendar.set(currentYear, currentMonth, currentDay);
				final int tempMon;
				// Subtracts 29 or 31 days of about 86,400,001 ms each from the start. Traced for
				// 10 May 2024: the start is saved as day 7, month 5. Calendar.set reads month 5 as
				// June, so it lands on 7 June. Taking 31 days off reaches 7 May less about 31 ms.
				// The difference divided by 86,400,000 truncates to 3.
				tempMon = (startMonth == 2) ? 29 : daysInMonth[0];
				double firstDate = startCalendar.getTimeInMillis() - tempMon * 8.640000099E07;
				long secondDate = todayCalendar.getTimeInMillis();
				double diff = secondDate - firstDate;
				dayCount = (int) (diff / (24 * 3.6e+6));

				// The timestamp is saved before the fallback below, so a result under 1 is stored
				// as is, while the field and the list use 7.
				saveTimeStamp();

				if (dayCount < 1)
					dayCount = 7;

				logDebug("diffDays : ", "" + dayCount);

			}

			// Past quoteCount the list holds quoteCount entries, starting at dayCount modulo
			// quoteCount and wrapping around. For example, with quoteCount 10 and dayCount 13 it
			// is 3,4,…,9,0,1,2. Otherwise it is simply 0 to dayCount-1.
			if (dayCount > app.quoteCount) {
				dayListSize = app.quoteCount;

				dayIndexes = new int[dayListSize];

				for (int count = 0; count < dayListSize; ++count) {
					dayIndexes[count] = (dayCount + count) % app.quoteCount;
				}

			} else {
				dayListSize = dayCount;

				dayIndexes = new int[dayListSize];

				for (int count = 0; count < dayListSize; ++count) {
					dayIndexes[count] = count;
				}

			}
		} catch (Exception ex) {
			Log.e(tag, "Exception CalCulateDays: " + ex);
			ex.printStackTrace();
		}
	}

	void logDebug(String tag, String s) {
		Log.d(this.tag, tag + ": " + s);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		app = MyApplication.getInstance();
		moreAppsMenu = MoreAppsMenu.getInstance();
		app.initDataBaseName();

		alarmButton = (ImageButton) findViewById(R.id.alarm_logo);
		volumeButton = (ImageButton) findViewById(R.id.volume_logo);
		loadFonts();
		listContainer = (LinearLayout) findViewById(R.id.listIds);

		ComponentName srv = startService(new Intent(this, DownloadAppsInfo.class));
		Log.d(tag, "componentName: " + srv);
		// tuneManager must be assigned before initLists, which replaces its lists and starts the
		// loader thread.
		tuneManager = TuneManager.getInstance();
		initLists();
		MobileAds.initialize(this, app.getAdAppId());
	}

	@Override
	protected void onStart() {

		super.onStart();
		try {
			// The billing manager is set up only once per activity instance. If init or setup
			// throws, setup is tried once more and the field is cleared, so the next onStart
			// repeats the whole sequence.
			if (billing == null) {
				billing = BillingManager.getInstance();
				billing.init(CalendarDaysActivity.this);
				billing.setupBilling();
			}
		} catch (Exception ex) {
			if (billing != null)
				billing.setupBilling();
			billing = null;
			ex.printStackTrace();
		}

		// The interstitial ad is loaded only when the stored counter is above 2; when no counter
		// is stored it reads as 1.
		if (app.getPreferences().getInt("isShowFulScreenAd", 1) > 2) {
			InterstitialAdManager.getInstance().loadAd();
		}
	}


}
