/*
 * Encodes base64 image data as a JSON object labelled BinaryData with a JPEG mime type, plus a
 * nested metadata object. When no Metadata is passed, the default marks the image as cropped.
 * encode builds the nested object first and then adds it to the outer object along with the other
 * fields.
 */
package com.dravivia.assuresdk.basesdk.api.model

import org.json.JSONException
import org.json.JSONObject

/**
 * Attribute value for an image
 *
 * @param metadata image metadata
 * @param data base64 image data
 */
class AttributeValueImage(val metadata:Metadata = Metadata(true), val data: String): AttributeValue  {
    private val objectType: String = "BinaryData"
    private val mimeType:String = "image/jpeg"

    private enum class CodingKeys(val key: String) {
        /**
         * The escaped dollar sign makes the key the literal text "$objectType".
         */
        ObjectType("\$objectType"),
        MimeType("mime_type"),
        MetaData("metadata"),
        Data("data")
    }

    class Metadata(val cropped: Boolean) {
        enum class CodingKeys(val key: String) {
            Cropped("cropped")
        }
    }

    @Throws(JSONException::class)
    override fun encode(): JSONObject {
        val json = JSONObject()

        val metaDataJson = JSONObject()
        // Without an explicit Metadata, this writes {"cropped": true}.
        metaDataJson.put(Metadata.CodingKeys.Cropped.key, metadata.cropped)

        json.put(CodingKeys.ObjectType.key, objectType)
        json.put(CodingKeys.MimeType.key, mimeType)
        json.put(CodingKeys.Data.key, data)
        json.put(CodingKeys.MetaData.key, metaDataJson)

        return json
    }
}
