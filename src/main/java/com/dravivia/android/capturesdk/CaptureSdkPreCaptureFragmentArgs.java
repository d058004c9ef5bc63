/*
 * Carries the arguments a navigation destination receives, kept in one untyped HashMap keyed by
 * the same strings the Bundle uses. Instances come from fromBundle, which checks five required
 * entries and defaults EidOnlyCapture to false, or from the nested Builder, which checks values
 * for null as they are set; the private constructors leave no other way in. The typed getters cast
 * map entries back, and toBundle writes them out again under the same keys. equals, hashCode and
 * toString all read through the getters, so they agree on the same six values.
 */
package com.dravivia.android.capturesdk;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import com.dravivia.android.capturesdk.model.EidResultImageFilePaths;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Implements NavArgs so the navigation library can treat it as a destination's argument holder;
 * the class offers only read access, and changes go through Builder, which yields a new instance.
 */
public class CaptureSdkPreCaptureFragmentArgs implements NavArgs {
  /**
   * Raw map from argument name to boxed value; keys must match the Bundle keys exactly, because
   * fromBundle and toBundle copy between the two by name. No method of this class writes to it
   * after construction.
   */
  @SuppressWarnings("unchecked")
  private final HashMap arguments = new HashMap();
  /**
   * Empty constructor used only by fromBundle, which fills the map itself.
   */
  private CaptureSdkPreCaptureFragmentArgs() {
  }

