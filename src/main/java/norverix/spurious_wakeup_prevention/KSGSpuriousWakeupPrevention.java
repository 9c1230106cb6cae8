/*
 * Provides a timed sleep and a wait/notify helper that resume after an early wakeup until the
 * requested time has passed or, for waits, a matching notify has been recorded. The instance
 * methods share a notify flag and a notifyAll counter, and callers must hold this object's monitor
 * because these methods call wait/notify on it. After _myDispose, the instance methods throw
 * IllegalStateException.
 */
package norverix.spurious_wakeup_prevention;

import android.util.Log;

import norverix.interfaces.c_sharp.ICSDisposable;

/*****************************************************************************

spurious wakeupに対処する拡張wait/sleepクラス

sleepは指定時間が経過するまで眠り直す。
waitSWPはnotifySWP/notifyAllSWPが呼ばれるか、指定時間が経過するまで待ち直す。

*****************************************************************************/
public class KSGSpuriousWakeupPrevention implements ICSDisposable {

	private final static String LOGTAG = "norverix.spurious_wakeup_prevention";
	/**
	 *デバッグモードフラグ
	 */
	static private boolean g_bDebugLog;

	/**
	 *デバッグモードフラグ
	 */
	static public boolean get__DebugLogFlag()
	{
		return g_bDebugLog;
	}

	/**
	 *デバッグモードフラグ
	 */
	static public void set__DebugLogFlag(boolean _bDebugLog)
	{
		g_bDebugLog = _bDebugLog;
	}


	// クラスブロック
	static {
		set__DebugLogFlag(false);
	}


	/**
	 * Returns the total elapsed milliseconds. For example, a request of 100 with a wakeup after 60
	 * leaves 40, so it sleeps again and returns about 100 or more.
	 */
	public static final long sleep(long _waitFor)
	throws InterruptedException
	{
		long _csLocTickWaitFor = _waitFor;
		long _csLocTickStart = System.currentTimeMillis();
		long _csLocTickProgress;

	 	do
	 	{
	 		Thread.sleep(_csLocTickWaitFor);

		 	_csLocTickProgress = System.currentTimeMillis() - _csLocTickStart;
		 	_csLocTickWaitFor = _waitFor - _csLocTickProgress;	//残り時間を再計算

		 	// Logs only when time remains, so a full-length sleep writes nothing.
		 	if(get__DebugLogFlag() == true && _csLocTickWaitFor > 0)
		 	{
		 		final String worstContent = String.format("spurious wakeup発生 in sleep()  waitTick=%d, actualTick=%d", _waitFor, _waitFor - _csLocTickWaitFor);

		 		android.util.Log.v(LOGTAG, worstContent);
			}

	 	}
	 	while(_csLocTickWaitFor > 0);

	 	return(_csLocTickProgress);
	}








	// GC時に_myDisposeを呼ぶためのガーディアン
	private final Object m_objFinalizerGuardian = new Object() {
		@Override
		protected void finalize() throws Throwable {
			// Marks the object disposed when it is garbage-collected.
			_myDispose();
		}
	};

	// 破棄フラグ
	private boolean m_bDisposed = false;

	private boolean m_bNotify = false;	// notifyされたかどうか

	private long m_lNotifyAllCount = 0;	// notifyAllされた回数

	@Override
	public void _myDispose() {
		if(!m_bDisposed)
		{
			m_bDisposed = true;	// 2回破棄する場合を考慮
		}
	}

	/***********************************************************************
	 *notify()の代わりに呼ぶ
	 */
	public void notifySWP()
	{
		this._assert4DisposedException();

		m_bNotify = true;
		this.notify();
	}

	/***********************************************************************
	 *notifyAll()の代わりに呼ぶ
	 */
	public void notifyAllSWP()
	{
		this._assert4DisposedException();

		m_bNotify = true;
		m_lNotifyAllCount++;
		this.notifyAll();
	}

	/***********************************************************************
	 *wait()の代わりに呼ぶ。notifyされずに起きた場合は残り時間だけ待ち直す
	 */
	public long waitSWP(long _timeout)
	throws InterruptedException
	{
		this._assert4DisposedException();

		// Drops any notify that arrived before this wait, so only later notifies end it.
		m_bNotify = false;
		// The first waiter to return clears m_bNotify, so other waiters woken by the same
		// notifyAll detect it through the changed count.
		final long _csLocNotifyAllCount = m_lNotifyAllCount;
		long _csLocTickWaitFor = _timeout;
		long _csLocTickStart = System.currentTimeMillis();
		long _csLocTickProgress;

		while (true)
		{
			// A timeout of 0 waits with no limit; after a wakeup without notify, the remaining
			// time is then at most 0 and the loop ends.
			this.wait(_csLocTickWaitFor);

			_csLocTickProgress = System.currentTimeMillis() - _csLocTickStart;
			if (m_bNotify || m_lNotifyAllCount != _csLocNotifyAllCount)
			{
				m_bNotify = false;
				return(_csLocTickProgress);
			}

			_csLocTickWaitFor = _timeout - _csLocTickProgress;	//残り時間を再計算
			if (_csLocTickWaitFor <= 0)
			{
				break;
			}

			if (get__DebugLogFlag() == true)
			{
				final String worstContent = String.format("spurious wakeup発生 in wait()  waitTick=%d, actualTick=%d", _timeout, _timeout - _csLocTickWaitFor);

				android.util.Log.v(LOGTAG, worstContent);
			}
		}

		// Reached only on timeout, so the value is at least _timeout.
		return(_csLocTickProgress);
	}

	protected void _assert4DisposedException() throws IllegalStateException {
		if (m_bDisposed) {
			throw(new IllegalStateException( this.toString() ));
		}
	}

}
