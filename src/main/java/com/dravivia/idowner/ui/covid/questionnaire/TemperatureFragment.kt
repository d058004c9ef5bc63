/*
 * Runs one screen of the COVID questionnaire where the user sets a body temperature on a seek bar
 * in Celsius or Fahrenheit and, when a question asks for it, attaches a camera photo. The radio
 * buttons pick the unit, and that unit sets the seek bar's range and default. The seek bar writes
 * the value into a label, and the label text is what is parsed back as the selected temperature.
 * Photo capture goes through a permission check, a temp file shared with the camera app through
 * FileProvider, and onActivityResult, which scales the image or rolls back to the previous path.
 * The continue button hands the temperature, unit and photo path to the registered
 * TemperatureResultReceiver.
 */
package com.dravivia.idowner.ui.covid.questionnaire

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.dravivia.idowner.R
import com.dravivia.idowner.model.AttrData.CovidTemperatureUnit
import com.dravivia.idowner.model.AttrData.CovidTemperatureUnit.Celsius
import com.dravivia.idowner.model.AttrData.CovidTemperatureUnit.Fahrenheit
import com.dravivia.idowner.model.InputAttr
import com.dravivia.idowner.model.InputAttrGeneric
import com.dravivia.idowner.utils.BitmapUtils
import com.dravivia.idowner.utils.ImageUtils
import java.io.File
import java.io.IOException
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Fragment to enter COVID temperature for COVID questionnaire
 */
class TemperatureFragment : Covid19QuestionnaireFragment() {

    /**
     * Set only through registerResultReceiver; while null, saveUserInputs builds the result but
     * delivers it nowhere.
     */
    private var resultReceiver: TemperatureResultReceiver? = null
    // The path of the image file for image capture
    private var photoImagePath: String? = null
    // The image path in use before the current capture was started
    private var previousPhotoImagePath: String? = null

    companion object {

        private const val TAG = "TemperatureFragment"

        /**
         * Argument keys read by loadPreviousUserSelections: a float temperature, a serialized
         * CovidTemperatureUnit and a photo path string.
         */
        const val SELECTED_TEMPERATURE = "selectedTemperature"
        const val SELECTED_TEMPERATURE_UNIT = "selectedUnit"
        const val SELECTED_TEMPERATURE_PHOTO = "temperaturePhoto"

        /**
         * Largest width or height, in pixels, that a captured photo keeps after
         * scaleAndReSaveCapturedImage.
         */
        private const val MAX_TEMPERATURE_PHOTO_DIMENSION = 1024f
        /**
         * Request codes that route the camera result and the permission result back to the
         * matching handlers below.
         */
        private const val CAPTURE_REQUEST = 121
        private const val PERMISSION_REQUEST = 441

        /**
         * One seek bar progress unit equals 0.1 degree in either scale, so progress counts tenths
         * above seekBarMin.
         */
        private const val TEMPERATURE_SLIDER_STEP = 0.1f
        private const val FAHRENHEIT_DEFAULT = 98.6f

        /**
         * Worked values: 109 F gives 42.8 C and 90 F gives 32.2 C, so the Celsius range covers the
         * same span as the Fahrenheit slider.
         */
        val CELSIUS_MAX = getCelsiusFromFahrenheit(109f)
        val CELSIUS_MIN: Float = getCelsiusFromFahrenheit(90f)
        /**
         * 98.6 F converts to exactly 37.0 C.
         */
        private val CELSIUS_DEFAULT = getCelsiusFromFahrenheit(FAHRENHEIT_DEFAULT)

        // Capture metadata
        const val CAPTURE_PHOTO_PREFIX = "Evident_covid_temperature_capture_"
        private const val PHOTO_EXTENSION = ".jpg"
        /**
         * FileProvider.getUriForFile fails unless a provider with this authority is set up to
         * cover the capture file's directory.
         */
        private const val CAPTURE_FILE_PROVIDER = "com.dravivia.idowner.fileprovider"

        /**
         * Converts and rounds to one decimal by formatting with Locale.US, so the text always uses
         * a dot and toFloat can parse it; for example, 100 F gives 37.777… and is returned as
         * 37.8.
         */
        fun getCelsiusFromFahrenheit(fahrenheit: Float): Float {
            Log.d(TAG, "getCelsiusFromFahrenheit: fahrenheit=$fahrenheit")

            return (String.format(Locale.US, "%.1f", ((fahrenheit - 32) * 5 / 9))).toFloat()
        }
    }

