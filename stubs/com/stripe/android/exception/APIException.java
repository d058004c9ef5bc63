// Stand-in for the Stripe Android SDK: the request itself failed (e.g. no usable publishable key).
package com.stripe.android.exception;

public class APIException extends Exception {
    public APIException(String message) {
        super(message);
    }
}
