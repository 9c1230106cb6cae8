/*
 * Helpers that move a connected-camera surface into and out of remote capture, all acting on the
 * shared static ConnectedSurface instance g_CSInst. transitionToRemoteCaptureLiveView posts a
 * runnable that asks the surface to start the remote-capture use case. Listener4RcEvent receives
 * start, end and mode-NG notifications, wraps each in an RcEventHandler subclass and posts it to
 * the surface's RC event Handler. Start connects the remote camera, end resumes the main surface
 * once the camera object is released, and mode-NG recovers and shows an error dialog.
 * Listener4CompleteConnection opens the remote capture activity or reports failure. Throughout,
 * mClickedFlg and mProcessingFlag are raised while a transition is pending and cleared when it
 * ends, so repeated taps are ignored.
 */
package jp.co.fenrovex.ic.cameraconnect.ui.surface;

import android.os.Handler;
import android.util.Log;

import jp.co.fenrovex.ic.camcomapp.cw.listener.RcEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.rc.RC4CW;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.share.dialog.DialogManager;
import jp.co.fenrovex.ic.cameraconnect.SplashActivity;

class ConnectedSurface_miscClass {
    /**
     * Every handler and listener here dereferences this without a null check, so it must be
     * assigned before any of them runs.
     */
    public static ConnectedSurface g_CSInst;
    /**
     * Read once at class load; every log call in this class is gated on it.
     */
    private static final Boolean DEBUG = CmnUtil.getLogStatus();
    private static String TAG = "ConnectedSurface_misc";

    /**
     * Private so the class is never instantiated; only its static members and nested classes are
     * used.
     */
    private ConnectedSurface_miscClass() {}
	
    //----------------------------------------------------------------
    /**
     * ライブビュー遷移要求のためのImageLinkAPIを発行し、
	 *   コールバックからの呼び出しを待つ
     * @param in_handler
     */
    //----------------------------------------------------------------
    public static void transitionToRemoteCaptureLiveView(Handler in_handler)
    {
        // リモートキャプチャ用のライブビュー開始要求のために処理を投げる
		in_handler.post( new Transition2LiveView_StartUsecaseRequest() );

    	// ActivityResultを通知
        g_CSInst.getActivity().setResult(SplashActivity.RESULT_OK);
    }
    //================================================================
    /**
     * リモートキャプチャへの遷移要求
     */
	//================================================================
    public static class Transition2LiveView_StartUsecaseRequest implements Runnable
	{
   		 @Override
   		 public void run()
   		 {
   		    if (DEBUG) {
   		        Log.v(TAG, "CTransition2LiveView_StartUsecaseRequest : run");
   		    }

   		    // On false the flags stay down and an error dialog is shown. On true both flags are
   		    // raised and stay up until a later RC handler or a dialog close clears them.
   		    boolean ret = g_CSInst.startRemoteCaptureUseCase();

   		    if (ret == false){
   		    	// リモートキャプチャへの遷移要求に失敗した場合はダイアログを表示する
   		    	DialogManager.DialogListener listener = new DialogManager.DialogListener() {
   		    		@Override
   		    		public void onOpenDialog() {
   		    			// Camera status is blocked while the dialog is visible. Closing it
   		    			// unblocks the camera and clears both flags, so the user can try the
   		    			// transition again.
   		    			CmnUtil.setBlockCameraStatus( true );
   		    		}

   		    		@Override
   		    		public boolean onCloseDialog(DialogManager.DialogResult result) {
   		    			g_CSInst.mClickedFlg = false;
   		    			g_CSInst.mProcessingFlag = false;
   		    			CmnUtil.setBlockCameraStatus( false );
   		    			return true;
   		    		}
   		    	};
   		    	// RemoteCapture への遷移失敗のアラートを表示する
   		    	// エラーコードの代わりに固定値を指定する
   		    	g_CSInst.displayRemoteCaptureTransitionErrorMessage( Long.MIN_VALUE, listener );
   		    }else{
  	   		    // 連続処理防止のためのフラグ制御
   		        g_CSInst.mClickedFlg = true;
   		        // These are cleared again by callResumeMain, callResumeMain_forRcEnd,
   		        // RcEventHandler4ModeNG, or the non-REMOTECAPTURE failure branch of
   		        // Listener4CompleteConnection.
   		        g_CSInst.mProcessingFlag = true;
   		    }
   		 }
	}
	
