// Stand-in for the AMap search SDK's RegeocodeAddress: the address found for a point.
package com.amap.api.services.geocoder;

/**
 * Holds just four fields, unlike the AMap RegeocodeAddress, which also gives city, district,
 * township and nearby places.
 */
public class RegeocodeAddress {
    private final String formatAddress;
    private final String province;
    private final String cityCode;
    private final String adCode;

    public RegeocodeAddress(String formatAddress, String province, String cityCode, String adCode) {
        this.formatAddress = formatAddress;
        this.province = province;
        this.cityCode = cityCode;
        this.adCode = adCode;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getProvince() {
        return province;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAdCode() {
        return adCode;
    }
}
