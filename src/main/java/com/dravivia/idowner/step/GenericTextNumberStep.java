/*
 * GenericTextStep variant for numbers: it swaps in Validator.NumberValidator, a numeric keyboard,
 * a number placeholder and an error text about digits.
 */
package com.dravivia.idowner.step;

import android.text.InputType;

import com.dravivia.idowner.R;

public class GenericTextNumberStep extends GenericTextStep {

    @Override
    protected Validator.StringValidator getValidator() {
        if (validator == null) {
            validator = new Validator.NumberValidator();
        }
        return validator;
    }

    @Override
    String getValidatorMessage() {
        // The 3 only goes into the error text; whether the input passes is decided by
        // NumberValidator.
        final int MINIMUM_DIGITS = 3;
        return String.format(getResources().getString(R.string.validation_numeric_minimum_digits_format), MINIMUM_DIGITS);
    }

    @Override
    protected int getInputType() {
        // Makes the field open the numeric keyboard.
        return InputType.TYPE_CLASS_NUMBER;
    }

    @Override
    String getFieldPlaceholder() {
        return getResources().getString(R.string.inputstep_placeholder_text_number);
    }
}