    /**
     * Interface to notify when temperature capture is complete
     */
    interface TemperatureResultReceiver :
        ResultReceiver {

        /**
         * Receives the final answer. The path is null when no photo was taken, and forQuestions is
         * the list passed to saveUserInputs.
         */
        fun temperatureResultReady(
            temperature: Float,
            unit: CovidTemperatureUnit,
            imageFilePath: String?,
            forQuestions: List<Covid19QuestionnaireManager.Question>
        )
    }

    /**
     * Evaluated once, on first use, and true only if some handled question's attribute key matches
     * the temperature photo pattern; when handledQuestions returns null, the comparison with true
     * gives false.
     */
    private val doesRequirePhotoCapture: Boolean by lazy {
        super.handledQuestions()?.any {
            InputAttrGeneric.covid19QuestionnaireQuestionTemperaturePhotoPattern.matcher(
                it.inputAttribute.attributeKey
            ).matches()
        } == true
    }

    /**
     * Reads the checked radio button on every access, so it follows unit changes but needs the
     * view to exist. The Fahrenheit floor of 90 matches the unconverted value behind CELSIUS_MIN.
     */
    private val seekBarMin: Float
        get() = when (getSelectedTemperatureUnit()) {
            Celsius -> CELSIUS_MIN
            else -> 90f
        }

    /**
     * Temperature the seek bar jumps to whenever its range is set up: 37.0 C or 98.6 F.
     */
    private val seekBarDefaultProgress: Float
        get() = when (getSelectedTemperatureUnit()) {
            Celsius -> CELSIUS_DEFAULT
            else -> FAHRENHEIT_DEFAULT
        }

