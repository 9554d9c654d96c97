/*
 * Wraps the AMap location client in one shared instance. Location callbacks update a single
 * LocationBean, which is then handed to every registered listener. Callers register through
 * getOnceLocation or getRepeatedlyListener; these go through initLocationOption, which checks
 * permission on the main thread, to getLocation on a pool thread, where the client is created if
 * needed, configured and started. The client calls back onLocationChanged, which fills or clears
 * fLocationBean and passes that same bean to each live listener. A failed fix destroys the client,
 * and the next request recreates it through initLocationClient.
 */
package tordaro.msunsoft.com.myapplication.ui.home.map;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import tordaro.msunsoft.com.myapplication.Utils.ContextUtil;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.Utils.ThreadCachePoolHelper;
import tordaro.msunsoft.com.myapplication.Utils.ThreadUtil;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * 高德单例定位.
 */
public class GDLocationHelper implements AMapLocationListener {
    /**
     * Connection timeout for the client in milliseconds, 60 * 1000 = 60000, applied in
     * getLocation.
     */
    private static final long HTTP_TIME_OUT = 60 * 1000;

    /**
     * Created eagerly when the class loads, so the constructor's background client creation starts
     * as soon as the class is first used.
     */
    private static final GDLocationHelper GD_LOCATION_HELPER = new GDLocationHelper();

    // 定位结果
    private final LocationBean fLocationBean = new LocationBean();

    /**
     * 声明AMapLocationClient类对象.
     */
    private AMapLocationClient mLocationClient = null;

    /**
     * 存放定位监听器的列表.
     */
    private final Hashtable<Integer, ListenerData> mListeners = new Hashtable<>(8);

    /**
     * 多久请求一次定位服务器.
     */
    private long mRepeatedlyRequestInterval = 3 * 60 * 1000L;

    /**
     * 定位监听器.
     */
    public interface IOnLocationListener {
        void onLocationListener(@NonNull LocationBean locationBean);
    }

    /**
     * location listener data.
     */
    private static class ListenerData {
        /**
         * When true, notifyLocationListeners removes this entry after the first callback that
         * reaches a live listener.
         */
        private boolean isOnce;
        /**
         * Held weakly so a registration does not keep the listener alive; once the listener is
         * collected, the entry stays in the map but gets no callbacks.
         */
        private WeakReference<IOnLocationListener> weakListener;

        private ListenerData(IOnLocationListener listener, boolean IsOnce) {
            isOnce = IsOnce;
            weakListener = new WeakReference<>(listener);
        }

    }


