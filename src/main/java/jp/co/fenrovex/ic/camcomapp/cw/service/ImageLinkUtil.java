/*
 * Bridges the ImageLink service to the rest of the app through static listeners that react to the
 * peer camera's discovery, connect, capability, use-case and object-transfer callbacks. A pushed
 * object arrives as one setSendObjectInformation call followed by setObjectData chunks. The first
 * chunk is parsed for Exif data to name and open the original and thumbnail files, and later
 * chunks are appended to the original. The final chunk triggers preview and thumbnail generation,
 * rotation, gallery registration and a push notification. Failures go through
 * setSettlementObjectData, which deletes partial files, and often through setDeviceDisappeared,
 * which resets all connection state once the camera block clears. The class also owns the
 * background power-off timer and the thumbnail and detail lists that other screens read.
 */
package jp.co.fenrovex.ic.camcomapp.cw.service;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import com.fenrovex.ALIPL.ALIPL;
import com.fenrovex.ALIPL.ALIPLError;
import com.fenrovex.ALIPL.IALIPLExifData;
import com.fenrovex.ALIPL.IALIPLParser;
import com.fenrovex.ALIPL.IALIPLPropSt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.android.imagelink.ImageLinkService.ActionFailReason;
import jp.co.fenrovex.android.imagelink.ImageLinkService.DestroyEndListener;
import jp.co.fenrovex.android.imagelink.ImageLinkService.ExtensionalActionArgument;
import jp.co.fenrovex.android.imagelink.ImageLinkService.ExtensionalActionIn;
import jp.co.fenrovex.android.imagelink.ImageLinkService.ExtensionalActionNameValue;
import jp.co.fenrovex.android.imagelink.ImageLinkService.PeerDeviceInformation;
import jp.co.fenrovex.android.imagelink.ImageLinkService.ReceiveCapability;
import jp.co.fenrovex.android.imagelink.ImageLinkService.RequestListener;
import jp.co.fenrovex.android.imagelink.ImageLinkService.RequestMovieExtProperty;
import jp.co.fenrovex.android.imagelink.ImageLinkService.ResponseListener;
import jp.co.fenrovex.android.imagelink.ImageLinkService.SendObjectData;
import jp.co.fenrovex.android.imagelink.ImageLinkService.SendObjectInformation;
import jp.co.fenrovex.android.imagelink.ImageLinkService.UsecaseInformation;
import jp.co.fenrovex.ic.camcomapp.cw.R;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataDefine;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataType;
import jp.co.fenrovex.ic.camcomapp.cw.data.GalleyRegistResult;
import jp.co.fenrovex.ic.camcomapp.cw.data.ImageObject;
import jp.co.fenrovex.ic.camcomapp.cw.data.PushImageObject;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectionNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ReceptionThumbnailData;
import jp.co.fenrovex.ic.camcomapp.cw.nfc.NfcConnectionManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.MyManualResetEventWithName;
import jp.co.fenrovex.ic.camcomapp.cw.util.SavedObjectIdManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.WifiConnectionManager;
import jp.co.fenrovex.ic.camcomapp.share.dialog.DeleteGeoTagDialogInterface;
import jp.co.fenrovex.ic.camcomapp.share.permission.UserPermission;
import jp.co.fenrovex.ic.camcomapp.share.util.DestinationFlag;
import jp.co.fenrovex.ic.camcomapp.share.util.ToastUtil;

/**
 * Every member is static, so the whole process shares one connection state, one in-progress push
 * transfer and one pair of device lists; no instance state exists.
 */
public class ImageLinkUtil {
    private static final String TAG = "ImageLinkUtil";

    /**
     * Read once when the class loads, so a later change to the log setting does not affect the
     * logging in this class.
     */
    private static final Boolean DEBUG = CmnUtil.getLogStatus();
    
    /**
     * Formats capture dates into file names as an eight-digit date, an underscore and a six-digit
     * time; the object handler builds both original and thumbnail names from this text.
     */
    private static final SimpleDateFormat SDF   = new SimpleDateFormat("yyyyMMdd'_'HHmmss");

    /**
     * Converted to milliseconds when scheduled, giving a 180000 ms delay before the background
     * disconnect is attempted.
     */
    private static final int BACKGROUND_POWEROFF_TIMEOUT_SEC = 180;

    /**
     * Public negative result codes; nothing in this class returns them.
     */
    public final static int mDisConnect    = -1;
    public final static int mIndexErr      = -99;
    public final static int mNoDirectory   = -2;
    public final static int mNoStorage     = -3;

    /**
     * Values for mDeviceStatus: a connect request or NFC success moves Search to Discovery, the
     * end of CapabilityPush moves Discovery to Connect, and setDeviceDisappeared returns to
     * Search.
     */
    private static final int mSearch       = 0;
    private static final int mDiscovery    = 1;
    private static final int mConnect      = 2;

    /**
     * Read by setDeviceDisappeared before it resets, so the disconnect alert is shown only when
     * the previous state was Connect.
     */
    private static int mDeviceStatus          = mSearch;
    private static boolean mImageLinkStatus   = false;
    /**
     * Full path of the thumbnail file for the object being received; after the last chunk it is
     * replaced by the path of the trimmed and then rotated thumbnail.
     */
    private static String mPushThumNm         = "";
    private static String mThumNm             = "";
    private static int mPushTotal             = 0;
    /**
     * Object count and 1-based index of the current push, refreshed by every
     * setSendObjectInformation and setObjectData call and compared when ObjectPush ends.
     */
    private static int mPushIndex             = 0;
    /**
     * Play time from setMovieExtProperty, copied into the next completed object and then reset to
     * 0 so it does not carry over to a later object.
     */
    private static int mPushMovieTime         = 0;
    /**
     * Bytes received so far for the current object, summed over chunks and reset to 0 when a new
     * object is announced.
     */
    private static long mRecvSize             = 0;
    private static long mRecvTotalSize        = 0;
    /**
     * Running percentage of the current object, built by adding each chunk's share of the total
     * size.
     */
    private static double mProgress           = 0;
    /**
     * Exif result of the first chunk; set to null when parsing fails, which makes the completion
     * step skip preview creation and record the object as broken.
     */
    private static IALIPLExifData[] mExifData = {null};
    /**
     * Byte range of the embedded thumbnail inside the first chunk of the object, taken from the
     * Exif result and zeroed when the range does not fit.
     */
    private static int mThumOffset            = 0;
    private static int mThumSize              = 0;
    private static boolean mObjGeo            = false;

    /**
     * Devices reported by notifyDeviceAppeared wait here until the camera block clears; they are
     * then copied into mDeviceList and this list is cleared.
     */
    private static LinkedList<PeerDeviceInformation> mRequestList  = new LinkedList<PeerDeviceInformation>();
    /**
     * Known devices; a connect request is accepted only for a target ID found here.
     */
    private static LinkedList<PeerDeviceInformation> mDeviceList   = new LinkedList<PeerDeviceInformation>();
    private static PeerDeviceInformation mDevice;
    private static ImageLinkService mImageLink;

    /**
     * The four file and stream fields are non-null only between the first chunk of an object and
     * either its completion or setSettlementObjectData; a null mFile marks the next chunk as the
     * start of a new object.
     */
    private static File mFile                    = null;
    private static OutputStream mOutputStream    = null;
    private static File mThumFile                = null;
    private static OutputStream mOutputStreamThum= null;
    /**
     * Path of the original file; after a non-movie object completes it holds the path returned by
     * CmnUtil.moveFile, and an empty value there counts as a failed save.
     */
    private static String mFileNm                = "";
    private static String mPreNm                 = "";
    /**
     * Target ID of the camera whose connect request was accepted; cleared to null when the device
     * disappears.
     */
    private static String mConnectReqUUID = null;
    private static String mMyUUID = null;

    private static Messenger mServiceMessenger                   = null;
    private static ArrayList<Integer> mThumIndex                 = new ArrayList<Integer>();
    private static double mTranscodeProgress                     = 0;
    public static int STATUS_NFC_STRING_NUM_TOO_WORDY    = 600;

    private static DataManager dataMag          = DataManager.getInstance();
    private static Context mContext;
    private static CameraInfo cameraInfo        = CameraInfo.getInstance();
    private static Date mCaptureDate            = null;
    private static PushEventNotifier pushEvent  = PushEventNotifier.getInstance();

    /**
     * Per-push flags reset when ObjectPush starts and copied into CmnUtil at start and end; noSave
     * and noStorage make setSendObjectInformation refuse the remaining objects of the push.
     */
    private static boolean noSave               = false;
    private static boolean noStorage            = false;
    /**
     * Set once the total count has been reported for the current push, so the count is posted only
     * once even when setObjectData arrives before the posted runnable has run.
     */
    private static boolean pushSend             = false;

    //Prepare for GPS
    private static Handler disHandler                       = new Handler();
    /**
     * GPS log files and object IDs kept for GPS work; the getters return these lists themselves,
     * so callers share and can change them.
     */
    private static ArrayList<File> gpsLogFilePathList       = new ArrayList<File>();
    private static ArrayList<Integer> gpsInfoClearObjIDList = new ArrayList<Integer>();

    /**
     * Power-off coordination: appActive follows onActivate and onDeactivate, cameraBusy follows
     * onCameraBusy and onCameraReady, and pendingPowerOff records a timer expiry that happened
     * while the camera was busy.
     */
    private static boolean appActive = false;
    private static boolean cameraBusy = false;
    private static boolean pendingPowerOff = false;
    /**
     * Handler bound to the looper of the thread that loads this class; push notifications are
     * posted through it so listeners run on that thread instead of the ImageLink callback thread.
     */
    private static Handler mShowWait = new Handler();
    /**
     * The power-off timer is created, cleared and cancelled only while holding
     * powerOffTimerSynchronizer, so the timer task and the stop path cannot both act on the same
     * instance.
     */
    private static Timer powerOffTimer = null;
    private static Object powerOffTimerSynchronizer = new Object();
    /**
     * Guards the lazy creation of mImageLink so concurrent callers receive a single service
     * instance.
     */
    private static Object imageLinkSynchronizer = new Object();

    private static boolean thumLoopFlag              = false;

    /**
     * Thumbnail and detail lists that other screens fill; setThumnailInfoList replaces them by
     * reference, so later changes the caller makes to its lists are visible here.
     */
    private static ArrayList<String> pictureDateList = new ArrayList<String>();
    private static ArrayList<String> thumpathList    = new ArrayList<String>();
    private static ArrayList<String> previewPathList = new ArrayList<String>();
    private static ArrayList<Integer> idList         = new ArrayList<Integer>();
    private static ArrayList<Integer> objRotationList = new ArrayList<Integer>();
    private static ArrayList<Boolean> objGeotagList   = new ArrayList<Boolean>();
    private static ArrayList<Boolean> objResourceList = new ArrayList<Boolean>();
    private static ArrayList<Integer> originalWidthList = new ArrayList<Integer>();
    private static ArrayList<Integer> originalHeightList = new ArrayList<Integer>();
    private static ArrayList<Double> captureTimeList = new ArrayList<Double>();
    private static ArrayList<Boolean> digestMovieList = new ArrayList<Boolean>();
    private static ArrayList<String> captureDate4dispList = new ArrayList<String>();
    private static ArrayList<String> tvShutterSpeedList   = new ArrayList<String>();
    private static ArrayList<String> avApertureValueList  = new ArrayList<String>();

    private static ArrayList<String> isoList              = new ArrayList<String>();
    private static ArrayList<String> exposureList         = new ArrayList<String>();

    /**
     * Index passed with the last thumbnail list update and returned unchanged by getFromIndex.
     */
    private static int fromIndex                          = 0;

    /**
     * True once startServiceContext has started the service; a second call then stops the service
     * instead, and mStopResponse clears the flag.
     */
    private static boolean isRestart = false;
    /**
     * Set by stopServiceContext so that mDestroyEnd does not restart the service after an
     * intentional stop; startServiceContext clears it before its own stop-and-restart.
     */
    private static boolean isServiceDown = false;
    /**
     * Once true, isNotDCMovie returns false at once without reading or parsing the file again.
     */
    private static boolean isFinishParse = false;

    /**
     * Allocated with thumbnail offset plus size bytes only so that its length can gate the
     * thumbnail copy; its contents are never filled.
     */
    private static byte[] mRecvData =null;

    /**
     * Tells readers whether the last thumbnail update carried a list or image data; set by
     * setThumnailInfoList.
     */
    private static ThumbnailGetEvent thumbnailEvent = ThumbnailGetEvent.THUMBNAIL_LIST;

