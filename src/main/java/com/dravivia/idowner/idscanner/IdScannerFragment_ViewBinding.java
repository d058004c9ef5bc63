/*
 * Connects IdScannerFragment to its inflated layout. Three buttons are looked up by id, stored in
 * the fragment and made to call its actionPostCapture, while the instruction text, the tips text
 * and the image holder are only stored. The button views are also kept here so unbind can detach
 * their listeners. unbind works once: it nulls all six fields and clears the listeners, and a
 * second call throws IllegalStateException.
 */
package com.dravivia.idowner.idscanner;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.idowner.R;

public class IdScannerFragment_ViewBinding implements Unbinder {
  private IdScannerFragment target;

  /**
   * Held only so unbind can remove the click listener after the fragment's own field is nulled.
   */
  private View actionDoItLaterView;

  private View actionNextStepView;

  private View actionTryAgainView;

  public IdScannerFragment_ViewBinding(final IdScannerFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.id_scanner_action_do_it_later, "field 'actionDoItLater' and method 'actionPostCapture'");
    target.actionDoItLater = Utils.castView(view, R.id.id_scanner_action_do_it_later, "field 'actionDoItLater'", Button.class);
    actionDoItLaterView = view;
    // Each button gets its own debouncing listener, yet all of them call actionPostCapture, which
    // must branch on clickedView to act for the button pressed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.actionPostCapture(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_scanner_action_next_step, "field 'actionNextStep' and method 'actionPostCapture'");
    target.actionNextStep = Utils.castView(view, R.id.id_scanner_action_next_step, "field 'actionNextStep'", Button.class);
    actionNextStepView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.actionPostCapture(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_scanner_action_try_again, "field 'actionTryAgain' and method 'actionPostCapture'");
    target.actionTryAgain = Utils.castView(view, R.id.id_scanner_action_try_again, "field 'actionTryAgain'", Button.class);
    actionTryAgainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.actionPostCapture(clickedView);
      }
    });
    // Views that are not buttons need no listener, so the typed lookup stores them directly; a
    // missing id throws with the quoted field name.
    target.scanningInstructions = Utils.findRequiredViewAsType(source, R.id.id_scanner_instructions, "field 'scanningInstructions'", TextView.class);
    target.scanningTips = Utils.findRequiredViewAsType(source, R.id.id_scanner_tips, "field 'scanningTips'", TextView.class);
    target.imageHolder = Utils.findRequiredViewAsType(source, R.id.id_scanner_image_holder, "field 'imageHolder'", ImageView.class);
  }

  @Override
  public void unbind() {
    IdScannerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first turns a repeat unbind into the exception above.
    this.target = null;

    target.actionDoItLater = null;
    target.actionNextStep = null;
    target.actionTryAgain = null;
    target.scanningInstructions = null;
    target.scanningTips = null;
    target.imageHolder = null;

    // Detaching the listeners releases the fragment reference that each anonymous listener
    // captured.
    actionDoItLaterView.setOnClickListener(null);
    actionDoItLaterView = null;
    actionNextStepView.setOnClickListener(null);
    actionNextStepView = null;
    actionTryAgainView.setOnClickListener(null);
    actionTryAgainView = null;
  }
}
