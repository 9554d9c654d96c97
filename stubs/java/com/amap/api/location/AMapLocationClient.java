// Stand-in for AMap location SDK com.amap.api.location.AMapLocationClient: reports the position
// Android's LocationManager knows (its last known GPS/network fix) instead of asking the AMap
// server, or an error code when there is none. Results reach the listener on the main thread.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

public class AMapLocationClient {
    /** AMap's code for a missing location permission. */
    private static final int ERROR_PERMISSION = 12;
    /** AMap's code for a failed fix (no signal to locate by). */
    private static final int ERROR_NO_FIX = 13;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private AMapLocationListener mListener;

    /** Delivers one result; in interval mode it posts itself again. */
    private final Runnable mLocateRunnable = new Runnable() {
        @Override
        public void run() {
            AMapLocation location = locate();
            if (!mOption.onceLocation) {
                mHandler.postDelayed(this, mOption.interval);
            }
            if (mListener != null) {
                mListener.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
        mContext = context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    /** Starts again with the current option: one fix, or a fix every interval until stopLocation. */
    public void startLocation() {
        mHandler.removeCallbacks(mLocateRunnable);
        mHandler.post(mLocateRunnable);
    }

    public void stopLocation() {
        mHandler.removeCallbacks(mLocateRunnable);
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }

    private AMapLocation locate() {
        if (!granted(Manifest.permission.ACCESS_FINE_LOCATION)
                && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return error(ERROR_PERMISSION, "缺少定位权限");
        }
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Only a fix the device already holds is read, so a device that has never located gets
        // error 13 on every call, even in interval mode; the AMap SDK starts the receivers and
        // waits for a fix.
        Location fix = null;
        if (mOption.locationMode != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            fix = usable(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        }
        if (mOption.locationMode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            Location network = usable(manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
            if (fix == null || (network != null && network.getTime() > fix.getTime())) {
                fix = network;
            }
        }
        if (fix == null) {
            return error(ERROR_NO_FIX, "定位失败，没有可用的位置信息");
        }
        AMapLocation location = new AMapLocation(fix.getProvider());
        // The fix keeps the device's WGS-84 coordinates, whereas the AMap SDK reports GCJ-02 ones,
        // so on an AMap map the point can appear offset from where it really is.
        location.set(fix);
        if (mOption.needAddress) {
            location.fillAddress();
        }
        return location;
    }

    /** A mock fix counts only when the option allows mock locations. */
    @SuppressWarnings("deprecation")
    private Location usable(Location fix) {
        return fix != null && (mOption.mockEnable || !fix.isFromMockProvider()) ? fix : null;
    }

    private boolean granted(String permission) {
        return mContext.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    private static AMapLocation error(int code, String info) {
        AMapLocation location = new AMapLocation("lbs");
        location.setErrorCode(code);
        location.setErrorInfo(info);
        return location;
    }
}
