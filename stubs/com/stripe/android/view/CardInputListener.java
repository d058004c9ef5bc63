// Stand-in for the Stripe Android SDK: told as the fields of a card input are completed or focused.
package com.stripe.android.view;

public interface CardInputListener {
    void onFocusChange(String focusField);

    void onCardComplete();

    void onExpirationComplete();

    void onCvcComplete();

    void onPostalCodeComplete();
}
