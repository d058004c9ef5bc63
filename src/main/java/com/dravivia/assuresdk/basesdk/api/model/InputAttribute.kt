package com.dravivia.assuresdk.basesdk.api.model

import android.graphics.Bitmap

sealed class InputAttribute {


    /**
     * A String data attribute.
     *
     * @property attributeIdRaw The attribute identifier.
     * @property value The value
     */
    data class StringAttribute(val attributeIdRaw: String, val value: String) : InputAttribute()

    /**
     * A Boolean data attribute.
     *
     * @property attributeIdRaw The attribute identifier.
     * @property value The value
     */
    data class BooleanAttribute(val attributeIdRaw: String, val value: Boolean) : InputAttribute()

    /**
     * An Identity Document images data attribute.
     *
     * @property imageDocTypeAttributeId The attribute identifier for the Identity Document Type.
     * @property frontImage The front image of the Identity Document.
     * @property backImage The back image of the Identity Document.
     * @property imagesCropped Whether the images have been cropped.
     * @property ofType The type of Identity Document.
     * @property fromCountry The country of the Identity Document.
     */
    data class IdDocumentImage(
        val imageDocTypeAttributeId: String,
        val frontImage: Bitmap,
        val backImage: Bitmap?,
        val imagesCropped: Boolean,
        val ofType: IdDocumentType,
        val fromCountry: String
    ) : InputAttribute()

    /**
     * An Identity Document Fraud image data attribute.
     *
     * @property image The image of the Identity Document.
     */
    data class IdDocumentMatchImage(
        val image: Bitmap
    ) : InputAttribute()
}
