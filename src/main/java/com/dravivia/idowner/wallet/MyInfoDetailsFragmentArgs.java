/*
 * Carries one MyInfo value, keyed "AttributeDetails", into the details screen. fromBundle reads it
 * from the navigation Bundle, and the key must be present. toBundle writes it back under the same
 * key. Builder makes a changed copy that can be built into a new instance.
 */
package com.dravivia.idowner.wallet;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import com.dravivia.idowner.model.MyInfo;

import java.io.Serializable;
import java.util.HashMap;

public class MyInfoDetailsFragmentArgs implements NavArgs {
  /**
   * Holds the argument value by name; a present key with a null value differs from an absent key
   * in equals.
   */
  private final HashMap arguments = new HashMap();

  private MyInfoDetailsFragmentArgs() {
  }

  private MyInfoDetailsFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  public static MyInfoDetailsFragmentArgs fromBundle(Bundle bundle) {
    MyInfoDetailsFragmentArgs __result = new MyInfoDetailsFragmentArgs();
    // Sets the class loader so the Bundle can rebuild MyInfo instances it holds in parcelled form.
    bundle.setClassLoader(MyInfoDetailsFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("AttributeDetails")) {
      MyInfo attributeDetails;
      // The check is on the MyInfo class, not the value, so it passes or fails the same way for
      // every call.
      if (Parcelable.class.isAssignableFrom(MyInfo.class) || Serializable.class.isAssignableFrom(MyInfo.class)) {
        // A stored null is accepted here; only a missing key is rejected.
        attributeDetails = (MyInfo) bundle.get("AttributeDetails");
      } else {
        throw new UnsupportedOperationException(MyInfo.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      __result.arguments.put("AttributeDetails", attributeDetails);
    } else {
      throw new IllegalArgumentException("Required argument \"AttributeDetails\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  public MyInfo getAttributeDetails() {
    return (MyInfo) arguments.get("AttributeDetails");
  }

  @SuppressWarnings("unchecked")
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("AttributeDetails")) {
      MyInfo attributeDetails = (MyInfo) arguments.get("AttributeDetails");
      // A null value goes through putParcelable, so the key is still written and a later
      // fromBundle on this Bundle succeeds.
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
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    MyInfoDetailsFragmentArgs that = (MyInfoDetailsFragmentArgs) object;
    // Key presence is compared first, so an instance with the key but a null value does not equal
    // one without the key.
    if (arguments.containsKey("AttributeDetails") != that.arguments.containsKey("AttributeDetails")) {
      return false;
    }
    return getAttributeDetails() != null ? getAttributeDetails().equals(that.getAttributeDetails()) : that.getAttributeDetails() == null;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // With a null value this gives 31*1+0 = 31.
    result = 31 * result + (getAttributeDetails() != null ? getAttributeDetails().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "MyInfoDetailsFragmentArgs{" +
        "AttributeDetails=" + getAttributeDetails() +
        "}";
  }

  public static class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(MyInfo AttributeDetails) {
      this.arguments.put("AttributeDetails", AttributeDetails);
    }

    public Builder(MyInfoDetailsFragmentArgs original) {
      // Copies the map entries, so the builder's later changes leave the original instance as it
      // was; the MyInfo object itself is shared.
      this.arguments.putAll(original.arguments);
    }

    @NonNull
    public MyInfoDetailsFragmentArgs build() {
      // The constructor copies the builder's map, so changing the builder afterwards does not
      // alter this result.
      MyInfoDetailsFragmentArgs result = new MyInfoDetailsFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setAttributeDetails(MyInfo AttributeDetails) {
      this.arguments.put("AttributeDetails", AttributeDetails);
      return this;
    }

    @SuppressWarnings("unchecked")
    public MyInfo getAttributeDetails() {
      return (MyInfo) arguments.get("AttributeDetails");
    }
  }
}
