package com.talbetra.gstcalculator.billing;

/**
 * Outcome of a billing call: the billing service's response code (0 ok, 1 user cancelled, 3
 * billing unavailable, 4 item unavailable, 6 error, 7 already owned) or one of BillingHelper's own
 * negative codes, with a message for the log.
 */
public class BillingResult {

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == BillingHelper.RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response " + response + ")";
    }
}
