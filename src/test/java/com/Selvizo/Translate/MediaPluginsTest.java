/*
 * Tests the two plugins whose answers change over time: dictation, backed by the SpeechKit stub,
 * and playback, backed by Robolectric's ShadowMediaPlayer. Command lines go through
 * ExampleHost.call, and each test advances the main looper between calls. setUp sets the sentence
 * the stub recognizer hears through the speechkit.speech property and captures the shadow of each
 * new MediaPlayer, so a test can check the player's last state. The expected answers follow the
 * stubs' timing: recording begins on the first looper pass, auto-detected recording stops after 1
 * s, results come 0.5 s later, and every media source lasts 3 s.
 */
package com.Selvizo.Translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.Map;

import org.apache.cordova.api.Plugin;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Dictation and playback, driven as the example host drives them, with the main looper run between calls. */
@RunWith(RobolectricTestRunner.class)
public class MediaPluginsTest {
	/**
	 * Each ends in a space, so a test only appends the action or the JSON args.
	 */
	private static final String DICTATION = "QuinnSelvizoTranslateSenchaAppNuancePlugin nativeAction ";
	private static final String AUDIO = "QuinnDroidMobileDeviceAudioPlugin ";
	private Map<String, Plugin> plugins;
	private ShadowLooper looper;
	/**
	 * Shadow of the most recently created MediaPlayer, set by the create listener.
	 */
	private ShadowMediaPlayer player;

	@Before
	public void setUp() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		plugins = ExampleHost.loadPlugins(activity);
		looper = shadowOf(Looper.getMainLooper());
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
			// As on a phone, preparing a player whose source could not be set fails.
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			player = shadow;
		});
		// tearDown clears the property, so other test classes do not hear this sentence.
		System.setProperty("speechkit.speech", "where is the station");
	}

	@After
	public void tearDown() {
		System.clearProperty("speechkit.speech");
	}

	private String answer(String line) throws Exception {
		return ExampleHost.call(plugins, line).getMessage();
	}

	@Test
	public void dictationPassesThroughTheRecordingStatesToTheSentence() throws Exception {
		// Starting answers an id of eight digits and .nsk; polling with the id alone reports its
		// state.
		String id = answer(DICTATION + "[\"start\",\"zh_CN\",\"1\"]");
		assertTrue(id, id.matches("\\d{8}\\.nsk"));
		// The state is (wait) before the looper runs the start task, (null) while recording,
		// (void) after the automatic stop at 1 s with results pending, and the sentence 0.5 s
		// later.
		assertEquals("(wait)", answer(DICTATION + "[\"" + id + "\"]"));
		looper.idle();
		assertEquals("(null)", answer(DICTATION + "[\"" + id + "\"]"));
		looper.idleFor(Duration.ofSeconds(1));
		assertEquals("(void)", answer(DICTATION + "[\"" + id + "\"]"));
		looper.idleFor(Duration.ofSeconds(1));
		assertEquals("where is the station", answer(DICTATION + "[\"" + id + "\"]"));
		// The requested zh_CN is expected to be logged under TigerASR as the choice cn_MA.
		assertTrue(ShadowLog.getLogsForTag("TigerASR").stream().anyMatch(log -> log.msg.equals("Ultimate language choice: cn_MA")));
	}

	@Test
	public void cancelledDictationStopsRecordingAndGivesTheSentence() throws Exception {
		// Detection 0 never stops by itself, so the state is still (null) after 5 s.
		String id = answer(DICTATION + "[\"start\",\"en_US\",\"0\"]");
		looper.idleFor(Duration.ofSeconds(5));
		assertEquals("(null)", answer(DICTATION + "[\"" + id + "\"]"));
		assertEquals("cancelled!", answer(DICTATION + "[\"cancel\",\"" + id + "\"]"));
		// The watcher thread reads the instance file every half second.
		for (int i = 0; i < 50 && answer(DICTATION + "[\"" + id + "\"]").equals("(KILL)"); i++) {
			// While the state reads (KILL), each sleep gives that thread real time to call
			// stopRecording, and each idle runs the stop it posted; 50 rounds allow about 5 s.
			Thread.sleep(100);
			looper.idle();
		}
		// The results come 0.5 s after recording stops.
		looper.idleFor(Duration.ofSeconds(1));
		assertEquals("where is the station", answer(DICTATION + "[\"" + id + "\"]"));
	}

	@Test
	public void aSecondDictationLeavesTheFirstItsOwnSentence() throws Exception {
		// The first stops by itself; the second, started while the first records, keeps recording,
		// so each id must keep its own state.
		String first = answer(DICTATION + "[\"start\",\"en_US\",\"1\"]");
		looper.idle();
		String second = answer(DICTATION + "[\"start\",\"en_US\",\"0\"]");
		looper.idleFor(Duration.ofSeconds(2));
		assertEquals("where is the station", answer(DICTATION + "[\"" + first + "\"]"));
		assertEquals("(null)", answer(DICTATION + "[\"" + second + "\"]"));
		// Cancels the open-ended second recording.
		answer(DICTATION + "[\"cancel\",\"" + second + "\"]");
	}

	@Test
	public void playbackStatusGoesFromPreparingToPlayingToDone() throws Exception {
		// Playback ids end in .vap; the status is expected to be 2 before the looper runs, 1 once
		// the prepared player plays, and 0 after the 3 s that loadPlugins gives every source.
		String id = answer(AUDIO + "nativeAction [\"file:///sdcard/hello.mp3\"]");
		assertTrue(id, id.matches("\\d{8}\\.vap"));
		assertEquals("2", answer(AUDIO + "statusAction [\"" + id + "\"]"));
		looper.idle();
		assertEquals("1", answer(AUDIO + "statusAction [\"" + id + "\"]"));
		looper.idleFor(Duration.ofSeconds(3));
		assertEquals("0", answer(AUDIO + "statusAction [\"" + id + "\"]"));
		// The finished player is expected to be released, which leaves its shadow in END.
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	@Test
	public void playbackOfAnUnreachableUriFails() throws Exception {
		String uri = "http://127.0.0.1:1/hello.mp3";
		// Makes setting this URI as the data source throw IOException, so the plugin answers its
		// error at once and its player still ends released.
		ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(uri)), new IOException("unreachable"));
		assertEquals("Something really bad happened!", answer(AUDIO + "nativeAction [\"" + uri + "\"]"));
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	@Test
	public void cancelMarksAPlayingSessionDone() throws Exception {
		String id = answer(AUDIO + "nativeAction [\"file:///sdcard/hello.mp3\"]");
		looper.idle();
		assertEquals("1", answer(AUDIO + "statusAction [\"" + id + "\"]"));
		// Cancelling during playback must answer at once, turn the status to 0 and release the
		// player.
		assertEquals("Cancel op has completed!", answer(AUDIO + "cancelAction [\"" + id + "\"]"));
		assertEquals("0", answer(AUDIO + "statusAction [\"" + id + "\"]"));
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}
}
