/*
 * Builds a slide-out menu of other apps grouped by category, from parallel lists that callers fill
 * through the shared singleton. populateMenus walks the categories from last to first. For each
 * one it inflates a section with a title, a view-all button that opens MoreAppsActivity, and a
 * list that setListViewHeightBasedOnChildren makes tall enough to show every row.
 * getIndicesForCategory links the per-app and per-category lists, and a tapped row is mapped
 * through those indices to a market id that openMarketListing sends to the store app. Click
 * handlers find their category from view ids set during population.
 */
package com.quanolix.moreapps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanolix.CalendarDaysActivity;
import com.quanolix.InterstitialAdManager;
import com.quanolix.MyFavoriteActivity;
import com.quanolix.R;

import java.util.ArrayList;

public class MoreAppsMenu {
	
	/**
	 * Created on first call to getInstance and reused afterwards, so the lists filled once are
	 * seen by every later caller.
	 */
	private static MoreAppsMenu instance;
	/**
	 * Overwritten on every pass of populateMenus, so these keep only the last category's views;
	 * the listeners read the category from view ids instead.
	 */
	private View currentView;
	private TextView catNameView;
	private ImageView viewAllButton;
	private ListView listView;
	private SlideMenuAdapter  adapter;
	
	private final String logTag = this.getClass().getName();
	
	/**
	 * Per-app lists kept in step: one index in names, icons, marketIds and categoryIds describes
	 * one app, which getIndicesForCategory and the item click depend on. Values in categoryIds are
	 * 1-based.
	 */
	public ArrayList<String> names = new ArrayList <String>();
	public ArrayList<Bitmap> icons = new ArrayList<Bitmap>();
	public ArrayList<String> marketIds = new ArrayList<String>();
	public ArrayList<Integer> categoryIds = new ArrayList<Integer>();
	/**
	 * Per-category lists indexed by 0-based category position. Each name holds a display title
	 * before a '|', and only that part is shown, e.g. "Wisdom|x" shows "Wisdom"; categoryCounts
	 * feeds the adapter and the row mapping.
	 */
	public ArrayList<String> categoryNames = new ArrayList<String>();
	public ArrayList<Integer> categoryCounts = new ArrayList <Integer>();
	
	/**
	 * -1 matches no category position; when it equals a list's category, taps on that list use an
	 * offset of 2 instead of 1.
	 */
	public int selectedId = -1;
	
	/**
	 * Read side by side with appIconIds and appPackages, entries follow one order; e.g. index 0
	 * pairs "Art Of Life Daily" with art_of_life and com.art.life.daily.
	 */
	public String [] appTitles = { "Art Of Life Daily", "Tony Samara", "Baseball Legends Daily", "Spiritual Awakening", "Wisdom Of A Yogi Daily",
			"Spiritual Legends Daily", "American Spiritual Masters", "How To Be Happy", "Zen Wisdom Daily", "Upanishad Wisdom Daily", "Secrets Of Attraction Daily",
			"Benjamin Franklin Daily", "Charles Dickens Daily", "Helen Keller Daily", "Leo Tolstoy Daily", "Living Spiritual Masters", "Life Wisdom Daily", "Mark Twain Daily",
			"Spiritual Laughs Daily", "Rumi Daily","William Shakespeare", "Self Growth Daily", "Secret Affirmation Daily", "Affirmation Gurus", "Alan Watts Daily",
			"Lao Tzu Daily", "Self Motivation Daily", "Bodhidharma Daily", "Spiritual Stories Daily", "Marianne Williamson daily", "Gautama Buddha Daily", "Sufi Masters Daily",
			"Life change Affirmations", "Meher Baba Daily", "Success Secrets Daily","Enlightened Masters", "Brian Tracy Daily", "J K Rowling Daily",
			"Sant Kabir Daily","Sri Chinmoy Daily","Richard Bach Daily","Steve Jobs Daily", "Inner Wisdom Daily", "Miguel Ruiz Daily", "Norman Vincent Peale",
			"Life Inspiration Daily", "Zig Ziglar Daily", "Khalil Gibran Daily", "Dan Brown Daily", "Anand Lehar Daily", "Albert Einstein", "Enlightenment Daily",
			"Enlightened Mind Daily", "Inner Awakening Daily" , "Adyashanti Daily", "Mother Teresa Daily", "Nelson Mandela Daily", "Wisdom Stories Daily", "Sigmund Freud Daily",
			"Joel Osteen Daily", "Shirdi Sai Baba Daily", "Dhamma Wisdom daily", "Anthony De Mello", "Spiritual Answers Daily", "Spiritual Wisdom Daily","Srimad Bhagavatam Daily",
			"Confucius Daily", "Grandma's Moral Stories", "Oprah Winfrey Daily", "Desmond Tutu Daily", "Mulla Nassrudin Daily", "Dale Carnegie Daily","Ayn Rand Daily", "Zen Masters Daily",
			"Self Realization Daily", "Chanakya Daily", "Papaji Daily", "Zen Stories Daily", "Himalayan Masters Daily", "Gandhi Daily", "Socrates Daily", "Mooji Daily", "Nisargadatta Daily",
			"Zen Sayings Daily", "Zhuangzi Daily", "Amma Daily", "Who Am I Daily", "Aristotle Daily", "Feminine Daily", "Plato Daily", "Vivekananda Vaani", "Sathya Sai Daily", "Sivananda Daily",
			"Anandamayi Daily", "Ramana Maharishi Daily", "Sri Bhagavad Gita", "Paulo Coelho Daily", "Anand Sahib Daily", "Guru Nanak Daily", "Sukhmani Sahib Daily", "Jap Ji Sahib Daily" , "Jaap Sahib Daily"};
	
