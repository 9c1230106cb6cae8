/*
 * Holds one request bound for the image link: its source kind, a soft reference to the Activity
 * that made it, a lifecycle status, the Message to send, optional extra data and a sequence
 * number. The constructor is private, so instances come only from createRequestCommand, which sets
 * every field and takes a fresh id from the shared counter.
 */
package jp.co.fenrovex.ic.camcomapp.cw.service;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import java.lang.ref.SoftReference;

import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

public class RequestCommand {

	private static final String TAG = "RequestCommand";
    private static final Boolean DEBUG = CmnUtil.getLogStatus();

	//リクエスト引数の生成元
	public enum RequestSrcType{
		PULLMULTI,					//ImageLink　受信(並列 Multi)
		PULLSINGLE,					//ImageLink　受信(直列 Single)
		PULLGROUPMULTI,				//ImageLink　受信(GROUP Multi)
		PULLGROUPSINGLE,			//ImageLink　受信(GROUP Single)
		PUSHWAIT,					//ImageLink　送信(送信待機)
		PUSHSINGLE,					//ImageLink　送信(direct single)
		PUSHMULTI,					//ImageLink　送信(direct multi)
		PUSHRECEPTION,				//ImageLink　送信(受付送信)
		PREFERENCE,					//Activity　Preference
		REMOTECAPTURE,				//Activity　Remote Capture
		OTHERS;						//その他
	}

	/**
	 * RequestManager moves a command to REQUEST when it dispatches it, and to CANCELED when
	 * cancelRequests runs while the command is current.
	 */
	public enum RequestCommandStatusType{
		QUEUED,				//キューイング済み
		REQUEST,			//リクエスト済み
		RESPONSE,			//応答済み
		CANCELED			//キャンセル済み
	}

	//リクエストの生成元
	private RequestSrcType requestSrc = RequestSrcType.OTHERS;
	//リクエストの生成インスタンス
	private SoftReference<Activity> srcInstance = null;
	//状態
	private RequestCommandStatusType status = RequestCommandStatusType.QUEUED;
	//要求メッセージ
	private Message msg = null;
	//任意データ（必要に応じて適宜使用すること）
	private Object arbitraryObject = null;

    private long sequentialIdentifier = 0;
    /**
     * One counter is shared by all instances; only the static synchronized
     * issueSequentialIdentifier changes it.
     */
    private static long lastSequentialIdentifier = 0;

	public RequestSrcType getRequestSrc() {
		return requestSrc;
	}

	public void setRequestSrc(RequestSrcType requestSrc) {
		this.requestSrc = requestSrc;
	}

	public SoftReference<Activity> getSrcInstance() {
		return srcInstance;
	}

	public void setSrcInstance(SoftReference<Activity> srcInstance) {
		this.srcInstance = srcInstance;
	}

	public RequestCommandStatusType getStatus() {
		return status;
	}

	public void setStatus(RequestCommandStatusType status) {
		this.status = status;
	}

	public Message getMsg() {
		return msg;
	}

	public void setMsg(Message msg) {
		this.msg = msg;
	}

	public Object getArbitraryObject() {
		return arbitraryObject;
	}

	public void setArbitraryObject(Object arbitraryObject) {
		this.arbitraryObject = arbitraryObject;
	}

	public long getSequentialIdentifier() {
		return sequentialIdentifier;
	}

	public void setSequentialIdentifier(long sequentialIdentifier) {
		this.sequentialIdentifier = sequentialIdentifier;
	}

    synchronized public static long issueSequentialIdentifier(){
        // Ids run 1, 2, ... up to Long.MAX_VALUE and then wrap to 1. Id 0 is never issued, so the
        // field's default of 0 marks a command that has no id.
        if(lastSequentialIdentifier == Long.MAX_VALUE) {
            lastSequentialIdentifier = 1;
        }else{
            lastSequentialIdentifier++;
        }
        return lastSequentialIdentifier;
    }

	@Override
	public String toString() {
		String ret =  "requestSrc:" + requestSrc.toString() + ", srcInstance:"+ srcInstance.toString() + ", status:" + status.toString() + ", seqID:" +  sequentialIdentifier + ", msg:" + msg.toString() + ", arbitraryObj:" + arbitraryObject;
		return ret;
	}

	private RequestCommand(){
	}

	public static RequestCommand createRequestCommand(Activity src, RequestSrcType srcType, Message message){
		RequestCommand command = new RequestCommand();
		SoftReference<Activity> srcInstance = new SoftReference<Activity>(src);
		command.setSrcInstance(srcInstance);
		command.setRequestSrc(srcType);
		command.setMsg(message);
		command.setStatus(RequestCommandStatusType.QUEUED);
		command.setArbitraryObject(null);
		// Each command gets the next id, so ids grow in creation order until the wrap.
		command.setSequentialIdentifier(issueSequentialIdentifier());
		if(DEBUG)Log.v(TAG,"createRequestCommand : " + command);

		return command;
	}

}
