/*
 * Holds the arguments the document-and-country picker destination receives, in a string-keyed map,
 * and converts them to and from a Bundle. fromBundle requires the UI configuration and the result
 * image file paths, and throws if either is absent or null. It fills EidOnlyCapture with false
 * when that key is missing and copies the five optional strings only when their keys exist.
 * toBundle writes back every key present in the map with the matching Bundle type. The nested
 * Builder keeps its own map, seeded from an existing instance or from the two required values, and
 * build passes that map to a new instance, which copies it.
 */
package com.dravivia.android.capturesdk;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavArgs;

import com.dravivia.android.capturesdk.model.EidResultImageFilePaths;

import java.io.Serializable;
import java.util.HashMap;

public class CaptureSdkDocAndCountryPickerFragmentArgs implements NavArgs {
  /**
   * Raw map of argument name to boxed value. An absent key means the argument was not supplied,
   * and equals and toBundle treat that differently from a key mapped to null.
   */
  private final HashMap arguments = new HashMap();

  /**
   * The no-argument form is used by fromBundle, which fills the map itself.
   */
  @SuppressWarnings("unchecked")
  private CaptureSdkDocAndCountryPickerFragmentArgs() {
  }

  /**
   * Copies the entries from the given map, so later Builder setter calls do not alter an instance
   * that was already built.
   */
  @SuppressWarnings("unchecked")
  private CaptureSdkDocAndCountryPickerFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static CaptureSdkDocAndCountryPickerFragmentArgs fromBundle(@NonNull Bundle bundle) {
    CaptureSdkDocAndCountryPickerFragmentArgs __result = new CaptureSdkDocAndCountryPickerFragmentArgs();
    // The class loader is set before any read so the SDK's own Parcelable or Serializable classes
    // stored in the Bundle can be resolved by the reads that follow.
    bundle.setClassLoader(CaptureSdkDocAndCountryPickerFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("EidUiConfiguration")) {
      // Confirms the declared type can live in a Bundle before reading it. A missing key throws in
      // the else branch, and a key holding null throws here, so a returned instance always has a
      // non-null configuration.
      if (!Parcelable.class.isAssignableFrom(CaptureSdkUiConfiguration.class) && !Serializable.class.isAssignableFrom(CaptureSdkUiConfiguration.class)) {
        throw new UnsupportedOperationException(CaptureSdkUiConfiguration.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      CaptureSdkUiConfiguration EidUiConfiguration = (CaptureSdkUiConfiguration) bundle.get("EidUiConfiguration");
      if (EidUiConfiguration == null) {
        throw new IllegalArgumentException("Argument \"EidUiConfiguration\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("EidUiConfiguration", EidUiConfiguration);
    } else {
      throw new IllegalArgumentException("Required argument \"EidUiConfiguration\" is missing and does not have an android:defaultValue");
    }
    // EidOnlyCapture is an optional boolean defaulting to false. After fromBundle the map always
    // holds this key: a Bundle without it yields false, and one with true yields true.
    if (bundle.containsKey("EidOnlyCapture")) {
      boolean EidOnlyCapture = bundle.getBoolean("EidOnlyCapture");
      __result.arguments.put("EidOnlyCapture", EidOnlyCapture);
    } else {
      __result.arguments.put("EidOnlyCapture", false);
    }
    // Optional strings are copied only when the key exists. A key holding null becomes a null
    // entry, while an absent key leaves no entry. The getter returns null either way, but equals
    // and toBundle tell the two cases apart.
    if (bundle.containsKey("EidIdDocumentType")) {
      String EidIdDocumentType = bundle.getString("EidIdDocumentType");
      __result.arguments.put("EidIdDocumentType", EidIdDocumentType);
    }
    if (bundle.containsKey("EidIdDocumentRegion")) {
      String EidIdDocumentRegion = bundle.getString("EidIdDocumentRegion");
      __result.arguments.put("EidIdDocumentRegion", EidIdDocumentRegion);
    }
    if (bundle.containsKey("EidIdDocumentSide")) {
      String EidIdDocumentSide = bundle.getString("EidIdDocumentSide");
      __result.arguments.put("EidIdDocumentSide", EidIdDocumentSide);
    }
    if (bundle.containsKey("EidIdDocumentCountry")) {
      String EidIdDocumentCountry = bundle.getString("EidIdDocumentCountry");
      __result.arguments.put("EidIdDocumentCountry", EidIdDocumentCountry);
    }
    if (bundle.containsKey("EidApiEnvironment")) {
      String EidApiEnvironment = bundle.getString("EidApiEnvironment");
      __result.arguments.put("EidApiEnvironment", EidApiEnvironment);
    }
    // Second required argument, checked the same way as the configuration. If both are missing,
    // the configuration error is thrown first because it is checked earlier.
    if (bundle.containsKey("EidResultImageFilePaths")) {
      if (!Parcelable.class.isAssignableFrom(EidResultImageFilePaths.class) && !Serializable.class.isAssignableFrom(EidResultImageFilePaths.class)) {
        throw new UnsupportedOperationException(EidResultImageFilePaths.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      EidResultImageFilePaths EidResultImageFilePaths = (EidResultImageFilePaths) bundle.get("EidResultImageFilePaths");
      if (EidResultImageFilePaths == null) {
        throw new IllegalArgumentException("Argument \"EidResultImageFilePaths\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("EidResultImageFilePaths", EidResultImageFilePaths);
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
  public boolean getEidOnlyCapture() {
    // Casts the stored Boolean and unboxes it to a primitive.
    return (boolean) arguments.get("EidOnlyCapture");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getEidIdDocumentType() {
    return (String) arguments.get("EidIdDocumentType");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getEidIdDocumentRegion() {
    return (String) arguments.get("EidIdDocumentRegion");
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

  @SuppressWarnings("unchecked")
  @Nullable
  public String getEidApiEnvironment() {
    return (String) arguments.get("EidApiEnvironment");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public EidResultImageFilePaths getEidResultImageFilePaths() {
    return (EidResultImageFilePaths) arguments.get("EidResultImageFilePaths");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    // Builds a new Bundle from the keys present in the map. Absent optional strings are left out
    // rather than written as null, so the next fromBundle also leaves them absent.
    Bundle __result = new Bundle();
    if (arguments.containsKey("EidUiConfiguration")) {
      CaptureSdkUiConfiguration EidUiConfiguration = (CaptureSdkUiConfiguration) arguments.get("EidUiConfiguration");
      // The type test uses the declared class, so Parcelable is chosen over Serializable when both
      // apply. A null value still goes through putParcelable, which keeps the key.
      if (Parcelable.class.isAssignableFrom(CaptureSdkUiConfiguration.class) || EidUiConfiguration == null) {
        __result.putParcelable("EidUiConfiguration", Parcelable.class.cast(EidUiConfiguration));
      } else if (Serializable.class.isAssignableFrom(CaptureSdkUiConfiguration.class)) {
        __result.putSerializable("EidUiConfiguration", Serializable.class.cast(EidUiConfiguration));
      } else {
        throw new UnsupportedOperationException(CaptureSdkUiConfiguration.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    // Written with putBoolean under the same key that fromBundle reads with getBoolean, so the
    // flag survives a round trip.
    if (arguments.containsKey("EidOnlyCapture")) {
      boolean EidOnlyCapture = (boolean) arguments.get("EidOnlyCapture");
      __result.putBoolean("EidOnlyCapture", EidOnlyCapture);
    }
    if (arguments.containsKey("EidIdDocumentType")) {
      // A key mapped to null is written as a null string. That keeps the key present, so after
      // fromBundle it stays a present-but-null entry.
      String EidIdDocumentType = (String) arguments.get("EidIdDocumentType");
      __result.putString("EidIdDocumentType", EidIdDocumentType);
    }
    if (arguments.containsKey("EidIdDocumentRegion")) {
      String EidIdDocumentRegion = (String) arguments.get("EidIdDocumentRegion");
      __result.putString("EidIdDocumentRegion", EidIdDocumentRegion);
    }
    if (arguments.containsKey("EidIdDocumentSide")) {
      String EidIdDocumentSide = (String) arguments.get("EidIdDocumentSide");
      __result.putString("EidIdDocumentSide", EidIdDocumentSide);
    }
    if (arguments.containsKey("EidIdDocumentCountry")) {
      String EidIdDocumentCountry = (String) arguments.get("EidIdDocumentCountry");
      __result.putString("EidIdDocumentCountry", EidIdDocumentCountry);
    }
    if (arguments.containsKey("EidApiEnvironment")) {
      String EidApiEnvironment = (String) arguments.get("EidApiEnvironment");
      __result.putString("EidApiEnvironment", EidApiEnvironment);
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

  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    CaptureSdkDocAndCountryPickerFragmentArgs that = (CaptureSdkDocAndCountryPickerFragmentArgs) object;
    // Presence is checked first, then value, for each argument in turn. For example, one instance
    // with EidIdDocumentType absent and another with it mapped to null are unequal at the presence
    // test, even though both getters return null.
    if (arguments.containsKey("EidUiConfiguration") != that.arguments.containsKey("EidUiConfiguration")) {
      return false;
    }
    if (getEidUiConfiguration() != null ? !getEidUiConfiguration().equals(that.getEidUiConfiguration()) : that.getEidUiConfiguration() != null) {
      return false;
    }
    if (arguments.containsKey("EidOnlyCapture") != that.arguments.containsKey("EidOnlyCapture")) {
      return false;
    }
    if (getEidOnlyCapture() != that.getEidOnlyCapture()) {
      return false;
    }
    if (arguments.containsKey("EidIdDocumentType") != that.arguments.containsKey("EidIdDocumentType")) {
      return false;
    }
    if (getEidIdDocumentType() != null ? !getEidIdDocumentType().equals(that.getEidIdDocumentType()) : that.getEidIdDocumentType() != null) {
      return false;
    }
    if (arguments.containsKey("EidIdDocumentRegion") != that.arguments.containsKey("EidIdDocumentRegion")) {
      return false;
    }
    if (getEidIdDocumentRegion() != null ? !getEidIdDocumentRegion().equals(that.getEidIdDocumentRegion()) : that.getEidIdDocumentRegion() != null) {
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
    if (arguments.containsKey("EidApiEnvironment") != that.arguments.containsKey("EidApiEnvironment")) {
      return false;
    }
    if (getEidApiEnvironment() != null ? !getEidApiEnvironment().equals(that.getEidApiEnvironment()) : that.getEidApiEnvironment() != null) {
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
    // Folds eight values in field order with a multiplier of 31, starting from 1, with the boolean
    // counting as 1 or 0. Two instances differing only in EidOnlyCapture differ by 1 after that
    // step, and the six later multiplications spread this to a difference of 31^6 = 887503681. Key
    // presence is not hashed, which stays consistent with equals because equal instances also hold
    // equal values.
    result = 31 * result + (getEidUiConfiguration() != null ? getEidUiConfiguration().hashCode() : 0);
    result = 31 * result + (getEidOnlyCapture() ? 1 : 0);
    result = 31 * result + (getEidIdDocumentType() != null ? getEidIdDocumentType().hashCode() : 0);
    result = 31 * result + (getEidIdDocumentRegion() != null ? getEidIdDocumentRegion().hashCode() : 0);
    result = 31 * result + (getEidIdDocumentSide() != null ? getEidIdDocumentSide().hashCode() : 0);
    result = 31 * result + (getEidIdDocumentCountry() != null ? getEidIdDocumentCountry().hashCode() : 0);
    result = 31 * result + (getEidApiEnvironment() != null ? getEidApiEnvironment().hashCode() : 0);
    result = 31 * result + (getEidResultImageFilePaths() != null ? getEidResultImageFilePaths().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "CaptureSdkDocAndCountryPickerFragmentArgs{"
        + "EidUiConfiguration=" + getEidUiConfiguration()
        + ", EidOnlyCapture=" + getEidOnlyCapture()
        + ", EidIdDocumentType=" + getEidIdDocumentType()
        + ", EidIdDocumentRegion=" + getEidIdDocumentRegion()
        + ", EidIdDocumentSide=" + getEidIdDocumentSide()
        + ", EidIdDocumentCountry=" + getEidIdDocumentCountry()
        + ", EidApiEnvironment=" + getEidApiEnvironment()
        + ", EidResultImageFilePaths=" + getEidResultImageFilePaths()
        + "}";
  }

  /**
   * Mutable builder with its own map, separate from the map of any instance it builds.
   */
  public static class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Copies every entry of the given instance's map, including EidOnlyCapture and any optional
     * strings. Calling build without using a setter therefore yields an instance equal to it.
     */
    @SuppressWarnings("unchecked")
    public Builder(CaptureSdkDocAndCountryPickerFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    /**
     * Seeds only the two required values. Nothing is put for EidOnlyCapture or the optional
     * strings until their setters are called.
     */
    @SuppressWarnings("unchecked")
    public Builder(@NonNull CaptureSdkUiConfiguration EidUiConfiguration,
        @NonNull EidResultImageFilePaths EidResultImageFilePaths) {
      if (EidUiConfiguration == null) {
        throw new IllegalArgumentException("Argument \"EidUiConfiguration\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidUiConfiguration", EidUiConfiguration);
      if (EidResultImageFilePaths == null) {
        throw new IllegalArgumentException("Argument \"EidResultImageFilePaths\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidResultImageFilePaths", EidResultImageFilePaths);
    }

    @NonNull
    public CaptureSdkDocAndCountryPickerFragmentArgs build() {
      CaptureSdkDocAndCountryPickerFragmentArgs result = new CaptureSdkDocAndCountryPickerFragmentArgs(arguments);
      return result;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setEidUiConfiguration(@NonNull CaptureSdkUiConfiguration EidUiConfiguration) {
      if (EidUiConfiguration == null) {
        throw new IllegalArgumentException("Argument \"EidUiConfiguration\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("EidUiConfiguration", EidUiConfiguration);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setEidOnlyCapture(boolean EidOnlyCapture) {
      this.arguments.put("EidOnlyCapture", EidOnlyCapture);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setEidIdDocumentType(@Nullable String EidIdDocumentType) {
      this.arguments.put("EidIdDocumentType", EidIdDocumentType);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setEidIdDocumentRegion(@Nullable String EidIdDocumentRegion) {
      this.arguments.put("EidIdDocumentRegion", EidIdDocumentRegion);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setEidIdDocumentSide(@Nullable String EidIdDocumentSide) {
      this.arguments.put("EidIdDocumentSide", EidIdDocumentSide);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setEidIdDocumentCountry(@Nullable String EidIdDocumentCountry) {
      this.arguments.put("EidIdDocumentCountry", EidIdDocumentCountry);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setEidApiEnvironment(@Nullable String EidApiEnvironment) {
      this.arguments.put("EidApiEnvironment", EidApiEnvironment);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setEidResultImageFilePaths(
        @NonNull EidResultImageFilePaths EidResultImageFilePaths) {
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
    public boolean getEidOnlyCapture() {
      return (boolean) arguments.get("EidOnlyCapture");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getEidIdDocumentType() {
      return (String) arguments.get("EidIdDocumentType");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getEidIdDocumentRegion() {
      return (String) arguments.get("EidIdDocumentRegion");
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

    @SuppressWarnings("unchecked")
    @Nullable
    public String getEidApiEnvironment() {
      return (String) arguments.get("EidApiEnvironment");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public EidResultImageFilePaths getEidResultImageFilePaths() {
      return (EidResultImageFilePaths) arguments.get("EidResultImageFilePaths");
    }
  }
}
