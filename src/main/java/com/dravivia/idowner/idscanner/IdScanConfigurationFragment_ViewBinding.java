/*
 * Connects IdScanConfigurationFragment to its inflated layout. The constructor looks up each
 * required view under the source root by id and stores it in the fragment's field. It also makes
 * the three action buttons call the fragment's actionNavigate, and keeps those button views here
 * so unbind can later detach their listeners. Callers construct it once after the layout exists
 * and call unbind once when the views go away. unbind nulls every bound field, and a second call
 * throws because the first call clears the target reference.
 */
package com.dravivia.idowner.idscanner;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.idowner.R;

public class IdScanConfigurationFragment_ViewBinding implements Unbinder {
  private IdScanConfigurationFragment target;

  /**
   * Kept apart from the fragment's typed field so unbind can still reach the view and remove its
   * listener after that field is nulled.
   */
  private View actionContinueView;

  private View actionDoItLaterView;

  private View actionSelectDocTypeView;

  public IdScanConfigurationFragment_ViewBinding(final IdScanConfigurationFragment target,
      View source) {
    this.target = target;

    View view;
    target.countrySelectorLabel = Utils.findRequiredViewAsType(source, R.id.id_scan_config_select_country_label, "field 'countrySelectorLabel'", TextView.class);
    target.countrySelector = Utils.findRequiredViewAsType(source, R.id.id_scan_config_country_selector, "field 'countrySelector'", Spinner.class);
    // Looked up as a plain View first because the same instance both fills a typed field and
    // receives the click listener; the quoted text only appears in the exception raised when the
    // id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.id_country_selection_action_continue, "field 'actionContinue' and method 'actionNavigate'");
    target.actionContinue = Utils.castView(view, R.id.id_country_selection_action_continue, "field 'actionContinue'", Button.class);
    actionContinueView = view;
    // The debouncing listener ignores a second click that arrives before the first has been
    // handled, so a double tap does not navigate twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // All three buttons share actionNavigate, so that method has to tell them apart by
        // clickedView.
        target.actionNavigate(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_country_selection_action_do_it_later, "field 'actionDoItLater' and method 'actionNavigate'");
    target.actionDoItLater = Utils.castView(view, R.id.id_country_selection_action_do_it_later, "field 'actionDoItLater'", Button.class);
    actionDoItLaterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.actionNavigate(clickedView);
      }
    });
    target.countrySelectorContainer = Utils.findRequiredViewAsType(source, R.id.id_scan_config_select_country_container, "field 'countrySelectorContainer'", RelativeLayout.class);
    target.docTypeSelectorContainer = Utils.findRequiredViewAsType(source, R.id.id_scan_config_select_doctype_container, "field 'docTypeSelectorContainer'", RelativeLayout.class);
    target.docTypeSelector = Utils.findRequiredViewAsType(source, R.id.id_scan_config_doctype_selector, "field 'docTypeSelector'", Spinner.class);
    target.docTypeSelectorLabel = Utils.findRequiredViewAsType(source, R.id.id_scan_config_select_doctype_label, "field 'docTypeSelectorLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.id_scan_config_action_select_doc_type, "field 'actionSelectDocType' and method 'actionNavigate'");
    target.actionSelectDocType = Utils.castView(view, R.id.id_scan_config_action_select_doc_type, "field 'actionSelectDocType'", Button.class);
    actionSelectDocTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.actionNavigate(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    IdScanConfigurationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before resetting the fields makes any later unbind hit the guard above
    // instead of nulling the fields again.
    this.target = null;

    target.countrySelectorLabel = null;
    target.countrySelector = null;
    target.actionContinue = null;
    target.actionDoItLater = null;
    target.countrySelectorContainer = null;
    target.docTypeSelectorContainer = null;
    target.docTypeSelector = null;
    target.docTypeSelectorLabel = null;
    target.actionSelectDocType = null;

    // Removing the listeners releases the anonymous classes, each of which captures target, so the
    // views stop holding on to the fragment.
    actionContinueView.setOnClickListener(null);
    actionContinueView = null;
    actionDoItLaterView.setOnClickListener(null);
    actionDoItLaterView = null;
    actionSelectDocTypeView.setOnClickListener(null);
    actionSelectDocTypeView = null;
  }
}
