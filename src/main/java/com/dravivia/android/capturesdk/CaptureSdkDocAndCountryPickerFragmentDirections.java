/*
 * Carries a chosen document type, side and country, a UI configuration and a result-paths object
 * from the picker screen to the pre-capture screen as one navigation action. Callers go through
 * the static factory, which needs all five non-null values. The optional EidOnlyCapture flag can
 * then be added with the chained setters. Every value sits in one string-keyed map. getArguments
 * turns that map into a Bundle for the navigation library, and equals, hashCode and toString read
 * the same map. The key strings are the contract with whatever reads the Bundle, so renaming one
 * on only one side drops that value.
 */
package com.dravivia.android.capturesdk;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.dravivia.android.capturesdk.model.EidResultImageFilePaths;

import java.io.Serializable;
import java.util.HashMap;

public class CaptureSdkDocAndCountryPickerFragmentDirections {
  /**
   * Private, so the class only serves as a holder for the static factory and the nested action
   * type.
   */
  private CaptureSdkDocAndCountryPickerFragmentDirections() {
  }

  /**
   * Passes every value straight to the private constructor, so a null in any of the five
   * parameters ends in an IllegalArgumentException rather than a half-filled action.
   */
  public static ActionPickerToPreCapture actionPickerToPreCapture(
      @NonNull CaptureSdkUiConfiguration eidUiConfiguration, @NonNull String eidIdDocumentType,
      @NonNull String eidIdDocumentSide, @NonNull String eidIdDocumentCountry,
      @NonNull EidResultImageFilePaths eidResultImageFilePaths) {
    return new ActionPickerToPreCapture(eidUiConfiguration, eidIdDocumentType, eidIdDocumentSide, eidIdDocumentCountry, eidResultImageFilePaths);
  }

  public static class ActionPickerToPreCapture implements NavDirections {
    /**
     * Raw map from argument name to value, with the boolean stored boxed. The five required keys
     * are present from construction, but EidOnlyCapture exists only after setEidOnlyCapture has
     * been called.
     */
    private final HashMap arguments = new HashMap();

