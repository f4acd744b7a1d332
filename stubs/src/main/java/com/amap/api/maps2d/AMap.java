// Stand-in for the AMap 2D SDK's AMap: a map that keeps the markers and lines it is given and
// its camera (target and zoom); it renders nothing. Callers may add from any thread.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMap {
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private volatile LatLng cameraTarget = new LatLng(39.904, 116.407);
    private volatile float zoom = 10;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public synchronized void moveCamera(CameraUpdate update) {
        if (update.target != null) cameraTarget = update.target;
        if (!Float.isNaN(update.zoom)) zoom = update.zoom;
        zoom = Math.max(3, Math.min(19, zoom + update.zoomBy));
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getZoom() {
        return zoom;
    }
}
