// Stand-in helper (no AMap counterpart): the place list that replaces the AMap search server,
// read once from the class path resource /amap/places.txt. Used by the search and location stand-ins.
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PlaceList {
    /** A point farther than this from every place lies outside the covered cities. */
    private static final double CITY_RANGE_METERS = 50000;

    private static List<Place> sPlaces;

    /** One line of the list; an empty district marks a city centre. */
    public static final class Place {
        public final String province, city, district, name, address, adCode, cityCode;
        public final double latitude, longitude;

        private Place(String[] f) {
            province = f[0];
            city = f[1];
            district = f[2];
            name = f[3];
            address = f[4];
            latitude = Double.parseDouble(f[5]);
            longitude = Double.parseDouble(f[6]);
            adCode = f[7];
            cityCode = f[8];
        }

        /** Province, city (not repeated for 北京市 etc.), district and street address. */
        public String fullAddress() {
            return province + (city.equals(province) ? "" : city) + district + address;
        }

        /** Score of this place against a keyword, 0 when it does not match. */
        private int score(String keyword) {
            if (keyword.equals(name)) {
                return Integer.MAX_VALUE;
            }
            int score = 0;
            if ((fullAddress() + name).contains(keyword)) {
                score = keyword.length();
            }
            // A full address as keyword matches the place whose name or street address it holds.
            if (!name.isEmpty() && keyword.contains(name)) {
                score = Math.max(score, name.length());
            }
            if (!address.isEmpty() && keyword.contains(address)) {
                score = Math.max(score, address.length());
            }
            return score;
        }
    }

    private PlaceList() {
    }

    private static synchronized List<Place> places() {
        if (sPlaces == null) {
            List<Place> list = new ArrayList<>();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        PlaceList.class.getResourceAsStream("/amap/places.txt"), StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.trim().isEmpty() && !line.startsWith("#")) {
                        list.add(new Place(line.split("\\|", -1)));
                    }
                }
                reader.close();
            } catch (Exception e) {
                throw new IllegalStateException("cannot read /amap/places.txt", e);
            }
            sPlaces = list;
        }
        return sPlaces;
    }

    /**
     * Places in the city (any city when empty; "北京" finds "北京市") matching the keyword, best
     * match first, file order among equals.
     */
    public static List<Place> match(String keyword, String city) {
        List<Place> result = new ArrayList<>();
        if (keyword == null || keyword.trim().isEmpty()) {
            return result;
        }
        final String key = keyword.trim();
        for (Place place : places()) {
            if ((city == null || place.city.startsWith(city)) && place.score(key) > 0) {
                result.add(place);
            }
        }
        Collections.sort(result, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Integer.compare(b.score(key), a.score(key));
            }
        });
        return result;
    }

    /** The nearest place (city centres left out), or null when none is within a city's reach. */
    public static Place nearest(double latitude, double longitude) {
        Place best = null;
        double bestDistance = CITY_RANGE_METERS;
        for (Place place : places()) {
            double d = distance(latitude, longitude, place.latitude, place.longitude);
            if (!place.district.isEmpty() && d <= bestDistance) {
                best = place;
                bestDistance = d;
            }
        }
        return best;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
