/*
 * Adapts the EOSCamera base to a camera reached through ImageLinkService. It answers capability
 * queries from the model ID and from values the camera pushes, and it serves the camera's own push
 * transfers. connect or fastConnectTo installs mListener, asks the service to connect, waits for
 * the use-case mode to return to neutral, builds one storage volume and resolves modelId from the
 * vendor-extension string. Callbacks on mListener fill mCapabilityPushDictionary, write pushed
 * thumbnails and object data into cache directories, record their paths in mCache, and count
 * objects in mIMLStatus. Each finished pushed object blocks its callback in pushTransferAwait
 * until pushTransferSignal releases it, and app-side calls hand commands to EOSCommandProcessor,
 * synchronously or posted.
 */
package com.fenrovex.eos;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

/**
 * Shares state between two sides: the app thread calls the public methods, and the service thread
 * calls mListener. The shared state is the capability dictionary, mCache, mIMLStatus,
 * mPushItemArray and the use-case mode.
 */
public class IMLCamera extends EOSCamera {

    /**
     * Each model constant is the model number in hex followed by four zero digits (EC318 gives
     * 0x03180000), except EC338A, which carries the A in the fourth digit as 0x0338A000. These
     * values are what modelId holds and what every capability switch below compares against.
     */
    public static final int MODELID_EC318       = 0x03180000;
    public static final int MODELID_EC324       = 0x03240000;
    public static final int MODELID_EC336       = 0x03360000;
    public static final int MODELID_EC338       = 0x03380000;
    public static final int MODELID_EC338A      = 0x0338A000;
    public static final int MODELID_EC339       = 0x03390000;
    public static final int MODELID_EC340       = 0x03400000;
    public static final int MODELID_EC342       = 0x03420000;
    public static final int MODELID_EC344       = 0x03440000;
    public static final int MODELID_EC346       = 0x03460000;
    public static final int MODELID_EC347       = 0x03470000;
    public static final int MODELID_EC349       = 0x03490000;
    public static final int MODELID_EC354       = 0x03540000;
    public static final int MODELID_EC355       = 0x03550000;
    public static final int MODELID_EC358       = 0x03580000;
    public static final int MODELID_EC359       = 0x03590000;
    public static final int MODELID_EC360       = 0x03600000;
    public static final int MODELID_EC361       = 0x03610000;
    public static final int MODELID_EC364       = 0x03640000;
    public static final int MODELID_EC366       = 0x03660000;
    public static final int MODELID_EC367       = 0x03670000;
    public static final int MODELID_EC370       = 0x03700000;
    public static final int MODELID_EC375       = 0x03750000;
    public static final int MODELID_EC378       = 0x03780000;
    public static final int MODELID_EC379       = 0x03790000;
    public static final int MODELID_EC380       = 0x03800000;
    public static final int MODELID_EC382       = 0x03820000;
    public static final int MODELID_EC383       = 0x03830000;
    public static final int MODELID_EC385       = 0x03850000;
    public static final int MODELID_EC388       = 0x03880000;
    public static final int MODELID_EC393       = 0x03930000;
    public static final int MODELID_EC395       = 0x03950000;

    /**
     * Pairs the ID the connection reports for a camera with the model constant above. Both lookups
     * below scan values() in declaration order and return the first match.
     */
    public enum IML_CameraModel {
        Unknown                     (0x00000000, 0x00000000),
        EC395   (0x000032B3, MODELID_EC395),
        EC393   (0x000032B2, MODELID_EC393),
        EC385   (0x000032A8, MODELID_EC385),
        EC382   (0x000032A6, MODELID_EC382),
        EC383   (0x000032A7, MODELID_EC383),
        EC388   (0x000032AB, MODELID_EC388),
        EC380   (0x0000329F, MODELID_EC380),
        EC379   (0x0000329E, MODELID_EC379),
        EC378   (0x0000329D, MODELID_EC378),
        EC375   (0x0000329A, MODELID_EC375),
        EC364   (0x00003283, MODELID_EC364),
        EC361   (0x00003282, MODELID_EC361),
        EC366   (0x00003285, MODELID_EC366),
        EC367   (0x00003286, MODELID_EC367),
        EC370   (0x00003289, MODELID_EC370),
        EC354   (0x00003274, MODELID_EC354),
        EC355   (0x00003275, MODELID_EC355),
        EC359   (0x00003278, MODELID_EC359),
        EC358   (0x00003277, MODELID_EC358),
        EC360   (0x00003279, MODELID_EC360),
        EC340   (0x0000325F, MODELID_EC340),
        EC344   (0x00003263, MODELID_EC344),
        EC338   (0x0000325E, MODELID_EC338),
        EC338A  (0x0000328B, MODELID_EC338A),
        EC349   (0x00003268, MODELID_EC349),
        EC346   (0x00003265, MODELID_EC346),
        EC347   (0x00003266, MODELID_EC347),
        EC342   (0x00003261, MODELID_EC342),
        EC336   (0x0000325B, MODELID_EC336),
        EC339   (0x0000325D, MODELID_EC339),
        EC324   (0x00003246, MODELID_EC324),
        EC318   (0x00003240, MODELID_EC318);

        /**
         * Set once by the enum constructor and only read afterwards.
         */
        private int mUsbID;
        private int modelId;

        IML_CameraModel(int usbID, int modelID) {
            mUsbID     = usbID;
            modelId    = modelID;
        }

        public int getUsbID() { return mUsbID; }
        public int getModelID() { return modelId; }

        /**
         * Overloads the enum's built-in valueOf(String) with an int lookup. For example,
         * 0x000032B3 returns EC395. A miss returns null, but 0 returns Unknown because that entry
         * holds 0 for both IDs.
         */
        public static IML_CameraModel valueOf(int usbID) {
            for(IML_CameraModel cameraModel : IML_CameraModel.values()) {
                if(cameraModel.getUsbID() == usbID) {
                    return cameraModel;
                }
            }
            return null;
        }

        /**
         * Works as the reverse lookup. For example, MODELID_EC318 gives 0x00003240. A miss gives
         * 0, the same value that Unknown itself maps to.
         */
        public static int valueUsbId(int modelId) {
            for(IML_CameraModel cameraModel : IML_CameraModel.values()) {
                if(cameraModel.getModelID() == modelId) {
                    return cameraModel.getUsbID();
                }
            }
            return 0;
        }
    }

    /**
     * DEBUG gates every Log.v call in the listener. Leaving it false keeps the per-argument dumps
     * out of the log.
     */
    public static final String TAG = IMLUtil.getLogTag();
    public static final Boolean DEBUG = IMLUtil.getLogStatus();

    /**
     * These are bit flags, so several modes can combine. The CustomMode parser ORs them together:
     * "ModeA,ModeC" yields 1 | 4 = 5. connect then tests only the Mode A bit.
     */
    public static final Integer CUSTOM_MODE_NONE    = 0                    ;    // 0x00000000
    public static final Integer CUSTOM_MODE_MODE_A    = 1;    // 0x00000001
    public static final Integer CUSTOM_MODE_MODE_B    = CUSTOM_MODE_MODE_A << 1;    // 0x00000002
    public static final Integer CUSTOM_MODE_MODE_C    = CUSTOM_MODE_MODE_B << 1;    // 0x00000004

    /**
     * These are three consecutive values starting at 0.
     */
    public static final Integer CONNECTION_CAMERA_AP    = 0x00    ;
    public static final Integer CONNECTION_NORMAL_AP    = CONNECTION_CAMERA_AP + 1;
    public static final Integer CONNECTION_ADHOC        = CONNECTION_NORMAL_AP + 1;

    /**
     * Lists the cache directory names. Index 3 receives pushed object data in setObjectData and
     * index 4 receives pushed thumbnails in setSendObjectInformation. connect removes these names
     * under the files directory and creates them under the cache directory, so reordering the
     * array changes where pushes land.
     */
    static final String[] sCacheDir = {"EOSThunbImage",    "EOSImage",     "EOSMpfImage", "IMLPushImage", "IMLPushThumbImage" };
    /**
     * Set only by the public constructor. fastConnectTo refuses to run while it is null.
     */
    private ImageLinkService.ConnDevInfo mConnDevInfo = null;
    /**
     * The target passed with request 4 in connect. disconnect sets it to null, so a later connect
     * on the same object sends null.
     */
    private String      mUUID        = null;
    /**
     * Read in two ways. connect splits it on "-" to find the model, and getCameraVersion reads the
     * four characters after the first hyphen.
     */
    private String      mVendExtVer  = null;
    private String      mIPAddress   = null;
    /**
     * Holds -1 until getCameraVersion parses a version. getIsSupportTransferExtFunc reads the
     * field directly, so it answers false until that call succeeds.
     */
    private int         mVersion     = -1;

    /**
     * These keys index mCapabilityPushDictionary. notifyRecvExtActReq writes them as Integer
     * values, and the capability getters read them back, treating a missing key as its own case.
     */
    public static final String IML_CAPABILITYPUSH_PULL_OPERATING            = "IML_CAPABILITYPUSH_PULL_OPERATING";
    public static final String IML_CAPABILITYPUSH_GPS_OPERATING            = "IML_CAPABILITYPUSH_GPS_OPERATING";
    public static final String IML_CAPABILITYPUSH_REMOTECAPTURE_OPERATING    = "IML_CAPABILITYPUSH_REMOTECAPTURE_OPERATING";
    public static final String IML_CAPABILITYPUSH_CARDPROTECT                = "IML_CAPABILITYPUSH_CARDPROTECT";
    public static final String IML_CAPABILITYPUSH_CUSTOMMODE                = "IML_CAPABILITYPUSH_CUSTOMMODE";
    public static final String IML_CAPABILITYPUSH_CONNECTIONMODE            = "IML_CAPABILITYPUSH_CONNECTIONMODE";
    public static final String IML_CAPABILITYPUSH_GROUPTYPE                = "IML_CAPABILITYPUSH_GROUPTYPE";

    /**
     * A Hashtable, so each single get or put is synchronized. The listener writes it from service
     * callbacks, and NFCData also stores raw String values here under the camera's own key names.
     */
    private Hashtable<String, Object> mCapabilityPushDictionary        = new Hashtable<String, Object>();
    /**
     * Counts the objects of the current push batch and queues their progress. setUsecaseStatus
     * resets it after a successful use-case change.
     */
    private IMLStatus mIMLStatus            = new IMLStatus();

