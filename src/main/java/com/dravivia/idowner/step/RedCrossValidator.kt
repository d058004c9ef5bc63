/*
 * Accepts a certificate number only when it is exactly six characters long.
 */
package com.dravivia.idowner.step

internal object RedCrossValidator: Validator.StringValidator {
    override fun validate(text: String): Boolean {
        return text.length == 6
    }
}
