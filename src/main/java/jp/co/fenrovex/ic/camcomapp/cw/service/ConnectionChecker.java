/*
 * Runs a background ping loop that watches whether the camera at a given IPv4 address is still
 * reachable. sendPing starts at most one PingCheckerTask, kept in the static mPingChecker.
 * stopPing sets the named event "WaitForPingEvent" and then blocks until the loop sets
 * "WaitForPingEndTask". The loop waits on that same event between pings, so a stop request also
 * cuts the wait short. The loop ends when it is stopped, when the camera status is STOP or
 * UNKNOWN, when the image link is down, or after five straight failures that follow a success;
 * only that last case reports the device as disappeared.
 */
package jp.co.fenrovex.ic.camcomapp.cw.service;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.MyManualResetEventWithName;

/**
 * ConnectionChecker
 *
 * カメラとの接続確認に使用されるPingの制御を行う。
 */
public class ConnectionChecker {

	private static final String TAG = "ConnectionChecker";

	private static final Boolean DEBUG = false;

	/** ping管理用のAsyncTask */
	private static PingCheckerTask mPingChecker = null;

	/**
	 * APIレベルとコア数に応じてPingの監視方法を変更
	 * APIレベルが低ければPingを送出
	 * APIレベルが高くコア数が2以下であれば使用しない。
	 */
	public static void sendPing(String strIPAddress) {

		if (DEBUG) {
			Log.i(TAG, "sendPing:" + strIPAddress);
		}

		if (strIPAddress != null) {
			if (mPingChecker == null) {
				// Example: on API 24 or higher with two cores, no task is started; on API 23 with
				// any core count, or on API 24 with four cores, a task starts.
				boolean bHighApiLv = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? true : false;
				int iCoreNum = Runtime.getRuntime().availableProcessors();
				// A new task starts only when none is held, so repeated calls while the loop runs
				// do nothing.
				if (!bHighApiLv || iCoreNum > 2) {
					mPingChecker = new PingCheckerTask();
					PingCheckerTask task = mPingChecker;
					task.execute(strIPAddress);
				}
			}
		}
	}

	/** Pingの送出停止 */
	public static void stopPing() {

		if (DEBUG) {
			Log.i(TAG, "stopPing");
		}
		// The background thread can clear the field when its loop ends, so the local keeps the
		// null check and the stop call on the same reference.
		PingCheckerTask task = mPingChecker;
		if (task != null) {
			// Blocks the calling thread until the loop has set "WaitForPingEndTask".
			task.stopPingTaskStrictly();
			mPingChecker = null;
		}
	}

	private static class PingCheckerTask extends AsyncTask<String, Void, Void> {

		/** ping送信間隔 */
		private static final int PING_INTERVAL_DEFAULT = 2000;
		/** ping送信間隔(初回送信失敗時はすぐに再度送信するため1msを使用) */
		private static final int PING_INTERVAL_AT_ERROR = 1;
		/** pingタイムアウト時間 */
		private static final int PING_TIMEOUT = PING_INTERVAL_DEFAULT;
		/** pingタイムアウト回数上限(一度ping到達を確認した場合のみ使用) */
		private static final int MAX_PING_COUNT = 5;

		/**
		 * These fields are static, so every task instance shares them; onPreExecute resets the
		 * counter and the interval but not mIsPingSuccessFlag, so a success seen by an earlier
		 * task still enables failure counting.
		 */
		private static String mStrIPAddress = null;

		private static int mPingCounter = 0;

		private static int mPingInterval = PING_INTERVAL_DEFAULT;

		private static Boolean mIsPingSuccessFlag = false;

		private static CameraInfo cameraInfo = CameraInfo.getInstance();

		/**
		 * Set only when the failure limit is reached; onPostExecute reads it on the UI thread.
		 */
		private boolean mNeedDisAppearedFlg = false;

		MyManualResetEventWithName mMRE = MyManualResetEventWithName
				.getInstance();

		/** コンストラクタ */
		public PingCheckerTask() {
		}

		@Override
		protected void onPreExecute() {

			/* スレッドの進行制御のためマニュアルリセットイベントをリセット */
			mNeedDisAppearedFlg = false;
			// Both events are reset first, so a set left over from a previous task cannot end this
			// loop's first wait or release stopPingTaskStrictly early.
			mPingCounter = 0;
			mPingInterval = PING_INTERVAL_DEFAULT;
			mMRE.reset("WaitForPingEvent");
			mMRE.reset("WaitForPingEndTask");
		}

