/*
 * Turns a raw string into a DocumentSide by lower-casing it and comparing it with each constant's
 * value; a string that matches none throws ParameterError naming the input.
 */
package com.dravivia.android.capturesdk.extensions

import com.dravivia.assuresdk.basesdk.EvidentError
import com.dravivia.assuresdk.basesdk.api.model.IdDocumentType

object DocumentSideUtils {
    @JvmStatic
    @Throws(EvidentError.ParameterError::class)
    fun documentSideFromString(rawDocumentSide: String): IdDocumentType.DocumentSide {
        val documentSide = IdDocumentType.DocumentSide.values().find { it.value == rawDocumentSide.toLowerCase() }

        if (documentSide == null) {
            throw EvidentError.ParameterError("$rawDocumentSide is not a valid Document Side")
        } else {
            return documentSide
        }
    }
}
