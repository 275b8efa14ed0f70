/*
 * OkHttp callback for group and route requests that reports each reply to the ServerClient's
 * handler; callbackType picks the log text and the message code. A failed call, or a non-2xx
 * response (closed and then sent through onFailure), always produces message 199. Types 0 and 1
 * only close a successful response. Type 2, type 3 and any other value parse the body into a
 * ResponseBean and send it as message 74, 78 or 86. They send 198 instead when parsing gives null.
 * Nothing is sent while the client's handler is null.
 */
package com.obvarex.android.mytracks;

import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.obvarex.android.mytracks.bean.ResponseBean;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class GroupApiCallback implements Callback {
    /**
     * Supplies the handler, which is read again on every reply; if the handler is null by then,
     * the result is dropped and no error is raised.
     */
    public final ServerClient requester;
    /**
     * Values 0 to 3 have their own branches; any other value takes the review-upload branch and
     * message 86.
     */
    public final int callbackType;

    public GroupApiCallback(ServerClient client, int type) {
        callbackType = type;
        requester = client;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Every branch ends in message 199 and differs only in the log text, so the handler cannot
        // tell from the message which request failed.
        switch (callbackType) {
            case 0:
                Log.e("MyTracks", "Failed to upload payment ---");
                if (requester.handler != null) {
                    requester.handler.sendEmptyMessage(199);
                }
                break;
            case 1:
                Log.e("MyTracks", "Failed to rename shared route---");
                if (requester.handler != null) {
                    requester.handler.sendEmptyMessage(199);
                }
                break;
            case 2:
                Log.e("MyTracks", "Failed to upload a new group  ------");
                if (requester.handler != null) {
                    requester.handler.sendEmptyMessage(199);
                }
                break;
            case 3:
                Log.e("MyTracks", "Failed to download shared group routes---");
                if (requester.handler != null) {
                    requester.handler.sendEmptyMessage(199);
                }
                break;
            default:
                Log.e("MyTracks", "Failed to upload group route review --");
                if (requester.handler != null) {
                    requester.handler.sendEmptyMessage(199);
                }
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ResponseBean responseBean;
        String jsonData;
        if (!response.isSuccessful()) {
            // Closed here because no body is read on this path, which releases the connection.
            response.close();
            // Sending HTTP errors through onFailure gives them the same 199 message as network
            // errors.
            onFailure(call, new IOException("Unexpected code " + response));
            return;
        }
        switch (callbackType) {
            case 0:
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
                // Types 0 and 1 need only the status, so the body is closed unread and the handler
                // gets no success message.
                response.close();
                break;
            case 1:
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
                response.close();
                break;
            case 2:
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }

                // string() reads the whole body into memory and closes it, so it can be read only
                // once.
                jsonData = response.body().string();
                Log.d("MyTracks", "Succeed to receive reply of group building:" + jsonData);
                responseBean = null;
                try {
                    // A malformed body is logged and leaves responseBean null, which leads to the
                    // 198 branch below.
                    responseBean = JSON.parseObject(jsonData, ResponseBean.class);
                } catch (JSONException e) {
                    Log.e("MyTracks", "JSONException", e);
                }

                if (requester.handler != null) {
                    if (responseBean != null) {
                        // The parsed bean travels as the message's obj, and the handler tells
                        // types apart by the message code.
                        Message m = requester.handler.obtainMessage(74, responseBean);
                        requester.handler.sendMessage(m);
                    } else {
                        requester.handler.sendEmptyMessage(198); //response data error
                    }
                }
                break;
            case 3:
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
                        // Same parse-and-send flow as type 2, reported as message 78 and without
                        // logging the raw body.
                        Message m = requester.handler.obtainMessage(78, responseBean);
                        requester.handler.sendMessage(m);
                    } else {
                        requester.handler.sendEmptyMessage(198); //response data error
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
                        // Any callbackType above 3 reaches here and is reported as message 86.
                        Message m = requester.handler.obtainMessage(86, responseBean);
                        requester.handler.sendMessage(m);
                    } else {
                        requester.handler.sendEmptyMessage(198); //response data error
                    }
                }
        }

    }

}
