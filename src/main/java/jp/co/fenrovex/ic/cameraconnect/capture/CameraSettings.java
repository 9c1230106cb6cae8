/*
 * Answers capture-screen questions about the camera held in EOSCore.instance.camera, and keeps one
 * shared instance for flags that need state. Most static methods read the camera on each call and
 * return a fallback (false, 0, 1, null or the input value) when there is no camera or it is not
 * connected. Several checks build on one another: isRemoteModeActive gates isZoomSupportedMode,
 * isPhotoModeActive, isExposureLockActive and others, and canUseLiveView combines
 * isExposureLockActive with a bit of getYLevel. isWirelessConnected, isSourceSupported and
 * isCachedFeatureEnabled store their first settled answer in fields and then return it without
 * reading the camera again.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.SharedPreferences;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.FirmwareVersion;
import com.fenrovex.eos.PackedFieldsLong;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import app.util.EventCodeMapper;

public final class CameraSettings {
    /**
     * Null until the first getInstance call, which creates and stores the instance.
     */
    public static CameraSettings instance;
    /**
     * Answer of isCachedFeatureEnabled; its default of true is what callers get until
     * canUseLiveView first passes and bit 256 of getYLevel is read.
     */
    public boolean cachedFlag = true;
    public CaptureParam captureMode = CaptureParam.NONE;
    public long lastUpdateTime;
    public boolean sourceChecked;
    /**
     * Stays true unless the movie quality list of the camera holds both size 3 and size 5; see
     * isSourceSupported.
     */
    public boolean sourceResult = true;
    /**
     * Null means not yet decided; the first isWirelessConnected call fixes it to true or false.
     */
    public Boolean wirelessConnectedCache;
    public boolean isStillModeAllowed = true;
    public boolean isMovieModeAllowed = true;
    public boolean isFocusAllowed = true;
    public boolean isExposureAllowed = true;
    public boolean isWhiteBalanceAllowed = true;
    public boolean isIsoAllowed = true;
    public boolean isApertureAllowed = true;
    public boolean isShutterAllowed = true;
    public boolean isDriveModeAllowed = true;
    public boolean isMeteringAllowed = true;
    public boolean isFlashAllowed = true;
    public boolean isImageQualityAllowed = true;
    public boolean isZoomAllowed = false;
    public boolean isPending = false;
    public boolean isTouchPanelEnabled = false;
    public int defaultPropertyCode = 16777736;
    /**
     * Seeded by getInstance from the CAPTURE_SET_LV_AUTO_START preference.
     */
    public boolean liveViewAutoStart;
    public boolean isMenuLocked = false;
    public boolean isAfLocked = false;
    public int exposureMode = 1;
    public int focusMode = 1;
    /**
     * Once true, isCachedFeatureEnabled stops recomputing cachedFlag.
     */
    public boolean isCachedValid = false;
    /**
     * When true, isRemoteModeActive holds for any connected camera without reading the live view
     * mode property.
     */
    public boolean isTrustedMode = false;
    /**
     * Returned by isStopRequested when no camera is connected or the product type is not one it
     * checks.
     */
    public boolean isSpecialModeFallback = false;
    public boolean isRequestedStop = false;
    public boolean isLegacyFocusSupported = false;
    public boolean isRecordingPaused = false;
    public long recordingStartTime;
    public boolean isDisconnected = false;

    /**
     * Takes a property code and its value. It returns the value either unchanged, with the
     * high bit 0x20000000 or 0x40000000 OR'd in, or replaced outright (cases 262 and 1151). With
     * no connected camera, the value always comes back as is.
     */
    public static int adjustCaptureFlags(int propertyCode, int value, boolean z) {
        // Property codes not tested below, and tested codes whose conditions fail, fall through to
        // return the value unchanged.
        EOSCore core = EOSCore.instance;
        EOSCamera camera = core.camera;
        if (camera == null || !camera.connected) {
            return value;
        }
        // For 1025, value 0 gets 0x20000000 on product type 7 with no further checks. On types 3,
        // 4 and 6, unless the subtype is 1, it also gets the bit when property 1025 is absent or
        // every drive mode listed is 0, 16 or 17. Any other drive mode, or any other type, returns
        // 0 unchanged.
        if (propertyCode == 1025) {
            if (value == 0) {
                EOSCamera current = core.camera;
                if (current != null && current.connected) {
                    if (current.getProductType() != 7) {
                        if (current.getProductSubType() == 1 || (current.getProductType() != 3 && current.getProductType() != 4 && current.getProductType() != 6)) {
                            return value;
                        }
                        if (current.hasProperty(1025)) {
                            for (int i3 = 0; i3 < current.driveModeProperty.getItemCount(); i3++) {
                                int driveMode = (Integer) current.driveModeProperty.getItems().get(i3);
                                if (driveMode != 17 && driveMode != 16 && driveMode != 0) {
                                    return value;
                                }
                            }
                        }
                    }
                    return value | 0x20000000;
                }
            } else if (value == 5) {
                if (camera.modelId == -2147482840 || camera.modelId == -2147482584) {
                    return value | 0x40000000;
                }
            }
        } else if (propertyCode == 1294) {
            // For 1294, z set forces 0x40000000 before the tracking check runs. Otherwise
            // 0x20000000 is added only when property 16778341 exists and afTrackingProperty reads
            // 0.
            if (z) {
                return value | 0x40000000;
            }
            if (camera.hasProperty(16778341) && ((Integer) camera.afTrackingProperty.getResult()).intValue() == 0) {
                return value | 0x20000000;
            }
        } else if (propertyCode == 1031) {
            // isLockedFunctionMode holds only for product type 7 with shooting mode 0 or
            // -2147483636.
            if (getInstance().isLockedFunctionMode()) {
                return value | 0x40000000;
            }
        } else if (propertyCode == 1024 || propertyCode == 16778277) {
            // Values 0 to 3 get 0x20000000 when property 16778439 exists and
            // shootingModeLockProperty reads 1; a value of 4 or more is left as is.
            if ((value == 0 || value == 2 || value == 1 || value == 3) && camera.hasProperty(16778439)
                    && ((Integer) camera.shootingModeLockProperty.getResult()).intValue() == 1) {
                return value | 0x20000000;
            }
        } else if (propertyCode == 262) {
            // Value 9 is replaced by 256 when the image quality list contains 24; for example,
            // items [9, 24] give 256, and items [9] give 9.
            if (value == 9) {
                AsyncResult asyncResult = camera.imageQualityProperty;
                if (asyncResult != null) {
                    ArrayList items = asyncResult.getItems();
                    for (int i3 = 0; i3 < items.size(); i3++) {
                        if (((Integer) items.get(i3)).intValue() == 24) {
                            return 256;
                        }
                    }
                }
            }
        } else if (propertyCode == 1151 && !z && isLensSupported(value)) {
            return 0;
        }
        return value;
    }

    /**
     * The switch runs on the number EventCodeMapper.ordinal returns for resultType, not on
     * resultType itself. Each number listed picks one message resource, and any other number
     * returns 0, which is never a valid Android resource id.
     */
    public static int getErrorStringResId(AccountCheckResult accountCheckResult) {
        switch (EventCodeMapper.ordinal(accountCheckResult.resultType)) {
            case 3:
                return R.string.str_common_disable_func_connected_camera;
            case 4:
                return R.string.str_connect_enable_func_connected_wifi;
            case 6:
                return R.string.str_common_disable_func_public_setting;
            case 7:
                return R.string.str_common_fail_func_card_locked;
            case 96:
                return R.string.str_common_no_card;
            case 97:
                return R.string.str_capture_cleaning_sensor;
            case 98:
                return R.string.str_top_disable_func_recording;
            case 99:
                return R.string.str_capture_fail_start_charge_battery;
            case 101:
                return R.string.str_capture_start_lens_barrel;
            case 102:
                return R.string.str_capture_fail_start_ae_mode;
            default:
                return 0;
        }
    }

    /**
     * Creates the instance lazily. liveViewAutoStart becomes false while AppPreferences has no
     * preferences loaded, and true when the key was never stored.
     */
    public static CameraSettings getInstance() {
        if (instance == null) {
            CameraSettings cameraSettings = new CameraSettings();
            SharedPreferences preferences = AppPreferences.instance.preferences;
            cameraSettings.liveViewAutoStart = preferences != null ? preferences.getBoolean("CAPTURE_SET_LV_AUTO_START", true) : false;
            instance = cameraSettings;
        }
        return instance;
    }

    /**
     * Only a connected camera with function flag 0x20000 is looked at. Its model id picks a
     * category from 1 to 4, and one model picks 4 only while movieModeProperty reads 1. The
     * category goes through EventCodeMapper.ordinal, and a result of 1, 2 or 3 maps to 2, 3 or 4.
     * Every other result, and any camera failing the first test, gives 1.
     */
    public static int getModelCategory() {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected && (camera.getFunctionFlags() & 0x20000) != 0) {
            AsyncResult movieModeProperty = camera.movieModeProperty;
            int category;
            switch (camera.modelId) {
                case -2147482591:
                    if (movieModeProperty != null && movieModeProperty.getResult() != null && ((Integer) movieModeProperty.getResult()).intValue() == 1) {
                        category = 4;
                        break;
                    }
                    category = 3;
                    break;
                case -2147482544:
                    category = 4;
                    break;
                case -2147482541:
                    category = 3;
                    break;
                case -2147482521:
                case -2147482520:
                case 1042:
                case 2049:
                case 2052:
                case 2053:
                case 2056:
                case 2065:
                case 2066:
                    category = 2;
                    break;
                default:
                    category = 1;
                    break;
            }
            int ordinal = EventCodeMapper.ordinal(category);
            if (ordinal == 1) {
                return 2;
            }
            if (ordinal == 2) {
                return 3;
            }
            if (ordinal == 3) {
                return 4;
            }
        }
        return 1;
    }

    /**
     * Low 16 bits of the function flags; for example, flags 0x00020005 give 5. Gives 0 with no
     * connected camera.
     */
    public static int getPropertyLowBits() {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected) {
            return camera.getFunctionFlags() & 0xffff;
        }
        return 0;
    }

    /**
     * Bits 3 and 4 of getYLevel, shifted down, give 0 to 3, and the level is that plus one. For
     * example, 0x10 shifts to 2 and returns 3. With no lens attached, getYLevel is 0, so the level
     * is 1.
     */
    public static int getFeatureLevel() {
        switch ((getYLevel() & 0x18) >>> 3) {
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            default:
                return 1;
        }
    }

    /**
     * Capability flags count only while the lens attach state is 1; otherwise 0 is returned, so
     * every bit test built on this method is false.
     */
    public static int getYLevel() {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected && camera.getLensAttachState() == 1) {
            return camera.capabilityFlags;
        }
        return 0;
    }

    /**
     * Indices 1 to 16 map to consecutive codes, 16778472 + index; for example, 5 gives 16778477.
     * Any other index returns null before the camera is checked.
     */
    public static AsyncResult getPropertyForIndex(int index) {
        int propertyCode;
        switch (index) {
            case 1:
                propertyCode = 16778473;
                break;
            case 2:
                propertyCode = 16778474;
                break;
            case 3:
                propertyCode = 16778475;
                break;
            case 4:
                propertyCode = 16778476;
                break;
            case 5:
                propertyCode = 16778477;
                break;
            case 6:
                propertyCode = 16778478;
                break;
            case 7:
                propertyCode = 16778479;
                break;
            case 8:
                propertyCode = 16778480;
                break;
            case 9:
                propertyCode = 16778481;
                break;
            case 10:
                propertyCode = 16778482;
                break;
            case 11:
                propertyCode = 16778483;
                break;
            case 12:
                propertyCode = 16778484;
                break;
            case 13:
                propertyCode = 16778485;
                break;
            case 14:
                propertyCode = 16778486;
                break;
            case 15:
                propertyCode = 16778487;
                break;
            case 16:
                propertyCode = 16778488;
                break;
            default:
                return null;
        }
        // The index is checked first, so an unknown index returns null even when a camera is
        // connected.
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected) {
            return null;
        }
        return camera.getPropertyItem(propertyCode);
    }

    public static boolean isAutoModeChange() {
        EOSCamera camera = EOSCore.instance.camera;
        // The mode data is read only when property 16778756 exists; without it, or without a
        // connection, the answer is false.
        if (camera != null && camera.connected && camera.hasProperty(16778756)) {
            EOSData.DCChangeCameraModeData data = (EOSData.DCChangeCameraModeData) camera.changeCameraModeProperty.getResult();
            // Both mode and value must be 1.
            return data.mode == 1 && data.value == 1;
        }
        return false;
    }

    /**
     * Needs a connected camera with a selected volume, and fails when afModeProperty reads 3. If
     * property 1046 is absent the camera counts as ready; otherwise the lens attach state must be
     * nonzero.
     */
    public static boolean isCameraReady() {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected || !camera.hasSelectedVolume()) {
            return false;
        }
        if (camera.hasProperty(1028) && ((Integer) camera.afModeProperty.getResult()).intValue() == 3) {
            return false;
        }
        if (!camera.hasProperty(1046)) {
            return true;
        }
        return camera.getLensAttachState() != 0;
    }

    /**
     * Record status 4 counts with or without the sign bit: -2147483644 is 0x80000004.
     */
    public static boolean isCapturing() {
        EOSCamera camera = EOSCore.instance.camera;
        return camera != null && camera.connected && camera.isDisplayModeSupported()
                && (camera.getRecordStatus() == 4 || camera.getRecordStatus() == -2147483644);
    }

    /**
     * Bit 0x20 of getYLevel, so always false when no lens is attached.
     */
    public static boolean isFlagBitSet() {
        return (getYLevel() & 0x20) != 0;
    }

    /**
     * Zero passes even with no camera. The five listed models pass unless lensTypeProperty reads
     * 2, and a missing property or result counts as a pass. Every other model fails.
     * hasExtendedFeature checks the same five models.
     */
    public static boolean isLensSupported(int value) {
        if (value == 0) {
            return true;
        }
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected) {
            return false;
        }
        if (camera.modelId == -2147482301 || camera.modelId == 1073742375 || camera.modelId == -2147482346 || camera.modelId == -2147482345 || camera.modelId == -2147482344) {
            AsyncResult lensTypeProperty = camera.lensTypeProperty;
            return lensTypeProperty == null || lensTypeProperty.getResult() == null || 2 != ((Integer) lensTypeProperty.getResult()).intValue();
        }
        return false;
    }

    /**
     * The preference is consulted only when the live view support type is 1. With no camera, or
     * another support type, the answer is true.
     */
    public static boolean isLiveViewAutoStart() {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected && camera.getLiveViewSupportType() == 1) {
            SharedPreferences preferences = AppPreferences.instance.preferences;
            if (preferences != null) {
                return preferences.getBoolean("CAPTURE_SET_LV_AUTO_START", true);
            }
            return false;
        }
        return true;
    }

    /**
     * The live view auto start preference as a new instance reads it: true when never stored,
     * false while preferences are not loaded.
     */
    public static boolean defaultLiveViewAutoStart() {
        // Reads the same key and defaults as getInstance.
        SharedPreferences preferences = AppPreferences.instance.preferences;
        return preferences != null ? preferences.getBoolean("CAPTURE_SET_LV_AUTO_START", true) : false;
    }

    /**
     * True when the connected camera reports slow/fast (high frame rate) movie support; its movie
     * quality is then set with MovieQualitySettingView.
     */
    public static boolean isHighFrameRate() {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected || camera.slowFastInfo == null) {
            return false;
        }
        Object result = camera.slowFastInfo.getResult();
        return (result instanceof Integer) && ((Integer) result).intValue() == 1;
    }

    /**
     * Camera modes 4 to 7 count; isMovieModeType accepts only 5 and 6 of them.
     */
    public static boolean isLiveViewMode() {
        EOSCamera camera = EOSCore.instance.camera;
        return camera != null && camera.connected && (camera.getCameraMode() == 4 || camera.getCameraMode() == 5 || camera.getCameraMode() == 6 || camera.getCameraMode() == 7);
    }

    /**
     * Only product type 7 is considered, and a null shooting mode result gives false. The Integer
     * result is unboxed into isLockedFunctionValue.
     */
    public static boolean isLockedFunctionMode() {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.getProductType() == 7) {
            AsyncResult shootingModeProperty = camera.shootingModeProperty;
            if (shootingModeProperty.getResult() != null) {
                return isLockedFunctionValue((Integer) shootingModeProperty.getResult());
            }
        }
        return false;
    }

    /**
     * Accepts 0 and -2147483636, which is 0x8000000C, and only on product type 7.
     */
    public static boolean isLockedFunctionValue(int value) {
        EOSCamera camera = EOSCore.instance.camera;
        return camera != null && camera.getProductType() == 7 && (value == -2147483636 || value == 0);
    }

    public static boolean isMovieModeType() {
        EOSCamera camera = EOSCore.instance.camera;
        return camera != null && camera.connected && (camera.getCameraMode() == 5 || camera.getCameraMode() == 6);
    }

    /**
     * Needs a connected camera whose extension property lists at least two items and has state bit
     * 2 set. Models outside the five listed then pass at once. The listed ones pass only when the
     * lensTypeProperty items include 2.
     */
    public static boolean hasExtendedFeature() {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected || camera.extensionProperty.getItemCount() < 2 || (camera.extensionProperty.getState() & 2) == 0) {
            return false;
        }
        if (camera.modelId != -2147482301 && camera.modelId != 1073742375 && camera.modelId != -2147482346 && camera.modelId != -2147482345 && camera.modelId != -2147482344) {
            return true;
        }
        if (camera.lensTypeProperty != null) {
            ArrayList items = camera.lensTypeProperty.getItems();
            if (items != null) {
                Iterator it = items.iterator();
                while (it.hasNext()) {
                    if (((Integer) it.next()).intValue() == 2) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * The value of the pending result is not read; only whether one exists.
     */
    public static boolean hasPendingProperty() {
        EOSCamera camera = EOSCore.instance.camera;
        return (camera == null || camera.pendingProperty == null || camera.pendingProperty.getResult() == null) ? false : true;
    }

    public final boolean isCachedFeatureEnabled() {
        // canUseLiveView gates the first read. Until it passes, nothing is cached and the default
        // true is returned on every call.
        if (!this.isCachedValid && canUseLiveView()) {
            this.cachedFlag = (getYLevel() & 256) != 0;
            this.isCachedValid = true;
        }
        return this.cachedFlag;
    }

    public final boolean isSourceSupported() {
        ArrayList items;
        int kind;
        // With no connected camera, the result is returned without setting sourceChecked, so a
        // later call tries again.
        if (!this.sourceChecked) {
            EOSCamera camera = EOSCore.instance.camera;
            if (camera == null || !camera.connected) {
                return this.sourceResult;
            }
            if (camera.hasProperty(16778275)) {
                kind = 0;
                items = camera.movieQualityProperty.getItems();
            } else if (camera.hasProperty(17827014)) {
                kind = 1;
                items = camera.movieQualityExProperty.getItems();
            } else {
                // With neither movie quality property, the check is final and the answer stays
                // true.
                this.sourceChecked = true;
                return this.sourceResult;
            }
            // A null or empty list leaves sourceChecked false, so the list is read again on the
            // next call.
            if (items != null) {
                if (!items.isEmpty()) {
                    Iterator it = items.iterator();
                    boolean hasSize3 = false;
                    boolean hasSize5 = false;
                    // The result stays true unless both 3 and 5 are listed.
                    while (true) {
                        if (!it.hasNext()) {
                            this.sourceResult = true;
                            break;
                        }
                        Object next = it.next();
                        // 16778275 lists FirmwareVersion items, 17827014 PackedFieldsLong ones.
                        if (kind == 0) {
                            if (((FirmwareVersion) next).size == 3) {
                                hasSize3 = true;
                            } else if (((FirmwareVersion) next).size == 5) {
                                hasSize5 = true;
                            } else {
                                // Items of any size other than 3 or 5 are skipped without touching
                                // the flags.
                                continue;
                            }
                        } else if (((PackedFieldsLong) next).size == 3) {
                            hasSize3 = true;
                        } else if (((PackedFieldsLong) next).size == 5) {
                            hasSize5 = true;
                        } else {
                            continue;
                        }
                        if (hasSize3 && hasSize5) {
                            this.sourceResult = false;
                            break;
                        }
                    }
                    this.sourceChecked = true;
                }
            }
        }
        return this.sourceResult;
    }

    public final boolean isZoomSupportedMode() {
        // isRemoteModeActive also ensures the camera is non-null and connected, so camera is used
        // below without checks.
        if (!isRemoteModeActive()) {
            return false;
        }
        EOSCamera camera = EOSCore.instance.camera;
        switch (camera.modelId) {
            case -2147482840:
            case -2147482807:
            case -2147482800:
            case -2147482619:
            case -2147482618:
            case -2147482616:
            case -2147482601:
            case -2147482591:
            case -2147482588:
            case -2147482584:
            case -2147482573:
            case -2147482571:
            case -2147482570:
            case -2147482569:
            case -2147482544:
            case -2147482541:
            case -2147482524:
            case -2147482523:
            case -2147482520:
            case -2147482496:
            case -2147482495:
            case -2147482489:
            case -2147482475:
            case -2147482474:
            case -2147482473:
            case -2147482472:
            case -2147482346:
            case -2147482345:
            case -2147482344:
            case -2147482301:
            case 1042:
            case 2052:
            case 2053:
            case 2056:
            case 2065:
            case 2066:
                // For the listed models, zoom needs an attached lens and an afModeProperty value
                // other than 3.
                return camera.getLensAttachState() != 0 && ((Integer) camera.afModeProperty.getResult()).intValue() != 3;
            default:
                return false;
        }
    }

    public final boolean isWirelessConnected() {
        // Decided once. A camera that is absent or disconnected at the first call fixes the answer
        // to false.
        if (this.wirelessConnectedCache == null) {
            EOSCamera camera = EOSCore.instance.camera;
            if (camera == null || !camera.connected || !camera.hasProperty(16778372)) {
                this.wirelessConnectedCache = false;
            } else {
                this.wirelessConnectedCache = true;
            }
        }
        return this.wirelessConnectedCache;
    }

    public final boolean isPhotoModeActive() {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected) {
            return false;
        }
        // Needs remote mode and a photoModeProperty result equal to 1; a missing or non-Integer
        // result gives false.
        if (isRemoteModeActive() && camera.photoModeProperty != null) {
            Object result = camera.photoModeProperty.getResult();
            return (result instanceof Integer) && ((Integer) result).intValue() == 1;
        }
        return false;
    }

    public final boolean isShootingModeValid() {
        EOSCamera camera = EOSCore.instance.camera;
        // Product type 3 never qualifies.
        if (camera == null || !camera.connected || camera.getProductType() == 3) {
            return false;
        }
        // In remote mode the dial mode result takes priority, falling back to the shooting mode,
        // and only 61 qualifies. Outside remote mode, shooting modes 58 to 61 qualify, and 28 does
        // only on subtype 2.
        if (isRemoteModeActive()) {
            Object result = camera.dialModeProperty != null ? camera.dialModeProperty.getResult() : null;
            if (result == null) {
                result = camera.shootingModeProperty.getResult();
            }
            return result != null && ((Integer) result).intValue() == 61;
        }
        AsyncResult asyncResult = camera.shootingModeProperty;
        if (asyncResult == null) {
            return false;
        }
        Integer num = (Integer) asyncResult.getResult();
        return num != null && (num.intValue() == 58 || num.intValue() == 59 || num.intValue() == 60 || num.intValue() == 61 || (num.intValue() == 28 && camera.getProductSubType() == 2));
    }

    public final boolean isTouchShutterAvailable() {
        EOSCamera camera;
        // Builds on isZoomSupportedMode, so remote mode, a supported model and an attached lens
        // are all needed first.
        if (!isZoomSupportedMode() || (camera = EOSCore.instance.camera) == null || !camera.connected) {
            return false;
        }
        AsyncResult asyncResult = camera.touchShutterProperty;
        // The touch shutter property must have a result, state bit 2 and more than one item to
        // choose from.
        return (asyncResult == null || asyncResult.getResult() == null || (asyncResult.getState() & 2) == 0 || asyncResult.getItemCount() <= 1) ? false : true;
    }

    public final boolean isStopRequested() {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected) {
            return this.isSpecialModeFallback;
        }
        // Product type 4 with subtype 1, and types 6 and 7, always answer true; other types fall
        // back to isSpecialModeFallback.
        int productType = camera.getProductType();
        if (productType == 4 && camera.getProductSubType() == 1) {
            return true;
        }
        return productType == 6 || productType == 7 || this.isSpecialModeFallback;
    }

    public final boolean isExposureLockActive() {
        // Remote mode also ensures camera is non-null below.
        if (!isRemoteModeActive()) {
            return false;
        }
        EOSCamera camera = EOSCore.instance.camera;
        AsyncResult primarySourceProperty = camera.movieQualityProperty;
        // A FirmwareVersion primary result decides alone; the secondary property is read only
        // when it is not one.
        if (primarySourceProperty.getResult() instanceof FirmwareVersion) {
            FirmwareVersion firmwareVersion = (FirmwareVersion) primarySourceProperty.getResult();
            return firmwareVersion.sizeSubField != 0 || firmwareVersion.sizeVariant == 12;
        }
        AsyncResult secondarySourceProperty = camera.movieQualityExProperty;
        // The secondary result counts when sizeSubField is nonzero or frameRate is 12; any other
        // result type gives false.
        if (secondarySourceProperty.getResult() instanceof PackedFieldsLong) {
            PackedFieldsLong packedFieldsLong = (PackedFieldsLong) secondarySourceProperty.getResult();
            return packedFieldsLong.sizeSubField != 0 || packedFieldsLong.frameRate == 12;
        }
        return false;
    }

    /**
     * Pre-recording is on when property 16778360 of the connected camera holds 1.
     */
    public final boolean isPreRecording() {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected) {
            return false;
        }
        // A null item or a non-Integer result reads as off.
        AsyncResult preRecording = camera.getPropertyItem(16778360);
        return preRecording != null && (preRecording.getResult() instanceof Integer) && ((Integer) preRecording.getResult()).intValue() == 1;
    }

    /**
     * Four-channel audio is in use when the camera reports a channel pair.
     */
    public final boolean isCh4Audio() {
        // Only the presence of a channel pair result matters; its value is not read.
        EOSCamera camera = EOSCore.instance.camera;
        return camera != null && camera.connected && camera.audioChannelPairProperty != null
                && camera.audioChannelPairProperty.getResult() != null;
    }

    /**
     * isTrustedMode skips the display-mode and property 1281 checks. Otherwise
     * liveViewModeProperty must read 2.
     */
    public final boolean isRemoteModeActive() {
        EOSCamera camera = EOSCore.instance.camera;
        return camera != null && camera.connected && (this.isTrustedMode || (camera.isDisplayModeSupported() && camera.hasProperty(1281) && ((Integer) camera.liveViewModeProperty.getResult()).intValue() == 2));
    }

    /**
     * All of these must hold: a live view status with nonzero flags, a request state other than 2,
     * no exposure lock, and bit 1 of getYLevel set. isExposureLockActive runs its own remote-mode
     * check on every call.
     */
    public final boolean canUseLiveView() {
        EOSCamera camera = EOSCore.instance.camera;
        return camera != null && camera.connected && camera.getLiveViewStatus() != null && camera.getLiveViewStatus().flags != 0
                && camera.getLiveViewStatus().requestState.get() != 2 && !isExposureLockActive() && (getYLevel() & 1) != 0;
    }
}
