/*
 * Keeps app-side capture state for the connected camera in one lazily created instance, and
 * answers capture-screen questions by reading live properties from EOSCore's connected camera on
 * each call. Two kinds of data meet here. One is flags the app sets itself: alert suppression,
 * remote release, SW1, autofocus, app movie mode, parameter readiness, zoom-speed override,
 * reconfiguration and the current setting item. The other is values derived each time from camera
 * properties such as display-info state, record state, temperature status and the power-zoom
 * status word. Most camera-reading methods fall back to false, 0, UNKNOWN or the given id when no
 * camera is connected. resetCaptureState returns the app-side flags to their starting values, and
 * checkAvailableStartCapture folds many of the camera checks into one error in a fixed priority
 * order.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSProperty;
import com.fenrovex.eos.FirmwareVersion;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CCError;
import jp.co.fenrovex.ic.cameraconnect.common.CCLog;
import jp.co.fenrovex.ic.cameraconnect.common.CCUserSetting;

/**
 * Every caller shares the single instance returned by getInstance, so each flag below is common to
 * all screens that use it.
 */
public class CCCaptureManager {
    static boolean IS_CAPT_CYREREL = false;

    // 撮影画面で発生するアラート(撮影開始時チェックのアラート、ライブビュービデオモード時のアラート)
    private boolean mNeedsAlertDCLensZoom = true;
    private boolean mNeedsAlertDigitalZoom = true;
    private boolean mNeedsAlertMovMovie = true;
    private boolean mNeedsAlert4KMovie = true;
    private boolean mNeedsAlertPzaLvOff = true;
    private boolean mNeedsAlertPzaLensLock = true;
    private boolean mNeedsAlertAfBtnCustomized = true;
    private boolean mNeedsAlertHighTempShutDown = false;

    // ライブビュー
     /** リモートライブビューをONに戻すか */
     private boolean mRestoreRemoteLvOn = CCUserSetting.getInstance().isLVAutoStart();
     /** ライブビュー画像回転角度 */
     private int mLvRotationAngle = 0;

     /** リモートレリーズがONか否か */
     private boolean mIsRemoteReleaseOn = false;
     /** リモートSW1がONか否か */
     private boolean mIsRemoteSw1On = false;
     /** 自動フォーカスがONか否か */
     private boolean mIsAutoFocusOn = false;

     /** 動画モードの種類.Enumとして用意 */
     private MovieModeType mMovieModeType = MovieModeType.MOVIE_MODE_NORMAL;

     /** アプリからの動画モード */
     private boolean mIsAppMovieMode = false;

     /** ズームの遅い動作かどうか */
     private boolean mPzLimitSlow = true;
     /**
      * Stays false until isPzLimitSlow has read bit 0x100 of the power-zoom status or
      * setPzLimitSlow has stored a value; resetPzLimitSlow clears it so the bit is read again.
      */
     private boolean mIsInitializedPzLimit = false;

    /** プロパティ取得完了状態 */
    private boolean mIsParamReady = false;

    /** 記録開始時のシステムタイム（動画撮影中の経過時間取得に使用） **/
    private long mStartRecordTime = 0;
    /**
     * Returned by isInitializedZoomPos, except for a DC camera in concurrent app use, which always
     * counts as initialized; resetCaptureState clears it.
     */
    private boolean mIsInitializedZoomPosition = false;

    /**
     * 再構成処理中か(処理中フラグ)
    */
    private boolean mIsReconfigurationControl = false;

    /**
     *  現在設定中の項目を保持します
     *  設定時は必ずsetCurrentSettingItem()を使用してください
     */
    private CaptureParam mCurrentSettingItem = CaptureParam.NONE;

    //////////////////////////////////////////////////////
    // enum
    //////////////////////////////////////////////////////
    public static enum MovieModeType {
        /** 通常モード */
        MOVIE_MODE_NORMAL,
        /** 仮想モードへ切り替え中 */
        MOVIE_MODE_EXECUTE_VIRTUAL,
        /** 仮想モード */
        MOVIE_MODE_VIRTUAL,
        /** 通常モードへ切り替え中 */
        MOVIE_MODE_EXECUTE_NORMAL
    }
    /**
     * Zoom position that getPzCurrentArea derives from bits 3 and 4 of the power-zoom status.
     * UNKNOWN covers a field value of 0 and also every case where getPzStatus falls back to 0.
     */
    public static enum PZArea {
        UNKNOWN,
        END_TELE,
        MIDDLE,
        END_WIDE
    }

    /** シングルトンインスタンス */
    private static CCCaptureManager ourInstance;

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static CCCaptureManager getInstance() {
        if(ourInstance == null) {
            ourInstance = new CCCaptureManager();
        }
        return ourInstance;
    }

