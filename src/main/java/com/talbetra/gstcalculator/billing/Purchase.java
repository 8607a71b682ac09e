package com.talbetra.gstcalculator.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, read from the billing service's purchase JSON.
 */
public class Purchase {

    private final String sku;

    Purchase(String purchaseJson) throws JSONException {
        sku = new JSONObject(purchaseJson).getString("productId");
    }

    public String getSku() {
        return sku;
    }
}
