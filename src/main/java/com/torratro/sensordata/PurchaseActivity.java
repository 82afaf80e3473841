/*
 * Sells three one-time in-app items and shows which of them the user already holds. onCreate
 * builds a BillingClient, starts the connection and restores the three ownership flags from
 * SharedPreferences. Once connected, getProductDetails fetches prices and makes each price button
 * launch the purchase flow and record the clicked item in purchaseClicked. The purchases listener
 * turns a successful or already-owned result into flags by way of purchaseClicked. Each flag
 * change goes through updateUI and savePurchases, so the screen and the stored preferences agree.
 */
package com.torratro.sensordata;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.torratro.R;

import java.util.ArrayList;
import java.util.List;

public class PurchaseActivity extends Activity {


    /**
     * Product ids sent to Play Billing; the same strings are the SharedPreferences keys in
     * savePurchases and loadPurchases, so changing one renames the stored key too.
     */
    final static String SKU_SAVELOCAL = "save_local";
    final static String SKU_SAVEDRIVE = "save_drive";
    final static String SKU_SAVEALL = "save_all";
    static final String TAG = "purchaseActivity";
    public static final String SAVE_PREFS = "SavePrefs";
    BillingClient billingClient;
    /**
     * Ownership flags; mSaveAll is also set whenever both of the other two are true, so it means
     * either the combined item or both single items.
     */
    boolean mSaveLocal = false;
    boolean mSaveDrive = false;
    boolean mSaveAll = false;
    /**
     * Last product whose price button was pressed; it stays empty until a click, and the listener
     * and handlePurchase use it instead of reading the product from the Purchase.
     */
    private String purchaseClicked = "";

    private Button localSave;
    private Button driveSave;
    private Button allSave;

