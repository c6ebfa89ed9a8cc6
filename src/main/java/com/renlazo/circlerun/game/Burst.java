/*
 * Draws a short explosion of twelve rays, spread every 30 degrees from a center out to 1.5 times
 * the given radius. Each draw call puts a dot on every ray a little further out while the dots
 * fade, and draw returns true on the frame the fade reaches zero.
 */
package com.renlazo.circlerun.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;

import java.util.Vector;

public class Burst {
    private PointF center;
    private float radius;
    private Paint paint;
    private Vector<Path> rays;
    private PathMeasure pathMeasure;
    private float offset;
    /**
     * Fraction of a ray's length the dots advance per frame, so they reach the ray ends after five
     * frames; PathMeasure pins larger distances to the end, where the dots then stay.
     */
    private final float resolution = 0.2f;
    private final int angleResolution = 30;
    private Context context;
    private PointF endPoint;
    private float[] posTan;
    private int alpha;

    public Burst(PointF center, float radius, Context context) {
        paint = new Paint();
        rays = new Vector<Path>();
        pathMeasure = new PathMeasure();
        endPoint = new PointF();
        posTan = new float[2];
        alpha = 255;
        this.center = center;
        this.radius = radius;
        this.context = context;

        for (int i = 0; i < 360; i = i + angleResolution) {
            endPoint = Geometry.polarPoint(radius * 1.5f, i, center);
            Path path = new Path();
            path.moveTo(center.x, center.y);
            path.lineTo(endPoint.x, endPoint.y);
            rays.add(path);
        }

        if (Prefs.readBoolean(context, "myTheme")) {
            paint.setColor(Color.WHITE);
        } else {
            paint.setColor(Color.BLUE);
        }
    }

    public boolean draw(Canvas canvas) {
        boolean isDone = false;
        for (int i = 0; i < rays.size(); i++) {
            pathMeasure.setPath(rays.get(i), false);
            pathMeasure.getPosTan(offset, posTan, null);
            paint.setAlpha(alpha);
            canvas.drawCircle(posTan[0], posTan[1], Geometry.dpToPx(2.0f, context), paint);
        }
        offset = offset + (resolution * pathMeasure.getLength());
        // Alpha falls 20 per frame: 255 becomes 15 after twelve frames and 0 on the thirteenth,
        // which reports done.
        if (alpha - 20 >= 0) {
            alpha = alpha - 20;
        } else {
            alpha = 0;
        }
        if (alpha == 0)
            isDone = true;
        return isDone;
    }
}
