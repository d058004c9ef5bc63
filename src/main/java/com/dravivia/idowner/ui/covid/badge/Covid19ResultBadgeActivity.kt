/*
 * Shows a COVID-19 risk badge for the request stored in IdOwnerGlobal.selectedRequest. onCreate
 * sets up the API service and the action bar, and onResume starts polling through a
 * Covid19BadgeViewModel whose LiveData feeds two observers. The result observer either swaps in
 * one of four reused badge fragments or shows an error dialog that leads back to RootActivity. The
 * tick observer rotates the loading text. Failures are also reported as Firebase Analytics events,
 * and the loading view stays visible from the start of polling until a risk result is rendered.
 */
package com.dravivia.idowner.ui.covid.badge

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dravivia.idowner.IdOwnerApplication
import com.dravivia.idowner.IdOwnerGlobal
import com.dravivia.idowner.R
import com.dravivia.idowner.RootActivity
import com.dravivia.idowner.data.NetworkRepository
import com.dravivia.idowner.model.AttributeCovid19RiskAssessmentStatus
import com.dravivia.idowner.model.InputAttrGeneric
import com.dravivia.idowner.model.InputAttrSpecific
import com.dravivia.idowner.model.RPRequest
import com.dravivia.idowner.register.AuthUtils
import com.dravivia.idowner.task.ReportErrorAction
import com.dravivia.idowner.ui.AppActionBar
import com.dravivia.idowner.ui.ErrorDialog
import com.dravivia.idowner.ui.UI
import com.dravivia.idowner.utils.ImageUtils
import com.google.firebase.analytics.FirebaseAnalytics
import java.lang.ref.WeakReference

class Covid19ResultBadgeActivity : AppCompatActivity() {
    companion object {
        private const val TAG = "Covid19ResultBadgeAct"
    }

    /**
     * Lazy cast of the Application; it throws ClassCastException on first access if the
     * application class is not IdOwnerApplication.
     */
    private val app: IdOwnerApplication by lazy {
        application as IdOwnerApplication
    }


    //Start time
    var startTime: Long = 0

    //Badge fragments
    private val highRiskIsolationBadgeFragment =
        Covid19HighRiskIsolationBadgeFragment()
    /**
     * The four badge fragments are created once per activity instance and reused: renderBadgeView
     * sets their arguments, and replaceCurrentFragment removes all four before adding the chosen
     * one.
     */
    private val highRiskQuarantineBadgeFragment =
        Covid19HighRiskQuarantineBadgeFragment()
    private val lowRiskBadgeFragment =
        Covid19LowRiskBadgeFragment()
    private val mediumRiskBadgeFragment =
        Covid19MediumRiskBadgeFragment()


