/*
 * Collects one free-text attribute value: it finds the dependent attribute that matches the step's
 * first requested attribute, shows one input field for it and submits the typed text on Continue.
 * Every edit goes through onValueChanged, which runs the validator, shows or clears the error and
 * enables Continue only for valid input. Subclasses change the behaviour by overriding
 * getValidator, getValidatorMessage, getFieldPlaceholder and getInputType, which onCreate and
 * onValueChanged call instead of using fixed values.
 */
package com.dravivia.idowner.step;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dravivia.idowner.IdOwnerGlobal;
import com.dravivia.idowner.R;
import com.dravivia.idowner.model.AttrData;
import com.dravivia.idowner.model.DependentAttr;
import com.dravivia.idowner.model.RPAgreement;
import com.dravivia.idowner.ui.AttrInfoDlg;
import com.dravivia.idowner.ui.IdOwnerBaseButton;
import com.dravivia.idowner.ui.RqstDetailTemplate;
import com.dravivia.idowner.ui.StepContentTemplate;
import com.dravivia.idowner.ui.TextInputField;
import com.dravivia.idowner.ui.UI;
import com.dravivia.logging.SecureLogger;

import java.util.Arrays;
import java.util.Collections;

import javax.inject.Inject;

public class GenericTextStep extends InputStepBaseActivity implements TextInputField.Listener, View.OnClickListener {
    private TextInputField inputField;
    private Button continueButton;
    private RPAgreement agreement;
    private DependentAttr dependentAttr;
    /**
     * Created lazily by getValidator and then reused; it is protected so that subclasses can store
     * their own validator type here.
     */
    protected Validator.StringValidator validator;
    @Inject
    SecureLogger logger;

    protected Validator.StringValidator getValidator() {
        if (validator == null) {
            validator = new Validator.TextValidator();
        }
        return validator;
    }

    String getValidatorMessage() {
        // The 3 only appears in the error message; whether input passes is up to the validator.
        final int MINIMUM_CHARACTERS = 3;
        return String.format(getResources().getString(R.string.validation_text_minimum_characters_format), MINIMUM_CHARACTERS);
    }

    String getFieldPlaceholder() {
        return getResources().getString(R.string.inputstep_placeholder_text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IdOwnerGlobal.getInstance().makeLogInjector(getClass()).inject(this);

        String collectAttr = plan.getStep().getAttrsToCollect().get(0);
        // The inner break leaves only the attribute loop, and the check on this.agreement then
        // ends the outer loop, so the first agreement with a matching key wins.
        for (RPAgreement agreement : rqst.getAgreements()) {
            for (DependentAttr attr : agreement.getDependentAttrs()) {
                if (collectAttr.equals(attr.getAttributeType().getAttributeKey())) {
                    this.agreement = agreement;
                    this.dependentAttr = attr;
                    break;
                }
            }
            if (this.agreement != null)
                break;
        }

        continueButton = new IdOwnerBaseButton(this, getResources().getString(R.string.rqst_detail_continue));
        continueButton.setEnabled(false);
        continueButton.setOnClickListener(this);

        LinearLayout content = UI.Layout.linearLayout(this, LinearLayout.VERTICAL, MATCH_PARENT, WRAP_CONTENT);

        // A missing or empty title falls back to the subclass placeholder; GenericTextNumberStep,
        // for example, shows its number placeholder.
        String fieldTitle = dependentAttr.getTitle();
        if (fieldTitle == null || fieldTitle.isEmpty()) {
            fieldTitle = getFieldPlaceholder();
        }

        inputField = new TextInputField(this, fieldTitle, null, true, this, getInputType());
        inputField.getEditText().setId(UI.Ids.StepID);

        content.addView(inputField, UI.Layout.linearParams(MATCH_PARENT, WRAP_CONTENT, Gravity.NO_GRAVITY, UI.Margin.M, 0, 0));

        String stepContentDescription = dependentAttr.getDescription();
        // The description is preferred as the step text, with getNonNullTitle as the fallback.
        if (stepContentDescription == null || stepContentDescription.isEmpty()) {
            stepContentDescription = dependentAttr.getNonNullTitle();
        }
        StepContentTemplate stepContent = new StepContentTemplate(this, stepContentDescription, plan, content, true);
        setContentView(new RqstDetailTemplate(this, rqst.getRp(), stepContent, new Button[]{continueButton}));
        logger.d(SecureLogger.Message.StepAction.CREATE);
    }

    @Override
    public void onValueChanged(View v, Editable s) {
        if (v == inputField) {
            // The whole value is re-validated on every change, so deleting a character can disable
            // Continue again.
            boolean validFormat = getValidator().validate(inputField.getValue());
            inputField.setError(!validFormat, getValidatorMessage());
            continueButton.setEnabled(validFormat);
        }
    }

    @Override
    public void onInfoRequest(View v) {
        if (v == inputField) {
            // The help dialog appears only when onCreate found a matching agreement; its title
            // uses the quantity-1 plural form with the attribute title filled in.
            if (dependentAttr != null && agreement != null) {
                String title = getResources().getQuantityString(R.plurals.inputstep_help_title_format, 1, dependentAttr.getTitle());
                AttrInfoDlg dlg = new AttrInfoDlg(this, title, Arrays.asList(agreement.getQuestion()));
                dlg.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == continueButton) {
            // Sends the raw field text, keyed by the attribute type found in onCreate.
            AttrData value = new AttrData(dependentAttr.getAttributeType(), inputField.getValue());
            submitDataAndContinue(logger, Collections.singletonList(value));
        }
    }

    /**
     * Plain text keyboard; GenericTextNumberStep returns TYPE_CLASS_NUMBER instead.
     */
    protected int getInputType() {
        return InputType.TYPE_CLASS_TEXT;
    }
}
