/*
 * Models one obstacle: a line at a fixed angle from a point on the ring circle to a tip at the
 * inner or outer radius, plus an optional pickup bitmap placed a little before it. place or
 * setAngle sets the angle and endpoints; place also grows the line out of the ring with an
 * animation, and reposition adds the pickup. Each tick the owner calls attract, which retracts the
 * line once the ball is just past it and then reports through DiamondListener. The owner also
 * calls tryCollect, which claims the pickup once.
 */
package com.renlazo.circlerun.game;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

import com.renlazo.circlerun.R;

import java.util.HashSet;
import java.util.Random;

public class Diamond {

    private float innerRadius;
    private float outerRadius;
    private float ringRadius;
    private PointF center;
    private int angle;
    private DiamondListener listener;
    private float strokeWidth;
    /**
     * innerPoint lies on the ring; outerPoint is the tip, the point the animations move and isNear
     * tests.
     */
    private Point2 innerPoint = new Point2();
    private Point2 outerPoint = new Point2();
    private Paint linePaint;
    /**
     * Pickup opacity, lowered only by the collect animation.
     */
    private int alpha = 255;
    private Paint bitmapPaint;
    private Bitmap diamondBitmap;
    private Random random = new Random();
    private Matrix matrix;
    /**
     * Pickup scale, written each frame by the scale-in and collect animations.
     */
    private float scale;
    private RectF bounds;
    /**
     * True while the pickup is shown; set by reposition and cleared when the collect animation
     * ends.
     */
    private boolean visible;
    /**
     * Pickup center; stays at (0, 0) until reposition sets it.
     */
    private PointF position = new PointF();
    private boolean collected;
    private Context context;
    /**
     * Set once retraction starts, so attract starts it only once.
     */
    private boolean attracted;
    private int duration = 500;
    /**
     * Random spacing range in degrees used by place, narrowing as level rises.
     */
    private int minGap;
    private int maxGap;
    /**
     * Distance of the tip from center: outerRadius for an outward line, innerRadius for an inward
     * one.
     */
    private float currentRadius;
    private int side;

    public Diamond(float innerRadius, float outerRadius, float ringRadius, PointF center, Context context) {
        this.matrix = new Matrix();
        this.innerRadius = innerRadius;
        this.outerRadius = outerRadius;
        this.ringRadius = ringRadius;
        this.center = center;
        this.context = context;

        this.strokeWidth = Geometry.dpToPx(3.0f, context);

        this.linePaint = new Paint();
        this.linePaint.setColor(Color.WHITE);
        this.linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.linePaint.setAntiAlias(true);
        this.linePaint.setDither(true);
        this.linePaint.setStrokeCap(Paint.Cap.ROUND);
        this.linePaint.setStrokeWidth(strokeWidth);

        this.bitmapPaint = new Paint();
        diamondBitmap = BitmapCache.getBitmap(context, R.drawable.diamond);
    }

    /**
     * Grows the line out of the ring over 500 ms by animating the tip from the ring point to its
     * target. ObjectAnimator drives the X and Y properties through Point2.setX and setY.
     */
    private void animateLine() {
        AnimatorSet animSet = new AnimatorSet();
        HashSet<Animator> animSetList = new HashSet<Animator>();
        ObjectAnimator animX = ObjectAnimator.ofFloat(outerPoint, "X", innerPoint.getX(), outerPoint.getX());
        animX.setInterpolator(new LinearInterpolator());
        animX.setDuration(duration);
        animSetList.add(animX);

        ObjectAnimator animY = ObjectAnimator.ofFloat(outerPoint, "Y", innerPoint.getY(), outerPoint.getY());
        animY.setInterpolator(new LinearInterpolator());
        animY.setDuration(duration);
        animSetList.add(animY);

        animSet.playTogether(animSetList);
        animSet.setInterpolator(new LinearInterpolator());
        animSet.setDuration(duration);
        animSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        animSet.start();
    }

