/*
 * Shows one shared route taken from MyApplication.sharedRoute, with its statistics and its
 * reviews, and keeps those reviews in the local database in step with a server. onCreate fills the
 * header, loads cached reviews through displayReviewList, which records the last listed make time,
 * and then asks ServerClient for reviews using that time as the minimum. Server replies arrive as
 * Messages through a main-looper Handler into handleMessage. Code 87 stores the downloaded reviews
 * and redisplays the list, and code 86 settles an upload. Sending a review needs a nickname, and a
 * dialog asks for one first if it is blank. The review counter rises as soon as an upload starts
 * and drops back if the server reports an error.
 */
package com.obvarex.android.mytracks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.obvarex.android.mytracks.bean.ResponseBean;
import com.obvarex.android.mytracks.bean.ReviewBean;
import com.obvarex.android.mytracks.bean.SharedRouteBean;

import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class RouteReviewActivity extends MyAppCompatActivity implements View.OnClickListener{

	private Context mContext;
	private ListView lvReview;
    private TrackDatabase myDB;
	private ConstraintLayout constraintLayout;
    private ArrayList<ReviewBean> listReview;
	
    private String strAid;
    private String strMyName;
    private EditText etReview;
    /**
     * Mirrors the route's review count shown in tvReviewNumber: raised when an upload starts and
     * lowered when one fails.
     */
    private int iReviewNumber;
    private long srid;
    /**
     * Make time of the last review in the database's order, or 0 with no cached reviews; passed as
     * the minimum time for downloads.
     */
    private long lMaxReviewMakeTime;
    /**
     * Set in uploadReview and cleared by the upload reply; onClick ignores send taps while it is
     * true, so only one upload runs at a time.
     */
    private boolean isUploading;
    private ConnectivityManager mConnectivityManager;
    private Handler mHandler;

	private SharedRouteBean route;
    private ServerClient networkService;
    private ReviewListAdapter reviewsListAdapter;
    /**
     * The bean last sent; on success it is appended to the list as it is, without downloading it
     * again.
     */
    private ReviewBean reviewUploaded;
    
	private void displayReviewList() {
		Log.d("MyTracks", "RouteReview:display ReviewList.");
		// Rebuilds the list and its adapter from the database on each call, so reviews stored
		// after a download appear here.
		this.listReview=myDB.readShareRouteReview(srid);
		Log.d("MyTracks", "RouteReview:Review number="+listReview.size());
		if(listReview.size()==0) {
			Log.d("MyTracks", "RouteReview:No Review.");
			lMaxReviewMakeTime=0L;
		}else lMaxReviewMakeTime=listReview.get(listReview.size()-1).getMakeTime();
		this.reviewsListAdapter = new ReviewListAdapter(mContext,listReview, getString(R.string.review_time_format));
        this.lvReview.setAdapter(reviewsListAdapter);
	}
	
	private void downloadReviews(long r_id, long lMinMakeTime) {
		// Without a network, only a snackbar is shown and the list keeps its cached reviews.
		if (TrackUtils.isNetworkConnected(mConnectivityManager)) {
			this.networkService.downloadReviews(r_id, lMinMakeTime);
		} else {
			showSnackbar(R.string.warning_svc_disabled);
		}
	}
	
	
	/**
	 * Called with the route distance already divided by 1000.
	 */
	private String getDistanceString(float val){
		return TrackUtils.oneDecimalFormat.format(val);
	}

	private void handleMessage(Message msg){
		// Codes arrive from ServerClient through mHandler; any code not listed is only logged.
		switch (msg.what) {
			case 199:
				showSnackbar(R.string.warning_svc_disabled);
				break;
			case 198:
				showSnackbar(R.string.server_5s_time_out);
				break;

			case 86:
				processUploadReviewResponse(msg);
				break;

			case 87:
				processGetReviewsResponse(msg);
				break;

			default:
				StringBuilder builder = new StringBuilder("Unhandled message: ");
				Log.d("MyTracks", builder.append(msg.what).toString());
				break;
		}
	}

	private void processGetReviewsResponse(Message msg){
		Log.d("MyTracks", "RouteReview:downloadReviews returned---");

		ResponseBean oResponse=(ResponseBean)msg.obj;
		// Error code 0 means success, and the message then holds a JSON array that is parsed into
		// ReviewBean objects.
		if(oResponse.getErrorCode()==0){
			List<ReviewBean> reviews = JSON.parseArray(
					oResponse.getMessage(), ReviewBean.class);

			for (ReviewBean review : reviews) {
				// Each review is written only while the database is open; the list is reloaded
				// from the database afterwards.
				if(myDB!=null && TrackDatabase.isDatabaseOpen())
					this.myDB.writeShareRouteReview(this.srid, review.getAid(), review.getMyName(), review.getReview(), review.getMakeTime());
			}
			this.displayReviewList();
		}else Log.e("MyTracks", "Download route review Error:"+oResponse.getMessage());
	}

	private void processUploadReviewResponse(Message msg){
		Log.d("MyTracks", "RouteReview:uploadReview returned---");
		// Cleared before the result is checked, so a failed upload also unlocks the send button.
		isUploading=false;

		ResponseBean oResponse=(ResponseBean)msg.obj;
		if(oResponse.getErrorCode()==0){
			// Appends the locally built review and scrolls to it, which avoids another download.
			if(this.reviewUploaded!=null){
				this.listReview.add(this.reviewUploaded);
				this.reviewsListAdapter.notifyDataSetChanged();
				lvReview.setSelection(this.listReview.size()-1);
			}
			etReview.setText("");
			// The new count is saved to the database only once the server accepts the review.
			this.myDB.updateRouteReviewNumber(this.srid, this.iReviewNumber);
		}else{
			Log.e("MyTracks", "Upload review Error:"+oResponse.getMessage());
			// Rolls back the early increment in the field, the route bean and the label; for
			// example, 5 becomes 6 on send and goes back to 5 on error.
			this.iReviewNumber--;
			this.route.setReviews(iReviewNumber);
			((TextView)findViewById(R.id.tvReviewNumber)).setText(String.valueOf(iReviewNumber));
			showSnackbar(R.string.str_upload_error);
		}
	}

	private void setBackPressedCallback(){
		// Add a callback
		androidx.activity.OnBackPressedCallback mOnBackPressedCallback = new androidx.activity.OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				setResult(RESULT_OK);
				finish();
			}
		};
		getOnBackPressedDispatcher().addCallback(this, mOnBackPressedCallback);
	}

	/**
	 * Static entry points let other classes reach the private saveNickname and handleMessage
	 * methods.
	 */
	public static void onNicknameDialogPositive(RouteReviewActivity activity, EditText nicknameInput, DialogInterface dialog, int which){
		activity.saveNickname(nicknameInput, dialog, which);
	}

	public static void dispatchMessage(RouteReviewActivity activity, Message message){
		activity.handleMessage(message);
	}
	private void saveNickname(EditText etNickname, DialogInterface dialog, int which){
		// Only stores the trimmed nickname; the pending review is not sent, so the user has to tap
		// send again.
		this.strMyName = etNickname.getText().toString().trim();
		TrackUtils.setSettingString(mContext, "pref_nickname_by_aid", this.strMyName);
	}

	private void showSnackbar(int iMsgId){
		Snackbar.make(
				this.constraintLayout,
				getString(iMsgId),
				Snackbar.LENGTH_SHORT)
				.show();
	}
	private void uploadReview(String strReview){
		if (TrackUtils.isNetworkConnected(mConnectivityManager)) {
			this.isUploading=true;
			// The make time is taken on the device when the request is sent.
			this.reviewUploaded=new ReviewBean(this.srid, this.strAid, this.strMyName, strReview, System.currentTimeMillis());
			this.networkService.uploadReview(this.reviewUploaded);

			// The count is raised before any reply arrives, so the label updates at once;
			// processUploadReviewResponse undoes it on error.
			this.iReviewNumber++;
			this.route.setReviews(iReviewNumber);
			((TextView)findViewById(R.id.tvReviewNumber)).setText(String.valueOf(iReviewNumber));
		} else {
			showSnackbar(R.string.warning_svc_disabled);
		}
	}

	@Override
	public void onClick(View view) {
		if(view.getId()==R.id.send && !isUploading){
			// The text is sanitized first; a review that is empty after sanitizing is dropped.
			String strReview = TrackUtils.sanitizeForExport(etReview.getText().toString());
			if("".equals(strReview)) return;  //empty review no good
			// A blank nickname, the preference default, opens a dialog instead of uploading;
			// Cancel just closes it.
			if(!"".equals(strMyName)){
				this.uploadReview(strReview);
			}else{ // need input nickname first
				EditText etNickname = new EditText(this.mContext);
				new AlertDialog.Builder(this.mContext).setTitle(R.string.str_ask_nickname)
						.setView(etNickname)
						.setPositiveButton(R.string.str_ok, new DialogConfirmListener(0, this, etNickname))
						.setNegativeButton(R.string.str_cancel, null)
						.create().show();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("MyTracks", "RouteReview: onCreate---");
		setContentView(R.layout.activity_route_review);
        Toolbar picturesToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(picturesToolbar);
		setStatusBarColorAndEdgeToEdge();
        this.mContext=this;
		mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// Replies are handled on the main looper, so handleMessage can update views; the handler
		// must be given to networkService before any request.
		mHandler = new Handler(getMainLooper(), msg -> { handleMessage(msg); return true; });
		this.networkService = new ServerClient(this);
		this.networkService.handler = this.mHandler;

		setBackPressedCallback();

        this.constraintLayout = findViewById(R.id.layout);
		
		this.etReview = (EditText)findViewById(R.id.editReview);
		this.lvReview = (ListView)findViewById(R.id.lvReviewList);
		findViewById(R.id.send).setOnClickListener(this);
		
		// MyApplication.sharedRoute must be set before this activity starts; the header and srid
		// both come from it.
		this.route=MyApplication.sharedRoute;
		this.srid=this.route.getSrid();

		TextView tv = (TextView)findViewById(R.id.tvNickname);
		tv.setText(this.route.getMyName());

		tv = (TextView)findViewById(R.id.tvRouteTitle);
		tv.setText(this.route.getRouteName());
		// The substrings need a string of at least 19 characters: the first ten go to the date,
		// and characters 11 to 18 go to the time.
		String strTime = TrackUtils.formatTimestamp(19,this.route.getBeginTime());
		tv = (TextView)findViewById(R.id.tvDate );
		tv.setText(strTime.substring(0,10));
		tv = (TextView)findViewById(R.id.tvTime);
		tv.setText(strTime.substring(11,19));
		tv = (TextView)findViewById(R.id.tvDuration);
		tv.setText(TrackUtils.formatDuration(this.route.getDuration()));
		
		tv = (TextView)findViewById(R.id.tvDistance);
		tv.setText(String.format(getString(R.string.str_total_distance), getDistanceString(this.route.getDistance()/1000.0f)));
		
		// With no photos, both photo views are hidden.
		if(this.route.getPhotos()==0){
			findViewById(R.id.layoutPhotos).setVisibility(View.GONE);
			findViewById(R.id.tvPhotoNumber).setVisibility(View.GONE);
		}else ((TextView)findViewById(R.id.tvPhotoNumber)).setText(String.valueOf(this.route.getPhotos()));
		
		// Only the unit badge follows the global unit setting; the distance value itself is not
		// converted here.
		if(MyApplication.isMetricUnits){
			findViewById(R.id.tvDisplayUnit).setBackgroundResource(R.drawable.km);
		}else{
			findViewById(R.id.tvDisplayUnit).setBackgroundResource(R.drawable.mile);
		}
		
		if(this.route.getStars()!=0) ((TextView)findViewById(R.id.tvStarFavNumber)).setText(String.valueOf(this.route.getStars()));
		// The assignment inside the condition sets iReviewNumber even when it is 0; the label is
		// left unchanged only in that case.
		if((this.iReviewNumber=this.route.getReviews())!=0)((TextView)findViewById(R.id.tvReviewNumber)).setText(String.valueOf(this.iReviewNumber));
		
		// The device id in hex becomes the author id on reviews uploaded from here.
		this.strAid = TrackUtils.getDeviceIdHex(this);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		this.strMyName = pref.getString("pref_nickname_by_aid", "");

		this.myDB = new TrackDatabase(this);
		this.myDB.openDatabase();

		// The list is displayed first so that lMaxReviewMakeTime is set before it is passed to the
		// download.
		this.displayReviewList();		
		this.downloadReviews(this.srid, this.lMaxReviewMakeTime);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu items.
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("MyTracks", "RPA3: onDestroy---");
		this.mHandler.removeMessages(65);
		this.mHandler.removeMessages(64);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up acts like back; every item returns true, including ones not handled here.
		if (item.getItemId() == android.R.id.home) {
			this.setResult(RESULT_OK);
			this.finish();
		}
		return true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		Log.d("MyTracks", "RPA3:onResume-----");
	}
}
