package com.obvarex.android.mytracks;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvarex.android.mytracks.bean.MyRouteBean;
import com.obvarex.android.mytracks.colorpicker.ColorPickerActivity;

import java.util.Date;

import datetimepicker.DateTimeDialogBuilder;

public class LongPressRouteListActivity extends AppCompatActivity implements View.OnClickListener, RouteDateSetListener.Host {
    /*
    Popup with the actions for a long-pressed route or a clicked marker.
     */
    private Context mContext;
    private Resources mResources;
    private Intent intentSubscribe;
    
    private FirebaseAnalytics mFirebaseAnalytics;

    private final String STATUS_New_Marker_Name = "newMarkerName";
    private final String STATUS_Edit_Marker = "editMarker";
    private final String STATUS_Edit_Route = "editRoute";
    private final String STATUS_Delete = "delete";
    private final String STATUS_Export = "export";
    private final String STATUS_Navigate = "navigate";
    private final String STATUS_Adjust = "adjust";

    private String strAction;
    private String strRouteName;
    private String strMarkerName;
    private long lMarkerTime;
    private long lRouteBeginTime;
    private long lRouteEndTime;
    private int iRouteType;
    private String[] saRouteType;               // The items in the spinner;
    private int iRouteColor;
    private int iRouteWidth;
    private String strStatus="";
    private String strNavigationMode;

    private LinearLayout llShare;
    private LinearLayout llFollow;
    private LinearLayout llEdit;
    private LinearLayout llSpeedChart;
    private LinearLayout llDelete;
    private LinearLayout llOutput;
    private LinearLayout llExportInfo;
    private LinearLayout llAdjust;
    private LinearLayout llNavigate;

    private LinearLayout llNavigationMode;
    private ImageView ivDrive;
    private ImageView ivBike;
    private ImageView ivWalk;

    private LinearLayout llContent;
    private TableLayout tlMarkerIcon;
    private TextView tvHint;
    private EditText etName;            // for markers and routes
    private EditText etMarkerTime;      // for markers
    private Button btnConfirm;
    private CheckBox cbxAutoMarkStop;
    private TextView tvInAppShareHint1;
    private TextView tvInAppShareHint2;
    private TextView tvOutput;
    private TextView tvDelete;
    private TextView tvAdjust;
    private TextView tvEdit;

    private EditText etRouteName;
    private EditText etRouteDesc;
    private EditText etRouteStart;
    private EditText etRouteEnd;
    private Spinner spRouteType;
    private EditText etRouteWidth;
    private EditText etRouteColor;
    private EditText etSpeedThreshold;
    private Spinner spArrowFrequency;
    private Spinner spDistanceMark;
    private EditText etStopTime;    // amount of time required to mark a stop;
    private int arrowFrequencyIndex=-1;    // The current arrow frequency selected;
    private int distanceMarkIndex=-1;

