/*
 * Builds the top-level request JSON, an object whose "inputs" array holds one type/value object
 * per attribute. A container is built from one of three sources: typed InputAttribute values, a
 * flat map from type to value, or an array of prebuilt maps. encode() checks the typed list first
 * and falls back to the maps only when it is empty. Typed attributes become this package's datum
 * classes and are encoded in order, and an ID document image adds a document-type entry followed
 * by one or two encoded images.
 */
package com.dravivia.assuresdk.basesdk.api.model

import android.graphics.Bitmap
import com.dravivia.assuresdk.basesdk.EvidentError
import com.dravivia.assuresdk.submitapiclient.extension.getImageData
import org.json.JSONArray
import org.json.JSONObject

private enum class CodingKeys(val key: String) {
    Attributes("inputs")
}

/**
 * # High Level Final Metadata Structure
 *
 * {
 *    "inputs": [
 *      {
 *        "type": "...",
 *        "value": ...
 *      },
 *      ...
 *    ]
 * }
 */
class AttributeDatumContainer {
    /**
     * Empty when a map-based constructor was used; encode() relies on that emptiness to choose a
     * map source.
     */
    private val attributes: List<InputAttribute>
    private var simpleAttributes: Map<String, Any>? = null
    private var rawDataAttributes: Array<out Map<String, Any>>? = null

    constructor(attributes: List<InputAttribute>) {
        this.attributes = attributes
    }

    /**
     * Both map constructors delegate with an empty list and set only their own field, so each
     * container has exactly one source.
     */
    constructor(simpleAttributes: Map<String, Any>): this(emptyList()) {
        this.simpleAttributes = simpleAttributes
    }

    constructor(rawDataAttributes: Array<out Map<String, Any>>): this(emptyList()) {
        this.rawDataAttributes = rawDataAttributes
    }

    fun encode(): JSONObject {
        val inputJsonArray = JSONArray()
        val root = JSONObject()

        // If the typed list is empty and neither map was set, the "inputs" array is written empty.
        if (this.attributes.isEmpty()) {
            simpleAttributes?.apply {
                // Each map entry becomes one object; e.g. a map of "email" to "x" gives
                // {"type":"email","value":"x"}.
                val json = JSONObject(this)
                val keyItr: Iterator<String> = json.keys()
                while (keyItr.hasNext()) {
                    val fieldKey = keyItr.next()
                    val simpleAttributeObject = JSONObject()
                    val fieldValue = json.get(fieldKey)
                    simpleAttributeObject.put(AttributeDatumCodingKeys.Type.key, fieldKey)
                    simpleAttributeObject.put(AttributeDatumCodingKeys.Value.key, fieldValue)
                    inputJsonArray.put(simpleAttributeObject)
                }
            } ?: rawDataAttributes?.apply {
                this.forEach { value ->
                    val mapJsonInputObject = JSONObject(value)
                    // Each raw map is put in the array with its own keys unchanged, with no
                    // type/value wrapping.
                    inputJsonArray.put(mapJsonInputObject)
                }
            }
        } else {
            // Attributes of any subtype not matched below add nothing to the array.
            attributes.forEach {
                if (it is InputAttribute.BooleanAttribute) {
                    inputJsonArray.put(
                        AttributeDatumBoolean(it.attributeIdRaw, it.value).encode()
                    )
                } else if (it is InputAttribute.StringAttribute) {
                    inputJsonArray.put(
                        AttributeDatumString(it.attributeIdRaw, it.value).encode()
                    )
                } else if (it is InputAttribute.IdDocumentImage) {
                    // The document-type entry goes into the array before the images of the same
                    // document.
                    inputJsonArray.put(
                        createImageDocTypeDatum(it.ofType, it.fromCountry, it.imageDocTypeAttributeId).encode()
                    )

                    // Removes ".document_type" ignoring case to get the base for the image
                    // attribute ids; e.g. "x.document_type" gives "x".
                    val docTypeExtension = it.imageDocTypeAttributeId.replace(".document_type", "", true)
                    // store the front image
                    inputJsonArray.put(
                        createImageDatum(it.frontImage, it.imagesCropped, it.ofType, IdDocumentType.DocumentSide.Front, docTypeExtension).encode()
                    )
                    // Driver's licenses and ID cards also need a back image, and a null one throws
                    // ParameterError, which ends the whole encode even though the front was
                    // already added. Passports encode only the front.
                    when(it.ofType) {
                        IdDocumentType.DriversLicense,
                        IdDocumentType.IdCard -> {

                            it.backImage?.apply {
                                inputJsonArray.put(
                                    createImageDatum(this, it.imagesCropped, it.ofType, IdDocumentType.DocumentSide.Back, docTypeExtension).encode()
                                )
                            } ?: throw(EvidentError.ParameterError("Back image cannot be null"))

                        }
                        else -> { /* no-op */ }
                    }
                } else if (it is InputAttribute.IdDocumentMatchImage) {
                    inputJsonArray.put(
                        createMatchImageDatum(it.image).encode()
                    )
                }
            }
        }

        root.put(CodingKeys.Attributes.key, inputJsonArray)
        return root
    }

    /**
     * Wraps the bytes from getImageData in a match-image value; the datum class supplies its own
     * fixed type id.
     */
    private fun createMatchImageDatum(bitmap: Bitmap): AttributeDatumIdDocumentMatchImage {
        return AttributeDatumIdDocumentMatchImage(
            AttributeValueIdMatchImage(bitmap.getImageData())
        )
    }

    private fun createImageDatum(
        bitmap: Bitmap,
        cropped: Boolean,
        type: IdDocumentType,
        side: IdDocumentType.DocumentSide,
        imageAttributeBase: String
    ): AttributeDatumIdDocumentImage {

        // Only the cropped flag is recorded in the image metadata.
        val metadata = AttributeValueImage.Metadata(cropped = cropped)

        val data = bitmap.getImageData()

        // Passport ids are built from the base alone, while driver's licenses and ID cards also
        // pass the document type and side.
        val attrId = when (type) {
            IdDocumentType.Passport -> AttributeId.IdentityAssurance.DocumentVerification.IdDocumentImagePassport(imageAttributeBase).attrId
            IdDocumentType.DriversLicense, IdDocumentType.IdCard -> AttributeId.IdentityAssurance.DocumentVerification.IdDocImageIdCards(type, side, imageAttributeBase).attrId
        }

        return AttributeDatumIdDocumentImage(
            attrId,
            AttributeValueImage(metadata, data)
        )
    }

    /**
     * Pairs the document type and country with the caller's raw document-type attribute id.
     */
    private fun createImageDocTypeDatum(
        type: IdDocumentType,
        country: String,
        attributeIdRaw: String
    ): AttributeDatumIdDocumentType {

        return AttributeDatumIdDocumentType(type, country, attributeIdRaw)
    }
}
