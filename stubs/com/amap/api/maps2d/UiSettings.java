// Stand-in for the AMap 2D map SDK's UiSettings: the map's control settings. The stand-in map draws
// no zoom controls or logo, so the settings are accepted and change nothing.
package com.amap.api.maps2d;

public class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setLogoPosition(int position) {
    }
}
