/*
 * Contract for types that expose a namespace string.
 */
package com.dravivia.assuresdk.basesdk.api.model

interface AttrNamespace {
    val namespace: String
}
