// Stand-in for AMap search SDK com.amap.api.services.help.Tip: one input suggestion.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class Tip {
    private final String name;
    private final String address;
    private final LatLonPoint point;

    Tip(String name, String address, LatLonPoint point) {
        this.name = name;
        this.address = address;
        this.point = point;
    }

    public String getName() {
        return name;
    }

    /** Street address; empty for a city as a whole. */
    public String getAddress() {
        return address;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
