package jp.co.fenrovex.ic.camcomapp.cw.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Messenger;
import android.util.Log;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.gpsloger.GpsLogFileAnalizer;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkEvent;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkEventAdapter;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.RcEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.nfc.NDEFData4FastConnectTo;
import jp.co.fenrovex.ic.camcomapp.cw.nfc.NfcConnectionManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.WifiConnectionManager;

/**
 * Most state is static, so it is shared by all instances and keeps its values across stopSelf
 * while the process lives. onStart resets only some of it.
 */
public class ImageLinkThread extends Service
{
    private static final int            GET_IMAGE_FILTER_GROUPED_OBJ_ID = 1;
    private static final int            GET_IMAGE_FILTER_NONE           = 0;
    private static final int            GET_IMAGE_GROUP_BASIC           = 1;
    private static final int            GET_IMAGE_GROUP_NONE            = 0;
    private static final String         TAG             = "ImageLinkThread";                    // ログ用TAG
    /**
     * The offset is fixed at +00:00, matching TIME_ZONE, so values must already be in UTC. For
     * example 1,2,3,4,5,6 gives "0001-02-03@04:05:06+00:00". With TARGET replaced by REPLACEMENT
     * it reads "0001-02-03T04:05:06+00:00".
     */
    private static final String         PARAM_FORMAT    = "%04d-%02d-%02d@%02d:%02d:%02d+00:00";// 日時パラメータのフォーマット
    private static final String         TARGET          = "@";
    private static final String         TIME_ZONE       = "UTC";
    private static final String         REPLACEMENT     = "T";
    private static boolean isSelfRequest = false;           // 自身によるServiceの停止リクエストフラグ
    private static final int REQUEST_THUMBNAIL = 20;
    private static Date mCaptureDate;
    private static File mFile;
    private static String mFileNm;
    private static int mFromIdx;
    private static boolean mGetReSizeProperty;
    private static ImageLinkService mImageLinkService;
    private static boolean mIsPreviewGetting;
    private static String mLargeNm;
    private static boolean mLoopFlg;
    private static long mObjectId;
    private static long mOffset;
    private static OutputStream mOutputStream;
    private static String mPreNm;
    private static int mResizeType;
    private static ImageLinkService.RetGroupedObjIDList mRetGroupedIDTypeList;
    private static ImageLinkService.RetObjectIDList mRetIDTypeList;
    private static int mToIdx;
    private static int mUsecaseStatus4NfcRW;
    private static int mUsecaseStatus4RC;
    private static final Boolean        DEBUG           = CmnUtil.getLogStatus();                   // デバッグフラグ
    /**
     * Handler() binds to the looper of the thread that first loads this class and throws if that
     * thread has none.
     */
    private static Handler mHandler = new Handler();
    private static int mUsecaseStatus = 2;
    private static DataManager mDataMag = DataManager.getInstance();
    private static boolean mPullUsecase = false;
    private static int mDisconnectStatus = 0;
    private static boolean mTransCodeFlag = false;
    private static RequestManager mRequestManager = new RequestManager();
    private static PullEventNotifier pullEvent = PullEventNotifier.getInstance();
    private static RcEventNotifier rcEvent = RcEventNotifier.getInstance();
    /**
     * This list is static and not synchronized. It is shared by every instance, so add, remove and
     * fire must run on one thread.
     */
    private static ArrayList<ImageLinkEventAdapter> adapters = new ArrayList<>();
    private static CameraInfo cameraInfo = CameraInfo.getInstance();
    private int mCapability;
    private String mConectRecUUID;
    private Context mContext;
    private GpsLogFileAnalizer.GpsInfomationData mGpsInfoDataList;
    private int mGpsProgressStatus;         // GPSProgress表示状態
    private String[] mHostData;
    private GpsLogFileAnalizer mLogFileAnalizer;
    private ImageLinkService.PeerDeviceInformation mPeerDeviceInfo;
    private long mRecvDataSize;
    private ImageLinkService.RetObjectData mRetObjData;
    private int mTotalFailedCount;
    private int mTotalTargetFiles;
    private int mTotalTargetObects;

    private Handler mConnectHandler = new Handler();
    /**
     * This interval is in milliseconds, so 100 gives about ten loop ticks per second.
     */
    private final int REPEAT_INTERVAL = 100;

