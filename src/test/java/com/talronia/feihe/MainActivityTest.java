/*
 * Launches the game screen under Robolectric and checks what the player sees and hears, plus each
 * static entry point the native game calls: music and effects, exit, ads, analytics, Facebook
 * sharing and the key hash. Each test starts from launch(), which records every MediaPlayer and
 * runs the activity up to resumed. close() tears the activity down and resets the static state
 * shared by MuAuPlayer, MainActivity and Session. Work the code posts to the main looper, such as
 * ad loads, dialogs and upload answers, only happens when a test calls idle(). Private state is
 * read through reflection (soundPool()), the Tracker log (logged()) and shadows.
 */
package com.talronia.feihe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.ads.AdView;
import com.wg.sound.MUAU;
import com.wg.sound.MuAuPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** The game screen as the launcher starts it, and the calls the native game makes into it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The screenshot file the share flow reads; close() deletes it so one test's copy cannot
	 * satisfy the next test's "no screenshot" case.
	 */
	private static final File SHARE_PNG = new File("/data/data/com.talronia.feihe/files/share.png");

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	/** Every MediaPlayer made, the newest last: the host plays the device's part. */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void launch() {
		// Every data source is given a 1000 ms duration and no preparation delay, so any track the
		// game opens can be prepared and played at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Appending in creation order is what lets last() mean the newest player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// setup() drives the activity through create, start, post-create, resume and visible, the
		// same path a launcher start takes.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Runs the ad loads posted during start, whose onAdLoaded events the first test looks for
		// in the log.
		idle();
	}

	/**
	 * The static fields below outlive the activity, so each one goes back to the value a fresh
	 * launch expects.
	 */
	@After
	public void close() {
		// Destroying the activity releases its players and sound pool before the next test
		// launches another.
		controller.pause().stop().destroy();
		MuAuPlayer.isOpen = true;
		MuAuPlayer.lastId = 0;
		MainActivity.image = null;
		Session.setActiveSession(null);
		SHARE_PNG.delete();
	}

	@Test
	public void startShowsGameBannerAndPlaysUiMusic() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(View.VISIBLE, banner().getVisibility());
		// View 123 is the close button over the banner; closeButtonHidesBannerUntilAFreshOneLoads
		// clicks it.
		assertEquals(View.VISIBLE, activity.findViewById(123).getVisibility());
		assertTrue(logged("category=banner, action=onAdLoaded"));
		assertTrue(logged("category=interstitialad, action=onAdLoaded"));
		assertPlaying(R.raw.music4ui);
	}

	@Test
	public void musicSwitchesOnlyForAnotherTrackAndStops() {
		// Id 1 selects music4game; the same id again must reuse the playing player, and after
		// mupStop a new player is built.
		MuAuPlayer.mupStart(1);
		MediaPlayer game = assertPlaying(R.raw.music4game);
		MuAuPlayer.mupStart(1);
		assertSame(game, last());
		MuAuPlayer.mupStop();
		assertFalse(game.isPlaying());
		MuAuPlayer.mupStart(1);
		assertNotSame(game, assertPlaying(R.raw.music4game));
	}

	/**
	 * The recording subclass replaces ShadowSoundPool for this test only, so shadowOf(soundPool())
	 * returns it and the cast below holds.
	 */
	@Test
	@Config(shadows = StreamRecordingSoundPool.class)
	public void effectsPlayTheirSoundAtTheMusicVolumeAndStopTheirStreams() throws Exception {
		AudioManager am = (AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE);
		// The expected left volume is the music stream's current volume over its maximum; with a
		// maximum of 15, 3 gives 0.2.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		ShadowSoundPool pool = shadowOf(soundPool());
		MuAuPlayer.aupStart(MUAU.AU_3, false);
		// The true flag makes AU_10 (p2b0) loop with count Integer.MAX_VALUE, while AU_3 (defen)
		// plays once with loop 0.
		MuAuPlayer.aupStart(MUAU.AU_10, true);
		ShadowSoundPool.Playback defen = pool.getResourcePlaybacks(R.raw.defen).get(0);
		assertEquals(3f / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), defen.leftVolume, 0.001f);
		assertEquals(0, defen.loop);
		assertEquals(Integer.MAX_VALUE, pool.getResourcePlaybacks(R.raw.p2b0).get(0).loop);
		// The host's play always answers stream 1, while defen's sound id is 4.
		StreamRecordingSoundPool streams = (StreamRecordingSoundPool) pool;
		// Stopping one effect pauses its stream rather than stopping it.
		MuAuPlayer.aupStop(MUAU.AU_3);
		assertEquals(Arrays.asList(1), streams.paused);
		// Two stop calls, one for each effect started above, both on stream 1.
		MuAuPlayer.aupStopAll();
		assertEquals(Arrays.asList(1, 1), streams.stopped);
		controller.pause();
		assertTrue(streams.released);
	}

	@Test
	public void soundSwitchSilencesThenResumesTheLastTrack() throws Exception {
		MuAuPlayer.mupStart(1);
		MediaPlayer game = last();
		ShadowSoundPool pool = shadowOf(soundPool());
		// While sound is off, mupStart(0) makes no player and the effect makes no playback;
		// turning it back on resumes track 1, the last one asked for before the switch, not 0.
		MuAuPlayer.makeSound(false);
		assertFalse(game.isPlaying());
		MuAuPlayer.mupStart(0);
		MuAuPlayer.aupStart(MUAU.AU_0, false);
		assertSame(game, last());
		assertTrue(pool.getResourcePlaybacks(R.raw.butn).isEmpty());
		MuAuPlayer.makeSound(true);
		assertPlaying(R.raw.music4game);
		// The pool is made again when sound comes back on.
		assertNotNull(soundPool());
	}

	@Test
	public void pauseUnloadsSoundAndResumeBringsBackTheLastTrack() throws Exception {
		MuAuPlayer.mupStart(1);
		MediaPlayer game = last();
		// Pausing releases the player (END state), drops the pool and marks the sound unloaded;
		// resuming builds a new player for the remembered track.
		controller.pause();
		assertFalse(game.isPlaying());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(game).getState());
		assertNull(soundPool());
		assertEquals(MUAU.DIS, MuAuPlayer.muauStatus);
		controller.resume();
		assertNotSame(game, assertPlaying(R.raw.music4game));
		assertEquals(MUAU.LOAD, MuAuPlayer.muauStatus);
	}

	@Test
	public void exitAsksAndOnlyYesFinishes() {
		// The dialog is posted to the main thread, so nothing shows until idle().
		MainActivity.exitGame();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("exit", shadowOf(dialog).getTitle());
		assertEquals("Are you sure exit walking bird?", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(activity.isFinishing());
		MainActivity.exitGame();
		idle();
		// The click goes to the dialog fetched after the first call.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backKeyShowsTheExitDialog() {
		activity.onBackPressed();
		idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void closeButtonHidesBannerUntilAFreshOneLoads() throws Exception {
		View close = activity.findViewById(123);
		close.performClick();
		idle();
		assertEquals(View.INVISIBLE, close.getVisibility());
		assertEquals(View.INVISIBLE, banner().getVisibility());
		// The minute's wait ends early when its thread is interrupted.
		ShadowLog.clear();
		Thread wait = null;
		long end = System.currentTimeMillis() + 5000;
		// The waiting thread may not have started yet, so all threads are polled for up to 5
		// seconds for a stack frame inside a MainActivity inner class; if none is found, wait
		// stays null and the test fails at interrupt().
		while (wait == null && System.currentTimeMillis() < end) {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				for (StackTraceElement e : t.getStackTrace()) {
					if (e.getClassName().startsWith(MainActivity.class.getName() + "$")) {
						wait = t;
					}
				}
			}
		}
		wait.interrupt();
		// join() waits until the thread has posted its work; idle() then runs it, showing the
		// close button again and loading a fresh banner.
		wait.join();
		idle();
		assertEquals(View.VISIBLE, close.getVisibility());
		assertEquals(View.VISIBLE, banner().getVisibility());
		assertTrue(logged("category=banner, action=onAdLoaded"));
	}

	@Test
	public void everyFifthShowAdShowsAnInterstitial() {
		// Only every fifth call shows an ad, so four calls leave no dialog.
		for (int i = 0; i < 4; i++) {
			MainActivity.showAD();
		}
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		MainActivity.showAD();
		idle();
		AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ad.isShowing());
		assertTrue(logged("category=interstitialad, action=onAdOpened"));
		ad.dismiss();
		idle();
		assertTrue(logged("category=interstitialad, action=onAdClosed"));
		// The shown ad is used up: the next fifth call loads another and shows it when it loads.
		for (int i = 0; i < 5; i++) {
			MainActivity.showAD();
		}
		idle();
		assertNotSame(ad, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void analyticsSendsTheEvent() {
		activity.analytics("game", "over", "level 2", 7);
		// The hit's fields appear in the order they were set, which is why one substring can match
		// all four.
		assertTrue(logged("category=game, action=over, label=level 2, value=7"));
	}

	@Test
	public void shareOpensFacebookWithTheScreenshotAndGetsItsResult() throws Exception {
		// A package named com.facebook.katana is what makes the share dialog presentable.
		installFacebook();
		SHARE_PNG.getParentFile().mkdirs();
		// The path is relative to the working directory, normally the module folder; any PNG will
		// do as a screenshot.
		Files.copy(new File("src/main/res/drawable/close.png").toPath(), SHARE_PNG.toPath());
		MainActivity.initLoginFacebook();
		idle();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.facebook.katana", share.getPackage());
		assertEquals(1, share.getParcelableArrayListExtra("photos").size());
		// The result goes back through onActivityResult to the tracked dialog call, which logs
		// "Success!" under the tag "Activity".
		shadowOf(activity).receiveResult(share, Activity.RESULT_OK, new Intent());
		assertEquals("Success!", ShadowLog.getLogsForTag("Activity").get(0).msg);
	}

	@Test
	public void shareNeedsTheScreenshotAndTheFacebookApp() {
		// With the app present but no screenshot, the share fails before any activity starts.
		installFacebook();
		MainActivity.initLoginFacebook();
		idle();
		assertEquals("Share Fail!", ShadowToast.getTextOfLatestToast());
		shadowOf(activity.getPackageManager()).removePackage("com.facebook.katana");
		MainActivity.initLoginFacebook();
		idle();
		assertEquals("Facebook app is not installed", ShadowToast.getTextOfLatestToast());
		// Neither attempt started an activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void uploadNeedsASessionAndAsksForThePublishPermission() {
		MainActivity.image = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		// Without an active session sharePhoto does nothing visible.
		activity.sharePhoto();
		idle();
		assertEquals(0, ShadowToast.shownToastCount());
		Session session = new Session(SessionState.OPENED);
		Session.setActiveSession(session);
		activity.sharePhoto();
		// The publish permission is asked for synchronously, before idle(); the upload's answer
		// arrives only on the main looper.
		assertTrue(session.getPermissions().contains("publish_actions"));
		idle();
		assertEquals("Share Success!", ShadowToast.getTextOfLatestToast());
		assertEquals("success", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The first upload has answered, so a second goes out; without a photo it fails.
		MainActivity.image = null;
		activity.sharePhoto();
		idle();
		assertEquals("error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void keyHashShowsEachCertificateDigestOrError() throws Exception {
		PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
		byte[] certificate = { 1, 2, 3, 4 };
		// A single 4-byte certificate gives a known SHA-1 of 20 bytes, which is 28 Base64
		// characters.
		info.signatures = new Signature[] { new Signature(certificate) };
		shadowOf(activity.getPackageManager()).installPackage(info);
		MainActivity.getKeyHash(activity);
		byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(certificate);
		// DEFAULT adds a trailing newline and NO_WRAP does not, so both toasts are checked.
		assertTrue(ShadowToast.showedToast(Base64.encodeToString(sha1, Base64.DEFAULT)));
		assertTrue(ShadowToast.showedToast(Base64.encodeToString(sha1, Base64.NO_WRAP)));
		shadowOf(activity.getPackageManager()).removePackage(activity.getPackageName());
		MainActivity.getKeyHash(activity);
		// Once the package is removed, the lookup fails and the toast reads "error".
		assertEquals("error", ShadowToast.getTextOfLatestToast());
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private MediaPlayer last() {
		// Throws IndexOutOfBoundsException if no player has been made yet.
		return players.get(players.size() - 1);
	}

	private MediaPlayer assertPlaying(int track) {
		MediaPlayer player = last();
		// The result is returned so callers can compare player identity after checking the track,
		// playing state and looping.
		assertEquals(track, shadowOf(player).getSourceResId());
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		return player;
	}

	private static SoundPool soundPool() throws Exception {
		// MuAuPlayer keeps its pool in the private static field aup, read here by reflection; it
		// is null while sound is unloaded.
		Field aup = MuAuPlayer.class.getDeclaredField("aup");
		aup.setAccessible(true);
		return (SoundPool) aup.get(null);
	}

	private AdView banner() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Returns the first AdView among the content's direct children, or null if there is none.
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof AdView) {
				return (AdView) content.getChildAt(i);
			}
		}
		return null;
	}

	private static boolean logged(String event) {
		// Every tracker hit is written to the log under the tag "Tracker", so a substring match on
		// the message finds an event.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
			if (item.msg.contains(event)) {
				return true;
			}
		}
		return false;
	}

	/** Records the streams that the sound effects pause and stop, and the pool's release. */
	@Implements(SoundPool.class)
	public static class StreamRecordingSoundPool extends ShadowSoundPool {
		final List<Integer> paused = new ArrayList<Integer>();
		final List<Integer> stopped = new ArrayList<Integer>();
		boolean released;

		@Implementation
		protected void pause(int streamID) {
			// None of these calls super, so only the recorded stream ids and the released flag
			// show what the game asked for.
			paused.add(streamID);
		}

		@Implementation
		protected void stop(int streamID) {
			stopped.add(streamID);
		}

		@Implementation
		protected void release() {
			released = true;
		}
	}

	private void installFacebook() {
		// A bare PackageInfo carrying only the name is enough for the package lookup to succeed.
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		shadowOf(activity.getPackageManager()).installPackage(facebook);
	}
}
