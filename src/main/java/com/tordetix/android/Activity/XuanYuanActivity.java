/*
 * Hosts the game on Android: it starts the native engine and the SY277SDK, turns key releases into
 * numbered events for native code, and offers static hooks that native code can call. The
 * constructor publishes the instance in DEFAULT_ACTIVITY and builds the SDK callback; onCreate
 * then sets the UI mode, refreshes unpacked data files, registers that callback and initialises
 * the SDK. A successful login stores the username and token in static fields. chargeOther later
 * copies them, together with the role, server and product values set through setUserInfo, into a
 * payment request. Payment results that come back through onActivityResult are shown in a dialog.
 */
package com.tordetix.android.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordetix.android.Platform;
import com.tordetix.android.StandardActivity;
import com.tordetix.mango.GlobalVar;
import com.tordetix.mango.ndk.NDKApplication;
import com.tordetix.mango.ndk.NDKMain;
import com.sy277.sdk.callback.SY277Callback;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.model.PayParams;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class XuanYuanActivity extends StandardActivity {
	/**
	 * Set by the constructor; the static login, pay and exit calls hand this instance to the SDK.
	 */
	public static XuanYuanActivity DEFAULT_ACTIVITY = null;

	public static final byte FIRE_PRESSED = 4;
	public static final int EVENT_BACK_KEY_RELEASED = 11;
	public static final int EVENT_BACK_KEY_PRESSED = 10;

	/**
	 * Event codes that onKeyUp passes to addEvent; most carry the key's scan code as the event
	 * value.
	 */
	public static final int EVENT_BUTTON_START = 998;
	public static final int EVENT_BUTTON_SELECT = 997;
	public static final int EVENT_MENU = 996;
	public static final int EVENT_BUTTON_Y = 995;
	public static final int EVENT_BUTTON_X = 994;
	
	/**
	 * Posted to native code once the data-usage notice is accepted, or straight away when it was
	 * dismissed for good earlier.
	 */
	private static final int FLOW_ALERT_CONFIRM = 1006;
	
	private static final int DEFAULT_VIEW_ID = 100;

	private SY277Callback m277Callback;
	/**
	 * The callback is built here and registered in onCreate, so SDK results reach this instance
	 * only after onCreate has run.
	 */
	public XuanYuanActivity( ) {
		DEFAULT_ACTIVITY = this;
		application = new XuanYuanApplication(this);
		m277Callback = new SY277Callback() {
			@Override
			public void onInit(boolean isSucc, String msg) {
			}

			@Override
			public void onLogin(boolean isSucc, String username, String token, String moreInfo) {
				// On success the credentials are kept for chargeOther and passed to native code
				// with result 0; on failure native code gets -1 and empty strings.
				if(isSucc){
					strUsername = username;
					strToken = token;
					loginResult(0,strUsername,strToken);
				}else{
					loginResult(-1,"","");
				}
			}

			@Override
			public void onPay(boolean status, String message) {
			}

			@Override
			public void onExit(boolean issucc, String msg) {
				//通用退出
				if (issucc) {
					// Only a confirmed exit ends the activity and then the whole process; a
					// declined exit leaves the game running.
					XuanYuanActivity.this.finish();
					System.exit(0);
				}
			}

			@Override
			public void onUserLogout() {

			}
		};

	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so uiMode and GL_VERSION are already set during the base
		// class setup.
		applyAndroid4(true);
		super.onCreate(savedInstanceState);
		GlobalVar.GlobalLayout.setId(DEFAULT_VIEW_ID);

		// Data files are refreshed before the SDK starts; getLocalName depends on the UI mode
		// chosen just above.
		checkResource();

		NDKMain.phonemodel(NDKApplication.getModel());

		// The callback is registered before init is called, so it is already in place when the SDK
		// begins reporting results.
		SY277SDK.getInstance().registerCallback(m277Callback);
		initSdk();
	}
	private void  initSdk( ){
		SY277SDK.getInstance().setDebug(false);
		//初始化sdk
		//appid,cpid,appkey
		SY277SDK.getInstance().init(DEFAULT_ACTIVITY, "YOUR_APP_ID", "YOUR_CP_ID","YOUR_APP_KEY");
	
	}
	
	/**
	 * true selects the Android4 mode with GL version 1, false the Android3 mode with GL version 2;
	 * onCreate always passes true.
	 */
	private void applyAndroid4(boolean bAndroid4) {
		if (bAndroid4) {
			GlobalVar.uiMode = "Android4";
			Canvas.GL_VERSION = 1;
		} else {
			GlobalVar.uiMode = "Android3";
			Canvas.GL_VERSION = 2;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	public void showFlowAlertImp() {
		// A stored flowAlert record means the user ticked the checkbox earlier, so the dialog is
		// skipped and native code is told to continue at once.
		if(RmsUtil.loadRMSFile("flowAlert") != null) {
			addEvent(FLOW_ALERT_CONFIRM, 0, false);
			return;
		}
		
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, 
			ViewGroup.LayoutParams.MATCH_PARENT));
		
		TextView textView = new TextView(this);
		textView.setTextAppearance(this, android.R.style.TextAppearance_Large);
		textView.setText("欢迎使用明珠轩辕，在使用过程中会产生GPRS流量，具体资费标准请咨询当地运营商。");
		textView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.addView(textView, textView.getLayoutParams());
		
		final CheckBox checkBox = new CheckBox(this);
		checkBox.setChecked(false);
		checkBox.setText("不再显示提醒 ");
		checkBox.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.addView(checkBox, checkBox.getLayoutParams());
		
		// The Alert carries two commands; the Android view built above is placed in its dialog
		// builder.
		final Alert alert = new Alert("明珠轩辕", null, null, AlertType.INFO);
		alert.addCommand(new Command("确定", Command.STOP, 0));
		alert.addCommand(new Command("退出", Command.BACK, 0));
		alert.getBuilder().setView(layout);
		alert.setCommandListener(new CommandListener() {
			@Override
			public void commandAction(Command cmd, Displayable displayable) {
				// Commands are told apart by their label text, so the labels here must match the
				// ones added above.
				if("确定".equals(cmd.getLabel())) {
					if(checkBox.isChecked()) {
						// The saved record's content is never read; only its presence is checked.
						RmsUtil.saveRMSFile("flowAlert", new byte[]{1});
					}
					addEvent(FLOW_ALERT_CONFIRM, 0, false);
				} else if("退出".equals(cmd.getLabel())) {
					XuanYuanActivity.this.finish();
				}
			}
		});
		Display.getDisplay(application.getMIDlet()).setCurrent(alert);
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Several gamepad and keyboard keys map onto the same game event,
		// which carries the hardware scan code.
		switch(keyCode) {
		case KeyEvent.KEYCODE_BUTTON_START:
			addEvent(EVENT_BUTTON_START, event.getScanCode(), false);
			return true;

		case KeyEvent.KEYCODE_BUTTON_A:
		case KeyEvent.KEYCODE_S:
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			addEvent(EVENT_BUTTON_SELECT, event.getScanCode(), false);
			return true;

		case KeyEvent.KEYCODE_SYSRQ:
		case KeyEvent.KEYCODE_ENTER:
			addEvent(EVENT_BUTTON_START, event.getScanCode(), false);
			return true;

		case KeyEvent.KEYCODE_BUTTON_X:
		case KeyEvent.KEYCODE_X:
			addEvent(EVENT_BUTTON_X, event.getScanCode(), false);
			return true;

		case KeyEvent.KEYCODE_BUTTON_Y:
		case KeyEvent.KEYCODE_Y:
			addEvent(EVENT_BUTTON_Y, event.getScanCode(), false);
			return true;

		// Sends FIRE_PRESSED but returns false, so the release is reported as not handled.
		case KeyEvent.KEYCODE_A:
			sendKeyPressed(FIRE_PRESSED);
			return false;
			
		case KeyEvent.KEYCODE_BACK:
			// Hands exit to the SDK; the activity only closes if onExit later reports success.
			SY277SDK.getInstance().exit(DEFAULT_ACTIVITY,0);
			return true;

		case KeyEvent.KEYCODE_BUTTON_B:
		case KeyEvent.KEYCODE_B:
			// Uses the fixed value 305 instead of the scan code.
			addEvent(EVENT_BACK_KEY_RELEASED, 305, false);			
			return true;

		case KeyEvent.KEYCODE_MENU:
			addEvent(EVENT_MENU, event.getScanCode(), false);			
			return true;

		default:
			return super.onKeyUp(keyCode, event);
		}
	}
	
	/**
	 * Keeps unpacked data files in the app files directory in step with the installed package. The
	 * list file holds an int count, then for each entry a UTF name and two ints. When the package
	 * file is newer than the list, every listed file is deleted under its local name, and
	 * copyPackageFileTo is then called with the list name and the files directory. With no list
	 * yet, only the copy runs. Any exception is swallowed, leaving the files as they were.
	 */
	private void checkResource() {
		try {
			PackageManager pkgmgr = getPackageManager();
			ApplicationInfo appinfo = pkgmgr.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			String pkgfile = appinfo.sourceDir;
			File dir = getApplicationContext().getFilesDir();
			String dirpath = dir.getAbsolutePath();
			long pkgtime = new File(pkgfile).lastModified();
			File file = new File(dirpath, GlobalVar.ESSENTIAL_FILE_LIST);
			if(file.exists()) {
				long datatime = file.lastModified();
				if(pkgtime > datatime) {
					DataInputStream input = new DataInputStream(new FileInputStream(file));
					int count = input.readInt();
					
					for(int idx = 0; idx < count; idx++) {
						String name = input.readUTF();
						// Both ints are read only to move past them to the next name.
						input.readInt();input.readInt();
						
						file = new File(dirpath, getLocalName(name));
						if(file.exists()) {
							file.delete();
						}
					}
					
					input.close();
					((XuanYuanApplication)application).copyPackageFileTo(GlobalVar.ESSENTIAL_FILE_LIST, dirpath);
				}
			} else {
				((XuanYuanApplication)application).copyPackageFileTo(GlobalVar.ESSENTIAL_FILE_LIST, dirpath);
			}
		} catch (Exception ex) {
		}
	}
	
	/**
	 * For a name that is "map" followed by POSTFIX_ETF and a UI model of M, the result is
	 * "map_M.etf.gz"; any other name is returned unchanged.
	 */
	private static String getLocalName(String name) {
		if(name.endsWith(GlobalVar.POSTFIX_ETF))
			return name.substring(0, name.length() - GlobalVar.POSTFIX_ETF.length()) + "_" + 
				GlobalVar.getUIModel() + ".etf.gz";
		return name;
	}
	
	////////////////////////////////////////////////////////////////////////
	
	public static String productName = "";
	/**
	 * Set through setUserInfo and read by chargeOther when it fills PayParams.
	 */
	public static String roleId = "";
	public  static String serverId = "";
	public static String roleName = "";
	/**
	 * Filled only by a successful login and null until then.
	 */
	private static String strUsername;
	private static String strToken;
	
	private static final int PLUGIN_NOT_INSTALLED = -1;
	private static final int PLUGIN_VALID = 0;
	private static final int PLUGIN_NEED_UPGRADE = 2;
	
    public static void weixinInit() {

    }
    
    public static void weixinShare(String shareStr){

    }
    
    //客户端支持哪个支付方式
    public static int payClientSupport(int aliOr) {
    	
    	return 0;

    }
    
    public static int payUrlHandle(String urlstr) {
    	return 0;
    }
    
	public static int yinlianSupport() {
    	//返回1 不支持
    	return 1;
	}
	
	/**
	 * Both hooks cast GlobalVar.GlobalContext, so it must hold an instance of this activity.
	 */
	public static void showFlowAlert() {
		((XuanYuanActivity) GlobalVar.GlobalContext).showFlowAlertImp();
	}
	
	/**
	 * Calls onDestroy directly instead of finish.
	 */
	public static void exit() {
		((XuanYuanActivity) GlobalVar.GlobalContext).onDestroy();
	}
	
	public static int getSystemDPI() { 
		DisplayMetrics metrics = new DisplayMetrics(); 
		Platform.mainActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics); 
		return metrics.densityDpi;
	}
	
	/**
	 * Reads the whole response body, decodes it as UTF-8 and returns it split into lines;
	 * connection and read errors propagate as IOException.
	 */
	public static String[] httpGet(String url) throws IOException {
		HttpURLConnection httpConn = null; 
        try{
	        URL urlObj = new URL(url);
	        httpConn = (HttpURLConnection)urlObj.openConnection();
	        // Sends the request; getInputStream below throws for error status codes.
	        httpConn.getResponseCode();
	        InputStream in = httpConn.getInputStream();
	        ByteArrayOutputStream bOut=new ByteArrayOutputStream();
	        byte[] buffer= new byte[256];
	        // read returns -1 at end of stream, which ends the loop; zero-byte reads are skipped.
	        while(true){
	            int read= in.read(buffer);
	            if(read<0){
	                    break;
	            }
	            if(read>0){
	                    bOut.write(buffer, 0, read);
	            }
	        }
	        in.close();
	        String str = new String(bOut.toByteArray(), "UTF-8");
	        // A trailing newline yields no empty last element, because String.split drops trailing
	        // empty strings.
	        return str.split("\n");
        }finally {
        	if(httpConn != null) {
        		try {
        			httpConn.disconnect();
        		} catch (Exception ign) {
        		}
        	}
        }
	}
	
	
	public static void loginOther(boolean re){
	    	// The SDK call runs on a new thread that gets its own Looper, so Handlers created
	    	// there can receive messages; Looper.loop keeps the thread alive afterwards.
	    	new Thread(){
				public void run() {
					Looper.prepare();
					SY277SDK.getInstance().login(DEFAULT_ACTIVITY);

					Looper.loop();
				}
			}.start();
	    }
	
	public static void chargeOther(final String code, final int money){
		    	new Thread(){
					public void run() {
						Looper.prepare();
						// Drops the two-character prefix: a serverId of "轩辕12" gives a server name
						// of "12". A serverId shorter than two characters makes substring throw
						// inside the thread.
						int subIndex = "轩辕".length();
						String serverName = serverId.substring(subIndex);
						PayParams payParams = new PayParams();
						// The current time in milliseconds is passed through the SDK unchanged.
						payParams.extendsinfo = String.valueOf(System.currentTimeMillis());	//透传参数
						payParams.username = strUsername;	//登录后返回的用户名
						payParams.token = strToken;	//登录后返回的token值
						payParams.serverid = serverId;	//服务器id
						payParams.amount = money;	//金额
						payParams.role_id = roleId;	//角色id
						payParams.role_name = roleName;	//角色姓名
						payParams.product_name = productName;	//商品名称
						payParams.servername = serverName;	//服务器名称
						payParams.out_trade_no = code;

						SY277SDK.getInstance().pay(DEFAULT_ACTIVITY, payParams);

						Looper.loop();
					}
				}.start();
		    }

	    public static void setUserInfo(String content, int type)
	    {
			// Only types 0, 4, 6 and 3 are stored; any other type is ignored.
			if(type == 0)//区服
			{
				serverId = content;
			}else if(type == 4)//产品名
			{
				productName = content;
			}else if(type == 6)//角色ID
			{
				roleId = content;
			}else if(type == 3)//角色名
			{
				roleName = content;
			}
	    }
	    
    
	/**
	 * Implemented in native code: loginResult reports logins, addEvent posts numbered events, and
	 * sendKeyPressed sends key codes.
	 */
	public static native void loginResult(int result,String username,String token);
	
	public native void addEvent(int key, int value, boolean bMainThread);
	
	public native void sendKeyPressed(int key);
	
	public native void setPhoneMode(int mode);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without an Intent shows no dialog.
		if (data == null) {
			return;
		}

		String str = "";

		// 处理支付控件返回的支付结果
		if (requestCode == 0 && resultCode == 1) {
			// This branch needs request code 0 and result code 1; a missing respCode ends without
			// a dialog.
			String sdkRespCode = null, sdkRespMsg = null;
			String msg = "";
			sdkRespCode = data.getStringExtra("respCode");
			data.getStringExtra("errorCode");
			sdkRespMsg = data.getStringExtra("respMsg");
			if (sdkRespCode == null) {
				return;
			}

			// "00" means success, "02" means cancelled, and "01" or "03" show the SDK's own
			// message; any other code leaves msg empty, so the dialog has no text.
			if (sdkRespCode.equals("00")) {
				// 支付成功
				msg = "支付成功！";
			} else if (sdkRespCode.equals("02")) {
				msg = "用户取消了支付";
			} else if (sdkRespCode.equals("01") || sdkRespCode.equals("03")) {
				// 支付失败和异常情况
				msg = sdkRespMsg;
			}

			str = msg;
		} else {
			// Every other request or result code is read from pay_result, which is compared
			// ignoring case; an unknown value shows an empty dialog.
			String payResult = data.getStringExtra("pay_result");
			if (payResult == null) {
				return;
			}
			if (payResult.equalsIgnoreCase("success")) {
				str = "支付成功！";
			} else if (payResult.equalsIgnoreCase("fail")) {
				str = "支付失败！";
			} else if (payResult.equalsIgnoreCase("cancel")) {
				str = "用户取消了支付";
			}
		}

		// A single button only closes the dialog; nothing is sent to native code.
		AlertDialog.Builder builder = new AlertDialog.Builder(XuanYuanActivity.this);
		builder.setTitle("支付结果通知");
		builder.setMessage(str);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
