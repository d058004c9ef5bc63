/*
 * Builds typed navigation requests for leaving the post-capture screen, either to retry the
 * capture or to capture a second image. Each request object stores its arguments in a private map
 * keyed by argument name. The setters replace entries in that map. getArguments copies the map
 * into an Android Bundle. getActionId supplies the navigation action resource. A NavController
 * from androidx.navigation reads both through the NavDirections interface, so callers build an
 * object through a static factory, optionally chain setters, and then pass it to navigation.
 */
package com.dravivia.android.capturesdk;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import com.dravivia.android.capturesdk.model.EidResultImageFilePaths;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Holds the two static factory methods and the two NavDirections classes they return; the class
 * itself carries no state.
 */
public class CaptureSdkPostCaptureFragmentDirections {
  /**
   * Private so the class cannot be instantiated; only the static factories and nested types are
   * used.
   */
  private CaptureSdkPostCaptureFragmentDirections() {
  }

  /**
   * Delegates to the private ActionRetryCapture constructor, so a null in any of the three
   * arguments throws IllegalArgumentException here rather than at navigation time; EidOnlyCapture
   * is left unset and must be added with the setter if needed.
   */
  public static ActionRetryCapture actionRetryCapture(@Nullable CaptureSdkUiConfiguration EidUiConfiguration,
      @Nullable CaptureParameters EidCaptureParams, @Nullable EidResultImageFilePaths EidResultImageFilePaths) {
    return new ActionRetryCapture(EidUiConfiguration, EidCaptureParams, EidResultImageFilePaths);
  }

  /**
   * Delegates to the private ActionCaptureSecond constructor; unlike the retry action it takes the
   * document type, side and country as separate strings instead of a CaptureParameters object, and
   * each of the five must be non-null.
   */
  public static ActionCaptureSecond actionCaptureSecond(
      @Nullable CaptureSdkUiConfiguration EidUiConfiguration, @Nullable String EidIdDocumentType,
      @Nullable String EidIdDocumentSide, @Nullable String EidIdDocumentCountry,
      @Nullable EidResultImageFilePaths EidResultImageFilePaths) {
    return new ActionCaptureSecond(EidUiConfiguration, EidIdDocumentType, EidIdDocumentSide, EidIdDocumentCountry, EidResultImageFilePaths);
  }

  /**
   * Navigation request for R.id.action_capture_second, carrying UI configuration, three document
   * strings, the result image paths and an optional EidOnlyCapture flag.
   */
  public static class ActionCaptureSecond implements NavDirections {
    /**
     * Raw map from argument name to value; the keys are the same strings used as Bundle keys in
     * getArguments, and whether a key is present, not just its value, affects equals and the
     * Bundle contents.
     */
    private final HashMap arguments = new HashMap();

