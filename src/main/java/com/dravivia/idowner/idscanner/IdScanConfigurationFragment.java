/*
 * Lets the user choose a document type and, when allowed, a country before scanning, then passes
 * both to the host activity. onAttach casts the activity to the listener interface and
 * onCreateView binds the views. onActivityCreated reads the InternationalDocScanConfigDetails
 * argument, fills the doc-type spinner, and then either requests the region's countries or
 * resolves the single configured country code. The request answers through success or error, which
 * fill the country spinner or report the failure. Spinner listeners and button clicks update
 * selectedDocumentType and selectedCountry, and Continue is enabled only while both are set.
 */
package com.dravivia.idowner.idscanner;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.assuresdk.basesdk.api.ApiEnvironment;
import com.dravivia.assuresdk.basesdk.api.model.IdDocumentRegion;
import com.dravivia.assuresdk.basesdk.api.model.IdDocumentType;
import com.dravivia.assuresdk.submitapiclient.SubmitApi;
import com.dravivia.assuresdk.submitapiclient.SubmitApiClient;
import com.dravivia.idowner.R;
import com.dravivia.idowner.adapters.CountrySelectorAdapter;
import com.dravivia.idowner.adapters.DocTypeSelectorAdapter;
import com.dravivia.idowner.model.CountryInformation;
import com.dravivia.idowner.register.AuthUtils;
import com.dravivia.idowner.utils.LocaleUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Fragment that will let user select a country for the document type prior to scanning it.
 */
public class IdScanConfigurationFragment extends Fragment implements SubmitApi.CountriesForRegionResult {

    private static final String TAG = "IdScanConfigurationFragment";


    // ****************************************************************************
    // ************************************    [ Fields ]    **********************
    // ****************************************************************************

    // Views:
    //
    @BindView(R.id.id_scan_config_select_country_container) RelativeLayout countrySelectorContainer;
    @BindView(R.id.id_scan_config_select_doctype_container) RelativeLayout docTypeSelectorContainer;

    @BindView(R.id.id_scan_config_select_doctype_label) TextView docTypeSelectorLabel;
    @BindView(R.id.id_scan_config_doctype_selector) Spinner docTypeSelector;
    /**
     * Visible only when both the doc type and the country can be chosen; tapping it swaps the
     * country panel for the doc-type panel.
     */
    @BindView(R.id.id_scan_config_action_select_doc_type) Button actionSelectDocType;

    @BindView(R.id.id_scan_config_select_country_label) TextView countrySelectorLabel;
    @BindView(R.id.id_scan_config_country_selector) Spinner countrySelector;

    @BindView(R.id.id_country_selection_action_continue) Button actionContinue;
    @BindView(R.id.id_country_selection_action_do_it_later) Button actionDoItLater;

    // Fields:
    //
    private IdScanConfigurationActionListener idScanConfigurationActionListener;
    /**
     * Set by showCountriesFetchingProgress and never cleared, so dismissCountriesFetchingProgress
     * may call dismiss on a dialog that is already closed.
     */
    private ProgressDialog countriesFetchingProgress;

    /**
     * Set once from the fragment arguments in onActivityCreated; the view-setup methods read its
     * canSelectCountry and canSelectDocType flags, so none of them may run before it is assigned.
     */
    private InternationalDocScanConfigDetails internationalDocScanConfigDetails;

    /**
     * The order here is the order in which the doc-type spinner lists the types.
     */
    private IdDocumentType[] availableDocTypes = new IdDocumentType[]{
            IdDocumentType.DriversLicense,
            IdDocumentType.Passport,
            IdDocumentType.IdCard
    };

    /**
     * Defaults to DriversLicense, so the label and the Continue state have a type before any
     * spinner pick. setUpViews overwrites it with the config's type when doc-type selection is
     * off.
     */
    private IdDocumentType selectedDocumentType = IdDocumentType.DriversLicense;
    /**
     * Null until a country is resolved from the config or picked in the spinner; while it is null,
     * Continue stays disabled and a tap on it shows a toast.
     */
    private CountryInformation selectedCountry;


    /**
     * Interface required to be implemented by any activity that adds this Fragment, to receive
     * notifications about a user's action.
     */
    public interface IdScanConfigurationActionListener {
        /**
         * Called only when a country is set, with its code and the current document type.
         */
        void onContinuePressed(String selectedCountryCode, IdDocumentType selectedDocumentType);

        /**
         * Receives the fetch exception's localized message, which can be null.
         */
        void onCountryCodeFetchFail(String errorMessage);

        void onCancelPressed();
    }


    // ****************************************************************************
    // *********************    [ METHOD OVERRIDES : public ]    ******************
    // ****************************************************************************

