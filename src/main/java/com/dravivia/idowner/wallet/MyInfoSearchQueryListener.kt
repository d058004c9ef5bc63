package com.dravivia.idowner.wallet

import androidx.appcompat.widget.SearchView
import com.dravivia.idowner.adapters.MyInfoAdapter

/**
 * Class that listens for [SearchView.OnQueryTextListener] query text events.
 *
 * @param myInfoAdapter The [MyInfoAdapter] used with the search view.
 */
class MyInfoSearchQueryListener(private val myInfoAdapter: MyInfoAdapter): SearchView.OnQueryTextListener {
  /**
   * Filters the list with the submitted query.
   */
  override fun onQueryTextSubmit(query: String?): Boolean {
    myInfoAdapter.filter.filter(query)
    return false
  }

  /**
   * When query text changes we need to filter the list, this calls through the adapter's filter.
   */
  override fun onQueryTextChange(newText: String?): Boolean {
    myInfoAdapter.filter.filter(newText)
    return false
  }
}
