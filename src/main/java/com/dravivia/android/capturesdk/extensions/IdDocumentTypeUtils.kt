package com.dravivia.android.capturesdk.extensions

import com.dravivia.assuresdk.basesdk.api.model.IdDocumentType

object IdDocumentTypeUtils {

    @JvmStatic
    fun norrilinImageWidthFor(idDocumentType: IdDocumentType): Int {
        return norrilinImageWidthFor(idDocumentType, isAssureIdAllowed = false)
    }

    /**
     * Calculates the document image width. ID cards and driver's licenses get a larger width
     * when [isAssureIdAllowed] is true.
     */
    @JvmStatic
    private fun norrilinImageWidthFor(idDocumentType: IdDocumentType, isAssureIdAllowed: Boolean): Int {
        return when (idDocumentType) {
            IdDocumentType.IdCard,
            IdDocumentType.DriversLicense -> {
                if (isAssureIdAllowed) {
                    2024
                } else {
                    1250
                }
            }
            else -> 1478
        }
    }
}
