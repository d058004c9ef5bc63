/*
 * Styles an AppCompatButton with fixed padding, bold text and a rounded GradientDrawable
 * background, and changes that background's fill as the view's drawable state changes. Every
 * constructor stores the label text and then calls init, which subclasses override to replace the
 * text colour and background. Because the base constructor reaches a subclass's init through
 * dispatch, that override runs before any subclass field initialisers. drawableStateChanged reads
 * the current state set and sets text colour and alpha for enabled or disabled. It calls
 * ButtonBackground.updateStyle only when focus or press differ from the last applied values.
 */
package com.dravivia.idowner.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.dravivia.idowner.R;

/**
 * Extension of the Button object for customizing branding colors and settings.
 * Forms the base UI object for subclasses.
 */
public class IdOwnerBaseButton extends AppCompatButton {
    /**
     * Label applied by init; it stays empty unless a constructor receives text or android:text is
     * set in XML.
     */
    private String text = "";
    /**
     * isFocused and isPressed hold the state last pushed to the background, so updateStyle is
     * skipped when a state change leaves both the same.
     */
    protected boolean isFocused;
    protected boolean isPressed;

    protected ButtonBackground btnBkgd;
    /**
     * Scratch values, recomputed from getDrawableState on every drawableStateChanged call.
     */
    protected boolean stateIsFocused;
    protected boolean stateIsPressed;
    protected boolean stateIsEnabled;

    public IdOwnerBaseButton(final Context context, final String text) {
        super(context);
        this.text = text;
        init(context);
    }

    public IdOwnerBaseButton(final Context context) {
        super(context);
        init(context);
    }

    public IdOwnerBaseButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Reads only android:text from the XML attributes. The TypedArray is recycled at once, and
        // a missing value becomes an empty string.
        final int textAttr = android.R.attr.text;
        final int[] attrArr = {textAttr};
        final TypedArray ta = context.obtainStyledAttributes(attrs, attrArr);
        final CharSequence charSeqText = ta.getText(0);
        ta.recycle();
        text = charSeqText != null ? charSeqText.toString() : "";

        init(context);
    }

    /**
     * Set the default properties for UI elements of this type
     * @param context The context to get resource colors and settings.
     */
    protected void init(final Context context) {
        // Padding order is left, top, right, bottom in dp; each value is converted to pixels
        // below.
        final int[] paddingDP = new int[] {12, 0, 12, 0};
        final int textCol = R.color.primaryBlue;
        final int bkgdColBy = Color.WHITE;
        final int bkgdColAc = 0xFFF5F5F5;
        final int bkgdColBe = 0xFFF5F5F5;
        final int stkCol = Color.BLACK;

        setText(text);
        setTextColor(ContextCompat.getColor(context, textCol));
        setTextSize(1, UI.FontSize.MS);
        setTypeface(getTypeface(), Typeface.BOLD);

        final int padLeft = UI.dpToPx(paddingDP[0]);
        final int padTop = UI.dpToPx(paddingDP[1]);
        final int padRight = UI.dpToPx(paddingDP[2]);
        final int padBottom = UI.dpToPx(paddingDP[3]);
        setPadding(padLeft, padTop, padRight, padBottom);
        // The rest colour is white, and the pressed and focused colours share the next constant.
        // With hasStroke false the stroke width becomes 0, so stkCol and 3 draw nothing.
        btnBkgd = new ButtonBackground(bkgdColBy, bkgdColAc, bkgdColBe, UI.dpToPx(3.0F), false, stkCol, 3);
        setBackground(btnBkgd);
        // Clearing the transformation method removes the all-caps transform a button applies by
        // default, so the label shows as given.
        setTransformationMethod(null);

        // Removing the state list animator stops the default press elevation animation, so press
        // feedback comes only from the background colour.
        setStateListAnimator(null);
    }

    /**
     * Rounded rectangle that keeps three fill colours and switches between them in updateStyle.
     * The radius is in pixels, and stkWid goes to setStroke as a pixel width.
     */
    class ButtonBackground extends GradientDrawable {
        private final int backgroundColor;
        private final int backgroundColorPressed;
        private final int backgroundColorFocus;

        ButtonBackground(final int bgBy, final int bgPs, final int bgFcs, final int radius,
                         final boolean hasStroke, final int stkCol, final int stkWid) {

            backgroundColor = bgBy;
            backgroundColorPressed = bgPs;
            backgroundColorFocus = bgFcs;

            setColor(bgBy);
            setCornerRadius(radius);
            if(hasStroke) {
                setStroke(stkWid, stkCol);
            } else {
                setStroke(0, stkCol);
            }
        }

        /**
         * Pressed (controlFix) wins over focused: pressed and focused together gives the pressed
         * colour, and neither gives the rest colour.
         */
        void updateStyle(final boolean isFocused, final boolean controlFix) {
            if(controlFix) {
                setColor(backgroundColorPressed);
            } else if(isFocused) {
                setColor(backgroundColorFocus);
            } else {
                setColor(backgroundColor);
            }
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Reset first so that any state absent from the current set reads as false.
        stateIsFocused = false;
        stateIsPressed = false;
        stateIsEnabled = false;
        // getDrawableState holds the attribute ids of all active states; only focused, pressed and
        // enabled are examined.
        for (int state : getDrawableState()) {
            if (state == android.R.attr.state_focused) { //"state_focused": 0x0101009c
                stateIsFocused = true;
            } else if (state == android.R.attr.state_pressed) { //"state_pressed": 0x010100a7
                stateIsPressed = true;
            } else if (state == android.R.attr.state_enabled) { //"state_enabled": 0x0101009e
                stateIsEnabled = true;
            }
        }

        //Update text color based on enabled state
        setTextColor(ContextCompat.getColor(getContext(), stateIsEnabled?R.color.primaryBlue:R.color.textLight));

        //Update alpha level based on enabled state
        setAlpha(stateIsEnabled?1:0.5f);

        //Update button UI based on state
        if(isFocused != stateIsFocused || isPressed != stateIsPressed) {
            // Reached only when focus or press changed. For example, a tap from idle sets
            // isPressed to true and applies the pressed fill, while a change in enabled state
            // alone skips this block.
            isFocused = stateIsFocused;
            isPressed = stateIsPressed;
            btnBkgd.updateStyle(isFocused, isPressed);
        }
    }
}
