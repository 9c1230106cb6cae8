/*
 * Serializes requests to the image link so that only one is outstanding at a time. request adds a
 * command to a FIFO queue, and invokeNextRequest moves the head into currentRequest and passes its
 * Message to ImageLinkThread. requestEnd clears currentRequest and dispatches the next queued
 * command. Two static locks, shared by every instance, guard the queue and the current-request
 * phase; invokeNextRequest takes the phase lock first and the queue lock inside pop. initialize
 * must run before any request, since it supplies the thread that messages are sent to.
 */
package jp.co.fenrovex.ic.camcomapp.cw.service;

import android.app.Activity;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.LinkedList;

import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

/**
 * カメラへのRequest要求の管理を行うクラス
 *
 * requestQueueで管理されたRequestCommandの先頭要素をcurrentRequestとして一つずつ処理する。
 */
public class RequestManager {
	private static final String TAG = "RequestManager";
    private static final Boolean DEBUG = CmnUtil.getLogStatus();

	private LinkedList<RequestCommand> requestQueue = null;

	private RequestCommand currentRequest = null;

	private ImageLinkThread imageLinkThread = null;

    /**
     * Because these locks are static, separate RequestManager instances also block each other.
     */
    private static Object queuelockObject = new Object();
    private static Object currentRequestPhaseLockObject = new Object();

	public RequestCommand getCurrentRequest() {
		return currentRequest;
	}

	private void setCurrentRequest(RequestCommand currentRequest) {
		this.currentRequest = currentRequest;
	}

	@Override
	public String toString() {
		String retStr = "pushedRequest : " + requestQueue.size()+", currentRequest : " + currentRequest;
		return retStr;
	}

	public RequestManager(){
		requestQueue = new LinkedList<RequestCommand>();
	}

	public void initialize(ImageLinkThread imageLinkThread){
		if(DEBUG)Log.v(TAG,"initialize()");

		this.imageLinkThread = imageLinkThread;
		clearQueue();
		synchronized (currentRequestPhaseLockObject) {
			currentRequest = null;
		}
	}

	private void push(RequestCommand request){

        synchronized (queuelockObject) {
            requestQueue.offer(request);

            if(DEBUG)Log.v(TAG, "pushed(" + requestQueue.size() + ") : " + request );
        }
	}

    private RequestCommand pop(){
        RequestCommand poped;

        synchronized (queuelockObject) {
            poped = requestQueue.poll();
        }
        if(DEBUG)Log.v(TAG, "pop (" + requestQueue.size() + ") : " + poped );

        return poped;
    }

    private void clearQueue(){
        synchronized (queuelockObject) {
            if(DEBUG)Log.v(TAG, "clearQueue() size:" + requestQueue.size() );
            requestQueue.clear();
		}
	}

	public boolean invokeNextRequest(){
		if(DEBUG)Log.v(TAG, "invokeNextRequest()" );
		boolean isInvoked = false;
		RequestCommand request = null;
		// The check, pop and enter happen under one lock, so two callers cannot both see no
		// current request and each dispatch a command. isRequesting takes the same monitor again,
		// which Java monitors allow.
		synchronized (currentRequestPhaseLockObject) {
			if(! this.isRequesting()){
				//キューをポップ
				request = pop();
				if(request != null){
					//リクエスト状態に入れてイメージリンクに要求メッセージを送信する
					enterRequestStatus(request);
				}
			}
		}
		// The send happens after the lock is released. currentRequest is already set, so a
		// concurrent call sees isRequesting as true and dispatches nothing.
		if(request != null){
			imageLinkThread.sendRequestCommand(request.getMsg());
			isInvoked = true;
		}
		return isInvoked;
	}

	public void request(RequestCommand command){
	    if (DEBUG) Log.v(TAG, "request()");
		//リクエストキューを詰めるだけで、あとは自動で処理するようにする。
		this.push(command);
		// If a request is already in progress, the command waits in the queue until requestEnd
		// dispatches it.
		this.invokeNextRequest();
	}

	/***
	 * リクエスト終了時に呼び出す。
	 * 現在のリクエストのフェーズを抜け、次のリクエストを処理する。
	 */
	public void requestEnd(){
		if(DEBUG)Log.v(TAG, "requestEnd()" );

		//フェーズを抜ける
		this.leaveRequestStatus();

		//次のリクエストが存在した場合リクエスト処理を進める。
		this.invokeNextRequest();
	}

	/***
	 * 要求処理中かどうか判定した結果を返却する。
	 * @return request status phase: true, not : false
	 */
	public boolean isRequesting(){
		if(DEBUG)Log.v(TAG,"isRequesting()");
        boolean ret = false;

        synchronized (currentRequestPhaseLockObject) {
            ret = currentRequest != null;
        }

		if(DEBUG)Log.v(TAG, "isRequestPhase() : " + ret );

		return ret;
	}

