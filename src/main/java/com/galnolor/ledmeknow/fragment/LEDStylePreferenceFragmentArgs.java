/*
 * Holds two screen arguments, an optional style name and a non-null
 * LEDStylePreferenceFragmentType, and converts them between a Bundle, a SavedStateHandle and typed
 * getters. fromBundle and fromSavedStateHandle always store both keys, using null for a missing
 * name and CUSTOM_APP for a missing type. Both readers reject an explicit null type. toBundle and
 * toSavedStateHandle write both keys back with the same defaults, and the Builder assembles new
 * instances or copies existing ones.
 */
package com.galnolor.ledmeknow.fragment;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

public class LEDStylePreferenceFragmentArgs implements NavArgs {
  /**
   * Maps argument name to value; the private constructors mean instances come only from the static
   * readers or the Builder.
   */
  private final HashMap arguments = new HashMap();

  private LEDStylePreferenceFragmentArgs() {
  }

  private LEDStylePreferenceFragmentArgs(HashMap argumentsMap) {
    // Copies the Builder's map, so later Builder changes do not reach the built instance.
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static LEDStylePreferenceFragmentArgs fromBundle(@NonNull Bundle bundle) {
    LEDStylePreferenceFragmentArgs __result = new LEDStylePreferenceFragmentArgs();
    // The class loader is set on the Bundle before any value is read, so this app's types can be
    // restored from it.
    bundle.setClassLoader(LEDStylePreferenceFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("styleName")) {
      String styleName;
      styleName = bundle.getString("styleName");
      __result.arguments.put("styleName", styleName);
    }
    else {
      // A missing name is stored as null, so the key is present either way.
      __result.arguments.put("styleName", null);
    }
    if (bundle.containsKey("fragmentType")) {
      // Always false for an enum, since every enum is Serializable, so this throw is not reached.
      if (!Parcelable.class.isAssignableFrom(LEDStylePreferenceFragmentType.class) && !Serializable.class.isAssignableFrom(LEDStylePreferenceFragmentType.class)) {
        throw new UnsupportedOperationException(LEDStylePreferenceFragmentType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      LEDStylePreferenceFragmentType fragmentType;
      // A value of another type under this key fails the cast with a ClassCastException.
      fragmentType = (LEDStylePreferenceFragmentType) bundle.get("fragmentType");
      // An explicit null under the key is rejected, whereas a missing key gets the default.
      if (fragmentType == null) {
        throw new IllegalArgumentException("Argument \"fragmentType\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("fragmentType", fragmentType);
    }
    else {
      // A missing type defaults to CUSTOM_APP.
      __result.arguments.put("fragmentType", LEDStylePreferenceFragmentType.CUSTOM_APP);
    }
    return __result;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static LEDStylePreferenceFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    // Follows the same rules as fromBundle, but reads from the handle without the class loader
    // step or the type check.
    LEDStylePreferenceFragmentArgs __result = new LEDStylePreferenceFragmentArgs();
    if (savedStateHandle.contains("styleName")) {
      String styleName;
      styleName = savedStateHandle.get("styleName");
      __result.arguments.put("styleName", styleName);
    }
    else {
      __result.arguments.put("styleName", null);
    }
    if (savedStateHandle.contains("fragmentType")) {
      LEDStylePreferenceFragmentType fragmentType;
      fragmentType = savedStateHandle.get("fragmentType");
      if (fragmentType == null) {
        throw new IllegalArgumentException("Argument \"fragmentType\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("fragmentType", fragmentType);
    }
    else {
      __result.arguments.put("fragmentType", LEDStylePreferenceFragmentType.CUSTOM_APP);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getStyleName() {
    return (String) arguments.get("styleName");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public LEDStylePreferenceFragmentType getFragmentType() {
    // Can be null for an instance built from an empty Builder with no type set.
    return (LEDStylePreferenceFragmentType) arguments.get("fragmentType");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("styleName")) {
      String styleName = (String) arguments.get("styleName");
      __result.putString("styleName", styleName);
    }
    else {
      // A missing name is written as an explicit null string.
      __result.putString("styleName", null);
    }
    if (arguments.containsKey("fragmentType")) {
      LEDStylePreferenceFragmentType fragmentType = (LEDStylePreferenceFragmentType) arguments.get("fragmentType");
      // Only a null value takes this branch; a set enum value is not Parcelable and goes to
      // putSerializable.
      if (Parcelable.class.isAssignableFrom(LEDStylePreferenceFragmentType.class) || fragmentType == null) {
        __result.putParcelable("fragmentType", (Parcelable) Parcelable.class.cast(fragmentType));
      } else if (Serializable.class.isAssignableFrom(LEDStylePreferenceFragmentType.class)) {
        __result.putSerializable("fragmentType", (Serializable) Serializable.class.cast(fragmentType));
      } else {
        throw new UnsupportedOperationException(LEDStylePreferenceFragmentType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    else {
      // A missing type is written as CUSTOM_APP, the same default fromBundle uses, so a toBundle
      // then fromBundle round trip keeps the value.
      __result.putSerializable("fragmentType", (Serializable) Serializable.class.cast(LEDStylePreferenceFragmentType.CUSTOM_APP));
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    // Mirrors toBundle with the same defaults, setting the values on a new handle.
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("styleName")) {
      String styleName = (String) arguments.get("styleName");
      __result.set("styleName", styleName);
    }
    else {
      __result.set("styleName", null);
    }
    if (arguments.containsKey("fragmentType")) {
      LEDStylePreferenceFragmentType fragmentType = (LEDStylePreferenceFragmentType) arguments.get("fragmentType");
      if (Parcelable.class.isAssignableFrom(LEDStylePreferenceFragmentType.class) || fragmentType == null) {
        __result.set("fragmentType", (Parcelable) Parcelable.class.cast(fragmentType));
      } else if (Serializable.class.isAssignableFrom(LEDStylePreferenceFragmentType.class)) {
        __result.set("fragmentType", (Serializable) Serializable.class.cast(fragmentType));
      } else {
        throw new UnsupportedOperationException(LEDStylePreferenceFragmentType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    else {
      __result.set("fragmentType", (Serializable) Serializable.class.cast(LEDStylePreferenceFragmentType.CUSTOM_APP));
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
    LEDStylePreferenceFragmentArgs that = (LEDStylePreferenceFragmentArgs) object;
    // Key presence matters: an instance from an empty Builder differs from one whose name was set
    // to null.
    if (arguments.containsKey("styleName") != that.arguments.containsKey("styleName")) {
      return false;
    }
    if (getStyleName() != null ? !getStyleName().equals(that.getStyleName()) : that.getStyleName() != null) {
      return false;
    }
    if (arguments.containsKey("fragmentType") != that.arguments.containsKey("fragmentType")) {
      return false;
    }
    if (getFragmentType() != null ? !getFragmentType().equals(that.getFragmentType()) : that.getFragmentType() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Hashes only the values; equal objects still share a hash, because equals compares those same
    // values.
    result = 31 * result + (getStyleName() != null ? getStyleName().hashCode() : 0);
    result = 31 * result + (getFragmentType() != null ? getFragmentType().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "LEDStylePreferenceFragmentArgs{"
        + "styleName=" + getStyleName()
        + ", fragmentType=" + getFragmentType()
        + "}";
  }

  /**
   * Builder() starts empty; Builder(original) copies the map of an existing instance so that
   * single arguments can be changed.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    public Builder() {
    }

    public Builder(@NonNull LEDStylePreferenceFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    @NonNull
    public LEDStylePreferenceFragmentArgs build() {
      // The constructor copies the map, so one Builder can produce several independent instances.
      LEDStylePreferenceFragmentArgs result = new LEDStylePreferenceFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setStyleName(@Nullable String styleName) {
      this.arguments.put("styleName", styleName);
      return this;
    }

    @NonNull
    public Builder setFragmentType(@NonNull LEDStylePreferenceFragmentType fragmentType) {
      // Null is refused here, just as in the readers.
      if (fragmentType == null) {
        throw new IllegalArgumentException("Argument \"fragmentType\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("fragmentType", fragmentType);
      return this;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getStyleName() {
      return (String) arguments.get("styleName");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public LEDStylePreferenceFragmentType getFragmentType() {
      // Null if no type was set or copied in.
      return (LEDStylePreferenceFragmentType) arguments.get("fragmentType");
    }
  }
}
