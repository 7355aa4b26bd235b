/*
 * Singleton holding a fixed list of device id strings, filled by the static initializer when the
 * class loads and read through getDeviceIds.
 */
package com.sybenex.mplayer.common;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class DeviceIdWhitelist {

    public static final DeviceIdWhitelist instance = new DeviceIdWhitelist();

    private DeviceIdWhitelist() {

    }

    @NotNull private static final ArrayList<String> deviceIds = new ArrayList<>();

    @NotNull
    public final ArrayList<String> getDeviceIds() {
        // Returns the shared mutable list itself, so an add or remove by one caller is seen by
        // every later caller.
        return deviceIds;
    }

    static {
        deviceIds.add("F3D8AB46-E21F-E8BA-2D8E-12E9D473147A");
        deviceIds.add("86E80C15-151B-ABCF-261E-24200137F993");
        deviceIds.add("9DD5DD41-71AF-E48B-68AA-30570B7B8B97");
        deviceIds.add("C387F81D-58E3-9097-940A-104BCBB06E55");
        deviceIds.add("2B631625-3931-48CF-836C-52019B808450");

        // Extra ids only for the dev environment
        if ("live".equals("dev")) {
            deviceIds.add("83C1595C-2932-B33F-DA9B-F26A859BEAB8");
            deviceIds.add("27D87116-1276-48F9-A559-7F71728B9E25");
        }

    }

}
