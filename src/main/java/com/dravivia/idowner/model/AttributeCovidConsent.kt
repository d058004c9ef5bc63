/*
 * Parses a consent JSON object into a consent flag and statement hash, and renders it as Yes, No
 * or raw text.
 */
package com.dravivia.idowner.model

import org.json.JSONException
import org.json.JSONObject

@Suppress("UNUSED")
class AttributeCovidConsent(jsonString: String) {

    var statementHash = ""
    var consentGiven : Boolean? = null

    init {
        try {
            val jsonObject = JSONObject(jsonString)
            consentGiven = jsonObject.getBoolean(Covid19ConsentV2Members.ConsentGiven.value)
            statementHash = jsonObject.getString(Covid19ConsentV2Members.StatementHash.value)
        } catch (e: JSONException) {
            // Malformed JSON or a missing member keeps the whole input as statementHash and clears
            // any flag already read, so getConsentString then shows the input as is.
            statementHash = jsonString
            consentGiven = null
        }
    }

    fun getConsentString() : String {
        return if (consentGiven == null) statementHash else if (consentGiven == true) AttributeCovid19YesNo.Yes.value else AttributeCovid19YesNo.No.value
    }

}
