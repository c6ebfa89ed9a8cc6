/*
 * Runs one game screen around PlayScreenView, which reports points through onPoint, game end
 * through onBall and pause through onAction. onPoint keeps the best score in Prefs. onBall hides
 * the banner and opens a full-screen game-over dialog that submits the best score, and dismissing
 * that dialog restores the banner and may show an interstitial ad. Play Games work either happens
 * at once or is parked in static fields while connect() runs, then finished in onSignInSucceeded.
 * The static music players are recreated in onCreate and released in finish.
 */
package com.renlazo.circlerun;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlazo.circlerun.basegame.BaseGameActivity;
import com.renlazo.circlerun.callbacks.BallListener;
import com.renlazo.circlerun.callbacks.PointListener;
import com.renlazo.circlerun.game.Ball;
import com.renlazo.circlerun.game.Prefs;
import com.renlazo.circlerun.views.GameOverView;
import com.renlazo.circlerun.views.PauseScreenView;
import com.renlazo.circlerun.views.PlayScreenView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class PlayScreenActivity extends BaseGameActivity implements BallListener, PointListener, PlayScreenView.PlayScreenClickListener {
	private PlayScreenView playScreen;
	private TextView scoreText;
	private TextView bestScoreText;
	/**
	 * Recreated in onCreate and released in finish. Both dialogs pause it.
	 */
	public static MediaPlayer backgroundMusic;
	/**
	 * Created and released together with backgroundMusic.
	 */
	public static MediaPlayer ballChangeSound;
	private AdView bannerAd;
	/**
	 * Replaced by a new instance after each shown ad.
	 */
	private InterstitialAd interstitialAd;
	/**
	 * Last score from onPoint, shown in the game-over dialog.
	 */
	private int currentScore;
	private boolean pendingLeaderboard = false;
	private boolean pendingAchievement = false;

	/**
	 * Best score parked until sign-in succeeds.
	 */
	public static int submitScore = 0;
	/**
	 * Score that unlockScoreAchievementsByMax compares with its thresholds. It is set before every
	 * unlock pass.
	 */
	public static int maxScore = 0;
	/**
	 * Static, so a parked submission survives until onSignInSucceeded or onSignInFailed clears it.
	 */
	private static boolean pendingScoreSubmit = false;

	/**
	 * Builds the game-over dialog. The leaderboard submission happens before the dialog is shown.
	 */
	private void showGameOverDialog(Ball ball) {

		int bestScore = Prefs.readInt(getApplicationContext(), "bestScore");

		// The stored best score is passed both as the leaderboard score and as the achievement
		// maximum. Score achievements therefore follow the all-time best, not this round. Example:
		// best 45 and round 12 unlock the 40, 20 and 10 thresholds.
		submitScoreOrSignIn(getResources(), bestScore, bestScore);
		// Translucent full-screen theme, laid over the play screen.
		Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.game_over_screen);
		dialog.show();
		backgroundMusic.pause();
		// Not cancelable, so Back cannot close it. Only the buttons dismiss it.
		dialog.setCancelable(false);

		((ImageView) dialog.findViewById(R.id.btnAchivement)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayScreenActivity.this.onAchivements(null);
			}
		});
		((ImageView) dialog.findViewById(R.id.btnLeaderboard)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayScreenActivity.this.onLeaderboard(null);
			}
		});

		((ImageView) dialog.findViewById(R.id.homeButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Prefs.readBoolean(PlayScreenActivity.this.getApplicationContext(), "sound")) {
					MainActivity.soundPlayer.seekTo(0);
					MainActivity.soundPlayer.start();
				}
				dialog.dismiss();
				// Home resets the board and finishes, and finish() releases both music players.
				PlayScreenActivity.this.playScreen.reset();
				PlayScreenActivity.this.finish();
			}
		});
		((ImageView) dialog.findViewById(R.id.replayImage)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Prefs.readBoolean(PlayScreenActivity.this.getApplicationContext(), "sound")) {
					MainActivity.soundPlayer.seekTo(0);
					MainActivity.soundPlayer.start();
				}
				dialog.dismiss();
				// Replay only resets the board. Dismissing also triggers the dismiss listener,
				// which may show an interstitial ad.
				PlayScreenActivity.this.playScreen.reset();
			}
		});
		TextView scoreTextDailog = (TextView) dialog.findViewById(R.id.scoreText);
		TextView bestScoreTextDailog = (TextView) dialog.findViewById(R.id.bestScoreText);
		TextView scoreTextDailog1 = (TextView) dialog.findViewById(R.id.scoreText1);
		if (Prefs.readBoolean(getApplicationContext(), "myTheme")) {
			scoreTextDailog.setTextColor(Color.WHITE);
			bestScoreTextDailog.setTextColor(Color.WHITE);
			scoreTextDailog1.setTextColor(Color.WHITE);
		} else {
			scoreTextDailog.setTextColor(Color.BLACK);
			bestScoreTextDailog.setTextColor(Color.BLACK);
			scoreTextDailog1.setTextColor(Color.BLACK);
		}
		// Pads single digits: 7 is shown as "07", 12 as "12".
		if (this.currentScore < 10)
			scoreTextDailog.setText("0" + this.currentScore);
		else {
			scoreTextDailog.setText(String.valueOf(this.currentScore));
		}
		if (bestScore < 10)
			bestScoreTextDailog.setText(" BEST SCORE : 0" + bestScore);
		else {
			bestScoreTextDailog.setText(" BEST SCORE : " + bestScore);
		}

		GameOverView gameOverView = (GameOverView) dialog.findViewById(R.id.gameOverView1);
		gameOverView.setBall(ball);
		gameOverView.setGameOverClickInterface(new GameOverView.ButtonClickListener() {
			@Override
			public void onButtonClick(String action) {
				if (Prefs.readBoolean(PlayScreenActivity.this.getApplicationContext(), "sound")) {
					MainActivity.soundPlayer.seekTo(0);
					MainActivity.soundPlayer.start();
				}

				// Matches GameOverView's action strings. Home dismisses first, so the dismiss
				// listener still runs before finish().
				if (action == "home") {
					dialog.dismiss();
					PlayScreenActivity.this.finish();
				} else if (action == "share") {
					PlayScreenActivity.this.shareGame();
				}
			}
		});
		// Runs for every dismissal, whether from replay, either home button or any other path.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				// This undoes the INVISIBLE set in onBall.
				PlayScreenActivity.this.bannerAd.setVisibility(View.VISIBLE);
				PlayScreenActivity.this.playScreen.setDownButtonVisibilty(true);
				PlayScreenActivity.this.playScreen.invalidate();
				PlayScreenActivity.this.showInterstitialAd();
			}
		});
	}

	/**
	 * Pause dialog, with no dismiss listener, so the banner stays visible. Resume dismisses and
	 * calls playScreen.start().
	 */
	private void showPauseDialog(Ball ball) {
		Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.pause_screen);
		dialog.show();
		backgroundMusic.pause();

		TextView pauseTextView = (TextView) dialog.findViewById(R.id.gamePauseText);
		if (Prefs.readBoolean(getApplicationContext(), "myTheme"))
			pauseTextView.setTextColor(Color.WHITE);
		else {
			pauseTextView.setTextColor(Color.BLACK);
		}
		PauseScreenView pauseScreenView = (PauseScreenView) dialog.findViewById(R.id.pauseScreenView1);
		// Registers an empty listener that overrides nothing.
		pauseScreenView.setClickOnPauseViewInterface(new PauseScreenView.PauseClickListener() {
		});
		pauseScreenView.setBall(ball);
		dialog.setCancelable(false);

		((ImageView) dialog.findViewById(R.id.homeButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Prefs.readBoolean(PlayScreenActivity.this.getApplicationContext(), "sound")) {
					MainActivity.soundPlayer.seekTo(0);
					MainActivity.soundPlayer.start();
				}
				dialog.dismiss();
				PlayScreenActivity.this.playScreen.reset();
				PlayScreenActivity.this.finish();
			}
		});
		((ImageView) dialog.findViewById(R.id.resumeImage)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Prefs.readBoolean(PlayScreenActivity.this.getApplicationContext(), "sound")) {
					MainActivity.soundPlayer.seekTo(0);
					MainActivity.soundPlayer.start();
				}
				dialog.dismiss();
				PlayScreenActivity.this.playScreen.start();
			}
		});
		((ImageView) dialog.findViewById(R.id.btnAchivement)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayScreenActivity.this.onAchivements(null);
			}
		});
		((ImageView) dialog.findViewById(R.id.btnLeaderboard)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayScreenActivity.this.onLeaderboard(null);
			}
		});
	}

	/**
	 * Creates a new ad object on each call. The request includes a test device id.
	 */
	private void loadInterstitialAd() {
		this.interstitialAd = new InterstitialAd(this);
		this.interstitialAd.setAdUnitId(getString(R.string.ADMOB_INTERSTITIAL_ID));
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
		this.interstitialAd.loadAd(adRequest);
		this.interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}
		});
	}

	/**
	 * Sends a plain-text store link for this package to whatever app handles ACTION_SEND.
	 */
	private void shareGame() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(
				Intent.EXTRA_TEXT,
				"Check out this cool Game at: https://play.google.com/store/apps/details?id="
						+ getClass().getPackage().getName());
		intent.setType("text/plain");
		startActivity(intent);
	}

	/**
	 * Each call counts one game for every game-count achievement.
	 */
	private void unlockGameAchievements() {

		Games.Achievements.increment(getApiClient(), getString(R.string.ACH_GAME_10), 1);
		Games.Achievements.increment(getApiClient(), getString(R.string.ACH_GAME_25), 1);
		Games.Achievements.increment(getApiClient(), getString(R.string.ACH_GAME_50), 1);
		Games.Achievements.increment(getApiClient(), getString(R.string.ACH_GAME_75), 1);
		Games.Achievements.increment(getApiClient(), getString(R.string.ACH_GAME_100), 1);

	}

	/**
	 * Each threshold is checked on its own, with no else. Example: maxScore 60 unlocks 50, 40, 20
	 * and 10, but not 75 or 100.
	 */
	private void unlockScoreAchievementsByMax() {
		Log.d("max value -- ", " " + maxScore);
		if (maxScore >= 100) {

			Log.d("max value -- ", " " + maxScore + " 500");
			Games.Achievements.unlock(getApiClient(), getString(R.string.ACH_SCORE_100_ID));
		}
		if (maxScore >= 75) {

			Games.Achievements.unlock(getApiClient(), getString(R.string.ACH_SCORE_75_ID));
			Log.d("max value -- ", " " + maxScore + " 400");
		}
		if (maxScore >= 50) {

			Games.Achievements.unlock(getApiClient(), getString(R.string.ACH_SCORE_50_ID));
			Log.d("max value -- ", " " + maxScore + " 200");
		}
		if (maxScore >= 40) {

			Games.Achievements.unlock(getApiClient(), getString(R.string.ACH_SCORE_40_ID));
			Log.d("max value -- ", " " + maxScore + " 100");
		}
		if (maxScore >= 20) {

			Games.Achievements.unlock(getApiClient(), getString(R.string.ACH_SCORE_20_ID));
			Log.d("max value -- ", " " + maxScore + " 50");
		}
		if (maxScore >= 10) {

			Games.Achievements.unlock(getApiClient(), getString(R.string.ACH_SCORE_10_ID));
			Log.d("max value -- ", " " + maxScore + " 50");
		}

	}

	@Override
	public void onPoint(int score, int level) {
		if (score > Prefs.readInt(getApplicationContext(), "bestScore"))
			Prefs.writeInt(getApplicationContext(), "bestScore", score);
		// Same zero padding as the dialog: 5 is shown as "05".
		if (score < 10)
			this.scoreText.setText("0" + score);
		else {
			this.scoreText.setText(String.valueOf(score));
		}
		this.currentScore = score;
	}

	/**
	 * Acts only when the client exists and is connected. Otherwise the score is dropped and nothing
	 * is queued.
	 */
	public void submitScoreToBoard(Resources resources, int bestScore) {

		GoogleApiClient gclient = getApiClient();
		Log.d("submit fomr play ", "score sumit form play " + gclient.isConnected());
		if (gclient != null && gclient.isConnected()) {
			Games.Leaderboards.submitScore(gclient,
					resources.getString(R.string.lEADERBOARD_CLASSIC_ID),
					bestScore);
			Log.d("score submit succesfll ", "submit success" + bestScore);
		}
	}

	/**
	 * Does nothing unless a client exists and isSignInEnabled() is true. When the client is not
	 * connected, the scores are stored in the static fields and connect() is called;
	 * onSignInSucceeded submits them later. Otherwise the achievements and the leaderboard are handled immediately.
	 */
	public void submitScoreOrSignIn(Resources resources, int bestScore, int max) {

		// Nothing happens, and nothing is parked, unless the client exists and sign-in is enabled.
		if (getApiClient() != null && isSignInEnabled()) {
			if (!getApiClient().isConnected()) {
				// Remember the scores and submit them once the connection succeeds.
				Log.d("is submin on ", "is submint trur " + bestScore + " " + max);
				// The scores go into static fields, because onSignInSucceeded reads them after
				// connect() completes.
				PlayScreenActivity.pendingScoreSubmit = true;
				submitScore = bestScore;
				maxScore = max;
				getApiClient().connect();
			} else {
				Log.d("is submin  ", "unlock");
				// Set before the unlock pass, which reads the static field rather than a
				// parameter.
				maxScore = max;
				unlockScoreAchievementsByMax();
				submitScoreToBoard(resources, bestScore);
				unlockGameAchievements();
			}
		}
	}

	@Override
	public void onBall(Ball ball) {
		// The banner and the down button stay hidden until the game-over dialog is dismissed.
		this.playScreen.setDownButtonVisibilty(false);
		this.bannerAd.setVisibility(View.INVISIBLE);
		showGameOverDialog(ball);
	}

	@Override
	public void onAction(String what, Ball ball) {
		if (what == "pause")
			showPauseDialog(ball);
	}

	@Override
	public void finish() {
		super.finish();
		backgroundMusic.release();
		ballChangeSound.release();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onSignInFailed() {
		Toast.makeText(this, "Unable to Connect to Play Services!", Toast.LENGTH_LONG).show();
		pendingScoreSubmit = false;
		pendingLeaderboard = false;
		pendingAchievement = false;
	}

	@Override
	public void onSignInSucceeded() {
		Games.setViewForPopups(getApiClient(), getWindow().getDecorView().findViewById(
				android.R.id.content));

		Log.d("on signin succe", "" + getApiClient().isConnected());
		if (pendingScoreSubmit && getApiClient().isConnected()) {

			pendingScoreSubmit = false;
			submitScoreToBoard(getResources(), submitScore);
			// Uses maxScore as stored by submitScoreOrSignIn when the sign-in began.
			unlockScoreAchievementsByMax();

			unlockGameAchievements();

		}

		if ((pendingLeaderboard) && (getApiClient().isConnected())) {
			startActivityForResult(
					Games.Leaderboards
							.getLeaderboardIntent(getApiClient(), getString(R.string.lEADERBOARD_CLASSIC_ID)),
					12345);
		}

		if (pendingAchievement && getApiClient().isConnected()) {
			startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), 1249);
		}

		// Cleared whether or not the client connected, so each parked request acts at most once.
		pendingScoreSubmit = false;
		pendingLeaderboard = false;
		pendingAchievement = false;
	}

	/**
	 * If no ad has finished loading, nothing is shown and no new load starts. The earlier load
	 * keeps going.
	 */
	public void showInterstitialAd() {
		// Show the loaded ad, then start loading the next one.
		if (this.interstitialAd.isLoaded()) {
			this.interstitialAd.show();
			loadInterstitialAd();
		}
	}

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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_screen);
		// Connecting on start is turned off, so this screen connects only when submitScoreOrSignIn
		// or the leaderboard and achievement buttons ask for it.
		getGameHelper().setConnectOnStart(false);
		loadInterstitialAd();

		// An activity recreated without finish() leaves its players here; they are released first.
		if (backgroundMusic != null)
			backgroundMusic.release();
		if (ballChangeSound != null)
			ballChangeSound.release();
		backgroundMusic = MediaPlayer.create(getApplicationContext(),
				R.raw.background_sound);
		// Background music plays at 20% volume on both channels.
		backgroundMusic.setVolume(0.2F, 0.2F);
		ballChangeSound = MediaPlayer.create(getApplicationContext(),
				R.raw.ball_change_path_sound);
		this.scoreText = ((TextView) findViewById(R.id.scoreText));
		this.bestScoreText = ((TextView) findViewById(R.id.bestScoreText));
		this.playScreen = ((PlayScreenView) findViewById(R.id.playScreenView1));
		// The activity serves as the view's ball, score and click listener.
		this.playScreen.setBallHitListener(this);
		this.playScreen.setScoreChangeListener(this);
		this.playScreen.setPlayScreenViewClickInterface(this);
		this.bannerAd = ((AdView) findViewById(R.id.adView));
		this.bannerAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();

		this.bannerAd.loadAd(adRequest);
	}

	public void onLeaderboard(View view) {
		Log.d("inside leaderboard", "inside leaderboard" + getApiClient().isConnected());
		if (!getApiClient().isConnected()) {
			Log.d("not connected reconnect", "not connected reconnect");
			beginUserInitiatedSignIn();
			this.pendingLeaderboard = true;
		} else if (getApiClient().isConnected())
			startActivityForResult(
					Games.Leaderboards
							.getLeaderboardIntent(getApiClient(), getString(R.string.lEADERBOARD_CLASSIC_ID)),
					12345);
	}

	@Override
	protected void onResume() {
		super.onResume();
		int bestScore = Prefs.readInt(getApplicationContext(),
				"bestScore");
		if (bestScore < 10)
			this.bestScoreText.setText("0" + bestScore);
		else
			this.bestScoreText.setText(String.valueOf(bestScore));
	}
}
