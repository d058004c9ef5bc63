/*
 * Encodes an ID document image as its type string, plus the encoded value only when that value is
 * an AttributeValueImage; any other value leaves out "value".
 */
package com.dravivia.assuresdk.basesdk.api.model

import org.json.JSONObject

class AttributeDatumIdDocumentImage(
    private val type: String,
    private val value: AttributeValue
): AttributeDatum {

    override fun encode(): JSONObject? {
        val root = JSONObject()
        root.put(AttributeDatumCodingKeys.Type.key, this.type)
        if (value is AttributeValueImage) {
            root.put(AttributeDatumCodingKeys.Value.key, this.value.encode())
        }

        return root
    }
}
