/*
 * Connects Unity scripts to Google Play in-app billing through an IabHelper, handling one request
 * at a time on the shared singleton. The Unity entry points record the request kind, product ids,
 * user id and the Unity callback object and method. Check and product-data requests then create a
 * helper and start its setup, while pay opens GoogleBillingActivity instead. On successful setup
 * an inventory query runs, and its result either sends SKU details to Unity, reports purchases,
 * consumes leftover in-app purchases, or launches a purchase flow whose result is reported and
 * then consumed. ResetStatus returns the class to idle by clearing the recorded fields and
 * disposing the helper.
 */
package com.landaRen.GooglePayment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.example.android.trivialdrivesample.util.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GoogleBilling {

    /**
     * Request code passed to both purchase-flow launches; it identifies the purchase result when
     * it comes back to the activity.
     */
    static final int RC_REQUEST = 10001;
    /**
     * Created eagerly; every Unity wrapper delegates to this instance, so the request state lives
     * here.
     */
    public static final GoogleBilling mInstance = new GoogleBilling();

    /**
     * Must run before any other entry point, because the helper and the Intent are both built from
     * _activity, which stays null until then.
     */
    public void UnityInitial(Activity activity, boolean debug) {
        mInstance.initial(activity, debug);
    }

    /**
     * A helper that is non-null and not disposed means a request is still running, so this call is
     * dropped with only an error log and the earlier callback target is kept. Exceptions thrown
     * while starting are logged rather than passed back to Unity.
     */
    public void UnityCheckRemedyRecharge(String callBackClass, String callBackMethod) {
        if (_mHelper == null || _mHelper.IsDispose()) {
            try {
                mInstance.checkRemedyRecharge(callBackClass, callBackMethod);
            } catch (Exception ex) {
                Log.e("GoogleBilling", ex.toString());
            }
        } else Log.e("GoogleBilling", "mHelper is not null ! old call back method :" + _callbackMethod + "new call back method :" + callBackMethod);
    }

    /**
     * Same in-flight guard and exception logging as the remedy check.
     */
    public void UnityCheckSubscription(String callBackClass, String callBackMethod) {
        if (_mHelper == null || _mHelper.IsDispose()) {
            try {
                mInstance.checkSubscription(callBackClass, callBackMethod);
            } catch (Exception ex) {
                Log.e("GoogleBilling", ex.toString());
            }
        } else Log.e("GoogleBilling", "mHelper is not null ! old call back method :" + _callbackMethod + "new call back method :" + callBackMethod);
    }

    /**
     * Same in-flight guard and exception logging as the remedy check.
     */
    public void UnityRequestProductData(String[] productArray, String callBackClass, String callBackMethod) {
        if (_mHelper == null || _mHelper.IsDispose()) {
            try {
                mInstance.requestProductData(productArray, callBackClass, callBackMethod);
            } catch (Exception ex) {
                Log.e("GoogleBilling", ex.toString());
            }
        } else Log.e("GoogleBilling", "mHelper is not null ! old call back method :" + _callbackMethod + "new call back method :" + callBackMethod);
    }

    /**
     * Unlike the other wrappers, this one has no in-flight guard: pay always resets first, which
     * disposes any helper that is running.
     */
    public void UnityPay(String productId, String userId, String callBackClass, String callBackMethod) {
        try {
            mInstance.pay(productId, userId, callBackClass, callBackMethod);
        } catch (Exception ex) {
            Log.e("GoogleBilling", ex.toString());
        }
    }

    /**
     * Records which request is in progress; the setup and inventory callbacks branch on it, and
     * None means idle.
     */
    private enum FuncType {
        None, CheckRemedyRecharge, RequestProductData, PurchaseOneProduct, CheckSubscription
    }

    public boolean _isDebug = false;
    /**
     * Non-null only while a request runs; ResetStatus disposes it and sets it back to null.
     */
    private IabHelper _mHelper = null;

    private Activity _activity;
    private FuncType _currentFunc;
    private String _payProductId;
    /**
     * Sent as the developer payload of the purchase flow.
     */
    private String _payUserId;
    private String[] _productIdArray;
    private String _callbackClass;
    private String _callbackMethod;

    /**
     * A null activity throws and leaves the earlier state unchanged.
     */
    private void initial(Activity activity, boolean isDebug) {
        if (activity == null) {
            throw new InvalidParameterException("Fail to init GoogleBilling due to null activity");
        }

        _activity = activity;
        _isDebug = isDebug;
        logDebug("initial!");
    }

    private void checkRemedyRecharge(String callbackClass, String callbackMethod) {
        // Order matters here: the reset disposes any old helper first, and the request is recorded
        // before startSetup, so the setup callback reads the correct _currentFunc.
        ResetStatus();

        _currentFunc = FuncType.CheckRemedyRecharge;
        _callbackClass = callbackClass;
        _callbackMethod = callbackMethod;

        _mHelper = new IabHelper(_activity, "");
        _mHelper.enableDebugLogging(_isDebug, "MiHoYoGoogleBilling");
        _mHelper.startSetup(iabSetupFinishedListener);
    }

    private void checkSubscription(String callbackClass, String callbackMethod) {
        ResetStatus();

        _currentFunc = FuncType.CheckSubscription;
        _callbackClass = callbackClass;
        _callbackMethod = callbackMethod;

        _mHelper = new IabHelper(_activity, "");
        _mHelper.enableDebugLogging(_isDebug, "MiHoYoGoogleBilling");
        _mHelper.startSetup(iabSetupFinishedListener);
    }

    private void requestProductData(String[] productArray, String callbackClass, String callbackMethod) {
        ResetStatus();

        _currentFunc = FuncType.RequestProductData;
        // Stored by reference; the setup callback passes it as the list of extra SKUs whose
        // details the query fetches.
        _productIdArray = productArray;
        _callbackClass = callbackClass;
        _callbackMethod = callbackMethod;

        _mHelper = new IabHelper(_activity, "");
        _mHelper.enableDebugLogging(_isDebug, "MiHoYoGoogleBilling");
        _mHelper.startSetup(iabSetupFinishedListener);
    }

    // billing process
    // if query inventory succ
    // step1:
    // check the product unconsumed. Consume the product first.
    // step2:
    // launch subscription or purchase product
    // else :
    // print error log
    // reset the setup process
    public void pay(String productId, String userId, String callbackClass, String callbackMethod) {
        // pay creates no helper itself; it only records the purchase state and then opens
        // GoogleBillingActivity.
        ResetStatus();

        _currentFunc = FuncType.PurchaseOneProduct;
        _payProductId = productId;
        _payUserId = userId;
        _callbackClass = callbackClass;
        _callbackMethod = callbackMethod;

        Intent activityIntent = new Intent(_activity, GoogleBillingActivity.class);
        // Restricts the intent to this app's own package.
        activityIntent.setPackage(_activity.getPackageName());
        _activity.startActivity(activityIntent);
        logDebug("pay: _currentFunc" + _currentFunc);
    }

    //step1
    private IabHelper.OnIabSetupFinishedListener iabSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
        @Override
        public void onIabSetupFinished(IabResult result) {
            logDebug("Google IAB init completed: " + result);

            try {
                // If setup fails or throws, the request is abandoned through ResetStatus and Unity
                // receives no callback.
                if (result.isSuccess()) {
                    OnIabSetupFinishedSucc(_mHelper, result, mGotInventoryListener);
                } else {
                    // Handle failed init of IAB service.
                    logDebug(result.getMessage());
                    logDebug("Fail to set up IABHelper. Abort _currentFunc=" + _currentFunc);
                    ResetStatus();
                }
            } catch (Exception e) {
                logDebug("Set up IABHelper Exception . Abort _currentFunc=" + _currentFunc);
                e.printStackTrace();
                ResetStatus();
            }
        }
    };

    /**
     * Public and parameterised by helper and listeners, so callers other than this class's own
     * setup listener can drive it. A purchase queries details for the single product, which lets
     * getSkuDetails find it later. The check modes query purchases only. Product data queries
     * details for the whole array.
     */
    public void OnIabSetupFinishedSucc(IabHelper inventoryHelper, IabResult result, IabHelper.QueryInventoryFinishedListener queryInventoryListener) {
        try {
            logDebug("OnIabSetupFinishedSucc: _currentFunc " + _currentFunc);
            if (_currentFunc == FuncType.PurchaseOneProduct) {
                logDebug("queryInventoryAsync: " + queryInventoryListener);
                // The true argument asks the query to include SKU details for the listed ids.
                inventoryHelper.queryInventoryAsync(true, Arrays.asList(_payProductId), queryInventoryListener);
            }
            if (_currentFunc == FuncType.CheckRemedyRecharge || _currentFunc == FuncType.CheckSubscription) {
                logDebug("queryInventoryAsync: " + queryInventoryListener);
                inventoryHelper.queryInventoryAsync(queryInventoryListener);
            } else if (_currentFunc == FuncType.RequestProductData) {
                logDebug("RequestProductData: " + queryInventoryListener);
                inventoryHelper.queryInventoryAsync(true, Arrays.asList(_productIdArray), queryInventoryListener);
            }
        } catch (Exception e) {
            logDebug("OnIabSetupFinishedSucc Exception . Abort _currentFunc=" + _currentFunc);
            e.printStackTrace();
            ResetStatus();
        }
    }
    //step2
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            logDebug("Query inventory completed: " + result);
            // A failed query resets state without any Unity callback.
            if (result.isFailure()) {
                ResetStatus();
                return;
            }

            OnQueryInventoryFinishedSucc(_mHelper, _activity, result, inventory, mConsumeFinishedListenerBeforePurchase, mPurchaseFinishedListener);
        }
    };

    public void OnQueryInventoryFinishedSucc(
            IabHelper inventoryHelper, final Activity activity, IabResult result, Inventory inventory,
            IabHelper.OnConsumeFinishedListener consumeFinishedListenerBeforePurchase, IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener) {
            try {
            // Product data is answered in one message, and then the state is reset at once.
            if (_currentFunc == FuncType.RequestProductData) {
                RequestProductDataCallbackToUnity(inventory.getAllSkuDetails());
                ResetStatus();
            } else if (_currentFunc == FuncType.CheckSubscription) {
                logDebug("OnQueryInventoryFinishedSucc CheckSubscription");
                List<Purchase> purchaseList = inventory.getAllPurchases();
                for (int i = 0; i < purchaseList.size(); ++i) {
                    Purchase purchase = purchaseList.get(i);
                    if (purchase.isSubscriptions()) {
                        logDebug("Subs Purchase go through " + purchase);
                        PaymentCallbackToUnity(purchase);
                    }
                }
            } else if (_currentFunc == FuncType.CheckRemedyRecharge) {
                logDebug("OnQueryInventoryFinishedSucc CheckRemedyRecharge");
                List<Purchase> purchaseList = inventory.getAllPurchases();
                for (int i = 0; i < purchaseList.size(); ++i) {
                    Purchase purchase = purchaseList.get(i);
                    if (!purchase.isSubscriptions()) {
                        logDebug("In-app Purchase go through " + purchase);
                        inventoryHelper.consumeAsync(purchase, consumeFinishedListenerBeforePurchase);
                    }
                }
            } else if (_currentFunc == FuncType.PurchaseOneProduct) {
                // Unconsumed in-app purchases take priority over the new purchase. For example,
                // with one leftover purchase, that purchase is consumed and reported, state
                // resets, and the requested product is not bought in this run.
                List<Purchase> purchaseList = inventory.getAllPurchases("inapp");

                if (!purchaseList.isEmpty()) {
                    for (int i = 0; i < purchaseList.size(); i++) {
                        logDebug("In-app Purchase go through " + purchaseList.get(i));
                        inventoryHelper.consumeAsync(purchaseList.get(i), consumeFinishedListenerBeforePurchase);
                    }
                } else {
                    // Null when the query returned no details for this id.
                    SkuDetails product = inventory.getSkuDetails(_payProductId);
                    if (product == null) {
                        logDebug("current purchase is null");
                        ResetStatus();
                        return;
                    }

                    // The product type decides which flow starts; both flows carry the user id as
                    // payload.
                    if (product.isSubscriptions()) {
                        inventoryHelper.launchSubscriptionPurchaseFlow(activity, _payProductId, RC_REQUEST, purchaseFinishedListener, getDeveloperPayload());
                    } else {
                        inventoryHelper.launchPurchaseFlow(activity, _payProductId, RC_REQUEST, purchaseFinishedListener, getDeveloperPayload());
                    }
                }
            } else {
                // Reached for None or any kind not handled above, and simply returns to idle.
                ResetStatus();
            }
        } catch (Exception e) {
            logDebug("OnQueryInventoryFinishedSucc Exception . Abort _currentFunc=" + _currentFunc);
            e.printStackTrace();
            ResetStatus();
        }
    }

    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListenerBeforePurchase = new IabHelper.OnConsumeFinishedListener() {
        // On success the consumed purchase is reported to Unity; on failure nothing is sent. State
        // resets either way, which also disposes the helper after the first consumption completes.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            logDebug(String.format("[BeforePurchase] Consumption completed. Purchase: %s, result: %s", purchase, result));
            if (result.isSuccess()) {
                PaymentCallbackToUnity(purchase);
            }

            ResetStatus();
        }
    };
    //step2 end

    //step3
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            logDebug("Purchase completed: " + result + ", purchase: " + purchase);
            // A failed or cancelled purchase resets state without notifying Unity.
            if (result.isSuccess()) {
                OnIabPurchaseFinishedSucc(_mHelper, result, purchase, mConsumeFinishedListenerAfterPurchase);
            } else {
                logDebug("Fail to purchase product: " + _payProductId);
                ResetStatus();
            }
        }
    };

    /**
     * Unity is notified before consumption starts, so it receives the purchase even if consumption
     * later fails. Subscriptions are not consumed, and this path does not reset the state for
     * them.
     */
    public void OnIabPurchaseFinishedSucc(IabHelper inventoryHelper, IabResult result, Purchase purchase, IabHelper.OnConsumeFinishedListener onConsumeFinishedListener) {
        try {
            logDebug("Purchase successful. Provisioning.");
            PaymentCallbackToUnity(purchase);

            if (!purchase.isSubscriptions()) {
                inventoryHelper.consumeAsync(purchase, onConsumeFinishedListener);
            }
        } catch (Exception e) {
            logDebug("OnIabPurchaseFinishedSucc Exception . Abort _currentFunc=" + _currentFunc);
            e.printStackTrace();
            ResetStatus();
        }
    }

    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListenerAfterPurchase = new IabHelper.OnConsumeFinishedListener() {
        // The consumption result is only logged, and the state is reset whatever the outcome.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            logDebug(String.format("Consumption completed. Purchase: %s, result: %s", purchase, result));

            ResetStatus();
        }
    };
    //step3 end

    private void ResetStatus() {
        // Clearing every request field and disposing the helper lets the Unity wrappers' guard
        // accept the next request. Called while already idle, it only logs and reassigns nulls.
        logDebug("ResetStatus");
        _currentFunc = FuncType.None;

        _productIdArray = null;
        _callbackClass = null;
        _callbackMethod = null;
        _payProductId = null;
        _payUserId = null;

        if (_mHelper != null) {
            _mHelper.dispose();
            _mHelper = null;
            logDebug("destroyIabHelper");
        }
    }

    private String getDeveloperPayload() {
        // This is the user id recorded by pay; it becomes null once the state is reset.
        return this._payUserId;
    }

    private void logDebug(String message) {
        if (_isDebug)
            Log.d("MiHoYoGoogleBilling", message);
    }

    public void PaymentCallbackToUnity(Purchase purchase) {
        // The message takes the form data=<encoded original JSON>&sign=<signature>. Only the JSON
        // passes through Utilities.HTMLEncode; the signature is appended unchanged.
        String data = String.format("data=%s&sign=%s", Utilities.HTMLEncode(purchase.getOriginalJson()), purchase.getSignature());
        logDebug("orderId=" + purchase.getOrderId());

        logDebug(String.format("Callback to Unity3d: %s.%s(%s)", _callbackClass, _callbackMethod, data));
        if (data != null && !data.isEmpty()) {
            // The message goes to the Unity object and method recorded by the current request.
            UnityPlayer.UnitySendMessage(_callbackClass, _callbackMethod, data);
            logDebug("Callback to Unity3d completed.");
        }
    }

    private void RequestProductDataCallbackToUnity(List<SkuDetails> skuDetailsList) {
        // One array element is added per SKU. An element whose conversion throws JSONException is
        // skipped and the others are still sent. An empty list produces "[]", which is still
        // delivered to Unity.
        JSONArray jsonarray = new JSONArray();

        if (!skuDetailsList.isEmpty()) {
            for (int i = 0; i < skuDetailsList.size(); i++) {
                try {
                    jsonarray.put(skuDetailsList.get(i).getJson());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        UnityPlayer.UnitySendMessage(_callbackClass, _callbackMethod, jsonarray.toString());
        logDebug("Callback to Unity3d completed." + " pruductList=" + jsonarray.toString());
    }


}
