/*
 * Drives the GhostTiles activity under Robolectric and checks its content view, back-key dialog,
 * store and share intents, ad timing, lifecycle forwarding, Play Games sign-in and leaderboards.
 * Each test resets the static ad state, then calls start to launch the activity from its launcher
 * intent, optionally after adding a Google account, which the GoogleApiClient stub reads to decide
 * whether connect succeeds. run advances the main looper's clock so posted and delayed work
 * executes. Most stub behaviour is observed through logs, which reads the logged messages by tag.
 */
package com.cymetix.GhostTiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.games.Games;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GhostTilesTest {
	private ActivityController<GhostTiles> controller;
	private GhostTiles game;

	@Before
	public void freshProcess() throws Exception {
		// The ad statics outlive an activity; each test starts the way a new process does.
		GhostTiles.sIAd = null;
		GhostTiles.sBAd = null;
		// adLayer is private, so it is reached by reflection; set with a null target works only on
		// a static field, so this reset requires adLayer to stay static.
		java.lang.reflect.Field adLayer = GhostTiles.class.getDeclaredField("adLayer");
		adLayer.setAccessible(true);
		adLayer.set(null, null);
	}

	/** Starts the game from the manifest's launcher entry, with or without a Google account. */
	private void start(boolean withGoogleAccount) {
		// The account must exist before setup, because setup runs onStart, whose connect reads the
		// account list at once.
		if (withGoogleAccount) {
			shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
					.addAccount(new Account("player@example.com", "com.google"));
		}
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.cymetix.GhostTiles");
		// setup runs create, start, postCreate, resume and visible, so onStart's connect has
		// already called back when this returns. A second start in one test builds a new activity
		// without destroying the first.
		controller = Robolectric.buildActivity(GhostTiles.class, launch).setup();
		game = controller.get();
	}

	/**
	 * Runs every task due within the next millis of looper time; run(0) only drains tasks that are
	 * already due.
	 */
	private static void run(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private ViewGroup content() {
		return game.findViewById(android.R.id.content);
	}

	@Test
	public void startsFromTheLauncherWithTheGlViewAsContent() {
		start(false);
		// 3500 ms is past the ad setup, so the GL view must stay the first child even after the ad
		// overlay is added.
		run(3500);
		assertTrue(content().getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertFalse(game.isFinishing());
	}

	@Test
	public void backAsksFirstAndEndsTheGameOnlyThroughTheNativeSide() {
		start(false);
		// Only a key-up event is sent, so the dialog must open on release with no key-down before
		// it.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = latestDialog();
		assertEquals(game.getString(R.string.endgametitle), shadowOf(dialog).getTitle());
		assertEquals(game.getString(R.string.playon), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		run(100);
		assertFalse(game.isFinishing());

		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		dialog = latestDialog();
		assertEquals(game.getString(R.string.endgame), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(100);
		assertTrue(game.isFinishing());
	}

	@Test
	public void openUrlViewsTheUrl() {
		start(false);
		// The looper runs before the check, so the view intent may be started from posted work
		// rather than inside openUrl.
		assertTrue(GhostTiles.openUrl("https://example.com/help"));
		run(10);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/help", intent.getDataString());
	}

	@Test
	public void checkInstalledFindsPackagesWithALauncherActivity() {
		start(false);
		assertTrue(GhostTiles.checkInstalled("com.cymetix.GhostTiles"));
		assertFalse(GhostTiles.checkInstalled("com.example.absent"));
	}

	@Test
	public void rateAndMoreOpenTheStorePages() {
		start(false);
		// getNextStartedActivity removes the oldest recorded intent, so each assertion consumes
		// the intent from the call just before it.
		GhostTiles.doRate();
		assertEquals("http://play.google.com/store/apps/developer?id=Example+Studio",
				shadowOf(game).getNextStartedActivity().getDataString());
		GhostTiles.doMore();
		assertEquals("https://play.google.com/store/apps/details?id=com.cymetix.GhostTiles",
				shadowOf(game).getNextStartedActivity().getDataString());
	}

	@Test
	public void shareSendsACopyOfTheImageOrFallsBackToText() throws Exception {
		start(false);
		byte[] image = new byte[2500];
		Arrays.fill(image, (byte) 7);
		File shot = File.createTempFile("shot", ".png");
		Files.write(shot.toPath(), image);
		GhostTiles.doShare("ignored", shot.getPath(), "https://example.com");
		run(0);
		// The started intent is a chooser, and the share intent itself is its EXTRA_INTENT.
		Intent share = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", share.getType());
		assertEquals(game.getString(R.string.sharemsg), share.getStringExtra(Intent.EXTRA_TEXT));
		File copy = new File(game.getExternalCacheDir(), "ghosttiles.png");
		assertEquals(Uri.fromFile(copy), share.getParcelableExtra(Intent.EXTRA_STREAM));
		// 2500 bytes of 7 make the comparison meaningful: the file must be copied whole into
		// ghosttiles.png in the external cache, and the stream must point at the copy.
		assertArrayEquals(image, Files.readAllBytes(copy.toPath()));

		// A path that does not exist must fall back to a text share with no stream.
		GhostTiles.doShare("ignored", new File(shot.getParent(), "missing.png").getPath(), "");
		run(0);
		share = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void adsAreSetUpThreeSecondsAfterStartWithTheBannerHidden() {
		start(false);
		// sIAd is still null at 2900 ms and set at 3000 ms, so the setup delay is above 2900 ms
		// and at most 3000 ms.
		run(2900);
		assertNull(GhostTiles.sIAd);
		run(100);
		// The stub loads at once when asked, so the setup must create the interstitial without
		// loading it.
		assertFalse(GhostTiles.sIAd.isLoaded());
		ViewGroup overlay = (ViewGroup) content().getChildAt(1);
		assertSame(GhostTiles.sBAd, overlay.getChildAt(0));
		assertEquals(View.GONE, overlay.getVisibility());
	}

	@Test
	public void interstitialShowsOnlyAfterItLoaded() {
		start(false);
		run(3000);
		GhostTiles.showFullAd();
		run(0);
		assertTrue(logs("TAG").contains("Interstitial ad was not ready to be shown."));
		// With the stub, loadFullAd loads at once and fires onAdLoaded, so the show right after it
		// must reach the stub and log exactly once.
		GhostTiles.loadFullAd();
		GhostTiles.showFullAd();
		run(0);
		assertTrue(logs(GhostTiles.sLogTag).contains("onAdLoaded"));
		assertEquals(Arrays.asList("show ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"), logs("InterstitialAd"));
	}

	@Test
	public void bannerShowsAndHidesOnceSetUp() {
		start(false);
		GhostTiles.showBanner();
		GhostTiles.closeBanner();
		run(0);
		// Before the ad setup, both calls must do nothing, leaving the GL view as the only child.
		assertEquals(1, content().getChildCount());

		run(3000);
		View overlay = (View) GhostTiles.sBAd.getParent();
		GhostTiles.showBanner();
		run(0);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// The stub measures BANNER's 50 dp times the display density; 50 px holds at Robolectric's
		// default density of 1.
		assertEquals(50, GhostTiles.sBAd.getHeight());
		assertEquals(overlay.getHeight(), GhostTiles.sBAd.getBottom());
		assertTrue(GhostTiles.sBAd.getBackground() != null);
		GhostTiles.closeBanner();
		run(0);
		assertEquals(View.GONE, overlay.getVisibility());
	}

	@Test
	public void lifecycleReachesTheBannerAndTheAnalytics() {
		start(false);
		run(3000);
		ShadowLog.clear();
		// ShadowLog.clear drops the setup-time logs, so only these calls count. Stop is forwarded
		// to neither the banner nor the analytics, and destroy reaches only the banner.
		controller.pause().resume().pause().stop().destroy();
		assertEquals(Arrays.asList("pause", "resume", "pause", "destroy"), logs("AdView"));
		assertEquals(Arrays.asList("onPause GhostTiles", "onResume GhostTiles", "onPause GhostTiles"),
				logs("MobclickAgent"));
	}

	@Test
	public void signsInByItselfOnlyWithAGoogleAccountAndShowsNothingOnFailure() {
		start(false);
		run(10);
		assertFalse(GhostTiles.isGameSignedIn());
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(logs("cocos2dcpp").isEmpty());

		// No account gives a silent failure: no dialog and nothing under cocos2dcpp. With an
		// account, the result is reported once as true.
		start(true);
		run(10);
		assertTrue(GhostTiles.isGameSignedIn());
		assertEquals(Arrays.asList("game services result: true"), logs("cocos2dcpp"));
	}

	@Test
	public void failedSignInAsksOnceToTurnAutomaticSignInOff() {
		start(false);
		GhostTiles.gameServicesSignIn();
		run(10);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		AlertDialog dialog = latestDialog();
		assertEquals(game.getString(R.string.oops), shadowOf(dialog).getTitle());
		assertEquals(game.getString(R.string.signein_msg), shadowOf(dialog).getMessage());
		assertEquals(game.getString(R.string.shutdown), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(10);
		assertEquals(Arrays.asList("game services result: false"), logs("cocos2dcpp"));

		GhostTiles.gameServicesSignIn();
		run(10);
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		dialog = latestDialog();
		assertEquals(game.getString(R.string.no), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		run(10);
		assertFalse(dialog.isShowing());
		assertEquals(1, logs("cocos2dcpp").size());
		// The restart runs onStart's connect again, which fails without an account, yet no third
		// dialog may appear; only user-started attempts ask.
		controller.pause().stop().restart().resume();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void scoresReachTheLeaderboardOnlyWhenSignedIn() {
		start(false);
		// The Games stub keeps scores in a static map across tests, so the list of exactly 120
		// shows that the signed-out 5 was never submitted, provided no other test uses this board
		// id.
		GhostTiles.submitScore("scores-board", 5);
		run(10);
		start(true);
		GhostTiles.submitScore("scores-board", 120);
		run(10);
		assertEquals(Arrays.asList(120L), Games.Leaderboards.getLeaderboardIntent(null, "scores-board")
				.getSerializableExtra(Games.Leaderboards.EXTRA_SCORES));
	}

	@Test
	public void leaderboardsOpenWhenSignedInElseSignInStartsWherePlayServicesIs() {
		start(false);
		GhostTiles.showLeaderboards();
		run(20);
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		assertNull(ShadowDialog.getLatestDialog());

		// The availability stub only checks that this package is installed, so installing it
		// switches signed-out leaderboard calls from doing nothing to starting a sign-in.
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(game.getPackageManager()).installPackage(playServices);
		GhostTiles.showLeaderboard("open-board");
		run(20);
		assertTrue(logs("GamePlayLog").contains("beginUserInitiatedSignIn"));

		start(true);
		GhostTiles.showLeaderboards();
		run(10);
		IntentForResult opened = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(10001, opened.requestCode);
		assertEquals(Games.Leaderboards.ACTION_SHOW_ALL, opened.intent.getAction());
		GhostTiles.showLeaderboard("open-board");
		run(10);
		opened = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(10002, opened.requestCode);
		assertEquals("open-board", opened.intent.getStringExtra(Games.Leaderboards.EXTRA_ID));
	}
}
