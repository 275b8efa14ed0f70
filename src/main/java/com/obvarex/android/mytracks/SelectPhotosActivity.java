/*
 * Shows the photos taken during a route's time span in a ViewPager and lets the user mark each one
 * as shared. onCreate reads the route from MyApplication and opens TrackDatabase. It then sizes
 * the photo area from the display, loads the photo list with its shared flags and prefetches the
 * first image with Picasso. onResume attaches a PhotoPagerAdapter and shows the first photo. The
 * static helpers let code holding the activity, such as the PhotoPagerListener and adapter it is
 * passed to, read the photo size, set the current index and refresh the toolbar. The share
 * checkbox writes both the in-memory flag array and the database, and leaving by back or home
 * returns RESULT_OK.
 */
package com.obvarex.android.mytracks;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvarex.android.mytracks.bean.MyRouteBean;
import com.obvarex.android.mytracks.bean.PhotoBean;

import java.util.ArrayList;

/**
 * SelectPhotosActivity
 * this is view activity for select photo
 */
public class SelectPhotosActivity extends MyAppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    private ViewPager.OnPageChangeListener pagechangeListener;
    //Views on toolbar
    private TextView tvPhotoIndex1;
    private TextView tvPhotoIndex2;
    private TextView tvPhotoTime;
    private CheckBox cbxShare;

    //main content view
    private ViewPager vpPhoto;


    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Photos queried for the route's begin and end time; an index here matches the same index in
     * photoSharedArray and the pager position.
     */
    private ArrayList<PhotoBean> listPhotos;

    private MyRouteBean myRoute;

    /**
     * One shared flag per photo, indexed like listPhotos; it stays null when no photos were found.
     */
    private boolean[] photoSharedArray;
    private int totalNumberOfPhotos;

    /**
     * Index of the photo on screen; onResume resets it to 0 and setCurrentPhotoIndex changes it
     * afterwards.
     */
    private int currentPhotoIndex;
    private String currentPhotoPath = "";

    /**
     * Target decode size for photos: full screen width, and screen height minus a fixed allowance
     * computed in onCreate.
     */
    private int photoWidth;
    private int photoHeight;

    private Context mContext;
    private InterstitialAdManager mInterstitialAd;

    private TrackDatabase myDB;


    /**
     * Needs myRoute and myDB to be set first. Each flag costs one database lookup, so a route with
     * many photos makes as many queries.
     */
    private void getAllPhotos() {
        listPhotos = TrackUtils.queryPhotos(this, myRoute.getBeginTime(), myRoute.getEndTime());

        totalNumberOfPhotos = listPhotos.size();

        if (totalNumberOfPhotos >= 1) {
            photoSharedArray = new boolean[totalNumberOfPhotos];

            //init multichoice shared flag
            for (int i = 0; i < totalNumberOfPhotos; i++) {
                String path = listPhotos.get(i).getPath();
                photoSharedArray[i] = myDB.isLocalPhotoShared(path);
            }
        }
    }

    /**
     * Counts shared photos at or before currIndex and across the whole array, and stores the total
     * in MyApplication.sharedPhotoCount as a side effect (reset to 0 first, so it is 0 when there
     * is no array). Example: flags [true, false, true, true] with currIndex 2 gives currSeq 2 and
     * total 3, so the result is "2/3    ". The result is empty when nothing up to currIndex is
     * shared.
     */
    private String getStringOfSharedPhotoIndex(int currIndex) {
        MyApplication.sharedPhotoCount = 0;
        if (photoSharedArray == null || photoSharedArray.length <= 0)
            return "";

        int i = 0;
        int currSeq = 0;
        for (i = 0; i < photoSharedArray.length; i++) {
            if (i <= currIndex)
                currSeq += photoSharedArray[i] ? 1 : 0;
            MyApplication.sharedPhotoCount += photoSharedArray[i] ? 1 : 0;
        }
        if (currSeq <= 0 || MyApplication.sharedPhotoCount <= 0) {
            return "";
        }
        return "" + currSeq + "/" + MyApplication.sharedPhotoCount + "    ";
    }

    public static int getPhotoHeight(SelectPhotosActivity activity) {
        return activity.photoHeight;
    }

    public static int getPhotoWidth(SelectPhotosActivity activity) {
        return activity.photoWidth;
    }

    public static void setCurrentPhotoIndex(SelectPhotosActivity activity, int index) {
        activity.currentPhotoIndex = index;
    }

    public static void refreshCurrentPhotoInfo(SelectPhotosActivity activity) {
        activity.showCurrentPhotoInfo();
    }

    private void logFirebaseAnalytics(String info) {
        Bundle bundle = new Bundle();
        bundle.putString("aid", TrackUtils.getDeviceIdHex(mContext));
        bundle.putLong("time", System.currentTimeMillis());

        mFirebaseAnalytics.logEvent(info, bundle);
    }

    private void setBackPressedCallback() {
        androidx.activity.OnBackPressedCallback callback = new androidx.activity.OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Same result as the toolbar home button, so both exits look alike to the caller.
                setResult(RESULT_OK);
                finish();
            }
        };
        this.getOnBackPressedDispatcher().addCallback(this, callback);
    }


    /**
     * Requires a non-empty listPhotos and currentPhotoIndex in range. The checkbox state comes
     * from the database rather than photoSharedArray.
     */
    private void showCurrentPhotoInfo() {
        currentPhotoPath = listPhotos.get(currentPhotoIndex).getPath();
        long time = listPhotos.get(currentPhotoIndex).getTakeTime();
        boolean photoShared = myDB.isLocalPhotoShared(currentPhotoPath);

        // This programmatic setChecked also fires onCheckedChanged, which ignores it because the
        // box is not pressed.
        cbxShare.setChecked(photoShared);
        String sharedIndex = getStringOfSharedPhotoIndex(currentPhotoIndex);
        tvPhotoIndex1.setText(photoShared ? sharedIndex : "");

        // The position is shown 1-based, e.g. index 0 of 12 shows as 1 and 12.
        tvPhotoIndex2.setText(getString(R.string.photo_current, currentPhotoIndex + 1, totalNumberOfPhotos));
        tvPhotoTime.setText(TrackUtils.formatTimestamp(16, time));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isPressed separates user taps from setChecked calls made while showing a photo, so only
        // taps change the stored state.
        if (buttonView.isPressed() && buttonView.getId() == R.id.checkboxShare) {
            if (currentPhotoIndex < 0 || currentPhotoIndex >= listPhotos.size())
                return;
            // The memory flag is updated before the label is built, so the count includes this
            // change; the database is written last.
            photoSharedArray[currentPhotoIndex] = isChecked;
            String sharedIndex = getStringOfSharedPhotoIndex(currentPhotoIndex);
            tvPhotoIndex1.setText(isChecked ? sharedIndex : "");
            myDB.savePhotoShared(currentPhotoPath, isChecked);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("MyTracks", "SelectPhoto: :onConfigurationChanged---");
        super.onConfigurationChanged(newConfig);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d("MyTracks", "SelectPhoto: onCreate---");

        setContentView(R.layout.activity_photo_pager);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_photo_pager);
        setSupportActionBar(toolbar);
        setStatusBarColorAndEdgeToEdge();

        mContext = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        myDB = new TrackDatabase(this);
        myDB.openDatabase();

         setBackPressedCallback();

        pagechangeListener = new PhotoPagerListener(this, 2);

        cbxShare = (CheckBox) findViewById(R.id.checkboxShare);

        tvPhotoIndex1 = (TextView) findViewById(R.id.tvPhotoIndex1);
        tvPhotoIndex2 = (TextView) findViewById(R.id.tvPhotoIndex2);
        tvPhotoTime = (TextView) findViewById(R.id.tvPhotoTime);

        vpPhoto = (ViewPager) findViewById(R.id.vpPhoto);

        cbxShare.setOnCheckedChangeListener(this);
        vpPhoto.addOnPageChangeListener(pagechangeListener);

        // The route comes from an application-wide static field, not the intent; a missing route,
        // or one whose lid is -1, closes the screen.
        myRoute = MyApplication.myRoute;//get the myRoute from MyApplication---
        if (myRoute == null) {
            Log.d("MyTracks", "here1---");
            finish();
            return;
        }
        if (myRoute.getLid() == -1) {
            Log.d("MyTracks", "here2---");
            finish();
            return;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float scale = metrics.density;
        int dpWidth = metrics.widthPixels;
        int dpHeight = metrics.heightPixels;

        photoWidth = dpWidth;
        Uri pathExt = TrackUtils.externalImagesUri;

        // 50dp and 24dp are converted to pixels by density; e.g. at density 2.0 and 1920 px tall,
        // 1920 - 100 - 48 = 1772.
        photoHeight = dpHeight - (int) (50 * scale) - (int) (24 * scale);

        getAllPhotos();
        if (listPhotos == null || totalNumberOfPhotos <= 0) {
            Log.d("MyTracks", "here3---");
            finish();
        } else {

            // preload the first photo at screen size
            com.squareup.picasso.Picasso picasso = com.squareup.picasso.Picasso.get();
            Uri uri = ContentUris.withAppendedId(TrackUtils.externalImagesUri, listPhotos.get(0).getId());
            com.squareup.picasso.RequestCreator request = picasso.load(uri);
            request.resize(photoWidth, photoHeight);
            request.centerInside();
            request.fetch();

        }
        mInterstitialAd = null;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MyTracks", "SelectPhoto: onDestroy---");

        // Detaches the listener, which holds this activity, from the pager.
        vpPhoto.removeOnPageChangeListener(pagechangeListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Log.d("MyTracks", "SPA: home pressed---");
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {

        Log.d("MyTracks", "SelectPhoto:onPause----");
        super.onPause();
        // The ad is considered only when the activity is really leaving, not on every pause.
        if (isFinishing()) {
            if (mInterstitialAd != null){
                Log.d("MyTracks", "display Interstitial Ad-----");
                mInterstitialAd.showAd(0.4);
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        logFirebaseAnalytics("resume_select_photos");
        if (listPhotos == null && totalNumberOfPhotos <= 0)
            return;

        // A new adapter is built on each resume, so returning to this screen always starts again
        // at the first photo.
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(this, mContext, listPhotos);

        vpPhoto.setAdapter(adapter);

        // Pager position and currentPhotoIndex are reset together so the toolbar text matches the
        // page shown.
        vpPhoto.setCurrentItem(0);
        currentPhotoIndex = 0;//set default value;
        showCurrentPhotoInfo();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
