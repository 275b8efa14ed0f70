/*
 * Imports GPX, KML or KMZ files that another app hands over through a VIEW, SEND or SEND_MULTIPLE
 * intent, with no picker. onCreate and onNewIntent both pass the intent to processImportedFiles2.
 * That method gathers de-duplicated URIs, opens their input streams on the calling thread, then
 * parses each on a new background thread through handlePendingUri. Status lines travel as message
 * code 155 to a main-looper handler that appends them to the second hint view. Every import thread
 * shares the file counter iImportedIndex and the flag errorImportingFile, so both are used inside
 * a block synchronized on the activity.
 */
package com.obvarex.android.mytracks.io;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;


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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ImportFromOutsideActivity extends ProgressActivity implements View.OnClickListener {

    private Context mContext;
    private Handler mHandler;
    /**
     * Set by the handle methods for the file just processed. The caller reads it right after,
     * inside the same synchronized block, to count successes.
     */
    private boolean errorImportingFile;
    /**
     * Display number of the next file. It is set to 1 only in onCreate, so numbering continues
     * across later intents: after three files, a new share of two shows 4 and 5.
     */
    private int iImportedIndex;
    private TextView tvHint2, tvHint3;
    /**
     * Log text shown in the second hint. Nothing here clears it, so lines from every intent this
     * instance handles build up.
     */
    private String strHint2 = "";
    private Button btnSendMail;
    /**
     * True between onResume and onPause.
     */
    private boolean isActive = false;
    private AdView mAdView;
    private boolean isBannerAdPermitable;
    private InterstitialAdManager mInterstitialAd;
    private TrackDatabase myDB;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);
        mContext = this;

        mHandler = new Handler(getMainLooper(), msg -> {
            handleMessage(msg);
            return true;
        });
        androidx.appcompat.widget.Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        setStatusBarColorAndEdgeToEdge();


        myDB = new TrackDatabase(this);
        myDB.openDatabase();

        // The picker button and first hint of the shared layout are hidden, because files arrive
        // only through the launching intent or a new one.
        TextView tvHint1 = findViewById(R.id.textView1);
        tvHint1.setVisibility(View.GONE);
        tvHint2 = findViewById(R.id.textView2);
        tvHint3 = findViewById(R.id.textView3);
        findViewById(R.id.button1).setVisibility(View.GONE);
        btnSendMail = findViewById(R.id.sendmail);
        btnSendMail.setVisibility(View.GONE);

        mAdView = findViewById(R.id.adView);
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

        SharedPreferences myPref2 = getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE);
        // When the stored ROUTE_BEGIN_TIME is above 10000, the launching intent is not imported
        // and only the prompt is shown. A missing key reads as 0 and lets the import run.
        if (myPref2.getLong("ROUTE_BEGIN_TIME", 0) > 10000) {
            showProgress(getString(R.string.notSavedPrompt));
        } else {
            iImportedIndex = 1;
            processImportedFiles2(getIntent());
        }
    }

    @Override
    public void onPause() {
        if (isBannerAdPermitable)
            mAdView.pause();
        super.onPause();
        isActive = false;
        Log.d("MyTracks", "isFinishing onPause:" + isFinishing() );
        if (isFinishing() && null != mInterstitialAd) {
            Log.d("MyTracks", "display Interstitial Ad-----");
            mInterstitialAd.showAd(1.0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
        if (isBannerAdPermitable)
            mAdView.resume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Each new intent starts its own import pass and thread, possibly while an earlier pass is
        // still running. The synchronized block in the worker keeps their files from interleaving.
        processImportedFiles2(intent);
    }

    @Override
    public void onDestroy() {
        mAdView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Log.d("MyTracks", "Import:home pressed---");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
    }

    // Called by the main-thread handler to show the messages sent from the import thread.
    public static void onHandlerMessage(ImportFromOutsideActivity activity, Message message) {
        activity.handleMessage(message);
    }

    public static List<Uri> extractUrisFromIntent(Intent intent) {
        // A null intent gives null rather than an empty list; the caller treats both as nothing to
        // import.
        if (intent == null)
            return null;

        // The LinkedHashSet drops a URI that appears twice, for example in both EXTRA_STREAM and
        // the clip data, and keeps first-seen order.
        Set<Uri> uris = new LinkedHashSet<>();

        String action = intent.getAction();

        // VIEW carries the file as the data URI, SEND as a single EXTRA_STREAM, and SEND_MULTIPLE
        // as a list in EXTRA_STREAM. Other actions add nothing at this step.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (null != uri) {
                uris.add(uri);
            }
        } else if (Intent.ACTION_SEND.equals(action)) {
            //Only one file is sent.
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (null != uri) {
                uris.add(uri);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            //Multiple files are sent.
            ArrayList<Uri> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (null != list) {
                uris.addAll(list);
            }
        }
        // Clip data is read for every action, so items a sender placed only there are still picked
        // up. Example: SEND with stream A and clip data A, B gives [A, B].
        ClipData clipData = intent.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        }
        // An unknown action without clip data returns an empty list.
        return new ArrayList<>(uris);
    }

    @SuppressWarnings("NestedTryDepth")
    private File copyToCache(Uri uri) throws IOException {
        // The cache file takes the provider's display name when one is known, otherwise "import_"
        // followed by the current milliseconds.
        String fileName = getFileName(uri);
        if (null == fileName)  //app's Cache directory, deleted when uninstalled
            fileName = "import_" + System.currentTimeMillis();

        // FileOutputStream overwrites an existing cache file with the same name.
        File cacheFile = new File(getCacheDir(), fileName);

        // try-with-resources closes both streams even when copying fails. A null stream from the
        // resolver is reported as an IOException.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            try (OutputStream out = new FileOutputStream(cacheFile)) {
                if (null != in) {
                    final int DEFAULT_BUFFER_SIZE = 0x4000;
                    byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
                    int count;
                    // read returns -1 at end of stream, so the loop copies chunks of up to the
                    // buffer size until then.
                    while ((count = in.read(buffer)) > 0)
                        out.write(buffer, 0, count);
                } else {
                    throw new IOException("InputStream null");
                }
            }
        }
        return cacheFile;
    }

    private String getFileName(Uri uriForCachedFile) {
        String name = null;
        // Only content URIs are queried for OpenableColumns.DISPLAY_NAME; file and other schemes
        // go straight to the path fallback.
        if ("content".equals(uriForCachedFile.getScheme())) {
            try (Cursor cursor = getContentResolver().query(uriForCachedFile,
                                                            new String[]{OpenableColumns.DISPLAY_NAME},
                                                            null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (idx >= 0)  //IOW < 0 if the index was not found
                        name = cursor.getString(idx);
                }
            }
        }

        // The fallback is the last path segment, for example "run.gpx" for a URI ending in
        // /tracks/run.gpx. It can still be null for a URI without a path.
        if (null == name)
            name = uriForCachedFile.getLastPathSegment();

        return name;
    }

    @SuppressWarnings("InstantiationOfUtilityClass")
    private List<UriStreamHolder> getInputStreamFromUris(List<Uri> myUriList) {
        List<UriStreamHolder> inStreamList = new ArrayList<>();
            // Streams are opened on the caller's thread before the background pass. A URI refused
            // with SecurityException, or missing with FileNotFoundException, is reported and left
            // out, so three URIs with one refused give two holders. Other exceptions are not
            // caught.
            for (Uri uri: myUriList) {
            try {
                UriStreamHolder oneStreamPack = new UriStreamHolder();
                oneStreamPack.uri = uri;
                oneStreamPack.inputStream = getContentResolver().openInputStream(uri);
                inStreamList.add(oneStreamPack);
            } catch (SecurityException e) {
                Log.e("MyTracks", "SecurityException:", e);
                sendMessageToShow("Error " + uri);
            } catch (FileNotFoundException e) {
                Log.e("MyTracks", "FileNotFoundException:", e);
                sendMessageToShow("Error " + uri);
            }
        }
        return inStreamList;
    }

    private void processImportedFiles2(Intent intent) {

        List<Uri> myUriList = extractUrisFromIntent(intent);

        if (null == myUriList || myUriList.isEmpty()) {
            tvHint2.setText(R.string.noFileImported);
        } else {
            // Streams are opened before the thread starts, so errors for unopenable URIs are
            // posted first. The success count later covers only the streams that opened.
            List<UriStreamHolder> inStreamList = getInputStreamFromUris(myUriList);
            // One thread per pass; it quits itself at the end of the posted runnable.
            final HandlerThread mHandlerThread = new HandlerThread("ImportThread");
            mHandlerThread.start();
            Handler backgroundHandler = new Handler(mHandlerThread.getLooper());
            backgroundHandler.post(() -> {
                UriStreamHolder myImportStreamHolder;

                int gotIt = 0;
                for (UriStreamHolder uriStreamHolder : inStreamList) {
                    try {
                        myImportStreamHolder = uriStreamHolder;
                        // Locking on the activity serializes passes from several intents. The
                        // counter increment, the import and the flag read happen as one step, so
                        // one pass cannot change errorImportingFile between another pass's call
                        // and its check.
                        synchronized (ImportFromOutsideActivity.this) {
                            handlePendingUri(iImportedIndex++, myImportStreamHolder);
                            if (!errorImportingFile)
                                gotIt += 1;
                        }
                    } catch (IOException | ParserConfigurationException | SAXException e) {
                        Log.e("MyTracks", "Importing Exception1:", e);
                        sendMessageToShow("Exception1." + e);
                    }
                    sendMessageToShow("  ");
                }
                // gotIt counts files that threw nothing and left the flag false. With no
                // successes, including an empty stream list, importError is shown.
                if (gotIt > 0)
                    sendMessageToShow(getString(R.string.importOK, gotIt));
                else
                    sendMessageToShow(getString(R.string.importError));

                sendMessageToShow("  ");
                // Called at the end of the runnable, so the looper stops once this pass is
                // finished.
                mHandlerThread.quitSafely();
            });
        }
    }

    @SuppressWarnings("unused")
    private void processImportedFile(Intent intent) {

        // This variant works from the raw URIs rather than from opened streams. Nothing is
        // imported unless the intent has a data URI, and clip data, when present, then takes
        // precedence over it.
        if (intent.getData() == null) {
            tvHint2.setText(R.string.noFileImported);
        } else {
            tvHint2.setText(R.string.gotItem);
            final HandlerThread mHandlerThread = new HandlerThread("BackgroundThread");
            mHandlerThread.start();
            Handler backgroundHandler = new Handler(mHandlerThread.getLooper());
            backgroundHandler.post(() -> {
                if (intent.getClipData() != null) {
                    int gotIt = 0;
                    final int cnt = intent.getClipData().getItemCount();
                    for (int i = 0; i < cnt; i++) {
                        Uri myImportUri = intent.getClipData().getItemAt(i).getUri();
                        try {
                            handleImportingUri(iImportedIndex++, myImportUri);
                            if (!errorImportingFile)
                                gotIt += 1;
                        } catch (IOException | ParserConfigurationException | SAXException e) {
                            Log.e("MyTracks", "Importing Exception1:", e);
                            sendMessageToShow("Exception1." + e);
                        }
                        sendMessageToShow("  ");
                    }
                    if (gotIt > 0)
                        sendMessageToShow(getString(R.string.importOK, gotIt));
                    else
                        sendMessageToShow(getString(R.string.importError));

                    sendMessageToShow("  ");
                } else if (intent.getData() != null) {
                    Uri myImportUri = intent.getData();
                    try {
                        handleImportingUri(iImportedIndex++, myImportUri);
                        if (errorImportingFile) {
                            sendMessageToShow(getString(R.string.importError));
                        } else {
                            sendMessageToShow(getString(R.string.importOK, 1));
                        }
                        sendMessageToShow("  ");
                    } catch (IOException | ParserConfigurationException | SAXException e) {
                        Log.e("MyTracks", "Importing Exception2:", e);
                        sendMessageToShow("Exception2." + e);
                        sendMessageToShow("  ");
                        sendMessageToShow(getString(R.string.importError));
                    }
                }
            });
        }
    }

    @SuppressWarnings("UnusedVariable")
    private void handlePendingUri(int iFileIndex, UriStreamHolder uriStreamHolder) throws IOException, ParserConfigurationException, SAXException {

        // When the path is null, the stream already opened is closed here because nothing else
        // receives it.
        String fpath = FileUtils.getFilePath(mContext, uriStreamHolder.uri);
        if (null == fpath) {
            sendMessageToShow(iFileIndex + ". Error " + uriStreamHolder.uri.toString());
            errorImportingFile = true;
            if (null != uriStreamHolder.inputStream)
                uriStreamHolder.inputStream.close();
            return;
        }

        errorImportingFile = false;

        // Only the last component is shown, so "/a/b/walk.kml" appears as "2.  walk.kml" for the
        // second file.
        String[] components = fpath.split("/");
        sendMessageToShow(iFileIndex + ".  " + components[components.length - 1]);

        // Extension matching is case-sensitive and checked in the order .gpx, .kml, .kmz. On these
        // branches the whole holder, open stream included, goes to the importer, so this method
        // does not close it.
        if (fpath.endsWith(".gpx")) {
            logFirebaseAnalytics("ImportLocalGpx");
            new GpxImportTask(mContext, myDB, uriStreamHolder, mHandler).execute();
        } else if (fpath.endsWith(".kml")) {
            logFirebaseAnalytics("ImportLocalKml");
            new KmlReader(mContext, myDB, uriStreamHolder, "kml", mHandler).parseFile();
        } else if (fpath.endsWith(".kmz")) {
            logFirebaseAnalytics("ImportLocalKmz");
            new KmlReader(mContext, myDB, uriStreamHolder, "kmz", mHandler).parseFile();
        } else {
            // For an unsupported ending the stream was never passed on, so it is closed here.
            sendMessageToShow(getString(R.string.unsupportError));
            errorImportingFile = true;
            if (null != uriStreamHolder.inputStream)
                uriStreamHolder.inputStream.close();
        }
    }

    @SuppressWarnings("UnusedVariable")
    private void handleImportingUri(int iFileIndex, Uri myImportUri) throws IOException, ParserConfigurationException, SAXException {

        // Same dispatch as handlePendingUri but from the bare URI, with no stream opened or closed
        // here.
        String fpath = FileUtils.getFilePath(mContext, myImportUri);

        if (null == fpath) {
            sendMessageToShow(iFileIndex + ". Error " + myImportUri.toString());
            errorImportingFile = true;
            return;
        }

        errorImportingFile = false;

        String[] components = fpath.split("/");
        sendMessageToShow(iFileIndex + ".  " + components[components.length - 1]);

        if (fpath.endsWith(".gpx")) {
            logFirebaseAnalytics("ImportLocalGpx");
            new GpxImportTask(mContext, myDB, myImportUri, mHandler).execute();
        } else if (fpath.endsWith(".kml")) {
            logFirebaseAnalytics("ImportLocalKml");
            new KmlReader(mContext, myDB, myImportUri, "kml", mHandler).parseFile();
        } else if (fpath.endsWith(".kmz")) {
            logFirebaseAnalytics("ImportLocalKmz");
            new KmlReader(mContext, myDB, myImportUri, "kmz", mHandler).parseFile();
        } else {
            sendMessageToShow(getString(R.string.unsupportError));
            errorImportingFile = true;
        }
    }

    private void handleMessage(Message msg) {
        if (msg.what == 155) {
            // Each status line is appended, so the view always shows the whole log built up so
            // far.
            strHint2 = strHint2 + msg.obj + "\n";
            tvHint2.setText(strHint2);
        } else {
            Log.d("MyTracks", "Unhandled message: " + msg.what);
        }
    }

    private void sendMessageToShow(String strText) {
        // Can be called from any thread; the message is delivered on the main looper, where
        // handleMessage shows it. 155 is the only code handleMessage displays.
        Message msg = mHandler.obtainMessage();
        msg.what = 155;
        msg.obj = strText;
        mHandler.sendMessage(msg);
    }

    @SuppressWarnings("unused")
    private void safeDelete(File tempFile) {
        // Removes the file only if it exists; the boolean returned by delete is not acted on.
        if (null != tempFile && tempFile.exists())
            if (!tempFile.delete()) {
                //ignore it.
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
}
