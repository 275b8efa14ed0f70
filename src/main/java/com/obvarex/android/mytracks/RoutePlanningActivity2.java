package com.obvarex.android.mytracks;

import android.content.res.Resources;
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

    private String strAddressFrom;
    private String strAddressTo;
    private String strDirectionMode;
    private String strDirectionFrom;
    private String strDirectionTo;
    private String strPassby;

    private InterstitialAdManager mInterstitialAd;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Spinner spFrom, spTo;
    private int iFromPosition, iToPosition;

    private Button btnNavigate;
    private ImageView ivDriving, ivBicycling, ivWalking;
    private Drawable dDriving, dBicycling, dWalking, dDrivingClicked, dBicyclingClicked, dWalkingClicked;

    public RoutePlanningActivity2(){
        this.strAddressFrom = "current position";
        this.strAddressTo = "current position";
        this.strPassby = "";

    }

    private void setPassby(){
        String tag = MyApplication.TAG;
        throw null;
    }

    private void set2Spinners(){
        new ArrayList<>();
        String tag = MyApplication.TAG;
        throw null;
    }

    private void doDirectionAction() {
        String tag = MyApplication.TAG;
        throw null;
    }

    public void logFirebaseAnalytics(String sAction){
        Bundle bundle = new Bundle();
        bundle.putString("aid", TrackUtils.getDeviceIdHex(this));
        bundle.putLong("time", System.currentTimeMillis());
        mFirebaseAnalytics.a(bundle, sAction);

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
        this.btnNavigate.setEnabled(false);
        this.btnNavigate.setOnClickListener(this);

        this.spFrom = (Spinner)findViewById(R.id.spStart);
        this.spTo=(Spinner)findViewById(R.id.spEnd);

        this.set2Spinners();
        this.setPassby();

        Resources res=getResources();
        dDriving = res.getDrawable(R.drawable.car, null);
        dBicycling = res.getDrawable(R.drawable.bike, null);
        dWalking = res.getDrawable(R.drawable.walking, null);
        dDrivingClicked = res.getDrawable(R.drawable.car_clicked, null);
        dBicyclingClicked = res.getDrawable(R.drawable.bike_clicked, null);
        dWalkingClicked = res.getDrawable(R.drawable.walking_clicked, null);

        ivDriving.setImageDrawable(dDrivingClicked);
        this.strDirectionMode = "driving";

        this.mInterstitialAd = null;
        if(TrackUtils.isFreeTrialExpired(this))
            this.mInterstitialAd = new InterstitialAdManager(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        this.logFirebaseAnalytics("resume_navigate");
    }

    @Override
    public void onPause(){
        super.onPause();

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
