/*
 * Callback interface that passes a single Ball to its implementer.
 */
package com.renlazo.circlerun.callbacks;

import com.renlazo.circlerun.game.Ball;

public interface BallListener {

    void onBall(Ball ball);

}
