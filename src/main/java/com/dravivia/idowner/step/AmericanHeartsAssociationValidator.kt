/*
 * Accepts a certificate number when it contains any non-whitespace character.
 */
package com.dravivia.idowner.step

internal object AmericanHeartsAssociationValidator: Validator.StringValidator {
    override fun validate(text: String): Boolean {
        return text.isNotBlank()
    }
}
