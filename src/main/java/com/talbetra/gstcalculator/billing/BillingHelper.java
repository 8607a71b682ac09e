/*
 * Wraps the Play in-app billing service (API version 3) in a callback API. startSetup binds the
 * service and marks the helper ready only if isBillingSupported answers 0. Until then, and again
 * after dispose, queryInventory and launchPurchaseFlow throw BillingException. launchPurchaseFlow
 * stores a request code and listener, and handleActivityResult consumes them once when the
 * purchase screen returns. Inventory reads and purchase results both pass through verifyPurchase,
 * and dispose unbinds the connection kept from setup.
 */
package com.talbetra.gstcalculator.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to Play's in-app billing service (API version 3): binds it, reads the owned in-app items
 * and runs the purchase flow. Every purchase is checked against the app's base64 RSA public key
 * before it counts.
 */
public class BillingHelper {

    /**
     * Codes 0 and 3 come from the billing service itself. The negative codes are produced only
     * inside this helper, so they cannot be mistaken for a service response.
     */
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    public static final int REMOTE_EXCEPTION = -1001;
    public static final int BAD_RESPONSE = -1002;
    public static final int VERIFICATION_FAILED = -1003;
    public static final int USER_CANCELLED = -1005;

    private static final String TAG = "BillingHelper";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    private final Context context;
    private final String base64PublicKey;
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * True only when isBillingSupported answered 0; checkReady rejects every call until then.
     */
    private boolean setupDone;
    private boolean disposed;
    /**
     * Request code and listener of the pending purchase flow. handleActivityResult matches on the
     * code and treats a null listener as no flow pending.
     */
    private int purchaseRequestCode;
    private PurchaseListener purchaseListener;

    public BillingHelper(Context context, String base64PublicKey) {
        // Keeping the application context means bindService and unbindService run on the same
        // context, whichever context the caller passed.
        this.context = context.getApplicationContext();
        this.base64PublicKey = base64PublicKey;
    }

