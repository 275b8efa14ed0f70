/*
 * Dialog-style screen where the user picks how often route marks are placed, one choice by speed
 * and one by distance, and can optionally add a stop mark with a stop time, then returns the
 * choice to the caller as an activity result. onCreate fills both spinners from resource arrays
 * and wires the click handlers. The distance labels are picked from the unit that TrackUtils
 * reports for the route type sent in the launching intent. Opening the frequency panel preloads
 * the spinners and stop fields from the shared MyApplication.myRoute. Confirming maps the spinner
 * positions back to integer values from separate int arrays and finishes with result code 9, while
 * No and remove finish with RESULT_CANCELED and 18.
 */
package com.obvarex.android.mytracks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AddMarkerActivity extends AppCompatActivity {

    /**
     * Spinner positions read by confirmAddingMarker; this class itself only sets them in onCreate,
     * and the spinner listeners are each handed this activity and a kind of 0 or 1.
     */
    int speedMarkIndex, distanceMarkIndex;
    private Spinner spSpeedMark, spDistanceMark;
    private CheckBox cbxStopMark, cbxSetAsDefault;
    private EditText etStopTime;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this call precedes
        // setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);//Remove title bar
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_marker);

        mContext = this;

        spSpeedMark = findViewById(R.id.spSpeedMark);
        spDistanceMark = findViewById(R.id.spDistanceMark);
        cbxStopMark = findViewById(R.id.cbxStopMark);
        etStopTime = findViewById(R.id.etStopTime);
        cbxSetAsDefault = findViewById(R.id.cbxSetAsDefault);

        // These are labels only; getSpeedMarkFromIndex turns a position into a value by reading
        // the same index of a separate int array, so the two arrays need to line up entry for
        // entry.
        String[] strSpeed = mContext.getResources().getStringArray(2130903041);//speed mark labels
        ArrayAdapter<String> adpSpeed = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, strSpeed);
        adpSpeed.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSpeedMark.setAdapter(adpSpeed);
        spSpeedMark.setOnItemSelectedListener(new AddMarkerSelectionListener(this, 0));
        //on speed spinner change event
        speedMarkIndex = 1;
        // Starts on the second speed entry, the same position setMarkFrequency falls back to when
        // a stored value is not listed.
        spSpeedMark.setSelection(speedMarkIndex);

        //based on intent, determine which array of every-x distance should be used
        String strUnit = "1";
        if (this.getIntent() != null) {
            // A missing extra gives route type 10; TrackUtils turns the type into the unit string
            // compared below.
            int iRouteType = this.getIntent().getIntExtra("com.obvarex.android.mytracks.intentExtraName_routeType1", 10);
            strUnit = TrackUtils.getDistanceUnit(mContext, iRouteType);
        }

        String[] strDistance;
        // Unit "2" and unit "3" each have their own label array; any other value, including the
        // "1" used when there is no intent, takes the last branch.
        if (strUnit.equals("2")) {
            strDistance = mContext.getResources().getStringArray(2130903047);
        } else if (strUnit.equals("3")) {
            strDistance = mContext.getResources().getStringArray(2130903048);
        } else {
            strDistance = mContext.getResources().getStringArray(2130903046);
        }
        // Only the labels change with the unit: getDistanceMarkFromIndex always reads one int
        // array, so each label array must match that array's length and order.
        ArrayAdapter<String> adpDistance = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, strDistance);
        adpDistance.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDistanceMark.setAdapter(adpDistance);

        spDistanceMark.setOnItemSelectedListener(new AddMarkerSelectionListener(this, 1));//on distance spinner change event
        distanceMarkIndex = 0;
        spDistanceMark.setSelection(distanceMarkIndex);

        cbxStopMark.setOnCheckedChangeListener(this::setStopTimeVisibility);

        //the yes/no panel stays hidden until the frequency panel is shown
        findViewById(R.id.llyYesNo).setVisibility(View.GONE);

        //<--------start of the OnClickListener for all the clickable view objects-------
        findViewById(R.id.llyRemoveMarkers).setOnClickListener(this::removeMarker);
        findViewById(R.id.llyShowFrequencyPanel).setOnClickListener(this::showHideFrequencyPanel);
        findViewById(R.id.btnNo).setOnClickListener(this::cancelAddingMarker);
        findViewById(R.id.btnYes).setOnClickListener(this::confirmAddingMarker);

    }

    void setStopTimeVisibility(CompoundButton buttonView, boolean isChecked) {
        View linearLayoutStopMark = findViewById(R.id.linearLayoutStopMark);
        if (isChecked) {
            linearLayoutStopMark.setVisibility(View.VISIBLE);
        } else {
            linearLayoutStopMark.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters here: the panel is revealed first, and then setMarkFrequency overwrites the
     * onCreate defaults with the current route's stored settings.
     */
    void showHideFrequencyPanel(View v) {//on button "add marker" click
        ((TextView) this.findViewById(R.id.tvFrequencyHeader)).setTextColor(mContext.getColor(2131099785));
        this.findViewById(R.id.line1).setBackgroundResource(2131099785);
        this.findViewById(R.id.llyRemoveMarkers).setVisibility(View.GONE);
        this.findViewById(R.id.llyYesNo).setVisibility(View.VISIBLE);
        setMarkFrequency();
    }

    void confirmAddingMarker(View v) {//on button click which confirm the frequency choice
        //checks etStopTime edittext
        int iStopTime = 1;
        // Any parse failure, including an empty field, leaves the stop time at 1.
        try {
            iStopTime = Integer.parseInt(etStopTime.getText().toString());
        } catch (Exception e) {
            //keep the default stop time when the input is not a number
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra("com.obvarex.android.mytracks.arrowFrequency", getSpeedMarkFromIndex(speedMarkIndex));
        resultIntent.putExtra("com.obvarex.android.mytracks.mark1km", getDistanceMarkFromIndex(distanceMarkIndex));
        // 0 means no stop mark; setMarkFrequency reads a stored 0 back as an unchecked box.
        resultIntent.putExtra("com.obvarex.android.mytracks.autoMarkStop", cbxStopMark.isChecked() ? iStopTime : 0);
        resultIntent.putExtra("com.obvarex.android.mytracks.setAsDefault", cbxSetAsDefault.isChecked());
        // The caller tells the outcomes apart by code: 9 here, RESULT_CANCELED for No, 18 for
        // remove.
        this.setResult(9, resultIntent);
        this.finish();
    }

    void cancelAddingMarker(View v) {
        this.setResult(RESULT_CANCELED, null);
        this.finish();
    }

    void removeMarker(View v) {//remove existing marker
        this.setResult(18, null);
        this.finish();
    }

    private void setMarkFrequency() {
        // Without a current route the spinners and stop fields keep what onCreate set.
        if (MyApplication.myRoute == null) {
            return;
        }
        int iArrowFrequency = MyApplication.myRoute.getArrowFrequency();
        int[] iarrSpeedIndex = mContext.getResources().getIntArray(2130903040);
        //falls back to the second entry when the stored frequency is not listed
        int iSpeedSelection = 1;
        // Linear search from stored value to position; for example, a frequency equal to the third
        // entry selects position 2, and a value not in the array leaves position 1.
        for (int i = 0; i < iarrSpeedIndex.length; i++) {
            if (iArrowFrequency == iarrSpeedIndex[i]) {
                iSpeedSelection = i;
                break;
            }
        }
        spSpeedMark.setSelection(iSpeedSelection);//default value, should be the value selected last time

        int iMarkEveryKm = MyApplication.myRoute.getMarkEveryKm();
        int[] iarrDistanceIndex = mContext.getResources().getIntArray(2130903049);
        int iDistanceSelection = 0;
        for (int i = 0; i < iarrDistanceIndex.length; i++) {
            if (iMarkEveryKm == iarrDistanceIndex[i]) {
                iDistanceSelection = i;
                break;
            }
        }
        spDistanceMark.setSelection(iDistanceSelection);//default value, should be the value selected last time
        int iAutoMarkStop = MyApplication.myRoute.getAutoMarkStop();
        cbxStopMark.setChecked(iAutoMarkStop > 0);
        // A stored 0 still shows 1 in the field, so checking the box and confirming sends a usable
        // time.
        etStopTime.setText(String.valueOf(iAutoMarkStop == 0 ? 1 : iAutoMarkStop));
    }

    /**
     * Out-of-range positions, such as -1 for no selection, give the first entry instead of
     * throwing.
     */
    private int getSpeedMarkFromIndex(int index) {
        int[] iarrSpeedIndex = mContext.getResources().getIntArray(2130903040);
        int returnValue = iarrSpeedIndex[0];
        if (index >= 0 && index < iarrSpeedIndex.length)
            returnValue = iarrSpeedIndex[index];
        return returnValue;
    }

    private int getDistanceMarkFromIndex(int index) {
        int[] iarrDistanceIndex = mContext.getResources().getIntArray(2130903049);
        int returnValue = iarrDistanceIndex[0];
        if (index >= 0 && index < iarrDistanceIndex.length)
            returnValue = iarrDistanceIndex[index];
        return returnValue;
    }

}
