/*
 * Runs a Camera2 preview from the first camera that is not front-facing, sends its frames to
 * ImageProcessingManager, and lets the user take a still frame that goes to the same manager with
 * a target width and file name. onActivityCreated builds the processing manager and the debug
 * fragment and asks for camera permission. onResume starts a background HandlerThread and opens
 * the camera once the TextureView has a surface. cameraSetupOutputs and cameraConfigureTransform
 * prepare readers, preview size and view transform before captureSessionCreate builds the session
 * whose onConfigured callback starts the repeating preview. The isCapturingStill flag is shared by
 * the button handler, both capture callbacks and the preview reader listener, and onPause closes
 * everything under cameraOpenCloseLock before stopping the thread.
 */
package com.dravivia.android.capturesdk

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.media.ImageReader
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.util.Size
import android.util.SizeF
import android.view.Menu
import android.view.MenuInflater
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.navArgs

import com.dravivia.android.capturesdk.extensions.IdDocumentTypeUtils
import com.dravivia.android.capturesdk.extensions.scaleTo
import com.dravivia.android.capturesdk.graphics.getAppUsableScreenSize
import com.dravivia.android.capturesdk.model.IdDocumentSize
import com.dravivia.android.capturesdk.model.size
import com.dravivia.android.capturesdk.opencv.ImageProcessingManager
import com.dravivia.android.capturesdk.opencv.OpencvProcessingParameters
import com.dravivia.android.capturesdk.ui.AutoFitTextureView
import com.dravivia.android.capturesdk.ui.Dialogs
import com.dravivia.android.capturesdk.ui.debug.DebuggingViewFragment
import com.dravivia.android.capturesdk.ui.debug.FpsMeter
import com.dravivia.android.capturesdk.utils.android.getImageFile

import java.io.FileOutputStream
import java.io.IOException
import java.util.Collections
import java.util.concurrent.Semaphore

import org.opencv.android.Utils
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc

/**
 * Fragment that owns the camera device, capture session and image readers for one document side.
 * All camera objects are created and released within the onResume/onPause pair.
 */
