/*
 * Turns the three known ID document types into capitalized labels from string resources. Any other
 * type yields an empty string instead of failing.
 */
package com.dravivia.idowner.model

import android.content.Context
import com.dravivia.assuresdk.basesdk.api.model.IdDocumentType
import com.dravivia.idowner.R

fun IdDocumentType.getDisplayString(context: Context) = when (this) {
    IdDocumentType.DriversLicense -> context.getString(R.string.idscan_document_driverslicense_capfirsts)
    IdDocumentType.Passport -> context.getString(R.string.idscan_document_passport_capfirsts)
    IdDocumentType.IdCard -> context.getString(R.string.idscan_document_idcard_capfirsts)
    else -> ""
}