    /**
     * Written by the listener thread and read by callers. getUcMode and setUcMode both lock this
     * object so neither sees a half-finished update.
     */
    private EOSCamera.EOSUsecaseMode mUsecaseMode = EOSCamera.EOSUsecaseMode.EOS_UC_MODE_NONE;

    /**
     * Holds the paths and sizes of pushed data, keyed by send index. The keys are "Key_Thumb_n"
     * (thumbnail path), "Key_ApproxSize_n", "Key_Image_n" (object path) and "Key_ImageSize_n"
     * (total size as int). notifyFinish clears the map once its command completes.
     */
    private ConcurrentHashMap<String, Object>       mCache = new ConcurrentHashMap<String, Object>();

    /**
     * Opened by the chunk with offset 0 and reused by each later chunk. It is closed on the final
     * chunk or on any error, so one object's chunks must all arrive before the next object's first
     * chunk.
     */
    private FileOutputStream mFileOutputStream = null;

    /**
     * Written by the completion inside getUtcDate and returned by it.
     */
    private Date mGPSTime = null;

    /**
     * True from a successful ptpCaptureConnect until ptpCaptureDisConnect. While true, class
     * lookups keep their EOS names and setPropertyData builds an EOSSetPropertyCommand instead of
     * the IML one.
     */
    private boolean mIsPtpConnect = false;
    /**
     * Rebuilt when a push batch announces index 1. Its items start with object IDs equal to their
     * send index (1 to N), and setObjectData later replaces each one with the camera's real object
     * ID.
     */
    LinkedList<EOSItem> mPushItemArray   = new LinkedList<EOSItem>();

    /**
     * Reads the UUID, vendor-extension string and IP address out of the detection map. A null map
     * leaves all three fields null.
     */
    IMLCamera(Map<String, Object> info) {
        super(info);
//UUID
        String targetId = null;
        if(info != null) {
            targetId = (String)info.get("EOS_DETECT_CAMERA_UUID");
            mUUID = targetId;
        }

        if(info != null) {
            String vendExtVer = null;
            vendExtVer = (String)info.get(IMLUtil.EOS_DETECT_CAMERA_VENDEXTVER);
            mVendExtVer = vendExtVer;
        }
        if(info != null) {
            String ipAddress = null;
            ipAddress = (String)info.get("EOS_DETECT_CAMERA_IP_ADDRESS");
            mIPAddress = ipAddress;
        }
    }

    /**
     * Passes null to the base class and takes everything from the service's device record instead.
     * Each field is copied only when its source is non-null, so a missing host name leaves
     * nickName at whatever the base class set.
     */
    public IMLCamera(ImageLinkService.ConnDevInfo connDevInfo) {
        super(null);

        mConnDevInfo = connDevInfo;

        if(mConnDevInfo != null) {
            if(mConnDevInfo.getModelName() != null) {
                this.cameraName = mConnDevInfo.getModelName();
            }

            if(mConnDevInfo.getHostName() != null) {
                this.nickName = mConnDevInfo.getHostName();
            }
//UUID
            String targetId = null;
            if(mConnDevInfo.getTargetId() != null) {
                targetId = mConnDevInfo.getTargetId();
                mUUID = targetId;
            }

            if(mConnDevInfo.getDevSrvInfo() != null) {
                String vendExtVer = null;
                vendExtVer = mConnDevInfo.getDevSrvInfo().getVendExtVer();
                mVendExtVer = vendExtVer;
            }

            if(mConnDevInfo.getIpAddr() != null) {
                String ipAddress = null;
                ipAddress = mConnDevInfo.getIpAddr();
                mIPAddress = ipAddress;
            }
        }
    }

    @Override
    public int getUsbProductId(int modelID) {
        return IML_CameraModel.valueUsbId(modelID);
    }

    @Override
    public Class<?> loadClassFor(String name, CameraItem iItem) {
        Class<?> cls = null;
        try {
            Pattern p = Pattern.compile("EOS");
            Matcher m = p.matcher(name);
            if(mIsPtpConnect) {
                cls = Class.forName(name);
            }
            else {
                // An item the camera pushed (block size 2) takes the push variant.
                if((iItem instanceof CameraFolderItem) && (((CameraFolderItem) iItem).blockSize == 2)) {
                    cls = Class.forName(m.replaceAll("IMLObjectPush"));
                } else if(getUsecaseMode() == EOSCamera.EOSUsecaseMode.EOS_UC_MODE_OBJECTPUSH) {
                    cls = Class.forName(m.replaceAll("IMLObjectPush"));
                }else {
                    cls = Class.forName(m.replaceAll("IML"));
                }
            }

        } catch(Exception ex) {
            cls = null;
        }
        return cls;
    }

    @Override
    public Class<?> findCommandClass(String name) {
        Class<?> cls = null;
        try {
            if(mIsPtpConnect) {
                cls = Class.forName(name);
            }
            else {
                Pattern p = Pattern.compile("EOS");
                Matcher m = p.matcher(name);
                cls = Class.forName(m.replaceAll("IML"));
            }
        } catch(Exception ex) {
            cls = null;
        }
        return cls;
    }

    @Override
    public Class<?> findClass(String name) {
        Class<?> cls = null;
        try {
            Pattern p = Pattern.compile("EOS");
            Matcher m = p.matcher(name);
            cls = Class.forName(m.replaceAll("IML"));
        } catch(Exception ex) {
            cls = null;
        }
        return cls;
    }

    /**
     * EOS_CAMERA_DC_IML's ordinal plus one, as getTypeOfCamera reads it.
     */
    @Override
    public int getConnectionType() {
        return EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML.ordinal() + 1;
    }

    @Override
    public boolean isDownloadableItem(EOSItem item) {
        boolean ret = true;

        if(item.getFormatCode() == EOSItem.EOSFormatCode.EOS_FORMAT_UNKNOWN) {
            return false;
        }
        if(item.getFormatCode() == EOSItem.EOSFormatCode.EOS_FORMAT_RAW) {
            return false;
        }
        if(item.getFormatCode() == EOSItem.EOSFormatCode.EOS_FORMAT_CRW) {
            return false;
        }
        if(item.getFormatCode() == EOSItem.EOSFormatCode.EOS_FORMAT_AVI) {
            return false;
        }

        // The groups differ only in which movie formats are checked and which limit applies. The
        // last two groups skip the length test for one movie mode value.
        switch(modelId) {
            case MODELID_EC324:
            case MODELID_EC318:
            case MODELID_EC336:
            case MODELID_EC339: {
                if((item.getFormatCode() != EOSItem.EOSFormatCode.EOS_FORMAT_MOV)) {
                    break;
                }

                ret = isWithinMovieDuration(item.getMovieDuration(), 2);
                break;
            }
            case MODELID_EC338:
            case MODELID_EC338A:
            case MODELID_EC342:
            case MODELID_EC346:
            case MODELID_EC347:
            case MODELID_EC349:
            case MODELID_EC358:
            case MODELID_EC359:
            case MODELID_EC360:
            case MODELID_EC367:
            case MODELID_EC370:
            case MODELID_EC380: {
                if((item.getFormatCode() != EOSItem.EOSFormatCode.EOS_FORMAT_MP4) &&
                   (item.getFormatCode() != EOSItem.EOSFormatCode.EOS_FORMAT_MOV))
                {
                    break;
                }

                ret = isWithinMovieDuration(item.getMovieDuration(), 2);
                break;
            }
            case MODELID_EC340:
            case MODELID_EC344: {
                if((item.getFormatCode() != EOSItem.EOSFormatCode.EOS_FORMAT_MP4) &&
                   (item.getFormatCode() != EOSItem.EOSFormatCode.EOS_FORMAT_MOV))
                {
                    break;
                }
                // Items in movie mode 16777227 are downloadable at any length.
                if(item.getMovieMode() != 16777227) {
                    ret = isWithinMovieDuration(item.getMovieDuration(), 2);
                }
                break;
            }
            case MODELID_EC354:
            case MODELID_EC355:
            case MODELID_EC364:
            case MODELID_EC366:
            case MODELID_EC361:
            case MODELID_EC378:
            case MODELID_EC375:
            case MODELID_EC379: {
                if((item.getFormatCode() != EOSItem.EOSFormatCode.EOS_FORMAT_MP4) &&
                   (item.getFormatCode() != EOSItem.EOSFormatCode.EOS_FORMAT_MOV))
                {
                    break;
                }
                if(item.getMovieMode() != 16777227) {
                    ret = isWithinMovieDuration(item.getMovieDuration(), 5);
                }
                break;
            }
        }

        return ret;
    }

