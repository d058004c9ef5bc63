/*
 * Inflates a debug panel whose spinner and four seek bars write straight into the one
 * OpencvProcessingParameters object the fragment was given. After every write it hands that same
 * object to the listener. The spinner picks which stage's image to monitor, and frameProcessed
 * shows that image by posting to the ImageView's thread, so it may be called from another thread.
 * The controls are wired in onViewCreated, and frameProcessed does nothing while no view exists.
 */
package com.dravivia.android.capturesdk.ui.debug

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Spinner

import androidx.fragment.app.Fragment

import com.dravivia.android.capturesdk.R
import com.dravivia.android.capturesdk.opencv.OpencvProcessingParameters

/**
 * Shows the image of the chosen OpenCV processing stage and lets the processing parameters be changed while capturing.
 * One that the fragment manager re-creates gets default parameters and no listener, until the capture screen replaces it.
 */
class DebuggingViewFragment(
    private val opencvParams: OpencvProcessingParameters = OpencvProcessingParameters.defaultParameters(),
    private val paramsChangeListener: DebugFragmentParamsChangeListener = object : DebugFragmentParamsChangeListener {
        /**
         * The no-op default still lets every control write into opencvParams; only the
         * notification goes nowhere.
         */
        override fun opencvParameterChanged(opencvParams: OpencvProcessingParameters) {}
    }
) : Fragment() {

    interface DebugFragmentParamsChangeListener {
        fun opencvParameterChanged(opencvParams: OpencvProcessingParameters)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.debugging_view_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter and onItemSelected both use MONITOR_STAGES, so a spinner position is always
        // an index into that array.
        view.findViewById<Spinner>(R.id.debugging_view_monitor).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, MONITOR_STAGES)
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                // A Spinner also reports its initial selection once laid out, so position 0,
                // "none", is written and sent each time the view is created.
                override fun onItemSelected(parent: AdapterView<*>, v: View?, position: Int, id: Long) {
                    opencvParams.setDebugMonitor(MONITOR_STAGES[position])
                    paramsChangeListener.opencvParameterChanged(opencvParams)
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }
        }
        // Each bar starts at the current parameter value and runs from 0 to its maximum; both
        // dilate bars share DILATE_MAX.
        setupSeekBar(view, R.id.debugging_view_blur, OpencvProcessingParameters.BLUR_MAX, opencvParams.blur) {
            opencvParams.blur = it
        }
        setupSeekBar(view, R.id.debugging_view_dilate_threshold, OpencvProcessingParameters.DILATE_MAX, opencvParams.dilateThreshold) {
            opencvParams.dilateThreshold = it
        }
        setupSeekBar(view, R.id.debugging_view_canny_low, OpencvProcessingParameters.CANNY_LOW_MAX, opencvParams.cannyLow) {
            opencvParams.cannyLow = it
        }
        setupSeekBar(view, R.id.debugging_view_dilate_canny, OpencvProcessingParameters.DILATE_MAX, opencvParams.dilateCanny) {
            opencvParams.dilateCanny = it
        }
    }

    // Max is set before progress because SeekBar clamps progress to the current max, which is 100
    // by default. The listener is attached last, so setting the initial value is not reported.
    private fun setupSeekBar(view: View, id: Int, max: Int, value: Int, update: (Int) -> Unit) {
        view.findViewById<SeekBar>(id).apply {
            this.max = max
            progress = value
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // This runs for user drags and programmatic changes alike, since fromUser is
                // ignored. update stores the value, then the whole parameter object goes to the
                // listener.
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    update(progress)
                    paramsChangeListener.opencvParameterChanged(opencvParams)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }
    }

    /**
     * Called from the processing thread with the image of the chosen stage (null when the stage is "none").
     */
    fun frameProcessed(bitmap: Bitmap?) {
        // The view is null before onCreateView and after the view is destroyed; the frame is
        // dropped then.
        val imageView = view?.findViewById<ImageView>(R.id.debugging_view_image) ?: return
        // The image is set inside post because frames arrive off the UI thread; a null bitmap
        // clears the image.
        imageView.post { imageView.setImageBitmap(bitmap) }
    }

    companion object {
        /**
         * These names are passed verbatim to setDebugMonitor; index 0, "none", means no stage
         * image.
         */
        private val MONITOR_STAGES = arrayOf("none", "original", "blur", "threshold", "canny", "contours", "rects")
    }
}
