/*
 * Converts the dp radius to pixels once, then rounds each bitmap Glide passes through with
 * TransformationUtils. Equality, hash and disk cache key all depend on that pixel radius, so
 * Glide's caches keep different radii apart.
 */
package com.quavizo.app.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.quavizo.app.core.util.DisplayUtils;

import java.security.MessageDigest;

// Rounds a bitmap's corners by the given number of dp.
public class GlideRoundCorners extends BitmapTransformation {
    /**
     * Part of the hash and disk cache key, so changing it makes images cached earlier miss.
     */
    private static final String ID = "com.quavizo.app.glide.GlideRoundCorners";
    private final int radius;

    public GlideRoundCorners(Context context, int dp) {
        // The same dp gives a different pixel radius, and so a different cache key, on screens of
        // different density.
        radius = DisplayUtils.dp2px(context, dp);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.roundedCorners(pool, toTransform, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundCorners && ((GlideRoundCorners) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // CHARSET is inherited from Glide's Key. A 16 px radius hashes the bytes of ID followed by
        // "16".
        messageDigest.update((ID + radius).getBytes(CHARSET));
    }
}
