// Stand-in for the AMap 2D map SDK's CameraUpdate: a camera move made by CameraUpdateFactory.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

public class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(LatLng target, float zoom) {
        position = new CameraPosition(target, zoom);
    }
}
