/*
 * Glide transformation that copies the image into a pooled bitmap of the same size and strokes a
 * rectangle just inside its edges. The width is one dp in pixels, fixed at construction from the
 * display density. equals, hashCode and the disk-cache key all combine colour and width, so
 * instances with the same values count as one transformation for caching.
 */
package com.valmelia.booking.lib.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Draws a one-dp line of the given colour around the image.
 */
public class BorderTransformation extends BitmapTransformation {

    private final int color;
    private final float width;

    public BorderTransformation(Context context, int color) {
        this.color = color;
        // density is pixels per dp, so this is one dp; e.g. 3.0 on a density of 3.
        this.width = context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(toTransform, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        // A stroke is centred on its path, so insetting by half the width keeps it inside; with
        // width 3 the path sits at 1.5 and the line covers pixels 0 to 3 from each edge.
        canvas.drawRect(width / 2, width / 2, result.getWidth() - width / 2, result.getHeight() - width / 2, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(("BorderTransformation" + color + width).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BorderTransformation && ((BorderTransformation) o).color == color && ((BorderTransformation) o).width == width;
    }

    @Override
    public int hashCode() {
        return 31 * color + Float.floatToIntBits(width);
    }
}
