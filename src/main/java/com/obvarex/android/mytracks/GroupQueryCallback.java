/*
 * OkHttp callback for marker sharing, address queries, token fetches and route detail downloads,
 * each reported to the ServerClient's handler by callbackType. Types 0 and 3 and above parse a
 * ResponseBean and send message 93 or 80, or send 198 when the bean is null. Type 1 forwards the
 * raw body string as message 96. Type 2 stores the "tk" field of the reply in requester.token and
 * then sends 83. Failures send 199, except for type 2, which only logs them.
 */
package com.obvarex.android.mytracks;

import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.obvarex.android.mytracks.bean.ResponseBean;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public final class GroupQueryCallback implements Callback {
    public final ServerClient requester;
    /**
     * 0 shares markers, 1 queries an address, 2 fetches the token, and any other value downloads
     * route details.
     */
    public final int callbackType;

    public GroupQueryCallback(ServerClient client, int type) {
        callbackType = type;
        requester = client;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        switch (callbackType) {
            case 0:
                Log.e("MyTracks", "Failed to share markers to group ---");
                if (requester.handler != null) {
                    requester.handler.sendEmptyMessage(199);
                }
                break;
            case 1:
                Log.e("MyTracks", "Failed to query address ---");
                if (requester.handler != null) {
                    requester.handler.sendEmptyMessage(199);
                }
                break;
            case 2:
                // A token failure is only logged; no message reaches the handler, so the caller is
                // not told.
                Log.e("MyTracks", "Failed to get token! ", e);
                break;
            default:
                Log.e("MyTracks", "Failed to download SharedRouteDetail  ------");
                if (requester.handler != null) {
                    requester.handler.sendEmptyMessage(199);
                }
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ResponseBean responseBean;
        String jsonData;
        // Type 2 is let through even when unsuccessful so that its own branch can log the error
        // body before throwing.
        if (!response.isSuccessful() && callbackType != 2) {
            response.close();
            onFailure(call, new IOException("Unexpected code " + response));
            return;
        }
        switch (callbackType) {
            case 0:
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }

                jsonData = response.body().string();
                responseBean = null;
                try {
                    responseBean = JSON.parseObject(jsonData, ResponseBean.class);
                } catch (JSONException e) {
                    Log.e("MyTracks", "JSONException", e);
                }

                if (requester.handler != null) {
                    if (responseBean != null) {
                        // Message 93 carries the bean; it is sent only when parsing gave a
                        // non-null result.
                        Message m = requester.handler.obtainMessage(93, responseBean);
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

                jsonData = response.body().string();

                // The body is sent unparsed, even if empty, so the handler must parse it and cope
                // with bad text.
                if (requester.handler != null) {
                    Message m = requester.handler.obtainMessage(96, jsonData);
                    requester.handler.sendMessage(m);
                }
                break;
            case 2:
                if (!response.isSuccessful()) {
                    // requireNonNull turns a missing body into a NullPointerException instead of
                    // logging "null".
                    Log.e("MyTracks", "Error of get token : " + Objects.requireNonNull(response.body()).string());

                    throw new IOException("Unexpected code:" + response);
                } else {

                    try {
                        // This branch uses org.json, not fastjson, so its parse errors are
                        // org.json.JSONException.
                        JSONObject jo = new JSONObject(Objects.requireNonNull(response.body()).string());

                        // getString throws when "tk" is missing or null, which falls to the catch
                        // with the token unchanged and no message 83.
                        requester.token = jo.getString("tk");
                        // Sent only after the token is stored, so a handler that acts on 83 can
                        // read requester.token at once.
                        requester.handler.sendEmptyMessage(83);
                    } catch (org.json.JSONException e) {
                        Log.e("MyTracks", "Exception of getting token:", e);
                    }


                }

                break;
            default:

                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }

                jsonData = response.body().string();
                responseBean = null;
                try {
                    responseBean = JSON.parseObject(jsonData, ResponseBean.class);
                } catch (JSONException e) {
                    Log.e("MyTracks", "JSONException", e);
                }

                if (requester.handler != null) {
                    if (responseBean != null) {
                        // The default branch reports route details as message 80, with 198 again
                        // marking an unparsable body.
                        Message m = requester.handler.obtainMessage(80, responseBean);
                        requester.handler.sendMessage(m);
                    } else {
                        requester.handler.sendEmptyMessage(198); //response data error
                    }
                }
        }
    }
}
