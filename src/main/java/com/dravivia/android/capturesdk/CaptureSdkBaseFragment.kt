package com.dravivia.android.capturesdk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dravivia.android.capturesdk.model.EidResultImageFilePaths

abstract class CaptureSdkBaseFragment : Fragment() {

    /*
    Overriding the methods to enable the options menu.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
    }
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action, menu)
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.eid_capture_sdk_menu_action_next) {
            handleMenuActionNext()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
    abstract fun handleMenuActionNext();

    /*
    Utility to implement toggling full screen.
     */
    protected fun setupWindowFullscreen() {
        activity?.let { fragmentActivity ->
            val appCompatActivity = fragmentActivity as AppCompatActivity
            appCompatActivity.supportActionBar?.hide()
            @Suppress("DEPRECATION")
            appCompatActivity.window.decorView.systemUiVisibility = (
                    // swiping an edge shows the system bars only temporarily
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    // lay out content behind the system bars
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    // hide nav bar
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    // hide status bar
                            or View.SYSTEM_UI_FLAG_FULLSCREEN)
        }
    }

    /*
Utility to reset full screen toggle.
 */
    protected fun resetWindowFullScreen() {
        activity?.let { fragmentActivity ->
            val appCompatActivity = fragmentActivity as AppCompatActivity
            appCompatActivity.supportActionBar?.show()
            appCompatActivity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }
    }

    /*
Utility to return the capture results to the calling activity.
 */
    internal fun returnResults(eidResultImageFilePaths: EidResultImageFilePaths,
                               captureParams : CaptureParameters, uiConfig : CaptureSdkUiConfiguration
    ) {
        // Return the capture images as activity result
        val intent = Intent()
        intent.putExtra("eid_result_images", eidResultImageFilePaths)
        intent.putExtra("eid_capture_parameter", captureParams)
        intent.putExtra("eid_capture_ui_configuration", uiConfig)
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }
}
