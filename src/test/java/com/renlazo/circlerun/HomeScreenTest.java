package com.renlazo.circlerun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.renlazo.circlerun.game.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The home screen's jobs, run from the launcher on a 1080x1920 screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {

	private final Screen screen = new Screen();

	private int icon(int id) {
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
		screen.tap(148, 100);
		assertFalse(Prefs.readBoolean(screen.top(), "myTheme"));
		assertEquals(R.drawable.light_theme_icon, icon(R.id.themeImage));
		assertEquals(0xFFFFFFFF, screen.screen.getPixel(540, 300));
		screen.tap(148, 100);
		assertTrue(Prefs.readBoolean(screen.top(), "myTheme"));
		assertEquals(R.drawable.dark_theme_icon, icon(R.id.themeImage));
		assertEquals(0xFF2F3D4C, screen.screen.getPixel(540, 300));
	}
}
