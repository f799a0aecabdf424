// Stand-in for the AMap SDK's com.amap.api.location.AMapLocation: a fix from Android's LocationManager
// with the place texts of its point (province, city, city code, district, address built by
// PlaceNames from the coordinates) and error code 0.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PlaceNames;

public class AMapLocation extends Location {

    private final String province;
    private final String city;
    private final String cityCode;
    private final String district;
    private final String address;

    public AMapLocation(Location location) {
        super(location);
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        province = PlaceNames.province(lat, lon);
        city = PlaceNames.city(lat, lon);
        cityCode = PlaceNames.cityCode(lat, lon);
        district = PlaceNames.district(lat, lon);
        address = PlaceNames.address(lat, lon);
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    public AMapException getAMapException() {
        return new AMapException();
    }
}
