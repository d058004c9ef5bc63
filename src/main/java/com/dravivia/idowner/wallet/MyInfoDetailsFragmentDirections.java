/*
 * Gives the details screen the global action to the bottom-nav MyInfo destination by passing the
 * RPRequest array to NavGraphDirections.
 */
package com.dravivia.idowner.wallet;

import androidx.annotation.NonNull;

import com.dravivia.idowner.NavGraphDirections;
import com.dravivia.idowner.model.RPRequest;

public class MyInfoDetailsFragmentDirections {
  private MyInfoDetailsFragmentDirections() {
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalBottomNavMyInfo actionGlobalBottomNavMyInfo(RPRequest[] RpRequestsList) {
    return NavGraphDirections.actionGlobalBottomNavMyInfo(RpRequestsList);
  }
}