    /**
     * Checks and stores each argument in declaration order; the first null found throws, and
     * because the object is never returned, any entries already stored are discarded with it.
     */
    @SuppressWarnings("unchecked")
    private ActionCaptureSecond(
        @Nullable CaptureSdkUiConfiguration EidUiConfiguration, @Nullable String EidIdDocumentType,
        @Nullable String EidIdDocumentSide, @Nullable String EidIdDocumentCountry,
        @Nullable EidResultImageFilePaths EidResultImageFilePaths) {
      if (EidUiConfiguration == null) {
        throw new IllegalArgumentException("Argument \"EidUiConfiguration\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidUiConfiguration", EidUiConfiguration);
      if (EidIdDocumentType == null) {
        throw new IllegalArgumentException("Argument \"EidIdDocumentType\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidIdDocumentType", EidIdDocumentType);
      if (EidIdDocumentSide == null) {
        throw new IllegalArgumentException("Argument \"EidIdDocumentSide\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidIdDocumentSide", EidIdDocumentSide);
      if (EidIdDocumentCountry == null) {
        throw new IllegalArgumentException("Argument \"EidIdDocumentCountry\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidIdDocumentCountry", EidIdDocumentCountry);
      if (EidResultImageFilePaths == null) {
        throw new IllegalArgumentException("Argument \"EidResultImageFilePaths\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidResultImageFilePaths", EidResultImageFilePaths);
    }

    /**
     * Replaces the stored configuration and returns this so setters can be chained after the
     * factory call; null is rejected the same way as in the constructor, so the key can never hold
     * null.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public ActionCaptureSecond setEidUiConfiguration(@Nullable CaptureSdkUiConfiguration EidUiConfiguration) {
      if (EidUiConfiguration == null) {
        throw new IllegalArgumentException("Argument \"EidUiConfiguration\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidUiConfiguration", EidUiConfiguration);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionCaptureSecond setEidIdDocumentType(@Nullable String EidIdDocumentType) {
      if (EidIdDocumentType == null) {
        throw new IllegalArgumentException("Argument \"EidIdDocumentType\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidIdDocumentType", EidIdDocumentType);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionCaptureSecond setEidIdDocumentSide(@Nullable String EidIdDocumentSide) {
      if (EidIdDocumentSide == null) {
        throw new IllegalArgumentException("Argument \"EidIdDocumentSide\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidIdDocumentSide", EidIdDocumentSide);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionCaptureSecond setEidIdDocumentCountry(@Nullable String EidIdDocumentCountry) {
      if (EidIdDocumentCountry == null) {
        throw new IllegalArgumentException("Argument \"EidIdDocumentCountry\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidIdDocumentCountry", EidIdDocumentCountry);
      return this;
    }

    /**
     * The only way the EidOnlyCapture key enters the map, stored as an autoboxed Boolean; there is
     * no null check because a primitive boolean cannot be null.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public ActionCaptureSecond setEidOnlyCapture(boolean EidOnlyCapture) {
      this.arguments.put("EidOnlyCapture", EidOnlyCapture);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionCaptureSecond setEidResultImageFilePaths(@Nullable EidResultImageFilePaths EidResultImageFilePaths) {
      if (EidResultImageFilePaths == null) {
        throw new IllegalArgumentException("Argument \"EidResultImageFilePaths\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidResultImageFilePaths", EidResultImageFilePaths);
      return this;
    }

    /**
     * Builds a fresh Bundle on each call, adding only the keys present in the map; calling it
     * twice returns two independent Bundles with the same contents.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("EidUiConfiguration")) {
        CaptureSdkUiConfiguration EidUiConfiguration = (CaptureSdkUiConfiguration) arguments.get("EidUiConfiguration");
        // The test is on the declared class, not the runtime value, so the same branch is taken on
        // every call; Parcelable is preferred over Serializable, and the exception branch is
        // reached only if the class implements neither interface.
        if (Parcelable.class.isAssignableFrom(CaptureSdkUiConfiguration.class) || EidUiConfiguration == null) {
          __result.putParcelable("EidUiConfiguration", Parcelable.class.cast(EidUiConfiguration));
        } else if (Serializable.class.isAssignableFrom(CaptureSdkUiConfiguration.class)) {
          __result.putSerializable("EidUiConfiguration", Serializable.class.cast(EidUiConfiguration));
        } else {
          throw new UnsupportedOperationException(CaptureSdkUiConfiguration.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      // Strings go straight into the Bundle with putString; the three document strings are always
      // present because the constructor stores all of them.
      if (arguments.containsKey("EidIdDocumentType")) {
        String EidIdDocumentType = (String) arguments.get("EidIdDocumentType");
        __result.putString("EidIdDocumentType", EidIdDocumentType);
      }
      if (arguments.containsKey("EidIdDocumentSide")) {
        String EidIdDocumentSide = (String) arguments.get("EidIdDocumentSide");
        __result.putString("EidIdDocumentSide", EidIdDocumentSide);
      }
      if (arguments.containsKey("EidIdDocumentCountry")) {
        String EidIdDocumentCountry = (String) arguments.get("EidIdDocumentCountry");
        __result.putString("EidIdDocumentCountry", EidIdDocumentCountry);
      }
      // The flag is written only if a setter stored it, so a request that never called
      // setEidOnlyCapture yields a Bundle with no EidOnlyCapture key at all rather than a false
      // entry.
      if (arguments.containsKey("EidOnlyCapture")) {
        boolean EidOnlyCapture = (boolean) arguments.get("EidOnlyCapture");
        __result.putBoolean("EidOnlyCapture", EidOnlyCapture);
      }
      if (arguments.containsKey("EidResultImageFilePaths")) {
        EidResultImageFilePaths EidResultImageFilePaths = (EidResultImageFilePaths) arguments.get("EidResultImageFilePaths");
        if (Parcelable.class.isAssignableFrom(EidResultImageFilePaths.class) || EidResultImageFilePaths == null) {
          __result.putParcelable("EidResultImageFilePaths", Parcelable.class.cast(EidResultImageFilePaths));
        } else if (Serializable.class.isAssignableFrom(EidResultImageFilePaths.class)) {
          __result.putSerializable("EidResultImageFilePaths", Serializable.class.cast(EidResultImageFilePaths));
        } else {
          throw new UnsupportedOperationException(EidResultImageFilePaths.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    /**
     * Resource id that the navigation graph maps to this action's destination; it also takes part
     * in equals and hashCode.
     */
    @Override
    @IdRes
    public int getActionId() {
      return R.id.action_capture_second;
    }

    /**
     * Returns the stored value cast back to its type, or null if the key is absent; through the
     * constructor and setters the key is always present and non-null.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public CaptureSdkUiConfiguration getEidUiConfiguration() {
      return (CaptureSdkUiConfiguration) arguments.get("EidUiConfiguration");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getEidIdDocumentType() {
      return (String) arguments.get("EidIdDocumentType");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getEidIdDocumentSide() {
      return (String) arguments.get("EidIdDocumentSide");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getEidIdDocumentCountry() {
      return (String) arguments.get("EidIdDocumentCountry");
    }

    /**
     * Falls back to false when the key was never set, so an unset flag and a flag explicitly set
     * to false read the same here.
     */
    @SuppressWarnings("unchecked")
    public boolean getEidOnlyCapture() {
      Object EidOnlyCapture = arguments.get("EidOnlyCapture");
      return EidOnlyCapture != null && (boolean) EidOnlyCapture;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public EidResultImageFilePaths getEidResultImageFilePaths() {
      return (EidResultImageFilePaths) arguments.get("EidResultImageFilePaths");
    }

    /**
     * Two requests are equal only if they are the same class, have the same set of keys and equal
     * values for each key, and share the same action id.
     */
    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      ActionCaptureSecond that = (ActionCaptureSecond) object;
      // Key presence is compared before the values, so an absent key and a key that maps to null
      // are treated as different.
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
      // Example: one request built by the factory alone and another with setEidOnlyCapture(false)
      // both return false from getEidOnlyCapture, yet this presence check makes them unequal.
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
      // The id is constant for the class, so this check only matters if the id resource is
      // changed.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    /**
     * Combines the values with the usual multiply-by-31 scheme, starting from 1; for example, with
     * every object hash taken as 0, a flag of true and an action id of A, the result is 31 * (31 *
     * 887503681 + 1) + A. Key presence is ignored, so the two unequal requests above still share a
     * hash, which the hashCode contract allows.
     */
    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getEidUiConfiguration() != null ? getEidUiConfiguration().hashCode() : 0);
      result = 31 * result + (getEidIdDocumentType() != null ? getEidIdDocumentType().hashCode() : 0);
      result = 31 * result + (getEidIdDocumentSide() != null ? getEidIdDocumentSide().hashCode() : 0);
      result = 31 * result + (getEidIdDocumentCountry() != null ? getEidIdDocumentCountry().hashCode() : 0);
      result = 31 * result + (getEidOnlyCapture() ? 1 : 0);
      result = 31 * result + (getEidResultImageFilePaths() != null ? getEidResultImageFilePaths().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    /**
     * Prints each value through its getter, so an unset EidOnlyCapture appears as false.
     */
    @Override
    public String toString() {
      return "ActionCaptureSecond(actionId=" + getActionId() + "){"
          + "EidUiConfiguration=" + getEidUiConfiguration()
          + ", EidIdDocumentType=" + getEidIdDocumentType()
          + ", EidIdDocumentSide=" + getEidIdDocumentSide()
          + ", EidIdDocumentCountry=" + getEidIdDocumentCountry()
          + ", EidOnlyCapture=" + getEidOnlyCapture()
          + ", EidResultImageFilePaths=" + getEidResultImageFilePaths()
          + "}";
    }
  }

  /**
   * Navigation request for R.id.action_retry_capture, carrying UI configuration, capture
   * parameters, the result image paths and an optional EidOnlyCapture flag.
   */
  public static class ActionRetryCapture implements NavDirections {
    /**
     * Same role as the map in ActionCaptureSecond: argument name to value, with key presence
     * significant to equals and to the Bundle.
     */
    private final HashMap arguments = new HashMap();

    /**
     * Checks and stores the three required arguments in order, throwing IllegalArgumentException
     * on the first null; EidOnlyCapture is not set here.
     */
    @SuppressWarnings("unchecked")
    private ActionRetryCapture(@Nullable CaptureSdkUiConfiguration EidUiConfiguration,
        @Nullable CaptureParameters EidCaptureParams,
        @Nullable EidResultImageFilePaths EidResultImageFilePaths) {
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

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionRetryCapture setEidUiConfiguration(@Nullable CaptureSdkUiConfiguration EidUiConfiguration) {
      if (EidUiConfiguration == null) {
        throw new IllegalArgumentException("Argument \"EidUiConfiguration\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidUiConfiguration", EidUiConfiguration);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionRetryCapture setEidCaptureParams(@Nullable CaptureParameters EidCaptureParams) {
      if (EidCaptureParams == null) {
        throw new IllegalArgumentException("Argument \"EidCaptureParams\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidCaptureParams", EidCaptureParams);
      return this;
    }

    /**
     * Adds or overwrites the EidOnlyCapture key; until this is called, the key is absent from both
     * the map and the Bundle.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public ActionRetryCapture setEidOnlyCapture(boolean EidOnlyCapture) {
      this.arguments.put("EidOnlyCapture", EidOnlyCapture);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionRetryCapture setEidResultImageFilePaths(@Nullable EidResultImageFilePaths EidResultImageFilePaths) {
      if (EidResultImageFilePaths == null) {
        throw new IllegalArgumentException("Argument \"EidResultImageFilePaths\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidResultImageFilePaths", EidResultImageFilePaths);
      return this;
    }

    /**
     * Copies present keys into a new Bundle; each of the three object-valued arguments goes
     * through the same Parcelable-then-Serializable choice, decided by its declared class.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("EidUiConfiguration")) {
        CaptureSdkUiConfiguration EidUiConfiguration = (CaptureSdkUiConfiguration) arguments.get("EidUiConfiguration");
        if (Parcelable.class.isAssignableFrom(CaptureSdkUiConfiguration.class) || EidUiConfiguration == null) {
          __result.putParcelable("EidUiConfiguration", Parcelable.class.cast(EidUiConfiguration));
        } else if (Serializable.class.isAssignableFrom(CaptureSdkUiConfiguration.class)) {
          __result.putSerializable("EidUiConfiguration", Serializable.class.cast(EidUiConfiguration));
        } else {
          throw new UnsupportedOperationException(CaptureSdkUiConfiguration.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      // CaptureParameters is written as a Parcelable if its class implements that interface,
      // otherwise as a Serializable, otherwise the method throws UnsupportedOperationException
      // naming the class.
      if (arguments.containsKey("EidCaptureParams")) {
        CaptureParameters EidCaptureParams = (CaptureParameters) arguments.get("EidCaptureParams");
        if (Parcelable.class.isAssignableFrom(CaptureParameters.class) || EidCaptureParams == null) {
          __result.putParcelable("EidCaptureParams", Parcelable.class.cast(EidCaptureParams));
        } else if (Serializable.class.isAssignableFrom(CaptureParameters.class)) {
          __result.putSerializable("EidCaptureParams", Serializable.class.cast(EidCaptureParams));
        } else {
          throw new UnsupportedOperationException(CaptureParameters.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      // Written only when a setter stored it; unboxing is safe because the setter always stores a
      // non-null Boolean.
      if (arguments.containsKey("EidOnlyCapture")) {
        boolean EidOnlyCapture = (boolean) arguments.get("EidOnlyCapture");
        __result.putBoolean("EidOnlyCapture", EidOnlyCapture);
      }
      if (arguments.containsKey("EidResultImageFilePaths")) {
        EidResultImageFilePaths EidResultImageFilePaths = (EidResultImageFilePaths) arguments.get("EidResultImageFilePaths");
        if (Parcelable.class.isAssignableFrom(EidResultImageFilePaths.class) || EidResultImageFilePaths == null) {
          __result.putParcelable("EidResultImageFilePaths", Parcelable.class.cast(EidResultImageFilePaths));
        } else if (Serializable.class.isAssignableFrom(EidResultImageFilePaths.class)) {
          __result.putSerializable("EidResultImageFilePaths", Serializable.class.cast(EidResultImageFilePaths));
        } else {
          throw new UnsupportedOperationException(EidResultImageFilePaths.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    /**
     * Action resource for the retry route; it is included in equals and hashCode like the
     * arguments.
     */
    @Override
    @IdRes
    public int getActionId() {
      return R.id.action_retry_capture;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public CaptureSdkUiConfiguration getEidUiConfiguration() {
      return (CaptureSdkUiConfiguration) arguments.get("EidUiConfiguration");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public CaptureParameters getEidCaptureParams() {
      return (CaptureParameters) arguments.get("EidCaptureParams");
    }

    /**
     * Returns false when the flag was never set, matching what toString and hashCode use.
     */
    @SuppressWarnings("unchecked")
    public boolean getEidOnlyCapture() {
      Object EidOnlyCapture = arguments.get("EidOnlyCapture");
      return EidOnlyCapture != null && (boolean) EidOnlyCapture;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public EidResultImageFilePaths getEidResultImageFilePaths() {
      return (EidResultImageFilePaths) arguments.get("EidResultImageFilePaths");
    }

    /**
     * Compares key presence, then values, for the four argument names and finally the action id; a
     * factory-only request and one with setEidOnlyCapture(false) compare unequal.
     */
    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      ActionRetryCapture that = (ActionRetryCapture) object;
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
     * Same 31-based combination over the four values and the action id; an unset flag and a false
     * flag both contribute 0.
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
     * Formats the action id and all four values through their getters, so absent and null values
     * print as null, except the flag, which prints false.
     */
    @Override
    public String toString() {
      return "ActionRetryCapture(actionId=" + getActionId() + "){"
          + "EidUiConfiguration=" + getEidUiConfiguration()
          + ", EidCaptureParams=" + getEidCaptureParams()
          + ", EidOnlyCapture=" + getEidOnlyCapture()
          + ", EidResultImageFilePaths=" + getEidResultImageFilePaths()
          + "}";
    }
  }
}
