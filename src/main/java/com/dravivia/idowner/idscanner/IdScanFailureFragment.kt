/*
 * Shows the result screen for an ID scan that failed its pre-flight checks and lets the user
 * retry, postpone, or go on with the captured images. The framework inflates the layout,
 * onViewCreated requires a listener, and onActivityCreated wires the buttons, then reads the
 * fragment arguments: a failure-reason list, a use-anyway flag, and front and back image paths.
 * setupUi hides both message containers, reopens one of them, fills its texts and images, then
 * sets which buttons show and adds the caution icons. Every button reports through the single
 * idScanFailureActionListener property.
 */
package com.dravivia.idowner.idscanner

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.dravivia.idowner.R
import com.dravivia.idowner.task.NorrilinProxyPostTask.IdScanPreFlightCheckFailureReasons
import com.dravivia.idowner.ui.NegativeButton
import com.dravivia.idowner.ui.PositiveButton
import com.dravivia.idowner.utils.BitmapUtils
import com.dravivia.idowner.utils.ImageUtils

/**
 * The primary constructor takes no arguments, so a fragment built through it has no listener until
 * the property is assigned, and onViewCreated throws if that has not happened.
 */
class IdScanFailureFragment() : Fragment() {

    /**
     * Each click handler calls this with a safe call, but onViewCreated already throws when it is
     * null, so by the time buttons work it is expected to be set.
     */
    var idScanFailureActionListener: IdScanFailureActionListener? = null

    /**
     * Interface to be implemented to handle the actions offered by this screen
     */
    interface IdScanFailureActionListener {
        /**
         * Called by both retry buttons, whichever of them is visible in the current mode.
         */
        fun retry()
        /**
         * Called by the do-it-later button and also by onActivityCreated when the arguments carry
         * no failure-reason list.
         */
        fun doItLater()
        /**
         * Only reachable in use-anyway mode, because the use-image button is hidden otherwise.
         */
        fun useImagesAnyway()
    }

    /**
     * Either use this constructor, or set [idScanFailureActionListener] with an instance of
     * implemented IdScanFailureActionListener interface
     */
    constructor(idScanFailureActionListener: IdScanFailureActionListener) : this() {
        this.idScanFailureActionListener = idScanFailureActionListener
    }

    // SYS METHODS

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.id_scan_failure_fragment, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The check runs once the view exists, so a missing listener fails the screen as soon as
        // it is built rather than on the first tap.
        if (idScanFailureActionListener == null) {
            throw ClassCastException(
                "An implementation of " +
                        IdScanFailureActionListener::class.java.simpleName +
                        " must be provided to handle actions from Id Scan Result. " +
                        "This can be done either via constructor or via setIdScanFailureActionListener method."
            )
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(savedInstanceState)

        // Wiring happens before the arguments are read, so the buttons have listeners even on the
        // path that falls back to doItLater.
        setupClickListeners()

        val arguments = arguments
        // Example: arguments holding [GLARE] with no flag call setupUi([GLARE], false); missing
        // arguments, or a missing list under that key, skip setupUi and call doItLater.
        if (arguments != null) {
            val failureReasons =
                arguments.getSerializable("idScanResultFailureReasons") as ArrayList<IdScanPreFlightCheckFailureReasons>?
            if (failureReasons != null) {
                setupUi(
                    failureReasons,
                    arguments.getBoolean("idScanFailureUseAnyway", false)
                )
                // Returning here keeps the doItLater fallback below for the cases where no list
                // was found.
                return
            }
        }

        // Fall back to doItLater when the failure reasons are missing.
        idScanFailureActionListener?.doItLater()
    }

    // PRIVATE METHODS

