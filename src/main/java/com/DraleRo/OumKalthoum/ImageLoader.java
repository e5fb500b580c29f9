/*
 * Static helper that decodes a drawable resource to a bitmap with BitmapFactory and sets it on the
 * given ImageView.
 */
package com.DraleRo.OumKalthoum;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Puts a screen's background image into its ImageView.
 */
final class ImageLoader {
    /** Decodes the drawable into the view; a small screen gets it at half size. */
    static void loadImage(ImageView imageView, Resources resources, int drawableRes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (ScreenUtils.isSmallScreen(imageView.getContext())) {
            // An inSampleSize of 2 halves width and height, so a 1024x768 image decodes as
            // 512x384, a quarter of the pixels.
            options.inSampleSize = 2;
        }
        imageView.setImageBitmap(BitmapFactory.decodeResource(resources, drawableRes, options));
    }
}
