/*
 * Runs backup and restore through BackupRestoreActivity with a document picker answered by the
 * test. Each run clicks a button, confirms the dialog, checks the picker's action, hands back a
 * file Uri and waits for the result text. Setup opens the database through IoTestSupport and adds
 * one route named Kept, which later counts look for. The tests compare the backup byte for byte
 * with the database file, and check result codes and the pref_just_restored flag. They also show
 * that a shortcut launch leaves the database open, and that a non-database file or a missing one
 * leaves the rows as they were.
 */
package com.obvarex.android.mytracks.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.main.MainActivity5;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreActivityTest extends IoTestSupport {

    @Before
    public void setUp() {
        openDatabase();
        TrackDatabase.execSQL("insert into tRoute (routeName, beginTime, endTime) values ('Kept', 1000000, 2000000)");
    }

    @After
    public void tearDown() {
        closeDatabase();
    }

    /**
     * One operation from start to finish: button, positive dialog button, idle so the picker is
     * requested, then the picker result carrying the document's Uri. The wait holds until the
     * result text equals done, which may also be a failure text.
     */
    private void run(BackupRestoreActivity activity, int button, String action, File document, String done) throws Exception {
        activity.findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
        TextView result = activity.findViewById(R.id.tvBackupResult);
        waitFor(() -> result.getText().toString().equals(done));
    }

    @Test
    public void backupThenRestoreBringsTheRowsBack() throws Exception {
        BackupRestoreActivity activity = Robolectric.buildActivity(BackupRestoreActivity.class, new Intent()).setup().get();
        // With MainActivity5 set as caller, backup ends with result code 16 and a closed database,
        // unlike the shortcut launch in the next test.
        shadowOf(activity).setCallingActivity(new ComponentName(context, MainActivity5.class));
        File backup = new File(context.getCacheDir(), "backup.db");
        run(activity, R.id.buttonBackup, Intent.ACTION_CREATE_DOCUMENT, backup, activity.getString(R.string.backup_done));
        assertEquals(16, shadowOf(activity).getResultCode());
        assertTrue(!TrackDatabase.isDatabaseOpen());
        File dbFile = new File(TrackDatabase.getDatabaseFilePath(context));
        // The backup must be an exact copy of the database file.
        assertArrayEquals(Files.readAllBytes(dbFile.toPath()), Files.readAllBytes(backup.toPath()));

        // The rows are deleted with the database briefly reopened and then closed again, so
        // restore starts from a closed database without the Kept route.
        db.openDatabase();
        TrackDatabase.execSQL("delete from tRoute");
        db.closeDatabase();

        run(activity, R.id.buttonRestore, Intent.ACTION_OPEN_DOCUMENT, backup, activity.getString(R.string.restore_done));
        // Restore ends with result code 14 and sets pref_just_restored; after reopening, Kept is
        // back.
        assertEquals(14, shadowOf(activity).getResultCode());
        assertTrue(TrackUtils.getPrefBoolean(context, "pref_just_restored", false));
        db.openDatabase();
        assertEquals(1, count("select count(*) from tRoute where routeName = 'Kept'"));
    }

    @Test
    public void fromTheShortcutBackupLeavesTheDatabaseOpenAndAFileNotABackupIsNotRestored() throws Exception {
        // An ACTION_VIEW intent naming the activity stands for the shortcut launch. Here backup
        // leaves the database open, so count works without reopening it.
        BackupRestoreActivity activity = Robolectric.buildActivity(BackupRestoreActivity.class,
                new Intent(Intent.ACTION_VIEW).setClass(context, BackupRestoreActivity.class)).setup().get();
        run(activity, R.id.buttonBackup, Intent.ACTION_CREATE_DOCUMENT, new File(context.getCacheDir(), "backup.db"),
                activity.getString(R.string.backup_done));
        assertEquals(1, count("select count(*) from tRoute"));

        // A plain text file is offered as the restore document; restore reports failure and Kept
        // remains.
        run(activity, R.id.buttonRestore, Intent.ACTION_OPEN_DOCUMENT, writeFile("notes.txt", "shopping: milk, bread"),
                activity.getString(R.string.restore_failed));
        assertEquals(1, count("select count(*) from tRoute where routeName = 'Kept'"));
    }

    @Test
    public void restoreFromAMissingDocumentFails() throws Exception {
        BackupRestoreActivity activity = Robolectric.buildActivity(BackupRestoreActivity.class, new Intent()).setup().get();
        // none.db is never created, so the picker returns a Uri to a file that does not exist. The
        // run ends with result code 15, the flag unset and the rows intact.
        run(activity, R.id.buttonRestore, Intent.ACTION_OPEN_DOCUMENT, new File(context.getCacheDir(), "none.db"),
                activity.getString(R.string.restore_failed));
        assertEquals(15, shadowOf(activity).getResultCode());
        assertTrue(!TrackUtils.getPrefBoolean(context, "pref_just_restored", false));
        db.openDatabase();
        assertEquals(1, count("select count(*) from tRoute"));
    }
}
