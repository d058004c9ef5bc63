/*
 * Lists continent regions by their lowercase string value and converts strings to constants
 * case-insensitively under the root locale. Any has an empty value, so isValidRegion never accepts
 * it, yet getRegionFromString("") returns Any. getApiResourceForRegion returns each value
 * unchanged, except that Oceania maps to "au".
 */
package com.dravivia.assuresdk.basesdk.api.model

import com.dravivia.assuresdk.basesdk.EvidentError
import java.util.Locale

enum class IdDocumentRegion(val value: String) {
    Any(""),
    Americas("americas"),
    Europe("europe"),
    Asia("asia"),
    Oceania("oceania"),
    Africa("africa"),
    Antarctica("antarctica");

    companion object IdDocumentRegionUtils {
        fun isValidRegion(regionString: String): Boolean {
            val region = regionString.lowercase(Locale.ROOT)
            return (region == Americas.value
                    || region == Europe.value
                    || region == Asia.value
                    || region == Oceania.value
                    || region == Africa.value
                    || region == Antarctica.value)
        }

        @Throws(EvidentError.ParameterError::class)
        fun getRegionFromString(regionString: String): IdDocumentRegion {
            // Compares the input against each constant's value in declaration order. A string with
            // no match throws ParameterError instead of returning null.
            for (region in values()) {
                if (region.value == regionString.lowercase(Locale.ROOT)) {
                    return region
                }
            }
            val msg = "$regionString is not a valid Region"
            throw EvidentError.ParameterError(msg)
        }
    }

    fun getApiResourceForRegion(): String {
        return when (this) {
            Oceania -> "au"
            else -> value
        }
    }
}
