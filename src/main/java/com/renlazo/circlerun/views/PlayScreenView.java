/*
 * Draws and drives the main game screen: a themed background, the ball, a sound toggle, a pause
 * button, and either the center circles while playing or two help images before play. frameUpdater
 * reposts itself on a Handler every frameDelay milliseconds, updating the ball and invalidating,
 * until stopped is set. onMeasure sets the center and radii, onLayout sets the bitmap rectangles,
 * and onDraw lazily builds the Ball from those values. Touches start play, start the ball moving,
 * toggle the sound preference or request a pause through the click listener. Ball score and end
 * callbacks pass through this view to the listeners given by the setters.
 */
package com.renlazo.circlerun.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renlazo.circlerun.MainActivity;
import com.renlazo.circlerun.PlayScreenActivity;
import com.renlazo.circlerun.R;
import com.renlazo.circlerun.callbacks.BallListener;
import com.renlazo.circlerun.callbacks.PointListener;
import com.renlazo.circlerun.game.Ball;
import com.renlazo.circlerun.game.BitmapCache;
import com.renlazo.circlerun.game.Prefs;

public class PlayScreenView extends View implements BallListener, PointListener {

    private Bitmap helpTextFirst;
    private RectF helpTextBounds1;
    private Bitmap helpTextSecond;
    private RectF helpTextBounds2;
    private Bitmap soundOnIcon;
    private Bitmap soundOffIcon;

    private Bitmap pauseButtonPressed;
    private Bitmap pauseButtonUnpressed;
    private RectF pauseButtonBounds;

    private RectF soundButtonBounds;

    private Handler handler;
    private Runnable frameUpdater;
    /**
     * Delay in milliseconds between frames, used for every post of frameUpdater.
     */
    private int frameDelay = 10;

    private Paint strokePaint;
    private Paint shadowPaint;
    private Paint fillPaint;
    private Paint bitmapPaint;
    private ColorFilter colorFilter;

    private Ball ball;
    private PointF center;
    private float trackRadius;
    private float ringRadius;
    private float innerCircleRadius;
    private float middleCircleRadius;
    private float outerCircleRadius;

    private Path outerCirclePath;
    private Path trackCirclePath;

    private PointListener scoreListener;
    private BallListener ballHitListener;

    /**
     * The first release outside the sound button sets this, and setting it starts the frame loop.
     */
    private boolean started;
    /**
     * When true, the next onDraw releases the old Ball and builds a new one. reset sets it again.
     */
    private boolean needsBallInit = true;
    private boolean pausePressed;
    private boolean soundPressed;
    /**
     * Set when the ball reports its end. It makes frameUpdater stop reposting.
     */
    private boolean stopped;

    /**
     * Only hides the sound and pause icons when drawn. Their touch rectangles still respond.
     */
    private boolean downButtonVisible = true;

    private PlayScreenClickListener clickListener;

    public interface PlayScreenClickListener {
        public void onAction(String str, Ball sender);
    }
    public PlayScreenView(Context context) {
        super(context);
        initialize();

    }

    public PlayScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public PlayScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        handler = new Handler();
        frameUpdater = new Runnable() {
            @Override
            public void run() {
                // Its like a recursive call, it sets a runner after every initial call,
                // leading to a refresh rate if the time lag is kept sufficient
                if(!stopped) {
                    if (ball != null)
                        ball.update(started);
                    // Reposting happens only while not stopped, so setting stopped ends the chain
                    // after at most one more run.
                    handler.postDelayed(frameUpdater, frameDelay);
                    invalidate();
                }
            }
        };
        center = new PointF();
        outerCirclePath = new Path();
        trackCirclePath  = new Path();
        strokePaint = new Paint();
        shadowPaint = new Paint();

        // setting various flags and paint variables
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        shadowPaint.setAntiAlias(true);
        shadowPaint.setDither(true);
        shadowPaint.setStrokeCap(Paint.Cap.ROUND);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setStrokeCap(Paint.Cap.ROUND);
        // load all the necessary bitmap images
        helpTextFirst = BitmapCache.getBitmap(getContext(), R.drawable.help1_text);
        helpTextSecond = BitmapCache.getBitmap(getContext(), R.drawable.help2_text);
        pauseButtonPressed = BitmapCache.getBitmap(getContext(), R.drawable.pause_button_pressed);
        pauseButtonUnpressed = BitmapCache.getBitmap(getContext(), R.drawable.pause_button_unpressed);
        soundOnIcon = BitmapCache.getBitmap(getContext(), R.drawable.sound_on_icon);
        soundOffIcon = BitmapCache.getBitmap(getContext(), R.drawable.sound_off_icon);
        // change theme-related bitmap images
        fillPaint = new Paint();
        // The theme flag picks the light or dark help images, replacing the pair loaded just
        // above.
        if(Prefs.readBoolean(getContext(), "myTheme")) {
            helpTextFirst = BitmapCache.getBitmap(getContext(), R.drawable.help1_text);
            helpTextSecond = BitmapCache.getBitmap(getContext(), R.drawable.help2_text);
        }else{
            helpTextFirst = BitmapCache.getBitmap(getContext(), R.drawable.help1_text_black);
            helpTextSecond = BitmapCache.getBitmap(getContext(), R.drawable.help2_text_black);
        }
        bitmapPaint.setColorFilter(colorFilter);

