/*
 * Loads images into image views through overloads that each pass on to the Drawable version. That
 * version hands the URL and fallback drawable to the default ImageWorker, and the URL-only form
 * falls back to the generic relative icon. cancelRequest goes to Picasso directly rather than
 * through ImageWorker.
 */
package com.telvetec.childwatch.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.telvetec.childwatch.R;
import com.squareup.picasso.Picasso;

public class PicassoUtils {

    public static void showImage(Context context, String url,
                                 ImageView imageView) {
        showImage(context, url, R.mipmap.relative_other, imageView);
    }
    public static void showImage(Context context, String url, int defalutAvatarId,
                                 ImageView imageView) {
        showImage(context, url, context.getResources().getDrawable(defalutAvatarId),
                imageView);
    }

    public static void showImage(Context context, String url, Drawable defalutDrawable,
                                 ImageView imageView) {
        ImageWorker.getDefaultWorker().loadImage(url, defalutDrawable, imageView);
    }

    public static void cancelRequest(Context context, ImageView imageView) {
        Picasso.with(context).cancelRequest(imageView);
    }
}
