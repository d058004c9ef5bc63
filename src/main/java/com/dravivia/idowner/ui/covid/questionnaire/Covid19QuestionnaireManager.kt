/*
 * Collects answers to a COVID-19 questionnaire built from dependent attributes and turns them into
 * attribute data. The constructor expands each dependent attribute into one question, or into one
 * question per additional property when it carries a property schema, and keeps those schemas for
 * validation. Callers page through resolveTotalQuestions, store each answer with
 * saveIdownerInputForQuestion, which type-checks it through the extract helpers, and can restore
 * saved answers into a fragment Bundle. getAttrDataList then groups the answers per attribute,
 * validates them and throws if any asked attribute has no result. The saved-answer map is the
 * shared state that every later call reads.
 */
package com.dravivia.idowner.ui.covid.questionnaire

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.dravivia.idowner.model.AttrContentType
import com.dravivia.idowner.model.AttrData
import com.dravivia.idowner.model.DependentAttr
import com.dravivia.idowner.model.DependentAttrAdditionalPropertyProvider
import com.dravivia.idowner.model.DependentAttrAdditionalPropertySchema
import com.dravivia.idowner.model.InputAttr
import com.dravivia.idowner.model.InputAttrGeneric
import com.dravivia.idowner.utils.Base64Utils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.regex.Pattern

class Covid19QuestionnaireManager
/**
 * attrsToCollect and dependentAttrs must have the same size
 */
