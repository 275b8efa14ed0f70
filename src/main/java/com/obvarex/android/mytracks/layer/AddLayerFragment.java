/*
 * Lets the user pick a file with the system content picker, reads it as UTF-8 text, works out a
 * display name from its Uri, and stores it as a map layer if its content matches the kind chosen
 * with the radio buttons. onClick starts the picker or a payment screen. The launcher registered
 * in onCreate passes the result to onActivityResult under request code 113, which calls
 * readUriContent and getFileName before TrackDatabase.insertLayer. The fields set in onViewCreated
 * (context, contentResolver, views, handler) are used by all later steps. A successful import and
 * the add button both post message 12 to the main-thread handler.
 */
package com.obvarex.android.mytracks.layer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.os.Handler;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvarex.android.mytracks.PayActivity5;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.TrackUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;

public class AddLayerFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
{
    /**
     * Registered in onCreate because a fragment has to register result launchers before it reaches
     * the started state; registering later throws.
     */
    public ActivityResultLauncher<Intent> filePickerLauncher;
    public Context context;
    public ContentResolver contentResolver;
    /**
     * Copied from the host in onViewCreated, so this fragment must be hosted by LayerActivity.
     */
    public TrackDatabase myDB = null;

    public TextView fileCommentText, messageText;
    public RadioButton kmlRadioButton, jsonRadioButton;
    /**
     * Main-looper handler created in onViewCreated; only messages with what 12 lead to navigation.
     */
    public Handler handler;//Handler

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.d("MyTracks","ALF:onCreate()---");
        // Every picker result, cancelled ones included, is passed on with request code 113 so that
        // the request-code guard in onActivityResult accepts it; the result-code check there
        // filters out cancellations.
        filePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onActivityResult(113, result.getResultCode(), result.getData())
        );
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_add_layer,container,false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        context = getContext();
        // The isAdded check matters because message 12 is posted with a 100 ms or 1200 ms delay,
        // and the fragment may already be detached when it runs.
        handler = new Handler(Looper.getMainLooper(), msg -> {
            // 12: back to the layer list
            if (msg.what == 12 && isAdded()) NavHostFragment.findNavController(this).popBackStack();
            return true;
        });

        contentResolver = context.getContentResolver();
        // This cast throws a ClassCastException if the host activity is not a LayerActivity.
        myDB = ((LayerActivity)requireActivity()).myDB;

        fileCommentText = view.findViewById(R.id.add_file_comment);
        messageText = view.findViewById(R.id.layer_add_message);
        kmlRadioButton = view.findViewById(R.id.layer_radio_kml);
        jsonRadioButton = view.findViewById(R.id.layer_radio_json);

        RadioGroup layerKindRadioGroup = view.findViewById(R.id.layer_radio_group_kind);
        layerKindRadioGroup.setOnCheckedChangeListener(this);

        // The group listener is attached first, so checking KML here fires onCheckedChanged, which
        // hides the JSON-only comment text from the start.
        kmlRadioButton.setChecked(true);

        view.findViewById(R.id.layer_btn_select).setOnClickListener(this);
        view.findViewById(R.id.layer_btn_add).setOnClickListener(this);
    }
//================================================================================
    public final String readUriContent(Uri uri)
    {
        // Builds the whole document as one String from 4096-char chunks. It returns an empty
        // string when the resolver gives no stream, and whatever was read so far when an
        // IOException is caught, so callers never receive null.
        StringBuilder stringBuilder = new StringBuilder(8192);
        try (InputStream iStream = contentResolver.openInputStream(uri))
        {
            if(iStream==null) return "";
            try(BufferedReader br = new BufferedReader(new InputStreamReader(iStream, StandardCharsets.UTF_8)))
            {
                char[] cache_byte = new char[4096];
                int read_length;
                while ((read_length = br.read(cache_byte)) != -1)
                    stringBuilder.append(cache_byte,0,read_length);
            }
        }
        catch (IOException e){ Log.e("MyTracks", "getContentFromUri error",e);}

        return stringBuilder.toString();
    }
