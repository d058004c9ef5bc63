/*
 * A text view that renders an HTML string and replaces each parsed link with a ClickableSpan built
 * by a factory, so a tap on a link runs code the caller chooses. The default factory opens the
 * link's URL with an ACTION_VIEW intent started from the constructor's context.
 */
package com.dravivia.idowner.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

public class HTMLText extends AppCompatTextView {

    public HTMLText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HTMLText(final Context context, String text, @ColorRes int linkTextColorRes, int textSizeSP) {
        this(context, text, linkTextColorRes, textSizeSP, new ClickableSpanFactory() {
            @Override
            public ClickableSpan make(final URLSpan span) {
                return new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(span.getURL()));
                        context.startActivity(i);
                    }
                };
            }
        });
    }

    public HTMLText(Context context, String text, @ColorRes int linkTextColorRes, int textSizeSP, ClickableSpanFactory clickableSpanFactory) {
        super(context);
        setFocusable(false);
        setText(text, clickableSpanFactory);
        // The one-argument setTextSize treats the value as sp.
        setTextSize(textSizeSP);
        setLinkTextColor(ContextCompat.getColor(context, linkTextColorRes));
    }

    public interface ClickableSpanFactory{
        ClickableSpan make(URLSpan clickableSpan);
    }

    public void setText(String html, ClickableSpanFactory clickableSpanFactory) {
        super.setText(getText(html, clickableSpanFactory));
        // LinkMovementMethod routes taps to the ClickableSpans; without it the links render but do
        // nothing.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    private CharSequence getText(String html, ClickableSpanFactory clickableSpanFactory) {
        CharSequence sequence;
        // API 24 and later use the overload that takes flags, in legacy mode. Older versions use
        // the deprecated form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sequence = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, null, null);
        }else {
            //noinspection deprecation
            sequence= Html.fromHtml(html, null, null);
        }
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // The spans are collected once before the loop, so spans added inside the loop are not
        // visited again.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for(URLSpan span : urls) {
            ClickableSpan clickableSpan = clickableSpanFactory.make(span);
            // Each replacement keeps the original span's start, end and flags. The URLSpan is then
            // removed, so only the factory's click handling remains.
            strBuilder.setSpan(clickableSpan, strBuilder.getSpanStart(span),
                    strBuilder.getSpanEnd(span), strBuilder.getSpanFlags(span));
            strBuilder.removeSpan(span);
        }
        return strBuilder;
    }
}
