/*
 * Wraps the Google Play in-app billing service (API version 3) in one process-wide instance that
 * binds to the service, checks billing support, starts buy flows, restores owned items, consumes
 * items and looks up SKU details. Purchases come in from two places: the buy flow's activity
 * result, which must be forwarded to processActivityResult, and the owned-items query in
 * restoreTransactions. In both cases each purchase is checked against its signature and wrapped as
 * a VerifiedPurchase. The purchases are then handed to an uploader on a background thread while
 * the listeners are told which SKUs are in the purchased state. The service field is the shared
 * connection state: it is set and cleared by the connection callbacks. The flag
 * checkBillingSupportedOnBind defers the support check until a connection exists, so bind has to
 * run before any billing call.
 */
package com.lorbebex.payment.googleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;
import com.solveren.android.common.async.NoomAsyncTask;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.android.utils.ServiceCompatUtils;
import com.solveren.wlc.promo.model.Price;
import com.lorbebex.common.android.utils.MarketUtils;
import com.lorbebex.payment.googleplay.model.Purchase;
import com.lorbebex.payment.googleplay.model.SkuDetails;
import com.lorbebex.payment.googleplay.model.VerifiedPurchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;

/**
 * Created only through getInstance, which passes the application context, so the instance and its
 * bound connection outlive any single activity.
 */
public class GooglePlayPurchaseManager {

    /**
     * Receives the outcome of one buy flow. On success it gets the purchased SKUs right away, plus
     * a future that later yields the upload result for each SKU.
     */
    public interface GooglePlayPurchaseEventListener {
        void onPurchaseSuccess(List<String> purchasedProductIds, Future<Map<String, Boolean>> purchasedProductIdsMap);

        void onPurchaseCancelled();

        void onPurchaseFailed();
    }

    /**
     * Called with the SKUs of restored purchases that are in the purchased state. It is called
     * only when at least one purchase passed signature verification.
     */
    public interface GooglePlayPurchasesVerifiedEventListener {
        void onPurchasesVerified(List<String> purchasedProductIds);
    }

    /** The code associated with a purchase request. */
    private static final int PURCHASE_REQUEST_CODE = 1001;
    /** The version of the in-app billing API that we're using */
    private static final int API_VERSION = 3;
    /**
     * When a success holds exactly one purchase and that purchase has this SKU, the upload goes to
     * the test uploader instead of the regular one.
     */
    private static final String TEST_PURCHASE_SUCCESS_ID = "android.test.purchased";
    /**
     * A single worker thread, so upload jobs submitted by onPurchaseSuccess run one at a time in
     * the order they were submitted. It is static, and unbind shuts it down.
     */
    private static final ExecutorService EXECUTOR_SERVICE = Executors.newFixedThreadPool(1);

    /**
     * Created lazily in getInstance under the class lock.
     */
    private static GooglePlayPurchaseManager instance;

    /**
     * Event category used for the cancel and fail pings.
     */
    private final String EVENT_PING_TAG = "GOOGLEPLAY_SUBSCRIPTION";

    /** The app package name, passed to the billing service. */
    private String packageName;
    /** Indicates whether we should invoke checkBillingSupported() after the service is bound. */
    private boolean checkBillingSupportedOnBind;
    /**
     * Set by requestPurchase and read by the success, cancel and fail callbacks. It is never
     * cleared, so a later activity result is reported to the last listener that was given.
     */
    private GooglePlayPurchaseEventListener listener;

