/*
 * Describes the navigation action with id R.id.action_capture and the arguments it carries. The
 * static actionCapture factory takes the three required values and returns an ActionCapture. Its
 * setters may replace those values or add the optional EidOnlyCapture flag before the navigation
 * library calls getActionId and getArguments. Arguments sit in a raw HashMap keyed by their Bundle
 * names, and getArguments copies them into a new Bundle; equals, hashCode and toString read the
 * same values through the getters, plus the action id.
 */
package com.dravivia.android.capturesdk;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.dravivia.android.capturesdk.model.EidResultImageFilePaths;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Holds only a static factory; the private constructor blocks instances.
 */
public class CaptureSdkPreCaptureFragmentDirections {
  private CaptureSdkPreCaptureFragmentDirections() {
  }

  /**
   * Passes straight to the private constructor, which does the null checks; outside this file this
   * is the only way to obtain an ActionCapture.
   */
  @NonNull
  public static ActionCapture actionCapture(@NonNull CaptureSdkUiConfiguration EidUiConfiguration,
      @NonNull CaptureParameters EidCaptureParams,
      @NonNull EidResultImageFilePaths EidResultImageFilePaths) {
    return new ActionCapture(EidUiConfiguration, EidCaptureParams, EidResultImageFilePaths);
  }

  /**
   * Implements NavDirections by pairing a fixed action id with a Bundle built from its map;
   * setters return this so calls can be chained before navigating.
   */
  public static class ActionCapture implements NavDirections {
    /**
     * Raw map from Bundle key to value; the three required keys are present from construction on,
     * while EidOnlyCapture stays absent until setEidOnlyCapture is called.
     */
    @SuppressWarnings("unchecked")
    private final HashMap arguments = new HashMap();

