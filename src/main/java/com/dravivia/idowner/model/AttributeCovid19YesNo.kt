package com.dravivia.idowner.model

import java.util.Locale

import org.json.JSONArray
import org.json.JSONException

enum class AttributeCovid19YesNo(val value: String) {
    Yes("Yes"),
    No("No");

    companion object {

        fun getDisplayValue(rawValue: String, rawAttributeString: String): String {
            // Multi-select answers are a JSON array: any selection means Yes, none means No
            if (InputAttrGeneric.covid19QuestionnaireQuestionColdFluSymptomsPattern.matcher(rawAttributeString).matches()) {
                try {
                    return if (JSONArray(rawValue).length() > 0) { AttributeCovid19YesNo.Yes.value } else { AttributeCovid19YesNo.No.value }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            return when (rawValue.toLowerCase(Locale.getDefault())) {
                "true" -> Yes.value
                "false" -> No.value
                else -> rawValue
            }
        }

        // Specific attributes handled directly; other attributes are matched against the
        // generic questionnaire pattern.
        private val handledSpecificAttributes = listOf(
            InputAttrSpecific.Covid19QuestionColdFluSymptomsV1.value,
            InputAttrSpecific.Covid19QuestionContactColdFluSymptomsV1.value,
            InputAttrSpecific.Covid19QuestionConfirmedCovidV1.value,
            InputAttrSpecific.Covid19QuestionContactConfirmedCovidV1.value
        )
        /**
         * Checks whether the raw attribute string is a covid questionnaire attribute with a yes/no display value.
         */
        fun handlesAttribute(rawAttributeString: String): Boolean {
            // Temperature attributes are excluded.
            if (rawAttributeString.endsWith("questions.temperature") || rawAttributeString.endsWith("questions.temperature_photo")) {
                return false
            }

            return handledSpecificAttributes.contains(rawAttributeString) ||
                    InputAttrGeneric.covid19QuestionnaireQuestionsPattern.matcher(rawAttributeString).matches()
        }
    }

}
