/*
 * Shows a help screen: an expandable list of seven topic headings, each opening to help texts
 * built from string resources, with ads around it. The list data is built lazily in onResume the
 * first time groups is null, then bound to the list through a SimpleExpandableListAdapter.
 * onCreate decides once whether banner and interstitial ads are allowed; the banner then follows
 * the activity's resume, pause and destroy callbacks. The interstitial is shown only from onPause,
 * and only when the activity is finishing. Each resume also logs an analytics event.
 */
package com.obvarex.android.mytracks;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.SimpleExpandableListAdapter;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HelpActivity extends MyAppCompatActivity {
	/**
	 * Heading rows, one single-entry map per group under key "helphead"; stays null until
	 * loadHelpData2 runs, and onResume uses that null as its "not loaded yet" flag.
	 */
	private List<Map<String, String>> groups;
	/**
	 * Child rows per group, paired with groups by index: childs.get(i) holds the texts shown under
	 * groups.get(i).
	 */
	private List<List<Map<String, String>>> childs;
	private ExpandableListView elvHelp;
	private Resources mResources;
	/**
	 * Fixed in onCreate; the banner calls in onResume, onPause and onDestroy check it, and mAdView
	 * also stays null when it is false.
	 */
	private boolean isBannerAdAllowed;
	private boolean isInterstitialAdAllowed;
	private FrameLayout adContainerView;
	private AdView mAdView;
	/**
	 * Null unless interstitials were allowed in onCreate; onPause uses the null check as its only
	 * gate.
	 */
	private InterstitialAdManager mInterstitialAd;
	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Sends the event with the device id as hex under "aid" and the current epoch milliseconds
	 * under "time"; mFirebaseAnalytics is assigned in onCreate, so this must not run before it.
	 */
	public void logFirebaseAnalytics(String event) {
		Bundle bundle = new Bundle();
		bundle.putString("aid", TrackUtils.getDeviceIdHex(this));
		bundle.putLong("time", System.currentTimeMillis());
		mFirebaseAnalytics.logEvent(event, bundle);
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		Log.d("MyTracks","help:onCreate---");
		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setStatusBarColorAndEdgeToEdge();

		mResources=getResources();
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		elvHelp=findViewById(R.id.expandlistViewHelp);
		TrackUtils.setIndicatorPosition(this,elvHelp);
		adContainerView = findViewById(R.id.ad_view_container);
		// Ad-free access turns off both ad kinds: the banner here, and the interstitial in the
		// branch below.
		isBannerAdAllowed =!TrackUtils.hasAdFreeAccess(this);
		isInterstitialAdAllowed = true;
		if(TrackUtils.hasAdFreeAccess(this)) {
			isInterstitialAdAllowed=false;
		} else {
			// With no stored install time the default 0 makes installTime + 604800000 (7 × 24 ×
			// 3600 × 1000 ms) lie far in the past, so interstitials are allowed at once.
			long installTime = TrackUtils.getPrefLong(this, "APP_INSTALL_TIME", 0);
			long currentTime = System.currentTimeMillis();
			// interstitial ads only after one week from install
			if (currentTime < (installTime + 604800000L) ){
				isInterstitialAdAllowed=false;
			}
		}
		if(isBannerAdAllowed) {
			loadBanner();
		} else {
			// Hides the empty container so it takes no layout space when no banner is loaded.
			adContainerView.setVisibility(View.GONE);
		}

		mInterstitialAd=null;
		// A manager is created only when interstitials are allowed, so mInterstitialAd != null
		// later means "allowed".
		if(isInterstitialAdAllowed)
			mInterstitialAd=new InterstitialAdManager(this);
		Log.d("MyTracks","HelpAd:"+isBannerAdAllowed+","+isInterstitialAdAllowed);
	}
	
	/**
	 * Converts the available width from pixels to dp for the adaptive banner size. For example, a
	 * 1080 px width at density 2.625 gives (int)(1080 / 2.625) = 411 dp.
	 */
	private AdSize getAdSize() {

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		// Despite its name, this holds the display density (pixels per dp), which is the divisor
		// below.
		float widthPixels = outMetrics.density;
		float adWidthPixels = adContainerView.getWidth();

		// Before layout has run, the container reports width 0, so the full screen width in pixels
		// is used instead.
		if (adWidthPixels == 0f) {
			adWidthPixels = (float)outMetrics.widthPixels;
		}

		int adWidth = (int) (adWidthPixels / widthPixels);

		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	/**Loads the adaptive banner ad into its container*/
	private void loadBanner() {
		Log.d("MyTracks","help: loadBanner---");
		mAdView = new AdView(this);
		mAdView.setAdUnitId(getString(R.string.key_banner_ad_help));
		adContainerView.removeAllViews();
		adContainerView.addView(mAdView);
		setAdListener();
		AdSize adSize = getAdSize();
		mAdView.setAdSize(adSize);
		AdRequest adRequest =new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}


	
	/**
	 * Builds the seven headings and their seven child lists. The order of groups.add calls must
	 * match the order of childs.add calls, because the adapter pairs them by position; adding a
	 * heading needs a child list at the same index. Every map uses the key that fillExpandableList
	 * binds, "helphead" for headings and "helptext" for texts. The method ends by binding the
	 * adapter.
	 */
	private void loadHelpData2() {
		groups=new ArrayList<>();
		childs= new ArrayList<>();
		groups.add(getHashMap("helphead",mResources.getString(R.string.str_help0)));
		groups.add(getHashMap("helphead",mResources.getString(R.string.str_help2)));
		groups.add(getHashMap("helphead",mResources.getString(R.string.str_help1)));
        groups.add(getHashMap("helphead",mResources.getString(R.string.str_help3)));
        groups.add(getHashMap("helphead",mResources.getString(R.string.str_help4)));
        groups.add(getHashMap("helphead",mResources.getString(R.string.str_help5)));
		groups.add(getHashMap("helphead",mResources.getString(R.string.str_help6)));

		List<Map<String, String>> child1=new ArrayList<>();
		child1.add(getHashMap("helptext",mResources.getString(R.string.str_help_quick1)));
		child1.add(getHashMap("helptext",mResources.getString(R.string.str_help_quick2)));
		child1.add(getHashMap("helptext",mResources.getString(R.string.str_help_quick3)));
		child1.add(getHashMap("helptext",mResources.getString(R.string.str_help_quick4)));
		child1.add(getHashMap("helptext",mResources.getString(R.string.str_help_quick5)));
		childs.add(child1);

		List<Map<String, String>> child2=new ArrayList<>();
		// Several resource strings joined with blank lines ("\n\n") form one child row, so they
		// show as paragraphs of a single item instead of separate rows.
		child2.add(getHashMap("helptext", getString(R.string.str_help_setting1) +"\n\n"
				+getString(R.string.str_help_setting51)+"\n\n"
				+getString(R.string.str_help_setting52)+"\n\n"
				+getString(R.string.str_help_setting53)+"\n\n"
				+getString(R.string.str_help_setting54)+"\n\n"
				+getString(R.string.str_help_setting55)
				));
		child2.add(getHashMap("helptext",mResources.getString(R.string.str_help_setting2)));
		child2.add(getHashMap("helptext",mResources.getString(R.string.str_help_srctm3)));
		child2.add(getHashMap("helptext",mResources.getString(R.string.str_help_setting4)));
		child2.add(getHashMap("helptext",mResources.getString(R.string.str_help_setting5)));
		child2.add(getHashMap("helptext",mResources.getString(R.string.str_help_setting6)));
		child2.add(getHashMap("helptext",mResources.getString(R.string.str_help_setting7)));
		child2.add(getHashMap("helptext",mResources.getString(R.string.str_help_setting8)));
		child2.add(getHashMap("helptext",mResources.getString(R.string.str_help_setting9)));
		childs.add(child2);

		List<Map<String, String>> child3=new ArrayList<>();
		child3.add(getHashMap("helptext",
				getString(R.string.str_help_waypoint2)+"\n\n"
						+getString(R.string.str_help_waypoint6)+"\n\n"
						+getString(R.string.str_help_waypoint9)+"\n\n"
						+getString(R.string.str_help_waypoint12)
		));
		child3.add(getHashMap("helptext",
				getString(R.string.str_help_waypoint13)+"\n\n"
						+getString(R.string.str_help_waypoint14)+"\n\n"
						+getString(R.string.str_help_waypoint15)
		));
		child3.add(getHashMap("helptext",
				getString(R.string.str_help_waypoint16)+"\n\n"
						+getString(R.string.str_help_waypoint17)+"\n\n"
						+getString(R.string.str_help_waypoint18)
		));
		child3.add(getHashMap("helptext",
				getString(R.string.str_help_waypoint19)+"\n\n"
						+getString(R.string.str_help_waypoint20)+"\n\n"
						+getString(R.string.str_help_waypoint21)+"\n\n"
						+getString(R.string.str_help_waypoint22)
		));
		child3.add(getHashMap("helptext",
				getString(R.string.str_help_waypoint23)+"\n\n"
						+getString(R.string.str_help_waypoint24)+"\n\n"
						+getString(R.string.str_help_waypoint25)+"\n\n"
						+getString(R.string.str_help_waypoint26)+"\n\n"
						+getString(R.string.str_help_waypoint27)
		));
		child3.add(getHashMap("helptext",
				getString(R.string.str_help_waypoint28)+"\n\n"
						+getString(R.string.str_help_waypoint29)+"\n\n"
						+getString(R.string.str_help_waypoint30)+"\n\n"
						+getString(R.string.str_help_waypoint31)+"\n\n"
						+getString(R.string.str_help_waypoint32)+"\n\n"
						+getString(R.string.str_help_waypoint33)
		));
		child3.add(getHashMap("helptext",
				getString(R.string.str_help_waypoint34)+"\n\n"
						+getString(R.string.str_help_waypoint35)+"\n\n"
						+getString(R.string.str_help_waypoint36)
		));
		child3.add(getHashMap("helptext",
				getString(R.string.str_help_waypoint37)+"\n\n"
						+getString(R.string.str_help_waypoint38)+"\n\n"
						+getString(R.string.str_help_waypoint39)+"\n\n"
						+getString(R.string.str_help_waypoint40)+"\n\n"
						+getString(R.string.str_help_waypoint41)
		));
		child3.add(getHashMap("helptext",
				getString(R.string.str_help_waypoint42)+"\n\n"
						+getString(R.string.str_help_waypoint43)+"\n\n"
						+getString(R.string.str_help_waypoint44)+"\n\n"
						+getString(R.string.str_help_waypoint45)
		));
		child3.add(getHashMap("helptext",
				getString(R.string.str_help_waypoint)+"\n\n"
						+getString(R.string.str_help_waypoint1)
		));
		child3.add(getHashMap("helptext",
				getString(R.string.str_help_waypoint3)+"\n\n"
						+getString(R.string.str_help_waypoint4)+"\n\n"
						+getString(R.string.str_help_waypoint5)
		));
		child3.add(getHashMap("helptext",
				getString(R.string.str_help_waypoint7)+"\n\n"
						+getString(R.string.str_help_waypoint8)
		));
		child3.add(getHashMap("helptext",
				getString(R.string.str_help_waypoint10)+"\n\n"
						+getString(R.string.str_help_waypoint11)
		));
		childs.add(child3);


		List<Map<String, String>> child4=new ArrayList<>();
		child4.add(getHashMap("helptext",mResources.getString(R.string.str_help_routemap1)));

		child4.add(getHashMap("helptext",mResources.getString(R.string.str_help_routemap4)));
		child4.add(getHashMap("helptext",mResources.getString(R.string.str_help_routemap5)));
		child4.add(getHashMap("helptext",mResources.getString(R.string.str_help_routemap6)));
		child4.add(getHashMap("helptext",mResources.getString(R.string.str_help_routemap7)));
		childs.add(child4);

		List<Map<String, String>> child5=new ArrayList<>();
		child5.add(getHashMap("helptext",
				getString(R.string.str_help_map25)+"\n\n"
						+getString(R.string.str_help_map26)+"\n\n"
						+getString(R.string.str_help_map27)
		));
		child5.add(getHashMap("helptext",
				getString(R.string.str_help_map29)+"\n\n"
						+getString(R.string.str_help_map30)
		));
		child5.add(getHashMap("helptext",
				getString(R.string.str_help_map3)+"\n\n"
						+getString(R.string.str_help_map6)
		));
		child5.add(getHashMap("helptext",
				getString(R.string.str_help_map24)+"\n\n"
						+getString(R.string.str_help_map28)
		));
		child5.add(getHashMap("helptext",
				getString(R.string.str_help_map31)+"\n\n"
						+getString(R.string.str_help_map32)
		));
		child5.add(getHashMap("helptext",
				getString(R.string.str_help_map33)+"\n\n"
						+getString(R.string.str_help_map34)
		));
		child5.add(getHashMap("helptext",
				getString(R.string.str_help_map35)+"\n\n"
						+getString(R.string.str_help_map36)
		));
		child5.add(getHashMap("helptext",
				getString(R.string.str_help_map37)+"\n\n"
						+getString(R.string.str_help_map38)
		));
		child5.add(getHashMap("helptext",
				getString(R.string.str_help_map39)+"\n\n"
						+getString(R.string.str_help_map40)
		));
		child5.add(getHashMap("helptext",
				getString(R.string.str_help_map41)+"\n\n"
						+getString(R.string.str_help_map42)
		));
		child5.add(getHashMap("helptext",
				getString(R.string.str_help_map43)+"\n\n"
						+getString(R.string.str_help_map44)+"\n\n"
						+getString(R.string.str_help_map45)
		));
		child5.add(getHashMap("helptext",
				getString(R.string.str_help_map1)+"\n\n"
						+getString(R.string.str_help_map2)
		));
		child5.add(getHashMap("helptext",
				getString(R.string.str_help_map4)+"\n\n"
						+getString(R.string.str_help_map5)
		));
		child5.add(getHashMap("helptext",
				getString(R.string.str_help_map7)+"\n\n"
						+getString(R.string.str_help_map8)+"\n\n"
						+getString(R.string.str_help_map9)
		));
		child5.add(getHashMap("helptext",
				getString(R.string.str_help_map10)+"\n\n"
						+getString(R.string.str_help_map11)
		));
		child5.add(getHashMap("helptext",
				getString(R.string.str_help_map12)+"\n\n"
						+getString(R.string.str_help_map13)
		));
		child5.add(getHashMap("helptext",
				getString(R.string.str_help_map14)+"\n\n"
						+getString(R.string.str_help_map15)
		));
		child5.add(getHashMap("helptext",
				getString(R.string.str_help_map16)+"\n\n"
						+getString(R.string.str_help_map17)+"\n\n"
						+getString(R.string.str_help_map18)
		));
		child5.add(getHashMap("helptext",
				getString(R.string.str_help_map19)+"\n\n"
						+getString(R.string.str_help_map20)
		));
		childs.add(child5);
		List<Map<String, String>> child6=new ArrayList<>();
		child6.add(getHashMap("helptext",mResources.getString(R.string.str_help_srctm1)));
		child6.add(getHashMap("helptext",mResources.getString(R.string.str_srctm_fmap2)));
		child6.add(getHashMap("helptext",mResources.getString(R.string.str_help_srctm3)));
		child6.add(getHashMap("helptext",mResources.getString(R.string.str_help_gism)));
		childs.add(child6);

		List<Map<String, String>> child7=new ArrayList<>();
		// The only text under the last heading; it is the warning string followed by three spaces
		// and the backup string.
		child7.add(getHashMap("helptext",
		mResources.getString(R.string.str_help_warning)+"   "+mResources.getString(R.string.str_Backup)));

		childs.add(child7);
		fillExpandableList();
	}

	/**
	 * Wraps one value in a new single-entry map, the row shape SimpleExpandableListAdapter reads
	 * through its from-keys.
	 */
	private HashMap<String, String> getHashMap(String key,String item) {
		HashMap<String, String> hm = new HashMap<>();
		hm.put(key, item);
		return hm;
	}

	/**
	 * Each row maps its one key to one TextView id: "helphead" goes to help_item_group in the
	 * group layout, and "helptext" goes to help_item_childs in the child layout. A key in the data
	 * that differs from these arrays would leave the row blank.
	 */
	private void fillExpandableList() {
		SimpleExpandableListAdapter sla=new SimpleExpandableListAdapter(this,
				groups, R.layout.help_item_group,
				new String[]{"helphead"}, new int[]{R.id.help_item_group},
				childs, R.layout.help_item_childs,
				new String[]{"helptext"}, new int[]{R.id.help_item_childs});
		elvHelp.setAdapter(sla);
		// Returning false leaves the click unconsumed, so the list's default handling still runs.
		elvHelp.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			Log.d("MyTracks","Help :home pressed---");
			// finish() leads to onPause with isFinishing() true, which is the path that shows the
			// interstitial.
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu items are added; returning true still lets the options menu be shown.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if(isBannerAdAllowed) {
			if(mAdView!=null) mAdView.resume();
		}
		Log.d("MyTracks","help: onResume---");
		logFirebaseAnalytics("resume_help");
		// The help data is built only on the first resume; later resumes of the same instance
		// reuse the existing lists and adapter.
		if(groups==null) loadHelpData2();
	}

	@Override
	public void onPause() {
		if(isBannerAdAllowed) {
			// The banner is paused before super.onPause().
			if(mAdView != null) mAdView.pause();
		}
		super.onPause();
		Log.d("MyTracks","help: onPause()---");
		if (mInterstitialAd !=null) {
			// Only a real exit shows the interstitial; pausing to the background or to another
			// activity does not.
			if(isFinishing()) {
				Log.d("MyTracks", "display Interstitial Ad-----");
				mInterstitialAd.showAd(0.4);
			}
		}
	}

	@Override
	public void onDestroy() {
		if(isBannerAdAllowed) {
			// Releases the banner's resources before the activity is torn down; mAdView is null if
			// no banner was ever loaded.
			if(mAdView != null) mAdView.destroy();
		}
		super.onDestroy();
	}

    /**
     * Static, so it holds no reference to the activity. It only writes ad lifecycle events to the
     * log, and a load error is logged with its domain, code and message.
     */
    private static class AdLoadListener extends AdListener {
		@Override
		public void onAdLoaded() {
			Log.d("MyTracks", "HelpAd onAdLoaded---");
		}

		@Override
		public void onAdFailedToLoad(LoadAdError loadAdError) {
			String error = String.format(
					Locale.getDefault(),
					"domain: %s, code: %d, message: %s",
					loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
			Log.d("MyTracks", "Hlep Ad onAdFailedToLoad() with error: " + error);
		}

		@Override
		public void onAdOpened() {
			Log.d("MyTracks", "HelpAd onAdOpened---");
		}

		@Override
		public void onAdClosed() {
			Log.d("MyTracks", "HelpAd onAdClosed---");
		}
	}
    // a tap on a help text does nothing more (ChildClickListener kind 0)
	public static boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		return false;
	}

    /**
     * Must run after mAdView is created in loadBanner, and before loadAd, so that the first load's
     * result reaches the listener.
     */
    private void setAdListener() {
		mAdView.setAdListener(new AdLoadListener());
	}
}
