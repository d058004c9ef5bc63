// Stand-in for the Stripe Android SDK: the card was refused (invalid or declined).
package com.stripe.android.exception;

public class CardException extends Exception {
    public CardException(String message) {
        super(message);
    }
}
