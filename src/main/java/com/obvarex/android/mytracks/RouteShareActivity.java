/*
 * onCreate reads the extras, builds a main-looper Handler shared with ServerClient, registers two
 * result launchers and fills the group spinner. Share calls shareRoute, which either asks
 * ServerClient to link an existing server route to the group or posts the JSON from
 * buildSharedRoute through OkHttp. Replies come back as Messages; handleMessage sends them to
 * onShareReply or to the network-error branch. When the group or photo screen returns,
 * onGroupLauncherResult and onSelectPhotosResult reload the groups or the shared photos.
 */
package com.obvarex.android.mytracks;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.google.android.material.snackbar.Snackbar;
import com.obvarex.android.mytracks.bean.GroupBean;
import com.obvarex.android.mytracks.bean.MyRouteBean;
import com.obvarex.android.mytracks.bean.PhotoBean;
import com.obvarex.android.mytracks.bean.ResponseBean;
import com.obvarex.android.mytracks.bean.SharedRouteBean;
import com.obvarex.android.mytracks.group2.GroupActivity;

import java.util.ArrayList;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Shares a route with one of the user's groups: a route already on the server (extra routeSrid > 0) is shared
 * again with the chosen group; a route of this phone (MyApplication.myRoute) is uploaded with its points, markers
 * and the photos chosen in SelectPhotosActivity. A new upload of the user's own route (extra sharingCanBeDeleted)
 * keeps the server id in tRoute.sid, so that "remove all my shares" can delete it later.
 */
