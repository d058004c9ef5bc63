/*
 * GenericTextStep variant that checks input with Validator.AlphaNumberValidator and uses an
 * alphanumeric placeholder when the attribute has no title.
 */
package com.dravivia.idowner.step;

import com.dravivia.idowner.R;

public class GenericTextAlphaNumberStep extends GenericTextStep {

    @Override
    protected Validator.StringValidator getValidator() {
        if (validator == null) {
            validator = new Validator.AlphaNumberValidator();
        }
        return validator;
    }

    @Override
    String getFieldPlaceholder() {
        return getResources().getString(R.string.inputstep_placeholder_text_alphanumber);
    }
}
