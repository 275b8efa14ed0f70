/*
 * Turns an OkHttp reply into one message on a Handler: the given target when there is one,
 * otherwise the requester's handler, and nothing at all when both are null. A successful reply is
 * parsed as a ResponseBean and sent as the message object, with what 98 for kind 2, 75 for kind 3
 * and the constructor's what for any other kind. A body that cannot be parsed sends 198. A
 * transport failure or a non-2xx status sends 199 after a log line chosen by kind. The callback
 * keeps no state between calls, so one instance can serve one request.
 */
package com.obvarex.android.mytracks;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.obvarex.android.mytracks.bean.ResponseBean;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Reply of the app's server as a ResponseBean message: kind 2 starting or ending a live broadcast (98), kind 3
 * joining a group (75), kind 4 the message given to the handler given, else to the requester's handler.
 */
public final class UploadResponseCallback implements Callback {
    public final ServerClient requester;
    public final int callbackType;
    public final int what;
    public final Handler target;

    /**
     * Leaves what 0 and target null, so replies go to requester.handler and, for kinds other than
     * 2 or 3, carry what 0.
     */
    public UploadResponseCallback(ServerClient client, int type) {
        this(client, type, 0, null);
    }

    public UploadResponseCallback(ServerClient client, int type, int what, Handler target) {
        callbackType = type;
        requester = client;
        this.what = what;
        this.target = target;
    }

    private Handler handler() {
        return target != null ? target : requester.handler;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        switch (callbackType) {
            case 2:
                Log.e("MyTracks", "Failed to start/end live broadcast---");
                break;
            case 3:
                Log.e("MyTracks", "Failed to join a group---");
                break;
            default:
                Log.e("MyTracks", "Failed to request " + call.request().url().encodedPath(), e);
        }
        if (handler() != null) {
            handler().sendEmptyMessage(199);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The unread body is closed before reporting, as OkHttp needs, then the failure path logs
        // and sends 199.
        if (!response.isSuccessful()) {
            response.body().close();
            onFailure(call, new IOException("Unexpected code " + response));
            return;
        }
        String jsonData = response.body().string();
        ResponseBean responseBean = null;
        // A JSONException leaves responseBean null, and so does a null result from the parser;
        // both lead to message 198 below.
        try {
            responseBean = JSON.parseObject(jsonData, ResponseBean.class);
        } catch (JSONException e) {
            Log.e("MyTracks", "JSONException", e);
        }

        Handler handler = handler();
        if (handler != null) {
            if (responseBean != null) {
                // For example, kind 2 gives 98, kind 3 gives 75, and kind 4 built with what 12
                // gives 12.
                Message m = handler.obtainMessage(callbackType == 2 ? 98 : callbackType == 3 ? 75 : what, responseBean);
                handler.sendMessage(m);
            } else {
                handler.sendEmptyMessage(198); //response data error
            }
        }
    }
}
