/*
 * Runs a payment screen that first signs the user in with Google, then sets up in-app billing and
 * records purchases. onCreate starts the sign-in activity under request code 29 and creates the
 * billing helper. onActivityResult reads the sign-in result, keeps the ID token, and only then
 * starts billing setup; other results go to the helper. The token is shared state: it is passed to
 * the purchase flow, compared against a purchase's developer payload, and sent to the server after
 * a no-ads purchase. onDestroy disposes the helper, and activity results that arrive after that
 * are dropped.
 */
package com.obvarex.android.mytracks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.r;
import com.google.firebase.a.a;
import com.obvarex.android.mytracks.billing.ConsumeListener;
import com.obvarex.android.mytracks.billing.IabHelper;
import com.obvarex.android.mytracks.billing.Purchase;
import com.obvarex.android.mytracks.billing.PurchaseListener;
import com.obvarex.android.mytracks.billing.SetupListener;

public class PayActivity extends AppCompatActivity implements com.google.android.gms.common.api.t {

    Context context;

    /**
     * Null until sign-in succeeds in onActivityResult, and billing setup starts only after it is
     * set.
     */
    String idToken;
    private a analytics;

    // The helper object
    IabHelper iabHelper;

    /**
     * Stays empty in this class and is passed as the second argument of launchPurchaseFlow.
     */
    String payload = "";

    String sku="";
    /**
     * Starts at zero and is sent as text with the payment report, so 0f goes out as "0.0".
     */
    float price=0f;

    SetupListener setupListener = new SetupResultHandler(this);

    PurchaseListener purchaseListener = new PurchaseResultHandler(this);
    ConsumeListener consumeListener = new ConsumeResultHandler(this);

    private void showMessage(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    /** Verifies the developer payload of a purchase. */
    boolean verifyPayload(final Purchase p) {

        // A purchase passes only when its developer payload equals the signed-in ID token exactly;
        // if sign-in never succeeded, idToken is null and equals returns false.
        return p.getDeveloperPayload().equals(idToken);
    }

    void handlePurchase(Purchase p) {
        // The sku field is overwritten by every purchase, including ones this method otherwise
        // ignores.
        sku = p.getSku();
        // Only the no-ads SKU is handled; any other SKU returns without a message or server call.
        if (sku.equals("mytracks_no_ads_1")) {
            // bought the no ads service
            Log.d("MyTracks", "SKU_mytracks_no_ads_1 is subscribed.");
            showMessage("Thanks for your payment for no ads service.");
            // Stores the purchase time in milliseconds since the epoch under the no-ads preference
            // key.
            AppUtils.setLongPref(this, "PREF_TIME_PAID_NOADS_SERVICE", System.currentTimeMillis());

            // Arguments go in a fixed order: command name, ID token, app version, the android_id
            // string resource, SKU and price.
            new RemoteRequestTask(this,"").execute(new String[]{"HTTPCOMMAND_SET_PAYMENT", idToken, getString(R.string.app_version), getString(R.string.android_id), sku, String.valueOf(price)});
        }
    }

    void showError(String errMsg) {
        Log.e("MyTracks", "PayActivity Error: " + errMsg);
        showMessage("Error: " + errMsg);
    }

    /** Launches the purchase flow. */

    final void launchPurchaseFlow() {
        Log.d("MyTracks", "" + "PayActivity"+": Launching purchase flow---");

        // 10001 is the request code the billing result comes back under; onActivityResult hands
        // every code other than 29 to the helper.
        iabHelper.launchPurchaseFlow(this,
                payload,
                10001,
                purchaseListener,
                idToken);
    }

    private void startSetup(){
        Log.d("MyTracks", "Starting setup.");
        // Called only from onActivityResult after a token has been read, so setup never runs
        // before sign-in.
        iabHelper.startSetup(new SetupFinishedHandler(this));
    }

    @Override
    public void a(ConnectionResult connectionResult) {
        // Connection failures are ignored.
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("MyTracks", "onActivityResult(" + requestCode + "," + resultCode + "," + intent);
        // Once onDestroy has nulled the helper, every result, including sign-in, is ignored here.
        if (iabHelper == null) return;

        // Result of the Google sign-in started in onCreate
        if (requestCode==29) {
            com.google.android.gms.auth.api.signin.e result = com.google.android.gms.auth.api.a.l.a(intent);
            // The token is read and setup started only when this check passes; otherwise billing
            // setup does not start.
            if (result.c()) {

                idToken = result.b().a();

                startSetup();
            }
        } else
            // Pass on the activity result to the helper for handling
            if(!iabHelper.handleActivityResult(requestCode, resultCode, intent)) {
                // not handled, so handle it ourselves (here's where you'd
                // perform any handling of activity results not related to in-app
                // billing...
                super.onActivityResult(requestCode, resultCode, intent);
            }
            else {
                Log.d("MyTracks", "onActivityResult handled by IABUtil.");
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay);

        context = this;

        analytics = a.a(this);

        // setStatusBarColor exists only from API 21. The translucent flag is cleared and the
        // bar-background flag added so that the color actually shows.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        a(toolbar);

        // Close button
        findViewById(R.id.btn_close).setOnClickListener(new CloseClickHandler(this));
        ((Button)findViewById(R.id.btn_close)).setEnabled(false);

        // Configure Google sign-in.
        GoogleSignInOptions gso = new com.google.android.gms.auth.api.signin.d(GoogleSignInOptions.d)
                .a()
                .c();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        com.google.android.gms.common.api.q mGgClient = new r( this)
                .a(this, this)
                .a(com.google.android.gms.auth.api.a.g, gso)
                .b();
        // The sign-in result comes back to onActivityResult under request code 29.
        Intent signInIntent = com.google.android.gms.auth.api.a.l.a(mGgClient);
        startActivityForResult(signInIntent, 29);

        Log.d("MyTracks", "Creating IAB helper.");

        // Create the in-app billing helper object. Replace the placeholder with the
        // app's base64-encoded public key.
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        // Created right after sign-in is started, so the helper exists by the time the sign-in
        // result arrives and passes the null check there.
        iabHelper = new IabHelper(this, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        iabHelper.enableDebugLogging(true);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("MyTracks", "Destroying helper.");
        // Nulling the field makes any later onActivityResult return early instead of using a
        // disposed helper.
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle params = new Bundle();
        params.putString("event_name", "Pay");

        analytics.a("event", params);

    }
}
