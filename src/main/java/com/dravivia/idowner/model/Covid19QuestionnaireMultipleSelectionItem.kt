/*
 * One row of a multiple-selection question list: the question, a toggleable option, or a continue
 * button.
 */
package com.dravivia.idowner.model

class Covid19QuestionnaireMultipleSelectionItem(val displayText: String,
                                                var selected: Boolean,
                                                val cellType: CellType) {

    enum class CellType {
        Question,
        OptionItem,
        ContinueButton
    }
}
