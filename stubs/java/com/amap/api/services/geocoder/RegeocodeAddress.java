// Stand-in for AMap search SDK com.amap.api.services.geocoder.RegeocodeAddress: the area and address
// of a point, taken from the nearest place of the place list.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PlaceList;

public class RegeocodeAddress {
    private String country = "";
    private String province = "";
    private String city = "";
    private String district = "";
    private String formatAddress = "";
    private String adCode = "";
    private String cityCode = "";

    /**
     * @param place  nearest place, null outside the covered cities (all fields stay empty)
     * @param detail true when the place is close enough to give its street address and name
     */
    RegeocodeAddress(PlaceList.Place place, boolean detail) {
        if (place != null) {
            country = "中国";
            province = place.province;
            city = place.city;
            district = place.district;
            adCode = place.adCode;
            cityCode = place.cityCode;
            formatAddress = detail ? place.fullAddress() + place.name
                    : province + (city.equals(province) ? "" : city) + district;
        }
    }

    public String getCountry() {
        return country;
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

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getCityCode() {
        return cityCode;
    }
}
