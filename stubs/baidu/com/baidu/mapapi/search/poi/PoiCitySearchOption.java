// Stand-in of the Baidu map SDK (not served by any registry here).
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {
    public String mCity;
    public String mKeyword;

    public PoiCitySearchOption city(String city) {
        mCity = city;
        return this;
    }

    public PoiCitySearchOption keyword(String keyword) {
        mKeyword = keyword;
        return this;
    }
}
