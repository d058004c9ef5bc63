/*
 * Measures frame rate from repeated measure() calls, each marking one frame, and every STEP frames
 * turns the elapsed OpenCV tick count into a formatted frames-per-second string that
 * getFpsString() returns.
 */
package com.dravivia.android.capturesdk.ui.debug

import android.graphics.Color
import android.graphics.Paint
import java.text.DecimalFormat
import org.opencv.core.Core

class FpsMeter {

    private var framesCounter = 0
    private var width = 0
    private var height = 0
    private var fpsString: String? = null

    private var lastFrameTime = 0L
    private var sampleFrequency = 0.0

    private var isInitialized = false
    private var paint: Paint? = null

    companion object {
        private const val STEP = 20
        private val FPS_FORMAT = DecimalFormat("0.00")
    }

    private fun init() {
        framesCounter = 0
        sampleFrequency = Core.getTickFrequency()
        lastFrameTime = Core.getTickCount()
        fpsString = ""

        paint = Paint()
        paint!!.color = Color.BLUE
        paint!!.textSize = 20F
    }

    /**
     * The first call only sets the tick baseline and does not count as a frame, so getFpsString()
     * gives null before any call and an empty string until 20 more calls arrive.
     */
    fun measure() {
        if (!isInitialized) {
            init()
            isInitialized = true
        } else {
            framesCounter++
            if (framesCounter % STEP == 0) {
                val time = Core.getTickCount()
                // Frames per second is 20 frames times ticks per second over ticks elapsed; e.g.
                // 20 frames over 500,000,000 ticks at 1,000,000,000 ticks per second gives 40.00.
                val frameFrequency = STEP * sampleFrequency / (time - lastFrameTime)
                lastFrameTime = time
                fpsString = FPS_FORMAT.format(frameFrequency) + " FPS"

                if (width != 0 && height != 0) {
                    fpsString += "@${width}x${height}"
                }
            }
        }
    }

    fun getFpsString(): String? {
        return fpsString
    }
}
