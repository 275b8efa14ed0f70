/*
 * Lets the user send their selected markers to one of their groups on the server. onCreate opens
 * the track database, loads the selected markers and the user's groups, and passes a main-looper
 * Handler to ServerClient so that network results come back on the UI thread. A share click first
 * makes sure a nickname exists, then POSTs the marker list as JSON with the enqueued okhttp call.
 * The reply arrives as a Message that handleMessage routes by its what code. The static accessors
 * near the end let other classes read and set the private fields.
 */
package com.obvarex.android.mytracks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.android.material.snackbar.Snackbar;
import com.obvarex.android.mytracks.bean.GroupBean;
import com.obvarex.android.mytracks.bean.MarkerBean;
import com.obvarex.android.mytracks.bean.ResponseBean;
import com.obvarex.android.mytracks.group2.GroupActivity;

import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.ArrayList;

public class MarkerShareActivity extends MyAppCompatActivity implements View.OnClickListener {
	private Context mContext;
	private Spinner spGroup;
	private Button btnShare;

	private String strAid;

	/**
	 * Stays -1 until a group id is set through setSelectedGroupId; shareMarkersToGroup refuses to
	 * send while it is negative.
	 */
	private long lSelectedGroupId =-1L;
	private ConnectivityManager mConnectivityManager;

	private TrackDatabase myDB;
	private ArrayList<GroupBean> listGroup;
	private ArrayList<MarkerBean> listMarkers;

	private InterstitialAdManager mInterstitialAd;

	private FirebaseAnalytics mFirebaseAnalytics;

	private ProgressBar progressBar;

	private Handler mHandler;
	private ServerClient networkService;

