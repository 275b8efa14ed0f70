/*
 * Checks the location permission at startup and, on API 33 and above, the notification permission.
 * When location is already granted it goes straight to MainActivity5. Otherwise it shows an allow
 * button that requests the missing permissions. Once a non-empty result arrives,
 * onRequestPermissionsResult records the grants and opens MainActivity5 whether or not they were
 * granted.
 */
package com.obvarex.android.mytracks;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.POST_NOTIFICATIONS;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.obvarex.android.mytracks.main.MainActivity5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends AppCompatActivity {

    private Context mContext;

    private boolean isLocationPermissionGranted;
    private boolean isNotificationGranted;

    /**
     * Passed to requestPermissions and handed back in the result callback, which does not check
     * it.
     */
    private final int REQUEST_CODE_LOCATION_AND_STORAGE = 23;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        checkPermissions();

        // Only location decides whether the screen is skipped; a missing notification permission
        // alone does not show it.
        if(isLocationPermissionGranted){
            gotoMainActivity();
            return;
        }

        setContentView(R.layout.activity_permission);

        findViewById(R.id.v_glow).setVisibility(View.VISIBLE);

        findViewById(R.id.layout_action_btn).setVisibility(View.GONE);
        findViewById(R.id.v_additional_text).setVisibility(View.GONE);

        findViewById(R.id.btn_allow).setOnClickListener(v -> askPermissions2());

    } // onCreate

    private void checkPermissions(){

        // Below API 33 there is no runtime notification permission, so it is taken as granted. The
        // Q branch and the older branch check location in the same way.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            isLocationPermissionGranted = (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            isNotificationGranted = (checkSelfPermission(POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            isLocationPermissionGranted = (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            isNotificationGranted = true;
        }else {
            isLocationPermissionGranted = (checkSelfPermission(ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            isNotificationGranted = true;
        }

        Log.e("MyTracks", "location:" + isLocationPermissionGranted + ", notification:" + isNotificationGranted);

    }

    /**
     * Asks only for what checkPermissions found missing. When nothing is missing no dialog is
     * shown, and the screen stays until the user leaves it.
     */
    private void askPermissions2() {

        List<String> listPermission = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if(!isLocationPermissionGranted){
                listPermission.add(ACCESS_FINE_LOCATION);
            }

            if(!isNotificationGranted){
                listPermission.add(POST_NOTIFICATIONS);
            }

        }
        else {
            if(!isLocationPermissionGranted){
                listPermission.add(ACCESS_FINE_LOCATION);
            }
        }

        if(!listPermission.isEmpty()){
            Log.d("MyTracks", "Request permissions: " + listPermission.size());
            requestPermissions(listPermission.toArray(new String[0]), REQUEST_CODE_LOCATION_AND_STORAGE);
        }

    } // askPermissions

    /**
     * Copies the external myTracks/aol file into the app data folder once. A preference flag is
     * set after a successful pass, even when the source file does not exist, so later calls return
     * early. Any exception is logged, and the flag stays unset so the copy is tried again.
     */
    @Deprecated
    private void copyAolForAndroid10(){

        boolean isAolCopied = TrackUtils.getPrefBoolean(mContext, "pref_is_aol_copid_for_android10", false);
        if(isAolCopied){
            Log.d("MyTracks", "aol has been copied before.");
            return;
        }

        String aolExternalLocation = "";

        boolean bCanCopy = false;

        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            aolExternalLocation = Environment.getExternalStorageDirectory().toString()
                    + File.separator + "myTracks" + File.separator + "aol";
            bCanCopy = true;
        }

        if (bCanCopy) {
            try {
                String dataDir = getExternalFilesDir(null).getPath();
                File dir = new File(dataDir + "/data");
                dir.mkdir();

                dir = new File(dataDir + "/export");
                dir.mkdir();

                dir = new File(dataDir + "/temp");
                dir.mkdir();

                File fileExt = new File(aolExternalLocation);
                if (fileExt.exists()) {
                    File fileInt = new File(dataDir + "/data/aol");
                    FileInputStream fis = new FileInputStream(fileExt);
                    FileOutputStream fos = new FileOutputStream(fileInt);
                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = fis.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fis.close();
                    fos.close();
                }

                TrackUtils.setPrefBoolean(mContext, "pref_is_aol_copid_for_android10", true);

            }catch (Exception e){
                Log.e("MyTracks", e.toString());
            }

        }

    } // void copyAolForAndroid10

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("MyTracks", "Permission:onRequestPermissionsResult---" + permissions.length);

        // 当授权的窗口出现后，在用户做出选择之前，这些参数是空的。
        if (grantResults.length == 0) {
            return;
        }

        boolean isGranted;
        String strPermission;
        // Grants are matched by permission name, not by position in the request, so the order of
        // the list does not matter.
        for(int i = 0; i < permissions.length; i++){
            strPermission = permissions[i];
            switch (strPermission){
                case POST_NOTIFICATIONS:
                    isNotificationGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    break;
                case ACCESS_FINE_LOCATION:
                    isGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    isLocationPermissionGranted = isGranted;
                    break;
                default:
                    break;
            }
        }
        Log.d("MyTracks", "Location permission:" + isLocationPermissionGranted);

        gotoMainActivity();

    } // onRequestPermissionsResult

    private void gotoMainActivity(){

        Intent intent = new Intent(mContext, MainActivity5.class);
        startActivity(intent);
        // Finishing removes this screen, so Back from the main activity does not return here.
        finish();
    }

} // PermissionActivity
