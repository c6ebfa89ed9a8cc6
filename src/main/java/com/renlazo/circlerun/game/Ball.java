/*
 * Runs one round of a ring game. A ball circles a center at either an inner or an outer radius,
 * and a jump moves it between the two. Line obstacles are placed around a drawn ring, and the
 * round ends when the ball meets the tip of one. update advances the angle, tests every obstacle
 * for a hit, a pickup or a pass, and spawns new obstacles ahead so their span stays above a
 * threshold. draw animates the radial jump and paints the ring, the obstacles, the ball bitmap and
 * the end-of-round burst. The obstacle list is shared by both methods and kept in spawn order,
 * each new obstacle placed after the last, so index 0 is the oldest; passed obstacles report back
 * through onDiamondDone.
 */
package com.renlazo.circlerun.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.MediaPlayer;

import com.renlazo.circlerun.R;
import com.renlazo.circlerun.callbacks.BallListener;
import com.renlazo.circlerun.callbacks.PointListener;

import java.util.Random;
import java.util.Vector;

public class Ball implements Diamond.DiamondListener {

    /**
     * Degrees added to angle per running update; starts at 1.2 and grows by 0.2 every ten points
     * from passed obstacles.
     */
    private float rotationSpeed;
    /**
     * Ball angle in degrees, kept below 360 by update; 0 points right of center and angles grow
     * clockwise on screen.
     */
    private float angle;
    private int score;
    private PointF position;
    private Vector<Diamond> diamonds;
    private Canvas canvas;
    private float innerRadius;
    private float outerRadius;
    private float ringRadius;
    /**
     * Minimum angular span, in degrees, that the obstacles must cover; while the span is at or
     * below it, update spawns another.
     */
    private int gapThreshold;
    private PointF center;
    private Paint ringPaint;
    private Random random;
    private Context context;
    private float strokeWidth;
    /**
     * Every spawnInterval-th spawned obstacle, counted by spawnCounter, also gets a pickup; the
     * interval is rerolled between 5 and 9 each time.
     */
    private int spawnInterval;
    private long spawnCounter;
    private Bitmap shadowBitmap;
    private Matrix shadowMatrix;
    private float hitRadius;
    /**
     * 1 while the ball rests at or moves out from the inner radius, 2 for the outer radius; draw
     * flips it when a jump ends.
     */
    private int phase;
    private boolean moving;
    /**
     * Current distance of the ball from center, stepped by draw during a jump.
     */
    private float radius;
    private int level;
    /**
     * True from the first tip hit until the burst finishes; update does nothing while it holds.
     */
    private boolean exploded;
    private Burst burst;
    private BallListener burstEndListener;
    private PointListener scoreListener;
    private MediaPlayer gameOverSound;
    private MediaPlayer collectSound;
    private Paint shadowPaint;

    public Ball(float outerRadius, float innerRadius, float ringRadius, PointF center, Context context) {
        this.rotationSpeed = 1.2f;
        this.angle = 250;
        this.score = 0;
        this.diamonds = new Vector<Diamond>();
        this.gapThreshold = 60;
        this.random = new Random();
        // nextInt(5) + 5 gives 5 to 9.
        this.spawnInterval = random.nextInt(5) + 5;
        this.spawnCounter = 1;
        this.innerRadius = innerRadius;
        this.outerRadius = outerRadius;
        this.ringRadius = ringRadius;
        this.center = center;
        this.context = context;
        position = Geometry.polarPoint(innerRadius, angle, center);
        phase = 1;
        radius = innerRadius;
        spawnDiamonds();
        strokeWidth = Geometry.dpToPx(3.0f, context);
        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStrokeWidth(strokeWidth);

        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setDither(true);
        shadowPaint.setStrokeCap(Paint.Cap.ROUND);

        // The theme flag reads as true when unset, so the white ring and the first bitmap are used
        // until it is written false.
        if (Prefs.readBoolean(context, "myTheme")) {
            shadowBitmap = BitmapCache.getBitmap(context, R.drawable.ball_shadow);
            ringPaint.setColor(Color.WHITE);
            ringPaint.setShadowLayer(6.0f, 0, 0, Color.GRAY);
        } else {
            shadowBitmap = BitmapCache.getBitmap(context, R.drawable.ball_shadow_blue);
            ringPaint.setColor(Color.BLACK);
            ringPaint.setShadowLayer(6.0f, 0, 0, Color.DKGRAY);
        }


        // getWidth() / 3 is integer division, so a 50 px bitmap gives a hit radius of 16, not
        // 16.67.
        hitRadius = shadowBitmap.getWidth() / 3;
        shadowMatrix = new Matrix();
        // Centers the bitmap on the ball, then turns it about the ball's position by angle + 115,
        // the same resting rotation that update uses.
        shadowMatrix.postTranslate(position.x - shadowBitmap.getWidth() / 2, position.y - shadowBitmap.getHeight() / 2);
        shadowMatrix.postRotate(angle + 115, position.x, position.y);

        gameOverSound = MediaPlayer.create(context, R.raw.game_over_sound);
        collectSound = MediaPlayer.create(context, R.raw.diamond_collect_sound);
    }

