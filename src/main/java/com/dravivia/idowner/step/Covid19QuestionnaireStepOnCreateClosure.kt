/*
 * Property reference bound to one Covid19QuestionnaireStep that reads and writes its
 * questionnaireManager through the receiver given to the constructor, so the accessors act on that
 * instance.
 */
package com.dravivia.idowner.step

import com.dravivia.idowner.ui.covid.questionnaire.Covid19QuestionnaireManager
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class Covid19QuestionnaireStepOnCreateClosure(step: Covid19QuestionnaireStep) :
    MutablePropertyReference0Impl(
        step,
        Covid19QuestionnaireStep::class.java,
        "questionnaireManager",
        "getQuestionnaireManager()Lcom/dravivia/idowner/ui/covid/questionnaire/Covid19QuestionnaireManager;",
        0
    ) {
    override fun get(): Any? {
        return (receiver as Covid19QuestionnaireStep).questionnaireManager
    }

    /**
     * The cast throws if the value is null or is not a Covid19QuestionnaireManager.
     */
    override fun set(value: Any?) {
        (receiver as Covid19QuestionnaireStep).questionnaireManager =
            value as Covid19QuestionnaireManager
    }

}
