/*
 * Builds a scrollable consent statement out of HTML paragraphs. It holds titles, intro text with
 * the user's name, required text, terms and an optional free-copy checkbox, plus collapsible state
 * sections when isExpQA is set. Views are gathered into a list, with most sections added only when
 * their text is non-empty, and the list is then stacked vertically inside the ScrollView.
 * Paragraph text goes through MessageFormat, where {0} and {1} become the hex colors for default
 * and bold text. Callers read the checkbox through freeCopyCheckboxChecked and can give it an id
 * with setCheckboxFieldId.
 */
package com.dravivia.idowner.ui;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.dravivia.idowner.R;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FcraStatement extends ScrollView {
    private CheckboxField freeCopyCheckbox;
    @ColorRes
    private int linkTextColor;
    /**
     * The text size given to every HTMLText paragraph that makeParagraph builds.
     */
    private int textSize = UI.FontSize.S;

    public FcraStatement(Context context) {
        super(context);
    }

    public FcraStatement(Context context, String userName, String introTitle, String introText, String requiredTitle, String requiredText, String termsText, String freeCopyText, boolean isExpQA) {
        super(context);
        linkTextColor = R.color.blue;
        // The checkbox exists only when freeCopyText is non-empty. Its label comes from a fixed
        // resource; freeCopyText only decides whether it appears.
        if (freeCopyText != null && !freeCopyText.isEmpty())
            freeCopyCheckbox = new CheckboxField(context, getResources().getString(R.string.consent_fcra_requested_free_copy_state), UI.FontSize.S, false);
        // Both colors must be set before any makeParagraph call, because it reads them. For an
        // opaque color such as 0xFF000000, toHexString gives "ff000000", and substring(2) drops
        // the alpha to give "#000000".
        boldTextColor = "#" + Integer.toHexString(ContextCompat.getColor(getContext(), R.color.black)).substring(2);
        defaultTextColor = "#" + Integer.toHexString(ContextCompat.getColor(getContext(), R.color.textMedium)).substring(2);

        List<View> allViews = new ArrayList<>();
        addView(makeTitle(introTitle), introTitle, allViews);
        // userName becomes MessageFormat argument {2} of introText.
        addView(makeParagraph(introText, userName), introText, allViews);

        addView(makeTitle(requiredTitle), requiredTitle, allViews);
        addView(makeParagraph(requiredText), requiredText, allViews);

        // These state sections are added directly, without the empty-text check that addView
        // applies.
        if(isExpQA){
            allViews.add(makeParagraph(R.string.fcra_expandable_inline_california_resident_intro_text));

            allViews.add(makeCollapsible(
                    R.string.fcra_expandable_inline_california_resident_link_text,
                    R.string.fcra_expandable_inline_california_state_specific_text));

            allViews.add(makeParagraph(R.string.fcra_expandable_inline_new_york_resident_intro_text));

            allViews.add(makeCollapsible(
                    R.string.fcra_expandable_inline_new_york_resident_link_text,
                    R.string.fcra_expandable_inline_new_york_state_specific_text));
        }
        addView(makeParagraph(termsText), termsText, allViews);
        // When freeCopyText is empty the checkbox is null, and addView skips it because the same
        // text controls both.
        addView(freeCopyCheckbox, freeCopyText, allViews);

        if(isExpQA){
            allViews.addAll(Arrays.asList(
                    makeTitle(R.string.fcra_expandable_title),

                    makeCollapsible(R.string.fcra_expandable_ca_name,
                            R.string.fcra_expandable_ca_ok_mn_resident_state_specific_text),

                    makeCollapsible(R.string.fcra_expandable_ok_name,
                            R.string.fcra_expandable_ca_ok_mn_resident_state_specific_text),

                    makeCollapsible(R.string.fcra_expandable_mn_name,
                            R.string.fcra_expandable_ca_ok_mn_resident_state_specific_text,
                            R.string.fcra_expandable_mn_wa_resident_state_specific_text),

                    makeCollapsible(R.string.fcra_expandable_ma_name,
                            R.string.fcra_expandable_ma_nj_resident_state_specific_text),

                    makeCollapsible(R.string.fcra_expandable_nj_name,
                            R.string.fcra_expandable_ma_nj_resident_state_specific_text),

                    makeCollapsible(R.string.fcra_expandable_ny_name,
                            R.string.fcra_expandable_ny_resident_state_specific_text),

                    makeCollapsible(R.string.fcra_expandable_wa_name,
                            R.string.fcra_expandable_mn_wa_resident_state_specific_text,
                            R.string.fcra_expandable_wa_resident_state_specific_text)
            ));
        }

        LinearLayout lContent = UI.Layout.linearLayout(getContext(), LinearLayout.VERTICAL, MATCH_PARENT, WRAP_CONTENT);
        // Each child gets XS side margins and M top and bottom margins.
        for (View v : allViews)
            lContent.addView(v, UI.Layout.linearParams(WRAP_CONTENT, WRAP_CONTENT, UI.Margin.XS, UI.Margin.M, UI.Margin.XS, UI.Margin.M));

        setPadding(UI.Margin.XL, UI.Margin.S, UI.Margin.XL, UI.Margin.S);
        setBackgroundResource(R.drawable.rounded_corners_background);
        addView(lContent, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        fullScroll(View.FOCUS_DOWN);
        setScrollbarFadingEnabled(false);
    }

    private String boldTextColor;
    private String defaultTextColor;

    /**
     * Loads six string resources and passes them on by position. The intro title, intro text,
     * state text, required text, terms text and checkbox text become introTitle, introText,
     * requiredTitle, requiredText, termsText and freeCopyText.
     */
    public FcraStatement(Context context, String userName, @StringRes int statementIntroTitle, @StringRes int statementIntroText, @StringRes int statementStateText, @StringRes int statementRequiredText, @StringRes int statementTermsText, @StringRes int statementCheckboxText, boolean isExpQA) {
        this(context, userName, isExpQA, getResources(context,
                statementIntroTitle, statementIntroText,
                statementStateText, statementRequiredText,
                statementTermsText, statementCheckboxText));
    }

    private FcraStatement(Context context, String userName, boolean isExpQA, String... ss) {
        this(context, userName, ss[0], ss[1], ss[2], ss[3], ss[4], ss[5], isExpQA);
    }

    /**
     * Resolves each id, in order, into an array of the same length. It is a static overload,
     * separate from View.getResources(), so the constructors can call it inside this(...) before
     * the instance exists.
     */
    public static String[] getResources(Context context, @StringRes int... resIds) {
        String[] strings = new String[resIds.length];
        int i = 0;
        for (int resId : resIds) {
            strings[i++] = context.getResources().getString(resId);
        }

        return strings;
    }


    public void setCheckboxFieldId(int id) {
        if (freeCopyCheckbox != null && freeCopyCheckbox.getCheckbox() != null)
            freeCopyCheckbox.getCheckbox().setId(id);
    }

    /**
     * Adds the view only when text is non-null and non-empty. Because makeParagraph returns null
     * for null text, this check also keeps null views out of the list.
     */
    private void addView(View view, String text, List<View> allViews) {
        if (!Strings.isNullOrEmpty(text))
            allViews.add(view);
    }

    private Label makeTitle(@StringRes int id) {
        return makeTitle(getResources().getString(id));
    }

    private Label makeTitle(String title) {
        return new Label(getContext(), title, R.color.textDark, UI.FontSize.MS, true);
    }

    public boolean freeCopyCheckboxChecked() {
        return freeCopyCheckbox != null && freeCopyCheckbox.getValue();
    }

    /**
     * Make an expandable
     */
    private View makeCollapsible(@StringRes int name, @StringRes int... ids) {
        // The body joins the given strings with single spaces, skipping nulls, and starts hidden.
        // ExpandButton starts with expand true, so the first tap sets it false and shows the body,
        // and the next tap hides it again.
        LinearLayout lResponse = UI.Layout.linearLayout(getContext(), LinearLayout.VERTICAL, MATCH_PARENT, WRAP_CONTENT);
        String responseText = Joiner.on(' ').skipNulls().join(getResources(getContext(), ids));
        final View response = makeParagraph(responseText);
        lResponse.addView(new ExpandButton(getContext(), getResources().getString(name),
                new ExpandButton.ButtonDelegate() {
                    @Override
                    public void click(boolean expand) {
                        response.setVisibility(expand ? View.GONE : View.VISIBLE);
                    }
                }));
        response.setVisibility(View.GONE);
        lResponse.addView(response);
        return lResponse;
    }


    private View makeParagraph(@StringRes int id, String... replace) {
        return makeParagraph(getResources().getString(id), replace);
    }

    private View makeParagraph(String text, String... replace) {
        if (text == null) return null;
        // The two colors always come first, so the caller's values start at {2}. MessageFormat
        // treats single quotes in the text as quoting characters.
        List<String> formatParams = new ArrayList<>(Arrays.asList(defaultTextColor, boldTextColor));
        formatParams.addAll(Arrays.asList(replace));
        return new HTMLText(getContext(), MessageFormat.format(text, formatParams.toArray()), linkTextColor, textSize);
    }
}
