/*
 * Carries a required, non-null RPRequest array keyed "RpRequestsList" into the MyInfo screen.
 * fromBundle rebuilds it from the navigation Bundle and rejects a missing key or a null array.
 * toBundle writes it back as a parcelable array. Builder enforces the same non-null rule in its
 * constructor and setter.
 */
package com.dravivia.idowner.wallet;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import com.dravivia.idowner.model.RPRequest;

import java.util.Arrays;
import java.util.HashMap;

public class MyInfoFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private MyInfoFragmentArgs() {
  }

  private MyInfoFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  public static MyInfoFragmentArgs fromBundle(Bundle bundle) {
    MyInfoFragmentArgs __result = new MyInfoFragmentArgs();
    // Sets the class loader so the Bundle can rebuild the RPRequest elements.
    bundle.setClassLoader(MyInfoFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("RpRequestsList")) {
      RPRequest[] RpRequestsList;
      // The Bundle returns a Parcelable[], which cannot be cast to RPRequest[]. It is copied
      // element by element into a new RPRequest[] of the same length; arraycopy throws
      // ArrayStoreException if an element is not an RPRequest.
      Parcelable[] __array = bundle.getParcelableArray("RpRequestsList");
      if (__array != null) {
        RpRequestsList = new RPRequest[__array.length];
        System.arraycopy(__array, 0, RpRequestsList, 0, __array.length);
      } else {
        RpRequestsList = null;
      }
      // A present key whose value is null fails here just like a missing key fails below.
      if (RpRequestsList == null) {
        throw new IllegalArgumentException("Argument \"RpRequestsList\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("RpRequestsList", RpRequestsList);
    } else {
      throw new IllegalArgumentException("Required argument \"RpRequestsList\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  public RPRequest[] getRpRequestsList() {
    return (RPRequest[])(RPRequest[]) arguments.get("RpRequestsList");
  }

  @SuppressWarnings("unchecked")
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("RpRequestsList")) {
      RPRequest[] RpRequestsList = (RPRequest[]) (RPRequest[]) arguments.get("RpRequestsList");
      // Writes the stored array as is; an empty array is written and read back as an empty array.
      __result.putParcelableArray("RpRequestsList", (RPRequest[]) RpRequestsList);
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
    MyInfoFragmentArgs that = (MyInfoFragmentArgs) object;
    if (arguments.containsKey("RpRequestsList") != that.arguments.containsKey("RpRequestsList")) {
      return false;
    }
    return getRpRequestsList() != null ? getRpRequestsList().equals(that.getRpRequestsList()) : that.getRpRequestsList() == null;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // The hash is built from the array's elements; for an empty array it is 31*1+1 = 32.
    result = 31 * result + Arrays.hashCode(getRpRequestsList());
    return result;
  }

  @Override
  public String toString() {
    return "MyInfoFragmentArgs{" +
        "RpRequestsList=" + getRpRequestsList() +
        "}";
  }

  public static class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Copies the map entries of an existing instance; the array itself is shared, not cloned.
     */
    public Builder(MyInfoFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder(RPRequest[] RpRequestsList) {
      // Rejects null up front so build() never yields an instance that toBundle or fromBundle
      // would treat as invalid.
      if (RpRequestsList == null) {
        throw new IllegalArgumentException("Argument \"RpRequestsList\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("RpRequestsList", RpRequestsList);
    }

    @NonNull
    public MyInfoFragmentArgs build() {
      // The constructor copies the map, so later setter calls on this builder do not change the
      // built instance.
      MyInfoFragmentArgs result = new MyInfoFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setRpRequestsList(@NonNull RPRequest[] RpRequestsList) {
      if (RpRequestsList == null) {
        throw new IllegalArgumentException("Argument \"RpRequestsList\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("RpRequestsList", RpRequestsList);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public RPRequest[] getRpRequestsList() {
      return (RPRequest[]) arguments.get("RpRequestsList");
    }
  }
}
