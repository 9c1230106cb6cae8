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
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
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
import android.content.res.Resources;
import android.os.IBinder;
import android.os.Message;
import java.io.IOException;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataDefine;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataType;
import jp.co.fenrovex.ic.camcomapp.cw.data.ImageObject;
import jp.co.fenrovex.ic.camcomapp.cw.function.GpsFunctionResultReceiver;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import jp.co.fenrovex.android.imagelink.ImageLinkService.ActionFailReason;
import jp.co.fenrovex.android.imagelink.ImageLinkService.ExtensionalActionArgument;
import jp.co.fenrovex.android.imagelink.ImageLinkService.ExtensionalActionIn;
import jp.co.fenrovex.android.imagelink.ImageLinkService.ExtensionalActionNameValue;
import jp.co.fenrovex.android.imagelink.ImageLinkService.ResponseListener;
import jp.co.fenrovex.android.imagelink.ImageLinkService.UsecaseInformation;
import android.text.format.Time;
import java.util.List;

/**
 * Bound clients talk to the service through a Messenger wrapping MainHandler. The static listener
 * methods and getmRequestManager work without an instance, but the request chains need the
 * instance whose onStart obtained the ImageLinkService and created the session.
 */
public class ImageLinkThread extends Service
{
    private static final int            GET_IMAGE_FILTER_GROUPED_OBJ_ID = 1;
    private static final int            GET_IMAGE_FILTER_NONE           = 0;
    private static final int            GET_IMAGE_GROUP_BASIC           = 1;
    private static final int            GET_IMAGE_GROUP_NONE            = 0;
    private static final String         TAG             = "ImageLinkThread";                    // ログ用TAG
    /**
     * Date parameter shape with '@' between date and time and a fixed +00:00 offset.
     * GET_GPS_CAPTURE_TIME_LIST writes the same pattern literally and then swaps '@' (TARGET) for
     * 'T' (REPLACEMENT), giving a UTC timestamp of the form yyyy-MM-ddTHH:mm:ss+00:00.
     */
    private static final String         PARAM_FORMAT    = "%04d-%02d-%02d@%02d:%02d:%02d+00:00";// 日時パラメータのフォーマット
    private static final String         TARGET          = "@";
    private static final String         TIME_ZONE       = "UTC";
    private static final String         REPLACEMENT     = "T";
    /**
     * Set only when onStart stops the service itself because the host data has no UUID; onDestroy
     * then calls destroy with ImageLinkUtil.mDestroy instead of mDestroyEnd. Each onStart clears
     * it first, so it reflects only the latest start.
     */
    private static boolean isSelfRequest = false;           // 自身によるServiceの停止リクエストフラグ
    private static final int REQUEST_THUMBNAIL = 20;
    //撮影日時のFileクラス用情報
    private static Date mCaptureDate;
    //Fileクラス
    private static File mFile;
    //手動リサイズ用画像ファイル名
    private static String mFileNm;

    /**
     * 1-based position where the next thumbnail batch starts. dataRequestMessageProc sets it
     * together with mToIdx when a span is split, and getThubnailProperty sends both as arg1 and
     * arg2 of the next GET_OBJ_PARSING_EXIFHEADER_LIST once the property walk for the current
     * batch reaches its end.
     */
    private static int mFromIdx = 0;     //From
    /**
     * Whether the resize property has been read during the current ObjectPull usecase. A
     * successful usecase start clears it; GET_RESIZE_PROPERTY and a well-typed
     * GPS_RESIZE_SIZE_INFO response set it. At the end of a grouped ID walk it decides between
     * requesting the property first or sending the list-end event directly.
     */
    private static boolean mGetReSizeProperty;

    /** ImageLinkService オブジェクト */
    private static ImageLinkService mImageLinkService = null;

    //プレビュー画像取得中フラグ
    /** Preview取得かthum取得か判定フラグ*/
    private static boolean mIsPreviewGetting = false;
    //ラージ画像ファイル名
    private static String mLargeNm;
    /**
     * True while the current thumbnail list request is only one slice of a larger span. The
     * response hands it to ImageLinkStub.requestThumbnailList; dataRequestMessageProc clears it
     * for each list request before deciding whether to split.
     */
    private static boolean mLoopFlg;
    //オブジェクトID
    private static long mObjectId = 0;                  // 取りたいイメージID
    //画像取得済みサイズ
    private static long mOffset;
    //ファイルストリーム
    private static OutputStream mOutputStream;
    //プレビュー画像ファイル名
    private static String mPreNm;
    //リサイズフラグ
    private static int mResizeType;
    /**
     * Last page returned by the grouped ID list request; read inside that request's response to
     * count the IDs still to fetch.
     */
    private static ImageLinkService.RetGroupedObjIDList mRetGroupedIDTypeList;
    /**
     * Last page returned by the plain ID list request, used for the remaining-count arithmetic in
     * GET_OBJID_LIST.
     */
    private static ImageLinkService.RetObjectIDList mRetIDTypeList;
    /**
     * Inclusive 1-based end of the pending next batch; it equals arg2 of the request that was
     * split, so successive batches share one end.
     */
    private static int mToIdx = 0;       //To
    /**
     * 1 when the NFC usecase was set with arg1 1, else 2. The NFC update request goes out in both
     * cases, but its response is passed to pullEvent.setNfcUpdateRsp only when this holds 1.
     */
    private static int mUsecaseStatus4NfcRW;
    /**
     * Status 1 or 2 sent with the RemoteCapture usecase; the response reads it to choose between
     * setRcStart and setRcEnd on success.
     */
    private static int mUsecaseStatus4RC;
    //デバッグ用フラグ
    private static final Boolean        DEBUG           = CmnUtil.getLogStatus();                   // デバッグフラグ
    /**
     * Created during class initialization, so it posts to the looper of the thread that first
     * initializes this class. Each polling tick posts its body here, while the delay between ticks
     * is kept by mConnectHandler.
     */
    private static Handler mHandler = new Handler();
    /**
     * Last requested ObjectPull usecase status: 1 after a start request, 2 otherwise.
     * SET_USECASE_STATUS_FOR_GPS_SET skips the usecase request when it already holds 1, and the
     * GPS_OBJID_LIST_TOP retry resends whatever value it holds.
     */
    private static int mUsecaseStatus = 2;
    //DataManagerのインスタンス
    //データ管理
    private static DataManager mDataMag = DataManager.getInstance();
    // Pull対応UseCaseが開始されているかを保持するフラグ
    /** 接続要求がPULLで行われたかどうかを表すフラグ */
    private static boolean mPullUsecase = false;
    // 要求されたディスコネクトステータス
    private static int mDisconnectStatus = 0;
    //トランスコードフラグ
    /** 画像サイズ変換が必要かどうかフラグ*/
    private static boolean mTransCodeFlag = false;
    //リクエスタ
    private static RequestManager mRequestManager = new RequestManager();
    //Pullイベントへの通知
    private static PullEventNotifier pullEvent = PullEventNotifier.getInstance();
    /**
     * Receives remote capture start, end and failure events from setRemoteCaptureUsecase, and its
     * running flag is set there before the camera answers.
     */
    private static RcEventNotifier rcEvent = RcEventNotifier.getInstance();
    /**
     * Listeners shared by every instance of the service. Adding and removing compare with equals,
     * so an adapter equal to one already listed is not added a second time; nothing here
     * synchronizes access to the list.
     */
    private static ArrayList<ImageLinkEventAdapter> adapters = new ArrayList<>();
    //カメラ情報
    private static CameraInfo cameraInfo = CameraInfo.getInstance();
    /**
     * Maximum number of GPS entries per NMEA upload, parsed from the capability response and
     * capped at 10; a parsed value of 0 or less stops the GPS run before any upload.
     */
    private int mCapability;
    /**
     * UUID of the last connect the polling task acted on. Each tick compares it case-insensitively
     * with ImageLinkUtil.getConnectReqUUID(), so one connect is issued per newly reported UUID.
     */
    private String mConectRecUUID;
    /**
     * Set to this service in onStart and used to read the nickname for the session parameters.
     */
    private Context mContext;
    /**
     * Capture-time data of the log file being matched. null makes the next
     * GET_GPS_CAPTURE_TIME_LIST pass start a fresh list from index 1 for the head log file; a
     * non-null value makes it continue after the entries already collected.
     */
    private GpsLogFileAnalizer.GpsInfomationData mGpsInfoDataList;
    /**
     * GPS entries uploaded so far from the current log file; reset to 0 when a file's targets are
     * ready and used for the in-file share of the progress percentage.
     */
    private int mGpsProgressStatus;         // GPSProgress表示状態
    /**
     * Result of CmnUtil.getHostData(): index 0 is the local IP address used in the connect
     * parameter, index 1 the UUID that onStart requires.
     */
    private String[] mHostData;
    /**
     * Created anew for each GPS set run; holds the camera time offset, the log file being analysed
     * and the object ID and NMEA lists that the upload rounds consume.
     */
    private GpsLogFileAnalizer mLogFileAnalizer;
    /**
     * Peer reported by ImageLinkUtil for the connect-to path; its IP address receives the
     * keep-alive ping once the connect-to response arrives.
     */
    private ImageLinkService.PeerDeviceInformation mPeerDeviceInfo;

    /**
     * Object size from the last property response, 0 when none was returned; stored just before
     * the first data chunk is requested.
     */
    private long mRecvDataSize = 0;                     // 受信済データサイズ
    // 受信済データ
    //オブジェクトデータリスナ関連
    private ImageLinkService.RetObjectData mRetObjData;
    /**
     * Failures reported by the camera, summed from NMEA upload or GPS clear replies; sent as the
     * value of the final GpsInfoComplete.
     */
    private int mTotalFailedCount;
    /**
     * Denominator for progress: the number of GPS log files in a set run, or the number of object
     * IDs in a clear run.
     */
    private int mTotalTargetFiles;
    /**
     * Objects found to need GPS data across the log files processed so far. While it is 0 a
     * completion reports -1 instead of the failure count.
     */
    private int mTotalTargetObects;

    /**
     * Schedules each polling tick 100 ms after the previous one; onDestroy removes pending ticks
     * from it, which stops the polling.
     */
    private Handler mConnectHandler = new Handler();
    private final int REPEAT_INTERVAL = 100;

    /**
     * Handed out by onBind; onStart replaces it with a new Messenger on the same handler and gives
     * that one to ImageLinkUtil.
     */
    Messenger mServiceMessenger;

    /**
     * Instance field initializers run before this body, so mMainHandler, declared further down,
     * already exists when the Messenger wraps it; the constructor relies on that order.
     */
    public ImageLinkThread()
    {
        // mMainHandlerの生成後にMessengerを生成する
        mServiceMessenger = new Messenger(mMainHandler);
    }

    /**
     * Returns the one RequestManager shared by every instance; onStart initializes it with the
     * running service.
     */
    public static RequestManager getmRequestManager()
    {
        return mRequestManager;
    }

    /**
     * Scans the list with equals before adding, so registering the same adapter twice keeps a
     * single entry and a single notification per event.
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
     * Removes only the first entry equal to the adapter. The loop breaks right after remove, so
     * the size cached before the loop is never used against the shortened list.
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
     * Calls every registered adapter in registration order on the caller's thread. An adapter that
     * adds or removes listeners from inside eventNotify makes the for-each iterator throw
     * ConcurrentModificationException.
     */
    public static void fireImageLinkEventNotify(ImageLinkEvent event)
    {
        for (ImageLinkEventAdapter wrk : adapters)
        {
            wrk.eventNotify(event);
        }
    }

