/*
 * Writes a camera property value through the connected EOSCamera and reports through ICallbacks
 * before the write, which may veto it, right after it with the returned error, and on completion.
 * One property id is debounced: a single shared instance in g_This takes each new value and moves
 * its deadline 500 ms ahead, while its background task spins until the deadline passes;
 * onPostExecute then writes only the latest value. For example, calls at 0, 200 and 400 ms set
 * deadlines of 500, 700 and 900, and only the third value is sent, near 900 ms. Other properties
 * are written at once with a per-call listener. Instances that have finished or been replaced move
 * to g_lstDrop, and init or exit disposes them.
 */
package jp.co.fenrovex.ic.camcomapp.cw.rc;

import android.os.AsyncTask;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCamera.EOSCompleteOperation;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSProperty;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

import norverix.c_sharp.CSManualResetEvent;
import norverix.interfaces.c_sharp.ICSDisposable;

public class ForDC_AsyncUpdateOperation
extends AsyncTask<Integer, Void, Void>
implements EOSCamera.EOSCompleteOperation, ICSDisposable
{
	public static interface ICallbacks {
		public abstract boolean auoSetPropBeforeProcess(
				int in_nTargetValue,
				EOSProperty in_eosProp);
		public abstract void auoSetPropComplete(
				EOSError in_eosErr,
				int in_nTargetValue,
				EOSProperty in_eosProp);
		public abstract void auoSetPropAfterProcess(
				EOSError in_eosErr,
				int in_nTargetValue,
				EOSProperty in_eosProp);
	};

	static	final private int DEF_CAMERA_ACCESS_DELAY_MS = 500;

	static private ForDC_AsyncUpdateOperation g_This = null;
	/**
	 * Instances detached from g_This wait here until clearDropList disposes them; 100 is only the
	 * initial capacity.
	 */
	static private ArrayList<ForDC_AsyncUpdateOperation> g_lstDrop = new ArrayList<ForDC_AsyncUpdateOperation>(100);

	/**
	 * init and exit do the same thing: drop the shared instance and dispose it along with
	 * everything dropped before.
	 */
	static public void init(){
		toDropList();
		clearDropList();
	}

	static public void exit(){
		toDropList();
		clearDropList();
	}

	static public void execAsyncPropValueChange(int in_nTargetValue, EOSProperty in_eosProp, ICallbacks in_itfCbr) {
	
		// A null property or null callbacks are ignored without any callback.
		if(in_eosProp == null){
			return;
		}

		if(in_itfCbr == null){
			return;
		}

		// this property is written after a short delay so that rapid changes are coalesced
		if(in_eosProp.getPropertyID() == 16778752){
			ForDC_AsyncUpdateOperation myInst = g_This;
			boolean b1st = false;
			// Only a newly created instance is started; later calls while it waits just replace
			// the value and move its deadline.
			if(myInst == null){
				b1st = true;
				myInst = new ForDC_AsyncUpdateOperation();
			}
			g_This = myInst;

			myInst.updateCurrentTime(in_nTargetValue, in_eosProp, in_itfCbr);

			if(b1st){
				myInst.executeOnExecutor(THREAD_POOL_EXECUTOR, (Integer[]) null);
			}
		}
		else{
			ForDC_AsyncUpdateOperation.setPropertyData(
					in_eosProp,
					in_nTargetValue,
					new EOSCmplOpeListenerInClass(in_eosProp, in_nTargetValue, in_itfCbr),
					in_itfCbr
			);
		}
	}

	/**
	 * With in_bImmediate the instance is disposed at once, otherwise queued; either way g_This is
	 * cleared, so the next debounced call creates a new instance.
	 */
	static private void toDropList(boolean in_bImmediate){
		if(g_This != null){
			if(in_bImmediate){
				g_This._myDispose();
			}
			else{
				g_lstDrop.add(g_This);
			}
			g_This = null;
		}
	}

	static private void toDropList(){
		toDropList(false);
	}

	static private void clearDropList(){
		ArrayList<ForDC_AsyncUpdateOperation> lstDrop = g_lstDrop;
		final int nCount = lstDrop.size();
		
		for(int i=0; i<nCount; i++){
			ForDC_AsyncUpdateOperation myInst = lstDrop.get(i);
			myInst._myDispose();
		}
		
		lstDrop.clear();
	}

	static private boolean setPropertyData(
			EOSProperty in_eosProp,
			int in_nTargetValue,
			EOSCompleteOperation in_cmplOpe,
			ICallbacks in_itfCbr){

		boolean bRet = false;

		EOSProperty eosProp = in_eosProp;
		final int nTargetValue = in_nTargetValue;
		EOSCompleteOperation cmplOpe = in_cmplOpe;
		ICallbacks itfCbr = in_itfCbr;
	
		final int nPropID = eosProp.getPropertyID();
		EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
		// Returns false without any callback when no camera is connected.
		if(eosCam == null){
			return(bRet);
		}
		if(!eosCam.isConnected()){
			return(bRet);
		}
	
		{
			if(itfCbr != null){
				// If auoSetPropBeforeProcess returns false, the write is skipped and no after
				// callback follows.
				if(!itfCbr.auoSetPropBeforeProcess(nTargetValue, eosProp)){
					return(bRet);
				}
			}

			// Writes a new UINT32 property with the same id and the target value; cmplOpe receives
			// the completion.
			EOSError eosErr = eosCam.setPropertyData(
				EOSProperty.newInstanceProperty(
						nPropID,
						EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32,
						nTargetValue
				),
				false,
				cmplOpe
			);
	
			if(eosErr.getErrorID() == EOSError.EOS_ERR_OK){
				bRet = true;
			}

			// The after callback runs whether or not the write was accepted; true is returned only
			// for EOS_ERR_OK.
			if(itfCbr != null){
				itfCbr.auoSetPropAfterProcess(eosErr, nTargetValue, eosProp);
			}
		}
		return(bRet);
	}

	static private void notifySetPropComplete(EOSError in_eosErr, EOSProperty in_eosProp, int in_nTargetValue, ICallbacks in_itfCbr){
		EOSError eosErr = in_eosErr;
		EOSProperty eosProp = in_eosProp;
		final int nTargetValue = in_nTargetValue;
		ICallbacks itfCbr = in_itfCbr;
		
		if(itfCbr != null){
			itfCbr.auoSetPropComplete(eosErr, nTargetValue, eosProp);
		}
	}

	private ForDC_AsyncUpdateOperation(){}

	/**
	 * When this instance becomes unreachable, the guardian's finalizer runs _myDispose.
	 */
	private final Object m_objFinalizerGuardian = new Object() {
		protected void finalize() throws Throwable {
			_myDispose();
		}
	};

	@Override
	public void _myDispose(){
		// m_bDisposed makes the work run once, since handleComplete, onCancelled and the finalizer
		// can all call here.
		if(!m_bDisposed){
			m_bDisposed = true;
			if(m_eventObj4ThreadCmpl != null){
				super.cancel(false);

				{
					// Waits up to 50 ms, or 5000 ms in debug, for the background loop to end after
					// the cancel; the set-property event is only polled.
					int nCancelWaitMS
							= ((RC4CW.isDEBUG()) ? (5000) : (50));
					try {
						m_eventObj4ThreadCmpl.waitOne(nCancelWaitMS);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				{
					int nCancelWaitMS = 0;
					try {
						m_eventObj4SetPropCmpl.waitOne(nCancelWaitMS);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				m_itfCbr = null;

				m_eventObj4ThreadCmpl.close();
				m_eventObj4ThreadCmpl = null;

				m_eventObj4SetPropCmpl.close();
				m_eventObj4SetPropCmpl = null;
			}
		}
	}

	@Override
	public void handleComplete(EOSError in_eosErr){
		// Reports the result, raises the set-property event, then disposes; a completion that
		// arrives after disposal is dropped.
		if (!m_bDisposed) {
			notifySetPropComplete(in_eosErr, m_eosProp, m_nTargetValue, m_itfCbr);
			m_eventObj4SetPropCmpl.set();
			_myDispose();
		}
	}

	public void updateCurrentTime(int in_nTargetValue, EOSProperty in_eosProp, ICallbacks in_itfCbr){
		_assert4DisposedException();
		m_nTargetValue = in_nTargetValue;
		m_eosProp = in_eosProp;
		m_itfCbr = in_itfCbr;
		long nDelay = DEF_CAMERA_ACCESS_DELAY_MS;
		// The background loop rereads this value on each pass, so every update extends the wait.
		m_atomInt4EndTime.set(System.currentTimeMillis() + nDelay);
	}

	@Override
	protected Void doInBackground(Integer ... params) {
		// Busy-waits with Thread.yield instead of sleeping; a cancel ends the loop early.
		for(; (!super.isCancelled()); ){
			long nEndTime = m_atomInt4EndTime.get();
			if(System.currentTimeMillis() >= nEndTime){
				break;
			}
			Thread.yield();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void v) {
		// Runs once the deadline has passed. On failure the set-property event is raised here;
		// otherwise handleComplete raises it.
		boolean bSetPropSuccess = setPropertyData(m_eosProp, m_nTargetValue, this, m_itfCbr);
		m_eventObj4ThreadCmpl.set();
		if(!bSetPropSuccess){
			m_eventObj4SetPropCmpl.set();
		}
		// Detaches the shared instance into the drop list, where init or exit disposes it unless
		// completion has done so first.
		toDropList();
	}

	@Override
	protected void onCancelled() {
		// The null checks are needed because _myDispose may already have closed and cleared the
		// events.
		if(m_eventObj4ThreadCmpl != null){m_eventObj4ThreadCmpl.set();}
		if(m_eventObj4SetPropCmpl != null){m_eventObj4SetPropCmpl.set();}
		if(g_This == this){
			toDropList(true);
		}
		else{
			_myDispose();
		}
	}

	/**
	 * Completion listener for non-debounced writes, holding the value and callbacks of its own
	 * call.
	 */
	static private class EOSCmplOpeListenerInClass
	implements EOSCompleteOperation
	{
		private EOSProperty m_eosProp;
		private int m_nTargetValue;
		private ICallbacks m_itfCbr;
	
		public EOSCmplOpeListenerInClass(EOSProperty in_eosProp, int in_nTargetValue, ICallbacks in_itfCbr){
			m_eosProp = in_eosProp;
			m_nTargetValue = in_nTargetValue;
			m_itfCbr = in_itfCbr;
		}
	
		@Override
		public void handleComplete(EOSError in_eosErr) {
			notifySetPropComplete(in_eosErr, m_eosProp, m_nTargetValue, m_itfCbr);
		}
	}

	private AtomicLong m_atomInt4EndTime = new AtomicLong();
	private int m_nTargetValue = 0;
	private EOSProperty m_eosProp = null;
	private ICallbacks m_itfCbr = null;
	protected boolean m_bDisposed = false;

	private CSManualResetEvent m_eventObj4ThreadCmpl = new CSManualResetEvent(/*bInitialState*/false);
	private CSManualResetEvent m_eventObj4SetPropCmpl = new CSManualResetEvent(/*bInitialState*/false);

	/**
	 * Called by updateCurrentTime, so a disposed instance cannot be given a new value.
	 */
	protected void _assert4DisposedException() throws IllegalStateException{
		if(m_bDisposed){
			throw(new IllegalStateException(this.toString()));
		}
	}
}
