/*
 * Watches whether a camera's IP address still answers, on a background AsyncTask, and disconnects
 * the camera after repeated failures. sendPing stores the camera and starts one task if none is
 * running. The task loops: it waits on a named event for the current interval, pings with
 * isReachable, and counts failures, but only once a success has been seen. After five such
 * failures the loop breaks, and onPostExecute stops the image-link service and disconnects the
 * camera. stopPing sets the stop event and blocks until the task signals its end event; both
 * events come from a shared singleton registry of manual-reset events.
 */
package com.fenrovex.eos;

import android.os.AsyncTask;
import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;

/**
 * Use this class for connection check operation.
 *
 */
class IMLConnectionChecker {

	// Debug utilities
	public static final String	TAG	= IMLUtil.getLogTag();
	public static final Boolean	DEBUG	= IMLUtil.getLogStatus();

	/**
	 * At most one task is started at a time; while this is non-null, sendPing starts no other. It
	 * is cleared by stopPing, or by the task when its loop ends.
	 */
	private static PingCheckerTask mPingChecker	= null;
	/**
	 * Holds the camera last given to sendPing, which is the one onPostExecute disconnects, even if
	 * the task was started for an earlier camera.
	 */
	private static IMLCamera mCamera = null;
	
	/**
	 *  Start PING from App
	 */
	public static void sendPing(IMLCamera c){
		mCamera = c;
		//START PING
		if(DEBUG){
			Log.i(TAG, "sendPing:" + mCamera.getIPAddress());
		}
		if(mCamera.getIPAddress() == null){
			return;
		}
		// When a task already runs, only mCamera changes; the running task keeps pinging the
		// address it was started with.
		if(mPingChecker == null){
			mPingChecker = new PingCheckerTask();
			mPingChecker.execute(mCamera.getIPAddress());
		}
	}
	
	/**
	 *  Stop PING from App
	 */
	public static void stopPing(){
		if(DEBUG){
			Log.i(TAG, "stopPing");
		}
		//STOP PING
		PingCheckerTask checker = mPingChecker;
		if(checker != null){
			// Blocks the caller, with no timeout, until the loop sets WAIT_FOR_PING_END_TASK.
			checker.stopPingTaskStrictly();
			mPingChecker = null;
		}
	}
	
	/**
	 * Manual-reset event: once set it stays signalled and releases every waiter until reset is
	 * called.
	 */
	static class MyManualResetEvent {
		private final Object	m_Object	= new Object();
		private volatile boolean	m_Signal	= false;

		public MyManualResetEvent(boolean signal) {
			m_Signal = signal;
		}

		public void waitOne() throws InterruptedException {
			synchronized (m_Object) {
				while (!m_Signal) {
					m_Object.wait();
				}
			}
		}

		/**
		 * Returns true at once if already signalled; otherwise it waits up to milisec and reports
		 * the flag afterwards, so false means the time ran out without a set.
		 */
		public boolean waitOne(long milisec) throws InterruptedException {
			boolean signal = false;
			synchronized (m_Object) {
				if (m_Signal == true) {
					signal = true;
				} else {
					m_Object.wait(milisec);
					signal = m_Signal;
				}
			}
			return signal;
		}

		public void set() {
			synchronized (m_Object) {
				m_Signal = true;
				m_Object.notifyAll();
			}
		}

		public void reset() {
			m_Signal = false;
		}
	}