    /**
     * Drives scale from 0 to 1 over one second; the value is captured inside the interpolator,
     * which receives the elapsed fraction on each frame.
     */
    private void animateScaleIn() {
        ValueAnimator timeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        timeAnimator.setInterpolator(new LinearInterpolator() {
            @Override
            public float getInterpolation(float input) {
                scale = input;
                return super.getInterpolation(input);
            }
        });
        timeAnimator.setDuration(1000);
        timeAnimator.start();
    }

    /**
     * Scale goes from 1 to 2 over 400 ms. Alpha drops 40 per frame, reaching 15 after six frames
     * from 255, and stays at 0 from the seventh. The bitmap is hidden when the animation ends.
     */
    private void animateCollect() {
        ValueAnimator timeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        timeAnimator.setInterpolator(new LinearInterpolator() {
            @Override
            public float getInterpolation(float input) {
                scale = 1.0f + input;
                alpha = Math.max(0, alpha - 40);
                return super.getInterpolation(input);
            }
        });
        timeAnimator.setDuration(400);
        timeAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                visible = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        timeAnimator.start();
    }

    public int getAngle() {
        return angle;
    }

    /**
     * diff is how far, in degrees, the given ball angle is past this obstacle, wrapping at 360:
     * obstacle 355 and ball 3 give 360 - 355 + 3 = 8. Within the open range 5 to 15, the tip is
     * animated back to the ring over 500 ms, and when that ends the listener is told. A listener
     * must be set before this fires.
     */
    public void attract(float attractAngle) {

        float diff;

        if (angle > attractAngle) {
            diff = 360 - angle + attractAngle;
        } else {
            diff = attractAngle - angle;
        }

        if (diff > 5.0f && diff < 15.0f && !attracted) {

            AnimatorSet animSet = new AnimatorSet();
            HashSet<Animator> animSetList = new HashSet<Animator>();
            ObjectAnimator animX = ObjectAnimator.ofFloat(outerPoint, "X", outerPoint.getX(), innerPoint.getX());
            animX.setInterpolator(new LinearInterpolator());
            animX.setDuration(duration);
            animSetList.add(animX);

            ObjectAnimator animY = ObjectAnimator.ofFloat(outerPoint, "Y", outerPoint.getY(), innerPoint.getY());
            animY.setInterpolator(new LinearInterpolator());
            animY.setDuration(duration);
            animSetList.add(animY);

            animSet.playTogether(animSetList);
            animSet.setInterpolator(new LinearInterpolator());
            animSet.setDuration(duration);
            animSet.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onDiamondDone(Diamond.this);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });

