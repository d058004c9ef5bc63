/*
 * Shows the FCRA disclosure and authorization text above a consent checkbox and records the user's
 * answers as Boolean attributes. onCreate builds the statement with makeFcraStatement and stacks
 * it over the approval checkbox in a RelativeLayout. onValueChanged keeps Continue enabled only
 * while that checkbox is ticked. Pressing Continue runs getAttrValues, which reports only the
 * consent keys the current plan step collects, and passes them to submitDataAndContinue.
 */
package com.dravivia.idowner.step;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dravivia.idowner.IdOwnerGlobal;
import com.dravivia.idowner.R;
import com.dravivia.idowner.model.AttrContentType;
import com.dravivia.idowner.model.AttrData;
import com.dravivia.idowner.model.InputAttrSpecific;
import com.dravivia.idowner.ui.CheckboxField;
import com.dravivia.idowner.ui.FcraStatement;
import com.dravivia.idowner.ui.IdOwnerBaseButton;
import com.dravivia.idowner.ui.RqstDetailFCRAView;
import com.dravivia.idowner.ui.StepContentFCRAView;
import com.dravivia.idowner.ui.UI;
import com.dravivia.logging.SecureLogger;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class FcraConsentStep extends InputStepBaseActivity implements View.OnClickListener, CheckboxField.ValueChangedListener {

    /**
     * Offsets added to UI.Ids.StepID for view IDs: the approval checkbox uses 0, and the
     * statement's checkbox field gets 1, written directly as + 1 in makeFcraStatement.
     */
    public static final int APPROVAL_INDEX = 0;
    public static final int FREE_COPY = 1;
    /**
     * View ID given to the approval field so that the statement can be laid out ABOVE it in the
     * RelativeLayout.
     */
    private static final int CHECKBOX_ID = 109;

    //instance vars
    private Button continueBtn;
    private CheckboxField approval;
    private FcraStatement fcraStatement;

    @Inject
    SecureLogger logger;

    public FcraStatement makeFcraStatement(String displayName) {
        // Resolves the six strings up front; only the firststeps branch uses this array, passing
        // the four disclosure and authorization texts and null for the free-copy paragraph and
        // state.
        String[] titles = FcraStatement.getResources(this,
                R.string.fcra_disclosure_title,
                R.string.fcra_disclosure_content,
                R.string.fcra_authorization_title,
                R.string.fcra_authorization_content,
                R.string.fcra_authorization_free_copy_paragraph,
                R.string.consent_fcra_requested_free_copy_state);

        FcraStatement fcraStatement;
        // For the display name firststeps, the statement shows First Steps with no free-copy parts
        // and false as its last argument; every other relying party gets its own display name, all
        // six resource IDs and true.
        if (displayName.equals("firststeps")) {
            fcraStatement = new FcraStatement(this, "First Steps",
                    titles[0],
                    titles[1],
                    titles[2],
                    titles[3],
                    null,
                    null,
                    false);

        } else {
            fcraStatement = new FcraStatement(this, displayName,
                    R.string.fcra_disclosure_title,
                    R.string.fcra_disclosure_content,
                    R.string.fcra_authorization_title,
                    R.string.fcra_authorization_content,
                    R.string.fcra_authorization_free_copy_paragraph,
                    R.string.consent_fcra_requested_free_copy_state,
                    true);
        }

        fcraStatement.setCheckboxFieldId((UI.Ids.StepID) + 1);
        return fcraStatement;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IdOwnerGlobal.getInstance().makeLogInjector(getClass()).inject(this);

        continueBtn = new IdOwnerBaseButton(this, getResources().getString(R.string.fcra_authorize_action));
        continueBtn.setEnabled(false);
        continueBtn.setOnClickListener(this);

        approval = new CheckboxField(this, getResources().getString(R.string.consent_fcra_read_and_accepted_disclosure), UI.FontSize.MS, false);
        approval.getCheckbox().setId((UI.Ids.StepID) + APPROVAL_INDEX);
        approval.setValueChangedListener(this);

        RelativeLayout scrollContainer = new RelativeLayout(getApplicationContext());
        fcraStatement = makeFcraStatement(rqst.getRp().getDisplayName());
        // The rule refers to CHECKBOX_ID before approval is given that ID on the next line;
        // RelativeLayout resolves rules when it lays out, so the ID only has to be set before the
        // first layout.
        scrollContainer.addView(fcraStatement, new UI.Layout.RelativeLayoutParamsBuilder(MATCH_PARENT, WRAP_CONTENT).addRule(RelativeLayout.ABOVE, CHECKBOX_ID).build());
        approval.setId(CHECKBOX_ID);

        // The approval checkbox is pinned to the bottom, and the statement fills the space above
        // it.
        scrollContainer.addView(approval, new UI.Layout.RelativeLayoutParamsBuilder(MATCH_PARENT, WRAP_CONTENT).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM).build());

        StepContentFCRAView content = new StepContentFCRAView(this, R.string.fcra_title, plan, scrollContainer);
        setContentView(new RqstDetailFCRAView(this, rqst.getRp(), content, new Button[]{continueBtn}));

        logger.d(SecureLogger.Message.StepAction.CREATE);
    }

    @Override
    public void onValueChanged(View v, boolean checked) {
        // Continue follows the checkbox exactly, so unticking disables it again.
        continueBtn.setEnabled(checked);
    }

    @Override
    public void onClick(View v) {
        if (v == continueBtn) {
            submitDataAndContinue(logger, getAttrValues());
        }
    }

    private List<AttrData> getAttrValues() {

        // Adds one Boolean entry for each consent key found in the step's attrsToCollect. The
        // authorized key and the reviewed-disclosure key both take the approval checkbox value,
        // and the free-copy key reads the statement's checkbox. If the step collects none of these
        // keys, an empty list is submitted.
        List<AttrData> attrs = new ArrayList<>();

        if (plan.getStep().getAttrsToCollect().contains(InputAttrSpecific.ConsentFcraAuthorized.value)) {
            attrs.add(new AttrData(InputAttrSpecific.ConsentFcraAuthorized, approval.getValue(), AttrContentType.Boolean));
        }

        if (plan.getStep().getAttrsToCollect().contains(InputAttrSpecific.ConsentFcraReviewed_disclosure.value)) {
            attrs.add(new AttrData(InputAttrSpecific.ConsentFcraReviewed_disclosure, approval.getValue(), AttrContentType.Boolean));
        }

        if (plan.getStep().getAttrsToCollect().contains(InputAttrSpecific.ConsentFcraRequested_free_copy_state.value)) {
            attrs.add(new AttrData(InputAttrSpecific.ConsentFcraRequested_free_copy_state, fcraStatement.freeCopyCheckboxChecked(), AttrContentType.Boolean));
        }

        return attrs;
    }
}
