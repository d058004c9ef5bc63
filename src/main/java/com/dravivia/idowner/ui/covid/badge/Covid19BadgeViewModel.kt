/*
 * Polls the network repository for a relying-party request until its agreements resolve to Shared
 * or Dismissed, turns the outcome into a risk result and publishes it through requestResult.
 * startPollingForRequestResult launches a coroutine that first starts a 60 s message timer on the
 * main thread, then runs pollForRequestResult, then hands the request or error to
 * processRequestAndPostResult. The timer's ticks feed loadingMessageTimerTicks, and if it expires
 * first it cancels the polling coroutine and posts a TimeOut result itself. A lock keeps these two
 * paths from posting at the same time, and a Firebase trace measures the whole load.
 */
package com.dravivia.idowner.ui.covid.badge

import android.os.CountDownTimer
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravivia.idowner.IdOwnerGlobal
import com.dravivia.idowner.data.NetworkRepository
import com.dravivia.idowner.model.AttributeCovid19RiskAssessmentStatus
import com.dravivia.idowner.model.DerivedRpRequestStatus
import com.dravivia.idowner.model.InputAttrGeneric
import com.dravivia.idowner.model.InputAttrSpecific
import com.dravivia.idowner.model.RPRequest
import com.google.firebase.perf.FirebasePerformance
import java.util.concurrent.CancellationException
import java.util.concurrent.locks.ReentrantLock
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Polling runs on dispatcher, which is IO unless a caller passes another one; the timer and the
 * polling count switch to Main regardless.
 */
