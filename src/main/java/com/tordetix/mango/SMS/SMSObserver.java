package com.tordetix.mango.SMS;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.tordetix.mango.ndk.NDKMIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

@SuppressWarnings("deprecation")
public class SMSObserver {
	
	private static Ob ob_;
	private static Context ctx_;
	
	public static void init(Context ctx, Handler hlr){
		ob_ = new Ob(ctx, hlr);
		ctx_ = ctx;
		
		ctx_.getContentResolver().registerContentObserver(
				Uri.parse("content://sms"), true, ob_);
	}
	
	public static void uninit(){
		ctx_.getContentResolver().unregisterContentObserver(ob_);
	}
	
	private static class Ob extends ContentObserver {

		private Context ctx_;
		private long lastDate = System.currentTimeMillis();

		public Ob(Context ctx, Handler handler) {
			super(handler);
			ctx_ = ctx;
		}

		@Override
		public void onChange(boolean selfChange) {
			// Which row changed and selfChange are both ignored; the newest received message by date
			// is alerted only when it is newer than the last one alerted.
			Uri inboxUri = Uri.parse("content://sms/inbox");
			Cursor cursor = ctx_.getContentResolver().query(
					inboxUri, null, null, null, "date desc"); // 按时间倒序查询短信

			if (cursor != null) {
				// With no newer message the cursor is closed and no alert is shown.
				if (!cursor.moveToNext() || cursor.getLong(cursor.getColumnIndex("date")) <= lastDate) {
					cursor.close();
					return;
				}
				String address = cursor.getString(cursor
						.getColumnIndex("address"));
				String body = cursor.getString(cursor
						.getColumnIndex("body"));
				lastDate = cursor.getLong(cursor.getColumnIndex("date"));

				// Only address, body and date are needed, so the cursor is closed before the alert
				// is built.
				cursor.close();
				
				Alert alert = new Alert(address, body, null, AlertType.INFO);
				alert.addCommand(new Command("OK", 4, 0));
				alert.setCommandListener(new CommandListener() {
					@Override
					public void commandAction(Command c, Displayable d) {
					}
				});
				NDKMIDlet.display.setCurrent(alert);
			}
		}
	}
}
