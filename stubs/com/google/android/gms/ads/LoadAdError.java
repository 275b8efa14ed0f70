// Stand-in for AdMob's LoadAdError (com.google.android.gms.ads): why an ad did not load; the stand-in always
// answers "no fill", as a device that gets no ad would.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    private final ResponseInfo responseInfo;

    public LoadAdError(int code, String message, String domain, AdError cause, ResponseInfo responseInfo) {
        super(code, message, domain);
        this.responseInfo = responseInfo;
    }

    static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads", null, new ResponseInfo());
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }
}
