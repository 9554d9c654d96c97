/*
 * Binds an AMap MapView to a host Activity's lifecycle and keeps a fixed marker at the centre of
 * the view. On create it finds the views, builds the map and one GeocodeSearch, then asks for
 * location permission. If granted, a one-shot location fix reaches onLocationListener, which sets
 * the title, recentres the camera and starts a forward geocode of the fix's address. Geocode and
 * reverse-geocode results update the shared current coordinates, recentre through one reused
 * runnable, and notify the Activity if it implements the search or query callback interface.
 * Camera moves are dropped while a finger is on the map.
 */
package tordaro.msunsoft.com.myapplication.ui.home.control;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageButton;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.CollectionUtil;
import tordaro.msunsoft.com.myapplication.Utils.ContextUtil;
import tordaro.msunsoft.com.myapplication.Utils.ToastUtil;
import tordaro.msunsoft.com.myapplication.ui.home.interfaces.ILifecycleObserver;
import tordaro.msunsoft.com.myapplication.ui.home.interfaces.ILocationQueryCallback;
import tordaro.msunsoft.com.myapplication.ui.home.interfaces.ILocationSearchCallback;
import tordaro.msunsoft.com.myapplication.ui.home.map.GDLocationHelper;
import tordaro.msunsoft.com.myapplication.ui.home.map.LocationBean;

import java.util.List;

/**
 * The view IDs are fixed at construction. onCreate must run before the other lifecycle methods,
 * because mMapView and mAMap are only assigned there.
 */