    /**
     * Fills the opening stretch with a first obstacle fixed at 270 degrees pointing outward, then
     * adds more, each placed past the previous one, until their span exceeds gapThreshold.
     * Example: 270 then 320 spans 50, still at most 60, so a third at, say, 5 is added, and the
     * wrapped span 360 - 270 + 5 = 95 ends the loop.
     */
    private void spawnDiamonds() {
        Diamond dm = new Diamond(innerRadius, outerRadius, ringRadius, center, context);
        dm.setAngle(270);
        dm.setListener(this);
        diamonds.add(dm);

        int gap;
        do {
            // angular span from the first to the last diamond, wrapping at 360
            if (diamonds.get(0).getAngle() > diamonds.get(diamonds.size() - 1).getAngle()) {
                gap = 360 - diamonds.get(0).getAngle();
                gap = gap + diamonds.get(diamonds.size() - 1).getAngle();
            } else {
                gap = diamonds.get(diamonds.size() - 1).getAngle() - diamonds.get(0).getAngle();
            }

            if (gap > gapThreshold) {
                break;
            }
            dm = new Diamond(innerRadius, outerRadius, ringRadius, center, context);
            dm.place(diamonds.get(diamonds.size() - 1).getAngle(), level);
            dm.setListener(this);
            diamonds.add(dm);
        } while (true);
    }

    /**
     * Returns a new Vector holding the same obstacles, so later removals from diamonds do not
     * change it.
     */
    private Vector<Diamond> copyDiamonds() {
        return new Vector<>(this.diamonds);
    }

    /**
     * Starts a jump. The radius is snapped to the resting value of the current phase, so the
     * stepping in draw starts from the inner or outer radius; calling this mid-jump restarts the
     * jump from that resting radius.
     */
    public void startMoving() {
        moving = true;
        if (phase == 1) {
            radius = innerRadius;
        } else {
            radius = outerRadius;
        }
    }

    /**
     * behindGap and inFrontOfGap choose the layers: obstacles may be painted before the ball, and
     * after it either all obstacles again or the ball bitmap plus the oldest obstacle.
     */
    public void draw(Canvas canvas, boolean behindGap, boolean inFrontOfGap) {
        this.canvas = canvas;

        // A jump moves 6 dp per frame. Example at 2x density with radii 100 and 160 px: 100, 112,
        // ..., 148, then 160 is reached exactly. The next step would pass 160, so radius is
        // pinned, phase becomes 2 and moving stops.
        if (moving) {
            if (phase == 1) {
                if (radius + Geometry.dpToPx(6.0f, context) <= outerRadius) {
                    radius = radius + Geometry.dpToPx(6.0f, context);
                } else {
                    radius = outerRadius;
                    phase = 2;
                    moving = false;
                }
            } else {
                if (radius - Geometry.dpToPx(6.0f, context) >= innerRadius) {
                    radius = radius - Geometry.dpToPx(6.0f, context);
                } else {
                    radius = innerRadius;
                    phase = 1;
                    moving = false;
                }
            }
        }

        canvas.drawCircle(center.x, center.y, ringRadius, ringPaint);

        if (behindGap) {
            for (int i = 0; i < diamonds.size(); i++) {
                copyDiamonds().get(i).draw(canvas);
            }
        }


        if (inFrontOfGap) {
            for (int i = 0; i < diamonds.size(); i++) {
                copyDiamonds().get(i).draw(canvas);
            }
        } else {
            // The ball bitmap is hidden once the burst starts.
            if (!exploded)
                canvas.drawBitmap(shadowBitmap, shadowMatrix, shadowPaint);
            diamonds.get(0).draw(canvas);
        }

        // When the burst reports its last frame, exploded clears and the listener is told with a
        // null argument; burst stays set, so the hit test in update cannot start another.
        if (exploded) {
            if (burst.draw(canvas)) {
                exploded = false;
                if (burstEndListener != null)
                    burstEndListener.onBall(null);
            }
        }
    }

    /**
     * Called when an obstacle finishes retracting after the ball passed it. Every tenth point
     * raises level and, up to their caps, widens gapThreshold by 20 (to at most 200) and speeds
     * rotation by 0.2 (to about 3.2). Example: the tenth point gives level 1, threshold 80 and
     * speed 1.4.
     */
    @Override
    public void onDiamondDone(Diamond dm) {
        diamonds.remove(dm);
        score++;
        if (score % 10 == 0) {
            level++;
            if (gapThreshold <= 180)
                gapThreshold = gapThreshold + 20;
            if (rotationSpeed <= 3.0f)
                rotationSpeed = rotationSpeed + 0.2f;
        }
        if (scoreListener != null)
            scoreListener.onPoint(score, level);
    }