    /**
     * Keeps the attached context as the action listener; it must implement
     * {@link IdScanConfigurationActionListener}.
     *
     * @param context : The context to be attached.
     */
    @Override // androidx.fragment.app.Fragment
    public void onAttach(final Context context) {
        super.onAttach(context);
        try {
            idScanConfigurationActionListener = (IdScanConfigurationActionListener) context;
        } catch (ClassCastException e) {
            // Rethrown with the activity's class name so that the crash names the host lacking the
            // interface; the fragment cannot report any action without this listener.
            throw new ClassCastException(getActivity().getClass().getSimpleName()
                    + " should implement "
                    + IdScanConfigurationActionListener.class.getSimpleName()
                    + " in order to get the results.");
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View retVel = inflater.inflate(R.layout.id_scan_configuration, container, false);
        // Binds the @BindView fields to the inflated view; every field access below depends on
        // this having run.
        ButterKnife.bind(this, retVel);
        return retVel;
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The creator must supply the configuration under this key; a missing argument fails at
        // requireNonNull before any view is set up.
        final Parcelable parcelable = getArguments().getParcelable("idScanningConfiguration");
        Objects.requireNonNull(parcelable);

        // Populate the config from the argument:
        //
        internationalDocScanConfigDetails = (InternationalDocScanConfigDetails) parcelable;
        // Filled before setUpViews, so the spinner already has items whichever panel ends up
        // visible.
        populateDocTypeSelector();

        // If the user can select a country, fetch the countries for the given region.
        //
        if (internationalDocScanConfigDetails.canSelectCountry()) {
            final IdDocumentRegion region = internationalDocScanConfigDetails.getRegion();
            // Shown before the request so that success or error can dismiss it; the dialog is not
            // cancelable, so the user waits for one of those callbacks.
            showCountriesFetchingProgress();
            final ApiEnvironment apiEnvironment =
                    AuthUtils.getEnvironment(getActivity()).getAssureSdkEnvironment();
            // Answers through success or error on this fragment.
            new SubmitApiClient(apiEnvironment).getCountries(region, this);
        } else {
            // Otherwise get just the one defined:
            //
            selectedCountry = CountryInformation.getCountryByISO(getActivity(), internationalDocScanConfigDetails.getCountryCode());
        }

        setUpViews();
        // When the config fixes the country and it resolves, Continue is enabled at once, because
        // the doc type already has a value.
        manageContinueActionState();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        // Closes the dialog together with the view, so it does not stay over the activity if the
        // fragment leaves during a fetch.
        dismissCountriesFetchingProgress();
        super.onDestroyView();
    }

    /**
     * Error type that will be called if the web request fails.
     *
     * @param exception The exception/error that will be passed if the webservice was not successful.
     */
    @Override
    public void error(Exception exception) {
        dismissCountriesFetchingProgress();
        // The dialog is closed in every case, but the failure is reported only while the fragment
        // is attached.
        if (idScanConfigurationActionListener != null && getActivity() != null) {
            idScanConfigurationActionListener.onCountryCodeFetchFail(exception.getLocalizedMessage());
        }
    }

    /**
     * Success type that will be called if the web request was successful.
     *
     * @param countryCodes List of results of the type specified for populating the response.
     */
    @Override
    public void success(List<String> countryCodes) {
        dismissCountriesFetchingProgress();
        if (getActivity() == null) {
            return; // the user has left the screen
        }
        // Country codes arrive unsorted; CountryInformation turns them into sorted display entries
        // before the spinner is filled.
        populateCountrySelector(CountryInformation.getSortedCountriesInformation(getActivity(), countryCodes));
    }


    // ****************************************************************************
    // *********************************    [ CLASS METHODS ]    ******************
    // ****************************************************************************

    @OnClick({R.id.id_country_selection_action_continue,
            R.id.id_country_selection_action_do_it_later,
            R.id.id_scan_config_action_select_doc_type})
    public void actionNavigate(final View view) {
        // One handler serves three buttons, so the clicked view is compared by identity with each
        // bound button.
        if (view == actionContinue) {
            // With no country yet, the tap falls through to a toast asking the user to pick one.
            if (selectedCountry != null) {
                idScanConfigurationActionListener.onContinuePressed(
                        selectedCountry.getCode(), selectedDocumentType);
                return;
            }
            Toast.makeText(getActivity(), getString(R.string.id_scanner_select_country_message), Toast.LENGTH_LONG).show();
        } else if (view == actionDoItLater) {
            idScanConfigurationActionListener.onCancelPressed();
        } else if (view == actionSelectDocType) {
            // Swaps to the doc-type panel and hides this button. A later doc-type pick shows the
            // country panel again when country selection is allowed.
            showDocTypeSelector();
        }
    }


    // ****************************************************************************
    // ************************    [ INTERNAL METHODS ]    ************************
    // ****************************************************************************

    /**
     * Sets up the views according to the config passed to the Fragment at creation.
     */
    private void setUpViews() {
        // Four cases. Both selectable shows the country panel plus the doc-type button. Doc type
        // only shows the doc-type panel. Country only shows the country panel with the config's
        // doc type. Neither keeps the layout's default panel visibility and uses the config's doc
        // type.
        if (internationalDocScanConfigDetails.canSelectDocType()) {
            if (internationalDocScanConfigDetails.canSelectCountry()) {
                // Hide the doc selector by default in the first case:
                //
                showCountrySelector();
                actionSelectDocType.setVisibility(View.VISIBLE);
            } else {
                showDocTypeSelector();
            }
        } else {
            // Use the document type from the config:
            //
            selectedDocumentType = internationalDocScanConfigDetails.getDocumentType();
            actionSelectDocType.setVisibility(View.GONE);
            if (internationalDocScanConfigDetails.canSelectCountry()) {
                showCountrySelector();
            }
        }
        // Runs in every case, so the country label names the current doc type.
        updateCountrySelectionLabel();
    }

    private void updateCountrySelectionLabel() {
        String text;
        // Only Passport and IdCard get their own document name; DriversLicense and any other type
        // use the driver's licence text. Each name is filled into the same title format using the
        // app's current locale.
        if (selectedDocumentType == IdDocumentType.Passport) {
            text = String.format(
                    LocaleUtils.getCurrentLocale(getActivity()),
                    getString(R.string.idscanconfig_selectcountry_title),
                    getString(R.string.idscan_document_passport));
        } else if (selectedDocumentType == IdDocumentType.IdCard) {
            text = String.format(
                    LocaleUtils.getCurrentLocale(getActivity()),
                    getString(R.string.idscanconfig_selectcountry_title),
                    getString(R.string.idscan_document_idcard));
        } else {
            // All other cases:
            //
            text = String.format(
                    LocaleUtils.getCurrentLocale(getActivity()),
                    getString(R.string.idscanconfig_selectcountry_title),
                    getString(R.string.idscan_document_driverslicense));
        }
        countrySelectorLabel.setText(text);
    }

    private void showCountrySelector() {
        docTypeSelectorContainer.setVisibility(View.GONE);
        countrySelectorContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike showCountrySelector, this also hides the doc-type button, because the doc-type choice
     * is already on screen.
     */
    private void showDocTypeSelector() {
        docTypeSelectorContainer.setVisibility(View.VISIBLE);
        countrySelectorContainer.setVisibility(View.GONE);
        actionSelectDocType.setVisibility(View.GONE);
    }

    /**
     * This will manage whether or not to show the country selector. Selector will always show if a user can select country.
     */
    private void manageCountrySelectorVisibility() {
        // Toggles only the country panel and leaves the doc-type panel untouched, so after a
        // doc-type pick both panels can be visible.
        if (internationalDocScanConfigDetails.canSelectCountry()) {
            countrySelectorContainer.setVisibility(View.VISIBLE);
        } else {
            countrySelectorContainer.setVisibility(View.GONE);
        }
    }

    private void populateCountrySelector(final ArrayList<CountryInformation> countries) {
        final CountrySelectorAdapter countrySelectorAdapter = new CountrySelectorAdapter(getActivity(), countries);
        countrySelector.setAdapter(countrySelectorAdapter);
        countrySelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the country from the adapter at the selected position, then rechecks
                // Continue, which becomes enabled on the first country selection.
                selectedCountry = ((CountrySelectorAdapter) parent.getAdapter()).getItem(position);
                manageContinueActionState();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void populateDocTypeSelector() {
        // Arrays.asList wraps the array without copying it, so the adapter sees availableDocTypes
        // in its declared order.
        final DocTypeSelectorAdapter docTypeSelectorAdapter = new DocTypeSelectorAdapter(getActivity(), Arrays.asList(availableDocTypes));
        docTypeSelector.setAdapter(docTypeSelectorAdapter);
        docTypeSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A doc-type change refreshes the country panel visibility, the label and the
                // Continue state. The label reads selectedDocumentType, so the field must be
                // assigned first.
                selectedDocumentType = ((DocTypeSelectorAdapter) parent.getAdapter()).getItem(position);
                manageCountrySelectorVisibility();
                updateCountrySelectionLabel();
                manageContinueActionState();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void showCountriesFetchingProgress() {
        // Dismisses any earlier dialog before replacing the reference, so repeated calls do not
        // strand an open dialog.
        dismissCountriesFetchingProgress();
        countriesFetchingProgress = ProgressDialog.show(getActivity(),
                getString(R.string.idscan_config_countries_loading_title),
                getString(R.string.common_wait), true, false);
    }

    private void dismissCountriesFetchingProgress() {
        if (countriesFetchingProgress != null) {
            countriesFetchingProgress.dismiss();
        }
    }

    private void manageContinueActionState() {
        // Both values must be non-null. For example, the default DriversLicense with no country
        // yet leaves Continue disabled.
        actionContinue.setEnabled((selectedCountry != null) && (selectedDocumentType != null));
    }

}
