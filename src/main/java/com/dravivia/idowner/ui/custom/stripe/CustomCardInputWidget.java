/*
 * Inflates three text fields into a horizontal row and wires each one through listen. listen
 * reports focus with a fixed field name. After every edit it rebuilds a Stripe Card from all three
 * fields and validates only the edited one. getCard and the completion checks share cardAsTyped,
 * which leaves month and year null when the expiry does not match EXPIRY. Until the listeners are
 * set, focus and edit events are dropped.
 */
package com.dravivia.idowner.ui.custom.stripe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dravivia.idowner.R;
import com.dravivia.idowner.ui.GenericTextWatcher;
import com.stripe.android.model.Card;
import com.stripe.android.view.CardInputListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Card entry in one row: number, expiry (MM/YY) and CVC. Tells a CardInputListener which field has
 * the focus ("focus_card", "focus_expiry", "focus_cvc") and when a field holds a valid value, and an
 * InputTextChangeListener after every edit.
 */
public class CustomCardInputWidget extends LinearLayout {

    public interface InputTextChangeListener {
        void onInputTextChanged();
    }

    /**
     * The month has one or two digits, then a slash with optional spaces, then a two- or
     * four-digit year. "3/25" and "03 / 2025" match; "3/5" and "03/202" do not.
     */
    private static final Pattern EXPIRY = Pattern.compile("(\\d{1,2})\\s*/\\s*(\\d{2}|\\d{4})");

    private final EditText numberField;
    private final EditText expiryField;
    private final EditText cvcField;
    private CardInputListener cardInputListener;
    private InputTextChangeListener inputTextChangeListener;

    public CustomCardInputWidget(Context context) {
        this(context, null);
    }

    public CustomCardInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The layout must contain the three ids below; the fields are looked up once and kept.
        inflate(context, R.layout.custom_card_input_widget, this);
        numberField = findViewById(R.id.card_input_number);
        expiryField = findViewById(R.id.card_input_expiry);
        cvcField = findViewById(R.id.card_input_cvc);
        listen(numberField, "focus_card");
        listen(expiryField, "focus_expiry");
        listen(cvcField, "focus_cvc");
    }

    public void setCardInputListener(CardInputListener cardInputListener) {
        this.cardInputListener = cardInputListener;
    }

    public void setInputTextChangeListener(InputTextChangeListener inputTextChangeListener) {
        this.inputTextChangeListener = inputTextChangeListener;
    }

    /** @return the card as typed, or null while a field is empty or the expiry is not MM/YY. */
    @Nullable
    public Card getCard() {
        // Only presence and the expiry format are checked here, so a number or CVC that fails Card
        // validation still yields a Card.
        if (text(numberField).isEmpty() || text(cvcField).isEmpty() || !EXPIRY.matcher(text(expiryField)).matches()) {
            return null;
        }
        return cardAsTyped();
    }

    /**
     * Passes the state to each direct child view as well as the widget itself.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    private void listen(final EditText field, final String focusField) {
        field.setOnFocusChangeListener((view, hasFocus) -> {
            // Only gaining focus is reported, with the name given to listen.
            if (hasFocus && cardInputListener != null) {
                cardInputListener.onFocusChange(focusField);
            }
        });
        field.addTextChangedListener(new GenericTextWatcher((text, view) -> {
            if (cardInputListener != null) {
                // Completion is checked only while a CardInputListener is set.
                tellIfComplete(field);
            }
            if (inputTextChangeListener != null) {
                inputTextChangeListener.onInputTextChanged();
            }
        }, field));
    }

    private void tellIfComplete(EditText field) {
        Card card = cardAsTyped();
        // Only the edited field is checked, so a valid CVC never signals a complete number. A
        // field that stays valid fires again on each later edit.
        if (field == numberField && card.validateNumber()) {
            cardInputListener.onCardComplete();
        } else if (field == expiryField && card.validateExpiryDate()) {
            cardInputListener.onExpirationComplete();
        } else if (field == cvcField && card.validateCVC()) {
            cardInputListener.onCvcComplete();
        }
    }

    private Card cardAsTyped() {
        Matcher expiry = EXPIRY.matcher(text(expiryField));
        boolean hasExpiry = expiry.matches();
        // Month and year go in as typed: "25" becomes 25. A month such as 13 passes the pattern
        // and is left to the Card's expiry validation.
        return new Card(text(numberField),
                hasExpiry ? Integer.valueOf(expiry.group(1)) : null,
                hasExpiry ? Integer.valueOf(expiry.group(2)) : null,
                text(cvcField));
    }

    private static String text(EditText field) {
        // Trimmed, so a field holding only spaces counts as empty in getCard.
        return field.getText().toString().trim();
    }
}
