/*
 * Chooses a document type and issuing country for a capture, then hands them to the pre-capture
 * screen. onActivityCreated reads the navigation arguments and either navigates away at once or
 * sets up the two picker views. When the country is not supplied, the country list comes from
 * SubmitApiClient for the requested region. Picker listeners store the user's choices in
 * selectedDocumentType and selectedCountry and refresh the Next menu item. handleMenuActionNext
 * then resolves each value, with a supplied argument taking precedence over the user's choice.
 */
package com.dravivia.android.capturesdk

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.dravivia.android.capturesdk.model.CountryInformation
import com.dravivia.android.capturesdk.ui.Dialogs
import com.dravivia.android.capturesdk.ui.EidCaptureSdkCountryPicker
import com.dravivia.android.capturesdk.ui.EidCaptureSdkDocumentPicker
import com.dravivia.assuresdk.basesdk.EvidentError
import com.dravivia.assuresdk.basesdk.api.ApiEnvironment
import com.dravivia.assuresdk.basesdk.api.model.IdDocumentRegion
import com.dravivia.assuresdk.basesdk.api.model.IdDocumentType
import com.dravivia.assuresdk.submitapiclient.SubmitApi
import com.dravivia.assuresdk.submitapiclient.SubmitApiClient

internal class CaptureSdkDocAndCountryPickerFragment: CaptureSdkBaseFragment() {
    private val args: CaptureSdkDocAndCountryPickerFragmentArgs by navArgs()
    /**
     * Stays null until onCreateOptionsMenu runs; until then updateMenuItem does nothing, so
     * selections made earlier only take effect when the menu is created.
     */
    private var optionsMenu: Menu? = null
    /**
     * Matching is exact and case-sensitive, so an environment such as "Dev" fails the check in
     * setUpCountryPicker.
     */
    private val validApiEnvironments = listOf("dev", "int", "demo", "production")
    /**
     * Set only by the document picker listener; resolveDocumentType uses it only when the
     * eidIdDocumentType argument is null or cannot be mapped to a type.
     */
    private var selectedDocumentType: IdDocumentType? = null
    /**
     * Its code is used only when the eidIdDocumentCountry argument is null or empty.
     */
    private var selectedCountry: CountryInformation? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.doc_and_country_picker_fragment, container, false)
    /**
     * The when branches are tested in order, so eidOnlyCapture wins even when a type and a country
     * are also supplied.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        super.resetWindowFullScreen()
        when {
            // If this is an only capture, pull out the required document details, and jump straight to the capture fragment.
            args.eidOnlyCapture -> {
                // If any required parameters are missing. Throw.
                if (
                    args.eidIdDocumentType == null ||
                    args.eidIdDocumentSide == null
                ) {
                    // Thrown from the lifecycle callback itself, so nothing in this fragment
                    // catches it.
                    throw EvidentError.ParameterError("Missing Parameters. Document Type and Document Side are required when \"captureOnly\" is set to true")
                } else {
                    // The only-capture path takes the side from the arguments rather than using
                    // Front, and always passes "US" as the country.
                    val action = CaptureSdkDocAndCountryPickerFragmentDirections.actionPickerToPreCapture(
                            args.eidUiConfiguration,
                            args.eidIdDocumentType!!,
                            args.eidIdDocumentSide!!,
                            "US",
                            args.eidResultImageFilePaths).apply {
                        // Copies the flag onto the directions so the pre-capture destination
                        // receives it.
                        eidOnlyCapture = args.eidOnlyCapture
                    }
                    // Popping inclusive of this picker means going back from capture skips this
                    // screen instead of reopening it.
                    val navOptions =
                        androidx.navigation.NavOptions.Builder().setPopUpTo(R.id.captureSdkDocAndCountryPickerFragment, true).build()
                    findNavController().navigate(action, navOptions)
                }
            }
            // Only null is checked here, so empty strings also take this branch; the side is
            // always Front.
            args.eidIdDocumentType != null &&
            args.eidIdDocumentCountry != null -> {
                /*
                    When all the required params are provided. Jump straight to capture. If only one is missing, show the page as provided by default.
                 */
                val action = CaptureSdkDocAndCountryPickerFragmentDirections.actionPickerToPreCapture(
                        args.eidUiConfiguration,
                        args.eidIdDocumentType!!,
                        IdDocumentType.DocumentSide.Front.value,
                        args.eidIdDocumentCountry!!,
                        args.eidResultImageFilePaths
                    )
                // Same inclusive pop as above, so this picker is left off the back stack.
                val navOptions =
                    androidx.navigation.NavOptions.Builder().setPopUpTo(R.id.captureSdkDocAndCountryPickerFragment, true).build()
                findNavController().navigate(action, navOptions)

            }
            else -> {
                // Reached when the type or the country argument is null; any value that was
                // supplied is shown as the only option.
                setupUiElements()
            }

        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Stored so that later selections can enable or disable Next.
        optionsMenu = menu
        updateMenuItem()
    }

    /**
     * The non-null assertions below hold because documentTypeAndCountryAvailable calls the same
     * two resolve functions. No popUpTo is used, so going back returns to this picker.
     */
    override fun handleMenuActionNext() {
        if (documentTypeAndCountryAvailable()) {
            findNavController().navigate(
                CaptureSdkDocAndCountryPickerFragmentDirections.actionPickerToPreCapture(
                    args.eidUiConfiguration,
                    resolveDocumentType()!!.value,
                    IdDocumentType.DocumentSide.Front.value,
                    resolveCountryCode()!!,
                    args.eidResultImageFilePaths
                ).apply {
                    eidOnlyCapture = args.eidOnlyCapture
                }
            )
        } else {
            val title = getString(R.string.documentdetails_error_missing_params_title)
            val message = getString(R.string.documentdetails_error_missing_params_message)
            // endSession keeps its default of false, so the dialog only closes and the user stays
            // on the picker.
            handleMissingParams(title, message)
        }
    }

    private fun setupUiElements () {
        // The document picker is set up before the country picker, which may start a network
        // request.
        setupDocumentTypeSelector()
        setUpCountryPicker()
    }
    private fun setupDocumentTypeSelector() {
        when {
            // A null or empty type offers all three document types, and the listener records the
            // user's choice.
            args.eidIdDocumentType == null ||
            args.eidIdDocumentType!!.isEmpty() -> {
                // No Document Type provided, show the selector to allow user to make a selection.
                requireView().findViewById<EidCaptureSdkDocumentPicker>(R.id.doc_and_country_picker_fragment_document_type_picker)
                    .loadDocuments(
                        listOf(
                            IdDocumentType.DriversLicense,
                            IdDocumentType.IdCard,
                            IdDocumentType.Passport
                        )
                    )
                requireView().findViewById<EidCaptureSdkDocumentPicker>(R.id.doc_and_country_picker_fragment_document_type_picker)
                    .documentSelectionListener = object :
                        EidCaptureSdkDocumentPicker.EidCaptureSdkDocumentSelectionListener {
                        override fun onDocumentSelected(selectedDocument: IdDocumentType) {
                            selectedDocumentType = selectedDocument
                            updateMenuItem()
                        }
                    }
                // Reapplies a choice kept in the field when the view is rebuilt while the fragment
                // instance survives.
                retainDocumentTypeSelection()

            } else -> {
            // If a Document Type has been explicitly provided, load that only.
                requireView().findViewById<EidCaptureSdkDocumentPicker>(R.id.doc_and_country_picker_fragment_document_type_picker)
                    .loadDocuments(
                        listOf(
                            IdDocumentType.getDocumentTypeFromString(args.eidIdDocumentType!!)
                        )
                    )
        }
        }
    }
    private fun setUpCountryPicker() {
        when {
            // A null or empty country means the list must be fetched, which requires an API
            // environment.
            args.eidIdDocumentCountry == null ||
            args.eidIdDocumentCountry!!.isEmpty() -> {
                /*
                    Fetch the list of countries based on the provided region.
                 */
                if (args.eidApiEnvironment != null) {
                    /*
                    Determine if the provided API Environment is one of the those supported. Currently the SDK supports: dev, int, demo, production.
                     */
                    if (!validApiEnvironments.contains(args.eidApiEnvironment!!)) {
                        // The return is inside let, so it leaves the method only when
                        // fragmentManager is non-null and the dialog was shown.
                        fragmentManager?.let {
                            Dialogs.ErrorDialog
                                .newInstance(
                                    getString(R.string.documentdetails_error_apienvironment_title),
                                    getString(
                                        R.string.documentdetails_error_apienvironment_message,
                                        args.eidApiEnvironment
                                    )
                                )
                                .show(it, "dialog")
                            return
                        }
                    }
                    val apiEnv = ApiEnvironment(
                        args.eidApiEnvironment!!
                    )
                    // A missing region is passed to getRegionFromString as an empty string.
                    SubmitApiClient(apiEnv).getCountries(
                        IdDocumentRegion.getRegionFromString(
                            args.eidIdDocumentRegion ?: ""
                        ), object : SubmitApi.CountriesForRegionResult {
                            override fun success(countries: List<String>) {
                                // The activity check skips the view update when the result arrives
                                // after the fragment has been detached.
                                activity?.let {
                                    requireView().findViewById<EidCaptureSdkCountryPicker>(R.id.doc_and_country_picker_fragment_country_picker)
                                        .loadCountries(countries)
                                    // Runs after loadCountries so that the earlier choice can be
                                    // matched in the new list.
                                    retainCountrySelection()
                                }
                            }

                            // The stack trace is printed and the error's localized message is
                            // shown in a dialog; the picker stays empty and Next stays disabled.
                            override fun error(error: java.lang.Exception) {
                                error.printStackTrace()
                                fragmentManager?.let {
                                    Dialogs.ErrorDialog
                                        .newInstance(
                                            getString(R.string.documentdetails_error_fetch_countries_title),
                                            error.localizedMessage
                                        )
                                        .show(it, "dialog")
                                }
                            }
                        })
                    // The listener is assigned whether or not the request later succeeds.
                    requireView().findViewById<EidCaptureSdkCountryPicker>(R.id.doc_and_country_picker_fragment_country_picker)
                        .countrySelectionListener = object :
                            EidCaptureSdkCountryPicker.CountrySelectionListener {
                            override fun onCountrySelected(countryInformation: CountryInformation) {
                                selectedCountry = countryInformation
                                updateMenuItem()
                            }
                        }
                } else {
                    // With no API environment, no countries are loaded, so Next cannot be enabled
                    // on this path.
                    fragmentManager?.let {
                        Dialogs.ErrorDialog
                            .newInstance(
                                getString(R.string.documentdetails_error_missing_params_title),
                                getString(
                                    R.string.documentdetails_error_missing_params_message
                                )
                            )
                            .show(it, "dialog")
                    }
                }


            } else -> {
            // If a Country has been provided explicitly, use that only.
                requireView().findViewById<EidCaptureSdkCountryPicker>(R.id.doc_and_country_picker_fragment_country_picker)
                    .loadCountries(
                        listOf(
                            args.eidIdDocumentCountry!!
                        )
                    )
        }
        }
    }

    /**
     * A missing Next item is ignored, because findItem returns null and the method returns early.
     */
    private fun updateMenuItem() {
        optionsMenu?.let {
            val item = it.findItem(R.id.eid_capture_sdk_menu_action_next) ?: return
            item.isEnabled = documentTypeAndCountryAvailable()
        }
    }

    /**
     * Both parts are required; for example, a known type with country code "" keeps Next disabled.
     */
    private fun documentTypeAndCountryAvailable() = (resolveDocumentType() != null && !resolveCountryCode().isNullOrEmpty())
    /**
     * A non-null argument is mapped first, and the user's choice is used only if that mapping
     * yields null.
     */
    private fun resolveDocumentType() = args.eidIdDocumentType?.let {
        IdDocumentType.getDocumentTypeFromString(it)
    } ?: selectedDocumentType
    /**
     * For example, an argument of "" together with a selected country whose code is "DE" resolves
     * to "DE".
     */
    private fun resolveCountryCode() = args.eidIdDocumentCountry?.takeIf { it.isNotEmpty() } ?: selectedCountry?.code

    private fun retainDocumentTypeSelection() { // retain previous document type selection
        // Does nothing when no type has been chosen yet.
        if (selectedDocumentType != null) requireView().findViewById<EidCaptureSdkDocumentPicker>(R.id.doc_and_country_picker_fragment_document_type_picker)
            .setSelection(selectedDocumentType!!)
    }

    private fun retainCountrySelection() { // retain previous country selection
        // Called from the countries callback, because before the list loads there is nothing to
        // select.
        if (selectedCountry != null) requireView().findViewById<EidCaptureSdkCountryPicker>(R.id.doc_and_country_picker_fragment_country_picker)
            .setSelection(selectedCountry!!)
    }

    /**
     * The dialog is not cancelable, so only the OK button closes it; with endSession true,
     * pressing OK also finishes the host activity.
     */
    private fun handleMissingParams(title: String,
                                    message: String,
                                    endSession: Boolean = false) {
        // When the fragment is detached, activity is null and no dialog is shown.
        activity?.let {
            val builder = AlertDialog.Builder(it)
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setCancelable(false)
            builder.setNeutralButton(android.R.string.ok) { dialog, _ ->
                dialog.dismiss()
                if (endSession) { it.finish() }
            }
            builder.show()
        }
    }
}
