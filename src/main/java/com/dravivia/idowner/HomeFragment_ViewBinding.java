/*
 * Connects HomeFragment's four view fields to the views found by id in the inflated layout, and
 * clears those fields again on unbind.
 */
package com.dravivia.idowner;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Class for HomeFragment's view injection to reduce boilerplate code.
 */
public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  @UiThread
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong type, and names
    // the field in its message.
    target.scrollRefreshCards = Utils.findRequiredViewAsType(source, R.id.home_scroll_refresh_cards, "field 'scrollRefreshCards'", SwipeRefreshLayout.class);
    target.requestCardsListing = Utils.findRequiredViewAsType(source, R.id.home_request_cards_listing, "field 'requestCardsListing'", RecyclerView.class);
    target.noRequestsIndicator = Utils.findRequiredViewAsType(source, R.id.home_no_requests_indicator, "field 'noRequestsIndicator'", LinearLayout.class);
    target.homeToolbar = Utils.findRequiredViewAsType(source, R.id.home_toolbar, "field 'homeToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // A second unbind throws because target was already cleared; target is nulled before the
    // fields, so this binding keeps no reference to the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollRefreshCards = null;
    target.requestCardsListing = null;
    target.noRequestsIndicator = null;
    target.homeToolbar = null;
  }
}