        // set the colors for the ones which need dynamic implementation
        if(Prefs.readBoolean(getContext(), "myTheme")) {
            // Stroke and shadow share one color. The shadow's alpha of 60 out of 255 makes it
            // faint.
            strokePaint.setColor(0xffffffff);
            shadowPaint.setColor(0xffffffff);
            shadowPaint.setAlpha(60);
        }else{
            strokePaint.setColor(0xff000000);
            shadowPaint.setColor(0xff000000);
            shadowPaint.setAlpha(60);
        }
    }

    // Run method for frame refresher
    public void start() {
        // Starts the frame loop without setting started, so ball.update receives false until the
        // first tap release. Music plays only if the sound preference is on.
        handler.postDelayed(frameUpdater, frameDelay);

        if(Prefs.readBoolean(getContext(), "sound"))
            PlayScreenActivity.backgroundMusic.start();
    }

    @Override
    public void onPoint(int scoreVal, int levelVal) {
        // scoreListener must be set before the ball scores, because it is called without a null
        // check.
        scoreListener.onPoint(scoreVal, levelVal);

        if(scoreVal%10 == 0)
            frameDelay += 0;
    }

    @Override
    public void onBall(Ball whichBall) {
        // stopped is set before callbacks are removed, so a run already executing won't repost.
        // The listener receives this view's current ball, not the whichBall argument.
        stopped = true;
        handler.removeCallbacks(frameUpdater);
        ballHitListener.onBall(ball);
        handler.removeCallbacks(frameUpdater);
    }

    /**
     * Restores the pre-start screen and reports a zero score. The frame loop is not reposted here.
     * The next qualifying ACTION_UP restarts it because started is false.
     */
    public void reset() {
        needsBallInit = true;
        stopped = false;
        started = false;
        scoreListener.onPoint(0, 0);

        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending frames are removed only if the loop hasn't already been stopped by onBall.
        if(!stopped) {
            handler.removeCallbacks(frameUpdater);
            if(handler != null)
                handler = null;
        }
    }

    // draw the ball, circles and buttons on the canvas
    @Override
    protected void onDraw(Canvas canvas) {
        // The Ball is built here because the radii and center exist only after onMeasure. Both of
        // its callbacks point back to this view, which forwards them.
        if(needsBallInit) {
            if(ball != null)
                ball.release();
            ball = new Ball(trackRadius, outerCircleRadius, ringRadius, center, getContext());
            ball.setScoreListener(this);
            ball.setBurstEndListener(this);
            needsBallInit = false;
        }

        if(Prefs.readBoolean(getContext(), "myTheme")) {
            canvas.drawColor(0xff2f3d4c);
        }else
            canvas.drawColor(0xffffffff);
        // The ball is drawn before the icons and circles, so those overlay it.
        ball.draw(canvas, started, false);

        // draw all bitmaps separately
        if(downButtonVisible) {
            if(Prefs.readBoolean(getContext(), "sound"))
                canvas.drawBitmap(soundOnIcon,null, soundButtonBounds, null);
            else
                canvas.drawBitmap(soundOffIcon ,null, soundButtonBounds, null);
        }
        // While playing, it shows the pause icon, a solid inner ring and a faint middle ring.
        // Before play, it shows a faint inner ring and both help images.
        if(started) {
            if(downButtonVisible) {
                if(pausePressed)
                    canvas.drawBitmap(pauseButtonPressed, null, pauseButtonBounds, null);
                else
                    canvas.drawBitmap(pauseButtonUnpressed,  null, pauseButtonBounds,null);
            }
            canvas.drawCircle(center.x, center.y, innerCircleRadius, strokePaint);
            canvas.drawCircle(center.x, center.y, middleCircleRadius, shadowPaint);
        }else{
            canvas.drawCircle(center.x, center.y, innerCircleRadius, shadowPaint);
            canvas.drawBitmap(helpTextFirst, null, helpTextBounds1, null);
            canvas.drawBitmap(helpTextSecond, null, helpTextBounds2, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Set the bounds to draw the ones accordingly
        helpTextBounds1 = new RectF(
                getWidth() / 1280f * 391,
                getHeight() / 1920f * 634,
                getWidth() / 1280f * 391 + getWidth() / 1280f * 532,
                getHeight() / 1920f * 634 + getHeight() / 1920f * 153
        );
        helpTextBounds2 = new RectF(
                getWidth() / 1280f * 398,
                getHeight() / 1920f * 1204,
                getWidth() / 1280f * 398 + getWidth() / 1280f * 496,
                getHeight() / 1920f * 1204 + getHeight() / 1920f * 62
        );
        pauseButtonBounds = new RectF(
                getWidth() / 1280f * 87,
                getHeight() / 1920f * 1550,
                getWidth() / 1280f * 87 + getWidth() / 1280f * 150,
                getHeight() / 1920f * 1550 + getHeight() / 1920f * 131
        );
        soundButtonBounds = new RectF(
                getWidth() / 1280f * 1033,
                getHeight() / 1920f * 1570,
                getWidth() / 1280f * 1033 + getWidth() / 1280f * 200,
                getHeight() / 1920f * 1570 + getHeight() / 1920f * 105
        );
    }

    // Calculate the size of the various circles
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // At min 1080: inner 108, middle 194.4, outer 388.8, track 475.2, ring 432.
        int min = Math.min(this.getMeasuredHeight(), this.getMeasuredWidth());
        center.x = this.getMeasuredWidth()/2;
        center.y = this.getMeasuredHeight()/2;

        innerCircleRadius = min * 0.1f;
        middleCircleRadius = min * 0.18f;
        outerCircleRadius = min * 0.36f;
        // The track radius of 0.44 is the largest, so the track's diameter is 88% of the shorter
        // side and fits inside the view.
        trackRadius = min * 0.44f;
        ringRadius = min * 0.4f;

        outerCirclePath.addCircle(center.x, center.y, outerCircleRadius, Path.Direction.CW);
        trackCirclePath.addCircle(center.x, center.y, trackRadius, Path.Direction.CW);
    }

    // Detects the touches on screen
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Handle presses on the sound button, the pause button and the play area
        if(event.getAction() == MotionEvent.ACTION_DOWN) {

           // The sound button is tested first, so a press on it never reaches the pause or
           // play-area handling. The click sound plays only when sound is on.
           if((x > soundButtonBounds.left && x < soundButtonBounds.right)
                && (y > soundButtonBounds.top && y < soundButtonBounds.bottom)) {
               if(Prefs.readBoolean(getContext(), "sound")) {
                   MainActivity.soundPlayer.seekTo(0);
                   MainActivity.soundPlayer.start();
               }
               soundPressed = true;
           }else{
               // Before play starts, presses outside the sound button do nothing on ACTION_DOWN.
               // Starting happens on release.
               if (started) {
                   if ((x > pauseButtonBounds.left && x < pauseButtonBounds.right)
                           && (y > pauseButtonBounds.top && y < pauseButtonBounds.bottom)) {
                       if (Prefs.readBoolean(getContext(), "sound")) {
                           MainActivity.soundPlayer.seekTo(0);
                           MainActivity.soundPlayer.start();
                       }
                       pausePressed = true;
                   } else {
                       if (Prefs.readBoolean(getContext(), "sound")) {
                           MainActivity.soundPlayer.seekTo(0);
                           MainActivity.soundPlayer.start();
                           PlayScreenActivity.ballChangeSound.seekTo(0);
                           PlayScreenActivity.ballChangeSound.start();
                       }
                       // Any press during play outside both buttons starts the ball moving, with
                       // click and ball-change sounds when sound is on.
                       ball.startMoving();
                   }
               }
           }
        }
        if(event.getAction() ==  MotionEvent.ACTION_UP) {

            // starts the game if not started already
            if(!started) {
                // A release that follows a sound-button press doesn't start the game, because
                // soundPressed is still set from that same gesture.
                if(!soundPressed) {
                    if (Prefs.readBoolean(getContext(), "sound")) {
                        PlayScreenActivity.backgroundMusic.setLooping(true);
                        PlayScreenActivity.backgroundMusic.start();
                    }
                    handler.postDelayed(frameUpdater, frameDelay);
                    started = true;
                }
            }

            if(pausePressed) {
                if(clickListener != null) {
                    // The frame loop stops only when a listener exists. pausePressed is cleared
                    // either way.
                    handler.removeCallbacks(frameUpdater);
                    clickListener.onAction("pause", ball);
                }
                pausePressed = false;
            }

            // Flips the stored preference. Turning sound on restarts the looping music only if
            // play has started. invalidate swaps the icon.
            if(soundPressed) {
                if(Prefs.readBoolean(getContext(), "sound")){
                    Prefs.writeBoolean(getContext(), "sound", false);
                    PlayScreenActivity.backgroundMusic.pause();
                }else {
                    Prefs.writeBoolean(getContext(), "sound", true);
                    if (started) {
                        PlayScreenActivity.backgroundMusic.setLooping(true);
                        PlayScreenActivity.backgroundMusic.start();
                    }
                }
                soundPressed = false;
                invalidate();
            }
        }

        // Always consuming the event ensures the ACTION_UP that follows an ACTION_DOWN is
        // delivered here.
        return true;
    }

    public void setBallHitListener(BallListener listener) {
        ballHitListener = listener;
    }

    public void setDownButtonVisibilty(boolean visible) {
        downButtonVisible = visible;
    }

    public void setPlayScreenViewClickInterface(PlayScreenClickListener listener) {
        clickListener = listener;
    }

    public void setScoreChangeListener(PointListener listener) {
        scoreListener = listener;
    }


}
