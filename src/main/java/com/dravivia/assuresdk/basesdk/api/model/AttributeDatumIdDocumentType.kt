/*
 * Encodes the ID document type: the constructor derives the type id from the given attribute id
 * and pairs the document type with the country as the value, and encode() writes both under "type"
 * and "value".
 */
package com.dravivia.assuresdk.basesdk.api.model

import org.json.JSONObject

class AttributeDatumIdDocumentType(
    documentType: IdDocumentType,
    ofCountry: String,
    imageDocTypeAttributeId: String
): AttributeDatum {
    private val type: String
    private val value: AttributeValue

    init {
        this.type = AttributeId.IdentityAssurance.DocumentVerification.IdDocType(imageDocTypeAttributeId).attrId
        this.value = AttributeValueIdDocument(documentType, ofCountry)
    }

    override fun encode(): JSONObject? {
        val root = JSONObject()
        root.put(AttributeDatumCodingKeys.Type.key, this.type)
        // init always sets an AttributeValueIdDocument, so this holds; the check smart-casts value
        // so its encode() can be called.
        if (value is AttributeValueIdDocument) {
            root.put(AttributeDatumCodingKeys.Value.key, this.value.encode())
        }

        return root
    }
}
