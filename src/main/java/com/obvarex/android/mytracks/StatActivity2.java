/*
 * Shows track statistics from TrackDatabase, grouped by day, week, month or year for one route
 * type at a time, and can export the grouped statistics of every route type to a CSV file.
 * onCreate opens the database, wires the period buttons, reads the unit preference and fills the
 * route type spinner. Picking a spinner entry or a period button runs doStat, which queries the
 * grouped rows, binds them to a StatTimeLineAdapter and then posts a message that clicks the first
 * row so onStatItemClick fills the detail fields. Export goes from doExport to a system
 * create-document picker, whose result callback writes a header and then one section per route
 * type. All of these paths share the selected tab id, the selected spinner position, the two
 * parallel route type lists and the grouping condition.
 */
package com.obvarex.android.mytracks;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;


/**
 * Implements View.OnClickListener so that the four period buttons and the export and upload
 * buttons all reach onClick.
 */
public class StatActivity2 extends MyAppCompatActivity implements View.OnClickListener
{
    /**
     * Opened once in onCreate; it supplies the spinner's route types and every grouped statistics
     * query, both on screen and in export.
     */
    private TrackDatabase myDB;
    /**
     * Bound to the main looper, so queued messages run on the UI thread after the current work,
     * such as setting a new adapter, has finished.
     */
    private Handler mHandler;
    private FirebaseAnalytics mFirebaseAnalytics;

    private ConstraintLayout constraintLayout;
    private Spinner spRouteType;
    private ListView lvStat;
    private LinearLayout llDetails;

    /**
     * Holds the resource id of the highlighted period button; doStat, onStatItemClick, doExport
     * and writeHeader all branch on it.
     */
    private int iSelectedTabId;

    /**
     * onCreate seeds "week", but doStat always overwrites it with daily, weekly, monthly or yearly
     * before querying, and export reuses whatever doStat last set.
     */
    private String strGroupCondition; //daily,weekly,monthly,yearly...

    /**
     * Parallel to listRouteTypeString: index i of the string list is the label for value i, and
     * the spinner position indexes both.
     */
    private ArrayList<Integer> listRouteTypeValue;
    private ArrayList<String> listRouteTypeString;
    private int iSelectedRouteTypePosition;

    /**
     * Rows of the current query with keys yearMonth, tracks, duration, distance and maxSpeed;
     * onStatItemClick reads them by list position, so it must match the adapter's data.
     */
    private ArrayList<HashMap<String, Object>> listStat;
    private StatTimeLineAdapter adapter;

    private String strSelectedRouteType;

    /**
     * Preference code "1", "2" or "3"; strDistanceUnit and strSpeedUnit are the labels derived
     * from it in setDistanceUnitAndSpeedUnit.
     */
    private String strDistanceUnitValue;
    private String strDistanceUnit;
    private String strSpeedUnit;
    /**
     * Set to false in setDistanceUnitAndSpeedUnit and passed unchanged to every formatSpeed call.
     */
    private boolean isPace;

