// Stand-in for the Stripe Android SDK: card tokenization. It answers unpaid (the card is declined) unless a test sets setTestModePaid(true); only tests may set it.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.exception.APIException;
import com.stripe.android.exception.CardException;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.UUID;

public class Stripe {
    private static volatile boolean testModePaid;

    private final String publishableKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Stripe(Context context, String publishableKey) {
        this.publishableKey = publishableKey;
    }

    /** Only tests may call this: true makes createToken hand out tokens for valid cards instead of declining them. */
    public static void setTestModePaid(boolean paid) {
        testModePaid = paid;
    }

    /**
     * Answers on the main looper: APIException without a publishable key (or with a secret one), CardException for an
     * invalid card, CardException "declined" for a valid card unless test mode paid is set, then a new Token.
     */
    public void createToken(Card card, TokenCallback callback) {
        Exception error = null;
        Token token = null;
        if (publishableKey == null || publishableKey.trim().isEmpty() || publishableKey.startsWith("sk_")) {
            error = new APIException("No valid publishable key was given.");
        } else if (!card.validateNumber()) {
            error = new CardException("Your card number is incorrect.");
        } else if (!card.validateExpiryDate()) {
            error = new CardException("Your card has expired or its expiry date is invalid.");
        } else if (!card.validateCVC()) {
            error = new CardException("Your card's security code is incorrect.");
        } else if (!testModePaid) {
            error = new CardException("Your card was declined.");
        } else {
            token = new Token("tok_" + UUID.randomUUID().toString().replace("-", ""));
        }
        final Exception answerError = error;
        final Token answerToken = token;
        mainHandler.post(() -> {
            if (answerError != null) {
                callback.onError(answerError);
            } else {
                callback.onSuccess(answerToken);
            }
        });
    }
}