    /**
     * Binds the billing service; the listener hears whether in-app billing is supported.
     */
    public void startSetup(final SetupListener listener) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                // Stays 3 when the binder yields no interface or the call throws, so the listener
                // still hears a failure.
                int response = RESPONSE_BILLING_UNAVAILABLE;
                try {
                    if (service != null) {
                        response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException e) {
                    Log.w(TAG, "isBillingSupported failed", e);
                }
                // Any nonzero answer leaves the helper unusable, and that answer is passed on in
                // the result.
                setupDone = response == RESPONSE_OK;
                listener.onSetupFinished(new BillingResult(response, setupDone ? "Setup successful." : "Billing unavailable."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };

        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // If binding is refused, the connection is dropped so dispose has nothing to unbind. The
        // listener is then told at once, on the calling thread, instead of from
        // onServiceConnected.
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            serviceConnection = null;
            listener.onSetupFinished(new BillingResult(RESPONSE_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Reads the owned in-app items. A purchase whose signature fails makes the query fail.
     */
    public void queryInventory(InventoryListener listener) throws BillingException {
        checkReady();
        Inventory inventory = new Inventory();
        BillingResult result = new BillingResult(RESPONSE_OK, "Inventory refresh successful.");
        try {
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = responseCode(owned);
            // The lists are parallel: entry i of the data list is signed by entry i of the
            // signature list.
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (response != RESPONSE_OK) {
                result = new BillingResult(response, "Error refreshing inventory.");
            } else if (data == null || signatures == null || data.size() != signatures.size()) {
                result = new BillingResult(BAD_RESPONSE, "Bad response from getPurchases.");
            } else {
                for (int i = 0; i < data.size(); i++) {
                    // Verification runs before adding, and the loop stops at the first failure.
                    // Example: with three purchases where the second fails, the inventory keeps
                    // the first, the third is never read, and the result is -1003.
                    if (!verifyPurchase(data.get(i), signatures.get(i))) {
                        result = new BillingResult(VERIFICATION_FAILED, "Signature verification failed.");
                        break;
                    }
                    // A JSONException here ends the loop with BAD_RESPONSE, while earlier items
                    // stay in the inventory.
                    inventory.addPurchase(new Purchase(data.get(i)));
                }
            }
        } catch (RemoteException e) {
            result = new BillingResult(REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            result = new BillingResult(BAD_RESPONSE, "Bad purchase data.");
        }
        // Once checkReady has passed, the listener is called exactly once, synchronously, with a
        // non-null inventory even on failure.
        listener.onInventoryReceived(result, inventory);
    }

    /**
     * Starts the service's purchase screen for the sku under requestCode; its result comes back
     * through handleActivityResult. A refusal from the service goes straight to the listener.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener,
                                   String extraData) throws BillingException {
        checkReady();
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            // A refusal is reported without storing the listener, so handleActivityResult will not
            // claim a later result.
            int response = responseCode(buyIntentBundle);
            if (response != RESPONSE_OK) {
                listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Both values are stored before the screen starts, because handleActivityResult needs
            // them to match and notify the listener.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            // Clearing the stored listener keeps a stray result from reaching it. A failed send is
            // reported as REMOTE_EXCEPTION, the same as a RemoteException.
            purchaseListener = null;
            listener.onPurchaseFinished(new BillingResult(REMOTE_EXCEPTION, "Failed to start the purchase flow."), null);
        }
    }

    /**
     * Turns the purchase screen's result into the listener's outcome. Returns false for a request
     * code that is not the purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only one flow is tracked. A different code, or any code once the outcome has been
        // delivered, is left for the caller to handle.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        // The listener is cleared before it is called, so a repeated result returns false and each
        // flow reports at most one outcome.
        PurchaseListener listener = purchaseListener;
        purchaseListener = null;

        Purchase purchase = null;
        BillingResult result;
        // Any result code other than RESULT_OK counts as a user cancel, and the extras are not
        // read.
        if (resultCode != Activity.RESULT_OK) {
            result = new BillingResult(USER_CANCELLED, "Purchase cancelled.");
        } else if (data == null || data.getExtras() == null) {
            result = new BillingResult(BAD_RESPONSE, "Null data in purchase result.");
        } else {
            // With RESULT_OK the service's code decides. For example, 1 comes back as 1 with the
            // message below, not as USER_CANCELLED.
            int response = responseCode(data.getExtras());
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            if (response != RESPONSE_OK) {
                result = new BillingResult(response, "Problem purchasing item.");
            } else if (!verifyPurchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
                result = new BillingResult(VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    purchase = new Purchase(purchaseData);
                    result = new BillingResult(RESPONSE_OK, "Success.");
                } catch (JSONException e) {
                    result = new BillingResult(BAD_RESPONSE, "Bad purchase data.");
                }
            }
        }
        // purchase is non-null only in the success branch; every failure path passes null.
        listener.onPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Unbinds the billing service. The helper can't be used afterwards.
     */
    public void dispose() throws BillingException {
        // A second dispose throws instead of unbinding twice.
        if (disposed) {
            throw new BillingException("Billing helper was disposed of.");
        }
        disposed = true;
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
    }

    /**
     * Disposal is checked first, so a helper disposed before setup finished reports the disposed
     * message.
     */
    private void checkReady() throws BillingException {
        if (disposed) {
            throw new BillingException("Billing helper was disposed of.");
        }
        if (!setupDone) {
            throw new BillingException("Billing helper is not set up.");
        }
    }

    /** The service sends RESPONSE_CODE as an int or a long; a missing one means OK. */
    private static int responseCode(Bundle bundle) {
        // bundle.get returns the value whatever its boxed type, which is why both Integer and Long
        // work. Example: Long 7 gives 7, no entry gives 0, and a String "0" gives BAD_RESPONSE.
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) {
            return RESPONSE_OK;
        }
        return code instanceof Number ? ((Number) code).intValue() : BAD_RESPONSE;
    }

    /** Checks signedData's SHA1withRSA signature against the app's public key. */
    private boolean verifyPurchase(String signedData, String signature) {
        if (signedData == null || signature == null || signature.isEmpty()) {
            return false;
        }
        try {
            // The key is rebuilt from base64 into an X.509 spec on every call.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the exact UTF-8 bytes of the JSON string, so verification must
            // happen before any parsing.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Purchase signature could not be verified", e);
            return false;
        }
    }

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onInventoryReceived(BillingResult result, Inventory inventory);
    }

    /**
     * purchase is null unless the result is RESPONSE_OK.
     */
    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    /** Thrown when the helper is used before setup has succeeded or after it was disposed of. */
    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }
}