	/**
	 * リクエストをキャンセルする要求状態かどうかを調べる
	 */
	public boolean isCanceling(){
		if(DEBUG)Log.v(TAG,"isCanceling()");
		boolean ret = false;

		synchronized (currentRequestPhaseLockObject) {
			if(currentRequest != null){
				// A canceled command stays current until requestEnd clears it, so a canceled
				// command still blocks the queue.
				ret = (currentRequest.getStatus() == RequestCommand.RequestCommandStatusType.CANCELED);
			}
		}

		if(DEBUG)Log.v(TAG, "isCanceling() : " + ret );

		return ret;
	}

	/**
	 * リクエスト状態に入る。既にリクエスト中の場合はfalseを返す。
	 */
	private boolean enterRequestStatus(RequestCommand request){
		if(DEBUG)Log.v(TAG,"enterRequestStatus() : " + request );

		boolean ret = false;

		synchronized (currentRequestPhaseLockObject) {
			if(currentRequest == null){
				this.setCurrentRequest(request);
				this.getCurrentRequest().setStatus(RequestCommand.RequestCommandStatusType.REQUEST);
				ret = true;
			}else{
				if(DEBUG)Log.e(TAG, "enterRequestStatus() : already requested");
			}
		}
		return ret;
	}

	private void leaveRequestStatus(){
		synchronized (currentRequestPhaseLockObject) {
				if(DEBUG)Log.v(TAG,"leaveRequestStatus()");
			if(currentRequest != null){
				this.currentRequest = null;
			}else{
				if(DEBUG)Log.e(TAG, "leaveRequestStatus() : has not requested.");
			}
		}
	}

	/**
	 * キューを破棄し、処理中のリクエストをキャンセル状態にする。
	 */
	public void cancelRequests(){

		if(DEBUG)Log.v(TAG,"cancelRequests()");
		clearQueue();

		// The null check is repeated under the lock because requestEnd can clear currentRequest
		// between isRequesting and this block.
		if(this.isRequesting()){
			synchronized (currentRequestPhaseLockObject) {
				if(currentRequest != null){
					currentRequest.setStatus(RequestCommand.RequestCommandStatusType.CANCELED);
				}
			}
		}else{
			if(DEBUG)Log.i(TAG,"cancelRequests() : is not RequestPhase");
		}
	}

	public static boolean sendRequestForImageLink(Messenger messenger, Activity src, RequestCommand.RequestSrcType srcType,Message requestMessage){
		if(DEBUG)Log.v(TAG,"sendRequestForImageLink() : " + requestMessage );
		boolean ret = false;
		// The command travels to the receiver as msg.obj. A true result means only that send did
		// not throw RemoteException.
		RequestCommand command = RequestCommand.createRequestCommand(src, srcType,requestMessage);
		Message msg = Message.obtain();
		// リクエスト要求メッセージ
		msg.what = ImageLinkUtil.PUSH_REQUEST_COMMAND;
		msg.obj = command;
		try {
			messenger.send(msg);
			ret = true;
		} catch (RemoteException e) {
			if(DEBUG)Log.e(TAG, "sendRequestForImageLink() : RemoteException occurs. : " + e.getMessage());
			e.printStackTrace();

		}
		return ret;
	}

	public static void cancelRequestForImageLink(Messenger messenger){
		if(DEBUG)Log.v(TAG,"cancelRequestForImageLink()");
		Message msg = Message.obtain();
		// リクエストキャンセル要求メッセージ
		msg.what = ImageLinkUtil.CANCEL_REQUEST;

		try {
			messenger.send(msg);
		} catch (RemoteException e) {
			if(DEBUG)Log.e(TAG, "cancelRequestForImageLink() : RemoteException occurs. : " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 指定した内容のメッセージをキューから探す。
	 * ※matchするキューが複数存在する場合は1件目のみを返却
	 */
	public RequestCommand searchQueuedMessage(int what, int arg1){

		RequestCommand ret = null;
		if(DEBUG)Log.v(TAG, "searchQueuedMessage : what(" + what+ "), arg1(" + arg1 + ")");

        synchronized (queuelockObject) {
			// Scans only the queued commands in FIFO order under the queue lock, so the oldest
			// match is returned; currentRequest is not searched, and only what and arg1 are
			// compared.
			for(int count = 0;count < requestQueue.size();count++){
				RequestCommand command = requestQueue.get(count);
				if(DEBUG)Log.v(TAG, "searchQueuedMessage : "+ command );
				if( command.getMsg().what == what && command.getMsg().arg1 == arg1){
					if(DEBUG)Log.v(TAG, "searchQueuedMessage : hit!");
					ret = command;
					break;
				}
			}

		}

		return ret;
	}

}
