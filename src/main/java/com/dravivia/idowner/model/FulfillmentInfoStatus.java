/*
 * Fulfillment statuses with their wire strings, a case-insensitive parser from text and a test for
 * whether a status ends fulfillment.
 */
package com.dravivia.idowner.model;

public enum FulfillmentInfoStatus {
    NEW("new"),
    PENDING("pending"),
    COMPLETE("complete"),
    ERROR_IDENTITY("error-IdentityResolution"),
    TIMEOUT("timeout"),
    ERROR_PENDING("error");

    private static final String TAG = FulfillmentInfoStatus.class.getSimpleName();

    String value;
    FulfillmentInfoStatus(String status) {
        this.value = status;
    }

    public String getValue() {
        return value;
    }

    public static FulfillmentInfoStatus resolveStatusFromString(String statusStr)  {
        // Any unmatched string, including "error" itself, falls back to ERROR_PENDING. For
        // example, "Pending" lowercases to "pending" and yields PENDING.
        FulfillmentInfoStatus status = FulfillmentInfoStatus.ERROR_PENDING;

        // A null statusStr throws NullPointerException here, and toLowerCase uses the default
        // locale.
        switch (statusStr.toLowerCase()) {
            case "new" :
                status = FulfillmentInfoStatus.NEW;
                break;
            case "pending" :
                status = FulfillmentInfoStatus.PENDING;
                break;
            case "complete":
                status = FulfillmentInfoStatus.COMPLETE;
                break;
            // Matches the lowercased form of ERROR_IDENTITY's value, because the input is
            // lowercased before the switch.
            case "error-identityresolution":
                status = FulfillmentInfoStatus.ERROR_IDENTITY;
                break;
            case "timeout":
                status = FulfillmentInfoStatus.TIMEOUT;
                break;
        }
        return status;
    }

    /**
     * NEW, PENDING and ERROR_PENDING are not final, so an unrecognized string from the parser
     * never yields a final state.
     */
    public boolean isFinalState() {
        switch (this) {
            case COMPLETE:
            case ERROR_IDENTITY:
            case TIMEOUT:
                return true;
            default:
                return false;
        }
    }

}
