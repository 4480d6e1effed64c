/*
 * Exercises NDKApplication and XuanYuanApplication, the services the engine calls, under
 * Robolectric with a freshly set up XuanYuanActivity for each test. The tests cover the back key
 * with and without a form shown, finding and copying files from the data path or the package's
 * assets, cleaning the data folder, device and network queries, opening pages, sending a long SMS
 * and forcing an exit. Dialogs and started activities are read through Robolectric shadows, and
 * the main looper must idle wherever the code posts work to the UI thread.
 */
package com.tordetix.mango.ndk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.*;
import android.os.*;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tordetix.android.MangoApplication;
import com.tordetix.android.Activity.XuanYuanActivity;
import com.tordetix.android.Activity.XuanYuanApplication;

import java.io.*;
import java.nio.file.*;
import java.lang.reflect.Proxy;
import java.util.*;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class NDKApplicationTest {
	/**
	 * A file that exists under src/main/assets.
	 */
	private static final String LOGO = "piplogo_512.ctn";

	/**
	 * Field initialisers run in order, so the activity is set up before MangoApplication.instance
	 * is read on the next line.
	 */
	private final XuanYuanActivity activity = Robolectric.buildActivity(XuanYuanActivity.class).setup().get();
	private final XuanYuanApplication application = (XuanYuanApplication) MangoApplication.instance;

	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	/**
	 * Polls every 50 ms for up to five seconds for files written in the background, returning the
	 * file whether or not it appeared so the caller's assertion reports the result.
	 */
	private static File await(File file) throws InterruptedException {
		for (int i = 0; i < 100 && !file.exists(); i++) {
			Thread.sleep(50);
		}
		return file;
	}

	@Test
	public void backKeyAsksBeforeLeavingUnlessAFormIsShown() {
		final MIDlet game = application.getMIDlet();
		// The instance initialiser hands the application's MIDlet to this NDKApplication, so its
		// back key sees the same Display the test sets.
		NDKApplication ndk = new NDKApplication(activity) {
			{
				midlet = game;
			}
		};
		final int[] backs = {0};
		Display.getDisplay(game).setCurrent(new Form() {
			@Override
			public void onBack() {
				backs[0]++;
			}
		});
		// With a form current, the key is consumed by the form's onBack and no dialog appears.
		assertTrue(ndk.onKeyBackDown());
		assertEquals(1, backs[0]);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With no current screen the back key asks instead; the dialog is posted to the main
		// thread, so the looper must idle before it can be read.
		Display.getDisplay(game).setCurrent(null);
		assertTrue(ndk.onKeyBackDown());
		shadowOf(getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出游戏吗？", shadowOf(dialog).getMessage());
		// The negative button leaves the game running; the positive one on the next dialog
		// finishes the activity.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		ndk.onKeyBackDown();
		shadowOf(getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void filesComeFromTheDataPathOrThePackage() throws Exception {
		byte[] packaged = Files.readAllBytes(Paths.get("src/main/assets", LOGO));
		File local = new File(application.mLocalDataPath, LOGO);
		assertFalse(local.exists());
		assertArrayEquals(packaged, application.findResource(LOGO));
		// An empty local file is passed over for the packaged one; only a local file with content
		// wins.
		local.createNewFile();
		assertArrayEquals(packaged, application.findResource(LOGO));
		write(local, "local");
		assertArrayEquals("local".getBytes(), application.findResource(LOGO));
		// A name missing from both the data path and the package gives null.
		assertNull(application.findResource("none.dat"));

		assertArrayEquals(packaged, NDKApplication.getPackageFileData(LOGO));
		assertNull(NDKApplication.getPackageFileData("none.dat"));
		// existInPackage answers 1 or 0 rather than a boolean.
		assertEquals(1, NDKApplication.existInPackage(LOGO));
		assertEquals(0, NDKApplication.existInPackage("none.dat"));

		File dir = Files.createTempDirectory("copy").toFile();
		application.copyPackageFileTo(LOGO, dir.getPath());
		application.copyPackageFileToDirAndRename(LOGO, dir.getPath(), "logo.ctn");
		application.copyPackageFileTo("none.dat", dir.getPath());
		application.copyPackageFileToDirAndRename("none.dat", dir.getPath(), "none.ctn");
		assertArrayEquals(packaged, Files.readAllBytes(new File(dir, LOGO).toPath()));
		assertArrayEquals(packaged, Files.readAllBytes(new File(dir, "logo.ctn").toPath()));
		// Copying a missing file leaves nothing behind, so only the two logo copies exist.
		assertEquals(2, dir.list().length);
	}

	@Test
	public void cleanFolderKeepsAccountAndSerialAndRestoresInitFiles() throws Exception {
		File data = new File(application.mLocalDataPath);
		File other = Files.createTempDirectory("other").toFile();
		for (File dir : new File[] {data, other}) {
			for (String name : new String[] {"rowAcc.dat", "ficon.pip", "x.dat"}) {
				write(new File(dir, name), name);
			}
		}
		// the first start copies the list's .mp3 entries
		assertTrue(await(new File(data, "sound.mp3")).exists());
		// The logo is not among the files copied at start.
		assertFalse(new File(data, LOGO).exists());
		// Only rowAcc.dat and ficon.pip survive, in any folder; the trailing slash on the data
		// path makes no difference.
		NDKApplication.cleanFolder(other.getPath());
		NDKApplication.cleanFolder(data.getPath() + "/");
		for (File dir : new File[] {data, other}) {
			assertTrue(new File(dir, "rowAcc.dat").exists() && new File(dir, "ficon.pip").exists());
			assertFalse(new File(dir, "x.dat").exists());
		}
		assertFalse(new File(data, "essential.lst").exists());
		// Cleaning the data path brings sound.mp3 back in the background, hence the wait; the
		// other folder gets nothing back and keeps just its two files.
		assertTrue(await(new File(data, "sound.mp3")).exists());
		assertEquals(2, other.list().length);
	}

	@Test
	public void engineQueriesDescribeTheDevice() {
		// The model string is model, a dash, the release and a trailing " 1".
		assertEquals(Build.MODEL + "-" + Build.VERSION.RELEASE + " 1", NDKApplication.getModel());
		assertEquals(NDKApplication.getModel().replace(" ", "%20"), NDKApplication.getModelNospace());
		assertEquals(activity.getResources().getDisplayMetrics().densityDpi, XuanYuanActivity.getSystemDPI());
		TimeZone zone = TimeZone.getDefault();
		// GMT+08:00 must give 28800 seconds; the default zone is put back so later tests keep
		// theirs.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
		assertEquals(8 * 3600, NDKApplication.getTimeZoneSeconds());
		TimeZone.setDefault(zone);

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric's default active network is connected, giving 1; a disconnected network
		// gives -2 and no network at all gives -1.
		assertEquals(1, NDKApplication.checkConnectivity());
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, false, false));
		assertEquals(-2, NDKApplication.checkConnectivity());
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(-1, NDKApplication.checkConnectivity());

		// With no APN row the answer is the empty string; a cursor with an apn column supplies its
		// value.
		assertEquals("", NDKApplication.getCurrentApn());
		RoboCursor apn = new RoboCursor();
		apn.setColumnNames(Collections.singletonList("apn"));
		apn.setResults(new Object[][] {{"cmnet"}});
		shadowOf(activity.getContentResolver()).setCursor(apn);
		assertEquals("cmnet", NDKApplication.getCurrentApn());
	}

	@Test
	public void pagesOpenInWebActivityOrTheBrowser() {
		application.openWebView("http://127.0.0.1/help");
		// The started intent is turned into a WebActivity here, whose content view's first child
		// is the WebView that loaded the URL.
		WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1/help", shadowOf(view).getLastLoadedUrl());

		NDKApplication.openUrlByOuterExplorer("http://127.0.0.1/pay");
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(Uri.parse("http://127.0.0.1/pay"), browse.getData());
	}

	@Test
	public void longSmsIsSentInParts() throws Exception {
		// a phone: the SMS service answers subscription 1
		Class<? extends IInterface> sms = Class.forName("com.android.internal.telephony.ISms").asSubclass(IInterface.class);
		// A proxy ISms is registered under isms for SmsManager to reach: asBinder gets a Binder,
		// int methods answer 1 (taken as the subscription), boolean ones false and the rest null.
		ShadowServiceManager.addBinderService("isms", sms, (IInterface) Proxy.newProxyInstance(sms.getClassLoader(), new Class<?>[] {sms},
				(proxy, method, args) -> method.getName().equals("asBinder") ? new Binder() : method.getReturnType() == int.class ? (Object) 1 : method.getReturnType() == boolean.class ? false : null));
		StringBuilder text = new StringBuilder();
		// Forty "partN " pieces make 270 characters, more than one SMS holds, so divideMessage
		// returns several parts.
		for (int i = 0; i < 40; i++) {
			text.append("part").append(i).append(' ');
		}
		NDKApplication.SendSMSMessage("10086", text.toString());
		List<String> parts = SmsManager.getDefault().divideMessage(text.toString());
		assertTrue(parts.size() > 1);
		assertEquals("10086", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		// The last plain text send carries the final part, so the parts are sent one by one in
		// order.
		assertEquals(parts.get(parts.size() - 1), shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void forceExitGameFinishes() {
		NDKApplication.forceExitGame();
		assertTrue(activity.isFinishing());
	}
}