@Suppress("MemberVisibilityCanBePrivate")
class CaptureFragment : CaptureSdkBaseFragment(), ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Bound in onViewCreated; reading either view before that throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var overlayView: CameraOverlayView
    private lateinit var mTextureView: AutoFitTextureView

    //  navigation args
    internal val args: CaptureFragmentArgs by navArgs()
    /**
     * Lazily read from the navigation arguments; supplies every error title and message shown by
     * this fragment.
     */
    internal val uiConfig: CaptureSdkUiConfiguration by lazy {
        args.eidUiConfiguration
    }

    /**
     * Usable screen area as a Rect anchored at the origin. It is lazy, so the activity cast only
     * runs on first read, which is in onActivityCreated when the processing manager is built.
     */
    private val displaySize: Rect by lazy {
        getAppUsableScreenSize(activity as Context)
            .run {
                Rect(0, 0, width, height)
            }
    }
    /**
     * Null until onActivityCreated copies it from the navigation arguments.
     */
    internal var captureParams: CaptureParameters? = null
    /**
     * Falls back to IdDocumentSize.id1Size when captureParams or its document type is null.
     * Because it is lazy, its first read must come after captureParams is assigned; an earlier
     * read would cache the fallback for good.
     */
    private val docSize: SizeF by lazy {
        captureParams?.run {
            idDocumentType?.let {
                it.size()
            }
        } ?: IdDocumentSize.id1Size
    }

    /**
     * Measured once per texture update in onSurfaceTextureUpdated and shown in the fps text view.
     */
    private val fpsMeter: FpsMeter = FpsMeter()

    /**
     * Set by cameraSetupOutputs to the camera it picked; stays null if no camera matched.
     */
    internal var cameraId: String? = null
    internal var cameraDevice: CameraDevice? = null
    /**
     * The same parameter object is handed to both ImageProcessingManager and
     * DebuggingViewFragment.
     */
    private val opencvParams = OpencvProcessingParameters.defaultParameters()

    /**
     * A reference to the opened [CameraCaptureSession].
     */
    internal var mCaptureSession: CameraCaptureSession? = null

    /**
     * [ImageReader]s for the preview frames and the still image capture.
     */
    private var previewImageReader: ImageReader? = null
    /**
     * Holds at most one image. Its surface is part of the session but only targeted by the still
     * capture request.
     */
    internal var stillImageReader: ImageReader? = null

    /**
     * [CaptureRequest.Builder] for the camera preview
     */
    internal var previewCaptureRequestBuilder: CaptureRequest.Builder? = null

    /**
     * Built once in onConfigured and reused by restorePreview each time the repeating request is
     * set.
     */
    internal var previewCaptureRequest: CaptureRequest? = null

    /**
     * Chosen in cameraSetupOutputs. While null, cameraConfigureTransform does nothing and
     * captureSessionCreate leaves the texture's buffer size unchanged.
     */
    private var mPreviewSize: Size? = null

    /**
     * Orientation of the camera sensor
     */
    private var cameraSensorOrientation: Int = 0

    // todo: this is getting hacky; clean up
    private var isCapturingStill = false

    /**
     * Whether the current camera device supports Flash or not.
     */
    private var cameraSupportsFlash = false

    /**
     * Created in onResume and torn down in onPause. Its handler runs the image reader listeners
     * and the repeating preview callbacks.
     */
    private var mBackgroundThread: HandlerThread? = null
    /**
     * Must be non-null before cameraSetupOutputs registers the reader listeners; onResume starts
     * the thread before opening the camera for that reason.
     */
    internal var mBackgroundHandler: Handler? = null

    /**
     * Semaphore to prevent the app from exiting before closing the camera.
     */
    internal val cameraOpenCloseLock = Semaphore(1)

    /**
     * Both are assigned in onActivityCreated. The debug fragment needs the processing manager, so
     * the manager is built first.
     */
    internal lateinit var debuggingFragment: DebuggingViewFragment
    internal lateinit var imageProcessingManager: ImageProcessingManager

    /**
     * Inflates the layout holding the texture view, overlay, capture button, fps text view and
     * debug container.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.capture_fragment, container, false)

    /**
     * Binds the view fields here so they exist before onActivityCreated configures the overlay.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mTextureView = view.findViewById(R.id.capture_fragment_preview_texture)
        overlayView = view.findViewById(R.id.capture_fragment_camera_overlay)
    }

    /**
     * Both overrides are empty, so this fragment adds no menu and reacts to no "next" action.
     */
    override fun handleMenuActionNext() { }
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) { }

    /**
     * Order matters here. captureParams is set first because the processing manager constructor
     * reads docSize. The manager must exist before setupFragments, and the view must exist before
     * the overlay and capture button are configured.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        captureParams = args.eidCaptureParams

        activity?.apply {
            imageProcessingManager =
                ImageProcessingManager(this, opencvParams, imageProcessingListener, docSize, displaySize)
            // always portrait for capture
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            // Only asks for permission here. A denial is reported in onRequestPermissionsResult;
            // cameraOpen checks again and returns quietly while permission is missing.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                this@CaptureFragment.requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
            }
        }

        setupFragments()
        // Passes the same document size used by the processing manager, so overlay and processing
        // use one aspect ratio.
        overlayView.configure(uiConfig, docSize, 140f)
        setupDebugging()

        // The capture button is the only trigger for captureStillImage. view!! throws if the
        // fragment has no view at this point.
        view!!.findViewById<AppCompatImageButton>(R.id.capture_fragment_action_capture).also {
            it.setOnClickListener {
                captureStillImage()
            }
        }
    }

    /**
     * Starts the background thread before opening the camera so the readers get a live handler. If
     * the texture already has a surface, the camera opens now; otherwise the listener opens it
     * when the surface arrives.
     */
    override fun onResume() {
        super.onResume()
        backgroundThreadStart()
        // hide screen elements
        activity?.apply {
            setupWindowFullscreen()
        }
        if (mTextureView.isAvailable) {
            cameraOpen(mTextureView.width, mTextureView.height)
        } else {
            mTextureView.surfaceTextureListener = mSurfaceTextureListener
        }
    }

    /**
     * Closes the camera before stopping the thread, so the session and readers are released while
     * their handler thread still runs.
     */
    override fun onPause() {
        cameraClose()
        backgroundThreadStop()
        super.onPause()
    }

    /**
     * Expression-bodied so both branches yield Unit. Other request codes go to the superclass.
     * Anything other than exactly one granted result shows an error dialog. That includes an empty
     * result array, which Android sends when the request is interrupted.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) =
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        } else {
            if (grantResults.size != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Dialogs.ErrorDialog.newInstance("", uiConfig.cameraPermissionMessage)
                    .show(childFragmentManager, "dialog")
            }
            // Gives the else branch a Unit value to match the declared return type of the
            // expression.
            Unit // function signature
        }

    /**
     * Clicking the fps counter runs the debugging closure built with this fragment.
     */
    private fun setupDebugging() {
        view!!.findViewById<View>(R.id.capture_fragment_fps_textview)
            .setOnClickListener(CaptureFragmentSetupDebuggingClosure(this))
    }

    /**
     * Sets up the debugging fragment
     */
    private fun setupFragments() {
        // Needs imageProcessingManager to be initialized already. The replace goes through the
        // activity's fragment manager, not the child manager, and commit is applied
        // asynchronously.
        debuggingFragment = DebuggingViewFragment(opencvParams, imageProcessingManager)
        activity?.supportFragmentManager?.run {
            beginTransaction().apply {
                replace(R.id.capture_fragment_debug_fragment, debuggingFragment)
            }.commit()
        }
    }

    /**
     * Creates a fresh thread and handler on each call; backgroundThreadStop releases the previous
     * pair.
     */
    private fun backgroundThreadStart() {
        mBackgroundThread = HandlerThread("CameraBackground").also { it.start() }
        mBackgroundHandler = Handler(mBackgroundThread!!.looper)
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    private fun backgroundThreadStop() {
        mBackgroundThread?.let {
            it.quitSafely()
            try {
                it.join()
                mBackgroundHandler = null
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
        mBackgroundThread = null
    }

    /**
     * Tries to open a [CameraDevice]. The result is listened by [cameraStateCallback]
     */
    @SuppressLint("MissingPermission", "LogNotTimber")
    private fun cameraOpen(width: Int, height: Int) {
        activity?.apply {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // no camera permission
                return
            }

            cameraSetupOutputs(width, height)
            cameraConfigureTransform(width, height)

            mTextureView.post(CaptureFragmentCameraOpenClosure2(this@CaptureFragment))
        }
    }

    /**
     * Also used for every CameraAccessException, not only permission failures.
     */
    internal fun handleCameraPermissionError() =
        handleErrorExiting(uiConfig.cameraErrorTitle, uiConfig.cameraPermissionMessage)

    /**
     * Shows an error dialog through the fragment's own manager. When that manager is null, nothing
     * is shown.
     */
    internal fun handleErrorExiting(title: String, errorMessage: String) {
        fragmentManager?.run {
            Dialogs.ErrorDialog.newInstance(title, errorMessage).show(this, "dialog")
        }
    }

    /**
     * Shows a dialog the user cannot cancel; its only button runs a closure bound to the current
     * activity.
     */
    internal fun handleNullCameraId() {
        // can't access the camera
        activity?.run {
            AlertDialog.Builder(this).apply {
                setTitle(uiConfig.cameraErrorTitle)
                setMessage(getString(R.string.capture_error_camera_connection))
                setCancelable(false)
                setNeutralButton(android.R.string.ok, CaptureFragmentHandleNullCameraIdClosure1x1(this@run))
                show()
            }
        }
    }

    /**
     * Sets up member variables related to camera.
     *
     * @param width  The width of available size for camera preview
     * @param height The height of available size for camera preview
     */
    @Suppress("LocalVariableName")
    @SuppressLint("LogNotTimber")
    private fun cameraSetupOutputs(width: Int, height: Int) {
        activity?.run {
            val manager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
            try {
                for (cameraId in manager.cameraIdList) {
                    val characteristics = manager.getCameraCharacteristics(cameraId)

                    // Front facing cameras are skipped.
                    val facing = characteristics.get(CameraCharacteristics.LENS_FACING)
                    // Front-facing cameras are skipped; back and external cameras, or cameras with
                    // a null facing value, go on.
                    if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                        continue
                    }

                    val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                        ?: continue

                    // The same YUV format sets the sizes searched and the format of both readers.
                    val imageFormat = ImageFormat.YUV_420_888
                    // We use the largest available size.
                    val outputSizes = map.getOutputSizes(imageFormat) ?: continue
                    // Picks the largest size by area; for example, 4032x3024 wins over 1920x1080.
                    // Both readers use this full size.
                    val largest =
                        Collections.max(outputSizes.asList(), Camera2Utils.CompareSizesByArea())

                    // The preview reader keeps two images and the still reader one. Both listeners
                    // run on mBackgroundHandler.
                    previewImageReader =
                        ImageReader.newInstance(largest.width, largest.height, imageFormat, /*maxImages*/2)
                            .apply {
                                setOnImageAvailableListener(previewOnImageAvailableListener, mBackgroundHandler)
                            }

                    stillImageReader =
                        ImageReader.newInstance(largest.width, largest.height, imageFormat, /*maxImages*/1)
                            .apply {
                                setOnImageAvailableListener(stillOnImageAvailableListener, mBackgroundHandler)
                            }

                    // Find out if we need to swap dimension to get the preview size relative to sensor
                    // coordinate.
                    val displayRotation = windowManager.defaultDisplay.rotation

                    // A missing sensor orientation is treated as 0.
                    cameraSensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
                    // Dimensions are swapped when sensor and display are a quarter turn apart. For
                    // example, display ROTATION_0 with sensor 90 gives true, and ROTATION_90 with
                    // sensor 90 gives false.
                    val swappedDimensions = when (displayRotation) {
                        Surface.ROTATION_0, Surface.ROTATION_180 -> cameraSensorOrientation == 90 || cameraSensorOrientation == 270
                        Surface.ROTATION_90, Surface.ROTATION_270 -> cameraSensorOrientation == 0 || cameraSensorOrientation == 180
                        else -> {
                            Log.e(TAG, "Display rotation is invalid: $displayRotation")
                            false
                        }
                    }

                    // This local Point is the raw display size and is separate from the fragment's
                    // displaySize property.
                    val displaySize = Point()
                    windowManager.defaultDisplay.getSize(displaySize)
                    var rotatedPreviewWidth = width
                    var rotatedPreviewHeight = height
                    var maxPreviewWidth = displaySize.x
                    var maxPreviewHeight = displaySize.y

                    // Example: view 1080x1920 with swapping becomes a requested 1920x1080, and a
                    // 1080x2340 display becomes a 2340x1080 bound.
                    if (swappedDimensions) {
                        rotatedPreviewWidth = height
                        rotatedPreviewHeight = width
                        maxPreviewWidth = displaySize.y
                        maxPreviewHeight = displaySize.x
                    }

                    // Continuing the example, 2340 is clamped to 1920 and 1080 stays at 1080.
                    if (maxPreviewWidth > MAX_PREVIEW_WIDTH) {
                        maxPreviewWidth = MAX_PREVIEW_WIDTH
                    }

                    if (maxPreviewHeight > MAX_PREVIEW_HEIGHT) {
                        maxPreviewHeight = MAX_PREVIEW_HEIGHT
                    }

                    // Chooses from the SurfaceTexture output sizes using the rotated view size,
                    // the clamped bounds and the largest YUV size. The result may be null.
                    mPreviewSize = Camera2Utils.chooseOptimalSize(
                        map.getOutputSizes(SurfaceTexture::class.java),
                        rotatedPreviewWidth,
                        rotatedPreviewHeight,
                        maxPreviewWidth,
                        maxPreviewHeight,
                        largest
                    )
                        .also {
                            Log.w(TAG, "${it?.width} X ${it?.height}")
                        }

                    // We fit the aspect ratio of TextureView to the size of preview we picked.
                    mPreviewSize?.apply {
                        val orientation = resources.configuration.orientation
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            mTextureView.setAspectRatio(this.width, this.height)
                        } else {
                            mTextureView.setAspectRatio(this.height, this.width)
                        }
                    }

                    // Check if the flash is supported.
                    cameraSupportsFlash =
                        characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) ?: false

                    this@CaptureFragment.cameraId = cameraId

                    // Sensor orientation 270 maps to 2, and every other orientation maps to 0.
                    imageProcessingManager.targetImageRotation =
                        if (cameraSensorOrientation == 270) 2
                        else 0
                    break
                }
            } catch (e: CameraAccessException) {
                // Camera access failures while reading characteristics end the search and show the
                // camera error dialog.
                handleCameraPermissionError()
            } catch (e: NullPointerException) {
                // Currently an NPE is thrown when the Camera2API is used but not supported on the
                // device this code runs.
                Dialogs.ErrorDialog.newInstance(
                    uiConfig.cameraErrorTitle,
                    uiConfig.cameraErrorMessageApi
                ).show(childFragmentManager, "dialog")
            }
        } ?: run {
            // Runs only when the fragment has no activity.
            handleErrorExiting(uiConfig.cameraErrorTitle, uiConfig.cameraErrorMessageConfigFailed)
        }
    }

    /**
     * For ROTATION_90 and ROTATION_270, maps the view rect onto a preview rect with width and
     * height swapped and centred on the view. It then scales to fill and rotates by
     * 90*(rotation-2): -90 degrees for ROTATION_90 (1) and 90 for ROTATION_270 (3). ROTATION_180
     * only rotates 180 degrees, and ROTATION_0 sets the identity matrix.
     */
    private fun cameraConfigureTransform(viewWidth: Int, viewHeight: Int) {
        activity?.run {
            mPreviewSize?.run {
                val rotation = windowManager.defaultDisplay.rotation
                val matrix = Matrix()
                val srcRect = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
                val destRect = RectF(0f, 0f, height.toFloat(), width.toFloat())

                val centerX = srcRect.centerX()
                val centerY = srcRect.centerY()

                if ((Surface.ROTATION_90 == rotation) || (Surface.ROTATION_270 == rotation)) {
                    destRect.offset(centerX - destRect.centerX(), centerY - destRect.centerY())
                    matrix.setRectToRect(srcRect, destRect, Matrix.ScaleToFit.FILL)
                    // Example: a 1920x1080 view with a 1920x1080 preview gives max(1080/1080,
                    // 1920/1920) = 1, so no extra scaling.
                    val scale = Math.max(
                        viewHeight.toFloat() / height,
                        viewWidth.toFloat() / width
                    )
                    matrix.postScale(scale, scale, centerX, centerY)
                    matrix.postRotate((90 * (rotation - 2)).toFloat(), centerX, centerY)
                } else if (Surface.ROTATION_180 == rotation) {
                    matrix.postRotate(180f, centerX, centerY)
                }
                mTextureView.setTransform(matrix)
            }
        }
    }

    /**
     * Waits for the open/close lock, then closes the session before the device and the readers,
     * and clears every reference. Later callbacks therefore see a null cameraDevice. An interrupt
     * while waiting is rethrown as a RuntimeException.
     */
    private fun cameraClose() {
        try {
            cameraOpenCloseLock.acquire()
            mCaptureSession?.close()
            cameraDevice?.close()
            previewImageReader?.close()
            stillImageReader?.close()

            mCaptureSession = null
            cameraDevice = null
            previewImageReader = null
            stillImageReader = null
        } catch (e: InterruptedException) {
            throw RuntimeException("Interrupted while trying to lock camera closing.", e)
        } finally {
            cameraOpenCloseLock.release()
        }
    }

    /**
     * Opens the camera when the surface appears, and redoes only the transform on a size change.
     */
    private val mSurfaceTextureListener = object : TextureView.SurfaceTextureListener {

        override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
            cameraOpen(width, height)
        }

        override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
            cameraConfigureTransform(width, height)
        }

        // Returning true lets the TextureView release the SurfaceTexture itself.
        override fun onSurfaceTextureDestroyed(texture: SurfaceTexture) = true

        // Runs once per displayed frame. view!! throws if the fragment's view is gone when a frame
        // arrives.
        override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {
            fpsMeter.measure()

            view!!.findViewById<AppCompatTextView>(R.id.capture_fragment_fps_textview)?.apply {
                text = fpsMeter.getFpsString()
            }

        }
    }

    /**
     * Receives the CameraDevice open, disconnect and error events for the camera being opened.
     */
    internal val cameraStateCallback = CaptureFragmentCameraStateCallbackClosure(this)

    /**
     * onConfigured drops the new session if the camera was closed meanwhile. Otherwise it stores
     * the session, adds continuous autofocus and auto flash to the preview builder, builds the
     * request once, and starts it repeating.
     */
    private val captureSessionStateCallback = object : CameraCaptureSession.StateCallback() {

        override fun onConfigured(cameraCaptureSession: CameraCaptureSession) {
            // The camera is already closed
            if (cameraDevice == null) {
                return
            }

            // When the session is ready, we start displaying the preview.
            mCaptureSession = cameraCaptureSession
            previewCaptureRequestBuilder?.run {
                set(
                    CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                )
                setAutoFlash(this)
                previewCaptureRequest = build()
            }

            restorePreview()
        }

        // A failed configuration only shows a short toast; no preview starts.
        override fun onConfigureFailed(cameraCaptureSession: CameraCaptureSession) =
                showToast("Failed")
    }

    /**
     * Preview failures end in an error dialog only while no still capture is running.
     * abortCaptures during a still capture can fail in-flight preview requests, and the flag keeps
     * those from being reported.
     */
    private val captureSessionCaptureCallback = object : CameraCaptureSession.CaptureCallback() {

        // todo; stop this from calling on process failure after capture success and cancellation
        override fun onCaptureFailed(
            session: CameraCaptureSession,
            request: CaptureRequest,
            failure: CaptureFailure
        ) {
            if(!isCapturingStill) {
                handleErrorExiting(uiConfig.cameraErrorTitle, uiConfig.cameraErrorMessagePreviewFailed)
            }
        }

        override fun onCaptureBufferLost(
            session: CameraCaptureSession,
            request: CaptureRequest,
            target: Surface,
            frameNumber: Long
        ) {
            if (!isCapturingStill) {
                handleErrorExiting(uiConfig.cameraErrorTitle, uiConfig.cameraErrorMessagePreviewFailed)
            }
        }

    }

    /**
     * Captures a still image into [stillImageReader].
     */
    private fun captureStillImage() {
        if (isCapturingStill) {
            return
        }

        isCapturingStill = true

        try {
            if (activity == null || cameraDevice == null) {
                isCapturingStill = false
                return
            }
            // This is the CaptureRequest.Builder that we use to take a picture.
            val captureBuilder = cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE).apply {
                set(
                    CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                )
                set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START)
                set(
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START
                )
                setAutoFlash(this)
                // Orientation
                set(CaptureRequest.JPEG_ORIENTATION, getOrientation(Surface.ROTATION_90))

                stillImageReader?.run {
                    addTarget(this.surface)
                }
            }

            // Any failure or lost buffer of the still request clears the flag and shows the
            // capture-failed dialog.
            val stillCaptureCallback = object : CameraCaptureSession.CaptureCallback() {

                override fun onCaptureCompleted(
                    session: CameraCaptureSession,
                    request: CaptureRequest,
                    result: TotalCaptureResult
                ) {
                    isCapturingStill = false
                }

                override fun onCaptureSequenceCompleted(
                    session: CameraCaptureSession,
                    sequenceId: Int,
                    frameNumber: Long
                ) {
                    isCapturingStill = false
                }

                override fun onCaptureFailed(
                    session: CameraCaptureSession,
                    request: CaptureRequest,
                    failure: CaptureFailure
                ) {
                    Log.e(TAG, "stillCaptureCallback.onCaptureFailed")
                    isCapturingStill = false
                    handleErrorExiting(uiConfig.cameraErrorTitle, uiConfig.cameraErrorMessageCaptureFailed)
                }

                override fun onCaptureBufferLost(
                    session: CameraCaptureSession,
                    request: CaptureRequest,
                    target: Surface,
                    frameNumber: Long
                ) {
                    Log.e(TAG, "stillCaptureCallback.onCaptureBufferLost")
                    isCapturingStill = false
                    handleErrorExiting(uiConfig.cameraErrorTitle, uiConfig.cameraErrorMessageCaptureFailed)
                }
            }

            // Stop the preview and pending captures before capturing the still image.
            mCaptureSession?.stopRepeating()
            // The repeating preview is stopped and queued requests are discarded so the still
            // request runs next. The callback handler is null, so callbacks arrive on the calling
            // thread's looper.
            mCaptureSession?.abortCaptures()
            mCaptureSession?.capture(captureBuilder.build(), stillCaptureCallback, null)

        } catch (e: CameraAccessException) {
            isCapturingStill = false
            handleCameraPermissionError()
        }

    }

    /**
     * Restarts the repeating preview request
     */
    private fun restorePreview() {
        try {
            previewCaptureRequest?.apply {
                mCaptureSession?.setRepeatingRequest(this, captureSessionCaptureCallback, mBackgroundHandler)
            }
        } catch (e: CameraAccessException) {
            handleCameraPermissionError()
        }
    }

    /**
     * Returns early without a surface texture, a device or either reader. The buffer size is set
     * before the Surface is wrapped so the preview gets the chosen size. The still reader's
     * surface is included in the session, so a still capture can target it without reconfiguring.
     * Session callbacks go to the calling thread's looper.
     */
    internal fun captureSessionCreate() {
        try {
            val texture = mTextureView.surfaceTexture ?: return

            // We configure the size of the default buffer to be the size of
            // camera preview we want.
            mPreviewSize?.let {
                texture.setDefaultBufferSize(it.width, it.height)
            }

            // This is the output Surface we need to start preview.
            val previewSurface = Surface(texture)

            if (cameraDevice == null || previewImageReader == null || stillImageReader == null) {
                return
            }

            // We set up a CaptureRequest.Builder with the previewSurface as the target.
            previewCaptureRequestBuilder = cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
                .apply {
                    addTarget(previewImageReader!!.surface)
                    addTarget(previewSurface)
                }

            val outputSurfaces = arrayOf(
                previewSurface,
                previewImageReader!!.surface,
                stillImageReader!!.surface
            )

            // Here, we create a CameraCaptureSession for camera preview.
            cameraDevice!!.createCaptureSession(outputSurfaces.asList(), captureSessionStateCallback, null)
        } catch (e: CameraAccessException) {
            handleCameraPermissionError()
        }

    }

    /**
     * Sets the necessary [android.hardware.camera2.CaptureRequest.Builder] parameters for auto flash
     */
    private fun setAutoFlash(requestBuilder: CaptureRequest.Builder) {
        if (cameraSupportsFlash) {
            requestBuilder.set(
                CaptureRequest.CONTROL_AE_MODE,
                CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH
            )
        }
    }

    /**
     * Shows a [Toast] on the UI thread.
     *
     * @param text The message to show
     */
    private fun showToast(text: String) {
        activity?.runOnUiThread {
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Retrieves the JPEG orientation from the specified screen rotation.
     *
     * @param rotation The screen rotation.
     * @return The JPEG orientation
     */
    private fun getOrientation(rotation: Int): Int {
        return (Camera2Utils.FIX_ORIENTATION_MAP.get(rotation) + cameraSensorOrientation + 270) % 360
    }

    /**
     * Frames are handed to the processing manager only while no still capture is in progress.
     */
    private val previewOnImageAvailableListener = object : ImageReader.OnImageAvailableListener {
        override fun onImageAvailable(mImageReader: ImageReader) {
            if (isCapturingStill) return

            // todo: explore capacity for multiple image buffers?
            if (!isCapturingStill) {
                imageProcessingManager.process(mImageReader)
            }
        }
    }

    /**
     * Runs on the background handler. It reads the still reader field, not the parameter, and does
     * nothing while captureParams is null. The file name is the document side from the arguments
     * plus ".file".
     */
    private val stillOnImageAvailableListener = object : ImageReader.OnImageAvailableListener {
        // this method is not on the ui thread
        override fun onImageAvailable(imageReader: ImageReader?) {
            stillImageReader?.let { reader ->
                captureParams?.let {
                    val filename = "${args.eidCaptureParams.idDocumentSide}.file"
                    val targetWidthPx = IdDocumentTypeUtils.norrilinImageWidthFor(it.idDocumentType)
                    imageProcessingManager.process(reader, targetWidthPx, filename)
                }
            }
        }
    }

    /**
     * Created at construction, so it already exists when onActivityCreated hands it to the
     * processing manager.
     */
    private val imageProcessingListener = CaptureFragmentImageProcessingListenerClosure(this)

    /**
     * Decodes the JPEG and scales the on-screen visor rect into bitmap coordinates with separate x
     * and y factors. It then crops, resizes to the document's target width, and writes the result
     * back as a JPEG at quality 80. Example: a 3024x4032 bitmap on a 1080x2160 screen gives
     * factors 2.8 and about 1.867. A rect at (40,600) sized 1000x630 then becomes a crop at
     * (112,1120) sized 2800x1176.
     */
    internal fun approximateAutoCropResultImage(jpegFilePath: String?) {
        if (jpegFilePath.isNullOrBlank()) return

        // decodeFile returns null for an unreadable file, and then nothing is cropped or written.
        val bitmap: Bitmap? = BitmapFactory.decodeFile(jpegFilePath)
        if (bitmap != null) {
            // resize the image using the docSize crop tooling
            val cropRect = VisorView.largestVisorRect(docSize, getAppUsableScreenSize(activity as Context), 100f)
            val widthFactor = bitmap.width.toFloat() / displaySize.width()
            val heightFactor = bitmap.height.toFloat() / displaySize.height()
            val cropBoundsX = cropRect.left * widthFactor
            val cropBoundsY = cropRect.top * heightFactor
            val cropBoundWidth = cropRect.width() * widthFactor
            val cropBoundHeight = cropRect.height() * heightFactor

            val imageMat = Mat()
            Utils.bitmapToMat(bitmap, imageMat)
            // submat shares pixel data with imageMat, so both mats are released only after the
            // bitmap copy.
            var croppedImageMat =
                imageMat.submat(
                    org.opencv.core.Rect(
                        cropBoundsX.toInt(), cropBoundsY.toInt(),
                        cropBoundWidth.toInt(), cropBoundHeight.toInt()
                    )
                )
            // resize
            captureParams?.let {
                val targetWidthPx = IdDocumentTypeUtils.norrilinImageWidthFor(it.idDocumentType)
                val imageSize = croppedImageMat.size()
                val targetScaleSize = imageSize.scaleTo(targetWidthPx)
                // Resizing into the same mat replaces its data with the scaled image, leaving
                // imageMat unchanged.
                Imgproc.resize(croppedImageMat, croppedImageMat, targetScaleSize)
            }

            // create a bitmap from the mat
            val croppedBitmap = Bitmap.createBitmap(
                croppedImageMat.width(),
                croppedImageMat.height(),
                Bitmap.Config.ARGB_8888
            )
            // The output bitmap is sized from the mat after resizing, so its dimensions match for
            // the copy.
            Utils.matToBitmap(croppedImageMat, croppedBitmap)
            croppedImageMat.release()
            imageMat.release()

            // create a file
            activity?.let { getImageFile(it, jpegFilePath) }?.apply {
                // Close errors are caught separately, so a failed compress or flush still gets a
                // close attempt.
                val fos = FileOutputStream(this)
                fos.apply {
                    try {
                        croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, this)
                        flush()
                    } catch(ioe: IOException) {
                        Log.e(TAG, "ioe" + ioe.message)
                    } finally {
                        try {
                            close()
                        } catch (ioe: IOException) {
                            Log.e(TAG, "ioe" + ioe.message)
                        }
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "CaptureFragment"
        /**
         * The request code matched in onRequestPermissionsResult to tell this fragment's camera
         * request apart from others.
         */
        const val REQUEST_CAMERA_PERMISSION = 1

        /**
         * Max preview width
         */
        private const val MAX_PREVIEW_WIDTH = 1920

        /**
         * Max preview height
         */
        private const val MAX_PREVIEW_HEIGHT = 1080
    }
}
