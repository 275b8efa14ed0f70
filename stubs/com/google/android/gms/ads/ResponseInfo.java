// Stand-in for AdMob's ResponseInfo (com.google.android.gms.ads): what an ad response says about itself;
// the stand-in's answers carry none.
package com.google.android.gms.ads;

public final class ResponseInfo {
    ResponseInfo() {
    }

    public String getResponseId() {
        return null;
    }

    @Override
    public String toString() {
        return "{\"Response ID\":\"null\",\"Mediation Adapter Class Name\":\"\",\"Adapter Responses\":[]}";
    }
}