    /**
     * Parses a duration written as minutes, an apostrophe, seconds and a double quote. The limit
     * is inclusive: "4'59"" is 299 s, which is within 5 minutes, and exactly 2'00" passes a
     * 2-minute limit. A null duration counts as within the limit.
     */
    private boolean isWithinMovieDuration(String iDuration, int iMin) {
        Boolean ret = false;
        if(iDuration != null) {
            int delimiterIndex = iDuration.indexOf("'");
            int endIndex = iDuration.indexOf("\"");
            String min    = iDuration.substring(0, delimiterIndex);
            String sec    = iDuration.substring(delimiterIndex + 1, endIndex);
            // Converts to whole seconds so minutes and seconds compare as one number against iMin
            // times 60.
            int totalSec = ((Integer.valueOf(min)).intValue()) * 60 + ((Integer.valueOf(sec)).intValue());
            if(totalSec <= (iMin * 60)) {
                ret = true;
            }
        } else {
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean getIsSupportTranscodeTransfer() {
        switch(modelId){
            case IMLCamera.MODELID_EC344:
            case IMLCamera.MODELID_EC340:
            case IMLCamera.MODELID_EC354:
            case IMLCamera.MODELID_EC355:
            case IMLCamera.MODELID_EC361:
            case IMLCamera.MODELID_EC364:
            case IMLCamera.MODELID_EC366:
            case IMLCamera.MODELID_EC375:
            case IMLCamera.MODELID_EC378:
            case IMLCamera.MODELID_EC379:
            case IMLCamera.MODELID_EC382:
            case IMLCamera.MODELID_EC385:
            case IMLCamera.MODELID_EC393:
            case IMLCamera.MODELID_EC395: {

                return true;
            }
            default:
                return false;
        }
    }

    @Override
    public boolean getIsSupportCreativeShot(){
        Integer gp = (Integer)mCapabilityPushDictionary.get(IML_CAPABILITYPUSH_GROUPTYPE);
        if((gp != null) && (gp.intValue() == 1)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean getIsSupportAutoFocus() {

        switch(modelId) {
        case IMLCamera.MODELID_EC382:
        case IMLCamera.MODELID_EC385:
        case IMLCamera.MODELID_EC393:
        case IMLCamera.MODELID_EC395:
            return true;
        }

        return false;
    }

    @Override
    public boolean getIsSupportTouchAFPosition() {

        switch(modelId) {
        case IMLCamera.MODELID_EC385:
        case IMLCamera.MODELID_EC393:
        case IMLCamera.MODELID_EC395:
            return true;
        }

        return false;
    }

    @Override
    public boolean getIsSupportRemoteCapture()
    {
        switch(modelId) {
        case IMLCamera.MODELID_EC367:
        case IMLCamera.MODELID_EC361:
        case IMLCamera.MODELID_EC364:
        case IMLCamera.MODELID_EC366:
        case IMLCamera.MODELID_EC370:
        case IMLCamera.MODELID_EC375:
        case IMLCamera.MODELID_EC378:
        case IMLCamera.MODELID_EC379:
        case IMLCamera.MODELID_EC380:
        case IMLCamera.MODELID_EC382:
        case IMLCamera.MODELID_EC383:
        case IMLCamera.MODELID_EC385:
        case IMLCamera.MODELID_EC388:
        case IMLCamera.MODELID_EC393:
        case IMLCamera.MODELID_EC395:
            return true;
        }

        return false;

    }

    @Override
    public boolean getIsSupportGpsMobileLink() {
        switch (modelId) {
            case IMLCamera.MODELID_EC318:
            case IMLCamera.MODELID_EC324:
            case IMLCamera.MODELID_EC344:
                return false;
            default:
                return true;
        }
    }


    /**
     * Used by ptpCaptureDisConnect to decide whether to reset the continuous-shooting option.
     */
    boolean getIsSupportRemoteContinuousShooting() {
        switch (modelId) {
            case IMLCamera.MODELID_EC382:
            case IMLCamera.MODELID_EC385:
            case IMLCamera.MODELID_EC393:
            case IMLCamera.MODELID_EC395:
                return true;
        }

        return false;
    }

    @Override
    public Date getUtcDate()
    {
        EOSError err = EOSError.NOERR;
        mGPSTime = null;
        try {
            EOSException.throwIf_(!connected, EOSError.NOTCONNECTEDERROR);

            IMLRequestGetGPSTimeCommand command = new IMLRequestGetGPSTimeCommand(this);
            command.setLevel(2);
            command.setCompletion(new EOSCommandCompletion(){
                @Override
                public void commandCompletion(EOSCommand completedCommand) {
                    if (completedCommand.getError().getErrorID() == 0) {
                        mGPSTime = ((IMLRequestGetGPSTimeCommand)completedCommand).getGPSTime();
                    }
                }
            });
            err = EOSCommandProcessor.getInstance().sendCommand(command);
        }
        catch (EOSException ex) {
            err = ex.getError();
        }
        catch (Exception ex) {
            err = EOSError.UNKNOWNERROR;
        }
        return mGPSTime;
    }

    /**
     * Both lock and unlock do nothing on this connection and report no error.
     */
    @Override
    public EOSError lock() {
        return EOSError.NOERR;
    }
    @Override
    public EOSError unlock(EOSLockType iType) {
        return EOSError.NOERR;
    }

    /**
     * Marks every item's thumbnail as waiting before queuing a single list command for all of
     * them. An item must be in the NONE or DONE state, otherwise 268435972 is thrown. cancelAll
     * picks sendCommand (the caller waits) over postCommand.
     */
    public EOSError downloadThumbnails(ArrayList<EOSItem> items, boolean cancelAll, final EOSCompleteOperation userOperation) {
        EOSError err = EOSError.NOERR;

        try {
            EOSException.throwIf_(!connected, EOSError.NOTCONNECTEDERROR);
            EOSException.throwIfNull_( items,  new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435971));

            for(EOSItem item : items) {
                EOSItem.DownloadState current = item.getDownloadStateThumbnail();
                EOSException.throwIf_((current != EOSItem.DownloadState.EOS_DOWNLOAD_STATE_NONE) &&
                        (current != EOSItem.DownloadState.EOS_DOWNLOAD_STATE_DONE),
                        new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435972));
                item.setDownloadStateThumbnail(EOSItem.DownloadState.EOS_DOWNLOAD_STATE_WAIT);
            }

            // Refuses to start while another thumbnail download is counted, even though the items
            // have already been marked as waiting.
            if(thumbDownloadCount.get() > 0) {
                EOSException.throwIfSDKError_(268435975);
            }

            IMLDownloadThumbListCommand command = new IMLDownloadThumbListCommand(this, items);
            command.setLevel(2);
            command.setCompletion(new EOSCommandCompletion(){
                @Override
                public void commandCompletion(EOSCommand completedCommand) {
                    IMLDownloadThumbListCommand command = (IMLDownloadThumbListCommand)completedCommand;

                    EOSError err = command.getError();
                    for(EOSItem item : command.getItemList()) {
                        IMLItem currentItem = (IMLItem)item;

                        if(err.getErrorID() == 0) {
                            // On success, each item becomes DONE with thumbnail type and item
                            // support 1, and a download-thumbnail event carries its image.
                            currentItem.setDownloadStateThumbnail(EOSItem.DownloadState.EOS_DOWNLOAD_STATE_DONE);
                            currentItem.setDownloadedType(EOSItem.DownloadedType.EOS_DOWNLOADED_TYPE_THUMBNAIL);
                            currentItem.setItemSupport(1);
                            EOSEvent event = new EOSEvent(EOSEvent.EventID.EOS_EVENT_DOWNLOAD_THUMBNAIL,
                                    new EOSData.EOSDownloadThumbnail(currentItem, currentItem.getImage()));
                            EOSEventBroadcaster.getInstance().fireEvent(EOSEvent.EventType.EOS_CAMERA_EVENT, command.getCamera(), event);
                        }
                        else {
                            // On failure, an item falls back to DONE if it already had a thumbnail
                            // path and to NONE otherwise.
                            currentItem.setDownloadStateThumbnail((currentItem.getThumbnailPath() != null) ?
                                    EOSItem.DownloadState.EOS_DOWNLOAD_STATE_DONE : EOSItem.DownloadState.EOS_DOWNLOAD_STATE_NONE);
                        }
                    }
                    // An error ID of 41222 is not passed to the caller's callback.
                    if((userOperation != null) && (err.getErrorID() != 41222)) {
                        userOperation.handleComplete(err);
                    }
                }
            });
            if(cancelAll) {
                err = EOSCommandProcessor.getInstance().sendCommand(command);
            }
            else {
                EOSCommandProcessor.getInstance().postCommand(command);
            }

        }
        catch (EOSException ex) {
            err = ex.getError();
        }
        catch (Exception ex) {
            err = EOSError.UNKNOWNERROR;
        }

        // Restores item states after any failure except the item-state check. That check is
        // excluded so the states reported by a download already in progress are not rewritten.
        if((err.getErrorID() != 0) && (err.getErrorID() != 268435972)) {
            for(EOSItem item : items) {
                item.setDownloadStateThumbnail((item.getThumbnailPath() != null) ? EOSItem.DownloadState.EOS_DOWNLOAD_STATE_DONE : EOSItem.DownloadState.EOS_DOWNLOAD_STATE_NONE);
            }
        }

        return err;
    }

    @Override
    public EOSError stopTranscode(EOSItem inItemList, boolean synchronous, EOSCompleteOperation userOperation) {
        return downloadCancelAll(EOSCamera.EOSCancelTarget.EOS_CANCEL_TARGET_IMAGE, synchronous, userOperation);
    }

    @Override
    public EOSError notifyEstimateNumberOfImport(int inNumber, boolean synchronous, EOSCompleteOperation userOperation) {
        EOSError err = EOSError.NOERR;

        try {
            EOSException.throwIf_(!connected, EOSError.NOTCONNECTEDERROR);

            if (userOperation != null) {
                userOperation.handleComplete(err);
            }
        }
        catch (EOSException ex) {
            err = ex.getError();
        }
        catch (Exception ex) {
            err = EOSError.UNKNOWNERROR;
        }
        return err;
    }

    @Override
    public CameraErrorCode notifyFinish(final EOSNotifyFinishType inReason, boolean synchronous, final CameraState2 userOperation) {
        EOSError err = EOSError.NOERR;

        try {
            EOSException.throwIf_(!connected, EOSError.NOTCONNECTEDERROR);

            EOSCameraCommand command = new EOSCameraCommand(this);
            command.setLevel(2);
            command.setCompletion(new EOSCommandCompletion(){
                @Override
                public void commandCompletion(EOSCommand completedCommand) {
                    mCache.clear();
                    try {
                        // pushTransferClear sets mRun back to true. A signal that has not yet been
                        // consumed is therefore dropped, and the next pushTransferAwait blocks.
                        pushTransferClear();
                    }
                    catch( InterruptedException exception ) {}
                    if (userOperation != null) {
                        userOperation.onComplete(toCameraErrorCode(completedCommand.getError()));
                    }
                    if(inReason == EOSNotifyFinishType.EOS_NOTIFY_FINISH_STRAGE_EMPTY) {
                        IMLImageLinkUtil.getInstance().stopService();
                        disconnect();
                    }
                }
            });
            if(synchronous) {
                err = EOSCommandProcessor.getInstance().sendCommand(command);
            }
            else {
                EOSCommandProcessor.getInstance().postCommand(command);
            }
        }
        catch (EOSException ex) {
            err = ex.getError();
        }
        catch (Exception ex) {
            err = EOSError.UNKNOWNERROR;
        }
        return toCameraErrorCode(err);
    }

    @Override
    public EOSError notifyNumberOfImported(int inNumber, boolean synchronous, EOSCompleteOperation userOperation) {
        EOSError err = EOSError.NOERR;

        try {
            EOSException.throwIf_(!connected, EOSError.NOTCONNECTEDERROR);

            if (userOperation != null) {
                userOperation.handleComplete(err);
            }
        }
        catch (EOSException ex) {
            err = ex.getError();
        }
        catch (Exception ex) {
            err = EOSError.UNKNOWNERROR;
        }
        return err;
    }

    @Override
    public EOSError notifySizeOfPartialDataTransfer(long inSizePartial, long inSizeTotal, boolean iSynchronous, EOSCompleteOperation iUserOperation) {
        EOSError err = EOSError.NOERR;

        try {
            EOSException.throwIf_(!connected, EOSError.NOTCONNECTEDERROR);

            if (iUserOperation != null) {
                iUserOperation.handleComplete(err);
            }
        }
        catch (EOSException ex) {
            err = ex.getError();
        }
        catch (Exception ex) {
            err = EOSError.UNKNOWNERROR;
        }
        return err;
    }

    @Override
    public CameraErrorCode updateVolumes() {
        CameraErrorCode err = CameraErrorCode.NO_ERROR;

        List<StorageVolume> list;
        if(volumes == null) {
            SDK.VolumeInfo volumeInfo = new SDK.VolumeInfo();
            volumeInfo.mVolumeLabel = "SD";
            volumeInfo.mAccess = 2;
            Integer protect = (Integer)mCapabilityPushDictionary.get(IML_CAPABILITYPUSH_CARDPROTECT);
            if(protect != null) {
                if(protect == 1) {
                    volumeInfo.mAccess = 0;
                }
            }

            StorageVolume storageInfo = new StorageVolume(65537, 0);
            storageInfo.updateFromVolumeInfo(volumeInfo);

            list = new LinkedList<StorageVolume>();
            list.add(storageInfo);
        }
        else {
            list = volumes;
        }
        volumes = list;

        return err;
    }

    @Override
    public StorageVolume findCurrentVolume() {
        if (volumes == null) {
            return null;
        }

        Iterator<StorageVolume> i = volumes.iterator();

        if (i.hasNext()) {
            currentVolume = i.next();
        }

        return currentVolume;
    }

    @Override
    public CameraErrorCode connect() {
        EOSError err = EOSError.NOERR;

        IMLImageLinkUtil.getInstance().setNotifyHandler(mListener);

        try {
            EOSException.throwIf_(connected, EOSError.SEQUENCEERROR);
            connected = false;

            int ret = EOSError.NOERR.getErrorID();
            // The listener returns the service's result code unchanged, and the method uses that
            // code as its return value. Non-zero becomes an SDK error carrying the same number.
            ret = IMLImageLinkUtil.getInstance().request(4, mUUID, new ImageLinkService.ResponseListener() {
                @Override public int onResponse(int result, Object payload) {
                    return result;
                }
            });
            EOSException.throwIf_(ret != 0, new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, ret));

            // Polls every 10 ms until the camera's use-case exchange has brought the mode back to
            // neutral. There is no time limit, so the call blocks for as long as the mode stays
            // elsewhere.
            while(getUsecaseMode() != EOSUsecaseMode.EOS_UC_MODE_NEUTRAL) {
                Thread.sleep(10);
            }

            err = toEOSError(updateVolumes());
            EOSException.throwIf_((err.getErrorID() != 0), EOSError.SEQUENCEERROR);
            // Writes 0 first so that a camera without the Mode A bit ends with 0 instead of a
            // value kept from earlier. Mode A then sets 1.
            setPropertyValue(16778755, 0);

            Integer cm = (Integer)mCapabilityPushDictionary.get(IML_CAPABILITYPUSH_CUSTOMMODE);
            if((cm != null) && ((cm & CUSTOM_MODE_MODE_A) != 0)) {
                setPropertyValue(16778755, 1);
            }

            // Uses -1 as a non-zero reference meaning connected without an SDK camera object. A
            // failed connect resets it to 0.
            cameraRef = -1;
            connected = true;

            if(mVendExtVer != null) {
                // Needs more than three hyphen-separated fields and reads the third as hex. For
                // example, "a-b-32B3-c" gives 0x32B3, which maps to EC395 and sets modelId to
                // 0x03950000. An unknown value leaves modelId unchanged.
                String venderId[] = mVendExtVer.split("-", 0);
                if(3 < venderId.length) {
                    long id = Long.parseLong(venderId[2], 16);
                    IML_CameraModel model = IML_CameraModel.valueOf((int)id);
                    if(model != null) {
                        modelId = model.getModelID();
                    }
                }
            }

            // Deletes each directory under the files directory through a shell "rm -R", then
            // creates the same names under the cache directory. Failures are ignored one directory
            // at a time.
            Runtime runtime = Runtime.getRuntime();
            // Remove files
            for (int i = 0; i < sCacheDir.length; i++) {
                try {
                    File dir = new File(EOSCore.instance.context.getFilesDir(), sCacheDir[i]);
                    if (dir.exists()) {
                        runtime.exec("rm -R " + dir.getPath());
                    }
                }
                catch (Exception e) {
                }
            }

            // Make folders
            for (int i = 0; i < sCacheDir.length; i++) {
                try {
                    File dir = new File(EOSCore.instance.context.getCacheDir(), sCacheDir[i]);
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                }
                catch (Exception e) {
                }
            }
            // Starts the connection ping only after setup has succeeded. disconnect stops it.
            IMLConnectionChecker.sendPing(this);

        }
        catch (EOSException ex) {
            err = ex.getError();
            disconnect();
        }
        catch (Exception ex) {
            err = EOSError.UNKNOWNERROR;
            disconnect();
        }

        if(connected == false) {
            cameraRef = 0;
        }
        return toCameraErrorCode(err);
    }

    /**
     * Follows the same sequence as connect but sends request 6 with the device record instead of
     * request 4 with the UUID. It requires mConnDevInfo and returns the EOSError without
     * converting it.
     */
    EOSError fastConnectTo() {
        EOSError err = EOSError.NOERR;

        IMLImageLinkUtil.getInstance().setNotifyHandler(mListener);

        try {
            EOSException.throwIf_(connected, EOSError.SEQUENCEERROR);
            EOSException.throwIfNull_(mConnDevInfo, EOSError.PARAMERROR);
            connected = false;

            int ret = EOSError.NOERR.getErrorID();
            ret = IMLImageLinkUtil.getInstance().request(6, mConnDevInfo, new ImageLinkService.ResponseListener() {
                @Override
                public int onResponse(int result, Object payload){
                    return result;
                }
            });
            EOSException.throwIf_(ret != 0, new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, ret));

            while(getUsecaseMode() != EOSUsecaseMode.EOS_UC_MODE_NEUTRAL) {
                Thread.sleep(10);
            }

            err = toEOSError(updateVolumes());
            EOSException.throwIf_((err.getErrorID() != 0), EOSError.SEQUENCEERROR);
            setPropertyValue(16778755, 0);

            Integer cm = (Integer)mCapabilityPushDictionary.get(IML_CAPABILITYPUSH_CUSTOMMODE);
            if((cm != null) && ((cm & CUSTOM_MODE_MODE_A) != 0)) {
                setPropertyValue(16778755, 1);
            }

            cameraRef = -1;
            connected = true;

            if(mVendExtVer != null) {
                String venderId[] = mVendExtVer.split("-", 0);
                if(3 < venderId.length) {
                    long id = Long.parseLong(venderId[2], 16);
                    IML_CameraModel model = IML_CameraModel.valueOf((int)id);
                    if(model != null) {
                        modelId = model.getModelID();
                    }
                }
            }

            Runtime runtime = Runtime.getRuntime();
            // Remove files
            for (int i = 0; i < sCacheDir.length; i++) {
                try {
                    File dir = new File(EOSCore.instance.context.getFilesDir(), sCacheDir[i]);
                    if (dir.exists()) {
                        runtime.exec("rm -R " + dir.getPath());
                    }
                }
                catch (Exception e) {
                }
            }

            // Make folders
            for (int i = 0; i < sCacheDir.length; i++) {
                try {
                    File dir = new File(EOSCore.instance.context.getCacheDir(), sCacheDir[i]);
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                }
                catch (Exception e) {
                }
            }
            IMLConnectionChecker.sendPing(this);
        }
        catch (EOSException ex) {
            err = ex.getError();
            disconnect();
        }
        catch (Exception ex) {
            err = EOSError.UNKNOWNERROR;
            disconnect();
        }

        if(connected == false) {
            cameraRef = 0;
        }
        return err;
    }

