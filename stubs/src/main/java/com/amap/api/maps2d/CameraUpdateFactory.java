// Stand-in for the AMap 2D SDK's CameraUpdateFactory. Fitting bounds centres the camera on them
// and picks the zoom level (3..19) at which their larger span fills about one 256-px tile; empty
// bounds change nothing.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

public class CameraUpdateFactory {
    public static CameraUpdate zoomOut() {
        return new CameraUpdate(null, Float.NaN, -1);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        if (bounds.southwest == null) return new CameraUpdate(null, Float.NaN, 0);
        LatLng sw = bounds.southwest, ne = bounds.northeast;
        LatLng center = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        double span = Math.max(ne.latitude - sw.latitude, ne.longitude - sw.longitude);
        double zoom = span <= 0 ? 19 : Math.log(360 / span) / Math.log(2);
        return new CameraUpdate(center, (float) Math.max(3, Math.min(19, zoom)), 0);
    }
}
