/*
 * Runs as a suspending lambda on a coroutine scope. The bitmap is decoded on whatever dispatcher
 * the caller launched it with, and only the two view updates are moved onto the main dispatcher.
 */
package com.dravivia.idowner.ui.covid.questionnaire

import android.util.Log
import android.widget.ImageView
import com.dravivia.idowner.R
import com.dravivia.idowner.utils.BitmapUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the captured photo with its orientation fixed and shows it on the main thread.
 */
internal class TemperatureFragmentDisplayCapturedPhotoInlinedLetLambda1(
        private val photoPath: String,
        private val fragment: TemperatureFragment
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val bitmap = BitmapUtils.fixBitmapOrientation(photoPath)
        Log.d("TemperatureFragment", "displayCapturedPhoto: Bitmap size: ${bitmap.width}x${bitmap.height}")
        // Views may only be touched on the main thread. requireView throws if the fragment's view
        // has been destroyed by the time decoding finishes.
        withContext(Dispatchers.Main) {
            fragment.requireView().findViewById<ImageView>(R.id.covid_temperature_photo)
                    .setImageBitmap(bitmap)
            fragment.requireView().findViewById<ImageView>(R.id.covid_temperature_photo).background = null
        }
    }
}
