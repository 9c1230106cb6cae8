/*
 * Handler subclass that lets callers queue an IKSGRunnable and an optional reference object onto
 * the thread the handler was created on. postRequest wraps the pair in a RequestData, puts it in a
 * message's obj and sends it. handleMessage unwraps it, calls run with the reference, then
 * disposes the wrapper. Each instance takes a sequence number from a class-wide counter and
 * records itself as the latest instance. After _myDispose, makeContainer4Post and postRequest
 * throw IllegalStateException, while handleMessage has no such check and keeps running queued
 * messages.
 */
package norverix.handler;

import android.os.Handler;
import android.os.Message;

import norverix.interfaces.IKSGRunnable;
import norverix.interfaces.c_sharp.ICSDisposable;

//================================================================================
/**
 * Handler のラッパー<br>
 * ・当 handlerは、メッセージ処理の振分けが IKSGRunnable であり、生成元のスレッドへのpostを行う。<br>
 * <p>
 * ・「postRequest(IKSGRunnable,Object)」で Runnable 的に使える機能と、
 * 「makeContainer4Post(what,arg1,arg2,obj)」によるメッセージ生成が使える。<br>
 * ・handleMessage() は msg.obj が RequestData であることを前提とする。
 * </p>
 *
 * @version 0.1.0.0
 */
//================================================================================
public class KSGHandler extends Handler implements ICSDisposable {
	public static final String VER = "0.1.0.0";
	private static boolean g_bDebugLog = false;
	public static boolean get__DebugLogFlag(){
		return g_bDebugLog;
	}
	public static void set__DebugLogFlag( final boolean in_bDebugLog ){
		g_bDebugLog = in_bDebugLog;
	}

	private static final String LOGTAG = "norverix.handler";
	static{
		set__DebugLogFlag( false );
	}

	//[ member ]///////////////////////////////////////////////////////////////////
	protected boolean m_bDisposed;
	/**
	 * Finalized with the handler once it is unreachable, marking it disposed without an explicit
	 * _myDispose call.
	 */
	private final Object m_objFinalizerGuardian = new Object() {
		@Override
		protected void finalize() throws Throwable {
			_myDispose();
		}
	};
	private int m_nSeqNo;					// ハンドラのシーケンスNo
	private static int g_nSeqNo = 0;		// ハンドラのシーケンスNo カウンタ

	/**
	 * Public and overwritten by every constructor, so it holds the most recently constructed
	 * handler.
	 */
	public static KSGHandler g_LastThis = null;


	//[ method/KSGHandler ]//////////////////////////////////////////////////////////
	/***
	 * コンストラクタ
	 */
	public KSGHandler(){
		g_LastThis = this;
		// シーケンスNo
		synchronized ( KSGHandler.class ) {
			m_nSeqNo   = g_nSeqNo;
			g_nSeqNo++;
		}
	}

	/***
	 * 自前インスタンスの破棄
	 */
	@Override
	public void _myDispose(){
		if ( ! m_bDisposed ) {
			m_bDisposed = true;
		}
	}

	public int get__SeqNo() {
		return m_nSeqNo;
	}

	/***
	 * postRequest() で受け付けた処理の実行
	 * @param msg
	 */
	@Override
	public void handleMessage( final Message msg ){
		// Precondition: every message reaching this handler carries a RequestData in obj. A
		// message built by makeContainer4Post with any other obj and sent here fails this cast
		// with ClassCastException.
		RequestData reqData = (RequestData)msg.obj;
		IKSGRunnable itfRun = reqData.get__IRun();
		Object refer = reqData.get__Refer();

		itfRun.run( refer );

		// Runs after run() returns and clears the wrapper's references to the runnable and the
		// reference object.
		reqData._myDispose();
	}

	/***
	 * メッセージコンテナの生成<br>
	 * @param what
	 * @param in_arg1
	 * @param in_arg2
	 * @param in_obj
	 * @return
	 */
	public Message makeContainer4Post( final int what
			                         , final int in_arg1
			                         , final int in_arg2
									 , final Object in_obj ){
		_assert4DisposedException();
		Message   msg = _makeContainer4Post( what, in_arg1, in_arg2, in_obj );
		return msg;
	}
	// 内部隠蔽用
	private Message _makeContainer4Post( final int what
			                           , final int in_arg1
			                           , final int in_arg2
									   , final Object in_obj ){
		Message   msg;
		// obtainMessage takes a message from Handler's pool with this handler as its target, so
		// the result can be passed straight to sendMessage.
		msg = super.obtainMessage( what, in_arg1, in_arg2, in_obj );
		return msg;
	}

	/***
	 * Runnable的に処理の受付を行う。受け付けた処理は handleMessage() 内で
	 * {@link IKSGRunnable#run(Object)} として実行される
	 * @param in_itfRun 必須
	 * @param in_refer 省略可
	 * @return 受付成否
	 */
	public boolean postRequest( IKSGRunnable in_itfRun
			                  , final Object in_refer )
	{
		_assert4DisposedException();

		boolean bRet = false;
		// A null runnable is rejected: nothing is queued and false is returned.
		if ( in_itfRun != null ) {
			RequestData reqData = new RequestData( in_itfRun, in_refer );
			// what, arg1 and arg2 are all 0, and only obj carries data for handleMessage.
			Message msg = _makeContainer4Post( 0, 0, 0, reqData );
			super.sendMessage( msg );
			bRet = true;
		}
		return bRet;
	}

	protected void _assert4DisposedException() throws IllegalStateException {
		if ( m_bDisposed ){
			throw new IllegalStateException( toString() );
		}
	}

	//[ proc/public KSGHandler ]////////////////////////////////////////////////////
	private class RequestData implements ICSDisposable {

		//[ member ]///////////////////////////////////////////////////////////////////
		private final Object m_objFinalizerGuardian = new Object() {
			@Override
			protected void finalize() throws Throwable {
				_myDispose();
			}
		};
		private boolean m_bDisposed = false;

		private IKSGRunnable m_itfRun;
		private Object m_refer;

		//[ method/KSGHandler.RequestData ]//////////////////////////////////////////

		public RequestData( IKSGRunnable in_itfRun, final Object in_refer ){
			// in_refer may be null and is handed to run() exactly as given.
			m_itfRun = in_itfRun;
			m_refer  = in_refer;
		}

		/***
		 * 自前インスタンスの破棄
		 */
		@Override
		public void _myDispose(){
			// Dropping both references means the runnable and reference object are no longer held
			// by the message once the request has run.
			if ( ! m_bDisposed ) {
				m_bDisposed = true;
				m_refer  = null;
				m_itfRun = null;
			}
		}

		public IKSGRunnable get__IRun() {
			return m_itfRun;
		}
		public void set__IRun( final IKSGRunnable in_itfRun ) {
			m_itfRun = in_itfRun;
		}

		public Object get__Refer() {
			return m_refer;
		}

		public void set__Refer( final Object in_refer ) {
			m_refer = in_refer;
		}

	} // RequestData

}
