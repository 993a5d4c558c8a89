/*
 * Stand-in for the Google Play services maps client (play-services-maps), which is not served in a
 * version that fits this support-library code. It does just what the app needs so the app's code runs.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps markers, polylines and a camera. Its plain view shows each marker in the visible region as
 * a small square and the shown info window above it; a click on either calls the app's listener.
 */
public final class GoogleMap {
    private static final float MAX_ZOOM = 21;
    private static final int MARKER_DP = 24;
    private static final int MARKER_COLOR = 0xFF37474F;

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private float maxZoomPreference = MAX_ZOOM;
    private int nextMarkerId;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private Marker infoWindowMarker;
    private View infoWindow;
    private FrameLayout view;
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            redraw();
        }
    };

    GoogleMap() {
    }

    /**
     * Called by SupportMapFragment with the plain view that stands for the drawn map.
     */
    void setView(FrameLayout view) {
        this.view = view;
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    v.post(redraw);
                }
            }
        });
        redraw();
    }

    /**
     * Places a square for each marker inside the visible region, and the shown info window above
     * its marker. A click on a square does what a tap on the map does.
     */
    private void redraw() {
        if (view == null) return;
        view.removeAllViews();
        LatLngBounds bounds = getProjection().getVisibleRegion().latLngBounds;
        int size = (int) (MARKER_DP * view.getResources().getDisplayMetrics().density);
        for (final Marker marker : markers) {
            LatLng p = marker.getPosition();
            if (p.latitude < bounds.southwest.latitude || p.latitude > bounds.northeast.latitude
                    || p.longitude < bounds.southwest.longitude || p.longitude > bounds.northeast.longitude) {
                continue;
            }
            float x = (float) ((p.longitude - bounds.southwest.longitude)
                    / (bounds.northeast.longitude - bounds.southwest.longitude) * view.getWidth());
            float y = (float) ((bounds.northeast.latitude - p.latitude)
                    / (bounds.northeast.latitude - bounds.southwest.latitude) * view.getHeight());
            View square = new View(view.getContext());
            square.setBackgroundColor(MARKER_COLOR);
            square.setTag(marker);
            square.setTranslationX(x - size / 2f);
            square.setTranslationY(y - size / 2f);
            square.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                        marker.showInfoWindow();
                    }
                }
            });
            view.addView(square, new FrameLayout.LayoutParams(size, size));
            if (marker == infoWindowMarker && infoWindow != null) {
                if (infoWindow.getParent() != null) ((FrameLayout) infoWindow.getParent()).removeView(infoWindow);
                infoWindow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                infoWindow.setTranslationX(x - infoWindow.getMeasuredWidth() / 2f);
                infoWindow.setTranslationY(y - size / 2f - infoWindow.getMeasuredHeight());
                infoWindow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onInfoWindowClickListener != null) onInfoWindowClickListener.onInfoWindowClick(marker);
                    }
                });
                view.addView(infoWindow, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + nextMarkerId++, options.getPosition());
        markers.add(marker);
        redraw();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this);
        polylines.add(polyline);
        return polyline;
    }

    /**
     * Called by Marker.remove, Polyline.remove, Marker.showInfoWindow and hideInfoWindow (another package).
     */
    public void removeMarker(Marker marker) {
        markers.remove(marker);
        if (marker == infoWindowMarker) infoWindowMarker = null;
        redraw();
    }

    public void removePolyline(Polyline polyline) {
        polylines.remove(polyline);
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    /**
     * The camera jumps without animating, and the idle listener is called right away.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void moveCamera(CameraUpdate update) {
        float zoom = Float.isNaN(update.zoom) ? cameraPosition.zoom : Math.min(update.zoom, maxZoomPreference);
        cameraPosition = new CameraPosition(update.target, zoom);
        redraw();
        if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        this.maxZoomPreference = maxZoomPreference;
    }

    /**
     * The visible region is a box around the camera target whose size halves with each zoom step.
     */
    public Projection getProjection() {
        LatLng target = cameraPosition.target;
        double half = 180 / Math.pow(2, cameraPosition.zoom);
        return new Projection(new VisibleRegion(new LatLngBounds(
                new LatLng(target.latitude - half, target.longitude - half),
                new LatLng(target.latitude + half, target.longitude + half))));
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Nothing is drawn, so there is no location dot to show.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /**
     * The adapter's window is built, or else its contents, and shown above the marker; one window
     * shows at a time. Without an adapter there is nothing to show.
     */
    public void showInfoWindow(Marker marker) {
        if (infoWindowAdapter != null) {
            infoWindow = infoWindowAdapter.getInfoWindow(marker);
            if (infoWindow == null) infoWindow = infoWindowAdapter.getInfoContents(marker);
            infoWindowMarker = marker;
            redraw();
        }
    }

    public void hideInfoWindow(Marker marker) {
        if (marker == infoWindowMarker) {
            infoWindowMarker = null;
            redraw();
        }
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }
}
