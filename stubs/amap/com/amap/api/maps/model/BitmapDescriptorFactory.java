// Stand-in for the AMap SDK (not served by any registry): makes the images markers and lines use.
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /**
     * Keeps only the id, whereas the SDK decodes the image.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap, 0);
    }

    /** The default pin, a small square in the given hue (0..360). */
    public static BitmapDescriptor defaultMarker(float hue) {
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.HSVToColor(new float[]{hue, 1f, 1f}));
        return new BitmapDescriptor(bitmap, 0);
    }
}
