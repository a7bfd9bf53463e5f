// Stand-in for the AMap 2D map SDK's Marker: a pin on the map, drawn by the MapView.
package com.amap.api.maps2d.model;

public class Marker {
    private final MarkerOptions options;
    private final Runnable onChange;

    /** onChange redraws the map that holds this marker. */
    public Marker(MarkerOptions options, Runnable onChange) {
        this.options = options;
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setPosition(LatLng position) {
        options.position = position;
        onChange.run();
    }

    public String getTitle() {
        return options.title;
    }

    /** Hue of the pin's colour. */
    public float getHue() {
        return options.hue;
    }
}