    private Context appContext;
    private GooglePlayPurchaseDataUploader uploader;
    private TestPurchaseDataUploader testPurchaseDataUploader;
    /**
     * Null until onServiceConnected runs and null again after onServiceDisconnected.
     * requestPurchase, restoreTransactions and consume call it directly, so they need the
     * connection to be up.
     */
    private IInAppBillingService service;
    /**
     * Android delivers these callbacks on the main thread. Both callbacks lock the manager, the
     * same lock checkBillingSupported holds while it reads service and sets the deferral flag.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            synchronized (GooglePlayPurchaseManager.this) {
                service = null;
            }
        }

        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            synchronized (GooglePlayPurchaseManager.this) {
                // Converts the raw binder into the billing AIDL interface.
                service = IInAppBillingService.Stub.asInterface(serviceBinder);
                // If there is a pending "please verify billing supported" request, do it.
                if (checkBillingSupportedOnBind) {
                    // The flag is cleared before the call so the deferred check runs once per
                    // connect. The call passes no listeners, so restored purchases are uploaded
                    // but no verified-event listener is told.
                    checkBillingSupportedOnBind = false;
                    checkBillingSupported();
                }
            }
        }
    };

    private GooglePlayPurchaseManager(Context appContext) {
        this.appContext = appContext;
        // Cached package name sent with most billing calls.
        packageName = appContext.getPackageName();
        uploader = new GooglePlayPurchaseDataUploader(appContext);
        testPurchaseDataUploader = new TestPurchaseDataUploader();
    }

    /**
     * Binds to the billing service unless it is already bound.
     */
    public void bindIfServiceIsNull() {
        // Looks only at the connected proxy, not at whether a bind is already in progress.
        if (service == null) {
            bind();
        }
    }

    public void bind() {
        packageName = appContext.getPackageName();

        // Start the service with an explicit intent
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        try {
            // Recent Android versions reject implicit intents in bindService, so the intent is
            // made explicit first.
            ServiceCompatUtils.makeIntentExplicit(appContext, serviceIntent);
            // BIND_AUTO_CREATE creates the service while it is bound. The connection result
            // arrives later through serviceConnection, not through this call.
            appContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (IllegalStateException ex) {
                // A bind failure is only logged. The service field stays null, so later checks see
                // no connection.
                Crashlytics.logException(ex);
        }
    }

    public void unbind() {
        // Already submitted uploads still finish, but any submit made after this is rejected by
        // the executor.
        EXECUTOR_SERVICE.shutdown();
        appContext.unbindService(serviceConnection);
    }

    /**
     * Checks whether in-app billing is supported, stores the result and, if supported,
     * restores the existing transactions. If the service is not bound yet, the check runs
     * once it is connected.
     */
    public void checkBillingSupported(final GooglePlayPurchasesVerifiedEventListener... listeners) {
        synchronized (this) {
            // When there is no connection yet, the listeners passed here are dropped. The deferred
            // check runs later without any listeners.
            if (service == null) {
                // if we are not connected to the data service yet, set a flag and the service will be check once connected
                checkBillingSupportedOnBind = true;
                return;
            }
        }

        // Billing calls are blocking IPC, so they run off the calling thread.
        NoomAsyncTask.simpleExecuteInParallel(appContext, new Runnable() {
            @Override
            public void run() {
                // Support is judged only from the inapp type, yet subscriptions are still restored
                // below.
                boolean isSupported = isBillingSupported(GooglePlayPurchaseConstants.ProductType.inapp);
                // Stores the support result for other code to read.
                MarketUtils.setGooglePlayBillingSupported(appContext, isSupported);

                if (isSupported) {
                    restoreTransactions(listeners);
                }
            }
        });
    }

    /**
     * Returns false when there is no connection, when the call hits a remote error, or when the
     * response code is anything other than 0.
     */
    private boolean isBillingSupported(GooglePlayPurchaseConstants.ProductType productType) {
        boolean isSupported = false;
        if (service != null) {
            try {
                int response = service.isBillingSupported(API_VERSION, packageName, productType.name());
                if (response == 0) {
                    isSupported = true;
                }
            } catch (RemoteException e) {
                Crashlytics.logException(e);
                isSupported = false;
            }
        }
        return isSupported;
    }

    /**
     * Launches the buy process for the product of the given price.
     * @param price its product is identified by the string resource id.
     */
    public void requestPurchase(Activity activity, Price price, String developerPayload, GooglePlayPurchaseEventListener listener) {
        // Stored before the buy intent is requested, so the activity result can be reported to
        // this listener.
        setListener(listener);

        String product = null;
        try {
            // The SKU is the string resource that the price points to.
            product = activity.getString(price.productIdResId);

            GooglePlayPurchaseConstants.ProductType productType = price.getProductType();
            String itemType = productType.name();

            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, packageName, product, itemType, developerPayload);

            PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
            // The result comes back to the activity's onActivityResult with PURCHASE_REQUEST_CODE,
            // and the activity must pass it on to processActivityResult. No fill-in intent or
            // flags are given.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                    PURCHASE_REQUEST_CODE, null, 0, 0, 0);
        } catch (Throwable t) {
            // Any failure here reports failure straight to the given listener without sending the
            // fail ping. This includes a null service, a null bundle or a bad resource id.
            Crashlytics.logException(t);
            listener.onPurchaseFailed();
        }
    }

