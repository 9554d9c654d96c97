// Stand-in for AMap search SDK com.amap.api.services.geocoder.RegeocodeQuery: a point to reverse
// geocode, with the radius (metres) within which a place counts as the point's own.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private LatLonPoint point;
    final float radius;

    /** latLonType ("autonavi" or "gps") is accepted; the place list is in the map's own datum. */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    public void setPoint(LatLonPoint point) {
        this.point = point;
    }
}