    /**
     * What-codes for messages exchanged with other components; nothing in this class reads them.
     */
    public static final int SHOW_TOAST                              = 1;
    public static final int SET_USECASE_STATUS                      = 1;
    public static final int SET_LISTENER                            = 2;
    public static final int GET_RESIZE_PROPERTY                     = 2;
    public static final int GET_OBJID_LIST                          = 3;
    public static final int GET_OBJ_PARSING_EXIFHEADER_LIST         = 4;
    public static final int GET_OBJ_PROPERTY                        = 5;
    public static final int GET_MOVIE_EXT_PROPERTY                  = 6;
    public static final int GET_OBJDATA                             = 7;
    public static final int GET_THUMBNAIL_DATA_LIST_FIRST           = 8;
    public static final int GET_THUMDATA                            = 9;
    public static final int GET_OBJDATA_START                       = 10;
    public static final int GET_CONNECTION_STATUS                   = 11;
    public static final int GET_GROUPED_OBJID_LIST_START            = 12;
    public static final int GET_GROUPED_OBJID_LIST                  = 13;
    public static final int GET_THUMBNAIL_PROPERTY                  = 14;
    public static final int GET_THUMBNAIL_DATA_OBJ_PROPERTY         = 15;
    public static final int GET_OBJID_LIST_TOP                      = 16;
    public static final int SET_UPDATE_NFC_DATA                     = 17;
    public static final int SET_UPDATE_NFC_DATA_USECASE             = 18;
    public static final int SET_USECASE_STATUS_FOR_GPS_SET          = 21;
    public static final int GET_GPS_TIME                            = 22;
    public static final int GET_GPS_CAPTURE_TIME_LIST               = 23;
    public static final int GET_GPS_LIST_RECV_CAPABILITY            = 24;
    public static final int GPS_NMEA_LIST_INIT                      = 25;
    public static final int GPS_NMEA_LIST_SEND                      = 26;
    public static final int GPS_NMEA_LIST_NEXT                      = 27;
    //Prepare for GPS
    public static final int SET_USECASE_STATUS_FOR_GPS_CLR          = 31;
    public static final int GET_GPS_CLR_OBJID_LIST                  = 32;
    public static final int SET_GPS_LIST_CLEAR                      = 33;
    public static final int SET_DISCONNECT_STATUS                   = 50;
    public static final int SET_DISCONNECT_USECASE                  = 51;
    public static final int INVOKE_NEXT_REQUEST                     = 52;
    public static final int CANCEL_REQUEST                          = 53;
    public static final int PUSH_REQUEST_COMMAND                    = 54;
    public static final int SET_REMOTE_CAPTURE_USECASE              = 100;
    public static final int CANCEL_ACTION_REQUEST                   = 40;
    public static final int FOURCED_PULL_STOP                       = 41;
    public static final int GPS_OBJID_LIST_TOP                      = 42;
    public static final int GPS_RESIZE_SIZE_INFO                    = 43;

    /**
     * Extension-action version and vendor extension version exposed as constants;
     * SERVICE_CALL_MESSAGE is the intent extra key that startServiceContext sets to true.
     */
    public static final long IML_EXT_ACT_MAJOR_VERSION              = 1;
    public static final long IML_EXT_ACT_MINOR_VERSION              = 0;
    public static final String IML_VENDOR_EXT_VERSION               = "1-1502.0.0.0";
    public static final String SERVICE_CALL_MESSAGE                 = "ApplicationRequest";

    /**
     * Stored in place of the large and thumbnail paths, and passed as the thumbnail name, when
     * preview or thumbnail creation fails for a pushed object.
     */
    public static final String PUSH_IMAGE_BROKEN                    = "Push Image Broken";

    /**
     * ImageLinkアクション失敗通知用情報<BR>
     * [ベンダ固有エラー状態種別]
     */
    public static final int NOT_SUPPORTED_ACTIONSTATUS              = 807;
    /**
     * Of these status codes, only NOT_SUPPORTED_ACTIONSTATUS is returned by this class, wrapped in
     * an ActionFailReason to refuse an object.
     */
    public static final int CARD_LOCK_ACTIONSTATUS                  = 804;
    public static final int NOT_ENOUGH_CAMERA_STORAGE_ACTIONSTATUS  = 803;
    public static final int BATTERY_LOW                             = 811;
    public static final int USB_BATTERY_CHARGING                    = 812;
    public static final int TEMPORARY_UNABLE_TO_START_ACTIONSTATUS  = 810;

    /**
     * Reason texts for the status codes above; the refusals in this class pass their own literal
     * text instead.
     */
    public static final String NOT_SUPPORTED_REASON                 = "Not Supported Object Format";
    public static final String CARD_LOCK_REASON                     = "Write Protected";
    public static final String NOT_ENOUGH_CAMERA_STORAGE_REASON     = "Not Enough Storage";

    public static final String NOSTORAGE_DETAILMESSAGE              = "No space left on device";

    /**
     * RESIZE_TABLET and RESIZE_HANDSET are the target edge lengths used by getSingleData to pick
     * the sample size for previews.
     */
    public static final int RESIZE_WIDTH     = 380;
    public static final int RESIZE_HEIGHT    = 420;
    public static final int RESIZE_TABLET    = 1280;
    public static final int RESIZE_HANDSET   = 640;

    public static final int PROS_END   = 3;                 // 処理終了中

    /**
     * Values of SendObjectData.getObjStatus: READY chunks carry object bytes, PREPARING chunks
     * only report the camera's preparation progress and write nothing.
     */
    public static final int OBJ_STATUS_READY     = 0;
    public static final int OBJ_STATUS_PREPARING = 1;

    /**
     * Prefix for getMyDeviceInfo, followed by the OS release and a slash with the model name.
     */
    private static final String MY_DEVICE_INFO = "Android ";
/***** ImageLink listener *****>*/
    public static ResponseListener mStopResponse = new ResponseListener()
    {
        // Answer to the stop request sent by stopImlServiceRequest; it clears isRestart and stops
        // ImageLinkThread, so the next startServiceContext call takes its start branch. Exceptions
        // are logged and 0 is always returned.
        @Override
        public int onResponse(int requestID, Object outdata)
        {
            if(DEBUG) Log.v(TAG, "mStopResponse()");
            try
            {
                isRestart = false;
                Intent intent = new Intent(mContext, ImageLinkThread.class);
                mContext.stopService(intent);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                if(DEBUG) Log.e(TAG, "mStopResponse exception = " + e.getMessage());
            }

            return 0;
        }
    };

    /**
     * Runs when the service finishes destroying; unless stopServiceContext marked the shutdown as
     * intended, it clears isRestart and starts the service again, which completes the restart
     * begun in startServiceContext.
     */
    public static DestroyEndListener mDestroyEnd = new DestroyEndListener()
    {
        @Override
        public void onDestroyEnd()
        {
            if(DEBUG) Log.v(TAG, "onDestroyEnd()");
            if(DEBUG) Log.v(TAG, "onDestroyEnd() isServiceDown = " + isServiceDown);
            if(!isServiceDown)
            {
                isRestart = false;
                startServiceContext();
            }
        }
    };

    // ImageLinkでのリクエストの応答受信を行うリスナ.
    public static ResponseListener mResponse = new ResponseListener() {

        // Response listener that ignores every response and always returns 0.
        @Override
        public int onResponse(int requestID, Object outdata) {

            return 0;
        }
    };

    // ImageLink サービス終了要求受信を行うリスナ.
    public static DestroyEndListener mDestroy = new DestroyEndListener()
    {
        // ImageLinkで終了リクエストがあった場合に呼び元に通知される.
        @Override
        public void onDestroyEnd()
        {
            // Clearing isRestart first makes startServiceContext start the service rather than
            // stop it; the restart happens only while CmnUtil.getAppStatus() returns true.
            if(DEBUG) Log.v(TAG, "DestroyEndListener  onDestroyEnd");

            isRestart = false;

            if(CmnUtil.getAppStatus())
            {
                startServiceContext();
            }
        }
    };

    // ImageLinkでの各種リクエストの受け取りを行うリスナ.
    public static RequestListener mListener = new RequestListener()
    {
        // ベンダ拡張のエクステンションアクションで使用される.
        @Override
        public Object notifyRecvExtActReq(ExtensionalActionIn indata) {
            // Dispatches on the resource name; every branch except TestExtAction only stores
            // values and returns null as the reply.
            if(DEBUG) Log.v(TAG, "notifyRecvExtActReq(ResourceName:"+indata.getResourceName()+", RequestKind:"+indata.getRequestKind()+")");
            ExtensionalActionArgument outdata = null;

            // Each capability name and value pair is stored in the shared CameraInfo; values are
            // cast to String, so non-string values are not accepted by this loop.
            if( indata.getResourceName().equals("CapabilityInfo") )
            {
                ExtensionalActionArgument capabilityInfo = indata.getExtensionalActionArgument();
                ExtensionalActionNameValue[] actionNameValue = capabilityInfo.getExtensionalActionNameValueList();
                if (DEBUG) Log.v(TAG, "CapabilityInfo - ArgumentTotal = " + capabilityInfo.getArgumentTotal());
                for (int i = 0; i < capabilityInfo.getArgumentTotal(); i++)
                {
                    if (DEBUG) Log.v(TAG, "CapabilityInfo - カメラ内情報の取得（" + i + "）");
                    // カメラ内情報の取得
                    cameraInfo.setInfoStatus(actionNameValue[i].getKeyName(), (String) actionNameValue[i].getValue());

                    //Prepare for GPS
                    if (!DestinationFlag.isForChina(CmnUtil.getContext()))
                    {
                        // The GPS operating flag is only ever raised here, and only outside the
                        // China destination; it is cleared again when a connect request is
                        // accepted.
                        if ("GPS_Operating".equals(actionNameValue[i].getKeyName()))
                        {
                            CmnUtil.setGpsOperatingStatus(true);
                        }
                    }

                    if (DEBUG) Log.v(TAG, "KeyName: " + actionNameValue[i].getKeyName());
                    if (DEBUG) Log.v(TAG, "Value: " + actionNameValue[i].getValue());
                    if (DEBUG) Log.v(TAG, "ValueType: " + actionNameValue[i].getValueType());
                    if (DEBUG) Log.v(TAG, "BinSize: " + actionNameValue[i].getBinSize());
                }

                if (DEBUG)  Log.v(TAG, "CapabilityInfo - cameraInfo.size = " + cameraInfo.getInfoStatusSize());
                // Capability listeners are notified only when at least one entry is held, so an
                // empty capability list produces no notification.
                if (cameraInfo.getInfoStatusSize() > 0 )
                {
                    if (DEBUG) Log.v(TAG,"CapabilityInfo - カメラ内情報の通知");

                    //Prepare for GPS
                    if (DEBUG)  Log.v(TAG, "GpsOperatingStatus: " + CmnUtil.getGpsOperatingStatus());

                    ImageLinkConnectionNotifier.getInstance().getCapabilityInfo();
                }
                //For Pull
                if(cameraInfo.hasModeA())
                {
                    //If is mode A, should set Pull is operating.
                    cameraInfo.setInfoStatus("Pull_Operating", "TRUE");
                }
            }
            else if( indata.getResourceName().equals("CameraInfo") )
            {
                // Camera info pairs are stored the same way, then the resulting camera status is
                // saved as the last status for later comparison.
                ExtensionalActionArgument capabilityCameraInfo = indata.getExtensionalActionArgument();
                ExtensionalActionNameValue[] actionNameValue = capabilityCameraInfo.getExtensionalActionNameValueList();
                if (DEBUG) Log.v(TAG, "CameraInfo - ArgumentTotal = " + capabilityCameraInfo.getArgumentTotal());
                for (int i = 0; i < capabilityCameraInfo.getArgumentTotal(); i++) {
                    if (DEBUG) Log.v(TAG, "CameraInfo - カメラ内情報の取得（" + i + "）");
                    // カメラ内情報の取得
                    cameraInfo.setInfoStatus(actionNameValue[i].getKeyName(), (String) actionNameValue[i].getValue());

                    if (DEBUG) Log.v(TAG, "KeyName: " + actionNameValue[i].getKeyName());
                    if (DEBUG) Log.v(TAG, "Value: " + actionNameValue[i].getValue());
                    if (DEBUG) Log.v(TAG, "ValueType: " + actionNameValue[i].getValueType());
                    if (DEBUG) Log.v(TAG, "BinSize: " + actionNameValue[i].getBinSize());
                }

                CameraInfo.setLastStatus(cameraInfo.getCameraStatus());
            }
            else if( indata.getResourceName().equals("NFCData") )
            {
                // NFC data pairs go into the same CameraInfo store as capability and camera info,
                // so a repeated key overwrites the earlier value.
                ExtensionalActionArgument capabilityNFCData = indata.getExtensionalActionArgument();
                ExtensionalActionNameValue[] actionNameValue = capabilityNFCData.getExtensionalActionNameValueList();
                if( DEBUG ) Log.v(TAG,"NFCData - ArgumentTotal = "+capabilityNFCData.getArgumentTotal() );
                for( int i = 0; i < capabilityNFCData.getArgumentTotal(); i++ )
                {
                    if( DEBUG ) Log.v(TAG,"NFCData - NFC データの取得（"+i+"）");
                    cameraInfo.setInfoStatus(actionNameValue[i].getKeyName(), (String) actionNameValue[i].getValue());

                    if( DEBUG ) Log.v(TAG, "KeyName: " + actionNameValue[i].getKeyName() );
                    if( DEBUG ) Log.v(TAG, "Value: " + actionNameValue[i].getValue() );
                    if( DEBUG ) Log.v(TAG, "ValueType: " + actionNameValue[i].getValueType() );
                    if( DEBUG ) Log.v(TAG, "BinSize: " + actionNameValue[i].getBinSize() );
                }
            }
            //テストアクションリクエストの受信
            else if( indata.getResourceName().equals("TestExtAction") )
            {
                if( DEBUG ) Log.v( TAG, "notifyRecvExtActReq - TestExtAction" );

                // テスト用の固定値を返す
                ExtensionalActionNameValue[] actionNameValue = new ExtensionalActionNameValue[1];
                // Fixed single-pair reply for the test action; the numeric arguments are passed to
                // the constructor as they stand.
                actionNameValue[0] = new ExtensionalActionNameValue( "A", "CcMExample", 5, 0 );

                outdata = new ExtensionalActionArgument( 1, actionNameValue );
            }

            return outdata;
        }

        // 受信最大バッファ情報の設定要求を行うインタフェース.
        @Override
        public Object getObjectReceiveCapability()
        {
            // Advertises an unbounded buffer, a maximum object size of Integer.MAX_VALUE held as a
            // long, and a partial size of zero.
            long bufferSize = Long.MAX_VALUE;
            long maxSize = Integer.MAX_VALUE;
            long maxPartialSize = 0x00;
            ReceiveCapability outdata = new ReceiveCapability(bufferSize, maxSize, maxPartialSize);
            return outdata;
        }

        // ユースケースのステータス変更(start, end）を設定要求 相手デバイスのステータスを設定する.
        @Override
        public Object setUsecaseStatus(final UsecaseInformation indata) {
            // Echoes the use-case name back with version 0.1 and the received status, except that
            // a refused ObjectPush start is answered with status 2.
            if(DEBUG) Log.v(TAG, "setUsecaseStatus(Name:"+indata.getName()+", Major:"+indata.getVersion().getMajorVersion()+", Minor:"+indata.getVersion().getMinorVersion()+", Status:"+indata.getStatus()+")");
            String outName = indata.getName();
            int outMajor = 0;
            int outMinor = 1;
            int outStatus = (int)indata.getStatus();

            // Start of ObjectPush: while the camera is blocked the reply status becomes 2 and no
            // state is reset; otherwise the per-push flags are cleared and listeners told the push
            // started.
            if( outName.equals( "ObjectPush" ) && indata.getStatus() == 1 )
            {
                if (CmnUtil.getBlockCameraStatus())
                {
                    outStatus = 2;
                }
                else
                {
                    noSave = false;
                    noStorage = false;
                    pushSend = false;
                    CmnUtil.setNoSave(noSave);
                    CmnUtil.setNoStorage(noStorage);

                    pushEvent.pushStart();
                }
            }
            if( outName.equals( "ObjectPush" ) && indata.getStatus() == 2 )
            {
                // Sleeps one second on the callback thread before judging the end of the push;
                // this delays the reply to the camera by the same time.
                try{ Thread.sleep(1000); }catch( InterruptedException e ){}

                CmnUtil.setNoSave(noSave);
                CmnUtil.setNoStorage(noStorage);

                boolean endFlag = false;
                // The push counts as complete only when the last object index was reached and its
                // byte count is full and nonzero. Example: total 3, index 3, 5000 of 5000 bytes
                // gives true; 3000 of 5000 gives false, so the partial files are deleted.
                if( mPushTotal == mPushIndex && mRecvTotalSize == mRecvSize && mRecvSize != 0 )
                {
                    endFlag = true;
                }

                if (!endFlag)
                {
                    setSettlementObjectData();
                }

                pushEvent.pushEnd(mPushTotal, mPushIndex, endFlag);
            }

            if( outName.equals( "CapabilityPush" ) && indata.getStatus() == 2 )
            {
                if(DEBUG) Log.e(TAG, "setUsecaseStatus capabilityPushEnd()");

                // End of CapabilityPush: promotion to the connected state waits in a
                // BlockCameraTask until the camera block clears, and the callback thread waits up
                // to 10000 ms for the named event.
                final BlockCameraTask task;
                task = new BlockCameraTask(new BlockListener() {

                    @Override
                    public void onEndBlock() {
                        // A successful NFC touch moves the state straight to Discovery, so a touch
                        // connection reaches Connect without a prior connect request; only non-NFC
                        // connections copy the peer host name as the camera name.
                        if (CmnInfo.TouchConnectionStatus.nfcStatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS)
                        {
                            mDeviceStatus = mDiscovery;
                        }

                        if (mDeviceStatus == mDiscovery)
                        {
                            if (CmnInfo.TouchConnectionStatus.nfcStatus != CmnInfo.TouchConnectionStatus.Status.SUCCESS)
                            {
                                PeerDeviceInformation peerDeviceInfo = getPeerDeviceInfo();
                                CmnUtil.setCameraName(peerDeviceInfo.getHostName());
                            }
                            if (DEBUG) Log.v(TAG, "notifyRecvExtActReq - カメラ接続通知");
                            mDeviceStatus = mConnect;
                            ImageLinkConnectionNotifier.getInstance().changeStateConnect();
                        }
                    }

                });

                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);

                MyManualResetEventWithName.getInstance().waitOne("WaitForConnectSurfaceAlive", 10000);
            }

            // The reply uses the name and status worked out above with version 0.1.
            UsecaseInformation outdata = new UsecaseInformation(outName, outMajor, outMinor, outStatus);

            return outdata;
        }