class Covid19BadgeViewModel constructor(
    private val networkRepository : NetworkRepository,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : ViewModel()
{
    companion object
    {
        internal const val TAG = "Covid19BadgeViewModel"
        // With 18 refetches spaced 2250 ms apart, polling waits 18 × 2250 = 40500 ms plus request
        // time before giving up, which fits inside the 60000 ms message timer.
        private const val POLLING_INTERVAL_IN_MILLIS = 2250L
        private const val MAX_POLLING_COUNT = 18
        private const val MAX_POLLING_TIME_IN_MILLS = 60000L
        private const val MESSAGE_ROTATION_TIME_IN_MILLS = 15000L
    }

    /**
     * Guards processRequestAndPostResult so the polling coroutine and the timer's onFinish do not
     * post at the same time.
     */
    private val lock = ReentrantLock()
    /**
     * One trace spans from startPollingForRequestResult to the posted result; its attributes
     * record which path ended it.
     */
    private val badgeLoadingTrace = FirebasePerformance.getInstance().newTrace("covid_badge_loading")
    private val requestResultLiveData = MutableLiveData<FetchRequestResult>()
    /**
     * Index of the current timer tick, posted from the closure's onTick; it restarts at 0 for each
     * new timer.
     */
    internal val loadingMessageTimerTicksLiveData = MutableLiveData<Int>()
    /**
     * Created and started only by Covid19BadgeViewModelStartCountDownTimerClosure2; cancelled and
     * cleared when a result is posted or the ViewModel is cleared.
     */
    internal var requestFetchingMessagesTimer: CountDownTimer? = null

    /**
     * Invoked on the main thread by postPollingCount with the number of refetches made so far,
     * starting at 0 when polling begins.
     */
    internal var pollingCountReceiver: ((Int) -> Unit)? = null

    val requestResult : LiveData<FetchRequestResult>
        get() = requestResultLiveData

    val loadingMessageTimerTicks : LiveData<Int>
        get() = loadingMessageTimerTicksLiveData

    /**
     * message holds the status rawValue for the three risk results and readable text otherwise;
     * resultRequest is non-null only for the risk results.
     */
    sealed class FetchRequestResult(val message : String, val resultRequest : RPRequest?)
    {
        class LowRisk(resultRequest: RPRequest) :
            FetchRequestResult(AttributeCovid19RiskAssessmentStatus.LowRisk.rawValue, resultRequest)
        class MediumRisk(resultRequest: RPRequest) :
            FetchRequestResult(AttributeCovid19RiskAssessmentStatus.MediumRisk.rawValue, resultRequest)
        class HighRisk(resultRequest: RPRequest) :
            FetchRequestResult(AttributeCovid19RiskAssessmentStatus.HighRisk.rawValue, resultRequest)
        class Error(errorMessage: String) :
            FetchRequestResult(errorMessage, null)
        object TimeOut :
            FetchRequestResult("Request Polling timed out.", null)
        object ResultDecodeError :
            FetchRequestResult("Could not get the covid assessment result value. Please try with a new request.", null)
    }

    internal fun registerPollingCountReceiver(receiver: (Int) -> Unit) {
        this.pollingCountReceiver = receiver
    }

    /**
     * Cancelling here stops the timer so its onFinish cannot run against a cleared ViewModel.
     */
    override fun onCleared() {
        requestFetchingMessagesTimer?.cancel()
        requestFetchingMessagesTimer = null
        super.onCleared()
    }

    fun startPollingForRequestResult(rqst: RPRequest)
    {
        badgeLoadingTrace.start()
        Log.d(TAG, "startPollingForRequestResult: ${rqst.id}")

        // A request whose agreements already resolve to Shared or Dismissed needs no polling: it
        // is classified and posted at once, and no timer is started.
        val rQstResultStatus = rqst.resolveRpRequestStatusFromAgreements()
        if(rQstResultStatus == DerivedRpRequestStatus.Shared || rQstResultStatus == DerivedRpRequestStatus.Dismissed)
        {
            badgeLoadingTrace.putAttribute("badge_result_msg","RPR already complete. Not polling")
            processRequestAndPostResult(rqst,null)
            return
        }

        // Work runs on dispatcher; startCountDownTimer and postPollingCount hop to Main inside it.
        viewModelScope.launch(dispatcher) {
            try
            {
                Log.d(TAG, "startPollingForRequestResult-viewModelCoroutineScope")

                //re-start the timers here.
                startCountDownTimer()

                val rqstResult = pollForRequestResult(rqst.id)

                // isActive is false when the timer's onFinish cancelled this job; onFinish posts
                // TimeOut itself, so only the trace is closed here.
                if(isActive) processRequestAndPostResult(rqstResult,null)
                else
                {
                    Log.d(TAG, "startPollingForRequestResult: ----Coroutine Canceled: returning----")
                    badgeLoadingTrace.putAttribute("badge_result_msg","Coroutine Canceled due to time out")
                    badgeLoadingTrace.stop()
                    return@launch
                }
            }
            catch (ce : CancellationException)
            {
                // Cancellation from onFinish's cancelChildren, or from the scope being cleared,
                // lands here, and no result is posted from this path.
                Log.d(TAG, "startPollingForRequestResult: Coroutine Cancelled: ${ce.localizedMessage}")
                badgeLoadingTrace.putAttribute("badge_result_msg","Coroutine Canceled")
                badgeLoadingTrace.stop()
                ce.printStackTrace()
            }
            catch (e : Throwable)
            {
                // Any other failure, including one from the repository, is posted as an Error that
                // carries its message.
                Log.d(TAG, "Polling coroutine exception")
                e.printStackTrace()
                processRequestAndPostResult(null,e)
            }
        }
    }

    /**
     * Fetches once, then every 2250 ms until the request is Shared or Dismissed or 18 refetches
     * have not reached that state. Example: if the 18th refetch returns Shared, the exhaustion
     * check sees the Shared status, the loop breaks and the request is returned; if it is still
     * pending or null, null is returned instead.
     */
    internal suspend fun pollForRequestResult(requestId : String) : RPRequest?
    {
        val trace = FirebasePerformance.startTrace( "covid_badge_polling_process")
        logThread("----startPollingForRequestResult----")

        var fetchCounter = 0

        //Reset the polling counter
        postPollingCount(fetchCounter)

        //Initial
        var rqstResult = networkRepository.loadRpRequestIfComplete(requestId)

        // Checks run before each wait, so a request that arrives complete on any fetch returns
        // without another delay; a null result reaches the let as null, which counts as not
        // complete.
        while (true)
        {
            //Return if we have maxed out on attempts or have it
            if(fetchCounter >= MAX_POLLING_COUNT && rqstResult?.resolveRpRequestStatusFromAgreements().let { it != DerivedRpRequestStatus.Shared && it != DerivedRpRequestStatus.Dismissed })
            {
                Log.d(TAG, ".....Polling Exhausted.....")
                trace.stop()
                return null
            }
            else if(rqstResult != null)
            {
                val rqstResultStatus = rqstResult?.resolveRpRequestStatusFromAgreements()
                if(rqstResultStatus == DerivedRpRequestStatus.Shared || rqstResultStatus == DerivedRpRequestStatus.Dismissed)
                {
                    trace.stop()
                    break
                }
            }

            delay(POLLING_INTERVAL_IN_MILLIS)

            // The count is posted before the fetch, so the receiver sees 1 while the first refetch
            // is in flight.
            fetchCounter++
            postPollingCount(fetchCounter)
            rqstResult = networkRepository.loadRpRequestIfComplete(requestId)
        }

        return rqstResult
    }

    /**
     * An error wins over any request; a null request without an error means polling ran out and
     * becomes TimeOut; a request whose agreements carry no readable status becomes
     * ResultDecodeError.
     */
    internal fun processRequestForResult(request: RPRequest?, error : Throwable? = null) : FetchRequestResult
    {
        if(error != null)
        {
            return FetchRequestResult.Error(error.localizedMessage ?: "Unknown Error. No error details available")
        }

        return when
        {
            request != null ->
            {
                // The request is handed to IdOwnerGlobal before its status is read, whatever
                // status it turns out to hold.
                IdOwnerGlobal.getInstance().updateRpRequest(request)
                val riskResult = getAssessmentResultValue(request)

                if(riskResult != null)
                {
                    when(riskResult)
                    {
                        AttributeCovid19RiskAssessmentStatus.LowRisk ->
                            FetchRequestResult.LowRisk(request)
                        AttributeCovid19RiskAssessmentStatus.MediumRisk ->
                            FetchRequestResult.MediumRisk(request)
                        AttributeCovid19RiskAssessmentStatus.HighRisk ->
                            FetchRequestResult.HighRisk(request)
                    }
                }
                else
                {
                    FetchRequestResult.ResultDecodeError
                }
            }
            else ->
            {
                FetchRequestResult.TimeOut
            }
        }
    }

    /**
     * Called from both the polling coroutine and the timer's onFinish; a caller arriving while
     * another holds the lock returns without posting or stopping the trace. postValue is used
     * because callers may be off the main thread.
     */
    internal fun processRequestAndPostResult(result : RPRequest?, error : Throwable? = null)
    {
        //If lock is already taken just return.
        if(lock.isLocked) return
        lock.lock()

        try
        {
            val rqstResult = processRequestForResult(result, error)
            badgeLoadingTrace.putAttribute("badge_result", rqstResult.javaClass.simpleName)

            if(rqstResult is FetchRequestResult.Error) badgeLoadingTrace.putAttribute("badge_result_msg","Error: ${rqstResult.message}" )

            requestResultLiveData.postValue(rqstResult)
        }
        finally
        {
            //Stop Message Loader Timer
            try
            {
                // Stopping the message timer here means no further ticks, and no onFinish, follow
                // a posted result.
                requestFetchingMessagesTimer?.cancel()
                requestFetchingMessagesTimer = null
            }
            catch (e : Exception)
            {
                e.printStackTrace()
                requestFetchingMessagesTimer = null
            }

            lock.unlock()
        }

        badgeLoadingTrace.stop()
    }

    /**
     * forEach is inline, so the return inside it exits this function: the first agreement that has
     * a value and whose type is the v1 status key or matches the questionnaire pattern decides the
     * status, and later agreements are not examined. Returns null when no agreement qualifies.
     */
    private fun getAssessmentResultValue(request : RPRequest?) : AttributeCovid19RiskAssessmentStatus?
    {
        if(request != null)
        {
            val questionMatchPattern = InputAttrGeneric.covid19QuestionnaireRiskAssessmentPattern

            request.agreements.forEach { agreement ->
                if(agreement.attributeType == InputAttrSpecific.Covid19RiskAssessmentStatusV1.getAttributeKey()
                    || questionMatchPattern.matcher(agreement.attributeType).matches())
                {
                   agreement.attributeValue?.let { return AttributeCovid19RiskAssessmentStatus.fromString(it) }
                }
            }
        }

        return null
    }


    /**
     * CountDownTimer delivers its callbacks through a Handler bound to the thread that creates it,
     * so the closure runs on Main to create and start it there.
     */
    internal suspend fun startCountDownTimer() {
        logThread("----startCountDownTimer----")
        withContext(Dispatchers.Main, Covid19BadgeViewModelStartCountDownTimerClosure2(this))
    }

    /**
     * Switches to Main so pollingCountReceiver always runs on the main thread.
     */
    internal suspend fun postPollingCount(pollingCounter: Int) {
        logThread("----postPollingCount----")
        withContext(Dispatchers.Main) {
            logThread("----from post polling count Main Context----")
            pollingCountReceiver?.invoke(pollingCounter)
        }
    }

    internal fun logThread(methodName: String) {
        val thread = Thread.currentThread()
        Log.d(TAG, "$methodName: ${thread.name}")
    }
}
