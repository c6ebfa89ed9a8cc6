/*
 * Draws a home screen: a ring with tick marks around the view's center, a title bitmap stretched
 * across the width, and three bitmap buttons (play, achievement, leaderboard) that fall from above
 * into resting spots on the ring while spinning. onLayout sizes the ring and buttons from the
 * view's dimensions. Until the first draw, onLayout also calls computeLayoutPositions to fix each
 * button's resting point and starting height. The first onDraw posts animationRunnable, which
 * lowers the three Y fields about every 10 ms and invalidates until all rest, then stops. A
 * touch-down marks at most one button pressed, and the next touch-up reports it to the listener
 * given to setAction.
 */
package com.renlazo.circlerun.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renlazo.circlerun.R;
import com.renlazo.circlerun.game.BitmapCache;
import com.renlazo.circlerun.game.Geometry;
import com.renlazo.circlerun.game.Prefs;

public class HomeScreenView extends View {

    private PointF ringCenter;
    private float radius;
    /**
     * The inner radius is the larger one: ticks span from 0.43 to 0.47 of the shorter side, just
     * outside the ring at 0.4.
     */
    private float tickInnerRadius;
    private float tickOuterRadius;
    private float tickMarkRadius;
    private Paint ringPaint;
    private Paint tickPaint;
    private Paint bitmapPaint;

    private Bitmap titleBitmap;
    private Bitmap playButtonPressed;
    private Bitmap playButtonUnpressed;
    private Bitmap achievementButtonPressed;
    private Bitmap achievementButtonUnpressed;
    private Bitmap leaderboardButtonPressed;
    private Bitmap leaderboardButtonUnpressed;
    /**
     * One factor for all three buttons, chosen so the play bitmap is drawn a quarter of the view
     * width wide.
     */
    private float buttonScale;
    private RectF playButtonBounds;
    private RectF achievementBounds;
    private RectF leaderboardBounds;
    private boolean playTouched;
    private boolean leaderboardTouched;
    private boolean achievementTouched;

    private RectF titleBounds;

    private Matrix matrix;

    /**
     * Resting positions and current animated heights. For play the point is the true center. For
     * achievement and leaderboard it holds the bitmap's top-left corner, used both for drawing and
     * for touch boxes. Each Y field starts above rest and grows toward the matching center.y.
     */
    private PointF playButtonCenter;
    private PointF achievementCenter;
    private float achievementY;
    private PointF leaderboardCenter;
    private float leaderboardY;
    private float playButtonY;
    private Handler handler;

    private final int stageOne = 2;
    private final int stageTwo = 6;
    private final int stageThree = 10;

    /**
     * Accumulated spin in degrees per button. Nothing resets these, so the buttons come to rest at
     * whatever angle they reached.
     */
    private float playRotation = 0,
            achievementRotation = 0,
            leaderboardRotation = 0;

    private ButtonClickListener buttonListener;

    /**
     * Set on the first draw so the animation is posted only once.
     */
    private boolean animationStarted;

    private ColorFilter colorFilter;

    /**
     * Becomes true on the first draw. After that, onLayout stops recomputing button positions, so
     * a later resize updates the ring and scale but leaves the buttons where they were placed.
     */
    private boolean layoutDone;

    public HomeScreenView(Context context) {
        super(context);
        initialize();
    }

