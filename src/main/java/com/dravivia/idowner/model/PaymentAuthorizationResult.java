/*
 * Wraps a payment response that is either an error or an authorization, choosing by whether the
 * JSON has an "error" key, so only one getter returns non-null.
 */
package com.dravivia.idowner.model;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentAuthorizationResult {

    @Nullable
    private PaymentCardError error;

    @Nullable
    private PaymentCardAuthorization authorization;

    public PaymentAuthorizationResult(JSONObject jsonObject) throws JSONException {
        try {
            if (jsonObject.has("error")) {
                // The whole object is passed in; PaymentCardError reads the nested "error" object
                // itself.
                error = new PaymentCardError(jsonObject);
            } else {
                authorization = new PaymentCardAuthorization(jsonObject);
            }
        } catch (JSONException ex) {
            // Rethrown unchanged, so a missing field reaches the caller as the original
            // JSONException.
            throw ex;
        }
    }

    @Nullable
    public PaymentCardAuthorization getAuthorization() {
        return this.authorization;
    }

    @Nullable
    public PaymentCardError getError() {
        return this.error;
    }

}
