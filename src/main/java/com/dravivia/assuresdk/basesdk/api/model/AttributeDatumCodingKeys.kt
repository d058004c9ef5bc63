/*
 * JSON key names used by the attribute datum encoders: "type" and "value".
 */
package com.dravivia.assuresdk.basesdk.api.model

internal enum class AttributeDatumCodingKeys(val key: String) {
    Type("type"),
    Value("value")
}