	private String strMyName;
	private ActivityResultLauncher<Intent> groupLauncher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marker_share);
		Toolbar toolbar = findViewById(R.id.toolbar);
		Log.d("MyTracks","MarkerShareActivity onCreate()---");
		setSupportActionBar(toolbar);
		setStatusBarColorAndEdgeToEdge();

		mContext=this;
		mConnectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		myDB = new TrackDatabase(this);
		myDB.openDatabase();
		// The callback returns true so the message counts as consumed, and it forwards to
		// deliverMessage, which reaches the private handleMessage.
		mHandler = new Handler(getMainLooper(), msg -> { deliverMessage(this, msg); return true; });
		networkService =new ServerClient(mContext);
		// ServerClient gets this handler so its callbacks can post results back to this activity.
		networkService.handler = mHandler;

		// The launcher must be registered here in onCreate, before the activity is started.
		initActivityResultLauncher();

		strAid = TrackUtils.getDeviceIdHex(this);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		strMyName = settings.getString("pref_nickname_by_aid","").trim();
		// With a nickname already saved, the name field is hidden and isMyNameValid skips reading
		// it.
		if(!strMyName.isEmpty()) {
			findViewById(R.id.lay_marker_user_name).setVisibility(View.GONE);
		}

		spGroup = findViewById(R.id.markerShareGroupSpinner);

		Button btnGroup = findViewById(R.id.markerShareBtnGroup);
		btnShare = findViewById(R.id.markerShareBtnShare);
		progressBar= findViewById(R.id.markerShareProgressBar);
		TextView textView=findViewById(R.id.markerShareTextView);

		btnGroup.setOnClickListener(this);
		btnShare.setOnClickListener(this);

		// The share button starts disabled; handleMessage enables it again whenever a reply or a
		// network error arrives.
		btnShare.setEnabled(false);
		progressBar.setVisibility(View.GONE);
		textView.setVisibility(View.GONE);

		// setNameOfMarkers runs after the text view is hidden on the line above, so the view
		// reappears only when some markers are selected.
		setNameOfMarkers();
		setGroupSpinner();
		mInterstitialAd=null;
		// The ad manager is created only after the free trial has expired; while it stays null,
		// onPause shows no ad.
		if(TrackUtils.isFreeTrialExpired(this)){
			mInterstitialAd=new InterstitialAdManager(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		Log.d("MyTracks","MarkerShare:onActivityResult---");

		// Any result with request code 193 reloads the group list, in case the groups changed.
		if(requestCode == 193){
			setGroupSpinner();
		}

	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if(vid == R.id.markerShareBtnShare){
			if(isMyNameValid()) {
				shareMarkersToGroup();
			}

		}
		else if(vid == R.id.markerShareBtnGroup){
			Intent intent = new Intent(mContext, GroupActivity.class);
			// The launcher's callback reloads the spinner whatever the result code, so groups made
			// or left in GroupActivity show up.
			groupLauncher.launch(intent);
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				//返回键
				Log.d("MyTracks","MarkerShare:home pressed---");
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}



	@Override
	public void onPause() {
		super.onPause();
		// The ad is shown only when the activity is really closing, not on every pause, and only
		// when the manager exists.
		if(isFinishing()&& mInterstitialAd !=null){
			Log.d("MyTracks","display Interstitial Ad-----");
			mInterstitialAd.showAd(20.0/50.0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d("MyTracks","RSA:onStop---");
		// Drops any pending messages with codes 82 and 85, so they are not delivered once the
		// activity is no longer visible.
		mHandler.removeMessages(82);
		mHandler.removeMessages(85);
	}
	private void handleMessage(Message msg){

		switch (msg.what) {
			// Code 93 carries the server reply; 198 and 199 mean the request failed, and both only
			// re-enable the button and show a message.
			case 93:
				processShareMarkersResponse(msg);
				break;
			case 198:
				btnShare.setEnabled(true);
				showMessageWithSnackBar(getString(R.string.network_connection_error));
				break;
			case 199:
				btnShare.setEnabled(true);
				showMessageWithSnackBar("Uploading failed. Please connect to Internet");
				break;
			default:
				Log.d("MyTracks","Unhandled message: "+ msg.what);


		}
	}

	private void processShareMarkersResponse(Message msg) {
			// The bar was set indeterminate when sending began; here it is filled to 100 of 100.
			setFullProgress();
			btnShare.setEnabled(true);
			ResponseBean responseBean = (ResponseBean) msg.obj;
			// msg.obj must be a ResponseBean. An error code of 0 means success, and the shared
			// count comes from getRecordingsNumber.
			if (responseBean.getErrorCode() == 0) {
				Log.d("MyTracks", "Succeed to Share markers:" + responseBean.getRecordsNumber());
				showMessageWithSnackBar(getString(R.string.markers_shared_succeed_with_count,responseBean.getRecordsNumber()));

			} else {
				Log.e("MyTracks", "Share markers Error:" + responseBean.getMessage());

				showMessageWithSnackBar("Error of share markers:" + responseBean.getMessage());
			}
	}

	private void setFullProgress() {
		progressBar.setIndeterminate(false);
		progressBar.setMax(100);
		progressBar.setProgress(100);
	}

	private void setGroupSpinner(){
		// Called on create and again after GroupActivity returns, so each call builds a new
		// adapter from the database and attaches a new listener.
		listGroup =myDB.getUserGroups(strAid);
		ArrayList<String> listGroupName= new ArrayList<>();
		for(GroupBean group: listGroup){
			listGroupName.add(group.getGroupName());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, listGroupName);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spGroup.setAdapter(adapter);
		spGroup.setOnItemSelectedListener(new GroupSpinnerListener(this));
		// If the list is empty, no item is selected here, and the stored group id is left
		// unchanged.
		if(!listGroupName.isEmpty()) {
			spGroup.setSelection(0);
		}
	}

	private boolean isMyNameValid() {
		// The name field is read only when no nickname is saved; the first name entered is saved,
		// so later launches hide the field.
		if(strMyName.isEmpty()){
			TextInputEditText editText= findViewById(R.id.markerShareEditTextName);
			String inputName =editText.getText().toString().trim();
			if(inputName.isEmpty()){
				showMessageWithSnackBar("Please input your name.");
				return false;
			}
			else{
				strMyName=inputName;
				TrackUtils.setSettingString(this,"pref_nickname_by_aid",inputName);
			}
		}
		return true;
	}

	// The markers to share, their names shown above the group choice.
	private void setNameOfMarkers() {
		// Only markers whose selected flag is set are kept, and their titles are joined with ", "
		// (titles "Peak" and "Lake" give "Peak, Lake").
		listMarkers = TrackDatabase.getSortedMarkers(1, 0L, System.currentTimeMillis());
		listMarkers.removeIf(marker -> !marker.getSelected());
		StringBuilder names = new StringBuilder();
		for (MarkerBean marker : listMarkers) {
			if (names.length() > 0) names.append(", ");
			names.append(marker.getTitle());
		}
		TextView textView = findViewById(R.id.markerShareTextView);
		textView.setText(names);
		textView.setVisibility(listMarkers.isEmpty() ? View.GONE : View.VISIBLE);
	}

	private void shareMarkersToGroup() {

		// The group check comes before the connectivity check, so with no group picked the user
		// sees that message even when offline.
		if(lSelectedGroupId <0){
			showMessageWithSnackBar(getString(R.string.please_select_group));
		}
		else if(TrackUtils.isNetworkConnected(mConnectivityManager)) {
			logFirebaseAnalytics("Share_markers");
			// The button stays disabled while the request is in flight, which stops duplicate
			// posts; handleMessage enables it again.
			btnShare.setEnabled(false);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setIndeterminate(true);

			// fastjson turns the whole filtered marker list into the request body.
			RequestBody body = RequestBody.create(JSON.toJSONString(listMarkers), networkService.jsonMediaType);
			Request.Builder builder = new Request.Builder();
			// Query parameters: gi is the group id, ai the device id and nn the nickname,
			// Uri-encoded so spaces and other symbols survive in the URL.
			builder.url("https://www.tracks-server.example/mt/jspp/shareMarkersToGroup.jsp?gi=" + lSelectedGroupId + "&ai=" + strAid
					+ "&nn=" + Uri.encode(strMyName));
			builder.post(body);
			Request request = builder.build();
			// The call is enqueued and runs off the UI thread; the result reaches handleMessage
			// through the handler given to networkService.
			ServerClient.client.newCall(request).enqueue(new GroupQueryCallback(networkService, 0));

		} else {
			showMessageWithSnackBar(getString(R.string.network_not_connected));
		}

	}

	private void showMessageWithSnackBar(String msg){
		Snackbar.make(findViewById(R.id.markerShareCoordinatorLayout),msg,Snackbar.LENGTH_SHORT).show();
	}

	private void logFirebaseAnalytics(String name) {
		Bundle bundle = new Bundle();
		bundle.putString("aid",strAid);
		// Each event carries the device id and the current time in epoch milliseconds.
		bundle.putLong("time",System.currentTimeMillis());
		mFirebaseAnalytics.logEvent(name, bundle);

	}

	// Accessors used by the group spinner listener and the message handler.
	public static Button getBtnShare(MarkerShareActivity activity) {
		return activity.btnShare;
	}

	public static ArrayList<GroupBean> getListGroup(MarkerShareActivity activity) {
		return activity.listGroup;
	}

	public static ProgressBar getProgressBar(MarkerShareActivity activity) {
		return activity.progressBar;
	}

	public static void setSelectedGroupId(MarkerShareActivity activity, long lSelectedGroupId) {
		activity.lSelectedGroupId = lSelectedGroupId;
	}

	public static void deliverMessage(MarkerShareActivity activity, Message msg) {
		activity.handleMessage(msg);
	}

	private void initActivityResultLauncher(){
		groupLauncher=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
				result -> handleGroupResult(result));
	}

	/**
	 * The result itself is ignored; the groups are always reloaded from the database.
	 */
	private void handleGroupResult(ActivityResult result){
			setGroupSpinner();
	}

}