	/**
	 * Lazily created registry that maps names to events; every caller using the same name shares
	 * one event.
	 */
	static class MyManualResetEventWithName {
		public static final String WAIT_FOR_WIFI_ENABLE = "WaitForWifiOn";
		public static final String WAIT_FOR_NFC_CONNECTION_TASK = "WaitForNfcConnectionTask";
		public static final String WAIT_FOR_NFC_CONNECTION_TIMER_INTERVAL = "WaitForNfcConnectionTimerInterval";
		public static final String WAIT_FOR_CONNECT_SURFACE_ALIVE = "WaitForConnectSurfaceAlive";
		public static final String WAIT_FOR_NDEF_READING = "WaitForNdefParsing";
		public static final String WAIT_FOR_NDEF_WRITING = "WaitForNdefWriting";
		public static final String WAIT_FOR_WIFI_ENABLING_EVENT = "WaitForWiFiEnablingEvent";
		public static final String WAIT_FOR_WIFI_ENABLING_NETWORK_EVENT = "WaitForWiFiEnableNetworkEvent";
		public static final String WAIT_FOR_PING_EVENT = "WaitForPingEvent";
		public static final String WAIT_FOR_PING_END_TASK = "WaitForPingEndTask";
		private static MyManualResetEventWithName m_MyManualResetEventWithName;
		private HashMap<String, MyManualResetEvent> m_HashMapArray = new HashMap<String, MyManualResetEvent>();
		private final Object m_Object = new Object();

		public static MyManualResetEventWithName getInstance() {
			if (m_MyManualResetEventWithName == null) {
				m_MyManualResetEventWithName = new MyManualResetEventWithName();
			}
			return m_MyManualResetEventWithName;
		}