    @Override
    public EOSError setUsecaseStatus(final EOSUsecaseMode inMode, final int inStatus, boolean synchronous, final EOSCompleteOperation userOperation) {
        EOSError err = EOSError.NOERR;

        try {
            EOSException.throwIf_(!connected, EOSError.NOTCONNECTEDERROR);

            IMLUsecaseStatusCommand command = new IMLUsecaseStatusCommand(this, inMode, inStatus);
            command.setLevel(2);
            command.setCompletion(new EOSCommandCompletion(){
                @Override
                public void commandCompletion(EOSCommand completedCommand) {
                    if (completedCommand.getError().getErrorID() == 0) {
                        mIMLStatus.crear();
                        setUcMode(inStatus == 2 ? EOSUsecaseMode.EOS_UC_MODE_NEUTRAL : inMode);
                    }

                    if (userOperation != null) {
                        userOperation.handleComplete(completedCommand.getError());
                    }
                }
            });
            if(synchronous) {
                err = EOSCommandProcessor.getInstance().sendCommand(command);
            }
            else {
                EOSCommandProcessor.getInstance().postCommand(command);
            }
        }
        catch (EOSException ex) {
            err = ex.getError();
        }
        catch (Exception ex) {
            err = EOSError.UNKNOWNERROR;
        }
        return err;
    }

