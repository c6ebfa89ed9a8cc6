package com.renlazo.circlerun.callbacks;

public interface PointListener {

    /**
     * Callback that receives two int values named addX and addY.
     */
    void onPoint(int addX, int addY);

}
