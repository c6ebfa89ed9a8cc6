/*
 * Draws the end-of-game overlay: a theme-dependent translucent fill, the Ball drawn through its
 * own draw method, and two tilted bitmap buttons below the center. onMeasure sets center, size and
 * scale, then onLayout turns them into button positions and touch boxes, which onDraw and
 * onTouchEvent read. This means measure must run before layout, and layout before any draw or
 * touch. A touch-down inside a box marks that button pressed. The touch-up clears the mark and
 * reports "home" or "share" to the listener given to setGameOverClickInterface.
 */
package com.renlazo.circlerun.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renlazo.circlerun.R;
import com.renlazo.circlerun.game.Ball;
import com.renlazo.circlerun.game.BitmapCache;
import com.renlazo.circlerun.game.Prefs;

public class GameOverView extends View {

    private PointF center;
    /**
     * Draws the home bitmap at half of size tall, and the share bitmap uses the same factor. For
     * example, size 432 and a 200 px tall home bitmap give scale 1.08, so it is drawn 216 px tall.
     */
    private float scale;
    private Matrix matrix;
    private Paint paint;
    private Bitmap homeButtonUp;
    private Bitmap shareButtonUp;
    private Bitmap homeButtonDown;
    private Bitmap shareButtonDown;
    private RectF homeButtonBounds;
    private RectF shareButtonBounds;
    /**
     * Forty percent of the shorter measured side; both button offsets and the drawn button height
     * derive from it.
     */
    private float size;
    private PointF homeButtonCenter;
    private PointF shareButtonCenter;
    private boolean homeTouched;
    private boolean shareTouched;

    private Ball ball;

    private ButtonClickListener clickListener;

    public GameOverView(Context context) {
        super(context);
        initialize();
    }

    public GameOverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public GameOverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        matrix = new Matrix();
        paint = new Paint();
        center = new PointF();
        homeButtonUp = BitmapCache.getBitmap(getContext(), R.drawable.home_button_unpressed);
        homeButtonDown = BitmapCache.getBitmap(getContext(), R.drawable.home_button_pressed);
        shareButtonUp = BitmapCache.getBitmap(getContext(), R.drawable.share_button_unpressed);
        shareButtonDown = BitmapCache.getBitmap(getContext(), R.drawable.share_button_pressed);
    }

    /**
     * Places the two buttons symmetrically left and right of center, below it; onLayout uses each
     * point as the bottom middle of its box. With size 432 and center (540, 960), home lands near
     * (430.1, 1366.7) and share near (649.9, 1366.7).
     */
    private void computeButtonCenters() {
        PointF homeCenter = new PointF();
        homeCenter.x = center.x - size * 0.2545f;
        homeCenter.y = center.y + size * 0.9415f;
        homeButtonCenter = homeCenter;

        PointF shareCenter = new PointF();
        shareCenter.x = center.x + size * 0.2545f;
        shareCenter.y = center.y + size * 0.9415f;
        shareButtonCenter = shareCenter;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shareButtonUp == null || homeButtonUp == null) {
            return;
        }

        // The stored theme flag picks a dark or a white fill; the alpha byte E6 (230 of 255) lets
        // what lies behind the view show faintly.
        if (Prefs.readBoolean(getContext(), "myTheme")) {
            canvas.drawColor(0xE62F3D4C);
        } else {
            canvas.drawColor(0xE6FFFFFF);
        }

        // setBall must have been called before the first draw, since the ball is used without a
        // check.
        ball.draw(canvas, false, true);
        // Scale, then move to the box's top-left, then tilt 20 degrees about a point half an
        // unscaled home bitmap height above the bottom middle; each post step acts on the previous
        // result, so the order matters.
        matrix.reset();
        matrix.setScale(scale, scale);
        matrix.postTranslate(homeButtonBounds.left, homeButtonBounds.top);
        matrix.postRotate(20, homeButtonCenter.x, homeButtonCenter.y - homeButtonUp.getHeight() / 2);

        if (homeTouched) {
            canvas.drawBitmap(homeButtonDown, matrix, null);
        } else {
            canvas.drawBitmap(homeButtonUp, matrix, null);
        }

        matrix.reset();
        matrix.setScale(scale, scale);
        matrix.postTranslate(shareButtonBounds.left, shareButtonBounds.top);
        // Share tilts the other way by 15 degrees, with its pivot offset also taken from the home
        // bitmap's height.
        matrix.postRotate(-15, shareButtonCenter.x, shareButtonCenter.y - homeButtonUp.getHeight() / 2);

        if (shareTouched) {
            canvas.drawBitmap(shareButtonDown, matrix, null);
        } else {
            canvas.drawBitmap(shareButtonUp, matrix, null);
        }

    }

    /**
     * Each box is the scaled bitmap width centered on the button's x, rising one scaled height
     * from its y. Touches are tested against this untilted rectangle, not the rotated image.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        computeButtonCenters();

        homeButtonBounds = new RectF(
                homeButtonCenter.x - homeButtonUp.getWidth() / 2 * scale,
                homeButtonCenter.y - homeButtonUp.getHeight() * scale,
                homeButtonCenter.x + homeButtonUp.getWidth() / 2 * scale,
                homeButtonCenter.y
        );

        shareButtonBounds = new RectF(
                shareButtonCenter.x - shareButtonUp.getWidth() / 2 * scale,
                shareButtonCenter.y - shareButtonUp.getHeight() * scale,
                shareButtonCenter.x + shareButtonUp.getWidth() / 2 * scale,
                shareButtonCenter.y
        );
    }

    /**
     * Runs before onLayout, which needs these values. Integer division means an odd width such as
     * 1081 gives center.x 540.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        center.x = getMeasuredWidth() / 2;
        center.y = getMeasuredHeight() / 2;
        size = (getMeasuredHeight() < getMeasuredWidth() ? getMeasuredHeight() : getMeasuredWidth()) * 0.4f;

        scale = size / 2 / homeButtonUp.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Strict comparisons exclude the box edges, and the two tests are independent, so a point
        // inside both boxes marks both.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            if (x > homeButtonBounds.left && x < homeButtonBounds.right) {
                if (y > homeButtonBounds.top && y < homeButtonBounds.bottom) {
                    homeTouched = true;
                }
            }
            if (x > shareButtonBounds.left && x < shareButtonBounds.right) {
                if (y > shareButtonBounds.top && y < shareButtonBounds.bottom) {
                    shareTouched = true;
                }
            }
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if(homeTouched){
                homeTouched = false;
                invalidate();
                if(clickListener != null){
                    clickListener.onButtonClick("home");
                }
            }
            if(shareTouched){
                shareTouched = false;
                invalidate();
                if(clickListener != null){
                    clickListener.onButtonClick("share");
                }
            }
        }

        return true;
    }

    public void setBall(Ball ball) {
        this.ball = ball;
    }

    public void setGameOverClickInterface(ButtonClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Receives "home" or "share" when a pressed button is released.
     */
    public interface ButtonClickListener {

        void onButtonClick(String action);

    }
}
