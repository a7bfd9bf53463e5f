// Stand-in for the AMap 2D map SDK's AMap: the map shown by a MapView. It keeps the camera (centre
// and zoom, first on Beijing at zoom 10) and the markers, and tells the camera listener about every
// camera move: a move made in code is reported (onCameraChange, then onCameraChangeFinish) on the
// main thread after the call; a drag on the view reports each step and the end.
package com.amap.api.maps2d;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    private final MapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
    private OnCameraChangeListener mCameraListener;
    private OnMapClickListener mClickListener;
    private OnMapLongClickListener mLongClickListener;
    private OnMarkerDragListener mMarkerDragListener;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    AMap(MapView view) {
        mView = view;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<Marker>(mMarkers);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mLongClickListener = listener;
    }

    /** Kept only: the view drags the camera, never a marker, so it is not called. */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        mMarkerDragListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, new Runnable() {
            @Override
            public void run() {
                mView.invalidate();
            }
        });
        mMarkers.add(marker);
        mView.invalidate();
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        final CameraPosition position = update.position;
        mCamera = position;
        mView.invalidate();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCameraListener != null) {
                    mCameraListener.onCameraChange(position);
                    mCameraListener.onCameraChangeFinish(position);
                }
            }
        });
    }

    /** A drag step on the view (finished: the finger went up). */
    void dragCamera(CameraPosition position, boolean finished) {
        mCamera = position;
        mView.invalidate();
        if (mCameraListener != null) {
            if (finished) {
                mCameraListener.onCameraChangeFinish(position);
            } else {
                mCameraListener.onCameraChange(position);
            }
        }
    }

    void click(LatLng latLng, boolean longPress) {
        if (longPress && mLongClickListener != null) {
            mLongClickListener.onMapLongClick(latLng);
        } else if (!longPress && mClickListener != null) {
            mClickListener.onMapClick(latLng);
        }
    }
}