    public HomeScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public HomeScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {

        playButtonCenter = new PointF();
        leaderboardCenter = new PointF();
        achievementCenter = new PointF();
        ringCenter = new PointF();

        matrix = new Matrix();
        ringPaint = new Paint();
        ringPaint.setColor(0xFFFFFFFF);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStrokeWidth(Geometry.dpToPx(3, getContext()));
        tickPaint = new Paint();
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setAntiAlias(true);
        tickPaint.setDither(true);
        tickPaint.setStrokeCap(Paint.Cap.BUTT);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setStrokeCap(Paint.Cap.ROUND);

        playButtonUnpressed = BitmapCache.getBitmap(getContext(), R.drawable.play_button_unpressed);
        playButtonPressed = BitmapCache.getBitmap(getContext(), R.drawable.play_button_pressed);
        leaderboardButtonPressed = BitmapCache.getBitmap(getContext(), R.drawable.leaderboard_icon_pressed);
        leaderboardButtonUnpressed = BitmapCache.getBitmap(getContext(), R.drawable.leaderboard_icon_unpressed);
        achievementButtonPressed = BitmapCache.getBitmap(getContext(), R.drawable.achivement_pressed);
        achievementButtonUnpressed = BitmapCache.getBitmap(getContext(), R.drawable.achivement_unpressed);

        titleBitmap = BitmapCache.getBitmap(getContext(), R.drawable.circle_run_text);

        // Bound to the constructing thread's looper; the animation posts to it, and it is set to
        // null once the animation ends.
        handler = new Handler();

    }

    /**
     * Draws 60 ticks, one every 6 degrees, between the two tick radii. The 12 ticks at multiples
     * of 30 degrees are 6 dp thick and the rest are 2 dp.
     */
    private void drawTicks(Canvas canvas) {
        for (int angle = 0; angle < 360; angle += 6) {
            PointF point1 = Geometry.polarPoint(tickInnerRadius, angle, ringCenter);
            PointF point2 = Geometry.polarPoint(tickOuterRadius, angle, ringCenter);
            Geometry.polarPoint(tickMarkRadius, angle, ringCenter);

            if ((angle % 30) == 0) {
                tickPaint.setStrokeWidth(Geometry.dpToPx(6, getContext()));
            } else {
                tickPaint.setStrokeWidth(Geometry.dpToPx(2, getContext()));
            }
            canvas.drawLine(point1.x, point1.y, point2.x, point2.y, tickPaint);
        }
    }

