/*
 * Maps a payment error response to string resource ids for a title and a message. The constructor
 * keeps the nested error code when both the "error" object and its "code" are present and
 * otherwise leaves code null. Each getter turns the code into an index, then the index into a
 * resource, and any code without a case of its own gets the generic authorize text.
 */
package com.dravivia.idowner.model;

import com.dravivia.idowner.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentCardError {

    private static String KEY_ROOT = "error";
    private static String KEY_CODE = "code";

    String code;

    /**
     * getJSONObject throws JSONException when "error" is present but is not an object; a missing
     * code is not an error.
     */
    PaymentCardError(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(KEY_ROOT)) {
            JSONObject error = jsonObject.getJSONObject(KEY_ROOT);
            if (error.has(KEY_CODE)) {
                this.code = error.getString(KEY_CODE);
            }
        }
    }

    public int getErrorTitle () {
        int index;
        // A missing code falls through to the generic error
        switch (this.code == null ? "" : this.code) {
            case "incorrect_number":
                index = 2;
                break;
            case "processing_error":
                index = 3;
                break;
            // Index 4 has no case in the second switch, so card_declined shares the generic
            // authorize title with unknown codes.
            case "card_declined":
                index = 4;
                break;
            case "expired_card":
                index = 1;
                break;
            case "incorrect_cvc":
                index = 0;
                break;
            default:
                index = -1;
        }
        switch (index) {
            case 0:
                return R.string.payment_error_cvc_title;
            case 1:
                return R.string.payment_error_expired_title;
            case 2:
                return R.string.payment_error_number_title;
            case 3:
                return R.string.payment_error_tokenize_title;
            default:
                return R.string.payment_error_authorize_title;
        }
    }

    /**
     * This uses the same code-to-index mapping as getErrorTitle and returns the matching message
     * resources, so a title and a message always come from the same case.
     */
    public int getErrorMessage () {
        int index;
        // A missing code falls through to the generic error
        switch (this.code == null ? "" : this.code) {
            case "incorrect_number":
                index = 2;
                break;
            case "processing_error":
                index = 3;
                break;
            case "card_declined":
                index = 4;
                break;
            case "expired_card":
                index = 1;
                break;
            case "incorrect_cvc":
                index = 0;
                break;
            default:
                index = -1;
        }
        switch (index) {
            case 0:
                return R.string.payment_error_cvc_message;
            case 1:
                return R.string.payment_error_expired_message;
            case 2:
                return R.string.payment_error_number_message;
            case 3:
                return R.string.payment_error_tokenize_message;
            default:
                return R.string.payment_error_authorize_message;
        }
    }
}
