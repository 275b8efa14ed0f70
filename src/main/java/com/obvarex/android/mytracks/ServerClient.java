/*
 * Sends requests to the tracks server and hands each reply to one of several callback classes,
 * together with an integer kind and sometimes a request type. Each method builds either a GET, or
 * a POST whose body is a bean serialized with fastjson, and enqueues it on a single shared
 * OkHttpClient, so every call returns before the reply arrives. An interceptor can send requests
 * for hosts ending in ".example" to another server named by a system property.
 */
package com.obvarex.android.mytracks;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.obvarex.android.mytracks.bean.LocationBean;
import com.obvarex.android.mytracks.bean.MemberBean;
import com.obvarex.android.mytracks.bean.ReviewBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class ServerClient {
    /** The setting that points the app's server hosts (*.example) at a server, e.g. "http://127.0.0.1:8080". */
    public static final String SERVER_PROPERTY = "mytracks.server";

    /**
     * One static client is shared by all instances, so they share its connection pool and
     * dispatcher threads.
     */
    public static final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
        Request request = chain.request();
        // The property is read on every request, so a change takes effect on the next call.
        String server = System.getProperty(SERVER_PROPERTY);
        HttpUrl base = server == null ? null : HttpUrl.parse(server);
        if (base != null && request.url().host().endsWith(".example")) {
            request = request.newBuilder().url(request.url().newBuilder()
                    .scheme(base.scheme()).host(base.host()).port(base.port()).build()).build();
        }
        return chain.proceed(request);
    }).build();
    public final MediaType jsonMediaType;
    public final Context context;

    public Handler handler;
    public String token;

    public ServerClient(Context context){
        this.jsonMediaType = MediaType.get("application/json; charset=utf-8");
        this.context = context;
    }

    public void sendRequest(String url, String jsonString, int requestType, Handler handler) {
        // A null URL or one shorter than 10 characters is dropped silently, and no callback runs.
        if(url == null || url.length()<10) return;

        Request request;
        // A null body means a GET; otherwise a POST is sent.
        if(jsonString == null){
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            request = builder.build();
        }else {
            // Serializing a String gives a JSON string literal, so the body is the quoted, escaped
            // text rather than the raw text.
            RequestBody requestBody = RequestBody.create(JSON.toJSONString(jsonString), jsonMediaType);
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.post(requestBody);
            request = builder.build();
        }
        // The caller's requestType and handler are passed to UploadResponseCallback along with
        // kind 4.
        client.newCall(request).enqueue(new UploadResponseCallback(this, 4, requestType, handler));
    }

    public void sendMemberRequest(String url, MemberBean member, int requestType) {
        if(url == null || url.length()<10) return;

        Request request;
        if(member == null){
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            request = builder.build();
        }else {
            RequestBody requestBody = RequestBody.create(JSON.toJSONString(member), jsonMediaType);
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.post(requestBody);
            request = builder.build();
        }
        // The callback gets a null handler.
        client.newCall(request).enqueue(new UploadResponseCallback(this, 4, requestType, null));
    }

    public void queryExpiryTime(int requestType, String tkn) {
        Log.d("MyTracks", "Now query expiry time2:" + "---");
        Request request;
        Request.Builder builder = new Request.Builder();
        // The token is added to the query without URL encoding.
        builder.url("https://www.tracks-server.example/mt/jspp/getExpiryTime.jsp?tkn="+tkn);
        request = builder.build();
        client.newCall(request).enqueue(new UploadResponseCallback(this, 4, requestType, null));
    }

    public void sendLiveBroadcast(int requestType, String tkn) {
        Log.d("MyTracks", "Now start/end live broadcast---");
        Request request;
        Request.Builder builder = new Request.Builder();
        // requestType is sent as the "do" parameter. The callback uses the two-argument
        // constructor with kind 2, so it does not receive requestType.
        builder.url("https://www.tracks-server.example/mt/jspp/doLiveBroadcast2.jsp?do="+requestType+"&d="  + tkn);
        request = builder.build();
        client.newCall(request).enqueue(new UploadResponseCallback(this, 2));
    }

    public void getSharedRoutes(long gi, long startTime){
        Request request;
        Request.Builder builder = new Request.Builder();
        builder.url("https://www.tracks-server.example/mt/jspp/getSharedRoutes.jsp?" + "ap=mtk&gi=" + gi + "&st="+ startTime);
        request = builder.build();
        client.newCall(request).enqueue(new GroupApiCallback(this, 3));
    }

    public void shareRouteWithGroup(long ri, long gi){
        Request request;
        Request.Builder builder = new Request.Builder();
        builder.url("https://www.tracks-server.example/mt/jspp/shareRouteWithGroup.jsp?" + "ri=" + ri + "&gi="+ gi);
        request = builder.build();
        // GroupShareCallback kinds differ by call: 0 here, 3 for star reviews and 2 for live
        // positions.
        client.newCall(request).enqueue(new GroupShareCallback(this, 0));
    }

    public void getStarsReviews(long gi){
        Request request;
        Request.Builder builder = new Request.Builder();
        builder.url("https://www.tracks-server.example/mt/jspp/getStarsReviews.jsp?" + "gi=" + gi);
        request = builder.build();
        client.newCall(request).enqueue(new GroupShareCallback(this, 3));
    }

    public void uploadLivePosition(String ai, long bt, LocationBean location){
        Request request;
        // The location is posted as JSON, while ai and bt go into the query without encoding.
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(location), jsonMediaType);
        Request.Builder builder = new Request.Builder();
        builder.url("https://www.tracks-server.example/mt/jspp/uploadLivePosition.jsp?ai=" + ai + "&bt=" + bt);
        builder.post(requestBody);
        request = builder.build();
        client.newCall(request).enqueue(new GroupShareCallback(this, 2));
    }

    public  void renameSharedRoute(long ri, String secureID, String name, String description, int tp) {
        // Name and description are URL-encoded so spaces or "&" do not break the query; for
        // example, "a b&c" becomes "a+b%26c". A null name or description throws
        // NullPointerException. secureID is sent without encoding.
        try {
            name = URLEncoder.encode(name, "UTF-8");   //将字符串s编码为"UTF-8"格式
            description = URLEncoder.encode(description, "UTF-8");   //将字符串s编码为"UTF-8"格式
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on Java, so this branch does not run in practice; if it
            // did, the text would be sent without encoding.
            Log.e("MyTracks", "UTF-8 is not supported.");
        }
        Request request;
        Request.Builder builder = new Request.Builder();
        builder.url("https://www.tracks-server.example/mt/jspp/renameSharedRoute.jsp?" +
                "ri=" + ri +
                "&im=" + secureID +
                "&nm=" + name +
                "&dc=" + description +
                "&tp=" + tp);
        request = builder.build();
        client.newCall(request).enqueue(new GroupApiCallback(this, 1));
    }

    public void getSharedRouteDetail(long ri){
        Request request;
        Request.Builder builder = new Request.Builder();
        builder.url("https://www.tracks-server.example/mt/jspp/getSharedRouteDetail.jsp?" + "ri=" + ri);
        request = builder.build();
        // The detail reply goes to GroupQueryCallback with kind 3.
        client.newCall(request).enqueue(new GroupQueryCallback(this, 3));
    }

    public void uploadGroupRouteStar(long ri, String st, String ai){
        Request request;
        Request.Builder builder = new Request.Builder();
        builder.url("https://www.tracks-server.example/mt/jspp/uploadGroupRouteStar.jsp?" + "ri=" + ri + "&st=" + st + "&ai=" + ai);
        request = builder.build();
        // The fixed request type 84 is passed to the callback along with kind 4.
        client.newCall(request).enqueue(new UploadResponseCallback(this, 4, 84, null));
    }

    public void uploadReview(ReviewBean review){
        Request request;
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(review), jsonMediaType);
        Request.Builder builder = new Request.Builder();
        builder.url("https://www.tracks-server.example/mt/jspp/uploadReview.jsp");
        builder.post(requestBody);
        request = builder.build();
        // The review is posted as JSON, and the reply goes to GroupApiCallback with kind 4.
        client.newCall(request).enqueue(new GroupApiCallback(this, 4));
    }

    public void downloadReviews(long ri, long minMakeTime){
        Request request;
        Request.Builder builder = new Request.Builder();
        builder.url("https://www.tracks-server.example/mt/jspp/downloadReviews.jsp?" + "ri=" + ri + "&mt=" + minMakeTime);
        request = builder.build();
        // The fixed request type 87 is passed to the callback along with kind 4.
        client.newCall(request).enqueue(new UploadResponseCallback(this, 4, 87, null));
    }
}