    /**
     * One listener shared by both radio buttons. Every call rebuilds the seek bar for the newly
     * checked unit.
     */
    private val temperatureUnitChangedListener =
        CompoundButton.OnCheckedChangeListener { _, _ ->
            handleTemperatureUnitChange()
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.covid_temperature_fragment, container, false)
    }

    /**
     * initUi runs here because it needs both the inflated view and the activity, which the tinted
     * camera drawable and the alerts use.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initUi()
    }

    // Receive image capture result
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "onActivityResult: ")
        // On success, the camera has already written the full-size image to photoImagePath; it is
        // shrunk and overwritten before it is shown.
        if (requestCode == CAPTURE_REQUEST && resultCode == Activity.RESULT_OK) {
            Log.d(TAG, "image capture success")
            scaleAndReSaveCapturedImage()
            displayCapturedPhoto()
            enableContinueButtonIfNeeded()
        } else if (requestCode == CAPTURE_REQUEST) {
            // A cancelled or failed capture leaves the empty temp file made by createCaptureFile.
            // It is deleted, and the path saved before the capture is restored, so an earlier
            // photo still counts.
            photoImagePath?.let { File(it).delete() }
            photoImagePath = previousPhotoImagePath
            enableContinueButtonIfNeeded()
        }
    }

    // Receive camera capture permissions.
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == PERMISSION_REQUEST) {
            // Only CAMERA is requested, so the first grant result decides; a grant resumes the
            // capture that canTakePhotos interrupted.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto()
            } else {
                // User did not grant access. Show alert.
                if (activity != null) {
                    showCameraAccessAlerts(getString(R.string.id_scanner_subtitle_error_camera_access))
                }
            }
        }
    }

    override fun registerResultReceiver(resultReceiver: ResultReceiver) {
        // Rejects any receiver that cannot take a temperature result, by throwing
        // IllegalArgumentException before storing it.
        if (resultReceiver !is TemperatureResultReceiver) {
            throw IllegalArgumentException(
                "resultReceiver for ${this.javaClass.simpleName} " +
                        "must be of type ${TemperatureResultReceiver::class.java.simpleName}"
            )
        }

        this.resultReceiver = resultReceiver
    }

    override fun saveUserInputs(questionsToHandle: ArrayList<Covid19QuestionnaireManager.Question>) {
        val selectedTemperature = getSelectedTemperature()
        val selectedTemperatureUnit = getSelectedTemperatureUnit()

        // The label could not be parsed, so no result is delivered and the screen stays as it is.
        if (selectedTemperature == null) {
            Log.d(TAG, "saveUserInputs: Selected temperature cannot be null")
            return
        }

        resultReceiver?.temperatureResultReady(
            selectedTemperature,
            selectedTemperatureUnit,
            photoImagePath,
            questionsToHandle
        )
    }

    /**
     * Initialize UI and setup listeners
     */
    private fun initUi() {
        // With no handled questions the screen is left unconfigured: no texts, no listeners and no
        // seek bar setup.
        val questionsToHandle = super.handledQuestions() ?: return

        super.setQuestionNumberText(requireView().findViewById(R.id.covid_temperature_question_number))

        getTemperatureQuestion()?.let { question ->
            super.setQuestionAndSubtitle(
                requireView().findViewById(R.id.covid_temperature_question),
                requireView().findViewById(R.id.covid_temperature_question_subtitle),
                question
            )
        }

        requireView().findViewById<View>(R.id.covid_temperature_action_continue).setOnClickListener {
            saveUserInputs(questionsToHandle)
        }

        // Configures the seek bar for the unit checked in the layout before the radio listeners
        // exist. Otherwise the label and range would stay unset until the user switched units.
        handleTemperatureUnitChange()

        requireView().findViewById<RadioButton>(R.id.covid_temperature_fahrenheit)
            .setOnCheckedChangeListener(temperatureUnitChangedListener)

        requireView().findViewById<RadioButton>(R.id.covid_temperature_celsius)
            .setOnCheckedChangeListener(temperatureUnitChangedListener)

        requireView().findViewById<TextView>(R.id.covid_temperature_action_plus)
            .setOnClickListener {
                actionIncreaseTemperatureByStep()
            }

        requireView().findViewById<TextView>(R.id.covid_temperature_action_minus)
            .setOnClickListener {
                actionDecreaseTemperatureByStep()
            }

        // The photo row appears only when some handled question asks for a temperature photo;
        // tapping it starts the permission and capture flow.
        if (doesRequirePhotoCapture) {
            requireView().findViewById<LinearLayout>(R.id.covid_temperature_photo_container)
                .visibility = View.VISIBLE
            val photoDrawable = ImageUtils.getTintedDrawable(activity, R.drawable.ic_photo_camera_black_24px, R.color.covid_questions_tint)
            requireView().findViewById<ImageView>(R.id.covid_temperature_photo).setImageDrawable(photoDrawable)
            requireView().findViewById<LinearLayout>(R.id.covid_temperature_photo_container)
                .setOnClickListener {
                    handleImageCapture()
                }
        } else {
            requireView().findViewById<LinearLayout>(R.id.covid_temperature_photo_container)
                .visibility = View.GONE
        }

        // Runs after the radio listeners are attached, so restoring the unit also rebuilds the
        // seek bar for it. The continue check comes last so it sees the restored values.
        loadPreviousUserSelections()
        enableContinueButtonIfNeeded()
    }

    /**
     * Load and display previous user input selections
     */
    private fun loadPreviousUserSelections() {
        Log.d(TAG, "loadPreviousUserSelections")

        // Runs only when the fragment has arguments; the -1 default marks a temperature that was
        // never saved.
        super.getArguments()?.let { bundle ->

            val temperature: Float = bundle.getFloat(
                SELECTED_TEMPERATURE,
                -1f
            )
            val unit: CovidTemperatureUnit? =
                bundle.getSerializable(SELECTED_TEMPERATURE_UNIT) as CovidTemperatureUnit?
            val temperaturePhotoPath: String? = bundle.getString(SELECTED_TEMPERATURE_PHOTO, null)

            Log.d(TAG, "loadPreviousUserSelections: temperature: $temperature")
            Log.d(TAG, "loadPreviousUserSelections: unit: $unit")
            Log.d(TAG, "loadPreviousUserSelections: photoPath: $temperaturePhotoPath")

            if (temperature != -1f && unit != null) {
                // The order matters: checking the unit first fires the listener, which resets the
                // range and progress to that unit's default. The stored value is applied only
                // afterwards, measured from the new unit's minimum. For example, 38.5 C gives
                // (38.5 − 32.2) / 0.1 = 63.
                when (unit) {
                    Celsius -> requireView().findViewById<RadioButton>(R.id.covid_temperature_celsius).isChecked =
                        true
                    else -> requireView().findViewById<RadioButton>(R.id.covid_temperature_fahrenheit).isChecked =
                        true
                }

                requireView().findViewById<SeekBar>(R.id.covid_temperature_seek_bar).progress =
                    computeSeekBarProgressForValue(temperature)
            }

            // The photo path is restored even without a saved temperature; a null path only logs a
            // warning in displayCapturedPhoto.
            photoImagePath = temperaturePhotoPath
            displayCapturedPhoto()
        }
    }

    /**
     * Handle temperature unit/scale change
     *
     * Eg: Celsius/Fahrenheit
     */
    private fun handleTemperatureUnitChange() {
        // Each change resets the slider to the new unit's default instead of converting the
        // current value.
        setupTemperatureSeekBar()
        updateTemperatureUnitLabel()
    }

    /**
     * Setup listeners and configure the temperature seek bar based on selected temperature unit
     */
    private fun setupTemperatureSeekBar() {
        // A new listener replaces the old one on every unit change. It reads seekBarMin at each
        // event, so the label always uses the current unit's floor.
        requireView().findViewById<SeekBar>(R.id.covid_temperature_seek_bar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // Progress is also set in code by the plus/minus buttons and by restoring
                    // values, and each of these updates the label the same way. For example,
                    // Fahrenheit progress 86 gives 90 + 8.6 = 98.6.
                    val currentTemperature =
                        seekBarMin + (progress * TEMPERATURE_SLIDER_STEP)
                    requireView().findViewById<TextView>(R.id.covid_temperature_label_temperature)
                        .text =
                        String.format("%.1f", currentTemperature)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            })

        updateSeekBarForTemperatureUnit()
    }

    /**
     * Configure the temperature seek bar based on selected temperature unit
     */
    private fun updateSeekBarForTemperatureUnit() {
        val selectedTemperatureUnit = getSelectedTemperatureUnit()

        requireView().findViewById<SeekBar>(R.id.covid_temperature_seek_bar).apply {
            when (selectedTemperatureUnit) {
                // Celsius range is (42.8 − 32.2) / 0.1 = 106 steps; Fahrenheit is (109 − 90) / 0.1
                // = 190 steps. The result is rounded because float division can land just below a
                // whole number.
                Celsius ->
                    max =
                        ((CELSIUS_MAX - seekBarMin) / TEMPERATURE_SLIDER_STEP).roundToInt()

                else ->
                    max =
                        ((109f - seekBarMin) / TEMPERATURE_SLIDER_STEP).roundToInt()
            }

            // Resets progress to 48 steps for Celsius or 86 steps for Fahrenheit, which also
            // writes the default into the label.
            progress = computeSeekBarProgressForValue(seekBarDefaultProgress)
        }
    }

    /**
     * Update the seek bar title label based on the selected temperature unit
     */
    private fun updateTemperatureUnitLabel() {
        val selectedTemperatureUnit = getSelectedTemperatureUnit()

        when (selectedTemperatureUnit) {
            Celsius -> requireView().findViewById<TextView>(R.id.covid_temperature_label_unit).text =
                getString(R.string.covid_19_temperature_celsius)

            else -> requireView().findViewById<TextView>(R.id.covid_temperature_label_unit).text =
                getString(R.string.covid_19_temperature_fahrenheit)
        }
    }

    /**
     * Calculate seek bar progress value of a particular temperature evaluated for the current step
     * factor
     *
     * @param value : the temperature/raw value
     *
     * @return the progress of the seek bar for the temperature value
     */
    private fun computeSeekBarProgressForValue(value: Float): Int {
        // Inverse of the label formula in onProgressChanged. Rounding absorbs float error, and the
        // SeekBar clamps results outside 0..max.
        return ((value - seekBarMin) / TEMPERATURE_SLIDER_STEP).roundToInt()
    }

    /**
     * Get the selected temperature unit
     *
     * @return Either [Celsius] or [Fahrenheit] depending on which temperature unit was selected by
     * the user.
     */
    private fun getSelectedTemperatureUnit(): CovidTemperatureUnit {
        // Fahrenheit is reported whenever the Celsius button is unchecked, so no third state is
        // possible.
        return requireView().findViewById<RadioButton>(R.id.covid_temperature_celsius).let {
            if (it.isChecked) Celsius else Fahrenheit
        }
    }

    /**
     * Increase the temperature value for the slider by one step
     */
    private fun actionIncreaseTemperatureByStep() {
        val seekBar = requireView().findViewById<SeekBar>(R.id.covid_temperature_seek_bar)
        // The bounds checks keep the buttons within the range set by
        // updateSeekBarForTemperatureUnit; each press moves the value by 0.1 degree.
        if (seekBar.progress < seekBar.max) {
            seekBar.progress += 1
        }
    }

    /**
     * Decrease the temperature value for the slider by one step
     */
    private fun actionDecreaseTemperatureByStep() {
        val seekBar = requireView().findViewById<SeekBar>(R.id.covid_temperature_seek_bar)
        if (seekBar.progress > 0) {
            val seekBar = requireView().findViewById<SeekBar>(R.id.covid_temperature_seek_bar)
            seekBar.progress -= 1
        }
    }

    /**
     * Enable continue button if UI inputs are valid
     */
    private fun enableContinueButtonIfNeeded() {
        // Does nothing when there are no handled questions. Otherwise the continue button is
        // disabled while a required temperature or a required photo path is missing.
        super.handledQuestions()?.let { questionsToHandle ->

            val selectedTemperature = getSelectedTemperature()
            var temperatureAttr: InputAttr? = null
            var temperaturePhotoAttr: InputAttr? = null

            // Scans every handled question, so if several keys match a pattern, the last match is
            // the one kept.
            questionsToHandle.forEach { question ->
                if (InputAttrGeneric.covid19QuestionnaireQuestionTemperaturePattern.matcher(
                        question.inputAttribute.attributeKey
                    ).matches()
                ) {
                    temperatureAttr = question.inputAttribute
                } else if (InputAttrGeneric.covid19QuestionnaireQuestionTemperaturePhotoPattern.matcher(
                        question.inputAttribute.attributeKey
                    ).matches()
                ) {
                    temperaturePhotoAttr = question.inputAttribute
                }
            }

            when {
                temperatureAttr != null
                        && selectedTemperature == null ->
                    requireView().findViewById<View>(R.id.covid_temperature_action_continue).isEnabled =
                        false

                temperaturePhotoAttr != null
                        && photoImagePath == null ->
                    requireView().findViewById<View>(R.id.covid_temperature_action_continue).isEnabled =
                        false

                else ->
                    requireView().findViewById<View>(R.id.covid_temperature_action_continue).isEnabled =
                        true
            }
        }
    }

    /**
     * Get current selected temperature from label text
     *
     * @return the current selected temperature from label text
     */
    private fun getSelectedTemperature(): Float? {
        // Returns null when the label has no text. The value comes from the one-decimal display
        // text, not from the seek bar progress.
        return requireView().findViewById<TextView>(R.id.covid_temperature_label_temperature).text?.let {
            (NumberFormat.getNumberInstance().parse(it.toString()))?.toFloat()
        }
    }

    /**
     * Scale captured image and save/overwrite the previous save file
     */
    private fun scaleAndReSaveCapturedImage() {
        // Does nothing when no path is set. On any failure the trace is printed and the file stays
        // as the camera wrote it.
        photoImagePath?.let { imagePath ->
            try {
                // Scale and save the image. This will come from the camera as a full image
                var scaledBitmap =
                    BitmapUtils.scaleFromFile(imagePath, MAX_TEMPERATURE_PHOTO_DIMENSION)
                // Scale again if the image is still larger than the maximum dimension
                if (scaledBitmap.width > MAX_TEMPERATURE_PHOTO_DIMENSION
                    || scaledBitmap.height > MAX_TEMPERATURE_PHOTO_DIMENSION
                ) {
                    scaledBitmap = BitmapUtils.scale(scaledBitmap, MAX_TEMPERATURE_PHOTO_DIMENSION)
                }

                // Save to the file location created
                BitmapUtils.saveToJpegFileWithExifData(scaledBitmap, 85, imagePath)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Display the image that was captured from the camera
     */
    private fun displayCapturedPhoto() {
        // The work runs on Dispatchers.Default in the view lifecycle scope, so it is cancelled
        // when the fragment's view is destroyed.
        photoImagePath?.let { imagePath ->
            viewLifecycleOwner.lifecycleScope.launch(
                Dispatchers.Default,
                block = TemperatureFragmentDisplayCapturedPhotoInlinedLetLambda1(imagePath, this)
            )
        } ?: Log.w(
            TAG, "displayCapturedPhoto: ImageFilePath is null"
        )
    }

    /**
     * Start the activity to take a photo
     */
    private fun handleImageCapture() {
        // If canTakePhotos returns false because a permission request went out, the capture
        // instead continues from onRequestPermissionsResult.
        if (canTakePhotos()) {
            takePhoto()
        }
    }

    /**
     * Take photo
     */
    private fun takePhoto() {
        // Start the camera activity, but only if we have a location for the image we'll be storing
        activity?.let {
            val intentTakePhoto = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // Checks that some installed app handles ACTION_IMAGE_CAPTURE before preparing a file
            // for it.
            val canTakePhoto = intentTakePhoto.resolveActivity(it.packageManager) != null
            if (canTakePhoto) {
                var photoFile: File? = null
                try {
                    photoFile = createCaptureFile()
                } catch (ex: IOException) {
                    Log.e(TAG, "Unable to create photo file")
                    ex.printStackTrace()
                }

                // EXTRA_OUTPUT passes the content URI for the temp file, so the camera app writes
                // the full image there and onActivityResult reads it from photoImagePath.
                if (photoFile != null) {
                    val photoURI =
                        FileProvider.getUriForFile(
                            it,
                            CAPTURE_FILE_PROVIDER,
                            photoFile
                        )
                    intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    startActivityForResult(intentTakePhoto, CAPTURE_REQUEST)
                } else {
                    Log.e(TAG, "Unable to create photo file")
                }
            } else {
                Log.e(TAG, "No activity supports image capture")
            }
        }
    }

    /**
     * Creates a new file to have the camera write to
     * @return The file to write to
     */
    private fun createCaptureFile(): File? {
        activity?.let {
            // Saves the current path so a cancelled capture can restore it, then clears the
            // current path until the new file exists.
            previousPhotoImagePath = photoImagePath
            photoImagePath = null

            activity?.let {
                val timestamp = SimpleDateFormat(
                    "yyyyMMdd_HHmmss",
                    Locale.getDefault()
                ).format(Date())
                val photoFileName = CAPTURE_PHOTO_PREFIX + timestamp + "-"
                val photoDir = it.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                // createTempFile adds a unique part between the prefix and .jpg, so captures taken
                // in the same second get different files. If getExternalFilesDir returns null, the
                // default temp directory is used.
                val tempPhotoFile = File.createTempFile(photoFileName, PHOTO_EXTENSION, photoDir)
                photoImagePath = tempPhotoFile.absolutePath
                Log.i(TAG, "Created capture file path $photoImagePath")
                return tempPhotoFile
            }
        }

        return null
    }

    /**
     * Checks to make sure the device can take pictures and that it has permission to do so (will request if needed)
     * @return True if we can take pictures
     */
    private fun canTakePhotos(): Boolean {
        return activity?.let {
            // The returns inside let leave canTakePhotos itself. Without a camera an alert is
            // shown; without permission a request is sent. Both return false, and a missing
            // activity also gives false.
            if (!it.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                showCameraAccessAlerts(getString(R.string.step_docscan_error_nocamera))
                return false
            }

            if (ContextCompat.checkSelfPermission(
                    it,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // We require permission to take the photo. Request it
                val permissions = arrayOf(Manifest.permission.CAMERA)
                requestPermissions(permissions, PERMISSION_REQUEST)
                return false
            }

            return true
        } ?: false
    }

    // Shows alerts regarding camera access errors
    private fun showCameraAccessAlerts(message: String) {
        activity?.let {
            // Shows a dialog with a fixed title, the given message and one neutral OK button;
            // without an activity nothing is shown.
            val dialog = AlertDialog.Builder(it)
            dialog.setTitle(R.string.id_scanner_title_error_camera_access)
            dialog.setMessage(message)
            dialog.setNeutralButton(
                R.string.common_ok,
                TemperatureFragmentShowCameraAccessAlertsClosure1x1
            )
            dialog.show()
        }
    }

    /**
     * Get temperature question from questions data
     *
     * @return temperature question
     */
    private fun getTemperatureQuestion(): Covid19QuestionnaireManager.Question? {
        // Returns the first handled question whose key matches the temperature pattern; initUi
        // uses it for the question and subtitle text.
        return super.handledQuestions()?.find {
            InputAttrGeneric.covid19QuestionnaireQuestionTemperaturePattern.matcher(
                it.inputAttribute.attributeKey
            ).matches()
        }
    }
}
