/*
 * Lets the user pick one or more files with the system content picker and imports each into the
 * track database according to its extension: .gpx, .kml or .kmz. The picker result arrives through
 * a launcher registered in onCreate. processSelectedFiles then runs the imports on a short-lived
 * background thread, one file after another. Progress and result lines are posted as message code
 * 155 to a main-looper handler, and handleMessage appends each one to the second hint view. The
 * flag errorImportingFileType is written by handleImportingUri and read by the counting loop right
 * after each call.
 */
package com.obvarex.android.mytracks.io;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obvarex.android.mytracks.AdLoadListener;
import com.obvarex.android.mytracks.InterstitialAdManager;
import com.obvarex.android.mytracks.ProgressActivity;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.TrackUtils;

import gpx.GpxImportTask;
import app.misc.KmlReader;
import files.FileUtils;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ImportActivity extends ProgressActivity implements View.OnClickListener {

    private Context mContext;
    private Handler mHandler;
    /**
     * Set by handleImportingUri for the file just handled. It is true when the path could not be
     * resolved or the extension is not supported, and the caller reads it at once to decide
     * whether to count the file.
     */
    private boolean errorImportingFileType;
    private TextView tvHint1, tvHint2, tvHint3;
    /**
     * Holds the text of the second hint. Each status line is appended with a newline and the whole
     * string is set again. It is cleared when a new pick starts.
     */
    private String strHint2 = "";
    private ActivityResultLauncher selectFileLauncher;
    private Button btnSendMail;
    private AdView mAdView;
    /**
     * False when the user has ad-free access; the banner is then hidden and never loaded, paused
     * or resumed.
     */
    private boolean isBannerAdPermitable;
    /**
     * Null unless the free trial has expired; when set, an interstitial is shown as the activity
     * finishes.
     */
    private InterstitialAdManager mInterstitialAd;
    private TrackDatabase myDB;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);
        mContext = this;
        // Every message on the main looper goes to handleMessage, and returning true marks it as
        // handled. Background work reaches this handler through sendMessageToShow.
        mHandler = new Handler(getMainLooper(), msg -> {
            handleMessage(msg);
            return true;
        });

        androidx.appcompat.widget.Toolbar myToolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        setStatusBarColorAndEdgeToEdge();


        myDB = new TrackDatabase(this);
        myDB.openDatabase();
        // Must run during onCreate, because AndroidX requires registerForActivityResult to be
        // called before the activity is started.
        initActivityResultLauncher();

        tvHint1 = (TextView) findViewById(R.id.textView1);
        tvHint2 = (TextView) findViewById(R.id.textView2);
        tvHint3 = (TextView) findViewById(R.id.textView3);

        findViewById(R.id.button1).setOnClickListener(this);

        btnSendMail = (Button) findViewById(R.id.sendmail);
        btnSendMail.setVisibility(View.GONE);

        mAdView = (AdView) findViewById(R.id.adView);
        isBannerAdPermitable = !TrackUtils.hasAdFreeAccess(this);
        if (isBannerAdPermitable) {
            mAdView.setVisibility(View.VISIBLE);
            mAdView.setAdListener(new AdLoadListener(5));
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else
            mAdView.setVisibility(View.GONE);

        mInterstitialAd = null;
        if (TrackUtils.isFreeTrialExpired(this))
            mInterstitialAd = new InterstitialAdManager(this);
    }

    @Override
    public void onPause() {
        if (isBannerAdPermitable)
            mAdView.pause();
        super.onPause();
        Log.d("MyTracks", "isFinishing onPause:" + isFinishing() );
        // isFinishing tells a real exit apart from a temporary pause, so the interstitial appears
        // only when the screen is being left.
        if (isFinishing() && null != mInterstitialAd) {
            Log.d("MyTracks", "display Interstitial Ad-----");
            mInterstitialAd.showAd(1.0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isBannerAdPermitable)
            mAdView.resume();
    }

    @Override
    public void onDestroy() {
        mAdView.destroy();
        super.onDestroy();
        // Drops status lines still waiting in the queue, so none are delivered after the activity
        // is destroyed.
        mHandler.removeMessages(155);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Log.d("MyTracks", "Import:home pressed---");
            // Result code 11 is handed back to the starting activity only on this toolbar path.
            setResult(11);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button1) {  //pickFile
            // A new pick clears all three hints and the stored log, so lines from the previous
            // import do not remain.
            strHint2 = "";
            tvHint1.setText(R.string.blank);
            tvHint2.setText(R.string.blank);
            tvHint3.setText(R.string.blank);
            Uri uri = TrackUtils.externalImagesUri;
            SharedPreferences myPref2 = getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE);
            // When the stored ROUTE_BEGIN_TIME is above 10000, the picker is not opened and only
            // the prompt is shown in the third hint. A missing key reads as 0 and lets the picker
            // open.
            if (myPref2.getLong("ROUTE_BEGIN_TIME", 0) > 10000) {
                showProgress(getString(R.string.notSavedPrompt));
            } else {
                @SuppressWarnings("null")
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                selectFileLauncher.launch(intent);
            }
        }
    }

    // Called by the main-thread handler to show the messages sent from the import thread.
    public static void onHandlerMessage(ImportActivity activity, Message message) {
        activity.handleMessage(message);
    }

    private void initActivityResultLauncher() {
        selectFileLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Handle the picked files
            Intent intent = result.getData();
            // A cancelled picker, or a result without data, shows the no-file hint and starts no
            // thread.
            if (result.getResultCode() != RESULT_OK || intent == null) {
                tvHint2.setText(R.string.noFileImported);
                return;
            }
            processSelectedFiles(intent);
        });
    }

    private void processSelectedFiles(Intent intent) {
        // Several picked files come in the clip data, while a single one may come only as the data
        // URI. Clip data is checked first both here and in the worker, so the count shown matches
        // the loop. Example: picking three files shows gotItems with 3.
        if (null != intent.getClipData()) {
            int cnt = intent.getClipData().getItemCount();
            tvHint1.setText(getString(R.string.gotItems, cnt));
        } else if (null != intent.getData()) {
            tvHint1.setText(R.string.gotItem);
        }

        // A new thread is made for each pick, so parsing and database writes stay off the main
        // thread.
        final HandlerThread mHandlerThread = new HandlerThread("BackgroundThread");
        mHandlerThread.start();
        Handler backgroundHandler = new Handler(mHandlerThread.getLooper());
        backgroundHandler.post(() -> {
            if (null != intent.getClipData()) {
                // gotIt counts files whose handler threw nothing and left errorImportingFileType
                // false. Example: picking run.gpx, notes.txt and walk.kml gives 2, so importOK is
                // shown with 2; if every file fails, importError is shown.
                int gotIt = 0;
                final int cnt = intent.getClipData().getItemCount();
                for (int i = 0; i < cnt; i++) {
                    Uri myImportUri = intent.getClipData().getItemAt(i).getUri();
                    try {
                        // Display numbering starts at 1, so the first picked item appears as "1.".
                        handleImportingUri(i + 1, myImportUri);
                        if (!errorImportingFileType)
                            gotIt += 1;
                    } catch (IOException | ParserConfigurationException | SAXException e) {
                        Log.e("MyTracks", "Importing Exception1:", e);
                        sendMessageToShow("Exception1." + e);
                    }
                    // A blank line follows each file's messages, whether that file succeeded or
                    // threw.
                    sendMessageToShow("  ");
                }
                if (gotIt > 0)
                    sendMessageToShow(getString(R.string.importOK, gotIt));
                else
                    sendMessageToShow(getString(R.string.importError));
            } else if (null != intent.getData()) {
                Uri myImportUri = intent.getData();
                try {
                    handleImportingUri(1, myImportUri);
                    sendMessageToShow("  ");
                    if (errorImportingFileType) {
                        sendMessageToShow(getString(R.string.importError));
                    } else {
                        sendMessageToShow(getString(R.string.importOK, 1));
                    }
                } catch (IOException | ParserConfigurationException | SAXException e) {
                    Log.e("MyTracks", "Importing Exception2:", e);
                    sendMessageToShow("Exception2." + e);
                    sendMessageToShow("  ");
                    sendMessageToShow(getString(R.string.importError));
                }
            }
        });
        // quitSafely lets messages already queued run before the looper stops, including the
        // runnable posted above. The thread therefore ends once the import pass is done.
        mHandlerThread.quitSafely();
    }

    private void handleMessage(Message msg) {
        if (msg.what == 155) {
            // Lines build up. After the messages "1.  run.gpx" and "  ", the view shows both, each
            // ending with a newline.
            strHint2 = strHint2 + msg.obj + "\n";
            tvHint2.setText(strHint2);
        } else {
            Log.d("MyTracks", "Unhandled message: " + msg.what);
        }
    }

    private void sendMessageToShow(String strText) {
        // obtainMessage takes a pooled Message bound to mHandler. Sending it from the worker
        // thread delivers it on the main looper, where handleMessage updates the view.
        Message msg = mHandler.obtainMessage();
        msg.what = 155;
        msg.obj = strText;
        mHandler.sendMessage(msg);
    }

    private void handleImportingUri(int iFileIndex, Uri myImportUri) throws IOException, ParserConfigurationException, SAXException {
        // A null path is reported with the raw URI and counted as a failure.
        String fpath = FileUtils.getFilePath(mContext, myImportUri);

        if (null == fpath) {
            sendMessageToShow(iFileIndex + ". Error " + myImportUri.toString());
            errorImportingFileType = true;
            return;
        }
        // Only the last path segment is shown, so "/a/b/run.gpx" appears as "1.  run.gpx".
        String[] components = fpath.split("/");
        sendMessageToShow(iFileIndex + ".  " + components[components.length - 1]);
        // Cleared only once the path resolved; the unsupported branch below sets it again.
        errorImportingFileType = false;

        // Extension matching is case-sensitive and checked in the order .gpx, .kml, .kmz. Any
        // other ending, such as .GPX or .txt, is reported as unsupported.
        if (fpath.endsWith(".gpx")) {
            logFirebaseAnalytics("ImportLocalGpx");
            new GpxImportTask(mContext, myDB, myImportUri, mHandler).execute();
        } else if (fpath.endsWith(".kml")) {
            logFirebaseAnalytics("ImportLocalKml");
            // KML and KMZ go to the same reader and are told apart only by the format string
            // passed in.
            new KmlReader(mContext, myDB, myImportUri, "kml", mHandler).parseFile();
        } else if (fpath.endsWith(".kmz")) {
            logFirebaseAnalytics("ImportLocalKmz");
            new KmlReader(mContext, myDB, myImportUri, "kmz", mHandler).parseFile();
        } else {
            sendMessageToShow(getString(R.string.unsupportError));
            errorImportingFileType = true;
        }
    }

    /**
     * ProgressActivity hooks: closing progress does nothing here, progress text goes to the third
     * hint, and the mail button is shown only when this is called.
     */
    @Override
    public void closeProgress() {
    }

    @Override
    public void showButtonToSendMail() {
        btnSendMail.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgress(String strProgress) {
        tvHint3.setText(strProgress);
    }

    @Deprecated
    private void beginImportOld(Uri myImportUri, String strPercent) {
    }
}
