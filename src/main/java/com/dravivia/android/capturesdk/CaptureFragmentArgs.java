/*
 * Holds the arguments of the capture screen in one map keyed by argument name, and converts them
 * to and from an Android Bundle. fromBundle() requires the UI configuration, the capture
 * parameters and the result image paths, and it fails on a missing or null one. The EidOnlyCapture
 * flag is optional and reads as false when absent. toBundle() writes back only the keys present in
 * the map. The Builder fills a map of its own under the same non-null rules, and build() copies
 * that map into a new instance, so later Builder calls do not change instances already built.
 */
package com.dravivia.android.capturesdk;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import com.dravivia.android.capturesdk.model.EidResultImageFilePaths;

import java.io.Serializable;
import java.util.HashMap;

public class CaptureFragmentArgs implements NavArgs {
  /**
   * Keys are the argument names. Values are a CaptureSdkUiConfiguration, a CaptureParameters, an
   * EidResultImageFilePaths or a boxed Boolean, and each getter casts to the type for its key.
   */
  private final HashMap arguments = new HashMap();

  private CaptureFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private CaptureFragmentArgs(HashMap argumentsMap) {
    // Copies the entries into this instance's own map, so the Builder's map can keep changing
    // without affecting this object; the value objects themselves are shared.
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static CaptureFragmentArgs fromBundle(@NonNull Bundle bundle) {
    CaptureFragmentArgs __result = new CaptureFragmentArgs();
    // Lets bundle.get() unmarshal this package's Parcelable or Serializable classes with the class
    // loader that loaded them, rather than the Bundle's default one.
    bundle.setClassLoader(CaptureFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("EidUiConfiguration")) {
      // Run-time check that the type can travel in a Bundle at all; bundle.get() reads either
      // kind, and any other type throws UnsupportedOperationException.
      if (Parcelable.class.isAssignableFrom(CaptureSdkUiConfiguration.class) || Serializable.class.isAssignableFrom(CaptureSdkUiConfiguration.class)) {
        CaptureSdkUiConfiguration EidUiConfiguration = (CaptureSdkUiConfiguration) bundle.get("EidUiConfiguration");
        if (EidUiConfiguration == null) {
          throw new IllegalArgumentException("Argument \"EidUiConfiguration\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("EidUiConfiguration", EidUiConfiguration);
      } else {
        throw new UnsupportedOperationException(CaptureSdkUiConfiguration.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      // Thrown when the key is absent, as this argument has no default value to fall back on.
      throw new IllegalArgumentException("Required argument \"EidUiConfiguration\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("EidCaptureParams")) {
      if (Parcelable.class.isAssignableFrom(CaptureParameters.class) || Serializable.class.isAssignableFrom(CaptureParameters.class)) {
        CaptureParameters EidCaptureParams = (CaptureParameters) bundle.get("EidCaptureParams");
        if (EidCaptureParams == null) {
          throw new IllegalArgumentException("Argument \"EidCaptureParams\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("EidCaptureParams", EidCaptureParams);
      } else {
        throw new UnsupportedOperationException(CaptureParameters.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      throw new IllegalArgumentException("Required argument \"EidCaptureParams\" is missing and does not have an android:defaultValue");
    }
    // Optional: when absent, no entry is stored and getEidOnlyCapture() reports false.
    if (bundle.containsKey("EidOnlyCapture")) {
      boolean EidOnlyCapture = bundle.getBoolean("EidOnlyCapture");
      __result.arguments.put("EidOnlyCapture", EidOnlyCapture);
    }
    if (bundle.containsKey("EidResultImageFilePaths")) {
      if (Parcelable.class.isAssignableFrom(EidResultImageFilePaths.class) || Serializable.class.isAssignableFrom(EidResultImageFilePaths.class)) {
        EidResultImageFilePaths EidResultImageFilePaths = (EidResultImageFilePaths) bundle.get("EidResultImageFilePaths");
        if (EidResultImageFilePaths == null) {
          throw new IllegalArgumentException("Argument \"EidResultImageFilePaths\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("EidResultImageFilePaths", EidResultImageFilePaths);
      } else {
        throw new UnsupportedOperationException(EidResultImageFilePaths.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      throw new IllegalArgumentException("Required argument \"EidResultImageFilePaths\" is missing and does not have an android:defaultValue");
    }
    return __result;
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

  @SuppressWarnings("unchecked")
  public boolean getEidOnlyCapture() {
    // Boolean.TRUE.equals turns a missing entry into false instead of failing while unboxing null.
    return Boolean.TRUE.equals(arguments.get("EidOnlyCapture"));
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public EidResultImageFilePaths getEidResultImageFilePaths() {
    return (EidResultImageFilePaths) arguments.get("EidResultImageFilePaths");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // Only keys present in the map are written, so an absent EidOnlyCapture stays absent in the
    // Bundle rather than becoming false.
    if (arguments.containsKey("EidUiConfiguration")) {
      CaptureSdkUiConfiguration EidUiConfiguration = (CaptureSdkUiConfiguration) arguments.get("EidUiConfiguration");
      // Prefers putParcelable when the type is Parcelable. A null value also takes this branch,
      // because casting null succeeds, and a null entry is stored.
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
      // Unboxes the stored Boolean; only fromBundle() and setEidOnlyCapture() put this key, and
      // both store a boolean.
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

  @Override
  @SuppressWarnings("unchecked")
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    CaptureFragmentArgs that = (CaptureFragmentArgs) object;
    // Each argument is compared twice, first by whether both maps have the key and then by value,
    // so an absent EidOnlyCapture differs from an explicit false even though both getters return
    // false.
    if (arguments.containsKey("EidUiConfiguration") != that.arguments.containsKey("EidUiConfiguration")) {
      return false;
    }
    // Null-safe value comparison that delegates to the stored class's equals().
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
    return true;
  }

  @Override
  public int hashCode() {
    // Combines the four values in a fixed order with multiplier 31. With hashes a, b and c and
    // flag f (1 or 0), the result is 31*(31*(31*(31+a)+b)+f)+c. Key presence is not mixed in, but
    // equal objects still get equal hashes.
    int result = 1;
    result = 31 * result + (getEidUiConfiguration() != null ? getEidUiConfiguration().hashCode() : 0);
    result = 31 * result + (getEidCaptureParams() != null ? getEidCaptureParams().hashCode() : 0);
    result = 31 * result + (getEidOnlyCapture() ? 1 : 0);
    result = 31 * result + (getEidResultImageFilePaths() != null ? getEidResultImageFilePaths().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // An absent EidOnlyCapture prints as false, the same as an explicit false.
    return "CaptureFragmentArgs{"
        + "EidUiConfiguration=" + getEidUiConfiguration()
        + ", EidCaptureParams=" + getEidCaptureParams()
        + ", EidOnlyCapture=" + getEidOnlyCapture()
        + ", EidResultImageFilePaths=" + getEidResultImageFilePaths()
        + "}";
  }

  @SuppressWarnings("unchecked")
  public static class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Starts from an existing instance's entries, for example to change one argument and build a
     * modified copy.
     */
    public Builder(CaptureFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    /**
     * Takes the three required arguments up front, so an instance built from this constructor
     * always holds them; EidOnlyCapture stays absent until it is set.
     */
    public Builder(@NonNull CaptureSdkUiConfiguration EidUiConfiguration, @NonNull CaptureParameters EidCaptureParams,
        @NonNull EidResultImageFilePaths EidResultImageFilePaths) {
      // Each value is checked before it is stored; a null one throws, so no Builder is returned.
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

    @NonNull
    public CaptureFragmentArgs build() {
      // The constructor copies the map, so further setter calls on this Builder only affect later
      // build() results.
      CaptureFragmentArgs result = new CaptureFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setEidUiConfiguration(@NonNull CaptureSdkUiConfiguration EidUiConfiguration) {
      if (EidUiConfiguration == null) {
        throw new IllegalArgumentException("Argument \"EidUiConfiguration\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidUiConfiguration", EidUiConfiguration);
      return this;
    }

    @NonNull
    public Builder setEidCaptureParams(@NonNull CaptureParameters EidCaptureParams) {
      if (EidCaptureParams == null) {
        throw new IllegalArgumentException("Argument \"EidCaptureParams\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidCaptureParams", EidCaptureParams);
      return this;
    }

    @NonNull
    public Builder setEidOnlyCapture(boolean EidOnlyCapture) {
      // Autoboxed to Boolean; no null check is needed because a primitive cannot be null.
      this.arguments.put("EidOnlyCapture", EidOnlyCapture);
      return this;
    }

    @NonNull
    public Builder setEidResultImageFilePaths(@NonNull EidResultImageFilePaths EidResultImageFilePaths) {
      if (EidResultImageFilePaths == null) {
        throw new IllegalArgumentException("Argument \"EidResultImageFilePaths\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidResultImageFilePaths", EidResultImageFilePaths);
      return this;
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

    @SuppressWarnings("unchecked")
    public boolean getEidOnlyCapture() {
      // Same default as the instance getter: false when the flag was never set.
      return Boolean.TRUE.equals(arguments.get("EidOnlyCapture"));
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public EidResultImageFilePaths getEidResultImageFilePaths() {
      return (EidResultImageFilePaths) arguments.get("EidResultImageFilePaths");
    }
  }
}
