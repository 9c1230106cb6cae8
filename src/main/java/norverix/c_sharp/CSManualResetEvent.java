/*
 * Emulates a manual-reset event: a boolean state guarded by a KSGSpuriousWakeupPrevention lock
 * object. set raises the state and wakes all waiters; reset lowers it without waking anyone.
 * waitOne blocks until the state is raised or a timeout passes. The state stays raised until reset
 * is called, so every waiter arriving while it is set returns at once. After close, every public
 * method throws IllegalStateException.
 */
package norverix.c_sharp;

import norverix.interfaces.c_sharp.ICSDisposable;
import norverix.spurious_wakeup_prevention.KSGSpuriousWakeupPrevention;

//================================================================================
/**
 * System.Threading.ManualResetEvent のエミュレート
 */
//================================================================================
public class CSManualResetEvent implements ICSDisposable {
	public static final String VER = "0.1.0.1";
	private static boolean g_bDebugLog = false;
	public static boolean get__DebugLogFlag(){
		return g_bDebugLog;
	}
	public static void set__DebugLogFlag( boolean _bDebugLog ){
		g_bDebugLog = _bDebugLog;
	}

	private static final String LOGTAG = "norverix.c_sharp";
	//[ member ]///////////////////////////////////////////////////////////////////
	private KSGSpuriousWakeupPrevention m_syncObj = new KSGSpuriousWakeupPrevention();
	/**
	 * Finalized together with the event once it is unreachable, so the event is marked disposed
	 * even if close is never called.
	 */
	private final Object m_objFinalizerGuardian = new Object() {
		@Override
		protected void finalize() throws Throwable {
			_myDispose();
		}
	};
	private boolean m_bDisposed = false;

	private boolean m_bStat;


	//[ method/CSManualResetEvent ]//////////////////////////////////////////////////
	/***
	 * コンストラクタ
	 * @param _bStat
	 */
	public CSManualResetEvent( boolean _bStat ){
		// Passing true creates the event already signalled, so the first waitOne returns at once.
		m_bStat = _bStat;
	}

	@Override
	public void _myDispose() {
		// Only the first call changes state; later calls do nothing.
		if ( ! m_bDisposed ) {
			m_bDisposed = true;
		}
	}

	/*非管理リソースを解放する*/
	public void close() {
		// A second close throws, because the disposed check runs before disposal.
		_assert4DisposedException();

		_myDispose();
	}

	/*イベントをシグナル状態に設定します*/
	public boolean set() {
		_assert4DisposedException();

		boolean bRet = false;
		synchronized ( m_syncObj ) {
			m_bStat = true;
			// Every waiting thread is notified, not just one, which matches manual-reset
			// behaviour.
			m_syncObj.notifyAllSWP();
			bRet = true;
		}
		return bRet;
	}

	/*イベントを非シグナル状態に設定します*/
	public boolean reset() {
		_assert4DisposedException();

		boolean bRet = false;
		synchronized ( m_syncObj ) {
			m_bStat = false;
			bRet = true;
		}
		return bRet;
	}

	/*
	 * 現在のインスタンスが受信したシグナルを待機している間ブロックします
	 */
	public boolean waitOne( long waitTick )
				throws InterruptedException {
		_assert4DisposedException();

		boolean bRet = false;
		synchronized ( m_syncObj ) {
			// If already signalled, this returns true without waiting. A tick of 0 returns the
			// current state without waiting.
			bRet = m_bStat;
			long tmpTick = waitTick;
			if ( ! m_bStat && tmpTick != 0 ){
				// 0は wait( 0 ) の無制限待機の仕様対策
				if ( tmpTick == -1 ) {
					// Infinite (-1) is mapped to 0, the value that waits with no time limit.
					tmpTick = 0;
				}
				m_syncObj.waitSWP( tmpTick );
				// Re-read after waking. False means the wait timed out, or the event was reset
				// before this thread got the lock back.
				bRet = m_bStat;
			}
		}
		return bRet;
	}
	public boolean waitOne( )
				throws InterruptedException {
		return waitOne( Infinite );
	}
	// wait時のparam
	public static final long Infinite = -1;

	public boolean isSignal(){
		_assert4DisposedException();

		boolean bRet = false;
		synchronized ( m_syncObj ) {
			bRet = m_bStat;
		}
		return bRet;
	}

	//[ util/CSManualResetEvent ]//////////////////////////////////////////////////
	/*******************************************************************************************************
	 * 解放後の使用（メソッドコール）例外のスローチェック：
	 * 「非管理リソースを解放する」を行った後のインスタンスの再利用で例外をスローする
	 ******************************************************************************************************/
	protected void _assert4DisposedException() throws IllegalStateException {
		if ( m_bDisposed ){
			throw new IllegalStateException( toString() );
		}
	}

}
