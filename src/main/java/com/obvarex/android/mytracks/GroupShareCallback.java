/*
 * OkHttp callback for sharing routes to a group, looking up a group's country, uploading a live
 * location and downloading star reviews. callbackType selects the branch, and results go to the
 * ServerClient's handler. Failures and non-2xx responses send 199. Type 0 and any value above 2
 * parse a ResponseBean and send message 85 or 79. Type 1 parses a generic JSONObject and sends
 * message 90. Any of these sends 198 when parsing gives null, and type 2 only closes the response.
 */
package com.obvarex.android.mytracks;

import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.obvarex.android.mytracks.bean.ResponseBean;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class GroupShareCallback implements Callback {

    public final ServerClient requester;
    /**
     * 0 shares a route, 1 looks up a group's country, 2 uploads a live location, and any other
     * value downloads star reviews.
     */
    public final int callbackType;

    public GroupShareCallback(ServerClient client, int type) {
        callbackType = type;
        requester = client;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Only the log text differs between branches; the handler always receives the same 199
        // code.
        switch (callbackType) {
            case 0:
                Log.e("MyTracks", "Failed to share route to group ---");
                if (requester.handler != null) {
                    requester.handler.sendEmptyMessage(199);
                }
                break;
            case 1:
                Log.e("MyTracks", "Failed to get group country ---");
                if (requester.handler != null) {
                    requester.handler.sendEmptyMessage(199);
                }
                break;

            case 2:
                Log.e("MyTracks", "Failed to upload live location---");
                if (requester.handler != null) {
                    requester.handler.sendEmptyMessage(199);
                }
                break;
            default:
                Log.e("MyTracks", "Failed to download stars reviews  ------");
                if (requester.handler != null) {
                    requester.handler.sendEmptyMessage(199);
                }

        }

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ResponseBean responseBean;
        // Non-2xx replies are closed and sent to onFailure before any branch reads the body.
        if (!response.isSuccessful()) {
            response.close();
            onFailure(call, new IOException("Unexpected code " + response));
            return;
        }
        switch (callbackType) {
            case 0:
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }

                // Reading the body as a string consumes it, so the parse below works on this copy
                // only.
                String jsonData0 = response.body().string();
                responseBean = null;
                try {
                    responseBean = JSON.parseObject(jsonData0, ResponseBean.class);
                } catch (JSONException e) {
                    Log.e("MyTracks", "JSONException", e);
                }

                if (requester.handler != null) {
                    if (responseBean != null) {
                        // The bean is the message's obj under code 85; 198 is sent instead when
                        // the parse failed.
                        Message m = requester.handler.obtainMessage(85, responseBean);
                        requester.handler.sendMessage(m);
                    } else {
                        requester.handler.sendEmptyMessage(198); //response data error
                    }
                }
                break;
            case 1:
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }

                String jsonData1 = response.body().string();

                JSONObject jsonObject = null;
                try {
                    // Parsed into a fastjson JSONObject rather than a ResponseBean, so the handler
                    // receives the raw key-value map under code 90.
                    jsonObject = JSON.parseObject(jsonData1);
                } catch (JSONException e) {
                    Log.e("MyTracks", "JSONException", e);
                }

                if (requester.handler != null) {
                    if (jsonObject != null) {
                        Message m = requester.handler.obtainMessage(90, jsonObject);
                        requester.handler.sendMessage(m);
                    } else {
                        requester.handler.sendEmptyMessage(198); //response data error
                    }
                }
                break;
            case 2:
                // The live location reply body is never used, so the response is closed at once
                // and no success message is sent.
                response.close();
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }

                break;
            default:

                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }

                String jsonData3 = response.body().string();

                responseBean = null;
                try {
                    responseBean = JSON.parseObject(jsonData3, ResponseBean.class);
                } catch (JSONException e) {
                    Log.e("MyTracks", "JSONException", e);
                }

                if (requester.handler != null) {
                    if (responseBean != null) {
                        // Star reviews arrive as message 79 with the parsed bean, and a null parse
                        // sends 198.
                        Message m = requester.handler.obtainMessage(79, responseBean);
                        requester.handler.sendMessage(m);
                    } else {
                        requester.handler.sendEmptyMessage(198); //response data error
                    }
                }
        }

    }
}