    private int iClickedIconIndex;  // the clicked icon's position in the icon set;
    private View ivClickedIcon;
    private androidx.activity.result.ActivityResultLauncher<Intent> routeColorLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.long_press_route_list);

        Log.d("MyTracks", "LongPressRouteList:onCreate---");
        mContext = this;
        mResources = getResources();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        intentSubscribe = new Intent(mContext, PayActivity5.class);
        intentSubscribe.putExtra("com.obvarex.android.mytracks.intentExtraName_action", "action_advanced_feature");

        initActivityResultLauncher();

        Intent intent = getIntent();
        strAction = intent.getStringExtra("com.obvarex.android.mytracks.intentExtraName_action");
        if(strAction==null) strAction = "";

        strRouteName = intent.getStringExtra("com.obvarex.android.mytracks.intentExtraName_routeName");
        if(strRouteName==null) strRouteName = "";

        llShare = findViewById(R.id.llShare);
        llFollow = findViewById(R.id.llFollow);
        llEdit = findViewById(R.id.llEdit);
        llSpeedChart = findViewById(R.id.llSpeedChart);
        llOutput = findViewById(R.id.llOutput);
        llDelete = findViewById(R.id.llDelete);
        tlMarkerIcon = findViewById(R.id.tlMarkerIcon);
        llAdjust = findViewById(R.id.llAdjust);
        llNavigate = findViewById(R.id.llNavigate);
        llNavigationMode = findViewById(R.id.llNavigationMode);
        ivDrive = findViewById(R.id.ivDrive);
        ivBike = findViewById(R.id.ivBike);
        ivWalk = findViewById(R.id.ivWalk);

        tvOutput=findViewById(R.id.tvOutput);
        tvDelete = findViewById(R.id.tvDelete);
        tvEdit = findViewById(R.id.tvEdit);

        llContent = findViewById(R.id.llContent);
        tvHint = findViewById(R.id.tvHint);
        etName = findViewById(R.id.etName);
        etMarkerTime = findViewById(R.id.etMarkerTime);
        etMarkerTime.setVisibility(View.GONE);
        etMarkerTime.setOnClickListener(this);
        btnConfirm = findViewById(R.id.btnConfirm);
        CheckBox cbxShare = findViewById(R.id.cbx_Share);
        tvInAppShareHint1=findViewById(R.id.tvInAppShareHint1);
        tvInAppShareHint2=findViewById(R.id.tvInAppShareHint2);

        tvAdjust = findViewById(R.id.tvAdjust);

        llExportInfo = findViewById(R.id.llExportInfo);
        // for routes;
        etRouteName = findViewById(R.id.etRouteName);
        etRouteDesc = findViewById(R.id.etRouteDesc);
        etRouteStart = findViewById(R.id.etRouteStart);
        etRouteEnd = findViewById(R.id.etRouteEnd);
        etRouteStart.setOnClickListener(this);
        etRouteEnd.setOnClickListener(this);

        saRouteType = getResources().getStringArray(R.array.activity_names);
        spRouteType = findViewById(R.id.spRouteType);
        RouteTypeAdapter spinnerAdapter = new RouteTypeAdapter(mContext);
        spRouteType.setAdapter(spinnerAdapter);
        spRouteType.setOnItemSelectedListener(new RouteSpinnerListener(this,0));

        etRouteWidth = findViewById(R.id.etRouteWidth);
        etRouteWidth.addTextChangedListener(new TextChangeWatcher(this,0));
        etRouteColor = findViewById(R.id.etRouteColor);
        etRouteColor.setOnClickListener(this::onRouteColorClick);
        etSpeedThreshold = findViewById(R.id.etSpeedThreshold);
        spArrowFrequency = findViewById(R.id.spArrowFrequency);
        cbxAutoMarkStop = findViewById(R.id.cbxAutoMarkStop);
        etStopTime = findViewById(R.id.etStopTime);
        spDistanceMark = findViewById(R.id.spDistanceMark);

        String[] arrowFrequencyStringArrays = getResources().getStringArray(R.array.arrowFrequency_names);
        ArrayAdapter<String> frequencyAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, arrowFrequencyStringArrays);
        frequencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spArrowFrequency.setAdapter(frequencyAdapter);
        spArrowFrequency.setOnItemSelectedListener(new RouteSpinnerListener(this,1));
        arrowFrequencyIndex = 3;
        spArrowFrequency.setSelection(3);

        String localizedUnit=TrackUtils.getSettingString(mContext,"pref_distance_unit","1");
        MyRouteBean myRouteBean=MyApplication.myRoute;
        if(myRouteBean!=null) {
            localizedUnit = TrackUtils.getDistanceUnit(mContext, myRouteBean.getRouteType());
        }
        int resource=R.array.mark_distance_names;
        if(localizedUnit.equals("2"))
            resource=R.array.mark_distance_names_mile;
        else if(localizedUnit.equals("3"))
            resource=R.array.mark_distance_names_nautical_mile;

        String[] distanceMarkArrays = getResources().getStringArray(resource);
        ArrayAdapter<String> distanceMarkAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, distanceMarkArrays);
        distanceMarkAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDistanceMark.setAdapter(distanceMarkAdapter);
        spDistanceMark.setOnItemSelectedListener(new RouteSpinnerListener(this,2));
        distanceMarkIndex = 0;
        spDistanceMark.setSelection(0);

        llContent.setVisibility(View.GONE);
        findViewById(R.id.tvMarkerTime).setVisibility(View.GONE);
        cbxShare.setVisibility(View.GONE);
        tvInAppShareHint1.setVisibility(View.GONE);
        tvInAppShareHint2.setVisibility(View.GONE);
        llExportInfo.setVisibility(View.GONE);
        tvHint.setText(strRouteName);
        // This is for marker name;
        etName.setText(strRouteName);

        cbxShare.setOnCheckedChangeListener(this::onInfoShareHintToggled);

        llDelete.setOnClickListener(this::onDeleteClick);
        llEdit.setOnClickListener(this::onEditClick);
        llShare.setOnClickListener(this::onShareClick);
        llFollow.setOnClickListener(v -> onOwnRouteClick(intent, v));
        llSpeedChart.setOnClickListener(this::onSpeedChartClick);
        llOutput.setOnClickListener(this::onExportClick);
        llNavigate.setOnClickListener(this::onOpenInMapsClick);
        llAdjust.setOnClickListener(this::onAdjustClick);

        findViewById(R.id.ivDrive).setOnClickListener(this);
        findViewById(R.id.ivBike).setOnClickListener(this);
        findViewById(R.id.ivWalk).setOnClickListener(this);

        findViewById(R.id.btnCancel).setOnClickListener(this::onCancelClick);
        findViewById(R.id.btnConfirm).setOnClickListener(this::onConfirmClick);

        switch (strAction){
            case "action_longpress_routelist":
                llNavigate.setVisibility(View.GONE);
                strRouteName = intent.getStringExtra("com.obvarex.android.mytracks.intentExtraName_routeName");
                String action_type=intent.getStringExtra("com.obvarex.android.mytracks.intentExtraName_action_type");
                // Here we handle the shortcuts;
                if("share".equals(action_type)) llShare.performClick();
                else if("follow".equals(action_type)) llFollow.performClick();
                else if("edit".equals(action_type)) llEdit.performClick();
                else if("delete".equals(action_type)) llDelete.performClick();
                else if("export".equals(action_type)) llOutput.performClick();
                else if("adjust".equals(action_type)) llAdjust.performClick();

                // Shortcuts that only hide some of the options;
                else if("shareAndDelete".equals(action_type)){
                    llFollow.setVisibility(View.GONE); llEdit.setVisibility(View.GONE);
                    llAdjust.setVisibility(View.GONE); llSpeedChart.setVisibility(View.GONE);
                    llOutput.setVisibility(View.GONE);
                }
                else if("shareAndFollowAndDelete".equals(action_type)) {
                    llEdit.setVisibility(View.GONE); llAdjust.setVisibility(View.GONE);
                    llSpeedChart.setVisibility(View.GONE); llOutput.setVisibility(View.GONE);
                }
                else if("shareAndExportAndDelete".equals(action_type)) {
                    llFollow.setVisibility(View.GONE); llEdit.setVisibility(View.GONE);
                    llAdjust.setVisibility(View.GONE); llSpeedChart.setVisibility(View.GONE);
                }
                break;
            case "action_click_infowindow": case "action_click_marker_overflow":
                llShare.setVisibility(View.GONE); llFollow.setVisibility(View.GONE);
                llSpeedChart.setVisibility(View.GONE);
                llOutput.setVisibility(View.GONE); llAdjust.setVisibility(View.GONE);   llNavigate.setVisibility(View.VISIBLE);
                tvEdit.setText(R.string.rename_marker);

                strMarkerName = intent.getStringExtra("com.obvarex.android.mytracks.intentExtraName_markerName");
                lMarkerTime = intent.getLongExtra("com.obvarex.android.mytracks.intentExtraName_markerTime",TrackUtils.getDayStartMillis(2000,1,1));
                iClickedIconIndex = intent.getIntExtra("com.obvarex.android.mytracks.intentExtraName_markerColorId",0);

                break;
            case "action_new_marker_name":
                findViewById(R.id.btnEdit).setBackgroundResource(R.color.colorOrangeY13);
                tvEdit.setTextColor(mContext.getColor(R.color.colorOrangeY13));
                tvEdit.setText(R.string.set_as_no_name);
                strMarkerName = intent.getStringExtra("com.obvarex.android.mytracks.intentExtraName_markerName");
                etName.setText("");
                etName.setHint(strMarkerName);
                findViewById(R.id.tvMarkerTime).setVisibility(View.VISIBLE);
                setIconListener();
                tlMarkerIcon.setVisibility(View.VISIBLE);
                findViewById(R.id.imageView00).performClick();
                llShare.setVisibility(View.GONE); llFollow.setVisibility(View.GONE); llSpeedChart.setVisibility(View.GONE);
                llOutput.setVisibility(View.GONE); llNavigate.setVisibility(View.GONE); llDelete.setVisibility(View.GONE);
                llAdjust.setVisibility(View.GONE); llContent.setVisibility(View.VISIBLE); llNavigationMode.setVisibility(View.GONE);
                tvHint.setVisibility(View.GONE);  btnConfirm.setText(R.string.alert_dialog_yes);
                strStatus = STATUS_New_Marker_Name;
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if("action_new_marker_name".equals(strAction)) {
            etName.requestFocus();
        }
    }

    private void initActivityResultLauncher(){
        routeColorLauncher = registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                this::onRouteColorResult);
    }

    private void onRouteColorResult(androidx.activity.result.ActivityResult result){
        Intent intent = result.getData();
        int resultCode = result.getResultCode();
        if (intent != null && resultCode == RESULT_OK) {
            //Here I get the route color change...
            iRouteColor = intent.getIntExtra("com.obvarex.android.mytracks.intentExtraName_routeColor", TrackUtils.blueColor);
            etRouteColor.setText(Integer.toHexString(iRouteColor).toUpperCase());
            setCircleColor(iRouteColor);
            setLineWidth(iRouteWidth);
        }
    }

    private void onRouteColorClick(View v){
        Intent intent = new Intent(mContext, ColorPickerActivity.class);
        intent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeColor",iRouteColor);
        routeColorLauncher.launch(intent);
    }

    void onInfoShareHintToggled(CompoundButton buttonView, boolean isChecked){
        tvInAppShareHint2.setVisibility(isChecked? View.VISIBLE: View.GONE);
    }

    /*
    Here's the listener for the buttons,
     */

    private void onAdjustClick(View v) {
        logFirebaseAnalytics("AdjustRoute");

        findViewById(R.id.btnAdjust).setBackgroundResource(R.color.colorOrangeY13);
        tvAdjust.setTextColor(mContext.getColor(R.color.colorOrangeY13));

        llEdit.setVisibility(View.GONE); llDelete.setVisibility(View.GONE); llNavigate.setVisibility(View.GONE);
        llNavigationMode.setVisibility(View.GONE);
        llShare.setVisibility(View.GONE); llFollow.setVisibility(View.GONE); llSpeedChart.setVisibility(View.GONE);
        llOutput.setVisibility(View.GONE);

        llContent.setVisibility(View.VISIBLE);  tvHint.setVisibility(View.GONE); etName.setVisibility(View.GONE);
        findViewById(R.id.tlAdjustInfo).setVisibility(View.VISIBLE);
        btnConfirm.setText(R.string.alert_dialog_ok);
        strStatus = STATUS_Adjust;
        cbxAutoMarkStop.setOnCheckedChangeListener(this::onAutoMarkToggled);
        setRouteFrequency();
    }

    private void onCancelClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void onConfirmClick(View v){
        if (strStatus.equals(STATUS_Delete)) { // here we've already got the confirmation;
            setResult(3);
            finish();
        } else if (strStatus.equals(STATUS_Edit_Route)) { // Here we confirm the route editings;
            String etRouteNameStr = TrackUtils.sanitizeForExport(etRouteName.getText().toString());
            if(etRouteNameStr.isEmpty()) return;    // If no name, return;

            // Here we do not check for route color; It's not a problem;
            if(findViewById(R.id.llRouteTime).getVisibility()==View.VISIBLE) {
                // We check time only if the edittext is visible;
                if (lRouteBeginTime >= lRouteEndTime) { // The begin time should be earlier than the end time;
                    showSnackBar(R.string.tip_route_endtime);
                    return;
                }
            }
            if(iRouteWidth<0||iRouteWidth>40) {
                return; // If the width is invalid, do not avail this operation;
            }
            String routeDesc=TrackUtils.sanitizeForExport(etRouteDesc.getText().toString());
            int iSpeedThreshold = 0;
            try {
                iSpeedThreshold = Integer.parseInt(etSpeedThreshold.getText().toString());
            } catch (Exception ex) {
            }
            if (iSpeedThreshold < 0) iSpeedThreshold = 0;
            // Here's the cb status;
            CheckBox cbxSetAsDefault=findViewById(R.id.cbxSetAsDefault);
            Log.d("MyTracks","color:0x"+Integer.toHexString(iRouteColor).toUpperCase()+", width:"+iRouteWidth);
            // Here we save the values back to the caller;
            Intent intent = new Intent();
            intent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeName", etRouteNameStr);
            intent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeDesc", routeDesc);
            intent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeType2", saRouteType[iRouteType - 10]);
            intent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeType1", iRouteType);
            intent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeBegin", lRouteBeginTime);
            intent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeEnd", lRouteEndTime);
            intent.putExtra("com.obvarex.android.mytracks.speedThreshold", iSpeedThreshold);
            intent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeColor", iRouteColor);
            intent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeWidth", iRouteWidth);
            intent.putExtra("com.obvarex.android.mytracks.setAsDefault",cbxSetAsDefault.isChecked());
            setResult(4, intent);
            finish();
        } else if (strStatus.equals(STATUS_New_Marker_Name) || strStatus.equals(STATUS_Edit_Marker)) { // Renaming the marker;
            Intent intent = new Intent();
            intent.putExtra("com.obvarex.android.mytracks.intentExtraName_markerName",TrackUtils.sanitizeForExport(etName.getText().toString()));
            intent.putExtra("com.obvarex.android.mytracks.intentExtraName_markerColorId", iClickedIconIndex);
            intent.putExtra("com.obvarex.android.mytracks.intentExtraName_markerTime", lMarkerTime);
            setResult(4,intent);
            finish();
        } else if (strStatus.equals(STATUS_Navigate)) { // Here's the navigation mode;
            Intent intent = new Intent();
            intent.putExtra("com.obvarex.android.mytracks.navigationMode", strNavigationMode);
            setResult(7, intent);
            finish();
        } else if (strStatus.equals(STATUS_Export)) { // retrieve the settings; store it in pref;
            RadioButton rbGpx = findViewById(R.id.rbGpx);
            RadioButton rbCsv = findViewById(R.id.rbCsv);
            RadioButton rbKmz = findViewById(R.id.rbKmz);

            String exportType;
            if (rbGpx.isChecked()) exportType = "GPX";
            else if (rbCsv.isChecked()) exportType = "CSV";
            else if (rbKmz.isChecked()) exportType = "KMZ";
            else exportType = "KML";

            RadioButton rbGoogleDrive = findViewById(R.id.rbGoogleDrive);
            String exportTo;
            if (rbGoogleDrive.isChecked()) {
                exportTo = "GOOGLEDRIVE";
            } else {
                exportTo = "PHONE";
            }

            TrackUtils.setPrefString(mContext, "pref_export_type", exportType);
            TrackUtils.setPrefString(mContext, "pref_export_to", exportTo);
            TrackUtils.decrementFeaturePermissions(mContext);
            Intent intent = new Intent();
            intent.putExtra("com.obvarex.android.mytracks.exportType", exportType);
            intent.putExtra("com.obvarex.android.mytracks.exportTo", exportTo);
            setResult(8, intent);
            finish();
        }else if(strStatus.equals(STATUS_Adjust)){
            int stopDuration=1;
            CheckBox cbxAdjustSetAsDefault=findViewById(R.id.cbxAdjustSetAsDefault);
            try {
                stopDuration=Integer.parseInt(etStopTime.getText().toString());
            }catch (Exception e){    // Do nothing;
            }

            if(TrackUtils.isWithinTrialPeriod(mContext)){
                TrackUtils.decrementFeaturePermissions(mContext);
                Intent intent = new Intent();
                intent.putExtra("com.obvarex.android.mytracks.arrowFrequency", getArrowFrequencyFromIndex(arrowFrequencyIndex));
                intent.putExtra("com.obvarex.android.mytracks.autoMarkStop", cbxAutoMarkStop.isChecked()?stopDuration:0);
                intent.putExtra("com.obvarex.android.mytracks.mark1km", getDistanceMarkFromIndex(distanceMarkIndex));
                intent.putExtra("com.obvarex.android.mytracks.setAsDefault",cbxAdjustSetAsDefault.isChecked());
                setResult(9, intent);
                finish();
            }else{
                startActivity(intentSubscribe); finish(); // Just give the advanced feature window;
            }
        }
    }

    private void setIconListener() {
        findViewById(R.id.imageView00).setOnClickListener(this::onMarkerIcon0Click);
        findViewById(R.id.imageView20).setOnClickListener(this::onMarkerIcon1Click);
        findViewById(R.id.imageView22).setOnClickListener(this::onMarkerIcon2Click);
        findViewById(R.id.imageView11).setOnClickListener(this::onMarkerIcon3Click);
        findViewById(R.id.imageView03).setOnClickListener(this::onMarkerIcon4Click);
        findViewById(R.id.imageView21).setOnClickListener(this::onMarkerIcon5Click);
        findViewById(R.id.imageView05).setOnClickListener(this::onMarkerIcon6Click);
        findViewById(R.id.imageView23).setOnClickListener(this::onMarkerIcon7Click);
        findViewById(R.id.imageView08).setOnClickListener(this::onMarkerIcon8Click);
        findViewById(R.id.imageView24).setOnClickListener(this::onMarkerIcon9Click);
        findViewById(R.id.imageView10).setOnClickListener(this::onMarkerIcon10Click);
        findViewById(R.id.imageView12).setOnClickListener(this::onMarkerIcon11Click);
        findViewById(R.id.imageView14).setOnClickListener(this::onMarkerIcon12Click);
        findViewById(R.id.imageView15).setOnClickListener(this::onMarkerIcon13Click);
        findViewById(R.id.imageView25).setOnClickListener(this::onMarkerIcon14Click);
    }

    private void setMarkerIconSelected(){
        View currentView = findViewById(R.id.imageView00);;
        switch (iClickedIconIndex){
            case 0:
                currentView = findViewById(R.id.imageView00);
                break;
            case 1:
                currentView = findViewById(R.id.imageView20);
                break;
            case 2:
                currentView = findViewById(R.id.imageView22);
                break;
            case 3:
                currentView = findViewById(R.id.imageView11);
                break;
            case 4:
                currentView = findViewById(R.id.imageView03);
                break;
            case 5:
                currentView = findViewById(R.id.imageView21);
                break;
            case 6:
                currentView = findViewById(R.id.imageView05);
                break;
            case 7:
                currentView = findViewById(R.id.imageView23);
                break;
            case 8:
                currentView = findViewById(R.id.imageView08);
                break;
            case 9:
                currentView = findViewById(R.id.imageView24);
                break;
            case 10:
                currentView = findViewById(R.id.imageView10);
                break;
            case 11:
                currentView = findViewById(R.id.imageView12);
                break;
            case 12:
                currentView = findViewById(R.id.imageView14);
                break;
            case 13:
                currentView = findViewById(R.id.imageView15);
                break;
            case 14:
                currentView = findViewById(R.id.imageView25);
                break;
        }
        currentView.setBackgroundResource(R.drawable.shape_circle_rc);
        ivClickedIcon= currentView;  // mark it;
    }

    private void doIconClickedAction(View v){
        v.setBackgroundResource(R.drawable.shape_circle_rc);
        if(ivClickedIcon!=null){
            if(ivClickedIcon.getId()!=v.getId()) ivClickedIcon.setBackground(null);
        }
        ivClickedIcon=v;
    }

    // Theme value for the date picker: 1 in night mode, 2 otherwise;
    private int getCurrentThemeValue(){
        if((mResources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES){
            return 1;
        }else{
            return 2;
        }
    }

    private void setCircleColor(int color){
        ImageView ivCircle = findViewById(R.id.ivCircle);
        GradientDrawable drawable = (GradientDrawable) ivCircle.getDrawable();
        drawable.setColor(color);
    }

    private void setLineWidth(int width){
        // Here we set the width of the route line; also its color;
        TextView tvRouteWidth = findViewById(R.id.tvRouteWidth);
        View vDashLine = findViewById(R.id.vDashLine);
        if(width<0||width>40){
            tvRouteWidth.setVisibility(View.VISIBLE);
            vDashLine.setVisibility(View.GONE);
        }else{
            tvRouteWidth.setVisibility(View.GONE);
            vDashLine.setVisibility(View.VISIBLE);
            if(width==0){
                try {
                    width = Integer.parseInt(androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getString("pref_route_line_width","18"));
                } catch (NumberFormatException e) {
                    width = 18;
                }
            }
            LinearLayout.LayoutParams lp= (LinearLayout.LayoutParams) vDashLine.getLayoutParams();
            lp.height=width;
            vDashLine.setLayoutParams(lp);
            vDashLine.setBackgroundColor(iRouteColor);
        }
    }

    private int getArrowFrequencyFromIndex(int index){
        int frequency;
        int[] frequencyArray = getResources().getIntArray(R.array.arrowFrequency_values);
        if(index<0||index>= frequencyArray.length) index=0;
        frequency = frequencyArray[index];
        return frequency;
    }

    private int getDistanceMarkFromIndex(int index){
        int frequency;
        int[] frequencyArray = getResources().getIntArray(R.array.mark_distance_values);
        if(index<0||index>= frequencyArray.length) index=0;
        frequency = frequencyArray[index];
        return frequency;
    }

    private void setRouteFrequency(){
        if(MyApplication.myRoute==null) {
            finish();
            return;
        }
        int frequency=MyApplication.myRoute.getArrowFrequency();
        int frequencyPosition=1;    // used when the value is not in the list;
        int[] frequencyArray = getResources().getIntArray(R.array.arrowFrequency_values);
        for(int i=0;i<frequencyArray.length;i++){
            if(frequency==frequencyArray[i]){
                frequencyPosition=i; break;
            }
        }

        spArrowFrequency.setSelection(frequencyPosition); // set the arrow frequency value;
        // Here we set the stop mark setting;
        int minutes=MyApplication.myRoute.getAutoMarkStop();
        cbxAutoMarkStop.setChecked(minutes>0);
        etStopTime.setText(String.valueOf((minutes==0)?1:minutes));

        // Here we set the marker Km setting;
        frequencyPosition=0;
        int distanceMarkFrequency=MyApplication.myRoute.getMarkEveryKm();
        int[] distanceIntArray = getResources().getIntArray(R.array.mark_distance_values);
        for(int i=0;i<distanceIntArray.length;i++){
            if(distanceMarkFrequency==distanceIntArray[i]){
                frequencyPosition=i; break;
            }
        }
        spDistanceMark.setSelection(frequencyPosition); // set the distance value;
    }

    private void setRouteInfo(){
        if(MyApplication.myRoute==null) {
            finish();
            return;
        }

        strRouteName = MyApplication.myRoute.getRouteName();
        String routeDesc = MyApplication.myRoute.getRouteDesc();
        int type=MyApplication.myRoute.getRouteType();
        if(type<0||type>=saRouteType.length+10) type=0;
        iRouteType=type;
        type=TrackUtils.mapActivityIcon(iRouteType);
        spRouteType.setSelection(type);   // This is the spinner setting;

        etRouteName.setText(strRouteName);
        etRouteName.requestFocus();
        etRouteDesc.setText(routeDesc);
        lRouteBeginTime = MyApplication.myRoute.getBeginTime();
        lRouteEndTime = MyApplication.myRoute.getEndTime();
        etRouteStart.setText(TrackUtils.formatTimestamp(19,lRouteBeginTime));
        etRouteEnd.setText(TrackUtils.formatTimestamp(19,lRouteEndTime));
        if(lRouteEndTime-lRouteBeginTime<3000) {
            // if the route is too short, do not edit its time;
            findViewById(R.id.llRouteTime).setVisibility(View.GONE);
            findViewById(R.id.trRouteBeginLabel).setVisibility(View.GONE);
            findViewById(R.id.trRouteEndLabel).setVisibility(View.GONE);
            findViewById(R.id.trRouteEnd).setVisibility(View.GONE);
        }

        int speedThreshold = MyApplication.myRoute.getSpeedThreshold();
        etSpeedThreshold.setText(String.valueOf(speedThreshold));
        iRouteColor = MyApplication.myRoute.getColor();
        if(iRouteColor==0) iRouteColor = TrackUtils.blueColor; // do this in case that the value is not set;
        etRouteColor.setText(Integer.toHexString(iRouteColor).toUpperCase());
        setCircleColor(iRouteColor);
        iRouteWidth = MyApplication.myRoute.getWidth();
        etRouteWidth.setText(String.valueOf(iRouteWidth));
        setLineWidth(iRouteWidth);
        Log.d("MyTracks","route info set...");
    }

    /* show snack bar;
        Show Snack Bar info here;
    */
    private void showSnackBar(int resId){
        com.google.android.material.snackbar.Snackbar.make(findViewById(R.id.coordinatorLayout),resId,800).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("MyTracks","LPRA:onActivityResult---");
        switch (requestCode) {
            case 126:
                if (resultCode == RESULT_OK) {
                    //Here I get the route color change...
                    iRouteColor = intent.getIntExtra("com.obvarex.android.mytracks.intentExtraName_routeColor", TrackUtils.blueColor);
                    etRouteColor.setText(Integer.toHexString(iRouteColor).toUpperCase());
                    setCircleColor(iRouteColor);
                    setLineWidth(iRouteWidth);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int theme;
        if (v.getId()==R.id.ivDrive){
            strNavigationMode = "driving";
            ivDrive.setImageDrawable(mResources.getDrawable(R.drawable.driving, null));
            ivBike.setImageDrawable(mResources.getDrawable(R.drawable.bicycling_gray, null));
            ivWalk.setImageDrawable(mResources.getDrawable(R.drawable.walking_gray, null));
        } else if (v.getId()==R.id.ivWalk){
            strNavigationMode = "walking";
            ivDrive.setImageDrawable(mResources.getDrawable(R.drawable.driving_gray, null));
            ivBike.setImageDrawable(mResources.getDrawable(R.drawable.bicycling_gray, null));
            ivWalk.setImageDrawable(mResources.getDrawable(R.drawable.walking, null));
        } else if (v.getId()==R.id.ivBike){
            strNavigationMode = "bicycling";
            ivDrive.setImageDrawable(mResources.getDrawable(R.drawable.driving_gray, null));
            ivBike.setImageDrawable(mResources.getDrawable(R.drawable.bicycling, null));
            ivWalk.setImageDrawable(mResources.getDrawable(R.drawable.walking_gray, null));
        } else if (v.getId()==R.id.etRouteStart){
            FragmentManager fragmentManager = getSupportFragmentManager();
            theme = getCurrentThemeValue();
            RouteDateSetListener listener = new RouteDateSetListener(this,0);
            Date date = new Date(lRouteBeginTime);
            DateTimeDialogBuilder datePicker = new DateTimeDialogBuilder(fragmentManager);
            datePicker.listener = listener;
            datePicker.initialDate = date;
            datePicker.is24HourFormat = true;
            datePicker.showDate = true;
            datePicker.theme = theme;
            datePicker.show();
        } else if (v.getId()==R.id.etRouteEnd){
            FragmentManager fragmentManager = getSupportFragmentManager();
            theme = getCurrentThemeValue();
            RouteDateSetListener listener = new RouteDateSetListener(this,1);
            Date date = new Date(lRouteEndTime);
            DateTimeDialogBuilder datePicker = new DateTimeDialogBuilder(fragmentManager);
            datePicker.listener = listener;
            datePicker.initialDate = date;
            datePicker.is24HourFormat = true;
            datePicker.showDate = true;
            datePicker.theme = theme;
            datePicker.show();
        } else if (v.getId()==R.id.etMarkerTime){
            FragmentManager fragmentManager = getSupportFragmentManager();
            theme = getCurrentThemeValue();
            RouteDateSetListener listener = new RouteDateSetListener(this,2);
            Date date = new Date(lMarkerTime);
            DateTimeDialogBuilder datePicker = new DateTimeDialogBuilder(fragmentManager);
            datePicker.listener = listener;
            datePicker.initialDate = date;
            datePicker.is24HourFormat = true;
            datePicker.showDate = true;
            datePicker.theme = theme;
            datePicker.show();
        }
    }

    private void onOwnRouteClick(Intent intent, View v){
        boolean shouldDecrement=intent.getBooleanExtra("com.obvarex.android.mytracks.isMyOwnRoute",false);
        if(shouldDecrement) {
            setResult(12);
            finish();
        }else{
            if(TrackUtils.isWithinTrialPeriod(mContext)){
                TrackUtils.decrementFeaturePermissions(mContext);
                setResult(12);
                finish();
            }else {
                startActivity(intentSubscribe); // Just give the advanced feature window;
            }
        }

    }

    private void onShareClick(View v){
        setResult(5);
        finish();
    }

    private void onExportClick(View v){
        if(!TrackUtils.isWithinTrialPeriod(mContext)) {
            startActivity(intentSubscribe); // Just give the advanced feature window;
        } else {
            findViewById(R.id.btnOutput).setBackgroundResource(R.color.colorOrangeY13);
            tvOutput.setTextColor(mContext.getColor(R.color.colorOrangeY13));

            llShare.setVisibility(View.GONE); llFollow.setVisibility(View.GONE); llEdit.setVisibility(View.GONE);
            llSpeedChart.setVisibility(View.GONE); llDelete.setVisibility(View.GONE); llNavigate.setVisibility(View.GONE);
            llNavigationMode.setVisibility(View.GONE); llAdjust.setVisibility(View.GONE);
            llContent.setVisibility(View.VISIBLE); llExportInfo.setVisibility(View.VISIBLE);

            etName.setVisibility(View.GONE); tvHint.setVisibility(View.GONE);  btnConfirm.setText(R.string.alert_dialog_export);
            strStatus = STATUS_Export;
            // Here do the reset... according to the Preferences;
            int viewToCheck;
            String exportType = TrackUtils.getPrefString(mContext, "pref_export_type", "GPX");
            switch (exportType){
                case "GPX":
                    viewToCheck = R.id.rbGpx; break;
                case "CSV":
                    viewToCheck = R.id.rbCsv; break;
                case "KMZ":
                    viewToCheck = R.id.rbKmz; break;
                case "KML":
                    viewToCheck = R.id.rbKml; break;
                default:
                    viewToCheck = R.id.rbKmz; break;
            }
            RadioButton radio = findViewById(viewToCheck);
            radio.setChecked(true);

            String exportTo = TrackUtils.getPrefString(mContext, "pref_export_to", "PHONE");
            if(exportTo.equals("PHONE")){
                radio = findViewById(R.id.rbPhone);
            } else {
                radio = findViewById(R.id.rbGoogleDrive);
            }
            radio.setChecked(true);
        }
    }

    private void onOpenInMapsClick(View v){
        Intent intent = null;
        String strMarkerLatLng = getIntent().getStringExtra("com.obvarex.android.mytracks.intentExtraName_markerLatLng");
        String strMarkerName = getIntent().getStringExtra("com.obvarex.android.mytracks.intentExtraName_markerName");
        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + strMarkerLatLng + "(" + Uri.encode(String.valueOf(strMarkerName), " ").replace("(", "%28").replace(")", "%29") + ")");
        intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        intent.setPackage("com.google.android.apps.maps");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
        finish();
    }

    private void onSpeedChartClick(View v){
        setResult(6);
        finish();
    }

    private void onEditClick(View v){
        logFirebaseAnalytics("Action_edit_route");

        findViewById(R.id.btnEdit).setBackgroundResource(R.color.colorOrangeY13);
        tvEdit.setTextColor(mContext.getColor(R.color.colorOrangeY13));

        llDelete.setVisibility(View.GONE); llNavigate.setVisibility(View.GONE); llNavigationMode.setVisibility(View.GONE);
        llShare.setVisibility(View.GONE); llFollow.setVisibility(View.GONE); llSpeedChart.setVisibility(View.GONE);
        llOutput.setVisibility(View.GONE); llAdjust.setVisibility(View.GONE);
        llContent.setVisibility(View.VISIBLE); tvHint.setVisibility(View.GONE);

        if("action_longpress_routelist".equals(strAction)){
            strStatus = STATUS_Edit_Route;
            // Here we edit the route's info;
            etName.setVisibility(View.GONE);
            findViewById(R.id.llEditRouteInfo).setVisibility(View.VISIBLE);
            setRouteInfo(); // set the values of the edit components;
        } else if("action_click_infowindow".equals(strAction)||"action_click_marker_overflow".equals(strAction)){
            strStatus = STATUS_Edit_Marker;
            etName.setVisibility(View.VISIBLE);
            etName.setText(strMarkerName); etName.requestFocus();
            // This is for marker name;
            if(!strMarkerName.isEmpty()) etName.setSelection(strMarkerName.length());
            etMarkerTime.setVisibility(View.VISIBLE);
            String markerTime = TrackUtils.formatTimestamp(19,lMarkerTime);
            etMarkerTime.setText(markerTime);
            // This is for marker icons;
            setIconListener();
            tlMarkerIcon.setVisibility(View.VISIBLE); setMarkerIconSelected();
        }
        btnConfirm.setText(R.string.alert_dialog_yes);
    }

    private void onDeleteClick(View v){
        tvDelete.setTextColor(mContext.getColor(R.color.colorOrangeY13));
        findViewById(R.id.btnDelete).setBackgroundResource(R.color.colorOrangeY13);
        if("action_longpress_routelist".equals(strAction)) {
            logFirebaseAnalytics("DeleteRoute");
            tvDelete.setText(R.string.delete_routename);
            tvHint.setText(strRouteName);
        } else if("action_click_infowindow".equals(strAction)||"action_click_marker_overflow".equals(strAction)){
            logFirebaseAnalytics("DeleteMarker");
            tvDelete.setText(R.string.delete_markername);
            tvHint.setText(strMarkerName);
        }

        llShare.setVisibility(View.GONE); llFollow.setVisibility(View.GONE); llEdit.setVisibility(View.GONE);
        llSpeedChart.setVisibility(View.GONE); llOutput.setVisibility(View.GONE); llNavigate.setVisibility(View.GONE);
        llNavigationMode.setVisibility(View.GONE); llAdjust.setVisibility(View.GONE);
        llContent.setVisibility(View.VISIBLE); etName.setVisibility(View.GONE);
        btnConfirm.setText(R.string.alert_dialog_delete);
        strStatus = STATUS_Delete;
    }

    void onAutoMarkToggled(CompoundButton buttonView, boolean isChecked){
        findViewById(R.id.llStopTime).setVisibility(isChecked?View.VISIBLE:View.GONE);
    }

    private void onMarkerIcon0Click(View v){
        doIconClickedAction(v);
        iClickedIconIndex=0;
    }

    private void onMarkerIcon1Click(View v){
        doIconClickedAction(v);
        iClickedIconIndex=1;
    }

    private void onMarkerIcon2Click(View v){
        doIconClickedAction(v);
        iClickedIconIndex=2;
    }

    private void onMarkerIcon3Click(View v){
        doIconClickedAction(v);
        iClickedIconIndex=3;
    }

    private void onMarkerIcon4Click(View v){
        doIconClickedAction(v);
        iClickedIconIndex=4;
    }

    private void onMarkerIcon5Click(View v){
        doIconClickedAction(v);
        iClickedIconIndex=5;
    }

    private void onMarkerIcon6Click(View v){
        doIconClickedAction(v);
        iClickedIconIndex=6;
    }

    private void onMarkerIcon7Click(View v){
        doIconClickedAction(v);
        iClickedIconIndex=7;
    }

    private void onMarkerIcon8Click(View v){
        doIconClickedAction(v);
        iClickedIconIndex=8;
    }

    private void onMarkerIcon9Click(View v){
        doIconClickedAction(v);
        iClickedIconIndex=9;
    }

    private void onMarkerIcon10Click(View v){
        doIconClickedAction(v);
        iClickedIconIndex=10;
    }

    private void onMarkerIcon11Click(View v){
        doIconClickedAction(v);
        iClickedIconIndex=11;
    }

    private void onMarkerIcon12Click(View v){
        doIconClickedAction(v);
        iClickedIconIndex=12;
    }

    private void onMarkerIcon13Click(View v){
        doIconClickedAction(v);
        iClickedIconIndex=13;
    }

    private void onMarkerIcon14Click(View v){
        doIconClickedAction(v);
        iClickedIconIndex=14;
    }

    private void logFirebaseAnalytics(String firebaseEventName){
        Bundle bundle=new Bundle();
        bundle.putString("aid",TrackUtils.getDeviceIdHex(mContext));
        bundle.putLong("time",System.currentTimeMillis());
        mFirebaseAnalytics.logEvent(firebaseEventName,bundle);
    }

    // The date pickers of the route start (kind 0), route end (1) and marker time (2) fields
    @Override
    public void onRouteDateSet(int kind, long time) {
        String text = TrackUtils.formatTimestamp(19, time);
        if (kind == 0) {
            lRouteBeginTime = time;
            etRouteStart.setText(text);
        } else if (kind == 1) {
            lRouteEndTime = time;
            etRouteEnd.setText(text);
        } else {
            lMarkerTime = time;
            etMarkerTime.setText(text);
        }
    }

    /*
    Accessors used by the spinner, text and date listeners of this activity;
     */
    public static EditText getEtMarkerTime(LongPressRouteListActivity activity) {
        return activity.etMarkerTime;
    }

    public static EditText getEtRouteEnd(LongPressRouteListActivity activity) {
        return activity.etRouteEnd;
    }

    public static EditText getEtRouteStart(LongPressRouteListActivity activity) {
        return activity.etRouteStart;
    }

    public static int getRouteWidth(LongPressRouteListActivity activity) {
        return activity.iRouteWidth;
    }

    public static long getMarkerTime(LongPressRouteListActivity activity) {
        return activity.lMarkerTime;
    }

    public static long getRouteBeginTime(LongPressRouteListActivity activity) {
        return activity.lRouteBeginTime;
    }

    public static long getRouteEndTime(LongPressRouteListActivity activity) {
        return activity.lRouteEndTime;
    }

    public static void setArrowFrequencyIndex(LongPressRouteListActivity activity, int arrowFrequencyIndex) {
        activity.arrowFrequencyIndex = arrowFrequencyIndex;
    }

    public static void setDistanceMarkIndex(LongPressRouteListActivity activity, int distanceMarkIndex) {
        activity.distanceMarkIndex = distanceMarkIndex;
    }

    public static void setRouteType(LongPressRouteListActivity activity, int iRouteType) {
        activity.iRouteType = iRouteType;
    }

    public static void setRouteWidth(LongPressRouteListActivity activity, int iRouteWidth) {
        activity.iRouteWidth = iRouteWidth;
    }

    public static void setMarkerTime(LongPressRouteListActivity activity, long lMarkerTime) {
        activity.lMarkerTime = lMarkerTime;
    }

    public static void setRouteBeginTime(LongPressRouteListActivity activity, long lRouteBeginTime) {
        activity.lRouteBeginTime = lRouteBeginTime;
    }

    public static void setRouteEndTime(LongPressRouteListActivity activity, long lRouteEndTime) {
        activity.lRouteEndTime = lRouteEndTime;
    }

    public static void updateLineWidth(LongPressRouteListActivity activity, int width) {
        activity.setLineWidth(width);
    }
}
