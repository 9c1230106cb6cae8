/*
 * Runs a two-second splash timer on a background AsyncTask and reports its start and end to a
 * SplashListener. start() launches a SplashTask: onPreExecute fires onStartingSplash,
 * doInBackground polls the elapsed time until it reaches the display time, and then onPostExecute
 * fires onStopedSplash(false) or onCancelled fires onStopedSplash(true). restart, pause and stop
 * only change the start time and pause flag that the polling loop reads, and both are guarded by
 * the task's monitor. These calls, and cancel, do nothing until start() has created a task.
 */
package jp.co.fenrovex.ic.camcomapp.cw.util;

import android.os.AsyncTask;
import android.util.Log;

/**
 * スプラッシュ制御を行うクラス
 *
 */
public class SplashManager {

	/**
	 * Read once when the class is initialized; it gates all the verbose logging in this class and
	 * its task.
	 */
	private static boolean	DEBUG = CmnUtil.getLogStatus();
	private static String	TAG   = "SplashManager";
	
	//-----------------------------------------------
	//	リスナーインターフェース
	//-----------------------------------------------
	public interface SplashListener {
		// スプラッシュ開始イベント
		public void onStartingSplash();
		// スプラッシュ終了イベント
		public void onStopedSplash(boolean isCancelled);
	};
	
	//-----------------------------------------------
	//	メンバ変数
	//-----------------------------------------------
	private SplashListener	mListener	= null;
	/**
	 * Replaced on each start(), so restart, pause, stop, cancel and isRunning act only on the most
	 * recently started task.
	 */
	private SplashTask		mSplash		= null;
	
	//-----------------------------------------------
	//	メソッド
	//-----------------------------------------------
	/**
	 * コンストラクタ
	 * 
	 * @param listener
	 */
	public SplashManager(SplashListener listener) {
		mListener = listener;
	}
	
	/**
	 * スプラッシュ制御を開始する
	 */
	public void start() {
		
		if (DEBUG) {
			Log.v(TAG, "start");
		}
		
		mSplash = new SplashTask();
		// The thread-pool executor lets this task run alongside other AsyncTasks instead of
		// waiting behind them on the default serial executor.
		mSplash.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	}

	/**
	 * スプラッシュ制御をリスタートさせる
	 */
	public void restart() {
		
		if (DEBUG) {
			Log.v(TAG, "restart");
		}
		
		if (mSplash != null) {
			// Resets the timer to now without clearing the pause flag, so the full display time
			// starts again: restarting 1500 ms in ends the splash about 3500 ms after it began.
			mSplash.setStartTime();
		}
	}
	
	/**
	 * スプラッシュ制御を一時停止する
	 */
	public void pause() {
		
		if (DEBUG) {
			Log.v(TAG, "pause");
		}
		
		if (mSplash != null) {
			// Pins the elapsed time at 0; only stop() clears the flag again.
			mSplash.setPause();
		}
	}
	
	/**
	 * スプラッシュ制御を終了させる
	 */
	public void stop() {
		
		if (DEBUG) {
			Log.v(TAG, "stop");
		}
		
		if (mSplash != null) {
			// Backdates the start by the display time so the loop sees at least 2000 ms and exits,
			// and the listener gets onStopedSplash(false) unless the task was also cancelled.
			mSplash.setFinish();
		}
	}

	/**
	 * スプラッシュ制御をキャンセル（強制終了）する
	 */
	public void cancel() {

		if (DEBUG) {
			Log.v(TAG, "cancel");
		}
		
		if (mSplash != null) {
			// AsyncTask then calls onCancelled instead of onPostExecute; while paused the loop
			// keeps polling because a zero span ignores the cancel flag.
			mSplash.cancel(true);
		}
	}

	/**
	 * スプラッシュ制御の実行状態を取得する
	 * @return
	 */
	public boolean isRunning() {
		
		if (DEBUG) {
			Log.v(TAG, "isRunning");
		}
		
		boolean isRun = false;
		
		if (mSplash != null) {
			// Status stays RUNNING until onPostExecute or onCancelled has run, after which it is
			// FINISHED and this returns false, as it does before any start().
			if (mSplash.getStatus() == AsyncTask.Status.RUNNING) {
				isRun = true;
			}
			else {
				isRun = false;
			}
		}
		
		return isRun;
	}
	