    //================================================================
    /**
     * ImageLink RCイベントハンドラ(モード遷移NG)
     */
    //================================================================
	public static class RcEventHandler4ModeNG extends RcEventHandler
	{
		/**
		 * When a start fails, this is passed straight to
		 * displayRemoteCaptureTransitionErrorMessage. When a stop fails, it is only logged.
		 */
		protected long m_nErrReason; // エラー事由

		public RcEventHandler4ModeNG(long in_nErrReason, boolean in_bRun)
		{
			super(in_bRun);
            m_nErrReason = in_nErrReason;
		}

		/**
		 * Recovery depends on both the current status and the request kind. In REMOTECAPTURE, a
		 * failed start resumes the main surface and a failed stop exits remote capture.
		 * Afterwards, a failed start still shows the error dialog.
		 */
		@Override
		public void run()
		{
			if( DEBUG ) {
				Log.v(TAG, "[FAILED]ImageLink SetUsecaseStatus RemoteCapture:" + (m_bRun ? "Start" : "Stop") + ", nResult:" + m_nErrReason );
			}

			// 現在リモートキャプチャモードかどうか判定する
			if( g_CSInst.getCurrentSurfaceStatus() == ConnectedSurface.SurfaceStatus.REMOTECAPTURE ) {
				if( m_bRun ) {
					// 起動要求の場合
					callResumeMain();
				} else {
					// 終了要求なので停止を行う
					g_CSInst.exitRemoteCaptureMode();
				}
			}
			
			// A failed stop clears the flags at once, whatever the surface status was. A failed
			// start leaves them as they are until its dialog closes.
			if( m_bRun == false )
			{
				g_CSInst.mClickedFlg = false;
				g_CSInst.mProcessingFlag = false;
			}
			else
			{
				// リモートキャプチャに遷移できなかった場合はダイアログを表示する
				DialogManager.DialogListener listener = new DialogManager.DialogListener() {
					@Override
					public void onOpenDialog() {
						CmnUtil.setBlockCameraStatus( true );
					}

					@Override
					public boolean onCloseDialog(DialogManager.DialogResult result) {
						g_CSInst.mClickedFlg = false;
						g_CSInst.mProcessingFlag = false;
						CmnUtil.setBlockCameraStatus( false );
						return true;
					}
				};
				// RemoteCapture への遷移失敗のアラートを表示する
				g_CSInst.displayRemoteCaptureTransitionErrorMessage( m_nErrReason, listener );

			}
		}
	}

    //================================================================
    /**
     * ImageLink RCイベントハンドラ(RC終了)
     */
    //================================================================
	public static class RcEventHandler4End extends RcEventHandler
	{
		public RcEventHandler4End()
		{
			// Passing false only makes the log below read "Stop"; this handler never inspects
			// m_bRun.
			super(false);
		}

		@Override
		public void run()
		{
			if( DEBUG ) {
				Log.v(TAG, "ImageLink SetUsecaseStatus RemoteCapture 処理成功:" + (m_bRun ? "Start" : "Stop") );
			}
			// This may not resume immediately; it keeps re-posting itself until the camera object
			// is released.
			callResumeMain_forRcEnd();
		}
	}

    //================================================================
    /**
     * ImageLink RCイベントハンドラ(RC開始)
     */
    //================================================================
	public static class RcEventHandler4Start extends RcEventHandler
	{
		public RcEventHandler4Start()
		{
			// Passing true marks this as a start request. The flags are not touched in run, so
			// they stay raised after the camera connect is issued.
			super(true);
		}

		@Override
		public void run()
		{
			if( DEBUG ) {
				Log.v(TAG, "ImageLink SetUsecaseStatus RemoteCapture 処理成功:" + (m_bRun ? "Start" : "Stop") );
			}

			// カメラに接続する
			g_CSInst.connectRemoteCamera();

			// ActivityResultを通知
			g_CSInst.getActivity().setResult(SplashActivity.RESULT_OK);
		}
	}

