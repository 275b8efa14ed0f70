/*
 * Shows distance, duration and speed statistics for tracks recorded in a chosen date range, and
 * exports them as a CSV file. onCreate reads the unit preferences into fields, fills the date
 * boxes with defaults and calls loadTracks. loadTracks turns the date text into millisecond
 * bounds, queries TrackDatabase for track names and fills the spinner, whose listener leads to the
 * on-screen summary; showTrackSummary reads the same beginTime and endTime fields. The share
 * button reuses the trackNames and date fields left by the last successful loadTracks to write one
 * block of rows per track, and the database opened in onCreate is closed in onDestroy.
 */
package com.obvarex.android.mytracks;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mytracks.app.core.AppUtils;
import com.mytracks.app.core.DatePickerFragment;
import com.mytracks.app.core.TrackDatabase;
import com.mytracks.app.core.TrackSelectedListener;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

/**
 * One activity acts as click handler for the range tabs, both date boxes, refresh and share,
 * dispatching on the view id in onClick.
 */
public class StatActivity extends AppCompatActivity implements View.OnClickListener {
    public LinearLayout resultLayout;
    public EditText fromDateView, toDateView;
    public Spinner trackSpinner;
    public long beginTime, endTime;
    public String beginDateText, endDateText;
    public SimpleDateFormat dateFormat;
    public DecimalFormat wholeNumberFormat, oneDecimalFormat, twoDecimalFormat;
    public CoordinatorLayout coordinatorLayout;
    public String distanceUnit, speedUnit, distanceLabel, speedLabel;
    public float speedFactor;
    public int selectedTabId;
    public boolean yardsAndMiles;
    public TrackDatabase trackDb;
    /**
     * Export files go into a single folder directly under the external storage root; only that
     * last directory level is created on export.
     */
    public static final String externalDir = Environment.getExternalStorageDirectory().toString();
    public static final String exportDir = externalDir + "/mytracks/";
    public ArrayList<String> trackNames;
    public FirebaseAnalytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(MyApplication.themeEnabled) AppUtils.applyTheme(this);

        setContentView(R.layout.a_stat_layout);