    @Override
    public EOSError setPropertyData(final EOSProperty inProperty, boolean synchronous, final EOSCompleteOperation userOperation) {
        EOSError err = EOSError.NOERR;

        try {
            EOSException.throwIf_(!connected, EOSError.NOTCONNECTEDERROR);
            EOSException.throwIfNull_(inProperty, EOSError.PARAMERROR);
            EOSException.throwIfNull_(inProperty.getData(), EOSError.PARAMERROR);

            EOSSetPropertyCommand command = null;

            if(mIsPtpConnect == true) {
                command = new EOSSetPropertyCommand(this, inProperty.getPropertyID(), inProperty.getDataType(), inProperty.getData());
            }
            else {
                command = new IMLSetPropertyCommand(this, inProperty.getPropertyID(), inProperty.getDataType(), inProperty.getData());

            }

            boolean hp = (inProperty.getPropertyID() == 1296);
            command.setLevel(hp ? 1 : 2);
            command.setCompletion(new EOSCommandCompletion(){
                @Override
                public void commandCompletion(EOSCommand completedCommand) {
                    EOSSetPropertyCommand command = (EOSSetPropertyCommand)completedCommand;
                    if (command.getError().getErrorID() != 0) {
                        // Calls notifyPropertyUpdate only when the set fails; a successful set
                        // does not call it.
                        notifyPropertyUpdate(command.getPropertyID());
                    }
                    if (userOperation != null) {
                        userOperation.handleComplete(command.getError());
                    }
                }
            });
            if(synchronous) {
                err = EOSCommandProcessor.getInstance().sendCommand(command);
            }
            else {
                EOSCommandProcessor.getInstance().postCommand(command);
            }
        }
        catch (EOSException ex) {
            err = ex.getError();
        }
        catch (Exception ex) {
            err = EOSError.UNKNOWNERROR;
        }
        return err;
    }

    @Override
    public EOSError getPropertyData(final int inPropertyID, boolean synchronous, final EOSCompleteOperation userOperation) {
        EOSError err = EOSError.NOERR;

        try {
            EOSException.throwIf_(!connected, EOSError.NOTCONNECTEDERROR);

            EOSCameraCommand command = new EOSCameraCommand(this);
            command.setLevel(2);
            command.setCompletion(new EOSCommandCompletion(){
                @Override
                public void commandCompletion(EOSCommand completedCommand) {
                    if (userOperation != null) {
                        userOperation.handleComplete(completedCommand.getError());
                    }
                }
            });
            if(synchronous) {
                err = EOSCommandProcessor.getInstance().sendCommand(command);
            }
            else {
                EOSCommandProcessor.getInstance().postCommand(command);
            }
        }
        catch (EOSException ex) {
            err = ex.getError();
        }
        catch (Exception ex) {
            err = EOSError.UNKNOWNERROR;
        }
        return err;
    }