	public int [] appIconIds = { R.drawable.art_of_life, R.drawable.tony_samara, R.drawable.baseball_legends, R.drawable.spiritual_awakening, R.drawable.wisdom_yogi,
			R.drawable.spiritual_legends, R.drawable.american_spiritual, R.drawable.how_to_happy, R.drawable.zen_wisdom, R.drawable.upanishad,R.drawable.secrets_attraction, R.drawable.benjamin_franklin,
			R.drawable.charles_dickens, R.drawable.helen_keller, R.drawable.leo_tolstoy, R.drawable.living_spiritual, R.drawable.life_wisdom, R.drawable.mark_twain, R.drawable.spiritual_laughs,
			R.drawable.rumi, R.drawable.william_shakespeare, R.drawable.self_growth, R.drawable.secret_affirmation, R.drawable.affirmation_gurus, R.drawable.alan_watts_img, R.drawable.lao_img,
			R.drawable.self_motivation, R.drawable.bodhidharma, R.drawable.spiritual_stories, R.drawable.marianne_williamson, R.drawable.gautama_buddha, R.drawable.sufi_masters,
			R.drawable.life_change_aff, R.drawable.meher_baba, R.drawable.success_secrets, R.drawable.enlightened_masters, R.drawable.brian_tracy, R.drawable.jk_rowling,
			R.drawable.sant_kabir, R.drawable.sri_chinmoy, R.drawable.richard_bach, R.drawable.steve_jobs, R.drawable.inner_wisdom, R.drawable.miguel_ruiz, R.drawable.norman_vincent,
			R.drawable.life_inspiration, R.drawable.zig_ziglar, R.drawable.khalil_gibran, R.drawable.dan_brown, R.drawable.anand_lehar, R.drawable.albert_einstein, R.drawable.enlightenment_img,
			R.drawable.enlightened_mind, R.drawable.awakening_img, R.drawable.adyashanti_img, R.drawable.mother_teresa_img, R.drawable.nelson_mandela_img, R.drawable.wisdom_stories,
			R.drawable.sigmund_freud_img, R.drawable.joel_osteen, R.drawable.shirdi_sai, R.drawable.dhamma_wisdom, R.drawable.anthony_de_mello, R.drawable.spiritual_answers, R.drawable.spiritual_wisdom,
			R.drawable.srimad_bhagavatam, R.drawable.confucius_img, R.drawable.grandma_moral, R.drawable.oprah_winfrey_img, R.drawable.desmond_tutu, R.drawable.mullanassrudin, R.drawable.dale_carnegie,
			R.drawable.ary_rand_img, R.drawable.zen_master_img, R.drawable.self_relization, R.drawable.chanakya_img, R.drawable.papaji_img, R.drawable.zen_stories, R.drawable.himalayan_img,
			R.drawable.gandhi_img, R.drawable.socrates_img, R.drawable.mooji_img, R.drawable.nisargadatta, R.drawable.zen_sayings, R.drawable.zhuangzi_img, R.drawable.amma_img, R.drawable.whoami_img,
			R.drawable.aristotle_img, R.drawable.feminine_img, R.drawable.plato_img, R.drawable.vivekananda_img, R.drawable.satya_sai_img, R.drawable.sivananda_img, R.drawable.anandamayi_img,
			R.drawable.ramana_img, R.drawable.giti_daily_img, R.drawable.paulocoelho, R.drawable.anand_sahib, R.drawable.nanak_img, R.drawable.sukhmani_img, R.drawable.jap_sahib_img, R.drawable.jaap_sahib_img };
	