    /**
     * Restores the owned in-app and subscription purchases, notifies the listeners of the
     * verified product ids and shares the purchases with our server.
     */
    void restoreTransactions(GooglePlayPurchasesVerifiedEventListener... listeners) {
        // Runs blocking IPC on the calling thread, which is a background task when the call comes
        // from checkBillingSupported. In-app items are fetched before subscriptions, and each type
        // yields its own, possibly empty, list.
        List<VerifiedPurchase> purchases = new ArrayList<VerifiedPurchase>();
        purchases.addAll(restoreTransactions(GooglePlayPurchaseConstants.ProductType.inapp));
        purchases.addAll(restoreTransactions(GooglePlayPurchaseConstants.ProductType.subs));

        processPurchases(purchases, listeners);
    }

    private void processPurchases(final List<VerifiedPurchase> purchases, GooglePlayPurchasesVerifiedEventListener... listeners) {
        // Listeners are called only when at least one verified purchase exists. The upload step
        // below runs even for an empty list.
        if (listeners != null && !purchases.isEmpty()) {
            // This list can be empty when no purchase is in the purchased state, and the listeners
            // are still called in that case.
            List<String> productIds = convertPurchasesToVerifiedProductIds(purchases);
            for (GooglePlayPurchasesVerifiedEventListener listener : listeners) {
                listener.onPurchasesVerified(productIds);
            }
        }

        // Upload the purchases even if they were uploaded before.
        NoomAsyncTask.simpleExecuteInParallel(appContext, new Runnable() {
            @Override
            public void run() {
                // The per-SKU result map is discarded on this path.
                uploader.uploadAndConsumePurchases(GooglePlayPurchaseManager.this, purchases);
            }
        });
    }

    /**
     * Compares the integer state from the purchase data with the ordinal of PURCHASED. Input order
     * and duplicate SKUs are kept.
     */
    private List<String> convertPurchasesToVerifiedProductIds(List<VerifiedPurchase> purchases) {
        List<String> productIds = new LinkedList<String>();
        for (VerifiedPurchase purchase : purchases) {
            if (purchase.purchase.getPurchaseState() == GooglePlayPurchaseConstants.PurchaseState.PURCHASED.ordinal()) {
                productIds.add(purchase.purchase.getSku());
            }
        }

        return productIds;
    }

    /**
     * Pages through getPurchases until the continuation token is null or empty. A nonzero response
     * code or missing lists on any page return an empty list and drop earlier pages: page one
     * gives 2 purchases, page two answers 6, so the result is empty. A remote or JSON error
     * returns the purchases gathered so far.
     */
    private List<VerifiedPurchase> restoreTransactions(GooglePlayPurchaseConstants.ProductType productType) {
        List<VerifiedPurchase> verifiedPurchases = new ArrayList<VerifiedPurchase>();

        // Iterate through all the purchases of this package for the particular type.
        String continueToken = null;
        try {
            do {
                Bundle ownedItems = service.getPurchases(API_VERSION, packageName, productType.name(), continueToken);

                int response = ownedItems.getInt("RESPONSE_CODE");
                if (response != 0) {
                    return Collections.emptyList();
                }

                if (!ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST") ||
                        !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                    return Collections.emptyList();
                }

                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    // Data and signature are paired by index, so both lists must have the same
                    // length.
                    String signature = signatureList.get(i);

                    // Only keep purchases whose data matches their signature.
                    if (GooglePlaySecurity.verifyPurchase(purchaseData, signature)) {
                        Purchase purchase = new Purchase(purchaseData, signature);
                        VerifiedPurchase verifiedPurchase = VerifiedPurchase.buildFromPurchase(purchase);
                        verifiedPurchases.add(verifiedPurchase);
                    }
                }

                // A null or empty token ends the loop.
                continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

            } while (!TextUtils.isEmpty(continueToken));
        } catch (RemoteException e) {
            Crashlytics.logException(e);
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }

