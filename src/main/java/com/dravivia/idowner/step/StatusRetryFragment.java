/*
 * Fragment with Retry and Cancel buttons that forward to the hosting activity through
 * ActionHandler; onAttach throws ClassCastException when the host does not implement it.
 */
package com.dravivia.idowner.step;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dravivia.idowner.R;

public class StatusRetryFragment extends Fragment {

  /**
   * Package-private; set in onAttach from getActivity(), and null-checked on each click.
   */
  ActionHandler handler;
  View contentView;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Inflated with a null parent, so the layout root's own layout params are not applied.
    contentView = inflater.inflate(R.layout.step_base_retry_fragment, null);

    setupUi();

    return contentView;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      handler = (StatusRetryFragment.ActionHandler) getActivity();
    } catch (ClassCastException e) {
      throw new ClassCastException(getActivity().toString() + "must implement RetryFragmentActionHandler");
    }
  }

  private void setupUi() {
    Button retryButton = contentView.findViewById(R.id.step_base_retry_action_retry);
    retryButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (handler != null)
          handler.onRetryRequested();
      }
    });
    Button cancelButton = contentView.findViewById(R.id.step_base_retry_action_cancel);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (handler != null)
          handler.onCancel();
      }
    });

    // disable all caps for the buttons
    retryButton.setTransformationMethod(null);
    // Removing the state list animator drops the buttons' default pressed elevation animation.
    retryButton.setStateListAnimator(null);
    cancelButton.setTransformationMethod(null);
    cancelButton.setStateListAnimator(null);
  }

  /**
   * Implemented by the hosting activity; RequestPendingStatusStep maps onRetryRequested to
   * rerunning failed work and onCancel to leaving the flow as on success.
   */
  interface ActionHandler {
    void onRetryRequested();
    void onCancel();
  }
}
