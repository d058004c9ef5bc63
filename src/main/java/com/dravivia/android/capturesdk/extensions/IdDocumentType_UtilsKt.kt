/*
 * Maps each document type to the label shown in pickers; the when has no else, so every type must
 * have its own branch.
 */
package com.dravivia.android.capturesdk.extensions

import com.dravivia.assuresdk.basesdk.api.model.IdDocumentType

fun IdDocumentType.getDocumentTypeDisplayString(): String {
    return when (this) {
        IdDocumentType.IdCard -> {
            "ID Card"
        }
        IdDocumentType.DriversLicense -> {
            "Driver's License"
        }
        IdDocumentType.Passport -> {
            "Passport / Other"
        }
    }
}