	//-----------------------------------------------
	//	非同期でのスプラッシュ処理クラス
	//-----------------------------------------------
	private class SplashTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Milliseconds; both the loop limit and the backdating in setFinish() use it.
		 */
		private static final long	SPLASH_DISPLAY_TIME	= 2000;	// 2秒間
		
		/**
		 * Written on the UI thread and read on the background thread, so every access goes through
		 * synchronized(this).
		 */
		private long	mStart		= 0;
		private boolean	mIsPause	= false;
		
		@Override
		protected Void doInBackground(Void... params) {

			if (DEBUG) {
				Log.v(TAG, ">>> SplashTask.doInBackground");
			}
			
			long time;
			
			// The timer starts when the background work begins, not when start() is called.
			setStartTime();
			
			try {
				// Busy-polls with no sleep. It stops once the span reaches 2000 ms or becomes
				// negative if the clock goes back, or once the task is cancelled while the span is
				// nonzero.
				do {
					time = getSpanTime();
				}
				while ((time < SPLASH_DISPLAY_TIME) && (time >= 0) && ((time == 0) || isCancelled() == false));
				
			} catch (Exception e) {
				// After an exception the method still returns normally, so the listener sees an
				// ordinary finish unless the task was cancelled.
				e.printStackTrace();
				
    			if (DEBUG) {
        			Log.e(TAG, "SplashTask.doInBackground message=" + e.getLocalizedMessage());
    			}
        	}
			
			if (DEBUG) {
				Log.v(TAG, "<<< SplashTask.doInBackground");
			}
			
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			
			if (DEBUG) {
				Log.v(TAG, "SplashTask.onPreExecute");
			}
			
			if (mListener != null) {
				// Runs on the UI thread before doInBackground starts.
				mListener.onStartingSplash();
			}
		}
		
	    protected void onPostExecute(Void result) {
	    	
			if (DEBUG) {
				Log.v(TAG, "SplashTask.onPostExecute");
			}
	    	
	    	if (mListener != null) {
	    		// Runs on the UI thread only when the task was not cancelled.
	    		mListener.onStopedSplash(false);
	    	}
	    }
	    
	    /**
	     * AsyncTask's onCancelled(Result) calls this no-argument form, on the UI thread, in place
	     * of onPostExecute.
	     */
	    protected void onCancelled() {

			if (DEBUG) {
				Log.v(TAG, "SplashTask.onCancelled");
			}
	    	
	    	if (mListener != null) {
	    		mListener.onStopedSplash(true);
	    	}
	    }
	    
		//----------------------------------------------------------------
		// スプラッシュ時の計測開始(または再開)時刻に現在時刻をセットする
		//----------------------------------------------------------------
		public void setStartTime() {
			
			synchronized(this) {
				mStart = System.currentTimeMillis();
			}
		}
		
		//----------------------------------------------------------------
		// スプラッシュ時の経過時間を取得する
		//----------------------------------------------------------------
		public long getSpanTime() {
			
			long span = 0;
			
			synchronized(this) {
				
				// サスペンド中でないときのみ経過時間をセットする
				// （サスペンド中はsetFinish()が実行されるまでは常に経過時間は0固定）
				if (mIsPause == false) {
					// Returns 0 while paused, which also keeps the loop's time == 0 branch alive
					// regardless of cancellation.
					span = System.currentTimeMillis() - mStart;
				}
			}
			
			return span;
		}
		
		//----------------------------------------------------------------
		// スプラッシュをサスペンド状態にする
		//----------------------------------------------------------------
		public void setPause() {
			
			synchronized(this) {
				mIsPause = true;
			}
		}
		
		//----------------------------------------------------------------
		// スプラッシュのフィニッシュ状態を設定する
		//----------------------------------------------------------------
		public void setFinish() {
			
			synchronized(this) {
				mIsPause = false;
				// With the flag cleared, the next span is at least SPLASH_DISPLAY_TIME, which ends
				// the loop.
				mStart = System.currentTimeMillis() - SPLASH_DISPLAY_TIME;
			}
		}
	}
}
