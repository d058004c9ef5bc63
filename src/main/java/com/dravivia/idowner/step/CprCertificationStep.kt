/*
 * Shows a step where the user supplies a CPR certification by scanning a QR code, typing it in, or
 * photographing it. Activities started for a result are launched through the Intents helpers,
 * which get intentActionMap and the action to run on return; onActivityResult later looks that
 * action up by request code and runs it only on RESULT_OK. The photo path checks permissions,
 * creates a MediaStore row, launches the camera and, on return, base64-encodes the image. The QR
 * and photo paths end in submit, which sends one AttrData and moves to the next step. A denied
 * permission ends the step.
 */
package com.dravivia.idowner.step

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravivia.idowner.IdOwnerGlobal
import com.dravivia.idowner.R
import com.dravivia.idowner.adapters.CprInputMethodsAdapter
import com.dravivia.idowner.model.AttrData
import com.dravivia.idowner.model.CprInputMethod
import com.dravivia.idowner.model.InputAttrSpecific
import com.dravivia.idowner.task.ReportErrorAction
import com.dravivia.idowner.ui.AppActionBar
import com.dravivia.idowner.ui.Intents
import com.dravivia.idowner.ui.NegativeButton
import com.dravivia.idowner.utils.LocaleUtils
import com.dravivia.logging.SecureLogger
import com.dravivia.logging.SecureLogger.Message.StepAction
import java.util.LinkedHashMap
import javax.inject.Inject

class CprCertificationStep : InputStepBaseActivity() {

    @Inject
    @JvmField
    var logger: SecureLogger? = null

    // Actions to run when an activity started for a result returns, keyed by request code
    internal var intentActionMap: MutableMap<Short, Intents.IntentAction> = LinkedHashMap()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the first logger call just below.
        IdOwnerGlobal.getInstance().makeLogInjector(javaClass).inject(this)
        setContentView(R.layout.cpr_certification_step)

        logger!!.d(StepAction.CREATE)

        val appActionBar = AppActionBar(this, "", this.rqst.rp.wordmarkUri, AppActionBar.HomeMode.BACK)
        findViewById<LinearLayout>(R.id.cpr_certification_step_toolbar_container).addView(appActionBar)

        // The plan's step number and step count are passed to the format string in that order.
        val stepCountLabel = String.format(
                LocaleUtils.getCurrentLocale(this),
                getString(R.string.step_base_number_of),
                this.plan.stepNumberForLabel,
                this.plan.stepCount)
        val stepsCountLabelTextView = findViewById<TextView>(R.id.cpr_certification_step_count_label)
        stepsCountLabelTextView.text = stepCountLabel

        // Runs after setContentView because it looks up the RecyclerView in the inflated layout.
        setupInputMethodsList()

