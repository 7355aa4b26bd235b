/*
 * Holds one registered device as read by Gson. The named JSON keys map to the alias, status, type,
 * agent-side device id and app-side id and alias, and the dates are kept as unparsed strings.
 * Fields without @SerializedName use their own names as keys. The constructor builds a device
 * locally, leaving status, type and changedDate unset.
 */
package com.sybenex.mplayer.model;

import com.google.gson.annotations.SerializedName;

public class DeviceData {
    @SerializedName("description")
    private String deviceAlias;        // 단말기의 별칭

    @SerializedName("registered")
    private String registeredDate;    // 등록된 일시

    @SerializedName("last_changed")
    private String changedDate;    // 단말기의 상태 변경 일시

    @SerializedName("device_status")
    private int status;                // 단말기의 상태

    @SerializedName("device_type")
    private int type;                // 단말기 타입

    @SerializedName("device_id")
    private String deviceId;     // agent_device_id

    @SerializedName("app_device_id")
    private String appDeviceId;     // app쪽에서 가지고 있는 단말기 고유번호

    @SerializedName("app_device_alias")
    private String appDeviceAlias;     // app쪽에서 가지고 있는 단말기 별칭

    /**
     * There is no setter for this flag, so only the constructor or Gson assigns it.
     */
    private boolean isAccepted;
    private boolean isActive = false;


    /**
     * The date argument is stored as registeredDate. status and type stay 0 and changedDate stays
     * null.
     */
    public DeviceData(String deviceId, String deviceAlias, String appDeviceId, String appDeviceAlias, boolean isAccepted, String date, boolean isActive) {
        this.deviceAlias = deviceAlias;
        this.deviceId = deviceId;
        this.appDeviceId = appDeviceId;
        this.appDeviceAlias = appDeviceAlias;
        this.isAccepted = isAccepted;
        this.registeredDate = date;
        this.isActive = isActive;
    }


    public String getAppDeviceAlias() {
        return appDeviceAlias;
    }

    public String getAppDeviceId() {
        return appDeviceId;
    }

    public String getChangedDate() {
        return changedDate;
    }

    public String getDeviceAlias() {
        return deviceAlias;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getRegisteredDate() {
        return registeredDate;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public boolean isAccepted() {
        return isAccepted;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    /**
     * Writes deviceId, which getDeviceId reads and which maps to the "device_id" key.
     */
    public void setAgentDeviceId(String id) {
        deviceId = id;
    }

    public void setAppDeviceAlias(String alias) {
        appDeviceAlias = alias;
    }

    public void setAppDeviceId(String id) {
        appDeviceId = id;
    }

    public void setChangedDate(String changedDate) {
        this.changedDate = changedDate;
    }

    public void setDeviceAlias(String alias) {
        deviceAlias = alias;
    }

    public void setRegisteredDate(String registeredDate) {
        this.registeredDate = registeredDate;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // isAccepted does not appear in this string.
        return "DeviceData{" +
                "deviceAlias='" + deviceAlias + '\'' +
                ", registeredDate='" + registeredDate + '\'' +
                ", changedDate='" + changedDate + '\'' +
                ", status=" + status +
                ", type=" + type +
                ", deviceId='" + deviceId + '\'' +
                ", appDeviceId='" + appDeviceId + '\'' +
                ", appDeviceAlias='" + appDeviceAlias + '\'' +
                ", isActive=" + isActive +
                '}';
    }
}