        if(Build.VERSION.SDK_INT>=21)
        {   Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.material_deep_teal_500));
        }

        // The analytics instance is kept so onResume can log an event on every return to this
        // screen.
        analytics = FirebaseAnalytics.getInstance(this);

        Toolbar toolbar = (Toolbar)findViewById(R.id.statToolbar);
        this.setSupportActionBar(toolbar);
        s().c(true);

        // The database stays open for the activity's lifetime and is closed in onDestroy;
        // loadTracks, showTrackSummary and export all query it in between.
        trackDb = new TrackDatabase(this);
        trackDb.open();

        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.stat_coordinator);

        resultLayout = (LinearLayout)findViewById(R.id.resultLayout);
        fromDateView = (EditText)findViewById(R.id.from_date);
        toDateView = (EditText)findViewById(R.id.to_date);
        trackSpinner = (Spinner)findViewById(R.id.trackListSpinner);

        resultLayout.setVisibility(View.GONE);

        findViewById(R.id.today).setOnClickListener(this);
        findViewById(R.id.this_month).setOnClickListener(this);
        findViewById(R.id.this_year).setOnClickListener(this);
        findViewById(R.id.user_define).setOnClickListener(this);
        fromDateView.setOnClickListener(this);
        toDateView.setOnClickListener(this);
        findViewById(R.id.refresh).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        wholeNumberFormat = new DecimalFormat("##0");
        oneDecimalFormat = new DecimalFormat("##0.0");
        twoDecimalFormat = new DecimalFormat("##0.00");
        // Unit preferences are read once here, so a change made elsewhere takes effect only when
        // the activity is recreated.
        distanceUnit = AppUtils.getStringPref(this, "pref_distance_unit", "1");
        speedUnit = AppUtils.getStringPref(this, "pref_speed_unit", "1");
        yardsAndMiles = AppUtils.getBooleanPref(this, "pref_yards_and_miles", false);
        Log.d("MyTracks", "RLA:DistanceUnitValue="+distanceUnit+", SpeedUnitValue="+speedUnit);
        // speedFactor converts a km/h figure into the chosen distance unit per hour, for example
        // 10 km/h times 0.621371 gives about 6.2 mi/h.
        speedFactor = 1.0f; distanceLabel = "km";
        if("2".equals(distanceUnit))
        {       speedFactor = 0.621371f; distanceLabel = "mi"; }
        else if("3".equals(distanceUnit))
        {       speedFactor = 0.5399568f; distanceLabel = "nm"; }
        // A pace preference of "2" overrides the label for every distance unit, so miles with pace
        // still shows "min/km"; otherwise distance "2" with speed "1" gives "mi/h".
        speedLabel = "km/h";
        if("2".equals(speedUnit))
                speedLabel = "min/km";
        else if("2".equals(distanceUnit))
                speedLabel = "mi/h";
        else if("3".equals(distanceUnit))
                speedLabel = "knot";

        // The initial tab is marked selected directly because selectTab only changes flags when
        // the id differs from selectedTabId.
        selectedTabId = R.id.today;
        findViewById(selectedTabId).setSelected(true);
        findViewById(R.id.dateSelector).setVisibility(View.GONE);
        // Both boxes are filled before loadTracks, which reads its range back from the text fields
        // rather than from parameters.
        fromDateView.setText(defaultBeginDate());
        toDateView.setText(defaultEndDate());
        loadTracks();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The event records the package name and the current time in milliseconds.
        Bundle b = new Bundle();
        b.putString("aid", getPackageName());
        b.putLong("time", System.currentTimeMillis());
        analytics.logEvent("resume_stat", b);
    }

    public final void loadTracks()
    {
        resultLayout.setVisibility(View.GONE);

        // The range is taken from the current text of the two date boxes, which onClick and the
        // date picker fill in yyyy-MM-dd form.
        beginDateText = ((EditText)findViewById(R.id.from_date)).getText().toString().trim();
        endDateText = ((EditText)findViewById(R.id.to_date)).getText().toString().trim();

        // Because yyyy-MM-dd is fixed-width, string comparison follows date order; an empty box, a
        // reversed range or an equal begin and end is rejected, so the range spans at least one
        // day.
        if("".equals(beginDateText) || "".equals(endDateText) || beginDateText.compareTo(endDateText)>=0)
        {   Snackbar s = Snackbar.make(coordinatorLayout,"date error",Snackbar.LENGTH_SHORT);
            s.f();
            return;
        }

        // Timestamp.valueOf parses the date as local midnight; the one-nanosecond part drops out
        // of getTime, so beginTime is the millisecond value of midnight starting the first day.
        Timestamp t = Timestamp.valueOf(beginDateText+" 00:00:00.000000001");
        beginTime = t.getTime();
        t = Timestamp.valueOf(endDateText+" 00:00:00.000000001");
        // The end is midnight of the end date, so a range ending on tomorrow's date covers all of
        // today.
        endTime = t.getTime();

        // trackNames is replaced only after the date check passes, and stays as set here even when
        // the result is empty.
        trackNames = trackDb.getTrackNames(beginTime,endTime);
        if(trackNames.size()<1)
        {   Snackbar s = Snackbar.make(coordinatorLayout,"No Data",Snackbar.LENGTH_SHORT);
            s.f();
            return;
        }

        resultLayout.setVisibility(View.VISIBLE);

        // The adapter wraps the trackNames field itself, which is also what getTrackNames returns.
        ArrayAdapter adapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item,trackNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        trackSpinner.setAdapter(adapter);
        trackSpinner.setOnItemSelectedListener(new TrackSelectedListener(this));
        trackSpinner.setSelection(0); // trigger listener
    }

    /**
     * Static helper given the activity, using its open database, range fields and unit settings;
     * the summary map must hold Floats for distance and maxSpeed and a Long for duration, which
     * the casts unbox.
     */
    public static void showTrackSummary(StatActivity m, String name)
    {
        Map<String,Object> mm = m.trackDb.getTrackSummary(name, m.beginTime, m.endTime);

        float distance = (float) mm.get("distance");
        float maxSpeed = (float) mm.get("maxSpeed");
        long duration = (long) mm.get("duration");
        String strDistance = "";
        if("1".equals(m.distanceUnit))
        {
            // Metric choice by size: 850 becomes "850m", 5234 becomes "5.23km" and 12345 becomes
            // "12.3km", so the number of decimals shrinks as the value grows.
            if(distance<1000f)
                strDistance = m.wholeNumberFormat.format(distance)+"m";
            else if(distance<10000f)
                strDistance = m.twoDecimalFormat.format(distance/1000f)+"km";
            else
                strDistance = m.oneDecimalFormat.format(distance/1000f)+"km";
        }
        else if("2".equals(m.distanceUnit))
        {
            // With the yards option, distances under 1609.34, one mile in metres, are shown in
            // yards: 1000 times 1.0936133 gives "1094yds"; longer ones switch to miles.
            if(m.yardsAndMiles)
            {
                if(distance<1609.34f)
                    strDistance = m.wholeNumberFormat.format(distance*1.0936133f)+"yds";
                else if(distance<16093.4f)
                    strDistance = m.twoDecimalFormat.format(distance/1000f*0.621371f)+"mi";
                else
                    strDistance = m.oneDecimalFormat.format(distance/1000f*0.621371f)+"mi";
            }
            else
            {   if(distance<16093.4f)
                    strDistance = m.twoDecimalFormat.format(distance/1000f*0.621371f)+"mi";
                else
                    strDistance = m.oneDecimalFormat.format(distance/1000f*0.621371f)+"mi";
            }
        }
        else if("3".equals(m.distanceUnit))
        {
            // 18520 metres is 10 nautical miles, so two decimals are used below that and one
            // decimal above.
            if(distance<18520)
                strDistance = m.twoDecimalFormat.format(distance/1000f*0.5399568f)+"nm";
            else
                strDistance = m.oneDecimalFormat.format(distance/1000f*0.5399568f)+"nm";
        }

        ((TextView)m.findViewById(R.id.totalDistance)).setText(strDistance);
        ((TextView)m.findViewById(R.id.totalDuration)).setText(AppUtils.formatDuration(duration));
        ((TextView)m.findViewById(R.id.maxSpeed)).setText(m.formatSpeedWithUnit(maxSpeed));
        // The zero-duration case avoids dividing by zero; otherwise distance times 3600 over
        // duration is km/h when distance is in metres and duration in milliseconds, for example
        // 5000 over 1800000 gives 10.0.
        if(duration==0)
            ((TextView)m.findViewById(R.id.averageSpeed)).setText("0.0"+m.speedLabel);
        else
            ((TextView)m.findViewById(R.id.averageSpeed)).setText(
                    m.formatSpeedWithUnit(distance*3600f/duration));
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.today:
                selectTab(R.id.today);

                fromDateView.setText(defaultBeginDate());
                toDateView.setText(defaultEndDate());
                loadTracks();
                break;
            case R.id.this_month:
                selectTab(R.id.this_month);

                // Moving the current date to day 1 gives the first of this month as the start; the
                // end is tomorrow, as for the other tabs.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.DAY_OF_MONTH, 1);
                fromDateView.setText(dateFormat.format(c.getTime()));
                toDateView.setText(defaultEndDate());
                loadTracks();
                break;
            case R.id.this_year:
                selectTab(R.id.this_year);

                c = Calendar.getInstance();
                // Day 1 and month 0 give the first of January of the current year, since Calendar
                // months count from 0.
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.set(Calendar.MONTH, 0);
                fromDateView.setText(dateFormat.format(c.getTime()));
                toDateView.setText(defaultEndDate());
                loadTracks();
                break;
            // Custom range only reveals the date boxes and hides old results; nothing loads until
            // refresh is pressed.
            case R.id.user_define:
                selectTab(R.id.user_define);
                findViewById(R.id.dateSelector).setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
                break;
            case R.id.from_date:
                showDatePicker(fromDateView, fromDateView.getText().toString());
                break;
            case R.id.to_date:
                Log.d("MyTracks", "to time clicked---");
                showDatePicker(toDateView, toDateView.getText().toString());
                break;
            case R.id.refresh:
                loadTracks();
                break;
            case R.id.share:
                // The export works from the last successful loadTracks; it stops with a message
                // when that list is empty.
                int n = trackNames.size();
                if(n<1)
                {   Snackbar s = Snackbar.make(coordinatorLayout,"No Data",Snackbar.LENGTH_SHORT);
                    s.f();
                    return;
                }
                String beginDate=beginDateText, endDate=endDateText;

                File dir = new File(exportDir);
                if (!dir.exists())
                    dir.mkdir();
                // The file name carries the range text, so exporting the same range again writes
                // to the same file name.
                String fileName = exportDir + getString(R.string.app_name) + "_" + beginDate + "_" + endDate + ".csv";
                BufferedWriter writer;
                try
                {   FileWriter fstream = new FileWriter(fileName);
                    writer = new BufferedWriter(fstream);
                }
                catch (Exception e){
                    Snackbar s = Snackbar.make(coordinatorLayout,"write error",Snackbar.LENGTH_SHORT);
                    s.f();
                    return;
                }

                // Header row: an empty first cell followed by ten captions, giving eleven columns
                // to match every row written below.
                try
                {   StringBuilder line1 = new StringBuilder(500);
                    line1.append("");
                    line1.append(",");
                    line1.append(getString(2131755159));
                    line1.append(",");
                    line1.append(getString(2131755238));
                    line1.append(",");
                    line1.append(getString(2131755769));
                    line1.append(",");
                    line1.append(getString(2131755638));
                    line1.append(",");
                    line1.append(getString(2131755201));
                    line1.append(",");
                    line1.append(getString(2131755185));
                    line1.append(",");
                    line1.append(getString(2131755188));
                    line1.append(",");
                    line1.append(getString(2131755076));
                    line1.append(",");
                    line1.append(getString(2131755489));
                    line1.append(",");
                    line1.append(getString(2131755684));
                    writer.write(line1.toString());
                    writer.newLine();
                }
                catch (IOException exception) { Snackbar.make(coordinatorLayout,"write error",Snackbar.LENGTH_SHORT).f(); }

                ArrayList<Map<String,Object>> ll;
                Map<String,Object> mm;
                int j;
                float totalDistance,mxSpeed,distance;
                long duration,dr,be,en;
                String bg,ed,ts;
                StringBuilder sb1;
                for(int i=0;i<n;i++)
                {
                    ts = trackNames.get(i);
                    ll = trackDb.getRoutes(ts, beginTime, endTime);
                    // A track with no routes in the range gets only a blank line, without a title
                    // or total row.
                    if(ll.size()<1)
                    {
                        try { writer.newLine();} catch(IOException e) {}
                        continue;
                    }

                    sb1 = new StringBuilder(1000);
                    // Track names are wrapped in quotes with inner quotes doubled, so a"b is
                    // written as "a""b" and commas in names stay in one field.
                    sb1.append("\"" + ts.replace("\"", "\"\"") + "\"");
                    sb1.append(",");
                    sb1.append("");
                    sb1.append(",");
                    sb1.append("");
                    sb1.append(",");
                    sb1.append("");
                    sb1.append(",");
                    sb1.append("");
                    sb1.append(",");
                    sb1.append("");
                    sb1.append(",");
                    sb1.append("");
                    sb1.append(",");
                    sb1.append("");
                    sb1.append(",");
                    sb1.append("");
                    sb1.append(",");
                    sb1.append("");
                    sb1.append(",");
                    sb1.append("");
                    writeLine(writer, sb1.toString());

                    // Per-track accumulators restart for each track; max speed keeps the largest
                    // route maximum, and duration and distance are summed.
                    mxSpeed = 0f;         totalDistance = 0f;
                    duration = 0l;
                    for (j = 0; j < ll.size(); j++)
                    {
                        mm = ll.get(j);
                        dr = (long) mm.get("duration");
                        duration += dr;
                        distance = (float) mm.get("distance");
                        totalDistance += distance;
                        float avSpeed = (float) mm.get("averageSpeed");
                        float maxSpeed = (float) mm.get("maxSpeed");
                        if (maxSpeed > mxSpeed) mxSpeed = maxSpeed;
                        be = (long) mm.get("beginTime");
                        // The substrings below expect a 19-character value with the date in the
                        // first ten characters and the time in characters 11 to 19.
                        bg = AppUtils.formatDateTime(be, 19);
                        en = (long) mm.get("endTime");
                        ed = AppUtils.formatDateTime(en, 19);
                        // When a route starts and ends on the same day, the end column holds only
                        // the time; otherwise it keeps the full date and time.
                        if (bg.substring(0, 10).equals(ed.substring(0, 10))) ed = ed.substring(11, 19);
                        sb1 = new StringBuilder(1000);
                        sb1.append(j + 1);
                        sb1.append(",");
                        sb1.append(bg.substring(0, 10));
                        sb1.append(",");
                        sb1.append(bg.substring(11, 19));
                        sb1.append(",");
                        sb1.append(ed);
                        sb1.append(",");
                        sb1.append("\"");
                        sb1.append(String.valueOf(mm.get("routeName")).replace("\"", "\"\""));
                        sb1.append("\",");
                        sb1.append(AppUtils.formatDuration(dr));
                        sb1.append(",");
                        sb1.append("\"");
                        // Numbers are quoted because DecimalFormat follows the default locale,
                        // where the decimal separator may be a comma that would split the field.
                        sb1.append(formatDistance(distance));
                        sb1.append("\",");
                        sb1.append(distanceLabel);
                        sb1.append(",");
                        sb1.append("\"");
                        sb1.append(formatSpeed(avSpeed));
                        sb1.append("\",");
                        sb1.append("\"");
                        sb1.append(formatSpeed(maxSpeed));
                        sb1.append("\",");
                        sb1.append(speedLabel);
                        writeLine(writer, sb1.toString());
                    }

                    // The total row puts its label in the first column, leaves four empty and
                    // fills the same columns as the route rows.
                    sb1 = new StringBuilder(1000);
                    sb1.append(getString(R.string.total));
                    sb1.append(",");
                    sb1.append("");
                    sb1.append(",");
                    sb1.append("");
                    sb1.append(",");
                    sb1.append("");
                    sb1.append(",");
                    sb1.append("");
                    sb1.append(",");
                    sb1.append(AppUtils.formatDuration(duration));
                    sb1.append(",");
                    sb1.append("\"");
                    sb1.append(formatDistance(totalDistance));
                    sb1.append("\",");
                    sb1.append(distanceLabel);
                    sb1.append(",");
                    sb1.append("\"");
                    // Average speed is total distance over total duration, not the mean of route
                    // averages, with zero duration giving a formatted zero.
                    sb1.append(duration==0 ? formatSpeed(0f) : formatSpeed(totalDistance*3600f/duration));
                    sb1.append("\",");
                    sb1.append("\"");
                    sb1.append(formatSpeed(mxSpeed));
                    sb1.append("\",");
                    sb1.append(speedLabel);
                    writeLine(writer, sb1.toString());
                    try { writer.newLine();} catch(IOException e) {}
                }
                try { writer.close(); }
                catch(IOException e) { Snackbar.make(coordinatorLayout,"write error",Snackbar.LENGTH_SHORT).f(); }
                // The path is shown once the loop finishes, including when a row failed to write.
                showMessage(fileName);
                break;
        }
    }

    /**
     * Writes one CSV row and its line break; an IO error shows a message instead of stopping the
     * export, so later rows are still attempted.
     */
    public final void writeLine(BufferedWriter writer, String line)
    {
        try
        {   writer.write(line);
            writer.newLine();
        }
        catch (IOException exception)
        {
            Snackbar.make(coordinatorLayout,"write error",Snackbar.LENGTH_SHORT).f();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null check covers a destroy that happens before onCreate has assigned the database.
        if(trackDb!=null) trackDb.close();
    }

    /**
     * Opens a date picker seeded from the box's current text, or from today when that text cannot
     * be read.
     */
    public final void showDatePicker(EditText v, String str)
    {
        DatePickerFragment datePicker = new DatePickerFragment();

        int y = 0;
        int m = 0;
        int dd = 0;
        boolean parsed = false;
        if(!"".equals(str))
        {
            // Only three dash-separated integers count as parsed; for example "abc" or "2-x-3"
            // falls back to today.
            String[] d = str.split("-");
            if (d.length == 3) {
                try
                {   y = Integer.parseInt(d[0]);
                    // The picker takes a 0-based month, so "05" in the text becomes 4.
                    m = Integer.parseInt(d[1]) - 1;
                    dd = Integer.parseInt(d[2]);
                    parsed = true;
                }
                catch (Exception e) {
                }
            }
        }
        if(!parsed)
        {
            Calendar c = Calendar.getInstance();
            y = c.get(Calendar.YEAR);
            m = c.get(Calendar.MONTH);
            dd = c.get(Calendar.DAY_OF_MONTH);
        }

        Bundle args = new Bundle();
        args.putInt("year",y);
        args.putInt("month", m);
        args.putInt("day", dd);
        datePicker.setArguments(args);
        datePicker.dateView = v;
        datePicker.show(m(),"datePicker");
    }

    /**
     * Returns the activity's own list rather than a copy, so callers see any later replacement
     * made by loadTracks only by calling again.
     */
    public static ArrayList getTrackNames(StatActivity a)
    {
        return a.trackNames;
    }

    /**
     * Always two decimals and no unit suffix, since export writes the label in its own column;
     * 5234 metres gives "5.23" in km or "3.25" in miles, and an unknown unit gives a single space.
     */
    public final String formatDistance(float distance)
    {
        if("1".equals(distanceUnit))
        {
            return twoDecimalFormat.format(distance/1000f);
        }
        else if("2".equals(distanceUnit))
        {
            return twoDecimalFormat.format(distance/1000f * 0.621371f);
        }
        else if("3".equals(distanceUnit))
        {
            return twoDecimalFormat.format(distance/1000f * 0.5399568f);
        }
        return " ";
    }

    /**
     * In pace mode the value becomes minutes per unit, 60 over speed: 10 gives "6.0"; speedFactor
     * is not applied there. Speeds under 0.0001 return an empty string instead of a huge or
     * infinite pace.
     */
    public final String formatSpeed(float s)
    {
        String strSpeed = "";
        if("2".equals(speedUnit))
        {
            if(s<0.0001f)
                return "";
            strSpeed = oneDecimalFormat.format(60f/s);
        }
        else
            strSpeed = oneDecimalFormat.format(s*speedFactor);
        return strSpeed;
    }

    /**
     * Same conversion as formatSpeed with the unit label appended, except that a near-zero pace
     * returns an empty string with no label.
     */
    public final String formatSpeedWithUnit(float s)
    {
        String strSpeed = "";
        if("2".equals(speedUnit))
        {
            if(s<0.0001f)
                return "";
            strSpeed = oneDecimalFormat.format(60f/s);
        }
        else
            strSpeed = oneDecimalFormat.format(s*speedFactor);
        return strSpeed + speedLabel;
    }

    public final void showMessage(String message)
    {   Snackbar sb = Snackbar.make(coordinatorLayout,message,Snackbar.LENGTH_SHORT);
        sb.f();
    }

    public final String defaultBeginDate()
    {
        Calendar c = Calendar.getInstance();
        // Setting the day of week moves to the Sunday of the current week, which week that is
        // depending on the default locale's first weekday, so the today tab starts from that
        // Sunday.
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        return dateFormat.format(c.getTime());
    }

    public final String defaultEndDate()
    {
        Calendar c = Calendar.getInstance();
        // Tomorrow is used because loadTracks treats the end date as an exclusive midnight bound.
        c.add(Calendar.DAY_OF_YEAR,1);
        return dateFormat.format(c.getTime());
    }

    public final void selectTab(int id)
    {
        // When the tab changes, the new tab is selected before the old one is cleared, and the
        // field is updated for the next switch.
        if(selectedTabId!=id)
        {   findViewById(id).setSelected(true);
            findViewById(selectedTabId).setSelected(false);
            selectedTabId = id;
        }
        // The date boxes are visible only for the custom range tab.
        if(id!=R.id.user_define)
            findViewById(R.id.dateSelector).setVisibility(View.GONE);
        else
            findViewById(R.id.dateSelector).setVisibility(View.VISIBLE);
    }
}
