/*
 * JSON member names read by AttributeCovidConsent from a consent object.
 */
package com.dravivia.idowner.model

internal enum class Covid19ConsentV2Members(val value: String) {
    StatementHash("statementHash"),
    ConsentGiven("consentGiven")
}
