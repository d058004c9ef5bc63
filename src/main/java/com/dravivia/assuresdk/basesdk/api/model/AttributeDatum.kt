package com.dravivia.assuresdk.basesdk.api.model

import org.json.JSONObject

/**
 * The Json Encoder for a specific attribute data type needs to implement this interface.
 */

interface AttributeDatum {
    fun encode(): JSONObject?
}
