/*
 * Contract for types that expose an attribute identifier string as attrId.
 */
package com.dravivia.assuresdk.basesdk.api.model

interface AttrId {
    val attrId: String
}
