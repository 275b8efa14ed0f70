/*
 * Lists the most recent voice commands stored in the tVoiceIntent table, one row per command with
 * its date, time, prior state, split command text and result. The database is opened in onCreate,
 * and the list is rebuilt from it in each onResume. Tapping the hint or its back icon hides the
 * hint with an animated transition.
 */
package com.obvarex.android.mytracks;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;


public class VoiceListActivity extends MyAppCompatActivity {
    private TrackDatabase myDB = null;
    private Context mContext;
    private View llVoiceHint;
    private ListView lvVoice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492926);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setStatusBarColorAndEdgeToEdge();
        mContext = this;
        llVoiceHint = findViewById(R.id.llVoiceHint);
        lvVoice = (ListView) findViewById(R.id.lvVoiceList);

        myDB = new TrackDatabase(mContext);
        myDB.openDatabase();

        ((TextView) findViewById(R.id.tv_voice_list)).setText(getString(2131952930,
            getString(2131951673)));

        // The back icon and the hint panel both hide the hint in the same way.
        findViewById(R.id.iv_voice_list_back).setOnClickListener(v -> hideVoiceHintFromButton(this, v));
        findViewById(R.id.llVoiceHint).setOnClickListener(v -> hideVoiceHint(this, v));
    }

    public static void hideVoiceHint(VoiceListActivity activity, View v) {
        TransitionManager.beginDelayedTransition((ViewGroup) activity.llVoiceHint.getParent());//beginDelayedTransition 在layout变化之前调用才行
        activity.llVoiceHint.setVisibility(View.GONE);
    }

    public static void hideVoiceHintFromButton(VoiceListActivity activity, View v) {
        TransitionManager.beginDelayedTransition((ViewGroup) activity.llVoiceHint.getParent());//beginDelayedTransition 在layout变化之前调用才行
        activity.llVoiceHint.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the activity adds no menu items of its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == android.R.id.home) {//used back icon in appBar
            Log.d("MyTracks", "VoiceList :home pressed---");

            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding here refreshes the list each time the screen returns to the foreground.
        displayVoiceList();
    }

    private void displayVoiceList() {
        // Without an open database, the list is left as it was.
        if (myDB == null) return;
        if (!TrackDatabase.isDatabaseOpen()) return;
        ArrayList list = new ArrayList();

        // Reads up to 100 rows, newest first. The getters below read columns by their position in
        // this projection, so reordering it would shift them.
        Cursor cursor = TrackDatabase.database.query("tVoiceIntent", new String[]{"_id", "preState", "voiceCommand", "commandResult", "makeTime"},
            null, null, null, null, " makeTime DESC ", String.valueOf(100));

        while (cursor.moveToNext()) {
            HashMap map = new HashMap();
            String s = TrackUtils.formatTimestamp(19, cursor.getLong(4));
            String voi = cursor.getString(2);
            // Splits the command at the first underscore and keeps the underscore in the first
            // part: "abc_def" becomes "abc_" and "def". Without an underscore, i is -1, so the
            // first part is empty and the second is the whole string.
            int i = voi.indexOf("_");
            // The formatted time must be at least 19 characters long: characters 0-9 go to the
            // date column and characters 11-18 go to the time column.
            map.put("yymmdd", s.substring(0, 10));
            map.put("hhmmss", s.substring(11, 19));
            map.put("preState", cursor.getString(1));
            map.put("voiceCommand1", voi.substring(0, i + 1));
            map.put("voiceCommand2", voi.substring(i + 1));
            map.put("commandResult", cursor.getString(3));
            list.add(map);
        }
        cursor.close();

        // The "from" keys and the "to" view ids are matched by position, so both arrays must stay
        // in the same order.
        SimpleAdapter adapter = new SimpleAdapter(mContext, list,
            2131493081,
            new String[]{"yymmdd", "hhmmss", "preState", "voiceCommand1", "voiceCommand2", "commandResult"},
            new int[]{R.id.tv_voicelist_yymmdd, R.id.tv_voicelist_hhmmss, R.id.tv_voicelist_prestate,
                R.id.tv_voicelist_command1, R.id.tv_voicelist_command2, R.id.tv_voicelist_result});
        lvVoice.setAdapter(adapter);
    }
}
