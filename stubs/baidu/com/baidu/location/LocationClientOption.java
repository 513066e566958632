// Stand-in of the Baidu location SDK (not served by any registry here): only the scan span is used.
package com.baidu.location;

public class LocationClientOption {
    int scanSpan;

    public void setOpenGps(boolean openGps) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