    private ActionPickerToPreCapture(@NonNull CaptureSdkUiConfiguration eidUiConfiguration,
        @NonNull String eidIdDocumentType, @NonNull String eidIdDocumentSide,
        @NonNull String eidIdDocumentCountry,
        @NonNull EidResultImageFilePaths eidResultImageFilePaths) {
      // Each value is checked just before it is stored, so with several nulls the exception names
      // the first one in parameter order.
      if (eidUiConfiguration == null) {
        throw new IllegalArgumentException("Argument \"EidUiConfiguration\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidUiConfiguration", eidUiConfiguration);
      if (eidIdDocumentType == null) {
        throw new IllegalArgumentException("Argument \"EidIdDocumentType\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidIdDocumentType", eidIdDocumentType);
      if (eidIdDocumentSide == null) {
        throw new IllegalArgumentException("Argument \"EidIdDocumentSide\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidIdDocumentSide", eidIdDocumentSide);
      if (eidIdDocumentCountry == null) {
        throw new IllegalArgumentException("Argument \"EidIdDocumentCountry\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidIdDocumentCountry", eidIdDocumentCountry);
      if (eidResultImageFilePaths == null) {
        throw new IllegalArgumentException("Argument \"EidResultImageFilePaths\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidResultImageFilePaths", eidResultImageFilePaths);
    }

    @NonNull
    public ActionPickerToPreCapture setEidUiConfiguration(
        @NonNull CaptureSdkUiConfiguration eidUiConfiguration) {
      if (eidUiConfiguration == null) {
        throw new IllegalArgumentException("Argument \"EidUiConfiguration\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidUiConfiguration", eidUiConfiguration);
      return this;
    }

    @NonNull
    public ActionPickerToPreCapture setEidIdDocumentType(@NonNull String eidIdDocumentType) {
      if (eidIdDocumentType == null) {
        throw new IllegalArgumentException("Argument \"EidIdDocumentType\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidIdDocumentType", eidIdDocumentType);
      return this;
    }

    @NonNull
    public ActionPickerToPreCapture setEidIdDocumentSide(@NonNull String eidIdDocumentSide) {
      if (eidIdDocumentSide == null) {
        throw new IllegalArgumentException("Argument \"EidIdDocumentSide\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidIdDocumentSide", eidIdDocumentSide);
      return this;
    }

    @NonNull
    public ActionPickerToPreCapture setEidIdDocumentCountry(@NonNull String eidIdDocumentCountry) {
      if (eidIdDocumentCountry == null) {
        throw new IllegalArgumentException("Argument \"EidIdDocumentCountry\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidIdDocumentCountry", eidIdDocumentCountry);
      return this;
    }

    /**
     * The only way the EidOnlyCapture key enters the map. There is no null check because a
     * primitive boolean cannot be null.
     */
    @NonNull
    public ActionPickerToPreCapture setEidOnlyCapture(boolean eidOnlyCapture) {
      this.arguments.put("EidOnlyCapture", eidOnlyCapture);
      return this;
    }

    @NonNull
    public ActionPickerToPreCapture setEidResultImageFilePaths(
        @NonNull EidResultImageFilePaths eidResultImageFilePaths) {
      if (eidResultImageFilePaths == null) {
        throw new IllegalArgumentException("Argument \"EidResultImageFilePaths\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidResultImageFilePaths", eidResultImageFilePaths);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // Keys missing from the map are left out of the Bundle. An action whose EidOnlyCapture was
      // never set therefore carries no entry for it, rather than an entry holding false.
      Bundle __result = new Bundle();
      if (arguments.containsKey("EidUiConfiguration")) {
        CaptureSdkUiConfiguration eidUiConfiguration = (CaptureSdkUiConfiguration) arguments.get("EidUiConfiguration");
        // The branch depends on the declared class, not the instance, so every call takes the same
        // branch. A null value would also fall into putParcelable, but the constructor and every
        // setter reject null here.
        if (Parcelable.class.isAssignableFrom(CaptureSdkUiConfiguration.class) || eidUiConfiguration == null) {
          __result.putParcelable("EidUiConfiguration", (Parcelable) Parcelable.class.cast(eidUiConfiguration));
        } else if (Serializable.class.isAssignableFrom(CaptureSdkUiConfiguration.class)) {
          __result.putSerializable("EidUiConfiguration", (Serializable) Serializable.class.cast(eidUiConfiguration));
        } else {
          // Reached only if CaptureSdkUiConfiguration is neither Parcelable nor Serializable, so
          // the failure shows up when the Bundle is built, not when the action is created.
          throw new UnsupportedOperationException(CaptureSdkUiConfiguration.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      if (arguments.containsKey("EidIdDocumentType")) {
        String eidIdDocumentType = (String) arguments.get("EidIdDocumentType");
        __result.putString("EidIdDocumentType", eidIdDocumentType);
      }
      if (arguments.containsKey("EidIdDocumentSide")) {
        String eidIdDocumentSide = (String) arguments.get("EidIdDocumentSide");
        __result.putString("EidIdDocumentSide", eidIdDocumentSide);
      }
      if (arguments.containsKey("EidIdDocumentCountry")) {
        String eidIdDocumentCountry = (String) arguments.get("EidIdDocumentCountry");
        __result.putString("EidIdDocumentCountry", eidIdDocumentCountry);
      }
      if (arguments.containsKey("EidOnlyCapture")) {
        // Unboxes the stored Boolean. This is safe here only because the containsKey check above
        // ensures the key was set.
        boolean eidOnlyCapture = (boolean) arguments.get("EidOnlyCapture");
        __result.putBoolean("EidOnlyCapture", eidOnlyCapture);
      }
      if (arguments.containsKey("EidResultImageFilePaths")) {
        EidResultImageFilePaths eidResultImageFilePaths = (EidResultImageFilePaths) arguments.get("EidResultImageFilePaths");
        // Same Parcelable-then-Serializable choice as for the UI configuration; a Parcelable type
        // wins even if it is also Serializable.
        if (Parcelable.class.isAssignableFrom(EidResultImageFilePaths.class) || eidResultImageFilePaths == null) {
          __result.putParcelable("EidResultImageFilePaths", (Parcelable) Parcelable.class.cast(eidResultImageFilePaths));
        } else if (Serializable.class.isAssignableFrom(EidResultImageFilePaths.class)) {
          __result.putSerializable("EidResultImageFilePaths", (Serializable) Serializable.class.cast(eidResultImageFilePaths));
        } else {
          throw new UnsupportedOperationException(EidResultImageFilePaths.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @Override
    public int getActionId() {
      // equals and hashCode also compare and mix in this id.
      return R.id.action_picker_to_pre_capture;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public CaptureSdkUiConfiguration getEidUiConfiguration() {
      return (CaptureSdkUiConfiguration) arguments.get("EidUiConfiguration");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getEidIdDocumentType() {
      return (String) arguments.get("EidIdDocumentType");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getEidIdDocumentSide() {
      return (String) arguments.get("EidIdDocumentSide");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getEidIdDocumentCountry() {
      return (String) arguments.get("EidIdDocumentCountry");
    }

    @SuppressWarnings("unchecked")
    public boolean getEidOnlyCapture() {
      // Precondition: call only after setEidOnlyCapture. Otherwise the map returns null and
      // unboxing it to boolean throws a NullPointerException.
      return (boolean) arguments.get("EidOnlyCapture");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public EidResultImageFilePaths getEidResultImageFilePaths() {
      return (EidResultImageFilePaths) arguments.get("EidResultImageFilePaths");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      // Uses exact class equality rather than instanceof, so a subclass instance never equals this
      // type.
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionPickerToPreCapture that = (ActionPickerToPreCapture) object;
      // Presence is compared before the value for each key. For EidOnlyCapture this keeps "never
      // set" and "set to false" apart, since both would look alike through the value alone.
      if (arguments.containsKey("EidUiConfiguration") != that.arguments.containsKey("EidUiConfiguration")) {
        return false;
      }
      if (getEidUiConfiguration() != null ? !getEidUiConfiguration().equals(that.getEidUiConfiguration()) : that.getEidUiConfiguration() != null) {
        return false;
      }
      if (arguments.containsKey("EidIdDocumentType") != that.arguments.containsKey("EidIdDocumentType")) {
        return false;
      }
      if (getEidIdDocumentType() != null ? !getEidIdDocumentType().equals(that.getEidIdDocumentType()) : that.getEidIdDocumentType() != null) {
        return false;
      }
      if (arguments.containsKey("EidIdDocumentSide") != that.arguments.containsKey("EidIdDocumentSide")) {
        return false;
      }
      if (getEidIdDocumentSide() != null ? !getEidIdDocumentSide().equals(that.getEidIdDocumentSide()) : that.getEidIdDocumentSide() != null) {
        return false;
      }
      if (arguments.containsKey("EidIdDocumentCountry") != that.arguments.containsKey("EidIdDocumentCountry")) {
        return false;
      }
      if (getEidIdDocumentCountry() != null ? !getEidIdDocumentCountry().equals(that.getEidIdDocumentCountry()) : that.getEidIdDocumentCountry() != null) {
        return false;
      }
      if (arguments.containsKey("EidOnlyCapture") != that.arguments.containsKey("EidOnlyCapture")) {
        return false;
      }
      // Reads the flag only when this side has the key; the previous check already made the other
      // side's presence match, so neither getter can unbox a null.
      if (arguments.containsKey("EidOnlyCapture") && getEidOnlyCapture() != that.getEidOnlyCapture()) {
        return false;
      }
      if (arguments.containsKey("EidResultImageFilePaths") != that.arguments.containsKey("EidResultImageFilePaths")) {
        return false;
      }
      if (getEidResultImageFilePaths() != null ? !getEidResultImageFilePaths().equals(that.getEidResultImageFilePaths()) : that.getEidResultImageFilePaths() != null) {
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
      // Standard 31-multiplier fold in a fixed field order, so swapping two field values changes
      // the hash.
      result = 31 * result + (getEidUiConfiguration() != null ? getEidUiConfiguration().hashCode() : 0);
      result = 31 * result + (getEidIdDocumentType() != null ? getEidIdDocumentType().hashCode() : 0);
      result = 31 * result + (getEidIdDocumentSide() != null ? getEidIdDocumentSide().hashCode() : 0);
      result = 31 * result + (getEidIdDocumentCountry() != null ? getEidIdDocumentCountry().hashCode() : 0);
      // An unset flag and a false flag both add 0 here, so such actions share a hash; equals still
      // tells them apart through the presence check. A true flag adds 1: a running result r
      // becomes 31*r+1 instead of 31*r.
      result = 31 * result + (arguments.containsKey("EidOnlyCapture") && getEidOnlyCapture() ? 1 : 0);
      result = 31 * result + (getEidResultImageFilePaths() != null ? getEidResultImageFilePaths().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // The flag is read from the map directly, not through its getter, so an unset flag prints as
      // null instead of throwing.
      return "ActionPickerToPreCapture(actionId=" + getActionId() + "){"
          + "EidUiConfiguration=" + getEidUiConfiguration()
          + ", EidIdDocumentType=" + getEidIdDocumentType()
          + ", EidIdDocumentSide=" + getEidIdDocumentSide()
          + ", EidIdDocumentCountry=" + getEidIdDocumentCountry()
          + ", EidOnlyCapture=" + arguments.get("EidOnlyCapture")
          + ", EidResultImageFilePaths=" + getEidResultImageFilePaths()
          + "}";
    }
  }
}
