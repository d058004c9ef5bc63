/*
 * Encodes one string attribute as a JSON object with its type under "type" and its text under
 * "value".
 */
package com.dravivia.assuresdk.basesdk.api.model

import org.json.JSONObject

class AttributeDatumString(private val type: String, private val value: String): AttributeDatum {

    override fun encode(): JSONObject {
        val root = JSONObject()
        root.put(AttributeDatumCodingKeys.Type.key, this.type)
        root.put(AttributeDatumCodingKeys.Value.key, this.value)

        return root
    }
}