    /**
     * Reads ringCenter, radius and buttonScale, so it must run after onLayout has set them, as it
     * does at the end of onLayout.
     */
    private void computeLayoutPositions() {

        // The ring point at 90 degrees is raised by half the scaled button height, so the play
        // box's bottom edge sits on that ring point.
        playButtonCenter = Geometry.polarPoint(radius, 90d, ringCenter);
        playButtonCenter.y = playButtonCenter.y - playButtonUnpressed.getHeight() * buttonScale / 2;

        // Where the achievement button would sit if placed flush against the play button's right
        // side, at the same height.
        PointF besidePlayButton = new PointF(
                playButtonCenter.x + (playButtonUnpressed.getWidth() * buttonScale / 2 + achievementButtonUnpressed.getWidth() * buttonScale / 2),
                playButtonCenter.y
        );

        Path path = new Path();
        path.moveTo(ringCenter.x, ringCenter.y);
        path.lineTo(besidePlayButton.x, besidePlayButton.y);

        PathMeasure pathMeasure = new PathMeasure(path, false);
        float[] point = new float[2];

        // With pos null, point gets the tangent at the line's end: the unit direction from the
        // ring center to besidePlayButton, so its angle is taken about the ring center.
        pathMeasure.getPosTan(pathMeasure.getLength(), null, point);

        // For example, a direction 270 px right of and 300 px below the ring center gives about 48
        // degrees, and the leaderboard then uses 180 minus that, about 132.
        float achievementAngle = (float) Math.toDegrees(Math.atan2(point[1], point[0]));

        // Both side buttons sit on a circle one ring stroke width inside the ring.
        achievementCenter = Geometry.polarPoint(radius - ringPaint.getStrokeWidth(), achievementAngle, ringCenter);
        leaderboardCenter = Geometry.polarPoint(radius - ringPaint.getStrokeWidth(), 90 - achievementAngle + 90, ringCenter);

        // These shifts turn each ring point into a top-left corner. The leaderboard's ring point
        // ends up 0.28 of the bitmap width across and 0.96 of its height down inside the image;
        // for achievement the horizontal share is 0.72.
        leaderboardCenter.x = leaderboardCenter.x - leaderboardButtonUnpressed.getWidth() * buttonScale * 0.28f;
        leaderboardCenter.y = leaderboardCenter.y - leaderboardButtonUnpressed.getHeight() * buttonScale * 0.96f;

        achievementCenter.x = achievementCenter.x - achievementButtonUnpressed.getWidth() * buttonScale * 0.72f;
        achievementCenter.y = achievementCenter.y - achievementButtonUnpressed.getHeight() * buttonScale * 0.96f;

        // Starting heights above rest are 20%, 30% and 25% of the view height, so 384, 576 and 480
        // px on a 1920 px tall view.
        playButtonY = playButtonCenter.y - 0.2f * getHeight();
        achievementY = achievementCenter.y - 0.3f * getHeight();
        leaderboardY = leaderboardCenter.y - 0.25f * getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        layoutDone = true;

        // The animation begins 50 ms after the first frame and is posted only once, because
        // animationStarted is never cleared.
        if (!animationStarted) {
            handler.postDelayed(animationRunnable, 50);
            animationStarted = true;
        }

        if (playButtonUnpressed == null || achievementButtonUnpressed == null || leaderboardButtonUnpressed == null) {
            return;
        }

        // The theme flag is read on every frame, so a change shows at the next redraw. It picks
        // the background, tick and ring colors, the ring's glow, and which title bitmap is used.
        if (Prefs.readBoolean(getContext(), "myTheme")) {
            canvas.drawColor(0xFF2F3D4C);

            colorFilter = new LightingColorFilter(0xFFFFFFFF, 0xFFFFFFFF);

            tickPaint.setColor(0xFFCCCCCC);
            ringPaint.setShadowLayer(7, 0, 0, 0xFFCCCCCC);
            ringPaint.setColor(0xFFFFFFFF);

            titleBitmap = BitmapCache.getBitmap(getContext(), R.drawable.circle_run_text_white);
        } else {
            canvas.drawColor(0xFFFFFFFF);

            colorFilter = new LightingColorFilter(0xFF000000, 0xFF000000);

            tickPaint.setColor(0xFF888888);
            ringPaint.setShadowLayer(7, 0, 0, 0xFF444444);
            ringPaint.setColor(0xFF000000);

            titleBitmap = BitmapCache.getBitmap(getContext(), R.drawable.circle_run_text);
        }

        bitmapPaint.setColorFilter(colorFilter);

        drawTicks(canvas);

        canvas.drawCircle(ringCenter.x, ringCenter.y, radius, ringPaint);

        // The whole title bitmap is stretched into titleBounds.
        canvas.drawBitmap(titleBitmap, null, titleBounds, null);

        // Scale, then translate so the play bitmap's center lands at playButtonCenter.x, 4 px
        // above playButtonY, then spin about a point 2 px below that center. Only the y position
        // animates.
        matrix.reset();
        matrix.setScale(buttonScale, buttonScale);
        matrix.postTranslate(playButtonCenter.x - playButtonUnpressed.getWidth() * buttonScale / 2, playButtonY - playButtonUnpressed.getHeight() * buttonScale / 2 - 4);
        matrix.postRotate(playRotation, playButtonCenter.x, playButtonY - 2);

        if (playTouched) {
            canvas.drawBitmap(playButtonPressed, matrix, null);
        } else {
            canvas.drawBitmap(playButtonUnpressed, matrix, null);
        }

        // Side buttons are drawn from their top-left corner at the animated height and spin about
        // the middle of their scaled bitmap.
        matrix.reset();
        matrix.setScale(buttonScale, buttonScale);
        matrix.postTranslate(achievementCenter.x, achievementY);
        matrix.postRotate(achievementRotation, achievementCenter.x + achievementButtonUnpressed.getWidth() * buttonScale / 2, achievementY + achievementButtonUnpressed.getHeight() * buttonScale / 2);

        if (achievementTouched) {
            canvas.drawBitmap(achievementButtonPressed, matrix, null);
        } else {
            canvas.drawBitmap(achievementButtonUnpressed, matrix, null);
        }

        matrix.reset();
        matrix.setScale(buttonScale, buttonScale);
        matrix.postTranslate(leaderboardCenter.x, leaderboardY);
        matrix.postRotate(leaderboardRotation, leaderboardCenter.x + leaderboardButtonUnpressed.getWidth() * buttonScale / 2, leaderboardY + leaderboardButtonUnpressed.getHeight() * buttonScale / 2);

        if (leaderboardTouched) {
            canvas.drawBitmap(leaderboardButtonPressed, matrix, null);
        } else {
            canvas.drawBitmap(leaderboardButtonUnpressed, matrix, null);
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // On a 1080x1920 view the center is (540, 960), dimension is 1080, radius 432, and ticks
        // run from 464.4 to 507.6 px out.
        ringCenter.x = getWidth() / 2;
        ringCenter.y = getHeight() / 2;

        int dimension = getHeight() < getWidth() ? getHeight() : getWidth();

        radius = dimension * 0.4f;
        tickInnerRadius = radius + dimension * 0.07f;
        tickOuterRadius = radius + dimension * 0.03f;
        tickMarkRadius = radius + dimension * 0.1f;

        // A 200 px wide play bitmap on a 1080 px wide view gives 1.35, so it is drawn 270 px wide.
        buttonScale = getWidth() * 0.25f / playButtonUnpressed.getWidth();

        // A full-width band from 725/1920 to 815/1920 of the height, which is y 725 to 815 on a
        // 1920 px tall view.
        titleBounds = new RectF(0, getHeight() / 1920f * 725f, getWidth(), getHeight() / 1920f * 90f + getHeight() / 1920f * 725f);

        // These boxes use the centers as they stand before computeLayoutPositions runs below;
        // onTouchEvent rebuilds all three from the current centers on every touch-down.
        achievementBounds = new RectF(
                achievementCenter.x,
                achievementCenter.y,
                achievementCenter.x + achievementButtonUnpressed.getWidth() * buttonScale,
                achievementCenter.y + achievementButtonUnpressed.getHeight() * buttonScale
        );

        leaderboardBounds = new RectF(
                leaderboardCenter.x,
                leaderboardCenter.y,
                leaderboardCenter.x + leaderboardButtonUnpressed.getWidth() * buttonScale,
                leaderboardCenter.y + leaderboardButtonUnpressed.getHeight() * buttonScale
        );
        
        playButtonBounds = new RectF(
                playButtonCenter.x - playButtonUnpressed.getWidth() / 2 * buttonScale,
                playButtonCenter.y - playButtonUnpressed.getHeight() / 2 * buttonScale,
                playButtonCenter.x + playButtonUnpressed.getWidth() / 2 * buttonScale,
                playButtonCenter.y + playButtonUnpressed.getHeight() / 2 * buttonScale
        );
        
        // Only layouts before the first draw place the buttons.
        if(!layoutDone) {
            computeLayoutPositions();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            
            // Boxes come from resting positions, ignoring the animated height and rotation, so a
            // button can be pressed at its resting spot while it is still falling.
            achievementBounds = new RectF(
                    achievementCenter.x,
                    achievementCenter.y,
                    achievementCenter.x + achievementButtonUnpressed.getWidth() * buttonScale,
                    achievementCenter.y + achievementButtonUnpressed.getHeight() * buttonScale
            );

            leaderboardBounds = new RectF(
                    leaderboardCenter.x,
                    leaderboardCenter.y,
                    leaderboardCenter.x + leaderboardButtonUnpressed.getWidth() * buttonScale,
                    leaderboardCenter.y + leaderboardButtonUnpressed.getHeight() * buttonScale
            );

            playButtonBounds = new RectF(
                    playButtonCenter.x - playButtonUnpressed.getWidth() / 2 * buttonScale,
                    playButtonCenter.y - playButtonUnpressed.getHeight() / 2 * buttonScale,
                    playButtonCenter.x + playButtonUnpressed.getWidth() / 2 * buttonScale,
                    playButtonCenter.y + playButtonUnpressed.getHeight() / 2 * buttonScale
            );

            // Strict comparisons exclude box edges. The else-if chain marks at most one button,
            // checking play, then achievement, then leaderboard.
            float x = event.getX();
            float y = event.getY();
            if (x > playButtonBounds.left && x < playButtonBounds.right
                    && y > playButtonBounds.top && y < playButtonBounds.bottom) {
                playTouched = true;
            } else if (x > achievementBounds.left && x < achievementBounds.right
                    && y > achievementBounds.top && y < achievementBounds.bottom) {
                achievementTouched = true;
            } else if (x > leaderboardBounds.left && x < leaderboardBounds.right
                    && y > leaderboardBounds.top && y < leaderboardBounds.bottom) {
                leaderboardTouched = true;
            }
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if(playTouched){
                playTouched = false;
                buttonListener.onButtonClick("play");
            } else if(achievementTouched){
                achievementTouched = false;
                buttonListener.onButtonClick("achivement");
            } else if(leaderboardTouched){
                leaderboardTouched = false;
                buttonListener.onButtonClick("leaderBoard");
            }
            invalidate();
        }
        // Returning true keeps the rest of the gesture, including ACTION_UP, coming to this view.
        return true;
    }

    public void setAction(ButtonClickListener listener){
        buttonListener = listener;
    }

    /**
     * Receives "play", "achivement" or "leaderBoard" when a pressed button is released.
     */
    public interface ButtonClickListener {

        void onButtonClick(String action);

    }

    // Drops the buttons into place while spinning them, then stops itself.
    private Runnable animationRunnable = new Runnable() {
        // Each tick lowers play, achievement and leaderboard by 0.5%, 0.8% and 1% of the view
        // height. The last step clamps to the resting y so the exact equality test below can
        // succeed. On a 1920 px view, play needs about 40 ticks (384 / 9.6). A button already at
        // rest keeps spinning, since its test uses <=, until all three are in place.
        @Override
        public void run() {

            if (playButtonY <= playButtonCenter.y) {
                playRotation += 0.5f;

                if (playButtonY + getHeight() * 0.005f <= playButtonCenter.y) {
                    playButtonY += getHeight() * 0.005f;
                } else {
                    playButtonY = playButtonCenter.y;
                }
            }

            if (achievementY <= achievementCenter.y) {
                achievementRotation -= 1.1f;

                if (achievementY + getHeight() * 0.008f <= achievementCenter.y) {
                    achievementY += getHeight() * 0.008f;
                } else {
                    achievementY = achievementCenter.y;
                }
            }

            if (leaderboardY <= leaderboardCenter.y) {
                leaderboardRotation += 1.2f;

                if (leaderboardY + getHeight() * 0.01f <= leaderboardCenter.y) {
                    leaderboardY += getHeight() * 0.01f;
                } else {
                    leaderboardY = leaderboardCenter.y;
                }
            }

            invalidate();

            // The next tick is posted before the done test. When all three rest, that just-posted
            // tick is removed and the handler set to null, ending the loop.
            handler.postDelayed(animationRunnable, 10);

            if (playButtonY == playButtonCenter.y &&
                    achievementY == achievementCenter.y &&
                    leaderboardY == leaderboardCenter.y) {
                handler.removeCallbacks(animationRunnable);
                if(handler != null) {
                    handler = null;
                }
            }

        }
    };

}
