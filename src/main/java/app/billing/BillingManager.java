package app.billing;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.billing.db.ProductCatalog;
import app.billing.db.PurchaseDao;
import app.billing.model.ProductDetailsModel;
import app.billing.model.PurchaseEntity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.PurchasesUpdatedListener;

/**
 * klasa BillingManager obsługuje komunikację z Google Play Billing
 */
public class BillingManager implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener {

    // 4 hours in milliseconds
    private static final long SKU_DETAILS_REQUERY_TIME = 1000L * 60L * 60L * 4L;
    // Tag for class name in debug logs
    private static final String logTag = "Billing Module: " + BillingManager.class.getSimpleName();
    // Android main thread handler for running delayed startConnection
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Unikalna instancja klasy | Static instance of class
    private static volatile BillingManager instance;

    // We need to know the application context to instantiate BillingClient and query SkuDetails
    private final WeakReference<Context> contextRef;

    /**
     * INITIALIZE at construction and IN_PROGRESS while connecting or querying. It becomes
     * COMPLETED or FAILED when a round ends, and it is also FAILED while waiting to reconnect.
     */
    BillingState state;
    private final BillingClient billingClient;
    private final String publicKey;

    // Checks if the BillingClient is connected yet or not
    private boolean connected = false;
    // Texts list for all products - private final lists that store SKUs for different product types
    private final List<String> inappSkus;
    private final List<String> subsSkus;
    private final Set<String> consumableSkus;
    // Observers for single products
    private final Map<String, MutableLiveData> skuLiveData = new HashMap<>();
    private final Map<String, MutableLiveData> skuStateLiveData = new HashMap<>();
    /**
     * This holds purchases whose consume request is still outstanding. onConsumeResponse removes
     * each entry whatever the result.
     */
    private final Set<Purchase> consumingPurchases = new HashSet<>();

    // Listeners (Listeners and Observables) for the important stuff - weak references to avoid memory leaks
    private WeakReference<PurchaseResponseListener> purchaseListenerRef = null;
    private WeakReference<PurchaseEventListener> queryListenerRef = null;
    private WeakReference<BillingEventListener> billingListenerRef = null;

    // Checks if we are currently in the midst of a purchase process
    private final MutableLiveData<Boolean> purchaseInProgress = new MutableLiveData<>();
    // Recursion control for reconnection logic - tracks retry state
    private long retryDelay = 1000L;  // Start with 1 second
    // Timestamp when SKUs were last queried from Play Store
    private long lastSkuQueryTime = -SKU_DETAILS_REQUERY_TIME;

    // Checks if we are currently refreshing SkuDetails
    private boolean skuRefreshing = false;

    // Query completion tracking flags
    private boolean inappQueried = false;           // In-app products query completed
    /**
     * The purchase query callbacks set this flag, and refreshPurchases clears it.
     */
    private boolean subsQueried = false;            // Subscription products query completed
    /**
     * This is set by the details callback, or directly by querySkuDetails when the SKU list is
     * empty.
     */
    private boolean inappSkuDetailsDone = false;    // In-app SKU details query completed
    private boolean subsSkuDetailsDone = false;     // Subscription SKU details query completed
    /**
     * This is reset to true on connection, on setup, on resume and on each details query. Any
     * failed query turns it false, which makes the finished round FAILED.
     */
    private boolean queryOk = true;                 // Overall query status (true if all queries successful)

    // History query completion tracking flags
    private boolean historyInappDone = false;       // In-app purchase history query completed
    private boolean historySubsDone = false;        // Subscription purchase history query completed

    // Purchase log of transaction
    private ArrayList<String> log = new ArrayList<>();

    private SkuDetailsCache productCache = new SkuDetailsCache();

    // ----------------------
    //     Constructors
    // ----------------------

    /**
     * Konstruktor klasy
     */
    private BillingManager(Application app, String[] skuInApp, String[] skuSubs, String[] productsToConsume, String publicKey) {
        // Arrays.asList wraps the caller's array without copying, so the list has a fixed size. A
        // null argument gives an empty list, and querySkuDetails then marks that type done without
        // sending a request.
        this.inappSkus = skuInApp == null ? new ArrayList<>() : Arrays.asList(skuInApp);
        this.subsSkus = skuSubs == null ? new ArrayList<>() : Arrays.asList(skuSubs);
        this.consumableSkus = new HashSet<>();
        if (productsToConsume != null) {
            // A null argument leaves the set empty, so every purchase is acknowledged and none is
            // consumed.
            this.consumableSkus.addAll(Arrays.asList(productsToConsume));
        }

        // Every database helper checks this reference and returns false or null, or skips its
        // work, once the application is gone.
        this.contextRef = new WeakReference<>(app);
        this.publicKey = publicKey;

        state = BillingState.INITIALIZE;
        PendingPurchasesParams pendingParams =
                PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        billingClient =
                BillingClient.newBuilder(app)
                        .setListener(this)
                        .enablePendingPurchases(pendingParams)
                        .build();

        log.clear();
        log.add("Starting Connection to Billing Client");
        // No listener can be registered before the constructor returns, so this status reaches no
        // listener.
        notifyListenerStatus("Starting Connection to Billing Client");

        // The result arrives in onBillingSetupFinished, and a failure there leads to
        // scheduleReconnect.
        billingClient.startConnection(this);
        // The method called here uses setValue, which must run on the main thread, so the first
        // getInstance call must be made there. It also fills the LiveData maps that the billing
        // callbacks look products up in.
        initSkuLiveData();
    }

