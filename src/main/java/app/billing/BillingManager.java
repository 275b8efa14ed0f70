/*
 * Wraps the Play Billing client in one app-wide object that loads product details, runs purchase
 * flows and applies the purchases the store reports. Product details for two subscriptions and two
 * one-time items are cached by product id and, when a pay screen is attached through
 * purchaseListener, written into that screen's price maps. Purchases from both the owned-purchases
 * query and the purchase-flow callback pass through processPurchases, which acknowledges them,
 * stores order ids, tokens and computed deadlines in preferences, and consumes the geocoding item.
 * The flow callback also updates the attached screen and sends each purchased item to a payment
 * server over OkHttp. Calls that need a connection are wrapped in runnables that run at once when
 * the client is ready and otherwise go to startConnection.
 */
package app.billing;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.obvarex.android.mytracks.GroupApiCallback;
import com.obvarex.android.mytracks.MyApplication;
import com.obvarex.android.mytracks.ServerClient;
import com.obvarex.android.mytracks.PayActivity5;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.SubscriptionPlan;
import com.obvarex.android.mytracks.TrackUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

/**
 * Implements all four callback interfaces so that one object receives purchase updates, product
 * detail answers and acknowledge and consume results; every request below registers `this` as its
 * listener.
 */
public final class BillingManager implements PurchasesUpdatedListener, ProductDetailsResponseListener,
        AcknowledgePurchaseResponseListener, ConsumeResponseListener {

    /**
     * Filled lazily by getInstance; callers share one billing client as long as they go through
     * that method.
     */
    public static BillingManager instance;
    /**
     * When null, the callbacks still fill the product cache and write preferences but skip every
     * screen update and error report. Its activity must be a PayActivity5, because each reader
     * casts it to that type.
     */
    public RouteActionListener purchaseListener;
    public int retryLimit = 3;
    /**
     * The application context, so the shared instance does not keep any one activity alive.
     */
    public final Context appContext;
    /**
     * ProductDetails keyed by product id, filled by onProductDetailsResponse and read by
     * launchPurchaseFlow; later answers overwrite entries with the same id and nothing removes
     * them.
     */
    public final HashMap products;
    /**
     * Built once in the constructor with this object as the purchases listener.
     */
    public final BillingClient billingClient;

    public BillingManager(Context context) {
        Log.d("MyTracks", "Creating Billing client---");
        appContext = context.getApplicationContext();
        products = new HashMap<>();
        // Enabling pending purchases for one-time products means in-app items can arrive in the
        // pending state (2), which both purchase handlers skip.
        PendingPurchasesParams pendingPurchases = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        this.billingClient = BillingClient.newBuilder(appContext).setListener(this)
                .enablePendingPurchases(pendingPurchases).build();
    }

    /**
     * Synchronized so that two first calls racing each other still create only one instance; the
     * context passed on any later call is ignored.
     */
    public static synchronized BillingManager getInstance(Context context) {
        if (instance == null) {
            instance = new BillingManager(context);
        }
        return instance;
    }

    /**
     * Example: prefix "onPurchasesUpdated: " with code 7 logs "onPurchasesUpdated: 7 " followed by
     * the debug message.
     */
    public static void logBillingResult(BillingResult result, String prefix) {
        Log.d("MyTracks", prefix + result.getResponseCode() + " " + result.getDebugMessage());
    }

    /**
     * Precondition: details for productId must already be cached by an earlier queryProductDetails
     * answer, otherwise this logs and returns without showing a flow. One-time items are bought
     * without an offer token, the four subscription ids need one, and any other id gets null
     * params and also returns after a log.
     */
    public final void launchPurchaseFlow(PayActivity5 activity, String productId) {
        Log.d("MyTracks", "Launching purchase flow:".concat(productId));
        HashMap productMap = products;
        if (productMap == null) {
            Log.e("MyTracks", "Products null-1. ");
            return;
        }
        ProductDetails productDetails = (ProductDetails) productMap.get(productId);
        if (productDetails == null) {
            Log.e("MyTracks", "Product null-2. ");
            return;
        }
        BillingFlowParams.ProductDetailsParams detailsParams;
        // The two one-time ids skip the offer branch; every other id goes on to be checked against
        // the subscription ids.
        if (!productId.equals("mytracks_no_ads_1") && !productId.equals("mytracks_geocoding_planning_2")) {
            if (!productId.equals("mytracks_annual_subscription_1") && !productId.equals("mytracks_subs_advanced_monthly")
                    && !productId.equals("mytracks_subs_ultimate_monthly")
                    && !productId.equals("mytracks_subs_ultimate_yearly")) {
                detailsParams = null;
            } else {
                // Subscriptions are bought with the token of their first offer
                String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                // An empty token ends in an exception the caller must handle, unlike the
                // missing-details cases above, which only log.
                if (TextUtils.isEmpty(offerToken)) {
                    throw new IllegalArgumentException("offerToken can not be empty");
                }
                detailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails).setOfferToken(offerToken).build();
            }
        } else {
            detailsParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build();
        }
        if (detailsParams == null) {
            Log.e("MyTracks", "ProductDetailParams null. ");
            return;
        }
        // Each flow buys exactly one product.
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(detailsParams)).build();
        // Wrapped in a runnable so the same launch can run now or be handed to the connection
        // listener below.
        Runnable launchTask = () -> billingClient.launchBillingFlow(activity, flowParams);
        BillingClient client = this.billingClient;
        // A ready client is used directly, so no second connection is started while one is open.
        if (client.isReady()) {
            launchTask.run();
            return;
        }
        // Not connected yet: connect first, then launch
        client.startConnection(new ConnectionListener(launchTask));
    }

    // Product details and purchases, asked for when the pay screen shows (PayActivity5.onResume)
    public final void refreshProductsAndPurchases() {
        // Read once into a local so the null check and the cast act on the same listener.
        RouteActionListener currentListener = this.purchaseListener;
        if (currentListener != null) {
            // the paid state kept from earlier purchases, until the store answers
            PayActivity5 payActivity = (PayActivity5) currentListener.activity;
            // Deadlines that were never stored come back as 0.
            PayActivity5.setPaidForNoAdsService(payActivity, TrackUtils.isAdFreePurchased(appContext));
            PayActivity5.setAdvancedSubsYearlyDeadline(payActivity, TrackUtils.getPrefLong(appContext, "PREF_DEADLINE_ADVANCED_SUBS_YEARLY", 0L));
            PayActivity5.setAdvancedSubsMonthlyDeadline(payActivity, TrackUtils.getPrefLong(appContext, "PREF_DEADLINE_ADVANCED_SUBS_MONTHLY", 0L));
        }
        // Three independent async requests whose answers arrive in onProductDetailsResponse and
        // processPurchases in no fixed order; subscriptions and one-time items are queried
        // separately because queryProductDetails builds a list of one type per call.
        queryProductDetails("subs");
        queryProductDetails("inapp");
        queryPurchases();
    }

    // The purchases the store holds for this account, re-checked by MainActivity5 every 12 hours
    public final void queryPurchases() {
        // One runnable issues both queries, so a single connection attempt serves the two product
        // types.
        Runnable query = () -> {
            for (String productType : new String[]{"subs", "inapp"}) {
                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(),
                        (result, purchaseList) -> {
                            // A failed answer returns before the timestamp below, so the
                            // last-check time moves only when at least one type answers OK.
                            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                logBillingResult(result, "queryPurchases(" + productType + "): ");
                                return;
                            }
                            // Written once for each type that succeeds, so one run can store it
                            // twice.
                            TrackUtils.setPrefLong(appContext, "PREF_LAST_TIME_CHECK_PURCHASES", System.currentTimeMillis());
                            // productType is passed only as the label for processPurchases' log
                            // line.
                            processPurchases(productType, purchaseList);
                        });
            }
        };
        // Same ready-or-connect choice as launchPurchaseFlow.
        if (billingClient.isReady()) {
            query.run();
        } else {
            billingClient.startConnection(new ConnectionListener(query));
        }
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult result) {
        // Only logs; a failed acknowledgement is not retried here, but the purchase stays
        // unacknowledged and the next queryPurchases run tries again.
        logBillingResult(result, "Result of acknowledgePurchase: ");
    }

    @Override
    public final void onConsumeResponse(BillingResult result, String purchaseToken) {
        // The listener check gates only the log line; nothing else reacts to a consume result.
        RouteActionListener currentListener = this.purchaseListener;
        if (currentListener != null) {
            Log.d("MyTracks", "Consumption finished. Purchase token: " + purchaseToken + ", result: " + result.toString());
        }
    }

    @Override
    public final void onProductDetailsResponse(BillingResult result, List<ProductDetails> productList) {
        // The message is built once and shared by every branch's log line.
        int responseCode = result.getResponseCode();
        String message = new StringBuilder("onProductDetailsResponseCode: ").append(responseCode).append(". ").append(result.getDebugMessage()).toString();
        switch (responseCode) {
            // FEATURE_NOT_SUPPORTED, USER_CANCELED, ITEM_ALREADY_OWNED and ITEM_NOT_OWNED are
            // logged at wtf level and reported with the "BillingResponse4:" prefix.
            case -2:
            case 1:
            case 7:
            case 8:
                {
                    Log.wtf("MyTracks", message);
                    RouteActionListener currentListener = this.purchaseListener;
                    if (currentListener != null) {
                        currentListener.onError(responseCode, "BillingResponse4:" + responseCode);
                    }
                    break;
                }
            // SERVICE_DISCONNECTED, SERVICE_UNAVAILABLE, BILLING_UNAVAILABLE, ITEM_UNAVAILABLE,
            // DEVELOPER_ERROR and ERROR are reported with the "BillingResponse3:" prefix. Any code
            // not listed in this switch falls to default and is dropped without a log.
            case -1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                {
                    Log.e("MyTracks", message);
                    RouteActionListener currentListener = this.purchaseListener;
                    if (currentListener != null) {
                        currentListener.onError(responseCode, "BillingResponse3:" + responseCode);
                        return;
                    }
                    break;
                }
            // On OK every product is cached first, whether or not a screen is attached, so
            // launchPurchaseFlow works even if the screen appears later.
            case 0:
                {
                    int size = productList.size();
                    int index = 0;
                    while (index < size) {
                        Object item = productList.get(index);
                        index++;
                        ProductDetails productDetails = (ProductDetails) item;
                        products.put(productDetails.getProductId(), productDetails);
                    }
                    Log.d("MyTracks", new StringBuilder(message).append(" product size: ").append(productList.size()).toString());
                    RouteActionListener currentListener = this.purchaseListener;
                    if (currentListener != null) {
                        PayActivity5 payActivity = (PayActivity5) currentListener.activity;
                        // An empty answer leaves the screen's maps as they were.
                        if (productList.isEmpty()) {
                            Log.e("MyTracks", "onMyProductDetailsResponse: 0 product.");
                            return;
                        }
                        int productCount = productList.size();
                        int position = 0;
                        // Prices are written per product, so the subs answer and the inapp answer
                        // each add their own ids to the same maps.
                        while (position < productCount) {
                            Object item = productList.get(position);
                            position++;
                            ProductDetails productDetails = (ProductDetails) item;
                            String productId = productDetails.getProductId();
                            List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
                            String productType = productDetails.getProductType();
                            String price;
                            long priceMicros;
                            // One-time items take the price from their one-time offer;
                            // subscriptions take the first pricing phase of their first offer,
                            // whatever phase that is.
                            if (productType.equals("inapp")) {
                                if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                                    price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                    priceMicros = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                                } else {
                                    price = null;
                                    priceMicros = 0L;
                                }
                            } else if (productType.equals("subs") && offers != null) {
                                price = offers.get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                priceMicros = offers.get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
                            } else {
                                price = null;
                                priceMicros = 0L;
                            }
                            // A missing price becomes "", so the map never holds null. Example: an
                            // inapp item with no one-time offer details maps to "" and 0 micros.
                            if (price == null) {
                                price = "";
                            }
                            Log.d("MyTracks", "Product: " + productDetails.getProductId() + ",Price: " + price);
                            PayActivity5.getProductPrices(payActivity).put(productId, price);
                            PayActivity5.getProductPriceMicros(payActivity).put(productId, priceMicros);
                        }
                    }
                    break;
                }
            default:
                break;
        }
    }

    @Override
    public final void onPurchasesUpdated(BillingResult result, List<Purchase> purchaseList) {
        // Returns before the result is logged, so an answer without a list leaves only this line
        // in the log.
        if (purchaseList == null) {
            Log.e("MyTracks", "onPurchasesUpdated: null purchases");
            return;
        }
        logBillingResult(result, "onPurchasesUpdated: ");
        int responseCode = result.getResponseCode();
        // Non-OK codes other than 1, 5 and 7 also end here, with only the earlier result log.
        if (responseCode != 0) {
            if (responseCode == 1) {
                Log.i("MyTracks", "onPurchasesUpdated: User canceled the purchase");
                return;
            }
            if (responseCode == 5) {
                Log.e("MyTracks",
                        "onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
                return;
            }
            if (responseCode == 7) {
                Log.i("MyTracks", "onPurchasesUpdated: The user already owns this item");
                return;
            }
        } else {
            // The same persistence as the query path runs first, with an empty source label, so
            // preferences are updated even when no screen is attached.
            processPurchases("", purchaseList);
            RouteActionListener currentListener = this.purchaseListener;
            if (currentListener != null) {
                PayActivity5 payActivity = (PayActivity5) currentListener.activity;
                MyApplication.logEvent("PurchasesUpdated: " + purchaseList.size());
                // Each purchase in the update is handled on its own: pending ones get a prompt to
                // pay, purchased ones update the screen and are uploaded, and any other state is
                // skipped.
                for (Purchase purchase : purchaseList) {
                    int purchaseState = purchase.getPurchaseState();
                    // Starts at 2 because the ultimate monthly case only breaks; unknown products
                    // become -1. Only the first product id of each purchase is read.
                    int productIndex = 2;
                    if (purchaseState == 2) {
                        Log.d("MyTracks", "Purchase is pending2...");
                        PayActivity5.showSnackBarText(payActivity, "Please make the payment first.");
                    } else if (purchase.getPurchaseState() == 1) {
                        long purchaseTime = purchase.getPurchaseTime();
                        // Example mapping: annual subscription 0, no-ads 1, ultimate monthly 2,
                        // ultimate yearly 3, geocoding 4, advanced monthly 5.
                        String sku = (String) purchase.getProducts().get(0);
                        switch (sku) {
                            case "mytracks_annual_subscription_1":
                                productIndex = 0;
                                break;
                            case "mytracks_no_ads_1":
                                productIndex = 1;
                                break;
                            case "mytracks_subs_ultimate_monthly":
                                break;
                            case "mytracks_subs_ultimate_yearly":
                                productIndex = 3;
                                break;
                            case "mytracks_geocoding_planning_2":
                                productIndex = 4;
                                break;
                            case "mytracks_subs_advanced_monthly":
                                productIndex = 5;
                                break;
                            default:
                                productIndex = -1;
                                break;
                        }
                        // The deadline shown is the purchase time plus one month or one year,
                        // computed by TrackUtils. The annual subscription sets the advanced yearly
                        // deadline, the same value processPurchases stores under
                        // PREF_DEADLINE_ADVANCED_SUBS_YEARLY.
                        switch (productIndex) {
                            case 0:
                                PayActivity5.setAdvancedSubsYearlyDeadline(payActivity, TrackUtils.addOneYear(purchaseTime));
                                PayActivity5.showSnackBarText(payActivity, payActivity.getString(R.string.remind_payment_uploaded));
                                break;
                            case 1:
                                {
                                    Log.d("MyTracks", "mytracks_no_ads_1 Purchased.");
                                    MyApplication.logEvent("PurchasesUpdated_feature_permission");
                                    PayActivity5.setPaidForNoAdsService(payActivity, true);
                                    PayActivity5.showSnackBarText(payActivity, payActivity.getString(R.string.tip_noads_service_valid_forever));
                                    break;
                                }
                            case 2:
                                PayActivity5.setUltimateSubsMonthlyDeadline(payActivity, TrackUtils.addOneMonth(purchaseTime));
                                PayActivity5.showSnackBarText(payActivity, payActivity.getString(R.string.remind_payment_uploaded));
                                break;
                            case 3:
                                PayActivity5.setUltimateSubsYearlyDeadline(payActivity, TrackUtils.addOneYear(purchaseTime));
                                PayActivity5.showSnackBarText(payActivity, payActivity.getString(R.string.remind_payment_uploaded));
                                break;
                            // Geocoding only logs here; processPurchases has already started its
                            // consumption.
                            case 4:
                                {
                                    Log.d("MyTracks", "mytracks_geocoding_planning_2 PurchaseState:" + purchase.getPurchaseState());
                                    break;
                                }
                            case 5:
                                PayActivity5.setAdvancedSubsMonthlyDeadline(payActivity, TrackUtils.addOneMonth(purchaseTime));
                                PayActivity5.showSnackBarText(payActivity, payActivity.getString(R.string.remind_payment_uploaded));
                                break;
                            default:
                                break;
                        }
                        // Runs for every purchased item, unknown products (-1) included.
                        Log.d("MyTracks", "Upload payment-----");
                        ServerClient networkService = PayActivity5.getServerClient(payActivity);
                        String deviceId = TrackUtils.getDeviceIdHex(PayActivity5.getActivity(payActivity));
                        String appName = PayActivity5.getActivity(payActivity).getString(R.string.debug_app_name);
                        String version = PayActivity5.getActivity(payActivity).getString(R.string.version);
                        String purchasedSku = (String) purchase.getProducts().get(0);
                        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(PayActivity5.getActivity(payActivity));
                        String accountName;
                        // The account name is empty when no one is signed in or the account has no
                        // email.
                        if (account == null || (accountName = account.getEmail()) == null) {
                            accountName = "";
                        }
                        String orderId = purchase.getOrderId();
                        String purchaseToken = purchase.getPurchaseToken();
                        Request.Builder requestBuilder = new Request.Builder();
                        // The query carries device id, app name, version, product id, a fixed
                        // p=0.0, account name, order id and purchase token, in that order.
                        StringBuilder urlBuilder = new StringBuilder("https://www.payments.example/mt/jspp/uploadPayment.jsp?ai=").append(deviceId).append("&nm=")
                                .append(appName).append("&vsn=");
                        urlBuilder.append(version).append("&sku=").append(purchasedSku).append("&p=0.0&acc=");
                        urlBuilder.append(accountName).append("&oid=").append(orderId).append("&tkn=");
                        requestBuilder.url(urlBuilder.append(purchaseToken).toString());
                        Request request = requestBuilder.build();
                        // Sent asynchronously through the shared client, so this loop never waits
                        // on the server.
                        ServerClient.client.newCall(request).enqueue(new GroupApiCallback(networkService, 0));
                    }
                }
                // Refreshed once after all purchases, and only when the chosen plan is not BASIC.
                if (PayActivity5.getStatusChoosed(payActivity) != SubscriptionPlan.BASIC) {
                    PayActivity5.refreshPriceAndDetailText(payActivity);
                }
            }
        }
    }

    /**
     * Shared by queryPurchases and onPurchasesUpdated; source is used only in log lines. A null or
     * empty list just logs a count of 0.
     */
    public final void processPurchases(String source, List<Purchase> purchaseList) {
        if (purchaseList != null && !purchaseList.isEmpty()) {
            Log.d("MyTracks", new StringBuilder("Purchases(").append(source).append("): ").append(purchaseList.size()).toString());
            int acknowledgedCount = 0;
            int unacknowledgedCount = 0;
            // This first pass only counts acknowledged and unacknowledged purchases for the log.
            for (Purchase purchase : purchaseList) {
                if (purchase.isAcknowledged()) {
                    acknowledgedCount++;
                    continue;
                }
                unacknowledgedCount++;
            }
            Log.d("MyTracks", "logAcknowledgementStatus: acknowledged=" + acknowledgedCount + ", unacknowledged=" + unacknowledgedCount);
            for (Purchase purchase : purchaseList) {
                int purchaseState = purchase.getPurchaseState();
                int productIndex = 2;
                // Pending purchases are skipped entirely: they are neither acknowledged nor stored
                // until a later call sees them as purchased.
                if (purchaseState == 2) {
                    Log.d("MyTracks", "Purchase is pending1...");
                    continue;
                }
                if (purchase.getPurchaseState() == 1) {
                    boolean acknowledged = purchase.isAcknowledged();
                    BillingClient client = this.billingClient;
                    // Play Billing refunds purchases that are never acknowledged, so each
                    // purchased item without acknowledgement is acknowledged here; the result
                    // arrives in onAcknowledgePurchaseResponse.
                    if (!acknowledged) {
                        String token = purchase.getPurchaseToken();
                        Log.d("MyTracks", "Acknowledge Purchase, token:" + token);
                        // A null token throws and stops processing of the rest of the list.
                        if (token == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                        AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
                        client.acknowledgePurchase(acknowledgeParams, this);
                    }
                    String sku = (String) purchase.getProducts().get(0);
                    Log.d("MyTracks",
                            new StringBuilder("purchase(").append(sku).append(") status: ").append(purchase.getPurchaseState()).append(", purchase time:")
                            .append(TrackUtils.formatTimestamp(19, purchase.getPurchaseTime())).toString());
                    switch (sku) {
                        case "mytracks_annual_subscription_1":
                            productIndex = 0;
                            break;
                        case "mytracks_no_ads_1":
                            productIndex = 1;
                            break;
                        case "mytracks_subs_ultimate_monthly":
                            break;
                        case "mytracks_subs_ultimate_yearly":
                            productIndex = 3;
                            break;
                        case "mytracks_geocoding_planning_2":
                            productIndex = 4;
                            break;
                        case "mytracks_subs_advanced_monthly":
                            productIndex = 5;
                            break;
                        default:
                            productIndex = -1;
                            break;
                    }
                    Context context = appContext;
                    // Each product stores "orderId,token" plus a time; deadlines are the purchase
                    // time plus one month or one year, as computed by TrackUtils.
                    switch (productIndex) {
                        // The annual subscription writes five preferences, including the advanced
                        // yearly deadline that refreshProductsAndPurchases reads back.
                        case 0:
                            if (purchase.getPurchaseState() == 1) {
                                TrackUtils.setPrefString(context, "pref_token_for_sub_yearly_features", purchase.getOrderId() + "," + purchase.getPurchaseToken());
                                TrackUtils.setPrefLong(context, "pref_annual_feature_permission_purchase_time", purchase.getPurchaseTime());
                                TrackUtils.setPrefLong(context, "pref_annual_feature_permission_expiry_time", TrackUtils.addOneYear(purchase.getPurchaseTime()));
                                TrackUtils.setPrefString(context, "pref_token_yearly_sub_individual", purchase.getOrderId() + "," + purchase.getPurchaseToken());
                                TrackUtils.setPrefLong(context, "PREF_DEADLINE_ADVANCED_SUBS_YEARLY", TrackUtils.addOneYear(purchase.getPurchaseTime()));
                            }
                            continue;
                        // No-ads stores only its token and purchase time, with no expiry.
                        case 1:
                            if (purchase.getPurchaseState() == 1) {
                                TrackUtils.setPrefString(context, "pref_token_for_inapp_noads", purchase.getOrderId() + "," + purchase.getPurchaseToken());
                                TrackUtils.setPrefLong(context, "PREF_TIME_PAID_NOADS_SERVICE", purchase.getPurchaseTime());
                            }
                            continue;
                        case 2:
                            if (purchase.getPurchaseState() == 1) {
                                TrackUtils.setPrefString(context, "pref_token_monthly_sub_corporate", purchase.getOrderId() + "," + purchase.getPurchaseToken());
                                TrackUtils.setPrefLong(context, "PREF_DEADLINE_ULTIMATE_SUBS_MONTHLY", TrackUtils.addOneMonth(purchase.getPurchaseTime()));
                            }
                            continue;
                        case 3:
                            if (purchase.getPurchaseState() == 1) {
                                TrackUtils.setPrefString(context, "pref_token_yearly_sub_corporate", purchase.getOrderId() + "," + purchase.getPurchaseToken());
                                TrackUtils.setPrefLong(context, "PREF_DEADLINE_ULTIMATE_SUBS_YEARLY", TrackUtils.addOneYear(purchase.getPurchaseTime()));
                            }
                            continue;
                        case 4:
                            // Example: saved "A,T1" with order B and token T2 becomes "A,T1,B,T2";
                            // an empty saved value becomes "B,T2".
                            if (purchase.getPurchaseState() == 1) {
                                // Geocoding is a consumable: tokens are accumulated, then the purchase is consumed
                                String prefix = "";
                                String savedTokens = TrackUtils.getPrefString(context, "pref_token_for_inapp_geocoding", "");
                                StringBuilder tokenBuilder = new StringBuilder();
                                if (!savedTokens.isEmpty()) {
                                    prefix = savedTokens.concat(",");
                                }
                                TrackUtils.setPrefString(context, "pref_token_for_inapp_geocoding",
                                        tokenBuilder.append(prefix).append(purchase.getOrderId()).append(",").append(purchase.getPurchaseToken())
                                        .toString());
                                String consumeToken = purchase.getPurchaseToken();
                                Log.d("MyTracks", "Consume Purchase---");
                                if (consumeToken == null) {
                                    throw new IllegalArgumentException("Purchase token must be set");
                                }
                                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(consumeToken).build();
                                // Consuming the item lets it be bought again; the result arrives
                                // in onConsumeResponse.
                                client.consumeAsync(consumeParams, this);
                            }
                            continue;
                        case 5:
                            if (purchase.getPurchaseState() == 1) {
                                TrackUtils.setPrefString(context, "pref_token_monthly_sub_individual", purchase.getOrderId() + "," + purchase.getPurchaseToken());
                                TrackUtils.setPrefLong(context, "PREF_DEADLINE_ADVANCED_SUBS_MONTHLY", TrackUtils.addOneMonth(purchase.getPurchaseTime()));
                            }
                            continue;
                        default:
                            continue;
                    }
                }
            }
            return;
        }
        Log.d("MyTracks", "Purchases(" + source + "): 0");
    }

    /**
     * "subs" requests the annual and advanced monthly subscriptions; any other value, "inapp"
     * included, requests the no-ads and geocoding items.
     */
    public final void queryProductDetails(String productType) {
        QueryProductDetailsParams queryParams;
        if (productType.equals("subs")) {
            QueryProductDetailsParams.Product annualProduct = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("mytracks_annual_subscription_1").setProductType("subs").build();
            QueryProductDetailsParams.Product monthlyProduct = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("mytracks_subs_advanced_monthly").setProductType("subs").build();
            queryParams = QueryProductDetailsParams.newBuilder().setProductList(Arrays.asList(annualProduct, monthlyProduct)).build();
        } else {
            QueryProductDetailsParams.Product noAdsProduct = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("mytracks_no_ads_1").setProductType("inapp").build();
            QueryProductDetailsParams.Product geocodingProduct = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("mytracks_geocoding_planning_2").setProductType("inapp").build();
            queryParams = QueryProductDetailsParams.newBuilder().setProductList(Arrays.asList(noAdsProduct, geocodingProduct)).build();
        }
        // The answer arrives in onProductDetailsResponse, which fills the products cache and the
        // attached screen's price maps.
        billingClient.queryProductDetailsAsync(queryParams, this);
    }
}