    public void setBurstEndListener(BallListener burstEndListener) {
        this.burstEndListener = burstEndListener;
    }

    public void setScoreListener(PointListener scoreListener) {
        this.scoreListener = scoreListener;
    }

    /**
     * Frees both sound players. The view calls this before it replaces the ball with a new one.
     */
    public void release() {
        gameOverSound.release();
        collectSound.release();
    }

    /**
     * One simulation tick, skipped entirely while exploded. The ball bitmap's rotation is
     * refreshed even when running is false; with running true the angle advances and every
     * obstacle is tested.
     */
    public void update(boolean running) {

        if (!exploded) {
            shadowMatrix.reset();
            shadowMatrix.postTranslate(position.x - shadowBitmap.getWidth() / 2, position.y - shadowBitmap.getHeight() / 2);
            // The bitmap is turned 90 past the angle while moving out, 140 while moving in, and
            // 115 at rest.
            if (moving && phase == 1) {
                shadowMatrix.postRotate(angle + 90, position.x, position.y);
            } else if (moving && phase == 2) {
                shadowMatrix.postRotate(angle + 140, position.x, position.y);
            } else {
                shadowMatrix.postRotate(angle + 115, position.x, position.y);
            }

            if (running) {
                angle = angle + rotationSpeed;
                // At the outer radius the ball gains 0.1 degree less per tick.
                if (radius == outerRadius)
                    angle = angle - 0.1f;
                if (angle >= 360)
                    angle = angle - 360;

                position = Geometry.polarPoint(radius, angle, center);

                for (int i = 0; i < diamonds.size(); i++) {
                    // A hit means the ball lies within hitRadius of an obstacle tip on both axes.
                    // The burst == null test lets only the first hit of this ball start a burst,
                    // centered on the ring at that obstacle's angle.
                    if (diamonds.get(i).isNear(position, hitRadius) && !exploded && burst == null) {
                        float burstCircleRadius = 0.3f * ringRadius;
                        burst = new Burst(Geometry.polarPoint(ringRadius, diamonds.get(i).getAngle(), center), burstCircleRadius, context);
                        exploded = true;

                        // The sound flag reads as true when unset; seekTo(0) replays the clip from
                        // its start if it already ran.
                        if (Prefs.readBoolean(context, "sound")) {
                            gameOverSound.seekTo(0);
                            gameOverSound.start();
                        }
                    }
                    // Starts the obstacle's retraction once the ball is 5 to 15 degrees past it.
                    diamonds.get(i).attract(angle);

                    // A pickup adds a point, and a level every tenth point, but unlike
                    // onDiamondDone it leaves spacing and speed alone.
                    if (diamonds.get(i).tryCollect(position, hitRadius)) {

                        if (Prefs.readBoolean(context, "sound")) {
                            collectSound.seekTo(0);
                            collectSound.start();
                        }

                        score++;
                        if (score % 10 == 0)
                            level++;
                        if (scoreListener != null)
                            scoreListener.onPoint(score, level);
                    }
                }

                // Span from the oldest to the newest obstacle, wrapping past 360: oldest 300 and
                // newest 40 give 360 - 300 + 40 = 100. It reads index 0 and the last index, so the
                // list must hold at least one obstacle here.
                int gap;
                if (diamonds.get(0).getAngle() > diamonds.get(diamonds.size() - 1).getAngle()) {
                    gap = 360 - diamonds.get(0).getAngle();
                    gap = gap + diamonds.get(diamonds.size() - 1).getAngle();
                } else {
                    gap = diamonds.get(diamonds.size() - 1).getAngle() - diamonds.get(0).getAngle();
                }

                // At most one obstacle is added per tick, so a short span is refilled over several
                // ticks.
                if (gap <= gapThreshold) {
                    spawnCounter++;
                    Diamond dm = new Diamond(innerRadius, outerRadius, ringRadius, center, context);
                    dm.place(diamonds.get(diamonds.size() - 1).getAngle(), level);

                    // Example with interval 7: the counter starts at 1, and the sixth spawn after
                    // a reset brings it to 7, so that obstacle gets a pickup and a new interval is
                    // drawn.
                    if ((spawnCounter % spawnInterval) == 0) {
                        dm.reposition();
                        spawnInterval = random.nextInt(5) + 5;
                        spawnCounter = 1;
                    }

                    dm.setListener(this);
                    diamonds.add(dm);
                }
            }
        }

    }
}
