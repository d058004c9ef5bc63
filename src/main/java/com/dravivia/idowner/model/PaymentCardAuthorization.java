/*
 * Reads the captured and paid flags from JSON; a missing flag throws JSONException, and the card
 * counts as authorized only when both flags are true.
 */
package com.dravivia.idowner.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentCardAuthorization {

    private boolean captured;
    private boolean paid;

    PaymentCardAuthorization(JSONObject jsonObject) throws JSONException {
        this.captured = jsonObject.getBoolean("captured");
        this.paid = jsonObject.getBoolean("paid");
    }

    public boolean isAuthorized() {
        return this.captured && this.paid;
    }
}
