/*
 * Builds a dialog listing an intro line, then numbered features, then a right-aligned Close link.
 * The dialog is created once in the constructor and show() only displays it. The Close link
 * dismisses it.
 */
package com.dravivia.idowner.ui;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.dravivia.idowner.R;

import java.util.List;

public class AttrInfoDlg {

    /**
     * Assigned before the click listener is attached. The listener reads it when clicked to
     * dismiss the dialog.
     */
    private AlertDialog alert;

    public AttrInfoDlg(Context context, String introText, List<String> features) {
        Label featureIntro = new Label(context, introText, R.color.textMedium, UI.FontSize.S, false);
        LinearLayout lList = UI.Layout.linearLayout(context, LinearLayout.VERTICAL, MATCH_PARENT, WRAP_CONTENT);
        int mPadding = UI.dpToPx(UI.Margin.M);
        lList.setPadding(mPadding, 0, mPadding, 0);
        lList.addView(featureIntro, UI.Layout.linearParams(MATCH_PARENT, WRAP_CONTENT, 0, UI.Margin.S, 0, 0));

        // Numbering starts at 1, so features ["Photo", "Name"] give "1. Photo" and "2. Name". An
        // empty list leaves just the intro and the Close link.
        for (int i = 0; i < features.size(); i++) {
            Label featureLbl = new Label(context, (i+1) + ". " + features.get(i), R.color.black, UI.FontSize.S, false);
            lList.addView(featureLbl, UI.Layout.linearParams(WRAP_CONTENT, WRAP_CONTENT, 0, UI.Margin.XS, 0, 0));
        }

        Resources r = context.getResources();
        LinkBtn closeBtn = new LinkBtn(context, r.getString(R.string.common_close));
        lList.addView(closeBtn, UI.Layout.linearParams(WRAP_CONTENT, WRAP_CONTENT, 0, UI.Margin.M, 0, 0, Gravity.END));
        AlertDialog.Builder b = new AlertDialog.Builder(context).setView(lList);
        alert = b.create();
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
    }

    public void show() {
        alert.show();
    }
}