    private GDLocationHelper() {
        // Builds the client off the calling thread; getLocation also calls initLocationClient, so
        // a request made before this task finishes still gets a client.
        ThreadCachePoolHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                initLocationClient();
            }
        });
    }

    /**
     * All callers share the one listeners map and the one result bean.
     */
    public static GDLocationHelper get() {
        return GD_LOCATION_HELPER;
    }

    public LocationBean getLocationBean() {
        // Returns the live bean that onLocationChanged updates in place, so values read from it
        // can change after later fixes.
        return fLocationBean;
    }

    /**
     * 请求并获取最新的一次定位，定位结果通过监听器返回.
     *
     * @param listener 定位监听器
     * @param once     true：回调一次后移除监听器；false：保留监听器
     */
    public void getOnceLocation(@Nullable IOnLocationListener listener, boolean once) {
        if (null != listener) {
            // Keyed by the listener's hashCode, so registering the same listener again replaces
            // its entry and its once flag instead of adding a second one.
            mListeners.put(listener.hashCode(), new ListenerData(listener, once));
        }
        // Asks for a single fix in high-accuracy mode; the result reaches every registered
        // listener, not only this one.
        initLocationOption(true, false);
    }

    /**
     * 重复请求并获取定位，定位结果通过监听器返回.
     *
     * @param listener 定位监听器
     * @param once     true：回调一次后移除监听器；false：保留监听器
     */
    public void getRepeatedlyListener(@Nullable IOnLocationListener listener, boolean once) {
        if (null != listener) {
            mListeners.put(listener.hashCode(), new ListenerData(listener, once));
        }
        // Starts continuous fixes every mRepeatedlyRequestInterval ms, by default 3 * 60 * 1000 =
        // 180000.
        initLocationOption(false, false);
    }

    /**
     * 移除LocationListener
     *
     * @param listener
     */
    public void removeLocationListener(IOnLocationListener listener) {
        if (null != listener) {
            // Removal must use the same hashCode key as registration.
            mListeners.remove(listener.hashCode());
        }
    }

    /**
     * 设置重复从高德定位服务器获取定位的请求间隔.
     */
    public GDLocationHelper setRepeatedlyRequestInterval(long value) {
        // Read only when getLocation builds options for repeated mode, so a new value applies from
        // the next getRepeatedlyListener call, not to a running session.
        mRepeatedlyRequestInterval = value;
        return this;
    }

    /**
     * 停止定位 销毁LocationClient.
     */
    public void destroyLocationServer() {
        if (null != mLocationClient) {
            // With the field null, stopLocation does nothing and the next request creates a fresh
            // client.
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    /**
     * 停止定位.
     */
    public GDLocationHelper stopLocation() {
        if (null != mLocationClient) {
            // Keeps the client and its listener registration, unlike destroyLocationServer.
            mLocationClient.stopLocation();
        }
        return this;
    }

    /**
     * 是否有定位权限.
     *
     * @return true 有定位权限，否则无权限。
     */
    public static boolean hasPermission() {
        // Below Android M permissions are granted at install, so the check is skipped and true is
        // returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
            // 检测是否有权限
            for (String str : permissions) {
                // Both fine and coarse location must be granted; a denial of either one returns
                // false.
                if (ContextCompat.checkSelfPermission(ContextUtil.get().getAppContext(), str) ==
                        PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 定位监听回调
     *
     * @param amapLocation  location
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (null != amapLocation) {
            // Code 0 means a fix. Any other code goes to the failure branch, including the
            // Integer.MAX_VALUE that initLocationOption sets when permission is missing.
            if (0 == amapLocation.getErrorCode()) {
                double latitude = amapLocation.getLatitude();//获取纬度
                double longitude = amapLocation.getLongitude();//获取经度

                // Also publishes the coordinates as strings in GlobalVar for code outside this
                // class.
                GlobalVar.latitude = String.valueOf(latitude);
                GlobalVar.longitude = String.valueOf(longitude);

                // A null description makes LocationBean.isSuccess return true.
                fLocationBean.setStateInfoDes(null);
                // The simple address is the street plus the street number. setLatitudeAndLongitude
                // skips zero coordinates and empty strings, so a fix missing them keeps the
                // earlier values.
                fLocationBean.setLatitudeAndLongitude(latitude, longitude,
                        amapLocation.getStreet()+amapLocation.getStreetNum(),
                        amapLocation.getAddress(),
                        amapLocation.getAdCode(),
                        amapLocation.getCityCode());
                fLocationBean.setProvince(amapLocation.getProvince());
                fLocationBean.setCity(amapLocation.getCity());
                fLocationBean.setPrivateCounty(amapLocation.getDistrict());

                amapLocation.setErrorInfo("定位成功");
                notifyLocationListeners(true, amapLocation.getErrorInfo(), amapLocation);
            } else {
                // 定位失败, 停止定位
                if (amapLocation.getErrorCode() == Integer.MAX_VALUE) {
                    // Integer.MAX_VALUE is the code initLocationOption sets for a missing
                    // permission, so the SDK text is replaced with a readable message.
                    amapLocation.setErrorInfo("没有定位权限");
                }
                // Clears only county, city and province; coordinates and addresses from an earlier
                // fix stay in the bean while isSuccess turns false.
                fLocationBean.resetLocationData();
                fLocationBean.setStateInfoDes(amapLocation.getErrorInfo());
                notifyLocationListeners(false, amapLocation.getErrorInfo(), amapLocation);
                // Any failed fix stops all updates, repeated mode included; a new request is
                // needed to resume.
                destroyLocationServer();
            }
        } else {
            destroyLocationServer();
            // As in the error branch, the description and reset are applied before listeners run,
            // so they see the failure state.
            fLocationBean.setStateInfoDes("位置获取失败");
            fLocationBean.resetLocationData();
            notifyLocationListeners(false, "位置获取失败", null);
        }
    }

    /**
     * 回调需要实现定位的页面实现对象.
     *
     * @param state    state
     * @param info     info
     * @param location location
     */
    private void notifyLocationListeners(boolean state, String info, @Nullable AMapLocation location) {
        if (mListeners.isEmpty()) {
            return;
        }

        // Uses the iterator's remove so once-only entries can be dropped during the loop without a
        // ConcurrentModificationException.
        Iterator<Integer> keys = mListeners.keySet().iterator();
        ListenerData listenerData;
        IOnLocationListener listener;
        while (keys.hasNext()) {
            Integer key = keys.next();
            listenerData = mListeners.get(key);
            if (null != listenerData) {
                listener = listenerData.weakListener.get();
                if (null != listener) {
                    // Every listener gets the same shared fLocationBean, not a copy.
                    listener.onLocationListener(fLocationBean);
                    // A once entry is removed only after a delivery to a live listener; an entry
                    // whose listener was collected stays in the map.
                    if (listenerData.isOnce) {
                        keys.remove();
                    }
                }
            }
        }
    }

    /**
     * 定位参数初始化.
     *
     * @param isOnce     true 一次定位 ,false 多次定位
     * @param isSaving   true 节省电力， false 高精度定位
     */
    private void initLocationOption(final boolean isOnce,final boolean isSaving) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查权限
            if (ThreadUtil.isMainThread()) {
                // Permission checks run on the main thread; a call from any other thread reposts
                // itself and comes back here.
                if (hasPermission()) {
                    ThreadCachePoolHelper.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            getLocation(isOnce, isSaving);
                        }
                    });
                } else {
                    // 没有权限的错误信息
                    AMapLocation location = new AMapLocation("None Permission");
                    // Synthesized failure: onLocationChanged runs synchronously here, replaces the
                    // text with the no-permission message, clears the bean, notifies listeners and
                    // destroys the client.
                    location.setErrorCode(Integer.MAX_VALUE);
                    onLocationChanged(location);
                }
            } else {
                // 如果不是主线程, 切换到主线程去做权限检查
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Re-enters with the same arguments, now on the main thread, so the check
                        // above takes its first branch.
                        initLocationOption(isOnce, isSaving);
                    }
                });
            }
        } else {
            ThreadCachePoolHelper.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    getLocation(isOnce, isSaving);
                }
            });
        }
    }

    /**
     * 设置定位模式，参数设置.
     *
     * @param once   true 一次定位 ,false 多次定位
     * @param saving true 节省电力， false 高精度定位
     */
    private void getLocation(boolean once, boolean saving) {
        // Ensures a client exists, for example after a failed fix made destroyLocationServer set
        // the field to null.
        initLocationClient();
        //初始化定位参数
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        //设置定位模式，Battery_Saving为低功耗模式，Hight_Accuracy为高精度模式
        if (saving) {
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        } else {
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        }
        if (once) {
            locationOption.setOnceLocation(true);
            locationOption.setOnceLocationLatest(true);
        } else {
            locationOption.setOnceLocation(false);
            // Continuous mode uses the interval value as it stands at this moment.
            locationOption.setOnceLocationLatest(false);
            // 设置定位间隔, 单位毫秒
            locationOption.setInterval(mRepeatedlyRequestInterval);
        }

        //设置是否返回地址信息
        locationOption.setNeedAddress(true);
        //开启Wi-Fi扫描
        locationOption.setWifiScan(true);
        // 关闭模拟定位
        locationOption.setMockEnable(false);
        // 配置连接的超时时间
        locationOption.setHttpTimeOut(HTTP_TIME_OUT);

        // Lets the SDK use its cached location.
        locationOption.setLocationCacheEnable(true);

        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(locationOption);

        // Runs with the options just set; results arrive in onLocationChanged.
        mLocationClient.startLocation();
    }

    /**
     * 初始化LocationClient, 注册定位监听器lister.
     */
    private void initLocationClient() {
        // Double-checked creation under the class lock, so the constructor task and getLocation
        // running at once still create one client.
        if (null == mLocationClient) {
            synchronized (GDLocationHelper.class) {
                if (null == mLocationClient) {
                    // Uses the application context, so the client holds no Activity.
                    mLocationClient = new AMapLocationClient(ContextUtil.get().getAppContext());
                }
            }
            //设置定位监听
            mLocationClient.setLocationListener(this);
        }
    }
}
