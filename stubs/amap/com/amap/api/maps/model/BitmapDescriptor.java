// Stand-in for the AMap SDK (not served by any registry): the image of a marker or line texture,
// kept as the bitmap it was made from or as its resource id.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