    @Override
    public EOSError downloadPreview(EOSItem item, boolean cancelAll, EOSCompleteOperation userOperation) {
        EOSError err = EOSError.NOERR;

        try {
            EOSException.throwIf_(!connected, EOSError.NOTCONNECTEDERROR);
            EOSException.throwIfNull_( item,  new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435971));
            EOSException.throwIf_((EOSItem.getSuffix(item.getItemName())).equalsIgnoreCase("CR2") == false,
                    new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435979));
            throw new EOSException(new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435473));
        }
        catch (EOSException ex) {
            err = ex.getError();
        }
        catch (Exception ex) {
            err = EOSError.UNKNOWNERROR;
        }
        return err;
    }

    @Override
    public synchronized void disconnect() {
        IMLImageLinkUtil.getInstance().setNotifyHandler(null);
        mUUID = null;
        mVendExtVer = null;
        setUcMode(EOSUsecaseMode.EOS_UC_MODE_NONE);
        EOSCore.getInstance();
        EOSCore.setOption(268435461, false);
        EOSCore.getInstance();
        EOSCore.setOption(268435462, 0);
        EOSCore.getInstance();
        EOSCore.setOption(268435463, 0);
        IMLConnectionChecker.stopPing();
        if(!connected) {
            return;
        }

        try {
            EOSLiveViewManager.getInstance().stopLiveView();
            EOSCommandProcessor.getInstance().removeCommand(EnumSet.of(EOSCommand.EOS_CommandID.CommandALL));

            if(volumes != null) {
                volumes.clear();
                volumes = null;
            }

            if (cameraRef != 0) {
                // Registers null callbacks before closing the session so that no SDK event reaches
                // this object during or after release.
                SDK.EdsSetPropertyEventHandler(cameraRef, 256, "com/fenrovex/eos/EOSCamera", null, this);
                SDK.EdsSetObjectEventHandler(cameraRef, 512, "com/fenrovex/eos/EOSCamera", null, this);
                SDK.EdsSetCameraStateEventHandler(cameraRef, 768, "com/fenrovex/eos/EOSCamera", null, this);

                SDK.EdsCloseSession(cameraRef);
                SDK.EdsRelease(cameraRef);
                cameraRef = 0;
            }

            connected = false;

            if(ctgInfoRef != 0) {
                SDK.EdsRelease(ctgInfoRef);
                ctgInfoRef = 0;
            }
            itemDatabase = null;
        }
        catch (Exception ex) {
        }
        finally {
            // Runs even if teardown throws, so the camera always ends disconnected.
            connected = false;
        }
    }

    /**
     * Opens an SDK session for capture alongside the wireless link. The loop keeps only the last
     * camera in the list, and an empty list fails. modelId is updated only when property 16777217
     * reads back successfully, and the method returns true only on no error.
     */
    public boolean ptpCaptureConnect() {
        EOSError err = EOSError.NOERR;

        long camera = 0;
        long cameraList = 0;

        try {
            SDK.ObjectContainer outRef = new SDK.ObjectContainer();

            int cameraCount = 0;
            EOSException.throwIfSDKError_(SDK.EdsGetCameraList(outRef));
            cameraList = outRef.getObjectRef();
            EOSException.throwIfSDKError_(SDK.EdsGetChildCount(cameraList, outRef));
            cameraCount = outRef.getInteger();

            for (int i = 0; i < cameraCount; i++) {
                EOSException.throwIfSDKError_(SDK.EdsGetChildAtIndex(cameraList, i, outRef));
                camera = outRef.getObjectRef();
            }
            EOSException.throwIf_(camera == 0);

            // cameraRef is set before the session calls. A later failure therefore leaves the
            // reference held instead of released by the finally block.
            cameraRef = camera;

            EOSException.throwIfSDKError_(SDK.EdsSetPropertyData(camera, 16777216, 8929, 9, 3155));

            EOSException.throwIfSDKError_(SDK.EdsSetPropertyEventHandler(camera, 256, "com/fenrovex/eos/EOSCamera", "handlePropertyEvent", this));
            EOSException.throwIfSDKError_(SDK.EdsSetObjectEventHandler(camera, 512, "com/fenrovex/eos/EOSCamera", "handleObjectEvent", this));
            EOSException.throwIfSDKError_(SDK.EdsSetCameraStateEventHandler(camera, 768, "com/fenrovex/eos/EOSCamera", "handleCameraStateEvent", this));
            EOSException.throwIfSDKError_(SDK.EdsOpenSession(camera));

            if( SDK.EdsGetPropertyData( camera, 16777217, 0, outRef ) == 0 )
            {
                modelId = (Integer)(outRef.getObject());
            }

            mIsPtpConnect = true;
        }
        catch (EOSException ex) {
            err = ex.getError();
        }
        catch (Exception ex) {
            err = EOSError.UNKNOWNERROR;
        }
        finally {
            // Releases the camera only when it was never stored in cameraRef. The list reference
            // is released in every case.
            if(cameraRef == 0) {
                if (camera != 0) {
                    SDK.EdsRelease(camera);
                }
            }
            if (cameraList != 0) {
                SDK.EdsRelease(cameraList);
            }
        }
        return (err == EOSError.NOERR) ? true : false;
    }

    /**
     * Closes the capture session and sets cameraRef to -1 rather than 0, which matches the marker
     * connect uses. The continuous-shooting option is reset only for models without remote
     * continuous shooting. It returns true when the last step reports no error.
     */
    public boolean ptpCaptureDisConnect() {
        EOSError err = EOSError.NOERR;

        try {
            EOSLiveViewManager.getInstance().stopLiveView();
            EOSCommandProcessor.getInstance().removeCommand(EnumSet.of(EOSCommand.EOS_CommandID.CommandALL));

            if (cameraRef != 0) {
                SDK.EdsSetPropertyEventHandler(cameraRef, 256, "com/fenrovex/eos/EOSCamera", null, this);
                SDK.EdsSetObjectEventHandler(cameraRef, 512, "com/fenrovex/eos/EOSCamera", null, this);
                SDK.EdsSetCameraStateEventHandler(cameraRef, 768, "com/fenrovex/eos/EOSCamera", null, this);

                SDK.EdsCloseSession(cameraRef);
                SDK.EdsRelease(cameraRef);
                cameraRef = -1;
            }

            mIsPtpConnect = false;

            boolean cll = false;
            EOSCore.getInstance();
            err = EOSCore.setOption(268435461, cll);
            EOSException.throwIfNull_(Boolean.valueOf((err == EOSError.NOERR) ? false : true), err);
            if(getIsSupportRemoteContinuousShooting() == false) {
                EOSCore.getInstance();
                err = EOSCore.setOption(268435462, 0);
                EOSException.throwIfNull_(Boolean.valueOf((err == EOSError.NOERR) ? false : true), err);
            }

            EOSCore.getInstance();
            err = EOSCore.setOption(268435463, 0);
            EOSException.throwIfNull_(Boolean.valueOf((err == EOSError.NOERR) ? false : true), err);
        }
        catch (EOSException ex) {
            err = ex.getError();
        }
        catch (Exception ex) {
            err = EOSError.UNKNOWNERROR;
        }

        return (err == EOSError.NOERR) ? true : false;
    }

    /**
     * Returns the live table, not a copy, so changes a caller makes are seen by every capability
     * check.
     */
    public final Hashtable<String, Object> getCapabilityPushDictionary() {
        return mCapabilityPushDictionary;
    }

    /**
     * Parses lazily and keeps the result. With "X-1501-…", the hyphen is at 1, so characters 2 to
     * 5 give 1501. A string too short to hold four characters after the hyphen leaves -1, and the
     * parse is tried again on the next call.
     */
    public int getCameraVersion() {
        if(mVersion == -1) {
            int str_s = mVendExtVer.indexOf("-");
            int str_e = str_s + 4 + 1;
            if(str_e <= mVendExtVer.length()) {
                mVersion = Integer.parseInt(mVendExtVer.subSequence(str_s + 1, str_e).toString());
            }
        }
        return mVersion;
    }

    public boolean getIsSupportTransferExtFunc()
    {
        // Versions 1501 and above support the extended transfer functions.
        return mVersion >= 1501;
    }

    /**
     * Returns null when no UUID is set, for example after disconnect.
     */
    String getUUID() {
        String uuid = null;
        if(mUUID != null) {
            synchronized (mUUID) {
                uuid = mUUID;
            }
        }
        return uuid;
    }

    public String getIPAddress() {
        String ipaddres = null;
        if(mIPAddress != null) {
            synchronized (mIPAddress) {
                ipaddres = mIPAddress;
            }
        }
        return ipaddres;
    }

    @Override
    public String getCameraName() {
        String name = null;
        // A device without a model name has no camera name.
        if(cameraName == null) {
            return super.getCameraName();
        }
        if(cameraName.equals("Canon unknown model")) {
            switch(modelId) {
            case MODELID_EC318:
                name = "Canon PowerShot ELPH 320 HS";
                cameraName = name;
                return name;

            case MODELID_EC324:
                name = "Canon PowerShot ELPH 530 HS";
                cameraName = name;
                return name;
            }
        }
        return super.getCameraName();
    }

    /**
     * Returns the live map that the push callbacks write into.
     */
    public ConcurrentHashMap<String, Object> getCache()
    {
        return mCache;
    }

    @Override
    public EOSUsecaseMode getUcMode() {
        synchronized (this) {
            return mUsecaseMode;
        }
    }

    @Override
    public void setUcMode(EOSUsecaseMode usecaseMode) {
        synchronized (this) {
            mUsecaseMode = usecaseMode;
        }
    }

    IMLStatus getIMLStatus() {
        return mIMLStatus;
    }

    @Override
    public int getShowLimitedMode()
    {
        Integer pmode = (Integer)mCapabilityPushDictionary.get(IMLCamera.IML_CAPABILITYPUSH_PULL_OPERATING);
        if(pmode != null) {
            if(pmode == 1) {
                 return 0;
            }
        }
        return -1;
    }

    @Override
    public boolean getIsStorageWriteProtect(EOSTargetStorage inTarget) {
        if(connected == true) {
            switch(inTarget) {
                case EOS_STORAGE_CURRENT:
                case EOS_STORAGE_TARGET:
                case EOS_STORAGE_ALL:
                {
                    Integer protect = (Integer)mCapabilityPushDictionary.get(IMLCamera.IML_CAPABILITYPUSH_CARDPROTECT);
                    if(protect != null) {
                        if(protect == 0) {
                            return false;
                        }
                    }
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Tracks one push batch. mSendObjNum is the announced object count and mSendObjIdx is the
     * number of objects completed. When the push ends early, the listener compares the two to
     * detect an unfinished batch.
     */
    static class IMLStatus {
        private AtomicInteger   mSendObjNum   = new AtomicInteger();
        private AtomicInteger   mSendObjIdx   = new AtomicInteger();
        /**
         * A copy-on-write list, so the service thread can append while another thread pulls.
         */
        private CopyOnWriteArrayList<Long> mProgressArray = new CopyOnWriteArrayList<Long>();

        IMLStatus() {
            crear();
        }

        /**
         * Reaching 100 appends the marker right after it. For example, pushing 40 and then 100
         * leaves [40, 100, 0xFFFFFFFF].
         */
        void pushProgress(Long progress)
        {
            mProgressArray.add(progress);
            if(progress == 100) {
                // end-of-progress marker
                mProgressArray.add(0xFFFFFFFFL);
            }
        }

        /**
         * Pops in first-in order and returns false when nothing is queued. Pulling the marker
         * empties the whole list, dropping anything queued after it, and still hands the marker
         * value to the caller.
         */
        boolean pullProgress(IMLUtil.MutableLong output)
        {
            boolean ret = false;
            int size = mProgressArray.size();
            if(size > 0) {
                long data = mProgressArray.get(0);
                if(data == 0xFFFFFFFFL) {
                    mProgressArray.clear();
                }
                else {
                    mProgressArray.remove(0);
                }
                output.set(data);
                ret = true;
            }
            return ret;
        }

        int getSendObjNum() {
            return mSendObjNum.get();
        }

        void setSendObjNum(int v) {
            mSendObjNum.set(v);
        }

        int getSendObjIdx() {
            return mSendObjIdx.get();
        }

        void setSendObjIdx(int v) {
            mSendObjIdx.set(v);
        }

        void setSendObjIdxAtIncrement() {
            mSendObjIdx.incrementAndGet();
        }

        /**
         * Zeroes both counters and empties the progress queue.
         */
        void crear() {
            mSendObjNum.set(0);
            mSendObjIdx.set(0);
            mProgressArray.clear();
        }
    }

    /**
     * The service calls these methods on its own thread. Any event that the app handles is posted
     * to the main looper rather than fired inline.
     */
    ImageLinkService.RequestListener mListener = new ImageLinkService.RequestListener() {
        // For each known use case, status 1 enters that mode and any other status returns to
        // neutral. An unknown name sets NONE. The reply echoes the name with 0, 1 and the received
        // status.
        @Override public Object setUsecaseStatus(ImageLinkService.UsecaseInformation in) {
            String Name = in.getName();
            int mode = (int)in.getStatus();
            switch(Name)
            {
                case "ObjectPush":
                    if(in.getStatus() == 1){
                        // Entering object push also tells the app through a request-push-mode
                        // event.
                        setUcMode(EOSUsecaseMode.EOS_UC_MODE_OBJECTPUSH);

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                EOSEvent event = new EOSEvent(EOSEvent.EventID.EOS_EVENT_REQUEST_PUSH_MODE, 1);
                                EOSEventBroadcaster.getInstance().fireEvent(EOSEvent.EventType.EOS_CAMERA_EVENT, IMLCamera.this, event);
                            }
                        });
                    }
                    else if(in.getStatus() == 2){
                        setUcMode(EOSUsecaseMode.EOS_UC_MODE_NEUTRAL);
                        // An object push that ends early is reported as an import error. For
                        // example, with 3 announced and 2 completed, the error 536870914 is fired
                        // and both counters are reset to 0.
                        if(mIMLStatus.getSendObjIdx() < mIMLStatus.getSendObjNum()) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    EOSEvent event = new EOSEvent(EOSEvent.EventID.EOS_EVENT_IMPORT_ERROR, 536870914);
                                    EOSEventBroadcaster.getInstance().fireEvent(EOSEvent.EventType.EOS_CAMERA_EVENT, IMLCamera.this, event);
                                }
                            });
                            mIMLStatus.setSendObjIdx(0);
                            mIMLStatus.setSendObjNum(0);
                        }
                    }
                    else{
                        setUcMode(EOSUsecaseMode.EOS_UC_MODE_NEUTRAL);
                    }
                    break;
                case "CapabilityPush":
                    if(in.getStatus() == 1){
                        setUcMode(EOSUsecaseMode.EOS_UC_MODE_CAPABILITYPUSH);
                    }
                    else if(in.getStatus() == 2){
                        setUcMode(EOSUsecaseMode.EOS_UC_MODE_NEUTRAL);
                    }
                    else{
                        setUcMode(EOSUsecaseMode.EOS_UC_MODE_NEUTRAL);
                    }

                    break;
                case "ObjectPull":
                    if(in.getStatus() == 1){
                        setUcMode(EOSUsecaseMode.EOS_UC_MODE_OBJECTPULL);
                    }
                    else if(in.getStatus() == 2){
                        setUcMode(EOSUsecaseMode.EOS_UC_MODE_NEUTRAL);
                    }
                    else{
                        setUcMode(EOSUsecaseMode.EOS_UC_MODE_NEUTRAL);
                    }

                    break;
                case "RemoteCapture":
                    if(in.getStatus() == 1){
                        setUcMode(EOSUsecaseMode.EOS_UC_MODE_REMOTECAPTURE);
                    }
                    else if(in.getStatus() == 2){
                        setUcMode(EOSUsecaseMode.EOS_UC_MODE_NEUTRAL);
                    }
                    else{
                        setUcMode(EOSUsecaseMode.EOS_UC_MODE_NEUTRAL);
                    }

                    break;
                case "ConnectionCheck":
                    if(in.getStatus() == 1){
                        setUcMode(EOSUsecaseMode.EOS_UC_MODE_CONNECTIONCHECK);
                    }
                    else if(in.getStatus() == 2){
                        setUcMode(EOSUsecaseMode.EOS_UC_MODE_NEUTRAL);
                    }
                    else{
                        setUcMode(EOSUsecaseMode.EOS_UC_MODE_NEUTRAL);
                    }

                    break;
                case "Disconnect":
                    if(in.getStatus() == 1){
                        setUcMode(EOSUsecaseMode.EOS_UC_MODE_DISSCONNECT);
                    }
                    else if(in.getStatus() == 2){
                        setUcMode(EOSUsecaseMode.EOS_UC_MODE_NEUTRAL);
                    }
                    else{
                        setUcMode(EOSUsecaseMode.EOS_UC_MODE_NEUTRAL);
                    }

                    break;
                default:
                    setUcMode(EOSUsecaseMode.EOS_UC_MODE_NONE);
            }

            return new ImageLinkService.UsecaseInformation(Name, 0, 1, mode);
        }



        // Reports the largest long size and the largest int count with a reserved 0, so the camera
        // is not limited on either.
        @Override public Object getObjectReceiveCapability() {

            Object obj = null;
            long rcvMaxSize = 0x7fffffffffffffffL;
            int rcvMaxNb = 0x7fffffff;
            long rsv0b=0;
            obj = new ImageLinkService.ReceiveCapability(rcvMaxSize,rcvMaxNb,rsv0b);
            return obj;
        }

        // Stores the thumbnail for one announced object and keeps batch bookkeeping. Index 1
        // starts a new batch. Later indexes fill in the details of placeholder items created for
        // that batch.
        @Override public Object setSendObjectInformation(ImageLinkService.SendObjectInformation in) {

            Object obj = null;

            File key_dir = new File(EOSCore.instance.context.getCacheDir(), sCacheDir[4]);
            // Names the file by the camera's object ID, not the send index. An object sent twice
            // therefore overwrites its earlier thumbnail.
            File key_file = new File(key_dir.getPath() + '/' + String.format("%d_Unknown.JPG", in.getObjectIDType().getObjectID()));

            int result = 1;
            FileOutputStream outstream = null;

            // retried after a garbage collection when memory runs out
            while (result != 0) {
                outstream = null;
                try {
                    byte[] thumbnailData = in.getThumbnailData();
                    long thumbnailSize = in.getThumbnailSize();
                    // Rejects a negative size or one larger than the data array before anything is
                    // written.
                    if (thumbnailData == null || thumbnailSize < 0 || thumbnailSize > thumbnailData.length) {
                        throw new IOException("Thumbnail size does not match thumbnail data");
                    }
                    outstream = new FileOutputStream(key_file.getPath());
                    outstream.write(thumbnailData, 0, (int) thumbnailSize);
                    outstream.flush();

                    String key = String.format("Key_Thumb_%d",in.getSendObjectIndex());
                    mCache.put(key, key_file.getPath());
                    result = 0; //OK
                }
                catch(OutOfMemoryError err) {
                    System.gc();
                }
                catch (FileNotFoundException ex)
                {
                    // No File Found
                    throw new EOSException(new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_INTERNAL, 34));
                }
                catch (IOException ex)
                {
                    // Write Error
                    throw new EOSException(new EOSError( EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435973 ));
                }
                finally
                {
                    if (outstream != null)
                    {
                        try
                        {
                            outstream.close();
                        }
                        catch (IOException ex)
                        {
                        }
                    }
                }
            }

            // Recorded after the thumbnail loop, so an object whose thumbnail failed has no size
            // entry.
            String key = String.format("Key_ApproxSize_%d", in.getSendObjectIndex());
            mCache.put(key, in.getApproxDataSize());

            // Index 1 resets the counters and creates one placeholder item per announced object,
            // with IDs 1 to N. For example, N = 3 gives items 1, 2 and 3. The app receives the
            // list through setImportData and an import-request event on the main thread.
            if (in.getSendObjectIndex() == 1) {
                mIMLStatus.setSendObjIdx(0);
                mIMLStatus.setSendObjNum((int) in.getSendObjectNumber());
                mPushItemArray.clear();

                int objIdx = (int) in.getSendObjectIndex();
                for (int i = 0; i < in.getSendObjectNumber(); i++, objIdx++) {
                    IMLItem item = IMLItem.creatIMLItem(objIdx, (int)in.getObjectIDType().getObjectType(), 0);
                    item.setUsecaseMode(EOSUsecaseMode.EOS_UC_MODE_OBJECTPUSH);
                    mPushItemArray.add(item);
                }

                final EOSData.EOSImportData data = new EOSData.EOSImportData(0, 0, 0,mPushItemArray);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        setImportData(data);

                        EOSEvent event = new EOSEvent(EOSEvent.EventID.EOS_EVENT_ITEM_REQUEST_IMPORT, data);
                        EOSEventBroadcaster.getInstance().fireEvent(EOSEvent.EventType.EOS_CAMERA_EVENT, IMLCamera.this, event);
                    }
                });
            } else if (2 <= in.getSendObjectIndex()) {
                // For index 2 and above, the matching placeholder takes the name, format, type and
                // support of a template item built from the object type. Item 1 already had its
                // type when it was created.
                for (EOSItem eositem : mPushItemArray) {
                    if (eositem.getObjectID() == in.getSendObjectIndex()) {
                        IMLItem item = IMLItem.creatIMLItem(0, (int) in.getObjectIDType().getObjectType(), 0);
                        eositem.setItemName(item.getItemName());
                        eositem.setFormatCode(item.getFormatCode());
                        eositem.setItemType(item.getItemType());
                        eositem.setItemSupport(item.getItemSupport());
                    }
                }
            }

            return obj;
        }



        // Status 1 only queues progress. Status 0 carries one data chunk, and other status values
        // are ignored. For example, a 1000-byte object sent as 0+600 and 600+400 is finished by
        // the second chunk, because offset plus size reaches the total.
        @Override public Object setObjectData(ImageLinkService.SendObjectData in) {

            Object obj = null;
            int db_p_ret = 0;

            if(in.getObjStatus() == 0x00000001) {
                mIMLStatus.pushProgress(in.getProgress());
            }
            else if(in.getObjStatus() == 0x00000000){

                boolean retry;
                do {
                    retry = false;
                    try {
                        if ( in.getOffset()==0) {
                            // The first chunk opens the file, named by object ID with an extension
                            // derived from the object type. It records the path and total size
                            // under the send index so the app can find them.
                            File key_dir = new File(EOSCore.instance.context.getCacheDir(), sCacheDir[3]);
                            File key_file = new File(key_dir.getPath() + '/' + String.format("%d_Unknown", in.getObjectIDType().getObjectID()) + "." + IMLUtil.getConvertExtension((int)in.getObjectIDType().getObjectType()));

                            mFileOutputStream = new FileOutputStream(key_file.getPath());
                            String key = String.format("Key_Image_%d",in.getSendObjectIndex());
                            mCache.put(key, key_file.getPath());
                            String sizeKey = String.format( "Key_ImageSize_%d",in.getSendObjectIndex());
                            mCache.put(sizeKey, (int)in.getTotalSize());
                        }

                        byte[] objectData = in.getObjectData();
                        long sendSize = in.getSendSize();
                        // Writes only when the chunk stays inside the total size and the array
                        // holds sendSize bytes. Otherwise the write is skipped and the error flag
                        // makes the finally block close the file.
                        if ((in.getOffset() + in.getSendSize()) <= in.getTotalSize()
                                && objectData != null && sendSize >= 0 && sendSize <= objectData.length) {

                            // Locks the listener object, since this is the anonymous class
                            // instance here, not the camera.
                            synchronized (this) {

                                mFileOutputStream.write(objectData, 0, (int) sendSize);
                                mFileOutputStream.flush();
                            }
                        } else {
                            db_p_ret = -1;
                        }
                    } catch (OutOfMemoryError err) {
                        System.gc();
                        retry = true;
                    } catch (FileNotFoundException ex) {
                        // No File Found
                        db_p_ret = -1;
                        throw new EOSException(new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_INTERNAL, 34));
                    } catch (IOException ex) {
                        // Write Error
                        db_p_ret = -1;
                        throw new EOSException(new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435973));
                    } catch (EOSException ex) {
                        db_p_ret = -1;
                    } finally {
                        // Finishes on the last chunk or on any error: it closes the stream, counts
                        // a completed object and then waits.
                        if ((in.getOffset() + in.getSendSize()) == in.getTotalSize() || db_p_ret == -1) {

                            try{
                                if (mFileOutputStream != null) {

                                    mFileOutputStream.close();
                                }

                                if ((in.getOffset() + in.getSendSize()) == in.getTotalSize()) {
                                    mIMLStatus.setSendObjIdxAtIncrement();
                                    mIMLStatus.setSendObjNum((int) in.getSendObjectNumber());
                                }

                                // Holds the service callback here until pushTransferSignal is
                                // called, so the next object's data is not accepted before the app
                                // has handled this one. The error path waits too.
                                pushTransferAwait();
                                for (EOSItem eositem : mPushItemArray) {
                                    // Replaces the placeholder's send-index ID with the camera's
                                    // real object ID in every ID field. After this, lookups by
                                    // send index no longer match that item.
                                    if (eositem.getObjectID() == in.getSendObjectIndex()) {
                                        IMLItem item = (IMLItem) eositem;
                                        item.setObjectID((int) in.getObjectIDType().getObjectID());
                                        item.setItemID((int) in.getObjectIDType().getObjectID());
                                        item.setGroupID((int) in.getObjectIDType().getObjectID());
                                        item.setObjectType((int) in.getObjectIDType().getObjectType());
                                    }
                                }
                            } catch (IOException ex) {

                            } catch (InterruptedException ex)    {

                            }
                        }
                    }
                } while (retry);

            }


            return obj;
        }






        @Override public Object setMovieExtProperty(ImageLinkService.RequestMovieExtProperty in) {
            // No movie extension properties are handled, so this always returns null.
            return null;
        }






        // Three resources are handled: CapabilityInfo and CameraInfo fill the capability
        // dictionary, and NFCData is also forwarded as a property. Other names return null with
        // nothing stored.
        @Override public Object notifyRecvExtActReq(ImageLinkService.ExtensionalActionIn in) {
                Object obj = null;
            if( in.getResourceName().equals("CapabilityInfo") == true ){
                ImageLinkService.ExtensionalActionArgument extActionArg = in.getExtensionalActionArgument();
                ImageLinkService.ExtensionalActionNameValue[] vExtActionNameValue = extActionArg.getExtensionalActionNameValueList();
                if(  DEBUG  )
                    Log.v(TAG, "CapabilityInfo - ArgumentTotal = "  + extActionArg.getArgumentTotal()) ;
                    // The DEBUG check above governs only the log line. This loop runs whatever
                    // DEBUG is set to.
                    for( int i=0 ; i<extActionArg.getArgumentTotal(); i++ ){
                        if(  DEBUG  )
                            Log.v(TAG, "CapabilityInfo - カメラ内情報の取得（" + i + "）" ) ;
                        if(vExtActionNameValue[i].getKeyName().equals("Pull_Operating") == true) {
                            // Any value other than exactly "TRUE", including null, stores 0.
                            if ("TRUE".equals(vExtActionNameValue[i].getValue())) {
                                mCapabilityPushDictionary.put(IML_CAPABILITYPUSH_PULL_OPERATING, 1);
                            } else {
                                mCapabilityPushDictionary.put(IML_CAPABILITYPUSH_PULL_OPERATING, 0);

                            }
                        }
                        else if(vExtActionNameValue[i].getKeyName().equals("GPS_Operating") == true) {
                            if ("TRUE".equals(vExtActionNameValue[i].getValue())) {
                                mCapabilityPushDictionary.put(IML_CAPABILITYPUSH_GPS_OPERATING, 1);
                            } else {
                                mCapabilityPushDictionary.put(IML_CAPABILITYPUSH_GPS_OPERATING, 0);

                            }
                        }
                        else if(vExtActionNameValue[i].getKeyName().equals("RemoteCapture_Operating") == true) {
                            if ("TRUE".equals(vExtActionNameValue[i].getValue())) {
                                mCapabilityPushDictionary.put(IML_CAPABILITYPUSH_REMOTECAPTURE_OPERATING, 1);
                            } else {
                                mCapabilityPushDictionary.put(IML_CAPABILITYPUSH_REMOTECAPTURE_OPERATING, 0);

                            }
                        }
                        else if(vExtActionNameValue[i].getKeyName().equals("ConnectionMode") == true) {
                            // Stores the value as an integer. A non-numeric value throws
                            // NumberFormatException out of the callback.
                            mCapabilityPushDictionary.put( IML_CAPABILITYPUSH_CONNECTIONMODE, Integer.valueOf((String) vExtActionNameValue[i].getValue()));
                        }
                        else if(vExtActionNameValue[i].getKeyName().equals("GroupType") == true) {
                            if (vExtActionNameValue[i].getValue().equals("Basic") == true ) {
                                mCapabilityPushDictionary.put( IML_CAPABILITYPUSH_GROUPTYPE, 1 );
                            } else { // Advance
                                mCapabilityPushDictionary.put( IML_CAPABILITYPUSH_GROUPTYPE, 0 );
                            }
                        }
                        else if(vExtActionNameValue[i].getKeyName().equals("CustomMode") == true) {
                            String cm = (String)vExtActionNameValue[i].getValue();
                            // A null or empty value leaves any earlier custom-mode entry in place.
                            // A value containing "NONE" stores 0 even if mode names appear
                            // alongside it.
                            if((cm != null) && (cm.equals("") != true)) {
                                Integer val = CUSTOM_MODE_NONE;
                                if(cm.contains("NONE") == true) {
                                    val = CUSTOM_MODE_NONE;
                                }
                                else {
                                    if(cm.contains("ModeA") == true) {
                                        val |= CUSTOM_MODE_MODE_A;
                                    }
                                    if(cm.contains("ModeB") == true) {
                                        val |= CUSTOM_MODE_MODE_B;
                                    }
                                    if(cm.contains("ModeC") == true) {
                                        val |= CUSTOM_MODE_MODE_C;
                                    }
                                }
                                mCapabilityPushDictionary.put(IML_CAPABILITYPUSH_CUSTOMMODE, val);
                            }
                        }

                        if(  DEBUG  )
                            Log.v(TAG, "KeyName: " + vExtActionNameValue[i].getKeyName()) ;
                        if(  DEBUG  )
                            Log.v(TAG, "Value: " + vExtActionNameValue[i].getValue()) ;
                        if(  DEBUG  )
                            Log.v(TAG, "ValueType: " + vExtActionNameValue[i].getValueType()) ;
                        if(  DEBUG  )
                            Log.v(TAG, "BinSize: " + vExtActionNameValue[i].getBinSize()) ;
                    }

                // Pull operation is forced on only when Mode A is the sole flag. For example,
                // "ModeA" gives 1 and sets pull to 1, while "ModeA,ModeB" gives 3 and leaves it as
                // reported.
                if( mCapabilityPushDictionary.get(IML_CAPABILITYPUSH_CUSTOMMODE) != null ) {
                    Integer cm = (Integer) mCapabilityPushDictionary.get(IML_CAPABILITYPUSH_CUSTOMMODE);
                    if ( cm.equals(CUSTOM_MODE_MODE_A) ) {
                        mCapabilityPushDictionary.put(IML_CAPABILITYPUSH_PULL_OPERATING, 1);
                    }
                }


            }else if(in.getResourceName().equals("CameraInfo") == true ){

                ImageLinkService.ExtensionalActionArgument extActionArg = in.getExtensionalActionArgument();
                ImageLinkService.ExtensionalActionNameValue[] vExtActionNameValue = extActionArg.getExtensionalActionNameValueList();

                if(  DEBUG  )
                    Log.v(TAG, "CameraInfo - ArgumentTotal = "  + extActionArg.getArgumentTotal()) ;

                for( int i=0 ; i<extActionArg.getArgumentTotal(); i++ ){

                    if(  DEBUG  )
                        Log.v(TAG, "CameraInfo - カメラ内情報の取得（" + i + "）" ) ;

                    if(vExtActionNameValue[i].getKeyName().equals("CardProtect") == true) {
                        // Any value other than exactly "FALSE" counts as protected and stores 1.
                        // updateVolumes and getIsStorageWriteProtect read this entry.
                        if (((String)vExtActionNameValue[i].getValue()).equals("FALSE") == false) {

                            mCapabilityPushDictionary.put(IML_CAPABILITYPUSH_CARDPROTECT, 1);

                        } else {

                            mCapabilityPushDictionary.put(IML_CAPABILITYPUSH_CARDPROTECT, 0);

                        }
                    }
                    else if( vExtActionNameValue[i].getKeyName().equals("CameraStatus") == true ){
                        // Any status other than "0" marks touch transfer as active and fires the
                        // touch-transfer event on the main thread.
                        if( (((String)vExtActionNameValue[i].getValue()).equals("0") ) == false ){
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    setTouchTranceState(true);
                                    EOSEvent event = new EOSEvent(EOSEvent.EventID.EOS_EVENT_TOUCH_TRANS, 0);
                                    EOSEventBroadcaster.getInstance().fireEvent(EOSEvent.EventType.EOS_CAMERA_EVENT, IMLCamera.this, event);
                                }
                            });
                        }
                    }

                    if(  DEBUG  )
                        Log.v(TAG, "KeyName: " + vExtActionNameValue[i].getKeyName()) ;
                    if(  DEBUG  )
                        Log.v(TAG, "Value: " + vExtActionNameValue[i].getValue()) ;
                    if(  DEBUG  )
                        Log.v(TAG, "ValueType: " + vExtActionNameValue[i].getValueType()) ;
                    if(  DEBUG  )
                        Log.v(TAG, "BinSize: " + vExtActionNameValue[i].getBinSize()) ;

                }
            }
            else if( in.getResourceName().equals("NFCData")) {
                ImageLinkService.ExtensionalActionArgument extActionArg = in.getExtensionalActionArgument() ;
                ImageLinkService.ExtensionalActionNameValue[] vExtActionNameValue = extActionArg.getExtensionalActionNameValueList() ;

                if( DEBUG )
                    Log.v(TAG, "NFCData - ArgumentTotal = " + extActionArg.getArgumentTotal()) ;

                for (int i = 0; i < extActionArg.getArgumentTotal(); i++) {
                    if (DEBUG) {
                        Log.v(TAG, "NFCData - NFC データの取得（" + i + "）");
                    }

                    // Copies every pair into the shared dictionary under the camera's own key
                    // name, overwriting any entry with the same name.
                    mCapabilityPushDictionary.put(vExtActionNameValue[i].getKeyName(), (String) vExtActionNameValue[i].getValue());

                    if (DEBUG) {
                        Log.v(TAG, "KeyName: " + vExtActionNameValue[i].getKeyName());
                    }
                    if (DEBUG) {
                        Log.v(TAG, "Value: " + vExtActionNameValue[i].getValue());
                    }
                    if (DEBUG) {
                        Log.v(TAG, "ValueType: " + vExtActionNameValue[i].getValueType());
                    }
                    if (DEBUG) {
                        Log.v(TAG, "BinSize: " + vExtActionNameValue[i].getBinSize());
                    }
                }
                // Either value is null when the camera did not send that key. Both are packed into
                // the NFC property as they are.
                String aar = (String)mCapabilityPushDictionary.get("AARData");
                String uri = (String)mCapabilityPushDictionary.get("URIData");

                setPropertyValue(EOSProperty.EOS_PropID_NfcAppliInfo,new EOSData.EOSNfcData(0,aar,uri));
            }

            return obj;
        }

        // The remaining service notifications are accepted and ignored.
        @Override public void notifyDeviceDisappeared(String in) {
        }

        @Override public void notifyDeviceAppeared(ImageLinkService.PeerDeviceInformation in) {
        }
        @Override public void notifyRecvConnectRequest(String in) {
        }

        @Override public void notifyRespResPacketStart() {
        }

        @Override public void notifyRespResPacketEnd() {
        }

    };

    /**
     * These three fields form a one-shot handshake. mRun true means pushTransferAwait must keep
     * waiting, and all three methods change it only while holding mLock.
     */
    private boolean mRun = true;
    private final Lock mLock = new ReentrantLock();
    private final Condition mNotEmpty = mLock.newCondition();
    /**
     * Waits until mRun becomes false, then sets it back to true so the next object waits again.
     * One signal therefore releases one await. Re-checking in a loop also guards against spurious
     * wakeups.
     */
    void pushTransferAwait() throws InterruptedException {
        mLock.lock();
        try {

            while(mRun) {

                mNotEmpty.await();

            }

            mRun = true;

        }
        finally {
            mLock.unlock();
        }
    }

    /**
     * Sets mRun to false and wakes one waiter. A signal given before anyone waits is kept in mRun,
     * so the next await returns immediately.
     */
    void pushTransferSignal() throws InterruptedException {
        mLock.lock();
        try {

            mRun = false;

            mNotEmpty.signal();
        }
        finally {
            mLock.unlock();
        }
    }

    /**
     * Cancels a pending signal by setting mRun to true. A thread already waiting wakes, sees true
     * and waits again.
     */
    void pushTransferClear() throws InterruptedException {
        mLock.lock();
        try {

            mRun = true;
            mNotEmpty.signal();
        }
        finally {
            mLock.unlock();
        }
    }

    /**
     * Push transfer is reported as supported for every model.
     */
    @Override
    public boolean getIsSupportPushTransfer(){ return true; }

    @Override
    public boolean getIsSupportResizeDownload(){
        return true;
    }

    @Override
    public boolean getIsSupportSetRating(){
        return false;
    }

    @Override
    public int getTypeOfResizeType(){
        return 1;
    }

    @Override
    public int getTypeOfUserHadlingLvOnOff(){
        return 0;
    }
}
