// Stand-in for the AMap 2D map SDK's BitmapDescriptorFactory: the default coloured marker icons.
package com.amap.api.maps2d.model;

public class BitmapDescriptorFactory {
    public static final float HUE_RED = 0.0f;
    public static final float HUE_YELLOW = 60.0f;
    public static final float HUE_BLUE = 240.0f;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
