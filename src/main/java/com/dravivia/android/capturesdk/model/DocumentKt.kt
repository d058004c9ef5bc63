/*
 * Maps a document type to its physical size: DriversLicense and IdCard use id1Size, all others
 * id3Size.
 */
@file:JvmName("DocumentKt")

package com.dravivia.android.capturesdk.model

import com.dravivia.assuresdk.basesdk.api.model.IdDocumentType

fun IdDocumentType.size() = when (this) {
    IdDocumentType.DriversLicense, IdDocumentType.IdCard -> IdDocumentSize.id1Size
    else -> IdDocumentSize.id3Size
}
