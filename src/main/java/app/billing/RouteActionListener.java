package app.billing;

import android.app.Activity;

import com.obvarex.android.mytracks.PayActivity5;

// The pay screen's billing listener: BillingManager reaches the screen through it and reports errors
public final class RouteActionListener {
    public final Activity activity;

    public RouteActionListener(Activity activity) {
        this.activity = activity;
    }

    public void onError(int code, String message) {
        ((PayActivity5) activity).mHandler.obtainMessage(197, code, 0, message).sendToTarget();
    }
}