        // ObjectPush時に送信されるオブジェクトの情報を設定要求 受信時に作成するファイル情報となる.
        @Override
        public Object setSendObjectInformation(final SendObjectInformation indata) {
            // Resets every per-object field before the first chunk arrives; returning null accepts
            // the object, and returning an ActionFailReason refuses it.
            if(DEBUG) Log.v(TAG, "setSendObjectInformation(ID:" + indata.getObjectIDType().getObjectID() + ", Type:" + indata.getObjectIDType().getObjectType() + ", Width:" + indata.getResolution().getWidth() + ", Height:" + indata.getResolution().getHeight() + ", Number:" + indata.getSendObjectNumber() + ", Index:" + indata.getSendObjectIndex() + ")");
            ActionFailReason outdata = null;
            mRecvSize        = 0;
            mRecvTotalSize   = 0;
            mProgress        = 0;
            mTranscodeProgress = 0;
            mRecvData           = null;
            mFile            = null;
            mOutputStream    = null;
            mThumFile        = null;
            mOutputStreamThum= null;
            mFileNm          = "";
            mPreNm           = "";
            mPushMovieTime   = 0;

            final int totalCnt = (int)indata.getSendObjectNumber();
            final int objIndex = (int)indata.getSendObjectIndex();
            // Progress uses a scale of 100 per object. Example: 3 objects, index 2 gives a total
            // of 300 and a progress of 200 for the refusal notifications below.
            int setTotal = totalCnt * 100;
            int setProg  = objIndex * 100;

            mPushTotal = totalCnt;
            mPushIndex = objIndex;

            // Only the first object posts the total count and sets pushSend on the handler thread;
            // setObjectData reports the count itself if this has not happened yet.
            if( objIndex == 1 )
            {
                mShowWait.post(new Runnable() {
                    public void run() {
                        pushEvent.receptionTotalCount(totalCnt, objIndex);
                        pushSend = true;
                    }
                });
            }

            // 画像タイプからファイルデータを識別する
            int datatype = (int)indata.getObjectIDType().getObjectType();
            // The reported width and height come from the announced resolution; geotag is false
            // and capture time 0 until the object completes.
            ReceptionThumbnailData thumbnailData = new ReceptionThumbnailData(datatype , (int)indata.getResolution().getWidth(), (int)indata.getResolution().getHeight(), Boolean.FALSE, 0);
            // FIXME:checkPush start
            boolean isAvailableMOV = false;
            boolean isAvailableMP4 = false;
            // MOV objects are always accepted, while MP4 objects are accepted only when
            // CmnUtil.isMP4Available approves the camera.
            if(datatype == DataType.MOVIE_DATA )
            {
                isAvailableMOV = true;
            }
            if(datatype == DataType.MP4_DATA && CmnUtil.isMP4Available(cameraInfo))
            {
                isAvailableMP4 = true;
            }
            // FIXME:checkPush end
            if( ( datatype == DataType.JPEG_DATA || isAvailableMOV || isAvailableMP4 ) && ( !noSave && !noStorage ) )
            {
                // A missing storage permission only shows a debug toast; the checks and the
                // transfer continue.
                if (!UserPermission.hasStorageWritePermission(mContext))
                {
                    mShowWait.post(new Runnable() {
                        public void run() {
                            if (DEBUG)   ToastUtil.showToast(mContext,"Storage Write Permission があり"+"ません！！[DownloadViewActivity]", 0, false);
                        }
                    });
                }
                //追加機能 パス生成方法の変更START
                String tmpStr = DataDefine.getPathSdcard() + cameraInfo.getModel();
                // The per-model directory under the SD path is created if needed and the thumbnail
                // directory must already exist; if either fails the object is refused and noSave
                // is set.
                boolean isMadeMnDir = CmnUtil.makeModelNameDirectory(tmpStr);
                tmpStr = DataDefine.getPathThumbnail();
                boolean isExistThmDir = CmnUtil.existsDirectory(tmpStr);
                //追加機能 パス生成方法の変更END
                if (isMadeMnDir && isExistThmDir)
                {
                    // check memory
                    long calcDataSize = -1;
                    // Movie check update memory check START
                    if( CmnUtil.isMovie(datatype, mContext, cameraInfo) )
                    {
                        // For movies a positive approximate size is preferred to the object size
                        // when checking free space; other types always use the object size.
                        if( indata.getApproxDataSize() > 0 )
                        {
                            calcDataSize = indata.getApproxDataSize();
                        }
                        else
                        {
                            calcDataSize = indata.getObjectSize();
                        }
                    }
                    else
                    {
                        calcDataSize = indata.getObjectSize();
                    }
                    // Movie check update memory check END
                    if(DEBUG) Log.v(TAG, "setSendObjectInformation calcDataSize = " + calcDataSize);
                    // A size of zero or less skips the free-space check and accepts the object.
                    if ( calcDataSize > 0 )
                    {
                        long memorySpace = -1;
                        memorySpace = CmnUtil.checkMemory(DataDefine.getPathSdcard());
                        if(DEBUG) Log.v(TAG, "setSendObjectInformation memorySpace = " + memorySpace);
                        // Too little space is not answered with a fail reason: the noStorage flag
                        // is set and the whole connection is torn down through
                        // setDeviceDisappeared.
                        if (memorySpace < calcDataSize)
                        {
                            if(DEBUG) Log.e(TAG, "setSendObjectInformation calcDataSize No Storage");
                            CmnUtil.setNoStorage(true);
                            setDeviceDisappeared(cameraInfo.getName());
                            return outdata;
                        }
                    }
                }
                else
                {
                    // Setting noSave makes every later object of this push fail the same way; the
                    // notification reports this index as fully processed with empty names.
                    noSave = true;
                    notifyToImageRecption(totalCnt, objIndex, "", setTotal, setProg, "", thumbnailData);
                    outdata = new ActionFailReason(NOT_SUPPORTED_ACTIONSTATUS, "Unsupported File type");
                }
            }
            else
            {
                // Unsupported types are refused with a fail reason and reported as done with empty
                // names, so the push progress still advances past this object.
                notifyToImageRecption(totalCnt, objIndex, "", setTotal, setProg, "", thumbnailData);
                outdata = new ActionFailReason(NOT_SUPPORTED_ACTIONSTATUS, "Unsupported File type");
            }

            return outdata;
        }

