/*
 * Exposes, from the home screen, the app-wide navigation action to the my-info tab, carrying an
 * array of requests.
 */
package com.dravivia.idowner;

import androidx.annotation.NonNull;

import com.dravivia.idowner.model.RPRequest;

@SuppressWarnings("all")
public class HomeFragmentDirections {
  private HomeFragmentDirections() {
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalBottomNavMyInfo actionGlobalBottomNavMyInfo(RPRequest[] rpRequests) {
    return NavGraphDirections.actionGlobalBottomNavMyInfo(rpRequests);
  }
}