//================================================================================
    //以下两个用于从Uri获取到文件名
    public final String queryDataColumn(Uri uri, String selection, String[] selectionArgs)
    {
        // Asks for the DATA column, an absolute file path, of the first matching row. An empty
        // result gives null, and any exception thrown by the query is logged and also gives null.
        String path = null;
        String[] projection = new String[] { MediaStore.MediaColumns.DATA };
        Cursor cursor = null;
        try
        {
            cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst())
            {
                path = cursor.getString(0);
            }
        }
        catch (Exception e)
        {
            Log.e("MyTracks","getDataColumn: " + e.toString());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return path;
    }

    @SuppressLint("Range")
    public final String getFileName(Uri uri)
    {
        String filePath = null;
        String fileName = null;

        // When the resolver reports a MIME type, the provider's DISPLAY_NAME is returned directly
        // and every path-based fallback below is skipped; if the query returns no cursor, the
        // result is null.
        if (contentResolver.getType(uri) != null) {
            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                cursor.moveToFirst();
                fileName = cursor.getString(nameIndex);
                cursor.close();
            }
            return fileName;
        }
        // The branches below try to recover a filesystem path from known document authorities or
        // URI schemes; the name is taken from that path at the end.
        Context context = this.context;
        Log.d("MyTracks", "uri:" + uri.toString());

        if (DocumentsContract.isDocumentUri(context, uri))
        {
            if ("com.android.externalstorage.documents".equals(uri.getAuthority()))
            {
                // Ids look like "primary:Download/a.kml", so split gives the volume type and the
                // relative path, which becomes <external storage>/Download/a.kml. Ids for other
                // volumes leave filePath null.
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                String type = split[0];

                if ("primary".equalsIgnoreCase(type))
                {
                    filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            }
            else if ("com.android.providers.downloads.documents".equals(uri.getAuthority()))
            {
                String id = DocumentsContract.getDocumentId(uri);
                if (!TextUtils.isEmpty(id))
                {
                    // A "raw:" id carries the absolute path after its four-character prefix; for
                    // example "raw:/storage/emulated/0/x.kml" gives "/storage/emulated/0/x.kml".
                    if (id.startsWith("raw:"))
                    {
                        filePath = id.substring(4);
                    }
                    else
                    {
                        String[] contentUriPrefixesToTry = new String[]{
                                "content://downloads/public_downloads",
                                "content://downloads/my_downloads"
                        };

                        // A numeric id is appended to each downloads content Uri in turn, and the
                        // first one that yields a DATA path wins. A non-numeric id makes
                        // Long.parseLong throw; that is caught, so the loop just tries the next
                        // prefix.
                        for (String contentUriPrefix : contentUriPrefixesToTry)
                        {
                            try
                            {
                                Uri contentUri = ContentUris.withAppendedId(Uri.parse(contentUriPrefix), Long.parseLong(id));
                                filePath = queryDataColumn(contentUri, null, null);
                                if (filePath != null)
                                {
                                    Log.d("MyTracks","Success to get path:"+contentUriPrefix);
                                    break;
                                }
                                else
                                {
                                    Log.d("MyTracks",contentUriPrefix+" is null ---");
                                }
                            }
                            catch (Exception e)
                            {
                                Log.e("MyTracks",e.toString());
                            }
                        }

                        // When no path was found, the document is copied into cacheDir/documents
                        // under its display name, so that a real file path exists to take the name
                        // from.
                        if(filePath==null)
                        {
                            // 获取文件名
                            String fileName1 = null;
                            try (Cursor nameCursor = contentResolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                                if (nameCursor != null && nameCursor.moveToFirst()) fileName1 = nameCursor.getString(0);
                            } catch (Exception e) {
                                Log.e("MyTracks", e.toString());
                            }

                            String TempDir = "documents";
                            // 获取缓存目录
                            File dir = new File(context.getCacheDir(), TempDir);
                            // 如果目录不存在，就创建目录
                            if (!dir.exists()){
                                dir.mkdirs();
                            }

                            File file = null;

                            if (fileName1 != null) {
                                // 创建文件
                                file = new File(dir, fileName1);

                                // Avoids overwriting an existing cached file: "track.kml" becomes
                                // "track(1).kml", then "track(2).kml", and so on until a free name
                                // is found. A name with no dot, or with only a leading dot, gets
                                // the number at the end, so ".kml" becomes ".kml(1)".
                                if (file.exists()) {
                                    int extensionPosition = fileName1.lastIndexOf('.');
                                    String extension = "";
                                    if (extensionPosition > 0) {
                                        extension = fileName1.substring(extensionPosition);
                                        fileName1 = fileName1.substring(0, extensionPosition);
                                    }
                                    int i = 0;
                                    while (file.exists()) {
                                        i++;
                                        String numberedName = fileName1 + "(" + i + ")" + extension;
                                        file = new File(dir, numberedName);
                                    }
                                }

                                // 创建文件
                                boolean result;
                                try {
                                    result = file.createNewFile();
                                } catch (IOException e) {
                                    Log.w("MyTracks", e);
                                    result = false;
                                }

                                // If the file could not be created, file is reset to null, so no
                                // copy is attempted and filePath stays null.
                                if (result) {
                                    Log.d("MyTracks","Dir="+dir);
                                    for(File f: dir.listFiles())
                                        Log.d("MyTracks","File="+f.getPath());
                                } else {
                                    file = null;
                                }
                            }

                            // 将内容 URI 的文件内容复制到本地文件
                            if(file!=null) {
                                // filePath is set before the copy starts, so the name comes from
                                // the cache file even if copying fails. Inside this method the
                                // copy's path is used only to derive the name.
                                filePath = file.getAbsolutePath();
                                InputStream in = null;
                                OutputStream out = null;

                                try {
                                    in = contentResolver.openInputStream(uri);
                                    out = new FileOutputStream(filePath);

                                    byte[] buffer = new byte[1024];
                                    int length;
                                    // Copies in 1 KB chunks and stops when read returns 0 or -1.
                                    while ((length = in.read(buffer)) > 0) {
                                        out.write(buffer, 0, length);
                                    }
                                }
                                catch (IOException e) {
                                    Log.e("MyTracks", "IOException:", e);
                                }
                                finally {
                                    try {
                                        if (in != null) in.close();
                                        if (out != null) out.close();
                                    } catch (IOException e) {
                                        Log.e("MyTracks", "IOException:", e);
                                    }
                                }
                            }
                            else
                                filePath=null;
                        }

                    }
                }
            }
            else if ("com.android.providers.media.documents".equals(uri.getAuthority()))
            {
                // Ids look like "image:42"; the prefix selects the MediaStore collection and the
                // number is matched against _ID. Prefixes other than image, video and audio leave
                // contentUri null.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                String type = split[0];

                Uri contentUri = null;
                if ("image".equals(type))
                {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                else if ("video".equals(type))
                {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }
                else if("audio".equals(type))
                {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                try
                {
                    filePath = queryDataColumn(contentUri, MediaStore.MediaColumns._ID + "=?", new String[] { split[1] });
                }
                catch (Exception e)
                {
                    Log.e("MyTracks",e.toString());
                }
            }
        }
        else if ("content".equalsIgnoreCase(uri.getScheme()))
        {
            // For this photos provider, the last path segment is used as the path itself.
            if ("com.google.android.apps.photos.content".equals(uri.getAuthority()))
            {
                filePath = uri.getLastPathSegment();
            }
            else
            {
                try
                {
                    filePath = queryDataColumn(uri, null, null);
                }
                catch (Exception e)
                {
                    Log.e("MyTracks", e.toString());
                }
            }
        }
        else if ("file".equalsIgnoreCase(uri.getScheme()))
        {
            filePath = uri.getPath();
        }

        // 如果filePath是null，就用uri最后一段的字符串作为文件名
        if(filePath==null){
            String uriString = uri.toString();
            if (uriString != null)
            {
                fileName=uriString.substring(uriString.lastIndexOf('/') + 1);
            }
        }else {
            File file = new File(filePath);
            fileName=file.getName();
        }
        return fileName;
    }
//================================================================================
    public final void logEvent(String eventName)
    {
        // Sends a Firebase Analytics event that carries the current epoch milliseconds under the
        // key "time".
        Bundle bundle = new Bundle();
        final long timeStamp1 = System.currentTimeMillis();
        bundle.putLong("time", timeStamp1);
        FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
    }
//================================================================================
    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // The comment text is shown only for the JSON kind; any other checked id leaves its
        // visibility unchanged.
        if (checkedId==R.id.layer_radio_kml)
        {
            fileCommentText.setVisibility(View.GONE);
        }
        else if (checkedId==R.id.layer_radio_json)
        {
            fileCommentText.setVisibility(View.VISIBLE);
        }
    }
//================================================================================
    @Override //满足条件的才弹出文件选择对话框
    public final void onClick(View v)
    {
        final int id = v.getId();
        if (id == R.id.layer_btn_select)
        {
            logEvent("Layer_select");

            // Holds the epoch milliseconds of the fixed instant parsed below, read in the device's
            // default time zone. If parsing fails it stays 0, so the current time is always later
            // and the trial check decides.
            long is100plusVersion=0;
            final long timeStamp = System.currentTimeMillis();
            final String dateString_MytracksStartDate="2021-02-15 00:00:01";
            final Uri mediaStoreUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            try {
                Timestamp t1 = Timestamp.valueOf(dateString_MytracksStartDate+".000000001");
                is100plusVersion = t1.getTime();
            } catch (Exception e) {
                Log.e("MyTracks","DateString Exception:"+dateString_MytracksStartDate,e);
            }

            // Up to that instant the picker opens without conditions. After it, the picker opens
            // only while TrackUtils.isWithinTrialPeriod is true; otherwise PayActivity5 starts
            // with an extra naming the advanced-feature action.
            if(timeStamp <= is100plusVersion){
                final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);

                // Any MIME type is accepted, because the layer kind is checked later from the
                // file's content.
                intent.setType("*/*");

                filePickerLauncher.launch(intent);
            }
            else
            {
                if(TrackUtils.isWithinTrialPeriod(context)){
                    final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);

                    intent.setType("*/*");

                    filePickerLauncher.launch(intent);
                }
                else
                {
                    Intent intent = new Intent(context, PayActivity5.class);
                    intent.putExtra("com.obvarex.android.mytracks.intentExtraName_action", "action_advanced_feature");
                    startActivity(intent);
                }
            }
        }
        else if (id == R.id.layer_btn_add)
        {
            // The add button only navigates back, after 100 ms, using the same message as a
            // successful import; the insert itself happens when a file is picked.
            handler.sendEmptyMessageDelayed(12, 100);
        }
    }
