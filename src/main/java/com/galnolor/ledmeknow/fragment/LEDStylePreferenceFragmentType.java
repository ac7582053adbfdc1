/*
 * Seven constants, sent as the serialized fragmentType navigation argument.
 */
package com.galnolor.ledmeknow.fragment;

public enum LEDStylePreferenceFragmentType {
    SETUP,
    BASELINE,
    CHARGING,
    CHARGED,
    LOW_BATTERY,
    CUSTOM_CONTACT,
    CUSTOM_APP
}