    /**
     * Private so that getInstance is the only way to obtain an instance; the field initializers,
     * including the read of the user's live-view auto-start setting, run when it is created.
     */
    private CCCaptureManager() {
    }

    //////////////////////////////////////////////////////
    // common
    //////////////////////////////////////////////////////
    public void resetCaptureState() {
        // Restores the app-side flags. The live-view restore flag is recomputed through
        // isLvAutoStart, so it follows the connected camera's handling type rather than only the
        // user setting used by the field initializer.
        resetAlertStateAll();
        setIsInitializedZoomPos(false);
        setIsRestoreRemoteLvOn(CCCaptureManager.getInstance().isLvAutoStart());
        // Stores the current power-zoom bit and marks it uninitialized, so the next isPzLimitSlow
        // call made while power zoom is enabled reads the bit again.
        resetPzLimitSlow();  // ズームの遅い動作かどうかを保持しなおす
        setIsAppMovieMode(false);
        setIsRemoteReleaseOn(false);
        setIsRemoteSw1On(false);
        setIsAutoFocusOn(false);
        setIsParamReady(false);
        setMovieModeType(MovieModeType.MOVIE_MODE_NORMAL);
    }

    //////////////////////////////////////////////////////
    // Alert
    //////////////////////////////////////////////////////
    public boolean needsAlertDCLensZoom() {
        // Both the user's display preference and the session flag must be true, so turning the
        // message off in user settings suppresses the alert even after the flag is reset; the MOV
        // and 4K getters below follow the same rule.
        return CCUserSetting.getInstance().isDispCaptureDCLensZoomMessage() && mNeedsAlertDCLensZoom;
    }

    public void setNeedsAlertDCLensZoom(boolean mNeedsAlertDCLensZoom) {
        this.mNeedsAlertDCLensZoom = mNeedsAlertDCLensZoom;
    }

    public boolean needsAlertDigitalZoom() {
        // This getter and the other plain ones below ignore user settings and return the session
        // flag alone.
        return mNeedsAlertDigitalZoom;
    }

    public void setNeedsAlertDigitalZoom(boolean mNeedsAlertDigitalZoom) {
        this.mNeedsAlertDigitalZoom = mNeedsAlertDigitalZoom;
    }

    public boolean needsAlertMovMovie() {
        return CCUserSetting.getInstance().isDispCaptureMovMovieMessage() && mNeedsAlertMovMovie;
    }

    public void setNeedsAlertMovMovie(boolean mNeedsAlertMovMovie) {
        this.mNeedsAlertMovMovie = mNeedsAlertMovMovie;
    }

    public boolean needsAlert4KMovie() {
        return CCUserSetting.getInstance().isDispCapture4KMovieMessage() && mNeedsAlert4KMovie;
    }

    public void setNeedsAlert4KMovie(boolean mNeedsAlert4KMovie) {
        this.mNeedsAlert4KMovie = mNeedsAlert4KMovie;
    }

    public boolean needsAlertPzaLvOff() {
        return mNeedsAlertPzaLvOff;
    }

    public void setNeedsAlertPzaLvOff(boolean mNeedsAlertPzaLvOff) {
        this.mNeedsAlertPzaLvOff = mNeedsAlertPzaLvOff;
    }

    public boolean needsAlertPzaLensLock() {
        return mNeedsAlertPzaLensLock;
    }

    public void setNeedsAlertPzaLensLock(boolean mNeedsAlertPzaLensLock) {
        this.mNeedsAlertPzaLensLock = mNeedsAlertPzaLensLock;
    }

    public boolean needsAlertAfBtnCustomized() {
        return mNeedsAlertAfBtnCustomized;
    }

    public void setNeedsAlertAfBtnCustomized(boolean mNeedsAlertAfBtnCustomized) {
        this.mNeedsAlertAfBtnCustomized = mNeedsAlertAfBtnCustomized;
    }

    public boolean needsAlertHighTempShutDown() {
        return mNeedsAlertHighTempShutDown;
    }

    public void setNeedsAlertHighTempShutDown(boolean mNeedsAlertHighTempShutDown) {
        this.mNeedsAlertHighTempShutDown = mNeedsAlertHighTempShutDown;
    }

    /**
     * Called only from resetCaptureState in this class.
     */
    private void resetAlertStateAll() {
        setNeedsAlertMovMovie(true);
        setNeedsAlert4KMovie(true);
        setNeedsAlertDigitalZoom(true);
        setNeedsAlertPzaLvOff(true);
        setNeedsAlertPzaLensLock(true);
        setNeedsAlertAfBtnCustomized(true);
    }