    private final int MSG_CLICK_FIRST_ITEM=111;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stat_content);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar= getSupportActionBar();
        // Throws NullPointerException at this point if the theme gives no action bar, before any
        // other setup runs.
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        try {
            // Uses the manifest label of this activity as the title when it has one; a missing
            // entry is ignored and the default title stays.
            final ActivityInfo info = getPackageManager().getActivityInfo(this.getComponentName(), 0);
            if (info.labelRes != 0) {
                getSupportActionBar().setTitle(info.labelRes);
            }
        }
        catch (final PackageManager.NameNotFoundException e) {
            // No info for current activity
        }

        setStatusBarColorAndEdgeToEdge();
        // Returning true marks every message as handled, so Handler.handleMessage is not called
        // after this callback.
        mHandler = new Handler(getMainLooper(), msg -> {
            handleMessage(msg);
            return true;
        });

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        myDB=new TrackDatabase(this);
        myDB.openDatabase();

        // registerForActivityResult has to run before the activity is started, which is why the
        // launcher is registered here in onCreate.
        initActivityResultLauncher();

        constraintLayout = (ConstraintLayout)findViewById(R.id.constraintLayoutStat);
        llDetails = (LinearLayout) findViewById(R.id.llDetails);
        spRouteType=(Spinner) findViewById(R.id.spRouteType);
        lvStat=(ListView)findViewById(R.id.lvStat);

        findViewById(R.id.btnDay).setOnClickListener(this);
        findViewById(R.id.btnWeek).setOnClickListener(this);
        findViewById(R.id.btnMonth).setOnClickListener(this);
        findViewById(R.id.btnYear).setOnClickListener(this);

        findViewById(R.id.btnExport).setOnClickListener(this);
        findViewById(R.id.btnUpload).setOnClickListener(this);

        // Units have to be set before the first detail display, because onStatItemClick formats
        // distance and speed with them.
        setDistanceUnitAndSpeedUnit();

        // Week is the default period, and its button is shown selected to match iSelectedTabId.
        strGroupCondition="week"; //默认是以周统计
        iSelectedTabId=R.id.btnWeek;
        findViewById(iSelectedTabId).setSelected(true); //tab高亮

        // Needs llDetails, spRouteType and constraintLayout already looked up, because it may hide
        // the details or show a snackbar.
        fillRouteTypeSpinner();

        lvStat.setOnItemClickListener(this::onStatItemClick);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        logFirebaseAnalytics("resume_stat");
    }

    private void logFirebaseAnalytics(String event)
    {
        Bundle bundle=new Bundle();
        // Each event carries the device id from TrackUtils and the current time in milliseconds.
        bundle.putString("aid", TrackUtils.getDeviceIdHex(this));
        bundle.putLong("time", System.currentTimeMillis());
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    private void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case  MSG_CLICK_FIRST_ITEM:
                // Simulates a tap on row 0 so its details appear; getChildAt(0) is the first
                // visible child view, which after a fresh adapter is row 0.
                lvStat.performItemClick(lvStat.getChildAt(0),0,lvStat.getItemIdAtPosition(0));
                // PerformItemClick(AdapterView<?> parent, View view, int position, long id); DOC:Parameters:view The view within the AdapterView that was clicked (this will be a view provided by the adapter)
                break;
            default:
                // Any other message id is only logged.
                Log.d("MyTracks", "Unhandled message: " + msg.what);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow closes this screen instead of navigating elsewhere.
        if(item.getItemId()==android.R.id.home)
        {
            Log.d("MyTracks","Stat2:home pressed---");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

//---------设置初始的RouteType---------
    private void fillRouteTypeSpinner()
    {
        // The database returns the route type values that have statistics; these decide the
        // spinner entries and which types are exported.
        listRouteTypeValue = myDB.getStatRouteType();
        // With no route types the details are hidden and the spinner gets no adapter or listener,
        // so doStat is never triggered from it.
        if(listRouteTypeValue.isEmpty()==true)
        {
            showMessageOnSnackbar( "No Route Type.");//
            llDetails.setVisibility(View.GONE);
            return;
        }
        llDetails.setVisibility(View.VISIBLE);
        String[] arrRouteType=this.getResources().getStringArray(R.array.route_type_icons);//
        listRouteTypeString=new ArrayList<>();
        for(int i:listRouteTypeValue) {
            // mapActivityIcon turns each stored route type value into an index of the
            // route_type_icons string array, which supplies the label.
            listRouteTypeString.add(arrRouteType[TrackUtils.mapActivityIcon(i)]);
        }
        //将可选择的数据绑定到spinner控件
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item, listRouteTypeString);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spRouteType.setAdapter(adapter);
        //添加事件Spinner事件监听
        spRouteType.setOnItemSelectedListener(new StatActivity2.SpinnerSelectionListener());
        //设置默认值
        spRouteType.setSelection(0);
        iSelectedRouteTypePosition=0;
    }

//---------RouteType选择变化的事件监听---------
    private class SpinnerSelectionListener implements android.widget.AdapterView.OnItemSelectedListener
    {
            /**
             * Stores the position and label, then reruns the statistics for the same period with
             * the new route type.
             */
            public void onItemSelected(AdapterView<?> parent,View arg1, int position, long id)
            {
            iSelectedRouteTypePosition=position;
            strSelectedRouteType=listRouteTypeString.get(position);
            doStat();
            }

            public void onNothingSelected(AdapterView<?> parent)
            {
            //原本没有选择，所以不必理会
            }
    }

    /**
     * Maps the selected tab to a grouping keyword; for example, the week button gives "weekly". It
     * then reloads the list and selects the first row.
     */
    private void doStat() //统计
    {   strGroupCondition="";
        if(iSelectedTabId==R.id.btnDay)
        {
            strGroupCondition="daily";
        }
        else if(iSelectedTabId==R.id.btnWeek)
        {
            strGroupCondition="weekly";
        }
        else if(iSelectedTabId==R.id.btnMonth)
        {
            strGroupCondition="monthly";
        }
        else if(iSelectedTabId==R.id.btnYear)
        {
            strGroupCondition="yearly";
        }
        //获取所选的活动类型的值：
        if(listRouteTypeValue.isEmpty()==true) return;
        int intRouteType=listRouteTypeValue.get(iSelectedRouteTypePosition);
        listStat=myDB.getGroupedStatistics(intRouteType,strGroupCondition);
        // A route type with no grouped rows hides the details and leaves the previous adapter on
        // the list.
        if(listStat.isEmpty()==true)
        {
            showMessageOnSnackbar( "No route");//没有统计项目（有可能是某个项目无效）
            llDetails.setVisibility(View.GONE);//隐藏详细数据
            return;
        }
        llDetails.setVisibility(View.VISIBLE);
        // A fresh adapter is built on every run, so any row highlight from the previous one is
        // dropped.
        adapter=new StatTimeLineAdapter(this,listStat,strGroupCondition,
                false);
        lvStat.setAdapter(adapter);
        // Queued instead of clicking directly, so the click runs after the ListView has handled
        // its new adapter.
        mHandler.sendEmptyMessage(MSG_CLICK_FIRST_ITEM);//自动展示第一条的详细内容
    }

    @Override
    public void onClick(View v)
    {
        // Export and upload start the same CSV export.
        int id=v.getId();
        if(id==R.id.btnExport||id==R.id.btnUpload)
        {
            doExport();return;
        }
        //设置tab的切换，在doStat()中获取到当前TAB的信息-strGroupCondition
        if(id==R.id.btnDay)
        {
            setSelected(R.id.btnDay);//应经选择了日统计，重新更新数据
            doStat();return;
        }
        if(id==R.id.btnWeek)
        {
            setSelected(R.id.btnWeek);//应经选择了周统计，重新更新数据
            doStat();return;
        }
        if(id==R.id.btnMonth)
        {
            setSelected(R.id.btnMonth);//应经选择了月统计，重新更新数据
            doStat();return;
        }
        if(id==R.id.btnYear)
        {
            setSelected(R.id.btnYear);//应经选择了年统计，重新更新数据
            doStat();return;
        }
    }

    /**
     * Clicking the tab that is already selected leaves the highlight unchanged, but onClick still
     * reruns doStat.
     */
    private void setSelected(int id)//设置TAB的选择状态
    {
        if(iSelectedTabId!=id)
        {
            findViewById(id).setSelected(true);
            findViewById(iSelectedTabId).setSelected(false);
            iSelectedTabId=id;
        }
    }

    /**
     * Marks the row in the adapter for highlighting, then reads the row map, using zero for any
     * missing number. Average speed is distance*3600/duration: with distance 10000 and duration
     * 3600000 it gives 10. When duration is under 1000 both speed fields show "-", which also
     * avoids dividing by zero.
     */
    private void onStatItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        adapter.selectedIndex=position;
        adapter.notifyDataSetChanged();

        final HashMap<String, Object> mapDay = listStat.get(position);
        final String yearmonth=(String)mapDay.get("yearMonth");
        Integer i = (Integer) mapDay.get("tracks");
        final int tracks= (i != null) ? i : 0;
        Long l = (Long) mapDay.get("duration");
        final long duration= (l != null) ? l : 0;
        Float f = (Float) mapDay.get("distance");
        final Float distance= (f != null) ? f : 0;
        f = (Float) mapDay.get("maxSpeed");
        final Float maxSpeed= (f != null) ? f : 0;
        // For a day, a value shaped like YYYY-MM-DD gives YYYY from substring(0,4) and MM-DD from
        // substring(5). Week and month values split on "-": exactly two parts fill month and year,
        // and anything else goes whole into the year field.
        if(iSelectedTabId==R.id.btnDay)
        {
            ((TextView) findViewById(R.id.mMonth)).setText(yearmonth.substring(5));
            ((TextView) findViewById(R.id.mYear)).setText(yearmonth.substring(0,4));
        }
        else if(iSelectedTabId==R.id.btnWeek)
        {
            //判断周，的起始月或者结束月。
            final String[] sDate=yearmonth.split("-");
            // Only an exact two-part value is split; any other shape shows an empty month.
            if(sDate.length==2)
            {
                ((TextView) findViewById(R.id.mMonth)).setText(sDate[1]);
                ((TextView) findViewById(R.id.mYear)).setText(sDate[0]);
            }
            else
            {
                ((TextView) findViewById(R.id.mMonth)).setText("");
                ((TextView) findViewById(R.id.mYear)).setText(yearmonth);
            }
        }
        else if(iSelectedTabId==R.id.btnMonth)
        {
            // Uses the same two-part split rule as the week branch.
            final String[] sDate=yearmonth.split("-");
            if(sDate.length==2)
            {
                ((TextView) findViewById(R.id.mMonth)).setText(sDate[1]);
                ((TextView) findViewById(R.id.mYear)).setText(sDate[0]);
            }
            else
            {
                ((TextView) findViewById(R.id.mMonth)).setText("");
                ((TextView) findViewById(R.id.mYear)).setText(yearmonth);
            }
        }
        else if(iSelectedTabId==R.id.btnYear)
        {
            ((TextView) findViewById(R.id.mMonth)).setText("");
            ((TextView) findViewById(R.id.mYear)).setText(yearmonth);
        }

        ((TextView) findViewById(R.id.mTracks)).setText(String.valueOf(tracks));
        ((TextView) findViewById(R.id.mDistance)).setText(TrackUtils.formatDistance( distance,strDistanceUnitValue,true ));
        ((TextView) findViewById(R.id.mDuration)).setText(TrackUtils.formatDuration( duration ));
        ((TextView) findViewById(R.id.mAspeed)).setText((duration<1000)?"-":TrackUtils.formatSpeed(distance*3600F/duration,	strDistanceUnitValue,isPace,true));//避免duration为0

        ((TextView) findViewById(R.id.mMspeed)).setText((duration<1000)?"-":TrackUtils.formatSpeed(maxSpeed, strDistanceUnitValue,isPace, true));
        }

    //导出数据 Export Logics
 //----
    private void doExport()
    {
        // Uses the spinner label list as the sign that there are route types to export.
        if(listRouteTypeString.isEmpty()==true)
        {
            showMessageOnSnackbar( "No Data");
            return;
        }
        // Builds a suggested name such as MyTracks-weekly-report-, then a yyyyMMdd-HHmmss
        // timestamp, then .csv, formatted with Locale.US so the digits are ASCII.
        String tabName="";
        if(iSelectedTabId==R.id.btnDay) tabName="daily-report-";
        else if(iSelectedTabId==R.id.btnWeek) tabName="weekly-report-";
        else if(iSelectedTabId==R.id.btnMonth) tabName="monthly-report-";
        else if(iSelectedTabId==R.id.btnYear) tabName="yearly-report-";
        String fileName="MyTracks-"+tabName+
                new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(System.currentTimeMillis())
                +".csv";
        createFileThenExport(fileName);//创建文件之后导出
    }

    /**
     * Registered in initActivityResultLauncher and launched from createFileThenExport; the file
     * writing happens in its callback.
     */
    private ActivityResultLauncher<Intent> createFileLauncher;

    /**
     * The callback runs when the picker returns. It writes nothing if the user cancels or no
     * document URI comes back.
     */
    private void initActivityResultLauncher(){
        //-----
        createFileLauncher=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) ->
        { // result callback implementation
                Intent intent=result.getData();
                int resultCode=result.getResultCode();
                if(intent!=null&&resultCode==RESULT_OK)
                {
                    Uri uri=intent.getData();
                    if(uri!=null)
                    {
                        PrintWriter fpw=null;
                        try
                        {
                            // If the output stream cannot be opened, a snackbar is shown here, and
                            // the null check below shows one again and stops.
                            OutputStream oss=getContentResolver().openOutputStream(uri);//可以将byte传输到文件中
                            fpw=new PrintWriter(oss);
                        } catch (FileNotFoundException e) {
                            showMessageOnSnackbar(getString( R.string.can_not_open_write_file ));
                            Log.e("MyTracks", "FileNotFoundException:", e);
                        }
                        if(fpw==null)
                        {
                            showMessageOnSnackbar(getString( R.string.can_not_open_write_file ));
                            return;
                        }
                        // Writes the header, then one section per route type, keeping the label
                        // index i in step with the value list.
                        writeHeader(fpw);//Header
                        //插入类型数据
                        int i=0;
                        for (int routeType:listRouteTypeValue)
                        {
                            String routeTypeString=listRouteTypeString.get(i);
                            i++;
                            doExportByRouteType(routeType,routeTypeString,fpw);
                        }
                        // Closing flushes the buffered PrintWriter; without it the file could end
                        // up short.
                        closeWriter(fpw);
                        showMessageOnSnackbar( "Finished.");
                    }
                }
        });
    }

    private void createFileThenExport(String fileName)
    {
        // Lets the user pick where to create the document; EXTRA_TITLE only suggests the name, and
        // any MIME type is accepted.
        final Intent intent=new Intent(Intent.ACTION_CREATE_DOCUMENT);//ACT-CREATE-根据Mime类型创建一份新的文档
        intent.addCategory(Intent.CATEGORY_OPENABLE);//文件包含数据并能通过ContentResolver.openFileDescriptor方法打开
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE,fileName);//文件名
        // EXTRA_INITIAL_URI exists from API 26, so older devices open the picker at its default
        // place.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) { //26
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download"));//
        }
        // Returns at once; the outcome arrives later in the launcher's callback.
        createFileLauncher.launch(intent);//回调：ActivityResultCallback
    }

 //----
    private void doExportByRouteType(int routeType,String strRouteType,PrintWriter fpw)
    {
        // Each route type is queried again with the grouping of the last doStat, so the export
        // follows the period on screen for every type.
        ArrayList<HashMap<String, Object>> listHistory = myDB.getGroupedStatistics(routeType, strGroupCondition);
        if(listHistory.isEmpty()==true)
            return;
        // Running totals for the summary line that closes this route type's section.
        int i=0;int tracks;
        String yearMonth;
        long duration,overallDuration=0;
        float distance,maxSpeed,overallDistance=0,overallMaxSpeed=0;//总体数据
        int overallTracks=0;
        // i numbers the rows from 1 within each route type.
        for(Map<String, Object> map:listHistory)
        {
            i++;
            Integer integer = (Integer)map.get("tracks");
            tracks=integer!=null?integer:0;//0;
            overallTracks+=tracks;

            yearMonth =(String)map.get("yearMonth");

            Long l = (Long)map.get("duration");
            duration=l!=null?l:0;
            overallDuration+=duration;
            Float f = (Float)map.get("distance");
            distance=f!=null?f:0;
            overallDistance+=distance;
            f = (Float)map.get("maxSpeed");
            maxSpeed=f!=null?f:0;
            // The overall maximum is the largest row maximum, not a sum.
            if(maxSpeed>overallMaxSpeed) overallMaxSpeed=maxSpeed;

            //将每一条数据，以行内容写入文件中--
            String str=""+i+","+ yearMonth +","+ strRouteType +","+
                    tracks +",\""+
                    TrackUtils.formatDistanceNumber(strDistanceUnitValue, distance) +"\","+
                    strDistanceUnit +","+
                    TrackUtils.formatDuration( duration )	+","+
                    "\""+((duration==0)?"-":TrackUtils.formatSpeed(distance*3600F/duration,	strDistanceUnitValue,isPace,	false))+"\",\""+
                    TrackUtils.formatSpeed(maxSpeed, strDistanceUnitValue,isPace, false)+"\","+
                    strSpeedUnit;
            // Columns match the header: row number, period, activity, count, distance, unit,
            // duration, average speed, max speed and speed unit. The formatted numbers are quoted
            // so any comma inside one stays in one CSV field. Here a zero duration, not one under
            // 1000, gives "-".
            writeALine(fpw,str);
        }
//将总和插入此类型的最后一行
        String str=getString( R.string.overall )+", ,"+strRouteType+","+
                overallTracks+",\""+
                TrackUtils.formatDistanceNumber(strDistanceUnitValue, overallDistance)+"\","+
                strDistanceUnit+","+
                TrackUtils.formatDuration( overallDuration)+","+
                "\""+((overallDuration==0)?"-":TrackUtils.formatSpeed(overallDistance*3600F/ overallDuration,	strDistanceUnitValue, isPace,false))+"\",\""+
                TrackUtils.formatSpeed(overallMaxSpeed, strDistanceUnitValue,isPace, false)+"\","+
                strSpeedUnit;
        // The summary row puts the overall label in the first column and leaves the period blank;
        // the empty line after it separates route types.
        writeALine(fpw,str);
        writeALine(fpw,"");
    }

    //导出的表头
    private void writeHeader(PrintWriter fpw)
    {
        // Names the period column after the selected tab.
        String tabName="";
        if(iSelectedTabId==R.id.btnDay) tabName=getString( R.string.day );
        else if(iSelectedTabId==R.id.btnWeek) tabName=getString( R.string.week );
        else if(iSelectedTabId==R.id.btnMonth) tabName=getString( R.string.month );
        else if(iSelectedTabId==R.id.btnYear) tabName=getString( R.string.year );
        try
        {
            // The leading comma leaves the row-number column unlabeled.
            fpw.println(","+ tabName +","+
                    getString( R.string.activity )+","+getString( R.string.count )+","+
                    getString( R.string.distance )+","+getString( R.string.unit )+","+
                    getString( R.string.duration )+","+getString( R.string.avgSpeed )+","+
                    getString( R.string.maxSpeed )+","+getString( R.string.speedUnit ));
        }
        catch (RuntimeException e)
        {
            showMessageOnSnackbar(  "write error-2");
        }
    }

    //写入文件中，一行数据的操作
    private void writeALine(PrintWriter fpw,String str)
    {
        // PrintWriter does not throw IOException on write failure, so this catch only covers
        // runtime exceptions.
        try
        {
            fpw.println(str);
        }
        catch (RuntimeException e)
        {
            showMessageOnSnackbar(  "write error-3");
        }
    }

    //写入文件，close
    private void closeWriter(PrintWriter fpw)
    {
        if(fpw!=null)
        {
            try
            {
                // Also flushes the buffer, so any pending output is written here.
                fpw.close();
            }
            catch (RuntimeException e)
            {
                showMessageOnSnackbar("write error when closing.");
            }
        }

    }
    /**
     * Handles request code 122 in the same way as the launcher callback: it writes the header,
     * then each route type, then closes the file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("MyTracks","SA2:onActivityResult---");
        // Any other request code, or a result that is not RESULT_OK, is passed to the superclass
        // only.
        if (requestCode == 122&&resultCode==RESULT_OK)
        {
            if (intent==null) return;
            Uri uri = intent.getData();
            if(uri==null) return;
            //创建Writer
            PrintWriter fpw=null;
            try
            {
                OutputStream oss = getContentResolver().openOutputStream(uri);//可以将byte传输到文件中
                fpw = new PrintWriter(oss);
            } catch (FileNotFoundException e) {
                showMessageOnSnackbar(getString( R.string.can_not_open_write_file ));
                Log.e("MyTracks", "FileNotFoundException:", e);
            }
            if(fpw==null)
            {
                showMessageOnSnackbar(getString( R.string.can_not_open_write_file ));
                return;
            }
            writeHeader(fpw);//Header
            //插入类型数据
            String routeType;
            // Indexes both parallel lists with the same i, so each value is exported with its own
            // label.
            for(int i=0;i<listRouteTypeValue.size();i++)
            {
                routeType=listRouteTypeString.get(i);
                doExportByRouteType(listRouteTypeValue.get(i),routeType,fpw);
            }
            closeWriter(fpw);
            showMessageOnSnackbar( "Finished.");
        }

    }

    private void setDistanceUnitAndSpeedUnit()
    {
        final Uri externalImagesUri = TrackUtils.externalImagesUri;
        // Defaults to "1", which keeps kilometers and km/h.
        strDistanceUnitValue= PreferenceManager.getDefaultSharedPreferences(this).
                getString("pref_distance_unit", "1");
        isPace=false;
        Log.d("MyTracks","RLA:DistanceUnitValue="+ strDistanceUnitValue);
        strDistanceUnit=" km";
        // "2" selects miles and mph, "3" selects nautical miles and knots; any other code stays
        // metric. The labels begin with a space because they are appended to numbers.
        if("2".equals(strDistanceUnitValue))
        {
            strDistanceUnit=" mi";
        }
        else  if("3".equals(strDistanceUnitValue))
        {
            strDistanceUnit=" nm";
        }
        strSpeedUnit=" km/h";
        if("2".equals(strDistanceUnitValue))
        {
            strSpeedUnit=" mph";
        }
        else  if("3".equals(strDistanceUnitValue))
        {
            strSpeedUnit=" kn";
        }
    }

    //Snackbar
    private void showMessageOnSnackbar(String message)
    {
        // Anchored to constraintLayout, so it can only be called after onCreate has looked up that
        // view.
        Snackbar.make(constraintLayout, message,Snackbar.LENGTH_SHORT).show();
    }
}