    /**
     * The content view must be set before setUpActionBar, because that method looks its views up
     * by id. initApiService runs first so that app.apiService exists before onResume dereferences
     * it with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate")
        setContentView(R.layout.covid_19_result_badge)
        initApiService()
        setUpActionBar()
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
        // Polling restarts on every resume. Without a global instance or a selected request there
        // is nothing to show, so the activity leaves through onBackPressed.
        if (IdOwnerGlobal.getInstance() != null && IdOwnerGlobal.getInstance()?.selectedRequest != null) {
            pollForCovidRequestResult(IdOwnerGlobal.getInstance()?.selectedRequest!!)
        } else {
            onBackPressed()
        }
    }

    /**
     * Shared exit path for a missing request, a failed API setup and the error dialog's OK button.
     * CLEAR_TOP clears activities above an existing RootActivity in the task, and super then
     * finishes this activity.
     */
    override fun onBackPressed() {
        Log.d(TAG, "onBackPressed")
        val intent = Intent(this, RootActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        super.onBackPressed()
    }


    /**
     * Initializes the ActionBar contained in the layout with
     * required setup.
     */
    private fun setUpActionBar() {
        // ActionBar
        findViewById<AppActionBar>(R.id.covid_19_badge_actionbar).title = ""
        // The title is blanked before the bar is installed, so the RP logo or the fallback logo is
        // what identifies the screen.
        setSupportActionBar(findViewById<AppActionBar>(R.id.covid_19_badge_actionbar))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeAsUpIndicator(
                ImageUtils.getTintedDrawable(
                    this,
                    R.drawable.icon_close,
                    R.color.tint
                )
            )
        }

        // Remove inset space between upButton and title of ActionBar
        findViewById<AppActionBar>(R.id.covid_19_badge_actionbar).setContentInsetStartWithNavigation(0)
        // 10 dp is converted to pixels for the current density, so the gap looks the same on every
        // screen.
        findViewById<AppActionBar>(R.id.covid_19_badge_actionbar).titleMarginStart =
            UI.dpToPx(10f)

        // Set RP custom Logo if possible
        IdOwnerGlobal.getInstance()?.selectedRequest?.rp?.let { rp ->
            findViewById<AppActionBar>(R.id.covid_19_badge_actionbar).loadCustomIconInActionBar(
                WeakReference(
                    this
                ), rp.wordmarkUri
            )
        } ?: findViewById<AppActionBar>(R.id.covid_19_badge_actionbar).setLogo(R.drawable.about)

        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Assigning rather than or-ing replaces any other systemUiVisibility flags, so the
            // light status bar (dark icons) is the only flag left set.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            // We cannot use light status bar in this case but at least fill the statusbar
            // so the white status bar icons are visible.
            window
                .addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // Below API 23 the icons stay white, so the bar is filled gray to keep them readable.
            window
                .statusBarColor = ContextCompat.getColor(this, R.color.gray)
        })
    }

    /**
     * Renders the appropriate badge fragment.
     */
    private fun renderBadgeView(
        assessmentResultRaw: String?,
        resultRequest: RPRequest
    ) {
        // Chooses a badge from the raw status string. For example, HighRisk with a confirmed-COVID
        // agreement valued "true" selects the isolation badge, and HighRisk without one selects
        // quarantine. A value matching none of the three, including null, hides the loading view
        // and adds no fragment.
        Log.d(TAG, "----renderBadgeView----")

        /*
             * Data Bundle to pass as arguments to the new Fragment
             */
        val dataBundle = Bundle()
        // The badge fragment receives the whole completed request under this key.
        dataBundle.putParcelable(
            "completedCovid19Request",
            resultRequest
        )

        // Hide the loading view once result is found
        hideLoadingView()

        Log.d(TAG, "Result: $assessmentResultRaw")

        // Statuses are compared as plain strings against each enum's rawValue, so matching depends
        // on exact case and spelling.
        when (assessmentResultRaw) {
            AttributeCovid19RiskAssessmentStatus.LowRisk.rawValue -> {
                lowRiskBadgeFragment.arguments = dataBundle
                replaceCurrentFragment(lowRiskBadgeFragment)
            }
            AttributeCovid19RiskAssessmentStatus.MediumRisk.rawValue -> {
                mediumRiskBadgeFragment.arguments = dataBundle
                replaceCurrentFragment(mediumRiskBadgeFragment)
            }
            AttributeCovid19RiskAssessmentStatus.HighRisk.rawValue -> {
                if (isCovidPositive(resultRequest)) {
                    highRiskIsolationBadgeFragment.arguments = dataBundle
                    replaceCurrentFragment(highRiskIsolationBadgeFragment)
                } else {
                    highRiskQuarantineBadgeFragment.arguments = dataBundle
                    replaceCurrentFragment(
                        highRiskQuarantineBadgeFragment
                    )
                }
            }
        }
    }

    /**
     * Observer that is notified of events that require you to
     * Show an alert with some status
     */
    private val requestResultObserver = object : Observer<Covid19BadgeViewModel.FetchRequestResult> {

        // Each emission is handled once. Failure cases end in a dialog whose OK button leaves the
        // activity, and success cases render a badge.
        override fun onChanged(result: Covid19BadgeViewModel.FetchRequestResult) {
            Log.d(TAG, "pollForCovidRequestResult: requestObservable")

            when (result) {
                is Covid19BadgeViewModel.FetchRequestResult.TimeOut -> {
                    // Finished polling without result
                    Log.w(
                        TAG,
                        "requestResultObserver: Operation FetchRequestResult Timed Out"
                    )
                    // A timeout means polling finished without a result. It is logged against the
                    // globally selected request, since the result carries no usable request here.
                    sendFirebaseLog("timeout","requestResultObserver: Operation FetchRequestResult Timed Out", IdOwnerGlobal.getInstance().selectedRequest)
                    val title =
                        getString(R.string.covid_19_badge_error_timeout_title)
                    val message = getString(R.string.covid_19_badge_error_timeout_message)

                    showBadgeNotAvailableAlert(title, message)
                }
                is Covid19BadgeViewModel.FetchRequestResult.Error -> {
                    Log.w(
                        TAG,
                        "requestResultObserver: Operation FetchRequestResult Unexpected Error: ${result.message}"
                    )
                    // An unexpected error shows the same timeout title and message as a timeout,
                    // so the user cannot tell the two apart.
                    sendFirebaseLog("Error","requestResultObserver: Operation FetchRequestResult Unexpected Error: ${result.message}", IdOwnerGlobal.getInstance().selectedRequest)
                    val title =
                        getString(R.string.covid_19_badge_error_timeout_title)
                    val message = getString(R.string.covid_19_badge_error_timeout_message)
                    showBadgeNotAvailableAlert(title, message)
                }
                is Covid19BadgeViewModel.FetchRequestResult.ResultDecodeError -> {
                    Log.w(
                        TAG,
                        "requestResultObserver: Attribute Value Decrypt/Decode error"
                    )
                    // A decode failure logs the request carried by the result and shows the
                    // result's own message as the dialog text.
                    sendFirebaseLog("AttributeValueError","requestResultObserver: Attribute Value Decrypt/Decode error", result.resultRequest)
                    val title =
                        getString(R.string.error_unexpected_occurred_title)
                    val message = result.message
                    showBadgeNotAvailableAlert(title, message)
                }

                // Operation was successful
                is Covid19BadgeViewModel.FetchRequestResult.LowRisk,
                is Covid19BadgeViewModel.FetchRequestResult.MediumRisk,
                is Covid19BadgeViewModel.FetchRequestResult.HighRisk -> {
                    // For the three risk results, message holds the raw status string that
                    // renderBadgeView matches against.
                    if (result.resultRequest != null) {
                        renderBadgeView(
                            result.message,
                            result.resultRequest!!
                        )
                    } else {
                        // A null request is only logged. No dialog is shown and the loading view
                        // stays visible.
                        sendFirebaseLog("UnexpectedState","Unexpected State: Result Request should not be null for Low/Medium/High risk result", result.resultRequest)
                        Log.w(
                            TAG,
                            "Unexpected State: Result Request should not be null for Low/Medium/High risk result"
                        )
                    }
                }

                else -> {
                    // Any other result subtype is logged by class name and changes nothing on
                    // screen.
                    sendFirebaseLog("InvalidState","Invalid State: Unknown FetchRequestResult: ${result::class.java.name}", result.resultRequest)

                    Log.w(
                        TAG,
                        "Unexpected State: Unknown FetchRequestResult: ${result::class.java.name}"
                    )
                }
            }
        }
    }

    /**
     * Tick 0 shows the first message and tick 1 the second. Any other value, including null, shows
     * the third, so the text settles on that message for as long as polling runs.
     */
    private val loadingMessagesTimerTicksObserver = object : Observer<Int> {
        override fun onChanged(timerTick: Int?) {
            when (timerTick) {
                0 -> {
                    setProgressMessage(getString(R.string.covid_19_badge_busy_one))
                }
                1 -> {
                    setProgressMessage(getString(R.string.covid_19_badge_busy_two))
                }
                else -> {
                    setProgressMessage(getString(R.string.covid_19_badge_busy_three))
                }
            }
        }
    }

    /**
     * Starts polling until a request result is found for the given Request.
     */
    private fun pollForCovidRequestResult(rpRequest: RPRequest) {
        // The loading view is shown before the ViewModel is fetched, so the first busy message
        // appears immediately.
        Log.d(TAG, "pollForCovidRequestResult")
        //Show Loading View
        showLoadingView()

        // app.apiService!! throws NullPointerException if initApiService failed to set the
        // service.
        val viewModelFactory =
            Covid19BadgeViewModelFactory(
                NetworkRepository.getInstance(app.apiService!!)
            )

        // The provider is scoped to this activity, so the same ViewModel instance survives
        // configuration changes and later resumes.
        val viewModel = ViewModelProvider(this, viewModelFactory)
            .get(Covid19BadgeViewModel::class.java)

        // The observers are bound to this activity's lifecycle, so they receive updates only while
        // it is at least started and are removed when it is destroyed.
        viewModel.requestResult.observe(this, requestResultObserver)
        viewModel.loadingMessageTimerTicks.observe(this, loadingMessagesTimerTicksObserver)

        startTime = System.currentTimeMillis()
        viewModel.startPollingForRequestResult(rpRequest)
    }

    /**
     * Does nothing when analytics is unavailable. Otherwise it sends a CovidBadgeError event with
     * level, type, message and, when present, the device id, rp id and request id.
     */
    private fun sendFirebaseLog(type: String, message: String, request: RPRequest? = null) {
        val mFirebaseAnalytics: FirebaseAnalytics? = IdOwnerApplication.getFirebaseAnalytics()
        if (mFirebaseAnalytics!= null) {
            val analyticsBundle = Bundle()
            // If building the bundle throws, for example while deriving the device id, the catch
            // reuses the same bundle. Any keys added before the failure stay, and only message and
            // type are overwritten.
            try {
                app.firebaseUser?.email?.let {
                    analyticsBundle.putString(
                        "deviceId", AuthUtils.getCnDeviceId(
                            this, AuthUtils.getEnvironment(this).name, it )
                    )
                }
                analyticsBundle.putString("level", "warn")
                // rpId is added only when the request, its rp and the rp id are all non-null.
                request?.rp?.id?.let { analyticsBundle.putString("rpId", request.rp!!.id) }
                request?.let { analyticsBundle.putString("requestId", request.id) }
                analyticsBundle.putString("message", message)
                analyticsBundle.putString("type", type)
                mFirebaseAnalytics.logEvent("CovidBadgeError", analyticsBundle)
            }catch(error: Exception){
                analyticsBundle.putString("message", message)
                analyticsBundle.putString("type", "sendFirebaseLogException-catch")
                mFirebaseAnalytics.logEvent("CovidBadgeError", analyticsBundle)
            }
        }
    }


    /**
     * Unlike sendFirebaseLog, the status string becomes the event name itself and only a device id
     * and a message are attached. On failure the message is prefixed to mark the catch path.
     */
    private fun sendFirebaseMonitorLog(status: String, message: String) {
        val mFirebaseAnalytics: FirebaseAnalytics? = IdOwnerApplication.getFirebaseAnalytics()
        if (mFirebaseAnalytics!= null) {
            val analyticsBundle = Bundle()
            try {

                app.firebaseUser?.email?.let {
                    analyticsBundle.putString(
                        "deviceId", AuthUtils.getCnDeviceId(
                            this, AuthUtils.getEnvironment(this).name, it )
                    )
                }
                analyticsBundle.putString("message", message)
                mFirebaseAnalytics.logEvent(status, analyticsBundle)
            }catch(error: Exception){
                analyticsBundle.putString("message", "sendFirebaseLogException-catch: $message")
                mFirebaseAnalytics.logEvent(status, analyticsBundle)
            }
        }
    }

    /**
     * Sets the new fragment which should be _on top_ of the view hierarchy.
     * Will always replace the current fragment on top of the activity's root ViewGroup.
     *
     * @param newFragment
     * the new fragment to switch to.
     */
    private fun replaceCurrentFragment(newFragment: Fragment) {
        /*
         * Always create new Transaction object, as they are not re-useable.
         * Don't add the following Fragment to backstack as it must not be accessible to user.
         */
        //Replace whatever is in the fragment_container view with this fragment.
        //and run the transaction
        supportFragmentManager.beginTransaction()
            .remove(highRiskIsolationBadgeFragment)
            .remove(highRiskQuarantineBadgeFragment)
            .remove(mediumRiskBadgeFragment)
            .remove(lowRiskBadgeFragment)
            .commitNowAllowingStateLoss()

        // The earlier removal transaction runs synchronously, so none of the four badge fragments
        // is still attached when its arguments are reused. replace then puts the new badge alone
        // in the container. commitNowAllowingStateLoss applies each change immediately without
        // throwing after state is saved. Neither transaction goes on the back stack, so Back does
        // not return to an earlier badge.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.covid_19_badge_result_fragment_container,
                newFragment
            ).commitNowAllowingStateLoss()
    }


    /**
     * Shared by the tick observer, showLoadingView and hideLoadingView.
     */
    private fun setProgressMessage(message: String) {
        findViewById<TextView>(R.id.covid_19_badge_loading_text).text = message
    }

    /**
     * Resets the text to the first busy message, so a restarted poll does not begin on a later
     * one.
     */
    private fun showLoadingView() {
        setProgressMessage(getString(R.string.covid_19_badge_busy_one))
        findViewById<LinearLayout>(R.id.covid_19_badge_loading_view).visibility = View.VISIBLE
    }

    /**
     * Clears the text as well as hiding the view.
     */
    private fun hideLoadingView() {
        setProgressMessage("")
        findViewById<LinearLayout>(R.id.covid_19_badge_loading_view).visibility = View.GONE
    }

    /**
     * Show an alert with a 'Ok' button. Will finish activity
     * when 'ok' is tapped so users is returned to the inbox view
     * and not stuck in the current fragment.
     *
     * @param title
     * Alert Title
     * @param message
     * Alert String
     */
    private fun showBadgeNotAvailableAlert(
        title: String,
        message: String
    ) {
        // The OK handler dismisses the dialog and then calls onBackPressed, which returns to
        // RootActivity and finishes this activity.
        ErrorDialog.show(
            this, title, message, getString(
                R.string.common_ok
            ), false, DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                onBackPressed()
            }
        )
    }

    /**
     * Determine if Request was a positive result.
     * Looks for an agreement whose attribute type is
     * [InputAttrSpecific.Covid19QuestionConfirmedCovidV1] or matches
     * [InputAttrGeneric.covid19QuestionnaireQuestionConfirmedCovidPattern]
     * and checks the value is '_true_'
     */
    private fun isCovidPositive(rpRequest: RPRequest?): Boolean {
        // A null request yields false. Otherwise the first agreement whose type equals the
        // specific key, or fully matches the pattern (matches() needs the whole string), and whose
        // value is exactly "true" returns true. A value of "True" or "yes" does not count.
        if (null != rpRequest) {
            rpRequest.agreements.forEach { agreement ->
                val attributeTypeMatches = agreement.attributeType == InputAttrSpecific.Covid19QuestionConfirmedCovidV1.attributeKey
                        || InputAttrGeneric.covid19QuestionnaireQuestionConfirmedCovidPattern.matcher(agreement.attributeType).matches()
                if (attributeTypeMatches && "true" == agreement.attributeValue) {
                    return true
                }
            }
        }
        return false
    }

    private fun initApiService() {
        // On failure the exception is printed and reported through ReportErrorAction. It is then
        // logged to Firebase with its localized message, or a fallback text when that is null, and
        // the activity leaves through onBackPressed.
        try {
            app.initApiService()
        } catch (t: Exception) {
            t.printStackTrace()
            ReportErrorAction.fromServiceThrowable(
                t, app
            ).execute()

            val message = t.localizedMessage

            sendFirebaseLog(
                "ApiInitialization", message
                    ?: "Unknown Error. No error details available"
            )

            onBackPressed()
        }
    }
}
