// Stand-in for AMap location SDK com.amap.api.location.AMapLocationClientOption: how
// AMapLocationClient locates.
package com.amap.api.location;

public class AMapLocationClientOption {
    /** Which providers are asked: network only, network and GPS, or GPS only. */
    public enum AMapLocationMode {
        Battery_Saving, Hight_Accuracy, Device_Sensors
    }

    AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    boolean onceLocation;
    long interval = 2000;
    boolean needAddress = true;
    boolean mockEnable;

    public void setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    /** The device's last known fix is always the latest one; nothing to wait for. */
    public void setOnceLocationLatest(boolean onceLocationLatest) {
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /** Wi-Fi scans belong to the AMap server lookup, which this stand-in does not make. */
    public void setWifiScan(boolean wifiScan) {
    }

    public void setMockEnable(boolean mockEnable) {
        this.mockEnable = mockEnable;
    }

    /** No server is asked, so there is no request to time out. */
    public void setHttpTimeOut(long httpTimeOut) {
    }

    /** The device's last known fix already serves as the cache. */
    public void setLocationCacheEnable(boolean locationCacheEnable) {
    }
}
