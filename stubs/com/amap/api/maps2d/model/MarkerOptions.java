// Stand-in for the AMap 2D map SDK's MarkerOptions: where a new marker stands, its title and colour. The
// anchor, drag and icon-cycling options are accepted; the stand-in map draws a dot at the position.
package com.amap.api.maps2d.model;

import java.util.ArrayList;

public class MarkerOptions {
    LatLng position;
    String title;
    float hue = BitmapDescriptorFactory.HUE_RED;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
        if (!icons.isEmpty()) {
            hue = icons.get(0).hue;
        }
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public MarkerOptions period(int period) {
        return this;
    }
}
