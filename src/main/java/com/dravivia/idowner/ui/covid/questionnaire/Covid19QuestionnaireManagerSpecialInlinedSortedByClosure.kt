/*
 * Orders items by the sort order AttrsSortOrder gives their attribute type's key, smaller values
 * first via compareValues. Each item is cast to DependentAttr, so other types throw
 * ClassCastException.
 */
package com.dravivia.idowner.ui.covid.questionnaire

import com.dravivia.idowner.model.DependentAttr

/**
 *  Comparator ordering dependent attributes by the sort order of their attribute key
 *
 */
class Covid19QuestionnaireManagerSpecialInlinedSortedByClosure<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val aSortOrder = Covid19QuestionnaireManager.AttrsSortOrder.getSortOrderForAttrValue((a as DependentAttr).attributeType.attributeKey)
        val bSortOrder = Covid19QuestionnaireManager.AttrsSortOrder.getSortOrderForAttrValue((b as DependentAttr).attributeType.attributeKey)

        return compareValues(aSortOrder, bSortOrder)
    }

}
