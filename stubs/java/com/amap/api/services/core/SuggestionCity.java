// Stand-in for the AMap SDK's com.amap.api.services.core.SuggestionCity: a city offered when a POI
// search finds nothing (the stand-in's searches always answer in the asked city, so lists stay empty).
package com.amap.api.services.core;

public class SuggestionCity {

    private final String cityName;
    private final String cityCode;

    public SuggestionCity(String cityName, String cityCode) {
        this.cityName = cityName;
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityCode() {
        return cityCode;
    }
}
