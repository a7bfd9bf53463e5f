// Stand-in for the AMap 2D map SDK's MapView: a plain view (no map tiles) that holds an AMap, draws
// its markers as coloured dots over a plain background in Web Mercator projection around the
// camera, and turns touches into map events: a drag moves the camera, a tap is a map click, a long
// press a map long click.
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

public class MapView extends FrameLayout {
    private static final String KEY_CAMERA = "com.amap.api.maps2d.camera";
    private final AMap mMap;
    private final GestureDetector mGestures;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mDragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(0xFFF2EFE9);
        mMap = new AMap(this);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                mDragging = true;
                CameraPosition camera = mMap.getCameraPosition();
                LatLng centre = fromScreen(getWidth() / 2f + dx, getHeight() / 2f + dy);
                mMap.dragCamera(new CameraPosition(centre, camera.zoom), false);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                mMap.click(fromScreen(e.getX(), e.getY()), false);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                mMap.click(fromScreen(e.getX(), e.getY()), true);
            }
        });
    }

    public AMap getMap() {
        return mMap;
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] saved = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(KEY_CAMERA);
        if (saved != null) {
            mMap.dragCamera(new CameraPosition(new LatLng(saved[0], saved[1]), (float) saved[2]), true);
        }
    }

    /**
     * This method and the two lifecycle methods below are empty here because no map is rendered.
     * The SDK's MapView needs these calls forwarded so it can resume, pause and release its map.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = mMap.getCameraPosition();
        outState.putDoubleArray(KEY_CAMERA, new double[]{camera.target.latitude, camera.target.longitude, camera.zoom});
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mDragging) {
            mDragging = false;
            mMap.dragCamera(mMap.getCameraPosition(), true);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = 8 * getResources().getDisplayMetrics().density;
        for (Marker marker : mMap.getMapScreenMarkers()) {
            if (marker.getPosition() == null) {
                continue;
            }
            double[] p = toScreen(marker.getPosition());
            mPaint.setColor(Color.HSVToColor(new float[]{marker.getHue(), 1f, 0.9f}));
            canvas.drawCircle((float) p[0], (float) p[1], radius, mPaint);
        }
    }

    /** World size in pixels at the camera's zoom. */
    private double worldSize() {
        return 256 * getResources().getDisplayMetrics().density * Math.pow(2, mMap.getCameraPosition().zoom);
    }

    private static double[] project(LatLng p, double size) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        double x = (p.longitude + 180) / 360 * size;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
        return new double[]{x, y};
    }

    private double[] toScreen(LatLng p) {
        double size = worldSize();
        double[] centre = project(mMap.getCameraPosition().target, size);
        double[] point = project(p, size);
        return new double[]{point[0] - centre[0] + getWidth() / 2.0, point[1] - centre[1] + getHeight() / 2.0};
    }

    private LatLng fromScreen(float sx, float sy) {
        double size = worldSize();
        double[] centre = project(mMap.getCameraPosition().target, size);
        double x = centre[0] + sx - getWidth() / 2.0;
        double y = centre[1] + sy - getHeight() / 2.0;
        double lng = x / size * 360 - 180;
        double lat = 90 - 360 * Math.atan(Math.exp((y / size - 0.5) * 2 * Math.PI)) / Math.PI;
        return new LatLng(lat, lng);
    }
}