		/**
		 * An interrupt is printed and swallowed, so this can return without the event having been
		 * set.
		 */
		public void waitOne(String name) {
			MyManualResetEvent mre = getMyManualResetEvent(name);
			try {
				mre.waitOne();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		public boolean waitOne(String name, long milisec) {
			boolean ret = false;
			MyManualResetEvent mre = getMyManualResetEvent(name);
			try {
				ret = mre.waitOne(milisec);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return ret;
		}

		public void set(String name) {
			MyManualResetEvent mre = getMyManualResetEvent(name);
			mre.set();
		}

		public void reset(String name) {
			MyManualResetEvent mre = getMyManualResetEvent(name);
			mre.reset();
		}

		private MyManualResetEventWithName() {
		}

		/**
		 * Lookup and insertion happen under one lock, so two threads using a new name at once get
		 * the same event.
		 */
		private MyManualResetEvent getMyManualResetEvent(String name) {
			synchronized (m_Object) {
				MyManualResetEvent mre = m_HashMapArray.get(name);
				if (mre == null) {
					mre = new MyManualResetEvent(false);
					m_HashMapArray.put(name, mre);
				}
				return mre;
			}
		}
	}
	
	private static class PingCheckerTask extends AsyncTask<String, Void, Void> {
		private static final int MAX_PING_COUNT = 5;
		private static final int PING_TIMEOUT = 2000;
		/**
		 * After a failure the next wait is 1 ms, so retries follow straight after the 2000 ms
		 * reachability timeout.
		 */
		private static final int PING_INTERVAL_AT_ERROR = 1;
		private static final int PING_INTERVAL_DEFAULT = 2000;

		private static int mPingCounter = 0;
		private static int mPingInterval = PING_INTERVAL_DEFAULT;
		private static String mStrIPAddress = null;
		/**
		 * This field is static and is never set back to false, so once any task has had a success,
		 * later tasks count failures from their first ping.
		 */
		private static Boolean mIsPingSuccessFlag = false;

		MyManualResetEventWithName mMRE = MyManualResetEventWithName.getInstance();

		private boolean mNeedDisAppearedFlg = false;

		public PingCheckerTask() {
			// Nothing
		}

		@Override
		protected void onPreExecute() {
			mNeedDisAppearedFlg = false;
			mPingCounter = 0;

			// Clears signals left by an earlier stop, which would otherwise end this loop at its
			// first wait.
			mMRE.reset(MyManualResetEventWithName.WAIT_FOR_PING_EVENT);
			mMRE.reset(MyManualResetEventWithName.WAIT_FOR_PING_END_TASK);

		}

		@Override
		protected Void doInBackground(String... params) {
			if (DEBUG) {
				Log.v(TAG, ">>> PingCheckerTask.doInBackground");
			}
			int pingCounter;

			mStrIPAddress = params[0];
			byte[] ipaddr = getIpAddressByteArray(mStrIPAddress);
			InetAddress ip = getInetAddress(ipaddr);

			if ( ip == null ){
				return null;
			}

			for (;;) {
				// The wait acts as the sleep between pings: it returns false after mPingInterval
				// ms unless the stop event was set.
				if (mMRE.waitOne(MyManualResetEventWithName.WAIT_FOR_PING_EVENT,
						mPingInterval)) {
					// break if STOP PING event
					break;
				}
				// Example: success, then five failures gives counters 0,1,2,3,4,5; the fifth ends
				// the loop with mNeedDisAppearedFlg set.
				pingCounter = nextPingSetting(executePing(ip));
				if (checkWhetherDisconnectOrNotByPingFail(pingCounter)) {
					break;
				}
			}
			// Releases a caller blocked in stopPingTaskStrictly.
			mMRE.set(MyManualResetEventWithName.WAIT_FOR_PING_END_TASK);

			// unlock StopPing
			if(mPingChecker == this){
				mPingChecker = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (DEBUG) {
				Log.v(TAG, "PingCheckerTask.onPostExecute");
			}
			// The flag is only set when the loop ended through ping failures; an ended stop leaves
			// it false, so no disconnect happens.
			if (mNeedDisAppearedFlg) {
				IMLImageLinkUtil.getInstance().stopService();
				mCamera.disconnect();
			}
		}

		public void stopPingTaskStrictly() {
			if (mMRE == null) {
				return;
			}
			mMRE.set(MyManualResetEventWithName.WAIT_FOR_PING_EVENT);
			mMRE.waitOne(MyManualResetEventWithName.WAIT_FOR_PING_END_TASK);
		}

		/**
		 * Execute PING Task
		 *
		 * @param address
		 *            IP address
		 */
		private boolean executePing(InetAddress address) {
			boolean isPinged = false;
			try {
				// A false result and any exception both count as a failed ping.
				isPinged = address.isReachable(PING_TIMEOUT);
			} catch (Exception e) {
				e.printStackTrace();
				isPinged = false;
			}

			return isPinged;
		}

		private int nextPingSetting(boolean isPinged) {
			if (isPinged) {
				if (DEBUG) {
					Log.d(TAG, "Ping is Reached ");
				}
				mPingCounter = 0;
				mPingInterval = PING_INTERVAL_DEFAULT;
				mIsPingSuccessFlag = true;
			} else {
				if (DEBUG) {
					Log.e(TAG, "Ping is not Reached ");
				}
				// The flag is static, so it carries over to later tasks; the counter restarts with each task.
				if (mIsPingSuccessFlag) {
					mPingCounter++;
				}
				mPingInterval = PING_INTERVAL_AT_ERROR;
			}
			return mPingCounter;
		}

		/**
		 * Check whether disconnect or not by detecting Ping failed
		 *
		 * @param pingCounter
		 */
		private boolean checkWhetherDisconnectOrNotByPingFail(int pingCounter) {
			if (pingCounter >= MAX_PING_COUNT) {
				mNeedDisAppearedFlg = true;
				return true;
			}

			return false;
		}

		/**
		 * Get converted byte array of IP address
		 *
		 * @param ipaddr
		 *            IP address
		 */
		private byte[] getIpAddressByteArray(String ipaddr) {
			byte[] ipaddr_byte = new byte[4];
			String[] ipaddr_str_array = ipaddr.split("\\.");
			for (int i = 0; i < 4; i++) {
				int ip_element = Integer.valueOf(ipaddr_str_array[i]);
				ipaddr_byte[i] = (byte) ((ip_element) & 0xff);
			}
			return ipaddr_byte;
		}

		/**
		 * Get InetAddress
		 *
		 * @param ipaddr_byte
		 *            IP address
		 */
		private InetAddress getInetAddress(byte[] ipaddr_byte) {
			InetAddress ip = null;
			try {
				// A 4-byte array is turned into an address without a DNS lookup; on
				// UnknownHostException null is returned and the task ends without pinging.
				ip = InetAddress.getByAddress(ipaddr_byte);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			return ip;
		}
	}
}