    /**
     * Starts a session only when the intent carries ApplicationRequest=true. A null intent, an
     * absent flag or an exception while reading it return right after isSelfRequest is cleared, so
     * no session, messenger or polling is set up for such a start.
     */
    @Override
    public void onStart(Intent intent, int startId)
    {
        if(DEBUG) Log.v(TAG, "onStart() : startId = "+startId);

        isSelfRequest = false;
        if(intent == null)
        {
            return;
        }
        else
        {
            // The return inside finally runs after the catch has forced the flag to false, so an
            // unreadable extra is handled exactly like a start not requested by the app.
            boolean isCalledFormApp = false;
            try
            {
                // ApplicationRequestの確認
                isCalledFormApp = intent.getBooleanExtra("ApplicationRequest", false);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                // Exceptionが発生する場合は、ApplicationRequest=falseと判断する
                isCalledFormApp = false;
            }
            finally
            {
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

        // mPullUsecase is static and may still hold the previous session's value; clearing it
        // makes the new session start with no pull usecase active.
        mContext = this;
        mPullUsecase = false;

        // クラス変数初期化
        mServiceMessenger= new Messenger(mMainHandler);
        // ImageLinkUtil receives the Messenger of this instance's MainHandler, so messages sent
        // through it reach the handler of the running service.
        ImageLinkUtil.setServiceMessenger(mServiceMessenger);

        // ImageLinkServiceの取得
        mImageLinkService = ImageLinkUtil.getImagelinkService();

        // リクエストマネージャの初期化
        mRequestManager.initialize(this);

        // ホスト情報(ローカルIPアドレス、UUID)の取得
        mHostData = CmnUtil.getHostData();


        // Without a UUID at index 1 no session is created and the polling task is not started;
        // isSelfRequest marks the stop as self-made so onDestroy chooses mDestroy.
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
            // The five extensional actions registered above use the same name and kind pairs as
            // later requests: ObjParsingExifHeaderList with kind 1 in dataRequestMessageProc and
            // ConnectionStatus with kind 1 in GET_CONNECTION_STATUS. actionCount must equal the
            // array length, since the list constructor receives both separately.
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

            // The status is set whatever create returned. The polling body checks it on every tick
            // and stops rescheduling once onDestroy clears it.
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
            // Request code 3 is the connect request built from the host address, fixed subnet,
            // nickname and service name; the shared ImageLinkUtil.mResponse listener handles its
            // answer. The return value is only logged.
            int retRequest = request(connect_request, param, ImageLinkUtil.mResponse);

            if(DEBUG) Log.i(TAG, "onStart() : request() return=" + retRequest);

            // Clearing the stored connect UUID means the first ticks cannot match mConectRecUUID
            // and instead wait for a touch connection or a newly reported UUID.
            ImageLinkUtil.setConnectReqUUID(null);
            // The ObjectPull usecase counts as stopped for the new session, so a later GPS set run
            // sends the usecase start request before anything else.
            mUsecaseStatus = 2;

            // The thread runs task once, and that run only posts the body to mHandler, so the
            // thread ends at once; every later tick comes from mConnectHandler.postDelayed.
            new Thread(null , task,"ScenarioObjectPush_Service").start();

            if(DEBUG) Log.v(TAG, "onStart() END");
        }
    }

    /**
     * Number of IDs already received in the current ID walk. Each page request asks for index
     * idTypeListCnt + 1 and each page adds its size; a successful pull start, both resize steps
     * and GET_GROUPED_OBJID_LIST_START reset it to 0.
     */
    int idTypeListCnt = 0;  // idTypeList解析中カウンタ
    /**
     * Total reported for a single-group walk (any action other than GET_ALL_IMAGE), used instead
     * of pullImageCount to compute the IDs still to fetch.
     */
    private int pullGroupedImageCount = 0;  // 取得画像数カウンタ
    /**
     * Action and group id of the current grouped walk, stored so each follow-up page message
     * repeats them as arg1 and arg2.
     */
    int groupedObjId = 0;
    int groupedObjIdAction = DataType.GET_ALL_IMAGE;
    int firstFromIndex = 0;
    int secondFromIndex = 0;
    //スレッドハンドラ
    /** Handler */
    // メインスレッド
    private Handler mMainHandler = new MainHandler();

    /**
     * 0.1秒間隔で接続処理を繰り返すタスク
     */
    private Runnable task = new Runnable(){
        // Each tick posts its body to mHandler. The body reschedules the task after 100 ms on
        // every path except two: when the ImageLink status is false, which ends the loop, and when
        // the fast connect request is accepted, where the response listener reschedules instead.
        @Override
        public void run(){
            mHandler.post(new Runnable(){
                @Override
                public void run(){
                    // ImageLinkが有効な場合のみ処理実行
                    if(ImageLinkUtil.getImageLinkStatus()){
                        // While CmnUtil.isEOS() holds, ticks only reschedule and no connect is
                        // attempted.
                        if(CmnUtil.isEOS()){
                            // EOS検出中は何もしない
                            mConnectHandler.postDelayed(task, REPEAT_INTERVAL);
                        }else{
                            String strConnectReqUUID = ImageLinkUtil.getConnectReqUUID();

                            // A stored connect UUID equal to mConectRecUUID, ignoring case, means
                            // this connect was already handled, so the tick only reschedules.
                            // After a fast connect both hold the camera UUID, and after a
                            // connect-to both hold the peer UUID.
                            if (strConnectReqUUID != null         // 実行済みかのチェック
                            && strConnectReqUUID.equalsIgnoreCase(mConectRecUUID)) {
                                mConnectHandler.postDelayed(task, REPEAT_INTERVAL);
                            } else {
                                NfcConnectionManager nfcCon = NfcConnectionManager.getInstance();
                                WifiConnectionManager wifiCon = WifiConnectionManager.getInstance();

                                // Touch path: both the NFC and the Wi-Fi stages report SUCCESS.
                                // Without both, the tick takes the connect-to path below instead.
                                if(CmnInfo.TouchConnectionStatus.nfcStatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS
                                && CmnInfo.TouchConnectionStatus.wifiStatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS){
                                    // NFCからのFastConnectToが送信可能な場合
                                    if(CmnUtil.isSendableFastConnectTo()
                                    && wifiCon.isCameraApConnected()){
                                        // FastConnectToを実行する
                                        NDEFData4FastConnectTo fcParam = nfcCon.getNDEFData4FastConnectTo();
                                        // Every connection field of the fast connect comes from
                                        // the NDEF data NfcConnectionManager has read.
                                        ImageLinkService.ConnDevInfo param = new ImageLinkService.ConnDevInfo(
                                                fcParam.getDevSrvInfo(),
                                                fcParam.getCameraIPAddress(),
                                                fcParam.getCameraDeviceUUID(),
                                                fcParam.getCameraFriendlyName(),
                                                fcParam.getCameraModelName(),
                                                fcParam.getCameraVendorName());
                                        // The listener reschedules the task before anything else,
                                        // so polling continues whether the fast connect succeeded
                                        // or not.
                                        ImageLinkService.ResponseListener connectToListener = new ImageLinkService.ResponseListener() {
                                            @Override
                                            public int onResponse(int result, Object data) {
                                                // 次回検出用にタイマ再起動
                                                mConnectHandler.postDelayed(task, REPEAT_INTERVAL);

                                                int iRet;
                                                // A nonzero result leaves the camera information
                                                // untouched and returns -1 to ImageLinkService.
                                                if (result != 0) {
                                                    iRet = -1;
                                                } else {
                                                    // On success, keep-alive pings start toward the
                                                    // camera IP taken from the NDEF data.
                                                    NfcConnectionManager nfcCon = NfcConnectionManager.getInstance();

                                                    // Keep aliveを送信
                                                    ConnectionChecker.sendPing(
                                                            nfcCon.getNDEFData4FastConnectTo().getCameraIPAddress());

                                                    // 送信用リストをクリアする
                                                    DataManager.getInstance().pushThumpathList.clear();
                                                    // All four push lists are emptied so entries
                                                    // gathered for an earlier connection do not carry
                                                    // over into this one.
                                                    DataManager.getInstance().pushObjpathList.clear();
                                                    DataManager.getInstance().pushLargepathList.clear();
                                                    DataManager.getInstance().pushImageList.clear();

                                                    // The last camera status returns to NONE before the
                                                    // current status becomes RUN.
                                                    CameraInfo.setLastStatus(CameraInfo.CameraStatus.NONE);

                                                    // カメラの状態を設定する
                                                    cameraInfo.setStatus(CameraStatusType.RUN);

                                                    // Storing the camera UUID as the connect UUID, and
                                                    // below in mConectRecUUID, makes later ticks take
                                                    // the already-handled branch until a different UUID
                                                    // is reported.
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
                                        // Request code 6 carries the fast connect parameters. A
                                        // nonzero return reschedules here; when the request is
                                        // accepted, rescheduling is left to the listener.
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
                                    // Copying the connect UUID into mConectRecUUID before the
                                    // checks means a non-null UUID triggers one connect-to; on the
                                    // next tick the comparison above sees it as handled.
                                    mConectRecUUID = ImageLinkUtil.getConnectReqUUID();
                                    mPeerDeviceInfo = ImageLinkUtil.getPeerDeviceInfo();
                                    mPullUsecase = false;

                                    // Connect-to needs both a peer and a UUID; with either null
                                    // the tick just polls again.
                                    if(mPeerDeviceInfo != null
                                    && mConectRecUUID != null) {
                                        if(DEBUG) {
                                            Log.v(TAG, "ImageLinkThread.task#run()  Connect_To実行  uuid=" + mConectRecUUID);
                                        }

                                        // ConnectToレスポンス完了通知受信後の次処理用にループ停止
                                        mConnectHandler.removeCallbacks(task);

                                        // Starts pinging the peer IP when the connect-to response
                                        // arrives, whatever its result, and reports success to
                                        // ImageLinkService.
                                        ImageLinkService.ResponseListener connectToListener = new ImageLinkService.ResponseListener() {
                                            @Override
                                            public int onResponse(int result, Object data)
                                            {
                                                // Ping発行開始
                                                ConnectionChecker.sendPing(mPeerDeviceInfo.getIPAdress());
                                                return 0;
                                            }
                                        };
                                        // Request code 4 with the UUID string; its return value is
                                        // not checked, and polling resumes after 100 ms either
                                        // way.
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



   /**
    * Builds one ObjParsingExifHeaderList extensional action (kind 1) for the 1-based inclusive
    * span arg1..arg2. Entry 0 is ListNum with the item count; entries 1..n are
    * ObjIDList-1..ObjIDList-n holding object IDs, taken from the grouped list in single-image view
    * or from DataManager positions otherwise. The response passes the data to ImageLinkStub and
    * posts GET_THUMBNAIL_PROPERTY, which walks the properties of every ID in ImageLinkUtil's list.
    */
   private void dataRequestMessageProc(Message msg) {
        int msgWhat = msg.what;
        int fromIndex = msg.arg1 - 1;       // Start位置
        int toIndex = msg.arg2 - 1;         // End位置
        // Number of items in the span: arg1=5 and arg2=7 give fromIndex 4, toIndex 6 and 3 items.
        int maxNum = (toIndex - fromIndex) + 1;         // 要求する個数(制限:20)

        if (DEBUG) Log.d("ImageLinkThread", "dataRequestMessageProc() msgWhat=" + msgWhat);

        if((msgWhat == ImageLinkUtil.GET_THUMBNAIL_DATA_LIST_FIRST)
                || (msgWhat == ImageLinkUtil.GET_OBJ_PARSING_EXIFHEADER_LIST)) {
        	// Only the two list requests clear the slice flag; GET_THUMDATA leaves it as it was,
        	// and the flag is read only for list responses.
        	mLoopFlg = false;
        	
            // Only requests 4 and 8 are split into batches of at most 20. The test is on the span,
            // so 21 or more items split and exactly 20 do not. For arg1=1 and arg2=45:
            // fromIndex=0, toIndex=44, 45 items. This batch sends 20, and the next starts at
            // mFromIdx=21 (1-based).
            if((toIndex - fromIndex) >= 20) {
                // 要求個数が20を超える場合、20ずつに分けて要求
                if (DEBUG) Log.d("ImageLinkThread", "dataRequestMessageProc() mLoop");
                maxNum = 20;
                // mFromIdx and mToIdx are both kept 1-based, like arg1 and arg2.
                mFromIdx = msg.arg1 + maxNum;
                // Continuing the example above, the next batch 21..45 splits again into 21..40 and
                // 41..45; the 41..45 batch spans 4 and leaves mLoopFlg false, so three requests
                // cover all 45 items.
                mToIdx = msg.arg2;
                mLoopFlg = true;
            }
        }


        // message send
        String ResourceName = "ObjParsingExifHeaderList";
        int resourceKind = 1;

        // Slot 0 holds ListNum and slots 1..maxNum the object IDs, so the array length and the
        // count passed to the reference argument are both maxNum + 1.
        ImageLinkService.ExtensionalActionNameValue[] actionReferenceNameValue
                                            = new ImageLinkService.ExtensionalActionNameValue[maxNum + 1];

        ImageLinkService.ExtensionalActionNameValue actionFromNum
                = new ImageLinkService.ExtensionalActionNameValue("ListNum", Integer.toString(maxNum), 0L, 0L);

        actionReferenceNameValue[0] = actionFromNum;

        String keyName = "ObjIDList-";      // イメージID送信


        // In single-image view IDs come from the grouped list instead of DataManager positions,
        // unless msgWhat is 9.
        if(mDataMag.getViewingSingleImageFlag() && msgWhat != 9 ) {
            // シングルコンテンツ表示 (コンテンツIDは取得済なので、イメージIDを取得し、サムネイルを取得する)
            // PULL要求状態の取得
            // グループ化イメージかどうかは、最初にLATESTに設定されたグループ化イメージの情報でチェック
        	
            boolean grpFlag = true;
            // Grouping is judged by the image at the pull multi index: null, or fewer than 2
            // grouped images, counts as not grouped.
            ImageObject grpTgtImgObj = mDataMag.getImageObjectPosition(mDataMag.getPullMultiIndex());
            
            if(grpTgtImgObj == null) {
                grpFlag = false;
            }
            else {
                // イメージ数がひとつしかなければグループ解除と同じ扱いとする
                if(grpTgtImgObj.getGroupedNum() < 2) {
                    grpFlag = false;
                }
            }
            
            // グループ化でないなら終了する
            if(!grpFlag) {
                // Not grouped: empty lists are reported with ImageLinkUtil.mIndexErr as the index
                // and the request ends without contacting the camera.
                CmnUtil.setThmFlag(true);     // サムネイル取得完了タイミング
                if(DEBUG) Log.e("ImageLinkThread", "dataRequestMessageProc index error");
                
                ArrayList<Integer> loopidList = new ArrayList<Integer>();
                ArrayList<String> thmPathList = new ArrayList<String>();
                ArrayList<Integer> objRotationList = new ArrayList<Integer>();
                
                ArrayList<Boolean> objGeotagList = new ArrayList<Boolean>();
                ArrayList<Boolean> objResourceList = new ArrayList<Boolean>();
                
                pullEvent.setThumbnailList(mRequestManager.getCurrentRequest(),
                                            thmPathList, ImageLinkUtil.mIndexErr, loopidList,
                                            objRotationList, objGeotagList, objResourceList);

                mRequestManager.requestEnd();
                return;
            }
            
            // 1枚のみ表示しているシングルコンテンツ画面を反映
            ArrayList<ImageObject> groupedImageList = mDataMag.getGroupedMultiList();
            
            // 最後に表示したソート状態での画像リストに変更
            for (int i =1; i <= maxNum; i++) {
                ImageObject imgObj = null;

                 // Positions 0..maxNum-1 of the grouped list are used regardless of fromIndex. A
                 // position past the end gives null and ends the request with no thumbnail event,
                 // unlike the ID 0 case below, which reports empty lists.
                 if(groupedImageList.size() > i-1) {
                    imgObj = groupedImageList.get(i-1);
                 }

                 if(imgObj == null) {
                    if (DEBUG) Log.e("ImageLinkThread", "dataRequestMessageProc ImageObject is Null");
                    CmnUtil.setThmFlag(true);     // サムネイル取得完了タイミング
                    mRequestManager.requestEnd();
                    return;
                 }
                
                 int objId = imgObj.getId();
                 if (DEBUG) Log.v("ImageLinkThread", "dataRequestMessageProc objId = " + objId);
                 
                 // ID 0 is treated as invalid: empty lists with mIndexErr are reported and nothing
                 // is sent to the camera.
                 if(objId == 0) {
                     CmnUtil.setThmFlag(true);     // サムネイル取得完了タイミング
                     if(DEBUG) Log.e("ImageLinkThread", "dataRequestMessageProc objId error!!!!!!!!!");
                     
                     ArrayList<Integer> loopidList = new ArrayList<Integer>();
                     ArrayList<String> thmPathList = new ArrayList<String>();
                     ArrayList<Integer> objRotationList = new ArrayList<Integer>();
                     ArrayList<Boolean> objGeotagList = new ArrayList<Boolean>();
                     ArrayList<Boolean> objResourceList = new ArrayList<Boolean>();
                     
                     pullEvent.setThumbnailList(mRequestManager.getCurrentRequest(),
                                                thmPathList, ImageLinkUtil.mIndexErr, loopidList,
                                                objRotationList, objGeotagList, objResourceList);

                     mRequestManager.requestEnd();
                     return;
                 }

                 String objIdStr = Integer.toString(objId);

                 ImageLinkService.ExtensionalActionNameValue actionObjList
                         = new ImageLinkService.ExtensionalActionNameValue(
                        (keyName + i), objIdStr , 0L, 0L);

                 actionReferenceNameValue[i] = actionObjList;
            }
         }
         else {
            // シングルコンテンツではない
            for (int i =1; i <= maxNum; i++) {
                // Position fromIndex + i - 1 walks the span: for fromIndex 20 the keys
                // ObjIDList-1..ObjIDList-20 take positions 20..39.
                ImageObject imgObj = mDataMag.getImageObjectPosition(fromIndex + i - 1);

                // A null position in DataManager ends the request without a thumbnail event, and
                // the entries built so far are dropped.
                if(imgObj == null) {
                    if (DEBUG) Log.e("ImageLinkThread", "dataRequestMessageProc ImageObject is Null(false)");
                    CmnUtil.setThmFlag(true);     // サムネイル取得完了タイミング
                    mRequestManager.requestEnd();
                    return;
                 }

                int objId = imgObj.getId();
                String objIdStr = Integer.toString(objId);

                 ImageLinkService.ExtensionalActionNameValue actionObjList
                        = new ImageLinkService.ExtensionalActionNameValue(
                            (keyName + i), objIdStr, 0L, 0L);

                actionReferenceNameValue[i] = actionObjList;
            }
        }
        
        // リクエスト開始
        ImageLinkService.ExtensionalActionReferenceArgument actionReference
                = new ImageLinkService.ExtensionalActionReferenceArgument(maxNum + 1, actionReferenceNameValue);
        // The reference argument carries the list while the action argument slot is null;
        // setUpdateNFCData does the opposite, passing an argument and no reference.
        ImageLinkService.ExtensionalActionIn extensionalActionIn
                = new ImageLinkService.ExtensionalActionIn(ResourceName, resourceKind, actionReference, null);

        // msgWhat and fromIndex are captured from this call, but mLoopFlg is the static field as
        // it stands when the response arrives.
        ImageLinkService.ResponseListener mExtensionalActionResponse
                = new ImageLinkService.ResponseListener() {

            @Override
            public int onResponse(int result, Object data) {
                if (DEBUG) Log.v("ImageLinkThread", "response result=" + result);
                int resultMsg = 0;
                boolean resultLoop = false;
                
                // Resources of this service are handed to ImageLinkStub together with the response
                // data.
                Resources r = getResources();
                
                if((msgWhat == ImageLinkUtil.GET_THUMBNAIL_DATA_LIST_FIRST)
                        || (msgWhat == ImageLinkUtil.GET_OBJ_PARSING_EXIFHEADER_LIST)) {
                    // Only the two list requests produce a slice flag; GET_THUMDATA goes to
                    // requestThumbnail and the flag stays false.
                    resultLoop = ImageLinkStub.requestThumbnailList(
                            mRequestManager.getCurrentRequest(), data, mLoopFlg, fromIndex, r);
                }
                else if(msgWhat == ImageLinkUtil.GET_THUMDATA)
                {
                    ImageLinkStub.requestThumbnail(mRequestManager.getCurrentRequest(),
                                                data, fromIndex, r);
                }

                // getThubnailProperty reads this flag when the property walk reaches its end, to
                // decide whether to post the next slice.
                ImageLinkUtil.setThumLoopFlag(resultLoop);

                // Whatever the result, the property walk starts at index 0 and runs up to the
                // current size of ImageLinkUtil's ID list.
                Message nextmsg = Message.obtain();
                nextmsg.what = ImageLinkUtil.GET_THUMBNAIL_PROPERTY;
                nextmsg.arg1 = 0;   // start index
                nextmsg.arg2 = ImageLinkUtil.getIdList().size(); // 現在のリスト総数

                mMainHandler.sendMessage(nextmsg);

                return resultMsg;
            }
        };

        // 255 is the extensional action request. A refused send ends the request here; an accepted
        // one is ended later by the property walk.
        int resultMsg = request(255, extensionalActionIn, mExtensionalActionResponse);

        if (resultMsg != 0) {
            mRequestManager.requestEnd();
        }
    }


    /**
     * Clients bind to get this Messenger's binder and send Messages that MainHandler dispatches.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mServiceMessenger.getBinder();
    }



    /**
     * Polling stops first, so no new tick is scheduled during teardown.
     */
    @Override
    public void onDestroy() {
        if (DEBUG) Log.v("ImageLinkThread", "onDestroy()");

        mConnectHandler.removeCallbacks(task); 


        // The camera status drops to STOP unless it is RUN or an EOS is detected. Clearing the
        // ImageLink status afterwards makes any body already posted to mHandler do nothing.
        if((CameraInfo.getInstance().getStatus() != CameraStatusType.RUN) 
                && (!CmnUtil.isEOS())){
            // カメラステータスの初期化
            cameraInfo.setStatus(CameraStatusType.STOP);
        }
        // ImageLinkステータスの初期化
        ImageLinkUtil.setImageLinkStatus(false);
        // onStart returned before obtaining the service, so there is no session to destroy.
        if (mImageLinkService == null) {
            return;
        }

        // mDestroyEnd is used when CmnUtil reports the app running and the stop was not self-made;
        // a self-stop, or an app no longer running, uses mDestroy.
        if(CmnUtil.getAppStatus() && !isSelfRequest) {
            if (DEBUG) Log.i("ImageLinkThread","onDestroy ImageLinkUtil.mDestroyEnd");
            mImageLinkService.destroy(ImageLinkUtil.mDestroyEnd);
            if (DEBUG) Log.i("ImageLinkThread","onDestroy ImageLinkUtil.mDestroyEnd end");
        } else {
            if (DEBUG) Log.i("ImageLinkThread","onDestroy ImageLinkUtil.mDestroy");
            mImageLinkService.destroy(ImageLinkUtil.mDestroy);
            if (DEBUG) Log.i("ImageLinkThread","onDestroy ImageLinkUtil.mDestroy end");
        }

    }
    

    /**
     * Moves GPS matching on to the next log file. With no file left it broadcasts GpsInfoComplete
     * and returns false, leaving requestEnd to the caller. Otherwise it drops the head file,
     * clears mGpsInfoDataList, raises the file index, broadcasts progress and returns whether
     * GET_GPS_CAPTURE_TIME_LIST was posted; with 4 files, the index moving from 1 to 2 broadcasts
     * 50.
     */
    private boolean gpsCheckListSize (ArrayList<File> logFileList) {
        boolean result = false;
        if (DEBUG) Log.v("ImageLinkThread","checkListSize");
        if(logFileList.size() == 0) {
            if (mTotalTargetObects == 0) {
                // mTotalTargetObects is 0 in this branch, so the value sent is -1, the same code
                // other paths use when no object was matched.
                gpsSendResultMessage("GpsInfoComplete", mTotalTargetObects-1);  // GPS画像検出失敗 -1
            }
            else {
                gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
            }
            return result;
        }
        
        // 残data削除
        logFileList.remove(0);
        // A null data list makes the next capture-time pass start from index 1 for the new head
        // file.
        mGpsInfoDataList = null;

        // 進捗をカウントアップ
        int count = CmnUtil.getGpsfileIndex();
        count++;
        gpsSendResultMessage("GpsInfoProgress", getPercentage(count, mTotalTargetFiles));            // 進捗

        CmnUtil.setGpsfileIndex(count);

        // 次のlogを処理
        result = mMainHandler.sendEmptyMessage(ImageLinkUtil.GET_GPS_CAPTURE_TIME_LIST);   // GPSマッチング

        return result;
    }

    /**
     * Truncates toward zero: 1 of 3 gives 33.33 and returns 33. With total 0 the double division
     * gives Infinity for a positive now, which the cast turns into Integer.MAX_VALUE, or NaN for
     * now 0, which becomes 0.
     */
    private int getPercentage(int now, int total) {
        if (DEBUG) Log.v("ImageLinkThread","getPercentage current: " + now);
        if (DEBUG) Log.v("ImageLinkThread","getPercentage total: " + total);
        double num = (double)now / (double)total * (double)100;
        if (DEBUG) Log.v("ImageLinkThread","getPercentage result: " + num);
        return (int)num;
    }
    /**
     * Logs the failure, then reports by message kind. GET_GPS_TIME and
     * GET_GPS_LIST_RECV_CAPABILITY broadcast GpsInfoError and post a pull stop; true tells the
     * caller that stop's response will end the request. SET_GPS_LIST_CLEAR broadcasts a clear
     * completion with -1 failures and returns false. Other kinds are only logged and return false,
     * so the caller must end the request or move on.
     */
    private boolean gpsErrorProcess(Object data, String string, int msgwhat, int count) {
        boolean result = false;
        if (DEBUG) Log.v("ImageLinkThread","gpsErrorProcess : " + string);

        if (data instanceof ImageLinkService.ActionFailReason) {
            ImageLinkService.ActionFailReason aFR = (ImageLinkService.ActionFailReason) data;
            if (DEBUG) Log.e("ImageLinkThread", string + " ActionStatus: " + aFR.getActionStatus());
            if (DEBUG) Log.e("ImageLinkThread", string + " Reason: " + aFR.getReason());

        } else {
            if (DEBUG) Log.e("ImageLinkThread", string + " Illegal Response");
        }

        // エラー通知とPULL停止
        if(msgwhat == ImageLinkUtil.GET_GPS_TIME || msgwhat == ImageLinkUtil.GET_GPS_LIST_RECV_CAPABILITY) {
            gpsSendResultMessageWithPullStop("GpsInfoError", count);

            result = true;
        }

        if(msgwhat == ImageLinkUtil.SET_GPS_LIST_CLEAR) {
            gpsClearResultMessage("GpsInfoComplete", count, -1);   // GPS画像検出失敗
        }
        
        return result;
    }
    



    
    /**
     * Sends an explicit broadcast to GpsFunctionResultReceiver carrying the message name and value
     * extras. Exceptions are printed and swallowed, so a failed broadcast does not stop the chain
     * that called it.
     */
    private void gpsSendResultMessage(String message, Integer value) {
        Intent recvIntent = new Intent(this, GpsFunctionResultReceiver.class);
        recvIntent.putExtra("ImageLinkGpsMessage" , message);
        recvIntent.putExtra("ImageLinkGpsValue" , value);
        try {
            getApplicationContext().sendBroadcast(recvIntent);  // ブロードキャストの送信
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * After the broadcast, SET_USECASE_STATUS with arg1 2 sends ObjectPull status 2; that
     * request's response reports the pull end or failure and calls requestEnd.
     */
    private void gpsSendResultMessageWithPullStop(String message, Integer value) {
        gpsSendResultMessage(message, value);

        if (DEBUG) Log.v("ImageLinkThread","gpsSendResultMessageWithPullStop");
        Message endmsg = Message.obtain();
        endmsg.what = ImageLinkUtil.SET_USECASE_STATUS;
        endmsg.arg1 = 2;   // EVENT_PULL_ENDの要因により処理が異なる
        mMainHandler.sendMessage(endmsg);

    }
    /**
     * Same as gpsSendResultMessage, with a third extra carrying the failure count for the clear
     * flow.
     */
    private void gpsClearResultMessage(String message, Integer success, Integer failed) {
        Intent recvIntent = new Intent(this, GpsFunctionResultReceiver.class);
        recvIntent.putExtra("ImageLinkGpsMessage" , message);
        recvIntent.putExtra("ImageLinkGpsValue" , success);
        recvIntent.putExtra("ImageLinkGpsFaile" , failed);
        try {
            getApplicationContext().sendBroadcast(recvIntent);  // ブロードキャストの送信
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Discards a partial download. With a file set, it closes the stream and hands the file to
     * CmnUtil.deleteFile; if close throws, both fields keep their values. Without a file both
     * fields are just cleared. After a completed save mFile is already null, so later calls leave
     * the saved file alone.
     */
    private void setSettlementObjectData() {
        if (DEBUG) Log.v("ImageLinkThread","setSettlementObjectData()");

        if (mFile != null) {
            
            try {
                mOutputStream.close();              // 出力ストリームを閉じる
                CmnUtil.deleteFile(mFile);          // 不要ファイルを削除
                
                mOutputStream = null;
                mFile = null;
            } catch (IOException e) {
                e.printStackTrace();
                if (DEBUG) Log.e("ImageLinkThread","setSettlementObjectData OutputStream Fail!");
            }
        } else {
            mFile = null;
            mOutputStream = null;
        }
    }
    
    /**
     * Starts one object download: arg1 0 asks for the full object, any other arg1 for a preview
     * with that resize type; arg2 is the object id. It checks the object and save folder, sends
     * property request 21 and, on a usable answer, resets the download state and posts GET_OBJDATA
     * without offset. It also finishes a cancelled download, since getObjData's cancel paths post
     * GET_OBJ_PROPERTY and this response then sees isCanceling.
     */
    private void getObjProperty(Message msg) {
       
        if (DEBUG) Log.v("ImageLinkThread", "getObjProperty(Message)");

        // 変数の初期化
        mRecvDataSize = 0;
        mTransCodeFlag = false;

        final int resizeFlg = msg.arg1;
        mResizeType = resizeFlg;
        // Stored in a static field so getObjData, setImlReqCancel and every error event refer to
        // this object.
        mObjectId = msg.arg2;

        if (DEBUG) Log.v("ImageLinkThread", "GET_OBJ_PROPERTY arg1 = " + msg.arg1);
        if (DEBUG) Log.v("ImageLinkThread", "GET_OBJ_PROPERTY arg2 = " + msg.arg2);

        // MultiDownloadList用に現在の状況からObjectを検索
        ImageObject imageObj = mDataMag.getImageObjectMultiSearch(msg.arg2);

        // The lookup uses the multi-download search; no match reports PullCancel and ends the
        // request before anything is sent.
        if(imageObj == null) {
            // 画像がみつからない
            ImageLinkStub.requestImageError(mRequestManager.getCurrentRequest(),
                    mIsPreviewGetting, "PullCancel", -1, mObjectId);

            mRequestManager.requestEnd();
        }
        else {
            int dataType = imageObj.getDataType();

            if(resizeFlg == 0) {
                mIsPreviewGetting = false;
                
                // Full-object path: the resize type comes from CmnUtil.getPullResize() and is
                // forced to 0 for types other than JPEG and JPEG with CR2.
                mResizeType = CmnUtil.getPullResize();
                
                // ★データ種別が1,5以外の場合は、リサイズせずに保存
                if(dataType != DataType.JPEG_DATA && dataType != DataType.JPEG_CR2_DATA) {
                    if (DEBUG) Log.v("ImageLinkThread", "GET_OBJ_PROPERTY : NONRESIZE save for MOV");
                    mResizeType = 0;
                }
                // 画像保存用のサブフォルダ生成
            String path = DataDefine.getPathSdcard() + cameraInfo.getModel();
            // The save folder is DataDefine.getPathSdcard() plus the camera model, created or
            // confirmed before any request.
            boolean result = CmnUtil.makeModelNameDirectory(path);

            // A folder failure reports PullCancel and marks the camera as disappeared, returning
            // without sending the property request.
            if(!result) {
                // 画像保存先のフォルダ生成に失敗
                ImageLinkStub.requestImageError(mRequestManager.getCurrentRequest(),
                        mIsPreviewGetting, "PullCancel", -1, mObjectId);

                ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                return;
            }
            } else {
                // Preview path: the resize type is arg1 itself.
                mIsPreviewGetting = true;
                mResizeType = resizeFlg;
            }

            ImageLinkService.ObjectIDType idtype = new ImageLinkService.ObjectIDType((int)mObjectId, dataType);
            ImageLinkService.RequestObjectProperty objprop = new ImageLinkService.RequestObjectProperty(idtype, 0L);
            ImageLinkService.ResponseListener mGetObjectPropertyResponse = new ImageLinkService.ResponseListener() {
                
                @Override
                public int onResponse(int result, Object data) {
                    // Both sizes stay 0 when the data is not an ObjectProperty or the failure was
                    // tolerated below.
                    long size = 0;
                    long approxSize = 0;
                    // カメラが見つからなければエラー時の処理と同じとする 

                    if(cameraInfo.getStatus() == CameraStatusType.STOP) {
                        // 画像がみつからない
                        ImageLinkStub.requestImageError(mRequestManager.getCurrentRequest(),
                                mIsPreviewGetting, "PullCancel", -1, mObjectId);

                        mRequestManager.requestEnd();
                    }
                    else {
                        if (result == 0) {
                            if (data instanceof ImageLinkService.ObjectProperty) {
                                ImageLinkService.ObjectProperty mObjProp = (ImageLinkService.ObjectProperty) data;
                                size = mObjProp.getDataSize();
                                approxSize = mObjProp.getApproxDataSize(); 
                            }
                        } else {
                            // A failure is tolerated only for an ActionFailReason with
                            // NOT_SUPPORTED_ACTIONSTATUS, and the download then continues with
                            // sizes 0. Any other failure reports PullCancel, marks the camera
                            // disappeared and returns.
                            boolean isNotObject = false;
                            ImageLinkService.ActionFailReason actionFailReason = (ImageLinkService.ActionFailReason) data;
                            if (actionFailReason != null) {   
                                if (actionFailReason.getActionStatus() == ImageLinkUtil.NOT_SUPPORTED_ACTIONSTATUS) {
                                    isNotObject = true; 
                                }
                            }
                            if (isNotObject == false) {
                                ImageLinkStub.requestImageError(mRequestManager.getCurrentRequest(),
                                        mIsPreviewGetting, "PullCancel", -1, mObjectId);
                                
                                ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                                return 0;
                            }
                        }
                        
                        // A cancel, including one routed here by getObjData, sets the single-pull
                        // flag, reports PullCancel and ends the request.
                        if(mRequestManager.isCanceling()) {
                            // PULLキャンセル時は画面操作不可状態の解除もする
                            
                            if (DEBUG) Log.v("ImageLinkThread", "GET_OBJ_PROPERTY キャンセル処理");
                            if (DEBUG) Log.v("ImageLinkThread", "GET_OBJ_PROPERTY.mResizeFlg = " + mIsPreviewGetting);

                            CmnUtil.setPullSingleFlag(true);  // 画像取得完了タイミング
                            ImageLinkStub.requestImageError(mRequestManager.getCurrentRequest(),
                                    mIsPreviewGetting, "PullCancel", -1, mObjectId);

                            mRequestManager.requestEnd();
                        }
                        else { 
                            if (DEBUG) Log.v("ImageLinkThread", "GET_OBJ_PROPERTY ApproxDataSize = " + approxSize);

                            // Progress is reset to 0% only for full downloads. When hasModeB,
                            // hasModeC or isCameraUpper15S1 holds, the reset is skipped if the
                            // camera reported an approximate size.
                            boolean customModeFlag = cameraInfo.hasModeB();
                            boolean duke13S2ModeFlag = cameraInfo.hasModeC();
                            boolean over15S1 = CmnUtil.isCameraUpper15S1(cameraInfo);

                            // プレビュー取得の場合はプログレス表示はしない
                            if(!mIsPreviewGetting) {
                                if(customModeFlag || duke13S2ModeFlag || over15S1) {
                                    //ApproxDataSizeが無い場合のみ、プログレスインジケータの匍匐(はらばい）動作は使用しない
                                    if (approxSize == 0) {
                                        pullEvent.setProgressStatus(0, false, 0);
                                    }
                                } else {
                                    pullEvent.setProgressStatus(0, false, 0);
                                }
                            }
                            // Fresh download state: offset 0 and no file, so the first data
                            // response creates the output file.
                            mOffset = 0L;
                            mFile = null;
                            mOutputStream = null;
                            mRetObjData = null;

                            mRecvDataSize = size;
                            if (DEBUG) Log.v("ImageLinkThread", "GET_OBJ_PROPERTY : mRecvDataSize = " + mRecvDataSize);

                            // プロパティを取得したので、続けて実データの取得
                            Message endmsg = Message.obtain();
                            // GET_OBJDATA without obj starts at offset 0; getObjData does not read
                            // arg1.
                            endmsg.what = ImageLinkUtil.GET_OBJDATA;
                            endmsg.arg1 = 0;     // EVENT_PULL_ENDの要因により処理が異なる

                            mMainHandler.sendMessage(endmsg);
                        }
                    }
                    return 0;
                }
            };

            // カメラステータスが接続中の場合のみリクエスト
            if(cameraInfo.getStatus() == CameraStatusType.STOP) {
                // エラー終了としてイベントが上がる為、通信処理は行わない
                ImageLinkStub.requestImageError(mRequestManager.getCurrentRequest(),
                        mIsPreviewGetting, "PullCancel", -1, mObjectId);

                mRequestManager.requestEnd();
            }
            else {
                // The camera status is checked just before sending. Request code 21 asks for the
                // property; a refused send sets the single-pull flag, reports PullCancel and ends
                // the request.
                int retcode = request(21, objprop, mGetObjectPropertyResponse);
                if (DEBUG) Log.v("ImageLinkThread", "GET_OBJ_PROPERTY.request retcode = " + retcode);
                if (retcode != 0) {
                    CmnUtil.setPullSingleFlag(true);  // 画像取得完了タイミング

                    ImageLinkStub.requestImageError(mRequestManager.getCurrentRequest(),
                        mIsPreviewGetting, "PullCancel", -1, mObjectId);

                    mRequestManager.requestEnd();
                }
            }
        }
    }

    /**
     *
     * 画像取得メインメソッド
     *
     * @param msg Messageのインスタンス
     */
    private void getObjData(Message msg) {

        // Each GET_OBJDATA message requests one chunk of mObjectId at the offset carried in
        // msg.obj, 0 when absent. The response appends the chunk to the output file, advances
        // mOffset and posts the next GET_OBJDATA, or finishes the file when mOffset reaches the
        // total. While the camera reports a transcode, nothing is written; it polls from offset 0
        // and reports transcode progress instead.
        if(DEBUG){
            Log.v("ImageLinkThread", "getObjData(Message)");
        }

        // カメラがバックグランドに遷移しているかどうかをチェック
        if(cameraInfo.getStatus() == CameraStatusType.STOP) {
            // バックグラウンドへの遷移が発生していた場合は、画像取得ができないため、エラーを返す。

            // PullEventonterへの通知実行
            setSettlementObjectData();

            // A camera in STOP cannot deliver data, so the partial file is discarded and
            // PullCancel reported before ending.
            ImageLinkStub.requestImageError(
                    mRequestManager.getCurrentRequest(),
                    mIsPreviewGetting,
                    "PullCancel", -1, mObjectId );

            // リクエスタの終了処理を行う
            mRequestManager.requestEnd();

        }
        else {
            // バックグラウンドに遷移していない場合は画像取得処理を続行

            ImageObject imageObject = mDataMag.getImageObjectMultiSearch(mObjectId);
             //念のためnull判定
            if (imageObject == null) {
                // An object no longer found in DataManager ends the download like a cancel, after
                // discarding any partial file.
                this.setSettlementObjectData();

                CmnUtil.setPullSingleFlag(true);

                //変数の初期化
                mRetObjData = null;
                mOffset = 0;

                ImageLinkStub.requestImageError(
                        mRequestManager.getCurrentRequest(), mIsPreviewGetting,
                        "PullCancel", -1, mObjectId);

                mRequestManager.requestEnd();
                return;
            }
            //オブジェクト種別取得
            int objtype = imageObject.getDataType();

            //リサイズパラメータ
            int resizesize = mResizeType;
            // Item size and total size are sent as 0; only the id, format, resize type and offset
            // vary between chunks.
            long itemsize = 0;    //取得サイズ
            long size = 0;
            String strRes = null;

            if(DEBUG){
                Log.v("ImageLinkThread", "GET_OBJDATA : objid ="+mObjectId);
            }

            //キャンセル判定
            if(mRequestManager.isCanceling()) {
                // Cancel before requesting. Without a transcode, GET_OBJ_PROPERTY is posted for
                // the same object (arg1 is the resize type for a preview, 0 otherwise) and
                // getObjProperty's response reports the cancel; during a transcode,
                // CANCEL_ACTION_REQUEST sends cancel request 240 instead.
                CmnUtil.setPullSave(false);

                //PullEventonterへの通知実行
                this.setSettlementObjectData();

                this.mRetObjData = null;
                mOffset = 0;
                if(DEBUG){
                    Log.v("ImageLinkThread", "GET_OBJDATA キャンセル処理１");
                }

                //キャンセルメッセージを送信
                Message endmsg = Message.obtain();
                if (!mTransCodeFlag) {
                    endmsg.what = ImageLinkUtil.GET_OBJ_PROPERTY;
                    if(mIsPreviewGetting) {
                        endmsg.arg1 = mResizeType;
                    }
                    else {
                        endmsg.arg1 = 0;
                    }
                    endmsg.arg2 = (int)mObjectId;
                }
                else {
                    endmsg.what = ImageLinkUtil.CANCEL_ACTION_REQUEST;
                }
                mMainHandler.sendMessage(endmsg);
                return;
            }

            //取得開始オフセット
            long offset = 0;
            // Only continuation messages carry obj, holding the boxed mOffset; the first chunk and
            // transcode polls leave it null, so offset stays 0.
            if (msg.obj != null) {
                offset = Long.parseLong(String.valueOf(msg.obj));
                msg.obj = null;
            }

            //リサイズサイズ、取得サイズ調整
            if (objtype == DataType.JPEG_DATA || objtype == DataType.JPEG_CR2_DATA){
                //オブジェクトフォーマット再設定
                objtype = 1;
            }
            else
            if (objtype == DataType.MOVIE_DATA && !mIsPreviewGetting){
                objtype = 2;
            }
            else
            if (objtype == DataType.MP4_DATA && !mIsPreviewGetting){

                //「ＭＰ４動画＆動画スレッド停止不可」
                if (CmnUtil.isMP4Available(cameraInfo)) {
                    // Format codes sent to the camera: JPEG and JPEG with CR2 become 1, a
                    // full-size MOVIE 2, and a full-size MP4 128 when CmnUtil.isMP4Available
                    // allows it, else NoSave.
                    objtype = 128;
                }else{
                    strRes = "NoSave";
                }
            }
            else {
                //取得不可ファイル
                switch (objtype) {
                // Everything else cannot be fetched. Video types, including a MOVIE or MP4
                // requested as a preview, give ConvertFail; other types give NoSave.
                case DataType.MOVIE_DATA:
                case DataType.AVI_DATA:
                case DataType.MOVTHM_DATA:
                case DataType.MP4_DATA:
                    strRes = "ConvertFail";
                    break;
                default:
                    strRes = "NoSave";
                }
                if (imageObject != null) {
                    //サムネイル画像存在確認
                    String thumPath = imageObject.getThumOriginalPath();
                    // A non-empty thumbnail path replaces the error name, so the error event
                    // carries that path instead.
                    if (!thumPath.equals("")) {
                        strRes = thumPath;
                    }
                }
            }

            // Any value in strRes ends the download before a request is sent, with strRes as the
            // error name and the capture date cleared.
            if (strRes != null) {
                ImageLinkStub.requestImageError(
                        mRequestManager.getCurrentRequest(), mIsPreviewGetting, strRes,
                        -1, mObjectId );
                setSettlementObjectData();
                this.mRetObjData = null;
                mOffset = 0;
                mCaptureDate = null;
                mRequestManager.requestEnd();
                return;
            }

            //コールバック
            ImageLinkService.RequestObjectInformation objdata = new ImageLinkService.RequestObjectInformation(
                    (int) mObjectId, //オブジェクトid
                    objtype, // オブジェクトフォーマット
                    resizesize, //リサイズフラグ＆リサイズタイプ
                    itemsize, //取得サイズ
                    offset, //オフセット
                    size);  //サイズ
            ImageLinkService.ResponseListener mGetObjDataResponse = new ImageLinkService.ResponseListener() {

                public int onResponse(int result, Object data) {

                    int retcode = 0; //戻り値
                    boolean isNextMessageSent = false;

                    // objtype here is re-read from the ImageObject, so the JPEG checks in this
                    // listener and the file extension use the object's own type, not the mapped
                    // format code.
                    int objtype = imageObject.getDataType();
                    boolean isMovie;
                    if (objtype == DataType.MOVIE_DATA || objtype == DataType.MP4_DATA) {
                        isMovie = true;
                    }else{
                        isMovie = false;
                    }

                    // カメラがバックグランドに遷移しているかどうかをチェック
                    if(cameraInfo.getStatus() == CameraStatusType.STOP) {
                        // バックグラウンドへの遷移が発生していた場合は、画像取得ができないため、エラーを返す。
                        setSettlementObjectData();
                        // A STOP reached while the request was in flight discards the partial file
                        // and ends with PullCancel.
                        ImageLinkStub.requestImageError(
                                mRequestManager.getCurrentRequest(),
                                mIsPreviewGetting,
                                "PullCancel", -1, mObjectId);

                        // リクエスタの終了処理を行う
                        mRequestManager.requestEnd();
                    }
                    else {
                        // バックグランドに遷移していない場合は、通常の画像取得処理を続行する。

                        if(DEBUG){
                            Log.v("ImageLinkThread", "GET_OBJDATA データ取得");
                        }
                        //エラー
                        if(result == -1){
                            // Only result -1 is treated as a failure; any other value goes down
                            // the data path below.
                            if(DEBUG){
                                Log.e("ImageLinkThread", "GET_OBJDATA result = IML_FAIL!");
                            }
                            if(data instanceof ImageLinkService.ActionFailReason)
                            {
                                // 通信エラー
                                ImageLinkService.ActionFailReason failReason = (ImageLinkService.ActionFailReason)data;

                                // Each of the three recognised failures needs both the action
                                // status and the exact reason text; a match reports its own error
                                // name, discards the file and ends the download.
                                boolean errorRegistered = false;

                                if(failReason.getActionStatus() == ImageLinkUtil.NOT_SUPPORTED_ACTIONSTATUS
                                        && failReason.getReason().equals("Not Supported Object Format")) {
                                    // 未対応フォーマットによるエラー
                                    errorRegistered = true;
                                    ImageLinkStub.requestImageError(
                                            mRequestManager.getCurrentRequest(),
                                            mIsPreviewGetting,
                                            "NotSupportedError", -1, mObjectId);

                                } else if(failReason.getActionStatus() == ImageLinkUtil.CARD_LOCK_ACTIONSTATUS
                                        && failReason.getReason().equals("Write Protected")) {
                                    // カードロックエラー
                                    errorRegistered = true;
                                    ImageLinkStub.requestImageError(
                                            mRequestManager.getCurrentRequest(),
                                            mIsPreviewGetting,
                                            "CardLockError", -1, mObjectId);

                                } else if(failReason.getActionStatus() == ImageLinkUtil.NOT_ENOUGH_CAMERA_STORAGE_ACTIONSTATUS
                                        && failReason.getReason().equals("Not Enough Storage")) {
                                    // カメラ側のストレージが不足したことによるエラー
                                    errorRegistered = true;
                                    ImageLinkStub.requestImageError(
                                            mRequestManager.getCurrentRequest(),
                                            mIsPreviewGetting,
                                            "NotEnoughCameraStorageError", -1, mObjectId);

                                }

                                if(errorRegistered) {
                                    // 通信エラーが登録された場合は、以下の処理を実施

                                    setSettlementObjectData();
                                    ImageLinkThread.this.mRetObjData = null;
                                    mOffset = 0;

                                    mRequestManager.requestEnd();
                                    return 0;
                                }
                            }

                            //シングル＆リサイズ時のみ通知
                            if( mResizeType != 0 && (objtype == DataType.JPEG_DATA || objtype == DataType.JPEG_CR2_DATA)) {
                                setSettlementObjectData();
                                mRetObjData = null;
                                mOffset = 0;
                                mResizeType = 0;
                                if(DEBUG){
                                    Log.v("ImageLinkThread", "GET_OBJDATA ラージサムネイル取得失敗");
                                }

                                Message endmsg = Message.obtain();
                                endmsg.what = ImageLinkUtil.GET_OBJDATA;
                                endmsg.arg1 = 0;
                                mMainHandler.sendMessage(endmsg);
                            }
                            else{
                                if(DEBUG){
                                    Log.v("ImageLinkThread", "GET_OBJDATA 取得画像エラー処理");
                                }

                                // Other failures report NoSave, end the request and return -1 to
                                // ImageLinkService.
                                ImageLinkStub.requestImageError(
                                            mRequestManager.getCurrentRequest(),
                                            mIsPreviewGetting,
                                            "NoSave",
                                            -1, mObjectId );

                                //変数の初期化
                                setSettlementObjectData();
                                mRetObjData = null;
                                mOffset = 0;

                                mRequestManager.requestEnd();
                                retcode = -1;
                            }
                        }
                        else
                        {
                            // Every non-failure response goes to ImageLinkStub.requestImage before
                            // its type is checked.
                            ImageLinkStub.requestImage(data);

                            // A nonzero object status marks a transcode in progress; the static
                            // flag also steers later cancel paths toward CANCEL_ACTION_REQUEST.
                            if(data instanceof ImageLinkService.RetObjectData) {
                                //結果を取得し、キャストする
                                mRetObjData = (ImageLinkService.RetObjectData) data;

                                //トランスコード処理中判定
                                if((int) mRetObjData.getObjStatus() == 0){
                                    mTransCodeFlag = false;
                                } else {
                                    mTransCodeFlag = true;
                                }

                                //キャンセル判定
                                if(mRequestManager.isCanceling()) {
                                    // Cancel after data arrived: routed as before the request,
                                    // choosing GET_OBJ_PROPERTY or CANCEL_ACTION_REQUEST by the
                                    // transcode flag just read.
                                    CmnUtil.setPullSave(false);

                                    //PullEventonterへの通知実行
                                    setSettlementObjectData();

                                    mRetObjData = null;
                                    mOffset = 0;
                                    if(DEBUG){
                                        Log.v("ImageLinkThread", "GET_OBJDATA キャンセル処理２");
                                    }

                                    //キャンセルメッセージを送信
                                    Message endmsg = Message.obtain();
                                    if (!mTransCodeFlag) {
                                        endmsg.what = ImageLinkUtil.GET_OBJ_PROPERTY;
                                        if(mIsPreviewGetting) {
                                            endmsg.arg1 = mResizeType;
                                        }
                                        else {
                                            endmsg.arg1 = 0;
                                        }
                                        endmsg.arg2 = (int)mObjectId;
                                    }
                                    else {
                                        endmsg.what = ImageLinkUtil.CANCEL_ACTION_REQUEST;
                                    }
                                    mMainHandler.sendMessage(endmsg);
                                    return 0;
                                }
                                //トランスコード処理中判定
                                if(!mTransCodeFlag){

                                    if(DEBUG){
                                        Log.v("ImageLinkThread", "GET_OBJDATA : 受信データサイズ  = "
                                            +mRetObjData.getSendSize());
                                    }

                                    mTransCodeFlag = false;

                                    // ファイル処理所作関連処理
                                    if (mFile == null) {

                                        // The first chunk of a download creates the file and
                                        // reports 0% progress for full downloads; later chunks
                                        // find mFile set and only append.
                                        if(!mIsPreviewGetting){
                                            //プログレス0%を通知
                                            pullEvent.setProgressStatus(0, false, 0);
                                        }

                                        // 画像日時取得
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
                                        try {
                                            // The picture date string, in yyyyMMdd_HHmmss form,
                                            // supplies both the file name and the modification
                                            // time set on completion; a date that fails to parse
                                            // ends with NoSave before any file exists.
                                            mCaptureDate = sdf.parse(imageObject.getPictureDate());
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                            ImageLinkStub.requestImageError(
																mRequestManager.getCurrentRequest(), mIsPreviewGetting,
																"NoSave", -1, mObjectId);

                                            mRetObjData = null;
                                            mOffset = 0;
                                            mRequestManager.requestEnd();
                                            return 0;
                                        }
                                        // The extension follows the object's data type, and is
                                        // used only for full-size names; previews always end in
                                        // .JPG.
                                        String strTmpExt = CmnUtil.getFileExtensionFromDataType(objtype);
                                        //ファイル名取得

                                        mFileNm = imageObject.getPictureDate();

                                        //リサイズ画像プレフィックス（ex."YYYYMMDD_HHmmss_xx.JPG"）
                                        mPreNm = mFileNm + "_" + (int) mObjectId +".JPG";
                                        // mPreNm is the preview name without folder, <picture
                                        // date>_<id>.JPG, so id 123 gives <picture date>_123.JPG;
                                        // mLargeNm is filled only when a preview completes.
                                        mLargeNm = "";

                                        // Full-size movies go to the model folder under the sdcard
                                        // path and then lose the first underscore found in the
                                        // assembled path; full-size stills go to the original
                                        // folder; previews go to the preview folder as <picture
                                        // date>_<id>.JPG.
                                        if (!mIsPreviewGetting ) {
                                            //ファイルを任意フォルダに設定

                                            if( isMovie ){
                                                mFileNm = DataDefine.getPathSdcard() +
                                                        cameraInfo.getModel() + "/" + mFileNm + strTmpExt;
                                                // 最初の_を削除
                                                mFileNm = mFileNm.replaceFirst("_", "");
                                            }else{
                                                mFileNm = DataDefine.getPathOriginal() + mFileNm + strTmpExt;
                                            }
                                        }else {
                                            //リサイズ画像
                                            mFileNm = DataDefine.getPathPreview() + mFileNm + "_" +
                                                    (int) mObjectId + ".JPG";
                                        }
                                        try {
                                            // mFileNm is re-read from the returned File, so the
                                            // size check, the move and the events use the path
                                            // actually opened.
                                            mFile = CmnUtil.incrementFilePath(mFileNm);
                                            mFileNm = mFile.getPath();
                                            mOutputStream = new FileOutputStream(mFile);
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                            if(DEBUG){
                                                Log.e("ImageLinkThread", "GET_OBJDATA FileNotFoundException!");
                                            }

                                            // If the stream cannot be opened the download ends
                                            // with NoMemory after the usual cleanup.
                                            setSettlementObjectData();
                                            CmnUtil.setPullSingleFlag(true);

                                            ImageLinkStub.requestImageError(
                                                    mRequestManager.getCurrentRequest(), mIsPreviewGetting,
                                                    "NoMemory", -1, mObjectId);

                                            //変数の初期化
                                            mRetObjData = null;
                                            mOffset = 0;

                                            mRequestManager.requestEnd();
                                            return 0;
                                        }
                                    }
                                    //ファイル書き込み
                                    try {
                                        // Writes exactly getSendSize() bytes of this chunk at the
                                        // end of the file.
                                        mOutputStream.write(mRetObjData.getData(), 0,
                                                (int)mRetObjData.getSendSize());

                                    } catch (IOException e) {
                                        e.printStackTrace();

                                        if(DEBUG){
                                            Log.v("ImageLinkThread", "GET_OBJDATA RecvData IOException!!!");
                                        }

                                        // The exception text decides the error: No space left on
                                        // device gives NoMemory, anything else NoSave for a
                                        // preview or NoDir for a full-size image, the latter sent
                                        // through setOriginalImage.
                                        if(e.getMessage() != null && e.getMessage().contains("No space left on device")) {
                                            // SDカードの空き容量不足が原因で、データ保存とが実施できないことを通知
                                            // プレビュー画像か否かで処理を切り替える
                                            if(mIsPreviewGetting) {
                                                ImageLinkStub.requestImageError(
                                                        mRequestManager.getCurrentRequest(), mIsPreviewGetting,
                                                        "NoMemory", -1, mObjectId);
                                            }
                                            else {
                                                pullEvent.setOriginalImage(
                                                        mRequestManager.getCurrentRequest(), "NoMemory");
                                            }
                                        }
                                        else {
                                            // 不明なエラーを通知
                                            // プレビュー画像か否かで処理を切り替える
                                            if(mIsPreviewGetting) {
                                                ImageLinkStub.requestImageError(
                                                        mRequestManager.getCurrentRequest(), mIsPreviewGetting,
                                                        "NoSave", -1, mObjectId);
                                            }
                                            else {
                                                pullEvent.setOriginalImage(
                                                        mRequestManager.getCurrentRequest(), "NoDir");
                                            }
                                        }

                                        setSettlementObjectData();

                                        //変数の初期化
                                        mRetObjData = null;
                                        mOffset = 0;

                                        mRequestManager.requestEnd();

                                        // この段階ではエラーを終端するが、終端なので戻り値を成功にしている。
                                        return 0;
                                    }

                                    //オブジェクトデータサイズを過ぎた場合中断
                                    if ((mOffset+mRetObjData.getSendSize())
									> mRetObjData.getTotalSize()) {
                                        // A chunk that would pass the total ends the download:
                                        // with total 1000, offset 900 and 200 bytes sent, 1100 >
                                        // 1000 aborts. The chunk is already written, and
                                        // setSettlementObjectData then discards the file.
                                        if(DEBUG){
                                            Log.v("ImageLinkThread", "GET_OBJDATA RecvData SIZE OVER!!!");
                                        }
                                        if (DEBUG) {
                                            Log.v("ImageLinkThread", "GET_OBJDATA RecvData.length = "
													+mOffset
												   +mRetObjData.getSendSize());
                                        }
                                        if (DEBUG) {
                                            Log.v("ImageLinkThread", "GET_OBJDATA size = "
												+mOffset
												+mRetObjData.getSendSize());
                                        }
                                        CmnUtil.setPullSave(false);
                                        CmnUtil.setPullSingleFlag(true);

                                        if(mIsPreviewGetting) {
                                            ImageLinkStub.requestImageError(
                                                    mRequestManager.getCurrentRequest(), mIsPreviewGetting,
                                                    "NoSave", -1, mObjectId);
                                        }
                                        else {
                                            // プレビュー画像以外は、Originalをエラー返却
                                            pullEvent.setOriginalImage(
                                                    mRequestManager.getCurrentRequest(), "NoDir");
                                        }

                                        setSettlementObjectData();

                                        //変数の初期化
                                        mRetObjData = null;
                                        mOffset = 0;

                                        //リクエスト処理終了
                                        mRequestManager.requestEnd();
                                        // この段階ではエラーを終端するが、終端なので戻り値を成功にしている。
                                        return 0;
                                    }
                                    // Offset after this chunk; the next request starts here.
                                    mOffset += mRetObjData.getSendSize();

                                    //画像データ取得完了判定
                                    if (mOffset >= mRetObjData.getTotalSize()) {
                                        // Complete once the offset reaches the total, e.g. after
                                        // chunks of 400, 400 and 200 for a 1000-byte object. The
                                        // target folder must still exist at that point, else NoDir
                                        // ends the download.
                                        if(!mIsPreviewGetting){
                                            //保存先フォルダがない時
                                            if(!CmnUtil.existsDirectory(DataDefine.getPathOriginal())) {
                                                if(DEBUG){
                                                    Log.e("ImageLinkThread", "GET_OBJDATA make directory Error!");
                                                }
                                                CmnUtil.setPullSingleFlag(true);

                                                pullEvent.setOriginalImage(
                                                        mRequestManager.getCurrentRequest(),"NoDir");

                                                setSettlementObjectData();

                                                //変数の初期化
                                                mRetObjData = null;
                                                mOffset = 0;
                                                //リクエスト処理終了
                                                mRequestManager.requestEnd();
                                                // この段階ではエラーを終端するが、終端なので戻り値を成功にしている。
                                                return 0;
                                            }
                                        }
                                        else {
                                            //保存先フォルダがない時
                                            if(!CmnUtil.existsDirectory(DataDefine.getPathPreview())) {
                                                if(DEBUG){
                                                    Log.e("ImageLinkThread", "GET_OBJDATA make directory Error!");
                                                }

                                                CmnUtil.setPullSingleFlag(true);

                                                pullEvent.setLargeThumbnail(
                                                        mRequestManager.getCurrentRequest(),"NoDir",
                                                        -1, mObjectId);

                                                setSettlementObjectData();

                                                //変数の初期化
                                                mRetObjData = null;
                                                mOffset = 0;
                                                //リクエスト処理終了
                                                mRequestManager.requestEnd();
                                                // この段階ではエラーを終端するが、終端なので戻り値を成功にしている。
                                                return 0;
                                            }
                                        }

                                        // キャンセルフラグ取得
                                        // キャンセルボタン押下タイミングを加味
                                        if(mRequestManager.isCanceling()) {
                                            // A cancel at the last chunk discards the finished
                                            // file and routes through GET_OBJ_PROPERTY, without
                                            // consulting the transcode flag.
                                            CmnUtil.setPullSave(false);

                                            //PullEventonterへの通知実行
                                            setSettlementObjectData();

                                            mRetObjData = null;
                                            mOffset = 0;

                                            if(DEBUG){
                                                Log.v("ImageLinkThread", "GET_OBJDATA キャンセル処理３");
                                            }
                                            //キャンセルメッセージを送信
                                            Message endmsg = Message.obtain();
                                            endmsg.what = ImageLinkUtil.GET_OBJ_PROPERTY;
                                            if(mIsPreviewGetting) {
                                                endmsg.arg1 = mResizeType;
                                            }
                                            else {
                                                endmsg.arg1 = 0;
                                            }
                                            endmsg.arg2 = (int)mObjectId;
                                            mMainHandler.sendMessage(endmsg);
                                            return 0;
                                        }
                                        if (mOutputStream != null) {
                                            if (mFile != null) {

                                                // 画像日時をあてる
                                                long dateTime = mCaptureDate.getTime();
                                                // The file's modification time becomes the picture
                                                // date parsed on the first chunk.
                                                mFile.setLastModified(dateTime);
                                            }

                                            // A file that fails CmnUtil.checkFileSize ends with
                                            // NoMemory and is discarded.
                                            if( !CmnUtil.checkFileSize(mFileNm) ){
                                                // ファイルサイズ異常

                                                setSettlementObjectData();
                                                ImageLinkStub.requestImageError(
                                                        mRequestManager.getCurrentRequest(), mIsPreviewGetting,
                                                        "NoMemory", -1, mObjectId);

                                                //変数の初期化
                                                mRetObjData = null;
                                                mOffset = 0;

                                                //リクエスト処理終了
                                                mRequestManager.requestEnd();
                                                return 0;
                                            }

                                            //オリジナルデータ取得

                                            if(!mIsPreviewGetting){
                                                if(DEBUG){
                                                    Log.v("ImageLinkThread", "GET_OBJDATA : 画像保存イベント.fileNm = "
																			+mFileNm);
                                                }

                                                // A STOP after a full download still discards the
                                                // file and reports PullCancel.
                                                if(cameraInfo.getStatus() == CameraStatusType.STOP) {

                                                    ImageLinkStub.requestImageError(
                                                            mRequestManager.getCurrentRequest(),
                                                            mIsPreviewGetting,
                                                            "PullCancel", -1, mObjectId );

                                                    setSettlementObjectData();
                                                    // リクエスタの終了処理を行う
                                                    mRequestManager.requestEnd();
                                                    // この段階ではエラーを終端するが、終端なので戻り値を成功にしている。
                                                    return 0;
                                                }
                                                //プログレス100%を通知
                                                pullEvent.setProgressStatus(100, false, 0);

                                                // Stills are moved by CmnUtil.moveFile and the
                                                // returned path is reported; movies were written
                                                // straight into the model folder and are reported
                                                // where they are.
                                                if(!isMovie) {
                                                    //ファイル移動
                                                    mFileNm = CmnUtil.moveFile(mFileNm, ImageLinkThread.this.getApplicationContext());
                                                }

                                                pullEvent.setOriginalImage(mRequestManager.getCurrentRequest(), mFileNm);

                                            }
                                            else {//プレビュー画像の場合
                                                //ラージサムネイル画像保存
                                                mLargeNm = ImageLinkUtil.getSingleData(mFileNm, mPreNm,
                                                        mRetObjData.getTotalSize());
                                                // The preview is turned into a large-thumbnail file
                                                // by getSingleData and then rotated according to the
                                                // ImageObject; setLargeThumbnail receives the
                                                // rotated name.
                                                mLargeNm = ImageLinkUtil.getPullRotationFile(mLargeNm,
                                                        DataDefine.getPathPreview(), mPreNm, imageObject); //回転したファイル名を得る
                                                if(DEBUG){
                                                    Log.v("ImageLinkThread", "GET_OBJDATA : ラージ画像保存イベント.largeNm = "
																			+mLargeNm);
                                                }

                                                if(cameraInfo.getStatus() == CameraStatusType.STOP) {

                                                    ImageLinkStub.requestImageError(
                                                            mRequestManager.getCurrentRequest(),
                                                            mIsPreviewGetting,
                                                            "PullCancel", -1, mObjectId );

                                                    setSettlementObjectData();
                                                    // リクエスタの終了処理を行う
                                                    mRequestManager.requestEnd();
                                                    // この段階ではエラーを終端するが、終端なので戻り値を成功にしている。
                                                    return 0;
                                                }
                                                pullEvent.setLargeThumbnail(mRequestManager.getCurrentRequest(), mLargeNm,
                                                        -1, mObjectId);
                                            }

                                            CmnUtil.setPullSingleFlag(true);

                                            // The stream is closed after the events; on
                                            // IOException the fields keep their values and only a
                                            // log remains.
                                            try {
                                                mOutputStream.close();
                                                mOutputStream = null;
                                                mFile = null;
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                if(DEBUG){
                                                    Log.e("ImageLinkThread", "GET_OBJDATA OutputStream Fail!");
                                                }
                                            }
                                        }
                                        else {

                                            // No stream at completion counts as NoSave.
                                            setSettlementObjectData();

                                            CmnUtil.setPullSingleFlag(true);

                                            ImageLinkStub.requestImageError(
                                                    mRequestManager.getCurrentRequest(), mIsPreviewGetting,
                                                    "NoSave" , -1, mObjectId);

                                        }
                                        if(DEBUG){
                                            Log.v("ImageLinkThread", "GET_OBJDATA 変数の初期化");
                                        }
                                        // No follow-up is posted on completion, so the check at
                                        // the end of this branch calls requestEnd.
                                        mRetObjData = null;
                                        mOffset = 0;
                                    }
                                    //データ取得継続
                                    else {

                                        // バックグランドに遷移した場合は、画像保存処理を終了する。
                                        if(cameraInfo.getStatus() == CameraStatusType.STOP) {

                                            // A STOP in the middle of a download discards the
                                            // partial file and ends with PullCancel.
                                            ImageLinkStub.requestImageError(
                                                    mRequestManager.getCurrentRequest(),
                                                    mIsPreviewGetting,
                                                    "PullCancel", -1, mObjectId );

                                            setSettlementObjectData();

                                            // リクエスタの終了処理を行う
                                            mRequestManager.requestEnd();
                                            // この段階ではエラーを終端するが、終端なので戻り値を成功にしている。
                                            return 0;
                                        }

                                        // Progress for full downloads is the share already
                                        // written, e.g. 250 of 1000 bytes gives 25.
                                        if(!mIsPreviewGetting){
                                            //画像プログレス更新
                                            double progress = ((double) mOffset / mRetObjData.getTotalSize())
																* 100;
                                            pullEvent.setProgressStatus((int)progress, false, 0);
                                        }
                                        //キャンセルフラグ取得
                                        // キャンセルボタン押下タイミングを加味
                                        if(mRequestManager.isCanceling()) {
                                            // Mid-download cancel, routed the same way as at
                                            // completion.
                                            CmnUtil.setPullSave(false);
                                            //PullEventonterへの通知実行
                                            setSettlementObjectData();

                                            mRetObjData = null;
                                            mOffset = 0;
                                            if(DEBUG){
                                                Log.v("ImageLinkThread", "GET_OBJDATA キャンセル処理４");
                                            }
                                            //キャンセルメッセージを送信
                                            Message endmsg = Message.obtain();
                                            endmsg.what = ImageLinkUtil.GET_OBJ_PROPERTY;
                                            if(mIsPreviewGetting) {
                                                endmsg.arg1 = mResizeType;
                                            }
                                            else {
                                                endmsg.arg1 = 0;
                                            }
                                            endmsg.arg2 = (int)mObjectId;
                                            mMainHandler.sendMessage(endmsg);
                                            return 0;
                                        }else{
                                            if(DEBUG){
                                                Log.v("ImageLinkThread", "GET_OBJDATA 画像データ取得中:繰り返し処理");
                                            }

                                            // The next chunk request carries mOffset in obj;
                                            // getObjData reads it back through String.valueOf and
                                            // Long.parseLong.
                                            Message endmsg = Message.obtain();
                                            endmsg.what = ImageLinkUtil.GET_OBJDATA;
                                            endmsg.obj = mOffset;
                                            isNextMessageSent = mMainHandler.sendMessage(endmsg);
                                        }
                                    }
                                }
                                else {
                                    // Transcode in progress: nothing is written and the camera is
                                    // polled again from offset 0.
                                    if(DEBUG){
                                        Log.v("ImageLinkThread", "GET_OBJDATA トランスコード取得中:繰り返し処理");
                                    }

                                    //キャンセルフラグ取得
                                    // キャンセルボタン押下タイミングを加味
                                    if(mRequestManager.isCanceling()) {
                                        // A cancel during transcode posts CANCEL_ACTION_REQUEST;
                                        // setImlReqCancel reports PullCancel when the camera
                                        // answers.
                                        CmnUtil.setPullSave(false);

                                        mRetObjData = null;

                                        if(DEBUG){
                                            Log.v("ImageLinkThread", "GET_OBJDATA キャンセル処理６");
                                        }
                                        //キャンセルメッセージを送信
                                        Message endmsg = Message.obtain();
                                        endmsg.what = ImageLinkUtil.CANCEL_ACTION_REQUEST;
                                        mMainHandler.sendMessage(endmsg);
                                        return 0;
                                    }

                                    // Full downloads report the camera's transcode progress value,
                                    // with the second argument set to true.
                                    if(!mIsPreviewGetting){
                                        //プログレス通知
                                        pullEvent.setProgressStatus(0, true,(int)mRetObjData.getProgress());
                                    }

                                    Message endmsg = Message.obtain();
                                    endmsg.what = ImageLinkUtil.GET_OBJDATA;
                                    endmsg.arg1 = 0;
                                    isNextMessageSent = mMainHandler.sendMessage(endmsg);
                                }
                            }
                            else {
                                //変数の初期化
                                setSettlementObjectData();
                                // A response that is not a RetObjectData discards the partial
                                // file; a resized JPEG is retried unresized, anything else ends
                                // with NoSave.
                                mRetObjData = null;
                                mOffset = 0;

                                if( mResizeType != 0 && (objtype == DataType.JPEG_DATA || objtype == DataType.JPEG_CR2_DATA)) {
                                    if(DEBUG){
                                        Log.v("ImageLinkThread", "GET_OBJDATA : シングル画像取得エラー = "
                                                                +mObjectId);
                                    }
                                    mResizeType = 0;

                                    Message endmsg = Message.obtain();
                                    endmsg.what = ImageLinkUtil.GET_OBJDATA;
                                    endmsg.arg1 = 0;
                                    isNextMessageSent = mMainHandler.sendMessage(endmsg);
                                }
                                else
                                {
                                    CmnUtil.setPullSingleFlag(true);
                                    if(DEBUG){
                                        Log.v("ImageLinkThread", "GET_OBJDATA : 画像取得エラー = "
                                                                +mObjectId);
                                    }

                                    ImageLinkStub.requestImageError(
                                            mRequestManager.getCurrentRequest(),
                                            mIsPreviewGetting,
                                            "NoSave", -1, mObjectId );

                                    mRequestManager.requestEnd();
                                }
                            }

                            // Ends the request whenever this branch posted no follow-up, which
                            // includes a completed download.
                            if (!isNextMessageSent) {
                                if(DEBUG){
                                    Log.v("ImageLinkThread", "GET_OBJDATA : mGetObjDataResponse onRepose : call requestEnd()");
                                }
                                mRequestManager.requestEnd();
                            }
                        }
                    }

                    return retcode;
                }
            };

            // カメラがバックグランドに遷移しているかどうかをチェック
            if(cameraInfo.getStatus() == CameraStatusType.STOP) {

                // The camera status is checked again just before sending, as at the start.
                setSettlementObjectData();

                ImageLinkStub.requestImageError(
                        mRequestManager.getCurrentRequest(),
                        mIsPreviewGetting,
                        "PullCancel", -1, mObjectId );

                // リクエスタの終了処理を行う
                mRequestManager.requestEnd();

            }
            else {

                // リクエスタに投げる
                int retcode = request(22,objdata ,mGetObjDataResponse);
                if(DEBUG){
                    Log.v("ImageLinkThread", "GET_OBJDATA.request retcode = "+retcode);
                }

                // A refused send reports PullCancel; requestEnd follows below unless a cancel is
                // pending.
                if(retcode != 0) {
                    //変数の初期化

                    setSettlementObjectData();
                    CmnUtil.setPullSingleFlag(true);
                    ImageLinkStub.requestImageError(
                            mRequestManager.getCurrentRequest(),
                            mIsPreviewGetting,
                            "PullCancel", -1, mObjectId );
                }

                //キャンセル判定
                if(mRequestManager.isCanceling()) {
                    // A cancel already set when the request went out posts its follow-up now, even
                    // if the send succeeded, and that follow-up ends the request.
                    CmnUtil.setPullSave(false);
                    //変数の初期化
                    mRetObjData = null;
                    mOffset = 0;

                    if(DEBUG){
                        Log.v("ImageLinkThread", "GET_OBJDATA キャンセル処理５");
                    }
                    //キャンセルメッセージを送信
                    Message endmsg = Message.obtain();
                    if (!mTransCodeFlag) {
                        endmsg.what = ImageLinkUtil.GET_OBJ_PROPERTY;
                        if(mIsPreviewGetting) {
                            endmsg.arg1 = mResizeType;
                        }
                        else {
                            endmsg.arg1 = 0;
                        }
                        endmsg.arg2 = (int)mObjectId;
                    }
                    else {
                        endmsg.what = ImageLinkUtil.CANCEL_ACTION_REQUEST;
                    }
                    mMainHandler.sendMessage(endmsg);

                }
                else if (retcode != 0) {
                    //リクエスト処理終了
                    mRequestManager.requestEnd();
                }
            }
        }

    }

    /**
     * サムネイルプロパティ処理
     */
    private void getThubnailProperty(Message msg) {
        // Steps the per-object property walk: arg1 is the next index into ImageLinkUtil's ID list
        // and arg2 its size. With 3 IDs, indexes 0, 1 and 2 each pass through
        // GET_THUMBNAIL_DATA_OBJ_PROPERTY and return with arg1 one higher, and arg1 == 3 ends the
        // walk.
        if (DEBUG) Log.v("ImageLinkThread", "getThubnailProperty(Message)");

        boolean retCode = false;

        if (mRequestManager.isCanceling()) {
            // On cancel the lists are cut to the arg1 entries already walked before the event is
            // sent.
            setCancelThumbnailInfoData(msg.arg1);
            notifyThumbnailEvent();
            mRequestManager.requestEnd();
        } else {
            if(msg.arg1==msg.arg2) {
                notifyThumbnailEvent();
                // With another slice pending, the next list request is posted and the request
                // stays open; otherwise retCode stays false and the request ends below.
                if(ImageLinkUtil.isThumLoopFlag()) {
                    CmnUtil.setThmFlag(false);
                    Message nextmsg=Message.obtain();
                    nextmsg.what=ImageLinkUtil.GET_OBJ_PARSING_EXIFHEADER_LIST;

                    nextmsg.arg1=mFromIdx;
                    nextmsg.arg2=mToIdx;
                    retCode=mMainHandler.sendMessage(nextmsg);

                } else {
                    CmnUtil.setThmFlag(true);
                }
            } else {
                Message nextmsg=Message.obtain();
                nextmsg.arg1=msg.arg1;
                nextmsg.arg2=msg.arg2;
                nextmsg.what=ImageLinkUtil.GET_THUMBNAIL_DATA_OBJ_PROPERTY;
                retCode = mMainHandler.sendMessage(nextmsg);
            }
            // A failed post, or a walk ending with no slice left, ends the request here.
            if(!retCode){
                mRequestManager.requestEnd();
            }
        }
    }

    /**
     * GET_OBJ_PROPERTY ハンドラ
     * サムネイルデータオブジェクトプロパティ処理
     */
    private void getThubnailDataObjProperty(Message msg) {
        // Reads size properties for the object at index arg1 and stores them on its ImageObject.
        // arg1 must be below the list size; getThubnailProperty posts here only when arg1 differs
        // from arg2.
        if (DEBUG) Log.v("ImageLinkThread", "getThubnailDataObjProperty(Message)");

        ArrayList<Integer> idList = ImageLinkUtil.getIdList();
        final int index = msg.arg1;
        int objId = idList.get(index);
        final int objType;
        final ImageObject imageObj = mDataMag.getImageObjectMultiSearch(objId);

        // An ID with no ImageObject stops the walk with an error event carrying mIndexErr.
        if (imageObj == null) {
            setPropertyEventError();

            mRequestManager.requestEnd();
        } else {
            objType = imageObj.getDataType();

            // Directory objects are skipped: the walk moves to the next index without a request.
            if(objType == DataType.UNKNOWN_DATA) {
                //ディレクトリオブジェクトは対象にしない

                Message nextmsg=Message.obtain();
                nextmsg.arg1=index+1;
                nextmsg.arg2=idList.size();
                nextmsg.what=ImageLinkUtil.GET_THUMBNAIL_PROPERTY;
                mMainHandler.sendMessage(nextmsg);
            } else {
                ImageLinkService.ObjectIDType idtype = new ImageLinkService.ObjectIDType(objId, objType);

                ImageLinkService.RequestObjectProperty objprop = new ImageLinkService.RequestObjectProperty(idtype, 0L);

                ImageLinkService.ResponseListener mGetObjectPropertyResponse = new ImageLinkService.ResponseListener() {
                    @Override
                    public int onResponse(int result, Object data) {
                        long approxDataSize = 0;
                        long dataSize = 0;

                        if (result == 0 &&
                                data instanceof ImageLinkService.ObjectProperty) {
                            ImageLinkService.ObjectProperty mObjProp = (ImageLinkService.ObjectProperty)data;

                            approxDataSize = mObjProp.getApproxDataSize();
                            dataSize = mObjProp.getDataSize();
                        }

                        // Sizes are stored even after a failure, as 0, and the walk continues.
                        imageObj.setApproxDataSize(approxDataSize);
                        imageObj.setDataSize(dataSize);

                        if (DEBUG) Log.v("ImageLinkThread", "GET_OBJ_PROPERTY : approxDataSize = " + approxDataSize);
                        if (DEBUG) Log.v("ImageLinkThread", "GET_OBJ_PROPERTY : dataSize = " + dataSize);

                        Message nextmsg=Message.obtain();
                        // Movies detour through GET_MOVIE_EXT_PROPERTY for the same index, which
                        // then advances the walk.
                        if (objType == DataType.MOVIE_DATA || objType == DataType.MP4_DATA) {
                            // 動画は再生時間を取得する
                            nextmsg.arg1=index;
                            nextmsg.arg2=objType;
                            nextmsg.what=ImageLinkUtil.GET_MOVIE_EXT_PROPERTY;
                        } else {
                            nextmsg.arg1=index+1;
                            nextmsg.arg2=idList.size();
                            nextmsg.what=ImageLinkUtil.GET_THUMBNAIL_PROPERTY;
                        }
                        mMainHandler.sendMessage(nextmsg);

                        return 0;
                    }
                };

                // Sent straight to ImageLinkService rather than through request(), so a refused
                // send is not logged by that wrapper.
                int retcode = mImageLinkService.request(21, objprop, mGetObjectPropertyResponse);
                if (DEBUG) Log.v("ImageLinkThread", "GET_OBJ_PROPERTY.request retcode = " + retcode);
                if (retcode != 0) {
                    setPropertyEventError();

                    mRequestManager.requestEnd();
                }
            }
        }
    }

    /**
     * 動画拡張プロパティ取得処理
     */
    private void getMovieExtProperty(Message msg) {
        // Fetches the play time (request 34) of the movie at index arg1 with type arg2, and
        // continues the walk at index + 1 in every response.
        if (DEBUG) Log.v("ImageLinkThread", "getMovieExtProperty(Message)");

        ArrayList<Integer> idList = ImageLinkUtil.getIdList();
        final int index = msg.arg1;
        int objId = idList.get(index);
        int objType = msg.arg2;

        ImageLinkService.ObjectIDType param = new ImageLinkService.ObjectIDType(objId, objType);

        ImageLinkService.ResponseListener mGetMovieExtPropertyResponse = new ImageLinkService.ResponseListener() {
            @Override
            public int onResponse(int result, Object data) {
                if (DEBUG) Log.v("ImageLinkThread", "getMovieExtProperty()\u3000onResponse");

                ArrayList<Double> captureTimeList = ImageLinkUtil.getCaptureTimeList();
                int playTime = 0;

                if (result == 0 &&
                        data instanceof ImageLinkService.RetMovieExtProperty) {
                    ImageLinkService.RetMovieExtProperty retMovieProp = (ImageLinkService.RetMovieExtProperty)data;
                    playTime = (int)retMovieProp.getPlayTime();

                    if (DEBUG) Log.v("ImageLinkThread", "getMovieExtProperty()\u3000playTime: " + playTime);
                }

                // The play time, 0 when the response carries none, overwrites the capture time
                // entry at that index; the list must already hold an entry there.
                captureTimeList.set(index, (double)playTime);
                ImageLinkUtil.setCaptureTimeList(captureTimeList);

                Message nextmsg=Message.obtain();
                nextmsg.arg1=index+1;
                nextmsg.arg2=idList.size();
                nextmsg.what=ImageLinkUtil.GET_THUMBNAIL_PROPERTY;
                mMainHandler.sendMessage(nextmsg);

                return 0;
            }
        };

        int retcode = mImageLinkService.request(34, param, mGetMovieExtPropertyResponse);
        if (DEBUG) Log.v("ImageLinkThread", "GET_MOVIE_EXT_PROPERTY.request retcode = " + retcode);
        if (retcode != 0) {
            setPropertyEventError();

            mRequestManager.requestEnd();
        }
    }

    /**
     * キャンセル時の半端なサムネイル情報を整える
     */
    private void setCancelThumbnailInfoData(int index){
        // Copies the first index entries of each of the sixteen thumbnail lists into new lists and
        // stores them with the current from index and event type. A list shorter than index throws
        // IndexOutOfBoundsException, which is caught; copying stops there and lists already
        // extended in that round keep one entry more than the rest.
        if (DEBUG) Log.v("ImageLinkThread", "setCancelThumbnailInfoData(index:" + index + ")");

        ArrayList<String> pictureDateList = ImageLinkUtil.getPictureDateList();     //日付
        ArrayList<String> thumpathList = ImageLinkUtil.getThumpathList();           //サムネイルパスリスト
        ArrayList<String> previewPathList = ImageLinkUtil.getPreviewPathList();     //プレビューパスリスト
        ArrayList<Integer> idList = ImageLinkUtil.getIdList();                      //IDリスト
        ArrayList<Integer> objRotationList = ImageLinkUtil.getObjRotationList();    //回転リスト
        ArrayList<Boolean> objGeotagList = ImageLinkUtil.getObjGeotagList();        //ジオタグリスト
        ArrayList<Boolean> objResourceList = ImageLinkUtil.getObjResourceList();    //Resourceリスト
        ArrayList<Integer> originalWidthList = ImageLinkUtil.getOriginalWidthList();
        ArrayList<Integer> originalHeightList = ImageLinkUtil.getOriginalHeightList();
        ArrayList<Double> captureTimeList = ImageLinkUtil.getCaptureTimeList();
        ArrayList<Boolean> digestMovieList = ImageLinkUtil.getDigestMovieList();
        ArrayList<String> captureTime4dispList = ImageLinkUtil.getcaptureDate4dispList();
        ArrayList<String> tvShutterSpeedList = ImageLinkUtil.getTvShutterSpeedList();
        ArrayList<String> avApertureValueList = ImageLinkUtil.getAvApertureValueList();
        ArrayList<String> isoList = ImageLinkUtil.getIsoList();
        ArrayList<String> exposureList = ImageLinkUtil.getExposureList();


        int fromIndex = ImageLinkUtil.getFromIndex();                               //Fromインデックス
        ImageLinkUtil.ThumbnailGetEvent thumbnailEvent = ImageLinkUtil.isThumbnailEvent();   //イベントタイプ

        //設定用変数
        ArrayList<String> setPictureDateList = new ArrayList<>();
        ArrayList<String> setThumpathList = new ArrayList<>();
        ArrayList<String> setPreviewPathList = new ArrayList<>();
        ArrayList<Integer> setIdList = new ArrayList<>();
        ArrayList<Integer> setObjRotationList = new ArrayList<>();
        ArrayList<Boolean> setObjGeotagList = new ArrayList<>();
        ArrayList<Boolean> setObjResourceList = new ArrayList<>();
        ArrayList<Integer> setOriginalWidthList = new ArrayList<>();
        ArrayList<Integer> setOriginalHeightList = new ArrayList<>();
        ArrayList<Double> setCaptureTimeList = new ArrayList<>();
        ArrayList<Boolean> setDigestMovieList = new ArrayList<>();
        ArrayList<String> setCaptureDate4dispList = new ArrayList<>();
        ArrayList<String> setTvShutterSpeedList = new ArrayList<>();
        ArrayList<String> setAvApertureValueList = new ArrayList<>();
        ArrayList<String> setIsoList = new ArrayList<>();
        ArrayList<String> setExposureList = new ArrayList<>();

        try {
            for(int i=0; i<index; i++) {
                setPictureDateList.add(pictureDateList.get(i));
                setThumpathList.add(thumpathList.get(i));
                setPreviewPathList.add(previewPathList.get(i));
                setIdList.add(idList.get(i));
                setObjRotationList.add(objRotationList.get(i));
                setObjGeotagList.add(objGeotagList.get(i));
                setObjResourceList.add(objResourceList.get(i));
                setOriginalWidthList.add(originalWidthList.get(i));
                setOriginalHeightList.add(originalHeightList.get(i));
                setCaptureTimeList.add(captureTimeList.get(i));
                setDigestMovieList.add(digestMovieList.get(i));
                setCaptureDate4dispList.add(captureTime4dispList.get(i));
                setTvShutterSpeedList.add(tvShutterSpeedList.get(i));
                setAvApertureValueList.add(avApertureValueList.get(i));
                setIsoList.add(isoList.get(i));
                setExposureList.add(exposureList.get(i));
            }
        } catch(Exception e) {
            e.printStackTrace();
            if (DEBUG) Log.e("ImageLinkThread", "setCancelThumbnailInfoData Exception message=" +
                    e.getMessage());
        }

        // The flag is set before the trimmed lists are stored; notifyThumbnailEvent reports them
        // right after.
        CmnUtil.setThmFlag(true);
        ImageLinkUtil.setThumnailInfoList(setPictureDateList, setThumpathList,
                setPreviewPathList, setIdList, setObjRotationList, setObjGeotagList,
                setObjResourceList, setOriginalWidthList, setOriginalHeightList,
                setCaptureTimeList, setDigestMovieList, setCaptureDate4dispList,
                setTvShutterSpeedList, setAvApertureValueList, setIsoList, setExposureList,
                fromIndex, thumbnailEvent);
    }


    /**
     * データの保存とサムネイルイベントの通知
     */
    private void notifyThumbnailEvent(){
        // Stores the collected lists in DataManager and reports them. The event type recorded in
        // ImageLinkUtil picks the list variant (addThumbnailList, setThumbnailList) or the data
        // variant (addThumbnailData, setThumbnailData).
        if(DEBUG) Log.v("ImageLinkThread", "notifyThumbnailEvent()");

        ArrayList<String> pictureDateList = ImageLinkUtil.getPictureDateList();
        ArrayList<String> thumpathList =  ImageLinkUtil.getThumpathList();
        ArrayList<String> previewPathList = ImageLinkUtil.getPreviewPathList();
        ArrayList<Integer> idList = ImageLinkUtil.getIdList();
        ArrayList<Integer> objRotationList = ImageLinkUtil.getObjRotationList();
        ArrayList<Boolean> objGeotagList = ImageLinkUtil.getObjGeotagList();
        ArrayList<Boolean> objResourceList = ImageLinkUtil.getObjResourceList();
        ArrayList<Integer> originalWidthList = ImageLinkUtil.getOriginalWidthList();
        ArrayList<Integer> originalHeightList = ImageLinkUtil.getOriginalHeightList();
        ArrayList<Double> captureTimeList = ImageLinkUtil.getCaptureTimeList();
        ArrayList<Boolean> digestMovieList = ImageLinkUtil.getDigestMovieList();
        ArrayList<String> captureDate4disp = ImageLinkUtil.getcaptureDate4dispList();
        ArrayList<String> tvShutterSpeedList = ImageLinkUtil.getTvShutterSpeedList();
        ArrayList<String> avApertureValueList = ImageLinkUtil.getAvApertureValueList();
        ArrayList<String> isoList = ImageLinkUtil.getIsoList();
        ArrayList<String> exposureList = ImageLinkUtil.getExposureList();

        int fromIndex = ImageLinkUtil.getFromIndex();
        //データの設定
        if(ImageLinkUtil.isThumbnailEvent() == ImageLinkUtil.ThumbnailGetEvent.THUMBNAIL_LIST) {
            // Sixteen lists go to DataManager, but only five of them, with the from index, go to
            // the event.
            mDataMag.addThumbnailList(pictureDateList, thumpathList, previewPathList, idList,
                    objRotationList, objGeotagList, objResourceList, originalWidthList,
                    originalHeightList,captureTimeList, digestMovieList, captureDate4disp,
                    tvShutterSpeedList, avApertureValueList, isoList, exposureList);
            //イベントの設定
            pullEvent.setThumbnailList(mRequestManager.getCurrentRequest(), thumpathList, fromIndex, idList,
                    objRotationList, objGeotagList, objResourceList);
        } else {
            mDataMag.addThumbnailData(pictureDateList, thumpathList, previewPathList, idList,
                    objRotationList, objGeotagList, objResourceList, originalWidthList,
                    originalHeightList,captureTimeList, digestMovieList, captureDate4disp,
                    tvShutterSpeedList, avApertureValueList, isoList, exposureList);
            //イベントの設定
            pullEvent.setThumbnailData(mRequestManager.getCurrentRequest(), thumpathList, fromIndex, idList,
                    objRotationList, objGeotagList, objResourceList);
        }
    }

    /**
     * エラー時のイベント設定
     */
    private void setPropertyEventError() {
        // Reports the walk as failed by sending ImageLinkUtil.mIndexErr in place of the from
        // index, with the lists as they stand; nothing is stored in DataManager.
        if (DEBUG) Log.v("ImageLinkThread", "setPropertyEventError()");

        CmnUtil.setThmFlag(true);
        ArrayList<String> thumpathList =  ImageLinkUtil.getThumpathList();
        ArrayList<Integer> idList = ImageLinkUtil.getIdList();
        ArrayList<Integer> objRotationList = ImageLinkUtil.getObjRotationList();
        ArrayList<Boolean> objGeotagList = ImageLinkUtil.getObjGeotagList();
        ArrayList<Boolean> objResourceList = ImageLinkUtil.getObjResourceList();
        //イベントの設定 異常終了
        if(ImageLinkUtil.isThumbnailEvent() == ImageLinkUtil.ThumbnailGetEvent.THUMBNAIL_LIST) {
            pullEvent.setThumbnailList(mRequestManager.getCurrentRequest(), thumpathList,
                    ImageLinkUtil.mIndexErr, idList, objRotationList, objGeotagList, objResourceList);
        } else {
            pullEvent.setThumbnailData(mRequestManager.getCurrentRequest(), thumpathList,
                    ImageLinkUtil.mIndexErr, idList, objRotationList, objGeotagList, objResourceList);
        }
    }

    /**
     * ディスコネクトユースケース設定処理
     */
    private void setDisconnectUsecase(Message msg){
        // arg1 is saved in mDisconnectStatus for the response. With the camera not in RUN the
        // request ends. With a pull usecase already active it goes straight to
        // SET_DISCONNECT_STATUS; otherwise it first sets the Disconnect usecase to status 1 and
        // continues to SET_DISCONNECT_STATUS whether or not that succeeded.
        if (DEBUG) Log.v("ImageLinkThread", "setDisconnectUsecase(Message)");

        Message nextMsg;

        mDisconnectStatus = msg.arg1;
        if (cameraInfo.getStatus() != CameraStatusType.RUN) {
            if (DEBUG) Log.v("ImageLinkThread", "SET_DISCONNECT_USECASE dis connect");
            mRequestManager.requestEnd();
        } else {
            if (mPullUsecase) {
                // すでにPull対応UseCaseを開始している場合
                nextMsg = Message.obtain();
                nextMsg.what = ImageLinkUtil.SET_DISCONNECT_STATUS;
                nextMsg.arg1 = msg.arg1;
                mMainHandler.sendMessage(nextMsg);

                if (DEBUG) Log.v("ImageLinkThread", "SET_DISCONNECT_USECASE msg = SET_DISCONNECT_STATUS");
            } else {
                ImageLinkService.UsecaseInformation usecase
                        = new ImageLinkService.UsecaseInformation("Disconnect",
                        1L, 0L,
                        1L);

                ImageLinkService.ResponseListener mSetUsecaseStatusResponse = new ImageLinkService.ResponseListener() {
                    @Override
                    public int onResponse(int result, Object data) {
                        Message nextMsg;

                        if (DEBUG) Log.v("ImageLinkThread", "IML_REQ_SET_USECASE_STATUS.onResponse() result = " + result);

                        // OKでもNGでも後続のSetDisconnectStatus処理を実行する
                        // Pull対応UseCaseは開始されたものとする
                        mPullUsecase = true;

                        // The status is checked again at response time; a camera that left RUN
                        // meanwhile ends the request instead.
                        if (cameraInfo.getStatus() == CameraStatusType.RUN) {
                            nextMsg = Message.obtain();
                            nextMsg.what = ImageLinkUtil.SET_DISCONNECT_STATUS;
                            nextMsg.arg1 = mDisconnectStatus;
                            mMainHandler.sendMessage(nextMsg);
                        } else {
                            if (DEBUG) Log.v("ImageLinkThread", "IML_REQ_SET_USECASE_STATUS dis connect");
                            mRequestManager.requestEnd();
                        }


                        return 0;
                    }
                };

                int retcode = request(26, usecase, mSetUsecaseStatusResponse);
                if (retcode != 0) {
                    if (DEBUG) Log.v("ImageLinkThread", "IML_REQ_SET_USECASE_STATUS.retcode = " + retcode);
                    mRequestManager.requestEnd();
                }
            }
        }
    }

    /**
     * ディスコネクトステータス設定処理
     */
    private void setDisconnectStatus(Message msg){
        // arg1 0 sends "0", any other value "1", with request 36. The response reaches pullEvent
        // only while the camera is RUN; every outcome clears mPullUsecase and ends the request.
        String pwrCtrlStr;
        if (DEBUG) Log.v("ImageLinkThread", "setDisconnectStatus(Message)");

        if (msg.arg1 == 0) {
            pwrCtrlStr = String.valueOf(0);
        } else {
            pwrCtrlStr = String.valueOf(1);
        }
        
        // Disconnect & Pull対応Usecaseが開始された時
        if (cameraInfo.getStatus() != CameraStatusType.RUN) {
            if (DEBUG) Log.v("ImageLinkThread", "SET_DISCONNECT_STATUS dis connect");
            mPullUsecase = false;
            mRequestManager.requestEnd();
        } else {
            ImageLinkService.ResponseListener response = new ImageLinkService.ResponseListener() {
                @Override
                public int onResponse(int result, Object data) {

                    if (cameraInfo.getStatus() == CameraStatusType.RUN) {
                        if (DEBUG) Log.v("ImageLinkThread", "IML_REQ_SET_DISCONNECT_STATUS setDisconnectRsp");
                        pullEvent.setDisconnectRsp(mRequestManager.getCurrentRequest(), result);
                    }

                    mPullUsecase = false;
                    mRequestManager.requestEnd();

                    return 0;
                }
            };

            int retcode = request(36, pwrCtrlStr, response);
            if (retcode != 0) {
                if (DEBUG) Log.v("ImageLinkThread", "IML_REQ_SET_DISCONNECT_STATUS.retcode = " + retcode);
                // リクエストに失敗した場合、無条件でPull対応UseCaseが停止されたものとする
                mPullUsecase = false;
                mRequestManager.requestEnd();
            }
        }
    }

    /**
     * arg1 1 sends ObjectPull status 1, anything else status 2. The response marks the pull
     * usecase active even on failure and, while the camera is RUN, posts SET_UPDATE_NFC_DATA with
     * the same status, so the NFC data is written in both cases.
     */
    private void setUpdateNFCDataUsecase(Message msg) {

        if (DEBUG)
            Log.v("ImageLinkThread", "setUpdateNFCDataUsecase(Message)");

        if (1 == msg.arg1)
            mUsecaseStatus4NfcRW = 1;
        else
            mUsecaseStatus4NfcRW = 2;

        UsecaseInformation usecase = new UsecaseInformation("ObjectPull", 1L, 0L, mUsecaseStatus4NfcRW);

        ResponseListener mSetUpdateNFCDataUsecaseResponse = new ResponseListener() {
            @Override
            public int onResponse(int result, Object data) {
                if (DEBUG)
                    Log.v("ImageLinkThread", "IML_REQ_SET_USECASE_STATUS.onResponse() result = " + result);

                mPullUsecase = true;

                if (cameraInfo.getStatus() == CameraStatusType.RUN) {
                    Message nextMsg = Message.obtain();
                    nextMsg.what = ImageLinkUtil.SET_UPDATE_NFC_DATA;
                    nextMsg.arg1 = mUsecaseStatus4NfcRW;
                    mMainHandler.sendMessage(nextMsg);
                } else {
                    if (DEBUG)
                        Log.v("ImageLinkThread", "IML_REQ_SET_USECASE_STATUS dis connect");
                    mRequestManager.requestEnd();
                }

                return 0;
            }
        };

        // 26: IML_REQ_SET_USECASE_STATUS
        int retcode = request(26, usecase, mSetUpdateNFCDataUsecaseResponse);
        // エラー処理
        if (retcode != 0) {
            if (DEBUG)
                Log.v("ImageLinkThread", "IML_REQ_SET_USECASE_STATUS.retcode = " + retcode);
            mRequestManager.requestEnd();
        }
        return;
    }

    /**
     * Writes AAR and URI records through the UpdateNFCData extensional action (kind 16), as an
     * argument of two name/value pairs. Without CmnUtil.isEditNfc the AAR is this app's package
     * name and the URI a fixed string; with it both come from NfcConnectionManager.
     */
    private void setUpdateNFCData(Message msg) {

        String ResourceName = "UpdateNFCData";
        int resourceKind = 16;
        String aarString;
        String uriString;

        if (!CmnUtil.isEditNfc) {
            aarString = getPackageName();
            uriString = "canon-a01";
        } else {
            aarString = NfcConnectionManager.getInstance().get_nfcWriteAarData();
            uriString = NfcConnectionManager.getInstance().get_nfcWriteUriData();
        }

        ExtensionalActionNameValue[] actionNameValue = new ExtensionalActionNameValue[2];
        actionNameValue[0] = new ExtensionalActionNameValue("AARData", aarString, 0L, 0L);
        actionNameValue[1] = new ExtensionalActionNameValue("URIData", uriString, 0L, 0L);

        ExtensionalActionArgument actionArgument = new ExtensionalActionArgument(2, actionNameValue);
        ExtensionalActionIn extensionalActionIn = new ExtensionalActionIn(ResourceName, resourceKind, null, actionArgument);

        ResponseListener mSetUpdateNFCDataResponse = new ResponseListener() {

            @Override
            public int onResponse(int result, Object data) {
                if (DEBUG)
                    Log.v("ImageLinkThread", "SET_UPDATE_NFC_DATA:IML_REQ_EXT_ACTION.onResponse() result = " + result);

                // The result reaches pullEvent only when data is present and the usecase was set
                // with status 1; the request ends in every case.
                if (data != null) {
                    if (DEBUG)
                        Log.w("ImageLinkThread",
                                "SET_UPDATE_NFC_DATA:IML_REQ_EXT_ACTION.onResponse() data = " + data.toString());
                    if (1 == mUsecaseStatus4NfcRW) {
                        pullEvent.setNfcUpdateRsp(mRequestManager.getCurrentRequest(), result, data);
                    }
                }
                mRequestManager.requestEnd();
                return 0;
            }
        };

        // 255: IML_REQ_EXT_ACTION
        int retcode = request(255, extensionalActionIn, mSetUpdateNFCDataResponse);

        // エラー処理
        if (retcode != 0) {
            if (DEBUG)
                Log.v("ImageLinkThread", "SET_UPDATE_NFC_DATA:IML_REQ_EXT_ACTION.retcode = " + retcode);
            mRequestManager.requestEnd();
        }

        return;

    }

    /**
     * Sends cancel request 240 with no payload. Its response, whatever the result, sets the
     * single-pull flag, reports PullCancel for mObjectId, clears the transcode flag and ends the
     * request; a refused send reports the same error and ends at once.
     */
    private void setImlReqCancel() {

        if (DEBUG)
            Log.v("ImageLinkThread", "setImlReqCancel()");

        ResponseListener mExtensionalActionResponse = new ResponseListener() {
            @Override
            public int onResponse(int result, Object data) {

                if (DEBUG)
                    Log.v("ImageLinkThread", "IML_REQ_CANCEL result = " + result);

                // A failed cancel response is read as an ActionFailReason only for logging; the
                // cancel is reported either way.
                if (result != 0) {
                    ActionFailReason actionFailReason = (ActionFailReason) data;
                    if (DEBUG)
                        Log.v("ImageLinkThread", "ReqCancel-ActionStatus: " + actionFailReason.getActionStatus());
                    if (DEBUG)
                        Log.v("ImageLinkThread", "ReqCancel-Reason: " + actionFailReason.getReason());
                }

                // リクエストのキャンセル処理
                if (DEBUG)
                    Log.v("ImageLinkThread", "IML_REQ_CANCEL キャンセル処理");
                if (DEBUG)
                    Log.v("ImageLinkThread", "IML_REQ_CANCEL.mResizeFlg = " + mIsPreviewGetting);
                CmnUtil.setPullSingleFlag(true);
                ImageLinkStub.requestImageError(mRequestManager.getCurrentRequest(), mIsPreviewGetting,
                        "PullCancel", -1, mObjectId);
                mTransCodeFlag = false;
                mRequestManager.requestEnd();
                return 0;
            }
        };
        // リクエスト送信 (240: IML_REQ_CANCEL)
        int retcode = request(240, null, mExtensionalActionResponse);

        if (DEBUG)
            Log.v("ImageLinkThread", "IML_REQ_CANCEL.request retcode = " + retcode);
        // エラー処理
        if (retcode != 0) {
            CmnUtil.setPullSingleFlag(true);
            ImageLinkStub.requestImageError(mRequestManager.getCurrentRequest(), mIsPreviewGetting,
                    "PullCancel", -1, mObjectId);
            mRequestManager.requestEnd();
        }

        return;

    }

    /**
     * Posts a request message to MainHandler from any thread; returns Handler.sendMessage's
     * result, false when the looper is quitting.
     */
    public boolean sendRequestCommand(Message requestMessage) {
        if (DEBUG)
            Log.v("ImageLinkThread", "sendRequestCommand : " + requestMessage);
        return mMainHandler.sendMessage(requestMessage);
    }

    /**
     * Thin wrapper that logs nonzero return codes; callers treat nonzero as a refused send and
     * clean up themselves.
     */
    private int request(int cmd, Object data, ResponseListener rspListener) {
        int ret = mImageLinkService.request(cmd, data, rspListener);
        if (0 != ret) {
            if (DEBUG)
                Log.v("ImageLinkThread", "request : cmd(" + cmd + ") = " + ret);
        }
        return ret;
    }

    /**
     * arg1 1 sends RemoteCapture status 1 and marks rcEvent running; any other value sends status
     * 2 and clears it, both before the camera answers. Success reports setRcStart or setRcEnd; a
     * failure reports setRcModeNG with the ActionStatus, or Long.MIN_VALUE when data is not an
     * ActionFailReason; a refused send reports it with the return code.
     */
    private void setRemoteCaptureUsecase(Message msg) {
        if (DEBUG)
            Log.v("ImageLinkThread", "SET_REMOTE_CAPTURE_USECASE");

        if (DEBUG)
            Log.v("ImageLinkThread", "SET_REMOTE_CAPTURE_USECASE arg1 = " + msg.arg1);

        if (msg.arg1 == 1) {
            mUsecaseStatus4RC = 1;
            rcEvent.set__isRun(true);
        } else {
            mUsecaseStatus4RC = 2;
            rcEvent.set__isRun(false);
        }

        UsecaseInformation usecase = new UsecaseInformation("RemoteCapture", 1L, 0L, mUsecaseStatus4RC);

        ResponseListener mSetUsecaseStatusResponse4RC = new ResponseListener() {
            @Override
            public int onResponse(int result, Object data) {
                if (DEBUG)
                    Log.v("ImageLinkThread", "SET_REMOTE_CAPTURE_USECASE.onResponse() result = " + result);

                if (DEBUG)
                    Log.v("ImageLinkThread", "SET_REMOTE_CAPTURE_USECASE.onResponse() mUsecaseStatus4RC = " + mUsecaseStatus4RC);

                if ((result == 0) &&
                        (mUsecaseStatus4RC == 1)) {
                    rcEvent.setRcStart(mRequestManager.getCurrentRequest());
                } else if ((result == 0) &&
                        (mUsecaseStatus4RC == 2)) {
                    rcEvent.setRcEnd(mRequestManager.getCurrentRequest());
                } else {
                    long nErrReason = Long.MIN_VALUE;
                    if (DEBUG)
                        Log.v("ImageLinkThread", "SET_REMOTE_CAPTURE_USECASE.onResponse() result = " + result);

                    // 成功以外の場合
                    if (data instanceof ActionFailReason) {
                        ActionFailReason actionFailReason = (ActionFailReason) data;
                        nErrReason = actionFailReason.getActionStatus();
                        if (DEBUG)
                            Log.e("ImageLinkThread", "ActionStatus: " + nErrReason);
                        if (DEBUG)
                            Log.e("ImageLinkThread", "Reason: " + actionFailReason.getReason());
                    }

                    // Errorイベントリクエスト
                    rcEvent.setRcModeNG(mRequestManager.getCurrentRequest(), nErrReason);
                }

                // リクエスト完了
                mRequestManager.requestEnd();

                return 0;
            }
        };

        // 26: IML_REQ_SET_USECASE_STATUS
        int retcode = request(26, usecase, mSetUsecaseStatusResponse4RC);

        if (DEBUG)
            Log.v("ImageLinkThread", "IML_REQ_SET_USECASE_STATUS mUsecaseStatus4RC = " + mUsecaseStatus4RC);
        // エラー処理
        if (retcode != 0) {
            if (DEBUG)
                Log.v("ImageLinkThread", "IML_REQ_SET_USECASE_STATUS.retcode = " + retcode);

            rcEvent.setRcModeNG(mRequestManager.getCurrentRequest(), retcode);
            mRequestManager.requestEnd();
        }
    }

    /**
     * Dispatches request messages by msg.what on the looper of the thread that constructed the
     * service. Most cases send one ImageLinkService request whose listener posts the next step or
     * ends the request; cases without a break run into the next case's code.
     */
    private class MainHandler extends Handler {

        private static final String TAG = "ImageLinkThread";

        // 各種メッセージに対する処理
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // arg1 1 requests ObjectPull status 1, any other value status 2. mUsecaseStatus is set
            // before the request and read again in the response.
            case ImageLinkUtil.SET_USECASE_STATUS: {
                String NAME_OBJECT_PULL = "ObjectPull";
                long USECASE_ID = 1;
                long REFERNCE_USECASE_ID = 0;

                if (DEBUG) {
                    Log.v(TAG, "SET_USECASE_STATUS");
                }
                if (DEBUG) {
                    Log.v(TAG, "SET_USECASE_STATUS arg1 = " + msg.arg1);
                }
                if (msg.arg1 == 1) {
                    mUsecaseStatus = 1;
                } else {
                    mUsecaseStatus = 2;
                }

                ImageLinkService.UsecaseInformation usecase = new ImageLinkService.UsecaseInformation(
                        NAME_OBJECT_PULL, USECASE_ID, REFERNCE_USECASE_ID, mUsecaseStatus);
                // ユースケースステータスを変更する
                int retcode;
                ImageLinkService.ResponseListener mSetUsecaseStatusResponse = new ImageLinkService.ResponseListener() {

                    @Override
                    public int onResponse(int result, Object data) {
                        if (DEBUG) {
                            Log.v(TAG, "SET_USECASE_STATUS" + ".onResponse() result = " + result);
                        }
                        if (DEBUG) {
                            Log.v(TAG, "SET_USECASE_STATUS" + ".onResponse() mUsecaseStatus = "
                                    + mUsecaseStatus);
                        }
                        // A successful start resets the ID walk counter and the resize flag, so
                        // the next walks start from index 1 and fetch the resize property again.
                        if ((result == 0) && (mUsecaseStatus == 1)) {
                            idTypeListCnt = 0;
                            if (DEBUG) {
                                Log.i(TAG, "idTypeListCnt = " + idTypeListCnt);
                            }
                            mGetReSizeProperty = false;
                            mPullUsecase = true;
                            pullEvent.setPullStart(mRequestManager.getCurrentRequest());
                        } else if (result == 0
                                && mUsecaseStatus == 2) {
                            mPullUsecase = false;
                            pullEvent.setPullEnd(mRequestManager.getCurrentRequest());
                        } else {
                            if (DEBUG) {
                                Log.v(TAG, "SET_USECASE_STATUS" + ".onResponse() result = "
                                        + result);
                            }
                            // A failed usecase change marks the pull usecase inactive and reports
                            // setPullModeNG.
                            mPullUsecase = false;
                            pullEvent.setPullModeNG(mRequestManager.getCurrentRequest());
                        }
                        mRequestManager.requestEnd();
                        return 0;
                    }
                };
                retcode = request(26, usecase,
                        mSetUsecaseStatusResponse);

                if (DEBUG) {
                    Log.v(TAG, "IML_REQ_SET_USECASE_STATUS" + " mUsecaseStatus = "
                            + mUsecaseStatus);
                }

                if (retcode != 0) {
                    if (DEBUG) {
                        Log.v(TAG, "IML_REQ_SET_USECASE_STATUS" + ".retcode = " + retcode);
                    }
                    pullEvent.setPullModeNG(mRequestManager.getCurrentRequest());
                    mPullUsecase = false;
                    mRequestManager.requestEnd();
                }
                break;
            }
            // Closes an ID walk: resets the walk counter and default resize, asks for the resize
            // property with request 17, and whatever the answer, marks it read, sends
            // setIdtypeListEnd and ends the request.
            case ImageLinkUtil.GET_RESIZE_PROPERTY: {
                idTypeListCnt = 0;
                if (DEBUG) {
                    Log.i(TAG, "idTypeListCnt = " + idTypeListCnt);
                }
                // The default resize stays 0 until a valid response replaces it.
                cameraInfo.setResize(0);

                String resize = "1";

                ImageLinkService.ResponseListener mGetResizePropertyResponse = new ImageLinkService.ResponseListener() {

                    @Override
                    public int onResponse(int result, Object data) {
                        ImageLinkService.ResizeProperty stResizeProp;
                        if (result == 0) {
                            if (data instanceof ImageLinkService.ResizeProperty) {
                                stResizeProp = (ImageLinkService.ResizeProperty) data;
                                cameraInfo.setResize((int)stResizeProp.getDefResize());
                                if (DEBUG) {
                                    Log.v(TAG, "IML_REQ_GET_RESIZE_PROPERTY" + ".DefaultResize = "
                                            + stResizeProp.getDefResize());
                                }
                                cameraInfo.setResizeRange((int)stResizeProp.getResizeRange());
                                if (DEBUG) {
                                    Log.v(TAG, "IML_REQ_GET_RESIZE_PROPERTY" + ".ResizeRange = "
                                            + stResizeProp.getResizeRange());
                                }
                            } else {
                                Log.e(TAG, "Illegal Response");
                            }
                        } else {
                            if (data instanceof ImageLinkService.ActionFailReason) {
                                ImageLinkService.ActionFailReason actionFailReason = (ImageLinkService.ActionFailReason) data;
                                Log.e(TAG, "ActionStatus: " + actionFailReason.getActionStatus());
                                Log.e(TAG, "Reason: " + actionFailReason.getReason());
                            }
                        }
                        mGetReSizeProperty = true;
                        pullEvent.setIdtypeListEnd(mRequestManager.getCurrentRequest());
                        mRequestManager.requestEnd();
                        return 0;
                    }
                };

                int retcode = request(17, resize,
                        mGetResizePropertyResponse);
                if (DEBUG) {
                    Log.v(TAG, "IML_REQ_GET_RESIZE_PROPERTY" + ".request");
                }
                if (retcode != 0) {
                    if (DEBUG) {
                        Log.v(TAG, "IML_REQ_GET_RESIZE_PROPERTY" + ".retcode = " + retcode);
                    }
                    mRequestManager.requestEnd();
                }
                break;
            }
            case ImageLinkUtil.GET_OBJID_LIST: {
                if (DEBUG) {
                    Log.v(TAG, "IML_REQ_GET_OBJ_ID_LIST");
                }
                // Pages through all object IDs starting at idTypeListCnt + 1, asking for up to
                // Integer.MAX_VALUE entries per page.
                long Index = idTypeListCnt + 1;
                if (DEBUG) {
                    Log.i(TAG, "idTypeListCnt = " + idTypeListCnt);
                }
                long idTypeMax = Integer.MAX_VALUE;
                int filesystemtype = 255;
                ImageLinkService.RequestObjectID reqobjid = new ImageLinkService.RequestObjectID(Index, idTypeMax, filesystemtype);

                ImageLinkService.ResponseListener mGetObjIDListResponse = new ImageLinkService.ResponseListener() {

                    @Override
                    public int onResponse(int result, Object data) {
                        int cnt = 0;
                        if (result == 0) {
                            mRetIDTypeList = (ImageLinkService.RetObjectIDList) data;
                            // Only the first page's total becomes pullImageCount and is reported.
                            if (idTypeListCnt == 0) {
                                if (DEBUG) {
                                    Log.v(TAG, "IML_REQ_GET_OBJ_ID_LIST" + ".pullImageCount = "
                                            + mRetIDTypeList.getTotalNumber());
                                }
                                mDataMag.pullImageCount = (int)mRetIDTypeList.getTotalNumber();
                                pullEvent.setImageCount(mRequestManager.getCurrentRequest(),
                                        mDataMag.pullImageCount);
                            }
                            pullEvent.setIdtypeList(mRequestManager.getCurrentRequest(),
                                    mRetIDTypeList.getObjectIDTypeList(), idTypeListCnt);
                            // IDs still missing after this page: with 250 in total, a first page
                            // of 100 leaves 150 and the next request starts at 101; a page that
                            // brings the sum to 250 leaves 0 and moves on to the resize property.
                            cnt = mDataMag.pullImageCount - idTypeListCnt
                                    - mRetIDTypeList.getObjectIDTypeList().size();

                            if (cnt != 0) {
                                idTypeListCnt += mRetIDTypeList.getObjectIDTypeList().size();
                                if (DEBUG) {
                                    Log.i(TAG, "idTypeListCnt = " + idTypeListCnt);
                                }
                                mMainHandler.sendEmptyMessage(ImageLinkUtil.GET_OBJID_LIST);
                            } else {
                                // プロパティ取得処理へ
                                mMainHandler.sendEmptyMessage(ImageLinkUtil.GET_RESIZE_PROPERTY);
                            }
                        } else {
                            if (DEBUG) {
                                Log.d(TAG, "IML_REQ_GET_OBJ_ID_LIST" + ".onResponse result = "
                                        + result);
                            }
                            // A failed page reports the count received so far and an empty list,
                            // then still closes through the resize property.
                            pullEvent.setImageCount(mRequestManager.getCurrentRequest(),
                                    idTypeListCnt);
                            List<ImageLinkService.ObjectIDType> objectIDTypeList = new ArrayList<ImageLinkService.ObjectIDType>();
                            pullEvent.setIdtypeList(mRequestManager.getCurrentRequest(),
                                    objectIDTypeList, idTypeListCnt);
                            mMainHandler.sendEmptyMessage(ImageLinkUtil.GET_RESIZE_PROPERTY);
                        }
                        return 0;
                    }
                };

                int retcode = request(19, reqobjid,
                        mGetObjIDListResponse);
                if (retcode != 0) {
                    mRequestManager.requestEnd();
                }
                if (DEBUG) {
                    Log.v(TAG, "IML_REQ_GET_OBJ_ID_LIST" + ".request");
                }
                break;
            }
            case ImageLinkUtil.GET_OBJ_PARSING_EXIFHEADER_LIST:
            case ImageLinkUtil.GET_THUMBNAIL_DATA_LIST_FIRST:
            case ImageLinkUtil.GET_THUMDATA:
                dataRequestMessageProc(msg);
                break;
            // No break: GET_OBJDATA_START only adds logging and then runs the GET_OBJ_PROPERTY
            // case.
            case ImageLinkUtil.GET_OBJDATA_START:
                if (DEBUG) {
                    Log.v(TAG, "GET_OBJDATA_START");
                }
                if (DEBUG) {
                    Log.v(TAG, "GET_OBJDATA_START arg1 = " + msg.arg1);
                }
                if (DEBUG) {
                    Log.v(TAG, "GET_OBJDATA_START arg2 = " + msg.arg2);
                }
            case ImageLinkUtil.GET_OBJ_PROPERTY:
                if (DEBUG) {
                    Log.v(TAG, "GET_OBJ_PROPERTY");
                }
                getObjProperty(msg);
                break;
            case ImageLinkUtil.GET_MOVIE_EXT_PROPERTY: {
                if (DEBUG) {
                    Log.v(TAG, "GET_MOVIE_EXT_PROPERTY");
                }
                getMovieExtProperty(msg);
            }
                break;
            case ImageLinkUtil.GET_OBJDATA: {
                if (DEBUG) {
                    Log.v(TAG, "GET_OBJDATA");
                }
                getObjData(msg);
            }
                break;
            // Sends ConnectionStatus (kind 1) with Status set to "1"; the response is not examined
            // and only ends the request.
            case ImageLinkUtil.GET_CONNECTION_STATUS: {
                String resc = "ConnectionStatus";
                int res = 1;
                ImageLinkService.ExtensionalActionNameValue name[] = {
                        new ImageLinkService.ExtensionalActionNameValue("Status", "1", 0, 0)
                };
                ImageLinkService.ExtensionalActionReferenceArgument actionReferenceArgument = new ImageLinkService.ExtensionalActionReferenceArgument(
                        name.length, name);
                ImageLinkService.ExtensionalActionIn extensionalActionIn = new ImageLinkService.ExtensionalActionIn(resc, res,
                        actionReferenceArgument, null);
                ImageLinkService.ResponseListener mExtensionalActionResponse = new ImageLinkService.ResponseListener() {

                    @Override
                    public int onResponse(int result, Object data) {
                        mRequestManager.requestEnd();
                        return 0;
                    }
                };

                int ret = request(255,
                        extensionalActionIn, mExtensionalActionResponse);
                if (ret != 0) {
                    mRequestManager.requestEnd();
                }

            }
                break;
            case ImageLinkUtil.GET_THUMBNAIL_PROPERTY:
                if (DEBUG) {
                    Log.v(TAG, "GET_THUMBNAIL_PROPERTY");
                }
                getThubnailProperty(msg);
                break;
            // Resets the walk counter and falls through into GET_GROUPED_OBJID_LIST to request the
            // first page.
            case ImageLinkUtil.GET_GROUPED_OBJID_LIST_START:
                if (DEBUG) {
                    Log.v(TAG, "GET_GROUPED_OBJID_LIST_START");
                }
                if (idTypeListCnt != 0) {
                    if (DEBUG) {
                        Log.v(TAG, "GET_GROUPED_OBJID_LIST_START idTypeListCnt is not ZERO:"
                                + idTypeListCnt);
                    }
                }
                idTypeListCnt = 0;
                if (DEBUG) {
                    Log.i(TAG, "idTypeListCnt = " + idTypeListCnt);
                }
                // 続けてグループ化オブジェクトIDリストを取得する
            case ImageLinkUtil.GET_GROUPED_OBJID_LIST: {
                if (DEBUG) {
                    Log.v(TAG, "IML_REQ_GET_GRP_OBJ_ID_LIST");
                }

                // Group Type
                int grptype = 0;

                // Grouped Object ID
                int grpid = 0;

                // arg1 is the action and arg2 the group id. GET_ALL_IMAGE asks with group type 1,
                // group 0 and filter 0; any other action with group type 0, group arg2 and filter
                // 1.
                groupedObjIdAction = msg.arg1;
                groupedObjId = msg.arg2;

                int index = idTypeListCnt + 1;
                int idTypeMax = Integer.MAX_VALUE;
                int filesystemtype = 255;
                int grpfilter = 1;
                if (groupedObjIdAction == DataType.GET_ALL_IMAGE) {
                    grptype = 1;
                    grpid = 0;
                    grpfilter = 0;
                } else {
                    grpid = msg.arg2;
                }

                if (DEBUG) {
                    Log.i(TAG, "RequestGroupedObjIDList index = " + index);
                }

                ImageLinkService.RequestGroupedObjIDList param = new ImageLinkService.RequestGroupedObjIDList(index, idTypeMax,
                        filesystemtype, grptype, grpfilter, grpid);

                ImageLinkService.ResponseListener mGetGrpObjIDListResponse = new ImageLinkService.ResponseListener() {

                    @Override
                    public int onResponse(int result, Object data) {
                        int cnt = 0;
                        if (DEBUG) {
                            Log.v(TAG, "IML_REQ_GET_GRP_OBJ_ID_LIST" + ".onResponse result = " + result);
                        }

                        // A cancel seen at response time ends the walk without reporting this
                        // page.
                        if (mRequestManager.isCanceling()) {
                            if (DEBUG) {
                                Log.d(TAG, "IML_REQ_GET_GRP_OBJ_ID_LIST" + ".onResponse"
                                        + " isCanceling = " + mRequestManager.isCanceling());
                            }

                            mRequestManager.requestEnd();
                            return 0;
                        }

                        if (result == 0) {
                            mRetGroupedIDTypeList = (ImageLinkService.RetGroupedObjIDList) data;

                            // Only the first page sets the total: pullImageCount for all images,
                            // pullGroupedImageCount for one group, each with its own count event.
                            if (idTypeListCnt == 0) {
                                if (DEBUG) {
                                    Log.v(TAG, "IML_REQ_GET_GRP_OBJ_ID_LIST" + ".pullImageCount = "
                                            + mRetGroupedIDTypeList.getTotalNumber());
                                }
                                if (groupedObjIdAction == DataType.GET_ALL_IMAGE) {
                                    mDataMag.pullImageCount = (int)mRetGroupedIDTypeList.getTotalNumber();
                                    pullEvent.setImageCount(mRequestManager.getCurrentRequest(),
                                            mDataMag.pullImageCount);
                                } else {
                                    pullGroupedImageCount = (int)mRetGroupedIDTypeList.getTotalNumber();
                                    pullEvent.setGroupedImageCount(
                                            mRequestManager.getCurrentRequest(),
                                            pullGroupedImageCount);
                                }

                            }

                            // Remaining IDs use the total that matches the action, computed as in
                            // GET_OBJID_LIST.
                            if (groupedObjIdAction == DataType.GET_ALL_IMAGE) {
                                cnt = mDataMag.pullImageCount - idTypeListCnt
                                        - mRetGroupedIDTypeList.getGrpObjectIDTypeList().size();
                                if (DEBUG) {
                                    Log.d(TAG, "IML_REQ_GET_GRP_OBJ_ID_LIST" + ".onResponse"
                                            + " DataType.GET_ALL_IMAGE : " + "getCnt:" + cnt
                                            + ", mDataMag.pullImageCount:"
                                            + mDataMag.pullImageCount
                                            + ", idTypeListCnt:" + idTypeListCnt
                                            + ", mRetGroupedIDTypeList.getGrpObjectIDTypeList().size():"
                                            + mRetGroupedIDTypeList.getGrpObjectIDTypeList().size());
                                }
                            } else {
                                cnt = pullGroupedImageCount - idTypeListCnt
                                        - mRetGroupedIDTypeList.getGrpObjectIDTypeList().size();
                                if (DEBUG) {
                                    Log.d(TAG, "IML_REQ_GET_GRP_OBJ_ID_LIST" + ".onResponse"
                                            + " : " + "getCnt:" + cnt
                                            + ", pullGroupedImageCount:"
                                            + pullGroupedImageCount
                                            + ", idTypeListCnt:" + idTypeListCnt
                                            + ", mRetGroupedIDTypeList.getGrpObjectIDTypeList().size():"
                                            + mRetGroupedIDTypeList.getGrpObjectIDTypeList().size());
                                }
                            }
                            pullEvent.setGroupedIdtypeList(mRequestManager.getCurrentRequest(),
                                    mRetGroupedIDTypeList.getGrpObjectIDTypeList(), idTypeListCnt);
                            if (cnt != 0) {
                                idTypeListCnt += mRetGroupedIDTypeList.getGrpObjectIDTypeList()
                                        .size();
                                if (DEBUG) {
                                    Log.i(TAG, "idTypeListCnt = " + idTypeListCnt);
                                }
                                // The follow-up repeats the stored action and group id so the next
                                // page belongs to the same walk.
                                Message msg = Message.obtain();
                                msg.what = ImageLinkUtil.GET_GROUPED_OBJID_LIST;
                                msg.arg1 = groupedObjIdAction;
                                msg.arg2 = groupedObjId;
                                mMainHandler.sendMessage(msg);
                            } else {
                                if (DEBUG) {
                                    Log.v(TAG, "IML_REQ_GET_GRP_OBJ_ID_LIST" + ".onResponse"
                                            + " mReSizeProperty = " + mGetReSizeProperty);
                                }
                                // The walk ends through GET_RESIZE_PROPERTY when the property is
                                // not yet known, and that step sends the end event itself;
                                // otherwise the end event is sent here.
                                if (!mGetReSizeProperty) {
                                    mMainHandler.sendEmptyMessage(ImageLinkUtil.GET_RESIZE_PROPERTY);
                                } else {
                                    pullEvent.setIdtypeListEnd(mRequestManager.getCurrentRequest());
                                    mRequestManager.requestEnd();
                                }
                            }
                        } else {
                            if (DEBUG) {
                                Log.d(TAG, "IML_REQ_GET_GRP_OBJ_ID_LIST" + ".onResponse result = "
                                        + result);
                            }
                            // A failed page reports the totals already known and an empty list,
                            // then ends the same way as a completed walk.
                            if (groupedObjIdAction == DataType.GET_ALL_IMAGE) {
                                pullEvent.setImageCount(mRequestManager.getCurrentRequest(),
                                        mDataMag.pullImageCount);
                            } else {
                                pullEvent.setGroupedImageCount(mRequestManager.getCurrentRequest(),
                                        pullGroupedImageCount);
                            }
                            List<ImageLinkService.GroupObjectIDType> objectIDTypeList = new ArrayList<ImageLinkService.GroupObjectIDType>();
                            pullEvent.setGroupedIdtypeList(mRequestManager.getCurrentRequest(),
                                    objectIDTypeList, idTypeListCnt);

                            if (!mGetReSizeProperty) {
                                mMainHandler.sendEmptyMessage(ImageLinkUtil.GET_RESIZE_PROPERTY);
                            } else {
                                pullEvent.setIdtypeListEnd(mRequestManager.getCurrentRequest());
                                mRequestManager.requestEnd();
                            }
                        }
                        return 0;
                    }
                };

                int retcode = request(37, param, mGetGrpObjIDListResponse);
                if (DEBUG) {
                    Log.v(TAG, "IML_REQ_GET_GRP_OBJ_ID_LIST" + ".request");
                }

                if (retcode != 0) {
                    if (DEBUG) {
                        Log.v(TAG, "IML_REQ_GET_GRP_OBJ_ID_LIST" + ".retcode = " + retcode);
                    }
                    mRequestManager.requestEnd();
                }

                break;
            }
            case ImageLinkUtil.GET_THUMBNAIL_DATA_OBJ_PROPERTY:
                if (DEBUG) {
                    Log.v(TAG, "GET_THUMBNAIL_DATA_OBJ_PROPERTY");
                }
                getThubnailDataObjProperty(msg);
                break;
            // Asks for a single ID from index 1 only to learn the total count; a failure reports
            // 0.
            case ImageLinkUtil.GET_OBJID_LIST_TOP: {
                if (DEBUG) {
                    Log.v(TAG, "IML_REQ_GET_OBJ_ID_LIST"
                            + " (Request Count Only For Multi)");
                }
                long Index = 1;
                long idTypeMax = 1;
                int filesystemtype = 255;
                ImageLinkService.RequestObjectID reqobjid = new ImageLinkService.RequestObjectID(Index, idTypeMax, filesystemtype);

                ImageLinkService.ResponseListener mGetObjIDListResponse = new ImageLinkService.ResponseListener() {

                    @Override
                    public int onResponse(int result, Object data) {
                        if (result == 0) {
                            ImageLinkService.RetObjectIDList retIDTypeList = (ImageLinkService.RetObjectIDList) data;
                            if (DEBUG) {
                                Log.v(TAG, "(For Multi)"
                                        + "IML_REQ_GET_OBJ_ID_LIST" + ".pullImageCount = "
                                        + retIDTypeList.getTotalNumber());
                            }
                            pullEvent.setImageCount(mRequestManager.getCurrentRequest(),
                                    (int)retIDTypeList.getTotalNumber());
                        } else {
                            if (DEBUG) {
                                Log.d(TAG, "(For Multi)"
                                        + "IML_REQ_GET_OBJ_ID_LIST" + ".onResponse result = "
                                        + result);
                            }
                            pullEvent.setImageCount(mRequestManager.getCurrentRequest(), 0);
                        }
                        mRequestManager.requestEnd();
                        return 0;
                    }
                };

                int ret = request(19, reqobjid,
                        mGetObjIDListResponse);
                if(ret != 0) {
                    mRequestManager.requestEnd();
                }
                if (DEBUG) {
                    Log.v(TAG, "IML_REQ_GET_OBJ_ID_LIST" + ".request"
                            + " (Request Count Only For Multi)");
                }
                break;
            }
            case ImageLinkUtil.SET_UPDATE_NFC_DATA:
                if (DEBUG) {
                    Log.v(TAG, "SET_UPDATE_NFC_DATA mPullUsecase = " + mPullUsecase);
                }
                setUpdateNFCData(msg);
                break;
            case ImageLinkUtil.SET_UPDATE_NFC_DATA_USECASE:
                if (DEBUG) {
                    Log.v(TAG, "SET_UPDATE_NFC_DATA_USECASE");
                }
                if (DEBUG) {
                    Log.v(TAG, "SET_UPDATE_NFC_DATA_USECASE arg1 = " + msg.arg1);
                }
                setUpdateNFCDataUsecase(msg);
                break;
            // Starts a GPS set run: this case, then GPS_RESIZE_SIZE_INFO, GPS_OBJID_LIST_TOP,
            // GET_GPS_TIME, GET_GPS_CAPTURE_TIME_LIST for the head log file,
            // GET_GPS_LIST_RECV_CAPABILITY and GPS_NMEA_LIST_SEND rounds, then the next log file.
            // A camera not in RUN ends the run at once with -1.
            case ImageLinkUtil.SET_USECASE_STATUS_FOR_GPS_SET: {
                if (DEBUG) {
                    Log.v(TAG, "SET_USECASE_STATUS_FOR_GPS_SET CameraStatus = "
                            + cameraInfo.getStatus());
                }

                if (cameraInfo.getStatus() != CameraStatusType.RUN) {
                    if (DEBUG) {
                        Log.v(TAG, "SET_USECASE_STATUS_FOR_GPS_SET CameraStatus Not Run");
                    }

                    gpsSendResultMessage("GpsInfoComplete", -1);
                    mRequestManager.requestEnd();
                    break;
                }

                if (DEBUG) {
                    Log.v(TAG, "SET_USECASE_STATUS_FOR_GPS_SET");
                }
                if (DEBUG) {
                    Log.v(TAG, "SET_USECASE_STATUS_FOR_GPS_SET arg1 = " + msg.arg1);
                }

                // Run state is reset: a new analyzer, no data list, send status off, file total
                // from ImageLinkUtil's log list and zero counters.
                mLogFileAnalizer = new GpsLogFileAnalizer();
                mGpsInfoDataList = null;
                CmnUtil.setGpsListSendStatus(false);

                int error = 0;
                mTotalTargetFiles = ImageLinkUtil.getGpsLogFilePathList().size();
                mTotalTargetObects = 0;
                mTotalFailedCount = 0;

                // mUsecaseStatusの値が変わらないためユースケースの変更は不要
                if (mUsecaseStatus == 1) {
                    // With ObjectPull already started, the usecase request is skipped.
                    mMainHandler.sendEmptyMessage(ImageLinkUtil.GPS_RESIZE_SIZE_INFO);
                    break;
                }

                if (DEBUG) {
                    Log.v(TAG, "SET_USECASE_STATUS_FOR_GPS_SET");
                }

                if (msg.arg1 == 1) {
                    mUsecaseStatus = 1;

                    String NAME_OBJECT_PULL = "ObjectPull";
                    long USECASE_ID = 1;
                    long REFERNCE_USECASE_ID = 0;
                    ImageLinkService.UsecaseInformation usecase = new ImageLinkService.UsecaseInformation(NAME_OBJECT_PULL,
                            USECASE_ID,
                            REFERNCE_USECASE_ID,
                            mUsecaseStatus);
                    // ユースケースステータスを更新する
                    ImageLinkService.ResponseListener mSetUsecaseStatusResponse = new ImageLinkService.ResponseListener() {

                        @Override
                        public int onResponse(int result, Object data) {
                            if (DEBUG) {
                                Log.v(TAG, "SET_USECASE_STATUS_FOR_GPS_SET" + ".onResponse() result = "
                                        + result);
                            }
                            if (DEBUG) {
                                Log.v(TAG,
                                        "SET_USECASE_STATUS_FOR_GPS_SET" + ".onResponse() mUsecaseStatus = "
                                                + mUsecaseStatus);
                            }
                            // A successful start resets the walk counter and resize flag as
                            // SET_USECASE_STATUS does and continues the run; a failure reports the
                            // size of GpsLogFileAnalizer's log list as the error value.
                            if ((result == 0)
                                    && (mUsecaseStatus == 1)) {
                                idTypeListCnt = 0;
                                mGetReSizeProperty = false;
                                mPullUsecase = true;
                                mMainHandler.sendEmptyMessage(ImageLinkUtil.GPS_RESIZE_SIZE_INFO);
                            } else {
                                if (DEBUG) {
                                    Log.v(TAG,
                                            "SET_USECASE_STATUS_FOR_GPS_SET" + " result = " + result);
                                }
                                String status = "GpsInfoComplete";
                                int errCount = GpsLogFileAnalizer.getLogFilePathList().size();
                                gpsSendResultMessage(status, errCount);
                                mRequestManager.requestEnd();
                            }
                            return 0;
                        }
                    };

                    int retcode = request(26,
                            usecase,
                            mSetUsecaseStatusResponse);

                    if (DEBUG) {
                        Log.v(TAG, "SET_USECASE_STATUS_FOR_GPS_SET"
                                + " mUsecaseStatus = " + mUsecaseStatus);
                    }

                    if (retcode != 0) {
                        if (DEBUG) {
                            Log.v(TAG, "SET_USECASE_STATUS_FOR_GPS_SET" + " retcode = "
                                    + retcode);
                        }
                        error = GpsLogFileAnalizer.getLogFilePathList().size();
                        gpsSendResultMessage("GpsInfoComplete", error);
                        mRequestManager.requestEnd();
                    }
                } else {
                    // arg1 other than 1 only records status 2 locally and ends without contacting
                    // the camera.
                    mUsecaseStatus = 2;
                    mRequestManager.requestEnd();
                }
                break;
            }
            // Reads the camera time with request 30 so the analyzer can store the offset between
            // camera time and log times.
            case ImageLinkUtil.GET_GPS_TIME: {
                if (DEBUG) {
                    Log.v(TAG, "GET_GPS_TIME CameraStatus = " + cameraInfo.getStatus());
                }

                if (cameraInfo.getStatus() != CameraStatusType.RUN) {
                    if (DEBUG) {
                        Log.v(TAG, "GET_GPS_TIME CameraStatus Not Run");
                    }

                    gpsSendResultMessage("GpsInfoComplete", -1);
                    mRequestManager.requestEnd();
                    break;
                }

                // A cancel here stops the pull usecase, whose response ends the request, so no
                // requestEnd follows.
                if (mRequestManager.isCanceling()) {
                    if (DEBUG) {
                        Log.v(TAG, "GPS_TIME Cancel!!");
                    }
                    gpsSendResultMessageWithPullStop("GpsInfoComplete", -1);
                    break;
                }

                ImageLinkService.ResponseListener mGetGPSTimeResponse = new ImageLinkService.ResponseListener() {

                    @Override
                    public int onResponse(int result, final Object data) {
                        if (result == 0) {
                            if (DEBUG) {
                                Log.v(TAG, "GET_GPS_TIME" + " Value: " + (String) data);
                            }

                            if (mRequestManager.isCanceling()) {
                                if (DEBUG) {
                                    Log.v(TAG, "GPS_TIME Cancel!!");
                                }
                                gpsSendResultMessageWithPullStop("GpsInfoComplete", -1);
                                return -1;
                            }

                            // A time the analyzer cannot use ends the run with GpsInfoError and
                            // value 23, stopping the pull usecase.
                            if (!mLogFileAnalizer.saveCameraDiffTime((String) data)) {
                                if (DEBUG) {
                                    Log.v(TAG, "GET_GPS_TIME カメラ時間算出例外エラー: "
                                            + (String) data);
                                }

                                gpsSendResultMessageWithPullStop("GpsInfoError",
                                        23);
                                return -1;
                            } else {
                                mMainHandler.sendEmptyMessage(ImageLinkUtil.GET_GPS_CAPTURE_TIME_LIST);
                            }
                        } else {
                            // gpsErrorProcess returns true for GET_GPS_TIME in every case, having
                            // posted the pull stop, so this requestEnd is not reached.
                            int error = GpsLogFileAnalizer.getLogFilePathList().size();
                            if (!gpsErrorProcess(data, "GET_GPS_TIME",
                                    ImageLinkUtil.GET_GPS_TIME, error)) {
                                mRequestManager.requestEnd();
                            }
                        }
                        return 0;
                    }
                };

                int retcode = request(30, null,
                        mGetGPSTimeResponse);
                if (DEBUG) {
                    Log.v(TAG, "GET_GPS_TIME" + ".request");
                }
                if (retcode != 0) {
                    if (DEBUG) {
                        Log.v(TAG, "IML_REQ_GET_GPS_TIME" + " retcode = " + retcode);
                    }
                    int error = GpsLogFileAnalizer.getLogFilePathList().size();
                    gpsSendResultMessage("GpsInfoComplete", error);
                    mRequestManager.requestEnd();
                }
                break;
            }
            // Collects the object IDs and capture times the camera reports between the head log
            // file's start and end times, page by page, then hands the file to the analyzer.
            case ImageLinkUtil.GET_GPS_CAPTURE_TIME_LIST: {
                if (DEBUG) {
                    Log.v(TAG, "GPS_CAPTURE_TIME_LIST");
                }

                if (cameraInfo.getStatus() != CameraStatusType.RUN) {
                    if (DEBUG) {
                        Log.v(TAG, "GET_GPS_CAPTURE_TIME_LIST CameraStatus Not Run");
                    }

                    if (mTotalTargetObects == 0) {
                        // GPS処理件数0
                        gpsSendResultMessage("GpsInfoComplete", -1);
                    } else {
                        // GPS処理失敗件数
                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                    }
                    mRequestManager.requestEnd();
                    break;
                }

                if (mRequestManager.isCanceling()) {
                    if (DEBUG) {
                        Log.v(TAG, "GPS_CAPTURE_TIME_LIST Cancel!!");
                    }

                    if (mTotalTargetObects == 0) {
                        // GPS処理件数0
                        gpsSendResultMessage("GpsInfoComplete", -1);
                    } else {
                        // GPS処理失敗件数
                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                    }
                    mRequestManager.requestEnd();
                    break;
                }

                // The head of ImageLinkUtil's log list is the file in progress; a null or empty
                // list ends the run with the usual completion value.
                ArrayList<File> logFileList = ImageLinkUtil.getGpsLogFilePathList();
                if ((logFileList == null) || (logFileList.size() == 0)) {
                    if (mTotalTargetObects == 0) {
                        // GPS処理件数0
                        gpsSendResultMessage("GpsInfoComplete", -1);
                    } else {
                        // GPS処理失敗件数
                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                    }
                    mRequestManager.requestEnd();
                    break;
                }

                // A file the analyzer cannot load is skipped through gpsCheckListSize.
                if (!mLogFileAnalizer
                        .setLogFile(logFileList.get(0))) {
                    if (!gpsCheckListSize(logFileList)) {
                        mRequestManager.requestEnd();
                    }
                    break;
                }

                // Times are switched to UTC before formatting; Time.month counts from 0, hence the
                // + 1 below.
                Time tStartTime = new Time();
                tStartTime.set(mLogFileAnalizer.getStartTime());
                tStartTime.switchTimezone("UTC");

                Time tEndTime = new Time();
                tEndTime.set(mLogFileAnalizer.getEndTime());
                tEndTime.switchTimezone("UTC");

                String startParam = String.format("%04d-%02d-%02d@%02d:%02d:%02d+00:00",
                        tStartTime.year, tStartTime.month + 1, tStartTime.monthDay,
                        tStartTime.hour, tStartTime.minute, tStartTime.second);
                // Swapping '@' for 'T' gives the form yyyy-MM-ddTHH:mm:ss+00:00.
                startParam = startParam.replace("@", "T");

                String endParam = String.format("%04d-%02d-%02d@%02d:%02d:%02d+00:00",
                        tEndTime.year, tEndTime.month + 1, tEndTime.monthDay,
                        tEndTime.hour, tEndTime.minute, tEndTime.second);
                endParam = endParam.replace("@", "T");

                GpsLogFileAnalizer.GpsInfomationData gpsInfoData;
                String startIndex = "1";
                // No data list yet: a fresh list for this file starts from index 1 and records the
                // file's path.
                if (mGpsInfoDataList == null) {
                    mLogFileAnalizer.setGpsInfoDataList(null);
                    mGpsInfoDataList = mLogFileAnalizer.getGpsInfoDataList();
                    mGpsInfoDataList.setLogFilePath(logFileList.get(0).getAbsolutePath());
                } else {
                    gpsInfoData = mLogFileAnalizer.getGpsInfoDataList();

                    // Continuing the same file: the next index is one past the IDs collected, so
                    // 12 of 30 collected gives "13". A different path, a complete list or an
                    // overfull list moves on to the next file.
                    if (gpsInfoData.getObjectIDList().size() < gpsInfoData.getTotalNumber()) {
                        if (gpsInfoData.getLogFilePath().equals(logFileList.get(0).getAbsolutePath())) {
                            startIndex = String.format("%d",
                                    gpsInfoData.getObjectIDList().size() + 1);
                        } else {
                            if (DEBUG) {
                                Log.e(TAG, "GPSCaptureTimeList" + " Target Log File lost! ");
                            }

                            gpsCheckListSize(logFileList);
                            break;
                        }
                    } else if (gpsInfoData.getObjectIDList().size() == gpsInfoData.getTotalNumber()) {
                        gpsCheckListSize(logFileList);
                        break;
                    } else {
                        if (DEBUG) {
                            Log.e(TAG, "GPSCaptureTimeList" + " Target Log File item over! ");
                        }

                        gpsCheckListSize(logFileList);
                        break;
                    }
                }

                int startIdx = Integer.valueOf(startIndex);
                // The maximum count sent is 0 in every request.
                int maxnum = 0;

                if (DEBUG) {
                    Log.d(TAG, "GPSCaptureTimeList" + " startParam = " + startParam);
                }
                if (DEBUG) {
                    Log.d(TAG, "GPSCaptureTimeList" + " endParam = " + endParam);
                }
                if (DEBUG) {
                    Log.d(TAG, "GPSCaptureTimeList" + " startIdx = " + startIdx);
                }
                if (DEBUG) {
                    Log.d(TAG, "GPSCaptureTimeList" + " maxnum = " + maxnum);
                }

                ImageLinkService.RequestTimeList param = new ImageLinkService.RequestTimeList(startParam, endParam, startIdx,
                        maxnum);
                ImageLinkService.ResponseListener mGetGPSCaptureTimeListResponse = new ImageLinkService.ResponseListener() {

                    @Override
                    public int onResponse(int result, Object data) {
                        GpsLogFileAnalizer.GpsInfomationData gpsInfoData;

                        // A cancel at response time completes the run with -1 or the failure
                        // count.
                        if (mRequestManager.isCanceling()) {
                            if (DEBUG) {
                                Log.v(TAG, "GPS_CAPTURE_TIME_LIST Cancel!!");
                            }

                            if (mTotalTargetObects == 0) {
                                // GPS処理件数0
                                gpsSendResultMessage("GpsInfoComplete", -1);
                            } else {
                                // GPS処理失敗件数
                                gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                            }
                            mRequestManager.requestEnd();
                            return 0;
                        }

                        ImageLinkService.CaptureTimeList stCapTimeList;
                        int totalNum = -1;
                        int listCount = -1;
                        boolean isMessageSentOnResponse = false;
                        if (result == 0) {
                            if (data instanceof ImageLinkService.CaptureTimeList) {
                                stCapTimeList = (ImageLinkService.CaptureTimeList) data;
                                totalNum = (int)stCapTimeList.getTotalNumber();
                                listCount = (int)stCapTimeList.getListNumber();

                                if (DEBUG) {
                                    Log.v(TAG, "GPSCaptureTimeList" + " TotalNumber = "
                                            + totalNum);
                                }
                                if (DEBUG) {
                                    Log.v(TAG, "GPSCaptureTimeList" + " ListNumber = "
                                            + listCount);
                                }

                                gpsInfoData = mLogFileAnalizer
                                        .getGpsInfoDataList();

                                // A null data list, a total of 0 or a page count of 0 each skip to
                                // the next file.
                                if (gpsInfoData == null) {
                                    if (DEBUG) {
                                        Log.e(TAG, "GPSCaptureTimeList" + " gpsInfoData Count check error! ");
                                    }

                                    if (!gpsCheckListSize(logFileList)) {
                                        mRequestManager.requestEnd();
                                    }
                                    return 0;
                                }

                                int oldObjCnt = gpsInfoData.getObjectIDList().size();
                                int oldTimeCnt = gpsInfoData.getCaptureTimeList().size();
                                
                                if (totalNum > 0) {
                                    gpsInfoData.setTotalNumber(totalNum);
                                } else {
                                    // TotalNumber is 0
                                    if (!gpsCheckListSize(logFileList)) {
                                        mRequestManager.requestEnd();
                                    }
                                    return 0;
                                }

                                if (listCount > 0) {
                                    gpsInfoData.setListCount(listCount);
                                } else {
                                    // ListCount is 0
                                    if (!gpsCheckListSize(logFileList)) {
                                        mRequestManager.requestEnd();
                                    }
                                    return 0;
                                }

                                List<ImageLinkService.CaptureTime> capTimeList = stCapTimeList.getCaptureTimeList();
                                // Appends this page's IDs and times; the check below requires both
                                // lists to have grown by exactly the page count.
                                for (int idx = 0; idx < listCount; idx++) {
                                    if (gpsInfoData != null) {
                                        gpsInfoData.getObjectIDList().add(
                                                String.valueOf(capTimeList.get(idx).getObjectId()));
                                        gpsInfoData.getCaptureTimeList().add(
                                                capTimeList.get(idx).getTime());
                                    }
                                }

                                if (gpsInfoData.getListCount() + oldObjCnt != gpsInfoData
                                        .getObjectIDList().size()
                                        || gpsInfoData.getListCount() + oldTimeCnt != gpsInfoData
                                        .getCaptureTimeList().size()) {
                                    if (DEBUG) {
                                        Log.e(TAG, "GPSCaptureTimeList"
                                                + " List Count check error! ");
                                    }
                                    if (!gpsCheckListSize(logFileList)) {
                                        mRequestManager.requestEnd();
                                    }
                                    return 0;
                                }

                                // gpsInfoDataに溜まった値をチェック
                                if (gpsInfoData.getTotalNumber() == gpsInfoData.getObjectIDList()
                                        .size()) {
                                    // When every ID of the file is in, the head file is removed
                                    // before analysis. If analysis finds targets, their count is
                                    // added to mTotalTargetObects and the capability step follows;
                                    // otherwise file progress advances and the next file is read.
                                    if (logFileList.size() == 0) {
                                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                                        mRequestManager.requestEnd();
                                        return 0;
                                    }

                                    logFileList.remove(0);

                                    if ((logFileList.size() == 0)
                                            && (gpsInfoData.getTotalNumber() == 0)) {
                                        // 処理ログファイルとGPSリストがないので終了処理が必要
                                        if (mTotalTargetObects == 0) {
                                            // GPSログが一つもなかった場合
                                            gpsSendResultMessage("GpsInfoComplete", -1);
                                        } else {
                                            // GPS処理失敗件数
                                            gpsSendResultMessage("GpsInfoComplete",
                                                    mTotalFailedCount);
                                        }
                                        mRequestManager.requestEnd();
                                        return 0;
                                    }

                                    if (mLogFileAnalizer.analizeExecute()) {
                                        // 処理対象があった場合はSet処理に進む
                                        mTotalTargetObects += mGpsInfoDataList.getObjectIDList().size();
                                        mGpsProgressStatus = 0;
                                        mLogFileAnalizer.setGpsTargetCount(mGpsInfoDataList
                                                .getObjectIDList().size());
                                        isMessageSentOnResponse = mMainHandler.sendEmptyMessage(ImageLinkUtil.GET_GPS_LIST_RECV_CAPABILITY);
                                    } else {
                                        // 処理対象がないのでファイル処理をスキップさせる
                                        mGpsInfoDataList = null;
                                        int gpsfileIndex = CmnUtil.getGpsfileIndex();
                                        gpsfileIndex++;

                                        gpsSendResultMessage(
                                                "GpsInfoProgress",
                                                getPercentage(gpsfileIndex, mTotalTargetFiles));

                                        CmnUtil.setGpsfileIndex(gpsfileIndex);
                                        isMessageSentOnResponse = mMainHandler.sendEmptyMessage(ImageLinkUtil.GET_GPS_CAPTURE_TIME_LIST);
                                    }
                                } else if (gpsInfoData.getTotalNumber() > gpsInfoData
                                        .getObjectIDList().size()) {
                                    // Fewer IDs than the total: the same message continues from
                                    // the next index.
                                    isMessageSentOnResponse = mMainHandler.sendEmptyMessage(ImageLinkUtil.GET_GPS_CAPTURE_TIME_LIST);
                                } else {
                                    if (DEBUG) {
                                        Log.e(TAG, "GPSCaptureTimeList" + " TotalNumber Over Flow! ");
                                    }
                                    if (!gpsCheckListSize(logFileList)) {
                                        mRequestManager.requestEnd();
                                    }
                                    return 0;
                                }
                            } else {
                                if (DEBUG) {
                                    Log.e(TAG, "GET_GPS_CAPTURE_TIME_LIST" + " data Error!!");
                                }
                                if (!gpsCheckListSize(logFileList)) {
                                    mRequestManager.requestEnd();
                                }
                                return 0;
                            }
                        } else {
                            // A card lock broadcasts GpsInfoCardLockError and ends the request;
                            // other failures are logged and the run moves to the next file.
                            boolean isCardLockError = false;
                            if (result == -1 && data instanceof ImageLinkService.ActionFailReason) {
                                ImageLinkService.ActionFailReason failReason = (ImageLinkService.ActionFailReason) data;
                                long actionStatus = failReason.getActionStatus();
                                String reason = failReason.getReason();
                                if ((actionStatus == ImageLinkUtil.CARD_LOCK_ACTIONSTATUS) && ((reason.equals("Write Protected")))) {
                                    isCardLockError = true;
                                    gpsSendResultMessage("GpsInfoCardLockError", result);
                                }
                            }
                            
                            if (!isCardLockError) {
                                if (!gpsErrorProcess(data, "GET_GPS_CAPTURE_TIME_LIST",
                                        ImageLinkUtil.GET_GPS_CAPTURE_TIME_LIST,
                                        CmnUtil.getGpsfileCount())) {
                                    isMessageSentOnResponse = gpsCheckListSize(logFileList);
                                } else {
                                    isMessageSentOnResponse = true;
                                }
                            }
                        }
                        
                        if (!isMessageSentOnResponse) {
                            mRequestManager.requestEnd();
                        }
                        return 0;
                    }
                };

                int retcode = request(31,
                        param,
                        mGetGPSCaptureTimeListResponse);
                if (DEBUG) {
                    Log.v(TAG, "GET_GPS_CAPTURE_TIME_LIST.request");
                }

                // A refused send also moves to the next file.
                if (retcode != 0) {
                    if (DEBUG) {
                        Log.v(TAG, "GET_GPS_CAPTURE_TIME_LIST" + " retcode = " + retcode);
                    }
                    if (!gpsCheckListSize(logFileList)) {
                        mRequestManager.requestEnd();
                    }
                }
                break;
            }
            // Asks with request 32 how many GPS entries the camera accepts per upload.
            case ImageLinkUtil.GET_GPS_LIST_RECV_CAPABILITY: {
                if (DEBUG) {
                    Log.v(TAG, "GET_GPS_LIST_RECV_CAPABILITY");
                }

                if (cameraInfo.getStatus() != CameraStatusType.RUN) {
                    if (DEBUG) {
                        Log.v(TAG, "GET_GPS_LIST_RECV_CAPABILITY CameraStatus Not Run");
                    }

                    if (mTotalTargetObects == 0) {
                        // GPS処理件数0
                        gpsSendResultMessage("GpsInfoComplete", -1);
                    } else {
                        // GPS処理失敗件数
                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                    }
                    mRequestManager.requestEnd();
                    break;
                }

                if (mRequestManager.isCanceling()) {
                    if (DEBUG) {
                        Log.v(TAG, "GET_GPS_LIST_RECV_CAPABILITY Cancel!!");
                    }

                    if (mTotalTargetObects == 0) {
                        // GPS処理件数0
                        gpsSendResultMessage("GpsInfoComplete", -1);
                    } else {
                        // GPS処理失敗件数
                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                    }
                    mRequestManager.requestEnd();
                    break;
                }

                ImageLinkService.ResponseListener mGetGetGPSListReceiveCapabilityResponse = new ImageLinkService.ResponseListener() {

                    @Override
                    public int onResponse(int result, final Object data) {

                        if (mRequestManager.isCanceling()) {
                            if (DEBUG) {
                                Log.v(TAG, "GET_GPS_LIST_RECV_CAPABILITY Cancel!!");
                            }

                            if (mTotalTargetObects == 0) {
                                // GPS処理件数0
                                gpsSendResultMessage("GpsInfoComplete", -1);
                            } else {
                                // GPS処理失敗件数
                                gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                            }
                            mRequestManager.requestEnd();
                            return 0;
                        }

                        if (result == 0) {
                            try {
                                // The reply is a decimal string: 15 becomes 10, while 0, a
                                // negative value or a parse failure stops the run with
                                // GpsInfoError.
                                mCapability = Integer.parseInt((String) data);
                                
                                // 一度に送る件数の上限
                                if ( mCapability > 10) {
                                    mCapability = 10;
                                }
                            } catch (Exception e) {
                                String status = "GpsInfoError";
                                gpsSendResultMessageWithPullStop(status, result);
                                return 0;
                            }
                            if (mCapability <= 0) {
                                gpsSendResultMessageWithPullStop("GpsInfoError", result);
                                return 0;
                            }

                            // Case 26 is posted only after a capability above zero was parsed.
                            mMainHandler.sendEmptyMessage(ImageLinkUtil.GPS_NMEA_LIST_SEND);
                        } else {
                            // A failed response gets true from gpsErrorProcess for this kind,
                            // which has already posted the pull stop, so the requestEnd below is
                            // not reached.
                            int error = 0;
                            if (mTotalTargetObects == 0) {
                                error = -1;
                            } else {
                                error = mTotalFailedCount;
                            }

                            if (!gpsErrorProcess(data, "GET_GPS_LIST_RECV_CAPABILITY",
                                    ImageLinkUtil.GET_GPS_LIST_RECV_CAPABILITY,
                                    error)) {
                                mRequestManager.requestEnd();
                            }
                        }
                        return 0;
                    }
                };

                int retcode = request(32,
                        null, mGetGetGPSListReceiveCapabilityResponse);
                if (DEBUG) {
                    Log.v(TAG, "GET_GPS_LIST_RECV_CAPABILITY" + ".request");
                }

                if (retcode != 0) {
                    if (DEBUG) {
                        Log.v(TAG, "IML_REQ_GET_GPS_LIST_RECV_CAPABILITY" + " retcode = "
                                + retcode);
                    }
                    // A plain Object makes gpsErrorProcess log an illegal response before
                    // reporting the error.
                    Object data = new Object();
                    int error = 0;
                    if (mTotalTargetObects == 0) {
                        error = -1;
                    } else {
                        error = mTotalFailedCount;
                    }

                    if (!gpsErrorProcess(data, "GET_GPS_LIST_RECV_CAPABILITY",
                            ImageLinkUtil.GET_GPS_LIST_RECV_CAPABILITY,
                            error)) {
                        mRequestManager.requestEnd();
                    }
                }
                break;
            }
            // Uploads the next group of ID and NMEA pairs from the analyzer's lists with request
            // 33.
            case ImageLinkUtil.GPS_NMEA_LIST_SEND: {
                if (DEBUG) {
                    Log.v(TAG, "GPS_NMEA_LIST_SEND");
                }

                if (cameraInfo.getStatus() != CameraStatusType.RUN) {
                    if (DEBUG) {
                        Log.v(TAG, "GPS_NMEA_LIST_SEND CameraStatus Not Run");
                    }

                    if (mTotalTargetObects == 0) {
                        // GPS処理件数0
                        gpsSendResultMessage("GpsInfoComplete", -1);
                    } else {
                        // GPS処理失敗件数
                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                    }
                    mRequestManager.requestEnd();
                    break;
                }

                if (mRequestManager.isCanceling()) {
                    if (DEBUG) {
                        Log.v(TAG, "GPS_NMEA_LIST_SEND Cancel1!!");
                    }

                    if (mTotalTargetObects == 0) {
                        // GPS処理件数0
                        gpsSendResultMessage("GpsInfoComplete", -1);
                    } else {
                        // GPS処理失敗件数
                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                    }
                    mRequestManager.requestEnd();
                    break;
                }

                final ArrayList<String> objectIDList = mLogFileAnalizer.getGpsInfoDataList()
                        .getObjectIDList();
                final ArrayList<String> nmeaList = mLogFileAnalizer.getGpsInfoDataList()
                        .getNmeaList();
                int sampleCount;
                if (mCapability < objectIDList.size()) {
                    // 能力数より大きい場合は能力の数にする
                    sampleCount = mCapability;
                } else {
                    // サイズを設定
                    sampleCount = objectIDList.size();
                }

                ImageLinkService.GPSInformation param[] = new ImageLinkService.GPSInformation[sampleCount];
                String objectID;
                String nmea;
                for (int i = 0; i < sampleCount; i++) {
                    // Pairs are removed from the lists as they are sent, so each round continues
                    // where the last one stopped: with capability 10 and 23 IDs the rounds send
                    // 10, 10 and 3.
                    objectID = objectIDList.remove(0);
                    nmea = nmeaList.remove(0);
                    param[i] = new ImageLinkService.GPSInformation(Integer.valueOf(objectID).intValue(), nmea);
                }

                ImageLinkService.ResponseListener mSetGPSListActivityResponse = new ImageLinkService.ResponseListener() {

                    @Override
                    public int onResponse(int result, Object data) {
                        String message = null;

                        if (mRequestManager.isCanceling()) {
                            if (DEBUG) {
                                Log.v(TAG, "GPS_NMEA_LIST_SEND Cancel!!");
                            }

                            if (mTotalTargetObects == 0) {
                                // GPS処理件数0
                                gpsSendResultMessage("GpsInfoComplete", -1);
                            } else {
                                // GPS処理失敗件数
                                gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                            }
                            mRequestManager.requestEnd();
                            return 0;
                        }

                        // The send status set after a successful send is cleared first in the
                        // response.
                        boolean isMessageSentOnResponse = false;
                        // 送信中状態を解除
                        CmnUtil.setGpsListSendStatus(false);

                        if (result == 0) { 
                            message = (String) data;
                            if (DEBUG) {
                                Log.v(TAG, "GPSList" + " data: " + message);
                            }
                            // The reply is a decimal count of objects that failed, added to
                            // mTotalFailedCount.
                            try {
                                mTotalFailedCount += Integer.parseInt(message);
                            } catch (Exception e) {
                                if (DEBUG) {
                                    Log.e(TAG, "GPSList" + " " + e.getMessage());
                                }

                                message = "GpsInfoError";
                                gpsSendResultMessageWithPullStop(message, result);

                                isMessageSentOnResponse = true;
                            }
                            if (DEBUG) {
                                Log.v(TAG, "GPSList" + " mTotalFailedCount: "
                                        + mTotalFailedCount);
                            }
                            // IDs left for this file: a progress broadcast is followed by another
                            // upload round.
                            if (objectIDList.size() > 0) {
                                if (mRequestManager.isCanceling()) {
                                    if (DEBUG) {
                                        Log.v(TAG, "GPS_NMEA_LIST_SEND Cancel2!!");
                                    }

                                    message = "GpsInfoComplete";
                                    gpsSendResultMessage(message, mTotalFailedCount);
                                    isMessageSentOnResponse = true;
                                    mRequestManager.requestEnd();
                                    return 0;
                                }

                                // ステータス
                                message = "GpsInfoProgress";
                                // Progress is the file share plus the in-file share. With 4 files,
                                // file index 1, 20 targets and 10 sent: 25 + 25 × 50 / 100 = 37
                                // after truncation.
                                int mGpsIndexStatus = 0;
                                if ((mTotalTargetFiles != 0)
                                        && (mLogFileAnalizer.getGpsTargetCount() != 0)) {
                                    if (DEBUG) {
                                        Log.v(TAG,
                                                "GPS_LIST_SEND Progress GpsfileIndex = "
                                                        + CmnUtil.getGpsfileIndex());
                                    }
                                    if (DEBUG) {
                                        Log.v(TAG,
                                                "GPS_LIST_SEND Progress TotalTargetFiles = "
                                                        + mTotalTargetFiles);
                                    }
                                    if (DEBUG) {
                                        Log.v(TAG,
                                                "GPS_LIST_SEND Progress gpsIDList.size() = "
                                                        + objectIDList.size());
                                    }
                                    if (DEBUG) {
                                        Log.v(TAG,
                                                "GPS_LIST_SEND Progress GpsTargetCount = "
                                                        + mLogFileAnalizer
                                                                .getGpsTargetCount());
                                    }
                                    if (DEBUG) {
                                        Log.v(TAG, "GPS_LIST_SEND Progress sampleCount = "
                                                + sampleCount);
                                    }

                                    // 作業ファイル
                                    mGpsIndexStatus = getPercentage(
                                            CmnUtil.getGpsfileIndex(),
                                            mTotalTargetFiles);

                                    // 処理データ
                                    mGpsProgressStatus += sampleCount;
                                    double dGpsIndexStatus = (((double) mGpsProgressStatus
                                            / (double) mLogFileAnalizer
                                                    .getGpsTargetCount()) * 100);

                                    // ファイル内
                                    double dfileMaxIndexStatus = getPercentage(1,
                                            mTotalTargetFiles);
                                    double dProgress = (dfileMaxIndexStatus * dGpsIndexStatus) / 100;

                                    mGpsIndexStatus += (int)dProgress;
                                    if (DEBUG) {
                                        Log.v(TAG, "GPS_LIST_SEND Progress gpsProgress = "
                                                + mGpsIndexStatus);
                                    }
                                    if (DEBUG) {
                                        Log.v(TAG, "GPS_LIST_SEND Progress mGpsProgressStatus = "
                                                + mGpsProgressStatus);
                                    }
                                    if (DEBUG) {
                                        Log.v(TAG, "GPS_LIST_SEND Progress gpsIndexStatus = "
                                                + dGpsIndexStatus);
                                    }

                                    gpsSendResultMessage(message, mGpsIndexStatus);
                                } else {
                                    // 総ファイル数または対象数が0の場合
                                    gpsSendResultMessage(message, 0);
                                }

                                mMainHandler.sendEmptyMessage(ImageLinkUtil.GPS_NMEA_LIST_SEND);
                                isMessageSentOnResponse = true;
                            } else {
                                // File finished: with more log files the file index and progress
                                // advance and the next file is read; otherwise the run completes
                                // with the failure count.
                                if (ImageLinkUtil.getGpsLogFilePathList().size() > 0) {
                                    if (DEBUG) {
                                        Log.v(TAG, "GPSList onResponse NextLog: "
                                                + mTotalFailedCount);
                                    }

                                    if (mRequestManager.isCanceling()) {
                                        if (DEBUG) {
                                            Log.v(TAG, "GPS_NMEA_LIST_SEND Cancel3!!");
                                        }

                                        message = "GpsInfoComplete";
                                        gpsSendResultMessage(message, mTotalFailedCount);
                                    } else {
                                        int mGpsIndexStatus = 0;
                                        int gpsIndex = CmnUtil.getGpsfileIndex();

                                        // Progress設定
                                        gpsIndex++;
                                        mGpsIndexStatus = getPercentage(gpsIndex,
                                                mTotalTargetFiles);
                                        message = "GpsInfoProgress";
                                        gpsSendResultMessage(message, mGpsIndexStatus);
                                        CmnUtil.setGpsfileIndex(gpsIndex);

                                        mGpsInfoDataList = null;
                                        mMainHandler.sendEmptyMessage(ImageLinkUtil.GET_GPS_CAPTURE_TIME_LIST);
                                        isMessageSentOnResponse = true;
                                    }
                                } else {
                                    if (DEBUG) {
                                        Log.v(TAG, "GPSList onResponse Complete: "
                                                + mTotalFailedCount);
                                    }

                                    message = "GpsInfoComplete";
                                    gpsSendResultMessage(message, mTotalFailedCount);
                                }
                            }
                        } else {
                            // A card lock ends the run with GpsInfoCardLockError; other failures
                            // are logged and the run continues with the next file as after a
                            // success.
                            boolean isCardLockError = false;
                            if (result == -1 && data instanceof ImageLinkService.ActionFailReason) {
                                ImageLinkService.ActionFailReason failReason = (ImageLinkService.ActionFailReason) data;
                                long actionStatus = failReason.getActionStatus();
                                String reason = failReason.getReason();
                                if ((actionStatus == ImageLinkUtil.CARD_LOCK_ACTIONSTATUS) && ((reason.equals("Write Protected")))) {
                                    isCardLockError = true;
                                    gpsSendResultMessage("GpsInfoCardLockError", result);
                                }
                            }
                            
                            if (!isCardLockError) {
                                gpsErrorProcess(data, "GPS_NMEA_LIST_SEND",
                                        ImageLinkUtil.GPS_NMEA_LIST_SEND,
                                        CmnUtil.getGpsfileCount());

                                if (ImageLinkUtil.getGpsLogFilePathList().size() > 0) {
                                    if (DEBUG) {
                                        Log.v(TAG, "GPSList onResponse NextLog: "
                                                + mTotalFailedCount);
                                    }

                                    if (mRequestManager.isCanceling()) {
                                        if (DEBUG) {
                                            Log.v(TAG, "GPS_NMEA_LIST_SEND Cancel3!!");
                                        }

                                        String status = "GpsInfoComplete";
                                        gpsSendResultMessage(status, mTotalFailedCount);
                                    } else {
                                        int mGpsIndexStatus = 0;
                                        int gpsIndex = CmnUtil.getGpsfileIndex();

                                        // Progress設定
                                        gpsIndex++;
                                        mGpsIndexStatus = getPercentage(gpsIndex,
                                                mTotalTargetFiles);
                                        String status = "GpsInfoProgress";
                                        gpsSendResultMessage(status, mGpsIndexStatus);
                                        CmnUtil.setGpsfileIndex(gpsIndex);

                                        mGpsInfoDataList = null;
                                        mMainHandler.sendEmptyMessage(ImageLinkUtil.GET_GPS_CAPTURE_TIME_LIST);
                                        isMessageSentOnResponse = true;
                                    }
                                } else {
                                    if (DEBUG) {
                                        Log.v(TAG, "GPSList onResponse Complete: "
                                                + mTotalFailedCount);
                                    }

                                    String status = "GpsInfoComplete";
                                    gpsSendResultMessage(status, mTotalFailedCount);
                                }
                            }
                        }
                        
                        if (!isMessageSentOnResponse) {
                            mRequestManager.requestEnd();
                        }
                        return 0;
                    }
                };

                int retcode = request(33, param, mSetGPSListActivityResponse);
                if (DEBUG) {
                    Log.v(TAG, "GPS_NMEA_LIST_SEND" + ".request" + " retcode = " + retcode);
                }
                // The send status marks an upload in flight until the response clears it.
                if (retcode == 0) {
                    CmnUtil.setGpsListSendStatus(true);
                } else {
                    // A refused send abandons the current file and moves to the next one, or
                    // completes when none is left.
                    String status = "GpsInfoComplete";
                    if (ImageLinkUtil.getGpsLogFilePathList().size() > 0) {
                        int mGpsIndexStatus = 0;
                        int gpsIndex = CmnUtil.getGpsfileIndex();

                        // Progress設定
                        gpsIndex++;
                        mGpsIndexStatus = getPercentage(gpsIndex, mTotalTargetFiles);
                        status = "GpsInfoProgress";
                        gpsSendResultMessage(status, mGpsIndexStatus);
                        CmnUtil.setGpsfileIndex(gpsIndex);

                        mGpsInfoDataList = null;
                        mMainHandler.sendEmptyMessage(ImageLinkUtil.GET_GPS_CAPTURE_TIME_LIST);
                    } else {
                        status = "GpsInfoComplete";
                        gpsSendResultMessage(status, mTotalFailedCount);
                        mRequestManager.requestEnd();
                    }
                }
                break;
            }
            // Starts a GPS clear run: the failure count is reset and the progress total taken from
            // the clear ID list, 0 when it is null.
            case ImageLinkUtil.SET_USECASE_STATUS_FOR_GPS_CLR:
                mTotalFailedCount = 0;
                if (ImageLinkUtil.getGpsInfoClearObjIDList() == null) {
                    mTotalTargetFiles = 0;
                } else {
                    mTotalTargetFiles = ImageLinkUtil.getGpsInfoClearObjIDList().size();
                }
                mMainHandler.sendEmptyMessage(ImageLinkUtil.SET_GPS_LIST_CLEAR);
                break;
            // Clears GPS data for one object per round with request 35, removing its ID from
            // ImageLinkUtil's clear list; rounds repeat until the list is empty, a cancel or card
            // lock stops them, or a reply cannot be parsed.
            case ImageLinkUtil.SET_GPS_LIST_CLEAR: {
                if (DEBUG) {
                    Log.v(TAG, "SET_GPS_LIST_CLEAR");
                }

                ArrayList<Integer> gpsObjIDList = null;

                if (DEBUG) {
                    Log.v(TAG, "SET_GPS_LIST_CLEAR 1.isCanceling = "
                            + mRequestManager.isCanceling());
                }
                // A cancel reports GpsInfoCancel with the values 23 and 0.
                if (mRequestManager.isCanceling()) {
                    int comp = 23;
                    int errCount = 0;
                    gpsClearResultMessage("GpsInfoCancel", comp, errCount);
                    mRequestManager.requestEnd();
                    break;
                }

                if (ImageLinkUtil.getGpsInfoClearObjIDList() == null) {
                    if (DEBUG) {
                        Log.e(TAG, "GPSClearList ClearObjIDList Null!!");
                    }

                    String message = "GpsInfoError";
                    int param = -1;
                    int error = -1;
                    gpsClearResultMessage(message, param, error);
                    mRequestManager.requestEnd();
                    break;
                } else {
                    gpsObjIDList = ImageLinkUtil.getGpsInfoClearObjIDList();
                }

                int sampleCount;
                // One ID per request; an empty list sends an empty array and ID 0.
                sampleCount = 1;

                if (sampleCount > gpsObjIDList.size()) {
                    sampleCount = gpsObjIDList.size();
                }

                int[] param = new int[sampleCount];
                long objId = 0;

                if (DEBUG) {
                    Log.v(TAG, "GPSClearList sampleCount: " + sampleCount);
                }
                for (int i = 0; i < sampleCount; i++) {
                    objId = gpsObjIDList.remove(0).intValue();
                    if (DEBUG) {
                        Log.v(TAG, "GPSClearList param-OBJECTID: " + objId);
                    }
                    param[i] = (int)objId;
                }
                final long deleteId = objId;

                ImageLinkService.ResponseListener mSetGPSClearListActivityResponse = new ImageLinkService.ResponseListener() {

                    @Override
                    public int onResponse(int result, Object data) {
                        int mProgress = 0;
                        int mFailed = 0;
                        String message = null;
                        if (DEBUG) {
                            Log.v(TAG, "SET_GPS_LIST_CLEAR ObjectId = " + deleteId);
                        }
                        // The ID just sent is recorded before the result is examined.
                        CmnUtil.setClearGpsImaObjId(deleteId);

                        // The file index doubles as the clear counter: with 5 IDs, the reply for
                        // the third gives 3 and progress 60.
                        int gpsIndex = CmnUtil.getGpsfileIndex();
                        gpsIndex++;
                        if (result == 0) { 
                            String key = (String) data;
                            if (DEBUG) {
                                Log.v(TAG, "GPSClearList data: " + key);
                            }
                            try {
                                if (DEBUG) {
                                    Log.v(TAG,
                                            "GPSClearList ClearGpsCount: "
                                                    + CmnUtil.getClearGpsCount());
                                }
                                // A successful reply is the failure count as a decimal string; a
                                // failed result counts one failure.
                                mFailed = Integer.parseInt(key);
                                mTotalFailedCount += mFailed;
                                if (DEBUG) {
                                    Log.v(TAG, "GPSClearList mTotalFailedCount: "
                                            + mTotalFailedCount);
                                }
                            } catch (Exception e) {
                                if (DEBUG) {
                                    Log.e(TAG, "GPSClearList " + e.getMessage());
                                }
                                // An unparsable reply reports progress with one failure, then
                                // GpsInfoComplete with 0 and -1, and ends.
                                mFailed = 1;
                                message = "GpsInfoProgress";
                                mProgress = getPercentage(gpsIndex, mTotalTargetFiles);
                                gpsClearResultMessage(message, mProgress, mFailed);
                                message = "GpsInfoComplete";
                                gpsClearResultMessage(message, 0, -1);
                                mRequestManager.requestEnd();
                                return 0;
                            }
                        } else {
                            mFailed = 1;
                            mTotalFailedCount++;
                        }

                        boolean isCardLockError = false;
                        if (result == -1 && data instanceof ImageLinkService.ActionFailReason) {
                            ImageLinkService.ActionFailReason failReason = (ImageLinkService.ActionFailReason) data;
                            long actionStatus = failReason.getActionStatus();
                            String reason = failReason.getReason();
                            if ((actionStatus == ImageLinkUtil.CARD_LOCK_ACTIONSTATUS) && ((reason.equals("Write Protected")))) {
                                isCardLockError = true;
                            }
                        }
                        
                        if (!isCardLockError) {
                            message = "GpsInfoProgress";
                            mProgress = getPercentage(gpsIndex, mTotalTargetFiles);
                            gpsClearResultMessage(message, mProgress, mFailed);

                            // The index is stored only while IDs remain in the clear list.
                            if (ImageLinkUtil.getGpsInfoClearObjIDList().size() > 0) {
                                CmnUtil.setGpsfileIndex(gpsIndex);
                                if (DEBUG) {
                                    Log.v(TAG, "SET_GPS_LIST_CLEAR 3.PullCancel1 = "
                                            + mRequestManager.isCanceling());
                                }

                                if (mRequestManager.isCanceling()) {
                                    int comp = 23;
                                    int errCount = 0;
                                    gpsClearResultMessage("GpsInfoCancel", comp, errCount);
                                    mRequestManager.requestEnd();
                                } else {
                                    mMainHandler.sendEmptyMessage(ImageLinkUtil.SET_GPS_LIST_CLEAR);
                                }
                            } else {
                                message = "GpsInfoComplete";
                                gpsClearResultMessage(message, mTotalFailedCount, mFailed);
                                mRequestManager.requestEnd();
                            }
                        } else {
                            // カードロックのエラーの場合は処理中断
                            message = "GpsInfoCardLockError";
                            gpsClearResultMessage(message, -1, mFailed);
                            mRequestManager.requestEnd();
                        }

                        return 0;
                    }
                };

                int retcode = request(35, param,
                        mSetGPSClearListActivityResponse);

                if (DEBUG) {
                    Log.v(TAG, "SET_GPS_LIST_CLEAR.request" + " retcode = " + retcode);
                }

                if (DEBUG) {
                    Log.v(TAG,
                            "SET_GPS_LIST_CLEAR ClearGpsCount: "
                                    + CmnUtil.getClearGpsCount());
                }

                // A refused send records the ID and lets gpsErrorProcess send the clear completion
                // with -1 failures; the request then ends.
                if (retcode != 0) {
                    Object data = new Object();
                    CmnUtil.setClearGpsImaObjId(deleteId);

                    if (!gpsErrorProcess(data, "SET_GPS_LIST_CLEAR",
                            ImageLinkUtil.SET_GPS_LIST_CLEAR, CmnUtil.getClearGpsCount())) {
                        mRequestManager.requestEnd();
                    }
                }
                break;
            }
            case ImageLinkUtil.CANCEL_ACTION_REQUEST: {
                if (DEBUG) {
                    Log.v(TAG, "CANCEL_ACTION_REQUEST");
                }
                setImlReqCancel();
                break;
            }
            // Learns the object total for a GPS run and continues to GET_GPS_TIME when it is above
            // 0. These locals have no brace block, so their names stay in scope for every later
            // case; a later case declaring index, idTypeMax, filesystemtype, reqobjid or
            // mGetObjIDListResponse would not compile.
            case ImageLinkUtil.GPS_OBJID_LIST_TOP:
                if (DEBUG) {
                    Log.v(TAG, "IML_REQ_GET_OBJ_ID_LIST" + " (Request Count Only For GPS)");
                }

                long index = 1;
                long idTypeMax = 1;
                int filesystemtype = 255;
                ImageLinkService.RequestObjectID reqobjid = new ImageLinkService.RequestObjectID(index,
                        idTypeMax, filesystemtype);

                ImageLinkService.ResponseListener mGetObjIDListResponse = new ImageLinkService.ResponseListener() {

                    @Override
                    public int onResponse(int result, Object data) {
                        // ObjectIDの件数
                        int objectIDCount = 0;
                        
                        if (result == 0) {
                            ImageLinkService.RetObjectIDList retIDTypeList = (ImageLinkService.RetObjectIDList) data;

                            if (DEBUG) {
                                Log.v(TAG, "(For GPS)" + "IML_REQ_GET_OBJ_ID_LIST"
                                        + ".pullImageCount = " + retIDTypeList.getTotalNumber());
                            }

                            objectIDCount = (int)retIDTypeList.getTotalNumber();
                        } else {
                            if (DEBUG) {
                                Log.w(TAG, "IML_REQ_GET_OBJ_ID_LIST" + " ("
                                        + ((ImageLinkService.ActionFailReason) data).getActionStatus() + "["
                                        + ((ImageLinkService.ActionFailReason) data).getReason() + ")");
                            }

                            // Only TEMPORARY_UNABLE_TO_START_ACTIONSTATUS gets a retry: ObjectPull
                            // is sent again with the current status and, if accepted with status
                            // 1, GPS_OBJID_LIST_TOP repeats. Other failures report a count of 0
                            // and end.
                            if (((ImageLinkService.ActionFailReason) data).getActionStatus() == ImageLinkUtil.TEMPORARY_UNABLE_TO_START_ACTIONSTATUS) {
                                // ユースケースのパラメータを設定する
                                // ユースケースステータスを変更する
                                String NAME_OBJECT_PULL = "ObjectPull";
                                long USECASE_ID = 1;
                                long REFERNCE_USECASE_ID = 0;
                                ImageLinkService.UsecaseInformation usecase = new ImageLinkService.UsecaseInformation(
                                        NAME_OBJECT_PULL,
                                        USECASE_ID,
                                        REFERNCE_USECASE_ID,
                                        mUsecaseStatus);

                                ImageLinkService.ResponseListener mSetUsecaseStatusResponse = new ImageLinkService.ResponseListener() {

                                    @Override
                                    public int onResponse(int result, Object data) {
                                        if (DEBUG) {
                                            Log.v(TAG,
                                                    "SET_USECASE_STATUS_FOR_GPS_SET"
                                                            + ".onResponse() result = " + result);
                                        }
                                        if (DEBUG) {
                                            Log.v(TAG,
                                                    "SET_USECASE_STATUS_FOR_GPS_SET"
                                                            + ".onResponse() mUsecaseStatus = "
                                                            + mUsecaseStatus);
                                        }
                                        if ((result == 0)
                                                && (mUsecaseStatus == 1)) {
                                            mMainHandler.sendEmptyMessage(ImageLinkUtil.GPS_OBJID_LIST_TOP);
                                        } else {
                                            if (DEBUG) {
                                                Log.v(TAG, "SET_USECASE_STATUS_FOR_GPS_SET"
                                                        + " result = " + result);
                                            }

                                            String status = "GpsInfoComplete";
                                            int errCount = GpsLogFileAnalizer.getLogFilePathList()
                                                    .size();
                                            gpsSendResultMessage(status, errCount);
                                            mRequestManager.requestEnd();
                                        }
                                        return 0;
                                    }
                                };

                                int retcode = request(26,
                                        usecase, mSetUsecaseStatusResponse);

                                if (DEBUG) {
                                    Log.v(TAG, "SET_USECASE_STATUS_FOR_GPS_SET"
                                            + " mUsecaseStatus = " + mUsecaseStatus);
                                }

                                if (retcode != 0) {
                                    if (DEBUG) {
                                        Log.v(TAG, "SET_USECASE_STATUS_FOR_GPS_SET" + " retcode = "
                                                + retcode);
                                    }
                                    int error = GpsLogFileAnalizer.getLogFilePathList().size();
                                    gpsSendResultMessage("GpsInfoComplete", error);
                                    mRequestManager.requestEnd();
                                }
                                return 0;
                            }
                        }
                        
                        // The count is broadcast before deciding; 0 ends the run.
                        gpsSendResultMessage("GpsInfoObejctCount", objectIDCount);
                        if (objectIDCount > 0) {
                            mMainHandler.sendEmptyMessage(ImageLinkUtil.GET_GPS_TIME);
                        } else {
                            mRequestManager.requestEnd();
                        }
                        return 0;
                    }
                };

                if (request(19, reqobjid,
                        mGetObjIDListResponse) != 0) {
                    mRequestManager.requestEnd();
                }
                if (DEBUG) {
                    Log.v(TAG, "IML_REQ_GET_OBJ_ID_LIST" + ".request" + " (Request Count Only For GPS)");
                }
                break;
            // Like GET_RESIZE_PROPERTY, but success moves on to GPS_OBJID_LIST_TOP instead of
            // ending, and a failure ends without a GPS broadcast. Its locals are also in switch
            // scope for the cases after it.
            case ImageLinkUtil.GPS_RESIZE_SIZE_INFO:
                idTypeListCnt = 0;
                if (DEBUG) {
                    Log.i(TAG, "GPS_RESIZE_SIZE_INFO:idTypeListCnt = " + idTypeListCnt);
                }
                cameraInfo.setResize(0);

                String resize = "1";

                ImageLinkService.ResponseListener mGetResizePropertyResponse = new ImageLinkService.ResponseListener() {

                    @Override
                    public int onResponse(int result, Object data) {
                        ImageLinkService.ResizeProperty stResizeProp;
                        if (result == 0) {
                            if (data instanceof ImageLinkService.ResizeProperty) {
                                stResizeProp = (ImageLinkService.ResizeProperty) data;
                                cameraInfo.setResize((int)stResizeProp.getDefResize());
                                if (DEBUG) {
                                    Log.v(TAG,
                                            "GPS_RESIZE_SIZE_INFO:"
                                                    + "IML_REQ_GET_RESIZE_PROPERTY"
                                                    + ".DefaultResize = "
                                                    + stResizeProp.getDefResize());
                                }
                                cameraInfo.setResizeRange((int)stResizeProp.getResizeRange());
                                if (DEBUG) {
                                    Log.v(TAG,
                                            "GPS_RESIZE_SIZE_INFO:"
                                                    + "IML_REQ_GET_RESIZE_PROPERTY"
                                                    + ".ResizeRange = "
                                                    + stResizeProp.getResizeRange());
                                }
                                // mGetReSizeProperty is set only for a well-typed response, though
                                // the run continues either way.
                                mGetReSizeProperty = true;
                            } else {
                                Log.e(TAG, "Illegal Response");
                            }

                            mMainHandler.sendEmptyMessage(ImageLinkUtil.GPS_OBJID_LIST_TOP);
                        } else {
                            if (data instanceof ImageLinkService.ActionFailReason) {
                                ImageLinkService.ActionFailReason actionFailReason = (ImageLinkService.ActionFailReason) data;
                                Log.e(TAG, "ActionStatus: " + actionFailReason.getActionStatus());
                                Log.e(TAG, "Reason: " + actionFailReason.getReason());
                            }
                            mRequestManager.requestEnd();
                        }
                        return 0;
                    }
                };

                int retcode = request(17, resize,
                        mGetResizePropertyResponse);
                if (DEBUG) {
                    Log.v(TAG, "GPS_RESIZE_SIZE_INFO:" + "IML_REQ_GET_RESIZE_PROPERTY"
                            + ".request");
                }
                if (retcode != 0) {
                    if (DEBUG) {
                        Log.v(TAG, "GPS_RESIZE_SIZE_INFO:" + "IML_REQ_GET_RESIZE_PROPERTY"
                                + ".retcode = " + retcode);
                    }
                    mRequestManager.requestEnd();
                }
                break;
            case ImageLinkUtil.SET_DISCONNECT_STATUS:
                if (DEBUG) {
                    Log.v(TAG, "SET_DISCONNECT_STATUS mPullUsecase = " + mPullUsecase);
                }
                setDisconnectStatus(msg);
                break;
            case ImageLinkUtil.SET_DISCONNECT_USECASE:
                if (DEBUG) {
                    Log.v(TAG, "SET_DISCONNECT_USECASE");
                }
                if (DEBUG) {
                    Log.v(TAG, "SET_DISCONNECT_USECASE arg1 = " + msg.arg1);
                }
                setDisconnectUsecase(msg);
                break;
            case ImageLinkUtil.INVOKE_NEXT_REQUEST:
                if (DEBUG) {
                    Log.v(TAG, "INVOKE_NEXT_REQUEST mPullUsecase");
                }
                mRequestManager.invokeNextRequest();
                break;

            case ImageLinkUtil.CANCEL_REQUEST:
                if (DEBUG) {
                    Log.v(TAG, "CANCEL_REQUEST");
                }
                mRequestManager.cancelRequests();
                break;
            case ImageLinkUtil.PUSH_REQUEST_COMMAND:
                if (DEBUG) {
                    Log.v(TAG, "PUSH_REQUEST_COMMAND");
                }
                // Only a RequestCommand in obj is passed to RequestManager.request; anything else
                // is logged and dropped.
                if (msg.obj instanceof RequestCommand) {
                    RequestCommand command = (RequestCommand) msg.obj;
                    mRequestManager.request(command);
                } else {
                    if (DEBUG) {
                        Log.e(TAG, "PUSH_REQUEST_COMMAND : type of msg.obj is invalid.");
                    }
                }
                break;
            case ImageLinkUtil.SET_REMOTE_CAPTURE_USECASE: {
                if (DEBUG) {
                    Log.v(TAG, "SET_REMOTE_CAPTURE_USECASE");
                }
                setRemoteCaptureUsecase(msg);
                break;
            }
            }
        }
    }

}