    Messenger mServiceMessenger;

    /**
     * Java runs field initializers before the constructor body, so mMainHandler, although declared
     * further down, already holds its MainHandler when this Messenger is built.
     */
    public ImageLinkThread()
    {
        // mMainHandlerの生成後にMessengerを生成する
        mServiceMessenger = new Messenger(mMainHandler);
    }

    /**
     * This returns the single shared instance, which onStart initializes again on each start.
     */
    public static RequestManager getmRequestManager()
    {
        return mRequestManager;
    }

    /**
     * An adapter that is equal to one already registered is ignored, so each adapter is notified
     * at most once per event.
     */
    public static void addImageLinkEventListener(ImageLinkEventAdapter adapter)
    {
        // 登録済みの場合は追加しない
        for (ImageLinkEventAdapter wrk : adapters)
        {
            if (wrk.equals(adapter))
            {
                return;
            }
        }
        adapters.add(adapter);
    }

    /**
     * Only the first equal entry is removed, and an absent adapter is a no-op. The break is needed
     * because the removal shifts indices, which leaves size stale.
     */
    public static void removeImageLinkEventListener(ImageLinkEventAdapter adapter)
    {
        int size = adapters.size();
        for (int idx = 0; idx < size; idx++)
        {
            ImageLinkEventAdapter wrk = adapters.get(idx);
            if (wrk.equals(adapter))
            {
                adapters.remove(idx);
                break;
            }
        }
    }

