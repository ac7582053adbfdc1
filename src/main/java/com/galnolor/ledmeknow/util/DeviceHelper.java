/*
 * Maps the running device's Build.DEVICE code name to one of a fixed set of model groups. Each
 * group carries the code names it matches and a preset label, and the first group whose list holds
 * the code name wins.
 */
package com.galnolor.ledmeknow.util;

import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DeviceHelper {

    /**
     * Scans the groups in declaration order and returns the first one whose list contains the
     * exact, case-sensitive code name; for example, "d2q" only appears under NOTE10PLUS, so that
     * group is returned.
     */
    public static Device getDevice() {
        String deviceName = Build.DEVICE;
        for (Device device : Device.values()) {
            if (device.getDevices().contains(deviceName)) {
                return device;
            }
        }
        // A code name found in no list falls back to S20 rather than null, so callers always get a
        // group.
        return Device.S20;
    }

    /**
     * Each constant pairs the list of device code names it matches with a human-readable preset
     * label.
     */
    public enum Device {

        S10(new ArrayList<>(Arrays.asList("beyond0q", "beyond0q", "r5q")), "Galaxy S10/S10e"),
        S10PLUS(new ArrayList<>(Arrays.asList( "SC-05L", "beyond2q", "SCV42", "beyond2", "SC-04L")), "Galaxy S10+/S10+ 5G"),
        S20(new ArrayList<>(Collections.singletonList("x1q")), "Galaxy S20/S20+/S20 Ultra"),
        NOTE10(new ArrayList<>(Arrays.asList("d1x", "r7", "d1q", "d1", "gracerltelgt", "gracerlte", "gracerltektt", "gracerlteskt", "SC-01L", "crownqltechn", "crownlteks", "crownqltecs", "crownlte", "SCV40", "crownqltesq", "crownqlteue", "beyondxq", "beyondx")), "Galaxy Note 10/Note 10 5G"),
        NOTE10PLUS(new ArrayList<>(Arrays.asList("d2q", "d2s", "SC-01M", "SCV45", "d2x", "d2xq2", "d2xq")), "Galaxy Note 10+/Note 10+ 5G"),
        M31(new ArrayList<>(Arrays.asList("m31", "m11q", "a11q", "a9y18qltekx", "a9y18qltechn", "a9y18qlte", "a51x", "a30", "SCV43", "SCV43-j", "SCV43-u", "a71", "m10s", "m21", "a41", "a51", "a71xq", "a70s", "a71x", "r3q", "m30lte", "r1q", "a21s", "zodiac", "m30s", "a31", "a50s", "a50", "a70q", "a7ltectc", "a7ltechn", "a7y18ve", "a7ltelgt", "a7lteskt", "a7ltektt", "a7lte", "a73g", "a7alte")), "Galaxy A30-A80/M30");

        private List<String> devices;
        private String preset;

        Device(List<String> devices, String preset) {
            this.devices = devices;
            this.preset = preset;
        }

        public List<String> getDevices() {
            return devices;
        }

        public String getPreset() {
            return preset;
        }
    }
}