public final class MainGDMapControl extends ILifecycleObserver.LifecycleObserverAdapter
        implements GDLocationHelper.IOnLocationListener {

    /**
     * One reused runnable, so a new camera move replaces a pending one instead of queuing behind
     * it. moveCamera always removes it before posting it again.
     */
    private final AnimateCameraRunnable fAnimateCameraRunnable = new AnimateCameraRunnable();

    private final int fMapID;
    private final int fTitleID;
    private final int fLocationID;

    private MapView mMapView;
    private AMap mAMap = null;
    private double currentLongitude = 0.0;
    private double currentLatitude = 0.0;

    /**
     * The query objects are created once and then changed in place on every later search.
     */
    private LatLonPoint mLatLonPoint = null;
    private RegeocodeQuery mRegeocodeQuery = null;
    private GeocodeQuery mGeocodeQuery = null;
    private GeocodeSearch mGeocodeSearch = null;
    private ILocationSearchCallback mCallback;
    private ILocationQueryCallback mQueryCallback;
    private Point markerPoint = new Point();
    private TextView mTvTitle;
    private AppCompatImageButton mBtnLocation;

    private InnerOnMapTouchListener mInnerOnMapTouchListener;

    /**
     * onCreate overwrites this if the Activity implements ILocationSearchCallback. A callback set
     * before onCreate is then lost; one set after it wins.
     */
    public void setLocationSearchCallback(ILocationSearchCallback callback) {
        this.mCallback = callback;
    }

    public MainGDMapControl(@IdRes int mapID, @IdRes int titleID, @IdRes int locationID) {
        this.fMapID = mapID;
        this.fTitleID = titleID;
        this.fLocationID = locationID;
    }

    @Override
    public void onCreate(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        if (activity instanceof ILocationSearchCallback) {
            mCallback = (ILocationSearchCallback) activity;
        }

        if (activity instanceof ILocationQueryCallback) {
            mQueryCallback = (ILocationQueryCallback) activity;
        }

        // Missing title or button views give null here. The later uses check for null, so those
        // features are simply skipped.
        mTvTitle = activity.findViewById(fTitleID);
        mBtnLocation = activity.findViewById(fLocationID);
        initMap(activity);
        initMapSearch();
        // Must follow initMap, which is where mMapView is assigned.
        mMapView.onCreate(savedInstanceState);
        // The permission result arrives asynchronously. The granted path adds the button listener
        // and requests a location fix. The denied path only applies the map UI settings, so the
        // location button gets no click handler.
        AndPermission.with(activity)
                .permission(Permission.Group.LOCATION)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        initMapSetting(true);
                        initListener();
                        GDLocationHelper.get().getOnceLocation(MainGDMapControl.this, true);
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        initMapSetting(false);
                        ToastUtil.shortToast("定位权限没有授权");
                    }
                })
                .start();
    }

    @Override
    public void onRestoreInstanceState(@NonNull Activity activity, @NonNull Bundle savedInstanceState) {
        // Restoring calls the map view's onCreate again with the saved bundle.
        mMapView.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory(@NonNull Activity activity) {
        mMapView.onLowMemory();
    }

    @Override
    public void onResume(@NonNull Activity activity) {
        mMapView.onResume();
    }

    @Override
    public void onPause(@NonNull Activity activity) {
        mMapView.onPause();
    }

    @Override
    public void onDestroy(@NonNull Activity activity) {
        // Drops the search callback and touch listener, and tells the shared location helper to
        // tear down its location service.
        mMapView.onDestroy();
        mCallback = null;
        mInnerOnMapTouchListener = null;
        GDLocationHelper.get().destroyLocationServer();
    }

    @Override
    public void onLocationListener(@NonNull LocationBean locationBean) {
        // Failed fixes are ignored completely: the title and camera keep their previous state.
        if (locationBean.isSuccess()) {
            if (mTvTitle != null) {
                mTvTitle.setText(locationBean.getCity());
            }
            //指定的经纬度
            double curLongitude = locationBean.getLongitude();
            double curLatitude = locationBean.getLatitude();
            currentLongitude = curLongitude;
            currentLatitude = curLatitude;
            if (mAMap != null) {
                // The camera first goes to the raw fix. The geocode of the full address then moves
                // it again, to the first match, when that result comes back.
                moveCamera(curLongitude, curLatitude);
                searchLocation(locationBean.getCompletionAddress(), locationBean.getCity());
            }
        }
    }

    private void initMapSearch() {
        // The guard keeps a single GeocodeSearch and listener. searchLocation and queryLocation
        // also call this lazily in case it has not run yet.
        if (mGeocodeSearch == null) {
            mGeocodeSearch = new GeocodeSearch(ContextUtil.get().getAppContext());
            mGeocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                    // Success here needs a code of 1000 and non-null result, address and query.
                    // Anything else calls onQueryFail and shows a toast.
                    if (rCode == 1000 && regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && regeocodeResult.getRegeocodeQuery() != null) {
                        //逆地址解析成功回调
                        RegeocodeQuery regeocodeQuery = regeocodeResult.getRegeocodeQuery();
                        // Coordinates come from the query echoed back in the result, not from the
                        // address. The camera therefore recentres on exactly the point passed to
                        // queryLocation.
                        LatLonPoint latLonPoint = regeocodeQuery.getPoint();
                        double longitude = latLonPoint.getLongitude();
                        double latitude = latLonPoint.getLatitude();
                        currentLongitude = longitude;
                        currentLatitude = latitude;
                        RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                        // The selection is written into the location helper's shared LocationBean,
                        // so other code holding that bean sees the chosen address.
                        GDLocationHelper.get().getLocationBean()
                                .setSelectLatitudeAndLongitude(
                                        latitude,
                                        longitude,
                                        regeocodeAddress.getCountry(),
                                        regeocodeAddress.getFormatAddress(),
                                        regeocodeAddress.getAdCode(),
                                        regeocodeAddress.getCityCode());
                        //设置中心点
                        moveCamera(longitude, latitude);
                        if (mTvTitle != null) {
                            mTvTitle.setText(regeocodeAddress.getCity());
                        }
                        if (mQueryCallback != null) {
                            mQueryCallback.onQuerySuccess(regeocodeQuery, regeocodeAddress);
                        }
                    } else {
                        if (mQueryCallback != null) {
                            mQueryCallback.onQueryFail();
                        }
                        ToastUtil.shortToast("查询位置失败");
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                    // Success needs a code of 1000 and a non-empty address list. The whole list
                    // goes to mCallback, but only the first entry moves the camera. For example,
                    // with three matches the callback gets all three and the camera goes to index
                    // 0.
                    if (rCode == 1000 && geocodeResult != null && CollectionUtil.isNotEmpty(geocodeResult.getGeocodeAddressList())) {
                        if (mCallback != null) {
                            mCallback.searchSuccess(geocodeResult.getGeocodeAddressList());
                        }
                        GeocodeAddress geocodeAddress = geocodeResult.getGeocodeAddressList().get(0);
                        double curLatitude = geocodeAddress.getLatLonPoint().getLatitude();
                        double curLongitude = geocodeAddress.getLatLonPoint().getLongitude();
                        currentLatitude = curLatitude;
                        currentLongitude = curLongitude;
                        //设置中心点
                        moveCamera(curLongitude, curLatitude);
                    } else {
                        if (mCallback != null) {
                            mCallback.searchFail();
                        }
                        ToastUtil.shortToast("查询地址失败");
                    }
                }
            });
        }
    }

    private void initMap(Activity activity) {
        // A second call returns here, so the marker and touch listener are added only once.
        if (mAMap != null) {
            return;
        }
        mMapView = activity.findViewById(fMapID);
        mAMap = mMapView.getMap();
        final BitmapDescriptor bitmapDescriptor =
                BitmapDescriptorFactory.fromBitmap(BitmapFactory
                        .decodeResource(activity.getResources(), R.drawable.lcmap));
        // Posting waits until the view has been laid out, so its width and height are real. For a
        // 1080x1600 view, markerPoint becomes (540, 800) and the marker is pinned at that pixel.
        mMapView.post(new Runnable() {
            @Override
            public void run() {
                //初始化中央点
                markerPoint.set(mMapView.getWidth() / 2, mMapView.getHeight() / 2);
                final Marker marker = mAMap.addMarker(new MarkerOptions().icon(bitmapDescriptor));
                //设置Marker在屏幕上,不跟随地图移动
                marker.setDraggable(false);
                marker.setPositionByPixels(markerPoint.x, markerPoint.y);
            }
        });

        // Kept in a field so moveCamera can check whether a finger is currently on the map.
        mInnerOnMapTouchListener = new InnerOnMapTouchListener();
        mAMap.setOnMapTouchListener(mInnerOnMapTouchListener);
    }

    /**
     * The constructor arguments only matter on the first call; city and name are reset on every
     * call anyway. The result arrives later in onGeocodeSearched.
     */
    public void searchLocation(String address, String city) {
        if (mGeocodeQuery == null) {
            mGeocodeQuery = new GeocodeQuery(address, city);
        }
        if (mGeocodeSearch == null) {
            initMapSearch();
        }
        mGeocodeQuery.setCity(city);
        mGeocodeQuery.setLocationName(address);
        mGeocodeSearch.getFromLocationNameAsyn(mGeocodeQuery);
    }

    /**
     * Takes latitude first, the same order as the LatLonPoint constructor. The result arrives
     * later in onRegeocodeSearched.
     */
    public void queryLocation(double latitude, double longitude) {
        if (mGeocodeSearch == null) {
            initMapSearch();
        }
        if (mLatLonPoint == null) {
            mLatLonPoint = new LatLonPoint(latitude, longitude);
            // The extra query arguments are fixed at first creation. Later calls only replace the
            // point.
            mRegeocodeQuery = new RegeocodeQuery(mLatLonPoint, 0,
                    "autonavi");
        } else {
            mLatLonPoint.setLongitude(longitude);
            mLatLonPoint.setLatitude(latitude);
            mRegeocodeQuery.setPoint(mLatLonPoint);
        }
        mGeocodeSearch.getFromLocationAsyn(mRegeocodeQuery);
    }

    private void moveCamera(double longitude, double latitude) {
        // The pending animation is cancelled in both branches. While touching, the new target is
        // discarded, not deferred, so a result that lands mid-drag never recentres the map
        // afterwards.
        if (mInnerOnMapTouchListener != null && mInnerOnMapTouchListener.onTouch) {
            mMapView.removeCallbacks(fAnimateCameraRunnable);
        } else {
            mMapView.removeCallbacks(fAnimateCameraRunnable);
            fAnimateCameraRunnable.latitude = latitude;
            fAnimateCameraRunnable.longitude = longitude;
            // Posting with no delay runs the animation from the view's message queue, not inline
            // in the caller.
            mMapView.postDelayed(fAnimateCameraRunnable, 0L);
        }
    }

    private void initListener() {
        if (mBtnLocation != null) {
            mBtnLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToastUtil.shortToast("定位中…");
                    // Each tap requests a new one-shot fix. Its result goes through
                    // onLocationListener again, including a new forward geocode.
                    GDLocationHelper.get().getOnceLocation(MainGDMapControl.this, true);
                }
            });
        }
    }

    private void initMapSetting(boolean granted) {
        // mAMap must already exist, which initMap guarantees because onCreate calls it before the
        // permission request.
        UiSettings uiSettings = mAMap.getUiSettings();
        // 设置logo的位置
        uiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_CENTER);
        // 隐藏缩放按钮
        uiSettings.setZoomControlsEnabled(false);
        // 设置缩放按钮的位置
        uiSettings.setZoomPosition(AMapOptions.ZOOM_POSITION_RIGHT_CENTER);
    }

    /**
     * Tracks whether a finger is down, so camera moves from async results do not fight a drag.
     */
    private class InnerOnMapTouchListener implements AMap.OnMapTouchListener {

        private final int touchSlop;

        private float lastX;
        private float lastY;
        private boolean onTouch;
        private boolean needSearch;

        public InnerOnMapTouchListener() {
            ViewConfiguration configuration = ViewConfiguration.get(ContextUtil.get().getAppContext());
            // The slop is scaled for the screen density, so the movement threshold is in device
            // pixels.
            touchSlop = configuration.getScaledTouchSlop();
        }
        @Override
        public void onTouch(MotionEvent motionEvent) {
            // Only the four plain actions are handled. Extra-finger events such as
            // ACTION_POINTER_DOWN fall through unchanged.
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    onTouch = true;
                    lastX = motionEvent.getX();
                    lastY = motionEvent.getY();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    float x = motionEvent.getX();
                    float y = motionEvent.getY();
                    // Latches once either axis moves past the slop from the down point. For
                    // example, with a slop of 24 and a 30-pixel horizontal move it becomes true.
                    // Only ACTION_CANCEL resets it.
                    if (!needSearch && (Math.abs(x - lastX) > touchSlop || Math.abs(y - lastY) > touchSlop)) {
                        needSearch = true;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // Clearing the flag lets moveCamera post animations again.
                    onTouch = false;
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    needSearch = false;
                    onTouch = false;
                    break;
                }
            }
        }
    }

    /**
     * moveCamera sets the fields just before posting. run reads them when it executes, so the most
     * recent coordinates are used.
     */
    private class AnimateCameraRunnable implements Runnable {

        private double latitude;
        private double longitude;

        @Override
        public void run() {
            // Always animates to zoom 16 with no tilt and no bearing, whatever zoom the user had.
            mAMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude), 16f, 0f, 0f)));
        }
    }
}