    /**
     * Checks each required value in parameter order and throws IllegalArgumentException at the
     * first null, so an ActionCapture never exists with one of these three unset.
     */
    private ActionCapture(@NonNull CaptureSdkUiConfiguration EidUiConfiguration,
        @NonNull CaptureParameters EidCaptureParams,
        @NonNull EidResultImageFilePaths EidResultImageFilePaths) {
      if (EidUiConfiguration == null) {
        throw new IllegalArgumentException("Argument \"EidUiConfiguration\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidUiConfiguration", EidUiConfiguration);
      if (EidCaptureParams == null) {
        throw new IllegalArgumentException("Argument \"EidCaptureParams\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidCaptureParams", EidCaptureParams);
      if (EidResultImageFilePaths == null) {
        throw new IllegalArgumentException("Argument \"EidResultImageFilePaths\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidResultImageFilePaths", EidResultImageFilePaths);
    }

    /**
     * Each setter repeats the constructor's null check and replaces the earlier value under its
     * key.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public ActionCapture setEidUiConfiguration(@NonNull CaptureSdkUiConfiguration EidUiConfiguration) {
      if (EidUiConfiguration == null) {
        throw new IllegalArgumentException("Argument \"EidUiConfiguration\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidUiConfiguration", EidUiConfiguration);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionCapture setEidCaptureParams(@NonNull CaptureParameters EidCaptureParams) {
      if (EidCaptureParams == null) {
        throw new IllegalArgumentException("Argument \"EidCaptureParams\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidCaptureParams", EidCaptureParams);
      return this;
    }

    /**
     * Primitive argument, so no null check; once set, getArguments includes the key and
     * getEidOnlyCapture returns the stored value.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public ActionCapture setEidOnlyCapture(boolean EidOnlyCapture) {
      this.arguments.put("EidOnlyCapture", EidOnlyCapture);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionCapture setEidResultImageFilePaths(@NonNull EidResultImageFilePaths EidResultImageFilePaths) {
      if (EidResultImageFilePaths == null) {
        throw new IllegalArgumentException("Argument \"EidResultImageFilePaths\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidResultImageFilePaths", EidResultImageFilePaths);
      return this;
    }

    /**
     * Builds a new Bundle on each call with only the keys present in the map. Object values use
     * putParcelable when their declared class is Parcelable and otherwise putSerializable; the
     * class test does not depend on the value, and a null value also takes the Parcelable branch.
     * When EidOnlyCapture was never set, its key is left out of the Bundle entirely.
     */
    @SuppressWarnings("unchecked")
    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("EidUiConfiguration")) {
        CaptureSdkUiConfiguration EidUiConfiguration = (CaptureSdkUiConfiguration) arguments.get("EidUiConfiguration");
        if (Parcelable.class.isAssignableFrom(CaptureSdkUiConfiguration.class) || EidUiConfiguration == null) {
          __result.putParcelable("EidUiConfiguration", (Parcelable) Parcelable.class.cast(EidUiConfiguration));
        } else if (Serializable.class.isAssignableFrom(CaptureSdkUiConfiguration.class)) {
          __result.putSerializable("EidUiConfiguration", (Serializable) Serializable.class.cast(EidUiConfiguration));
        } else {
          throw new UnsupportedOperationException(CaptureSdkUiConfiguration.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      if (arguments.containsKey("EidCaptureParams")) {
        CaptureParameters EidCaptureParams = (CaptureParameters) arguments.get("EidCaptureParams");
        if (Parcelable.class.isAssignableFrom(CaptureParameters.class) || EidCaptureParams == null) {
          __result.putParcelable("EidCaptureParams", (Parcelable) Parcelable.class.cast(EidCaptureParams));
        } else if (Serializable.class.isAssignableFrom(CaptureParameters.class)) {
          __result.putSerializable("EidCaptureParams", (Serializable) Serializable.class.cast(EidCaptureParams));
        } else {
          throw new UnsupportedOperationException(CaptureParameters.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      if (arguments.containsKey("EidOnlyCapture")) {
        boolean EidOnlyCapture = (boolean) arguments.get("EidOnlyCapture");
        __result.putBoolean("EidOnlyCapture", EidOnlyCapture);
      }
      if (arguments.containsKey("EidResultImageFilePaths")) {
        EidResultImageFilePaths EidResultImageFilePaths = (EidResultImageFilePaths) arguments.get("EidResultImageFilePaths");
        if (Parcelable.class.isAssignableFrom(EidResultImageFilePaths.class) || EidResultImageFilePaths == null) {
          __result.putParcelable("EidResultImageFilePaths", (Parcelable) Parcelable.class.cast(EidResultImageFilePaths));
        } else if (Serializable.class.isAssignableFrom(EidResultImageFilePaths.class)) {
          __result.putSerializable("EidResultImageFilePaths", (Serializable) Serializable.class.cast(EidResultImageFilePaths));
        } else {
          throw new UnsupportedOperationException(EidResultImageFilePaths.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    /**
     * Returns the same constant for every instance, so it never tells two ActionCapture objects
     * apart.
     */
    @Override
    public int getActionId() {
      return R.id.action_capture;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public CaptureSdkUiConfiguration getEidUiConfiguration() {
      return (CaptureSdkUiConfiguration) arguments.get("EidUiConfiguration");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public CaptureParameters getEidCaptureParams() {
      return (CaptureParameters) arguments.get("EidCaptureParams");
    }

    /**
     * Boolean.TRUE.equals treats an absent key and a stored false alike and returns false; for
     * example, a fresh actionCapture(...) result reads false here without any setter call.
     */
    @SuppressWarnings("unchecked")
    public boolean getEidOnlyCapture() {
      return Boolean.TRUE.equals(arguments.get("EidOnlyCapture"));
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public EidResultImageFilePaths getEidResultImageFilePaths() {
      return (EidResultImageFilePaths) arguments.get("EidResultImageFilePaths");
    }

    /**
     * Compares key presence and values field by field, then the action id. Because presence is
     * checked, an instance with EidOnlyCapture explicitly set to false differs from one where it
     * was never set, even though both getters return false.
     */
    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      ActionCapture that = (ActionCapture) object;
      if (arguments.containsKey("EidUiConfiguration") != that.arguments.containsKey("EidUiConfiguration")) {
        return false;
      }
      if (getEidUiConfiguration() != null ? !getEidUiConfiguration().equals(that.getEidUiConfiguration()) : that.getEidUiConfiguration() != null) {
        return false;
      }
      if (arguments.containsKey("EidCaptureParams") != that.arguments.containsKey("EidCaptureParams")) {
        return false;
      }
      if (getEidCaptureParams() != null ? !getEidCaptureParams().equals(that.getEidCaptureParams()) : that.getEidCaptureParams() != null) {
        return false;
      }
      if (arguments.containsKey("EidOnlyCapture") != that.arguments.containsKey("EidOnlyCapture")) {
        return false;
      }
      if (getEidOnlyCapture() != that.getEidOnlyCapture()) {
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

    /**
     * Ignores key presence, so the two instances described at equals share a hash, which equals
     * permits. Starting from 1, each step multiplies by 31 and adds the next value: the
     * configuration hash, the parameters hash, 1 or 0 for the flag, the file paths hash, and
     * finally the action id.
     */
    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getEidUiConfiguration() != null ? getEidUiConfiguration().hashCode() : 0);
      result = 31 * result + (getEidCaptureParams() != null ? getEidCaptureParams().hashCode() : 0);
      result = 31 * result + (getEidOnlyCapture() ? 1 : 0);
      result = 31 * result + (getEidResultImageFilePaths() != null ? getEidResultImageFilePaths().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    /**
     * Prints the action id, then the four argument values in the order hashCode folds them.
     */
    @Override
    public String toString() {
      return "ActionCapture(actionId=" + getActionId() + "){"
          + "EidUiConfiguration=" + getEidUiConfiguration()
          + ", EidCaptureParams=" + getEidCaptureParams()
          + ", EidOnlyCapture=" + getEidOnlyCapture()
          + ", EidResultImageFilePaths=" + getEidResultImageFilePaths()
          + "}";
    }
  }
}
