// Stand-in for the AMap 2D SDK's BitmapDescriptor: the image of a marker icon.
package com.amap.api.maps2d.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
