package com.dravivia.assuresdk.basesdk.api.model

import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * Attribute value for ID type and country
 *
 * @param idType see [IdDocumentType]
 * @param country ISO3166 country designation
 */
class AttributeValueIdDocument(private val idType: IdDocumentType, private val country: String): AttributeValue {
    private enum class CodingKeys(val key: String) {
        IdType("id_type"),
        Country("country")
    }

    @Throws(JSONException::class)
    override fun encode(): JSONObject {
        val json = JSONObject()
        json.put(CodingKeys.IdType.key, idType.value)
        json.put(CodingKeys.Country.key, country.toUpperCase(Locale.ROOT))
        return json
    }
}