	public String [] appPackages = { "com.art.life.daily", "com.tony.samara.android", "com.baseball.legends.daily",  "com.spiritual.awakening.daily", "com.wisdom.yogi.daily",
			"com.spiritual.legends.daily", "com.american.spiritual.masters.daily", "com.how.be.happy.daily", "com.zen.wisdom.daily","com.upanishad.wisdom.daily", "com.secrets.of.attraction",
			"com.benjamin.franklini.dailyapp", "com.charles.dickens.daily", "com.helen.keller.daily", "com.leo.tolstoy.daily", "com.living.spiritual.masters.daily", "com.life.wisdom.daily",
			"com.mark.twain.daily", "com.spiritual.laughs.daily", "com.rumi.daily.android", "com.william.shakespeare.daily", "com.self.growth.daily", "com.secret.affirmation.daily",
			"com.affirmation.gurus.daily", "com.alanwatts.daily", "com.lao.tzu", "com.self.motivation",	"com.bodhidharma.daily", "com.spiritual.stories.daily",
			"com.marianne.williamson", "com.gautama.buddha.android", "com.sufimaster.daily", "com.life.changing.affirmations.daily", "com.meher.baba.daily", "com.success.secrets.daily",
			"com.enlightened.masters",  "com.brian.tracy.daily", "com.rowling.daily", "com.sant.kabir.daily","com.sri.chinmoy.daily", "com.richard.bach.daily", "com.steve.jobs",
			"com.inner.wisdom","com.miguel.ruiz.daily", "com.norman.vincent.daily", "com.life.inspiration.daily", "com.zig.ziglar.daily", "com.khalil.gibran", "com.dan.brown.daily",  "com.anand.lehar",
			"com.alberteinstein.daily", "com.enlightenment.daily", "com.enlightened.mind", "com.awaken.daily", "com.adyashanti.daily", "com.mother.teresa", "com.nelson.mandela",
			"com.wisdom.stories.daily", "com.sigmund.freud", "com.joelosteen.dailyapp", "com.shirdi.sai.baba", "com.dhamma.wisdom", "com.anthony.de.mello", "com.spiritual.answers",
			"com.spiritual.wisdom", "com.srimad.bhagavatam", "com.confucius", "com.grandmas.moral.stories.daily",  "com.oprah.winfrey.daily", "com.desmond.tutu",
			"com.mulla.nassrudin.daily", "com.dale.carnegie",  "com.ayn.rand", "com.zenmaster.daily", "com.self.realization", "com.chanakyadaily", "com.papajidaily", "com.zenstories.daily",
			"com.himalayan.daily", "com.gandhidaily", "com.socrates.daily","com.mooji.daily", "com.nisargadatta.daily", "com.zen.saying.daily", "com.zhuangzi", "com.amma.daily",
			"com.whoami.daily", "com.aristotle.daily", "com.feminine", "com.plato.daily", "com.vivekananda.vaani", "com.sathyasaidaily", "com.sivananda.daily", "com.anandamayidaily",
			"com.ramana.dailyapp", "com.bhagavad.gita.android.dailyapp", "com.paulo.android", "com.anand.sahib", "com.guru.nanak.daily", "com.sukhmani.sahib.daily", "com.jap.sahib.daily",
			"com.jaap.sahib.daily" };
	
	public static MoreAppsMenu getInstance()
	{
		if(instance == null) instance = new MoreAppsMenu();
		return instance;
	}
	
	/**
	 * Fetch all indices of apps belonging to a category according to its category id
	 */
	public ArrayList<Integer> getIndicesForCategory(final int catId)
	{
		final int len = categoryIds.size();
		ArrayList<Integer> validIndices = new ArrayList<Integer>();
		for(int i = 0; i < len; i++) {
			// catId is 0-based while stored ids are 1-based, hence the +1; e.g. categoryIds [1, 2,
			// 1] with catId 0 gives [0, 2]. An id with no apps yields an empty list.
			if(categoryIds.get(i) == catId + 1)
				validIndices.add(i);
		}
		
		return validIndices;
	}