    /**
     * Singelton pattern
     */
    public static BillingManager getInstance(Application app, String[] inAppSKUs, String[] subsSKUs, String[] consumableSKUs, String publicKey) {
        // This is double-checked locking on the volatile field. Only the first call builds the
        // manager, and the arguments of later calls are ignored.
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager(app, inAppSKUs, subsSKUs, consumableSKUs, publicKey);
                }
            }
        }
        return instance;
    }

    /**
     * Marks a product as consumed and updates its state
     *
     * @param purchase The consumed purchase
     */
    private void onPurchaseConsumed(Purchase purchase) {
        Log.i("BILLING", "Purchase consumed successfully - UPDATE DB HERE and notify listeners");

        // Update SKU state to unpurchased (ready for new purchase)
        for (String sku : purchase.getProducts()) {
            // Resetting the state to unpurchased lets the consumable be bought again.
            setSkuState(sku, SkuState.SKU_STATE_UNPURCHASED);
        }
        Log.i("BILLING", "Product states updated and listeners notified");
    }

    /**
     * Initializes LiveData objects for all SKUs and reset UI state for purchase operations
     * UI State Reset:
     * - Sets purchaseInProgress to false at startup
     */
    private void initSkuLiveData() {
        // Initialize LiveData objects for different types of SKUs
        createSkuLiveData(inappSkus);
        createSkuLiveData(subsSkus);

        // Reset purchase in progress flag at app startup
        // This ensures UI doesn't show loading state from previous session
        purchaseInProgress.setValue(false);
    }

    /**
     * Stores purchase data in database if database instance is available
     */
    private boolean persistPurchase(Purchase event) {
        // One row is written per product ID in the purchase, with its type taken from the local
        // catalog. The method returns false only when the context is gone, and the caller ignores
        // the result.
        if (contextRef != null && contextRef.get() != null) {
            BillingDatabase db = BillingDatabase.getInstance((Application) contextRef.get());
            ProductCatalog pd = db.productCatalog();
            PurchaseDao instance = db.purchaseDao();
            for (String productId : event.getProducts()) {
                String productType = pd.getProductType(productId);
                instance.insert(new PurchaseEntity(event, productId, productType));
            }
            db.close();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores SkuDetails in database if database instance is available
     */
    private boolean saveSkuDetails(ProductDetails skuDetails) {
        if (contextRef != null && contextRef.get() != null) {
            ProductDetailsModel model = new ProductDetailsModel(skuDetails);
            BillingDatabase db = BillingDatabase.getInstance(contextRef.get());
            db.productCatalog().saveProduct(model);
        }
        // If the context is gone, nothing is saved, but true is still returned
        return true;
    }

    private boolean verifySignature(Purchase purchase, String publicKey) {
        return PurchaseVerifier.verify(purchase.getOriginalJson(), purchase.getSignature(), publicKey);
    }

    /**
     * The purchase leaves consumingPurchases before the code is examined, so whatever the result,
     * a later processPurchases pass can consume it again. A disconnected or unavailable service
     * leaves the product state untouched.
     */
    private void onConsumeResponse(
            Purchase purchaseToConsume,
            BillingResult consumeResult,
            String purchaseToken) {

        // Remove from consuming set
        consumingPurchases.remove(purchaseToConsume);

        int responseCode = consumeResult.getResponseCode();

        switch (responseCode) {

            case BillingResponseCode.OK: {
                Log.d(logTag, "Consumption successful for purchase: " + purchaseToConsume.getOrderId());
                onPurchaseConsumed(purchaseToConsume);
                break;
            }

            case BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingResponseCode.SERVICE_UNAVAILABLE: {
                Log.w(logTag, "Service unavailable during consumption, will retry later");
                break;
            }

            // ITEM_NOT_OWNED is handled like success, so the product is reset to unpurchased.
            case BillingResponseCode.ITEM_NOT_OWNED: {
                Log.w(logTag, "Item not owned, treating as already consumed");
                onPurchaseConsumed(purchaseToConsume);
                break;
            }

            default: {
                Log.e(logTag, "Failed to consume purchase. Response code: " +
                        consumeResult.getResponseCode() + ", Debug message: " + consumeResult.getDebugMessage());
                break;
            }
        }

        Log.d(logTag, "End consumption flow for purchase: " + purchaseToConsume.getOrderId());
    }

    /**
     * The upgrade is launched only when exactly one returned subscription contains one of
     * skusToUpgradeFrom. The contains check keeps a purchase that holds several of those SKUs from
     * being counted twice. A failed query leaves the list empty, so no flow starts and
     * purchaseInProgress stays false.
     */
    private void onSubsUpgradeQuery(String[] skusToUpgradeFrom, ProductDetails skuToUpgradeTo,
                                    Activity activity, BillingResult result,
                                    List<Purchase> purchases) {

        List<Purchase> purchasesList = new LinkedList<>();
        if (result.getResponseCode() != BillingResponseCode.OK) {
            Log.e(logTag, "Problem getting purchases: " + result.getDebugMessage());
        } else {
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    for (String skuToUpgradeFrom : skusToUpgradeFrom) {
                        for (String purchaseSKU : purchase.getProducts()) {
                            if (purchaseSKU.equals(skuToUpgradeFrom) && !purchasesList.contains(purchase)) {
                                purchasesList.add(purchase);
                            }
                        }
                    }
                }
            }
        }

        BillingFlowParams.ProductDetailsParams upgradeBuilder =
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(skuToUpgradeTo)
                        .build();

        List<BillingFlowParams.ProductDetailsParams> list =
                Arrays.asList(upgradeBuilder);

        BillingFlowParams.Builder flowParamsBuilder =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(list);

        switch (purchasesList.size()) {

            case 0:
                Log.w(logTag, "No existing subscriptions found for upgrade");
                break;

            case 1:
                Purchase purchaseToRemove = purchasesList.get(0);

                // The old purchase token identifies the subscription being replaced
                flowParamsBuilder.setSubscriptionUpdateParams(
                        BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                .setOldPurchaseToken(purchaseToRemove.getPurchaseToken())
                                .build());

                BillingResult upgradeResult =
                        billingClient.launchBillingFlow(activity, flowParamsBuilder.build());

                if (upgradeResult.getResponseCode() == BillingResponseCode.OK) {
                    purchaseInProgress.postValue(true);
                    Log.d(logTag, "Subscription upgrade flow launched successfully");
                } else {
                    Log.e(logTag, "Billing failed: " + upgradeResult.getDebugMessage());
                }
                break;

            default:
                Log.e(logTag, purchasesList.size() +
                        " subscriptions found. Multiple active subscriptions detected - upgrade not possible.");
                break;
        }
    }

    /**
     * On any non-OK result nothing changes. The purchase stays unacknowledged and is sent for
     * acknowledgement again on the next query pass that returns it.
     */
    private void onAcknowledged(Purchase purchase, BillingResult result) {

        if (result.getResponseCode() == BillingResponseCode.OK) {
            for (String productId : purchase.getProducts()) {
                setSkuState(productId, SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
            }
            Log.i("BILLING", "UPDATE DB HERE and tell any listeners ");
            markAcknowledged(purchase.getPurchaseToken());
        }
    }

    /**
     * inappQueried is set even when the query fails, so checkQueriesComplete still runs. The
     * failure only turns queryOk false, and the round then ends FAILED.
     */
    private void onInappPurchasesResult(boolean refresh, BillingResult result, List<Purchase> purchaseList) {
        log.add("QueryPurchase Async Inapp [" + result.getResponseCode() + "]: " + result.getDebugMessage() + " list size" + purchaseList.size());
        if (result.getResponseCode() != BillingResponseCode.OK) {
            Log.e(logTag, "Problem getting purchases: " + result.getDebugMessage());
            queryOk = false;
        } else {
            processPurchases(purchaseList, inappSkus, "inapp", true);
            Log.e(logTag, "Got purchases response OK: " + result.getDebugMessage());
        }
        inappQueried = true;    // Mark that the inApp items have been queried
        checkQueriesComplete(refresh);  // Check if both inApp and subs items have been queried
    }

    private void onSubsPurchasesResult(boolean refresh, BillingResult result, List<Purchase> purchaseList) {
        log.add("QueryPurchase Async Subs [" + result.getResponseCode() + "]: " + result.getDebugMessage() + " list size" + purchaseList.size());
        if (result.getResponseCode() != BillingResponseCode.OK) {
            Log.e(logTag, "Problem getting subscriptions: " + result.getDebugMessage());
            // Mark that there was an issue
            queryOk = false;
        } else {
            processPurchases(purchaseList, subsSkus, "subs", true);
            Log.e(logTag, "Got purchases SUB response OK: " + result.getDebugMessage());
        }
        // As with the inapp query, the flag is set on failure too, so completion is not blocked.
        subsQueried = true;     // Mark that the subscriptions have been queried
        checkQueriesComplete(refresh);  // Check if both inApp and subs items have been queried
    }

    /**
     * Establishes a connection to the Google Play Billing service
     * Flow Dependencies:
     * - Called by scheduleReconnect() for retry attempts
     */
    public void startConnection() {
        // Update to indicate the operation is in progress
        state = BillingState.IN_PROGRESS;
        // Set a default query status to true
        queryOk = true;
        // Call the Billing Client's function to start a connection
        billingClient.startConnection(this);
    }

    /**
     * Checks if all necessary queries have been completed and performs the necessary actions
     * accordingly. This includes updating the state of the processor, logging any problems,
     * and notifying listeners.
     *
     * @param refresh A boolean indicating whether to refresh the state or not.
     */
    private void checkQueriesComplete(boolean refresh) {
        Log.d(logTag, "All Queries Complete Check " + inappSkuDetailsDone + subsSkuDetailsDone + subsQueried + inappQueried);
        // A round is complete only when all four flags are set. refreshPurchases clears only the
        // two purchase flags, so once the details flags are set, a later refresh completes as soon
        // as both purchase queries answer. A failed query still sets its flag, so the round still
        // ends, and queryOk marks it FAILED.
        if (inappSkuDetailsDone && subsSkuDetailsDone && subsQueried && inappQueried) {
            // If all queries have been successful, mark the state as completed.
            if (queryOk) {
                state = BillingState.COMPLETED;
            } else {
                // If there was a problem with any of the queries, mark the state as failed
                // and add an error log entry.
                state = BillingState.FAILED;
                log.add("Did all queries run without error? " + queryOk);
            }
            // If a refresh is requested, notify any listeners that the query is complete.
            if (refresh) {
                // With refresh, the query listener is told once and then dropped, so it must be
                // set again before each refresh it should hear about. The billing listener is kept
                // and hears every completed round.
                if (billingListenerRef != null && billingListenerRef.get() != null) {
                    Log.d(logTag, "All Queries Complet Check  calling Listener");
                    billingListenerRef.get().onSetupComplete();
                }
                if (queryListenerRef != null && queryListenerRef.get() != null) {
                    // Notify the listener that the query is complete
                    queryListenerRef.get().onQueryComplete();
                    clearQueryListener();
                }
            } else {
                if (billingListenerRef != null && billingListenerRef.get() != null) {
                    Log.d(logTag, "All Queries Complet Check  calling Listener");
                    billingListenerRef.get().onSetupComplete();
                }
            }
        }
    }

    /**
     * The listener is notified only after both history callbacks have answered. A failed query
     * still sets its flag.
     */
    private void checkHistoryComplete() {

        // Wait until both history queries are complete
        if (historyInappDone && historySubsDone) {

            if (queryListenerRef != null && queryListenerRef.get() != null) {

                queryListenerRef.get().onHistoryComplete();

                // Prevent memory leaks
                clearQueryListener();
            }
        }
    }

    /**
     * This method only writes lines to the log list. Nothing goes to the database or to the
     * LiveData. The end date equals the purchase date for in-app products and for subscription
     * periods that the switch does not list.
     */
    private void processPurchaseHistory(BillingResult result, List<Purchase> purchaseHistoryList) {

        Date purchaseDate;
        Date endDate;

        ProductCatalog productCatalog = BillingDatabase.getInstance(contextRef.get()).productCatalog();

        if (purchaseHistoryList == null || purchaseHistoryList.isEmpty()) {
            return;
        }

        for (Purchase purchase : purchaseHistoryList) {

            long purchaseTime = purchase.getPurchaseTime();
            purchaseDate = toDate(purchaseTime);
            endDate = toDate(purchaseTime);

            for (String productId : purchase.getProducts()) {

                ProductDetailsModel product = productCatalog.getProductDetails(productId);

                if (product != null) {

                    String productType = product.getProductType();

                    // Only subscriptions have a billing period that extends the end date
                    if (productType.equals("subs")) {

                        String billingPeriod = product.getBillingPeriod();

                        switch (billingPeriod) {

                            // Calendar.add with WEEK_OF_MONTH moves by whole weeks: P1W adds 7
                            // days and P4W adds 28 days, not a calendar month.
                            case "P1W":
                                endDate = addPeriod(purchaseTime, Calendar.WEEK_OF_MONTH, 1);
                                break;

                            case "P4W":
                                endDate = addPeriod(purchaseTime, Calendar.WEEK_OF_MONTH, 4);
                                break;

                            // MONTH adds calendar months, and a day past the end of a shorter
                            // target month is clamped to that month's last day. For example, one
                            // month from day 31 into a 30-day month ends on day 30.
                            case "P1M":
                                endDate = addPeriod(purchaseTime, Calendar.MONTH, 1);
                                break;

                            case "P3M":
                                endDate = addPeriod(purchaseTime, Calendar.MONTH, 3);
                                break;

                            case "P6M":
                                endDate = addPeriod(purchaseTime, Calendar.MONTH, 6);
                                break;

                            case "P1Y":
                                endDate = addPeriod(purchaseTime, Calendar.YEAR, 1);
                                break;

                            default:
                                endDate = toDate(purchaseTime);
                                break;
                        }
                    }

                    log.add(
                            "Purchase found from PurchaseHistory - " +
                                    " ProductId: " + productId +
                                    " ProductType: " + productType +
                                    " PurchaseDate: " + purchaseDate.toString() +
                                    " EndDate: " + endDate.toString() +
                                    " OriginalJson: " + purchase.getOriginalJson() +
                                    " PurchaseToken: " + purchase.getPurchaseToken() +
                                    " OrderId: " + purchase.getOrderId());

                } else {

                    // A product that is missing from the local catalog gets only a not-found line.
                    log.add("ProductDetailsModel not found for ProductId: " + productId);
                }
            }
        }
    }

    private void processPurchases(List<Purchase> purchasesResult, final List<String> skusToUpdate, String product_type, boolean updateDb) {
        Set<String> Known_skus = new HashSet<>();
        if (purchasesResult != null) {
            for (Purchase purchase : purchasesResult) {
                log.add("Purchase found - Products: " + purchase.getProducts() + " PurchaseState: " + purchase.getPurchaseState() + " Acknowledged: " + purchase.isAcknowledged());
                for (String sku : purchase.getProducts()) {
                    MutableLiveData skuStateLD = skuLiveData.get(sku);
                    if (null == skuStateLD) {
                        Log.e(logTag, "Unknown Product " + sku
                                + ". Check to make sure Product ID matches products in the Play developer console.");
                    } else {
                        // Only SKUs that have a state LiveData, which means those passed at
                        // construction, count as known.
                        Known_skus.add(sku);
                    }
                }
                // Guard against some states we might want to ignore here.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    updateLiveData(purchase);
                    continue;
                }
                // Make sure to validate purchase data when possible.
                if (!verifySignature(purchase, publicKey)) {
                    Log.e(logTag, "Invalid signature on purchase. Check to "
                            + "make sure your public key is correct.");
                    continue;
                }

                // updateLiveData posts the purchase state to the product's MutableLiveData so
                // other classes listening to it can change the UI as required.
                updateLiveData(purchase);

                boolean containsConsumable = false;
                boolean containsOnlyConsumable = true;

                for (String purchaseSKU : purchase.getProducts()) {
                    if (consumableSkus.contains(purchaseSKU)) {
                        containsConsumable = true;
                    } else {
                        if (containsConsumable) {
                            containsOnlyConsumable = false;
                            Log.e(logTag, "Purchase cannot contain a mixture of consumable" + "and non-consumable items: " + purchase.getProducts().toString());
                            break;
                        }
                    }
                }

                // The purchase is stored before the consume or acknowledge request is sent, so the
                // database row exists even if that request fails later.
                persistPurchase(purchase);

                // If the purchase holds consumable SKUs and no mixture was found we consume the purchase, else we acknowledge the purchase
                if (containsConsumable && containsOnlyConsumable) {
                    consumePurchase(purchase);
                } else {
                    // Acknowledge only if the purchase has not been acknowledged yet
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                result -> onAcknowledged(purchase, result));
                    }
                }
            }
            // If we've updated purchases, we want to store the data in the database
            if (updateDb) {
                updatePurchaseDb(purchasesResult, product_type);
            }
        } else {
            Log.d(logTag, "Empty purchase list.");
        }
        // Set purchase states for all other SKUs to unpurchased
        if (skusToUpdate != null) {
            for (String sku : skusToUpdate) {
                if (!Known_skus.contains(sku)) {
                    setSkuState(sku, SkuState.SKU_STATE_UNPURCHASED);
                }
            }
        }
    }

    /**
     * An empty SKU list marks its type done immediately. Each non-empty list sends one request
     * covering every ID of that type. The callback caches the list before onSkuDetailsResponse
     * posts and saves each entry.
     */
    private void querySkuDetails() {
        skuRefreshing = false;
        queryOk = true;

        if (inappSkus == null || inappSkus.isEmpty()) {
            inappSkuDetailsDone = true;
            checkQueriesComplete(false);
        } else {

            inappSkuDetailsDone = false;

            log.add(" Quering for skuDetails of Type: " + "inapp" + " Skus: " + inappSkus);

            List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();

            for (String sku : inappSkus) {

                skuList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(sku)
                                .setProductType("inapp")
                                .build()
                );
            }

            QueryProductDetailsParams params =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(skuList)
                            .build();

            billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult result, List list) {

                    productCache.store(list);

                    onSkuDetailsResponse(result, list, "inapp");
                }
            });
        }

        if (subsSkus == null || subsSkus.isEmpty()) {
            subsSkuDetailsDone = true;
            checkQueriesComplete(false);
        } else {

            subsSkuDetailsDone = false;

            log.add(" Quering for skuDetails of Type: " + "subs" + " Skus: " + subsSkus);

            List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();

            for (String sku : subsSkus) {

                skuList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(sku)
                                .setProductType("subs")
                                .build()
                );
            }

            QueryProductDetailsParams params =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(skuList)
                            .build();

            billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult result, List list) {

                    productCache.store(list);

                    onSkuDetailsResponse(result, list, "subs");
                }
            });

        }

    }

    /**
     * The state stays FAILED until the delayed startConnection sets IN_PROGRESS again. The delay
     * doubles with each failed attempt: 1 s, 2 s, 4 s and so on up to 512 s. The next value, 1,024
     * s, is capped to 900 s, and every later attempt waits 15 min.
     */
    private void scheduleReconnect() {
        state = BillingState.FAILED;

        // Post Runnable with Delay so we don't loop too rapidly and destroy the battery. A failed
        // setup and a disconnect reported for the same attempt keep one pending reconnect, not two.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(this::startConnection, retryDelay);

        // For next time this is called
        // (if we fail again), we double the retry delay up to max 15 min
        retryDelay = Math.min(retryDelay * 2, 900000L);
    }

    private void notifyListenerStatus(String status) {

        if (billingListenerRef != null && billingListenerRef.get() != null) {
            billingListenerRef.get().onStatusChanged(status);
        }
    }

    /**
     * postValue can be called from any thread. Values posted before the main thread delivers them
     * collapse to the last one, so observers can miss an intermediate state, such as PURCHASED
     * right before PURCHASED_AND_ACKNOWLEDGED.
     */
    private void setSkuState(String sku, SkuState skuState) {
        MutableLiveData skuStateLD = skuLiveData.get(sku);
        if (null == skuStateLD) {
            Log.e(logTag, "Unknown SKU " + sku + ". Check to make sure SKU matches SKUS in the Play developer console.");
        } else {
            skuStateLD.postValue(skuState);
        }
    }

    private void updateLiveData(Purchase purchase) {
        for (String productId : purchase.getProducts()) {
            MutableLiveData productState = skuLiveData.get(productId);

            if (productState == null) {
                Log.e(logTag,
                        "Unknown Product " + productId +
                                ". Check to make sure Product ID matches products in the Play developer console.");
                continue;
            }

            switch (purchase.getPurchaseState()) {

                case Purchase.PurchaseState.PENDING:
                    productState.postValue(SkuState.SKU_STATE_PENDING);
                    break;

                case Purchase.PurchaseState.PURCHASED:

                    if (purchase.isAcknowledged()) {
                        productState.postValue(SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
                    } else {
                        productState.postValue(SkuState.SKU_STATE_PURCHASED);
                    }

                    break;

                case Purchase.PurchaseState.UNSPECIFIED_STATE:
                    productState.postValue(SkuState.SKU_STATE_UNPURCHASED);
                    break;

                default:
                    Log.e(logTag, "Purchase in unknown state: " + purchase.getPurchaseState());
                    break;
            }
        }
    }

    /**
     * This always returns true, whether or not the database was updated.
     */
    private boolean markAcknowledged(String purchaseToken) {

        if (contextRef != null && contextRef.get() != null) {

            BillingDatabase db =
                    BillingDatabase.getInstance(contextRef.get());

            db.purchaseDao()
                    .setAcknowledged(purchaseToken, true);
        }

        return true;
    }

    private Date addPeriod(
            long timeMillis,
            int calendarUnit,
            int amount) {

        // Calendar.getInstance uses the device's default time zone and locale for the month and
        // year arithmetic.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillis);

        cal.add(calendarUnit, amount);

        return cal.getTime();
    }

    private void createSkuLiveData(List<String> skuList) {

        for (String productId : skuList) {

            MutableLiveData<Object> skuStateLiveData =
                    new MutableLiveData<>();

            MutableLiveData<Object> skuDetailsLiveData =
                    new MutableLiveData<Object>() {

                        // This runs when the details LiveData gets its first active observer.
                        // lastSkuQueryTime starts at minus four hours, so the first activation
                        // always queries. For example, at an elapsedRealtime of 60,000 ms, 60,000
                        // - (-14,400,000) = 14,460,000, which is above 14,400,000. The time is
                        // stamped before querySkuDetails so that other products' LiveData
                        // activating right after this one do not start a second query.
                        @Override
                        protected void onActive() {
                            // Requery the product details when they are older than the requery time
                            if (
                                    SystemClock.elapsedRealtime()
                                            - lastSkuQueryTime
                                            > SKU_DETAILS_REQUERY_TIME) {

                                lastSkuQueryTime =
                                        SystemClock.elapsedRealtime();

                                Log.v(
                                        logTag,
                                        "Skus not fresh, requerying");

                                querySkuDetails();
                            }
                        }
                    };

            // skuLiveData gets the SkuState LiveData for each product. skuStateLiveData gets the
            // requerying LiveData that carries ProductDetails, which launchPurchaseFlow reads.
            // Both maps are keyed by the same product IDs, and only by the IDs passed to the
            // constructor.
            skuLiveData.put(
                    productId,
                    skuStateLiveData);

            this.skuStateLiveData.put(
                    productId,
                    skuDetailsLiveData);
        }
    }

    private void consumePurchase(Purchase purchase) {

        if (Purchase.PurchaseState.PURCHASED != purchase.getPurchaseState()) {

            Log.w(
                    logTag,
                    "Attempted to consume purchase that is not in PURCHASED state");

            return;
        }

        // A second processPurchases pass for the same purchase, arriving before the consume
        // callback, stops here instead of sending a second consume request.
        if (consumingPurchases.contains(purchase)) {

            Log.d(
                    logTag,
                    "Purchase consumption already in process");

            return;
        }

        consumingPurchases.add(purchase);

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        billingClient.consumeAsync(
                consumeParams,
                (result, token) ->
                        onConsumeResponse(
                                purchase,
                                result,
                                token));
    }

    private boolean updatePurchaseDb(
            List<Purchase> purchaseList,
            String source) {

        if (contextRef == null
                || contextRef.get() == null) {
            return false;
        }

        BillingDatabase db =
                BillingDatabase.getInstance(
                        contextRef.get());

        PurchaseDao purchaseDb =
                db.purchaseDao();

        // An empty list from a successful query calls deleteBySource for that source, for example
        // for "subs" when no subscription is returned.
        if (purchaseList == null
                || purchaseList.isEmpty()) {

            purchaseDb.deleteBySource(source);

        } else {

            // Only SKUs of PURCHASED purchases are handed to replaceForSource, so pending
            // purchases are left out of the array.
            List<String> validSkus =
                    new ArrayList<>();

            for (Purchase purchase : purchaseList) {

                if (purchase.getPurchaseState()
                        == Purchase.PurchaseState.PURCHASED) {

                    validSkus.addAll(
                            purchase.getProducts());
                }
            }

            purchaseDb.replaceForSource(
                    validSkus.toArray(
                            new String[0]),
                    source);
        }

        db.close();

        return true;
    }

    private Date toDate(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        Date date = calendar.getTime();
        return date;
    }

    
    public ArrayList<String> getLog() {
        // This returns the live list itself, so callers see later entries and can change it.
        return log;
    }

    
    public BillingState getState() {
        return state;
    }

    
    // Checks in the database whether the user has purchased a given SKU
    public boolean isSkuPurchased(String productId) {
        // The answer comes from the database, not from the LiveData state.
        if (contextRef != null && contextRef.get() != null) {
            BillingDatabase db = BillingDatabase.getInstance(contextRef.get());
            return db.isPurchased(productId);
        } else {
            Log.d(logTag, "contextWeakReference is null.");
            return false;
        }
    }

    /**
     * Launch the billing flow window for user to purchase a SKU, possibly upgrading a
     * subscription SKU.
     *
     * @param activity        Activity currently running and initiating upgrade
     * @param productId       SKU to purchase
     * @param oldPurchaseSkus List of SKUs currently purchased by user
     */
    
    public void launchPurchaseFlow(
            Activity activity,
            String productId,
            String... oldPurchaseSkus) {

        // Details come from the LiveData filled by onSkuDetailsResponse through postValue. Until
        // that value is delivered, getValue returns null and the purchase does not start.
        // productId must be one of the constructor's SKUs.
        LiveData<ProductDetails> productDetailsLiveData =
                skuStateLiveData.get(productId);

        ProductDetails product =
                productDetailsLiveData.getValue();

        if (product == null) {

            Log.e(
                    logTag,
                    "ProductDetails not found for: "
                            + productId);

            return;
        }

        // ---------------------------------------------------------
        // Upgrade subscription flow
        // ---------------------------------------------------------

        if (oldPurchaseSkus != null
                && oldPurchaseSkus.length > 0) {

            // With old SKUs, the flow is launched later from the subscription query callback, and
            // only as an upgrade. This method returns before reaching the normal path.
            QueryPurchasesParams params =
                    QueryPurchasesParams.newBuilder()
                            .setProductType("subs")
                            .build();

            billingClient.queryPurchasesAsync(
                    params,
                    (result, purchaseList) ->
                            onSubsUpgradeQuery(
                                    oldPurchaseSkus,
                                    product,
                                    activity,
                                    result,
                                    purchaseList));

            return;
        }

        // ---------------------------------------------------------
        // Normal purchase flow
        // ---------------------------------------------------------

        List<BillingFlowParams.ProductDetailsParams> productParamsList =
                new ArrayList<>();

        if ("subs".equals(
                product.getProductType())) {

            List<ProductDetails.SubscriptionOfferDetails> offers = product.getSubscriptionOfferDetails();

            if (offers == null || offers.isEmpty()) {
                Log.e(logTag, "No subscription offers available for product: " + product.getProductId());
                return;
            }

            // Only the first returned offer is used. Subscription products need its offer token to
            // launch the flow.
            ProductDetails.SubscriptionOfferDetails offer = offers.get(0);

            productParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(product)
                            .setOfferToken(offer.getOfferToken())
                            .build());

        } else {

            productParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(product)
                            .build());
        }

        BillingFlowParams flowParams =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productParamsList)
                        .build();

        BillingResult result =
                billingClient.launchBillingFlow(activity, flowParams);

        if (result.getResponseCode() == BillingResponseCode.OK) {

            // purchaseInProgress turns true only after the flow opens. onPurchasesUpdated sets it
            // back to false for every result code, including a cancel. While it is true, onResume
            // and resumeRefresh skip their queries.
            purchaseInProgress.postValue(true);

            Log.d(logTag, "Billing flow launched successfully for product: " + productId);
        }
        else {
            Log.e(logTag, "Billing failed: " + result.getDebugMessage());
        }
    }

    /**
     * Called when the application resumes from a paused state.
     * It logs a message, retrieves the current purchase in progress status, sets 'queryOk' to true,
     * and then refreshes purchases if the app is connected to the Google Play billing service
     * and no purchase is currently in progress.
     * <p>
     * Purpose:
     * - Refresh the list of purchases to reflect any changes, such as completed or pending purchases.
     * - Inform the user if they cannot make changes while a purchase is still in progress.
     */
    
    public void resumeRefresh() {
        Log.d(logTag, "ON_RESUME");
        // refresh true lets the query listener hear the end of this round.
        Boolean value = purchaseInProgress.getValue();
        queryOk = true;

        // Queries run only while connected and while no billing flow is open. Otherwise queryOk is
        // forced false and checkQueriesComplete(true) reports FAILED, but only if all four flags
        // are already set from an earlier round. Before the first round finishes, nobody is
        // notified.
        if (connected && (value == null || !value)) {
            refreshPurchases(true);
        } else {
            queryOk = false;
            // Fire the query results callback if we can't make any changes
            checkQueriesComplete(true);
        }
    }

    // Callback for BillingClient.queryProductDetailsAsync complete

    /**
     * Stores all SkuDetails and posts them in the skuStateLiveData Observables.
     * This allows other parts of the app to be notified when SKUs
     * are updated.
     *
     * @param result         BillingResult object
     * @param skuDetailsList The list of skuDetails Objects we got
     * @param caller         product type the query was made for
     */

    public void onSkuDetailsResponse(BillingResult result, List<ProductDetails> skuDetailsList, String caller) {
        int responseCode = result.getResponseCode();
        String debugMessage = result.getDebugMessage();
        log.add("onSkuDetailsResponse: " + caller + " " + responseCode + " " + debugMessage);
        switch (responseCode) {
            case BillingResponseCode.OK:
                notifyListenerStatus("Received Items For Sale");
                Log.i(logTag, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                // Make sure we got SKU details objects back
                if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                    // An OK response with no details still marks its type done and leaves queryOk
                    // unchanged.
                    Log.e(logTag, "onSkuDetailsResponse: "
                            + "Found null or empty SkuDetails. "
                            + "Check to see if the SKUs you requested are correctly published "
                            + "in the Google Play Console.");
                } else {
                    for (ProductDetails skuDetails : skuDetailsList) {
                        String sku = skuDetails.getProductId();
                        MutableLiveData skuDetailsLiveData = skuStateLiveData.get(sku);
                        // Details for IDs not registered at construction are logged, but they are
                        // neither posted nor saved.
                        if (null != skuDetailsLiveData) {
                            skuDetailsLiveData.postValue(skuDetails);
                            saveSkuDetails(skuDetails);
                        } else {
                            Log.e(logTag, "Unknown sku: " + sku);
                        }
                    }
                }
                break;
            case BillingResponseCode.USER_CANCELED:
                Log.i(logTag, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            // These response codes are not expected.
            case BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingResponseCode.DEVELOPER_ERROR:
            case BillingResponseCode.ERROR:
                Log.e(logTag, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
            default:
                Log.wtf(logTag, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                notifyListenerStatus("SKU Response Error");
                break;
        }
        // A failed details query puts the stamp back to minus four hours, so the next observer
        // activation queries again at once. Only a successful response starts the four-hour
        // window.
        if (responseCode != BillingResponseCode.OK) {
            queryOk = false;
            // Allow a requery on the next observer activation
            lastSkuQueryTime = -SKU_DETAILS_REQUERY_TIME;
        } else {
            lastSkuQueryTime = SystemClock.elapsedRealtime();
        }
        // caller must be "inapp" or "subs". Any other string sets no flag, so the response never
        // counts toward completion.
        switch (caller) {
            case "inapp":
                inappSkuDetailsDone = true;
                checkQueriesComplete(false);
                break;
            case "subs":
                subsSkuDetailsDone = true;
                checkQueriesComplete(false);
        }
    }

    /**
     * Queries the Google Play billing service for the user's purchases and writes them
     * into the purchase log.
     * <p>
     * For each retrieved order:
     * - Collects the SKUs (Stock Keeping Units) related to the order.
     * - Retrieves the associated `ProductDetailsModel` object from the local product database.
     * - For subscriptions, calculates the end date of the billing period by adding the period
     * duration to the order date.
     * - Logs a message containing details about the order, including SKUs, order date, and end date.
     */
    public void queryPurchaseHistory() {

        // Both flags are cleared before the requests go out, so flags left from an earlier run
        // cannot complete this one early.
        historyInappDone = false;
        historySubsDone = false;

        if (billingClient != null) {

            // ---------------- IN-APP ----------------

            QueryPurchasesParams paramsInapp =
                    QueryPurchasesParams.newBuilder()
                            .setProductType("inapp")
                            .build();

            billingClient.queryPurchasesAsync(
                    paramsInapp,
                    new PurchasesResponseListener() {

                        @Override
                        public void onQueryPurchasesResponse(BillingResult result, List list) {

                            Log.i(logTag, " got purchase history response for INAPP");

                            if (result.getResponseCode() != BillingResponseCode.OK) {
                                Log.e(logTag, "Problem getting purchases: " + result.getDebugMessage());
                            } else {
                                processPurchaseHistory(result, list);
                                Log.e(logTag, "Got purchases response OK: " + result.getDebugMessage());
                            }

                            historyInappDone = true;

                            checkHistoryComplete();
                        }
                    });

            // ---------------- SUBS ----------------

            QueryPurchasesParams paramsSubs =
                    QueryPurchasesParams.newBuilder()
                            .setProductType("subs")
                            .build();

            billingClient.queryPurchasesAsync(
                    paramsSubs,
                    new PurchasesResponseListener() {

                        @Override
                        public void onQueryPurchasesResponse(BillingResult result, List list) {

                            Log.i(logTag, " got purchase history response for SUBS");

                            if (result.getResponseCode() != BillingResponseCode.OK) {
                                Log.e(logTag, "Problem getting purchases: " + result.getDebugMessage());
                            } else {
                                processPurchaseHistory(result, list);
                                Log.e(logTag, "Got purchases response OK: " + result.getDebugMessage());
                            }

                            historySubsDone = true;

                            checkHistoryComplete();
                        }
                    });

        } else {

            log.add("BillingClient is null at the time of queryPurchaseHistory.");

            if (queryListenerRef != null && queryListenerRef.get() != null) {

                queryListenerRef.get().onHistoryComplete();

                // Prevent memory leaks
                clearQueryListener();
            }
        }
    }

    /**
     * Metoda służąca do odświeżenia zakupów asynchronicznie
     * Refreshes purchases asynchronously.
     *
     * @param refresh whether the query listener is notified once all queries are complete
     */

    public void refreshPurchases(boolean refresh) {

        skuRefreshing = false;

        // Only the purchase flags are cleared here, and the details flags keep their value.
        inappQueried = false;
        subsQueried = false;

        state = BillingState.IN_PROGRESS;

        // ---------------- IN-APPS ----------------

        QueryPurchasesParams paramsInapp =
                QueryPurchasesParams.newBuilder()
                        .setProductType(
                                "inapp")
                        .build();

        billingClient.queryPurchasesAsync(
                paramsInapp,
                (result, list) ->
                        onInappPurchasesResult(
                                refresh,
                                result,
                                list));

        // ---------------- SUBS ----------------

        QueryPurchasesParams paramsSubs =
                QueryPurchasesParams.newBuilder()
                        .setProductType(
                                "subs")
                        .build();

        billingClient.queryPurchasesAsync(
                paramsSubs,
                (result, list) ->
                        onSubsPurchasesResult(
                                refresh,
                                result,
                                list));

        Log.d(logTag, "Refreshing purchases started.");
    }

    public boolean clearBillingListener() {

        // The reference is cleared only while its listener is still alive. A collected listener
        // leaves the reference in place, which is harmless because every notify site checks get().
        // The method always returns true.
        if (billingListenerRef != null && billingListenerRef.get() != null) {
            billingListenerRef.clear();
            billingListenerRef = null;
        }

        return true;
    }

    public boolean clearQueryListener() {

        if (queryListenerRef != null && queryListenerRef.get() != null) {
            queryListenerRef.clear();
            queryListenerRef = null;
        }

        return true;
    }

    /**
     * Metoda wywoływana po zakończeniu procesu BillingClient setup
     * On success the SKU details are queried and purchases refreshed, otherwise a reconnect is scheduled.
     *
     * @param result Billing response code
     */

    @Override
    public void onBillingSetupFinished(BillingResult result) {

        int responseCode = result.getResponseCode();
        String debugMessage = result.getDebugMessage();

        Log.d(logTag, "onBillingSetupFinished: " + responseCode + " " + debugMessage);

        log.add("onBillingSetupFinished: " + responseCode + " " + debugMessage);

        queryOk = true;

        // Details are queried before purchases. refresh false means only the billing listener
        // hears that this round has ended.
        if (responseCode != BillingResponseCode.OK) {

            scheduleReconnect();

        } else {

            notifyListenerStatus("Billing Client Connected");

            // The reconnect delay goes back to 1 s, so a later disconnection starts the backoff
            // from the beginning instead of continuing the old one.
            retryDelay = 1000L;

            connected = true;

            state = BillingState.IN_PROGRESS;

            querySkuDetails();

            refreshPurchases(false);
        }
    }

    /**
     * Metoda wywoływana, jeśli połączenie zostanie utracone
     * Called when the connection to Billing service is lost.
     * <p>
     * This method is called when the connection between the app and the Billing service is lost. It triggers
     * the `scheduleReconnect()` function to attempt to re-establish the connection.
     * <p>
     * Purpose:
     * - Handles unexpected disconnections from the Billing service.
     * - Initiates a reconnection attempt to ensure continued access to billing functionalities.
     */
    @Override
    public void onBillingServiceDisconnected() {
        // connected is cleared before reconnecting, so resume calls take the no-query branch until
        // setup succeeds again.
        connected = false;
        scheduleReconnect();
    }

    // Lifecycle call

    /**
     * Lifecycle method called during the application's onResume lifecycle event.
     * This method is invoked when the application comes back to the foreground.
     * <p>
     * Purpose:
     * - Query SKU details to ensure the latest product information is available.
     * - Refresh the list of purchases to reflect any changes that may have occurred while the app was in the background.
     * - Inform the user if they cannot make changes while a purchase is still in progress.
     */
    public void onResume() {
        Log.d(logTag, "ON_RESUME");
        // Get the current value of purchaseInProgress
        Boolean value = purchaseInProgress.getValue();
        queryOk = true;

        // This is the same guard as resumeRefresh. Here, though, product details are requeried
        // regardless of the four-hour window, and refresh false keeps the query listener out of
        // the successful round.
        if (connected && (value == null || !value)) {
            querySkuDetails();
            refreshPurchases(false);
        } else {
            queryOk = false;
            checkQueriesComplete(true);
        }
    }

    // Purchase response callback (for purchases launched by this Application)

    /**
     * Metoda wywoływana po aktualizacji zakupu. Przetwarza wszystkie aktualizacje zakupów.
     * Wywoływana po uruchomieniu procesu zakupu przez launchBillingFlow, gdy da znać, że coś się stało.
     * <p>
     *  Purpose:
     * - Handle the result of a purchase process, determining whether it was successful, failed, or still in progress.
     * - Process and persist purchase data, updating the user's entitlements and providing necessary UI feedback.
     * - Notify listeners of the purchase result, allowing them to update their state and UI accordingly.
     * - Ensure that the purchase is correctly acknowledged or consumed.
     *
     * @param result       result of the purchase
     * @param purchaseList updated purchases
     */

    @Override
    public void onPurchasesUpdated(
            BillingResult result,
            List purchaseList) {

        // The BillingClient and BillingResult get logged both here and if purchases were returned to give as much information as possible to help solve any issues
        log.add("BillingResult [" + result.getResponseCode() + "]: " + result.getDebugMessage());

        switch (result.getResponseCode()) {
            case BillingResponseCode.OK:
                if (purchaseList != null) {
                    log.add("onPurchasesUpdated: list size: " + purchaseList.size());
                    // Updated purchases are processed without a SKU list and without a database
                    // replace, so products missing from this list keep their state.
                    processPurchases(purchaseList, null, null, false);
                } else {
                    Log.d(logTag, "Null Purchase List Returned from OK response!");
                }
                break;
            case BillingResponseCode.USER_CANCELED:
                Log.i(logTag, "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingResponseCode.DEVELOPER_ERROR:
                Log.e(logTag, "onPurchasesUpdated: Developer error means that Google Play " + "does not recognize the configuration. If you are just getting started, " + "make sure you have configured the application correctly in the " + "Google Play Console. The SKU product ID must match and the APK you " + "are using must be signed with release keys.");
                break;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(logTag, "onPurchasesUpdated: The user already owns this item");
                break;
            default:
                Log.d(logTag, "BillingResult [" + result.getResponseCode() + "]: " + result.getDebugMessage());
        }

        // This is cleared for every response code so that resume handling can query again. The
        // listener then receives the raw response code.
        purchaseInProgress.postValue(false);

        if (purchaseListenerRef != null && purchaseListenerRef.get() != null) {
            purchaseListenerRef.get().onPurchaseResult(result.getResponseCode());
        }
    }

    /**
     * Ustawia listener powiadamiany o wyniku zakupu.
     * Set the Purchase Response Listener.  This will get notified of SKU Purchase Completions.
     *
     * @param purchaseListener the Listener
     */
    public void setPurchaseListener(PurchaseResponseListener purchaseListener) {
        purchaseListenerRef = new WeakReference<>(purchaseListener);
    }

    /**
     * Sets the Billing Event Listener.  This will get notified of the BillingClient setup completion
     * and of status changes.
     *
     * @param billingListener the Listener
     */
    public void setBillingListener(BillingEventListener billingListener) {
        billingListenerRef = new WeakReference<>(billingListener);
    }

    /**
     * Sets the Purchase Query Listener.  This will get notified of the BillingClient query completion
     * and of the purchase history loading completion.
     *
     * @param queryListener the Listener
     */
    public void setQueryListener(PurchaseEventListener queryListener) {
        queryListenerRef = new WeakReference<>(queryListener);
    }

    // Returns all purchases stored in the database
    
    public List getPurchasesFromDb() {
        // This returns null once the application context is gone.
        if (contextRef.get() != null) {
            List<PurchaseEntity> purchasedDb = BillingDatabase.getInstance(contextRef.get()).purchaseDao().getAll();
            Log.d("IAP Demo", "No of Purchases in DB: " + purchasedDb.size());
            return purchasedDb;
        } else {
            Log.d("IAP Demo", "contextWeakReference is null.");
            return null;
        }
    }

    /**
     * Enum representing possible states of product purchases in the billing flow.
     * The states are posted to the per-product LiveData to trigger UI updates
     * based on purchase state changes.
     */
    private enum SkuState {
        /**
         * Product hasn't been purchased by the user.
         * In this state, the user can initiate a purchase.
         */
        SKU_STATE_UNPURCHASED,

        /**
         * Purchase is pending processing.
         * This occurs when a payment is in progress but not yet complete.
         */
        SKU_STATE_PENDING,

        /**
         * Product has been purchased by the user but the purchase
         * has not been acknowledged yet.
         */
        SKU_STATE_PURCHASED,

        /**
         * Product has been purchased and acknowledged.
         */
        SKU_STATE_PURCHASED_AND_ACKNOWLEDGED,
    }
}
