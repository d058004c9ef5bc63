/*
 * Shows a review screen for the captured front and back document images, or, when the only-capture
 * argument is set, forwards straight to the capture screen and removes itself from the back stack.
 * Every decision reads the navigation arguments: document type, side and country strings, the UI
 * configuration, and the captured image file paths. In review mode, onActivityCreated attaches the
 * click listeners and then calls setupUi, which fills in the texts and calls showCapturedImages.
 * That last call stores each image path in its preview's tag, and the preview tap handler and
 * expandImageViewForPreview read those tags to decide whether a preview can be enlarged. Tapping a
 * label reopens capture for that side, and the Submit menu item returns the results through the
 * base class once the required images exist.
 */
package com.dravivia.android.capturesdk

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.dravivia.android.capturesdk.extensions.DocumentSideUtils
import com.dravivia.android.capturesdk.extensions.getDocumentTypeDisplayString
import com.dravivia.android.capturesdk.extensions.slideView
import com.dravivia.android.capturesdk.graphics.getAppUsableScreenSize
import com.dravivia.android.capturesdk.graphics.getDisplayDensity
import com.dravivia.android.capturesdk.model.getCountryByIso
import com.dravivia.android.capturesdk.utils.android.decodeAndRotateImageFile
import com.dravivia.assuresdk.basesdk.EvidentError
import com.dravivia.assuresdk.basesdk.api.model.IdDocumentType

import kotlin.math.roundToInt
import kotlin.text.capitalize

/**
 * This fragment displays a preview of the captured front and back images for the identity document,
 * and it asks the user if the captured images are fit for submission and further processing, or do
 * they need to be re-captured.
 */
class CaptureSdkPreCaptureFragment : CaptureSdkBaseFragment() {

    /**
     * Fixed for the life of this fragment instance, so every handler below rebuilds its
     * CaptureParameters from these same values.
     */
    private val args: CaptureSdkPreCaptureFragmentArgs by navArgs()