    /**
     * A listener must not add or remove listeners from inside eventNotify. The for-each iterator
     * over the ArrayList would throw ConcurrentModificationException.
     */
    public static void fireImageLinkEventNotify(ImageLinkEvent event)
    {
        for (ImageLinkEventAdapter wrk : adapters)
        {
            wrk.eventNotify(event);
        }
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        if(DEBUG) Log.v(TAG, "onStart() : startId = "+startId);

        // This is cleared on every start, so after this call it is true only when this start
        // stopped the service itself below.
        isSelfRequest = false;
        if(intent == null)
        {
            return;
        }
        else
        {
            boolean isCalledFormApp = false;
            try
            {
                // ApplicationRequestの確認
                isCalledFormApp = intent.getBooleanExtra("ApplicationRequest", false);
            }
            catch(Exception e)
            {
                // An exception here counts as ApplicationRequest=false.
                e.printStackTrace();
                // Exceptionが発生する場合は、ApplicationRequest=falseと判断する
                isCalledFormApp = false;
            }
            finally
            {
                // The return in this finally means only an intent carrying ApplicationRequest=true
                // goes on. A null intent, a false or missing extra, or an exception reading it all
                // end onStart without setting anything up.
                if(isCalledFormApp)
                {
                    // そのまま処理続行
                }
                else
                {
                    if(DEBUG) Log.v(TAG, "onStart() : Scheduling restart => reurn");
                    return;
                }
            }
        }

        mContext = this;
        mPullUsecase = false;

        // クラス変数初期化
        mServiceMessenger= new Messenger(mMainHandler);
        // A new Messenger is built on each start and replaces the one from the constructor.
        // Handing it to ImageLinkUtil routes replies to mMainHandler.
        ImageLinkUtil.setServiceMessenger(mServiceMessenger);

        // ImageLinkServiceの取得
        mImageLinkService = ImageLinkUtil.getImagelinkService();

        // リクエストマネージャの初期化
        mRequestManager.initialize(this);

        // ホスト情報(ローカルIPアドレス、UUID)の取得
        mHostData = CmnUtil.getHostData();


        // Index 0 holds the local IP address and index 1 the UUID. Without a UUID the service
        // stops itself before create or connect is attempted.
        if ((mHostData == null) || (mHostData.length == 0) || (mHostData[1] == null))
        {
            isSelfRequest = true;
            stopSelf();
        }
        else
        {
            // IMAGELINKのcreate処理
            //******************************************************************
            // ApplicationParameterの生成
            //******************************************************************

            // 引数:device_info_
            // デバイスインフォメーション
            String deviceInfo = ImageLinkUtil.getMyDeviceInfo();

            // 引数:host_info_
            // ニックネーム
            String hostInfo = CmnUtil.getNickName(mContext);

            // 引数:uuid_
            // UUID
            final String uuid = mHostData[1];

            // 引数:vendor_extension_ver_
            // ベンダー拡張バージョン
            final String vendorExtVer = "1-1502.0.0.0";

            if(DEBUG) Log.v(TAG, "onStart() : deviceInfo = " + deviceInfo);
            if(DEBUG) Log.v(TAG, "onStart() : hostInfo = " + hostInfo);
            if(DEBUG) Log.v(TAG, "onStart() : uuid = " + uuid);
            if(DEBUG) Log.v(TAG, "onStart() : vendorExtVer = " + vendorExtVer);

            // ApplicationParameterのインスタンス生成。
            final ImageLinkService.ApplicationParameter appParametor =
                    new ImageLinkService.ApplicationParameter(deviceInfo, hostInfo, uuid, vendorExtVer);

            //******************************************************************
            // ExtensionalActionListの生成
            //******************************************************************
            // ExtensionalActionListを生成する
            // ExtensionalActionListは以下のように作成する。
            // 引数:ExtensionalAction_major_version_
            //     (1.0のため1固定)
            final int majorVersion = 1;

            // 引数:ExtensionalAction_minor_version_
            //     (1.0のため0固定)
            final int minorVersion = 0;

            // 引数: ExtensionalAction_action_count_
            //       (ExtensionalActionの格納数のため5固定)
            final int actionCount = 5;

            // 引数: ExtensionalAction_action
            // 　　　ExtensionalActionの配列で
            // 　　　リソース情報を通知するExtensionalActionを5つ格納するため、
            // 　　　それぞれ生成し、配列に格納する。
            ImageLinkService.ExtensionalAction[] extAction = new ImageLinkService.ExtensionalAction[actionCount];

            // CapabilityInfo
            extAction[0] = new ImageLinkService.ExtensionalAction("CapabilityInfo", 16);

            // ObjParsingExifHeaderList
            extAction[1] = new ImageLinkService.ExtensionalAction("ObjParsingExifHeaderList", 1);

            // Connected Status の取得のNotify発行
            extAction[2] = new ImageLinkService.ExtensionalAction("ConnectionStatus", 1);

            // CameraInfo
            extAction[3] = new ImageLinkService.ExtensionalAction("CameraInfo", 16);

            // NFCData
            extAction[4] = new ImageLinkService.ExtensionalAction("NFCData", 16);

            // ExtensionalActionListのインスタンス生成。
            ImageLinkService.ExtensionalActionList extensionalActionList =
                    new ImageLinkService.ExtensionalActionList(majorVersion, minorVersion, actionCount, extAction);
            if(DEBUG) Log.i(TAG, "onStart() : ExtensionalActionList"
                    + "["
                    + "majorVersion:" + majorVersion
                    + ", minorVersion:" + minorVersion
                    + ", actionCount:" + actionCount
                    + "]");

            //******************************************************************
            // IMAGELINKのcreate処理
            //******************************************************************
            int retCreate = mImageLinkService.create(
                    ImageLinkUtil.mListener, appParametor, extensionalActionList);

            // The loop in task does nothing while this flag is false, so it is set before the loop
            // thread starts.
            ImageLinkUtil.setImageLinkStatus(true);

            if(DEBUG) Log.i(TAG, "onStart() : ImageLinkService.create() return=" + retCreate);

            //******************************************************************
            // ConnectRequestParametorの生成
            //******************************************************************
            // 引数:reserved_
            // IPアドレスを指定
            String ipaddress = mHostData[0];

            // 引数:subnet_
            // サブネットマスク
            String subnet = "255.255.255.0";

            // 引数：service_
            // サービス名
            String service = "Android";

            // 引数：ImageLinkParametor
            // ImageLinkのDiscoveryかTouch接続かの指定
            int discovery = 1;

            // ConnectRequestParametorのインスタンス生成。
            ImageLinkService.ConnectRequestParametor param = new ImageLinkService.ConnectRequestParametor(
                    ipaddress, subnet, hostInfo, service, discovery);

            if(DEBUG) Log.i(TAG, "onStart() : ConnectRequestParametor"
                    + "["
                    + "ipaddress:" + ipaddress
                    + ", subnet:" + subnet
                    + ", service:" + service
                    + ", discovery:" + discovery
                    + "]");

            ////////////////////////////////////////////////////////////////////
            // IMAGELINKのConnect処理
            ////////////////////////////////////////////////////////////////////
            final int connect_request = 3;
            // Request kind 3 is the connect request. Results come back through
            // ImageLinkUtil.mResponse.
            int retRequest = request(connect_request, param, ImageLinkUtil.mResponse);

            if(DEBUG) Log.i(TAG, "onStart() : request() return=" + retRequest);

            // Clearing the stored UUID keeps the loop from treating a camera from an earlier start
            // as already handled.
            ImageLinkUtil.setConnectReqUUID(null);
            // This is the same value the field starts with, so each start begins in that state.
            mUsecaseStatus = 2;

            // The thread only posts to mHandler and then ends. All later ticks come from
            // mConnectHandler.
            new Thread(null , task,"ScenarioObjectPush_Service").start();

            if(DEBUG) Log.v(TAG, "onStart() END");
        }
    }

