/*
 * Writes rows into tVoiceIntent, opens VoiceListActivity and checks its adapter, where the newest
 * command comes first. Each command is split into two fields at its last underscore, and the
 * logged time is split into date and time strings. Setup clears the static connection state and
 * opens the database so the rows can be inserted before the screen is built.
 */
package com.obvarex.android.mytracks;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VoiceListActivityTest {
    private TrackDatabase db;

    @Before
    public void open() {
        TrackDatabase.openCount = 0;
        TrackDatabase.database = null;
        DatabaseHelper.instance = null;
        db = new TrackDatabase(RuntimeEnvironment.getApplication());
        db.openDatabase();
        // nothing in the app writes the voice log: the test puts rows in it
    }

    @After
    public void close() {
        // the screen keeps its own opening of the database
        while (TrackDatabase.openCount > 0) db.closeDatabase();
        DatabaseHelper.instance = null;
    }

    /**
     * Every row shares the same prior state and result, so only command and time tell rows apart.
     */
    private static void logCommand(String command, long time) {
        ContentValues row = new ContentValues();
        row.put("preState", "recording");
        row.put("voiceCommand", command);
        row.put("commandResult", "done");
        row.put("makeTime", time);
        TrackDatabase.database.insert("tVoiceIntent", null, row);
    }

    @Test
    public void listsTheNewestCommandsFirstSplitAtTheUnderscore() {
        long t = 1_700_000_000_000L;
        // Two commands one minute apart, so their order in the list depends on time alone.
        logCommand("pause_recording", t);
        logCommand("stop", t + 60_000L);

        VoiceListActivity activity = Robolectric.buildActivity(VoiceListActivity.class).setup().get();
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.lvVoiceList)).getAdapter();
        assertEquals(2, adapter.getCount());
        Map<?, ?> newest = (Map<?, ?>) adapter.getItem(0);
        // "stop" has no underscore: the first field is empty and the whole command goes to the
        // second. "pause_recording" keeps the underscore in its first part.
        assertEquals("", newest.get("voiceCommand1"));
        assertEquals("stop", newest.get("voiceCommand2"));
        Map<?, ?> older = (Map<?, ?>) adapter.getItem(1);
        // The row's date and time equal the first 10 characters and the characters 11 to 18 of the
        // 19-character stamp. The character at index 10 separates them.
        String stamp = TrackUtils.formatTimestamp(19, t);
        assertEquals(stamp.substring(0, 10), older.get("yymmdd"));
        assertEquals(stamp.substring(11, 19), older.get("hhmmss"));
        assertEquals("pause_", older.get("voiceCommand1"));
        assertEquals("recording", older.get("voiceCommand2"));
        assertEquals("done", older.get("commandResult"));

        // The back icon hides the hint panel.
        activity.findViewById(R.id.iv_voice_list_back).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.llVoiceHint).getVisibility());
    }
}