        return verifiedPurchases;
    }

    public void processActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so the activity can forward all of its results here.
        if (requestCode == PURCHASE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing extra defaults to 0 and counts as a good response.
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseDataString = data.getStringExtra("INAPP_PURCHASE_DATA");
                String signatureString = data.getStringExtra("INAPP_DATA_SIGNATURE");

                if (responseCode == 0 && GooglePlaySecurity.verifyPurchase(purchaseDataString, signatureString)) {
                    Purchase purchase;
                    try {
                        purchase = new Purchase(purchaseDataString, signatureString);
                    } catch (JSONException e) {
                        Crashlytics.logException(e);

                        // Failed to parse purchase data.
                        onPurchaseFailed(resultCode);
                        return;
                    }
                    VerifiedPurchase verifiedPurchase = VerifiedPurchase.buildFromPurchase(purchase);

                    // The buy flow always produces a single purchase.
                    onPurchaseSuccess(Arrays.asList(verifiedPurchase));
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                onPurchaseCancelled();
            } else {
                onPurchaseFailed(resultCode);
            }
        }
    }

    private void onPurchaseSuccess(final List<VerifiedPurchase> purchases) {
        // The upload is submitted before the listener is told, so the future is already queued
        // when the listener receives it. For example, a single purchase with the test SKU goes to
        // the test uploader, while two purchases or one real SKU go to the regular uploader.
        Future<Map<String, Boolean>> purchasedProductIdsMap = EXECUTOR_SERVICE.submit(new Callable<Map<String, Boolean>>() {
            @Override
            public Map<String, Boolean> call() {
                if (purchases.size() == 1 && purchases.get(0).purchase.getSku().equals(TEST_PURCHASE_SUCCESS_ID)) {
                    return testPurchaseDataUploader.uploadAndConsumePurchases(purchases);
                } else {
                    return uploader.uploadAndConsumePurchases(GooglePlayPurchaseManager.this, purchases);
                }
            }
        });

        // The listener is notified without waiting for the upload; its result is passed along as a future.
        if (listener != null) {
            // Only SKUs in the purchased state are passed to the listener.
            List<String> productIds = convertPurchasesToVerifiedProductIds(purchases);
            listener.onPurchaseSuccess(productIds, purchasedProductIdsMap);
        }
    }

    private void onPurchaseCancelled() {
        // If the user backed out, just return to the activity.
        CoachBaseApi.eventTracker(EVENT_PING_TAG, "purchase_cancelled").send();

        if (listener != null) {
            listener.onPurchaseCancelled();
        }
    }

    /**
     * The error is the activity result code, sent as the third ping field in decimal.
     */
    private void onPurchaseFailed(int error) {
        CoachBaseApi.eventTracker(EVENT_PING_TAG, "purchase_failed", Integer.toString(error)).send();

        if (listener != null) {
            listener.onPurchaseFailed();
        }
    }

    /**
     * Consumes a single item that belongs to the current user, so that it can be purchased again.
     * Only in-app items can be consumed.
     */
    boolean consume(GooglePlayPurchaseConstants.ProductType productType, String purchaseToken) {
        // Checked before any service call, so other types throw instead of reaching the billing
        // service.
        if (productType != GooglePlayPurchaseConstants.ProductType.inapp) {
            throw new IllegalArgumentException("Items of type '" + productType + "' can't be consumed.");
        }

        boolean consumed = false;
        try {
            // Reads the package name from the context rather than the cached field. Any nonzero
            // response or a remote error gives false.
            int response = service.consumePurchase(API_VERSION, appContext.getPackageName(), purchaseToken);
            if (response == 0) {
                consumed = true;
            }
        } catch (RemoteException e) {
            Crashlytics.logException(e);
            consumed = false;
        }

        return consumed;
    }

    /**
     * @param purchases Assumed not null.
     */
    public Map<String, SkuDetails> getSkuDetailsMapForPurchases(List<VerifiedPurchase> purchases) {
        // Groups SKUs by the purchase type stored in the payload, so each type needs one details
        // query and each SKU is sent once. For example, three purchases of two inapp SKUs and one
        // subs SKU become two queries.
        Map<GooglePlayPurchaseConstants.ProductType, Set<String>> skusByProductType = new HashMap<GooglePlayPurchaseConstants.ProductType, Set<String>>();
        for (VerifiedPurchase purchase : purchases) {
            GooglePlayPurchaseConstants.ProductType productType = purchase.payload.getPurchaseType();
            if (!skusByProductType.containsKey(productType)) {
                skusByProductType.put(productType, new HashSet<String>());
            }

            skusByProductType.get(productType).add(purchase.purchase.getSku());
        }

        Map<String, SkuDetails> skuDetailsMapForPurchases = new HashMap<String, SkuDetails>();
        for (Map.Entry<GooglePlayPurchaseConstants.ProductType, Set<String>> entry : skusByProductType.entrySet()) {
            // All types merge into one map keyed by SKU. If a SKU appears under two types, the
            // entry merged last wins, following HashMap iteration order.
            skuDetailsMapForPurchases.putAll(getSkuDetailsMap(entry.getKey(), entry.getValue()));
        }

        return skuDetailsMapForPurchases;
    }

    /**
     * @param skus Assumed not null.
     */
    public Map<String, SkuDetails> getSkuDetailsMap(GooglePlayPurchaseConstants.ProductType itemType, Collection<String> skus) {
        Bundle querySkus = new Bundle();
        // The SKUs are copied into the ArrayList that the billing Bundle requires.
        querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));

        Map<String, SkuDetails> skuDetailsByCodeMap = new HashMap<String, SkuDetails>(skus.size());
        // With no connection, the empty map is returned.
        if (service != null) {
            try {
                Bundle skuDetails = service.getSkuDetails(API_VERSION, appContext.getPackageName(), itemType.name(), querySkus);

                int response = skuDetails.getInt("RESPONSE_CODE");
                // A nonzero response or a missing list gives an empty map. A JSON error partway
                // through keeps the entries parsed before it: if the second of three details is
                // bad, only the first is returned.
                if (response == 0 && skuDetails.containsKey("DETAILS_LIST")) {
                    List<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                    for (String skuDetailsString : responseList) {
                        SkuDetails skuDetail = new SkuDetails(itemType.name(), skuDetailsString); // Throws JSONException
                        skuDetailsByCodeMap.put(skuDetail.getSku(), skuDetail);
                    }
                } else {
                    return Collections.emptyMap();
                }
            } catch (RemoteException e) {
                Crashlytics.logException(e);
            } catch (JSONException e) {
                Crashlytics.logException(e);
            }
        }

        return skuDetailsByCodeMap;
    }

    public SkuDetails getSkuDetails(GooglePlayPurchaseConstants.ProductType itemType, String sku) {
        // Returns null when the service sends back no details for the SKU.
        return getSkuDetailsMap(itemType, Collections.singletonList(sku)).get(sku);
    }

    /**
     * Synchronized on the class, so concurrent first calls create only one instance. The context
     * argument is ignored on every call after the first.
     */
    public static synchronized GooglePlayPurchaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new GooglePlayPurchaseManager(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Holds the instance lock, the same lock the connection callbacks use.
     */
    private synchronized void setListener(GooglePlayPurchaseEventListener listener) {
        this.listener = listener;
    }
}
