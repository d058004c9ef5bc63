/*
 * Encodes base64 image data as a JSON object labelled BinaryData with a JPEG mime type. Every call
 * to encode builds a new JSONObject holding the type label, mime type and data.
 */
package com.dravivia.assuresdk.basesdk.api.model

import org.json.JSONException
import org.json.JSONObject

/**
 * Attribute value selfie image match to ID image
 *
 * @param data base64 image data
 */
class AttributeValueIdMatchImage(private val data: String): AttributeValue {
    private val objectType: String = "BinaryData"
    private val mimeType:String = "image/jpeg"

    private enum class CodingKeys(val key: String) {
        /**
         * The backslash escapes the dollar sign, so the key is the literal text "$objectType", not
         * the value of the objectType property.
         */
        ObjectType("\$objectType"),
        MimeType("mime_type"),
        Data("data")
    }

    @Throws(JSONException::class)
    override fun encode(): JSONObject {
        val json = JSONObject()
        json.put(CodingKeys.ObjectType.key, objectType)
        json.put(CodingKeys.MimeType.key, mimeType)
        json.put(CodingKeys.Data.key, data)
        return json
    }
}