	public void populateMenus(final Activity activity, final CalendarDaysActivity calendarActivity,
			final MyFavoriteActivity favoriteActivity, final LinearLayout slideMenuLinear) {
		try {
			// Walks from the last category down to 0, so the last category's section is added to
			// slideMenuLinear first.
			int j = categoryNames.size() - 1;
			for(int i = j;i >= 0;--i) {
				// Uses the favorites screen when one is given, otherwise the calendar screen; the
				// same choice is used for the intent and the adapter.
				LayoutInflater inflater = LayoutInflater.from(( favoriteActivity == null ) ? calendarActivity : favoriteActivity );
				currentView = inflater.inflate(R.layout.more_apps_menu, null);
				// Id scheme per category i: section 10 + i, view-all button 100 + i, list i. The
				// listeners rely on the button and list ids to recover i.
				currentView.setId(10 + i);

				String catName = categoryNames.get(i);
				catNameView = (TextView)currentView.findViewById(R.id.catName);
				// A name without '|' makes indexOf return -1 and subSequence throw; the outer
				// catch then ends the loop, leaving the remaining categories unbuilt.
				catNameView.setText(catName.subSequence(0, catName.indexOf("|")));
				
                viewAllButton = (ImageView)currentView.findViewById(R.id.ViewAllApps);
                // The category index is recovered from the button id on click
                viewAllButton.setId(100 + i);
                viewAllButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The user action is reported before the new screen is launched.
						InterstitialAdManager.getInstance().onUserAction(false);
						Intent moreAppsIntent = new Intent(( favoriteActivity == null ) ? calendarActivity : favoriteActivity, 
								MoreAppsActivity.class);
						// v.getId() % 100 recovers i from 100 + i, which holds while i is below
						// 100.
						moreAppsIntent.putExtra("Cateposition", v.getId() % 100);
						String catName = categoryNames.get(v.getId() % 100);
						moreAppsIntent.putExtra("appCateName", catName.subSequence(0, catName.indexOf("|")));				
						activity.startActivity(moreAppsIntent);
					}
                	
                });
            	                
                listView = (ListView)currentView.findViewById(R.id.list_view);
                // The adapter gets the full name and icon lists, plus this category's app indices
                // and its count.
                adapter = new SlideMenuAdapter (( favoriteActivity == null ) ? calendarActivity : favoriteActivity,
                				names,icons,getIndicesForCategory(i), categoryCounts.get(i));
                // The list's id is the category position, which onItemClick reads back through
                // parent.getId().
                listView.setId(i);
                listView.setAdapter(adapter);
                
                // Runs after setAdapter, because the height is measured from the adapter's rows.
                setListViewHeightBasedOnChildren(listView);
                		
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id)
					{
						try {
							int catPosition = parent.getId();
							int offSet = 1;
							// Example: with categoryCounts 5 for this list and selectedId
							// elsewhere, offset 1 gives lastIndex 4, so position 0 picks the
							// category's last app index and position 4 its first. When selectedId
							// equals this list, lastIndex is 3.
							if(selectedId == catPosition)
								offSet = 2;
							else
								offSet = 1;
							
							// Map the tapped row back to the app's index within its category
							int lastIndex = categoryCounts.get(catPosition) - offSet;
							// The menu flag is cleared before the lookup, so it stays false even
							// if the lookup below fails.
							if( activity instanceof CalendarDaysActivity)
								calendarActivity.slideMenuVisible = false;
							else
								favoriteActivity.slideMenuOpen = false;
							// If lastIndex - position falls outside the category's indices, the
							// exception is caught and printed and no listing opens.
							openMarketListing(marketIds.get(getIndicesForCategory(catPosition).get(lastIndex - position)), activity);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
                });
                slideMenuLinear.addView(currentView);
                // Pauses the calling thread 30 ms per category, so N categories add 30N ms; an
                // interrupt jumps to the outer catch and ends the loop.
                Thread.sleep(30L);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setListViewHeightBasedOnChildren(ListView listView)
	{
		try {
			ListAdapter listAdapter = listView.getAdapter(); 
			if (listAdapter == null) {
				return;
			}
			// Builds an UNSPECIFIED width spec from the list's current width; it serves as both
			// the first row's width and the measure spec for every row.
			int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
	        
			int totalHeight = 0;
			View view = null;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				// The previous row is passed back as convertView so the adapter can reuse it;
				// reuse does not affect the total, since each row's height is added right after
				// measuring.
				view = listAdapter.getView(i, view, listView);
				if (i == 0)
					view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
				view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
				totalHeight += view.getMeasuredHeight();
			}
	        ViewGroup.LayoutParams params = listView.getLayoutParams();
	        // Adds one divider between each pair of rows; e.g. three rows of 40 px with 2 px
	        // dividers give 120 + 2 × 2 = 124.
	        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	        listView.setLayoutParams(params);
	        listView.requestLayout();
		} catch(Exception e) {
			Log.e(logTag, "setListViewHeightBasedOnChildren Exception" + e);
		}
	}

	public void openMarketListing(String packageName, Activity activity)
	{
		try {
			Log.d(logTag, "packageName: " + packageName);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + packageName));
			activity.startActivity(intent);						
		} catch (ActivityNotFoundException anfe) {
			// When no installed app handles the market URI, the failure is only logged and nothing
			// else opens.
			Log.e(logTag, "No store app for " + packageName + ": " + anfe);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
