// Stand-in for the AMap location SDK's AMapLocation: an android.location.Location fix with the
// address parts found for it. The extras hold "citycode" and "desc" once an address was found.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private String province;
    private String adCode;
    private String poiName;
    private String address;

    public AMapLocation(Location fix) {
        super(fix);
    }

    void setAddressParts(String province, String adCode, String poiName, String address) {
        this.province = province;
        this.adCode = adCode;
        this.poiName = poiName;
        this.address = address;
    }

    public String getProvince() {
        return province;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getAddress() {
        return address;
    }
}
