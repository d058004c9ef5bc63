/*
 * Builds an IdDocumentImage by running the caller's block on a new builder, then returning its
 * build result.
 */
@file:JvmName("InputAttributeKt")

package com.dravivia.assuresdk.basesdk.api.model

/*
 * Utility method to create an InputAttribute.
 */
fun idDocumentImage(requestedAttribute: String, block: IdDocumentImageBuilder.() -> Unit): InputAttribute.IdDocumentImage {
    val kb = IdDocumentImageBuilder(requestedAttribute)
    kb.block()
    return kb.build()
}
