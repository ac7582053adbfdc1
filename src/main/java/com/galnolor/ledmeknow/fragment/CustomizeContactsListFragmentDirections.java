/*
 * Builds the navigation action action_nav_custom_contact_to_nav_customize_contact with two
 * arguments: an optional style name and a LEDStylePreferenceFragmentType. Callers get the action
 * from the static factory and set arguments with the chainable setters. NavDirections reads the
 * arguments back through getArguments as a Bundle, which fills in defaults for any argument never
 * set.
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

/**
 * Holds only the static factory; the private constructor prevents instances.
 */
public class CustomizeContactsListFragmentDirections {
  private CustomizeContactsListFragmentDirections() {
  }

  @NonNull
  public static ActionNavCustomContactToNavCustomizeContact actionNavCustomContactToNavCustomizeContact(
      ) {
    // The action starts with no arguments set; getArguments supplies their defaults.
    return new ActionNavCustomContactToNavCustomizeContact();
  }

  public static class ActionNavCustomContactToNavCustomizeContact implements NavDirections {
    /**
     * Maps argument name to value; a key is present only after its setter has run, and equals
     * compares that presence.
     */
    private final HashMap arguments = new HashMap();

    private ActionNavCustomContactToNavCustomizeContact() {
    }

    @NonNull
    public ActionNavCustomContactToNavCustomizeContact setStyleName(@Nullable String styleName) {
      // A null name is stored as a present key, which equals treats as different from never
      // calling this setter.
      this.arguments.put("styleName", styleName);
      return this;
    }

    @NonNull
    public ActionNavCustomContactToNavCustomizeContact setFragmentType(
        @NonNull LEDStylePreferenceFragmentType fragmentType) {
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
      Bundle __outBundle = new Bundle();
      if (arguments.containsKey("styleName")) {
        String styleName = (String) arguments.get("styleName");
        __outBundle.putString("styleName", styleName);
      } else {
        // An unset name is still written, as a null string.
        __outBundle.putString("styleName", null);
      }
      if (arguments.containsKey("fragmentType")) {
        LEDStylePreferenceFragmentType fragmentType = (LEDStylePreferenceFragmentType) arguments.get("fragmentType");
        // The enum is not Parcelable and setFragmentType never stores null, so a set value always
        // takes the putSerializable branch.
        if (Parcelable.class.isAssignableFrom(LEDStylePreferenceFragmentType.class) || fragmentType == null) {
          __outBundle.putParcelable("fragmentType", (Parcelable) Parcelable.class.cast(fragmentType));
        } else if (Serializable.class.isAssignableFrom(LEDStylePreferenceFragmentType.class)) {
          __outBundle.putSerializable("fragmentType", (Serializable) Serializable.class.cast(fragmentType));
        } else {
          throw new UnsupportedOperationException(LEDStylePreferenceFragmentType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      } else {
        // An unset type defaults to CUSTOM_CONTACT.
        __outBundle.putSerializable("fragmentType", (Serializable) Serializable.class.cast(LEDStylePreferenceFragmentType.CUSTOM_CONTACT));
      }
      return __outBundle;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getStyleName() {
      return (String) arguments.get("styleName");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public LEDStylePreferenceFragmentType getFragmentType() {
      // Returns null until setFragmentType is called, while getArguments would send
      // CUSTOM_CONTACT.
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
      ActionNavCustomContactToNavCustomizeContact that = (ActionNavCustomContactToNavCustomizeContact) object;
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
      // The action id is fixed, so this check always passes for two instances of this class.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Hashes the same values that equals compares, so equal actions get equal hashes; key
      // presence is not hashed.
      result = 31 * result + (getStyleName() != null ? getStyleName().hashCode() : 0);
      result = 31 * result + (getFragmentType() != null ? getFragmentType().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionNavCustomContactToNavCustomizeContact(actionId=" + getActionId() + "){"
          + "styleName=" + getStyleName()
          + ", fragmentType=" + getFragmentType()
          + "}";
    }

    @Override
    public int getActionId() {
      return R.id.action_nav_custom_contact_to_nav_customize_contact;
    }
  }
}
