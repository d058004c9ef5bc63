/*
 * Builds a Material text input layout around a single-line edit text created in code, with an
 * optional input type, transformation method and tappable help icon at the end. The shorter
 * constructors fill in defaults: icon shown, no input type, no transformation. Text changes and
 * presses on the icon go to the optional Listener, which receives this field rather than the inner
 * edit text.
 */
package com.dravivia.idowner.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.dravivia.idowner.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class TextInputField extends TextInputLayout {
    public TextInputField(Context context, CharSequence hint, CharSequence value, Listener listener) {
        this(context, hint, value, true, listener);
    }

    public TextInputField(Context context, CharSequence hint, CharSequence value, boolean showInfoIcon, final Listener listener) {
        this(context, hint, value, showInfoIcon, listener, null);
    }

    public TextInputField(Context context, CharSequence hint, CharSequence value, boolean showInfoIcon, final Listener listener, Integer type) {
        this(context, hint, value, showInfoIcon, listener, type, null );
    }

    public TextInputField(Context context, CharSequence hint, CharSequence value, boolean showInfoIcon, final Listener listener, Integer type, TransformationMethod method) {
        super(context);

        TextInputEditText input = new TextInputEditText(context);
        input.setSingleLine();
        if(type != null) {
            input.setInputType(type);
        }

        // A custom transformation also turns off the layout's password visibility toggle.
        if(method != null) {
            input.setTransformationMethod(method);
            setPasswordVisibilityToggleEnabled(false);
        }

        input.setHint(hint);
        if(value != null) input.setText(value);

        if(showInfoIcon) {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_help_24dp);
            // The icon is drawn 15dp square with a 32dp gap to the text; at density 2 that is 30px
            // and 64px.
            drawable.setBounds(0, 0, UI.dpToPx(15), UI.dpToPx(15));
            input.setCompoundDrawablesRelative(null, null, drawable, null);
            input.setCompoundDrawablePadding(UI.dpToPx(32));
        }

        // The watcher is added after the initial text is set, so that value does not fire
        // onValueChanged; every later edit does, passing the live Editable.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence cs, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if(listener != null){
                    listener.onValueChanged(TextInputField.this, editable);
                }
            }
        });

        if(showInfoIcon) {
            input.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Index 2 is the right-hand drawable, which is where the end drawable set
                    // above sits in a left-to-right layout.
                    Drawable drawable = ((EditText)view).getCompoundDrawables()[2];
                    // The hit zone uses the drawable's intrinsic width, not its 15dp bounds: with
                    // a width of 600px, right padding of 40px and intrinsic width of 72px, any x
                    // above 488 counts.
                    if (drawable != null && event.getX() > view.getMeasuredWidth() - view.getPaddingRight() - drawable.getIntrinsicWidth()) {
                        if(event.getAction() == MotionEvent.ACTION_DOWN) {
                            if(listener != null) {
                                listener.onInfoRequest(TextInputField.this);
                            }
                        }

                        // Every event in the icon zone is consumed and does not reach the edit
                        // text's own touch handling, but only the press itself fires
                        // onInfoRequest.
                        return true;
                    }

                    return false;
                }
            });
        }

        addView(input, UI.Layout.linearParams(UI.Layout.FILL, UI.Layout.CONTENT));
    }

    public String getValue() {
        return getEditText().getText().toString();
    }

    /**
     * With hasError false, the error is turned off and set to an empty string, and the error
     * argument is ignored.
     */
    public void setError(boolean hasError, String error) {
        this.setErrorEnabled(hasError);
        this.setError(!hasError ? "" : error);
    }

    public interface Listener {
        public void onValueChanged(View field, Editable value);
        public void onInfoRequest(View field);
    }
}
