// Stand-in for the Stripe Android SDK: a card token, to be charged by the app's server.
package com.stripe.android.model;

public class Token {
    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
