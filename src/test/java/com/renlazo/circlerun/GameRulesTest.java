/*
 * Checks single game rules directly, without taps: Ball and Diamond are built from the test sizes
 * and driven by calls, and idle() steps the main looper in 16 ms frames so that their animations
 * advance. The last three tests build PlayScreenActivity through Robolectric and read their
 * results from Prefs and from lines logged under the Games tag.
 */
package com.renlazo.circlerun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.widget.TextView;

import com.renlazo.circlerun.game.Ball;
import com.renlazo.circlerun.game.Diamond;
import com.renlazo.circlerun.game.Geometry;
import com.renlazo.circlerun.game.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules the game's jobs rest on, with the sizes PlayScreenView gives a 1080x1920 screen: ring
 * 432 round (540, 960), inner track 388.8, outer track 475.2.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRulesTest {

	/**
	 * The tracks are 0.9 and 1.1 times the ring: 432 × 0.9 = 388.8 and 432 × 1.1 = 475.2.
	 */
	private static final float INNER = 388.8f, OUTER = 475.2f, RING = 432f;
	private static final PointF CENTER = new PointF(540, 960);

	/**
	 * Kept for its constructor, which pauses the choreographer at 16 ms frames so that idle()
	 * drives the animations.
	 */
	private final Screen screen = new Screen();
	private final Context context = RuntimeEnvironment.getApplication();
	private final Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));

	private Ball ball() {
		return new Ball(OUTER, INNER, RING, CENTER, context);
	}

	private Diamond diamond() {
		return new Diamond(INNER, OUTER, RING, CENTER, context);
	}

	/** Runs the main looper for ms, a frame every 16 ms. */
	private static void idle(long ms) {
		// Only whole frames run, so idle(250) takes 16 steps, which is 256 ms.
		for (long t = 0; t < ms; t += 16)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	@Test
	public void everyTenthPointRaisesTheLevel() {
		Ball ball = ball();
		List<int[]> points = new ArrayList<>();
		ball.setScoreListener((score, level) -> points.add(new int[] { score, level }));
		for (int i = 0; i < 20; i++)
			ball.onDiamondDone(diamond());
		// Level is the score divided by ten, rounded down: the 9th entry has level 0, the 10th has
		// score 10 and level 1, and the 20th has level 2.
		assertEquals(0, points.get(8)[1]);
		assertEquals(10, points.get(9)[0]);
		assertEquals(1, points.get(9)[1]);
		assertEquals(2, points.get(19)[1]);
	}

	@Test
	public void spokeGapsTightenWithTheLevelAndWrapPast360() {
		// Rows are {level, least gap, gap bound}. After a spoke at 100 the new angle must lie in
		// [100 + least, 100 + bound): 140 to 159 at level 0 but 120 to 129 at level 20. Forty
		// placements per row sample that range.
		int[][] gaps = { { 0, 40, 60 }, { 5, 30, 50 }, { 10, 25, 40 }, { 15, 20, 35 }, { 20, 20, 30 } };
		for (int[] gap : gaps)
			for (int i = 0; i < 40; i++) {
				Diamond diamond = diamond();
				diamond.place(100, gap[0]);
				assertTrue(diamond.getAngle() >= 100 + gap[1] && diamond.getAngle() < 100 + gap[2]);
			}
		Diamond wrapped = diamond();
		// From 340 the level-0 gap gives 380 to 399, which must wrap to 20 to 39.
		wrapped.place(340, 0);
		assertTrue(wrapped.getAngle() >= 20 && wrapped.getAngle() < 40);
	}

	@Test
	public void aSpokeGrowsFromTheRingToItsTrackAndRetractsOncePassed() {
		Diamond diamond = diamond();
		List<Diamond> done = new ArrayList<>();
		diamond.setListener(done::add);
		// A placed spoke starts at the ring. By 250 ms it has left the ring, and by 550 ms it
		// stands at one of the two tracks.
		diamond.place(0, 0);
		int angle = diamond.getAngle();
		assertTrue(diamond.isNear(Geometry.polarPoint(RING, angle, CENTER), 1));
		idle(250);
		assertFalse(diamond.isNear(Geometry.polarPoint(RING, angle, CENTER), 1));
		idle(300);
		assertTrue(diamond.isNear(Geometry.polarPoint(INNER, angle, CENTER), 1)
				|| diamond.isNear(Geometry.polarPoint(OUTER, angle, CENTER), 1));
		// Attracting to 10 degrees past the spoke passes it: within another 550 ms the spoke has
		// retracted to the ring and reported itself done.
		diamond.attract(angle + 10);
		idle(550);
		assertTrue(diamond.isNear(Geometry.polarPoint(RING, angle, CENTER), 1));
		assertEquals(diamond, done.get(0));
	}

	/** Runs the ball from 250 degrees to about 298, past the first spoke's tip at 270 on the outer track. */
	private boolean burstsRunningPastTheFirstTip(boolean jump) {
		Ball ball = ball();
		List<Ball> bursts = new ArrayList<>();
		ball.setBurstEndListener(bursts::add);
		if (jump)
			ball.startMoving();
		// Forty update and draw pairs stand for forty frames, so the ball's roughly 48 degrees
		// come to about 1.2 degrees a frame.
		for (int i = 0; i < 40; i++) {
			ball.update(true);
			ball.draw(canvas, true, false);
		}
		return !bursts.isEmpty();
	}

	@Test
	public void aTipOnTheBallsTrackBurstsItAndAJumpToTheOtherTrackPassesIt() {
		assertFalse(burstsRunningPastTheFirstTip(false));
		assertTrue(burstsRunningPastTheFirstTip(true));
	}

	@Test
	public void aCollectibleIsPickedUpOnceOnItsTrack() {
		Diamond diamond = diamond();
		diamond.setAngle(100);
		diamond.reposition();
		int pickups = 0;
		// Forty-two probes sweep up to the item, at angles 70 to 90 on both tracks with a reach of
		// 33. Exactly one may succeed, so every probe after the first hit must return false.
		for (float radius : new float[] { INNER, OUTER })
			for (int angle = 70; angle <= 90; angle++)
				if (diamond.tryCollect(Geometry.polarPoint(radius, angle, CENTER), 33))
					pickups++;
		assertEquals(1, pickups);
		// It fades out for good: right of the spoke at 100, nothing is left to draw well before the
		// 400 ms pickup animation ends.
		idle(300);
		Bitmap drawn = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		diamond.draw(new Canvas(drawn));
		int[] right = new int[540 * 1920];
		drawn.getPixels(right, 0, 540, 540, 0, 540, 1920);
		for (int pixel : right)
			assertEquals(0, pixel);
	}

	@Test
	public void scoreHasALeadingZeroBelowTenAndTheBestIsKept() {
		PlayScreenActivity game = Robolectric.buildActivity(PlayScreenActivity.class).setup().get();
		TextView score = game.findViewById(R.id.scoreText);
		game.onPoint(7, 0);
		assertEquals("07", score.getText().toString());
		game.onPoint(12, 1);
		assertEquals("12", score.getText().toString());
		// A later, lower score leaves the stored best at 12.
		game.onPoint(3, 0);
		assertEquals(12, Prefs.readInt(game, "bestScore"));
	}

	@Test
	public void aBestOf100UnlocksEveryScoreAchievement() {
		PlayScreenActivity game = Robolectric.buildActivity(PlayScreenActivity.class).setup().get();
		game.getGameHelper().getApiClient().connect();
		idle(16);
		game.submitScoreOrSignIn(game.getResources(), 100, 100);
		// A best of 100 reaches all six thresholds, from 10 upward.
		for (String id : new String[] { "100", "75", "50", "40", "20", "10" })
			assertTrue(ShadowLog.getLogsForTag("Games").stream().anyMatch(item -> item.msg.equals("unlock ach_score_" + id)));
	}

	@Test
	public void aFailedSignInDropsTheQueuedScore() {
		PlayScreenActivity game = Robolectric.buildActivity(PlayScreenActivity.class).setup().get();
		// The score is queued before sign-in. After the reported failure no submit line may be
		// logged, even though the client then reports connected.
		game.submitScoreOrSignIn(game.getResources(), 30, 30);
		game.getGameHelper().onConnectionFailed();
		idle(16);
		assertTrue(game.getGameHelper().getApiClient().isConnected());
		assertTrue(ShadowLog.getLogsForTag("Games").stream().noneMatch(item -> item.msg.startsWith("submit")));
	}
}
