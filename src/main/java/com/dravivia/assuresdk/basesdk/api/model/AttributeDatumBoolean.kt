/*
 * Encodes one boolean attribute as a JSON object with its type under "type" and its boolean under
 * "value".
 */
package com.dravivia.assuresdk.basesdk.api.model

import org.json.JSONObject

class AttributeDatumBoolean(
    private val type: String,
    private val value: Boolean
): AttributeDatum {

    override fun encode(): JSONObject {
        val root = JSONObject()
        root.put(AttributeDatumCodingKeys.Type.key, this.type)
        root.put(AttributeDatumCodingKeys.Value.key, this.value)
        return root
    }
}
