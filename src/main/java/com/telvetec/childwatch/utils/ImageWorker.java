package com.telvetec.childwatch.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads images from URLs into ImageViews through Picasso (memory and disk cached). It keeps its
 * bookkeeping inside Picasso, so the view's tag stays free for the caller.
 */
public class ImageWorker {

    private static ImageWorker defaultWorker;

    /**
     * Synchronized so two threads never create two workers.
     */
    public static synchronized ImageWorker getDefaultWorker() {
        if (defaultWorker == null) {
            defaultWorker = new ImageWorker();
        }
        return defaultWorker;
    }

    /**
     * Shows the default drawable at once and while loading, and keeps it when the URL is empty or
     * fails; a newer call for the same view replaces an older one still loading.
     */
    public void loadImage(String url, Drawable defaultDrawable, ImageView imageView) {
        Picasso picasso = Picasso.with(imageView.getContext());
        if (MyTextUtils.isEmpty(url)) {
            // Drops any load still running for this view, so it cannot later replace the default.
            picasso.cancelRequest(imageView);
            imageView.setImageDrawable(defaultDrawable);
            return;
        }
        // Picasso ties the request to the view, so a later call for the same view cancels this
        // one.
        picasso.load(url).placeholder(defaultDrawable).error(defaultDrawable).into(imageView);
    }
}
