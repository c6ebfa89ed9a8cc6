package com.renlazo.circlerun.callbacks;

public interface PointListener {

    /**
     * Receives the score and the level after each point.
     */
    void onPoint(int score, int level);

}
