// Stand-in for AMap location SDK com.amap.api.location.AMapLocation: a fix with its address and
// an error code (0 = success).
package com.amap.api.location;

import android.location.Location;

import com.amap.api.services.core.PlaceList;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AMapLocation extends Location {
    /** A place nearer than this gives the fix its street address. */
    private static final double STREET_RANGE_METERS = 1000;
    private static final Pattern STREET_NUMBER = Pattern.compile("^(.*?)(\\d+号)$");

    private int errorCode;
    private String errorInfo = "success";
    private String province = "";
    private String city = "";
    private String district = "";
    private String street = "";
    private String streetNum = "";
    private String address = "";
    private String adCode = "";
    private String cityCode = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    /** Fills the address fields from the nearest place of the place list. */
    void fillAddress() {
        // The address comes from the nearest entry of a local place list, not from AMap's online
        // reverse geocoding, so any fix gets that place's province and city however far away it
        // is.
        PlaceList.Place place = PlaceList.nearest(getLatitude(), getLongitude());
        if (place == null) {
            return;
        }
        province = place.province;
        city = place.city;
        district = place.district;
        adCode = place.adCode;
        cityCode = place.cityCode;
        if (PlaceList.distance(getLatitude(), getLongitude(), place.latitude, place.longitude)
                <= STREET_RANGE_METERS) {
            Matcher m = STREET_NUMBER.matcher(place.address);
            street = m.matches() ? m.group(1) : place.address;
            streetNum = m.matches() ? m.group(2) : "";
            address = place.fullAddress() + "靠近" + place.name;
        } else {
            address = province + (city.equals(province) ? "" : city) + district;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    public String getAddress() {
        return address;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getCityCode() {
        return cityCode;
    }
}