            animSet.start();
            attracted = true;
        }
    }

    /**
     * Places the line at an exact angle pointing outward, with the tip already at full length and
     * no animation.
     */
    public void setAngle(int angle) {
        this.angle = angle;
        currentRadius = outerRadius;
        this.innerPoint.setPosition(Geometry.polarPoint(this.ringRadius, this.angle, this.center));
        this.outerPoint.setPosition(Geometry.polarPoint(currentRadius, this.angle, this.center));
    }

    /**
     * Puts the line a random step past pos, from minGap inclusive to maxGap exclusive degrees,
     * wrapping at 360. It then picks inward or outward with equal odds and grows the line. Example
     * at level 0 with pos 340 and a roll of 10: 340 + 10 + 40 = 390, stored as 30.
     */
    public void place(int pos, int level) {
        // Levels 0 to 4 step 40 to 59 degrees, 5 to 9 step 30 to 49, 10 to 14 step 25 to 39, 15 to
        // 19 step 20 to 34, and 20 up step 20 to 29.
        if (level < 5) {
            minGap = 40;
            maxGap = 60;
        } else if (level >= 5 && level < 10) {
            minGap = 30;
            maxGap = 50;
        } else if (level >= 10 && level < 15) {
            minGap = 25;
            maxGap = 40;
        } else if (level >= 15 && level < 20) {
            minGap = 20;
            maxGap = 35;
        } else if (level >= 20) {
            minGap = 20;
            maxGap = 30;
        }
        angle = random.nextInt(maxGap - minGap) + minGap + pos;
        if (angle >= 360)
            angle = angle - 360;

        switch (random.nextInt(2)) {
            case 0:
                side = 2;
                currentRadius = outerRadius;
                break;
            case 1:
                side = 1;
                currentRadius = innerRadius;
                break;
        }

        this.innerPoint.setPosition(Geometry.polarPoint(this.ringRadius, this.angle, this.center));
        this.outerPoint.setPosition(Geometry.polarPoint(currentRadius, this.angle, this.center));

        animateLine();
    }

    public void draw(Canvas canvas) {
        // The line color follows the theme preference, reread on every frame.
        if (Prefs.readBoolean(context, "myTheme")) {
            linePaint.setColor(Color.WHITE);
        } else {
            linePaint.setColor(Color.BLACK);
        }

        if (visible) {
            bitmapPaint.setAlpha(alpha);
            // The pickup is scaled about its top-left corner and then moved to the corner of
            // bounds, so a growing scale spreads it right and down.
            matrix.setScale(scale, scale);
            matrix.postTranslate(bounds.left, bounds.top);
            canvas.drawBitmap(diamondBitmap, matrix, bitmapPaint);
        }
        canvas.drawLine(this.innerPoint.getX(), this.innerPoint.getY(), this.outerPoint.getX(), this.outerPoint.getY(), linePaint);
    }

    public void setListener(DiamondListener listener) {
        this.listener = listener;
    }

    /**
     * Square test against the tip: both the x and the y distance must be within hitRadius, so
     * points near the square's corners, up to about 1.41 times hitRadius away, also count.
     */
    public boolean isNear(PointF ballPos, float hitRadius) {
        return Math.abs(ballPos.x - this.outerPoint.getX()) <= hitRadius &&
                Math.abs(ballPos.y - this.outerPoint.getY()) <= hitRadius;
    }

    /**
     * Puts the pickup 10 to 29 degrees behind the line's angle at either the inner or the outer
     * radius, fixes a bounds box around that point, shows it and scales it in.
     */
    public void reposition() {
        Random random = new Random();
        switch (random.nextInt(2)) {
            case 0:
                position = Geometry.polarPoint(innerRadius, angle - (10 + random.nextInt(20)), center);
                break;
            case 1:
                position = Geometry.polarPoint(outerRadius, angle - (10 + random.nextInt(20)), center);
                break;
        }
        bounds = new RectF(position.x - diamondBitmap.getWidth() / 2, position.y - diamondBitmap.getHeight() / 2,
                position.x + diamondBitmap.getWidth() / 2, position.y + diamondBitmap.getHeight() / 2);
        visible = true;
        animateScaleIn();
    }

    /**
     * Succeeds once. When the ball center is closer to the pickup center than half the bitmap
     * width plus hitRadius, it starts the collect animation and marks the pickup collected, so
     * later calls return false.
     */
    public boolean tryCollect(PointF ballPosition, float hitRadius) {
        boolean isCollected = false;
        if (!collected) {
            float distance = 0;
            float diamondCentreX = position.x;
            float diamondCentreY = position.y;
            float ballCentreX = ballPosition.x;
            float ballCentreY = ballPosition.y;
            distance = (float) Math.sqrt(Math.abs(Math.pow((ballCentreX - diamondCentreX), 2) + Math.pow((ballCentreY - diamondCentreY), 2)));
            if (distance < diamondBitmap.getWidth() / 2 + hitRadius) {
                animateCollect();
                collected = true;
                isCollected = true;
            } else {
                isCollected = false;
            }
        } else {
            isCollected = false;
        }
        return isCollected;
    }

    /**
     * Implemented by the owner to hear when a passed obstacle has finished retracting.
     */
    public interface DiamondListener {
        void onDiamondDone(Diamond dm);
    }
}