        val snoozeState = findViewById<NegativeButton>(R.id.cpr_certification_step_action_do_it_later)
        // Leaves the step without submitting anything.
        snoozeState.setOnClickListener { finish() }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            // The Int request code is narrowed to Short to match the map keys, so values beyond
            // the Short range wrap: 70000 becomes 4464.
            val action = this.intentActionMap[requestCode.toShort()]
            if (action != null) {
                action.perform(data)
            } else {
                logger!!.e(arrayOf(SecureLogger.Event.FAILED, SecureLogger.Event.NO_VALUE))
            }
        } else {
            // Any non-OK result, such as a cancelled camera or scanner, is only logged; the stored
            // action is not run.
            logger!!.e(SecureLogger.Event.FAILED)
        }
    }

    /**
     * On Android 10 and later only the camera permission is checked, because storage is treated as
     * granted.
     */
    fun takePicture() {
        val cameraPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        // Since Android 10 a MediaStore insert needs no storage permission, and from Android 13 on it can no longer be granted.
        val externalStorePermissionCheck = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) PackageManager.PERMISSION_GRANTED
                else ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        val values = ContentValues()
        values.put(MediaStore.Images.Media.TITLE, getString(R.string.cpr_certification_picture_file_title))
        values.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.cpr_certification_picture_file_description))

        val imageUri: Uri?

        if (cameraPermissionCheck == PackageManager.PERMISSION_GRANTED && externalStorePermissionCheck == PackageManager.PERMISSION_GRANTED) {
            // insert may return null; that nullable uri is captured by the callback below and read
            // back when the camera returns.
            imageUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            Intents.takePicture(this, this.intentActionMap, imageUri, object : Intents.IntentAction {
                override fun perform(data: Intent?) {
                    // Any failure while reading or encoding the image is logged with the exception
                    // and reported, and submit is not reached.
                    try {
                        val b64EncodedImageData = Intents.obtainBase64EncodedBitmapOnResult(this@CprCertificationStep.getContentResolver(), imageUri)
                        val attrData = AttrData.makeDocument(InputAttrSpecific.CPR_INPUT, listOf(b64EncodedImageData))
                        submit(attrData)
                    } catch (exception: Exception) {
                        logger!!.e(arrayOf(StepAction.TAKE_PICTURE, SecureLogger.Event.FAILED), SecureLogger.Attribute(exception))
                        ReportErrorAction.fromServiceThrowable(exception, app).execute()
                    }

                }
            })
        } else {
            // Asks for both permissions even on Android 10 and later; the answer comes back in
            // onRequestPermissionsResult under CAMERA_PERMISSION.
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), CAMERA_PERMISSION)
        }
    }

    /**
     * Null data is ignored silently; otherwise one attribute is submitted and only then does the
     * flow continue to the next step.
     */
    fun submit(data: AttrData?) {
        if (data != null) {
            submitData(this.logger, listOf(data))
            continueButtonClicked()
        }
    }

    /**
     * Finishing here removes this step from the back stack, so the text-input screen replaces it
     * rather than sitting on top of it.
     */
    fun getCprText() {
        val inputTextCertification = Intent(this, CprCertificationStepTextInput::class.java)
        startActivity(inputTextCertification)
        finish()
    }

    private fun setupInputMethodsList() {

        val qrCodeInputMethod = CprInputMethod(getString(R.string.cpr_certification_label_qr_code), R.drawable.ic_qrcode_scan)
        val typeCertInputMethod = CprInputMethod(getString(R.string.cpr_certification_label_type_cert), R.drawable.ic_mode_edit_black_24px)
        val captureCertInputMethod = CprInputMethod(getString(R.string.cpr_certification_label_capture_cert), R.drawable.ic_photo_camera_black_24px)

        // Order of this list is the order shown to the user.
        val inputMethodsList: List<CprInputMethod> = listOf(qrCodeInputMethod, typeCertInputMethod, captureCertInputMethod)

        // The click handler picks the action by the item's icon resource, not by position or
        // label, so changing an icon above means changing the matching branch too; an unmatched
        // icon does nothing.
        val cprListMethodsAdapter = CprInputMethodsAdapter(inputMethodsList,
                { _: View, inputMethod: CprInputMethod, _: Int ->
                    when (inputMethod.icon) {
                        R.drawable.ic_mode_edit_black_24px -> getCprText()
                        R.drawable.ic_photo_camera_black_24px -> takePicture()
                        R.drawable.ic_qrcode_scan -> {
                            Intents.getQRCode(this@CprCertificationStep, intentActionMap, object : Intents.IntentAction {
                                override fun perform(data: Intent?) {
                                    // The scanner's result intent is turned into QR data and
                                    // submitted as a QR-code attribute.
                                    val qrData = Intents.obtainQRCodeData(data)
                                    val attrData = AttrData.makeQRCode(InputAttrSpecific.CPR_INPUT, qrData)
                                    submit(attrData)
                                }
                            })
                        }
                    }
                })

        val listStepsMethods = findViewById<RecyclerView>(R.id.cpr_certification_step_input_methods_list)
        listStepsMethods.layoutManager = LinearLayoutManager(this)

        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable = this.getDrawable(R.drawable.divider_app_background_color)
        // Falls back to the default divider if the drawable cannot be resolved.
        if (drawable != null) dividerItemDecoration.setDrawable(drawable)
        findViewById<RecyclerView>(R.id.cpr_certification_step_input_methods_list).addItemDecoration(dividerItemDecoration)

        findViewById<RecyclerView>(R.id.cpr_certification_step_input_methods_list).adapter = cprListMethodsAdapter
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            CAMERA_PERMISSION -> {
                // Every result must be granted, except that WRITE_EXTERNAL_STORAGE on Android 10
                // and later is accepted even when denied. For example, [CAMERA, WRITE] with
                // results [GRANTED, DENIED] on Android 13 passes and retries takePicture, which
                // then skips the storage check. An empty result array, as from an interrupted
                // request, finishes the step.
                if (grantResults.size > 0 && grantResults.indices.all { grantResults[it] == PackageManager.PERMISSION_GRANTED ||
                                (permissions[it] == Manifest.permission.WRITE_EXTERNAL_STORAGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) }) {
                    takePicture()
                } else {
                    finish()
                }
            }
            WRITE_EXTERNAL_STORAGE -> {
                // Only the first result is checked for this code.
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture()
                } else {
                    finish()
                }
            }
        }
    }

    companion object {
        private const val CAMERA_PERMISSION = 17
        private const val WRITE_EXTERNAL_STORAGE = 18
    }
}
