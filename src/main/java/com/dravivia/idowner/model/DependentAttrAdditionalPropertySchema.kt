/*
 * Base class holding a dependent attribute's raw type, its schema source text and its extra
 * properties; subclasses supply validateInputs.
 */
package com.dravivia.idowner.model

abstract class DependentAttrAdditionalPropertySchema(
    val dependentAttrTypeRaw: String,
    val source: String,
    val additionalProperties: List<DependentAttrAdditionalPropertyProvider>
) : DependentAttrAdditionalPropertyValidator
