/*
 * Names the three ID document types by their lowercase attribute segment. Companion helpers test
 * and convert strings case-insensitively under the root locale, and a nested enum names the front
 * and back sides.
 */
package com.dravivia.assuresdk.basesdk.api.model

import com.dravivia.assuresdk.basesdk.EvidentError
import java.util.Locale

enum class IdDocumentType(val value: String) {
    DriversLicense("drivers_license"),
    IdCard("id_card"),
    Passport("passport");

    companion object {
        fun isValidDocumentType(documentTypeString: String): Boolean {
            val documentType = documentTypeString.lowercase(Locale.ROOT)
            return (documentType == DriversLicense.value
                    || documentType == IdCard.value
                    || documentType == Passport.value)
        }

        @Throws(EvidentError.ParameterError::class)
        fun getDocumentTypeFromString(documentTypeString: String): IdDocumentType {
            // Returns the first constant whose value equals the lowercased input, and throws
            // ParameterError for anything else. The builder avoids the exception by calling
            // isValidDocumentType first.
            for (type in values()) {
                if (type.value == documentTypeString.lowercase(Locale.ROOT)) {
                    return type
                }
            }
            val msg = "$documentTypeString is not a valid Document Type"
            throw EvidentError.ParameterError(msg)
        }
    }

    enum class DocumentSide(val value: String) {
        Front("front"),
        Back("back");
    }
}