  /**
   * Copies the Builder's entries into this instance's own map, so setters called on the Builder
   * afterwards do not change an instance already built; the values themselves are shared, not
   * copied.
   */
  @SuppressWarnings("unchecked")
  private CaptureSdkPreCaptureFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  /**
   * Reads the bundle key by key in a fixed order and throws on the first problem, so no partly
   * filled instance is returned. EidUiConfiguration, EidIdDocumentType, EidIdDocumentSide,
   * EidIdDocumentCountry and EidResultImageFilePaths are required: a missing key or a null value
   * raises IllegalArgumentException. EidOnlyCapture is optional. For example, a bundle holding
   * only the five required entries yields getEidOnlyCapture() == false.
   */
  @NonNull
  @SuppressWarnings("unchecked")
  public static CaptureSdkPreCaptureFragmentArgs fromBundle(@NonNull Bundle bundle) {
    CaptureSdkPreCaptureFragmentArgs __result = new CaptureSdkPreCaptureFragmentArgs();
    // Set before any read so that Parcelable and Serializable values are unmarshalled with this
    // class's loader, which can see the SDK's own model classes; otherwise reading
    // EidUiConfiguration or EidResultImageFilePaths could fail to find the class.
    bundle.setClassLoader(CaptureSdkPreCaptureFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("EidUiConfiguration")) {
      // The test is on the declared class, not on the value, so it gives the same answer on every
      // call; the else branch is reached only if CaptureSdkUiConfiguration is neither Parcelable
      // nor Serializable.
      if (Parcelable.class.isAssignableFrom(CaptureSdkUiConfiguration.class) || Serializable.class.isAssignableFrom(CaptureSdkUiConfiguration.class)) {
        // Bundle.get returns Object, so a value of another type stored under this key fails here
        // with ClassCastException rather than IllegalArgumentException.
        CaptureSdkUiConfiguration EidUiConfiguration = (CaptureSdkUiConfiguration) bundle.get("EidUiConfiguration");
        if (EidUiConfiguration == null) {
          throw new IllegalArgumentException("Argument \"EidUiConfiguration\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("EidUiConfiguration", EidUiConfiguration);
      } else {
        throw new UnsupportedOperationException(CaptureSdkUiConfiguration.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      throw new IllegalArgumentException("Required argument \"EidUiConfiguration\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("EidIdDocumentType")) {
      String EidIdDocumentType;
      // getString returns null both for a stored null and for a non-String value under this key,
      // so either case ends in the exception below.
      EidIdDocumentType = bundle.getString("EidIdDocumentType");
      if (EidIdDocumentType == null) {
        throw new IllegalArgumentException("Argument \"EidIdDocumentType\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("EidIdDocumentType", EidIdDocumentType);
    } else {
      throw new IllegalArgumentException("Required argument \"EidIdDocumentType\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("EidIdDocumentSide")) {
      String EidIdDocumentSide;
      EidIdDocumentSide = bundle.getString("EidIdDocumentSide");
      if (EidIdDocumentSide == null) {
        throw new IllegalArgumentException("Argument \"EidIdDocumentSide\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("EidIdDocumentSide", EidIdDocumentSide);
    } else {
      throw new IllegalArgumentException("Required argument \"EidIdDocumentSide\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("EidIdDocumentCountry")) {
      String EidIdDocumentCountry;
      EidIdDocumentCountry = bundle.getString("EidIdDocumentCountry");
      if (EidIdDocumentCountry == null) {
        throw new IllegalArgumentException("Argument \"EidIdDocumentCountry\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("EidIdDocumentCountry", EidIdDocumentCountry);
    } else {
      throw new IllegalArgumentException("Required argument \"EidIdDocumentCountry\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("EidOnlyCapture")) {
      boolean EidOnlyCapture;
      // getBoolean returns its default of false when the stored value is not a boolean, so a
      // wrongly typed entry reads as false instead of throwing.
      EidOnlyCapture = bundle.getBoolean("EidOnlyCapture");
      __result.arguments.put("EidOnlyCapture", EidOnlyCapture);
    } else {
      // Stores the default explicitly so the key is always present, which getEidOnlyCapture relies
      // on when it unboxes the stored value.
      __result.arguments.put("EidOnlyCapture", false);
    }
    if (bundle.containsKey("EidResultImageFilePaths")) {
      if (Parcelable.class.isAssignableFrom(EidResultImageFilePaths.class) || Serializable.class.isAssignableFrom(EidResultImageFilePaths.class)) {
        // Same reading and checks as for EidUiConfiguration; the local variable shadows the class
        // name, so the class is reached only through EidResultImageFilePaths.class in the else
        // branch.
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

  /**
   * Unboxes the stored Boolean; this works because fromBundle always stores the key and a Builder
   * copied from an existing instance inherits it.
   */
  @SuppressWarnings("unchecked")
  public boolean getEidOnlyCapture() {
    return (boolean) arguments.get("EidOnlyCapture");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public EidResultImageFilePaths getEidResultImageFilePaths() {
    return (EidResultImageFilePaths) arguments.get("EidResultImageFilePaths");
  }

  /**
   * Builds a fresh Bundle on each call and writes only keys present in the map, under the names
   * fromBundle reads, so fromBundle(args.toBundle()) yields arguments equal to args. Object values
   * go through putParcelable when their class is Parcelable and otherwise through putSerializable.
   */
  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("EidUiConfiguration")) {
      CaptureSdkUiConfiguration EidUiConfiguration = (CaptureSdkUiConfiguration) arguments.get("EidUiConfiguration");
      // A null value also takes the putParcelable branch, since Parcelable.class.cast(null)
      // returns null, and the key is stored with a null value.
      if (Parcelable.class.isAssignableFrom(CaptureSdkUiConfiguration.class) || EidUiConfiguration == null) {
        __result.putParcelable("EidUiConfiguration", (Parcelable) Parcelable.class.cast(EidUiConfiguration));
      } else if (Serializable.class.isAssignableFrom(CaptureSdkUiConfiguration.class)) {
        __result.putSerializable("EidUiConfiguration", (Serializable) Serializable.class.cast(EidUiConfiguration));
      } else {
        throw new UnsupportedOperationException(CaptureSdkUiConfiguration.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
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
   * Two instances are equal only if, field by field, each key is present in both or in neither and
   * the values match, with two nulls counting as equal. The getClass comparison means a subclass
   * instance never equals an instance of this class.
   */
  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    CaptureSdkPreCaptureFragmentArgs that = (CaptureSdkPreCaptureFragmentArgs) object;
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
    // Compares the unboxed primitive flags directly.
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

  /**
   * Folds the six getter values in the same order as equals, multiplying by 31 at each step, with
   * null counting as 0 and the flag as 1 or 0. For example, after the first step result is 31 * 1
   * + h, where h is the configuration's hash; each later step multiplies by 31 and adds the next
   * value, wrapping on int overflow.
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
    return result;
  }

  /**
   * Lists the six values in the same order as hashCode, each read through its getter.
   */
  @Override
  public String toString() {
    return "CaptureSdkPreCaptureFragmentArgs{"
        + "EidUiConfiguration=" + getEidUiConfiguration()
        + ", EidIdDocumentType=" + getEidIdDocumentType()
        + ", EidIdDocumentSide=" + getEidIdDocumentSide()
        + ", EidIdDocumentCountry=" + getEidIdDocumentCountry()
        + ", EidOnlyCapture=" + getEidOnlyCapture()
        + ", EidResultImageFilePaths=" + getEidResultImageFilePaths()
        + "}";
  }

  /**
   * Collects arguments in its own map and turns them into a CaptureSdkPreCaptureFragmentArgs
   * through build(); each setter returns this so calls can be chained.
   */
  public static class Builder {
    @SuppressWarnings("unchecked")
    private final HashMap arguments = new HashMap();

    /**
     * Starts from a copy of an existing instance's entries, including EidOnlyCapture, so setters
     * called here change only this Builder and never the original.
     */
    @SuppressWarnings("unchecked")
    public Builder(CaptureSdkPreCaptureFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    /**
     * Takes the five required values and checks each for null in parameter order, throwing
     * IllegalArgumentException at the first null; the Builder is then never returned.
     * EidOnlyCapture is not among them and is stored only through setEidOnlyCapture.
     */
    public Builder(@NonNull CaptureSdkUiConfiguration EidUiConfiguration,
        @NonNull String EidIdDocumentType, @NonNull String EidIdDocumentSide,
        @NonNull String EidIdDocumentCountry, @NonNull EidResultImageFilePaths EidResultImageFilePaths) {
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
     * Each call makes a new instance from a copy of the current entries, so one Builder can
     * produce several instances, and later setter calls leave earlier results unchanged.
     */
    @NonNull
    public CaptureSdkPreCaptureFragmentArgs build() {
      CaptureSdkPreCaptureFragmentArgs result = new CaptureSdkPreCaptureFragmentArgs(arguments);
      return result;
    }

    /**
     * Setters repeat the constructor's null checks, so a required key never holds null once set;
     * each replaces any earlier value under its key.
     */
    @NonNull
    public Builder setEidUiConfiguration(@NonNull CaptureSdkUiConfiguration EidUiConfiguration) {
      if (EidUiConfiguration == null) {
        throw new IllegalArgumentException("Argument \"EidUiConfiguration\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidUiConfiguration", EidUiConfiguration);
      return this;
    }

    @NonNull
    public Builder setEidIdDocumentType(@NonNull String EidIdDocumentType) {
      if (EidIdDocumentType == null) {
        throw new IllegalArgumentException("Argument \"EidIdDocumentType\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidIdDocumentType", EidIdDocumentType);
      return this;
    }

    @NonNull
    public Builder setEidIdDocumentSide(@NonNull String EidIdDocumentSide) {
      if (EidIdDocumentSide == null) {
        throw new IllegalArgumentException("Argument \"EidIdDocumentSide\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidIdDocumentSide", EidIdDocumentSide);
      return this;
    }

    @NonNull
    public Builder setEidIdDocumentCountry(@NonNull String EidIdDocumentCountry) {
      if (EidIdDocumentCountry == null) {
        throw new IllegalArgumentException("Argument \"EidIdDocumentCountry\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidIdDocumentCountry", EidIdDocumentCountry);
      return this;
    }

    /**
     * Takes a primitive, so no null check is needed; the value is boxed into the map.
     */
    @NonNull
    public Builder setEidOnlyCapture(boolean EidOnlyCapture) {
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

    /**
     * Builder getters read the values set so far, with the same casts as the outer class.
     */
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

    /**
     * Unboxes the stored Boolean, so the key must already have been put, by setEidOnlyCapture or
     * by copying an existing instance.
     */
    @SuppressWarnings("unchecked")
    public boolean getEidOnlyCapture() {
      return (boolean) arguments.get("EidOnlyCapture");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public EidResultImageFilePaths getEidResultImageFilePaths() {
      return (EidResultImageFilePaths) arguments.get("EidResultImageFilePaths");
    }
  }
}
