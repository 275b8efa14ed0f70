/*
 * Lets the user pick a file, reads it as text, checks it for GeoJSON-style keys and returns it to
 * the caller, or tells the caller to remove the current layer. onCreate sets up the buttons from
 * the pref_is_null_layer extra. The add button opens RewardActivity when the user is not rewarded,
 * and otherwise starts a content picker with request code 113. onActivityResult reads and
 * validates the chosen file, then posts message 12 to LayerHandler. After 1.2 seconds the handler
 * puts the text and the auto-add checkbox state into a RESULT_OK intent and finishes. The radio
 * group only shows or hides the options view.
 */
package com.obvarex.android.mytracks.record;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.RewardActivity;

import app.tracks.common.core.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class AddLayerActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    public static final int DEFAULT_FLAG = 0;
    public Context context;
    public ContentResolver contentResolver;
    public FirebaseAnalytics analytics;
    public CheckBox autoAddCheckBox;
    public TextView optionsView;
    public TextView statusText;
    public String geoLayerString;
    public RadioButton defaultRadio;
    /**
     * Created with the activity on the main thread, so its messages run there, and it holds the
     * activity only weakly.
     */
    public final Handler handler = new AddLayerActivity.LayerHandler(this);

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Only a successful return from the picker started in onClick with request code 113 gets
        // past this point, so the switch below always takes its RESULT_OK branch.
        if (reqCode != 113 || resultCode != RESULT_OK) {
            return;
        } else {
            statusText.setText(R.string.add_layer_status_parsing);
        }

        switch (resultCode) {
            case RESULT_OK:
                Uri uri = data.getData();

                InputStream in = null;
                // Collect raw bytes first so multi-byte characters are not split between reads
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try {
                    in = contentResolver.openInputStream(uri);

                    byte[] buffer=new byte[1024];
                    int l=0;
                    // The loop copies up to 1024 bytes per read until read returns -1 at end of
                    // stream. If reading fails, the bytes read so far are kept and parsed.
                    while ((l = in.read(buffer)) > 0) {
                        bytes.write(buffer, 0, l);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (in != null)
                            in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // ByteArrayOutputStream.toString() decodes with the platform default charset.
                geoLayerString=bytes.toString();

                JSONObject json = null;
                try {
                    json = JSON.parseObject(geoLayerString);
                }
                catch (Exception e) {
                    Log.e("MyTracks", "Exception when parsing geo json:", e);
                }

                // A failed parse leaves json null and shows the fail status instead of throwing.
                if(json==null) {
                    statusText.setText(R.string.add_layer_status_fail);
                }
                else if(!json.containsKey("type") || (!json.containsKey("features") && !json.containsKey("geometry"))) {
                    statusText.setText(R.string.add_layer_status_fail);
                }
                else {
                    statusText.setText(R.string.add_layer_status_done);
                    trackEvent("Layer_add");
                    // With a 1200 ms delay, the done status stays visible before LayerHandler
                    // returns the result and closes the activity.
                    handler.sendEmptyMessageDelayed(12, 1200);
                }

            default:
                break;
        }
    }

    public void trackEvent(String event) {
        Bundle bundle = new Bundle();
        bundle.putLong("time",System.currentTimeMillis());

        analytics.logEvent(event, bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_layer);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.primary_dark));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        context=this;
        contentResolver = getContentResolver();

        analytics=FirebaseAnalytics.getInstance(this);

        // Whether to show parseAndAddLayer or removeLayer:
        boolean hasNoLayerAdded = this.getIntent().getBooleanExtra("pref_is_null_layer", true);

        autoAddCheckBox = (CheckBox) findViewById(R.id.autoAddCheck);
        optionsView = (TextView) findViewById(R.id.options);
        statusText = (TextView) findViewById(R.id.add_layer_status);

        defaultRadio = (RadioButton) findViewById(R.id.alignImageTypeDefault);
        RadioButton tiledRadio = (RadioButton) findViewById(R.id.alignImageTypeTiled);
        RadioGroup layerTypeRG = (RadioGroup) findViewById(R.id.alignImageTypeRG);
        layerTypeRG.setOnCheckedChangeListener(this);

        // Checking the default radio fires onCheckedChanged, which hides the options view from the
        // start.
        defaultRadio.setChecked(true);

        findViewById(R.id.parseAndAddLayer).setOnClickListener(this);
        findViewById(R.id.removeLayer).setOnClickListener(this);

        // When a layer already exists, only Remove is usable; Add and the auto-add checkbox are
        // disabled.
        findViewById(R.id.removeLayer).setVisibility(hasNoLayerAdded ? View.GONE : View.VISIBLE);
        findViewById(R.id.parseAndAddLayer).setEnabled(hasNoLayerAdded);
        autoAddCheckBox.setEnabled(hasNoLayerAdded);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(checkedId == R.id.alignImageTypeDefault) {
            optionsView.setVisibility(View.GONE);
        }
        else if(checkedId == R.id.alignImageTypeTiled) {
            optionsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.parseAndAddLayer) {
            trackEvent("Layer_select");
            // Users who are not rewarded go to RewardActivity and get no file picker.
            if(!AppUtils.isRewarded(context)) {
                startActivity(new Intent(this, RewardActivity.class));
            }
            else {
                Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
                // Any MIME type is offered; the content is checked only after the user picks it.
                chooseFile.setType("*/*");
                startActivityForResult(chooseFile, 113);
            }
        }
        else if(v.getId() == R.id.removeLayer) {
            trackEvent("Layer_remove");
            // Returning result code 13 with no data tells the caller to remove the layer.
            setResult(13); // 13: Remove Layer
            finish();
        }
    }

    public static class LayerHandler extends Handler {
        /**
         * A weak reference lets a finished activity be collected while message 12 is still queued;
         * in that case the message is logged and dropped.
         */
        public final WeakReference<AddLayerActivity> activityRef;

        public LayerHandler(AddLayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final AddLayerActivity activity = activityRef.get();
            if(activity == null) {
                Log.e("MyTracks", "ALA: WeakReference is GCed====");
                return;
            }

            int flag = AddLayerActivity.DEFAULT_FLAG;
            switch(msg.what) {
                case 12: // Added Layer
                    Intent intent = new Intent();
                    // The caller reads these two extras: the raw file text and whether the
                    // auto-add box was ticked.
                    intent.putExtra("com.obvarex.android.mytracks.geoLayerString", activity.geoLayerString);
                    intent.putExtra("com.obvarex.android.mytracks.autoAddLayer", activity.autoAddCheckBox.isChecked());
                    activity.setResult(RESULT_OK, intent);
                    activity.finish();
                    break;
                default:
                    Log.e("MyTracks", "Unhandled message: " + msg.what);
                    break;
            }
        }
    }
}
