package com.dravivia.assuresdk.basesdk.api.model

import org.json.JSONException
import org.json.JSONObject

/**
 * Attribute value encode to JSON
 *
 */
interface AttributeValue {
    @Throws(JSONException::class)
    fun encode(): JSONObject
}
