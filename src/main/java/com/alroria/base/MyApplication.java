/*
 * Application subclass that records the installed versionCode at startup and keeps the latest bus
 * line result and transit route plan result in static fields, so the map activities can read what
 * the search screens stored.
 */
package com.alroria.base;

import android.app.Application;

import com.baidu.mapapi.search.busline.BusLineResult;
import com.baidu.mapapi.search.route.TransitRouteResult;

public class MyApplication extends Application {
    /**
     * Compared with version.xml by UpdateManager; stays 0 if the package lookup fails.
     */
    public static int versionCode;
    private static BusLineResult busLineResult;//最近一次公交线路查询结果
    private static TransitRouteResult transitRouteResult;//最近一次公交路线规划结果

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static BusLineResult getResult() {
        return busLineResult;
    }

    /**
     * Overwrites the previous result; BusLineMapActivity reads it through getResult, so it must be
     * set before that activity starts.
     */
    public static void setResult(BusLineResult result) {
        busLineResult = result;
    }

    public static TransitRouteResult getResult1() {
        return transitRouteResult;
    }

    public static void setResult1(TransitRouteResult result) {
        transitRouteResult = result;
    }
}
