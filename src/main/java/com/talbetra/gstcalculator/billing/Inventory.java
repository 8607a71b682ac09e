package com.talbetra.gstcalculator.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The in-app items the account owns, by sku.
 */
public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }
}
