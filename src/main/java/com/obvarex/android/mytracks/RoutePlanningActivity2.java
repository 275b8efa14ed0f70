/*
 * Lets the user pick a travel mode, an origin and a destination, and hands that choice back to the
 * calling activity as a result. Each place is either the current position passed in the launching
 * intent or one of the stored markers. onCreate wires the views, then set2Spinners loads the
 * markers and installs one listener for both spinners, which records each side's name and
 * "lat,lng" text. setPassby has to run after that, because it walks the markers list that
 * set2Spinners fills. The navigate button packs everything into result 10 and finishes. On
 * finishing, onPause shows an interstitial ad, but only once the free trial has expired.
 */
package com.obvarex.android.mytracks;

import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.obvarex.android.mytracks.bean.MarkerBean;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class RoutePlanningActivity2 extends MyAppCompatActivity implements View.OnClickListener {

    /**
     * Display names used only in the result description; the spinner listener overwrites the
     * constructor's defaults with the selected item's text.
     */
    private String strAddressFrom;
    private String strAddressTo;
    private String strDirectionMode;
    private String strDirectionFrom;
    private String strDirectionTo;
    /**
     * Stays empty when no marker is selected.
     */
    private String strPassby;

    private InterstitialAdManager mInterstitialAd;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Spinner spFrom, spTo;
    /**
     * Spinner indices; both start at 0, so they are equal and navigation stays off until the user
     * makes them differ.
     */
    private int iFromPosition, iToPosition;

    private Button btnNavigate;
    private ImageView ivDriving, ivBicycling, ivWalking;
    /**
     * Plain and highlighted mode icons; onClick highlights exactly one of the three and resets the
     * other two.
     */
    private Drawable dDriving, dBicycling, dWalking, dDrivingClicked, dBicyclingClicked, dWalkingClicked;
    // the places the two spinners offer: my position (item 0), then my markers by name
    private ArrayList<MarkerBean> markers;
    private Location myPosition;

    public RoutePlanningActivity2(){
        this.strAddressFrom = "current position";
        this.strAddressTo = "current position";
        this.strPassby = "";

    }

    // The markers selected in the marker list are the places to pass by ("lat,lng|lat,lng...")
    private void setPassby(){
        String tag = MyApplication.TAG;
        StringBuilder passby = new StringBuilder();
        for (MarkerBean marker : markers) {
            if (marker.getSelected()) {
                // The bar goes only between entries: one selected marker gives "lat,lng" with no
                // separator, and none gives an empty string.
                if (passby.length() > 0) passby.append('|');
                passby.append(marker.getLatitude()).append(',').append(marker.getLongitude());
            }
        }
        strPassby = passby.toString();
        Log.d(tag, "RPA: pass by " + strPassby);
    }

    // Origin and destination: my position or one of my markers; navigation needs two different places
    private void set2Spinners(){
        ArrayList<String> names = new ArrayList<>();
        String tag = MyApplication.TAG;
        // The extra may be absent; myPosition is then null, item 0 yields a null direction, and
        // the button stays disabled whenever item 0 is chosen.
        myPosition = getIntent().getParcelableExtra("com.obvarex.android.mytracks.intentExtraName_position_ao");
        // The database is opened before the static marker query below reads from it.
        new TrackDatabase(this).openDatabase();
        markers = TrackDatabase.getSortedMarkers(4, 0, Long.MAX_VALUE);
        // Index 0 is the current position, so spinner position p > 0 maps to markers.get(p - 1);
        // position 3, for example, reads markers.get(2).
        names.add(getString(R.string.route2_my_position));
        for (MarkerBean marker : markers) {
            names.add(marker.getTitle());
        }
        Log.d(tag, "RPA: " + markers.size() + " markers to plan with");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Both spinners share one adapter, so they list the same places in the same order, and
        // equal indices mean the same place.
        spFrom.setAdapter(adapter);
        spTo.setAdapter(adapter);
        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String direction = position == 0
                        ? (myPosition == null ? null : myPosition.getLatitude() + "," + myPosition.getLongitude())
                        : markers.get(position - 1).getLatitude() + "," + markers.get(position - 1).getLongitude();
                // The parent view tells which side changed, which lets one listener serve both
                // spinners.
                if (parent == spFrom) {
                    iFromPosition = position;
                    strAddressFrom = names.get(position);
                    strDirectionFrom = direction;
                } else {
                    iToPosition = position;
                    strAddressTo = names.get(position);
                    strDirectionTo = direction;
                }
                // Recomputed after every selection: two different places, both with coordinates.
                btnNavigate.setEnabled(iFromPosition != iToPosition && strDirectionFrom != null && strDirectionTo != null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        spFrom.setOnItemSelectedListener(listener);
        spTo.setOnItemSelectedListener(listener);
    }

    // Result 10: [travel mode, origin, destination, pass-by, description] for the directions request
    private void doDirectionAction() {
        String tag = MyApplication.TAG;
        // Repeats the button's enable rule, so a click can never send a missing or identical
        // origin and destination.
        if (iFromPosition == iToPosition || strDirectionFrom == null || strDirectionTo == null) {
            return;
        }
        // For example, "My position -> Park" when those two spinner items are chosen.
        String description = strAddressFrom + " -> " + strAddressTo;
        Log.d(tag, "RPA: " + strDirectionMode + " " + description);
        logFirebaseAnalytics("navigate_" + strDirectionMode);
        Intent intent = new Intent();
        intent.putExtra("com.obvarex.android.mytracks.navigationParams",
                new String[]{strDirectionMode, strDirectionFrom, strDirectionTo, strPassby, description});
        setResult(10, intent);
        finish();
    }

    /**
     * Logs an event named by sAction with the device id in hex and the current time; it needs
     * mFirebaseAnalytics, which is set in onCreate.
     */
    public void logFirebaseAnalytics(String sAction){
        Bundle bundle = new Bundle();
        bundle.putString("aid", TrackUtils.getDeviceIdHex(this));
        bundle.putLong("time", System.currentTimeMillis());
        mFirebaseAnalytics.logEvent(sAction, bundle);

    }

    @Override
    public void onClick(View v) {
        int iViewID=v.getId();
        if(iViewID == R.id.driving) {
            strDirectionMode = "driving";
            ivDriving.setImageDrawable(dDrivingClicked);
            ivBicycling.setImageDrawable(dBicycling);
            ivWalking.setImageDrawable(dWalking);
        }else if(iViewID == R.id.bicycling) {
            strDirectionMode = "bicycling";
            ivDriving.setImageDrawable(dDriving);
            ivBicycling.setImageDrawable(dBicyclingClicked);
            ivWalking.setImageDrawable(dWalking);
        }else if(iViewID == R.id.walking) {
            strDirectionMode = "walking";
            ivDriving.setImageDrawable(dDriving);
            ivBicycling.setImageDrawable(dBicycling);
            ivWalking.setImageDrawable(dWalkingClicked);
        }else if(iViewID == R.id.btnNavigate) {
            doDirectionAction();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_planning2);
        Toolbar picturesToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(picturesToolbar);
        setStatusBarColorAndEdgeToEdge();

        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        ivDriving = (ImageView)findViewById(R.id.driving);
        ivBicycling = (ImageView)findViewById(R.id.bicycling);
        ivWalking = (ImageView)findViewById(R.id.walking);
        ivDriving.setOnClickListener(this);
		ivBicycling.setOnClickListener(this);
		ivWalking.setOnClickListener(this);
        this.btnNavigate = (Button)findViewById(R.id.btnNavigate);
        // Stays disabled until the spinner listener sees two distinct places that both have
        // coordinates.
        this.btnNavigate.setEnabled(false);
        this.btnNavigate.setOnClickListener(this);

        this.spFrom = (Spinner)findViewById(R.id.spStart);
        this.spTo=(Spinner)findViewById(R.id.spEnd);

        // The spinners must already be found, and set2Spinners must come before setPassby, which
        // iterates the markers it loads.
        this.set2Spinners();
        this.setPassby();

        Resources res=getResources();
        dDriving = res.getDrawable(R.drawable.car, null);
        dBicycling = res.getDrawable(R.drawable.bike, null);
        dWalking = res.getDrawable(R.drawable.walking, null);
        dDrivingClicked = res.getDrawable(R.drawable.car_clicked, null);
        dBicyclingClicked = res.getDrawable(R.drawable.bike_clicked, null);
        dWalkingClicked = res.getDrawable(R.drawable.walking_clicked, null);

        // Driving is the default mode; its icon and strDirectionMode are set together so the
        // display matches the result.
        ivDriving.setImageDrawable(dDrivingClicked);
        this.strDirectionMode = "driving";

        this.mInterstitialAd = null;
        // When the trial is still running, mInterstitialAd stays null and onPause shows no ad.
        if(TrackUtils.isFreeTrialExpired(this))
            this.mInterstitialAd = new InterstitialAdManager(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen logs a resume event.
        this.logFirebaseAnalytics("resume_navigate");
    }

    @Override
    public void onPause(){
        super.onPause();

        // The ad is shown only when the activity is really closing, whether after navigating or
        // going back, and not when it merely goes to the background.
        if(this.isFinishing()){
            if (this.mInterstitialAd != null) {
                Log.d("MyTracks", "display Interstitial Ad-----");
                this.mInterstitialAd.showAd(0.40d);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        String tag = MyApplication.TAG;
    }
}
