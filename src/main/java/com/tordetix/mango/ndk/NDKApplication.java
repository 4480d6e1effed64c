/*
 * Hosts a native game engine inside the Android app and exposes the Java helpers that the native
 * side and its subclasses use. preCreate forces OpenGL canvas mode, records the private data
 * directory, publishes the context and layout through GlobalVar, and picks the device serial.
 * postCreate then resolves the APK path, shows the logo view, and starts a background copy of
 * bundled files on first run. It finishes by passing screen size, paths and identifiers to
 * NDKMain.gmaininitialization, so preCreate must have run first. Static helpers cover HTTP,
 * package resources, APN, model string, SMS, connectivity, crash-dump upload and time zone, and
 * they share the static context and mSerial with the instance code.
 */
package com.tordetix.mango.ndk;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.tordetix.android.MangoApplication;
import com.tordetix.android.Platform;
import com.tordetix.android.io.AndroidURLConnection;
import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.mango.GlobalVar;
import com.tordetix.mango.ResManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Subclasses override the no-op hooks near the end, such as sound, logo and key handling, to
 * customize one game.
 */
public abstract class NDKApplication extends MangoApplication {
	/**
	 * Stays empty until preCreate chooses it, and the chosen value is then sent to native init and
	 * to every dump upload.
	 */
	public static String mSerial = "";
	/**
	 * Built lazily by getModel and reused after that, so it is null until the first getModel or
	 * getModelNospace call.
	 */
	protected static String mModel;

	/**
	 * Maps the names of .mp3 entries from the essential file list to their declared lengths.
	 * loadLocalTable fills it, and the copy thread started by copyInitFile walks it.
	 */
	protected java.util.Hashtable localTable = new java.util.Hashtable();
	/**
	 * Holds the app's private files directory, which preCreate sets, and every local read, write
	 * and copy resolves against it.
	 */
	protected String mLocalDataPath = "";
	protected String mApkPath = "";
	protected String mCellPhoneIMEI = ""; //deviceid
	protected String mMacAddr = "";


	public NDKApplication(Activity context) {
		super(context);
		// This flag is cleared before the superclass lifecycle runs, and postCreate sets the
		// content view and logo itself.
		Platform.autoShowDisplay = false;
	}

 @Override
 public void preCreate(Bundle savedInstanceState) {
  super.preCreate(savedInstanceState);
  

  //2D OpenGL Rendering
  Canvas.openglMode = true;
  // Both flags are set before any canvas is created, so that every later Canvas renders through
  // OpenGL.
  Canvas.forceOpenGL = true;

 
  mLocalDataPath = context.getApplicationContext().getFilesDir().getAbsolutePath();
  
  GlobalVar.GlobalContext = context;
  GlobalVar.GlobalActivity = context;
  FrameLayout layout = new FrameLayout(context);
  GlobalVar.GlobalLayout = layout;

  //get IMEI from Phone
  TelephonyManager tm;
  // getDeviceId can throw when the permission is missing or return null, and both cases end with
  // an empty string, which the serial choice below relies on.
  tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
  try{ 
   mCellPhoneIMEI = tm.getDeviceId(); 
  }catch(Exception e){}
  if(mCellPhoneIMEI==null) mCellPhoneIMEI = "";

  mMacAddr = getMacAddress();
  if (mMacAddr == null) {
	  mMacAddr = "";
  }
  // The serial is chosen in this order: a reordered Wi-Fi MAC, then an IMEI of 10 or more
  // characters, then a serial saved by an earlier run, and finally the current time in
  // milliseconds, which is saved for later runs. For example, with no MAC and an empty IMEI on a
  // first launch, loadSerialFromFile returns null and a new time-based serial is written.
  if (mMacAddr.length() > 0) {
	  mSerial = encryptMacAddr(mMacAddr);
  } else {
	  if (mCellPhoneIMEI.length() < 10) {
		  mSerial = loadSerialFromFile();
		  if (mSerial == null) {
			  mSerial = String.valueOf(System.currentTimeMillis());
			  saveSerialToFile();
		  }
	  } else {
		  mSerial = mCellPhoneIMEI;
	  }
  }
  

 }

