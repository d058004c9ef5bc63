/*
 * Provides the navigation actions that leave the MyInfo screen. actionShowDetails wraps a MyInfo
 * in an ActionShowDetails, whose getArguments packs it under "AttributeDetails", the key
 * MyInfoDetailsFragmentArgs.fromBundle reads. getActionId supplies the action_show_details id, and
 * the NavController uses the two together to move to the details screen. The global bottom-nav
 * action is delegated to NavGraphDirections with the RPRequest array unchanged.
 */
package com.dravivia.idowner.wallet;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.dravivia.idowner.NavGraphDirections;
import com.dravivia.idowner.R;
import com.dravivia.idowner.model.MyInfo;
import com.dravivia.idowner.model.RPRequest;

import java.io.Serializable;
import java.util.HashMap;

public class MyInfoFragmentDirections {
  private MyInfoFragmentDirections() {
  }

  @NonNull
  public static ActionShowDetails actionShowDetails(MyInfo AttributeDetails) {
    return new ActionShowDetails(AttributeDetails);
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalBottomNavMyInfo actionGlobalBottomNavMyInfo(RPRequest[] RpRequestsList) {
    return NavGraphDirections.actionGlobalBottomNavMyInfo(RpRequestsList);
  }

  /**
   * Pairs one action id with a mutable map of arguments; the map is read only when the navigator
   * asks for getArguments.
   */
  public static class ActionShowDetails implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionShowDetails(MyInfo AttributeDetails) {
      this.arguments.put("AttributeDetails", AttributeDetails);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionShowDetails setAttributeDetails(MyInfo AttributeDetails) {
      this.arguments.put("AttributeDetails", AttributeDetails);
      return this;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("AttributeDetails")) {
        MyInfo attributeDetails = (MyInfo) arguments.get("AttributeDetails");
        // A null value still goes through putParcelable, so the key is present in the Bundle and
        // the details screen's required-key check passes.
        if (Parcelable.class.isAssignableFrom(MyInfo.class) || attributeDetails == null) {
          __result.putParcelable("AttributeDetails", Parcelable.class.cast(attributeDetails));
        } else if (Serializable.class.isAssignableFrom(MyInfo.class)) {
          __result.putSerializable("AttributeDetails", Serializable.class.cast(attributeDetails));
        } else {
          throw new UnsupportedOperationException(MyInfo.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_show_details;
    }

    @SuppressWarnings("unchecked")
    public MyInfo getAttributeDetails() {
      return (MyInfo) arguments.get("AttributeDetails");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      ActionShowDetails that = (ActionShowDetails) object;
      if (arguments.containsKey("AttributeDetails") != that.arguments.containsKey("AttributeDetails")) {
        return false;
      }
      // Values are compared null-safely with MyInfo.equals, after key presence has already
      // matched.
      if (getAttributeDetails() != null ? !getAttributeDetails().equals(that.getAttributeDetails()) : that.getAttributeDetails() != null) {
        return false;
      }
      // The action id is also compared, so two actions holding equal MyInfo values but different
      // ids are unequal.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getAttributeDetails() != null ? getAttributeDetails().hashCode() : 0);
      // Folds the id into the value hash; with a null MyInfo the result is 31*(31*1+0)+id =
      // 961+id.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionShowDetails(actionId=" + getActionId() + "){" +
          "AttributeDetails=" + getAttributeDetails() +
          "}";
    }
  }
}
