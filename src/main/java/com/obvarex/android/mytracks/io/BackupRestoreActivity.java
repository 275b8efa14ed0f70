/*
 * Each action runs in three steps: a confirm dialog, a system document picker launched through an
 * activity-result launcher, and then a BackupRestoreRunnable on a single-thread executor.
 * startCopy keeps the picked URI and closes every open database connection first. Both copy
 * methods end by posting two runnables to a main-looper handler. Restore copies into a side file,
 * checks that it opens as SQLite with a tRoute table, deletes the -wal and -shm files and renames
 * the side file over the database. The fields documentUri, succeeded and closedConnections carry
 * state from the picker result to the copy and on to the finishing steps.
 */
package com.obvarex.android.mytracks.io;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import com.obvarex.android.mytracks.MyAppCompatActivity;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.TrackUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Backs the database file up to a document the user creates, and restores it from one the user opens,
 * with the database closed meanwhile. Result codes: 14 restored, 15 restore failed, 16 backed up, 17 backup failed.
 */
public class BackupRestoreActivity extends MyAppCompatActivity {

    private TrackDatabase myDB;
    private TextView tvResult;
    private ActivityResultLauncher<Intent> backupLauncher;
    private ActivityResultLauncher<Intent> restoreLauncher;
    /**
     * One thread runs queued tasks one after another, so a second copy waits for the first.
     * shutdown in onDestroy lets a running task finish but takes no new ones.
     */
    private final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so results posted from the copy touch tvResult on the UI thread.
     */
    private Handler mHandler;
    private Uri documentUri;
    private boolean succeeded;
    /**
     * The value of TrackDatabase.openCount when the copy began, e.g. 2 if two screens had the
     * database open; reopenWithoutCaller opens that many again.
     */
    private int closedConnections;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_restore);
        setSupportActionBar(findViewById(R.id.my_toolbar));
        setStatusBarColorAndEdgeToEdge();
        mHandler = new Handler(getMainLooper());
        myDB = new TrackDatabase(this);
        tvResult = findViewById(R.id.tvBackupResult);
        // Launchers must be registered while the activity is being created, before it is started.
        // The second argument tells the shared callback which picker it is answering.
        backupLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new BackupRestoreCallback(this, 0));
        restoreLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new BackupRestoreCallback(this, 1));
        findViewById(R.id.buttonBackup).setOnClickListener(this::onBackupClick);
        findViewById(R.id.buttonRestore).setOnClickListener(this::onRestoreClick);
    }

    @Override
    public void onDestroy() {
        ioExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onBackupClick(View v) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.backup_confirm)
                .setPositiveButton(android.R.string.ok, new BackupRestoreClickListener(this, 0))
                .setNegativeButton(android.R.string.cancel, BackupRestoreActivity::ignoreDialogClick)
                .show();
    }

    private void onRestoreClick(View v) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.restore_confirm)
                .setPositiveButton(android.R.string.ok, new BackupRestoreClickListener(this, 1))
                .setNegativeButton(android.R.string.cancel, BackupRestoreActivity::ignoreDialogClick)
                .show();
    }

    /**
     * Cancel only dismisses the dialog; no picker opens and the database stays open.
     */
    public static void ignoreDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void onConfirmBackupClick(BackupRestoreActivity activity, DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/octet-stream");
        // The pattern yields 14 digits, so a backup made at 14:05:09 has a name that ends in
        // 140509.db.
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        intent.putExtra(Intent.EXTRA_TITLE, "MyTracks_backup_" + time + ".db");
        activity.backupLauncher.launch(intent);
    }

    public static void onConfirmRestoreClick(BackupRestoreActivity activity, DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any file may be picked; whether it really is a backup is tested only in
        // copyRestoredData.
        intent.setType("*/*");
        activity.restoreLauncher.launch(intent);
    }

    public static void onBackupResult(BackupRestoreActivity activity, ActivityResult result) {
        if (activity.startCopy(result)) {
            activity.tvResult.setText(R.string.backup_running);
            activity.ioExecutor.execute(new BackupRestoreRunnable(activity, 3));
        }
    }

    public static void onRestoreResult(BackupRestoreActivity activity, ActivityResult result) {
        if (activity.startCopy(result)) {
            activity.tvResult.setText(R.string.restore_running);
            activity.ioExecutor.execute(new BackupRestoreRunnable(activity, 0));
        }
    }

    // Keeps the picked document and closes the database, whoever opened it, until the copy is done.
    private boolean startCopy(ActivityResult result) {
        Intent data = result.getData();
        // A cancelled picker, or one that returns no URI, shows noFileImported and leaves the
        // database open.
        if (result.getResultCode() != RESULT_OK || data == null || data.getData() == null) {
            tvResult.setText(R.string.noFileImported);
            return false;
        }
        documentUri = data.getData();
        // The count is taken before the loop, because the loop drives openCount down to 0.
        closedConnections = TrackDatabase.openCount;
        // Closes connections held by any screen, not just this one. The loop ends only if each
        // closeDatabase call lowers TrackDatabase.openCount.
        while (TrackDatabase.openCount > 0) {
            myDB.closeDatabase();
        }
        return true;
    }

    public static void copyBackupData(BackupRestoreActivity activity) {
        File dbFile = new File(TrackDatabase.getDatabaseFilePath(activity));
        try (InputStream in = new FileInputStream(dbFile);
             OutputStream out = activity.getContentResolver().openOutputStream(activity.documentUri, "wt")) {
            copy(in, out);
            activity.succeeded = true;
        } catch (IOException | RuntimeException e) {
            Log.e("MyTracks", "backup failed", e);
            activity.succeeded = false;
        }
        // Both runnables run on the main thread in the order posted: the result text first, then
        // the finishing step.
        activity.mHandler.post(new BackupRestoreRunnable2(activity, activity.succeeded ? 0 : 1, 0));
        activity.mHandler.post(new BackupRestoreRunnable(activity, 2));
    }

    public static void copyRestoredData(BackupRestoreActivity activity) {
        String dbPath = TrackDatabase.getDatabaseFilePath(activity);
        // The copy goes to a side file first, so a failed read or a foreign file never touches the
        // live database.
        File restored = new File(dbPath + ".restoring");
        try (InputStream in = activity.getContentResolver().openInputStream(activity.documentUri);
             OutputStream out = new FileOutputStream(restored)) {
            copy(in, out);
            // a file that is not a backup of this app (no route table) fails here and leaves the data as it was
            try (SQLiteDatabase backup = SQLiteDatabase.openDatabase(restored.getPath(), null, SQLiteDatabase.OPEN_READONLY, db -> { })) {
                DatabaseUtils.queryNumEntries(backup, "tRoute");
            }
            // The old database's journal files are removed before the rename, so SQLite cannot
            // replay them onto the restored file.
            new File(dbPath + "-wal").delete();
            new File(dbPath + "-shm").delete();
            // succeeded is true only if the rename reports success.
            activity.succeeded = restored.renameTo(new File(dbPath));
        } catch (IOException | RuntimeException e) {
            Log.e("MyTracks", "restore failed", e);
            activity.succeeded = false;
        }
        // Removes the side file after a failure; after a successful rename nothing is left at this
        // path, and delete just returns false.
        restored.delete();
        activity.mHandler.post(new BackupRestoreRunnable2(activity, activity.succeeded ? 0 : 1, 1));
        activity.mHandler.post(new BackupRestoreRunnable(activity, 1));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Reads 8 KB at a time until read returns -1, writing only the count bytes that each read
        // filled.
        for (int count; (count = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, count);
        }
    }

    // the screen that started this one for a result opens the database again; started otherwise (the "backup"
    // shortcut), this one opens the connections it closed, for the screens still running
    private void reopenWithoutCaller() {
        // With a calling activity the loop does not run at all; without one and closedConnections
        // 2, openDatabase runs twice.
        for (int i = 0; getCallingActivity() == null && i < closedConnections; i++) {
            myDB.openDatabase();
        }
    }

    public static void onBackupTaskFinished(BackupRestoreActivity activity) {
        activity.reopenWithoutCaller();
        // Runs after the connections are reopened; the caller receives the code when this screen
        // finishes.
        activity.setResult(activity.succeeded ? 16 : 17);
    }

    public static void onRestoreTaskFinished(BackupRestoreActivity activity) {
        activity.reopenWithoutCaller();
        if (activity.succeeded) {
            // The flag is written only after a successful restore.
            TrackUtils.setPrefBoolean(activity, "pref_just_restored", true);
        }
        activity.setResult(activity.succeeded ? 14 : 15);
    }

    // position 0: done, otherwise failed
    public static void showBackupResult(BackupRestoreActivity activity, int position) {
        activity.tvResult.setText(position == 0 ? R.string.backup_done : R.string.backup_failed);
    }

    public static void showRestoreResult(BackupRestoreActivity activity, int position) {
        activity.tvResult.setText(position == 0 ? R.string.restore_done : R.string.restore_failed);
    }
}
