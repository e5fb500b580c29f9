/*
 * Stores drawables as bitmaps in a Picasso LruCache, keyed by the decimal string of an int id.
 * getDrawable rebuilds a BitmapDrawable using resources from a weakly held Context. putDrawable
 * turns any drawable into a Bitmap first, and hasDrawable only checks that a key is present.
 */
package com.DraleRo.OumKalthoum;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class BitmapCache implements DrawableCache {
    /**
     * Weak so the cache does not keep the Context alive; once it is collected, getDrawable returns
     * null even for cached bitmaps.
     */
    private WeakReference contextRef = null;
    private final LruCache cache;

    public BitmapCache(Context context) {
        this.cache = new LruCache(context);
        this.contextRef = new WeakReference(context);
    }

    @Override
    public final Drawable getDrawable(int i) {
        Bitmap bitmap = (Bitmap) this.cache.get(Integer.toString(i));
        Resources resources = null;
        if (this.contextRef != null) {
            Context context = (Context) this.contextRef.get();
            if (context != null) {
                resources = context.getResources();
            }
        }
        return (bitmap == null || resources == null) ? null : new BitmapDrawable(resources, bitmap);
    }

    @Override
    public final void putDrawable(int i, Drawable drawable) {
        Bitmap bitmap = null;
        Canvas canvas;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // render other drawables into a bitmap of at least 1x1
            int intrinsicWidth = drawable.getIntrinsicWidth();
            // A drawable with no intrinsic size reports a non-positive value, and createBitmap
            // rejects zero or negative sizes, so such a drawable becomes a 1x1 bitmap.
            if (intrinsicWidth <= 0) {
                intrinsicWidth = 1;
            }
            int intrinsicHeight = drawable.getIntrinsicHeight();
            if (intrinsicHeight <= 0) {
                intrinsicHeight = 1;
            }
            bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        // A BitmapDrawable can hold a null bitmap, in which case nothing is stored.
        if (bitmap != null) {
            this.cache.set(Integer.toString(i), bitmap);
        }
    }

    @Override
    public final boolean hasDrawable(int i) {
        return this.cache.get(Integer.toString(i)) != null;
    }
}
