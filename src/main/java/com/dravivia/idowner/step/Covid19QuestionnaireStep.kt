/*
 * Runs a multi-page questionnaire as one activity. The questionnaire manager groups the request's
 * questions, and each group becomes a fragment that is added to a single container and to the back
 * stack. Each fragment reports its answer through a result receiver. The receiver saves the answer
 * in the manager and then loads the next fragment, so the back stack count also serves as the
 * index of the next page. When no pages are left, the collected attribute data is submitted.
 * setupDataEntryPlan has to run before super.onCreate, and initFragments has to run before the
 * first loadNextFragment.
 */
package com.dravivia.idowner.step

import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import com.dravivia.idowner.IdOwnerApplication
import com.dravivia.idowner.IdOwnerGlobal
import com.dravivia.idowner.R
import com.dravivia.idowner.model.AttrData
import com.dravivia.idowner.model.AttrData.CovidTemperatureUnit
import com.dravivia.idowner.model.DataEntryPlan
import com.dravivia.idowner.model.DataEntryStep
import com.dravivia.idowner.model.DependentAttr
import com.dravivia.idowner.model.InputAttrGeneric
import com.dravivia.idowner.model.RPRequest
import com.dravivia.idowner.model.StepSpecification
import com.dravivia.idowner.register.AuthUtils.getCnDeviceId
import com.dravivia.idowner.register.AuthUtils.getEnvironment
import com.dravivia.idowner.ui.AppActionBar
import com.dravivia.idowner.ui.covid.questionnaire.ConsentFragment
import com.dravivia.idowner.ui.covid.questionnaire.Covid19QuestionnaireFragment
import com.dravivia.idowner.ui.covid.questionnaire.Covid19QuestionnaireManager
import com.dravivia.idowner.ui.covid.questionnaire.Covid19QuestionnaireManager.Question
import com.dravivia.idowner.ui.covid.questionnaire.Covid19QuestionnaireManager.QuestionType
import com.dravivia.idowner.ui.covid.questionnaire.MultipleSelectionListingFragment
import com.dravivia.idowner.ui.covid.questionnaire.TemperatureFragment
import com.dravivia.idowner.ui.covid.questionnaire.YesNoFragment
import com.dravivia.idowner.utils.ImageUtils.getTintedDrawable

import java.io.IOException
import java.io.Serializable
import java.lang.ref.WeakReference

import org.json.JSONObject

class Covid19QuestionnaireStep : InputStepBaseActivity() {

    companion object {
        private const val TAG = "Covid19ConfigQueStep"
    }

    /**
     * Built once by initFragments in the order the manager returns the groups. The same fragment
     * instances are added again when the user moves forward after going back.
     */
    private val fragmentsList = ArrayList<Covid19QuestionnaireFragment>()
    private lateinit var questionnaireManager: Covid19QuestionnaireManager
    private val fragmentManager by lazy { supportFragmentManager }
    /**
     * Mirrors the back stack entry count and is set only by the back stack listener. Fragment
     * commits are asynchronous, so it changes when a transaction runs, not when loadNextFragment
     * returns. For example, with two pages on the stack it is 2, and the next page is
     * fragmentsList[2].
     */
    private var nextQuestionFragmentIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        val inData = IdOwnerGlobal.getInstance()

        val rpRequest = inData.selectedRequest
        // super.onCreate is still called before leaving, because Android requires it from every
        // onCreate. The index is 0 here, so back handling falls through to the default.
        if (rpRequest == null) {
            super.onCreate(savedInstanceState)
            onBackPressed()
            return
        }

        // Replaces the global data entry plan and positions it on this activity's step before the
        // base activity is created. The later read of plan depends on that order.
        setupDataEntryPlan(rpRequest)

        super.onCreate(savedInstanceState)

        setContentView(R.layout.covid_19_questionnaire_step)

        val step = plan.step
        if (step == null) {
            onBackPressed()
            return
        }

        // The manager's constructor takes both lists as non-null, so the activity closes if either
        // one is missing.
        if (step.attrsToCollect == null || step.dependentAttrsToProcess == null) {
            onBackPressed()
            return
        }

        // Creates the manager only once per activity instance, keeping answers that were saved
        // earlier in this instance.
        if (!::questionnaireManager.isInitialized) {
            questionnaireManager =
                Covid19QuestionnaireManager(step.attrsToCollect!!, step.dependentAttrsToProcess!!)
        }