        // アプリで保持しているobjectID分のオブジェクトデータを取得要求 objectProperty情報の解析結果をもとに画像データを保存する.
        @Override
        public Object setObjectData(SendObjectData indata) {
            // Called once per chunk; the object's file state is created on the first READY chunk
            // and closed on the chunk that reaches the total size.
            if(DEBUG) Log.v(TAG, "setObjectData(TotalSize:" + indata.getTotalSize() + ", RecvSize:" + indata.getObjectData().length + ", Offset:"+ indata.getOffset()+", ObjStatus:"+indata.getObjStatus()+")");
            ActionFailReason outdata = null;

            final int totalCnt = (int)indata.getSendObjectNumber();
            final int objIndex = (int)indata.getSendObjectIndex();
            int errCnt = totalCnt * 100;
            int errIdx = objIndex * 100;

            // Covers pushes where the count was not posted by setSendObjectInformation, so
            // listeners see the total before any progress.
            if (!pushSend)
            {
                pushEvent.receptionTotalCount(totalCnt, objIndex);
                pushSend = true;
            }

            int objStatus = (int)indata.getObjStatus();
            long totalSize = indata.getTotalSize();
            mRecvSize += indata.getObjectData().length;
            mRecvTotalSize = totalSize;
            mPushTotal     = totalCnt;
            mPushIndex     = objIndex;
            int setTotal = totalCnt * 100;// Total Count
            int setProg = 0;// Total Progress
            // Progress is reported only while the object is incomplete. Example: index 2, a
            // 25000-byte chunk of 100000 adds 25, giving 125; if the camera reported preparation
            // earlier, the second half is used: 25/2 + 50 + 100 = 162.
            if( totalSize != mRecvSize && objStatus == 0 )
            {
                double progress = ((double)indata.getObjectData().length / (double)indata.getTotalSize() ) * (double)100;
                if(DEBUG) Log.v(TAG,"ImageLinkUtil:setObjectData (mProgress:"+mProgress+", progress:"+progress+")");
                mProgress += progress;

                if( mTranscodeProgress > 0 )
                {
                    setProg = ((int)mProgress)/2 + 50 + objIndex * 100 - 100;
                }
                else
                {
                    setProg = (int)mProgress + objIndex * 100 - 100;
                }
                if(DEBUG) Log.v(TAG,"ImageLinkUtil:setObjectData (setProg:"+setProg+", mTranscodeProgress:"+mTranscodeProgress+", progress:"+progress+")");

                if(DEBUG) Log.v(TAG,"ImageLinkUtil:setObjectData (totalCnt:"+totalCnt+", objIndex:"+objIndex+", setTotal:"+setTotal+", setProg:"+setProg+")");
                pushEvent.receptionOriginal(totalCnt, objIndex, setTotal, setProg, false, "");
            }
            else if( objStatus == OBJ_STATUS_PREPARING ) {// Transcode Original Jpeg
                int transProgress = (int)indata.getProgress();
                mTranscodeProgress = transProgress;
                setProg = transProgress / 2 + objIndex * 100 - 100;// CameraTrancodeProgress
                if(DEBUG) Log.v(TAG,"ImageLinkUtil:setObjectData(PREPARING) (setProg"+setProg+",transProgress:"+transProgress+")");
                if(DEBUG) Log.v(TAG,"ImageLinkUtil:setObjectData (totalCnt:"+totalCnt+", objIndex:"+objIndex+", setTotal:"+setTotal+", setProg:"+setProg+")");
                pushEvent.receptionOriginal(totalCnt, objIndex, setTotal, setProg, true, "");
            }

            // 画像タイプからファイルデータを識別する
            int datatype = (int)indata.getObjectIDType().getObjectType();
            boolean isMovie = false;
            // isMovie is true for both movie types whether or not MP4 is supported; it decides the
            // file location and whether the file is moved at the end.
            if( datatype == DataType.MOVIE_DATA || datatype == DataType.MP4_DATA )
            {
                isMovie = true;
            }
            ReceptionThumbnailData thumbnailData = new ReceptionThumbnailData(datatype , 0, 0, Boolean.FALSE, 0);
            // FIXME:checkPush start
            boolean isAvailableMOV = false;
            boolean isAvailableMP4 = false;
            if(datatype == DataType.MOVIE_DATA )
            {
                isAvailableMOV = true;
            }
            if(datatype == DataType.MP4_DATA && CmnUtil.isMP4Available(cameraInfo))
            {
                isAvailableMP4 = true;
            }
            // FIXME:checkPush end

            if( ( datatype == DataType.JPEG_DATA || isAvailableMOV || isAvailableMP4 ) ) {
                long memorySpace = -1;
                memorySpace = CmnUtil.checkMemory(DataDefine.getPathSdcard());
                // The first chunk must fit the whole object in free space; later chunks only need
                // room for themselves. Failing either discards the partial files and disconnects.
                if (( indata.getOffset() == 0 && memorySpace < indata.getTotalSize() )
                        || memorySpace < indata.getObjectData().length)
                {
                    setSettlementObjectData();
                    CmnUtil.setNoStorage(true);
                    setDeviceDisappeared(cameraInfo.getName());
                    return outdata;
                }

                IALIPLExifData[] exifData = {
                        null,
                };

                try {
                    // 先頭データの解析で動画が対象外と判明したか
                    boolean firstParsed = false;
                    // A null mFile with a READY chunk means this is the first chunk of a new
                    // object, so the Exif header is parsed from this chunk alone and the files are
                    // opened.
                    if(mFile == null && objStatus == 0)
                    {
                        IALIPLParser[] parser = {
                                null,
                        };
                        IALIPLPropSt[] propSt = {
                                null,
                        };

                        ALIPL.Initialize();

                        byte[] liplSetData = new byte[indata.getObjectData().length];
                        if(DEBUG) Log.i(TAG, "setObjectData liplSetData = " + liplSetData.length);
                        if(DEBUG) Log.i(TAG, "setObjectData indata.getObjectData = " + indata.getObjectData().length);
                        ALIPLError res = ALIPL.GetIParse(parser);
                        if( res.IsError() ){

                        }

                        res = parser[0].ParseByALCIOS(indata.getObjectData(),exifData, indata.getObjectData().length);
                        // A failed parse falls back to the current time as capture date and
                        // disables the thumbnail copy; mExifData is null, so completion records
                        // the object as broken.
                        if( res.IsError() ){
                            if (DEBUG) Log.e(TAG, "setObjectData liplSetData res.IsError!!");

                            mExifData = null;
                            mCaptureDate = new Date();
                            mThumOffset = 0;
                            mThumSize = 0;
                            mObjGeo = false;
                            mRecvData = null;
                        }
                        else
                        {
                            mExifData = exifData;
                            if(mExifData[0].CaptureDate() == null)
                            {
                                mCaptureDate = new Date();
                            }
                            else
                            {
                                mCaptureDate = mExifData[0].CaptureDate();
                            }
                            mThumOffset = mExifData[0].ThmOffset();
                            mThumSize   = mExifData[0].ThmSize();
                            mObjGeo = mExifData[0].IsGeoTag();
                            // For MOV objects a parsed model type other than 3 or 4 sets
                            // firstParsed, which refuses the object once this chunk has been
                            // written.
                            if(datatype == DataType.MOVIE_DATA)
                            {
                                int modelType = exifData[0].ModelType();

                                if (modelType != 3 && modelType != 4)
                                {
                                    firstParsed = true;
                                }
                            }
                            if(DEBUG) Log.i(TAG, "setObjectData mThumOffset = " + mThumOffset);
                            if(DEBUG) Log.i(TAG, "setObjectData mThumSize = " + mThumSize);
                            if(DEBUG) Log.i(TAG, "setObjectData mObjGeo = " + mObjGeo);
                            int objDataLength = indata.getObjectData().length;
                            // The sum is computed in long so a large offset plus size cannot wrap
                            // around; a range outside this chunk disables the thumbnail copy.
                            if (mThumOffset < 0 || mThumSize < 0 || (long) mThumOffset + (long) mThumSize > objDataLength)
                            {
                                if(DEBUG) Log.e(TAG, "setObjectData thumbnail area out of range");
                                mThumOffset = 0;
                                mThumSize = 0;
                                mRecvData = null;
                            }
                            else
                            {
                                // Only the length of this array is used: it marks the end of the
                                // thumbnail bytes inside the first chunk.
                                int thumDataSize = mThumOffset + mThumSize;
                                mRecvData = new byte[thumDataSize];
                            }
                        }

                        // Movies go to the per-model directory and the first underscore in the
                        // whole path string is removed; other types go to the original directory
                        // under the plain date name.
                        String extension = CmnUtil.getFileExtensionFromDataType(datatype);
                        String caputureDate = SDF.format(mCaptureDate);

                        if( isMovie )
                        {
                            //ファイル名変更（アンダースコアの後の撮影日表示）
                            mFileNm =  DataDefine.getPathSdcard() + cameraInfo.getModel() +"/" + caputureDate + extension;
                            mFileNm = mFileNm.replaceFirst("_", "");
                        }
                        else
                        {
                            //追加機能 パス生成方法の変更
                            mFileNm =  DataDefine.getPathOriginal() + caputureDate + extension;
                        }
                        //追加機能 パス生成方法の変更
                        String thumNm = DataDefine.getPathThumbnail() + caputureDate + ".JPG";

                        try {
                            // Both paths pass through CmnUtil.incrementFilePath, and the names
                            // kept afterwards come from the returned files, so later steps use the
                            // actual written names.
                            mFile            = CmnUtil.incrementFilePath(mFileNm);
                            mOutputStream    = new FileOutputStream(mFile);
                            mThumFile        = CmnUtil.incrementFilePath(thumNm);
                            mOutputStreamThum= new FileOutputStream(mThumFile);
                            mFileNm          = mFile.getPath();
                            mPushThumNm      = mThumFile.getPath();
                            String tempThumNm = mThumFile.getPath();
                            // Preview and thumbnail share the same file name in different
                            // directories, so the later steps use mPreNm in the preview directory
                            // and mThumNm in the thumbnail directory.
                            mThumNm          =  mThumFile.getName();
                            mPreNm           =  mThumFile.getName();
                        } catch (FileNotFoundException e) {
                            // If either file cannot be opened, the one already opened is closed
                            // and deleted, noStorage is set, the object is reported with error
                            // progress and the parser is released before returning.
                            e.printStackTrace();
                            setSettlementObjectData();
                            noStorage = true;
                            notifyToImageRecption(totalCnt, objIndex, "", errCnt, errIdx, "", thumbnailData);

                            ALIPL.DestroyIParse(parser);
                            ALIPL.DestroyIPropSt(propSt);
                            ALIPL.Uninitialize();

                            return outdata;
                        }

                        // The parser and library are released after every first chunk, so each
                        // object starts a new parse.
                        ALIPL.DestroyIParse(parser);
                        ALIPL.DestroyIPropSt(propSt);
                        ALIPL.Uninitialize();
                    }

                    // READY chunks are appended in arrival order; the offset is not used to
                    // position writes, so chunks must arrive in sequence.
                    if( objStatus == 0 )
                    {
                        mOutputStream.write(indata.getObjectData(), 0, indata.getObjectData().length);

                        // A MOV is refused when the first chunk already ruled it out or when
                        // isNotDCMovie, reading the data written before this chunk, rules it out;
                        // the partial files are deleted first.
                        if (datatype == DataType.MOVIE_DATA && (firstParsed || isNotDCMovie(indata, datatype))) {

                            setSettlementObjectData();

                            return new ActionFailReason(NOT_SUPPORTED_ACTIONSTATUS, "Unsupported File type");
                        }

                        // The thumbnail offset and size refer to the first chunk, and only that
                        // chunk has an offset below the thumbnail end when chunks arrive in order,
                        // so the copy happens once.
                        if (mRecvData != null && indata.getOffset() < mRecvData.length) {

                            mOutputStreamThum.write(indata.getObjectData(), mThumOffset, mThumSize);
                        }
                    }
                } catch (IOException e) {
                    // A write failure is treated as full storage: the partial files go, noStorage
                    // is set and the device is disconnected; other exceptions disconnect without
                    // setting noStorage.
                    e.printStackTrace();
                    if(DEBUG) Log.e(TAG,"setObjectData indata Exception = "+e.getMessage());
                    setSettlementObjectData();
                    CmnUtil.setNoStorage(true);
                    setDeviceDisappeared(cameraInfo.getName());
                    setSettlementObjectData();
                    return outdata;

                }catch (Exception e) {
                    e.printStackTrace();
                    if(DEBUG) Log.e(TAG,"setObjectData indata Exception = "+e.getMessage());
                    setDeviceDisappeared(cameraInfo.getName());
                    setSettlementObjectData();
                    return outdata;

                }

                // オブジェクトデータの取得合計サイズと取得したデータをファイルに保存完了した合計サイズが一般的には一致する.
                if( indata.getOffset() + indata.getObjectData().length == indata.getTotalSize()&&objStatus == 0 ) {
                    // Missing original or preview directories discard the object and set noSave,
                    // so the rest of the push is refused as well.
                    if(!CmnUtil.existsDirectory(DataDefine.getPathOriginal()) || !CmnUtil.existsDirectory(DataDefine.getPathPreview())) {
                        setSettlementObjectData();
                        noSave = true;
                        notifyToImageRecption(totalCnt, objIndex, "", errCnt, errIdx, "", thumbnailData);
                        return outdata;
                    }
                    if(mOutputStream != null) {
                        try {
                            // 作成したファイルに撮影日時を残しておく
                            if (mFile != null) {
                                // The original file's modification time is set to the capture
                                // time, or to the time the first chunk arrived when the Exif data
                                // gave none.
                                long lastMod = mCaptureDate.getTime();
                                mFile.setLastModified(lastMod);
                            }

                            // 作成したファイルを登録する
                            if (mContext != null) {
                                //追加機能 WORK変数
                                String tempPushLargePath = null;
                                String tempPushThumPath = null;
                                String tempPushObjPath = null;
                                PushImageObject tempPushObj = new PushImageObject();

                                //追加機能 GeoTag削除
                                boolean isDeleteGeo = false;
                                // Geotag removal follows the user's setting; it affects both the
                                // reported flag and the saved file.
                                if (CmnInfo.getInstance().getDeleteGeoTagSetInfo() == DeleteGeoTagDialogInterface.DO_DELETE)
                                {
                                    isDeleteGeo = true;
                                }

                                if (mExifData != null) {
                                    //追加機能 エクセルファイルの切り分けの表記に合わせる START

                                    String previewSrcFile = mPushThumNm;
                                    // JPEG and JPEG_CR2 previews are built from the original file;
                                    // other types use the extracted thumbnail as the preview
                                    // source.
                                    if (indata.getObjectIDType().getObjectType() == DataType.JPEG_DATA
                                            || indata.getObjectIDType().getObjectType() == DataType.JPEG_CR2_DATA)
                                    {
                                        previewSrcFile = mFileNm;
                                    }

                                    //画像の回転角度を取得する
                                    boolean isPreviewSrcOriginFile = false;
                                    if (indata.getObjectIDType().getObjectType() == DataType.JPEG_DATA
                                            || indata.getObjectIDType().getObjectType() == DataType.JPEG_CR2_DATA)
                                    {
                                        isPreviewSrcOriginFile = true;
                                    }
                                    // For non-JPEG sources with a view area, the thumbnail is
                                    // first cropped to that area into the preview directory, and
                                    // that cropped file becomes the source.
                                    if ( !isPreviewSrcOriginFile )
                                    {
                                        if( mExifData[0].ThmViewArea() != null && !mExifData[0].ThmViewArea().isEmpty() )
                                        {
                                            previewSrcFile = getThumOriginalData(previewSrcFile, mThumNm, mExifData);
                                        }
                                    }

                                    // The preview is downsampled into the preview directory and
                                    // then rotated under the same name, so the rotated file
                                    // overwrites the downsampled one.
                                    String largeFile = getSingleData(previewSrcFile, mPreNm, indata.getTotalSize());
                                    String rotationFile = getRotationAngle(largeFile,DataDefine.getPathPreview(), mPreNm, mExifData);

                                    // The thumbnail is trimmed to the view area, or to its full
                                    // Exif size, and then rotated; each step writes to the
                                    // thumbnail directory under mThumNm.
                                    mPushThumNm = trimThumbnailRect(mPushThumNm, mThumNm, mExifData);
                                    mPushThumNm = getRotationAngle(mPushThumNm, DataDefine.getPathThumbnail(), mThumNm, mExifData);

                                    tempPushLargePath = rotationFile;
                                    tempPushThumPath  = mPushThumNm;
                                    // 追加機能 GeoTag削除
                                    if (mObjGeo && isDeleteGeo) {
                                        tempPushObj.setGeotag(!mObjGeo);
                                    } else {
                                        tempPushObj.setGeotag(mObjGeo);
                                    }

                                    tempPushObj.setDataType((int) indata.getObjectIDType().getObjectType());
                                    tempPushObj.setOriginalWidth(mExifData[0].ImgWidth());
                                    tempPushObj.setOriginalHeight(mExifData[0].ImgHeight());
                                    // Movie play time comes from setMovieExtProperty; it is
                                    // cleared so the next object does not reuse it.
                                    tempPushObj.setCaptureTime(mPushMovieTime);
                                    mPushMovieTime = 0;
                                }
                                //追加機能 エクセルファイルの切り分けの表記に合わせる END
                                if (!isMovie) {
                                    // Non-movie originals are moved by CmnUtil.moveFile, and its
                                    // returned path replaces mFileNm; movies stay where they were
                                    // written.
                                    mFileNm = CmnUtil.moveFile(mFileNm, mContext);
                                }

                                // Only a non-empty path is registered in the gallery and its
                                // object ID recorded as saved; an empty path with noStorage set
                                // disconnects instead.
                                if (!TextUtils.isEmpty(mFileNm)) {
                                    // 追加機能 GeoTag削除
                                    if (mObjGeo && isDeleteGeo) {
                                        CmnUtil.deleteGeoTag(mFileNm, mContext);
                                    }
                                    GalleyRegistResult savedFile = dataMag.addGalleyForSubThread(mContext, mFileNm);
                                    tempPushObj.setRegisteredUri(savedFile.getUri());
                                    tempPushObjPath = savedFile.getPath();

                                    // 追加機能 Pull再取得不許可対応
                                    SavedObjectIdManager.getInstance().setObjctId((int) indata.getObjectIDType().getObjectID());
                                } else if (CmnUtil.getNoStorage()) {
                                    setDeviceDisappeared(cameraInfo.getName());
                                    setSettlementObjectData();

                                    return outdata;
                                }

                            // Any empty path marks the object broken; its id is the list size
                            // before adding, so each entry's id equals its position in
                            // pushImageList.
                            if ((TextUtils.isEmpty(tempPushLargePath) || TextUtils.isEmpty(tempPushThumPath)
                                    || TextUtils.isEmpty(tempPushObjPath))) {

                                    dataMag.pushLargepathList.add(PUSH_IMAGE_BROKEN);
                                    dataMag.pushThumpathList.add(PUSH_IMAGE_BROKEN);
                                    dataMag.pushObjpathList.add(tempPushObjPath);
                                    tempPushObj.setId(dataMag.pushImageList.size());
                                    dataMag.pushImageList.add(tempPushObj);

                                    notifyToImageRecption(totalCnt, objIndex, PUSH_IMAGE_BROKEN, totalCnt * 100, objIndex * 100, tempPushObjPath, thumbnailData);
                                } else {
                                    //ワークファイルの反映
                                    dataMag.pushLargepathList.add(tempPushLargePath);
                                    dataMag.pushThumpathList.add(tempPushThumPath);
                                    dataMag.pushObjpathList.add(tempPushObjPath);
                                    tempPushObj.setId(dataMag.pushImageList.size());
                                    dataMag.pushImageList.add(tempPushObj);

                                    // The thumbnail data sent to listeners copies the geotag, size
                                    // and capture time chosen for the stored object.
                                    thumbnailData.setType(datatype);
                                    if (mObjGeo && isDeleteGeo) {
                                        thumbnailData.setGeotag(!mObjGeo);
                                    } else {
                                        thumbnailData.setGeotag(mObjGeo);
                                    }

                                    thumbnailData.setOriginalWidth(tempPushObj.getOriginalWidth());
                                    thumbnailData.setOriginalHeight(tempPushObj.getOriginalHeight());
                                    thumbnailData.setCaptureTime(tempPushObj.getCaptureTime());

                                    notifyToImageRecption(totalCnt, objIndex, tempPushLargePath, totalCnt * 100, objIndex * 100, tempPushObjPath, thumbnailData);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if(DEBUG) Log.e(TAG, "setObjectData indata Exception = " + e.getLocalizedMessage());
                            setSettlementObjectData();
                            notifyToImageRecption(totalCnt, objIndex, "", errCnt, errIdx, "", thumbnailData);

                            return outdata;
                        }

                        try {
                            // Closing and clearing the fields after success leaves mFile null, so
                            // the next READY chunk starts a new object; an exception before this
                            // point returns early and leaves the fields set.
                            mOutputStream.close();
                            mOutputStream = null;
                            mOutputStreamThum.close();
                            mOutputStreamThum = null;
                            mFile = null;
                            mThumFile = null;
                            mRecvData = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // オブジェクトデータの取得合計サイズよりも取得したデータをファイルに保存完了した合計サイズが大きい場合はエラーとする.
                }else if ( indata.getOffset() + indata.getObjectData().length > indata.getTotalSize()&&objStatus == 0 ) {
                    if(DEBUG) Log.e(TAG, "setObjectData indata size over error!!!");
                    setSettlementObjectData();
                    notifyToImageRecption(totalCnt, objIndex, "", errCnt, errIdx, "", thumbnailData);
                }
            }

            return outdata;
        }

        // 保持しているobjectPropertyを取得要求.
        @Override
        public Object setMovieExtProperty(RequestMovieExtProperty indata) {

            if(DEBUG) Log.v(TAG, "setMovieExtProperty(ID:" + indata.getObjectIDType().getObjectID() + ", Type:" + indata.getObjectIDType().getObjectType()+ ", File Version:" +indata.getFileVersion()+ ", Play Time:" + indata.getPlayTime() + ")");
            // Stores the movie play time for the completion step of the next finished object;
            // always returns null.
            mPushMovieTime = (int)indata.getPlayTime();

            return null;
        }

        // 新規ショナルデバイスが発見された場合に呼び元に通知される.
        @Override
        public void notifyDeviceAppeared(final PeerDeviceInformation indata) {
            // New devices are queued in mRequestList under its lock, then copied to mDeviceList
            // once the camera block clears, after which the queue is emptied.
            if(DEBUG) Log.v(TAG, "notifyDeviceAppeared(indata:"+indata+")");
            if( indata != null ) {
                if( mContext != null ){
                    synchronized( mRequestList ) {
                        addRequestInfo(indata);
                    }
                    if(DEBUG) Log.d(TAG, "notifyDeviceAppeared IPAdress" + indata.getIPAdress());
                    if(DEBUG) Log.d(TAG, "notifyDeviceAppeared HostName" + indata.getHostName());
                    if(DEBUG) Log.d(TAG, "notifyDeviceAppeared TargetID" + indata.getTargetID());

                    final BlockCameraTask task;
                    task = new BlockCameraTask(new BlockListener() {

                        @Override
                        public void onEndBlock() {
                            synchronized( mRequestList )
                            {
                                for( PeerDeviceInformation addInfo : getRequestInfo() )
                                {
                                    addDeviceInfo(addInfo);
                                }
                            }
                            setInitRequestInfo();
                        }

                    });
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
                }
            }
        }

        // デバイス接続要求受信時に呼び元に通知される.
        @Override
        public void notifyRecvConnectRequest(String indata) {
            // Connect requests are ignored without a context, while a camera is already RUN, or
            // while the camera is blocked.
            if(DEBUG) Log.v(TAG, "notifyRecvConnectRequest(indata:" + indata + ")");

            if( indata != null ) {
                if( mContext != null && cameraInfo.getStatus() != CameraStatusType.RUN && !CmnUtil.getBlockCameraStatus() ){
                    // Outside NORMAL mode the request only updates the mode: a known target gives
                    // CONNECTING_CATCH and triggers noticeConnectTo when the previous mode was
                    // CONNECTING_THERW; an unknown target gives CONNECTING_THERW. No connection is
                    // made.
                    if (mThrewStatus != ConnectingThrewStatus.NORMAL)
                    {
                        LinkedList<PeerDeviceInformation> deviceList = getDeviceInfo();
                        ConnectingThrewStatus status = ConnectingThrewStatus.CONNECTING_THERW;
                        for (int i = 0; i < deviceList.size(); i++)
                        {
                            if(indata.equals(deviceList.get(i).getTargetID()))
                            {
                                if (mThrewStatus == ConnectingThrewStatus.CONNECTING_THERW)
                                {
                                    ImageLinkConnectionNotifier.getInstance().noticeConnectTo();
                                }
                                status = ConnectingThrewStatus.CONNECTING_CATCH;
                                break;
                            }
                        }

                        mThrewStatus = status;
                        return;
                    }

                    // Normal path: the pairing UUID is cleared, then the target is searched by
                    // target ID in mDeviceList under its lock.
                    CmnUtil.clearPairingUUID();

                    synchronized( mDeviceList) {

                        LinkedList<PeerDeviceInformation> deviceList = getDeviceInfo();

                        for( int i = 0; i < deviceList.size(); i++ )
                        {
                            if( indata.equals(deviceList.get(i).getTargetID()) )
                            {
                                // The push lists are emptied, the last status and GPS flag reset,
                                // and the camera marked RUN before its identity is stored.
                                if(DEBUG) Log.v(TAG,"notifyRecvConnectRequest()  接続対象決定");

                                //Push
                                dataMag.pushImageList.clear();
                                dataMag.pushThumpathList.clear();
                                dataMag.pushLargepathList.clear();
                                dataMag.pushObjpathList.clear();

                                // 追加機能 再取得不許可対応
                                CameraInfo.setLastStatus(CameraInfo.CameraStatus.NONE);

                                CmnUtil.setGpsOperatingStatus(false);

                                //カメラ接続時を設定
                                cameraInfo.setStatus(CameraStatusType.RUN);
                                // Must come before the getPeerDeviceInfo calls below, which read
                                // the vendor extension version and model name from this device.
                                setPeerDeviceInfo(deviceList.get(i));
                                setConnectReqUUID(indata);
                                cameraInfo.setName(indata);
                                cameraInfo.setVenderExtentionVersion(getPeerDeviceInfo().getVenderExtentionVersion());
                                cameraInfo.setModel(getPeerDeviceInfo().getModelName());

                                // Discovery is the intermediate state; the end of CapabilityPush
                                // moves it to Connect.
                                mDeviceStatus = mDiscovery;

                                //追加機能 IPアドレス&モデル名
                                cameraInfo.setIPAddr(deviceList.get(i).getIPAdress());

                                ImageLinkConnectionNotifier.getInstance().getVersionStatus();

                                break;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void notifyRespResPacketStart(){
            if(DEBUG) Log.v(TAG, "notifyRespResPacketStart");
            // Starts a BlockCameraTask with no listener, so it only waits for the block to clear
            // and then does nothing.
            BlockCameraTask task = new BlockCameraTask(null);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
        }

        @Override
        public void notifyRespResPacketEnd(){
            if(DEBUG) Log.v(TAG, "notifyRespResPacketEnd");

        }

        // 新規ショナルデバイスが消失した場合に呼び元に通知される.
        @Override
        public void notifyDeviceDisappeared(String indata) {
            // Removes the reported name from both lists, then decides whether it was the connected
            // camera.
            if(DEBUG) Log.v(TAG, "notifyDeviceDisappeared(indata:"+indata+")");
            if( indata != null ) {
                boolean bNotify = false;
                if( mContext != null ){
                    synchronized( mRequestList ) {
                        removeRequestInfo(indata);
                    }
                    removeDeviceInfo(indata);

                    // When no camera is running, or when another device vanished, listeners only
                    // get a disappear notice; a match on camera name or peer IP address, or a
                    // missing camera name, triggers a full disconnect.
                    if(cameraInfo.getStatus() == CameraStatusType.STOP || cameraInfo.getStatus() == CameraStatusType.UNKNOWN) {

                        bNotify = true;
                    }else if(cameraInfo.getName() == null) {

                        if(DEBUG) Log.w(TAG, "notifyDeviceDisappeared(cameraInfo.getName() == null => indata:"+indata+")");

                        setDeviceDisappeared(indata);
                    }else if( cameraInfo.getName().equals(indata) ||
                            getPeerDeviceInfo().getIPAdress().equals(indata) ) {

                        setDeviceDisappeared(indata);
                    }else {
                        bNotify = true;
                    }
                }else {
                    bNotify = true;
                }

                if(bNotify) {
                    ImageLinkUtil.notifyDeviceDisappeared();
                }
            }
        }
    };

    /* Prepare for GPS */
    public static ArrayList<File> getGpsLogFilePathList()
    {
        // Returns the live list, not a copy.
        return gpsLogFilePathList;
    }

    /* Prepare for GPS */
    public static void setGpsLogFilePath(ArrayList<File> gpsLogFilePath)
    {
        gpsLogFilePathList = gpsLogFilePath;
    }

    /* Prepare for GPS */
    public static ArrayList<Integer> getGpsInfoClearObjIDList()
    {
        return gpsInfoClearObjIDList;
    }

    /* Prepare for GPS */
    public static void setGpsInfoClaerObjIDList(ArrayList<Integer> gpsInfoClearObjIDList)
    {
        ImageLinkUtil.gpsInfoClearObjIDList = gpsInfoClearObjIDList;
    }

    public static PeerDeviceInformation getPeerDeviceInfo(){
        return mDevice;
    }

    public static void setPeerDeviceInfo(PeerDeviceInformation mDevice) {
        ImageLinkUtil.mDevice = mDevice;
    }
    // ImageLink の処理を行を行うアプリの ApplicationContext
    public static void setApplicationContext(Context context) {
        mContext = context;
    }

    // ImageLinkService のインスタンス
    public static ImageLinkService getImagelinkService() {
        // Creates the service lazily under imageLinkSynchronizer so every caller gets the same
        // instance.
        synchronized (imageLinkSynchronizer) {
            if (mImageLink == null) {
                mImageLink = new ImageLinkService();
            }
        }
        return mImageLink;
    }

    // Service起動要求
    public static void startServiceContext()
    {
        // The first call starts ImageLinkThread with the request extra. A later call stops the
        // service through the stop request; mStopResponse then clears isRestart and the destroy
        // listener starts it again. If the request fails, the service is stopped directly.
        if(DEBUG) Log.v(TAG, "startServiceContext()");
        if(DEBUG) Log.v(TAG, "startServiceContext() isRestart = "+isRestart);
        try
        {
            if(!isRestart)
            {
                isRestart = true;

                Intent intent = new Intent(mContext, ImageLinkThread.class);
                intent.putExtra(ImageLinkUtil.SERVICE_CALL_MESSAGE, true);
                mContext.startService(intent);
            }
            else
            {
                // Cleared so that mDestroyEnd treats this stop as a restart and starts the service
                // again.
                isServiceDown = false;
                int retcode = stopImlServiceRequest();
                if(DEBUG) Log.v(TAG, "startServiceContext() retcode = "+retcode);

                if(retcode!=0)
                {
                    Intent intent = new Intent(mContext, ImageLinkThread.class);
                    mContext.stopService(intent);
                }
            }
        }
        catch(Exception e)
        {
            // Any exception while starting or stopping ends the whole process.
            e.printStackTrace();
            if(DEBUG) Log.e(TAG, "startServiceContext exception = " + e.getMessage());
            android.os.Process.killProcess(android.os.Process.myPid());

        }
    }

    // Service停止要求
    public static void stopServiceContext()
    {
        // Stops pinging, then stops the service only if it was started; isServiceDown keeps
        // mDestroyEnd from restarting it.
        if(DEBUG) Log.v(TAG, "stopServiceContext()");

        ConnectionChecker.stopPing();

        try
        {
            if(isRestart)
            {
                if(DEBUG) Log.v(TAG, "stopServiceContext() service stop");
                isServiceDown = true;
                int retcode = stopImlServiceRequest();
                if(DEBUG) Log.v(TAG, "stopServiceContext() retcode = "+retcode);

                if(retcode!=0)
                {
                    Intent intent = new Intent(mContext, ImageLinkThread.class);
                    mContext.stopService(intent);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            if(DEBUG) Log.e(TAG, "stopServiceContext exception = " + e.getMessage());
        }
    }

    // ImageLinkに対してstop要求
    private static int stopImlServiceRequest()
    {
        // android 5.0以降の端末では待ち時間を入れる
        boolean isSupportOS =  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        // On Android 5.0 and later the calling thread sleeps 300 ms before the stop request is
        // sent.
        if (isSupportOS)
        {
            try
            {
                Thread.sleep(300);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        // Sends request code 5 with no data; its reply goes to mStopResponse, and the returned
        // code decides whether the callers stop the service directly.
        int retcode = getImagelinkService().request(5, null, mStopResponse);

        return retcode;
    }

    // データ保持
    //アプリ側UUID
    public static String getMyUUID() {
        return mMyUUID;
    }

    public static void setMyUUID(String myUUID) {
        mMyUUID = myUUID;
    }

    // データ保持
    //カメラ側UUID
    public static String getConnectReqUUID() {
        return mConnectReqUUID;
    }

    public static void setConnectReqUUID(String connectReqUUID) {
        mConnectReqUUID = connectReqUUID;
    }

    // データ保持
    //カメラServiceMessenger
    public static Messenger getServiceMessenger() {
        return mServiceMessenger;
    }

    public static void setServiceMessenger(Messenger messenger) {
        mServiceMessenger = messenger;
    }

    public static ArrayList<Integer> getThumIndex() {
        return mThumIndex;
    }

    public static void setThumIndex(ArrayList<Integer> thumIndex) {
        mThumIndex = thumIndex;
    }

    public static LinkedList<PeerDeviceInformation> getRequestInfo(){
        return mRequestList;
    }

    /**
     * A device equal to one already queued is skipped; callers hold the mRequestList lock while
     * calling this.
     */
    public static void addRequestInfo(PeerDeviceInformation device ){
        if(DEBUG) Log.v(TAG, "addRequestInfo()");
        if( device != null ) {
            for( PeerDeviceInformation info : mRequestList ) {
                if( info.equals(device) ) {
                    return;
                }
            }
            if(mRequestList.indexOf(device) == -1) {
                mRequestList.add(device);
            }
        }
    }

    /**
     * Matches by IP address, host name or target ID and removes only the first match; returning at
     * once after removal avoids continuing the for-each iteration over the changed list.
     */
    public static void removeRequestInfo( String inData ){
        if(DEBUG) Log.v(TAG, "removeRequestInfo(inData:"+inData+")");
        if( inData != null ) {
            for( PeerDeviceInformation info : mRequestList ) {
                if( info != null && ( inData.equals(info.getIPAdress()) || inData.equals(info.getHostName()) || inData.equals(info.getTargetID()) ) ) {
                    mRequestList.remove(info);
                    if(DEBUG) Log.i(TAG, "removeRequestInfo() removed");
                    return;
                }
            }
        }
    }

    public static void setInitRequestInfo(){
        if(DEBUG) Log.v(TAG, "setInitRequestInfo");
        synchronized( mRequestList) {
            mRequestList.clear();
        }
    }

    public static LinkedList<PeerDeviceInformation> getDeviceInfo(){
        return mDeviceList;
    }

    /**
     * Adds a new device under the mDeviceList lock; when the running camera's name equals its
     * target ID and the host name changed, the stored camera name is updated. The appear notice is
     * sent outside the lock and only when something was added.
     */
    public static void addDeviceInfo(PeerDeviceInformation device ){
        if(DEBUG) Log.v(TAG, "addDeviceInfo");
        boolean bAdd = false;
        synchronized( mDeviceList) {
            if( device != null ) {
                for( PeerDeviceInformation info : mDeviceList ) {
                    if( info.equals(device) ) {
                        return;
                    }
                }
                if(mDeviceList.indexOf(device) == -1) {
                    mDeviceList.add(device);
                    bAdd = true;

                    if(cameraInfo.getStatus() == CameraStatusType.RUN)
                    {
                        String deviceName = CameraInfo.getInstance().getName();
                        if((deviceName != null) && (device.getTargetID() != null)){
                            if(deviceName.equals( device.getTargetID())){
                                if(!(device.getHostName().equals(CmnUtil.getCameraName()))){
                                    CmnUtil.setCameraName(device.getHostName());
                                    ImageLinkConnectionNotifier.getInstance().updateCameraName();
                                }
                            }
                        }
                    }
                }
            }
        }

        if (bAdd)
        {
            ImageLinkConnectionNotifier.getInstance().changeStateAppear();
        }
    }

    /**
     * Unlike removeRequestInfo, every matching entry is removed, using the iterator so removal
     * during the loop is allowed.
     */
    public static void removeDeviceInfo( String inData ){
        if(DEBUG) Log.v(TAG, "removeDeviceInfo(inData:"+inData+")");
        synchronized( mDeviceList) {
            if( inData != null ) {
                Iterator<PeerDeviceInformation> iterator = mDeviceList.iterator();

                while (iterator.hasNext()) {
                    PeerDeviceInformation info = iterator.next();
                    if (inData.equals(info.getIPAdress()) || inData.equals(info.getHostName()) || inData.equals(info.getTargetID())) {
                        iterator.remove();
                        if(DEBUG) Log.i(TAG, "inData:"+inData+" removed");
                    }
                }
            }
        }
    }

    public static void setInitDeviceInfo(){
        if(DEBUG) Log.v(TAG, "setInitDeviceInfo");
        synchronized( mDeviceList) {
            mDeviceList.clear();
        }
    }

    public static boolean getImageLinkStatus() {
        return mImageLinkStatus;
    }

    public static void setImageLinkStatus(boolean mImageLinkStatus) {
        ImageLinkUtil.mImageLinkStatus = mImageLinkStatus;
    }

    // 追加機能 UUID
    public static String getUuid(String macAddr) {

        String outputId = "";
        String setZero = "";

        // mac address"："取り
        outputId = macAddr.replaceAll(":", "");
        // mac address UUID+"0"
        int uuidCnt = 32 - outputId.length();
        for (int i = 0; i < uuidCnt; i++) {
            setZero = setZero.concat("0");
        }
        outputId = setZero.concat(outputId);
        setZero = outputId;

        // UUID形式に－で分ける
        outputId = outputId.substring(0, 8).concat("-");
        outputId = outputId + setZero.substring(8, 12).concat("-");
        outputId = outputId + setZero.substring(12, 16).concat("-");
        outputId = outputId + setZero.substring(16, 20).concat("-");
        outputId = outputId + setZero.substring(20);

        return outputId;
    }

    // 追加機能 デバイス情報を返す
    public static String getMyDeviceInfo()
    {
        // Builds the prefix, OS release, a slash and the model name. Beyond 29 bytes the text is
        // cut to its first 27 bytes plus a tilde; for example, 35 bytes become 28 characters.
        String osVersion = android.os.Build.VERSION.RELEASE; // os
        String modelName = "/" + android.os.Build.MODEL;         // device

        String deviceInfo = MY_DEVICE_INFO.concat(osVersion);
        deviceInfo = deviceInfo.concat(modelName);

        if (deviceInfo.getBytes().length > 29)
        {
            deviceInfo = (new String(deviceInfo.getBytes(),0, 27)).concat("~");
        }

        return deviceInfo;
    }

    // Pushプレビュー画像の作成
    public static String getSingleData(String readFileNm, String preFileNm, long dataSize) {
        String result = "";
        if( TextUtils.isEmpty(readFileNm) == false && TextUtils.isEmpty(preFileNm) == false ) {
            Bitmap bitmapOrg;
            FileOutputStream fos = null;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try {
                BitmapFactory.decodeFile(readFileNm,options);

                //追加機能 プレビュー画像転送対応 START
                if( DEBUG )Log.v(TAG, "getSingleData() - リサイズ前");
                if( DEBUG )Log.v(TAG, "getSingleData() - options.outWidth  = " + options.outWidth);
                if( DEBUG )Log.v(TAG, "getSingleData() - options.outHeight = " + options.outHeight);
                int scale = 0;
                CmnInfo info = CmnInfo.getInstance();
                if( info.isTabletDevice() )
                {
                    scale = Math.max(options.outWidth / RESIZE_TABLET + 1 , options.outHeight / RESIZE_TABLET + 1);
                }
                else
                {
                    scale = Math.max(options.outWidth / RESIZE_HANDSET + 1, options.outHeight / RESIZE_HANDSET + 1);
                }

                options.inJustDecodeBounds = false;
                options.inSampleSize = scale;
                //追加機能 プレビュー画像転送対応 END

                bitmapOrg = BitmapFactory.decodeFile(readFileNm,options);

                //リサイズ画像作成
                File file = new File(DataDefine.getPathPreview(),  preFileNm);
                fos = new FileOutputStream(file);
                boolean ret = bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                if(ret) {
                    fos.close();
                    result = DataDefine.getPathPreview() + preFileNm;
                }else {
                    fos.close();
                    result = createUnknownBitmapPreview(preFileNm);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
                result = createUnknownBitmapPreview(preFileNm);
            }
        }else {
            result = createUnknownBitmapPreview(preFileNm);
        }
        return result;
    }

    // Pushプレビュー画像に不明画像を設定
    private static String createUnknownBitmapPreview(String preFileNm) {
        String result = "";
        if( TextUtils.isEmpty(preFileNm) == false ) {
            File file = null;
            FileOutputStream fos = null;
            try {
                Resources res = CmnUtil.getContext().getResources();
                Bitmap bmp = CmnUtil.getResourcesBitmap(res, R.drawable.acwcm_14, true);

                //リサイズ画像作成
                file = new File(DataDefine.getPathPreview(),  preFileNm);
                fos = new FileOutputStream(file);
                boolean ret = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                if(ret) {
                    fos.close();
                    result = DataDefine.getPathPreview() + preFileNm;
                }else {
                    CmnUtil.deleteFile(file, fos);
                }
            } catch (Exception e) {
                e.printStackTrace();
                CmnUtil.deleteFile(file, fos);
            }
        }

        return result;
    }

    // ViewAreaがあるとき、Original画像のPreview画像用の作成
    public static String getThumOriginalData(String readFileNm, String thumFileNm, IALIPLExifData[] exifData) {
        String result = "";
        try {
            int xPoint = exifData[0].ThmViewArea().left;
            int yPoint = exifData[0].ThmViewArea().top;
            int wWidth = exifData[0].ThmViewArea().right - xPoint;
            int wHeight = exifData[0].ThmViewArea().bottom - yPoint;

            result = editImageData(readFileNm, thumFileNm, DataDefine.getPathPreview(), xPoint, yPoint, wWidth, wHeight);
        }catch( Exception e ){
            e.printStackTrace();
            if(DEBUG) Log.e(TAG,"getThumOriginalData() IALIPLExifData Exception = "+e.getMessage());
            result = readFileNm;
        }
        return result;
    }

    // ViewAreaがあるとき、ThumnailのPreview画像用の作成
    public static String trimThumbnailRect(String readFileNm, String thumFileNm, IALIPLExifData[] exifData) {
        int xPoint = 0;
        int yPoint = 0;
        int wWidth = 0;
        int wHeight = 0;

        if( exifData[0].ThmViewArea() != null && !exifData[0].ThmViewArea().isEmpty() )
        {
            xPoint = exifData[0].ThmViewArea().left;
            yPoint = exifData[0].ThmViewArea().top;
            wWidth = exifData[0].ThmViewArea().right - xPoint;
            wHeight = exifData[0].ThmViewArea().bottom - yPoint;
        }
        else
        {
            wWidth  = exifData[0].ThmWidth();

            wHeight = exifData[0].ThmHeight();
        }

        return editImageData(readFileNm, thumFileNm, DataDefine.getPathThumbnail(), xPoint, yPoint, wWidth, wHeight);
    }

    // Bitmapに加工した画像をファイルへ保存
    public static String editImageData(String readFileNm, String makeFileNm, String makeFilePath, int xPoint, int yPoint, int wWidth, int wHeight)
    {
        String result = "";
        if( TextUtils.isEmpty(readFileNm) == false && TextUtils.isEmpty(makeFileNm) == false && TextUtils.isEmpty(makeFilePath) == false ) {
            Bitmap bitmapOrg;
            File file = null;
            FileOutputStream fos = null;
            try {
                bitmapOrg = BitmapFactory.decodeFile(readFileNm);
                Bitmap bitmapThum = Bitmap.createBitmap(bitmapOrg, xPoint, yPoint, wWidth, wHeight);
                file = new File(makeFilePath,  makeFileNm);
                fos = new FileOutputStream(file);
                boolean ret = bitmapThum.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                if(ret) {
                    result = makeFilePath + makeFileNm;
                    fos.close();
                }else {
                    CmnUtil.deleteFile(file, fos);
                }
            } catch (Exception e) {
                e.printStackTrace();
                CmnUtil.deleteFile(file, fos);
            }
        }
        return result;
    }

    // Exifの回転情報に合わせて回転した画像をファイルへ保存
    public static String getRotationAngle(String readFileNm, String setPath, String setFileNm, IALIPLExifData[] exifData)
    {
        String result = "";
        Matrix matrix = new Matrix();
        if( exifData[0].RotationAngle() == 6 ) {
            matrix.postRotate(90.0f);
        }else if( exifData[0].RotationAngle() == 8 ) {
            matrix.postRotate(-90.0f);
        }else if( exifData[0].RotationAngle() == 3 ) {
            matrix.postRotate(180.0f);
        }else {
            // 回転不要
            return readFileNm;
        }
        if( TextUtils.isEmpty(readFileNm) == false && TextUtils.isEmpty(setPath) == false && TextUtils.isEmpty(setFileNm) == false ) {
            File file = null;
            FileOutputStream fos = null;
            try {
                Bitmap bitmapOrg = BitmapFactory.decodeFile(readFileNm);
                int wWidth = bitmapOrg.getWidth();
                int wHeight = bitmapOrg.getHeight();
                Bitmap bitmapThum = Bitmap.createBitmap(bitmapOrg, 0, 0, wWidth, wHeight, matrix, true);
                file = new File(setPath,  setFileNm);
                fos = new FileOutputStream(file);
                boolean ret = bitmapThum.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                if(ret) {
                    fos.close();
                    result = setPath + setFileNm;
                }else {
                    CmnUtil.deleteFile(file, fos);
                }
            } catch (Exception e) {
                e.printStackTrace();
                CmnUtil.deleteFile(file, fos);
            }
        }
        return result;
    }

    // Pull画像の回転情報に合わせて回転した画像をファイルへ保存
    public static String getPullRotationFile(String readFileNm, String setPath, String setFileNm, ImageObject imgObj)
    {
        String result = "";
        Matrix matrix = new Matrix();
        if( imgObj == null ) {
            return result;
        }
        int rotation = imgObj.getDataRotation();
        if( rotation == 6 ) {
            matrix.postRotate(90.0f);
        }else if( rotation == 8 ) {
            matrix.postRotate(-90.0f);
        }else if( rotation == 3 ) {
            matrix.postRotate(180.0f);
        }else {
            // 回転不要
            return readFileNm;
        }
        if( TextUtils.isEmpty(readFileNm) == false && TextUtils.isEmpty(setPath) == false && TextUtils.isEmpty(setFileNm) == false ) {
            File file = null;
            FileOutputStream fos = null;
            try {
                Bitmap bitmapOrg = BitmapFactory.decodeFile(readFileNm);
                int wWidth = bitmapOrg.getWidth();
                int wHeight = bitmapOrg.getHeight();
                Bitmap bitmapThum = Bitmap.createBitmap(bitmapOrg, 0, 0, wWidth, wHeight, matrix, true);
                file = new File(setPath,  setFileNm);
                fos = new FileOutputStream(file);
                boolean ret = bitmapThum.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                if(ret) {
                    fos.close();
                    result = setPath + setFileNm;
                }else {
                    CmnUtil.deleteFile(file, fos);
                }
            } catch (Exception e) {
                e.printStackTrace();
                CmnUtil.deleteFile(file, fos);
            }
        }
        return result;
    }

    // UIに対してデバイス消失を通知
    public static void setDeviceDisappeared( final String indata )
    {
        // Returns early for null or when the camera is already STOP or UNKNOWN; the STOP status is
        // set before the asynchronous part, so repeated calls during teardown return at once.
        if(DEBUG) Log.v(TAG, "setDeviceDisappeared(indata:"+indata+")");

        if(indata == null)
        {
            if(DEBUG) Log.v(TAG, "setDeviceDisappeared indata NULL!!");
            return;
        }
        else if(cameraInfo.getStatus()==CameraStatusType.STOP || cameraInfo.getStatus()==CameraStatusType.UNKNOWN)
        {
            if(DEBUG) Log.v(TAG, "setDeviceDisappeared CameraStatus = "+cameraInfo.getStatus());
            return;
        }

        // 追加機能 Pull再取得不許可対応
        SavedObjectIdManager.getInstance().clear();

        // Saved object IDs, partial push files and the power-off timer are cleared synchronously;
        // the rest waits for the camera block to clear.
        setSettlementObjectData();

        stopPowerOffTimer();
        cameraInfo.setStatus(CameraStatusType.STOP);

        // Captured before the state is reset, so the disconnect alert appears only if the camera
        // had reached Connect.
        final int lastStatus = mDeviceStatus;
        final BlockCameraTask task;
        task = new BlockCameraTask(new BlockListener() {

            @Override
            public void onEndBlock() {
                mDeviceStatus = mSearch;
                Context context = CmnUtil.getContext();
                if (context.getApplicationContext() != null)
                {
                    if(DEBUG) Log.v(TAG, "setDeviceDisappeared context.getApplicationContext()");
                    context = context.getApplicationContext();
                }

                if(DEBUG) Log.v(TAG, "setDeviceDisappeared disconnect indata = " + indata);

                NfcConnectionManager.getInstance().finishNFCAction();
                WifiConnectionManager.getInstance().finishWiFiAction(true);

                if( lastStatus == mConnect )
                {
                    int disConnect = R.string.Message_UIAlert_Disconnect;
                    CmnUtil.showMessage(context, disConnect, false, false);
                }

                // In the background the reset runs through two handler messages on the thread
                // running onPostExecute: message 2 removes listeners and resets state, then
                // message 3 stops the service.
                if (!CmnUtil.getAppStatus()) {

                    disHandler = new Handler()
                    {
                        public void handleMessage(Message msg)
                        {
                            switch (msg.what)
                            {
                                case 2:
                                    ImageLinkConnectionNotifier.getInstance().removeListener();
                                    PushEventNotifier.getInstance().removePushStartEndListener();
                                    PushEventNotifier.getInstance().removePushReceptionListener();
                                    PullEventNotifier.getInstance().removePullEventListener();
                                    cameraInfo.init();
                                    cameraInfo.setStatus(CameraStatusType.STOP);
                                    setInitRequestInfo();
                                    setInitDeviceInfo();
                                    setConnectReqUUID(null);
                                    setPeerDeviceInfo(null);
                                    cameraInfo.setDisconnectCompletionFlag(true);

                                    disHandler.sendEmptyMessage(3);
                                    break;
                                case 3:
                                    stopServiceContext();
                                    break;
                                default:
                                    break;
                            }
                        }
                    };

                    Message disMsg = new Message();
                    disMsg.what = 2;
                    disHandler.sendMessage(disMsg);

                }
                else
                {
                    // In the foreground the service keeps running; state is reset and listeners
                    // are told about the disconnect before the connection listener is removed.
                    cameraInfo.init();
                    cameraInfo.setStatus(CameraStatusType.STOP);

                    CmnUtil.setCameraName("");  // make empty when disconnect

                    setInitRequestInfo();
                    setInitDeviceInfo();
                    setConnectReqUUID(null);
                    setPeerDeviceInfo(null);

                    ImageLinkConnectionNotifier.getInstance().changeStateDisconnect();
                    ImageLinkConnectionNotifier.getInstance().noticeDisconnect();
                    ImageLinkConnectionNotifier.getInstance().removeListener();
                    cameraInfo.setDisconnectCompletionFlag(true);
                }

                // The disappear notice is sent in both branches after the reset.
                notifyDeviceDisappeared();
            }

        });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
    }

    // デバイスが消失したことを通知する
    private static void notifyDeviceDisappeared()
    {
        ImageLinkConnectionNotifier.getInstance().changeStateDisappear();
    }

    public static void onActivate()
    {
        // Becoming active cancels the power-off timer unless the keyguard is showing.
        if(!appActive)
        {
            appActive = true;
            if(DEBUG) Log.v(TAG, "APP into active");
        }

        stopPowerOffTimerForOneTouchSmapho();
    }

    /**
     * While the keyguard is showing, both the timer and any deferred power-off stay in place.
     */
    public static void stopPowerOffTimerForOneTouchSmapho()
    {
        boolean isKeyguardDisplayed = false;
        if (mContext != null)
        {
            KeyguardManager keyguardManager = (KeyguardManager)mContext.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode())
            {
                isKeyguardDisplayed = true;
            }
        }

        if (isKeyguardDisplayed == false)
        {
            pendingPowerOff = false;
            stopPowerOffTimer();
        }
    }

    /**
     * The timer starts only on the change from active to inactive and only while connected.
     */
    public static void onDeactivate()
    {
        if(appActive)
        {
            appActive = false;
            if(DEBUG) Log.v(TAG, "APP into deactive");
            ImageLinkConnectionNotifier ilcn = ImageLinkConnectionNotifier.getInstance();
            boolean connected = ilcn.isConnect();
            if(connected)
            {
                startPowerOffTimerForOneTouchSmapho();
            }
        }
    }

    public static void startPowerOffTimerForOneTouchSmapho()
    {
        // Only cameras at VERSION_1301 or later that have mode A get the timer; an already
        // scheduled timer is left as it is.
        if ((CmnUtil.parseCameraVersion(cameraInfo) >= CameraStatusType.VERSION_1301) && cameraInfo.hasModeA())
        {
            synchronized (powerOffTimerSynchronizer)
            {
                if (powerOffTimer == null) {
                    powerOffTimer = new Timer();
                    powerOffTimer.schedule(new PowerOffTimerTask(), BACKGROUND_POWEROFF_TIMEOUT_SEC * 1000);
                }
            }
        }
    }

    public static void onCameraBusy()
    {
        cameraBusy = true;
    }

    /**
     * Acts only on the change from busy to ready. If the app is inactive or locked and a power-off
     * was deferred, it disconnects now; otherwise it reports the camera ready to the Pull
     * listeners.
     */
    public static void onCameraReady()
    {
        if(cameraBusy)
        {
            cameraBusy = false;

            boolean isKeyguardDisplayed = false;
            if (mContext != null)
            {
                KeyguardManager keyguardManager = (KeyguardManager)mContext.getSystemService(Context.KEYGUARD_SERVICE);
                if (keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode())
                {
                    isKeyguardDisplayed = true;
                }
            }

            if (!((appActive == true) && (isKeyguardDisplayed == false)) && pendingPowerOff)
            {
                pendingPowerOff = false;
                ImageLinkConnectionNotifier ilcn = ImageLinkConnectionNotifier.getInstance();
                boolean connected = ilcn.isConnect();
                if(connected)
                {
                    CmnUtil.requestDisconnect(true, null, RequestCommand.RequestSrcType.OTHERS);
                }
            }
            else
            {
                PullEventNotifier.getInstance().setCameraReady();
            }
        }
    }

    /**
     * Runs on the Timer thread; clearing the field first lets a new timer be scheduled, and a busy
     * camera defers the disconnect to onCameraReady.
     */
    private static class PowerOffTimerTask extends TimerTask
    {
        public void run()
        {
            synchronized (powerOffTimerSynchronizer)
            {
                powerOffTimer = null;
            }
            ImageLinkConnectionNotifier ilcn = ImageLinkConnectionNotifier.getInstance();
            boolean connected = ilcn.isConnect();
            if(connected)
            {
                if(cameraBusy)
                {
                    pendingPowerOff= true;
                }
                else
                {
                    CmnUtil.requestDisconnect(true, null, RequestCommand.RequestSrcType.OTHERS);
                }
            }
        }
    }

    /**
     * Cancels and forgets the timer under the same lock the timer task uses.
     */
    private static void stopPowerOffTimer()
    {
        synchronized (powerOffTimerSynchronizer)
        {
            if(powerOffTimer != null) {
                powerOffTimer.cancel();
                powerOffTimer = null;
            }
        }
    }

    /**
     * Waits on a pool thread until CmnUtil.getBlockCameraStatus() returns false by repeating the
     * check, then runs the listener in onPostExecute.
     */
    private static class BlockCameraTask extends AsyncTask<Void, Void, Void>
    {
        private BlockListener mListener = null;

        public BlockCameraTask(BlockListener blockListener)
        {
            mListener = blockListener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if(DEBUG) Log.v(TAG, ">>> BlockCameraTask.doInBackground");

            while(CmnUtil.getBlockCameraStatus());

            if(DEBUG) Log.v(TAG, "<<< BlockCameraTask.doInBackground");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if(DEBUG) Log.v(TAG, "BlockCameraTask.onPostExecute");
            if (mListener != null)
            {
                mListener.onEndBlock();
            }
        }

    }

    /**
     * Callback run once the camera block has cleared.
     */
    private interface BlockListener
    {
        public void onEndBlock();
    }

    /**
     * Closes and deletes partial original and thumbnail files; a repeated call does nothing
     * because the fields are null afterwards. If closing throws, that file is neither deleted nor
     * cleared.
     */
    private static void setSettlementObjectData() {
        if(DEBUG) Log.v(TAG,"setSettlementObjectData()");

        if(mFile != null) {
            try {
                mOutputStream.close();
                CmnUtil.deleteFile(mFile);
                mOutputStream = null;
                mFile = null;
            } catch (IOException e) {
                e.printStackTrace();
                if(DEBUG) Log.e(TAG, "setSettlementObjectData OutputStream Fail!");
            }
        }else {
            mOutputStream = null;
        }

        if(mThumFile != null) {
            try {
                mOutputStreamThum.close();
                CmnUtil.deleteFile(mThumFile);
                mOutputStreamThum = null;
                mThumFile = null;
            } catch (IOException e) {
                e.printStackTrace();
                if(DEBUG) Log.e(TAG, "setSettlementObjectData OutputStreamThum Fail!");
            }
        }else {
            mOutputStreamThum = null;
        }
    }

    /**
     * Values of thumbnailEvent.
     */
    public static enum ThumbnailGetEvent {
        THUMBNAIL_LIST,             //Thumbnailのリスト取得
        THUMBNAIL_DATA              //Thumbnailの画像取得
    }

    // 受信済みのデータを解析し、対象外の動画かどうかを判定する
    private static boolean isNotDCMovie(SendObjectData indata, int datatype) throws IOException{

        boolean bRet = false;

        if (isFinishParse) {

            return !isFinishParse;
        }

        try {
            // 書き込んだファイルをflush
            mOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileInputStream fs = null;
        byte[] buffer;

        try {
            fs = new FileInputStream(mFile);

            // Reads at most the current offset, limited by the file length and by the int range,
            // so the buffer covers only data already written.
            long readSize = Math.max(0L, Math.min(indata.getOffset(), mFile.length()));
            buffer = new byte[(int) Math.min(readSize, (long) Integer.MAX_VALUE)];
            fs.read(buffer, 0, buffer.length);
        } catch (IOException e) {
            if (fs != null) {
                fs.close();
            }
            e.printStackTrace();
            throw e;
        }

        // Movieオブジェクトを解析
        IALIPLParser[] parser = {
                null,
        };
        IALIPLExifData[] exifData = {
                null,
        };

        ALIPL.Initialize();

        ALIPL.Initialize();

        // Parserのオブジェクトを作成
        ALIPLError res = ALIPL.GetIParse(parser);
        if( res.IsError() ){
        }

        // Movie ヘッダーを解析
        res = parser[0].ParseByALCIOS(buffer, exifData, buffer.length);
        if( !res.IsError() ){

            int modelType = exifData[0].ModelType();

            if (modelType != 3 && modelType != 4) {
                bRet = true;
            } else {
                isFinishParse = true;
            }
        }

        ALIPL.DestroyIParse(parser);
        ALIPL.Uninitialize();
        fs.close();

        return bRet;
    }

    /**
     * Posts both calls in one runnable so each listener sees the thumbnail notice before the
     * original notice for the same index.
     */
    private static void notifyToImageRecption(final int imageCount, final int imageIndex, final String largeThumbnailName, final int totalCount, final int progress, final String originalFileName, final ReceptionThumbnailData thumbnailData) {
        mShowWait.post(new Runnable() {
            public void run() {
                pushEvent.receptionThumbnail(imageCount, imageIndex, thumbnailData, largeThumbnailName);
                pushEvent.receptionOriginal(imageCount, imageIndex, totalCount, progress, false, originalFileName);
            }
        });
    }

    public static ThumbnailGetEvent isThumbnailEvent() {
        return thumbnailEvent;
    }
    /**
     * Stores every argument list by reference together with the start index and event type;
     * nothing is copied or checked for equal lengths.
     */
    public static void setThumnailInfoList(ArrayList<String> thumnailInfo, ArrayList<String> _thumpathList, ArrayList<String> _previewPathList, ArrayList<Integer> _idList, ArrayList<Integer> _objRotationList,
                                           ArrayList<Boolean> _objGeotagList, ArrayList<Boolean> _objResourceList, ArrayList<Integer> _originalWidthList,  ArrayList<Integer> _originalHeightList,
                                           ArrayList<Double> _captureTimeList, ArrayList<Boolean> _digestMovieList, ArrayList<String> _captureDate4dispList, ArrayList<String> tvShutterSpeed,
                                           ArrayList<String> _avApertureValue, ArrayList<String> _isoList, ArrayList<String> _exposureList, int _fromIndex,  ThumbnailGetEvent getEvent)
    {
        pictureDateList = thumnailInfo;
        thumpathList    = _thumpathList;
        previewPathList = _previewPathList;
        idList          = _idList;
        objRotationList = _objRotationList;
        objGeotagList   = _objGeotagList;
        objResourceList = _objResourceList;
        originalWidthList  = _originalWidthList;
        originalHeightList = _originalHeightList;
        captureTimeList = _captureTimeList;
        digestMovieList = _digestMovieList;
        captureDate4dispList = _captureDate4dispList;
        tvShutterSpeedList = tvShutterSpeed;
        avApertureValueList = _avApertureValue;
        fromIndex       = _fromIndex;
        thumbnailEvent = getEvent;

        isoList      = _isoList;
        exposureList = _exposureList;
    }

    /**
     * Flag read and written by other components; this class does not use it.
     */
    public static boolean isThumLoopFlag() {
        return thumLoopFlag;
    }

    public static void setThumLoopFlag(boolean thumLoopFlag) {
        ImageLinkUtil.thumLoopFlag = thumLoopFlag;
    }

    // データ保持
    //サムネイル画像の情報リスト(日付)
    public static ArrayList<String> getPictureDateList() {
        return pictureDateList;
    }

    public static void setPictureDateList(ArrayList<String> pictureDateList) {
        ImageLinkUtil.pictureDateList = pictureDateList;
    }

    public static ArrayList<String> getThumpathList() {
        return thumpathList;
    }

    public static ArrayList<String> getPreviewPathList() {
        return previewPathList;
    }

    public static void setPreviewPathList(ArrayList<String> previewPathList) {
        ImageLinkUtil.previewPathList = previewPathList;
    }

    public static ArrayList<Integer> getIdList() {
        return idList;
    }

    // Detail Capture
    public static ArrayList<Integer> getOriginalWidthList() { return originalWidthList;}

    public static void setOriginalWidthList(ArrayList<Integer> originalWidthList) {
        ImageLinkUtil.originalWidthList = originalWidthList;
    }

    public static ArrayList<Integer> getOriginalHeightList() { return originalHeightList;}

    public static void setOriginalHeightList(ArrayList<Integer> originalHeightList) {
        ImageLinkUtil.originalHeightList = originalHeightList;
    }

    public static ArrayList<Double> getCaptureTimeList() { return captureTimeList;}

    public static void setCaptureTimeList(ArrayList<Double> captureTimeList) {
        ImageLinkUtil.captureTimeList = captureTimeList;
    }

    // 画像の回転角度
    public static ArrayList<Integer> getObjRotationList() {
        return objRotationList;
    }

    // 画像のGeoタグ
    public static ArrayList<Boolean> getObjGeotagList() {
        return objGeotagList;
    }

    // 画像のResorce
    public static ArrayList<Boolean> getObjResourceList() {
        return objResourceList;
    }

    // デジダイ pushCaptureTime判断
    public static ArrayList<Boolean> getDigestMovieList() {
        return digestMovieList;
    }

    // Detail
    public static ArrayList<String> getIsoList() { return isoList;}

    public static ArrayList<String> getExposureList() { return exposureList;}

    // Detail Capture
    public static void setDigestMovieList(ArrayList<Boolean> digestMovieList) {
        ImageLinkUtil.digestMovieList = digestMovieList;
    }

    public static ArrayList<String> getcaptureDate4dispList() { return captureDate4dispList; }
    public static void setcaptureDate4dispList(ArrayList<String> captureDate4dispList) {
        ImageLinkUtil.captureDate4dispList = captureDate4dispList;
    }

    public static ArrayList<String> getTvShutterSpeedList() {
        return tvShutterSpeedList;
    }

    public static void setTvShutterSpeedList(ArrayList<String> tvShutterSpeedList) {
        ImageLinkUtil.tvShutterSpeedList = tvShutterSpeedList;
    }

    public static ArrayList<String> getAvApertureValueList() { return avApertureValueList; }

    public static int getFromIndex() {
        return fromIndex;
    }
    //NFC Reconnect
    public enum ConnectingThrewStatus {
        /** Ready to connect */
        NORMAL,
        /** Connecting and threw connectTo */
        CONNECTING_THERW,
        /** Connecting and catched connectTo */
        CONNECTING_CATCH
    }

    /**
     * In NORMAL mode connect requests are processed; in the other modes notifyRecvConnectRequest
     * only moves between them, and only setThrewStatus brings the mode back to NORMAL.
     */
    private static ConnectingThrewStatus mThrewStatus = ConnectingThrewStatus.NORMAL;

    public static ConnectingThrewStatus getThrewStatus() {
        return mThrewStatus;
    }

    public static void setThrewStatus(ConnectingThrewStatus status) {
        mThrewStatus = status;
    }
}
