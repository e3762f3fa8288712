package com.zentenia.billing;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.android.vending.billing.StoreBilling;
import com.zentenia.ui.BaseActivity;

import java.util.List;

/**
 * A screen that reads the in-app products owned through the store's billing service. They are
 * recorded in the "productIds" preferences (ProductIdsCount, productId0..N); owning the remove-ads
 * product also sets the default preference of that name.
 */
public abstract class BillingActivity extends BaseActivity {

    protected abstract String getRemoveAdsPurchaseId();

    /** A button that buys the remove-ads product, or null. */
    protected abstract View getRemoveAdsButton();

    protected abstract void onItemPurchased(String purchaseId, boolean forever);

    /** A toast for a purchased item, or null for none. */
    protected abstract String getItemPurchasedNotification(String itemId, boolean forever);

    /** A toast for when billing is unavailable, or null for none. */
    protected abstract String getBillingUnavailableNotification();

    /** The app's key for the store. */
    protected abstract String getBString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recordOwnedProducts(StoreBilling.getOwnedProducts(getBString()));
    }

    private void recordOwnedProducts(List<String> owned) {
        SharedPreferences.Editor editor = getSharedPreferences("productIds", 0).edit().clear();
        editor.putInt("ProductIdsCount", owned.size());
        for (int i = 0; i < owned.size(); i++) {
            editor.putString("productId" + i, owned.get(i));
        }
        editor.commit();

        for (String id : owned) {
            if (id.equals(getRemoveAdsPurchaseId())) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(id, true).commit();
            }
            onItemPurchased(id, true);
        }
    }
}
