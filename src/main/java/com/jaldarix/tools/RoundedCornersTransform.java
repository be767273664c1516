/*
 * Draws the source through a shader into a transparent bitmap of the same size: a rounded
 * rectangle inset by the margin, plus for TOP a plain rectangle over its lower half. The key holds
 * all three settings, so Picasso caches each combination apart.
 */
package com.jaldarix.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the corners of a picture, inside a margin: all of them, or only
 * the top ones.
 */
public class RoundedCornersTransform implements Transformation {

    public enum CornerType {
        ALL, TOP
    }

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public RoundedCornersTransform(int radius, int margin, CornerType cornerType) {
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth(), height = source.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        // The margin is taken from every side: a 200×100 picture with margin 10 gives the
        // rectangle 10..190 by 10..90.
        float right = width - margin, bottom = height - margin;
        // Pixels outside the shape stay transparent.
        canvas.drawRoundRect(new RectF(margin, margin, right, bottom), radius, radius, paint);
        if (cornerType == CornerType.TOP) {
            // the lower half is drawn square over the rounded bottom corners
            canvas.drawRect(new RectF(margin, margin + (bottom - margin) / 2f, right, bottom), paint);
        }
        // The source is recycled because a new bitmap is returned, as Picasso requires of a
        // transformation.
        source.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        // Two transforms with the same settings give the same key and share cached results.
        return "rounded(radius=" + radius + ", margin=" + margin + ", type=" + cornerType + ")";
    }
}