    /**
     * Chooses the side to recapture by comparing the clicked view with the two label views looked
     * up by id. Document type, country, UI configuration and the current image paths are passed
     * along unchanged.
     */
    private val previewImageLabelClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            val cp: CaptureParameters? = when {
                view == requireView().findViewById<TextView>(R.id.pre_capture_fragment_front_image_label) -> {
                    CaptureParameters(
                        IdDocumentType.getDocumentTypeFromString(args.eidIdDocumentType),
                        IdDocumentType.DocumentSide.Front,
                        args.eidIdDocumentCountry)
                }
                view == requireView().findViewById<TextView>(R.id.pre_capture_fragment_back_image_label) -> {
                    CaptureParameters(
                        IdDocumentType.getDocumentTypeFromString(args.eidIdDocumentType),
                        IdDocumentType.DocumentSide.Back,
                        args.eidIdDocumentCountry)
                }
                else -> null
            }
            // The value here is null only when the click came from a view other than the two
            // labels, and then no navigation happens.
            if (cp != null) {
                val navDirections = CaptureSdkPreCaptureFragmentDirections.actionCapture(
                    args.eidUiConfiguration,
                    cp,
                    args.eidResultImageFilePaths
                )
                // Forwards the only-capture flag as received, so the capture screen runs in the
                // same mode as this one.
                navDirections.setEidOnlyCapture(args.eidOnlyCapture)
                findNavController().navigate(navDirections)
            }
        }
    }

    /**
     * Toggles a tapped preview between its small size and an enlarged size by checking its current
     * layout width.
     */
    private val previewImageClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            val imageView: ImageView? = when {
                (view.id == R.id.pre_capture_fragment_front_image_preview) ->
                    requireView().findViewById<ImageView>(R.id.pre_capture_fragment_front_image_preview)
                (view.id == R.id.pre_capture_fragment_back_image_preview) ->
                    requireView().findViewById<ImageView>(R.id.pre_capture_fragment_back_image_preview)
                else -> null
            }
            // The tag holds the image path set in showCapturedImages. A null tag means that side
            // has no captured image and shows a placeholder, so tapping it does nothing.
            if (imageView?.tag != null) {
                val imageViewParams = imageView.layoutParams
                imageViewParams?.let {
                    val density = getDisplayDensity(imageView.context)
                    // This is 140 dp in pixels; for example, density 2.0 gives 140 * 2 + 0.5 =
                    // 280.5, which rounds to 281. A width above that counts as enlarged and is
                    // shrunk. Any other width, including the negative MATCH_PARENT or WRAP_CONTENT
                    // values, leads to the expand branch.
                    val imageViewMinWidth = (140f * density + 0.5f).roundToInt()
                    if (imageViewParams.width > imageViewMinWidth)
                        shrinkImageView(imageView)
                    else
                        expandImageViewForPreview(imageView)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.pre_capture_fragment, container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        super.resetWindowFullScreen()
        // If only-capture is true, we continue straight to the capture screen. If only-capture
        // is false, we'll show a preview of the captured images and allow the user to recapture
        // individual images.
        if (args.eidOnlyCapture) {
            // Unlike the label listener, the side here comes from the eidIdDocumentSide argument
            // string, not from a fixed front or back value.
            val navDirections = CaptureSdkPreCaptureFragmentDirections.actionCapture(
                args.eidUiConfiguration,
                CaptureParameters(
                    IdDocumentType.getDocumentTypeFromString(args.eidIdDocumentType),
                    DocumentSideUtils.documentSideFromString(args.eidIdDocumentSide),
                    args.eidIdDocumentCountry),
                args.eidResultImageFilePaths
            )
            navDirections.setEidOnlyCapture(true)
            // Since this is only-capture, this fragment is removed from the back stack.
            val navOptions = NavOptions.Builder()
                .setPopUpTo(R.id.captureSdkPreCaptureFragment, true)
                .build()
            findNavController().navigate(navDirections, navOptions)
        }
        else {
            // Labels and previews get listeners only in review mode; in only-capture mode they
            // stay without click handlers.
            requireView().findViewById<TextView>(R.id.pre_capture_fragment_front_image_label)
                .setOnClickListener(previewImageLabelClickListener)
            requireView().findViewById<TextView>(R.id.pre_capture_fragment_back_image_label)
                .setOnClickListener(previewImageLabelClickListener)
            requireView().findViewById<ImageView>(R.id.pre_capture_fragment_front_image_preview)
                .setOnClickListener(previewImageClickListener)
            requireView().findViewById<ImageView>(R.id.pre_capture_fragment_back_image_preview)
                .setOnClickListener(previewImageClickListener)
        }
        // This call runs in both branches, after the listeners are set.
        setupUi()
    }

    /**
     * The Submit item inflated here is enabled or disabled each time the menu is prepared.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.submit, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Submit is only enabled once the required images have been captured.
        var mb: MenuItem = menu.findItem(R.id.eid_capture_sdk_menu_action_submit)
        // The arguments never change, so this result stays the same for as long as this fragment
        // instance lives.
        mb.isEnabled = capturedImagesValidation()
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.eid_capture_sdk_menu_action_submit) {
            // Returns the image paths as received, together with parameters rebuilt from the
            // arguments, including the side parsed from its string.
            super.returnResults(
                args.eidResultImageFilePaths,
                CaptureParameters(
                    IdDocumentType.getDocumentTypeFromString(args.eidIdDocumentType),
                    DocumentSideUtils.documentSideFromString(args.eidIdDocumentSide),
                    args.eidIdDocumentCountry),
                args.eidUiConfiguration
            )
            // Returning true consumes the Submit selection; any other item is left to the base
            // class.
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Overridden with an empty body, so the Next action does nothing on this screen.
     */
    override fun handleMenuActionNext() {}

    /**
     * Declared to throw ParameterError. Nothing in this file catches it, so it reaches the caller
     * of onActivityCreated.
     */
    @Throws(EvidentError.ParameterError::class)
    private fun setupUi() {
        // We need the value for the key EID_ID_COUNTRY (an ISO country code) so we can
        // get the full country name for the header text.
        val country = getCountryByIso(requireView().findViewById<TextView>(R.id.pre_capture_fragment_front_image_label).context, args.eidIdDocumentCountry)
        // The country name may be null, and in that case null is passed as the format argument of
        // the header strings below.
        val countryName = country.name?.capitalize()

        // A passport has only one page, so the whole back preview container is hidden and only the
        // front label and header change. Every other document type shows the back container.
        if (IdDocumentType.getDocumentTypeFromString(args.eidIdDocumentType) == IdDocumentType.Passport) {
            requireView().findViewById<RelativeLayout>(R.id.pre_capture_back_image_preview_container).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.pre_capture_fragment_front_image_label).text =
                getString(R.string.precapture_passport_photo_page_preview_text)
            // Page title and text change based on the document top-level type selected (DL/ID or Passport)
            requireView().findViewById<TextView>(R.id.pre_capture_fragment_header).text =
                getString(R.string.precapture_header_text_passport, countryName)
        }
        else {
            requireView().findViewById<RelativeLayout>(R.id.pre_capture_back_image_preview_container).visibility = View.VISIBLE
            // Both side labels and the header are formatted with the document type's display
            // string, so they name the selected type.
            requireView().findViewById<TextView>(R.id.pre_capture_fragment_front_image_label).text =
                getString(R.string.precapture_dl_or_id_front_preview_text,
                    IdDocumentType.getDocumentTypeFromString(args.eidIdDocumentType).getDocumentTypeDisplayString())

            requireView().findViewById<TextView>(R.id.pre_capture_fragment_back_image_label).text =
                getString(R.string.precapture_dl_or_id_back_preview_text,
                    IdDocumentType.getDocumentTypeFromString(args.eidIdDocumentType).getDocumentTypeDisplayString())

            requireView().findViewById<TextView>(R.id.pre_capture_fragment_header).text =
                getString(R.string.precapture_header_text_dl_or_id, countryName, IdDocumentType.getDocumentTypeFromString(args.eidIdDocumentType).getDocumentTypeDisplayString())
        }
        // Runs after the texts are set; it also stores the tags that the preview tap handling
        // depends on.
        showCapturedImages()
    }

    private fun showCapturedImages() {
        // Show the captured images on the review screen (this screen).
        val resultImageFilePaths = args.eidResultImageFilePaths
        // A non-null path is decoded and rotated into a bitmap; a null path shows the placeholder
        // drawable for that side instead.
        resultImageFilePaths.frontImageFilePath?.let { frontImageFilePath ->
            val b = decodeAndRotateImageFile(frontImageFilePath)
            requireView().findViewById<ImageView>(R.id.pre_capture_fragment_front_image_preview).setImageBitmap(b)
        } ?: run {
            requireView().findViewById<ImageView>(R.id.pre_capture_fragment_front_image_preview).setImageResource(R.drawable.placeholder_document_front)
        }

        resultImageFilePaths.backImageFilePath?.let { backImageFilePath ->
            val b = decodeAndRotateImageFile(backImageFilePath)
            requireView().findViewById<ImageView>(R.id.pre_capture_fragment_back_image_preview).setImageBitmap(b)
        } ?: run {
            requireView().findViewById<ImageView>(R.id.pre_capture_fragment_back_image_preview)
                .setImageResource(R.drawable.placeholder_document_back)
        }

        // The tags are set even when the path is null. A non-null tag marks a real captured image
        // and lets that preview be enlarged.
        requireView().findViewById<ImageView>(R.id.pre_capture_fragment_front_image_preview).tag =
            resultImageFilePaths.frontImageFilePath
        requireView().findViewById<ImageView>(R.id.pre_capture_fragment_back_image_preview).tag =
            resultImageFilePaths.backImageFilePath
    }

    /**
     * Used to enable Submit. Driver's licenses and ID cards need both paths to be non-null and
     * non-empty, while any other type needs only the front path; an empty string counts as
     * missing.
     */
    private fun capturedImagesValidation(): Boolean {
        val resultImageFilePaths = args.eidResultImageFilePaths
        when (IdDocumentType.getDocumentTypeFromString(args.eidIdDocumentType)) {
            IdDocumentType.DriversLicense,
            IdDocumentType.IdCard -> {
                // DL and ID cards have a front and back, so that's what we're checking.
                return !resultImageFilePaths.backImageFilePath.isNullOrEmpty()
                        && !resultImageFilePaths.frontImageFilePath.isNullOrEmpty()
            }
            else -> {
                // Other document types only need a front image.
                return !resultImageFilePaths.frontImageFilePath.isNullOrEmpty()
            }
        }
    }

    /**
     * Expands the front or back image view for preview mode.
     * @param imageView The image view that needs to be expanded (for preview).
     */
    private fun expandImageViewForPreview(imageView: ImageView) {
        // Checked again here so that a call from any path still leaves placeholder previews at
        // their size.
        if (imageView.tag != null) {
            val screenSize = getAppUsableScreenSize(imageView.context)

            // This fragment displays the front and back image previews at a small size to
            // toggle between them, and have them both visible at one time. So we have to
            // enlarge the image the user clicks.
            val imageViewSize = imageView.layoutParams?.let { p -> Size(p.width, p.height) }
            // If the view has no layout params, nothing is animated and the arrows and labels keep
            // their state.
            if (imageViewSize != null) {
                // The enlarged size is the full usable screen width by the drawable's intrinsic
                // height, so the height follows the shown image or placeholder rather than the
                // screen.
                val hidden = android.util.Size(
                    screenSize.width,
                    imageView.drawable.intrinsicHeight
                )
                // The chosen preview grows from its current layout size, then the other preview is
                // shrunk and this side's arrow and label are hidden. That way at most one preview
                // is enlarged at a time.
                imageView.slideView(imageViewSize, hidden)
                if (imageView.id == R.id.pre_capture_fragment_front_image_preview) {
                    requireView().findViewById<ImageView>(R.id.pre_capture_fragment_front_image_arrow).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.pre_capture_fragment_front_image_label).visibility = View.GONE
                    val backImage = requireView().findViewById<ImageView>(R.id.pre_capture_fragment_back_image_preview)
                    shrinkImageView(backImage)
                } else if (imageView.id == R.id.pre_capture_fragment_back_image_preview) {
                    requireView().findViewById<ImageView>(R.id.pre_capture_fragment_back_image_arrow).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.pre_capture_fragment_back_image_label).visibility = View.GONE
                    val frontImage = requireView().findViewById<ImageView>(R.id.pre_capture_fragment_front_image_preview)
                    shrinkImageView(frontImage)
                }
            }
        }
    }

    /**
     * Shrinks the specified image view to its default size (used by this fragment).
     * @param imageView The image view that needs to be shrunk down.
     */
    private fun shrinkImageView(imageView: ImageView) {
        // If the view has no layout params, nothing happens, including the arrow and label
        // restore.
        val params = imageView.layoutParams
        params?.let {
            // This fragment displays the front and back image previews at a small size to
            // toggle between them, and have them both visible at one time.
            val density = getDisplayDensity(imageView.context)
            // This is 140 by 110 dp in pixels; for example, density 3.0 gives 420.5 and 330.5,
            // which round to 421 by 331. The 421 width matches the threshold the tap handler
            // computes for the same density.
            val targetImageViewSize = Size(
                (140f * density + 0.5f).roundToInt(), // default width and height
                (110f * density + 0.5f).roundToInt() //  in dp
            )
            val initialImageViewSize = Size(params.width, params.height)
            // Animates from the current layout size to the small size. A view that is already
            // small animates between equal sizes and still has its arrow and label restored.
            imageView.slideView(initialImageViewSize, targetImageViewSize,
                object : AnimatorListenerAdapter() {
                    // The arrow and label come back only when the animation ends, so they stay
                    // hidden while the preview is shrinking.
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        if (imageView.id == R.id.pre_capture_fragment_front_image_preview) {
                            requireView().findViewById<ImageView>(R.id.pre_capture_fragment_front_image_arrow).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.pre_capture_fragment_front_image_label).visibility = View.VISIBLE
                        } else if (imageView.id == R.id.pre_capture_fragment_back_image_preview) {
                            requireView().findViewById<ImageView>(R.id.pre_capture_fragment_back_image_arrow).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.pre_capture_fragment_back_image_label).visibility = View.VISIBLE
                        }
                    }
                }
            )
        }
    }
}