		@Override
		protected Void doInBackground(String... params) {

			if (DEBUG) {
				Log.v(TAG, ">>> PingCheckerTask.doInBackground");
			}

			mStrIPAddress = params[0];

			byte[] byteAddr = getIpAddressByteArray(mStrIPAddress);
			InetAddress addr = getInetAddress(byteAddr);
			if (addr != null) {

				while (true) {
					// A true result ends the loop, and stopPingTaskStrictly sets this event.
					// Otherwise the wait lasts mPingInterval ms: 2000 normally, or 1 right after a
					// failure.
					if (mMRE.waitOne("WaitForPingEvent",
							mPingInterval)) {
						break;
					}
					if (cameraInfo.getStatus() == CameraStatusType.STOP
							|| cameraInfo.getStatus() == CameraStatusType.UNKNOWN) {
						/** カメラとの接続が切れたときは停止 */
						break;
					}

					if (!ImageLinkUtil.getImageLinkStatus()) {
						/** IFが切断されたときは停止 */
						break;
					}

					/** Ping送信 */
					boolean bRet = executePing(addr);

					/** Ping到達の有無に応じて次回のping送信設定を更新 */
					int iPingStraightFailedCount = nextPingSetting(bRet);

					/** Ping送信結果から接続断の有無を確認 */
					if (checkWhetherDisconnectOrNotByPingFail(iPingStraightFailedCount)) {
						break;
					}
				}

				// Releases any thread blocked in stopPingTaskStrictly. The field is cleared only
				// while it still points to this task, so a newer task's reference stays intact.
				mMRE.set("WaitForPingEndTask");
				if (mPingChecker == this) {
					mPingChecker = null;
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (DEBUG) {
				Log.v(TAG, "PingCheckerTask.onPostExecute");
			}
			// Runs on the UI thread after doInBackground returns. It acts only when the failure
			// limit ended the loop, not when the loop was stopped or the link or camera status
			// ended it.
			if (mNeedDisAppearedFlg) {
				CmnUtil.setBlockCameraStatus(false);
				ImageLinkUtil.setDeviceDisappeared(mStrIPAddress);
			}
		}

		/** Pingスレッドの終了を確認してから停止 */
		public void stopPingTaskStrictly() {
			if (mMRE != null) {
				mMRE.set("WaitForPingEvent");
				mMRE.waitOne("WaitForPingEndTask");
			}
		}

		/** ping送出(InetAddressをインプット) */
		private boolean executePing(InetAddress addr) {

			boolean bRet = false;

			try {
				// Waits up to PING_TIMEOUT (2000 ms); an IOException leaves bRet false, so it
				// counts as a failed ping.
				bRet = addr.isReachable(PING_TIMEOUT);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return bRet;
		}

		/** Ping送信結果から次回のping送信設定を更新 */
		private int nextPingSetting(boolean succuess) {

			if (succuess) {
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
				// Failures are counted only after at least one success. A camera that never
				// answers is pinged again every 1 ms but is never reported as disappeared.
				if (mIsPingSuccessFlag) {
					mPingCounter++;
				}
				mPingInterval = PING_INTERVAL_AT_ERROR;
			}

			return mPingCounter;
		}

		/** Ping送信結果から接続断の有無を確認 */
		private boolean checkWhetherDisconnectOrNotByPingFail(int iPingStraightFailedCount) {

			boolean bRet = false;

			// Example: one success resets the counter to 0; the next five failures raise it 1, 2,
			// 3, 4, 5, and at 5 the loop breaks.
			if (iPingStraightFailedCount >= MAX_PING_COUNT) {
				mNeedDisAppearedFlg = true;
				bRet = true;
			}
			return bRet;
		}

		/** IPアドレス(String)からバイト配列を生成*/
		private byte[] getIpAddressByteArray(String ipString) {

			byte[] bRet = new byte[4];
			int iTmpIp = 0;

			// split takes a regular expression, so the dot is escaped. Fewer than four parts
			// throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
			// NumberFormatException.
			String[] strIpArray = ipString.split("\\.");

			// Masking keeps the low 8 bits, so "300" becomes 44 and "255" becomes the byte -1,
			// which is still octet 255.
			iTmpIp = Integer.valueOf(strIpArray[0]) & 0xff;
			bRet[0] = (byte) iTmpIp;
			iTmpIp = Integer.valueOf(strIpArray[1]) & 0xff;
			bRet[1] = (byte) iTmpIp;
			iTmpIp = Integer.valueOf(strIpArray[2]) & 0xff;
			bRet[2] = (byte) iTmpIp;
			iTmpIp = Integer.valueOf(strIpArray[3]) & 0xff;
			bRet[3] = (byte) iTmpIp;

			return bRet;
		}

		/** バイト配列よりInetAddressを生成 */
		private InetAddress getInetAddress(byte[] ipAddress) {

			InetAddress _inetAddr = null;
			try {
				// A four-byte array needs no name lookup. The result is null only if an exception
				// occurs, and then doInBackground skips the loop.
				_inetAddr = InetAddress.getByAddress(ipAddress);
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			}

			return _inetAddr;
		}

	}

}
