/*
 * Shows a screen where the user picks Google or Facebook sign-in and passes that choice to a
 * Listener supplied by the host. onCreateView inflates the layout, binds the views, labels both
 * buttons from one shared format string, and wires each click to the matching Listener method.
 * setListener may be called before or after the view exists, because the click handlers read the
 * field only when a button is tapped.
 */
package com.dravivia.idowner.register;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravivia.idowner.R;

/**
 * This screen allows the user to choose between the Google and Facebook logins.
 */

public class LoginSocialsFragment extends Fragment {

    /**
     * Callbacks for the host. The fragment performs no sign-in itself; it only reports which
     * provider was tapped.
     */
    public interface Listener {
        void onGoogleSigninRequested();
        void onFacebookSigninRequested();
    }

    // UI
    @BindView(R.id.login_socials_title)     TextView title;
    @BindView(R.id.login_socials_facebook)  Button    facebook;
    @BindView(R.id.login_socials_google)    Button    google;

    // Listener
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.login_socials, container, false);
        // Binding must happen right after inflation, because the google and facebook fields stay
        // null until this call fills them.
        ButterKnife.bind(this, rootView);

        // Build the bold title text.
        SpannableString boldTitle = new SpannableString(getString(R.string.login_socials_title_bold));
        boldTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, boldTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        title.setText(boldTitle);

        // Google
        String authProviderAction = getString(R.string.login_authprovider_action);
        // Both buttons use the same action format string with the provider name as its only
        // argument, so changing that wording changes both labels.
        google.setText(String.format(authProviderAction, getString(R.string.login_authprovider_google)));
        google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that comes before any listener is set is dropped without effect.
                if (listener != null)
                    listener.onGoogleSigninRequested();
            }
        });

        // Facebook
        facebook.setText(String.format(authProviderAction, getString(R.string.login_authprovider_facebook)));
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onFacebookSigninRequested();
            }
        });

        return rootView;
    }
}
