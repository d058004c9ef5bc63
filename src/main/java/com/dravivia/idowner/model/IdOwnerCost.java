/*
 * Monetary cost read from a JSON object tagged with $objectType "CurrencyValue" and formatted for
 * display through a string resource. fromJson returns null instead of throwing when the input is
 * null, a field is missing or the tag differs. Amount and currency are kept as strings, exactly as
 * they appear in the JSON.
 */
package com.dravivia.idowner.model;

import android.content.Context;

import com.dravivia.idowner.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class IdOwnerCost implements Serializable {

    private String objectType = OBJECT_TYPE;
    private String currency;
    private String amount;


    public static IdOwnerCost fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            String amount = json.getString("amount");
            String currency = json.getString("currency");
            String objectType = json.getString(KEY_OBJECT_TYPE);
            if (!OBJECT_TYPE.equals(objectType)) {
                // Thrown only to reach the shared catch below, which turns a wrong tag into a null
                // result just like a missing field.
                throw new IllegalArgumentException("Unexpected object type");
            }

            return new IdOwnerCost(currency, amount);

        } catch (JSONException | IllegalArgumentException ignore) {
            return null;
        }
    }

    private IdOwnerCost(String currency, String amount) {
        this.currency = currency;
        this.amount = amount;
    }

    /**
     * Reads the payment_format resource and delegates to the String overload, which does the
     * formatting.
     */
    public String toLocalizedString(Context context) {
        String costFormat = context.getString(R.string.payment_format);
        return toLocalizedString(costFormat);
    }

    String toLocalizedString(String costFormat) {
        // Currency is the first argument and amount the second, so with "%s %s", "USD" and "5.00"
        // the result is "USD 5.00".
        return String.format(costFormat, currency, amount);
    }

    private static final String KEY_OBJECT_TYPE = "$objectType";

    private static final String OBJECT_TYPE = "CurrencyValue";

}