    /**
     * Receives the results of the billing flows launched through billingClient; a successful
     * result with a non-null list hands each purchase to handlePurchase, and other codes only log
     * or set flags.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        Log.e(TAG, "ResponseCode: " + billingResult.getResponseCode());
        Log.e(TAG, "Purchase: " + purchases);
        // Check if purchase was successful
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == 1) {
            Log.e(TAG, "User purchase cancelled");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Log.e(TAG, purchaseClicked);
            switch (purchaseClicked) {
                case SKU_SAVELOCAL:
                    mSaveLocal = true;
                    break;
                case SKU_SAVEDRIVE:
                    mSaveDrive = true;
                    break;
                case SKU_SAVEALL:
                    mSaveDrive = true;
                    mSaveLocal = true;
                    mSaveAll = true;

                    break;
            }
            // Example: local loaded as true from preferences and drive now reported as already
            // owned gives mSaveDrive and mSaveLocal true, so mSaveAll becomes true and the
            // combined button is hidden too.
            if (mSaveDrive && mSaveLocal)
                mSaveAll = true;
            // With no button pressed yet the switch matched nothing, so the flags are unchanged
            // and there is nothing to show or store.
            if (!purchaseClicked.equals("")) {
                updateUI();
                savePurchases();
            }
        } else {
            Log.e(TAG, "Error with Google Billing Service.");
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call here or in updateUI, which
        // loadPurchases reaches at the end.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        // The listener set here receives the results of all launchBillingFlow calls made by the
        // price buttons.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();

        connectToGooglePlayBilling();

        localSave = findViewById(R.id.price_save_local);
        driveSave = findViewById(R.id.price_save_drive);
        allSave = findViewById(R.id.price_save_all);

        Button cancelButton = findViewById(R.id.close_button);
        cancelButton.setOnClickListener((view) -> finish());

        // Restores flags stored from earlier runs, so buttons for items already held are hidden
        // before billing answers.
        loadPurchases();
    }


    /**
     * Product details are queried only after setup reports OK; any other setup result is just
     * logged.
     */
    private void connectToGooglePlayBilling() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.e(TAG, "Response code Result " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    getProductDetails();
                } else {
                    Log.e(TAG, "Unable to connect to Google Billing Service.");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnects by starting a fresh connection, with a new state listener, each time
                // the service drops.
                connectToGooglePlayBilling();
            }
        });

    }

    /**
     * Queries the three in-app products and, on success, shows each price on its button and makes
     * that button launch the purchase flow for its product; on failure a toast shows the response
     * code.
     */
    private void getProductDetails() {
        Log.e(TAG, "In productDetails");
        final List<String> skuList = new ArrayList<>();
        skuList.add(SKU_SAVELOCAL);
        skuList.add(SKU_SAVEDRIVE);
        skuList.add(SKU_SAVEALL);

        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP)
                .build();

        // Captured so the lambdas below can pass the activity to launchBillingFlow and Toast.
        PurchaseActivity activity = PurchaseActivity.this;
        billingClient.querySkuDetailsAsync(skuDetailsParams, (billingResult, skuDetailsList) -> {
            Log.e(TAG, "list: " + skuDetailsList);
            Log.e(TAG, "billingResult: " + billingResult);
            // Process the result.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && skuDetailsList != null) {
                Log.e(TAG, "List: " + skuDetailsList);
                // Entries are taken by position, not matched by id: index 2 goes to the local
                // button, 1 to drive and 0 to all, so the list must hold at least three items.
                SkuDetails itemInfoLocal = skuDetailsList.get(2);
                SkuDetails itemInfoDrive = skuDetailsList.get(1);
                SkuDetails itemInfoAll = skuDetailsList.get(0);

                Log.e(TAG, "ItemInfoLocal: " + itemInfoLocal);
                localSave.setText(itemInfoLocal.getPrice());
                Log.e(TAG, "Set Price");

                localSave.setOnClickListener((view) -> {
                    billingClient.launchBillingFlow(activity,
                            BillingFlowParams.newBuilder().setSkuDetails(itemInfoLocal).build());
                    // Set on each click so the purchases listener knows which flags to grant when
                    // the result arrives.
                    purchaseClicked = SKU_SAVELOCAL;
                    Log.e(TAG, "Clicked localSave");
                });


                Log.e(TAG, "ItemInfoDrive: " + itemInfoDrive);
                driveSave.setText(itemInfoDrive.getPrice());
                Log.e(TAG, "Set Price");
                driveSave.setOnClickListener((view) -> {
                    billingClient.launchBillingFlow(activity,
                            BillingFlowParams.newBuilder().setSkuDetails(itemInfoDrive).build());
                    purchaseClicked = SKU_SAVEDRIVE;
                    Log.e(TAG, "Clicked driveSave");
                });

                Log.e(TAG, "ItemInfoAll: " + itemInfoAll);
                allSave.setText(itemInfoAll.getPrice());
                Log.e(TAG, "Set Price");

                allSave.setOnClickListener((view) -> {
                    billingClient.launchBillingFlow(activity,
                            BillingFlowParams.newBuilder().setSkuDetails(itemInfoAll).build());
                    purchaseClicked = SKU_SAVEALL;
                    Log.e(TAG, "Clicked allSave");
                });
            } else {
                // Handle the error.
                Toast.makeText(activity, "Error connecting to Google Billing Service: " + billingResult.getResponseCode(), Toast.LENGTH_LONG).show();
            }
        });

    }


    /**
     * Acknowledges the purchase token, then grants flags from purchaseClicked rather than from the
     * purchase itself, and refreshes both the UI and storage.
     */
    private void handlePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();


        // The acknowledge result is not inspected; the same message is logged for any outcome.
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = billingResult -> {
            Log.e(TAG,"Purchase acknowledged");
        };

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);

        Log.e(TAG, "Purchase: " + purchase);
        Log.e(TAG, "purchase id: " + purchase.getOrderId());

        switch (purchaseClicked) {
            case SKU_SAVELOCAL:
                mSaveLocal = true;
                break;
            case SKU_SAVEDRIVE:
                mSaveDrive = true;
                break;
            // The combined item sets all three flags, which hides all three buttons in updateUI.
            case SKU_SAVEALL:
                mSaveDrive = true;
                mSaveLocal = true;
                mSaveAll = true;
                break;
        }

        if (mSaveDrive && mSaveLocal)
            mSaveAll = true;

        updateUI();
        savePurchases();
    }

    /**
     * Shared preferences!
     * Meaningful key for each item
     */
    void savePurchases() {
        // Writes all three flags under their product ids; apply() updates the in-memory
        // preferences at once and writes to disk in the background.
        SharedPreferences.Editor preferencesEditor = getSharedPreferences(SAVE_PREFS, MODE_PRIVATE).edit();
        preferencesEditor.putBoolean(SKU_SAVEALL, mSaveAll);
        preferencesEditor.putBoolean(SKU_SAVEDRIVE, mSaveDrive);
        preferencesEditor.putBoolean(SKU_SAVELOCAL, mSaveLocal);
        preferencesEditor.apply();
    }

    void loadPurchases() {
        SharedPreferences preference = getSharedPreferences(SAVE_PREFS, MODE_PRIVATE);
        // Missing keys read as false, so on a first run all purchase buttons are shown.
        mSaveAll = preference.getBoolean(SKU_SAVEALL, false);
        mSaveLocal = preference.getBoolean(SKU_SAVELOCAL, false);
        mSaveDrive = preference.getBoolean(SKU_SAVEDRIVE, false);
        updateUI();
    }


    /**
     * update button visibility based in purchases
     */
    public void updateUI() {
        // Each save button is hidden when its own flag or mSaveAll is set. Example: only
        // mSaveLocal true leaves the all and drive buttons visible and hides the local one;
        // mSaveAll true hides all three.
        View allSaveButton = findViewById(R.id.save_all_button);
        allSaveButton.setVisibility(mSaveAll ? View.GONE : View.VISIBLE);

        View driveSaveButton = findViewById(R.id.save_drive_button);
        driveSaveButton.setVisibility(mSaveDrive || mSaveAll ? View.GONE : View.VISIBLE);

        View localSaveButton = findViewById(R.id.save_local_button);
        localSaveButton.setVisibility(mSaveLocal || mSaveAll ? View.GONE : View.VISIBLE);
    }

}