    private fun setupUi(
        failureReasons: ArrayList<IdScanPreFlightCheckFailureReasons>,
        isUseAnyway: Boolean
    ) {
        // Both containers start hidden so that only the branch chosen below shows one of them.
        requireView().findViewById<LinearLayout>(R.id.id_scan_failure_specific_failure_container).visibility =
            View.GONE
        requireView().findViewById<LinearLayout>(R.id.id_scan_failure_generic_failure_container).visibility =
            View.GONE

        // The flag wins over the list contents: a true flag with an empty list still shows the
        // specific container in use-anyway form; false with an empty list shows the generic
        // container; false with any reasons shows the specific container.
        when {
            isUseAnyway -> showSpecificErrorViews(failureReasons, isUseAnyway)
            // In the generic case showSpecificErrorViews is not called, so no texts are set and
            // displayImages does not run.
            failureReasons.isEmpty() -> {
                requireView().findViewById<LinearLayout>(R.id.id_scan_failure_generic_failure_container).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.id_scan_failure_generic_title).setText(
                    R.string.scan_failure_generic_title
                )
            }
            else -> showSpecificErrorViews(failureReasons, isUseAnyway)
        }
        // Button visibility and icons are applied after the when, for all three outcomes.
        manageActionButtonVisibility(isUseAnyway)
        setTintedDrawables()
    }

    private fun showSpecificErrorViews(
        failureReasons: ArrayList<IdScanPreFlightCheckFailureReasons>,
        isUseAnyway: Boolean
    ) {
        requireView().findViewById<LinearLayout>(R.id.id_scan_failure_specific_failure_container).visibility =
            View.VISIBLE
        // The two modes show complementary text views: use-anyway body and caution, or failure
        // reason and failure body, each pair hiding the other.
        if (isUseAnyway) {
            requireView().findViewById<TextView>(R.id.id_scan_failure_use_anyway_body).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.id_scan_failure_use_anyway_caution).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.id_scan_failure_failure_reason).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.id_scan_failure_failure_body).visibility =
                View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.id_scan_failure_failure_reason).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.id_scan_failure_failure_body).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.id_scan_failure_use_anyway_body).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.id_scan_failure_use_anyway_caution).visibility =
                View.GONE
        }
        // Texts are set first, then images decoded from the argument paths.
        setTextContent(failureReasons, isUseAnyway)
        displayImages()
    }

    private fun manageActionButtonVisibility(isUseAnyway: Boolean) {
        // --------| DO IT LATER | RETRY POSITIVE | RETRY NEGATIVE | USE IMAGES |
        // Default:   VISIBLE        VISIBLE           GONE              GONE
        // useAnyway:   GONE          GONE             VISIBLE          VISIBLE
        if (isUseAnyway) {
            // In use-anyway mode retry moves to the negative-style button so the positive slot
            // holds the use-image action.
            requireView().findViewById<NegativeButton>(R.id.id_scan_failure_action_do_it_later).visibility =
                View.GONE
            requireView().findViewById<PositiveButton>(R.id.id_scan_failure_action_retry_positive).visibility =
                View.GONE
            requireView().findViewById<NegativeButton>(R.id.id_scan_failure_action_retry_negative).visibility =
                View.VISIBLE
            requireView().findViewById<PositiveButton>(R.id.id_scan_failure_action_use_image).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<NegativeButton>(R.id.id_scan_failure_action_do_it_later).visibility =
                View.VISIBLE
            requireView().findViewById<PositiveButton>(R.id.id_scan_failure_action_retry_positive).visibility =
                View.VISIBLE
            requireView().findViewById<NegativeButton>(R.id.id_scan_failure_action_retry_negative).visibility =
                View.GONE
            requireView().findViewById<PositiveButton>(R.id.id_scan_failure_action_use_image).visibility =
                View.GONE
        }
    }

    /**
     * Front and back are handled independently: a side is shown only when its path argument exists
     * and BitmapFactory.decodeFile returns a bitmap; a missing path or a file that does not decode
     * makes the elvis branch hide that side's wrapper.
     */
    private fun displayImages() {
        arguments?.getString("frontImagePath")?.let {
            BitmapFactory.decodeFile(it)
        }?.let { bitmap ->
            val landscapeBitmap = BitmapUtils.ensureLandscape(bitmap)
            requireView().findViewById<FrameLayout>(R.id.id_scan_failure_review_front_image_wrapper).visibility =
                View.VISIBLE
            requireView().findViewById<ImageView>(R.id.id_scan_failure_review_front_image_holder).setImageBitmap(
                landscapeBitmap
            )
        } ?: run {
            requireView().findViewById<FrameLayout>(R.id.id_scan_failure_review_front_image_wrapper).visibility =
                View.GONE
        }

        arguments?.getString("backImagePath")?.let {
            BitmapFactory.decodeFile(it)
        }?.let { bitmap ->
            val landscapeBitmap = BitmapUtils.ensureLandscape(bitmap)
            requireView().findViewById<FrameLayout>(R.id.id_scan_failure_review_back_image_wrapper).visibility =
                View.VISIBLE
            requireView().findViewById<ImageView>(R.id.id_scan_failure_review_back_image_holder).setImageBitmap(
                landscapeBitmap
            )
        } ?: run {
            requireView().findViewById<FrameLayout>(R.id.id_scan_failure_review_back_image_wrapper).visibility =
                View.GONE
        }
    }

    private fun setupClickListeners() {
        // One listener object is shared by both retry buttons so either calls retry.
        val retryClickListener: View.OnClickListener = object : View.OnClickListener {
            override fun onClick(view: View) {
                idScanFailureActionListener?.retry()
            }
        }
        requireView().findViewById<PositiveButton>(R.id.id_scan_failure_action_retry_positive)
            .setOnClickListener(retryClickListener)
        requireView().findViewById<NegativeButton>(R.id.id_scan_failure_action_retry_negative)
            .setOnClickListener(retryClickListener)

        requireView().findViewById<NegativeButton>(R.id.id_scan_failure_action_do_it_later)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    idScanFailureActionListener?.doItLater()
                }
            })

        requireView().findViewById<PositiveButton>(R.id.id_scan_failure_action_use_image)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    idScanFailureActionListener?.useImagesAnyway()
                }
            })

        // Zoom needs both path strings to be non-blank; if either is null or blank, both zoom
        // icons are hidden and neither wrapper gets the toggle. Only the strings are checked here,
        // so a non-blank path whose file does not decode still enables the toggle.
        if (arguments?.getString("frontImagePath").isNullOrBlank()
            || arguments?.getString("backImagePath").isNullOrBlank()
        ) {
            requireView().findViewById<ImageView>(R.id.id_scan_failure_review_front_image_zoom).visibility =
                View.GONE
            requireView().findViewById<ImageView>(R.id.id_scan_failure_review_back_image_zoom).visibility =
                View.GONE
        } else {
            requireView().findViewById<FrameLayout>(R.id.id_scan_failure_review_front_image_wrapper)
                .setOnClickListener(toggleImageZoomListener)
            requireView().findViewById<FrameLayout>(R.id.id_scan_failure_review_back_image_wrapper)
                .setOnClickListener(toggleImageZoomListener)
        }
    }

    /**
     * A property initializer runs during construction, so this listener is already set when
     * setupClickListeners uses it, even though it is declared below that method.
     */
    private val toggleImageZoomListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            // Tapping one image flips the other wrapper between VISIBLE and GONE, so the tapped
            // image can take the space alone. Example: both visible, tap front → back GONE; tap
            // front again → back VISIBLE. The tapped view is matched by comparing it with each
            // wrapper looked up again.
            if (view == requireView().findViewById<FrameLayout>(R.id.id_scan_failure_review_front_image_wrapper)) {
                // Front image tapped: toggle the back image
                if (requireView().findViewById<FrameLayout>(R.id.id_scan_failure_review_back_image_wrapper).visibility == View.VISIBLE) {
                    requireView().findViewById<FrameLayout>(R.id.id_scan_failure_review_back_image_wrapper).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<FrameLayout>(R.id.id_scan_failure_review_back_image_wrapper).visibility =
                        View.VISIBLE
                }

            } else if (view == requireView().findViewById<FrameLayout>(R.id.id_scan_failure_review_back_image_wrapper)) {
                // Back image tapped: toggle the front image
                if (requireView().findViewById<FrameLayout>(R.id.id_scan_failure_review_front_image_wrapper).visibility == View.VISIBLE) {
                    requireView().findViewById<FrameLayout>(R.id.id_scan_failure_review_front_image_wrapper).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<FrameLayout>(R.id.id_scan_failure_review_front_image_wrapper).visibility =
                        View.VISIBLE
                }
            }
        }
    }

    /**
     * Sets the texts for whichever mode showSpecificErrorViews has just made visible.
     */
    private fun setTextContent(
        failureReasons: ArrayList<IdScanPreFlightCheckFailureReasons>,
        isUseAnyway: Boolean
    ) {
        if (isUseAnyway) {
            requireView().findViewById<TextView>(R.id.id_scan_failure_title).setText(
                R.string.scan_failure_use_anyway_title
            )
            requireView().findViewById<TextView>(R.id.id_scan_failure_use_anyway_body).setText(
                R.string.scan_failure_use_anyway_message
            )
            requireView().findViewById<TextView>(R.id.id_scan_failure_use_anyway_caution).setText(
                R.string.scan_failure_use_anyway_warning
            )
            // In use-anyway mode the image container loses its border background; the other mode
            // gives it the red border drawable.
            requireView().findViewById<LinearLayout>(R.id.id_scan_failure_review_images_container).background =
                null
        } else {
            requireView().findViewById<TextView>(R.id.id_scan_failure_title).setText(
                R.string.scan_failure_common_title
            )
            requireView().findViewById<LinearLayout>(R.id.id_scan_failure_review_images_container).background =
                ContextCompat.getDrawable(
                    requireView().findViewById<LinearLayout>(R.id.id_scan_failure_review_images_container).context,
                    R.drawable.red_border_white_bkg_box
                )
            // More than one reason always selects the combined blur-and-glare texts, whatever the
            // reasons are. Example: [GLARE, SHARPNESS] → the blur_glare title and message.
            if (failureReasons.size > 1) {
                requireView().findViewById<TextView>(R.id.id_scan_failure_failure_reason).setText(
                    R.string.scan_failure_blur_glare_title
                )
                requireView().findViewById<TextView>(R.id.id_scan_failure_failure_body).setText(
                    R.string.scan_failure_blur_glare_message
                )
            } else if (failureReasons.size == 1) {
                if (failureReasons.contains(IdScanPreFlightCheckFailureReasons.GLARE)) {
                    requireView().findViewById<TextView>(R.id.id_scan_failure_failure_reason).setText(
                        R.string.scan_failure_glare_title
                    )
                    requireView().findViewById<TextView>(R.id.id_scan_failure_failure_body).setText(
                        R.string.scan_failure_glare_message
                    )
                } else if (failureReasons.contains(IdScanPreFlightCheckFailureReasons.SHARPNESS)) {
                    requireView().findViewById<TextView>(R.id.id_scan_failure_failure_reason).setText(
                        R.string.scan_failure_blur_title
                    )
                    requireView().findViewById<TextView>(R.id.id_scan_failure_failure_body).setText(
                        R.string.scan_failure_blur_message
                    )
                }
            }
        }
    }

    /**
     * Runs only while the fragment has an activity; otherwise no icons are added.
     */
    private fun setTintedDrawables() {

        activity?.let {
            // One tinted drawable instance is shared by all three text views.
            val cautionIcon = ImageUtils.getTintedDrawable(
                it, R.drawable.icon_caution, R.color.red
            )
            // The icon is applied to all three views, hidden or not, so whichever container
            // setupUi showed carries it.
            requireView().findViewById<TextView>(R.id.id_scan_failure_failure_reason)
                .setCompoundDrawablesWithIntrinsicBounds(cautionIcon, null, null, null)
            requireView().findViewById<TextView>(R.id.id_scan_failure_use_anyway_caution)
                .setCompoundDrawablesWithIntrinsicBounds(cautionIcon, null, null, null)
            requireView().findViewById<TextView>(R.id.id_scan_failure_generic_title)
                .setCompoundDrawablesWithIntrinsicBounds(cautionIcon, null, null, null)
        }
    }
}
