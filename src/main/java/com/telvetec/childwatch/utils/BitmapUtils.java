/*
 * Produces bitmaps for display: one helper crops a bitmap to a centred circle. The other decodes
 * an image from a uri in two passes, first reading only its size and then decoding at a
 * power-of-two reduction chosen against the screen width.
 */
package com.telvetec.childwatch.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {

    /** The largest centred circle of the bitmap, on a transparent square. */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        // The square's side is the shorter edge; for 400x300 it is 300.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // Shifts the shader so the centre square lands at the origin: for 400x300 the shift is
        // (-50, 0), so source columns 50..349 are drawn.
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }

    /**
     * Decodes the image behind uri (a file or a content uri), scaled down by powers of two to
     * about the screen's width; null when it cannot be read.
     */
    public static Bitmap uriToBitmap(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills only outWidth and outHeight and allocates no pixels.
            options.inJustDecodeBounds = true;
            decode(context, uri, options);
            int target = ScreenUtils.getScreenWidth(context);
            options.inSampleSize = 1;
            // Doubles the sample size while halving the width once more would still reach the
            // screen width. A 4000-wide image on a 1080-wide screen stops at 2, giving a 2000-wide
            // bitmap. Height is not considered.
            while (options.outWidth / (options.inSampleSize * 2) >= target) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            // BitmapFactory returns null when the data is not an image, and that null is passed
            // back as it is.
            return decode(context, uri, options);
        } catch (IOException e) {
            LogUtils.e("uriToBitmap " + uri + ": " + e);
            return null;
        }
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        // A fresh stream for each pass, since the bounds pass has already consumed the first one.
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            // Closes the stream even when decoding throws.
            in.close();
        }
    }
}
