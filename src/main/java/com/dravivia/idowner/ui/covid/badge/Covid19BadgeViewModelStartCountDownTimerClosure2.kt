/*
 * Builds and starts the ViewModel's loading-message timer; startCountDownTimer runs it on the main
 * thread through withContext. Any earlier timer is cancelled first, then a 60 s timer ticking
 * every 15 s posts a rising tick index to loadingMessageTimerTicksLiveData. On expiry it cancels
 * the child coroutines of the ViewModel scope, which stops polling, and posts a null request,
 * which processRequestForResult turns into TimeOut.
 */
package com.dravivia.idowner.ui.covid.badge

import android.os.CountDownTimer
import android.util.Log
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelChildren
import java.util.concurrent.CancellationException

internal class Covid19BadgeViewModelStartCountDownTimerClosure2(
    private val viewModel: Covid19BadgeViewModel
) : suspend (CoroutineScope) -> CountDownTimer? {

    override suspend fun invoke(scope: CoroutineScope): CountDownTimer? {
        viewModel.logThread("----from Timer Main Context----")

        viewModel.requestFetchingMessagesTimer?.cancel()
        viewModel.requestFetchingMessagesTimer = null

        // Captured by the timer object, so each new timer posts 0 on its first tick and counts up
        // from there.
        var timerTicks = 0

        viewModel.requestFetchingMessagesTimer = object : CountDownTimer(60000, 15000) {
            override fun onTick(millisUntilFinished: Long) {
                Log.d(Covid19BadgeViewModel.TAG, "Timer onTick: Seconds until finished: ${millisUntilFinished / 1000}")
                viewModel.loadingMessageTimerTicksLiveData.postValue(timerTicks)
                timerTicks++
            }

            override fun onFinish() {
                Log.d(Covid19BadgeViewModel.TAG, "onFinish: .....Time Expired.....")
                // Cancel the scope's child coroutines to clean them up on timeout.
                viewModel.viewModelScope.coroutineContext.cancelChildren(CancellationException("RequestFetchingMessagesTimer timed out!"))
                // Send null to represent timeout.
                viewModel.processRequestAndPostResult(null)
            }
        }
        return viewModel.requestFetchingMessagesTimer?.start()
    }
}
