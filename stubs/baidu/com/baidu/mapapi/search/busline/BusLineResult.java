// Stand-in of the Baidu map SDK (not served by any registry here): one bus line; Parcelable, as it travels in an
// Intent extra.
package com.baidu.mapapi.search.busline;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds one bus line's uid, name, prices, times and stations, which BusData fills in and which go
 * into a Parcel in that field order. Unlike the SDK's class, it carries no steps and no bus
 * company.
 */
public class BusLineResult extends SearchResult implements Parcelable {
    public static class BusStation extends RouteNode {
        public BusStation(String title, LatLng location) {
            super(title, location);
        }
    }

    String uid, busLineName;
    float basePrice, maxPrice;
    Date startTime, endTime;
    List<BusStation> stations = new ArrayList<>();

    BusLineResult() {
    }

    private BusLineResult(Parcel in) {
        error = ERRORNO.values()[in.readInt()];
        uid = in.readString();
        busLineName = in.readString();
        basePrice = in.readFloat();
        maxPrice = in.readFloat();
        startTime = new Date(in.readLong());
        endTime = new Date(in.readLong());
        for (int n = in.readInt(); n > 0; n--) {
            stations.add(new BusStation(in.readString(), new LatLng(in.readDouble(), in.readDouble())));
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(error.ordinal());
        out.writeString(uid);
        out.writeString(busLineName);
        out.writeFloat(basePrice);
        out.writeFloat(maxPrice);
        out.writeLong(startTime.getTime());
        out.writeLong(endTime.getTime());
        out.writeInt(stations.size());
        for (BusStation station : stations) {
            out.writeString(station.getTitle());
            out.writeDouble(station.getLocation().latitude);
            out.writeDouble(station.getLocation().longitude);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BusLineResult> CREATOR = new Creator<BusLineResult>() {
        @Override
        public BusLineResult createFromParcel(Parcel in) {
            return new BusLineResult(in);
        }

        @Override
        public BusLineResult[] newArray(int size) {
            return new BusLineResult[size];
        }
    };

    public String getUid() {
        return uid;
    }

    public String getBusLineName() {
        return busLineName;
    }

    public float getBasePrice() {
        return basePrice;
    }

    public float getMaxPrice() {
        return maxPrice;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public List<BusStation> getStations() {
        return stations;
    }
}
