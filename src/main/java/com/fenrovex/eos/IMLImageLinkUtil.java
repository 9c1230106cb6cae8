/*
 * Wraps one ImageLinkService in a process-wide singleton and drives it through the lifecycle
 * recorded in mIMLState. initializeImageLink creates the service from host data and a table of
 * extensional actions, startService and stopService send numbered requests, and destroyImageLink
 * tears the service down and forgets known peers. The library calls back into mListener, which
 * does several things: it keeps the list of discovered peer devices, posts camera-detected events
 * on the main thread, connects to a peer that asks to connect when pairing is off, and forwards
 * other callbacks to an optional external handler. request and destroy turn the library's
 * asynchronous completion into a blocking call. The caller holds mLock while it starts the
 * operation and then waits on mNotEmpty, while the completion callback takes the same lock, stores
 * its outcome and signals. The peer list is guarded by its own monitor, not by mLock.
 */
package com.fenrovex.eos;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public class IMLImageLinkUtil {

    public static final String TAG = IMLUtil.getLogTag();
    /**
     * Each log call below sits behind DEBUG or IMLUtil.DEBUG, so these settings alone decide
     * whether this class logs anything.
     */
    public static final Boolean DEBUG = IMLUtil.getLogStatus();

    /* This class is singleton object*/
    private static final IMLImageLinkUtil sInstance = new IMLImageLinkUtil();

    /**
     * create, request and destroy all go through this one instance; getImagelinkService hands it
     * out without mLock.
     */
    private final ImageLinkService mImageLink = new ImageLinkService();
    /**
     * Set only by initializeImageLink and read again by startService for host data and nickname,
     * so initialization must come first.
     */
    private Context mContext;
    /**
     * Moves to INITIALIZED when create returns 0, to SERVICE_STARTED when the start request
     * returns 0, and to CONNECTED when a connect completes with error ID 0. It goes back to NONE
     * on a successful stop or on destroyImageLink.
     */
    private IML_STATUS mIMLState = IML_STATUS.IML_NONE;
    /**
     * Refreshed from IMLUtil before use: index 0 is sent as the IP address in startService, and
     * index 1 as the uuid in imagelink_Create.
     */
    private String[] mHostData;
    /**
     * When null, callbacks that return a value return null and pure notifications are dropped.
     */
    private ImageLinkService.RequestListener mNotifyHandler;
    /**
     * Peers are keyed by getTargetID, and every read or write synchronizes on this list itself.
     */
    private final LinkedList <ImageLinkService.PeerDeviceInformation> mPeerDevInfoList = new LinkedList <>();
    /**
     * Rebuilt in place by each getDetectCameraList call, so a list returned earlier changes when
     * the method is called again.
     */
    private List<Map<String, Object>> mDetectCameraList = new ArrayList<>();
    /**
     * Hands the completion result from the library callback to the thread waiting in request, and
     * is reset to 0 after it is read.
     */
    private int mResult = 0;
    private final Lock mLock = new ReentrantLock();                                            
    /**
     * Signalled by request and destroy completion callbacks, and awaited by the thread that
     * started the operation.
     */
    private final Condition mNotEmpty  = mLock.newCondition();

    public enum IML_STATUS {
        IML_NONE,
        IML_INITIALIZED,
        IML_SERVICE_STARTED,
        IML_CONNECTED,
    };

    /**
     * Private, so sInstance, built when the class loads, is the only instance.
     */
    private IMLImageLinkUtil() {
    };

    /**
     * Get instance.
     *
     * @return instance
     */
    public static IMLImageLinkUtil getInstance() {
        return sInstance;
    }


    public ImageLinkService getImagelinkService() {
        return mImageLink;
    }


    /**
     * mListener reads this field at each callback, so a handler set after create still receives
     * later callbacks.
     */
    public void setNotifyHandler( ImageLinkService.RequestListener notifyHandler){
        mNotifyHandler = notifyHandler;
    }

    /*------------------------------------------------------------------------------
     *  create()に渡すRequestListener
     *------------------------------------------------------------------------------*/
    private ImageLinkService.RequestListener mListener = new ImageLinkService.RequestListener() {
        @Override
        public Object getObjectReceiveCapability() {
            /* getObjectReceiveCapability */
            Object retcode = null;
            if(mNotifyHandler != null){
                // The external handler's return value is passed straight back to the library.
                retcode = mNotifyHandler.getObjectReceiveCapability();
            }
            return retcode;
        }


        @Override
        public Object setUsecaseStatus(ImageLinkService.UsecaseInformation info) {
            if (DEBUG){
                Log.v(TAG,"setUsecaseStatus(Name:" + info.getName() + ", Major:" + info.getVersion().getMajorVersion() + ", Minor:" + info.getVersion().getMinorVersion() + ", Status:" + info.getStatus() +")");
            }
            // Like the other value-returning callbacks, this logs the incoming data and returns
            // null unless a handler supplies a reply.
            Object retcode = null;
            if(mNotifyHandler != null){
                retcode = mNotifyHandler.setUsecaseStatus(info);
            }
            return retcode;
        }

        @Override
        public Object setSendObjectInformation(ImageLinkService.SendObjectInformation info) {
            if (DEBUG){
                Log.v(TAG,"setSendObjectInformation(ID:" +	info.getObjectIDType().getObjectID() +  ", Type:" +	info.getObjectIDType().getObjectType() +  ", Width:" + info.getResolution().getWidth() +  ", Height:" +  info.getResolution().getHeight() +  ", Number:" +  info.getSendObjectNumber() + ", Index:" + info.getSendObjectIndex() + ")");
            }
            Object retcode = null;
            if(mNotifyHandler != null){
                retcode = mNotifyHandler.setSendObjectInformation(info);
            }
            return retcode;
        }

        @Override
        public Object setObjectData(ImageLinkService.SendObjectData info) {
            if (DEBUG){
                // RecvSize is the length of the byte array delivered in this one callback, and
                // Offset places it within TotalSize.
                Log.v(TAG,"setObjectData(TotalSize:" + info.getTotalSize() + ", RecvSize:" + info.getObjectData().length + ", Offset:" + info.getOffset() + ", ObjStatus:" + info.getObjStatus() + ")");
            }
            Object retcode = null;
            if(mNotifyHandler != null){
                retcode = mNotifyHandler.setObjectData(info);
            }
            return retcode;
        }

        @Override
        public Object setMovieExtProperty(ImageLinkService.RequestMovieExtProperty info) {
            if (DEBUG){
                Log.v(TAG,"setMovieExtProperty(ID:" +	info.getObjectIDType().getObjectID() +  ", Type:" +	info.getObjectIDType().getObjectType() +  ", File Version:" + info.getFileVersion() +	   ", Play Time:" + info.getPlayTime() + ")");
            }
            Object retcode = null;
            if(mNotifyHandler != null){
                retcode = mNotifyHandler.setMovieExtProperty(info);
            }
            return retcode;
        }

        @Override
        public void notifyDeviceAppeared(ImageLinkService.PeerDeviceInformation peerDevice) {
            if (DEBUG){Log.v(TAG,"notifyDeviceAppeared(indata:" + peerDevice + ")");}

            // A null device is ignored, with nothing added or announced.
            if (peerDevice == null) {
                return;
            }
            ImageLinkService.PeerDeviceInformation result = null;
            result = searchPerrDevice(peerDevice.getTargetID());
            // Only a target ID not already listed is added and announced; a device that appears
            // again with the same ID only produces the log lines below.
            if (result == null) { //新規デバイスの追加
                synchronized(mPeerDevInfoList) {
                    mPeerDevInfoList.add(peerDevice);
                }

                // カメラ通知リストのイベントはメインスレッドで発行する
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // カメラリストデータを更新する。
                        EOSCore eosCore = EOSCore.getInstance();

                        // コールバックするイベントを生成して、登録されたイベントを受け取るところに発行する
                        EOSEvent eosEvent = new EOSEvent(EOSEvent.EventID.EOS_EVENT_CAMERA_DETECTED, eosCore.getDetectCameraList());
                        EOSEventBroadcaster eventBroadcaster = EOSEventBroadcaster.getInstance();
                        eventBroadcaster.fireEvent(EOSEvent.EventType.EOS_CORE_EVENT, eosCore, eosEvent);
                    }
                });

            }

            if (DEBUG){Log.d(TAG,"notifyDeviceAppeared IPAdress" + peerDevice.getIPAdress());}
            if (DEBUG){Log.d(TAG,"notifyDeviceAppeared HostName" + peerDevice.getHostName());}
            if (DEBUG){Log.d(TAG,"notifyDeviceAppeared TargetID" + peerDevice.getTargetID());}
        }

        @Override
        public void notifyRecvConnectRequest(String targetID) {
            if (DEBUG){Log.v(TAG,"notifyRecvConnectRequest(indata:" + targetID + ")");}
            // A connect request from a target ID not in the peer list is ignored.
            ImageLinkService.PeerDeviceInformation peerDevice = searchPerrDevice(targetID);
            if (peerDevice != null) {
                if (DEBUG){Log.v(TAG,"peerDevice(TargetID:"  + peerDevice.getTargetID() + ", ModelName:" + peerDevice.getModelName() + ", HostName:" + peerDevice.getHostName()
                        +  ", VenderName:"  + peerDevice.getVendorName() + ", mServiceType:" + peerDevice.getServiceType()
                        +  ", mServiceType:"  + peerDevice.getServiceType() + ", mServiceVersion:" + peerDevice.getServiceVersion()
                        +  ", mIPAdress:"  + peerDevice.getIPAdress() + ", mVenderExtentionVersion:" + peerDevice.getVenderExtentionVersion() + ")");}
                // A direct connect is made only when pairing is off, using the ID prefixed with
                // "iml:", for example "iml:" plus the peer's target ID.
                if(!EOSCore.pairingEnabled){
                    if (DEBUG){Log.v(TAG,"EOSCore.getDirectConnect");}

                    EOSCore.getInstance().connectCamera("iml:" + peerDevice.getTargetID(), false, new EOSCamera.EOSCompleteOperation()
                    {
                        @Override
                        public void handleComplete(EOSError error)
                        {
                            if (DEBUG){Log.d(TAG,"connectCamerahandleComplete. err" + error.getErrorID() );}
                            // Only error ID 0 marks the state CONNECTED; a failed connect leaves
                            // mIMLState as it was.
                            if(error.getErrorID() == 0){
                                mIMLState = IML_STATUS.IML_CONNECTED;
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void notifyDeviceDisappeared(String targetID) {
            if (DEBUG){Log.v(TAG,"notifyDeviceDisappeared(indata:" + targetID + ")");}
            if (targetID == null) {
                return;
            }
            ImageLinkService.PeerDeviceInformation result = null;
            result = searchPerrDevice(targetID);
            if (result != null) { //デバイスの削除
                synchronized(mPeerDevInfoList) {
                    mPeerDevInfoList.remove(result);
                }
                // If the vanished device is the connected camera, matched by comparing its UUID
                // with the target ID, that camera is disconnected.
                IMLCamera connectedCamera = (IMLCamera)EOSCore.getInstance().getConnectedCamera();
                if(connectedCamera != null &&
                    connectedCamera.getUUID() != null &&
                    connectedCamera.getUUID().equals(targetID)){
                    connectedCamera.disconnect();
                }
            }
        }


        @Override
        public void notifyRespResPacketStart() {
            if (DEBUG){Log.v(TAG,"notifyRespResPacketStart");}
            /*	notifyRespResPacketStart */ 
            if(mNotifyHandler != null){
                // Packet start and end notifications carry no data and are forwarded only when a
                // handler is set.
                mNotifyHandler.notifyRespResPacketStart();
            }
        }

        @Override
        public void notifyRespResPacketEnd() {
            if (DEBUG){Log.v(TAG,"notifyRespResPacketEnd");}
            /*	notifyRespResPacketEnd */ 
            if(mNotifyHandler != null){
                mNotifyHandler.notifyRespResPacketEnd();
            }
        }

        /*	notifyRecvExtActReq */ 
        @Override
        public Object notifyRecvExtActReq(ImageLinkService.ExtensionalActionIn extActIn) {
            if (DEBUG){
                Log.v(TAG,"notifyRecvExtActReq(ResourceName:" + extActIn.getResourceName() + ", RequestKind:" + extActIn.getRequestKind() + ")");
            }
            
            // Stays null when no handler is set, and that null is the reply the library receives.
            Object reply = null;
            if(mNotifyHandler != null){
                reply = mNotifyHandler.notifyRecvExtActReq(extActIn);
            }

            return reply;
        }

    };

    /* Serach Camera by using targetID(MAC Address) */
    public ImageLinkService.PeerDeviceInformation searchPerrDevice(String targetID) {
        // Scans the whole list under its monitor without stopping early, so if one ID appears
        // twice the last match wins. A null targetID returns null without taking the lock.
        if (DEBUG){Log.v(TAG,"searchPerrDevice()");}
        ImageLinkService.PeerDeviceInformation result = null;
        if (targetID != null) {
            synchronized(mPeerDevInfoList){
                for (ImageLinkService.PeerDeviceInformation checkDev : mPeerDevInfoList) {
                    if (targetID.equals(checkDev.getTargetID())) {
                        result = checkDev;
                    }
                }
            }
        }
        return result;
    }

    public List<Map<String, Object>> getDetectCameraList() {
        synchronized(mPeerDevInfoList) {
            mDetectCameraList.clear();
            
            for(ImageLinkService.PeerDeviceInformation value : mPeerDevInfoList){
                Map<String, Object> cameraData = new HashMap<String, Object>();
                // Keeps the part after the first slash when one exists. For example, "X/Model A"
                // gives "Model A", while "Model A" stays whole. With limit 0, trailing empty
                // strings are dropped, so "Model A/" splits to one element and the full "Model A/"
                // is kept.
                String[] splitModelName = value.getModelName().split("/", 0);
                if( 1 < splitModelName.length) {
                    cameraData.put("EOS_DETECT_CAMERA_NAME", splitModelName[1]); // Model Name
                } else {
                    cameraData.put("EOS_DETECT_CAMERA_NAME", value.getModelName()); // Model Name
                }
                // The target ID fills both the MAC address and UUID keys; notifyDeviceDisappeared
                // relies on the same equality when it compares the camera UUID.
                cameraData.put("EOS_DETECT_CAMERA_MAC_ADDRESS", value.getTargetID()); // MAC Address
                cameraData.put("EOS_DETECT_CAMERA_IP_ADDRESS", value.getIPAdress()); // IP Address
                cameraData.put("EOS_DETECT_CAMERA_NICK_NAME", value.getHostName()); // Nick Name
                cameraData.put("EOS_DETECT_CAMERA_UUID", value.getTargetID()); // UUID
                // Marks every entry built here as found through this image-link path.
                cameraData.put("EOS_DETECT_CAMERA_IMAGE_LINK", true); // imageLink
                mDetectCameraList.add(cameraData);
            }
        }
        return mDetectCameraList;
    }

	// create
	int imagelink_Create(){

		// Host data is reloaded first, and creation gives up with -1 when the array is empty or
		// the uuid slot at index 1 is null.
		IMLUtil.setHostData(mContext);
		mHostData = IMLUtil.getHostData();
		if (mHostData.length == 0) {
            return -1;
		}
		if (mHostData[1] == null){
			return -1;
		}

		String deviceInfo = IMLUtil.getMyDeviceInfo();
		String hostInfo = IMLUtil.getNickName(mContext);
		// An empty stored nickname is replaced by the default, which is then read back so the
		// service is never created with an empty host name.
		if("".equals(hostInfo)){
			IMLUtil.setDefaultNickName(mContext);
			hostInfo = IMLUtil.getNickName(mContext);
		}
		String uuid = mHostData[1];
		String vendorExtVer = "1-1502.0.0.0";

		if(DEBUG){Log.v(TAG, "onStart() : deviceInfo = " + deviceInfo);}
		if(DEBUG){Log.v(TAG, "onStart() : hostInfo = " + hostInfo);}
		if(DEBUG){Log.v(TAG, "onStart() : uuid = " + uuid);}
		if(DEBUG){Log.v(TAG, "onStart() : vendorExtVer = " + vendorExtVer);}

		ImageLinkService.ApplicationParameter createParameter = new ImageLinkService.ApplicationParameter(deviceInfo, hostInfo, uuid, vendorExtVer);
		// Each entry pairs a resource name with an allowed-request value, and notifyRecvExtActReq
		// later receives requests carrying these resource names.
		ImageLinkService.ExtensionalAction[] exta = { 
			new ImageLinkService.ExtensionalAction("CapabilityInfo", //ResourceName
												   16),//AllowedRequest
			new ImageLinkService.ExtensionalAction("ObjParsingExifHeaderList", //ResourceName
												   1),//AllowedRequest
			new ImageLinkService.ExtensionalAction("ConnectionStatus", //ResourceName
												   1),//AllowedRequest
			new ImageLinkService.ExtensionalAction("CameraInfo", //ResourceName
												   16),//AllowedRequest
			new ImageLinkService.ExtensionalAction("NFCData", //ResourceName
												   16), //AllowedRequest

		};	//extenstionalAction

		// The third argument, 5, equals the number of entries in exta.
		ImageLinkService.ExtensionalActionList extala = new ImageLinkService.ExtensionalActionList(1,0x0000,5,exta);

		// ======== Creating =========================================================

		int result = 0;

		// Holding mLock keeps create from overlapping a request or destroy that is in progress.
		mLock.lock();

		try {
			if (DEBUG) {
				Log.i(TAG,"create start");
			}
			result = mImageLink.create(mListener, createParameter, extala);
			if (DEBUG) {
				Log.v(TAG,"create ended = " + result);
			}
		} catch (Exception e) {
		}finally{
			mLock.unlock();
		}

		return result;

	} // create


	public int initializeImageLink(Context context) {
		this.mContext = context;
		int imlResult;

		// Initialization is accepted only from IML_NONE; any other state returns -1 without
		// touching the service.
		if (mIMLState != IML_STATUS.IML_NONE) {
			return -1;
		}

		if(IMLUtil.DEBUG) { Log.i("ImageLinkUtil", "initializeImageLink() start");}
		imlResult = imagelink_Create();
		// On a non-zero result the state stays IML_NONE, so initialization can be tried again.
		if (imlResult == 0) {
				mIMLState = IML_STATUS.IML_INITIALIZED;
		}
		if(IMLUtil.DEBUG) { Log.i(TAG, "initializeImageLink() : imlResult is " + imlResult);}
		return imlResult;
	}

	public void destroyImageLink(){
		if(IMLUtil.DEBUG) { Log.i("ImageLinkUtil", "destroyImageLink() start");}
		// destroy blocks until onDestroyEnd runs, if the library accepted the call. The state is
		// then reset and the peers cleared, whatever the outcome.
		destroy(new ImageLinkService.DestroyEndListener() {
			@Override
			public void onDestroyEnd() {
				// ======== procedure when destroyed ====================================
				if(IMLUtil.DEBUG) {Log.v("ImageLinkUtil", "DestroyEndListener  onDestroyEnd");}
			}
		});
        mIMLState = IML_STATUS.IML_NONE;
        if(mPeerDevInfoList != null) {
            synchronized(mPeerDevInfoList) {
                mPeerDevInfoList.clear();
            }
        }
		if(IMLUtil.DEBUG) { Log.i("ImageLinkUtil", "destroyImageLink() end");}
	}

    /*------------------------------------------------------------------------------
     *  serviceStart()
     *------------------------------------------------------------------------------*/
    public int startService() {
        int imlResult;

        // Starting is allowed from NONE or INITIALIZED and refused once the service is started or
        // connected.
        if (mIMLState == IML_STATUS.IML_SERVICE_STARTED || mIMLState == IML_STATUS.IML_CONNECTED) {
            return -1;
        }
        IMLUtil.setHostData(mContext);
        mHostData = IMLUtil.getHostData();
        if (mHostData.length == 0) {
            return -1;
        }

        if (mHostData[0] == null){
            return -1;
        }
        String ipAddress = mHostData[0];
        String nickName = IMLUtil.getNickName(mContext);
        ImageLinkService.ConnectRequestParametor connectRequestParametor =
                new ImageLinkService.ConnectRequestParametor(ipAddress, "255.255.255.0", nickName,
                                                             "Android", 1);
        if(DEBUG) { Log.i(TAG, "startService() : ConnectRequestParametor[ipaddress:" + ipAddress + ", subnet:255.255.255.0, service:Android, discovery:1]");}

        // The listener returns the code unchanged, so imlResult is the library's completion code
        // or its immediate non-zero result.
        imlResult = request(3, connectRequestParametor,
                         new ImageLinkService.ResponseListener() {

                            @Override
                            public int onResponse(int nResultCode, Object objResult) {
                                return nResultCode;
                            }
                        });
        if (imlResult == 0) {
                mIMLState = IML_STATUS.IML_SERVICE_STARTED;
        }
        if(DEBUG) { Log.i(TAG, "startService() : imlResult is " + imlResult);}

        return imlResult;
    }

    public int stopService() {
        int imlResult;
        // Stopping is refused only in INITIALIZED; NONE, SERVICE_STARTED and CONNECTED all go on
        // to send the stop request.
        if (mIMLState == IML_STATUS.IML_INITIALIZED) {
            return -1;
        }

        // On SDK levels at or above IMLUtil.VERSION_CODE_LOLLIPOP the thread pauses 300 ms before
        // the stop request; an interruption is printed and the stop goes ahead.
        if(Build.VERSION.SDK_INT >= IMLUtil.VERSION_CODE_LOLLIPOP){
            try {
                Thread.sleep(300);
            } catch (InterruptedException event) {
                event.printStackTrace();
            }
        }

        if(DEBUG) { Log.i(TAG, "stopService()");}
        imlResult = request(5, null,
                         new ImageLinkService.ResponseListener() {

                            @Override
                            public int onResponse(int nResultCode, Object objResult) {
                                return nResultCode;
                            }
                        });

        if (imlResult == 0) {
                // Success returns to IML_NONE rather than IML_INITIALIZED, which is the state
                // initializeImageLink requires.
                mIMLState = IML_STATUS.IML_NONE;
        }
        if(DEBUG) { Log.i(TAG, "stopService() : imlResult is " + imlResult);}
        return imlResult;
    }

	public int request( int nHint, Object objInData, ImageLinkService.ResponseListener rspListener){
		// Same blocking request with no cancel hook.
		return request(nHint, objInData, rspListener, null);
	}

	/**
	 * Sends a command and blocks until it completes. If the library's immediate result is
	 * non-zero, that value is returned without waiting. For example, an immediate 0 followed by a
	 * callback with code 5 and a null rspListener returns 5.
	 */
	public int request( 
						int nHint, 
						Object objInData, 
						ImageLinkService.ResponseListener rspListener,
						CancelListener cancelListener ){

		int result = 0;

		mLock.lock();

		try {
			if (DEBUG) {
				Log.v(TAG,"request start : cmd(" + nHint +") = ");
			}

			result = mImageLink.request(
										nHint, 
										objInData, 
										new ImageLinkService.ResponseListener() {
											@Override
											public int onResponse(
																  int nResultCode, 
																  Object objResult ) {

												// The caller keeps mLock until awaitUninterruptibly
												// releases it, so a completion arriving on another
												// thread cannot signal before the caller is waiting.
												mLock.lock();
												if(IMLUtil.DEBUG){Log.v("ImageLinkUtil", "request result = " + nResultCode);}
												// When a listener is given, its return value, not
												// the raw code, is what request returns.
												if( rspListener != null )
													mResult = rspListener.onResponse(nResultCode, objResult);
												else
													mResult = nResultCode;
												mNotEmpty.signal();
												mLock.unlock();
												return nResultCode;
											}
										}
									);

			// The cancel hook runs after the command is issued and before the wait, while mLock is
			// still held; its return value is ignored.
			if( cancelListener != null )
				cancelListener.onCancelPoint();

			if( result == 0 ){
				mNotEmpty.awaitUninterruptibly();
				// The result is copied and mResult cleared under the lock, so the next request
				// starts from 0.
				result = mResult;
				mResult = 0;
			}

			if (DEBUG) {
				Log.v(TAG,"request ended : cmd(" + nHint +") = " + result);
			}
		} catch (Exception e) {
		}finally{
			mLock.unlock();
		}
		return result;
	}

	/**
	 * A hook that request calls at one point only, between issuing the command and waiting for it.
	 */
	public interface CancelListener {
		int onCancelPoint();
	}

	public void destroy( final ImageLinkService.DestroyEndListener destlistener
	){

		mLock.lock();

		try {
			if (DEBUG) {
				Log.i(TAG,"destroy start");
			}
			// Uses the same lock and condition handshake as request. destlistener runs inside the
			// completion callback before the signal, so it must not be null.
			int result = mImageLink.destroy( 
							new ImageLinkService.DestroyEndListener() {
								@Override
								public void onDestroyEnd() {
									// ======== procedure when destroyed ===========
									mLock.lock();
									if(DEBUG){Log.v("ImageLinkUtil","destroy  onDestroyEnd");}
									destlistener.onDestroyEnd();
									mNotEmpty.signal();
									mLock.unlock();
								}
							}
						);
			if( result==0 ){
				// Unlike request, this wait can be interrupted; an interruption lands in the
				// catch, and finally still releases mLock.
				mNotEmpty.await();
			}

		} catch (Exception e) {
		}finally{

			if (IMLUtil.DEBUG) {
				Log.i("ImageLinkUtil","destroy end");
			}

			mLock.unlock();
		}
		return;
	}

	/**
	 * Does not take mLock and does not wait, so it can run while another thread is blocked inside
	 * request. It returns the immediate result of request code 240.
	 */
	public int requestCancel(){

		int result = 0;

		try {
			if (DEBUG) {
				Log.i(TAG, "requestCancel start");
			}

			result = mImageLink.request( 
							240, 
							null, 
							new ImageLinkService.ResponseListener() {
								@Override
								public int onResponse(
													  int nResultCode, 
													  Object objResult ) {
									// The completion code is not stored anywhere, so callers see
									// only the immediate result.
									return nResultCode;
								}
							}
						);
			if (DEBUG) {
				Log.v(TAG, "requestCancel ended = " + result);
			}
		} catch (Exception e) {
		}

		return result;
	}

}
