/*
 * Holds two conversions: density-independent pixels to screen pixels, and polar to screen
 * coordinates.
 */
package com.renlazo.circlerun.game;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

public class Geometry {

    /**
     * Scales by densityDpi / 160: 3 dp at 320 dpi is 6 px.
     */
    public static float dpToPx(float dp, Context context) {
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Angle is in degrees from the positive x axis; since screen y grows downward, 90 lies below
     * center.
     */
    public static PointF polarPoint(float radius, double angle, PointF center) {
        float x = (float) (radius * Math.cos(Math.toRadians(angle))) + center.x;
        float y = (float) (radius * Math.sin(Math.toRadians(angle))) + center.y;
        return new PointF(x, y);
    }

}