//================================================================================
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 113, which the launcher always supplies, and RESULT_OK go on; a
        // cancelled pick leaves the message text as it was.
        if (requestCode != 113)
            return;
        if (resultCode != Activity.RESULT_OK)
            return;
        messageText.setText(R.string.importing0);
        final Uri uri = data.getData();

        final String uriString = uri.toString();
        // Content and name are both read before the kind is checked; the Uri string is stored with
        // the content.
        final String layerContent = readUriContent(uri);
        final String layerName = getFileName(uri);

        if(kmlRadioButton.isChecked())//kml
        {
            // A file counts as KML if its text contains "<kml " anywhere. Kind 0 is passed for KML
            // and 1 for JSON below, and a return of -1 is treated as failure.
            if(layerContent.indexOf("<kml ") > -1)
            {
                if((TrackDatabase.insertLayer(0,uriString,layerContent,layerName)) == -1)
                {
                    messageText.setText(R.string.could_not_be_imported1);
                    return;
                }
                messageText.setText(R.string.import_successfully);
                logEvent("Layer_add_kml");
                // The 1200 ms delay keeps the success message visible before navigating away.
                handler.sendEmptyMessageDelayed(12, 1200);
            }
            else{
                messageText.setText(R.string.invalid_file_content);
            }
        }
        else if(jsonRadioButton.isChecked())//json
        {
            com.alibaba.fastjson.JSONObject jgson = null;
            try
            {
                // A parse error is logged and leaves jgson null, which leads to the invalid-JSON
                // message.
                jgson = com.alibaba.fastjson.JSON.parseObject(layerContent);
            }
            catch (Exception e)
            {
                Log.e("MyTracks","Exception when parsing geo json:",e);
            }

            // Accepts a "type" key together with either "features" or "geometry" at the top level;
            // the geometry values themselves are not checked.
            if(jgson != null && jgson.containsKey("type")
                    && (jgson.containsKey("features") || jgson.containsKey("geometry"))
            )
            {
                String layerName1 = layerName;
                // A top-level properties.name, as on a single Feature, is appended to the file
                // name; for example "park.json" with name "North" gives "park.json North".
                com.alibaba.fastjson.JSONObject feature = jgson.getJSONObject("properties");
                if(feature!=null && feature.containsKey("name"))
                {
                    layerName1=layerName+" "+feature.getString("name");
                }

                if((TrackDatabase.insertLayer(1, uriString, layerContent, layerName1)) == -1)
                {
                    messageText.setText(R.string.could_not_be_imported1);
                    return;
                }
                messageText.setText(R.string.import_successfully);
                logEvent("Layer_add_json");
                handler.sendEmptyMessageDelayed(12, 1200);
            }
            else{
                messageText.setText(R.string.invalid_file_content_json);
            }
        }
    }
}