constructor(attrsToCollect: List<String>, dependentAttrs: List<DependentAttr>) {
    companion object {
        private const val TAG = "Covid19QuesManager"
        const val QUESTION_NO_SUBTITLE_STRING = "N/A"
        /**
         * Used both when an asked attribute has no answer at all and when a schema rejects a
         * grouped set of answers, so callers cannot tell the two apart from the message.
         */
        const val MISSING_INPUTS_ERROR_MSG = "Missing Inputs detected"
    }

    // The type chosen for a question decides how its input is checked on save and how the saved
    // value is later turned into attribute data.
    enum class QuestionType {
        Consent, Temperature, MultipleSelectionListing, YesNo, NoUiAction
    }

    // Ranks a raw attribute key by the first pattern it matches; Temperature and TemperaturePhoto
    // share rank 2, so the rank alone does not order those two.
    sealed class AttrsSortOrder(val attributePattern: Pattern, val orderValue: Int) {
        private object Consent :
            AttrsSortOrder(InputAttrGeneric.covid19QuestionnaireConsentPattern, 1)

        private object Temperature :
            AttrsSortOrder(InputAttrGeneric.covid19QuestionnaireQuestionTemperaturePattern, 2)

        private object TemperaturePhoto :
            AttrsSortOrder(InputAttrGeneric.covid19QuestionnaireQuestionTemperaturePhotoPattern, 2)

        private object ColdFluSymptoms :
            AttrsSortOrder(InputAttrGeneric.covid19QuestionnaireQuestionColdFluSymptomsPattern, 3)

        private object ContactCovid :
            AttrsSortOrder(InputAttrGeneric.covid19QuestionnaireQuestionContactCovidPattern, 4)

        private object ConfirmedCovid :
            AttrsSortOrder(InputAttrGeneric.covid19QuestionnaireQuestionConfirmedCovidPattern, 5)

        private object AdditionalRpQuestions :
            AttrsSortOrder(InputAttrGeneric.covid19QuestionnaireRpQuestionsPattern, 6)

        private object Unknown : AttrsSortOrder(Pattern.compile(""), 7)
        companion object {
            /**
             * Patterns are tried top to bottom and the first full match wins; a key that matches
             * the contact pattern gets 4, and a key that matches none of the seven listed patterns
             * falls to the else branch and gets 7.
             */
            fun getSortOrderForAttrValue(rawAttr: String): Int {
                return when {
                    Consent.attributePattern.matcher(rawAttr).matches() -> Consent.orderValue
                    Temperature.attributePattern.matcher(rawAttr).matches() -> Temperature.orderValue
                    TemperaturePhoto.attributePattern.matcher(rawAttr).matches() -> TemperaturePhoto.orderValue
                    ColdFluSymptoms.attributePattern.matcher(rawAttr).matches() -> ColdFluSymptoms.orderValue
                    ContactCovid.attributePattern.matcher(rawAttr).matches() -> ContactCovid.orderValue
                    ConfirmedCovid.attributePattern.matcher(rawAttr).matches() -> ConfirmedCovid.orderValue
                    AdditionalRpQuestions.attributePattern.matcher(rawAttr).matches() -> AdditionalRpQuestions.orderValue
                    else -> Unknown.orderValue
                }
            }
        }
    }

    // Questions in the order the constructor built them, which is the order of the sorted
    // dependent attributes; this order drives the question pages, the missing-question list and
    // the order of the returned attribute data.
    private val sortedQuestions = mutableListOf<Question>()
    // Keyed by the main attribute's attributeKey; only attributes that carried a property schema
    // have an entry, and only those get their grouped answers validated.
    private val additionalPropertyValidators = mutableMapOf<String, DependentAttrAdditionalPropertySchema>()
    // One answer per question, keyed by attribute key plus additional property key; saving the
    // same question again replaces the earlier answer.
    private val idownerSavedData = mutableMapOf<AnswerItem.MetaData, AnswerItem>()

    init {
        // A size mismatch aborts construction with a plain Exception before any question is built.
        if (attrsToCollect.size != dependentAttrs.size) {
            throw  Exception("attrsToCollect and dependentAttrs size should be same. ${attrsToCollect.size} != ${dependentAttrs.size}")
        }
        // The let block evaluates to the Unit from forEach, which is never null, so the elvis
        // branch runs only when there is no schema; an attribute whose schema lists zero
        // properties therefore yields no question at all and is never required by getAttrDataList.
        dependentAttrs.sortedWith(Covid19QuestionnaireManagerSpecialInlinedSortedByClosure()).forEach { dependentAttr ->
            dependentAttr.dependentAttrAdditionalPropertySchema?.let { propertySchema ->
                //stored based on the key of the main attribute type
                val inputAttrKey = dependentAttr.attributeType.attributeKey
                // Stores the same schema object that propertySchema holds, so the non-null
                // assertion cannot fail here.
                additionalPropertyValidators[inputAttrKey] = dependentAttr.dependentAttrAdditionalPropertySchema!!
                // Each property becomes its own question sharing the main attribute, told apart by
                // additionalPropertyKey; for example a schema with properties x and y gives two
                // questions for one attribute.
                propertySchema.additionalProperties.forEach { property ->
                    sortedQuestions.add(
                        Question(
                            inputAttribute = dependentAttr.attributeType,
                            title = property.title,
                            description = property.description,
                            additionalPropertyKey = property.propertyName,
                            additionalPropertyType = property.inputType
                        )
                    )
                }
            }
                ?: sortedQuestions.add(
                    Question(
                        inputAttribute = dependentAttr.attributeType,
                        title = dependentAttr.getNonNullTitle(),
                        description = dependentAttr.description,
                        additionalPropertyType = null,
                        additionalPropertyKey = null
                    )
                )
        }
    }

    data class Question(
        val inputAttribute: InputAttr,
        val title: String,
        val description: String?,
        val additionalPropertyKey: String?,
        val additionalPropertyType: DependentAttrAdditionalPropertyProvider.PropertyType?
    ) : Parcelable {
        /**
         * Reads fields in exactly the order writeToParcel writes them; changing either order would
         * shift every later field.
         */
        constructor(parcel: Parcel) : this(
            parcel.readParcelable<InputAttr>(Question::class.java.classLoader)!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readParcelable(Question::class.java.classLoader)
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(inputAttribute, flags)
            parcel.writeString(title)
            parcel.writeString(description)
            parcel.writeString(additionalPropertyKey)
            parcel.writeParcelable(additionalPropertyType, flags)
        }

        /**
         * No file descriptors are written, so no content flags are reported.
         */
        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Question> {
                override fun createFromParcel(parcel: Parcel): Question {
                    return Question(parcel)
                }

                override fun newArray(size: Int): Array<Question?> {
                    return arrayOfNulls(size)
                }
            }
        }

    }

    @Suppress("ArrayInDataClass")
    private data class AnswerItem(val inputAttr: InputAttr, val questionType: QuestionType, val userInput: Any?) {
        /**
         * Two answers collide only when both the raw attribute key and the property key are equal;
         * a null property key counts as equal only to another null.
         */
        data class MetaData(val inputAttrTypeRaw: String, val additionalPropertyKey: String?) {
            override fun equals(other: Any?): Boolean {
                if (other != null && other is MetaData) {
                    return other.inputAttrTypeRaw == inputAttrTypeRaw && other.additionalPropertyKey == additionalPropertyKey
                }
                return false
            }

            override fun hashCode(): Int {
                // A null property key adds 0, so a main-attribute answer hashes to the hash of its
                // raw key alone.
                return inputAttrTypeRaw.hashCode() + (additionalPropertyKey?.hashCode() ?: 0)
            }

            override fun toString(): String {
                return "MetaData(inputAttrTypeRaw='$inputAttrTypeRaw', additionalPropertyKey=$additionalPropertyKey)"
            }
        }
    }

    @Throws(IllegalArgumentException::class, IOException::class, NullPointerException::class)
    fun saveIdownerInputForQuestion(
        question: Question,
        inputValue: Any?,
        questionType: QuestionType
    ) {
        val inputAttrTypeString = question.inputAttribute.attributeKey
        val questionAdditionalPropertyKey = question.additionalPropertyKey

        // Every branch but NoUiAction throws IllegalArgumentException on input of the wrong shape,
        // so a rejected answer leaves the saved map untouched.
        val savedValue: Any? = when (questionType) {
            // The photo pattern is tested on the attribute key to decide between a file path and a
            // number-with-unit pair, since both share the Temperature type.
            QuestionType.Temperature -> {
                if (InputAttrGeneric.covid19QuestionnaireQuestionTemperaturePhotoPattern.matcher(
                        inputAttrTypeString
                    ).matches()
                ) {
                    extractTemperaturePhotoValue(
                        inputAttrTypeString,
                        inputValue
                    )
                } else {
                    extractTemperatureValue(inputAttrTypeString, inputValue)
                }
            }
            QuestionType.Consent -> {
                extractConsentValue(inputAttrTypeString, inputValue)
            }
            QuestionType.NoUiAction -> {
                inputValue
            }
            QuestionType.MultipleSelectionListing -> {
                extractMultipleSelectionListingValue(
                    inputAttrTypeString,
                    inputValue
                )
            }
            else -> {
                extractYesNoValue(inputAttrTypeString, inputValue)
            }
        }

        val key = AnswerItem.MetaData(inputAttrTypeString, questionAdditionalPropertyKey)
        val value = AnswerItem(
            inputAttr = question.inputAttribute,
            questionType = questionType,
            userInput = savedValue
        )
        // Replaces any earlier answer for the same attribute and property key.
        idownerSavedData[key] = value
    }

    // Returns null when the fragment reports no handled questions; unanswered questions are
    // skipped, and values for several questions of one kind share a key, so the last one written
    // wins.
    fun getSavedValuesForQuestionnaireFragment(fragmentBeingLoaded: Covid19QuestionnaireFragment): Bundle? {
        return fragmentBeingLoaded.handledQuestions()?.let { fragmentQuestions ->
            val bundle = Bundle()
            fragmentQuestions.forEach { fragmentQuestion ->
                val inputAttrTypeString = fragmentQuestion.inputAttribute.attributeKey
                val questionAdditionalPropertyKey = fragmentQuestion.additionalPropertyKey

                val msg = idownerSavedData[AnswerItem.MetaData(
                    inputAttrTypeRaw = inputAttrTypeString,
                    additionalPropertyKey = questionAdditionalPropertyKey
                )]
                msg?.let { questionMsg ->
                    when (questionMsg.questionType) {
                        QuestionType.Temperature -> {
                            if (InputAttrGeneric.covid19QuestionnaireQuestionTemperaturePhotoPattern.matcher(
                                    inputAttrTypeString
                                ).matches()
                            ) {
                                // The stored path is checked again, so a photo file deleted since
                                // it was saved makes this throw IllegalArgumentException.
                                bundle.putString(
                                    "temperaturePhoto",
                                    extractTemperaturePhotoValue(
                                        inputAttrTypeString,
                                        questionMsg.userInput
                                    )
                                )
                            } else {
                                val (savedTemperatureFloat, savedTemperatureUnit) = extractTemperatureValue(
                                    inputAttrTypeString,
                                    questionMsg.userInput
                                )
                                bundle.putFloat(
                                    "selectedTemperature",
                                    savedTemperatureFloat
                                )
                                // Stored as Serializable, so the unit type must be serializable
                                // for this call to compile.
                                bundle.putSerializable(
                                    "selectedUnit",
                                    savedTemperatureUnit
                                )
                            }
                        }
                        QuestionType.MultipleSelectionListing -> {
                            val selectedOptions = extractMultipleSelectionListingValue(
                                inputAttrTypeString,
                                questionMsg.userInput
                            )
                            bundle.putStringArrayList(
                                "selectedOptionsString",
                                selectedOptions
                            )
                        }
                        else -> return null
                    }
                }

            }
            bundle
        }
    }

    // Builds data from every saved answer, then keeps only the attributes that have questions, in
    // question order, throwing IllegalArgumentException when one has no result; for example
    // questions on attributes A, A, B with answers saved only under A give [dataA] and then fail
    // on B.
    fun getAttrDataList(): List<AttrData> {
        val collectedAttrs = generateAttrDataForSavedInputs(idownerSavedData)
        val attrsToCollect = mutableListOf<InputAttr>().apply {
            // Several property questions share one attribute, so duplicates are skipped to ask for
            // each attribute once; the check relies on InputAttr equality.
            sortedQuestions.forEach { item ->
                if (!this.contains(item.inputAttribute)) this.add(item.inputAttribute)
            }
        }
        return attrsToCollect.map {
            // Lookup is by attributeKey while grouping is by InputAttr, so two distinct InputAttr
            // objects with the same key map to one entry, the later one overwriting the earlier.
            collectedAttrs[it.attributeKey]
                ?: throw IllegalArgumentException(MISSING_INPUTS_ERROR_MSG)
        }.toList()
    }

    /**
     * Will match up the group of additionalProperties input for a main covid-19 question but combine them into one attribute data
     */
    @Throws(IOException::class, JSONException::class)
    private fun generateAttrDataForSavedInputs(savedData: Map<AnswerItem.MetaData, AnswerItem>): Map<String, AttrData> {
        val mappedAttrs = mutableMapOf<String, AttrData>()
        // Groups answers by the InputAttr they were saved under, so all property answers for one
        // main attribute land in one list.
        val mappedGroupedSavedInputs: Map<InputAttr, List<Pair<AnswerItem.MetaData, AnswerItem>>> =
            savedData.toList().groupBy { it.second.inputAttr }
                .toMap()
        Log.d(TAG, "generateAttrDataForSavedInputs: grouped map $mappedGroupedSavedInputs")
        mappedGroupedSavedInputs.forEach { (inputAttr, attrInputItem) ->
            if (attrInputItem.isNotEmpty()) {
                // A group takes the JSON path when it holds several answers or its single answer
                // belongs to a property; a lone answer without a property key takes the per-type
                // path below.
                val mappedAttr = if (attrInputItem.size > 1 || attrInputItem[0].first.additionalPropertyKey != null) {
                    //The size > 1 will only be true if there were additional properties SchemaInputs stored and this is the attrData for the main attr
                    val reducedAttrInputs = JSONObject()
                    // Only MultipleSelectionListing and YesNo answers with a property key are
                    // written; others in the group are skipped, so answers x as ["a","b"] and y as
                    // true give {"x":["a","b"],"y":true}.
                    attrInputItem.forEach { (metaData, answerItem) ->
                        when (answerItem.questionType) {
                            QuestionType.MultipleSelectionListing -> {
                                val userSelectedOptions =
                                    extractMultipleSelectionListingValue(
                                        inputAttr.attributeKey,
                                        answerItem.userInput
                                    )
                                metaData.additionalPropertyKey?.let { reducedAttrInputs.put(it, JSONArray(userSelectedOptions)) }
                            }
                            QuestionType.YesNo -> {
                                val userSelectedYesNo =
                                    extractYesNoValue(inputAttr.attributeKey, answerItem.userInput)
                                metaData.additionalPropertyKey?.let { reducedAttrInputs.put(it, userSelectedYesNo) }
                            }
                            else -> Unit
                        }
                    }
                    // The answers must match the RP's JSON schema for this attribute
                    additionalPropertyValidators[inputAttr.attributeKey]?.let { validator ->
                        try {
                            validator.validateInputs(reducedAttrInputs)
                        } catch (e: Exception) {
                            // Any validation failure, whatever its type, is rethrown as the
                            // missing-inputs error with the cause attached.
                            throw IllegalArgumentException(MISSING_INPUTS_ERROR_MSG, e)
                        }
                    }
                    AttrData(inputAttr, reducedAttrInputs, AttrContentType.String)
                } else {
                    // The group has exactly one answer here, so its first entry is the whole
                    // answer.
                    val answerItem = attrInputItem[0].second
                    when (answerItem.questionType) {
                        QuestionType.Consent -> {
                            val (isConsented, givenContactName) = extractConsentValue(
                                inputAttr.attributeKey,
                                answerItem.userInput
                            )
                            AttrData(
                                inputAttr,
                                AttrData.makeCovid19ConsentV2Json(isConsented, givenContactName),
                                AttrContentType.String
                            )
                        }
                        QuestionType.Temperature -> {
                            if (InputAttrGeneric.covid19QuestionnaireQuestionTemperaturePhotoPattern.matcher(
                                    inputAttr.attributeKey
                                ).matches()
                            ) {
                                // The path is checked to exist again before its contents are read
                                // and encoded as Base64, so a file removed after saving fails
                                // here.
                                val filePath = extractTemperaturePhotoValue(
                                    inputAttr.attributeKey,
                                    answerItem.userInput
                                )
                                AttrData.makeImage(inputAttr, Base64Utils.encodeContentsOfFile(filePath))
                            } else {
                                val (temperatureFloat, temperatureUnit) = extractTemperatureValue(
                                    inputAttr.attributeKey,
                                    answerItem.userInput
                                )
                                AttrData(
                                    inputAttr,
                                    AttrData.makeCovid19TemperatureJson(temperatureFloat, temperatureUnit),
                                    AttrContentType.String
                                )
                            }
                        }
                        QuestionType.MultipleSelectionListing -> {
                            // The saved list is checked again and copied before being passed as
                            // list data.
                            val question = extractMultipleSelectionListingValue(
                                inputAttr.attributeKey,
                                answerItem.userInput
                            )
                            AttrData.makeList(
                                inputAttr,
                                question
                            )
                        }
                        QuestionType.YesNo -> {
                            val question = extractYesNoValue(inputAttr.attributeKey, answerItem.userInput)
                            AttrData(inputAttr, question)
                        }
                        // Nothing was asked for this attribute, so it is sent as an empty JSON
                        // object whatever was saved.
                        QuestionType.NoUiAction -> {
                            AttrData(inputAttr, JSONObject(), AttrContentType.String)
                        }
                    }
                }
                // A later group whose attribute has the same attributeKey overwrites this entry.
                mappedAttrs[inputAttr.attributeKey] = mappedAttr
            }
        }
        return mappedAttrs
    }

    // Returns the questions, in question order, that have no saved answer under their own
    // attribute and property key; once the list is empty, getAttrDataList can still fail if a
    // schema rejects the grouped answers.
    fun getMissingIncompleteQuestions(): List<Question> {
        val missingQuestions = mutableListOf<Question>()
        sortedQuestions.forEach { question ->
            val inputAttrTypeString = question.inputAttribute.attributeKey
            val questionAdditionalPropertyKey = question.additionalPropertyKey
            if (idownerSavedData[AnswerItem.MetaData(
                    inputAttrTypeString,
                    questionAdditionalPropertyKey
                )] == null
            ) {
                missingQuestions.add(question)
            }
        }
        return missingQuestions
    }

    @Throws(IllegalArgumentException::class)
    fun extractConsentValue(attrTypeRaw: String, inputValue: Any?): Pair<Boolean, String> {
        // Both parts are type-checked because a Pair's element types are erased at runtime;
        // Pair("yes", name) fails since the first part is not a Boolean.
        if (inputValue is Pair<*, *>) {
            val isChecked = inputValue.first
            val contactGivenNameString = inputValue.second
            // The name must be a non-null String; a null second part fails the is String test and
            // throws.
            if (contactGivenNameString is String && isChecked is Boolean) return Pair(isChecked, contactGivenNameString)
        }
        throw IllegalArgumentException("Input value for $attrTypeRaw must be Pair<Boolean, String>")
    }

    @Throws(IllegalArgumentException::class)
    fun extractTemperatureValue(
        attrTypeRaw: String,
        inputValue: Any?
    ): Pair<Float, AttrData.CovidTemperatureUnit> {
        if (inputValue is Pair<*, *>) {
            val temperatureFloat = inputValue.first
            val temperatureUnit = inputValue.second
            // Only an exact Float passes; Pair(36.6f, unit) is accepted, while Pair(36.6, unit)
            // holds a Double and throws.
            if (temperatureFloat is Float && temperatureUnit is AttrData.CovidTemperatureUnit) return Pair(
                temperatureFloat,
                temperatureUnit
            )
        }
        throw IllegalArgumentException("Input value for \"$attrTypeRaw\" must be Pair<Float, AttrData.CovidTemperatureUnit>")
    }

    @Throws(IllegalArgumentException::class, IOException::class)
    fun extractTemperaturePhotoValue(
        attrTypeRaw: String,
        inputValue: Any?
    ): String {
        if (inputValue is String) {
            // The path must name something that exists when this is called; a path saved earlier
            // is checked again on each later call.
            if (File(inputValue).exists()) return inputValue
        }
        throw IllegalArgumentException("Input value for \"$attrTypeRaw\" must be a valid FilePath")
    }

    @Throws(IllegalArgumentException::class)
    fun extractMultipleSelectionListingValue(
        attrTypeRaw: String,
        inputValue: Any?
    ): ArrayList<String> {
        if (inputValue is List<*>) {
            // Non-String items, nulls included, are dropped here, so a size difference shows the
            // list was not all Strings; listOf("a", null) maps to size 1 against 2 and throws,
            // while an empty list passes and yields an empty ArrayList.
            val mappedList = inputValue.mapNotNull { item ->
                if (item is String) item else null
            }
            // A new ArrayList is returned so the caller gets the concrete type
            // Bundle.putStringArrayList needs.
            if (mappedList.size == inputValue.size) return ArrayList(mappedList)
        }
        throw IllegalArgumentException("Input value for \"$attrTypeRaw\" must be List<String>")
    }

    @Throws(IllegalArgumentException::class)
    fun extractYesNoValue(attrTypeRaw: String, inputValue: Any?): Boolean {
        // Only a Boolean is accepted; no string or number is converted.
        if (inputValue is Boolean) return inputValue
        throw IllegalArgumentException("Input value for \"$attrTypeRaw\" must be Boolean")
    }

    /**
     * questions will be sorted and ready for use within each group,
     * temperature questions will be grouped in sub-lists but all other questions
     * will be displayed individually with a QuestionType
     */
    fun resolveTotalQuestions(): List<Pair<QuestionType, List<Question>>> {
        // Groups come out in the order each type first appears in the questions, because the map
        // keeps insertion order; for example consent, temp, photo, q1, q2 with q1 and q2 as YesNo
        // gives (Consent,[consent]), (Temperature,[temp,photo]), (YesNo,[q1]), (YesNo,[q2]).
        val totalQuestions = mutableListOf<Pair<QuestionType, List<Question>>>()
        val mappedQuestions = groupQuestionsByQuestionType(sortedQuestions)
        mappedQuestions.forEach { (questionType, currentQuestions) ->
            if (questionType == QuestionType.Temperature) totalQuestions.add(Pair(questionType, currentQuestions))
            else {
                // Each non-temperature question becomes its own one-question entry.
                currentQuestions.forEach {
                    totalQuestions.add(Pair(questionType, listOf(it)))
                }
            }
        }
        return totalQuestions
    }

    // The when branches are tried in order and a question goes into the first one it matches, so
    // the temperature and consent patterns take precedence over description and property checks.
    private fun groupQuestionsByQuestionType(questions: List<Question>): Map<QuestionType, List<Question>> {
        val groupedQuestions = mutableMapOf<QuestionType, MutableList<Question>>()

        questions.forEach { question ->
            val key = question.inputAttribute.attributeKey
            when {
                InputAttrGeneric.covid19QuestionnaireQuestionTemperaturePattern.matcher(key)
                    .matches() ||
                        InputAttrGeneric.covid19QuestionnaireQuestionTemperaturePhotoPattern.matcher(
                            key
                        )
                            .matches() -> {
                    if (groupedQuestions.containsKey(QuestionType.Temperature)) {
                        groupedQuestions[QuestionType.Temperature]!!.add(question)
                    } else groupedQuestions[QuestionType.Temperature] = mutableListOf(question)
                }
                InputAttrGeneric.covid19QuestionnaireConsentPattern.matcher(key).matches() -> {
                    if (groupedQuestions.containsKey(QuestionType.Consent)) {
                        groupedQuestions[QuestionType.Consent]!!.add(question)
                    } else groupedQuestions[QuestionType.Consent] = mutableListOf(question)
                }
                // A key matching the RP questions pattern goes to NoUiAction only when it lacks a
                // property key or type; with both set it falls through to the later branches.
                InputAttrGeneric.covid19QuestionnaireRpQuestionsPattern.matcher(key)
                    .matches() && (question.additionalPropertyKey == null || question.additionalPropertyType == null) -> {
                    groupedQuestions.getOrPut(QuestionType.NoUiAction) { mutableListOf() }.add(question)
                }
                // A description containing "||" marks a selection list, checked before the
                // property type, so such a property question becomes MultipleSelectionListing
                // whatever its type.
                question.description != null && question.description.contains("||") -> {
                    if (groupedQuestions.containsKey(QuestionType.MultipleSelectionListing)) {
                        groupedQuestions[QuestionType.MultipleSelectionListing]!!.add(question)
                    } else groupedQuestions[QuestionType.MultipleSelectionListing] =
                        mutableListOf(question)
                }
                // A property question whose type is neither Boolean nor Unknown matches this
                // branch but is added to no group, so resolveTotalQuestions never returns it.
                question.additionalPropertyKey != null && question.additionalPropertyType != null -> {
                    if (question.additionalPropertyType == DependentAttrAdditionalPropertyProvider.PropertyType.BooleanProperty ||
                        question.additionalPropertyType is DependentAttrAdditionalPropertyProvider.PropertyType.Unknown
                    ) {
                        if (groupedQuestions.containsKey(QuestionType.YesNo)) {
                            groupedQuestions[QuestionType.YesNo]!!.add(question)
                        } else groupedQuestions[QuestionType.YesNo] = mutableListOf(question)
                    }
                }
                else -> {
                    // Questions without property fields that match nothing earlier are asked as
                    // yes/no.
                    if (groupedQuestions.containsKey(QuestionType.YesNo)) {
                        groupedQuestions[QuestionType.YesNo]!!.add(question)
                    } else groupedQuestions[QuestionType.YesNo] = mutableListOf(question)
                }
            }
        }
        return groupedQuestions
    }
}
