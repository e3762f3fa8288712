/*
 * Stand-in for the store's in-app billing service. It owns nothing: nothing is paid for. Only a
 * test's own call to setOwned marks a product owned.
 */
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class StoreBilling {
    private static final Set<String> owned = new LinkedHashSet<String>();

    private StoreBilling() {
    }

    /** The products that the store says this user owns; the key identifies the app to the store. */
    public static synchronized List<String> getOwnedProducts(String storeKey) {
        return new ArrayList<String>(owned);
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
