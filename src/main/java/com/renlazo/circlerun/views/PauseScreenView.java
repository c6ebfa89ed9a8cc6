/*
 * Draws two tilted bitmap buttons, a home button and a rate button, side by side below the center
 * of the view over a theme-dependent background, and shows each button's pressed image while a
 * touch that began inside it is held. onMeasure computes the center, circleSize and scale.
 * onLayout turns those into button anchor points and hit rectangles. onDraw and onTouchEvent both
 * read those rectangles, so measure and layout must run before the first draw or touch. Press
 * flags are set on ACTION_DOWN and cleared on ACTION_UP, with a redraw each time.
 */
package com.renlazo.circlerun.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renlazo.circlerun.R;
import com.renlazo.circlerun.game.Ball;
import com.renlazo.circlerun.game.BitmapCache;
import com.renlazo.circlerun.game.Prefs;

public class PauseScreenView extends View {

    private Bitmap rateButtonPressed;
    private Bitmap rateButtonUnpressed;
    private Bitmap homeButtonUnpressed;
    private Bitmap homeButtonPressed;

    private Matrix matrix;

    private PauseClickListener clickListener;
    private PointF center;
    private PointF leftButtonPosition;
    private PointF rightButtonPosition;

    /**
     * Factor from bitmap pixels to screen pixels, chosen in onMeasure so the home bitmap's drawn
     * height is half of circleSize.
     */
    private float scale;
    private float circleSize;

    private Ball ball;

    private boolean leftPressed;
    private boolean rightPressed;
    private RectF leftButtonBounds;
    private RectF rightButtonBounds;

    public interface PauseClickListener {
    }

    public PauseScreenView(Context context) {
        super(context);

        loadBitmaps();
    }

    public PauseScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadBitmaps();
    }

    public PauseScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        loadBitmaps();
    }

    /**
     * All three constructors route here, so center and matrix exist before onMeasure writes into
     * center.
     */
    private void loadBitmaps() {
        center = new PointF();
        matrix = new Matrix();
        homeButtonPressed = BitmapCache.getBitmap(getContext(), R.drawable.home_button_pressed);
        homeButtonUnpressed = BitmapCache.getBitmap(getContext(), R.drawable.home_button_unpressed);
        rateButtonPressed = BitmapCache.getBitmap(getContext(), R.drawable.rate_button_pressed);
        rateButtonUnpressed = BitmapCache.getBitmap(getContext(), R.drawable.rate_button_unpressed);
    }

    /**
     * Each anchor is the bottom-center of a button: 0.245·circleSize left or right of center and
     * 0.94·circleSize below it. Example: 1080x1920 gives circleSize 432 and center (540, 960), so
     * left is (434.16, 1366.08) and right is (645.84, 1366.08).
     */
    private void computeButtonPositions() {
        PointF left = new PointF();
        left.x = center.x - (0.245f*circleSize);
        left.y = center.y + (0.94f*circleSize);
        leftButtonPosition = left;

        PointF right = new PointF();
        right.x = center.x + (0.245f*circleSize);
        right.y = center.y + (0.94f*circleSize);
        rightButtonPosition = right;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if(Prefs.readBoolean(getContext(), "myTheme"))
            canvas.drawColor(0xe62f3d4c);
        else
            canvas.drawColor(0xe6ffffff);

        // Steps run in a fixed order: scale the bitmap, move it to the top-left of its hit
        // rectangle, then rotate 20 degrees about a point above the anchor. Rotating last keeps
        // the pivot in screen coordinates. The touch rectangle stays upright.
        matrix.reset();
        matrix.setScale(scale, scale);
        matrix.postTranslate(leftButtonBounds.left, leftButtonBounds.top);
        matrix.postRotate(20, leftButtonPosition.x, leftButtonPosition.y - homeButtonUnpressed.getHeight()/2);
        canvas.drawBitmap(leftPressed ? homeButtonPressed : homeButtonUnpressed, matrix, null);

        matrix.reset();
        matrix.setScale(scale, scale);
        matrix.postTranslate(rightButtonBounds.left, rightButtonBounds.top);
        matrix.postRotate(-15, rightButtonPosition.x, rightButtonPosition.y - homeButtonUnpressed.getHeight()/2);
        canvas.drawBitmap(rightPressed ? rateButtonPressed : rateButtonUnpressed, matrix, null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Each rectangle is one scaled bitmap wide, centered on the anchor's x, and one scaled
        // bitmap high, ending at the anchor's y. getWidth()/2 is integer division, done before
        // multiplying by scale.
        computeButtonPositions();
        leftButtonBounds = new RectF(
                leftButtonPosition.x - (homeButtonUnpressed.getWidth()/2 * scale),
                leftButtonPosition.y - (homeButtonUnpressed.getHeight()*scale),
                leftButtonPosition.x + (homeButtonUnpressed.getWidth()/2 * scale),
                leftButtonPosition.y
        );
        rightButtonBounds = new RectF(
                rightButtonPosition.x - (rateButtonUnpressed.getWidth()/2 * scale),
                rightButtonPosition.y - (rateButtonUnpressed.getHeight()*scale),
                rightButtonPosition.x + (rateButtonUnpressed.getWidth()/2 * scale),
                rightButtonPosition.y
        );
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Sizes follow the shorter side. Example: at 1080x1920, min is 1080, circleSize is 432,
        // and scale is 216 divided by the home bitmap height.
        int min = (getMeasuredHeight() < getMeasuredWidth()) ? getMeasuredHeight() : getMeasuredWidth();
        center.x = getMeasuredWidth()/2;
        center.y = getMeasuredHeight()/2;

        circleSize = min * 0.4f;

        scale = ((circleSize / 2) / homeButtonUnpressed.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A hit must be strictly inside a rectangle, so the edges don't count. The two buttons are
        // tested independently.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            if((x > leftButtonBounds.left && x < leftButtonBounds.right)
                    && (y > leftButtonBounds.top && y < leftButtonBounds.bottom)) {
                leftPressed = true;
            }

            if((x > rightButtonBounds.left && x < rightButtonBounds.right)
                    && (y > rightButtonBounds.top && y < rightButtonBounds.bottom)) {
                rightPressed = true;
            }
            invalidate();
        }else if(event.getAction() == MotionEvent.ACTION_UP) {

            // Releasing anywhere clears the flag and redraws the unpressed image.
            if(leftPressed) {
                leftPressed = false;
                invalidate();

                if(clickListener != null)
                    ;
            }

            if(rightPressed) {
                rightPressed = false;
                invalidate();

                if(clickListener != null)
                    ;
            }

        }
        // Returning true for every event keeps the ACTION_UP of a gesture coming to this view
        // after its ACTION_DOWN.
        return true;
    }

    public void setBall(Ball ball) {
        this.ball = ball;

        invalidate();
    }

    public void setClickOnPauseViewInterface(PauseClickListener listener) {
        clickListener = listener;
    }
}
