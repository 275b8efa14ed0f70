/*
 * Runs the given task only after the billing client reports a successful setup. A failed setup is
 * only logged through BillingManager and the task never runs. A later disconnect is only logged,
 * and nothing here reconnects.
 */
package app.billing;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

// Runs a billing task once the client has connected to the store
public final class ConnectionListener implements BillingClientStateListener {
    public final Runnable task;

    public ConnectionListener(Runnable task) {
        this.task = task;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            task.run();
        } else {
            BillingManager.logBillingResult(result, "onBillingSetupFinished: ");
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d("MyTracks", "Billing service disconnected---");
    }
}
