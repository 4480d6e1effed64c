/*
 * Runs a native game loop on a plain View. A timer posts message 1 to a handler on the
 * constructing thread, which requests a redraw. onDraw advances the game with gmainloop and then
 * blits the shared bitmap that native code draws into. startView must be called to create the
 * native side and start ticking.
 */
package com.tordetix.mango;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class GameView extends View implements Runnable {

	private Bitmap mBitmap = null;
	private Canvas mCanvas = null;
	private int mCount = 0;
	private boolean isRead = false;
	
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	
	private Timer mTimer = null;
	private TimerTask mTask = null;
	
	private Handler mHandler = null;
	private Message mMessage = null;
	
	private Paint mPaint ;

	public Bitmap getmBitmap() {
		return mBitmap;
	}
 
	public void setmBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}

	public GameView(Context context, int w, int h) {
		super(context);
		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);	
		mPaint = new Paint();
		
		mScreenWidth = w;
		mScreenHeight = h;
	
		mTimer = new Timer();
		mMessage = new Message();
		// Ticks only request a redraw here; the game step runs later inside onDraw.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.what == 1)
				{
					gameViewInvalidate();
				}
				super.handleMessage(msg);
			}
		};
		
		mTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		};
	}
	
	public GameView(Context context, AttributeSet attrs) {  
		super(context, attrs);  
	}  
 
	public GameView(Context context, AttributeSet attrs, int defStyle) {  
		super(context, attrs, defStyle);  
	}  
	
	public void startView(){
		// The native side gets the bitmap before isRead is set and before the timer starts.
		gmaincreate(mScreenWidth,mScreenHeight,mBitmap);
		isRead = true;
		requestFocus();
		run();
	}
	
	public native void gmainstart();

	public native void gmainloop();
	
	public native void gmaincreate(int w,int h,Bitmap bm);
	
   public void gameViewInvalidate(){
	   // Before startView, ticks are ignored.
	   if(isRead){
		   postInvalidate();
	   }
   }

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The game advances once per draw, so system-triggered redraws also step the game.
		gmainloop();
		if (mBitmap != null) 
		{
			canvas.drawBitmap(mBitmap, 0, 0, mPaint);
		}

	}
	
	public void run() {
		// First tick after 50 ms, then every 75 ms.
		mTimer.schedule(mTask, 50, 75);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mTimer != null) {
			// Cancelling stops further ticks once the view leaves the window.
			mTimer.cancel();
		}
	}

}
