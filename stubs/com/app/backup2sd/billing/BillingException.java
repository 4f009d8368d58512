// Stand-in for Google Play billing: no store can be had here, so nothing is ever paid.
package com.app.backup2sd.billing;

public class BillingException extends Exception {
    public BillingException(String message) {
        super(message);
    }
}
