package com.dravivia.idowner.ui.covid.badge

import android.os.CountDownTimer
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.withContext

class Covid19BadgeViewModel : ViewModel() {

    val requestCompletedSharedFlow = MutableSharedFlow<CovidCredentialAuthorizationQuery?>(1)

    val loadingMessageTimerTicksLiveData = MutableLiveData<Int>()
    internal var requestFetchingMessagesTimer: CountDownTimer? = null

    internal fun processRequestAndPostResult(result: CovidCredentialAuthorizationQuery?) {
        requestFetchingMessagesTimer?.cancel()
        requestFetchingMessagesTimer = null

        requestCompletedSharedFlow.tryEmit(result)

        logThread("----from Stop Timer----")
    }

    internal fun logThread(message: String) {
        Log.d(TAG, "$message: ${Thread.currentThread().name}")
    }

    // The timer has to be created on the main thread
    private suspend fun startCountDownTimer() {
        withContext(Dispatchers.Main, Covid19BadgeViewModelStartCountDownTimerClosure2(this))
    }

    companion object {
        internal const val TAG = "Covid19BadgeViewModel"
    }
}
