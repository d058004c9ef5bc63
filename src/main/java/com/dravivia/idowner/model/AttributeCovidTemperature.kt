/*
 * Parses a temperature JSON object into measurement and unit and joins them for display.
 */
package com.dravivia.idowner.model

import org.json.JSONException
import org.json.JSONObject

@Suppress("UNUSED")
class AttributeCovidTemperature(jsonString: String) {

    var measurement = ""
    var unit = ""

    init {
        try {
            val jsonObject = JSONObject(jsonString)
            measurement = jsonObject.getString(Covid19QuestionnaireV1InputMembers.CovidTemperature.Measurement.value)
            unit = jsonObject.getString(Covid19QuestionnaireV1InputMembers.CovidTemperature.Unit.value)
        } catch (e: JSONException) {
            // On bad JSON the raw input becomes the measurement and the empty unit is dropped by
            // trim, e.g. "37.5" displays as "37.5".
            measurement = jsonString
            unit = ""
        }
    }

    fun getTemperatureString() : String {
        return "$measurement $unit".trim()
    }

}
