/*
 * Robolectric tests that drive the app end to end. launch() starts the manifest's launcher
 * activity and then the MainActivity it opens, and each test works one feature through shadows of
 * its views, menu, popup and started intents. AdRequest.fill and StartAppSDK.fill decide whether
 * ads load, and noFill resets both before every test. Preferences are committed before the launch
 * or resume that should read them. HTTP features run against a local HttpServer made for that
 * test.
 */
package com.garnolia.bindoo;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static org.robolectric.shadows.ShadowToast.shownToastCount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * The app's default preferences. Tests write keys with commit(), which stores them at once, so
	 * the activity started next reads the new value.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/** Starts the manifest's launcher activity as Android's launcher does, then the MainActivity that it starts. */
	static ActivityController<MainActivity> launch() throws Exception {
		// The class is taken from the manifest's launch intent, not named here, so the test starts
		// whatever activity the manifest marks as launcher.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.garnolia.bindoo");
		Activity start = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		// The launcher activity must finish after starting MainActivity, or it would stay open
		// beneath it.
		assertTrue(start.isFinishing());
		// MainActivity is built from the exact intent the launcher started, extras included, as it
		// would be on a device.
		return Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup();
	}

	/**
	 * The fill flags are static and outlive a test, so each test starts with neither ad service
	 * filling.
	 */
	@Before
	public void noFill() {
		AdRequest.fill = false;
		StartAppSDK.fill = false;
	}

	/**
	 * Imitates a page asking for a new window. onCreateWindow gets a message carrying a
	 * WebViewTransport, and the app must put its popup web view into it, which assertSame checks.
	 */
	private static void openPopup(MainActivity a) {
		WebView.WebViewTransport transport = a.webview.new WebViewTransport();
		shadowOf(a.webview).getWebChromeClient().onCreateWindow(a.webview, false, true, Message.obtain(new Handler(), 0, transport));
		assertSame(a.webViewPopup, transport.getWebView());
	}

	private static boolean popupShowing() {
		// Reads the most recently created PopupWindow in the application.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing();
	}

	private static View firstAd(Activity a) {
		// The first child of ad_layout is whichever ad view the activity currently shows there:
		// the house banner, an AdView or a StartApp Banner.
		return ((ViewGroup) a.findViewById(R.id.ad_layout)).getChildAt(0);
	}

	private static boolean isFullscreen(Activity a) {
		// FLAG_FULLSCREEN is one bit among the window's flags, so it is tested with a mask.
		return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	/** A local HTTP server that answers body followed by the request's own body. */
	private static HttpServer serve(String body) throws Exception {
		// Port 0 lets the system pick a free port, and address() reads it back.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Echoing the request body lets a POST test see exactly what was sent. For example,
			// body "hello " with a request body "a=1&b=x+y" answers "hello a=1&b=x+y".
			byte[] answer = (body + new String(exchange.getRequestBody().readAllBytes(), UTF_8)).getBytes(UTF_8);
			// The exact length is declared, so the client reads a fixed-length body and the
			// exchange can close right after.
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		return server;
	}

	private static String address(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/**
	 * The start intent must load the site's app page. After a later page is pushed to history,
	 * recreate() must bring back that page, not the start page.
	 */
	@Test
	public void startShowsTheSiteUnderTheToolbarAndRestoresState() throws Exception {
		ActivityController<MainActivity> main = launch();
		assertNotNull(((Toolbar) main.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_home));
		assertEquals("https://m.badoo.com/app/", shadowOf(main.get().webview).getLastLoadedUrl());
		shadowOf(main.get().webview).pushEntryToHistory("https://m.badoo.com/matches");
		assertEquals("https://m.badoo.com/matches", shadowOf(main.recreate().get().webview).getLastLoadedUrl());
	}

	/**
	 * The menu items are clicked in turn on one activity. Home loads the bare site root, refresh
	 * counts one reload, settings starts SettingsActivity and exit finishes.
	 */
	@Test
	public void menuLoadsReloadsOpensSettingsAndExits() throws Exception {
		MainActivity a = launch().get();
		ShadowWebView web = shadowOf(a.webview);
		shadowOf(a).clickMenuItem(R.id.action_matches);
		assertEquals("https://m.badoo.com/matches", web.getLastLoadedUrl());
		shadowOf(a).clickMenuItem(R.id.action_home);
		assertEquals("https://m.badoo.com", web.getLastLoadedUrl());
		shadowOf(a).clickMenuItem(R.id.action_refresh);
		assertEquals(1, web.getReloadInvocations());
		shadowOf(a).clickMenuItem(R.id.action_settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		shadowOf(a).clickMenuItem(R.id.action_exit);
		assertTrue(a.isFinishing());
	}

	/**
	 * First, back with the popup open must only close it. Then, for each ad service in turn, back
	 * must show that service's interstitial, here a toast, and finish.
	 */
	@Test
	public void backClosesThePopupElseShowsAnInterstitialAndFinishes() throws Exception {
		MainActivity a = launch().get();
		openPopup(a);
		a.onBackPressed();
		assertFalse(popupShowing() || a.isFinishing());
		for (boolean adMob : new boolean[] {true, false}) {
			AdRequest.fill = adMob;
			StartAppSDK.fill = !adMob;
			a = launch().get();
			// Runs posted work such as the StartApp load, so an interstitial is ready before back
			// is pressed.
			idleMainLooper();
			// Toasts may already have appeared during launch, so the count is a baseline and
			// exactly one more is required.
			int shown = shownToastCount();
			a.onBackPressed();
			assertEquals(shown + 1, shownToastCount());
			assertTrue(a.isFinishing());
		}
	}

	/**
	 * Each web view's chrome client drives its own bar: 100 must hide it, and a lower value must
	 * show it with that value. 100 comes first so the test sees the change in both directions.
	 */
	@Test
	public void progressBarsShowBelowAHundredAndHideAtAHundred() throws Exception {
		MainActivity a = launch().get();
		for (WebView web : new WebView[] {a.webview, a.webViewPopup}) {
			ProgressBar bar = web == a.webview ? a.pageProgress : a.popupProgress;
			WebChromeClient chrome = shadowOf(web).getWebChromeClient();
			chrome.onProgressChanged(web, 100);
			assertEquals(View.GONE, bar.getVisibility());
			chrome.onProgressChanged(web, 40);
			assertEquals(View.VISIBLE, bar.getVisibility());
			assertEquals(40, bar.getProgress());
		}
	}

	/**
	 * Covers both file chooser entry points, openFileChooser(ValueCallback) and onShowFileChooser.
	 * The first is found by reflection because WebChromeClient declares no such method, so only
	 * the app's subclass can be asked for it.
	 */
	@Test
	public void fileChooserHandsThePickedImageOrNullToTheCallback() throws Exception {
		MainActivity a = launch().get();
		WebChromeClient chrome = shadowOf(a.webview).getWebChromeClient();
		Method openFileChooser = chrome.getClass().getMethod("openFileChooser", ValueCallback.class);
		openFileChooser.setAccessible(true);
		List<Uri> received = new ArrayList<>();
		Uri picked = Uri.parse("content://media/images/1");
		// First a picked image, then a cancel with no data, which must reach the callback as null.
		for (Intent result : new Intent[] {new Intent().setData(picked), null}) {
			openFileChooser.invoke(chrome, (ValueCallback<Uri>) received::add);
			Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
			// The started activity is a chooser that wraps the real request in EXTRA_INTENT, and
			// that request must ask for images.
			assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
			shadowOf(a).receiveResult(chooser, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
		}
		// onShowFileChooser must return true to claim the request. Null params are passed, so the
		// app must cope without them. The callback gets an array, and only its first entry is
		// kept.
		assertTrue(chrome.onShowFileChooser(a.webview, uris -> received.add(uris[0]), null));
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
		// The order proves each result reached its own callback: image, null from the cancel,
		// image.
		assertEquals(Arrays.asList(picked, null, picked), received);
	}

	/**
	 * The fullscreen preference must apply at launch and again after pause and resume. Clicking
	 * position 0 of the settings list must turn fullscreen back on, for the settings window too.
	 */
	@Test
	public void fullscreenSettingSwitchesTheWindows() throws Exception {
		prefs.edit().putBoolean("fullscreen", true).commit();
		ActivityController<MainActivity> main = launch();
		assertTrue(isFullscreen(main.get()));
		prefs.edit().putBoolean("fullscreen", false).commit();
		assertFalse(isFullscreen(main.pause().resume().get()));
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		settings.getPreferenceScreen().onItemClick(settings.getListView(), null, 0, 0);
		assertTrue(isFullscreen(settings));
	}

	/**
	 * The youtube box must stay disabled until the package manager resolves a launcher activity in
	 * the YouTube package. A new SettingsActivity is built after registering one, so the check
	 * runs again.
	 */
	@Test
	public void youtubeBoxIsEnabledOnlyWithTheYoutubeApp() {
		assertFalse(Robolectric.setupActivity(SettingsActivity.class).findPreference("youtube").isEnabled());
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.google.android.youtube");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(launcher, ShadowResolveInfo.newResolveInfo("YouTube", "com.google.android.youtube", "Main"));
		assertTrue(Robolectric.setupActivity(SettingsActivity.class).findPreference("youtube").isEnabled());
	}

	/**
	 * With AdMob failing and StartApp filling, launch must show exactly one toast and put the
	 * house banner first. Clicking that banner opens its site with ref=bm.
	 */
	@Test
	public void adsShowTheHouseBannerThenStartAppOnAdMobNoFill() throws Exception {
		StartAppSDK.fill = true;
		MainActivity a = launch().get();
		idleMainLooper();
		assertEquals(1, shownToastCount());
		firstAd(a).performClick();
		assertEquals("http://www.banner-site.example?ref=bm", shadowOf(a).getNextStartedActivity().getDataString());
		// After sixty seconds of looper time the slot must hold a filled StartApp Banner instead
		// of the house banner.
		idleMainLooper(60, SECONDS);
		assertEquals("Ad", ((Banner) firstAd(a)).getText().toString());
	}

	/**
	 * Runs with disableadmobonclick on, then off. After a filled AdMob banner is clicked and the
	 * activity goes through pause and resume, the banner must be hidden only when the box is on.
	 */
	@Test
	public void adMobClickHidesTheBannerOnlyWithTheBoxOn() throws Exception {
		AdRequest.fill = true;
		for (boolean box : new boolean[] {true, false}) {
			prefs.edit().putBoolean("disableadmobonclick", box).commit();
			ActivityController<MainActivity> main = launch();
			// Sixty seconds of looper time lets delayed ad work and the posted AdMob load run, so
			// the first child is the filled AdView.
			idleMainLooper(60, SECONDS);
			AdView banner = (AdView) firstAd(main.get());
			banner.performClick();
			main.pause().resume();
			assertEquals(box ? View.GONE : View.VISIBLE, banner.getVisibility());
		}
	}

	/**
	 * A link to another host stays in the popup, which remains open. A link on the site's host
	 * moves to the main view and closes the popup. Any link followed in the main view closes a
	 * popup that was open.
	 */
	@Test
	public void popupsOpenAndHandTheSiteBackToTheMainView() throws Exception {
		MainActivity a = launch().get();
		openPopup(a);
		WebViewClient popupClient = shadowOf(a.webViewPopup).getWebViewClient();
		popupClient.shouldOverrideUrlLoading(a.webViewPopup, "https://accounts.other.example/signin");
		assertEquals("https://accounts.other.example/signin", shadowOf(a.webViewPopup).getLastLoadedUrl());
		assertTrue(popupShowing());
		popupClient.shouldOverrideUrlLoading(a.webViewPopup, "https://m.badoo.com/signedin");
		assertEquals("https://m.badoo.com/signedin", shadowOf(a.webview).getLastLoadedUrl());
		assertFalse(popupShowing());
		openPopup(a);
		shadowOf(a.webview).getWebViewClient().shouldOverrideUrlLoading(a.webview, "https://m.badoo.com/people");
		assertFalse(popupShowing());
	}

	/**
	 * With the box off, a YouTube link loads in the web view. With it on, a youtu.be link starts
	 * an intent for the YouTube package, and the web view keeps the URL it had.
	 */
	@Test
	public void youtubeLinksOpenTheYoutubeAppOnlyWithTheBoxOn() throws Exception {
		MainActivity a = launch().get();
		WebViewClient client = shadowOf(a.webview).getWebViewClient();
		client.shouldOverrideUrlLoading(a.webview, "https://www.youtube.com/watch?v=1");
		assertEquals("https://www.youtube.com/watch?v=1", shadowOf(a.webview).getLastLoadedUrl());
		prefs.edit().putBoolean("youtube", true).commit();
		client.shouldOverrideUrlLoading(a.webview, "https://youtu.be/2");
		Intent youtube = shadowOf(a).getNextStartedActivity();
		assertEquals("com.google.android.youtube", youtube.getPackage());
		assertEquals("https://www.youtube.com/watch?v=1", shadowOf(a.webview).getLastLoadedUrl());
	}

	/**
	 * InlineExecutorService runs AsyncTask background work on the calling thread, and idling the
	 * main looper delivers onPostExecute. The server answers 2, then 3. Only 3 may raise a dialog,
	 * so the test expects an installed version of 2.
	 */
	@Test
	public void updateCheckOffersOnlyAGreaterVersion() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		for (String latest : new String[] {"2", "3"}) {
			HttpServer server = serve(latest);
			prefs.edit().putString("pref_update_url", address(server)).commit();
			MainActivity a = launch().get();
			idleMainLooper();
			// The reply has already arrived, so stopping the server here only frees its port
			// before the next pass.
			server.stop(0);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// "2" is tried first, so no dialog can be left over from an earlier pass.
			assertEquals(latest.equals("3"), dialog != null);
			if (dialog == null) continue;
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idleMainLooper();
			// The Update button must open the market page for this package id.
			assertEquals("market://details?id=com.garnolia.bindoo", shadowOf(a).getNextStartedActivity().getDataString());
		}
	}

	/**
	 * A GET through HttpGetTask must return the body. A POST must send its pairs form-encoded,
	 * with the space in "x y" becoming +. A GET to a stopped server must return null rather than
	 * throw.
	 */
	@Test
	public void httpGetAndPostReachTheServerAndFailToNull() throws Exception {
		HttpServer server = serve("hello ");
		assertEquals("hello ", new HttpGetTask().execute(address(server)).get());
		assertEquals("hello a=1&b=x+y", new HttpHelper().httpRunPost(address(server),
				Arrays.asList(new BasicNameValuePair("a", "1"), new BasicNameValuePair("b", "x y"))));
		server.stop(0);
		assertNull(new HttpHelper().httpRunGet(address(server)));
	}
}
