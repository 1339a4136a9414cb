/*
 * Runs the plugins off a phone: main hands this class to JUnit so Robolectric can build an
 * Activity, and run loads every plugin listed in R.xml.config, then reads lines from standard
 * input. For each line it first advances the main looper by the real time since the previous line,
 * then calls the named plugin and prints its status and message, then prints every activity the
 * call started, including the intent wrapped in a chooser. The test classes use loadPlugins and
 * call too, so they drive the plugins exactly as this loop does.
 */
package com.Selvizo.Translate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.xmlpull.v1.XmlPullParser;

/**
 * The example host: does Cordova's part for the plugins, under Robolectric. It shows one Activity
 * with a WebView, creates each plugin that res/xml/config.xml registers and hands it its host,
 * then reads calls from standard input, one a line: Service action [json args].
 * Start it with mvn -q exec:java after the build.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
	public static void main(String[] args) {
		// Android classes work only inside Robolectric's runner, so the program goes through
		// JUnit; the exit code is 0 only when run passed.
		System.exit(JUnitCore.runClasses(ExampleHost.class).wasSuccessful() ? 0 : 1);
	}

	/** Shows a WebView in the activity and creates each plugin of R.xml.config, handed its host. */
	static Map<String, Plugin> loadPlugins(final Activity activity) throws Exception {
		// A phone's player learns a source's length from the file; here every source lasts 3 s.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		WebView webView = new WebView(activity);
		activity.setContentView(webView);
		Map<String, Plugin> plugins = new HashMap<>();
		XmlResourceParser xml = activity.getResources().getXml(R.xml.config);
		// Walks every tag of the parsed XML. A plugin tag names the service under name and the
		// class to create under value, which needs a no-argument constructor; any failure there
		// aborts the whole load.
		for (int event = xml.next(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
			if (event == XmlPullParser.START_TAG && xml.getName().equals("plugin")) {
				Plugin plugin = (Plugin) Class.forName(xml.getAttributeValue(null, "value")).getDeclaredConstructor().newInstance();
				// The lambda serves as the CordovaInterface, whose one method returns the
				// activity.
				plugin.initialize(() -> activity, webView);
				// A later tag with the same name replaces the earlier plugin.
				plugins.put(xml.getAttributeValue(null, "name"), plugin);
			}
		}
		return plugins;
	}

	/** Calls a plugin as the page does, from a line "Service action [json args]". */
	static PluginResult call(Map<String, Plugin> plugins, String line) throws Exception {
		// The split keeps at most three words, so JSON holding spaces stays whole; for example
		// "Downloader nativeAction [\"use\", \"x\"]" gives service, action and args, and with no
		// third word an empty array is passed. An unknown service fails with a
		// NullPointerException, a one-word line on words[1], and the service name doubles as the
		// callback id.
		String[] words = line.trim().split("\\s+", 3);
		return plugins.get(words[0]).execute(words[1], new JSONArray(words.length > 2 ? words[2] : "[]"), words[0]);
	}

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Map<String, Plugin> plugins = loadPlugins(activity);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		long last = System.nanoTime();
		for (String line; (line = in.readLine()) != null; ) {
			if (line.isBlank()) continue;
			long now = System.nanoTime();
			// Lets the simulated main looper catch up with real time, so tasks a plugin posted
			// with a delay have run by the time the next line is answered.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
			last = now;
			try {
				PluginResult result = call(plugins, line);
				System.out.println(result == null ? "no result" : result.getStatus() + " " + result.getMessage());
			} catch (Exception e) {
				// Any exception is printed and the loop goes on with the next line.
				System.out.println("failed: " + e);
			}
			// Drains every activity started since the last drain; a chooser carries the intent it
			// offers under EXTRA_INTENT.
			for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
				System.out.println("started " + describe(intent));
				Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
				if (inner != null) System.out.println("  chooser of " + describe(inner));
			}
		}
	}

	private static String describe(Intent intent) {
		StringBuilder text = new StringBuilder(intent.toString());
		if (intent.getData() != null) text.append(" data ").append(intent.getDataString());
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) text.append("\n    ").append(key).append(" = ").append(extras.get(key));
		}
		return text.toString();
	}
}
