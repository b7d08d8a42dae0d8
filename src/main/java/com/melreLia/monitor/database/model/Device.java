/*
 * Plain holder for a saved controller's IP address and name, filled and read through its getters
 * and setters.
 */
package com.melreLia.monitor.database.model;

/**
 * One row of the DeviceData table: a saved controller.
 */
public class Device {
    private String deviceIP;
    private String deviceName;

    public String getDeviceIP() {
        return deviceIP;
    }

    public void setDeviceIP(String deviceIP) {
        this.deviceIP = deviceIP;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