    int idTypeListCnt = 0;  // idTypeList解析中カウンタ
    private int pullGroupedImageCount = 0;  // 取得画像数カウンタ
    int groupedObjId = 0;
    int groupedObjIdAction = 1;
    int firstFromIndex = 0;
    int secondFromIndex = 0;
    private Handler mMainHandler = new MainHandler();

    /**
     * 0.1秒間隔で接続処理を繰り返すタスク
     */
    private Runnable task = new Runnable(){
        @Override
        public void run(){
            // The outer run only posts the real work to mHandler, so the body runs on mHandler's
            // looper thread. Every branch re-arms itself after REPEAT_INTERVAL, except when
            // ImageLink status is false, which ends the loop until onStart starts it again.
            mHandler.post(new Runnable(){
                @Override
                public void run(){
                    // ImageLinkが有効な場合のみ処理実行
                    if(ImageLinkUtil.getImageLinkStatus()){
                        if(CmnUtil.isEOS()){
                            // EOS検出中は何もしない
                            mConnectHandler.postDelayed(task, REPEAT_INTERVAL);
                        }else{
                            String strConnectReqUUID = ImageLinkUtil.getConnectReqUUID();

                            // This is true only if the UUID stored in ImageLinkUtil equals the one
                            // this loop already handled, ignoring case. A null mConectRecUUID
                            // never matches, so the first UUID seen is always acted on.
                            if (strConnectReqUUID != null         // 実行済みかのチェック
                            && strConnectReqUUID.equalsIgnoreCase(mConectRecUUID)) {
                                mConnectHandler.postDelayed(task, REPEAT_INTERVAL);
                            } else {
                                NfcConnectionManager nfcCon = NfcConnectionManager.getInstance();
                                WifiConnectionManager wifiCon = WifiConnectionManager.getInstance();

                                // If both touch statuses are SUCCESS, the FastConnectTo path runs
                                // with request 6 and NFC data. Otherwise the discovery path runs
                                // with request 4 and the UUID found by ImageLinkUtil.
                                if(CmnInfo.TouchConnectionStatus.nfcStatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS
                                && CmnInfo.TouchConnectionStatus.wifiStatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS){
                                    // NFCからのFastConnectToが送信可能な場合
                                    if(CmnUtil.isSendableFastConnectTo()
                                    && wifiCon.isCameraApConnected()){
                                        // FastConnectToを実行する
                                        NDEFData4FastConnectTo fcParam = nfcCon.getNDEFData4FastConnectTo();
                                        ImageLinkService.ConnDevInfo param = new ImageLinkService.ConnDevInfo(
                                                fcParam.getDevSrvInfo(),
                                                fcParam.getCameraIPAddress(),
                                                fcParam.getCameraDeviceUUID(),
                                                fcParam.getCameraFriendlyName(),
                                                fcParam.getCameraModelName(),
                                                fcParam.getCameraVendorName());
                                        // This listener re-arms the loop on every result. Only
                                        // result 0 clears the push lists and records the camera.
                                        // Storing the UUID in both ImageLinkUtil and
                                        // mConectRecUUID makes the check above skip this camera on
                                        // later ticks.
                                        ImageLinkService.ResponseListener connectToListener = new ImageLinkService.ResponseListener() {
                                            @Override
                                            public int onResponse(int result, Object data) {
                                                // 次回検出用にタイマ再起動
                                                mConnectHandler.postDelayed(task, REPEAT_INTERVAL);

                                                int iRet;
                                                if (result != 0) {
                                                    iRet = -1;
                                                } else {
                                                    NfcConnectionManager nfcCon = NfcConnectionManager.getInstance();

                                                    // Keep aliveを送信
                                                    ConnectionChecker.sendPing(
                                                            nfcCon.getNDEFData4FastConnectTo().getCameraIPAddress());

                                                    // 送信用リストをクリアする
                                                    DataManager.getInstance().pushThumpathList.clear();
                                                    DataManager.getInstance().pushObjpathList.clear();
                                                    DataManager.getInstance().pushLargepathList.clear();
                                                    DataManager.getInstance().pushImageList.clear();

                                                    // The last status is reset before the new status is
                                                    // set, so no stale earlier value remains alongside
                                                    // it.
                                                    CameraInfo.setLastStatus(CameraInfo.CameraStatus.NONE);

                                                    // カメラの状態を設定する
                                                    cameraInfo.setStatus(1);

                                                    ImageLinkUtil.setConnectReqUUID(nfcCon.getNDEFData4FastConnectTo().getCameraDeviceUUID());

                                                    // 接続済みのカメラ情報
                                                    cameraInfo.setName(nfcCon.getNDEFData4FastConnectTo().getCameraDeviceUUID());
                                                    cameraInfo.setVenderExtentionVersion(nfcCon.getNDEFData4FastConnectTo().getDevSrvInfo().getVendExtVer());
                                                    cameraInfo.setIPAddr(nfcCon.getNDEFData4FastConnectTo().getCameraIPAddress());
                                                    mConectRecUUID = ImageLinkUtil.getConnectReqUUID();
                                                    iRet = 0;
                                                }
                                                return iRet;
                                            }
                                        };
                                        // A non-zero return re-arms the timer here. On 0 the
                                        // re-arm is left to connectToListener.
                                        int iErr = request(6, param, connectToListener);
                                        if (iErr != 0) {
                                            // 次回検出用にタイマ再起動
                                            mConnectHandler.postDelayed(task, REPEAT_INTERVAL);
                                        }
                                    }else{
                                        // Keep aliveは送らない
                                        // 次回検出用にタイマ再起動
                                        mConnectHandler.postDelayed(task, REPEAT_INTERVAL);
                                    }
                                }else {
                                    // These fields are refreshed on each tick. If either
                                    // mPeerDeviceInfo or mConectRecUUID is still null, the tick
                                    // only re-arms.
                                    mConectRecUUID = ImageLinkUtil.getConnectReqUUID();
                                    mPeerDeviceInfo = ImageLinkUtil.getPeerDeviceInfo();
                                    mPullUsecase = false;

                                    if(mPeerDeviceInfo != null
                                    && mConectRecUUID != null) {
                                        if(DEBUG) {
                                            Log.v(TAG, "ImageLinkThread.task#run()  Connect_To実行  uuid=" + mConectRecUUID);
                                        }

                                        // ConnectToレスポンス完了通知受信後の次処理用にループ停止
                                        mConnectHandler.removeCallbacks(task);

                                        ImageLinkService.ResponseListener connectToListener = new ImageLinkService.ResponseListener() {
                                            @Override
                                            public int onResponse(int result, Object data)
                                            {
                                                // Ping発行開始
                                                ConnectionChecker.sendPing(mPeerDeviceInfo.getIPAdress());
                                                return 0;
                                            }
                                        };
                                        // The pending tick was removed just above, so re-arming
                                        // below leaves exactly one tick queued.
                                        request(4, mConectRecUUID, connectToListener);

                                        // 次回検出用にタイマ再起動
                                        mConnectHandler.postDelayed(task, REPEAT_INTERVAL);
                                    } else {
                                        // 次回検出用にタイマ再起動
                                        mConnectHandler.postDelayed(task, REPEAT_INTERVAL);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    };

}
