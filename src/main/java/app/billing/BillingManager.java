package app.billing;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.e_2;

import arrays.ArrayChecks;

import builders.Appender;

import collect.ImmutableItems;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.b0_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h;
import com.android.billingclient.api.j_2;
import com.android.billingclient.api.l_2;
import com.android.billingclient.api.m_2;
import com.android.billingclient.api.o_2;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.internal.ads.p_2;
import com.google.android.gms.internal.play_billing.d0_2;
import com.obvarex.android.mytracks.GroupApiCallback;
import com.obvarex.android.mytracks.MyApplication;
import com.obvarex.android.mytracks.ServerClient;
import com.obvarex.android.mytracks.PayActivity5;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.SubscriptionPlan;
import com.obvarex.android.mytracks.TrackUtils;

import app.core.DispatchWrapper;

import helpers.AppUtils;

import http.HttpClient;
import http.HttpRequest;
import http.RequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import listeners.RouteActionListener;

import params.ParamsHolder;

import purchases.PendingPurchaseSettings;

import query.ProductQueryParams;

import storage.ValueStore;

import tasks.ConnectionTask;

import text.NumberText;

public final class BillingManager {

    public static BillingManager instance;
    public RouteActionListener listener;
    public int retryLimit = 3;
    public final Context appContext;
    public final HashMap products;
    public final c_2 billingClient;

