/*
 * Tests the plugins that answer in one call: sharing, locale, device id, updater, app check,
 * rotation and download. Each test loads them into a fresh Robolectric activity through
 * ExampleHost.loadPlugins and calls them with command lines through ExampleHost.call. answer joins
 * status and message as the host prints them. chosen takes the next started activity, checks that
 * it is a chooser and returns the intent inside it. Started activities, installed packages and the
 * requested orientation are read back through Robolectric's shadows of the activity the plugins
 * were given.
 */
package com.Selvizo.Translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The plugins that answer at once, each called as the example host calls it. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
	private Activity activity;
	private Map<String, Plugin> plugins;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		plugins = ExampleHost.loadPlugins(activity);
	}

	private String answer(String line) throws Exception {
		PluginResult result = ExampleHost.call(plugins, line);
		return result.getStatus() + " " + result.getMessage();
	}

	private Intent chosen() {
		// Fails with a NullPointerException if the plugin started nothing.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void sharesByEmailOrSmsAndRefusesOtherWays() throws Exception {
		// Email goes out as a chooser of a message/rfc822 intent with subject and text, SMS as a
		// chooser with data sms: and the text as sms_body, and any other kind answers ERROR.
		assertEquals("OK Yay, Success!!!", answer("QuinnDroidMobileDeviceEmailPlugin nativeAction [\"eml\"]"));
		Intent email = chosen();
		assertEquals("message/rfc822", email.getType());
		assertEquals("Check out Lingomate - Voice & Text Translation app", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith("Check it out @ http://lingomate.example"));

		assertEquals("OK Yay, Success!!!", answer("QuinnDroidMobileDeviceEmailPlugin nativeAction [\"sms\"]"));
		Intent sms = chosen();
		assertEquals("sms:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("Check out Lingomate"));

		assertEquals("ERROR Oops, Error :(", answer("QuinnDroidMobileDeviceEmailPlugin nativeAction [\"fax\"]"));
	}

	@Test
	public void answersTheDeviceLanguage() throws Exception {
		// Locale.setDefault is process-wide, so each locale test sets the default it needs.
		Locale.setDefault(Locale.GERMANY);
		assertEquals("OK de_DE", answer("QuinnDroidMobileDeviceLocalePlugin nativeAction [\"GET_DEVICE_LANGUAGE_CODE\"]"));
	}

	@Test
	public void namesLanguagesInTheDeviceLanguageAndTheirOwn() throws Exception {
		Locale.setDefault(Locale.US);
		// Each code is named in the default locale and in its own language, with :: between the
		// parts and && between entries; the code comes back as given (el_el), and a bare language
		// gives names without a country.
		assertEquals("OK de_DE::German (Germany)::Deutsch (Deutschland)&&el_el::Greek (Greece)::Ελληνικά (Ελλάδα)",
				answer("QuinnDroidMobileDeviceLocalePlugin nativeAction [\"allLangs\",\"de_DE\",\"el_el\"]"));
		assertEquals("OK de::German::Deutsch", answer("QuinnDroidMobileDeviceLocalePlugin nativeAction [\"allLangs\",\"de\"]"));
	}

	@Test
	public void answersTheSameDeviceIdWithTheAppVersion() throws Exception {
		String first = answer("QuinnDroidMobileDeviceUdidPlugin nativeAction [\"success\"]");
		// 64 hex digits, a SHA-256 as the OpenUDID stub formats it, then the app version; a second
		// call must give the same id, because the open id is kept in shared preferences.
		assertTrue(first, first.matches("OK [0-9a-f]{64},1\\.0"));
		assertEquals(first, answer("QuinnDroidMobileDeviceUdidPlugin nativeAction [\"success\"]"));
	}

	@Test
	public void opensTheUpdatePage() throws Exception {
		assertEquals("OK Yay, Success!!!", answer("QuinnDroidMobileDeviceUpdaterPlugin nativeAction [\"success\"]"));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.lingomate.example", browser.getDataString());
	}

	@Test
	public void checksWhetherTheFacebookAppIsInstalled() throws Exception {
		// With no args after the action an empty array is sent; the answer turns to OK once a
		// package named com.facebook.katana is installed in the shadow package manager.
		assertEquals("ERROR no", answer("QuinnDroidAppChecking nativeAction"));
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		facebook.applicationInfo = new ApplicationInfo();
		facebook.applicationInfo.packageName = facebook.packageName;
		shadowOf(activity.getPackageManager()).installPackage(facebook);
		assertEquals("OK ok", answer("QuinnDroidAppChecking nativeAction"));
	}

	@Test
	public void locksReportsAndFreesTheOrientation() throws Exception {
		// Angle 0 locks portrait and 180 reverse portrait, as testAction reports; freeAction hands
		// the orientation back to the full sensor.
		answer("ForceDroidRotationSelvizoSencha1X lockAction [\"0\"]");
		assertEquals("OK orient=" + ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, answer("ForceDroidRotationSelvizoSencha1X testAction"));
		answer("ForceDroidRotationSelvizoSencha1X lockAction [\"180\"]");
		assertEquals("OK orient=" + ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, answer("ForceDroidRotationSelvizoSencha1X testAction"));
		assertEquals("OK Yay, Success!!!", answer("ForceDroidRotationSelvizoSencha1X freeAction [\"success\"]"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());
	}

	@Test
	public void downloadsTheWholeBodyOrFails() throws Exception {
		byte[] body = "first line\nsecond café\n".getBytes(StandardCharsets.UTF_8);
		// Port 0 lets the system pick a free port, read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/words", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			// The "é" comes in two parts, so it falls across two reads.
			exchange.getResponseBody().write(body, 0, body.length - 2);
			exchange.getResponseBody().flush();
			try {
				// The pause makes the first part likely to arrive alone, so a read ends inside the
				// é.
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			exchange.getResponseBody().write(body, body.length - 2, 2);
			exchange.close();
		});
		server.start();
		String address = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			assertEquals("OK first line\nsecond café\n", answer("Downloader nativeAction [\"use\",\"" + address + "/words\"]"));
			// The server answers 404 for a path with no context, and the plugin is expected to
			// answer ERROR with the exception it got.
			assertTrue(answer("Downloader nativeAction [\"use\",\"" + address + "/missing\"]").startsWith("ERROR java.io.FileNotFoundException"));
		} finally {
			// stop(0) ends the server without waiting for open exchanges.
			server.stop(0);
		}
	}
}
