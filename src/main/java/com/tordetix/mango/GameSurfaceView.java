/*
 * Runs a native game loop on a SurfaceView. Native code renders into a shared ARGB bitmap created
 * at the view's size. A Timer tick posts message 1 to a handler on the constructing thread. Each
 * handled tick runs gmainloop and then copies the bitmap to the surface along with timing text.
 * Surface creation initialises the native side and starts ticking; destruction stops the ticks.
 */
package com.tordetix.mango;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Timer;
import java.util.TimerTask;

public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable { 
	private boolean mbLoop		= false;
	private SurfaceHolder mSurfaceHolder	= null;	
	
	private int miCount			= 0;
	private int y				= 50;
	private Paint mPaint		= null;
	private Canvas mCanvas		= null;
	private Bitmap mBitmap		= null;
	
	private int mScreenWidth 	= 0;
	private int mScreenHeight	= 0;
	
	private boolean isRead = false;
	
	private Timer mTimer = null;
	private TimerTask mTask = null;
	
	private Handler mHandler = null;
	private Message mMessage = null;
	
	private long mDiffer			= 0;
	private long mDifferDraw		= 0;
	private long mDifferTotal		= 0;
	
	public Bitmap getmBitmap() {
		return mBitmap;
	}

	public void setmBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}

	/**
	 * Only this constructor creates the bitmap, timer, handler and task and registers the surface
	 * callbacks; the AttributeSet constructors set none of these.
	 */
	public GameSurfaceView(Context context, int w, int h) {
		super(context);
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		mSurfaceHolder = getHolder();
		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mSurfaceHolder.addCallback(this);
		setFocusable(true);
		mPaint = new Paint();
		
		mbLoop = true;
		
		mScreenWidth	= w;
		mScreenHeight	= h;
		
		mTimer = new Timer();
		mMessage = new Message();
		// Runs on the constructor thread's looper, so gmainloop and Draw execute there rather than
		// on the timer thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					gameSurfaceViewInvalidate();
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
	
	public GameSurfaceView(Context context, AttributeSet attrs) {  
		super(context, attrs);  
	}  

	public GameSurfaceView(Context context, AttributeSet attrs, int defStyle) {  
		super(context, attrs, defStyle);  
	}  
	
	public void surfaceCreated(SurfaceHolder holder) {	
		// isRead is raised before the native create and before the timer starts, so each tick that
		// follows is processed.
		isRead = true;
		requestFocus();
		gmaincreate(mScreenWidth, mScreenHeight, mBitmap);
		run();
	}
	 
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	 
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing isRead makes ticks already queued in the handler skip the frame.
		mbLoop = false;
		isRead = false;
		mTimer.cancel();
		// A cancelled timer can't be scheduled again, so the next surface gets a new one.
		mTimer = new Timer();
	}
	
	public void run() {
		// The first tick comes after 50 ms, then every 75 ms, which is about 13 ticks per second. A
		// task is scheduled once only, so each surface schedules a new one that runs mTask.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mTask.run();
			}
		}, 50, 75);
	}
	
	public void gameSurfaceViewInvalidate()
	{
		if(isRead)
		{
			// Locking on the holder keeps one frame's step and draw together.
			synchronized(mSurfaceHolder){  
				long stratTime 		= System.currentTimeMillis();
				
				gmainloop();
				
				long endGameTime	= System.currentTimeMillis();
				
				Draw();
				
				long endDrawTime	= System.currentTimeMillis();
				
				// For example, start 1000, game end 1012 and draw end 1020 give 12, 8 and 20.
				mDiffer				= endGameTime - stratTime;
				mDifferDraw			= endDrawTime - endGameTime;
				mDifferTotal		= endDrawTime - stratTime;
			}  
		}
	}
	
	public void Draw() {
		mCanvas = mSurfaceHolder.lockCanvas();
		
		if (mSurfaceHolder == null || mCanvas == null) {
			return;
		}
		
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);
		// The black fill clears the previous frame before the bitmap is drawn at the origin.
		mCanvas.drawRect(0, 0, mScreenWidth, mScreenHeight, mPaint);
		
		if (mBitmap != null) {
			mCanvas.drawBitmap(mBitmap, 0, 0, mPaint);
		}
		
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(16.0f);
		// Timing overlay at y 100, 200 and 250 shows the last frame's costs, measured before this
		// draw.
		mCanvas.drawText("Cycle cost:" + mDiffer, 0, 100, mPaint);
		mCanvas.drawText("Screen cost:" + mDifferDraw, 0, 200, mPaint);
		mCanvas.drawText("Total cost:" + mDifferTotal, 0, 250, mPaint);
		
		mSurfaceHolder.unlockCanvasAndPost(mCanvas);
	}
	
	public native void gmaincreate(int w, int h, Bitmap bm);
	
	public native void gmainstart();
	
	public native void gmainloop();
}
