/*
 * Decodes each drawable resource once and hands the same Bitmap to every later caller, keyed by
 * resource id in a static map shared process-wide.
 */
package com.renlazo.circlerun.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

public class BitmapCache {

    private static HashMap<Integer, Bitmap> cache = new HashMap<Integer, Bitmap>();

    public static Bitmap getBitmap(Context context, int resId) {
        Bitmap bmp;
        if (cache.containsKey(resId)) {
            bmp = cache.get(resId);
        } else {
            bmp = BitmapFactory.decodeResource(context.getResources(), resId);
            cache.put(resId, bmp);
        }
        return bmp;
    }
}
