/*
 * Encodes the ID match image, whose type is always the IdDocumentMatchImage attribute id. The
 * value is written only when it is an AttributeValueIdMatchImage; any other value leaves out
 * "value".
 */
package com.dravivia.assuresdk.basesdk.api.model

import org.json.JSONObject

class AttributeDatumIdDocumentMatchImage(
    private val value: AttributeValue
): AttributeDatum {
    private val type: String = AttributeId.IdentityAssurance.DocumentVerification.IdDocumentMatchImage.attrId

    override fun encode(): JSONObject? {
        val root = JSONObject()
        root.put(AttributeDatumCodingKeys.Type.key, this.type)
        if (value is AttributeValueIdMatchImage) {
            root.put(AttributeDatumCodingKeys.Value.key, this.value.encode())
        }

        return root
    }
}
