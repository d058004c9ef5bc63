/*
 * Holds the three values the post-capture screen needs: UI configuration, capture parameters and
 * result image file paths. fromBundle rebuilds them from a navigation Bundle and rejects any that
 * is missing or null. toBundle writes them back under the same keys, so a round trip keeps all
 * three. The Builder offers a second path that fills the same kind of string-keyed map with the
 * same null checks and copies it into a new instance on build. Unlike the action class, this one
 * has no optional flag and no action id.
 */
package com.dravivia.android.capturesdk;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import com.dravivia.android.capturesdk.model.EidResultImageFilePaths;

import java.io.Serializable;
import java.util.HashMap;

public class CaptureSdkPostCaptureFragmentArgs implements NavArgs {
  /**
   * Raw map from argument name to value. Both creation paths reject missing or null values, so
   * once an instance exists all three keys are present and non-null.
   */
  private final HashMap arguments = new HashMap();

  /**
   * Used only by fromBundle, which fills the empty map itself.
   */
  private CaptureSdkPostCaptureFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private CaptureSdkPostCaptureFragmentArgs(HashMap argumentsMap) {
    // Copies the entries rather than keeping the caller's map, so later Builder changes do not
    // reach an instance already built. The argument objects themselves are shared, not copied.
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static CaptureSdkPostCaptureFragmentArgs fromBundle(@NonNull Bundle bundle) {
    CaptureSdkPostCaptureFragmentArgs __result = new CaptureSdkPostCaptureFragmentArgs();
    // Sets the Bundle's class loader to the one that loaded this class, so the Bundle can rebuild
    // this package's Parcelable or Serializable types when unpacking them.
    bundle.setClassLoader(CaptureSdkPostCaptureFragmentArgs.class.getClassLoader());
    // Keys are read in a fixed order: UI configuration, capture parameters, result paths. A Bundle
    // missing several keys is reported by the first missing one in that order.
    if (bundle.containsKey("EidUiConfiguration")) {
      if (Parcelable.class.isAssignableFrom(CaptureSdkUiConfiguration.class) || Serializable.class.isAssignableFrom(CaptureSdkUiConfiguration.class)) {
        // The cast throws a ClassCastException if the Bundle holds a different type under this
        // key.
        CaptureSdkUiConfiguration eidUiConfiguration = (CaptureSdkUiConfiguration) bundle.get("EidUiConfiguration");
        if (eidUiConfiguration == null) {
          throw new IllegalArgumentException("Argument \"EidUiConfiguration\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("EidUiConfiguration", eidUiConfiguration);
      } else {
        throw new UnsupportedOperationException(CaptureSdkUiConfiguration.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      // A missing key fails at once because there is no default value to fall back on.
      throw new IllegalArgumentException("Required argument \"EidUiConfiguration\" is missing and does not have an android:defaultValue");
    }
    // Same missing, null and unsupported-type checks as above, applied to the capture parameters.
    if (bundle.containsKey("EidCaptureParams")) {
      if (Parcelable.class.isAssignableFrom(CaptureParameters.class) || Serializable.class.isAssignableFrom(CaptureParameters.class)) {
        CaptureParameters eidCaptureParams = (CaptureParameters) bundle.get("EidCaptureParams");
        if (eidCaptureParams == null) {
          throw new IllegalArgumentException("Argument \"EidCaptureParams\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("EidCaptureParams", eidCaptureParams);
      } else {
        throw new UnsupportedOperationException(CaptureParameters.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      throw new IllegalArgumentException("Required argument \"EidCaptureParams\" is missing and does not have an android:defaultValue");
    }
    // Same checks for the result image file paths, the last required argument.
    if (bundle.containsKey("EidResultImageFilePaths")) {
      if (Parcelable.class.isAssignableFrom(EidResultImageFilePaths.class) || Serializable.class.isAssignableFrom(EidResultImageFilePaths.class)) {
        EidResultImageFilePaths eidResultImageFilePaths = (EidResultImageFilePaths) bundle.get("EidResultImageFilePaths");
        if (eidResultImageFilePaths == null) {
          throw new IllegalArgumentException("Argument \"EidResultImageFilePaths\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("EidResultImageFilePaths", eidResultImageFilePaths);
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
  @NonNull
  public EidResultImageFilePaths getEidResultImageFilePaths() {
    return (EidResultImageFilePaths) arguments.get("EidResultImageFilePaths");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("EidUiConfiguration")) {
      CaptureSdkUiConfiguration eidUiConfiguration = (CaptureSdkUiConfiguration) arguments.get("EidUiConfiguration");
      // The null side of this test cannot be reached because every stored value passed a null
      // check. The branch is therefore decided by the declared type alone.
      if (Parcelable.class.isAssignableFrom(CaptureSdkUiConfiguration.class) || eidUiConfiguration == null) {
        __result.putParcelable("EidUiConfiguration", (Parcelable) Parcelable.class.cast(eidUiConfiguration));
      } else if (Serializable.class.isAssignableFrom(CaptureSdkUiConfiguration.class)) {
        __result.putSerializable("EidUiConfiguration", (Serializable) Serializable.class.cast(eidUiConfiguration));
      } else {
        throw new UnsupportedOperationException(CaptureSdkUiConfiguration.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    if (arguments.containsKey("EidCaptureParams")) {
      CaptureParameters eidCaptureParams = (CaptureParameters) arguments.get("EidCaptureParams");
      if (Parcelable.class.isAssignableFrom(CaptureParameters.class) || eidCaptureParams == null) {
        // A Parcelable type is stored with putParcelable, and only a non-Parcelable Serializable
        // type takes the putSerializable branch below.
        __result.putParcelable("EidCaptureParams", (Parcelable) Parcelable.class.cast(eidCaptureParams));
      } else if (Serializable.class.isAssignableFrom(CaptureParameters.class)) {
        __result.putSerializable("EidCaptureParams", (Serializable) Serializable.class.cast(eidCaptureParams));
      } else {
        throw new UnsupportedOperationException(CaptureParameters.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    if (arguments.containsKey("EidResultImageFilePaths")) {
      EidResultImageFilePaths eidResultImageFilePaths = (EidResultImageFilePaths) arguments.get("EidResultImageFilePaths");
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
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    // Exact class match, as in the action class, so subclasses never compare equal.
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    CaptureSdkPostCaptureFragmentArgs that = (CaptureSdkPostCaptureFragmentArgs) object;
    // The presence checks always agree here because both creation paths store all three keys; the
    // value comparisons decide the result.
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
    int result = 1;
    // Folds the three hashes in field order with multiplier 31. For example, with hashes a, b and
    // c the result is ((31+a)*31+b)*31+c, computed in wrapping int arithmetic.
    result = 31 * result + (getEidUiConfiguration() != null ? getEidUiConfiguration().hashCode() : 0);
    result = 31 * result + (getEidCaptureParams() != null ? getEidCaptureParams().hashCode() : 0);
    result = 31 * result + (getEidResultImageFilePaths() != null ? getEidResultImageFilePaths().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Prints through the getters, which cannot throw here because all values are objects that are
    // always present.
    return "CaptureSdkPostCaptureFragmentArgs{"
        + "EidUiConfiguration=" + getEidUiConfiguration()
        + ", EidCaptureParams=" + getEidCaptureParams()
        + ", EidResultImageFilePaths=" + getEidResultImageFilePaths()
        + "}";
  }

  /**
   * Mutable companion that gathers the same three arguments, then creates an instance through
   * build.
   */
  public static class Builder {
    private final HashMap arguments = new HashMap();

    public Builder(CaptureSdkPostCaptureFragmentArgs original) {
      // Copies without new null checks, since the original's values already passed them. A null
      // original throws a NullPointerException on the field access.
      this.arguments.putAll(original.arguments);
    }

    public Builder(@NonNull CaptureSdkUiConfiguration eidUiConfiguration,
        @NonNull CaptureParameters eidCaptureParams,
        @NonNull EidResultImageFilePaths eidResultImageFilePaths) {
      // Checks in the same order as fromBundle, so the first null parameter names the exception.
      if (eidUiConfiguration == null) {
        throw new IllegalArgumentException("Argument \"EidUiConfiguration\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidUiConfiguration", eidUiConfiguration);
      if (eidCaptureParams == null) {
        throw new IllegalArgumentException("Argument \"EidCaptureParams\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidCaptureParams", eidCaptureParams);
      if (eidResultImageFilePaths == null) {
        throw new IllegalArgumentException("Argument \"EidResultImageFilePaths\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidResultImageFilePaths", eidResultImageFilePaths);
    }

    @NonNull
    public CaptureSdkPostCaptureFragmentArgs build() {
      // Each call gives a new instance with its own copy of the map, so reusing the Builder after
      // build leaves earlier results unchanged.
      CaptureSdkPostCaptureFragmentArgs result = new CaptureSdkPostCaptureFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setEidUiConfiguration(@NonNull CaptureSdkUiConfiguration eidUiConfiguration) {
      // Setters keep the rule that no stored value is null, which is what the later toBundle
      // branch choice depends on.
      if (eidUiConfiguration == null) {
        throw new IllegalArgumentException("Argument \"EidUiConfiguration\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidUiConfiguration", eidUiConfiguration);
      return this;
    }

    @NonNull
    public Builder setEidCaptureParams(@NonNull CaptureParameters eidCaptureParams) {
      if (eidCaptureParams == null) {
        throw new IllegalArgumentException("Argument \"EidCaptureParams\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidCaptureParams", eidCaptureParams);
      return this;
    }

    @NonNull
    public Builder setEidResultImageFilePaths(
        @NonNull EidResultImageFilePaths eidResultImageFilePaths) {
      if (eidResultImageFilePaths == null) {
        throw new IllegalArgumentException("Argument \"EidResultImageFilePaths\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidResultImageFilePaths", eidResultImageFilePaths);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public CaptureSdkUiConfiguration getEidUiConfiguration() {
      // Builder getters show its current, possibly changed state, not the state of any instance
      // already built.
      return (CaptureSdkUiConfiguration) arguments.get("EidUiConfiguration");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public CaptureParameters getEidCaptureParams() {
      return (CaptureParameters) arguments.get("EidCaptureParams");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public EidResultImageFilePaths getEidResultImageFilePaths() {
      return (EidResultImageFilePaths) arguments.get("EidResultImageFilePaths");
    }
  }
}