public class RouteShareActivity extends MyAppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * MSG_UPLOADED is the reply to the JSON upload and is passed to UploadResponseCallback.
     * MSG_SHARED is handled as the reply to re-sharing a server route.
     */
    private static final int MSG_UPLOADED = 91;
    private static final int MSG_SHARED = 85;

    /**
     * A value of 0 or less means the route is uploaded from this phone. After a successful upload
     * it holds the id parsed from the reply.
     */
    private long srid;
    /**
     * Only with this flag set is the new server id written back to the local tRoute row.
     */
    private boolean sharingCanBeDeleted;
    private MyRouteBean route;
    private String aid;
    private ArrayList<GroupBean> groups = new ArrayList<>();
    /**
     * Stays -1 while no group is chosen; shareRoute refuses any negative value.
     */
    private long selectedGroupId = -1L;
    /**
     * Rebuilt by loadSharedPhotos; it stays empty for a route that is already on the server.
     */
    private ArrayList<PhotoBean> sharedPhotos = new ArrayList<>();

    private Spinner groupSpinner;
    private Button shareButton;
    private TextView statusText;
    private ProgressBar progressBar;
    private ServerClient serverClient;
    private Handler handler;
    private ActivityResultLauncher<Intent> groupLauncher;
    private ActivityResultLauncher<Intent> photosLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_share);
        Intent intent = getIntent();
        srid = intent.getLongExtra("com.obvarex.android.mytracks.routeSrid", 0L);
        sharingCanBeDeleted = intent.getBooleanExtra("com.obvarex.android.mytracks.sharingCanBeDeleted", false);
        route = MyApplication.myRoute;
        aid = TrackUtils.getDeviceIdHex(this);

        // Replies are posted to this main-looper handler, so handleMessage can touch views.
        handler = new Handler(getMainLooper(), msg -> { handleMessage(this, msg); return true; });
        serverClient = new ServerClient(this);
        serverClient.handler = handler;
        // Launchers must be registered during onCreate, before the activity starts. Kind 0 serves
        // the group screen and kind 1 the photo screen.
        groupLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ShareResultListener(this, 0));
        photosLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ShareResultListener(this, 1));

        groupSpinner = findViewById(R.id.routeShareGroupSpinner);
        shareButton = findViewById(R.id.routeShareBtnShare);
        statusText = findViewById(R.id.routeShareStatus);
        progressBar = findViewById(R.id.routeShareProgressBar);
        TextView nameText = findViewById(R.id.routeShareRouteName);
        Button photosButton = findViewById(R.id.routeShareBtnPhotos);
        findViewById(R.id.routeShareBtnGroup).setOnClickListener(this);
        photosButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // Share stays disabled until onItemSelected sees a group row.
        shareButton.setEnabled(false);
        progressBar.setVisibility(View.GONE);

        // Example: with no routeSrid extra, srid is 0, so upload is true and the route must come
        // from MyApplication.myRoute. If that route is null, the status says it is unavailable and
        // onItemSelected never enables Share.
        boolean upload = srid <= 0;
        if (upload && route == null) {
            statusText.setText(R.string.button_route_not_available);
            photosButton.setEnabled(false);
        } else if (route != null) {
            nameText.setText(route.getRouteName());
        }
        // photos go with a route uploaded from this phone; a route on the server keeps its own
        photosButton.setVisibility(upload ? View.VISIBLE : View.GONE);
        if (upload && route != null) {
            loadSharedPhotos();
        }
        setGroupSpinner();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops replies still queued, so handleMessage does not update the views of a stopped
        // screen.
        handler.removeMessages(MSG_UPLOADED);
        handler.removeMessages(MSG_SHARED);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.routeShareBtnGroup) {
            groupLauncher.launch(new Intent(this, GroupActivity.class));
        } else if (id == R.id.routeShareBtnPhotos) {
            photosLauncher.launch(new Intent(this, SelectPhotosActivity.class));
        } else if (id == R.id.routeShareBtnShare) {
            shareRoute();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner rows are built from groups in the same order, so position indexes it
        // directly. Share is enabled only when there is a server route or a local route to upload.
        selectedGroupId = groups.get(position).getSgid();
        shareButton.setEnabled(srid > 0 || route != null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        selectedGroupId = -1L;
        shareButton.setEnabled(false);
    }

    /**
     * Reloads the user's groups from the local database and replaces the adapter. It runs at start
     * and again whenever the group screen returns.
     */
    private void setGroupSpinner() {
        groups = TrackDatabase.getUserGroups(aid);
        ArrayList<String> names = new ArrayList<>();
        for (GroupBean group : groups) {
            names.add(group.getGroupName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        groupSpinner.setAdapter(adapter);
        groupSpinner.setOnItemSelectedListener(this);
        // With no groups, the disabled state and the prompt are set here directly rather than left
        // to a spinner callback.
        if (names.isEmpty()) {
            onNothingSelected(groupSpinner);
            statusText.setText(R.string.please_select_group);
        } else {
            // Makes the first group the default choice.
            groupSpinner.setSelection(0);
        }
    }

    // the photos of the route's time that SelectPhotosActivity marked as shared
    private void loadSharedPhotos() {
        // A fresh list replaces the old one, so photos unmarked since the last load are dropped.
        sharedPhotos = new ArrayList<>();
        // Candidates are only the photos taken between the route's begin and end times. Each is
        // kept if the database marks its path as shared.
        for (PhotoBean photo : TrackUtils.queryPhotos(this, route.getBeginTime(), route.getEndTime())) {
            if (TrackDatabase.isLocalPhotoShared(photo.getPath())) {
                sharedPhotos.add(photo);
            }
        }
        TextView photoCount = findViewById(R.id.routeSharePhotoCount);
        photoCount.setText(String.valueOf(sharedPhotos.size()));
    }

    private void shareRoute() {
        if (selectedGroupId < 0) {
            showMessage(getString(R.string.please_select_group));
            return;
        }
        // Share is disabled while a request runs, so a second tap cannot send the request twice.
        // The reply and network-error paths in handleMessage enable it again.
        shareButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        forwardUpdateStatus(this, 0.0);
        // A route already on the server only needs the group link. ServerClient was given this
        // activity's handler in onCreate, so its reply comes back through it.
        if (srid > 0) {
            serverClient.shareRouteWithGroup(srid, selectedGroupId);
            return;
        }
        // Otherwise the whole route is serialised with fastjson and posted with the group id in
        // the query. The enqueued call answers asynchronously through the handler as MSG_UPLOADED.
        SharedRouteBean bean = buildSharedRoute();
        RequestBody body = RequestBody.create(JSON.toJSONString(bean), serverClient.jsonMediaType);
        Request request = new Request.Builder()
                .url("https://www.tracks-server.example/mt/jspp/uploadSharedRoute.jsp?gi=" + selectedGroupId)
                .post(body).build();
        ServerClient.client.newCall(request).enqueue(new UploadResponseCallback(serverClient, 4, MSG_UPLOADED, handler));
    }

    // the route of this phone with its points (lat,lng,lat,lng...), markers and chosen photos
    SharedRouteBean buildSharedRoute() {
        SharedRouteBean bean = new SharedRouteBean();
        bean.setSgid(selectedGroupId);
        bean.setAid(aid);
        // The nickname is trimmed; an unset preference gives an empty name.
        bean.setMyName(PreferenceManager.getDefaultSharedPreferences(this).getString("pref_nickname_by_aid", "").trim());
        bean.setRouteName(route.getRouteName());
        bean.setRouteDesc(route.getRouteDesc());
        bean.setRouteType(route.getRouteType());
        bean.setBeginTime(route.getBeginTime());
        bean.setEndTime(route.getEndTime());
        bean.setDuration(route.getDuration());
        bean.setDistance(route.getDistance());
        bean.setAverageSpeed(route.getAverageSpeed());
        bean.setMaxSpeed(route.getMaxSpeed());
        bean.setColor(route.getColor());
        bean.setWidth(route.getWidth());
        // This is the country of the device locale, not of the route.
        bean.setCountry(Locale.getDefault().getCountry());
        // Positions inside the route's time span are read in time order and flattened into lat,lng
        // pairs. Example: rows (1.5, 2.5) and (3.0, 4.0) give "1.5,2.5,3.0,4.0". No rows give an
        // empty string.
        StringBuilder points = new StringBuilder();
        Cursor cursor = TrackDatabase.database.query("tPosition", new String[]{"lat", "lng"},
                "positionTime >= ? and positionTime <= ?",
                new String[]{String.valueOf(route.getBeginTime()), String.valueOf(route.getEndTime())},
                null, null, "positionTime ASC");
        while (cursor.moveToNext()) {
            // Each pair is preceded by a comma, except the first.
            if (points.length() > 0) points.append(',');
            points.append(cursor.getDouble(0)).append(',').append(cursor.getDouble(1));
        }
        cursor.close();
        bean.setPoints(points.toString());
        bean.setMarkerList(TrackDatabase.getSortedMarkers(2, route.getBeginTime(), route.getEndTime()));
        bean.setPhotoList(sharedPhotos);
        bean.setPhotos(sharedPhotos.size());
        return bean;
    }

    /**
     * Runs on the main thread for both reply kinds. A non-zero error code shows the server's
     * message and leaves srid unchanged. After a successful upload, the message text holds the new
     * server id. Example: "1234" sets srid to 1234, so a later tap on Share re-shares with the
     * chosen group instead of uploading again.
     */
    private void onShareReply(ResponseBean reply, boolean uploaded) {
        progressBar.setVisibility(View.GONE);
        shareButton.setEnabled(true);
        if (reply.getErrorCode() != 0) {
            showMessage(reply.getMessage());
            return;
        }
        forwardUpdateStatus(this, 1.0);
        if (uploaded) {
            srid = Long.parseLong(reply.getMessage());
            if (sharingCanBeDeleted && route != null) {
                ContentValues values = new ContentValues();
                values.put("sid", srid);
                values.put("shareTime", reply.getLatestTime());
                // Stores the server id and the reply's share time on the route's local row by its
                // _id, and mirrors the id on the in-memory route.
                TrackDatabase.database.update("tRoute", values, "_id = ?", new String[]{String.valueOf(route.getLid())});
                route.setSrid(srid);
            }
        }
        // RESULT_OK tells the caller a share succeeded. The screen stays open, so the route can be
        // shared with another group.
        setResult(RESULT_OK);
        showMessage(getString(R.string.route_shared));
    }

    private void showMessage(String message) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Static, so the handler lambda passes the activity in. Codes 198 and 199 both end the running
     * request with a network error message and re-enable Share. Unknown codes are only logged.
     */
    static void handleMessage(RouteShareActivity activity, Message msg) {
        switch (msg.what) {
            case MSG_UPLOADED:
                activity.onShareReply((ResponseBean) msg.obj, true);
                break;
            case MSG_SHARED:
                activity.onShareReply((ResponseBean) msg.obj, false);
                break;
            case 198:
            case 199:
                activity.progressBar.setVisibility(View.GONE);
                activity.shareButton.setEnabled(true);
                activity.showMessage(activity.getString(R.string.network_connection_error));
                break;
            default:
                Log.d("MyTracks", "Unhandled message: " + msg.what);
        }
    }

    // the upload's progress, 0.0 to 1.0
    public static void forwardUpdateStatus(RouteShareActivity activity, double percent) {
        // Example: 0.0 shows "0%" and 1.0 shows "100%". Math.round of a double returns a long,
        // which matches %d. Locale.US keeps the digits ASCII.
        activity.statusText.setText(String.format(Locale.US, "%d%%", Math.round(percent * 100)));
    }

    public static void onGroupLauncherResult(RouteShareActivity activity, ActivityResult result) {
        // The result is ignored; the groups are reloaded whatever the group screen did.
        activity.setGroupSpinner();
    }

    public static void onSelectPhotosResult(RouteShareActivity activity, ActivityResult result) {
        // Photos are reloaded only when the photo screen returns RESULT_OK and a local route
        // exists.
        if (result.getResultCode() == RESULT_OK && activity.route != null) {
            activity.loadSharedPhotos();
        }
    }
}
