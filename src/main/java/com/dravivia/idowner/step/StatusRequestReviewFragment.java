/*
 * Offers a preshared review and a plain review, and forwards each choice to the hosting activity
 * through ActionHandler. The subtitle text from the layout is used as a format string filled with
 * the name passed in the arguments.
 */
package com.dravivia.idowner.step;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dravivia.idowner.R;

public class StatusRequestReviewFragment extends Fragment {
  /**
   * Bundle key under which the host passes the name shown in the subtitle.
   */
  public static String ARGUMENT_RP_NAME = "rp_name";

  private View contentView;
  private ActionHandler handler;
  private String textFormat = null;
  /**
   * Kept when there are no arguments or no name argument.
   */
  private String rpName = "unknown";

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    contentView = inflater.inflate(R.layout.step_requestreview_fragment, null);

    if (getArguments() != null) {
      String tmp = getArguments().getString(ARGUMENT_RP_NAME);
      if (tmp != null)
        rpName = tmp;
    }
    setupUi();
    return contentView;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      // The cast uses getActivity() rather than the context argument; a host that does not
      // implement ActionHandler causes a ClassCastException carrying the host's name.
      handler = (ActionHandler) getActivity();
    } catch (ClassCastException e) {
      throw new ClassCastException(getActivity().toString() + "must implement StepBaseRequestReviewFragment.ActionHandler");
    }
  }

  private void setupUi() {
    TextView subtitle = (TextView) contentView.findViewById(R.id.step_requestreview_fragment_subtitle);
    // Read from the freshly inflated layout the first time and kept for later views of this
    // fragment.
    if (textFormat == null)
      textFormat = subtitle.getText().toString();
    subtitle.setText(String.format(textFormat, rpName));

    Button preshareButton = (Button) contentView.findViewById(R.id.step_requestreview_fragment_action_preshare);
    preshareButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // handler is set in onAttach, which runs before onCreateView, so it is non-null once the
        // buttons exist.
        handler.onPresharedReviewRequested();
      }
    });

    Button reviewButton = (Button) contentView.findViewById(R.id.step_requestreview_fragment_action_review);
    reviewButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        handler.onReviewRequested();
      }
    });

    // disable all caps for the buttons
    preshareButton.setTransformationMethod(null);
    // Clearing the state list animator removes the buttons' default pressed elevation animation.
    preshareButton.setStateListAnimator(null);
    reviewButton.setTransformationMethod(null);
    reviewButton.setStateListAnimator(null);
  }

  interface ActionHandler {
    void onPresharedReviewRequested();
    void onReviewRequested();
  }
}