 /**
  * Writes to the external storage root when it is mounted and to the private data directory
  * otherwise. A write failure is swallowed, so a new serial then lasts only for this process.
  */
 protected void saveSerialToFile(){
  File file = null;
  if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
   file = new File(Environment.getExternalStorageDirectory(),"ficon.pip"); 
  }else
   file = new File(mLocalDataPath,"ficon.pip"); 
  try{
   FileOutputStream fos = new FileOutputStream(file);
   fos.write(mSerial.getBytes("UTF-8"));
   fos.close();
  }catch(Exception e){
   
  }
 }
 
 /**
  * Prefers the external copy and falls back to the private one when the external file is missing.
  * It returns null when neither exists or reading fails, which makes preCreate generate a new
  * serial.
  */
 protected String loadSerialFromFile(){
  File file = null;
  if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
   file = new File(Environment.getExternalStorageDirectory(),"ficon.pip");
   if(!file.exists()) {
    file = new File(mLocalDataPath,"ficon.pip"); 
   }
  }else
   file = new File(mLocalDataPath,"ficon.pip");
  if(!file.exists()) return null;
  // The buffer is sized from the file length, and the bytes are decoded as UTF-8 to match
  // saveSerialToFile.
  byte[] data = new byte[(int) file.length()];
  try{
   FileInputStream fis = new FileInputStream(file);
   fis.read(data);
   fis.close();
   return new String(data,"UTF-8");
  }catch(Exception e){
   
  }
  return null;
 }

 @Override
 public void postCreate(Bundle savedInstanceState) {
  super.postCreate(savedInstanceState);
  // This must come before the native init call because mApkPath is one of its arguments.
  setApkPath(context.getApplication().getPackageName());
  // The content view is attached only when no partner logo is configured.
  if(!GlobalVar.hasParterLogo)
   context.setContentView(GlobalVar.GlobalLayout);
  GLGraphics.newClipMode = true;
  // The logo view is stacked on the shared FrameLayout, using the animation name and minimum frame
  // count from the overridable getters below.
  GlobalVar.GlobalLayout.addView(new LogoView(context,getLogoAnimateName(),getLogoMinFrame()));
  // A first run is detected by the absence of the essential file list in the data directory.
  if (isVirgin())
   copyInitFile();
  // initScreen runs before the display size is read and handed to the native side.
  initScreen();
  Log.i("AndroidJava", "writePath:"+mLocalDataPath+"; apkpath:"+mApkPath);
  Log.i("AndroidJava", "screenWidth:"+Platform.displayWidth+"; screenHeight"+Platform.displayHeight);
  NDKMain.gmaininitialization(Platform.displayWidth, Platform.displayHeight, mLocalDataPath, mCellPhoneIMEI, GlobalVar.getUIModel(), GlobalVar.getClientVersion(),mApkPath,mMacAddr,mSerial);
 }
 
 @Override
 public void prePause() {
  super.prePause();
  try{
   // The soft keyboard is hidden on pause. If nothing has focus, getCurrentFocus returns null and
   // the resulting exception is only printed.
   InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
   if (imm.isActive()) {
    imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
   }
  }catch(Exception e){
   e.printStackTrace();
  }
 }
 
 public void postDestroy() {
  // Native teardown runs first, and then the whole process exits instead of staying cached.
  super.postDestroy();
  NDKMain.gmaindestroy();
  Log.i("AndroidJava ndkapplication", "postdestroy");
  System.exit(0); 
 }
 
 /**
  * A Form on screen handles the key with its own onBack. Otherwise a confirmation alert appears,
  * and the key is always reported as consumed.
  */
 protected boolean onKeyBackDown() {
        Display display = Display.getDisplay(midlet);
        Displayable disp = display.getCurrent();
        if(disp instanceof Form) //如果是父页面，执行返回逻辑
        {
              ((Form) disp).onBack();
             return true;
  }
  Alert alert = new Alert("提示", "确定要退出游戏吗？", null, AlertType.INFO);
  alert.addCommand(new Command("确认", Command.STOP, 0));
  alert.addCommand(new Command("取消", Command.BACK, 0));
  alert.setCommandListener(new CommandListener() {

   @Override
   public void commandAction(Command c, Displayable displayable) {
    // The listener matches the command by its label text, so the label here and the one added
    // above must change together. Any other command leaves the app running.
    if ("确认".equals(c.getLabel())) {
     try {
      midlet.doDestroyApp(true);
     } catch (MIDletStateChangeException e) {
     }
     context.finish();
    }
           
   }
  });
  display.setCurrent(alert);
  return true;
 }
 

 /**
  * When the list holds no .mp3 entries, nothing is copied. Otherwise a background thread waits one
  * second and then copies those files into the data directory, so they are not present right after
  * postCreate returns.
  */
 public void copyInitFile(){
  loadLocalTable();
  int filecount = localTable.size();
  if(filecount<=0) {
   return;
  }
  new Thread(){
   public void run(){
    try{
     Thread.sleep(1000);
    }catch(Exception e){
    }
    copyEssentialFilesTo(mLocalDataPath);
   }
  }.start();
 }
 
 /**
  * Opens the in-app WebActivity, which receives the address in the "url" extra.
  */
 public void openWebView(String url){
  Intent it = new Intent(context,WebActivity.class);
  it.putExtra("url", url);
  context.startActivity(it);
 }
 
 /**
  * Hands the address to whatever activity handles ACTION_VIEW, usually the system browser.
  */
 public static void openUrlByOuterExplorer(String url){
    Intent browsertIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    context.startActivity(browsertIntent);  
 }
 
 /**
  * A file in the data directory takes priority over the packaged copy with the same name. The
  * method returns null only when reading the local file fails or the packaged lookup finds
  * nothing.
  */
 public byte[] findResource(String name) {
       File resFile = new File(mLocalDataPath,name);
             if(!resFile.exists()){
                     return loadLocalResource(name);
       } else{
                     FileInputStream fis;
                      try {
                                  fis = new FileInputStream(resFile);
                                  if (fis != null) return ResManager.getBytesFromInput(fis);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
 }
 
 /**
  * Returns true whenever the essential file list is absent from the data directory.
  */
 protected boolean isVirgin() {
  File file = new File(mLocalDataPath,GlobalVar.ESSENTIAL_FILE_LIST);
  return !file.exists();
 }

 /**
  * Copies an asset tree recursively. An entry whose name contains a dot is treated as a file, and
  * any other entry as a directory. dir must end with "/" because child paths are joined by plain
  * concatenation. For example, with assetDir "ui" and dir "/d/ui/", the entry "a.etf" is read from
  * "ui/a.etf" and written to "/d/ui/a.etf.gz".
  */
 private void CopyAssets(String assetDir, String dir) {
     String[] files;
     try {
         files = context.getResources().getAssets().list(assetDir);
     } catch (IOException e1) {
         return;
     }
     File mWorkingPath = new File(dir);
     if(!mWorkingPath.exists()) {
         if(!mWorkingPath.mkdirs()) {
         Log.e("--CopyAssets--", "cannot create directory.");
         }
     }

     for(int i = 0; i < files.length; i++) {
         try {
             String fileName = files[i];
             // A directory name that contains a dot would be opened as a file here and fail with
             // an IOException, which is printed, and the loop moves on.
             if(fileName.contains(".")) {
        		 //文件
        		 if(fileName.endsWith(".etf")){
        			 fileName += ".gz";
        		 }
    			 File outFile = new File(mWorkingPath, fileName);
    			 if(outFile.exists()){
    				 outFile.delete(); 
    			 }
        		 InputStream in=null;
        		 if (0 != assetDir.length()) {
        			 in = context.getAssets().open(assetDir+"/"+ files[i]);
        		 }else{
        			 in = context.getAssets().open(files[i]);
        		 }
        		 
        		 OutputStream out = new FileOutputStream(outFile);
                 // Transfer bytes from in to out
                 byte[] buf = new byte[1024];
                 int len;
                 while ((len = in.read(buf)) > 0) {
                     out.write(buf, 0, len);
                 }
                 in.close();
                 out.close();
             }else{
            	 //目录
            	 if (0 == assetDir.length()) {
            		 CopyAssets(fileName, dir + fileName+"/");
            	 }
            	 else {
            		 CopyAssets(assetDir+"/"+fileName, dir + fileName+"/");
            	 }
             }
         } catch (FileNotFoundException fnfe1) {
             fnfe1.printStackTrace();
         }catch(IOException e){
        	 e.printStackTrace();
         }
     }
 }

 /**
  * Reads an int count, then for each entry a UTF name, an int length and an int header length that
  * is skipped. Only .mp3 names are kept. A read error partway through leaves the entries read so
  * far.
  */
 private void loadLocalTable() {
  localTable.clear();
  
  byte[] buffer = loadLocalResource(GlobalVar.ESSENTIAL_FILE_LIST);
  if (null == buffer) return;

  //从buffer中读取文件列表，内存模式，不必考虑IO
  ByteArrayInputStream in = new ByteArrayInputStream(buffer);
  DataInputStream datain = new DataInputStream(in);

  try {
   int count = datain.readInt();
   for (int i = 0; i < count; i++) {
    String name = datain.readUTF();
    int length = datain.readInt();
    datain.readInt(); //跳过头长度
    if(name.endsWith(".mp3"))
      localTable.put(name, new Integer(length));
   }
  } catch (Exception e) {
   e.printStackTrace();
  }
 }
 
 /**
  * Looks up the classpath root first, then /assets/, then /gameres/, and the first stream found
  * wins. It returns null when none exists, and the stream is always closed in finally.
  */
 public byte[] loadLocalResource(String name) {
	        InputStream fis = null;
	        byte[] retbuf = null;
	        try {
	        	fis = getClass().getResourceAsStream("/" + name);
	            if(fis==null) {
	            	fis = getClass().getResourceAsStream("/assets/" + name);
	            	Log.e("--loadLocalResource--","/assets/" + name);
	            }
	            if(fis==null) {
	            	fis = getClass().getResourceAsStream("/gameres/" + name);
	            	Log.e("--loadLocalResource--","/gameres/" + name);
	            }
	            if (fis != null) {
	            	retbuf = ResManager.getBytesFromInput(fis);
	            }
	            if(null==retbuf){
	            	Log.e("--loadLocalResource--","Res.loadLocalResource() miss local resource:"+name);
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        finally {
	            if(fis!=null) {
	            	try{fis.close();}catch(Exception e){}
	            }
	        }
	        return retbuf;
	    }
 
 /**
  * Names ending in GlobalVar.POSTFIX_ETF lose that suffix and gain "_", the UI model and
  * ".etf.gz". Other names, including the .mp3 entries in localTable, are returned unchanged.
  */
 private static String getLocalName(String name){
  if (name.endsWith(GlobalVar.POSTFIX_ETF)) {
	   return name.substring(0, name.length()-GlobalVar.POSTFIX_ETF.length())+"_"+GlobalVar.getUIModel()+".etf.gz";
  }else{
	  return name;
  }
 }
 
 /**
  * Runs on the copy thread started by copyInitFile. i counts the names processed, whether or not
  * each copy succeeded.
  */
 private void copyEssentialFilesTo(String dir) {
  
  File mWorkingPath = new File(dir);
  if(!mWorkingPath.exists()) {
      if(!mWorkingPath.mkdirs()) {
      Log.i("--CopyAssets--", "cannot create directory.");
      }
  }
  
  java.util.Enumeration e = localTable.keys();
  Log.i("--CopyAssets--", "copy file count "+localTable.size());
  int i;
  for (i = 0; e.hasMoreElements(); i++) {
	  String name = getLocalName((String)e.nextElement());
	  Log.i("--CopyAssets--", i + ", name=" + name);
	  copyPackageFileTo(name,dir);
  }
  
  Log.i("--CopyAssets--", "copy resfile finished."+i);
  Log.i("--CopyAssets--", "copy file finished."+i);	
 }
 
 /**
  * Uses the same three-location lookup as loadLocalResource. A missing resource returns silently,
  * and an existing destination file is deleted first so the copy replaces it completely.
  */
 public void copyPackageFileTo(String name,String dir){
	 try {
         InputStream fis = getClass().getResourceAsStream("/" + name);
         if(fis==null) {
         	fis = getClass().getResourceAsStream("/assets/" + name);
         	Log.e("--copyPackageFileTo--","/assets/" + name);
         }
         if(fis==null) {
         	fis = getClass().getResourceAsStream("/gameres/" + name);
         	Log.e("--copyPackageFileTo--","/gameres/" + name);
         }
         if(fis==null) return;
         File outFile = new File(dir,name);
         if(outFile.exists()) outFile.delete();
         OutputStream out = new FileOutputStream(outFile);
         // Transfer bytes from in to out
         byte[] buf = new byte[1024];
         int len;
         while ((len = fis.read(buf)) > 0) {
             out.write(buf, 0, len);
         }
         fis.close();
         out.close();
     }
     catch(FileNotFoundException fnfe1) {
         fnfe1.printStackTrace();
     }catch(IOException e){
    	 e.printStackTrace();
     }
	  return; 
 }
 
 /**
  * Works the same way as copyPackageFileTo, except that the destination file is named newName
  * instead of the source name.
  */
 public void copyPackageFileToDirAndRename(String name,String dir,String newName){
	 try {
         InputStream fis = getClass().getResourceAsStream("/" + name);
         if(fis==null) {
         	fis = getClass().getResourceAsStream("/assets/" + name);
         	Log.e("--copyPackageFileToDirAndRename--","/assets/" + name);
         }
         if(fis==null) {
         	fis = getClass().getResourceAsStream("/gameres/" + name);
         	Log.e("--copyPackageFileToDirAndRename--","/gameres/" + name);
         }
         if(fis==null) return;
         File outFile = new File(dir, newName);
         if(outFile.exists()){
    		 outFile.delete(); 
    	 }
         OutputStream out = new FileOutputStream(outFile);
         // Transfer bytes from in to out
         byte[] buf = new byte[1024];
         int len;
         while ((len = fis.read(buf)) > 0) {
             out.write(buf, 0, len);
         }
         fis.close();
         out.close();
     }
     catch(FileNotFoundException fnfe1) {
         fnfe1.printStackTrace();
     }catch(IOException e){
    	 e.printStackTrace();
     }
	  return; 
 }


 /**
  * sourceDir is the path of the installed APK. If the package cannot be found, startup is aborted
  * with a RuntimeException.
  */
 protected void setApkPath(String packageName) {
    PackageManager pkgMgr = context.getApplication().getPackageManager();

    //获取路径
    ApplicationInfo ai;
    try {
        ai = pkgMgr.getApplicationInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        throw new RuntimeException("Unable to locate assets, aborting...");
    }
    mApkPath = ai.sourceDir;
    Log.w("apk path", mApkPath);
 }

 /**
  * Returns the upper-cased Wi-Fi MAC, or null when the service, the connection info or the address
  * is missing, or when any call throws.
  */
 protected String getMacAddress() {
	 String result = null;
	 try {
		 WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		 if (wifiManager != null) {
			 WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			 if (wifiInfo != null ) {
				 result = wifiInfo.getMacAddress();
				 result = result==null ? null : result.toUpperCase();
			 }
		 }
	 } catch(Exception e) {
		 e.printStackTrace();
	 }
	 return result;
 }

 /**
  * Strips the colons and then puts the even-indexed characters before the odd-indexed ones. For
  * example, "12:34" becomes "1234" and then "13" + "24" = "1324". The result has the same length
  * and character set as the input.
  */
 protected String encryptMacAddr(String orignMac) {
	 String digits = orignMac.replaceAll(":","");
	 int length = digits.length();
	 String result = "";
	 for (int i = 0; i < length; i += 2) {
		result += digits.charAt(i);
     }
	 for (int i = 1; i < length; i += 2) {
		result += digits.charAt(i);
     }
	 return result;
 }

 
 
 
 //abstract method
 public void createSoundEffect(int id_of_sound) {
 }

 /**
  * The hooks from here to playSoundEffect are defaults that subclasses override. They do nothing
  * or return fixed values such as -1, false and 0.
  */
 public void createSoundEffect(String filePath) {
 }
 
 protected String getLogoAnimateName(){
 	// The name of the logo animation that postCreate passes to LogoView.
 	return "piplogo_512.ctn";
 }
 
 protected int getLogoMinFrame(){
 	// The minimum frame count that postCreate passes to LogoView together with the logo name.
 	return 200;
 }

 public int getRoleX() {
     return -1;
 }

 public int getRoleY() {
     return -1;
 }

 public boolean isServiceRunning(String serviceClass)
 {
	 return false;
 }

 public void startAPNS() {
 }

 public void stopAPNS() {
 }

 protected boolean onKeyMenuDown() {
     // Returning true marks the menu key as handled, the same convention onKeyBackDown uses, while
     // the volume keys below return false.
     return true;
 }

 protected boolean onKeyVolumeDown() {
     return false;
 }

 protected boolean onKeyVolumeUp() {
     return false;
 }

 public int playSoundEffect(int id_of_sound) {
     return 0;
 }

 public int playSoundEffect(String filePath) {
     return 0;
 }
 
 
 @Override
 protected String getMIDletClass(){
	 // The superclass uses this class name to pick the MIDlet to run.
	 return NDKMIDlet.class.getName();
 }

 /**
  * The response code is read before the body. The loop reads until end of stream and skips
  * zero-length reads. The body is decoded as UTF-8 and split on "\n", so "a\nb\n" yields ["a","b"]
  * because split drops trailing empty strings. IOException reaches the caller, and the connection
  * is closed in every case.
  */
 public static String[] httpGet(String url) throws java.io.IOException {
	 AndroidURLConnection cn = null;
	 try {
		 cn = (AndroidURLConnection)Connector.open(url);
		 cn.getResponseCode();
		 InputStream is = cn.openInputStream();
		 ByteArrayOutputStream baos = new ByteArrayOutputStream();
		 int len;
		 byte[] buffer = new byte[256];
		 while((len = is.read(buffer)) >= 0) {
			 if (len > 0) {
				baos.write(buffer,0,len);
			 }
		 }
		 is.close();
		 return new String(baos.toByteArray(), "UTF-8").split("\n");
	 } finally {
		 if (cn != null) {
			 try {
				 cn.close();
			 } catch (Exception e) {
			 }
	 	 }			
	 }
 }
 
 /**
  * The body is written and the output stream closed before the response code is read. The raw
  * response bytes are returned without decoding.
  */
 public static byte[] httpPost(String url, byte[] body) throws java.io.IOException {
	 AndroidURLConnection cn = null;
	 try {
		 cn = (AndroidURLConnection)Connector.open(url, 0, 10000);
		 OutputStream os = cn.openOutputStream();
		 os.write(body);
		 os.close();
		 cn.getResponseCode();
		 InputStream is = cn.openInputStream();
		 ByteArrayOutputStream baos = new ByteArrayOutputStream();	
		 int len;
		 byte[] buffer = new byte[256];
		 while((len = is.read(buffer)) >= 0) {
			 if (len > 0) {
				baos.write(buffer,0,len);
			 }
		 }
		 is.close();
		 return baos.toByteArray();
	 } finally {
		 if (cn != null) {
			 try {
				 cn.close();
			 } catch (Exception e) {
			 }
	 	 }			
	 }
 }

 /**
  * A static counterpart of loadLocalResource that needs no instance. It copies in 1 KB chunks into
  * a buffer sized in advance and returns null when the file is in none of the three locations.
  */
 public static byte[] getPackageFileData(String filename) {
         InputStream fis = null;
         byte[] retbuf = null;
         try {
        	 fis = NDKApplication.class.getResourceAsStream("/" + filename);
             if(fis == null) {
            	 fis = NDKApplication.class.getResourceAsStream("/assets/" + filename);
            	 Log.e("--getPackageFileData--","/assets/" + filename);
             }
             if(fis == null) {
            	 fis = NDKApplication.class.getResourceAsStream("/gameres/" + filename);
            	 Log.e("--getPackageFileData--","/gameres/" + filename);
             }
             if(fis!=null) {
            	 ByteArrayOutputStream bos = new ByteArrayOutputStream(100000);
                 byte[] buf = new byte[1024];
                 int len = 0;
                 while ((len = fis.read(buf)) > 0) {
                     bos.write(buf, 0, len);
                 }
                 fis.close();
                 retbuf = bos.toByteArray();
                 bos.close();
             }
         }catch (Exception e) {
                    e.printStackTrace();
            }	
         return retbuf;
 }
 
 /**
  * Checks only the classpath root, not /assets/ or /gameres/. It returns 1 or 0 instead of a
  * boolean.
  */
 public static int existInPackage(String filename) {
     URL u = NDKApplication.class.getResource("/" + filename);
     if(u != null) {
         return 1;
     }
     return 0;
 }

 /**
  * Reads the "apn" column of the preferred-APN row. It returns "" when there is no row, when the
  * value is null, or when the query throws, for example because access is denied.
  */
 public static String getCurrentApn(){
	 String apn = null;
	 try {
		 Cursor cr = context.getContentResolver().query(Uri.parse("content://telephony/carriers/preferapn"),null,null,null,null);
		 cr.moveToFirst();
		 if (cr.getCount() > 0) {
			 apn = cr.getString(cr.getColumnIndex("apn"));
		 }
		 cr.close();
		 
	 }catch (Exception e) {
		 e.printStackTrace();
		 return "";
	 }
     
     if(apn==null) return "";
     Log.i("AndroidJava_ndkapplication", "apn="+apn);
     return apn;
 }

 /**
  * The result has the form MODEL-RELEASE, a space, and the GL version string. It is computed once
  * and then cached in mModel.
  */
 public static String getModel() {
     if(mModel==null){
	  mModel = Build.MODEL +"-"+Build.VERSION.RELEASE;
	  String glVer = Platform.getGLVersion();
	  mModel +=" "+ glVer;
          Log.i("AndroidJava_ndkapplication", "model="+mModel);  
     }
     return mModel;
 }
 
 /**
  * Only spaces are escaped, as %20, so the string can go into a URL. Other special characters stay
  * as they are.
  */
 public static String getModelNospace(){
  if(mModel==null) getModel();
  String model = mModel.replaceAll(" ", "%20");
     Log.i("AndroidJava_ndkapplication", "model no space="+model);
     return model;
 }

 /**
  * Returns null when external storage is not mounted. Otherwise it creates the mzcity folder if
  * needed and returns its path.
  */
 protected String getStoragePath(){
  String path = null;
  if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
   path = Environment.getExternalStorageDirectory().getAbsolutePath();
   path +="/mzcity";
   File dir=new File(path);
   if(!dir.exists())
    dir.mkdir();
  }
  return path;
 }

 

  /**
   * Deletes the direct children of dirname but keeps names ending in rowAcc.dat or ficon.pip, so
   * the saved serial survives. A subdirectory is removed only if it is already empty, because
   * File.delete does not recurse.
   */
  public static void cleanFolder(String dirname) {
   File file = new File(dirname);
   File[] tempList = file.listFiles();
   String filename;
   for (int i = 0; i < tempList.length; i++) {
    filename = tempList[i].getName();
    if (filename.endsWith("rowAcc.dat") || filename.endsWith("ficon.pip")) { //保留这两类文件
     continue;
    }
    tempList[i].delete();
   }
   String localDir = ((NDKApplication)NDKApplication.instance).mLocalDataPath;
   // The comparison matches the data path with or without a trailing slash. For example, a
   // localDir of "/d/f" and a dirname of "/d/f/" compare "/d/f/" with "/d/f/". When they match,
   // the bundled files are copied again.
   if (dirname.equals(dirname.endsWith("/") ? localDir+"/" : localDir)) {
    ((NDKApplication)NDKApplication.instance).copyInitFile();
   }
  }

  public static void forceExitGame() {
          try {
  	       // Destroys the default MIDlet before finishing the activity, the same steps as the exit
  	       // confirmation in onKeyBackDown.
  	       MIDlet.DEFAULT_MIDLET.doDestroyApp(true);
  	    } catch (MIDletStateChangeException e) {
  		}
  	    context.finish();
  }
  
  /**
   * Sends content split by divideMessage, with every part sharing the same sent and delivered
   * PendingIntents. Each receiver unregisters on its first broadcast, so one call handles at most
   * one sent report and one delivery report.
   */
  public static void SendSMSMessage(String number,String content){
	  try {
		  String SENT_SMS_ACTION = "SENT_SMS_ACTION";
		  Intent sentIntent = new Intent(SENT_SMS_ACTION);
		  PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, sentIntent, 0);
		 context.registerReceiver(new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				context.unregisterReceiver(this);
				// Both branches of the result switch do nothing, so the outcome of sending is not
				// reported.
				switch(getResultCode()){
				case android.app.Activity.RESULT_OK:  
	                   break;  
	            default:  
	                   break;  
	            }  
            }
		}, new IntentFilter(SENT_SMS_ACTION));
		 
		  String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
		  Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
		  PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0, deliverIntent, 0);
		 context.registerReceiver(new BroadcastReceiver() {
			 
			@Override
			public void onReceive(Context context, Intent intent) {
				context.unregisterReceiver(this);
		            }
		}, new IntentFilter(DELIVERED_SMS_ACTION));
		   
		 SmsManager smsManager = SmsManager.getDefault();
		 List<String> texts = smsManager.divideMessage(content);
		 for (String txt : texts) {
			 smsManager.sendTextMessage(number, null, txt, sentPI, deliverPI);
		 }
	 } catch (Exception ex) {
		 ex.printStackTrace();
	 }

  }
  
  /**
   * Returns -1 when there is no active network, 1 when the active network is available, and -2
   * when it is not.
   */
  public static int checkConnectivity() {
	   ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	   NetworkInfo  networkInfo =  cm.getActiveNetworkInfo();
	   if(networkInfo==null)   return -1;
	   boolean isAvailable = networkInfo.isAvailable();
	   if (isAvailable) {
		   Log.i("通知","当前的网络连接可用");
		   return 1;
	   } else {
		   Log.i("通知","当前的网络连接不可用");
		   return -2;
	   }
  }
 

  /**
   * Runs on its own thread. It reads dumpFile.dat, which holds an int id, a UTF dump name and then
   * log bytes up to the end of the file. It then reads <name>.dmp, deletes both files before
   * uploading, and posts a single payload. A missing file ends with the exception printed and
   * nothing sent.
   */
  protected void postDumpFile(final String projectname,final String verName,final String Channelcode,final int dumpVer) {
	  new Thread() {
		 public void run() {
			try {
			 RandomAccessFile raf = new RandomAccessFile(mLocalDataPath + "/" + "dumpFile.dat", "r");
			 if (null != raf && raf.length() > 0) {
			  int dumpId = raf.readInt();
			  String dumpName = raf.readUTF();
			  // This is the number of bytes left after the id and the name, and it becomes the log
			  // block.
			  byte[] dumpFileData = new byte[(int)raf.length() - (int)raf.getFilePointer()];
			  raf.read(dumpFileData);
			  raf.close();
			  new File(mLocalDataPath + "/" + "dumpFile.dat").delete(); //文件已经读入内存，原文件删除
  
			  RandomAccessFile dmpRaf = new RandomAccessFile(mLocalDataPath + "/" + dumpName + ".dmp", "r");
			  byte[] data = new byte[(int)dmpRaf.length()];
			  dmpRaf.readFully(data);
			  dmpRaf.close();
	   		  new File(mLocalDataPath + "/" + dumpName + ".dmp").delete();
	   
			  ByteArrayOutputStream baos = new ByteArrayOutputStream();
			  // Version 2 writes its fixed signature bytes one at a time. The text fields follow
			  // as raw bytes in the default charset, with no length prefix, unlike the writeUTF
			  // fields in the other branch.
			  if (dumpVer == 2) {
				  //=================================================================//
				  //格式：[magic][projectname][version][channel][serial][dumpname][dumplength][dumpdata(gzip)][loglength][dumpid][logdata]//
				  //=================================================================//
				  baos.write(0x70);
				  baos.write(0x69);
				  baos.write(0x70);
				  baos.write(0x64);
				  baos.write(0x75);
				  baos.write(0x6D);
				  baos.write(0x70);
				  baos.write(0x30);
				  baos.write(0x32);
				  baos.write(projectname.getBytes());
				  baos.write(verName.getBytes());
				  baos.write(Channelcode.getBytes());
				  baos.write(mSerial.getBytes());
				  baos.write(dumpName.getBytes());
				  //压缩dump文件
				  ByteArrayOutputStream zipbaos = new java.io.ByteArrayOutputStream();
				  GZIPOutputStream gzipout;
				  gzipout = new GZIPOutputStream(zipbaos);
				  gzipout.write(data);
				  gzipout.flush();
				  gzipout.close();
				  data = zipbaos.toByteArray();
				  //dump文件长度
				  baos.write(data.length >> 24);
				  baos.write(data.length >> 16);
				  baos.write(data.length >> 8);
				  baos.write(data.length);
				  baos.write(data);
				  //dump log文件
				  baos.write((4+dumpFileData.length) >> 24);
				  baos.write((4+dumpFileData.length) >> 16);
				  baos.write((4+dumpFileData.length) >> 8);
				  baos.write(4+dumpFileData.length);
				  baos.write(dumpId >> 24);
				  baos.write(dumpId >> 16);
				  baos.write(dumpId >> 8);
				  baos.write(dumpId);
				  baos.write(dumpFileData);
				  httpPost(System.getProperty("mango.dump.server", "http://203.0.113.10:7070") + "/BreakpadServer/dumpupload_z", baos.toByteArray());
				  baos.close();
			   } else {
				   DataOutputStream dos = new DataOutputStream(baos);
				   String ver="";
				   dos.writeBytes("pipdump");
				   // Versions 1 to 3 map to two-digit text, and any other value leaves ver empty,
				   // so only the seven-letter prefix is written.
				   switch (dumpVer) {
				   case 1:
				    ver = "01";
				    break;
				   case 2:
				    ver = "02";
				    break;
				   case 3:
				    ver = "03";
				    break;
				   }
				   dos.writeBytes(ver); 
				   dos.writeUTF(projectname); 
				   dos.writeUTF(verName); 
				   dos.writeUTF(Channelcode);
				   dos.writeUTF(mSerial);
				   dos.writeUTF(dumpName);
  
				   // Versions above 1 gzip the dump, while version 1 sends it uncompressed.
				   if(dumpVer>1){
				    ByteArrayOutputStream zipbaos = new java.io.ByteArrayOutputStream();
				    GZIPOutputStream gzipout;
				    gzipout = new GZIPOutputStream(zipbaos);
				    gzipout.write(data);
				    gzipout.flush();
				    gzipout.close();
				    data = zipbaos.toByteArray();
				   }
				   dos.writeInt(data.length);
				   dos.write(data);
				   dos.writeInt(dumpFileData.length+4);
				   dos.writeInt(dumpId);
				   dos.write(dumpFileData);
				   dos.flush();
				   httpPost(System.getProperty("mango.dump.server", "http://203.0.113.10:7070") + "/BreakpadServer/dumpupload", baos.toByteArray());
				   Log.e("postDumpFile", projectname + " " + verName+" "+Channelcode);
				   dos.close();
				   baos.close();
			  }
  
			 }
			} catch (Exception e) {
				e.printStackTrace();
			}
		 }
	  }.start();
  }
  
  public static int getTimeZoneSeconds() {
      TimeZone timeZone = TimeZone.getDefault();
      // Returns the raw offset in seconds, without daylight saving time. For example, UTC+8 gives
      // 28800000 / 1000 = 28800.
      return timeZone.getRawOffset() / 1000;
  }
}
