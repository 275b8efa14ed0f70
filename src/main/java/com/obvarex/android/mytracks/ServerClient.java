package com.obvarex.android.mytracks;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.obvarex.android.mytracks.bean.LocationBean;
import com.obvarex.android.mytracks.bean.MemberBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class ServerClient {
    public static final hc.c0_2 client = new hc.c0_2(new hc.b0_2());
    public final hc.x_2 jsonMediaType;
    public final Context context;

    public Handler handler;
    public String token;

    public ServerClient(Context context){
        hc.x_2.e.getClass();
        this.jsonMediaType = a.a_2.D("application/json; charset=utf-8");
        this.context = context;
    }

    public void sendJsonRequest(String url, String jsonString, int requestType, Handler handler) {
        if(url == null || url.length()<10) return;

        hc.f0_2 request;
        if(jsonString == null){
            hc.e0_2 builder = new hc.e0_2();
            builder.d(url);
            request = new hc.f0_2(builder);
        }else {
            hc.m0_2 requestBody = hc.m0_2.create(JSON.toJSONString(jsonString), jsonMediaType);
            hc.e0_2 builder = new hc.e0_2();
            builder.d(url);
            builder.c(requestBody);
            request = new hc.f0_2(builder);
        }
        com.google.android.gms.internal.ads.p_2.o(client, client, request).d(new com.android.billingclient.api.y_2(requestType, 5, handler));
    }

    public void sendMemberRequest(String url, MemberBean member, int requestType) {
        if(url == null || url.length()<10) return;

        hc.f0_2 request;
        if(member == null){
            hc.e0_2 builder = new hc.e0_2();
            builder.d(url);
            request = new hc.f0_2(builder);
        }else {
            hc.m0_2 requestBody = hc.m0_2.create(JSON.toJSONString(member), jsonMediaType);
            hc.e0_2 builder = new hc.e0_2();
            builder.d(url);
            builder.c(requestBody);
            request = new hc.f0_2(builder);
        }
        com.google.android.gms.internal.ads.p_2.o(client, client, request).d(new com.android.billingclient.api.v_2(this, url, requestType, 4));
    }

    public void queryExpiryTime(int requestType, String tkn) {
        Log.d("MyTracks", "Now query expiry time2:" + "---");
        hc.f0_2 request;
        hc.e0_2 builder = new hc.e0_2();
        builder.d("https://www.tracks-server.example/mt/jspp/getExpiryTime.jsp?tkn="+tkn);
        request = new hc.f0_2(builder);
        com.google.android.gms.internal.ads.p_2.o(client, client, request).d(new com.android.billingclient.api.y_2(requestType, 4, this));
    }

    public void sendLiveBroadcast(int requestType, String tkn) {
        Log.d("MyTracks", "Now start/end live broadcast---");
        hc.f0_2 request;
        hc.e0_2 builder = new hc.e0_2();
        builder.d("https://www.tracks-server.example/mt/jspp/doLiveBroadcast2.jsp?do="+requestType+"&d="  + tkn);
        request = new hc.f0_2(builder);
        com.google.android.gms.internal.ads.p_2.o(client, client, request).d(new UploadResponseCallback(this, 2));
    }

    public void getSharedRoutes(long gi, long startTime){
        hc.f0_2 request;
        hc.e0_2 builder = new hc.e0_2();
        builder.d("https://www.tracks-server.example/mt/jspp/getSharedRoutes.jsp?" + "ap=mtk&gi=" + gi + "&st="+ startTime);
        request = new hc.f0_2(builder);
        com.google.android.gms.internal.ads.p_2.o(client, client, request).d(new GroupApiCallback(this, 3));
    }

    public void shareRouteWithGroup(long ri, long gi){
        hc.f0_2 request;
        hc.e0_2 builder = new hc.e0_2();
        builder.d("https://www.tracks-server.example/mt/jspp/shareRouteWithGroup.jsp?" + "ri=" + ri + "&gi="+ gi);
        request = new hc.f0_2(builder);
        com.google.android.gms.internal.ads.p_2.o(client, client, request).d(new GroupShareCallback(this, 0));
    }

    public void getStarsReviews(long gi){
        hc.f0_2 request;
        hc.e0_2 builder = new hc.e0_2();
        builder.d("https://www.tracks-server.example/mt/jspp/getStarsReviews.jsp?" + "gi=" + gi);
        request = new hc.f0_2(builder);
        com.google.android.gms.internal.ads.p_2.o(client, client, request).d(new GroupShareCallback(this, 3));
    }

    public void uploadLivePosition(String ai, long bt, LocationBean location){
        hc.f0_2 request;
        hc.m0_2 requestBody = hc.m0_2.create(JSON.toJSONString(location), jsonMediaType);
        hc.e0_2 builder = new hc.e0_2();
        builder.d("https://www.tracks-server.example/mt/jspp/uploadLivePosition.jsp?ai=" + ai + "&bt=" + bt);
        builder.c(requestBody);
        request = new hc.f0_2(builder);
        com.google.android.gms.internal.ads.p_2.o(client, client, request).d(new GroupShareCallback(this, 2));
    }

    public  void renameSharedRoute(long ri, String secureID, String s1, String s2, int tp) {
        try {
            s1 = URLEncoder.encode(s1, "UTF-8");   //将字符串s编码为"UTF-8"格式
            s2 = URLEncoder.encode(s2, "UTF-8");   //将字符串s编码为"UTF-8"格式
        } catch (UnsupportedEncodingException e) {
            Log.e("MyTracks", "UTF-8 is not supported.");
        }
        hc.f0_2 request;
        hc.e0_2 builder = new hc.e0_2();
        builder.d("https://www.tracks-server.example/mt/jspp/renameSharedRoute.jsp?" +
                "ri=" + ri +
                "&im=" + secureID +
                "&nm=" + s1 +
                "&dc=" + s2 +
                "&tp=" + tp);
        request = new hc.f0_2(builder);
        com.google.android.gms.internal.ads.p_2.o(client, client, request).d(new GroupApiCallback(this, 1));
    }
}
