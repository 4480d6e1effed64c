package com.tordetix.mango.SMS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tordetix.android.Activity.XuanYuanActivity;
import com.tordetix.mango.ndk.NDKMIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import javax.microedition.lcdui.Alert;

@RunWith(RobolectricTestRunner.class)
public class SMSObserverTest {
	/**
	 * Rows served to the observer; replaced before each notification.
	 */
	static MatrixCursor messages;
	/**
	 * The order argument of the last query.
	 */
	static String sortOrder;

	public static class SmsProvider extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			sortOrder = order;
			return messages;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void newestMessageShowsInAnAlertAndNoMessageShowsNothing() {
		XuanYuanActivity activity = Robolectric.buildActivity(XuanYuanActivity.class).setup().get();
		// Registers SmsProvider under the sms authority the observer queries.
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		// No rows and no date column: the notification must show no alert.
		messages = new MatrixCursor(new String[] {"address", "body"});
		SMSObserver.init(activity, new Handler(Looper.getMainLooper()));
		activity.getContentResolver().notifyChange(Uri.parse("content://sms"), null);
		ShadowLooper.idleMainLooper();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(messages.isClosed());

		messages = new MatrixCursor(new String[] {"address", "body", "date"});
		// The provider ignores the order, so the newest row is listed first, as a date desc query
		// would return it.
		messages.addRow(new Object[] {"10086", "余额不足", 2000000000000L});
		messages.addRow(new Object[] {"10010", "older", 1000000000000L});
		activity.getContentResolver().notifyChange(Uri.parse("content://sms/inbox/1"), null);
		ShadowLooper.idleMainLooper();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("date desc", sortOrder);
		// The alert's title is the address, and its message is the body.
		assertEquals("10086", shadowOf(dialog).getTitle().toString());
		assertEquals("余额不足", shadowOf(dialog).getMessage().toString());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The alert is also set as the current MIDlet display.
		assertTrue(NDKMIDlet.display.getCurrent() instanceof Alert);
		assertTrue(messages.isClosed());

		// the newest message marked read, or an older one deleted: no new alert
		ShadowAlertDialog.reset();
		messages = new MatrixCursor(new String[] {"address", "body", "date"});
		messages.addRow(new Object[] {"10086", "余额不足", 2000000000000L});
		activity.getContentResolver().notifyChange(Uri.parse("content://sms/inbox/1"), null);
		ShadowLooper.idleMainLooper();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Undoes init at the end of the test.
		SMSObserver.uninit();
	}
}
