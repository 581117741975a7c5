package com.telvetec.childwatch.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Blurred copies of what an ImageView shows, for backgrounds.
 */
public class BlurImageUtils {

    /**
     * The view's current image shrunk by scaleFactor and box-blurred with radius (in shrunk
     * pixels); a view showing nothing gives a 1x1 transparent bitmap.
     */
    public static Bitmap blur(ImageView view, int scaleFactor, int radius) {
        Drawable drawable = view.getDrawable();
        int w = drawable == null ? 0 : drawable.getIntrinsicWidth();
        int h = drawable == null ? 0 : drawable.getIntrinsicHeight();
        // A drawable with no intrinsic size, such as a plain colour, falls back to the view's
        // size. An unlaid-out view gives 0, which the next lines raise to 1.
        if (w <= 0 || h <= 0) {
            w = view.getWidth();
            h = view.getHeight();
        }
        // Shrinking first makes the blur cheaper and wider. A 400x300 view at scaleFactor 4 blurs
        // 100x75 pixels, and the result stays that small.
        w = Math.max(1, w / scaleFactor);
        h = Math.max(1, h / scaleFactor);
        Bitmap small = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if (drawable != null) {
            // The drawable is stretched into the small bitmap, not cropped.
            drawable.setBounds(0, 0, w, h);
            drawable.draw(new Canvas(small));
        }
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // Two one-axis passes form the box blur. Rows go from pixels into tmp, then columns go
        // back into pixels.
        boxBlur(pixels, tmp, w, h, radius, 1, w);   // rows
        boxBlur(tmp, pixels, h, w, radius, w, 1);   // columns
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        return small;
    }

    /**
     * Averages each pixel with its radius neighbours along one axis: lines of len pixels, step
     * between neighbours, lineStep between lines; edges repeat the border pixel.
     */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        // Window width: radius 2 averages 5 pixels.
        int div = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            // Primes the running sums with the window around pixel 0. Indices before the start
            // repeat pixel 0.
            for (int i = -radius; i <= radius; i++) {
                int p = in[base + Math.min(len - 1, Math.max(0, i)) * step];
                // >>> for alpha, because an opaque pixel's top byte would turn negative with >>.
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                // Writes the current average, then slides the window: the pixel at i+radius+1
                // enters and the one at i-radius leaves, both clamped to the line.
                out[base + i * step] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                int add = in[base + Math.min(len - 1, i + radius + 1) * step];
                int sub = in[base + Math.max(0, i - radius) * step];
                a += (add >>> 24) - (sub >>> 24);
                r += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
                b += (add & 0xff) - (sub & 0xff);
            }
        }
    }
}
