/*
 * Builds the navigation request from the app list to the app customization screen. The action
 * collects its two optional arguments in a map through chained setters. getArguments turns that
 * map into a Bundle, filling in a null styleName and the CUSTOM_APP fragment type for anything not
 * set. equals and hashCode are built from both arguments and the fixed action id.
 */
package com.galnolor.ledmeknow.fragment;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import com.galnolor.ledmeknow.R;

import java.io.Serializable;
import java.util.HashMap;

public class CustomizeAppsListFragmentDirections {
  private CustomizeAppsListFragmentDirections() {
  }

  @NonNull
  public static ActionNavCustomAppToNavCustomizeApp actionNavCustomAppToNavCustomizeApp() {
    return new ActionNavCustomAppToNavCustomizeApp();
  }

  public static class ActionNavCustomAppToNavCustomizeApp implements NavDirections {
    /**
     * Holds only the arguments set explicitly; whether a key is present matters to getArguments
     * and equals.
     */
    private final HashMap arguments = new HashMap();

    private ActionNavCustomAppToNavCustomizeApp() {
    }

    @NonNull
    public ActionNavCustomAppToNavCustomizeApp setStyleName(@Nullable String styleName) {
      this.arguments.put("styleName", styleName);
      return this;
    }

    @NonNull
    public ActionNavCustomAppToNavCustomizeApp setFragmentType(
        @NonNull LEDStylePreferenceFragmentType fragmentType) {
      // Rejects null at runtime as well as through the annotation, so a stored fragmentType is
      // never null.
      if (fragmentType == null) {
        throw new IllegalArgumentException("Argument \"fragmentType\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("fragmentType", fragmentType);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // Both keys are always written, so a receiver can read styleName without checking for it.
      if (arguments.containsKey("styleName")) {
        String styleName = (String) arguments.get("styleName");
        __result.putString("styleName", styleName);
      }
      else {
        __result.putString("styleName", null);
      }
      if (arguments.containsKey("fragmentType")) {
        LEDStylePreferenceFragmentType fragmentType = (LEDStylePreferenceFragmentType) arguments.get("fragmentType");
        // The choice between Parcelable and Serializable depends on the declared class; a null
        // value takes the Parcelable branch and stores a null Parcelable.
        if (Parcelable.class.isAssignableFrom(LEDStylePreferenceFragmentType.class) || fragmentType == null) {
          __result.putParcelable("fragmentType", Parcelable.class.cast(fragmentType));
        } else if (Serializable.class.isAssignableFrom(LEDStylePreferenceFragmentType.class)) {
          __result.putSerializable("fragmentType", Serializable.class.cast(fragmentType));
        } else {
          throw new UnsupportedOperationException(LEDStylePreferenceFragmentType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      else {
        // The CUSTOM_APP default exists only in the Bundle; getFragmentType still returns null
        // when nothing was set.
        __result.putSerializable("fragmentType", LEDStylePreferenceFragmentType.CUSTOM_APP);
      }
      return __result;
    }

    @Nullable
    public String getStyleName() {
      return (String) arguments.get("styleName");
    }

    @NonNull
    public LEDStylePreferenceFragmentType getFragmentType() {
      return (LEDStylePreferenceFragmentType) arguments.get("fragmentType");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionNavCustomAppToNavCustomizeApp that = (ActionNavCustomAppToNavCustomizeApp) object;
      // Key presence is compared before values, so an action whose styleName was never set differs
      // from one set to null, even though both Bundles hold a null styleName.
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
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Uses values only, so the two actions above hash alike, which equals allows.
      result = 31 * result + (getStyleName() != null ? getStyleName().hashCode() : 0);
      result = 31 * result + (getFragmentType() != null ? getFragmentType().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionNavCustomAppToNavCustomizeApp(actionId=" + getActionId() + "){"
          + "styleName=" + getStyleName()
          + ", fragmentType=" + getFragmentType()
          + "}";
    }

    @Override
    public int getActionId() {
      // Fixed for every instance, so it never tells two of these actions apart.
      return R.id.action_nav_custom_app_to_nav_customize_app;
    }
  }
}
