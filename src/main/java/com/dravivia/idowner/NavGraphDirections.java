/*
 * Builds the navigation action to the global bottom-nav "my info" destination, carrying an
 * RPRequest array as its only argument. The factory and the setter both reject null, so once an
 * action is built the argument is present and non-null. getArguments copies it into a Bundle as a
 * parcelable array under the key "RpRequestsList", and getActionId supplies the resource id that
 * navigation matches.
 */
package com.dravivia.idowner;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.dravivia.idowner.model.RPRequest;

import java.util.Arrays;
import java.util.HashMap;

public class NavGraphDirections {
  /**
   * A private constructor means actions are made only through the static factory.
   */
  private NavGraphDirections() {
  }

  @NonNull
  public static ActionGlobalBottomNavMyInfo actionGlobalBottomNavMyInfo(@NonNull RPRequest[] RpRequestsList) {
    return new ActionGlobalBottomNavMyInfo(RpRequestsList);
  }

  public static class ActionGlobalBottomNavMyInfo implements NavDirections {
    /**
     * A raw map keyed by argument name. Its single entry holds the array under "RpRequestsList".
     */
    private final HashMap arguments = new HashMap();

    private ActionGlobalBottomNavMyInfo(@NonNull RPRequest[] RpRequestsList) {
      if (RpRequestsList == null) {
        throw new IllegalArgumentException("Argument \"RpRequestsList\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("RpRequestsList", RpRequestsList);
    }

    @NonNull
    public ActionGlobalBottomNavMyInfo setRpRequestsList(@NonNull RPRequest[] RpRequestsList) {
      if (RpRequestsList == null) {
        throw new IllegalArgumentException("Argument \"RpRequestsList\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("RpRequestsList", RpRequestsList);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // The constructor always stores the key, so this guard always passes for built actions.
      if (arguments.containsKey("RpRequestsList")) {
        RPRequest[] RpRequestsList = (RPRequest[]) arguments.get("RpRequestsList");
        __result.putParcelableArray("RpRequestsList", RpRequestsList);
      }
      return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public RPRequest[] getRpRequestsList() {
      // Returns the stored array itself, not a copy.
      return (RPRequest[]) arguments.get("RpRequestsList");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalBottomNavMyInfo that = (ActionGlobalBottomNavMyInfo) object;
      if (arguments.containsKey("RpRequestsList") != that.arguments.containsKey("RpRequestsList")) {
        return false;
      }
      // The arrays are compared with their own equals, then the action ids are compared.
      if (getRpRequestsList() != null ? !getRpRequestsList().equals(that.getRpRequestsList()) : that.getRpRequestsList() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Starts at 1, becomes 31 times that plus the array's content hash, then 31 times that
      // result plus the action id.
      result = 31 * result + Arrays.hashCode(getRpRequestsList());
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGlobalBottomNavMyInfo(actionId=" + getActionId() + "){"
          + "RpRequestsList=" + getRpRequestsList()
          + "}";
    }

    @Override
    public int getActionId() {
      // Every instance returns this same action id, whatever array it carries.
      return R.id.action_global_bottom_nav_my_info;
    }
  }
}
