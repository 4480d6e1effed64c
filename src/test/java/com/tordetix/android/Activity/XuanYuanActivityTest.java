/*
 * Robolectric tests that drive XuanYuanActivity through start-up, key handling, login, payment,
 * pay-result notices and the traffic notice. They check what reaches the engine through EngineLog
 * and what reaches the SDK through SY277SDK.lastPay. Most tests call start(), which builds the
 * activity and only then opens a fresh log, so start-up calls stay out of later assertions. Calls
 * that end the process run under stopExit, which turns System.exit into a SecurityException the
 * test can catch. Asynchronous login and pay results are awaited by polling for at most about five
 * seconds.
 */
package com.tordetix.android.Activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.*;
import android.telephony.TelephonyManager;
import android.view.*;
import android.widget.CheckBox;

import com.sy277.sdk.callback.SY277Callback;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.model.PayParams;
import com.tordetix.EngineLog;
import com.tordetix.android.MangoApplication;
import com.tordetix.mango.GlobalVar;
import com.tordetix.mango.ndk.*;

import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.*;
import java.security.Permission;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class XuanYuanActivityTest {
	/**
	 * Engine calls recorded since the last start(); tests that need a clean record replace it with
	 * a new EngineLog.
	 */
	private EngineLog log;

	private XuanYuanActivity start() {
		XuanYuanActivity activity = Robolectric.buildActivity(XuanYuanActivity.class).setup().get();
		// Created after setup so the new activity's initialisation calls are not in it.
		log = new EngineLog();
		return activity;
	}

	/** The order the SDK receives from chargeOther's thread. */
	private static PayParams charge(String code, int money) throws InterruptedException {
		// Cleared first so the polling below waits for this order rather than finding one left by
		// an earlier charge.
		SY277SDK.getInstance().lastPay = null;
		XuanYuanActivity.chargeOther(code, money);
		// Polls up to 100 times at 50 ms, about five seconds; if no order arrives the method
		// returns null and the caller's asserts fail on it.
		for (int i = 0; i < 100 && SY277SDK.getInstance().lastPay == null; i++) {
			Thread.sleep(50);
		}
		return SY277SDK.getInstance().lastPay;
	}

	/** Runs run with System.exit stopped: it throws SecurityException("exit N") instead. */
	static void stopExit(Runnable run) {
		// Every other permission check passes, so only exit is intercepted; the status goes into
		// the message so callers can check it.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			run.run();
		} finally {
			// Restored in finally so a throwing run does not leave exit disabled for later tests.
			System.setSecurityManager(null);
		}
	}

	/** Runs what ends the process, stopping it at System.exit. */
	static void assertEndsProcess(Runnable run) {
		try {
			stopExit(run);
			// fail() throws AssertionError, which the catch below does not take, so a run that
			// returns without exiting fails the test.
			fail();
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		}
	}

	@Test
	public void startInitializesTheEngine() throws Exception {
		// Opened before start() so, unlike the field log, it holds the start-up calls.
		EngineLog start = new EngineLog();
		XuanYuanActivity activity = start();
		File files = activity.getFilesDir();
		View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertSame(GlobalVar.GlobalLayout, content);
		assertEquals(100, content.getId());
		assertTrue(GlobalVar.GlobalLayout.getChildAt(0) instanceof LogoView);
		assertNotNull(NDKMIDlet.display);
		// The first line carries the screen size, the files dir, the APK path from sourceDir and
		// the address 02:00:00:00:00:00; the second reports the phone model.
		assertEquals(Arrays.asList("gmaininitialization 320 470 " + files + "  Android4 1.0 "
				+ activity.getApplicationInfo().sourceDir + " 02:00:00:00:00:00 000000200000",
				"phonemodel " + NDKApplication.getModel()), start.lines());
		// The essential file list is copied out of the package into the files dir byte for byte.
		assertArrayEquals(NDKApplication.getPackageFileData(GlobalVar.ESSENTIAL_FILE_LIST),
				Files.readAllBytes(new File(files, GlobalVar.ESSENTIAL_FILE_LIST).toPath()));
	}

	@Test
	public void serialComesFromMacElseImeiElseSavedFile() throws Exception {
		XuanYuanActivity activity = start();
		XuanYuanApplication application = new XuanYuanApplication(activity);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("a1:b2:c3:d4:e5:f6");
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// With a MAC present the serial comes from it, though not as its raw digits:
		// a1:b2:c3:d4:e5:f6 gives ABCDEF123456.
		application.preCreate(null);
		assertEquals("ABCDEF123456", NDKApplication.mSerial);

		shadowOf(wifi).setMacAddress(null);
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Once the MAC is gone, a full 15-digit device id is used unchanged.
		shadowOf(phone).setDeviceId("860123456789012");
		application.preCreate(null);
		assertEquals("860123456789012", NDKApplication.mSerial);

		// A 5-digit id is not taken; the serial falls back to a value that is written to
		// ficon.pip.
		shadowOf(phone).setDeviceId("86012");
		application.preCreate(null);
		String saved = NDKApplication.mSerial;
		assertEquals(saved, new String(Files.readAllBytes(new File(activity.getFilesDir(), "ficon.pip").toPath()), "UTF-8"));
		// After a short pause the next call still returns the same serial, so the saved file is
		// read back rather than a new value made.
		Thread.sleep(5);
		application.preCreate(null);
		assertEquals(saved, NDKApplication.mSerial);
	}

	@Test
	public void staleFileListIsReplacedAndItsFilesDeleted() throws Exception {
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		File list = new File(files, GlobalVar.ESSENTIAL_FILE_LIST);
		// Writes a list in the format the activity reads: an int count, then per entry a UTF name
		// and two ints.
		DataOutputStream out = new DataOutputStream(new FileOutputStream(list));
		out.writeInt(2);
		for (String name : new String[] {"a.dat", "b.etf"}) {
			out.writeUTF(name);
			out.writeInt(1);
			out.writeInt(0);
		}
		out.close();
		// An old timestamp makes the list older than the package's copy, so start() treats it as
		// stale.
		list.setLastModified(1000);
		for (String name : new String[] {"a.dat", "b_Android4.etf.gz", "b.etf", "keep.dat"}) {
			new File(files, name).createNewFile();
		}
		start();
		// Files the stale list names are deleted; for the .etf entry it is the b_Android4.etf.gz
		// variant that goes while b.etf stays, and keep.dat, not listed, is untouched.
		assertFalse(new File(files, "a.dat").exists());
		assertFalse(new File(files, "b_Android4.etf.gz").exists());
		assertTrue(new File(files, "b.etf").exists() && new File(files, "keep.dat").exists());
		assertArrayEquals(NDKApplication.getPackageFileData(GlobalVar.ESSENTIAL_FILE_LIST), Files.readAllBytes(list.toPath()));
		// a list newer than the package stays, with its files
		new File(files, "piplogo_512.ctn").createNewFile();
		start();
		assertTrue(new File(files, "piplogo_512.ctn").exists());
	}

	@Test
	public void keyUpSendsTheGameEvents() {
		XuanYuanActivity activity = start();
		for (int code : new int[] {108, 120, 66, 96, 47, 109, 99, 52, 100, 53, 82, 97, 30, 29}) {
			// The eighth KeyEvent argument is the scan code, set to code + 1000 so the log shows
			// it was forwarded; every code except 29 reports the key as handled.
			assertEquals(code != 29, activity.onKeyUp(code, new KeyEvent(0, 0, KeyEvent.ACTION_UP, code, 0, 0, 0, code + 1000)));
		}
		// A key with no mapping is not handled and logs nothing.
		assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_C, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_C)));
		// Codes share event ids in groups of two or three with the scan code as argument, 97 and
		// 30 both give the fixed event 11 305, and 29 ends in sendKeyPressed 4 instead of an
		// addEvent.
		assertEquals(Arrays.asList("addEvent 998 1108 false", "addEvent 998 1120 false", "addEvent 998 1066 false",
				"addEvent 997 1096 false", "addEvent 997 1047 false", "addEvent 997 1109 false",
				"addEvent 994 1099 false", "addEvent 994 1052 false", "addEvent 995 1100 false", "addEvent 995 1053 false",
				"addEvent 996 1082 false", "addEvent 11 305 false", "addEvent 11 305 false", "sendKeyPressed 4"), log.lines());
	}

	@Test
	public void backKeyFinishesOnASecondPressAfterThreeSeconds() {
		XuanYuanActivity activity = start();
		XuanYuanApplication application = (XuanYuanApplication) MangoApplication.instance;
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press does not finish the activity.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(activity.isFinishing());
		// Setting lastTime 2000 ms back is still inside the window, so no finish; 3500 ms back is
		// outside it and the press finishes the activity.
		application.lastTime = System.currentTimeMillis() - 2000;
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(activity.isFinishing());
		application.lastTime = System.currentTimeMillis() - 3500;
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backKeyUpLeavesThroughTheSdk() {
		final XuanYuanActivity activity = start();
		// Releasing back both finishes the activity and calls System.exit(0).
		assertEndsProcess(() -> activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitDestroysTheEngineAndEndsTheProcess() {
		start();
		assertEndsProcess(XuanYuanActivity::exit);
		// The only engine call made on exit is gmaindestroy, before the process ends.
		assertEquals(Collections.singletonList("gmaindestroy"), log.lines());
	}

	@Test
	public void turningThePhoneKeepsTheGameRunning() {
		ActivityController<XuanYuanActivity> controller = Robolectric.buildActivity(XuanYuanActivity.class).setup();
		XuanYuanActivity activity = controller.get();
		log = new EngineLog();
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Swaps width and height in dp so the change looks like a real rotation.
		landscape.screenWidthDp = landscape.screenHeightDp;
		landscape.screenHeightDp = activity.getResources().getConfiguration().screenWidthDp;
		// Run under stopExit so an exit during the change throws instead of ending the test JVM.
		stopExit(() -> controller.configurationChange(landscape));
		// The same instance survives, undestroyed, and the engine gets no calls, so the rotation
		// does not restart the game.
		assertSame(activity, controller.get());
		assertFalse(activity.isDestroyed());
		assertEquals(Collections.emptyList(), log.lines());
	}

	@Test
	public void loginReportsTheAccountAndKeepsItForPay() throws Exception {
		XuanYuanActivity activity = start();
		XuanYuanActivity.loginOther(false);
		XuanYuanActivity.serverId = "轩辕1";
		// The login result is not awaited by loginOther, so the log is polled until its first line
		// appears.
		for (int i = 0; i < 100 && log.lines().isEmpty(); i++) {
			Thread.sleep(50);
		}
		// The reply is loginResult, 0, the account name guest and a token as the fourth field.
		String[] result = log.lines().get(0).split(" ");
		assertEquals(Arrays.asList("loginResult", "0", "guest"), Arrays.asList(result).subList(0, 3));
		PayParams pay = charge("T1", 1);
		assertEquals("guest", pay.username);
		// The token from the login result is carried into the pay order alongside the username.
		assertEquals(result[3], pay.token);

		// m277Callback is private, so reflection reaches it to feed a failed login directly.
		Field callback = XuanYuanActivity.class.getDeclaredField("m277Callback");
		callback.setAccessible(true);
		log = new EngineLog();
		((SY277Callback) callback.get(activity)).onLogin(false, "guest", "token", "");
		// A failed login reports -1 with empty name and token fields, hence the two trailing
		// spaces.
		assertEquals(Collections.singletonList("loginResult -1  "), log.lines());
	}

	@Test
	public void payFillsTheOrderFromTheUserInfo() throws Exception {
		start();
		// Types 0, 3, 4 and 6 fill the order; the server name 轩辕12 also yields 12 as servername.
		XuanYuanActivity.setUserInfo("轩辕12", 0);
		XuanYuanActivity.setUserInfo("张三", 3);
		XuanYuanActivity.setUserInfo("元宝", 4);
		XuanYuanActivity.setUserInfo("r7", 6);
		// Other types are given "x" and it appears in none of the checked fields.
		for (int type : new int[] {1, 2, 5, 7}) {
			XuanYuanActivity.setUserInfo("x", type);
		}
		PayParams pay = charge("T100", 600);
		assertEquals(Arrays.asList("轩辕12", "12", "张三", "元宝", "r7", "T100"),
				Arrays.asList(pay.serverid, pay.servername, pay.role_name, pay.product_name, pay.role_id, pay.out_trade_no));
		// The amount passes through unchanged and chargeOther's first argument becomes
		// out_trade_no.
		assertEquals(600, pay.amount);
	}

	@Test
	public void payResultShowsItsNotice() {
		XuanYuanActivity activity = start();
		String[][] cases = {{"respCode", "00", "支付成功！"}, {"respCode", "02", "用户取消了支付"}, {"respCode", "01", "余额不足"},
				{"respCode", "03", "余额不足"}, {"pay_result", "success", "支付成功！"}, {"pay_result", "FAIL", "支付失败！"},
				{"pay_result", "cancel", "用户取消了支付"}};
		for (String[] c : cases) {
			// The result code is 1 for respCode cases and 0 for pay_result cases; respCode 01 and
			// 03 show respMsg, here 余额不足, as their notice.
			activity.onActivityResult(0, c[0].equals("respCode") ? 1 : 0, new Intent().putExtra(c[0], c[1]).putExtra("respMsg", "余额不足"));
			ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals("支付结果通知", dialog.getTitle());
			assertEquals(c[2], dialog.getMessage());
		}
		ShadowAlertDialog.reset();
		// None of these shows a dialog: a null intent, respCode under result code 0, and intents
		// with neither extra.
		activity.onActivityResult(0, 0, null);
		activity.onActivityResult(0, 0, new Intent().putExtra("respCode", "00"));
		activity.onActivityResult(0, 0, new Intent());
		activity.onActivityResult(0, 1, new Intent());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private static AlertDialog showFlowAlert() {
		ShadowAlertDialog.reset();
		XuanYuanActivity.showFlowAlert();
		// The dialog is posted to the main looper, so it is idled before the latest dialog is
		// read; null means none was shown.
		shadowOf(getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void trafficNoticeIsSkippedOnceTheBoxWasTicked() {
		XuanYuanActivity activity = start();
		click(showFlowAlert(), AlertDialog.BUTTON_POSITIVE);
		// The second notice has its box, child 1 of the dialog's view, ticked before it is
		// accepted.
		AlertDialog dialog = showFlowAlert();
		((CheckBox) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1)).setChecked(true);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		// Once ticked, the notice is skipped, yet the game event is still sent, making three in
		// all.
		assertNull(showFlowAlert());
		assertEquals(Collections.nCopies(3, "addEvent 1006 0 false"), log.lines());

		// Deleting flowAlert forgets the tick, so the notice shows again.
		activity.deleteFile("flowAlert");
		click(showFlowAlert(), AlertDialog.BUTTON_NEGATIVE);
		// Declining finishes the activity and sends no further event.
		assertTrue(activity.isFinishing());
		assertEquals(3, log.lines().size());
	}
}
