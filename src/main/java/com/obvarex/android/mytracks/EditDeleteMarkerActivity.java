/*
 * Dialog-style screen for a route marker, where the caller passes a name, a time, an icon index
 * and an action type, and the user chooses edit, delete or navigate. The action type decides which
 * options are hidden, and for a new marker name it opens edit mode straight away. switchToEditMode
 * and switchToDeleteMode set strStatus, and saveMarker reads it to finish with result 4 carrying
 * the edited name, icon index and time, or with result 3 for a deletion. Navigate finishes with 7,
 * and No with RESULT_CANCELED. Icon clicks keep a single highlighted view in ivClickedIcon and the
 * chosen index in iClickedIconIndex. A date-time dialog opened with a RouteDateSetListener of kind
 * 3 can change lMarkerTime through onMarkerTimeSet.
 */
package com.obvarex.android.mytracks;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Date;

import datetimepicker.DateTimeDialogBuilder;

public class EditDeleteMarkerActivity extends AppCompatActivity {

    /**
     * Both status values are compared with equals in saveMarker.
     */
    private final String STATUS_EDIT_MARKER = "editMarker";
    private final String STATUS_DELETE_MARKER = "deleteMarker";
    private Context mContext;
    /**
     * Stays null until a mode switch runs; the Yes button that reads it is hidden in onCreate and
     * shown only by those two switches.
     */
    private String strStatus;
    /**
     * Marker time in epoch milliseconds; it is sent back unchanged on save unless onMarkerTimeSet
     * replaces it.
     */
    private long lMarkerTime;
    /**
     * The one icon view currently drawn with the clicked background, or null before any icon is
     * highlighted.
     */
    private View ivClickedIcon;
    private EditText etMarkerName, etMarkerTime;
    /**
     * Icon index from 0 to 14, starting from the intent's value (0 if the extra is missing) and
     * changed by the selectIcon handlers.
     */
    private int iClickedIconIndex;
    private String strMarkerName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);//Remove title bar
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_delete_marker);

        mContext = this;
        etMarkerName = findViewById(R.id.etMarkerName);
        etMarkerTime = findViewById(R.id.etMarkerTime);


        // The confirm row stays hidden until edit or delete mode is chosen, which keeps strStatus
        // set whenever Yes can be pressed.
        findViewById(R.id.llyYesNo).setVisibility(View.GONE);
        findViewById(R.id.llyEditMarkerEdit).setOnClickListener(this::switchToEditMode);

        findViewById(R.id.llyEditMarkerDelete).setOnClickListener(this::switchToDeleteMode);
        findViewById(R.id.llyEditMarkerNavigate).setOnClickListener(this::finishWithResult7);
        findViewById(R.id.btnNo).setOnClickListener(this::cancelEdit);
        findViewById(R.id.btnYes).setOnClickListener(this::saveMarker);
        etMarkerTime.setOnClickListener(this::showDateTimePicker);

        Intent intent = getIntent();
        strMarkerName = intent.getStringExtra("com.obvarex.android.mytracks.intentExtraName_markerName");
        // When the extra is missing, the time falls back to a fixed day start computed by
        // TrackUtils.
        lMarkerTime = intent.getLongExtra("com.obvarex.android.mytracks.intentExtraName_markerTime", TrackUtils.getDayStartMillis(2000, 1, 1));
        iClickedIconIndex = intent.getIntExtra("com.obvarex.android.mytracks.intentExtraName_markerColorId", 0);
        String strActionType = intent.getStringExtra("com.obvarex.android.mytracks.intentExtraName_action_type");

        if (strActionType != null) {
            switch (strActionType) {
                // Existing marker: the navigate option and the new-marker extras are hidden, the
                // name is prefilled, and the time text is filled even though its field is hidden.
                case "action_edit_delete_marker":
                    findViewById(R.id.llyEditMarkerNavigate).setVisibility(View.GONE);
                    findViewById(R.id.llyNewMarkerExtra).setVisibility(View.GONE);

                    etMarkerName.setText(strMarkerName);
                    // Placing the selection at the name's length puts the cursor after the text;
                    // it is skipped for an empty name.
                    if (!strMarkerName.isEmpty()) etMarkerName.setSelection(strMarkerName.length());
                    etMarkerName.requestFocus();
                    etMarkerTime.setVisibility(View.GONE);
                    String strMarkerDateTime = TrackUtils.formatTimestamp(19, lMarkerTime);
                    etMarkerTime.setText(strMarkerDateTime);
                    break;
                case "action_new_marker_name":
                    findViewById(R.id.llyEditMarkerDelete).setVisibility(View.GONE);
                    findViewById(R.id.llyEditMarkerNavigate).setVisibility(View.GONE);
                    // performClick runs switchToEditMode right away, so the icon listeners, the
                    // highlighted icon and strStatus are all set before the header text and name
                    // are replaced below.
                    findViewById(R.id.llyEditMarkerEdit).performClick();
                    TextView tvMarkersPanelHeader = findViewById(R.id.tvMarkersPanelHeader);
                    tvMarkersPanelHeader.setText(2131952259);
                    etMarkerName.setText("");
                    // The passed name is shown only as a hint, so saving with the field untouched
                    // returns an empty name.
                    etMarkerName.setHint(strMarkerName);
                    etMarkerName.requestFocus();
                    etMarkerTime.setVisibility(View.GONE);
                    break;
                // Navigate case keeps edit, delete and navigate all offered and hides only the
                // new-marker extras.
                case "action_edit_delete_navigate":
                    findViewById(R.id.llyNewMarkerExtra).setVisibility(View.GONE);
                    break;
            }
        } else {
            // With no action type the same three options stay, as in the navigate case.
            findViewById(R.id.llyNewMarkerExtra).setVisibility(View.GONE);
        }
    }

    private void switchToEditMode(View v) {
        TextView tvMarkersPanelHeader = findViewById(R.id.tvMarkersPanelHeader);
        tvMarkersPanelHeader.setTextColor(this.getColor(2131099785));
        findViewById(R.id.line3).setBackgroundResource(2131099785);
        findViewById(R.id.llyEditMarkerDelete).setVisibility(View.GONE);
        findViewById(R.id.llyEditMarkerNavigate).setVisibility(View.GONE);
        findViewById(R.id.llyYesNo).setVisibility(View.VISIBLE);
        findViewById(R.id.tvDeleteOrNot2).setVisibility(View.GONE);

        strStatus = STATUS_EDIT_MARKER;
        // Icons get listeners only in edit mode, so tapping them does nothing in delete mode or
        // before a mode is chosen.
        setIconsListener();

        //Set the icon which was previously selected
        setMarkerIconSelected();
    }

    private void switchToDeleteMode(View v) {
        TextView tvDeleteMarkerHeader = findViewById(R.id.tvDeleteMarkerHeader);
        tvDeleteMarkerHeader.setTextColor(this.getColor(2131099785));
        findViewById(R.id.line2).setBackgroundResource(2131099785);
        findViewById(R.id.llyEditMarkerEdit).setVisibility(View.GONE);
        findViewById(R.id.llyEditMarkerNavigate).setVisibility(View.GONE);
        findViewById(R.id.llyYesNo).setVisibility(View.VISIBLE);
        // Delete mode needs neither field, so both are hidden and only the confirmation text is
        // shown.
        etMarkerName.setVisibility(View.GONE);
        etMarkerTime.setVisibility(View.GONE);
        findViewById(R.id.tvDeleteOrNot).setVisibility(View.GONE);
        strStatus = STATUS_DELETE_MARKER;

        TextView tvDeleteOrNot2 = findViewById(R.id.tvDeleteOrNot2);
        // The format string is filled with the marker name from the intent rather than the text
        // currently in the field.
        tvDeleteOrNot2.setText(getString(2131952314, strMarkerName));
    }

    private void finishWithResult7(View v) {
        this.setResult(7, null);
        this.finish();
    }

    private void cancelEdit(View v) {
        this.setResult(RESULT_CANCELED, null);
        this.finish();
    }

    private void saveMarker(View v) {
        // Neither branch matching leaves the screen open with no result set.
        if (strStatus.equals(STATUS_EDIT_MARKER)) {
            Intent resultIntent = new Intent();
            // The typed name goes through TrackUtils.sanitizeForExport before it is returned.
            resultIntent.putExtra("com.obvarex.android.mytracks.intentExtraName_markerName", TrackUtils.sanitizeForExport(etMarkerName.getText().toString()));
            resultIntent.putExtra("com.obvarex.android.mytracks.intentExtraName_markerColorId", iClickedIconIndex);
            resultIntent.putExtra("com.obvarex.android.mytracks.intentExtraName_markerTime", lMarkerTime);
            this.setResult(4, resultIntent);
            this.finish();
        } else if (strStatus.equals(STATUS_DELETE_MARKER)) {
            // Deletion carries no data; the caller is expected to know which marker it opened the
            // screen for.
            this.setResult(3);
            this.finish();
        }
    }

    private void showDateTimePicker(View v) {
        androidx.fragment.app.FragmentManager ft = getSupportFragmentManager();
        int iTheme = getCurrentThemeValue();//1: dark theme, 2: light theme

        // Kind 3 marks this listener as the marker-time picker, matching onMarkerTimeSet below.
        RouteDateSetListener dateSetListener = new RouteDateSetListener(this, 3);
        Date MyMarkerDate = new Date(lMarkerTime);
        DateTimeDialogBuilder dialogBuilder = new DateTimeDialogBuilder(ft);

        dialogBuilder.listener = dateSetListener;
        dialogBuilder.initialDate = MyMarkerDate;
        dialogBuilder.is24HourFormat = true;
        dialogBuilder.showDate = true;
        dialogBuilder.theme = iTheme;
        dialogBuilder.show();
    }

    private int getCurrentThemeValue() {
        int themeId;
        // Only the night bits of uiMode are checked: night yes gives 1, while night no and
        // undefined both give 2.
        switch (getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                themeId = 1;
                break;
            case Configuration.UI_MODE_NIGHT_NO:
            default:
                themeId = 2;
                break;
        }
        return themeId;
    }

    //Icon onclick functions below

    private void selectIcon12(View icon) {
        // Each selectIconN handler highlights the clicked view first and then records N, which
        // matches the llyMarkerIconN view that setIconsListener binds it to; saveMarker returns
        // that N.
        doIconClickedAction(icon);
        iClickedIconIndex = 12;
    }

    private void selectIcon11(View icon) {
        doIconClickedAction(icon);
        iClickedIconIndex = 11;
    }

    private void selectIcon10(View icon) {
        doIconClickedAction(icon);
        iClickedIconIndex = 10;
    }

    private void selectIcon9(View icon) {
        doIconClickedAction(icon);
        iClickedIconIndex = 9;
    }

    private void selectIcon8(View icon) {
        doIconClickedAction(icon);
        iClickedIconIndex = 8;
    }

    private void selectIcon7(View icon) {
        doIconClickedAction(icon);
        iClickedIconIndex = 7;
    }

    private void selectIcon6(View icon) {
        doIconClickedAction(icon);
        iClickedIconIndex = 6;
    }

    private void selectIcon5(View icon) {
        doIconClickedAction(icon);
        iClickedIconIndex = 5;
    }

    private void selectIcon4(View icon) {
        doIconClickedAction(icon);
        iClickedIconIndex = 4;
    }

    private void selectIcon3(View icon) {
        doIconClickedAction(icon);
        iClickedIconIndex = 3;
    }

    private void selectIcon2(View icon) {
        doIconClickedAction(icon);
        iClickedIconIndex = 2;
    }

    private void selectIcon1(View icon) {
        doIconClickedAction(icon);
        iClickedIconIndex = 1;
    }

    private void selectIcon0(View icon) {
        doIconClickedAction(icon);
        iClickedIconIndex = 0;
    }

    private void selectIcon14(View icon) {
        doIconClickedAction(icon);
        iClickedIconIndex = 14;
    }

    private void selectIcon13(View icon) {
        doIconClickedAction(icon);
        iClickedIconIndex = 13;
    }

    private void doIconClickedAction(View v) {
        //Change background to the "clicked" drawable
        v.setBackgroundResource(2131231152);
        //Reset the previous clicked icon's background to null
        if (ivClickedIcon != null && ivClickedIcon.getId() != v.getId()) {
            ivClickedIcon.setBackground(null);
        }
        //Change the previous clicked icon to this icon
        ivClickedIcon = v;
    }

    /**
     * Calling this again only replaces each listener with the same handler, so re-entering edit
     * mode is harmless.
     */
    private void setIconsListener() {//set icons listener
        findViewById(R.id.llyMarkerIcon0).setOnClickListener(this::selectIcon0);
        findViewById(R.id.llyMarkerIcon1).setOnClickListener(this::selectIcon1);
        findViewById(R.id.llyMarkerIcon2).setOnClickListener(this::selectIcon2);
        findViewById(R.id.llyMarkerIcon3).setOnClickListener(this::selectIcon3);
        findViewById(R.id.llyMarkerIcon4).setOnClickListener(this::selectIcon4);
        findViewById(R.id.llyMarkerIcon5).setOnClickListener(this::selectIcon5);
        findViewById(R.id.llyMarkerIcon6).setOnClickListener(this::selectIcon6);
        findViewById(R.id.llyMarkerIcon7).setOnClickListener(this::selectIcon7);
        findViewById(R.id.llyMarkerIcon8).setOnClickListener(this::selectIcon8);
        findViewById(R.id.llyMarkerIcon9).setOnClickListener(this::selectIcon9);
        findViewById(R.id.llyMarkerIcon10).setOnClickListener(this::selectIcon10);
        findViewById(R.id.llyMarkerIcon11).setOnClickListener(this::selectIcon11);
        findViewById(R.id.llyMarkerIcon12).setOnClickListener(this::selectIcon12);
        findViewById(R.id.llyMarkerIcon13).setOnClickListener(this::selectIcon13);
        findViewById(R.id.llyMarkerIcon14).setOnClickListener(this::selectIcon14);
    }

    private void setMarkerIconSelected() {
        // An index outside 0 to 14 matches no case and highlights icon 0.
        View v = findViewById(R.id.llyMarkerIcon0);

        switch (iClickedIconIndex) {
            case 0:
                v = findViewById(R.id.llyMarkerIcon0);
                break;
            case 1:
                v = findViewById(R.id.llyMarkerIcon1);
                break;
            case 2:
                v = findViewById(R.id.llyMarkerIcon2);
                break;
            case 3:
                v = findViewById(R.id.llyMarkerIcon3);
                break;
            case 4:
                v = findViewById(R.id.llyMarkerIcon4);
                break;
            case 5:
                v = findViewById(R.id.llyMarkerIcon5);
                break;
            case 6:
                v = findViewById(R.id.llyMarkerIcon6);
                break;
            case 7:
                v = findViewById(R.id.llyMarkerIcon7);
                break;
            case 8:
                v = findViewById(R.id.llyMarkerIcon8);
                break;
            case 9:
                v = findViewById(R.id.llyMarkerIcon9);
                break;
            case 10:
                v = findViewById(R.id.llyMarkerIcon10);
                break;
            case 11:
                v = findViewById(R.id.llyMarkerIcon11);
                break;
            case 12:
                v = findViewById(R.id.llyMarkerIcon12);
                break;
            case 13:
                v = findViewById(R.id.llyMarkerIcon13);
                break;
            case 14:
                v = findViewById(R.id.llyMarkerIcon14);
                break;
        }

        v.setBackgroundResource(2131231152);
        // Recording the view lets the first icon click clear this highlight through
        // doIconClickedAction.
        ivClickedIcon = v;
    }

    // RouteDateSetListener kind 3: the time picked for the marker
    void onMarkerTimeSet(Date date) {
        // The text uses the same TrackUtils format as onCreate, and the new millis are what
        // saveMarker returns.
        lMarkerTime = date.getTime();
        etMarkerTime.setText(TrackUtils.formatTimestamp(19, lMarkerTime));
    }
}