    /**
     * 撮影が開始可能か否か判定し返す
     */
    public CCError checkAvailableStartCapture() {
        // Checks run in a fixed priority order, and the first one that fails decides the result.
        // For example, a camera with no card that is also recording reports
        // CC_ERROR_CAPT_NO_MEMORY_CARD. ERROR_OK is returned only when every check passes.
        CCError error = CCError.ERROR_OK;

        // 撮影機能サポートかチェック
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        // The camera is used without a null check here, so this method expects a connected camera;
        // the helper checks it calls return false when the camera is disconnected.
        if (!camera.getIsSupportRemoteCapture()) {
            error = CCError.create(CCError.TYPE.CC_ERROR_COMM_FUNC_UNSUPPORT);

        } else if (!camera.getIsExistStorage()) {
            error = CCError.create(CCError.TYPE.CC_ERROR_CAPT_NO_MEMORY_CARD);
        } else if (camera.getIsStorageWriteProtect(EOSCamera.EOSTargetStorage.EOS_STORAGE_ALL)) {
            error = CCError.create(CCError.TYPE.CC_ERROR_CARD_PROTECT);

        } else if (isCameraShowLimited()) {
            error = CCError.create(CCError.TYPE.CC_ERROR_PUBLIC_SETTING);

        } else if (isRecordingMovie()) {
            error = CCError.create(CCError.TYPE.CC_ERROR_CAPT_RECORDING_MOVIE);

        // センサークリーニング中かチェック
        } else if (isSensorCleaning()) {
            error = CCError.create(CCError.TYPE.CC_ERROR_CAPT_CLEANING_SENSOR);

        } else if (isDisableCaptureAeMode()) {
            error = CCError.create(CCError.TYPE.CC_ERROR_CAPT_DISABLE_AE_MODE);

        } else if (camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC &&
                isCameraCharging()) {
            // The charging check applies only to the DC camera type; DC_IML goes on to the
            // use-case check, and other types go straight to the lens alert check.
            error = CCError.create(CCError.TYPE.CC_ERROR_CAPT_CAMERA_CHARGING);
            // ユースケースチェック
        } else if (camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML &&
                camera.getUsecaseMode() != EOSCamera.EOSUsecaseMode.EOS_UC_MODE_NEUTRAL) {
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.CAPT, "usecase:" + camera.getUsecaseMode());
            error = CCError.create(CCError.TYPE.CC_ERROR_INVALID_USECASE);
        } else if (needsAlertDCLensZoom()) {
            // Reached only when every earlier check passed and the alert is both enabled in user
            // settings and not yet dismissed. DC_IML always yields the lens alert. DC yields it in
            // exclusive app use, or when property 1541 is available and the lens barrel status
            // reads 0. Any other camera type keeps ERROR_OK.
            switch (camera.getTypeOfCamera()) {
                case EOS_CAMERA_DC_IML:
                    error = CCError.create(CCError.TYPE.CC_ERROR_CAPT_DC_LENS_ALERT);
                    break;
                case EOS_CAMERA_DC:
                    if (camera.getTypeOfCameraAppSyncUse() == EOSCamera.EOSCameraAppSyncUseType.EOS_CAMERA_APP_EXCLUSIVE_USE) {
                        error = CCError.create(CCError.TYPE.CC_ERROR_CAPT_DC_LENS_ALERT);

                    } else if (camera.getIsPropertiesAvailable(1541) &&
                            (int) camera.getLensBarrelStatus().getData() == 0) {
                        error = CCError.create(CCError.TYPE.CC_ERROR_CAPT_DC_LENS_ALERT);
                    }
                    break;
            }
        }
        return error;
    }

    public int getCaptureErrorStringId(CCError error) {
        int resId = 0;

        // Maps a start-capture error to a string resource id. Errors not listed, such as
        // CC_ERROR_INVALID_USECASE from checkAvailableStartCapture or ERROR_OK, leave the result
        // at 0.
        switch (error.getError()) {
            case CC_ERROR_COMM_FUNC_UNSUPPORT:
                // 対応カメラ以外の場合
                resId = R.string.str_common_disable_func_connected_camera;
                break;
            case CC_ERROR_CAPT_NO_MEMORY_CARD:
                // カードなし
                resId = R.string.str_common_no_card;
                break;
            case CC_ERROR_CARD_PROTECT:
                // カードロック
                resId = R.string.str_common_fail_func_card_locked;
                break;
            case CC_ERROR_PUBLIC_SETTING:
                // 公開設定による機能制限中
                resId = R.string.str_common_disable_func_public_setting;
                break;
            case CC_ERROR_CAPT_RECORDING_MOVIE:
                // 動画記録中
                resId = R.string.str_top_disable_func_recording;
                break;
            case CC_ERROR_CAPT_DC_LENS_ALERT:
                // レンズバレル開閉チェック
                resId = R.string.str_capture_start_lens_barrel;
                break;
            case CC_ERROR_CAPT_CAMERA_CHARGING:
                // バッテリー充電中
                resId = R.string.str_capture_fail_start_charge_battery;
                break;
            case CC_ERROR_CAPT_CLEANING_SENSOR:
                // センサークリーニング中に撮影処理に入ろうとしたら
                resId = R.string.str_capture_cleaning_sensor;
                break;
            case CC_ERROR_CAPT_DISABLE_AE_MODE:
                // 撮影不可のAEモード
                resId = R.string.str_capture_fail_start_ae_mode;
                break;
        }
        return resId;
    }

    /**
     * Any non-zero show-limited mode counts as limited; a missing or disconnected camera counts as
     * not limited.
     */
    private boolean isCameraShowLimited() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if(camera != null && camera.isConnected()) {
            int showLimited = camera.getShowLimitedMode();
            if (showLimited != 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * センサークリーニング状態の場合、trueを返す
     */
    private boolean isSensorCleaning() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        if(camera != null && camera.isConnected()) {
            // Only display-info state 24 counts here; the states that isShooting checks are not
            // treated as cleaning.
            if (camera.getDispInfoState() == 24) {
                return true;
            }
        }
        return false;
    }

    /**
     * カメラが充電中か判定し返す
     * @return 充電中の場合はtrue、それ以外はfalseを返す
     */
    public boolean isCameraCharging() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        if(camera != null && camera.isConnected()) {
            // The cast to DCChangeCameraModeData is attempted only when property 16778756 is
            // available, and charging requires both mode and reason to equal 1.
            if (camera.getIsPropertiesAvailable(16778756)) {
                EOSData.DCChangeCameraModeData data = (EOSData.DCChangeCameraModeData) camera.getDCChangeCameraMode().getData();
                if (data.getMode() == 1 && data.getReason() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isDisableCaptureAeMode() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        if(camera != null && camera.isConnected()) {
            if (camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {
                // DC_IMLは見ない
                return false;
            }
            // Checked only outside movie mode. AE mode 28 blocks capture only in exclusive app
            // use, so the same mode under concurrent use passes.
            if (!isMovieMode() && camera.getAEMode() != null) {
                Integer aeMode = (Integer)camera.getAEMode().getData();
                if (aeMode != null && aeMode == 28 &&
                        camera.getTypeOfCameraAppSyncUse() == EOSCamera.EOSCameraAppSyncUseType.EOS_CAMERA_APP_EXCLUSIVE_USE) {
                    // アプリ専用接続時は撮影不可のAEモード
                    return true;
                }
            }
        }
        return false;
    }

    //////////////////////////////////////////////////////
    // LiveView
    //////////////////////////////////////////////////////
    /**
     * ライブビュー自動開始が有効かを返す
     * @return 有効の場合はtrue
     */
    public boolean isLvAutoStart() {
        EOSCamera mCamera = EOSCore.getInstance().getConnectedCamera();
        if (mCamera != null && mCamera.isConnected()) {
            // The user's auto-start setting applies only when the connected camera reports
            // handling type 1. Any other type, and a missing or disconnected camera, give true.
            if(mCamera.getTypeOfUserHadlingLvOnOff() == 1){
                return CCUserSetting.getInstance().isLVAutoStart();
            }
        } else {
            return true;
        }
        return true;
    }

    public boolean isRestoreRemoteLvOn() {
        return mRestoreRemoteLvOn;
    }

    public void setIsRestoreRemoteLvOn(boolean onOff) {
        mRestoreRemoteLvOn = onOff;
    }

    
    public int getLvRotationAngle() {
        return mLvRotationAngle;
    }

    public void updateLvRotationAngle() {
        // Adds 90 and wraps at 360, giving the cycle 0, 90, 180, 270, 0. The angle stays within
        // these four values because this is the only method that changes it.
        mLvRotationAngle += 90;
        if (mLvRotationAngle == 360) {
            mLvRotationAngle = 0;
        }
    }

    //////////////////////////////////////////////////////
    // Focus
    //////////////////////////////////////////////////////
    public boolean isShooting() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if(camera != null && camera.isConnected()) {
            Integer dispInfoStatus = camera.getDispInfoState();
            // Display-info states 4 through 7 count as shooting. isBulbShooting accepts only the
            // subset 5 and 6, so for the same state bulb shooting always implies isShooting.
            return (dispInfoStatus == 4 ||
                    dispInfoStatus ==  5 ||
                    dispInfoStatus ==  6 ||
                    dispInfoStatus ==  7
            );
        }
        return false;
    }

    public boolean isBulbShooting() {
        
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if(camera != null && camera.isConnected()) {
            int dispInfoStatus = camera.getDispInfoState();
            return (
                    dispInfoStatus ==  5 ||
                            dispInfoStatus ==  6
            );
        }
        return false;
    }

    /**
     * 動画記録中かカメラより状態取得
     * 
     * @return 記録中または一時停止中の場合にtrue
     */
    public boolean isRecordingMovie(){
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if(camera != null && camera.isConnected()) {
            // Only cameras that support Wi-Fi movie are asked. Record values 4 and -2147483644
            // both count as recording, and any other value, or a camera without that support,
            // gives false.
            if (camera.getIsSupportWifiMovie()) {
                return (camera.getRecord() == 4
                        || camera.getRecord() == -2147483644);
            }
        }
        return false;
    }

    /**
     * リモートレリーズ状態を返す
     */
    public boolean isRemoteReleaseOn() {
        return mIsRemoteReleaseOn;
    }
   
    /**
     * リモートレリーズ状態を設定する
     * 
     * @param state レリーズON/OFF状態
     */
    public void setIsRemoteReleaseOn(boolean state) {
        mIsRemoteReleaseOn = state;
    }
   

    /**
     * リモートSW1状態を返す
     */
    public boolean isRemoteSw1On() { return mIsRemoteSw1On; }
   
    /**
     * リモートSW1状態を設定する
     * @param on SW1ON/OFF状態
     */
    public void setIsRemoteSw1On(boolean on) {
        mIsRemoteSw1On = on;
    }
   

    /**
     * 自動フォーカス状態を返す
     */
    public boolean isAutoFocusOn() {
        return mIsAutoFocusOn;
    }
   
    /**
     * 自動フォーカス状態を設定する
     * @param state オートフォーカス状態
     */
    public void setIsAutoFocusOn(boolean state) {
        mIsAutoFocusOn = state;
    }
   
    /**
     * オートフォーカスボタンを押下可能か
     * @return 押下可能な場合にtrue
     */
    public boolean isEnableAF(){
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        
        if(camera != null && camera.isConnected()) {
            // Each sub-check applies only when its property id is available, so a camera lacking
            // property 1028 or 1046 skips that check and can still report AF as enabled; AF mode 3
            // or lens status 0 disables it.
            if (camera.getIsSupportAutoFocus()) {
                // MF時は無効
                if(camera.getIsPropertiesAvailable(1028)){
                    if((int)camera.getAFMode().getData() == 3){
                        return false;
                    }
                }
                // 撮影レンズが未装着時は無効
                if(camera.getIsPropertiesAvailable(1046)){
                    int lensStatus = camera.getLensStatus();
                    if(lensStatus == 0) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    //////////////////////////////////////////////////////
    // Movie
    //////////////////////////////////////////////////////
    /**
     * ムービーモードか返す
     */
    public boolean isMovieMode() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if(camera != null && camera.isConnected()) {
            // The app-set movie flag takes priority and gives true without reading camera
            // properties. Otherwise movie mode needs Wi-Fi movie support, property 1281 and EVF
            // mode 2. A disconnected camera gives false even when the app flag is set.
            if(mIsAppMovieMode){
                return mIsAppMovieMode;
            } else {
                if (camera.getIsSupportWifiMovie()) {
                    return (camera.getIsPropertiesAvailable(1281) &&
                            ((int)camera.getEvfMode().getData() == 2));
                } else {
                   return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * ムービーモードのデジタルズーム中か返す
     */
    public boolean isMovieDigitalZoom() {
        // ムービーモード以外はデジタルズーム非サポート
        if (!isMovieMode()) {
            return false;
        }

        // Reached only after isMovieMode has seen a connected camera, which is why no null check
        // follows; any non-zero zoom value in the movie setting counts as digital zoom.
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        FirmwareVersion movieParam = null;

        EOSProperty movieSettingProp = camera.getMovieSetting();
        if(movieSettingProp != null) {
            movieParam = (FirmwareVersion) movieSettingProp.getData();
            return (movieParam.getZoom() != 0);
        }
        return false;
    }

    public MovieModeType getMovieModeType() {
        return mMovieModeType;
    }

    /**
     * Stored as given, with no check on the order of transitions; resetCaptureState sets it back
     * to MOVIE_MODE_NORMAL.
     */
    public void setMovieModeType(MovieModeType type) {
        mMovieModeType = type;
    }

    public boolean getIsAppMovieMode() {
        return mIsAppMovieMode;
    }

    /**
     * While this flag is true, isMovieMode, and the methods built on it such as
     * isMovieDigitalZoom, isVisibleMovieServo and isDisableCaptureAeMode, treat a connected camera
     * as being in movie mode.
     */
    public void setIsAppMovieMode(boolean mode) {
        mIsAppMovieMode = mode;
    }
    
    //////////////////////////////////////////////////////
    // Movie Servo
    //////////////////////////////////////////////////////

    /**
     * MovieServoAFが表示されるか
     */
    public boolean isVisibleMovieServo() {
        if (!isMovieMode()) {
            return false;
        }

        // isMovieMode has already returned false for a missing or disconnected camera, so the
        // camera here is non-null unless the connection changed in between.
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        // MovieServoAFが表示される機種か
        if (!camera.getIsSupportMovieServo()) {
            return false;
        }

        // 撮影レンズが未装着時は無効
        int lensStatus = camera.getLensStatus();
        if(lensStatus == 0) {
            return false;
        }

        // AF mode 3 hides the control, the same value isEnableAF rejects. Unlike isEnableAF, this
        // method reads lens status and AF mode without checking whether their properties are
        // available.
        int afMode = (Integer) camera.getAFMode().getData();
        if (afMode == 3) {
            return false;
        }
       return true;
    }

    /**
     * MovieServoAFが有効化を返す
     */
    public boolean isEnableMovieServo() {
        if (!isVisibleMovieServo()) {
            return false;
        }

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if(camera != null && camera.isConnected()) {
            EOSProperty movieServoProp = camera.getMmovieServoAf();
            // Being enabled needs visibility plus a movie-servo property that has data, has bit 2
            // set in its access flags and offers more than one value, so a property with a single
            // choice stays disabled.
            if(movieServoProp != null && movieServoProp.getData() != null &&
                    (movieServoProp.getPropAccess() & 2) != 0 &&
                    movieServoProp.getAvailListCount() > 1) {
                // 存在しないプロパティの場合と、SET権限が読み取り専用の場合は無効
                return true;
            }
        }
        return false;
    }

    /**
     * MovieServoの設定変更を行う。内部的にON↔OFFとする
     */
    public void changeMovieServoSetting() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera == null || !camera.isConnected()) {
            return;
        }

        int movieServoState = (int)camera.getMmovieServoAf().getData();
        // Any non-zero current value is treated as on and becomes 0; only 0 becomes 1. The new
        // value is sent as a UINT32 for property id 16778302.
        int nextState = (movieServoState == 0) ? 1 : 0;

        camera.setPropertyData(EOSProperty.newInstanceProperty(16778302,
                EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32, nextState), false, null);
    }

    //////////////////////////////////////////////////////
    // Temperature
    //////////////////////////////////////////////////////

    /**
     * 温度状態の下位16ビットを取得する.
     * @return 内部温度状態
     */
    public int getNormalTempStatus() {
        int targetStatus = 0;

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera == null || !camera.isConnected()) {
            return targetStatus;
        }

        int baseStatus = camera.getTempStatus();
        // Keeps only the low 16 bits; for example, a status of 0x00031234 gives 0x1234. A
        // disconnected camera gives 0.
        targetStatus = (baseStatus & 0x0000ffff);

        return targetStatus;
    }

    /**
     * 温度状態により記録不可かを返す
     * @return 不可の場合にtrue
     */
    public boolean isDisableRecordTempStatus() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera == null || !camera.isConnected()) {
            return false;
        }

        boolean isDisableTempStatus = false;
        int baseStatus = camera.getTempStatus();
        int targetStatus = (baseStatus & 0x00ff0000);

        // The status is first masked with 0x00ff0000, then only bit 0x00020000 is tested. For
        // example, 0x00020005 masks to 0x00020000 and gives true, while 0x00010005 gives false.
        if((targetStatus & 0x00020000) != 0){
            // 記録停止
            isDisableTempStatus = true;
        }
        return isDisableTempStatus;
    }

    //////////////////////////////////////////////////////
    // Power Zoom
    //////////////////////////////////////////////////////

    /**
     * パワーズームが使用可能かを返す
     * @return 使用可の場合true
     */
    public boolean isPzEnable() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        // Order matters. The live-view state and movie digital zoom rule power zoom out before bit
        // 0x1 of the power-zoom status is read, and getPzStatus itself returns 0 unless the lens
        // status is 1.
        if (camera == null || !camera.isConnected()) {
            return false;
        } else {
            // リモートライブビュー状態でない場合、ライブビューモードが2の場合は使用不可
            if(camera.getLiveViewState() == null ||
                    camera.getLiveViewState().getRemoteState() == 0 ||
                    camera.getLiveViewState().getLiveViewMode() == 2) {
                return false;
            }

            // 動画デジタルズーム時はパワーズームは使用不可
            if(isMovieDigitalZoom()) {
                return false;
            }

            if((getPzStatus() & 0x1) != 0){
                return true;
            }
        }
        return false;
    }

    /**
     * 電動検出状態を返す
     * @return 電動時にtrue,非電動の場合はfalseを返す
     */
    public boolean isPzPowerMode(){
        // Like every power-zoom bit reader below, this gives false whenever getPzStatus falls back
        // to 0, so a disconnected camera, or one whose lens status is not 1, reads as not powered.
        return ((getPzStatus() & 0x2) != 0);
    }

    /**
     * パワーズーム駆動中かを返す
     * @return 駆動中の場合にtrue
     */
    public boolean isPzDriving(){
        return ((getPzStatus() & 0x4) != 0);
    }

    /**
     * ズーム状態を返す
     * @return 計算したズーム状態
     */
    public PZArea getPzCurrentArea(){
        // Masks bits 3 and 4 with 0x18 and shifts right by 3, giving a value from 0 to 3. For
        // example, status 0x15 masks to 0x10 and shifts to 2, giving MIDDLE. A value of 0 matches
        // no case and leaves UNKNOWN.
        PZArea pzArea = PZArea.UNKNOWN;

        // パワーズーム状態の取得
        int wkZoomLeng = (getPzStatus() & 0x18);
        wkZoomLeng = (wkZoomLeng >>> 3);
        // ズーム位置 0:無信号 1:テレ端 2:中間 3:ワイド端
        switch (wkZoomLeng){
            case 1:
                pzArea = PZArea.END_TELE;
                break;
            case 2:
                pzArea = PZArea.MIDDLE;
                break;
            case 3:
                pzArea = PZArea.END_WIDE;
                break;
        }

        return pzArea;
    }

    /**
     * ズーム速度を遅く変更するかを返す。処理起動後、最初に呼び出された際はビットを参照して値を取得する。
     * @return true:遅くする
     */
    public boolean isPzLimitSlow(){
        // If power zoom is not enabled, the cached value is returned and the flag stays false, so
        // the bit is read on a later call once power zoom is enabled. After that, only
        // setPzLimitSlow or resetPzLimitSlow change the result.
        if(!mIsInitializedPzLimit && isPzEnable()) {
            // 初めて呼ばれたときだけ、ビットを見て値をセットする(その後は、setPzLimitSlow()で更新された値がそのまま返る)
            mPzLimitSlow = ((getPzStatus() & 0x100) != 0);
            mIsInitializedPzLimit = true;
        }
        return mPzLimitSlow;
    }
    /**
     * ズーム速度可否状態を変更する
     * @param isSlow 遅くする場合はtrue
     */
    public void setPzLimitSlow(boolean isSlow){
        mPzLimitSlow = isSlow;
        // Marking it initialized keeps isPzLimitSlow from overwriting this choice with the status
        // bit.
        mIsInitializedPzLimit = true;
    }

    /**
     * ズーム速度可否状態をリセット（ビット状態を保持しなおす）する
     */
    public void resetPzLimitSlow(){
        // Unlike isPzLimitSlow, this reads the bit without checking isPzEnable, so it stores false
        // when getPzStatus falls back to 0. Clearing the flag lets the next isPzLimitSlow call
        // made while power zoom is enabled read the bit afresh.
        mPzLimitSlow = ((getPzStatus() & 0x100) != 0);
        mIsInitializedPzLimit = false;
    }

    /**
     * フィット状態を返す
     * @return true:フィット状態
     */
    public boolean isPzFit(){
        if((getPzStatus() & 0x20) != 0){
            return true;
        }
        return false;
    }

    /**
     * 電池残量状態
     * @return 電池残量OK状態でのみtrueを返す。
     */
    public boolean isPzBatteryOk() {
        return (getPzStatus() & 0x40) != 0;
    }

    /**
     * ロック解除状態
     * @return ロック解除状態でのみtrueを返す。
     */
    public boolean isPzLensUnlock() {
        return (getPzStatus() & 0x80) != 0;
    }

    /**
     * 高温状態
     * @return 高温状態でのみtrueを返す。
     */
    public boolean isPzHighTemperature() {
        return (getPzStatus() & 0x400) != 0;
    }

    /**
     * パワーズーム状態を取得する(接続中かつレンズ状態が1の場合のみ、それ以外は0)
     */
    private int getPzStatus() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        // Lens status must equal exactly 1, stricter than the non-zero test used for AF and movie
        // servo, so the power-zoom status is read only for that lens status.
        if (camera != null && camera.isConnected() && camera.getLensStatus() == 1) {
            return camera.getPowerZoomStatus();
        }
        return 0;
    }

    //////////////////////////////////////////////////////
    // Param
    //////////////////////////////////////////////////////
    /**
     * パラメータ取得可能か
     * @return 取得可能の場合はtrue
     */
    public boolean getIsParamReady() {
        return mIsParamReady;
    }
    /**
     * Set false by resetCaptureState; nothing in this class sets it true.
     */
    public void setIsParamReady(boolean isReady) {
        mIsParamReady = isReady;
    }

    //////////////////////////////////////////////////////
    // other
    //////////////////////////////////////////////////////
    public void setStartRecordTime() {
        // Base time for getRecordingTimeSec. Until this is called, mStartRecordTime is 0 and that
        // method's result is not an elapsed recording time.
        mStartRecordTime = System.currentTimeMillis();
    }

    public int getRecordingTimeSec() {
        // The millisecond difference is cast to int before the division by 1000, and the fraction
        // is dropped; for example, 12,345 ms elapsed gives 12 seconds.
        return (int)(System.currentTimeMillis() - mStartRecordTime) / 1000;
    }

    public void setIsInitializedZoomPos(boolean isInitialized) {
        mIsInitializedZoomPosition = isInitialized;
    }

    public boolean isInitializedZoomPos() {
        // DCカメラの同時利用時は常に初期化済みとする
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        // In every other case the stored flag is returned, including when no camera is connected.
        if(camera != null && camera.isConnected()){
            if (camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC &&
                    camera.getTypeOfCameraAppSyncUse() == EOSCamera.EOSCameraAppSyncUseType.EOS_CAMERA_APP_CONCURRENT_USE) {
                return true;
            }

        }

        return mIsInitializedZoomPosition;
    }

    //////////////////////////////////////////////////////
    // Drive Mode
    //////////////////////////////////////////////////////
    /**
     * DC連射対応用設定ID取得
     */
    public int getDesirableDataId(int propertyId, int dataId) {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        // 接続チェック
        if (camera == null || !camera.isConnected())
            return dataId;
        // Only property 1025, the one isDispSelfOffIcon reads through getDriveMode, is adjusted;
        // other ids and a disconnected camera return dataId unchanged.
        if (propertyId != 1025)
            return dataId;

        // Value 16 gets bit 0x10000000 set on DC and DC_IML cameras, becoming 0x10000010. Value 0
        // gets the same bit only when isDispSelfOffIcon is true, becoming 0x10000000. Any other
        // value is returned as given.
        if (dataId == 16) {
            if (camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML ||
                    camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC)
                dataId |= 0x10000000;
        }
        else if (dataId == 0 && isDispSelfOffIcon())
            dataId |= 0x10000000;
        return dataId;
    }

    /**
     * DC連射対応用表示フラグ判定
     */
    private boolean isDispSelfOffIcon() {
        // Gives true for a DC or DC_IML camera outside concurrent use when every available drive
        // mode is 17, 16 or 0, or when property 1025 is unavailable.
        boolean isDisp = false;
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        // 接続チェック
        if (camera == null || !camera.isConnected())
            return false;
        // 同時利用時を除く
        if (camera.getTypeOfCameraAppSyncUse() == EOSCamera.EOSCameraAppSyncUseType.EOS_CAMERA_APP_CONCURRENT_USE)
            return isDisp;
        // 対象カメラ以外を除く
        if (camera.getTypeOfCamera() != EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML &&
                camera.getTypeOfCamera() != EOSCamera.EOSCameraType.EOS_CAMERA_DC) {
            return isDisp;
        }

        // プロパティが存在する場合、使用可能のドライブモードリストを確認
        if (camera.getIsPropertiesAvailable(1025)) {
            // An empty list skips the loop and gives true; the first value outside 17, 16 and 0
            // ends the scan with false. The count and list are fetched from the camera on every
            // iteration.
            for (int index = 0; index < camera.getDriveMode().getAvailListCount(); index++) {
                int driveMode = (int) camera.getDriveMode().getAvailList().get(index);
                if (driveMode != 17 &&
                        driveMode != 16 &&
                        driveMode != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    public void setIsReconfigurationControl(boolean flg) {
        // Only stored and returned here; this class does not read the flag itself.
        mIsReconfigurationControl = flg;
    }

    public boolean isReconfigurationControl() {
        return mIsReconfigurationControl;
    }

    /**
     * 現在設定中の項目を返す
     */
    public CaptureParam getCurrentSettingItem() {
        return mCurrentSettingItem;
    }

    /**
     * 現在設定中の項目をセットする
     */
    public void setCurrentSettingItem(CaptureParam currentSettingItem) {
        // Stored as given, with no comparison against the current item.
        mCurrentSettingItem = currentSettingItem;
    }

}