    //================================================================
    /**
     * ImageLink RCイベントハンドラ
     */
    //================================================================
	public static abstract class RcEventHandler implements Runnable
	{
		/**
		 * True for a start request and false for a stop. It is used for logging, and by the
		 * mode-NG handler to pick its recovery path.
		 */
		protected boolean m_bRun;

		public RcEventHandler(boolean in_bRun) { m_bRun = in_bRun; }

		/**
		 * RCボタン押下後のイベントハンドラ
		 *
		 */
	    public static void callResumeMain()
	    {
    		if( DEBUG ) {
    			Log.v(TAG, "callResumeMain");
    		}

    		// The main surface resumes before the flags drop, so a tap that arrives during
    		// onResumeMain is still ignored.
    		g_CSInst.onResumeMain();

    		// 連続処理防止のためのフラグ制御
    		g_CSInst.mClickedFlg = false;
    		g_CSInst.mProcessingFlag = false;
	    }

		/**
		 * RC終了後のイベントハンドラ
		 *
		 */
	    public static void callResumeMain_forRcEnd()
	    {
    		if( DEBUG ) {
    			Log.v(TAG, "callResumeMain_forRcEnd");
    		}

    		// While RC4CW still holds a camera object, this method re-posts itself after 100 ms
    		// and returns, with no retry limit. For example, if the camera is released after 250
    		// ms, the checks at 0, 100 and 200 ms re-post, and the one at about 300 ms resumes and
    		// clears the flags.
    		if( RC4CW.isNullEosCam() == false )
    		{
        		// カメラオブジェクトが解放されるまで遅延させて再試行する
        		Runnable rc = new Runnable() {
        			public void run() {
                		RcEventHandler.callResumeMain_forRcEnd();
        			}
        		};
	    		// The retry runs on the surface's UI handler, not on the RC event Handler that ran
	    		// the first attempt.
	    		g_CSInst.get__mHandlerUI().postDelayed(rc, 100);
	    		return;
	    	}

    		g_CSInst.onResumeMain();

    		// 連続処理防止のためのフラグ制御
    		g_CSInst.mClickedFlg = false;
    		g_CSInst.mProcessingFlag = false;
	    }
	}

    //================================================================
    /**
     * ImageLink RCのRCイベントリスナ
     */
    //================================================================
	public static class Listener4RcEvent implements RcEventListener
	{
		/**
		 * RC開始通知を受信する
		 *
		 * @param in_objRequest リクエスト
		 */
		@Override
		public void rcStartNotify(RequestCommand in_objRequest)
		{
			// RC開始
			if(DEBUG)
			{
				Log.v( TAG, "rcStartNotify" );
			}

			// リクエストのソースタイプをチェックして共通処理へ
			RequestCommand.RequestSrcType stReqSrc = in_objRequest.getRequestSrc();
			// Only PUSHWAIT and OTHERS sources are handled. Any other source is dropped with just
			// a debug log, so flags raised earlier stay up.
			if( stReqSrc == RequestCommand.RequestSrcType.PUSHWAIT ||
				stReqSrc == RequestCommand.RequestSrcType.OTHERS ) {
				commonProc( new RcEventHandler4Start() );
			} else {
				if(DEBUG)
				{
					Log.e( TAG, "rcStartNotify request src is invalid. : " + stReqSrc );
				}
			}
		}

		/**
		 * RC終了通知を受信する
		 *
		 * @param in_objRequest リクエスト
		 */
		@Override
		public void rcEndNotify(RequestCommand in_objRequest)
		{
			// RC終了
			if(DEBUG)
			{
				Log.v( TAG, "rcEndNotify" );
			}

			// リクエストのソースタイプをチェックして共通処理へ
			RequestCommand.RequestSrcType stReqSrc = in_objRequest.getRequestSrc();
			// Uses the same source filter as rcStartNotify; a rejected end notification leaves the
			// surface unresumed.
			if( stReqSrc == RequestCommand.RequestSrcType.PUSHWAIT ||
				stReqSrc == RequestCommand.RequestSrcType.OTHERS ) {
				commonProc( new RcEventHandler4End() );
			} else {
				if(DEBUG)
				{
					Log.e( TAG, "rcStartNotify request src is invalid. : " + stReqSrc );
				}
			}
		}