        // Keeps nextQuestionFragmentIndex and the home icon in step with every push and pop of
        // question pages.
        fragmentManager.addOnBackStackChangedListener(
            Covid19QuestionnaireStepSamAndroidxFragmentAppFragmentManagerOnBackStackChangedListenerClosure0(this::fragmentManagerBackStackChangedListener)
        )

        addActionBar()

        // After recreation, every restored page is popped inclusively. The stack is then rebuilt
        // from the fresh fragments that initFragments creates below, and the listener resets the
        // index to 0.
        if (savedInstanceState != null) {
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }

        // Old temperature photos are removed before any new page can capture one.
        clearPreviouslyCapturedImages()

        initFragments()
        loadNextFragment()
    }

    override fun onBackPressed() {
        // With only the first page on the stack, popping would leave an empty container, so the
        // activity finishes instead. Otherwise the top page is popped and the listener lowers the
        // index by one.
        if (nextQuestionFragmentIndex == 1) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // The toolbar home button goes through the same back logic, so on the first page it closes
        // the activity.
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Pairs each question group with a fragment type. NoUiAction groups are answered at once and
     * get no page. The total and the 1-based position count only groups that have a page. For
     * example, the sequence YesNo, NoUiAction, Temperature gives totalQuestions 2, with YesNo at
     * position 1 and Temperature at position 2.
     */
    private fun initFragments() {
        val questionsMappedToFragments = questionnaireManager.resolveTotalQuestions()

        val totalQuestionsSize = questionsMappedToFragments.count { it.first != QuestionType.NoUiAction }
        var currentQuestion = 1
        for (questionsToFragment in questionsMappedToFragments) {
            val args = Bundle()

            val fragment = when (questionsToFragment.first) {
                QuestionType.YesNo -> {
                    YesNoFragment().also {
                        it.registerResultReceiver(yesNoResultReceiver)
                    }
                }
                QuestionType.Temperature -> {
                    TemperatureFragment().also {
                        it.registerResultReceiver(temperatureResultReceiver)
                    }
                }
                QuestionType.MultipleSelectionListing -> {
                    MultipleSelectionListingFragment().also {
                        it.registerResultReceiver(selectedItemsReceiver)
                    }
                }
                QuestionType.Consent -> {
                    ConsentFragment().also {
                        val rp = rqst?.rp
                        // The relying party's consent map is passed only when it is non-empty,
                        // cast to Serializable so the bundle can hold it.
                        if (rp != null && rp.consentAttributesAndStringIs.size > 0) args.putSerializable("rpConsents", rp.consentAttributesAndStringIs as Serializable)
                        it.registerResultReceiver(consentResultReceiver)
                    }
                }
                QuestionType.NoUiAction -> {
                    // Saves an empty JSONObject for the group's first question and skips the
                    // fragment setup. Because of this, currentQuestion is not incremented for
                    // these groups.
                    questionnaireManager.saveIdownerInputForQuestion(questionsToFragment.second[0], JSONObject(), questionsToFragment.first)
                    continue
                }
            }

            // Every page gets its question list, the total page count and its own position in its
            // arguments bundle.
            args.putParcelableArrayList("questionsToHandle", ArrayList(questionsToFragment.second))
            args.putInt("totalQuestions", totalQuestionsSize)
            args.putInt("currentQuestion", currentQuestion++)
            fragment.arguments = args

            fragmentsList.add(fragment)
        }
    }

    private fun loadNextFragment() {
        // An index equal to the list size means every page has been answered, and the answers are
        // submitted.
        if (nextQuestionFragmentIndex < fragmentsList.size) {

            val nextFragment = fragmentsList[nextQuestionFragmentIndex]

            // Answers saved earlier are merged into the arguments before the fragment is shown, so
            // a page that is shown again can start from the previous answer.
            loadSavedDataForFragment(nextFragment)

            val fm = fragmentManager.beginTransaction()

            // Sets separate animations for forward navigation (enter from right, exit to left) and
            // for pops (enter from left, exit to right).
            fm.setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right
            )

            // Pages are added rather than replaced, so earlier pages stay under the current one
            // until it is popped.
            fm.add(
                R.id.covid_19_configurable_questionnaire_fragment_container,
                fragmentsList[nextQuestionFragmentIndex]
            )
            fm.addToBackStack(null)

            fm.commit()
        } else {
            // It's the end of questionnaire
            submitData()
        }
    }

    /**
     * Looks up the manager's saved values for this fragment. If the fragment already has
     * arguments, the saved values are merged in with putAll and overwrite keys of the same name.
     * If it has none, the saved bundle becomes its arguments. A null result leaves the arguments
     * unchanged.
     */
    private fun loadSavedDataForFragment(fragmentToLoad: Covid19QuestionnaireFragment) {
        val savedData = questionnaireManager.getSavedValuesForQuestionnaireFragment(fragmentToLoad)
        if (savedData != null) {
            val fragmentArgs = fragmentToLoad.arguments
            fragmentToLoad.arguments = fragmentArgs?.let {
                it.putAll(savedData)
                it
            } ?: savedData
        }
    }

    /**
     * getAttrDataList throws IllegalArgumentException when answers are missing. Only the exact
     * message "Missing Inputs detected" shows the error dialog. Any other message is only printed,
     * and the user stays on the current page.
     */
    private fun submitData() {
        try {
            val attrDataList = questionnaireManager.getAttrDataList()
            printAttrData(attrDataList)
            submitDataAndContinue(attrDataList)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()

            if (e.localizedMessage == "Missing Inputs detected") {
                handleMissingInputsError(questionnaireManager.getMissingIncompleteQuestions())
            }
        }
    }

    /**
     * Writes each attribute key and value to the debug log before submission.
     */
    private fun printAttrData(attrDataList: List<AttrData>) {
        Log.d(TAG, "printAttrData")
        attrDataList.forEach {
            Log.d(TAG, "${it.inputAttr.attributeKey}: ${it.attrValue}")
        }
    }

    private fun fragmentManagerBackStackChangedListener() {
        // The count of pages on the stack is the index of the next page to load.
        nextQuestionFragmentIndex = fragmentManager.backStackEntryCount
        Log.d(TAG, "fragmentManagerBackStackChangedListener: backStackEntryCount = $nextQuestionFragmentIndex")
        // Shows a back arrow when there is an earlier page to return to. On the first page it
        // shows a close icon, because back finishes the activity there.
        updateActionBarHomeIcon(if (nextQuestionFragmentIndex > 1) R.drawable.ic_arrow_back_white_24dp else R.drawable.icon_close)
    }

    private fun addActionBar() {
        // Uses the relying party's wordmark in an action bar that is inserted into its own frame
        // in the layout.
        val actionBar =
            AppActionBar(this, "", rqst.rp.wordmarkUri, AppActionBar.HomeMode.BACK)
        this.findViewById<FrameLayout>(R.id.covid_19_configurable_questionnaire_action_bar_container)
            .addView(actionBar)

        // From API 23 the status bar is given dark icons. Older versions draw a gray status bar
        // background instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.gray)
        }
    }

    private fun updateActionBarHomeIcon(@DrawableRes icon: Int) {
        // Tints the icon with R.color.tint before setting it as the up indicator. It does nothing
        // if there is no support action bar.
        supportActionBar?.setHomeAsUpIndicator(getTintedDrawable(this, icon, R.color.tint))
    }

    private fun setupDataEntryPlan(rpRequest: RPRequest) {

        //Create and set the new global data entry plan
        val newDataEntryPlan = DataEntryPlan(ArrayList())
        ((IdOwnerGlobal.getInstance())!!.dataEntryPlan) = newDataEntryPlan

        // Add the next Data Entry Step
        ((IdOwnerGlobal.getInstance())!!.dataEntryPlan!!.steps as ArrayList<DataEntryStep>).apply {

            // Get all required attrs from the RP request
            val requiredAttrs = ArrayList<DependentAttr>().apply {
                // Collects the dependent attributes of every agreement in the request. Duplicates
                // across agreements are kept.
                rpRequest.agreements
                        .forEach {
                            this.addAll(it.dependentAttrs)
                        }
            }

            // Find required steps to collect required attrs
            val requiredAndUnhandledSteps = StepSpecification.getRequiredAndUnhandledStepsFromDependentAttributes(requiredAttrs, WeakReference(this@Covid19QuestionnaireStep))

            // Add to the data entry plan
            addAll(requiredAndUnhandledSteps.requiredPrioritizedSteps)
        }
        // This step's entry: the plan may start with other steps (e.g. an ID scan)
        val plan = (IdOwnerGlobal.getInstance())!!.dataEntryPlan!!
        // The plan can contain steps before this one. The plan moves to the first step whose class
        // is this activity. For example, steps [scan, questionnaire] give index 1 and
        // moveToStepNumber(1). If this activity's step is not found, the plan just advances with
        // nextStep.
        val covidStepIdx = plan.steps.indexOfFirst { it.stepClass == Covid19QuestionnaireStep::class.java }
        if (covidStepIdx < 0) plan.nextStep() else plan.moveToStepNumber(covidStepIdx)
    }

    // region Results Receivers
    private val temperatureResultReceiver = object: TemperatureFragment.TemperatureResultReceiver {
        // One Temperature page can carry both a reading question and a photo question. Each
        // question is matched by its attribute key pattern, and if several keys match the same
        // pattern, the last one wins.
        override fun temperatureResultReady(temperature: Float, unit: CovidTemperatureUnit, imageFilePath: String?, forQuestions: List<Question>) {
            var temperatureQa: Question? = null
            var temperaturePhotoQa: Question? = null
            for (question in forQuestions) {
                if (InputAttrGeneric.covid19QuestionnaireQuestionTemperaturePattern.matcher(question.inputAttribute.attributeKey).matches()) {
                    temperatureQa = question
                } else if (InputAttrGeneric.covid19QuestionnaireQuestionTemperaturePhotoPattern.matcher(question.inputAttribute.attributeKey).matches()) {
                    temperaturePhotoQa = question
                }
            }

            // If neither pattern matched, nothing is saved and the page stays as it is.
            if (temperatureQa != null || temperaturePhotoQa != null) {

                temperatureQa?.also {
                    // The reading is saved as a Pair of value and unit. If the save fails, the
                    // error is logged and the method returns without advancing.
                    try {
                        questionnaireManager.saveIdownerInputForQuestion(
                            question = it,
                            inputValue = Pair(temperature, unit),
                            questionType = QuestionType.Temperature
                        )
                    } catch (e: IllegalArgumentException) {
                        handleResultReceiverErrors(e.localizedMessage)
                        return@temperatureResultReady
                    }
                }

                temperaturePhotoQa?.also {
                    // A missing photo path shows the missing-input dialog, and the save below is
                    // then tried with Unit as the value. Whether the page advances depends on
                    // whether that save throws.
                    if (imageFilePath == null) {
                        handleMissingInputsError(emptyList())
                    }

                    // Each of the three exception types is logged and stops the page from
                    // advancing.
                    try {
                        questionnaireManager.saveIdownerInputForQuestion(
                                question = it,
                                inputValue = imageFilePath ?: Unit,
                                questionType = QuestionType.Temperature
                        )
                    } catch (e: IllegalArgumentException) {
                        handleResultReceiverErrors(e.localizedMessage)
                        return@temperatureResultReady
                    } catch (e: NullPointerException) {
                        handleResultReceiverErrors(e.localizedMessage)
                        return@temperatureResultReady
                    } catch (e: IOException) {
                        handleResultReceiverErrors(e.localizedMessage)
                        return@temperatureResultReady
                    }
                }

                // Advances only after every matched question has been saved without an exception.
                loadNextFragment()

            } else {
                // Ignore - shouldn't reach here
                return
            }
        }
    }

    private val consentResultReceiver = object: ConsentFragment.ConsentResultReceiver {
        // The consent flag is saved together with the consent text hash as a Pair.
        // loadNextFragment is inside the try, so the page advances only if the save succeeds.
        override fun consentResult(consent: Boolean, consentTextHash: String, forQuestion: Question) {
            try {
                questionnaireManager.saveIdownerInputForQuestion(
                    question = forQuestion,
                    inputValue = Pair(consent, consentTextHash),
                    questionType = QuestionType.Consent
                )
                loadNextFragment()
            } catch (e: IllegalArgumentException) {
                handleResultReceiverErrors(e.localizedMessage)
                return@consentResult
            }
        }
    }

    private val yesNoResultReceiver = object: YesNoFragment.YesNoResultReceiver {
        // The boolean choice is saved under the YesNo type. A failed save is logged and keeps the
        // user on the page.
        override fun onSelectionComplete(selection: Boolean, forQuestion: Question) {
            try {
                questionnaireManager.saveIdownerInputForQuestion(forQuestion, selection, QuestionType.YesNo)
                loadNextFragment()
            } catch (e: IllegalArgumentException) {
                handleResultReceiverErrors(e.localizedMessage)
                return@onSelectionComplete
            }
        }
    }

    private val selectedItemsReceiver = object: MultipleSelectionListingFragment.SelectedItemsReceiver {
        // The selected item strings are saved as one list. The page advances only if the save
        // succeeds.
        override fun selectedItems(items: List<String>, forQuestion: Question) {
            try {
                questionnaireManager.saveIdownerInputForQuestion(
                        question = forQuestion,
                        inputValue = items,
                        questionType = QuestionType.MultipleSelectionListing
                )
                loadNextFragment()
            } catch (e: IllegalArgumentException) {
                handleResultReceiverErrors(e.localizedMessage)
                return@selectedItems
            }
        }
    }
    // endregion

    // region Data Entry Handler Errors
    private fun handleResultReceiverErrors(errorMessage: String?) {
        //Check type of error and log it
        Log.w(TAG, "handleResultReceiverErrors: $errorMessage")

        // A null error message is only written to the warning log and is not sent to analytics.
        errorMessage?.also {
            sendFirebaseLog("", it, rqst)
        }
    }

    private fun handleMissingInputsError(missingQuestions: List<Question>) {
        // The dialog always shows the same message and one neutral OK button, regardless of which
        // questions are listed as missing.
        val builder = AlertDialog.Builder(this)
        builder
                .setTitle(R.string.common_error)
                .setMessage(R.string.covid_19_questionnaire_validation_error_message_no_temperature)
                .setNeutralButton(R.string.common_ok, Covid19QuestionnaireStepHandleMissingInputsErrorClosure)
                .show()
    }
    // endregion

    private fun clearPreviouslyCapturedImages() {
        // Only files whose names start with the temperature capture prefix are deleted. A missing
        // storage directory or an unreadable listing skips the deletion. Each delete result is
        // logged.
        Log.d(TAG, "clearPreviouslyCapturedImages")
        // Delete previously captured images
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        storageDir?.also {
            Log.d(TAG, "clearPreviouslyCapturedImages: storage directory: ${it.absolutePath}")
            it.listFiles()?.also { files ->
                for (file in files) {
                    if (file.name.startsWith("Evident_covid_temperature_capture_")) {
                        val deleteResult = file.delete()
                        Log.d(TAG, "clearPreviouslyCapturedImages: Deleting ${file.name} = $deleteResult")
                    }
                }
            }
        }
    }

    /**
     * Does nothing when analytics is unavailable.
     */
    private fun sendFirebaseLog(eventType: String, message: String, request: RPRequest? = null) {
        IdOwnerApplication.getFirebaseAnalytics()?.also { analytics ->
            val params = Bundle()
            try {
                analytics.logEvent("CovidQuestionnaireStep", params.apply {
                    // The level and device id are added only when the signed-in user has an email.
                    // The device id is derived from the current environment name and that email.
                    app.firebaseUser?.email?.let { it ->
                        getEnvironment(this@Covid19QuestionnaireStep).also { env ->
                            getCnDeviceId(this@Covid19QuestionnaireStep, env.name, it).also { cnDeviceId ->
                                putString("level", "warn")
                                putString("deviceId", cnDeviceId)
                            }
                        }
                    }
                    // The relying party id and the request id are added only when they are
                    // present.
                    request?.rp?.id?.let { it ->
                        putString("rpId", it)
                    }
                    request?.also {
                        putString("requestId", it.id)
                    }
                    putString("message", message)
                    putString("type", eventType)
                })
            } catch (e: Exception) {
                // If building the parameters throws, a fallback event is logged. It reuses the
                // same bundle, so any keys added before the failure are still sent, with the type
                // replaced.
                analytics.logEvent("CovidQuestionnaireStep", params.apply {
                    putString("message", message)
                    putString("type", "sendFirebaseLogException-catch")
                })
            }
        }
    }
}
