/*
 * Holds a device list as read by Gson: an integer "limit" and a "devices" array of DeviceData.
 * Gson calls the no-argument constructor, so a response without a "devices" key keeps the empty
 * list instead of null.
 */
package com.sybenex.mplayer.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DeviceListData {
    @SerializedName("limit")
    private int limit;

    @SerializedName("devices")
    private List<DeviceData> devices;

    public DeviceListData() {
        devices = new ArrayList<>();
    }


    public List<DeviceData> getDevices() {
        return devices;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * Stores the given list reference as-is, so a null argument makes getDevices return null.
     */
    public void setDevices(List<DeviceData> devices) {
        this.devices = devices;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public String toString() {
        return "DeviceListData{" +
                "limit=" + limit +
                ", devices=" + devices +
                '}';
    }
}
