/*
 * Drives the home screen through Screen taps. For sign-in it uses a MainActivity built directly
 * with homeNotSignedIn(), so that requests can be made before the client connects. Flags and the
 * stored best are written to Prefs before launch to set the state the home screen reads. Results
 * are read back from icons, screen pixels, Prefs, toasts, logs and the intents Screen keeps in
 * outside. Each screen.launch() puts a new MainActivity on the stack, so the rate-prompt tests
 * count launches that way.
 */
package com.renlazo.circlerun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.renlazo.circlerun.game.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The home screen's jobs, run from the launcher on a 1080x1920 screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {

	private final Screen screen = new Screen();

	private int icon(int id) {
		// Compares resource ids rather than pixels: the shadow records which drawable resource the
		// icon was made from.
		return shadowOf(((ImageView) screen.top().findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void startShowsTheRingButtonsAndIconsOfTheDefaultFlags() {
		screen.launch();
		assertTrue(screen.top() instanceof MainActivity);
		assertNotNull(screen.top().findViewById(R.id.homeScreenView1));
		assertNotNull(screen.top().findViewById(R.id.adView));
		// Both flags default to on: the dark theme and sound.
		assertEquals(R.drawable.dark_theme_icon, icon(R.id.themeImage));
		assertEquals(R.drawable.sound_on_icon, icon(R.id.soundImage));
		// The dark theme paints the ad strip and the background behind the ring the same
		// 0xFF2F3D4C.
		assertEquals(0xFF2F3D4C, ((ColorDrawable) screen.top().findViewById(R.id.adLinearLayout).getBackground()).getColor());
		assertEquals(0xFF2F3D4C, screen.screen.getPixel(540, 300));
		// The play button has dropped onto the bottom of the ring.
		assertEquals(0xFF2E7D32, screen.screen.getPixel(540, 1257));
	}

	@Test
	public void storedFlagsOffShowTheLightThemeAndSoundOff() {
		Prefs.writeBoolean(RuntimeEnvironment.getApplication(), "myTheme", false);
		Prefs.writeBoolean(RuntimeEnvironment.getApplication(), "sound", false);
		screen.launch();
		assertEquals(R.drawable.light_theme_icon, icon(R.id.themeImage));
		assertEquals(R.drawable.sound_off_icon, icon(R.id.soundImage));
		assertEquals(0xFFFFFFFF, ((ColorDrawable) screen.top().findViewById(R.id.adLinearLayout).getBackground()).getColor());
		assertEquals(0xFFFFFFFF, screen.screen.getPixel(540, 300));
	}

	@Test
	public void playClicksAndOpensTheGame() {
		screen.launch();
		screen.tap(540, 1250);
		assertTrue(MainActivity.soundPlayer.isPlaying());
		assertTrue(screen.top() instanceof PlayScreenActivity);
	}

	@Test
	public void themeButtonFlipsTheFlagIconAndHomeScreen() {
		screen.launch();
		// Each tap on the theme button flips the stored flag, the icon and the background, so two
		// taps return to the dark default.
		screen.tap(148, 100);
		assertFalse(Prefs.readBoolean(screen.top(), "myTheme"));
		assertEquals(R.drawable.light_theme_icon, icon(R.id.themeImage));
		assertEquals(0xFFFFFFFF, screen.screen.getPixel(540, 300));
		screen.tap(148, 100);
		assertTrue(Prefs.readBoolean(screen.top(), "myTheme"));
		assertEquals(R.drawable.dark_theme_icon, icon(R.id.themeImage));
		assertEquals(0xFF2F3D4C, screen.screen.getPixel(540, 300));
	}

	@Test
	public void soundButtonFlipsTheFlagAndClicksOnlyWhenTurningOff() {
		screen.launch();
		screen.tap(932, 100);
		assertFalse(Prefs.readBoolean(screen.top(), "sound"));
		assertEquals(R.drawable.sound_off_icon, icon(R.id.soundImage));
		// Turning sound off plays the click. After 1100 ms, past the 1000 ms duration that
		// Screen's media info gives each player, turning sound back on plays none.
		assertTrue(MainActivity.soundPlayer.isPlaying());
		screen.frames(1100);
		screen.tap(932, 100);
		assertTrue(Prefs.readBoolean(screen.top(), "sound"));
		assertEquals(R.drawable.sound_on_icon, icon(R.id.soundImage));
		assertFalse(MainActivity.soundPlayer.isPlaying());
	}

	/** The home screen up with its sign-in not yet done. */
	private static MainActivity homeNotSignedIn() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		// Must come between create and start: GameHelper reads the flag in onStart, so setting it
		// later would not stop the connect.
		controller.get().getGameHelper().setConnectOnStart(false);
		return controller.start().resume().visible().get();
	}

	@Test
	public void leaderboardOpensOnceSignInSucceeds() {
		MainActivity home = homeNotSignedIn();
		home.onLeaderboard(null);
		// Nothing opens at the call. After one 16 ms frame the leaderboard intent is there, with
		// the leaderboard id and request code 12345.
		assertEquals(null, shadowOf(home).getNextStartedActivityForResult());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		IntentForResult sent = shadowOf(home).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD", sent.intent.getAction());
		assertEquals("leaderboard_classic", sent.intent.getStringExtra("leaderboardId"));
		assertEquals(12345, sent.requestCode);
	}

	@Test
	public void achievementsButtonOpensTheAchievementsScreen() {
		screen.launch();
		screen.tap(756, 1213);
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", screen.outside.get(0).intent.getAction());
		assertEquals(1249, screen.outside.get(0).requestCode);
	}

	@Test
	public void signInAtStartSubmitsTheStoredBestScore() {
		Prefs.writeInt(RuntimeEnvironment.getApplication(), "bestScore", 7);
		screen.launch();
		// Entry 1, the second Games line of the launch, must be the submit of the stored 7.
		assertEquals("submit 7 to leaderboard_classic", ShadowLog.getLogsForTag("Games").get(1).msg);
	}

	@Test
	public void failedSignInToastsAndDropsTheQueuedRequest() {
		MainActivity home = homeNotSignedIn();
		home.onAchivements(null);
		// The failure is reported by hand while the achievements request waits. It must toast and,
		// a frame later, still have started nothing.
		home.getGameHelper().onConnectionFailed();
		assertEquals("Unable to Connect to Play Services!", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		assertEquals(null, shadowOf(home).getNextStartedActivityForResult());
	}

	@Test
	public void backAsksAndOnlyConfirmingFinishesTheHomeScreen() {
		screen.launch();
		screen.back();
		assertTrue(screen.top() instanceof ExitActivity);
		// Declining finishes only ExitActivity, without RESULT_EXIT, and the home screen comes
		// back unfinished.
		screen.top().findViewById(R.id.exitNo).performClick();
		screen.frames(16);
		assertTrue(screen.top() instanceof MainActivity);
		assertFalse(screen.top().isFinishing());
		screen.back();
		// Confirming returns RESULT_EXIT to the home screen through Screen's result delivery. The
		// home screen then finishes, emptying the stack.
		screen.top().findViewById(R.id.exitYes).performClick();
		screen.frames(16);
		assertTrue(screen.finished());
	}

	@Test
	public void moreGamesAndRateOpenTheStore() {
		screen.launch();
		screen.tap(198, 1642);
		screen.tap(955, 1642);
		// The two taps open a store search by publisher and then the app's details page, in that
		// order.
		assertEquals("market://search?q=pub:Northwind+Games", screen.outside.get(0).intent.getDataString());
		assertEquals("market://details?id=com.renlazo.circlerun", screen.outside.get(1).intent.getDataString());
	}

	@Test
	public void ratePromptFromTheSecondLaunchUntilRatedOrDeclined() {
		screen.launch();
		// No prompt on the first launch; from the second launch on it shows until it is answered.
		assertEquals(null, screen.dialog());
		screen.launch();
		assertNotNull(screen.dialog());
		screen.tap(540, 1228); // Remind me later
		assertEquals(null, screen.dialog());
		screen.launch();
		screen.tap(540, 1085); // No, thanks
		// After No, thanks, the prompt stays away on later launches.
		screen.launch();
		assertEquals(null, screen.dialog());
	}

	@Test
	public void rateInThePromptOpensTheStorePageNeverToAskAgain() {
		screen.launch();
		screen.launch();
		screen.tap(540, 940); // Rate Circle Run
		// Rating opens the same details page as the home screen's rate button and stops the prompt
		// for good.
		assertEquals("market://details?id=com.renlazo.circlerun", screen.outside.get(0).intent.getDataString());
		screen.launch();
		assertEquals(null, screen.dialog());
	}
}