		/**
		 * RCモードNGを受信する
		 *
		 * @param in_objRequest リクエスト
		 */
		@Override
		public void rcModeNGNotify( RequestCommand in_objRequest, long in_nErrReason, boolean in_bRun )
		{
			// RCモードNG(モード遷移ができなかった事を意味する)
			if(DEBUG)
			{
				Log.v( TAG, "rcModeNGNotify" );
			}

			// リクエストのソースタイプをチェックして共通処理へ
			RequestCommand.RequestSrcType stReqSrc = in_objRequest.getRequestSrc();
			if( stReqSrc == RequestCommand.RequestSrcType.PUSHWAIT ||
				stReqSrc == RequestCommand.RequestSrcType.OTHERS ) {
				// Both the error reason and whether a start or a stop failed are carried into the
				// handler, which picks its recovery from them.
				commonProc( new RcEventHandler4ModeNG( in_nErrReason, in_bRun ) );
			} else {
				if(DEBUG)
				{
					Log.e( TAG, "rcStartNotify request src is invalid. : " + stReqSrc );
				}
			}
		}

		//============================================================
        /**
         * RCイベントを共通化したアクション
         * @param in_handler
         */
		//============================================================
		private void commonProc( RcEventHandler in_handler )
		{
			if(DEBUG)
			{
				Log.v( TAG, "commonProc" );
			}

			// ConnectedSurface内に設置されたHandlerを取得
			Handler thHandler = g_CSInst.getRcEventHandler();

			// イベント処理を投げる
			thHandler.post(in_handler);
		}

	}

    //================================================================
    /**
     * ImageLink のRC遷移処理完了通知
     */
    //================================================================
	public static class Listener4CompleteConnection implements RC4CW.IEvent4Completion
	{
		//============================================================
        /**
         * @param in_bSuccess
         * @param in_nErrorID エラーID
         */
		//============================================================
		@Override
		public void onCompleteConnection( boolean in_bSuccess, int in_nErrorID )
		{
			if( DEBUG ) { Log.v( TAG, "handleComplete" ); }

	        // Fetched up front, but it is only used on the success path.
	        SplashActivity activity = g_CSInst.getActivity();

			if( DEBUG )
			{
				// %08x prints the error ID as eight hex digits; for example, 255 becomes
				// 0x000000ff.
				String strLog = String.format("■EDSDK■IP指定接続完了コールバック受信  errID=0x%08x\n", in_nErrorID);
				Log.v( TAG, strLog );
			}
			// RC遷移処理完了
			if( in_bSuccess == false )
			{
				// On failure in REMOTECAPTURE, the dialog's close exits remote capture and the
				// flags are not cleared here. Outside REMOTECAPTURE, the flags are simply cleared.
				if( g_CSInst.getCurrentSurfaceStatus() == ConnectedSurface.SurfaceStatus.REMOTECAPTURE )
				{
					DialogManager.DialogListener listener = new DialogManager.DialogListener() {
						@Override
						public void onOpenDialog() {
							CmnUtil.setBlockCameraStatus( true );
						}

						@Override
						public boolean onCloseDialog(DialogManager.DialogResult result) {
							g_CSInst.exitRemoteCaptureMode();
							CmnUtil.setBlockCameraStatus( false );
							return true;
						}
					};
					// RemoteCapture への遷移失敗のアラートを表示する
					// エラーコードの代わりに固定値を指定する
					g_CSInst.displayRemoteCaptureTransitionErrorMessage( Long.MIN_VALUE, listener );
				}
				else
				{
					g_CSInst.mClickedFlg = false;
					g_CSInst.mProcessingFlag = false;
				}
			}
	        else
			{
				// The remote capture activity is shown first, then REMOTECAPTURE is recorded; the
				// mode-NG handler and the failure path here compare against that status. The flags
				// stay raised.
				activity.showRemoteCaptureActivity();

				//リモートレリーズ画面に遷移したフラグをたてる
				g_CSInst.setCurrentSurfaceStatus( ConnectedSurface.SurfaceStatus.REMOTECAPTURE );
			}
		}
	}

}
