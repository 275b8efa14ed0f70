/*
 * Lets the user pick an origin, a destination and a travel mode, then hands them back to the
 * launching activity as a result. onCreate wires the inputs, the three mode icons and a list of
 * saved addresses read from TrackDatabase. Tapping a saved address copies it into whichever input
 * has focus, and long-pressing one records its position so the context menu can delete it.
 * submitRoute checks the inputs, uses a location passed in the launching Intent when the origin is
 * blank, sets result code 10 and finishes. The database opened in onCreate is closed in onDestroy,
 * and an interstitial ad may be shown in onPause while finishing.
 */
package com.obvarex.android.mytracks;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.shared.code.helper.ActivityHelper;
import com.tracks.app.common.AppUtils;
import com.tracks.app.common.InterstitialAdHelper;
import com.tracks.app.common.TrackDatabase;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.Map;

/**
 * 导航路线规划。
 */

public class RoutePlanningActivity extends AppCompatActivity implements View.OnClickListener,
                                               AdapterView.OnItemClickListener,
                                               AdapterView.OnItemLongClickListener {

    public TrackDatabase addressDb;
    public List<Map<String,Object>> addresses;
    public EditText originInput;
    public EditText destinationInput;
    public ImageView drivingView;
    public ImageView bicyclingView;
    public ImageView walkingView;
    public Resources resources;
    public Drawable drivingOnIcon;
    public Drawable drivingOffIcon;
    public Drawable bicyclingOnIcon;
    public Drawable bicyclingOffIcon;
    public Drawable walkingOnIcon;
    public Drawable walkingOffIcon;
    public String travelMode;
    public String origin;
    public String destination;
    public Location location;
    /**
     * -1 means no row has been long-pressed; onItemLongClick sets it, onContextItemSelected resets
     * it after a delete, and the context menu offers delete only while it is not -1.
     */
    public int selectedPosition = -1;
    public ListView addressList;
    public FirebaseAnalytics mFirebaseAnalytics;
    public InterstitialAdHelper ad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyApplication.needsSetup) AppUtils.setupActivity(this);
        setContentView(R.layout.activity_route_planning);
        // Status bar styling runs only on API 21 and above, passing the translucent-status and
        // draw-system-bar-backgrounds window flags.
        if(Build.VERSION.SDK_INT >= 21) ActivityHelper.setStatusBarColor(this,R.color.colorGreen900,ActivityHelper.updateWindowFlags(this,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_routePlanning);
        this.setSupportActionBar(toolbar);

        //Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        resources = getResources();
        originInput = (EditText) findViewById(R.id.editText_originPosition);
        destinationInput = (EditText) findViewById(R.id.editText_destinationPosition);

        drivingView = (ImageView) findViewById(R.id.imgbtn_drivingRoute);
        bicyclingView = (ImageView) findViewById(R.id.imgbtn_bicyclingRoute);
        walkingView = (ImageView) findViewById(R.id.imgbtn_walkingRoute);
        drivingView.setOnClickListener(this);
        bicyclingView.setOnClickListener(this);
        walkingView.setOnClickListener(this);
        destinationInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true for every action consumes the editor action even when it is not
                // Done, but only Done submits the route.
                if(actionId == EditorInfo.IME_ACTION_DONE) submitRoute();
                return true;
            }
        });
        addressList=(ListView) findViewById(R.id.listview_AddressLib);
        addressList.setItemsCanFocus(true);
        addressList.setOnItemClickListener(this);
        addressList.setOnItemLongClickListener(this);
        addressList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Item id 0 is the id that onContextItemSelected matches to delete the
                // long-pressed address.
                if(selectedPosition!=-1)menu.add(0,0,0,R.string.deleteAddress);
            }
        });
        addressDb = new TrackDatabase(this);
        addressDb.open();
        // Obtain data via Intent from external
        Intent receivedIntent = getIntent();
        // A location whose time is 0 is treated the same as null, meaning no usable fix;
        // submitRoute applies the same test before using it.
        location = receivedIntent.getParcelableExtra("com.obvarex.android.mytracks.intentExtraName_position_ao");
        if(location !=null&&location.getTime()!=0){
            // The hint signals that a blank origin will be replaced by this location, so focus
            // moves straight to the destination.
            originInput.setHint(R.string.myPosition);
            destinationInput.requestFocus();
        }
        drivingOffIcon = resources.getDrawable(R.mipmap.ic_no_car);
        bicyclingOffIcon = resources.getDrawable(R.mipmap.ic_no_bike);
        walkingOffIcon = resources.getDrawable(R.mipmap.ic_no_walk);
        drivingOnIcon = resources.getDrawable(R.mipmap.ic_car);
        bicyclingOnIcon = resources.getDrawable(R.mipmap.ic_bike);
        walkingOnIcon = resources.getDrawable(R.mipmap.ic_walk);
        // Only the driving icon is set here; the bicycling and walking views get their off icons
        // the first time a mode button is clicked.
        drivingView.setImageDrawable(drivingOnIcon);
        // travelMode becomes the first element of the result array, so its strings must match what
        // the caller expects.
        travelMode = "driving";

        refreshAddressList();

        //添加广告
        ad=null;
        if(AppUtils.shouldShowAd(this)) ad=new InterstitialAdHelper(this, 0.6);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.option_menu_submit, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_submitRoute) {
            submitRoute();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v){
        // Each mode case sets travelMode, shows the on icon for that mode and the off icons for
        // the other two, so exactly one mode appears selected.
        switch(v.getId()){
            case R.id.button_submitRoute:
                submitRoute();
                break;
            case R.id.imgbtn_drivingRoute:
                travelMode = "driving";
                drivingView.setImageDrawable(drivingOnIcon);
                bicyclingView.setImageDrawable(bicyclingOffIcon);
                walkingView.setImageDrawable(walkingOffIcon);
                break;
            case R.id.imgbtn_bicyclingRoute:
                travelMode = "bicycling";
                drivingView.setImageDrawable(drivingOffIcon);
                bicyclingView.setImageDrawable(bicyclingOnIcon);
                walkingView.setImageDrawable(walkingOffIcon);
                break;
            case R.id.imgbtn_walkingRoute:
                travelMode = "walking";
                drivingView.setImageDrawable(drivingOffIcon);
                bicyclingView.setImageDrawable(bicyclingOffIcon);
                walkingView.setImageDrawable(walkingOnIcon);
                break;
        }
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
        if (addressDb!=null) addressDb.close();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes addresses directly, which lines up because the adapter is built on
        // this same list.
        Map<String,Object> item = addresses.get(position);
        EditText inputText;
        // If neither input has focus the tap is ignored; otherwise the saved address replaces the
        // whole text of the focused input.
        if(originInput.isFocused()) inputText = originInput;
        else if(destinationInput.isFocused()) inputText = destinationInput;
        else return;
        inputText.setText((String) item.get("address"));
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;
        return false;//让系统呼出上下文菜单
    }


    public boolean onContextItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case 0: //删除地址
                    // Without a recorded long-press there is no row to delete, so the item is
                    // reported as not handled.
                    if (selectedPosition == -1) return false;
                    Map<String, Object> address = addresses.get(selectedPosition);
                    // Rows are deleted by their "aid" value, then the list is reloaded so that
                    // positions match the remaining rows.
                    addressDb.deleteAddress((Integer) address.get("aid"));
                    refreshAddressList();
                    selectedPosition=-1;return true;
                    default:return false;
            }
    }

    //-------------------------------------
    public final void refreshAddressList(){
        addresses = addressDb.getAddresses();
        // An empty result hides the list, but an adapter is still set on it below.
        if(addresses.size()==0) {
            addressList.setVisibility(View.GONE);
        }
        // A new adapter is built on every refresh because addresses is replaced with a fresh list
        // from the database.
        AddressAdapter listAdapter = new AddressAdapter(this, addresses);
        addressList.setAdapter(listAdapter);
    }


    @Override
    public void onResume(){
        super.onResume();
        logEvent("resume_navigate");
    }

    @Override
    public void onPause(){
        super.onPause();
        // The ad is shown only when the activity is finishing, for example after submitRoute, not
        // when it is merely sent to the background.
        if(isFinishing() && ad!=null){//显示广告
            Log.d("MyTracks","display Interstitial Ad-----");
            ad.show();
        }
    }
    //-------------------------------------

    public void logEvent(String eventTag){
        Bundle bundle = new Bundle();
        ActivityHelper.putEventParams(this,bundle,"aid","time");
        mFirebaseAnalytics.logEvent(eventTag, bundle);
    }

    public final void submitRoute(){
        origin = originInput.getText().toString().trim();
        destination = destinationInput.getText().toString().trim();
        // The destination is checked first, so with both fields blank only the missing-destination
        // message appears.
        if ("".equals(destination)) {
            Toast.makeText(this, R.string.errMsg_noDestination, Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(origin)) {
            // A blank origin is acceptable only if the Intent supplied a location with a nonzero
            // time.
            if(location==null||location.getTime()==0){
                Toast.makeText(this, R.string.errMsg_noOrigin, Toast.LENGTH_SHORT).show();
                return;
            }
            // Builds a "lat,lng" string; latitude 48.8566 and longitude 2.3522 give
            // "48.8566,2.3522".
            origin = Double.toString(location.getLatitude()) + "," + Double.toString(location.getLongitude());
        }
        Intent intent = new Intent();
        // The array order is mode, origin, destination, for example {"walking", "48.8566,2.3522",
        // "Central Station"}.
        intent.putExtra("com.obvarex.android.mytracks.navigationParams", new String[]{travelMode,origin,destination});
        // The result code is 10, not RESULT_OK, so the caller must check for 10 to read the
        // navigation parameters.
        RoutePlanningActivity.this.setResult(10, intent);
        RoutePlanningActivity.this.finish();
    }
    //----------------------------
    private class AddressViewHolder {
        public TextView addressText;
    }

    private class AddressAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public List<Map<String,Object>> items;

        public AddressAdapter(Context context, List<Map<String,Object>> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        public int getCount() {
            return this.items.size();
        }

        public Object getItem(int position) {
            return this.items.get(position);
        }

        public long getItemId(int position) {
            // The row position doubles as the item id, so ids are not stable across refreshes.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            AddressViewHolder holder;

            // A null convertView means there is no recycled row, so one is inflated and given a
            // holder; otherwise the holder stored in its tag is reused.
            if (convertView == null) {
                holder = new AddressViewHolder();
                convertView = inflater.inflate(R.layout.address_row, null);
                holder.addressText = (TextView) convertView.findViewById(R.id.textView_address);
                convertView.setTag(holder);
            }
            else {
                holder = (AddressViewHolder) convertView.getTag();
            }

            Map<String,Object> map = this.items.get(position);
            // Every map is expected to carry a String under "address", the same key onItemClick
            // copies into the inputs.
            holder.addressText.setText((String) map.get("address"));
            return convertView;
        }
    }

}