    public BillingManager(Context context) {
        Log.d("MyTracks", "Creating Billing client---");
        appContext = context.getApplicationContext();
        products = new HashMap<>();
        PendingPurchaseSettings pendingPurchases = new PendingPurchaseSettings(10);
        com.android.billingclient.api.b_2 builder = new com.android.billingclient.api.b_2(appContext);
        builder.b = this;
        builder.a = pendingPurchases;
        if (appContext == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        if ((BillingManager) builder.b == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        if ((PendingPurchaseSettings) builder.a == null) {
            throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
        }
        c_2 client;
        if ((BillingManager) builder.b != null) {
            PendingPurchaseSettings settings = (PendingPurchaseSettings) builder.a;
            BillingManager purchasesListener = (BillingManager) builder.b;
            client = builder.a() ? new b0_2(settings, appContext, purchasesListener)
                    : new c_2(settings, appContext, purchasesListener);
        } else {
            PendingPurchaseSettings settings = (PendingPurchaseSettings) builder.a;
            client = builder.a() ? new b0_2(settings, appContext) : new c_2(settings, appContext);
        }
        this.billingClient = client;
    }

    public static synchronized BillingManager getInstance(Context context) {
        if (instance == null) {
            instance = new BillingManager(context);
        }
        return instance;
    }

    public static void logBillingResult(g_2 result, String prefix) {
        Log.d("MyTracks", prefix + result.a + " " + result.b);
    }

    public final void launchPurchaseFlow(PayActivity5 activity, String productId) {
        Log.d("MyTracks", "Launching purchase flow:".concat(productId));
        HashMap productMap = products;
        if (productMap == null) {
            Log.e("MyTracks", "Products null-1. ");
            return;
        }
        m_2 productDetails = (m_2) productMap.get(productId);
        if (productDetails == null) {
            Log.e("MyTracks", "Product null-2. ");
            return;
        }
        d_2 detailsParams;
        if (!productId.equals("mytracks_no_ads_1") && !productId.equals("mytracks_geocoding_planning_2")) {
            if (!productId.equals("mytracks_annual_subscription_1") && !productId.equals("mytracks_subs_advanced_monthly")
                    && !productId.equals("mytracks_subs_ultimate_monthly")
                    && !productId.equals("mytracks_subs_ultimate_yearly")) {
                detailsParams = null;
            } else {
                // Subscriptions are bought with the token of their first offer
                String offerToken = ((l_2) productDetails.h.get(0)).a;
                ParamsHolder paramsBuilder = new ParamsHolder(4, false);
                paramsBuilder.details = productDetails;
                if (productDetails.a() != null) {
                    String defaultToken = productDetails.a().c;
                    if (defaultToken != null) {
                        paramsBuilder.token = defaultToken;
                    }
                }
                if (TextUtils.isEmpty(offerToken)) {
                    throw new IllegalArgumentException("offerToken can not be empty");
                }
                paramsBuilder.token = offerToken;
                m_2 details = (m_2) paramsBuilder.details;
                if (details == null) {
                    throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
                }
                if (details.h != null && offerToken == null) {
                    throw new NullPointerException("offerToken is required for constructing ProductDetailsParams for subscriptions.");
                }
                detailsParams = new d_2(paramsBuilder);
            }
        } else {
            ParamsHolder paramsBuilder = new ParamsHolder(4, false);
            paramsBuilder.details = productDetails;
            if (productDetails.a() != null) {
                String defaultToken = productDetails.a().c;
                if (defaultToken != null) {
                    paramsBuilder.token = defaultToken;
                }
            }
            m_2 details = (m_2) paramsBuilder.details;
            if (details == null) {
                throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
            }
            if (details.h != null && (String) paramsBuilder.token == null) {
                throw new NullPointerException("offerToken is required for constructing ProductDetailsParams for subscriptions.");
            }
            detailsParams = new d_2(paramsBuilder);
        }
        if (detailsParams == null) {
            Log.e("MyTracks", "ProductDetailParams null. ");
            return;
        }
        e_2 launchTask = new e_2(this, detailsParams, activity, 2);
        c_2 client = this.billingClient;
        if (client.c()) {
            launchTask.run();
            return;
        }
        // Not connected yet: connect first, then launch
        client.g(new ConnectionTask(16, this, launchTask, false));
    }

    public final void onAcknowledgeResult(g_2 result) {
        logBillingResult(result, "Result of acknowledgePurchase: ");
    }

    public final void onConsumeResult(g_2 result, String purchaseToken) {
        RouteActionListener currentListener = this.listener;
        if (currentListener != null) {
            Log.d("MyTracks", "Consumption finished. Purchase token: " + purchaseToken + ", result: " + result.toString());
        }
    }

    public final void onProductDetailsResponse(g_2 result, ArrayList productList) {
        int responseCode = result.a;
        String message = NumberText.around(responseCode, "onProductDetailsResponseCode: ", ". ").append(result.b).toString();
        switch (responseCode) {
            case -2:
            case 1:
            case 7:
            case 8:
                {
                    Log.wtf("MyTracks", message);
                    RouteActionListener currentListener = this.listener;
                    if (currentListener != null) {
                        currentListener.onError(responseCode, "BillingResponse4:" + responseCode);
                    }
                    break;
                }
            case -1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                {
                    Log.e("MyTracks", message);
                    RouteActionListener currentListener = this.listener;
                    if (currentListener != null) {
                        currentListener.onError(responseCode, "BillingResponse3:" + responseCode);
                        return;
                    }
                    break;
                }
            case 0:
                {
                    int size = productList.size();
                    int index = 0;
                    while (index < size) {
                        Object item = productList.get(index);
                        index++;
                        m_2 productDetails = (m_2) item;
                        products.put(productDetails.c, productDetails);
                    }
                    Log.d("MyTracks", AppUtils.startBuilder(message, " product size: ").append(productList.size()).toString());
                    RouteActionListener currentListener = this.listener;
                    if (currentListener != null) {
                        PayActivity5 payActivity = (PayActivity5) currentListener.activity;
                        if (productList.isEmpty()) {
                            Log.e("MyTracks", "onMyProductDetailsResponse: 0 product.");
                            return;
                        }
                        int productCount = productList.size();
                        int position = 0;
                        while (position < productCount) {
                            Object item = productList.get(position);
                            position++;
                            m_2 productDetails = (m_2) item;
                            String productId = productDetails.c;
                            List offers = productDetails.h;
                            String productType = productDetails.d;
                            String price;
                            long priceMicros;
                            if (productType.equals("inapp")) {
                                if (productDetails.a() != null) {
                                    price = productDetails.a().a;
                                    priceMicros = productDetails.a().b;
                                } else {
                                    price = null;
                                    priceMicros = 0L;
                                }
                            } else if (productType.equals("subs") && offers != null) {
                                price = ((j_2) ((l_2) offers.get(0)).b.a.get(0)).a;
                                priceMicros = ((j_2) ((l_2) offers.get(0)).b.a.get(0)).b;
                            } else {
                                price = null;
                                priceMicros = 0L;
                            }
                            if (price == null) {
                                price = "";
                            }
                            Log.d("MyTracks", "Product: " + productDetails.c + ",Price: " + price);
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

    public final void onPurchasesUpdated(g_2 result, List purchaseList) {
        if (purchaseList == null) {
            Log.e("MyTracks", "onPurchasesUpdated: null purchases");
            return;
        }
        logBillingResult(result, "onPurchasesUpdated: ");
        int responseCode = result.a;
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
            processPurchases("", purchaseList);
            RouteActionListener currentListener = this.listener;
            if (currentListener != null) {
                PayActivity5 payActivity = (PayActivity5) currentListener.activity;
                MyApplication.logEvent("PurchasesUpdated: " + purchaseList.size());
                for (Purchase purchase : (List<Purchase>) purchaseList) {
                    int purchaseState = purchase.c();
                    int productIndex = 2;
                    if (purchaseState == 2) {
                        Log.d("MyTracks", "Purchase is pending2...");
                        PayActivity5.showSnackBarText(payActivity, "Please make the payment first.");
                    } else if (purchase.c() == 1) {
                        long purchaseTime = purchase.d();
                        String sku = (String) purchase.b().get(0);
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
                            case 4:
                                {
                                    Log.d("MyTracks", "mytracks_geocoding_planning_2 PurchaseState:" + purchase.c());
                                    break;
                                }
                            case 5:
                                PayActivity5.setAdvancedSubsMonthlyDeadline(payActivity, TrackUtils.addOneMonth(purchaseTime));
                                PayActivity5.showSnackBarText(payActivity, payActivity.getString(R.string.remind_payment_uploaded));
                                break;
                            default:
                                break;
                        }
                        Log.d("MyTracks", "Upload payment-----");
                        ServerClient networkService = PayActivity5.getNetworkService(payActivity);
                        String deviceId = TrackUtils.getDeviceIdHex(PayActivity5.getActivity(payActivity));
                        String appName = PayActivity5.getActivity(payActivity).getString(R.string.debug_app_name);
                        String version = PayActivity5.getActivity(payActivity).getString(R.string.version);
                        String purchasedSku = (String) purchase.b().get(0);
                        ValueStore signInStore = ValueStore.getInstance(PayActivity5.getActivity(payActivity));
                        GoogleSignInAccount account;
                        synchronized (signInStore) {
                            account = (GoogleSignInAccount) signInStore.value;
                        }
                        String accountName;
                        if (account == null || (accountName = account.q) == null) {
                            accountName = "";
                        }
                        String orderId = purchase.a();
                        String purchaseToken = purchase.e();
                        RequestBuilder requestBuilder = new RequestBuilder();
                        StringBuilder urlBuilder = p_2.m("https://www.payments.example/mt/jspp/uploadPayment.jsp?ai=", deviceId, "&nm=",
                                appName, "&vsn=");
                        Appender.appendAll(urlBuilder, version, "&sku=", purchasedSku, "&p=0.0&acc=");
                        Appender.appendAll(urlBuilder, accountName, "&oid=", orderId, "&tkn=");
                        requestBuilder.url(urlBuilder.append(purchaseToken).toString());
                        HttpRequest request = new HttpRequest(requestBuilder);
                        HttpClient httpClient = ServerClient.client;
                        p_2.o(httpClient, httpClient, request).enqueue(new GroupApiCallback(networkService, 0));
                    }
                }
                if (PayActivity5.getStatusChoosed(payActivity) != SubscriptionPlan.BASIC) {
                    PayActivity5.refreshPriceAndDetailText(payActivity);
                }
            }
        }
    }

    public final void processPurchases(String source, List purchaseList) {
        if (purchaseList != null && !purchaseList.isEmpty()) {
            Log.d("MyTracks", p_2.l("Purchases(", source, "): ").append(purchaseList.size()).toString());
            int acknowledgedCount = 0;
            int unacknowledgedCount = 0;
            for (Purchase purchase : (List<Purchase>) purchaseList) {
                if (purchase.c.optBoolean("acknowledged", true)) {
                    acknowledgedCount++;
                    continue;
                }
                unacknowledgedCount++;
            }
            Log.d("MyTracks", "logAcknowledgementStatus: acknowledged=" + acknowledgedCount + ", unacknowledged=" + unacknowledgedCount);
            for (Purchase purchase : (List<Purchase>) purchaseList) {
                int purchaseState = purchase.c();
                int productIndex = 2;
                if (purchaseState == 2) {
                    Log.d("MyTracks", "Purchase is pending1...");
                    continue;
                }
                if (purchase.c() == 1) {
                    boolean acknowledged = purchase.c.optBoolean("acknowledged", true);
                    c_2 client = this.billingClient;
                    if (!acknowledged) {
                        String token = purchase.e();
                        AppUtils.logDebugConcat("Acknowledge Purchase, token:", token, "MyTracks");
                        if (token == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                        com.android.billingclient.api.a_2 acknowledgeParams = new com.android.billingclient.api.a_2(0);
                        acknowledgeParams.f = token;
                        client.a(acknowledgeParams, this);
                    }
                    String sku = (String) purchase.b().get(0);
                    Log.d("MyTracks",
                            p_2.l("purchase(", sku, ") status: ").append(purchase.c()).append(", purchase time:")
                            .append(TrackUtils.formatTimestamp(19, purchase.d())).toString());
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
                    switch (productIndex) {
                        case 0:
                            if (purchase.c() == 1) {
                                TrackUtils.setPrefString(context, "pref_token_for_sub_yearly_features", purchase.a() + "," + purchase.e());
                                TrackUtils.setPrefLong(context, "pref_annual_feature_permission_purchase_time", purchase.d());
                                TrackUtils.setPrefLong(context, "pref_annual_feature_permission_expiry_time", TrackUtils.addOneYear(purchase.d()));
                                TrackUtils.setPrefString(context, "pref_token_yearly_sub_individual", purchase.a() + "," + purchase.e());
                                TrackUtils.setPrefLong(context, "PREF_DEADLINE_ADVANCED_SUBS_YEARLY", TrackUtils.addOneYear(purchase.d()));
                            }
                            continue;
                        case 1:
                            if (purchase.c() == 1) {
                                TrackUtils.setPrefString(context, "pref_token_for_inapp_noads", purchase.a() + "," + purchase.e());
                                TrackUtils.setPrefLong(context, "PREF_TIME_PAID_NOADS_SERVICE", purchase.d());
                            }
                            continue;
                        case 2:
                            if (purchase.c() == 1) {
                                TrackUtils.setPrefString(context, "pref_token_monthly_sub_corporate", purchase.a() + "," + purchase.e());
                                TrackUtils.setPrefLong(context, "PREF_DEADLINE_ULTIMATE_SUBS_MONTHLY", TrackUtils.addOneMonth(purchase.d()));
                            }
                            continue;
                        case 3:
                            if (purchase.c() == 1) {
                                TrackUtils.setPrefString(context, "pref_token_yearly_sub_corporate", purchase.a() + "," + purchase.e());
                                TrackUtils.setPrefLong(context, "PREF_DEADLINE_ULTIMATE_SUBS_YEARLY", TrackUtils.addOneYear(purchase.d()));
                            }
                            continue;
                        case 4:
                            if (purchase.c() == 1) {
                                // Geocoding is a consumable: tokens are accumulated, then the purchase is consumed
                                String prefix = "";
                                String savedTokens = TrackUtils.getPrefString(context, "pref_token_for_inapp_geocoding", "");
                                StringBuilder tokenBuilder = new StringBuilder();
                                if (!savedTokens.isEmpty()) {
                                    prefix = savedTokens.concat(",");
                                }
                                TrackUtils.setPrefString(context, "pref_token_for_inapp_geocoding",
                                        tokenBuilder.append(prefix).append(purchase.a()).append(",").append(purchase.e())
                                        .toString());
                                String consumeToken = purchase.e();
                                Log.d("MyTracks", "Consume Purchase---");
                                if (consumeToken == null) {
                                    throw new IllegalArgumentException("Purchase token must be set");
                                }
                                h consumeParams = new h();
                                consumeParams.a = consumeToken;
                                client.b(consumeParams, this);
                            }
                            continue;
                        case 5:
                            if (purchase.c() == 1) {
                                TrackUtils.setPrefString(context, "pref_token_monthly_sub_individual", purchase.a() + "," + purchase.e());
                                TrackUtils.setPrefLong(context, "PREF_DEADLINE_ADVANCED_SUBS_MONTHLY", TrackUtils.addOneMonth(purchase.d()));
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

    public final void queryProductDetails(String productType) {
        ProductQueryParams queryParams;
        if (productType.equals("subs")) {
            DispatchWrapper paramsBuilder = new DispatchWrapper(6, false);
            ValueStore annualBuilder = new ValueStore(6, false);
            annualBuilder.key = "mytracks_annual_subscription_1";
            annualBuilder.value = "subs";
            o_2 annualProduct = annualBuilder.buildProduct();
            ValueStore monthlyBuilder = new ValueStore(6, false);
            monthlyBuilder.key = "mytracks_subs_advanced_monthly";
            monthlyBuilder.value = "subs";
            o_2 monthlyProduct = monthlyBuilder.buildProduct();
            Object[] productArray = {annualProduct, monthlyProduct};
            ArrayChecks.checkNotNull(2, productArray);
            paramsBuilder.setProductList(ImmutableItems.fromArray(2, productArray));
            if ((d0_2) paramsBuilder.productList == null) {
                throw new IllegalArgumentException("Product list must be set to a non empty list.");
            }
            queryParams = new ProductQueryParams(paramsBuilder);
        } else {
            DispatchWrapper paramsBuilder = new DispatchWrapper(6, false);
            ValueStore noAdsBuilder = new ValueStore(6, false);
            noAdsBuilder.key = "mytracks_no_ads_1";
            noAdsBuilder.value = "inapp";
            o_2 noAdsProduct = noAdsBuilder.buildProduct();
            ValueStore geocodingBuilder = new ValueStore(6, false);
            geocodingBuilder.key = "mytracks_geocoding_planning_2";
            geocodingBuilder.value = "inapp";
            o_2 geocodingProduct = geocodingBuilder.buildProduct();
            Object[] productArray = {noAdsProduct, geocodingProduct};
            ArrayChecks.checkNotNull(2, productArray);
            paramsBuilder.setProductList(ImmutableItems.fromArray(2, productArray));
            if ((d0_2) paramsBuilder.productList == null) {
                throw new IllegalArgumentException("Product list must be set to a non empty list.");
            }
            queryParams = new ProductQueryParams(paramsBuilder);
        }
        billingClient.e(queryParams, this);
    }
}
