/*
 * Builds a facial comparison result from a JSON string and exposes its fields through null-safe
 * getters. NorrilinFacialDataWithJson reads the match flag, transaction id and rating from the
 * JSON, takes the liveliness flag from AppContext rather than the JSON, and logs then swallows
 * JSON errors. isEmpty is true exactly when no match flag was read.
 */
package com.norrilin.mobilesdk;

import com.norrilin.mobilesdk.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class FacialData extends Card {
    private static final String logTag = FacialData.class.getName();

    public String transactionId;
    public Boolean faceLivelinessDetection;
    public Boolean facialMatch;
    public String facialMatchConfidenceRating;

    public FacialData() {
        // Nothing to do.
    }

    public boolean getFacialMatch() {
        return this.facialMatch != null && this.facialMatch;
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    public Boolean getFaceLivelinessDetection() {
        return this.faceLivelinessDetection;
    }

    /**
     * A null rating reads as "0", so callers always get a string.
     */
    public String getFacialMatchConfidenceRating(){
        if(this.facialMatchConfidenceRating != null)
            return this.facialMatchConfidenceRating;
        else
            return "0";
    }

    public static FacialData NorrilinFacialDataWithJson(String sResult) {
        Utils.log(logTag, "public static FacialData NorrilinFacialDataWithJson(String sResult)");
        Utils.log(logTag, "sResult=" + sResult);

        FacialData facialData = new FacialData();

        // Keys are read in order, so a failure part-way keeps earlier values: with FacialMatch
        // present but TransactionId missing, facialMatch and the liveliness flag are set while
        // transactionId and the rating stay null.
        try {
            JSONObject facialResult = new JSONObject(sResult);
            facialData.facialMatch = facialResult.getBoolean("FacialMatch");
            facialData.faceLivelinessDetection = AppContext.getInstance().getFaceLivelinessDetection();
            facialData.transactionId = facialResult.getString("TransactionId");
            facialData.facialMatchConfidenceRating = facialResult.getString("FacialMatchConfidenceRating");
        } catch (JSONException e) {
            Utils.log(logTag, e.getMessage());
        }

        return facialData;
    }

    @Override
    public boolean isEmpty() {
        return facialMatch == null;
    }
}
