/*
 * A clickable row with a 12 dp plus/clear icon and an underlined bold title. Each tap toggles an
 * expand flag and reports the new value to a delegate. The flag starts true, which shows the plus
 * icon; the first tap sets it false and shows the clear icon.
 */
package com.dravivia.idowner.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.dravivia.idowner.R;

public class ExpandButton extends LinearLayout {
    private boolean expand;
    Drawable expandIcon;
    Drawable contractIcon;
    ImageView image;

    interface ButtonDelegate {
        void click(boolean expand);
    }

    public ExpandButton(Context context, String title, final ButtonDelegate buttonDelegate) {
        super(context);
        setOrientation(HORIZONTAL);
        expand = true;
        int s = UI.dpToPx(12.0f);
        expandIcon = ContextCompat.getDrawable(context, R.drawable.ic_add_black_18dp);
        expandIcon.setBounds(0, 0, s, s);
        contractIcon = ContextCompat.getDrawable(context, R.drawable.ic_clear_black_18dp);
        contractIcon.setBounds(0, 0, s, s);

        image = new ImageView(getContext());
        addView(image);
        setImage();

        Label label = new Label(getContext(), title, R.color.textDark, UI.FontSize.S, true);
        label.setPaintFlags(label.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        addView(label);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Flips the flag and refreshes the icon before calling the delegate, so the icon
                // already matches the value the delegate receives.
                expand = !expand;
                setImage();
                buttonDelegate.click(expand);
            }
        });
    }

    void setImage() {
        image.setBackground(expand ? expandIcon : contractIcon);
    }
}
