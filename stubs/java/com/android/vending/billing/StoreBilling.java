/*
 * Stand-in for the store's in-app billing service. It is always available and owns nothing: a
 * purchase comes back unpaid. Only a test's own call to setOwned marks a product owned.
 */
package com.android.vending.billing;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class StoreBilling {
    private static final Set<String> owned = new LinkedHashSet<String>();

    private StoreBilling() {
    }

    public static boolean isAvailable(Context context) {
        return true;
    }

    /** The products that the store says this user owns; the key identifies the app to the store. */
    public static synchronized List<String> getOwnedProducts(String storeKey) {
        return new ArrayList<String>(owned);
    }

    /** Asks the store to sell a product; true when it is paid for. Here it never is. */
    public static synchronized boolean purchase(String storeKey, String productId) {
        return owned.contains(productId);
    }

    /** For tests only. */
    public static synchronized void setOwned(String productId, boolean isOwned) {
        if (isOwned) {
            owned.add(productId);
        } else {
            owned.remove(productId);
        }
    }
}
