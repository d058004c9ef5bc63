/*
 * Shows a dialog with one close button, using the message_fragment layout. Its title and message
 * come from the fragment's arguments, which CreateArguments builds.
 */
package com.dravivia.idowner.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dravivia.idowner.R;

/**
 * A fragment useful for showing a message box to a user.
 */
public class MessageFragment extends DialogFragment {

    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";

    /**
     * Produces the Bundle to pass to setArguments before showing the fragment; onCreateDialog
     * reads the same two keys.
     */
    public static Bundle CreateArguments(final String title, final String message) {
        final Bundle b = new Bundle();
        b.putString(KEY_TITLE, title);
        b.putString(KEY_MESSAGE,message);
        return b;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with a null parent because the AlertDialog hosts the view itself.
        final View vw = getActivity().getLayoutInflater().inflate(
                R.layout.message_fragment, null);
        final TextView tvTitle = vw.findViewById(R.id.message_fragment_title);
        final TextView tvMessage = vw.findViewById(R.id.message_fragment_message);
        final Bundle b = getArguments();
        // Without arguments, both text views keep whatever the layout gives them.
        if (b != null) {
            tvTitle.setText(b.getString(KEY_TITLE));
            tvMessage.setText(b.getString(KEY_MESSAGE));
        }

        builder.setPositiveButton(R.string.common_close,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancelling rather than dismissing means the dialog's cancel handling
                        // runs too.
                        getDialog().cancel();
                    }
                });

        builder.setView(vw);

        return builder.create();
    }
}
