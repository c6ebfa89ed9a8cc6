/*
 * Home screen of the game. It wires the HomeScreenView actions (play, leaderboard, achievements),
 * toggles the theme and sound settings kept in Prefs, loads a banner ad and runs the rate prompt.
 * Back goes through ExitActivity for confirmation. Leaderboard and achievement requests open at
 * once when the Play Games client is connected. Otherwise they start a sign-in and set a pending
 * flag, which onSignInSucceeded consumes and onSignInFailed clears. The static click player is
 * created in onCreate, released in onDestroy, and also played by PlayScreenActivity.
 */
package com.renlazo.circlerun;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.renlazo.circlerun.basegame.BaseGameActivity;
import com.renlazo.circlerun.game.Prefs;
import com.renlazo.circlerun.views.HomeScreenView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class MainActivity extends BaseGameActivity

{

	private HomeScreenView homeScreen;

	/**
	 * Set to the base activity's client on each successful sign-in.
	 */
	private static GoogleApiClient gamesClient;

	private ImageView themeButton;
	private ImageView soundButton;

	/**
	 * Shared click sound, also started by PlayScreenActivity's buttons. It is valid only between
	 * this activity's onCreate and onDestroy.
	 */
	public static MediaPlayer soundPlayer;
	public static int tapLimit = 0;
	public static int tapCount = 0;
	/**
	 * Set when the leaderboard was requested while disconnected, so it can be opened after sign-in
	 * completes.
	 */
	private boolean pendingLeaderboard = false;
	private boolean pendingAchievement = false;
	private static boolean pendingAchievementUnlock = false;

	/**
	 * Looks views up by id, so it must run after setContentView.
	 */
	private void setupViews() {
		this.homeScreen = (HomeScreenView) findViewById(R.id.homeScreenView1);
		this.homeScreen.setAction(new HomeScreenView.ButtonClickListener() {

			@Override
			public void onButtonClick(String action) {
				// Every action plays the click first when sound is on. seekTo(0) rewinds so rapid
				// taps replay from the start.
				if (Prefs.readBoolean(MainActivity.this.getApplicationContext(), "sound")) {
					MainActivity.soundPlayer.seekTo(0);
					MainActivity.soundPlayer.start();
				}
				// Matches the action strings passed by HomeScreenView. Any other action only plays
				// the click.
				if (action == "play") {
					Intent intent = new Intent(MainActivity.this, PlayScreenActivity.class);
					MainActivity.this.startActivity(intent);
				} else if (action == "leaderBoard") {
					MainActivity.this.onLeaderboard(null);
				} else if (action == "achivement") {
					MainActivity.this.onAchivements(null);
				}
			}
		});
		this.themeButton = ((ImageView) findViewById(R.id.themeImage));
		this.soundButton = ((ImageView) findViewById(R.id.soundImage));

		this.themeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips "myTheme". The icon is set to the theme now in effect, and invalidate()
				// redraws the home screen with it.
				if (Prefs.readBoolean(MainActivity.this.getApplicationContext(), "myTheme")) {
					if (Prefs.readBoolean(MainActivity.this.getApplicationContext(), "sound")) {
						MainActivity.soundPlayer.seekTo(0);
						MainActivity.soundPlayer.start();
					}
					Prefs.writeBoolean(MainActivity.this.getApplicationContext(), "myTheme", false);
					MainActivity.this.themeButton.setImageResource(R.drawable.light_theme_icon);
				} else {
					if (Prefs.readBoolean(MainActivity.this.getApplicationContext(), "sound")) {
						MainActivity.soundPlayer.seekTo(0);
						MainActivity.soundPlayer.start();
					}
					Prefs.writeBoolean(MainActivity.this.getApplicationContext(), "myTheme", true);
					MainActivity.this.themeButton.setImageResource(R.drawable.dark_theme_icon);
				}

				MainActivity.this.homeScreen.invalidate();
			}
		});
		this.soundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click plays only when sound was on, that is, when turning it off. Turning
				// sound on is silent.
				if (Prefs.readBoolean(MainActivity.this.getApplicationContext(), "sound")) {
					MainActivity.soundPlayer.seekTo(0);
					MainActivity.soundPlayer.start();
					Prefs.writeBoolean(MainActivity.this.getApplicationContext(), "sound", false);
					MainActivity.this.soundButton.setImageResource(R.drawable.sound_off_icon);
				} else {
					Prefs.writeBoolean(MainActivity.this.getApplicationContext(), "sound", true);
					MainActivity.this.soundButton.setImageResource(R.drawable.sound_on_icon);
				}

				MainActivity.this.homeScreen.invalidate();
			}
		});
	}

	/**
	 * Adds one played game to each of the five game-count achievements per call.
	 */
	private void unlockGameAchievements() {

		Games.Achievements.increment(getApiClient(), getString(R.string.ACH_GAME_10), 1);
		Games.Achievements.increment(getApiClient(), getString(R.string.ACH_GAME_25), 1);
		Games.Achievements.increment(getApiClient(), getString(R.string.ACH_GAME_50), 1);
		Games.Achievements.increment(getApiClient(), getString(R.string.ACH_GAME_75), 1);
		Games.Achievements.increment(getApiClient(), getString(R.string.ACH_GAME_100), 1);

	}

	@Override
	public void onSignInFailed() {
		Toast.makeText(this, "Unable to Connect to Play Services!", Toast.LENGTH_LONG).show();
		pendingAchievementUnlock = false;
		pendingLeaderboard = false;
		pendingAchievement = false;
	}

	@Override
	public void onSignInSucceeded() {
		// Anchors Play Games pop-ups on the activity's content view.
		Games.setViewForPopups(getApiClient(), getWindow().getDecorView().findViewById(
				android.R.id.content));
		gamesClient = getApiClient();
		Log.d("on signin succe", "" + getApiClient().isConnected());
		// The stored best score is submitted on every successful sign-in, but only while the
		// client is connected.
		if ((getApiClient().isConnected())) {
			int bestScore = Prefs.readInt(getApplicationContext(),
					"bestScore");
			Games.Leaderboards.submitScore(getApiClient(), getResources().getString(
					R.string.lEADERBOARD_CLASSIC_ID), bestScore);

			// Cleared before the unlock runs, so each pending unlock is sent once.
			if (pendingAchievementUnlock) {
				pendingAchievementUnlock = false;
				unlockGameAchievements();
			}
		}
		// Open whatever the user asked for before sign-in was needed.
		if ((pendingLeaderboard) && (getApiClient().isConnected()))
			startActivityForResult(
					Games.Leaderboards
							.getLeaderboardIntent(getApiClient(), getString(R.string.lEADERBOARD_CLASSIC_ID)),
					12345);
		if (pendingAchievement && getApiClient().isConnected()) {
			startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), 1249);
		}

		// Cleared whether or not the client connected, so a request made before this sign-in acts
		// at most once.
		pendingAchievementUnlock = false;
		pendingLeaderboard = false;
		pendingAchievement = false;
	}

	/**
	 * When disconnected, the pending flag is set after sign-in begins. onSignInSucceeded then
	 * opens the achievements screen with request code 1249.
	 */
	public void onAchivements(View view) {
		Log.d("inside achivemtn", "inside achivment " + getApiClient().isConnected());
		if (!getApiClient().isConnected()) {
			Log.d("not connected reconnect", "not connected reconnect");
			beginUserInitiatedSignIn();
			this.pendingAchievement = true;
		} else if (getApiClient().isConnected()) {
			startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), 1249);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if ((requestCode == ExitActivity.REQUEST_CODE)
				&& (resultCode == ExitActivity.RESULT_EXIT))
			finish();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, ExitActivity.class);
		startActivityForResult(intent, ExitActivity.REQUEST_CODE);
	}

	public void onClickMore(View view) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://search?q=pub:Northwind+Games")));
	}

	/**
	 * Opens the store page directly, without the launch-count logic of AppRater.
	 */
	public void onClickRate(View view) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://details?id=" + getClass().getPackage()
						.getName())));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// setupViews runs before the sound player exists. The listeners only touch soundPlayer on
		// later clicks.
		setupViews();

		View v = findViewById(R.id.adLinearLayout);
		// The ad strip background follows the theme.
		int color = Prefs.readBoolean(this, "myTheme") ? 0xFF2F3D4C
				: Color.WHITE;
		v.setBackgroundColor(color);
		soundPlayer = MediaPlayer.create(getApplicationContext(),
				R.raw.click_sound);

		AdView adView = (AdView) findViewById(R.id.adView);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();

		adView.loadAd(adRequest);

		// Runs on each onCreate. A recreated activity therefore also counts as a launch.
		AppRater.maybeShowRatePrompt(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player PlayScreenActivity also uses.
		soundPlayer.release();
	}

	public void onLeaderboard(View view) {
		// When disconnected, sign-in starts and the flag makes onSignInSucceeded open the
		// leaderboard with request code 12345.
		Log.d("inside leaderboard", "inside leaderboard" + getApiClient().isConnected());

		if (!getApiClient().isConnected()) {
			Log.d("not connected reconnect", "not connected reconnect");
			beginUserInitiatedSignIn();
			this.pendingLeaderboard = true;
		} else if (getApiClient().isConnected()) {
			startActivityForResult(
					Games.Leaderboards
							.getLeaderboardIntent(getApiClient(), getString(R.string.lEADERBOARD_CLASSIC_ID)),
					12345);
		}
	}

	@Override
	protected void onResume() {
		// Icons are refreshed from Prefs on each return to the foreground, so they match the
		// stored settings.
		super.onResume();
		if (Prefs.readBoolean(
				MainActivity.this.getApplicationContext(),
				"sound"))
			this.soundButton.setImageResource(R.drawable.sound_on_icon);
		else {
			this.soundButton.setImageResource(R.drawable.sound_off_icon);
		}
		if (Prefs.readBoolean(getApplicationContext(),
				"myTheme"))
			this.themeButton.setImageResource(R.drawable.dark_theme_icon);
		else
			this.themeButton.setImageResource(R.drawable.light_theme_icon);
	}
}
