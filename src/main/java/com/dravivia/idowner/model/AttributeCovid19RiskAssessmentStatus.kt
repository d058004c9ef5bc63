/*
 * Maps COVID-19 risk assessment raw values to enum constants and to human-readable labels.
 */
package com.dravivia.idowner.model

enum class AttributeCovid19RiskAssessmentStatus (val rawValue: String) {
    LowRisk("low_risk"),
    MediumRisk("medium_risk"),
    HighRisk("high_risk");

    companion object {
        /**
         * Lookup is exact; an unknown or differently cased string returns null.
         */
        public fun fromString(type: String) = map[type]

        private val map = AttributeCovid19RiskAssessmentStatus.values().associateBy(AttributeCovid19RiskAssessmentStatus::rawValue)

        /**
         * Unrecognized strings are returned unchanged, so callers always get text.
         */
        public fun getDisplayValue(rawString: String) : String {
            return when (rawString) {
                LowRisk.rawValue -> "Low Risk"
                MediumRisk.rawValue -> "Medium Risk"
                HighRisk.rawValue -> "High Risk"
                else -> rawString
            }
        }
    }

}
