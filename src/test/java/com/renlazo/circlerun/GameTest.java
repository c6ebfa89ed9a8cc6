/*
 * Drives the whole app as a user would, through Screen: it launches from the launcher, taps at
 * screen coordinates, runs 16 ms frames and reads the composed screen bitmap, the open dialog,
 * Prefs and logs. Most tests start with play(), which launches and taps Play. They reach game over
 * with intoTheFirstTip(), whose second tap jumps into the first spoke's tip. Intents to other apps
 * are checked through screen.outside, and Games and InterstitialAd calls through the lines logged
 * under those tags.
 */
package com.renlazo.circlerun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.renlazo.circlerun.game.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The game's jobs, from the launcher through the home screen's play button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

	private final Screen screen = new Screen();

	/** Taps Play on the home screen and waits for the game to show. */
	private PlayScreenActivity openGame() {
		// Coordinates are on the 1080x1920 screen. The 300 ms let the game activity start and draw
		// before its view is used.
		screen.tap(540, 1250);
		screen.frames(300);
		return (PlayScreenActivity) screen.top();
	}

	private PlayScreenActivity play() {
		screen.launch();
		return openGame();
	}

	/** Starts a round and jumps at once onto the outer track, into the first spoke's tip. */
	private void intoTheFirstTip() {
		// The first tap starts the round and the second, at the same spot, jumps. Within 500 ms
		// the tip has been hit and the game-over dialog is open.
		screen.tap(540, 900);
		screen.tap(540, 900);
		screen.frames(500);
	}

	private PlayScreenActivity playIntoTheFirstTip() {
		PlayScreenActivity game = play();
		intoTheFirstTip();
		return game;
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private View dialogView() {
		return screen.dialog().getWindow().getDecorView();
	}

	private static Bitmap snapshot(View view) {
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** White pixels where the first help text is drawn. */
	private int helpTextPixels() {
		// Samples every third pixel of a 449 by 140 box, 150 columns by 47 rows, and counts those
		// that are exactly opaque white. Zero means the help text is gone.
		int white = 0;
		for (int x = 330; x < 779; x += 3)
			for (int y = 640; y < 780; y += 3)
				if (screen.screen.getPixel(x, y) == 0xFFFFFFFF)
					white++;
		return white;
	}

	private List<String> gamesLog() {
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Games"))
			calls.add(item.msg);
		return calls;
	}

	@Test
	public void tapStartsTheRoundMusicAndBall() {
		play();
		assertTrue(helpTextPixels() > 0);
		screen.tap(540, 900);
		assertTrue(PlayScreenActivity.backgroundMusic.isPlaying());
		assertTrue(PlayScreenActivity.backgroundMusic.isLooping());
		// The same tap that starts the music clears the help text. Frames drawn 100 ms later
		// differ from the copy, so the round is animating.
		assertEquals(0, helpTextPixels());
		Bitmap before = screen.screen.copy(Bitmap.Config.ARGB_8888, false);
		screen.frames(100);
		assertFalse(before.sameAs(screen.screen));
	}

	@Test
	public void passedSpokesScoreAndANewBestIsStoredAndShownOnTheNextResume() {
		PlayScreenActivity game = play();
		screen.tap(540, 900);
		screen.frames(800);
		assertEquals("01", text(game.getWindow().getDecorView(), R.id.scoreText));
		assertEquals("00", text(game.getWindow().getDecorView(), R.id.bestScoreText));
		// Waits in 100 ms steps, for at most 30 s, for the game-over dialog; by then the new best
		// must be stored.
		for (int i = 0; i < 300 && screen.dialog() == null; i++)
			screen.frames(100);
		int best = Prefs.readInt(game, "bestScore");
		assertTrue(best >= 1);
		screen.frames(300);
		// Home from the game-over screen, then Play again: the new game activity must show the
		// stored best, zero-padded.
		screen.tap(289, 1689);
		screen.tap(540, 1250);
		screen.frames(300);
		assertEquals(String.format("%02d", best), text(screen.top().getWindow().getDecorView(), R.id.bestScoreText));
	}

	@Test
	public void tapToJumpPlaysItsSound() {
		play();
		screen.tap(540, 900);
		screen.tap(540, 900);
		// The second tap is the jump, and its sound must already be playing.
		assertTrue(PlayScreenActivity.ballChangeSound.isPlaying());
	}

	@Test
	public void hittingATipBurstsThenOpensGameOver() {
		play();
		screen.tap(540, 900);
		screen.tap(540, 900);
		screen.frames(200);
		assertEquals(null, screen.dialog());
		screen.frames(300);
		assertNotNull(dialogView().findViewById(R.id.gameOverView1));
	}

	@Test
	public void soundButtonInTheGamePausesAndResumesTheMusic() {
		play();
		// During the round each tap on the sound button flips the stored flag and stops or
		// restarts the music with it.
		screen.tap(955, 1620);
		screen.tap(955, 1620);
		assertFalse(PlayScreenActivity.backgroundMusic.isPlaying());
		screen.tap(540, 900);
		screen.tap(955, 1620);
		assertFalse(Prefs.readBoolean(screen.top(), "sound"));
		assertFalse(PlayScreenActivity.backgroundMusic.isPlaying());
		screen.tap(955, 1620);
		assertTrue(Prefs.readBoolean(screen.top(), "sound"));
		assertTrue(PlayScreenActivity.backgroundMusic.isPlaying());
	}

	@Test
	public void pauseStopsFramesAndMusicUntilResume() {
		PlayScreenActivity game = play();
		screen.tap(540, 900);
		screen.tap(136, 1615);
		assertNotNull(dialogView().findViewById(R.id.gamePauseText));
		assertFalse(PlayScreenActivity.backgroundMusic.isPlaying());
		screen.frames(600); // the spokes' running animations end
		// The overlay draws its tilted home and rate buttons.
		assertEquals(0xFFEF6C00, screen.screen.getPixel(400, 1320));
		assertEquals(0xFF00897B, screen.screen.getPixel(700, 1330));
		// While paused, the game view's snapshot must not change over 200 ms, so no frames are
		// drawn. After resume it must change again.
		Bitmap paused = snapshot(game.getWindow().getDecorView());
		screen.frames(200);
		assertTrue(paused.sameAs(snapshot(game.getWindow().getDecorView())));
		dialogView().findViewById(R.id.resumeImage).performClick();
		screen.frames(200);
		assertEquals(null, screen.dialog());
		assertTrue(PlayScreenActivity.backgroundMusic.isPlaying());
		assertFalse(paused.sameAs(snapshot(game.getWindow().getDecorView())));
	}

	@Test
	public void pauseOffersLeaderboardAchievementsAndHome() {
		play();
		screen.tap(540, 900);
		screen.tap(136, 1615);
		dialogView().findViewById(R.id.btnLeaderboard).performClick();
		dialogView().findViewById(R.id.btnAchivement).performClick();
		screen.frames(16);
		// Requests leave in click order: the leaderboard with 12345, then the achievements with
		// 1249.
		assertEquals(12345, screen.outside.get(0).requestCode);
		assertEquals(1249, screen.outside.get(1).requestCode);
		dialogView().findViewById(R.id.homeButton).performClick();
		screen.frames(16);
		assertTrue(screen.top() instanceof MainActivity);
	}

	@Test
	public void gameOverShowsScoreBestAndRingWithTheBannerHidden() {
		Prefs.writeInt(RuntimeEnvironment.getApplication(), "bestScore", 5);
		PlayScreenActivity game = playIntoTheFirstTip();
		assertEquals("00", text(dialogView(), R.id.scoreText));
		// The score is 00 because the tip was hit before any point. The best is the stored 5,
		// zero-padded after a leading space.
		assertEquals(" BEST SCORE : 05", text(dialogView(), R.id.bestScoreText));
		assertEquals(0xFFFFFFFF, ((TextView) dialogView().findViewById(R.id.scoreText)).getCurrentTextColor());
		// The banner is hidden while game over is up; replay shows it again.
		assertEquals(View.INVISIBLE, game.findViewById(R.id.adView).getVisibility());
		// The ring, left of the centre.
		assertEquals(0xFFFFFFFF, screen.screen.getPixel(108, 960));
	}

	@Test
	public void replayStartsANewRoundAndClosingShowsTheBannerAndAnInterstitial() {
		PlayScreenActivity game = playIntoTheFirstTip();
		// Read before replay, because the new round replaces this ball; its sound players are
		// checked afterwards.
		Object lastBall = ReflectionHelpers.getField(game.findViewById(R.id.playScreenView1), "ball");
		int loads = ShadowLog.getLogsForTag("InterstitialAd").size();
		screen.tap(540, 242);
		// The new round's ball replaces the last one, whose sound players are freed.
		for (String sound : new String[] { "gameOverSound", "collectSound" })
			assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) ReflectionHelpers.getField(lastBall, sound)).getState());
		assertEquals(null, screen.dialog());
		assertEquals("00", text(game.getWindow().getDecorView(), R.id.scoreText));
		assertTrue(helpTextPixels() > 0);
		assertEquals(View.VISIBLE, game.findViewById(R.id.adView).getVisibility());
		List<ShadowLog.LogItem> ads = ShadowLog.getLogsForTag("InterstitialAd");
		// The counted lines come before replay, so the interstitial shown must be the first new
		// line and the next load the one right after.
		assertEquals("show interstitial_placeholder", ads.get(loads).msg);
		assertTrue(ads.get(loads + 1).msg.startsWith("loadAd"));
	}

	@Test
	public void homeOnTheLayoutAndTheDrawnButtonLeaveForTheHomeScreen() {
		playIntoTheFirstTip();
		screen.tap(289, 1689);
		assertTrue(screen.top() instanceof MainActivity);
		openGame();
		intoTheFirstTip();
		// The second round ends the same way, and the home button drawn on the game-over view
		// returns home too.
		screen.tap(430, 1260);
		assertTrue(screen.top() instanceof MainActivity);
	}

	@Test
	public void shareSendsTheStoreLink() {
		playIntoTheFirstTip();
		screen.tap(650, 1260);
		Intent sent = screen.outside.get(0).intent;
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// Only the end of the shared text is checked: the store link that follows any leading
		// message.
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)
				.endsWith("https://play.google.com/store/apps/details?id=com.renlazo.circlerun"));
	}

	@Test
	public void gameOverSignsInThenSubmitsAndUnlocksTheThresholdsReached() {
		Prefs.writeInt(RuntimeEnvironment.getApplication(), "bestScore", 55);
		screen.launch();
		// The lines from launch, sign-in included, are counted first, so only calls made at game
		// over are checked.
		int calls = gamesLog().size();
		openGame();
		intoTheFirstTip();
		List<String> atGameOver = gamesLog().subList(calls, gamesLog().size());
		// Game over submits the stored best of 55 and unlocks every score threshold up to it (10,
		// 20, 40 and 50) but not 75 or 100.
		assertTrue(atGameOver.contains("submit 55 to leaderboard_classic"));
		for (String id : new String[] { "ach_score_50", "ach_score_40", "ach_score_20", "ach_score_10" })
			assertTrue(atGameOver.contains("unlock " + id));
		assertFalse(atGameOver.contains("unlock ach_score_75"));
		assertFalse(atGameOver.contains("unlock ach_score_100"));
		// Every games-played achievement is advanced by one for this game.
		for (String id : new String[] { "ach_game_10", "ach_game_25", "ach_game_50", "ach_game_75", "ach_game_100" })
			assertTrue(atGameOver.contains("increment " + id + " by 1"));
		// Signed in now: the next game over submits at once.
		screen.tap(540, 242);
		calls = gamesLog().size();
		intoTheFirstTip();
		assertTrue(gamesLog().subList(calls, gamesLog().size()).contains("submit 55 to leaderboard_classic"));
	}

	@Test
	public void gameAndGameOverFollowTheLightTheme() {
		Prefs.writeBoolean(RuntimeEnvironment.getApplication(), "myTheme", false);
		play();
		// With the light theme the background is white where the dark theme shows 0xFF2F3D4C.
		assertEquals(0xFFFFFFFF, screen.screen.getPixel(540, 300));
		intoTheFirstTip();
		assertEquals(0xFF000000, ((TextView) dialogView().findViewById(R.id.scoreText)).getCurrentTextColor());
	}
}
