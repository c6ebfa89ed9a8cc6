/*
 * Holds a mutable x and y pair whose setX and setY let ObjectAnimator animate the X and Y
 * properties by name.
 */
package com.renlazo.circlerun.game;

import android.graphics.PointF;

public class Point2 {

    private float posX;
    private float posY;

    public float getY() {
        return posY;
    }

    public void setPosition(PointF point) {
        this.posX = point.x;
        this.posY = point.y;
    }

    public float getX() {
        return posX;
    }

    public void setX(float posX) {
        this.posX = posX;
    }

    public void setY(float posY) {
        this.posY = posY;
    }
}
