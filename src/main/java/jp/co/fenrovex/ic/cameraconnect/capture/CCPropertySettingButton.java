/*
 * Shows one CaptureParam's camera value as a button on the capture screen, choosing one of six
 * layouts by the parameter and filling it from the connected camera. Construction picks the
 * layout, inflates it at a fixed dp width for some parameters, records the text box width, then
 * runs updateContents and updateEnabled; update() repeats those two calls. While attached to a
 * window the button receives camera events, and handleEvent checks each changed property ID or
 * display-info type against the ones its parameter depends on before redrawing or re-checking
 * enablement. Camera state is read fresh through the EOSCore singleton on every pass, and the only
 * camera-derived state kept between calls is the F-mode flag.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSDispInfo;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSProperty;
import com.fenrovex.eos.FirmwareVersion;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CCPropertyDataManager;

/**
 * A capture-screen button showing one CaptureParam's current camera value. It refreshes from camera
 * events only while attached to a window.
 */
public class CCPropertySettingButton extends FrameLayout implements EOSEventListener {

    /**
     * These widths are in dp. addBtnView multiplies them by the display density before applying
     * them, and parameters without an entry keep the layout's own width.
     */
    private static final int AE_MODE_BTN_WIDTH = 56;
    private static final int TEXT_SMALL_BTN_WIDTH = 60;
    private static final int TEXT_LARGE_BTN_WIDTH = 72; // TV,ISO

    /**
     * One paint is shared by every instance and is used only to measure text in resizeText. Its
     * size is set at the start of each call, so no size carries over between buttons.
     */
    private static TextPaint sTextPaint = new TextPaint();

    /**
     * The parameter this button shows. It is fixed at construction, and every switch uses it to
     * pick properties, event IDs and enable rules.
     */
    private CaptureParam mItem;
    /**
     * Looked up from the inflated layout. It stays null for layouts without that ID, which is why
     * setPropertyImage checks for null.
     */
    private ImageView mImageView;
    private TextView mTextView;

    /**
     * Kinds of button layout. VALUE_IMG and PROP_IMG share one layout, but PROP_IMG shows the
     * parameter's fixed icon and is never redrawn from a property value.
     */
    private enum BTN_TYPE {
        /**
         * 文字列のみ
         */
        VALUE_TEXT(R.layout.capture_property_text_setting_btn),
        /**
         * 画像
         */
        VALUE_IMG(R.layout.capture_property_img_setting_btn),
        /**
         * プロパティ画像
         */
        PROP_IMG(R.layout.capture_property_img_setting_btn),
        /**
         * 画質設定
         */
        STILL_QUALITY(R.layout.capture_property_still_quality_btn),
        /**
         * 動画設定(構図、画質、サイズ、フレームレート)
         */
        MOVIE_QUALITY(R.layout.capture_property_movie_quality_btn),
        /**
         * 動画設定(サウンド関連)
         */
        MOVIE_SOUND(R.layout.capture_property_movie_sound_btn);

        /**
         * Layout resource that addBtnView inflates for this kind.
         */
        private int layoutId = 0;

        BTN_TYPE(int layoutId) {
            this.layoutId = layoutId;
        }

        public int getLayoutId() {
            return layoutId;
        }
    }


    /**
     * Set once from mItem by getBtnType. It decides both the inflated layout and the branch
     * updateContents takes.
     */
    private BTN_TYPE mType;

    /**
     * Ensures the text width and default size are captured only on the first initContents pass.
     */
    private boolean mInitialized = false;
    /**
     * Pixel width the value text must fit. Zero or a negative layout constant makes resizeText a
     * no-op.
     */
    private int mTextViewWidth = 0;
    /**
     * Pixel text size read from the layout before any shrinking. Every resizeText pass starts from
     * this size.
     */
    private float mDefaultTextSize;

    /**
     * True when the camera's AE mode data is 55 outside movie mode. It is set by updateIsFvMode
     * and is used to underline the AV, TV or ISO value that isAutoValue matches.
     */
    private boolean mIsFvMode = false;

    /**
     * Only chained from the public constructor, so every instance gets an item before
     * initialization runs.
     */
    private CCPropertySettingButton(Context context) {
        super(context);
    }

    /**
     * mItem is assigned before initializeBtn because every later step switches on it. If no camera
     * is connected yet, the value and enable updates return early and the layout keeps its
     * defaults.
     */
    public CCPropertySettingButton(Context context, CaptureParam item) {
        this(context);
        mItem = item;
        initializeBtn(context);
    }

    /**
     * Order matters here. The type must be known before addBtnView inflates its layout, and
     * initContents can only find child views after that view is added.
     */
    private void initializeBtn(Context context) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);

        mType = getBtnType(mItem);
        addBtnView(mItem);
        initContents(mItem);
    }

    private void initContents(CaptureParam item) {
        // Either lookup may return null, depending on which layout was inflated for mType.
        mImageView = findViewById(R.id.capture_property_setting_btn_img);
        mTextView = findViewById(R.id.capture_property_setting_btn_text);

        // storeTextSize needs the text view, so layouts without one leave mTextViewWidth at 0 and
        // text is never resized.
        if (!mInitialized) {
            if (mTextView != null) {
                storeTextSize();
            }
            mInitialized = true;
        }

        // Only PROP_IMG and VALUE_TEXT set the parameter's icon here. The other kinds get their
        // images from property values in updateContents.
        switch (mType) {
            case PROP_IMG:
            case VALUE_TEXT:
                setPropertyImage(item);
                // no break

            case VALUE_IMG:
            case STILL_QUALITY:
            case MOVIE_QUALITY:
            case MOVIE_SOUND:
                break;
        }

        // Only these three items can underline an auto value, so the F-mode flag is computed
        // before the first draw.
        if (item == CaptureParam.AV
                || item == CaptureParam.TV
                || item == CaptureParam.ISO) {
            updateIsFvMode();
        }

        updateContents();
        updateEnabled();
    }

    /**
     * Public refresh that redraws the value and enablement from the current camera state, for
     * callers outside the event flow.
     */
    public void update() {
        updateContents();
        updateEnabled();
    }

    /**
     * Returns null when no camera is connected, or when the item has no case here, such as MF,
     * POWER_ZOOM, MOVIE_QUALITY or MOVIE_SOUND. Callers must handle the null.
     */
    private EOSProperty getProperty() {
        EOSProperty property = null;
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera == null || !camera.isConnected()) {
            return null;
        }

        switch (mItem) {
            case AE_MODE:
                // When Wi-Fi movie is supported and the EVF mode data equals 2, the movie AE mode
                // property is read instead of the still one.
                if (camera.getIsSupportWifiMovie() && ((int)camera.getEvfMode().getData() == 2)) {
                    property = camera.getAEModeMovie();
                } else {
                    property = camera.getAEMode();
                }
                break;

            case AV:
                property = camera.getAv();
                break;

            case TV:
                property = camera.getTv();
                break;

            case ISO:
                property = camera.getISO();
                break;

            case COMP:
                property = camera.getExpComp();
                break;

            case AF_MODE:
                property = camera.getAFMode();
                break;

            case EVFAF:
                property = camera.getEvfAfMode();
                break;

            case DRIVE:
                property = camera.getDriveMode();
                break;

            case WB:
                property = camera.getWB();
                break;

            case METERING_MODE:
                property = camera.getMeteringMode();
                break;

            case STILL_QUALITY:
                property = camera.getImageQuality();
                break;

            case MOVIE_SERVO:
                property = camera.getMmovieServoAf();
                break;

            case DC_STROBE:
                property = camera.getDCStrobe();
                break;

            default:
                break;
        }
        return property;
    }

    /**
     * When the text view has no positive width of its own, the parent's layout width is used
     * instead. That width may still be a wrap or match constant, which leaves mTextViewWidth
     * non-positive so that resizeText does nothing.
     */
    private void storeTextSize() {
        int width = 0;
        ViewGroup.LayoutParams lp = mTextView.getLayoutParams();
        if (lp.width > 0) {
            width = lp.width;
        } else {
            View parent = (View) mTextView.getParent();
            lp = parent.getLayoutParams();
            width = lp.width;
        }

        mTextViewWidth = width;
        // getTextSize returns pixels, which matches the COMPLEX_UNIT_PX unit that resizeText
        // applies.
        mDefaultTextSize = mTextView.getTextSize();
    }

    private void updateContents() {
        // In app movie mode the AE mode, AV, TV and ISO buttons are hidden, and their contents
        // stay as last drawn.
        if (needsBlankDisp()) {
            setVisibility(View.INVISIBLE);
            return;
        } else {
            setVisibility(View.VISIBLE);
        }

        // The update methods below may override the visibility just set, for example hiding the
        // button when no value string or display info is available.
        switch (mType) {
            case VALUE_TEXT:
                updateValueText();
                break;

            case VALUE_IMG:
                updateValueImage();
                break;

            case STILL_QUALITY:
                updateImageQuality();
                break;

            case MOVIE_QUALITY:
                updateMovieQuality();
                break;

            case MOVIE_SOUND:
                updateMovieSound();
                break;

            // PROP_IMG keeps the icon set in initContents, so only its visibility changes here.
            case PROP_IMG:
                break;
        }
    }

    /**
     * Any item not listed, such as AE_MODE, EVFAF, METERING_MODE or DC_STROBE, falls back to
     * VALUE_IMG and is drawn from its property value.
     */
    private BTN_TYPE getBtnType(CaptureParam item) {
        BTN_TYPE type = BTN_TYPE.VALUE_IMG;
        switch (item) {
            case AV:
            case TV:
            case ISO:
            case COMP:
                type = BTN_TYPE.VALUE_TEXT;
                break;

            case DRIVE:
            case AF_MODE:
            case WB:
            case MOVIE_SERVO:
                type = BTN_TYPE.VALUE_IMG;
                break;

            case STILL_QUALITY:
                type = BTN_TYPE.STILL_QUALITY;
                break;

            case MOVIE_QUALITY:
                type = BTN_TYPE.MOVIE_QUALITY;
                break;

            case MF:
            case POWER_ZOOM:
            case DC_ZOOM:
                type = BTN_TYPE.PROP_IMG;
                break;

            case MOVIE_SOUND:
                type = BTN_TYPE.MOVIE_SOUND;
                break;

            default:
                break;
        }

        return type;
    }

    private void addBtnView(CaptureParam item) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with this view as parent but not attached, so the root's params are generated
        // as FrameLayout.LayoutParams. They can then be cast and edited before addView.
        View v = inflater.inflate(mType.getLayoutId(), this, false);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)v.getLayoutParams();

        int width = 0;
        switch (item) {
            case AE_MODE:
                width = AE_MODE_BTN_WIDTH;
                break;

            case AV:
            case COMP:
                width = TEXT_SMALL_BTN_WIDTH;
                break;

            case TV:
            case ISO:
                width = TEXT_LARGE_BTN_WIDTH;
                break;

            case STILL_QUALITY:
                break;

            default:
                break;
        }

        // The compound assignment truncates the float product to int. At a density of 2.625, 60 dp
        // becomes 157 px and 72 dp becomes 189 px. A width of zero keeps the layout width.
        if (width != 0) {
            width *= getResources().getDisplayMetrics().density;
            lp.width = width;
        }

        addView(v, lp);
    }

    /**
     * VALUE_TEXT layouts may lack the image view, hence the null check.
     */
    private void setPropertyImage(CaptureParam item) {
        if (mImageView == null) {
            return;
        }

        final int imgId = item.getIconResId();

        mImageView.setImageResource(imgId);
    }

    /**
     * With no connected camera, setEnabled is never reached, so the previous enabled state is
     * kept.
     */
    private void updateEnabled() {
        EOSCore core = EOSCore.getInstance();
        EOSCamera camera = core.getConnectedCamera();
        if (camera == null || !camera.isConnected()) {
            return;
        }

        boolean isEnable = false;

        // Items with no case here, such as AE_MODE, AF_MODE, METERING_MODE and STILL_QUALITY,
        // always end disabled.
        switch (mItem) {
            case AV:
            case TV:
            case ISO:
            case COMP:
            case DRIVE:
            case WB:
            case DC_STROBE:
                // The button is enabled only when the access bit is set and the camera offers more
                // than one value, so a writable property with a one-entry list still disables it.
                EOSProperty prop = getProperty();
                int access = prop.getPropAccess();
                // bit 2: writable
                if (((access & 2) != 0)
                        && (prop.getAvailListCount() > 1)) {
                    isEnable = true;
                }
                break;

            case EVFAF:
                prop = getProperty();
                // EVFAF also needs live view to be on, and it stays disabled while the property or
                // its data is missing.
                if ((prop == null)
                        || (prop.getData() == null)) {
                    break;
                }

                access = prop.getPropAccess();
                if (((access & 2) != 0)
                        && (prop.getAvailListCount() > 1)
                        && (camera.getLiveViewState().getIsLiveView())
                        ) {
                    isEnable = true;
                }
                break;

            case MOVIE_SERVO:
                // These items take their enabled state from static checks in other classes rather
                // than from property access bits.
                isEnable = CCCaptureManager.getInstance().isEnableMovieServo();
                break;

            case MF:
                isEnable = CCMFSettingView.isEnableSetting();
                break;

            case POWER_ZOOM:
            case DC_ZOOM:
                //常に使用可能とする。
                isEnable = true;
                break;

            case MOVIE_QUALITY:
                isEnable = CCCaptureMovieQualitySettingView.isEnableSetting();
                break;

            case MOVIE_SOUND:
                isEnable = CCCaptureMovieSoundSettingView.isEnableSetting();
                break;

            default:
                break;
        }

        setEnabled(isEnable);
    }

    /**
     * The text comes from CCPropertyDataManager, keyed by property ID and value. The value is
     * taken from the camera's display info when present and from the raw property data otherwise.
     */
    private void updateValueText() {
        EOSCore core = EOSCore.getInstance();
        EOSCamera camera = core.getConnectedCamera();
        if (camera == null) {
            return;
        }

        EOSProperty prop = getProperty();
        if (prop == null) {
            return;
        }

        String valueString;
        int dispId = prop.getPropertyID();
        EOSDispInfo dispInfo = null;
        boolean isFV = false;
        switch (dispId) {
            case 1031: // exposure compensation
                // Exposure compensation has its own path with availability and list-size checks,
                // so nothing below applies to it.
                updateExpCompText();
                return;

            case 1029: // Av
                isFV = true;
                dispInfo = camera.getAvDisp();

                // When property 16778324 is available and the movie Av fine data equals 1, bit
                // 0x20000000 is set on the lookup key. For example, 1029 (0x405) becomes
                // 0x20000405, so getValueString is asked for a different key.
                if (camera.getIsPropertiesAvailable(16778324)
                        && (int)camera.getMovieAvModeFine().getData() == 1) {
                    dispId |= 0x20000000;
                }
                break;

            case 1030: // Tv
                dispInfo = camera.getTvDisp();
                break;

            case 1026: // ISO
                dispInfo = camera.getISODisp();
                break;

            default:
                break;
        }

        // With neither source of a value, the button hides rather than show stale text.
        if (dispInfo == null && prop.getData() == null) {
            setVisibility(View.INVISIBLE);
            return;
        }

        int dispValue;
        if (dispInfo != null) {
            dispValue = dispInfo.getValue();
        } else {
            dispValue = (int) prop.getData();
        }

        valueString = CCPropertyDataManager.getInstance().getValueString(dispId, dispValue);
        // An empty lookup result hides the button.
        if (valueString != null && valueString.isEmpty()) {
            setVisibility(View.INVISIBLE);
            return;
        } else {
            boolean isAutoValue = false;
            // Av values get an F prefix, except 0xff, the same value isAutoValue matches for AV.
            // For example, a lookup string s is shown as F followed by s.
            if (isFV && dispValue != 0xff) {
                valueString = "F" + valueString;
            }

            // The underline is decided from the raw property data even when the shown value came
            // from display info, and only while in F mode.
            if (mIsFvMode && prop.getData() != null) {
                isAutoValue = isAutoValue((int)prop.getData());
            }

            // Only the underline bit is toggled, so any other paint flags on the text view stay as
            // they are.
            int flags = mTextView.getPaintFlags();
            if (isAutoValue) {
                flags |= Paint.UNDERLINE_TEXT_FLAG;
            } else {
                flags &= ~Paint.UNDERLINE_TEXT_FLAG;
            }
            mTextView.setPaintFlags(flags);
        }
        mTextView.setText(valueString);

        // Resizing must follow setText because resizeText measures the text view's current text.
        resizeText();

        // The display-info kind decides visibility: 0 hides, 1 and 3 show steadily, and 2 shows
        // with a blink. Any other kind keeps the visibility set earlier.
        if (dispInfo != null) {
            switch (dispInfo.getKind()) {
                case 0:
                    setVisibility(View.INVISIBLE);
                    stopBlinkAnimation(this);
                    break;

                case 1: // no break
                case 3:
                    setVisibility(View.VISIBLE);
                    stopBlinkAnimation(this);
                    break;

                case 2:
                    setVisibility(View.VISIBLE);
                    startBlinkAnimation(this);
                    break;

                default:
                    break;
            }
        } else {
            // Cannot get dispInfo
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shown only when property 1031 is available and its list of values is non-empty. This is why
     * avail-list events also redraw COMP.
     */
    private void updateExpCompText() {
        EOSCore core = EOSCore.getInstance();
        EOSCamera camera = core.getConnectedCamera();
        if (camera == null) {
            return;
        }

        if (!camera.getIsPropertiesAvailable(1031)) {
            setVisibility(View.INVISIBLE);
            return;
        }

        EOSProperty prop = camera.getExpComp();
        int comp = (int)prop.getData();
        String compString = CCPropertyDataManager.getInstance().getValueString(1031, comp);
        mTextView.setText(compString);

        resizeText();

        if (prop.getAvailListCount() > 0) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The raw value goes through getDesirableDataId before the image lookup, so the icon may
     * reflect a mapped ID rather than the exact camera value. A missing property or missing data
     * leaves the previous image.
     */
    private void updateValueImage() {
        EOSProperty prop = getProperty();
        if (prop == null || prop.getData() == null) {
            return;
        }

        int value = (int) prop.getData();
        CCCaptureManager manager = CCCaptureManager.getInstance();
        value = manager.getDesirableDataId(prop.getPropertyID(), value);

        int imgId = CCPropertyDataManager.getInstance().getInfoImgId(prop.getPropertyID(), value);

        mImageView.setImageResource(imgId);
    }

    /**
     * Returns true only for the AE mode, AV, TV and ISO items, and only while the app is in movie
     * mode.
     */
    private boolean needsBlankDisp() {
        CCCaptureManager manager = CCCaptureManager.getInstance();
        if (manager.getIsAppMovieMode()) {
            if (mItem == CaptureParam.AE_MODE
                    || mItem == CaptureParam.AV
                    || mItem == CaptureParam.TV
                    || mItem == CaptureParam.ISO) {
                return true;
            }
        }
        return false;
    }

    /**
     * Steps the size down one pixel at a time while the text, measured with the shared paint, is
     * wider than the stored width, then applies the size in pixels. Starting from mDefaultTextSize
     * on every call lets the text grow back when a shorter value arrives.
     */
    private void resizeText() {
        if (mTextViewWidth <= 0) {
            return;
        }

        int width = mTextViewWidth;

        float textSize = mDefaultTextSize;
        sTextPaint.setTextSize(textSize);
        while (sTextPaint.measureText(mTextView.getText().toString()) > width) {
            sTextPaint.setTextSize(textSize);
            textSize -= 1;
        }

        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Matches one raw value per item: 0xff for AV, 0x04 for TV and 0x00 for ISO. Every other item
     * returns false.
     */
    private boolean isAutoValue(int value) {
        switch (mItem) {
            case AV:
                if (value == 0xff) {
                    return true;
                }
                break;

            case TV:
                if (value == 0x04) {
                    return true;
                }
                break;

            case ISO:
                if (value == 0x00) {
                    return true;
                }
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * imgIds holds three resource IDs for the raw, quality and size parts, and an entry of 0
     * removes that part with GONE.
     */
    private void updateImageQuality() {
        EOSCore core = EOSCore.getInstance();
        EOSCamera camera = core.getConnectedCamera();
        if (camera == null || !camera.isConnected()) {
            return;
        }

        EOSProperty prop = getProperty();
        if (prop == null || prop.getData() == null) {
            setVisibility(View.INVISIBLE);
            return;
        }

        int value = (int)prop.getData();
        Integer[] imgIds = CCPropertyDataManager.getInstance().getImageQualityImgId(value);
        if (imgIds == null) {
            setVisibility(View.INVISIBLE);
            return;
        }
        ImageView raw = findViewById(R.id.image_raw);
        ImageView plus = findViewById(R.id.image_plus);
        ImageView quality = findViewById(R.id.image_quality);
        ImageView size = findViewById(R.id.image_size);

        if (imgIds[0] == 0) {
            raw.setVisibility(View.GONE);
        } else {
            raw.setImageResource(imgIds[0]);
            raw.setVisibility(View.VISIBLE);
        }

        if (imgIds[1] == 0) {
            quality.setVisibility(View.GONE);
        } else {
            quality.setImageResource(imgIds[1]);
            quality.setVisibility(View.VISIBLE);
        }

        if (imgIds[2] == 0) {
            size.setVisibility(View.GONE);
        } else {
            size.setImageResource(imgIds[2]);
            size.setVisibility(View.VISIBLE);
        }

        // The plus sign depends only on the first and third entries. With {raw, 0, size}, the raw
        // part, plus sign and size part show; with {0, q, size}, only the quality and size parts
        // show.
        if (imgIds[0] != 0 && imgIds[2] != 0) {
            plus.setVisibility(View.VISIBLE);
        } else {
            plus.setVisibility(View.GONE);
        }

        // Reaching this line means the lookup succeeded, so the button is shown again after any
        // earlier hide.
        setVisibility(View.VISIBLE);
    }

    /**
     * The same property data feeds four lookups, one per MOIVE_QUALITY_TYPE, and each sets its own
     * image view. Visibility is left as updateContents set it.
     */
    private void updateMovieQuality() {
        EOSCore core = EOSCore.getInstance();
        EOSCamera camera = core.getConnectedCamera();
        if (camera == null) {
            return;
        }

        EOSProperty prop = camera.getMovieSetting();
        FirmwareVersion param = (FirmwareVersion) prop.getData();

        int resId = CCPropertyDataManager.getInstance().getMovieQualityImgId(
                CCPropertyDataManager.MOIVE_QUALITY_TYPE.MOVIE_FORMAT,
                param);
        ImageView movie_format = findViewById(R.id.movie_format);
        movie_format.setImageResource(resId);

        resId = CCPropertyDataManager.getInstance().getMovieQualityImgId(
                CCPropertyDataManager.MOIVE_QUALITY_TYPE.MOVIE_STRUCTURE,
                param);
        ImageView movie_structure = findViewById(R.id.movie_structure);
        movie_structure.setImageResource(resId);

        resId = CCPropertyDataManager.getInstance().getMovieQualityImgId(
                CCPropertyDataManager.MOIVE_QUALITY_TYPE.MOVIE_SIZE,
                param);
        ImageView movie_size = findViewById(R.id.movie_size);
        movie_size.setImageResource(resId);

        resId = CCPropertyDataManager.getInstance().getMovieQualityImgId(
                CCPropertyDataManager.MOIVE_QUALITY_TYPE.MOVIE_FRAMERATE,
                param);
        ImageView movie_framerate = findViewById(R.id.movie_framerate);
        movie_framerate.setImageResource(resId);
    }

    /**
     * Each of the three sound properties is drawn on its own and is skipped when the camera
     * returns null for it, leaving that image unchanged.
     */
    private void updateMovieSound() {
        EOSCore core = EOSCore.getInstance();
        EOSCamera camera = core.getConnectedCamera();
        if (camera == null) {
            return;
        }

        EOSProperty sound = camera.getMovieSoundRecord();
        if (sound != null) {
            int value = CCPropertyDataManager.getInstance().getInfoImgId(
                    16778279, (Integer) sound.getData());
            ImageView iv = findViewById(R.id.sound_mode);
            iv.setImageResource(value);
        }

        EOSProperty windCut = camera.getWindCut();
        if (windCut != null) {
            int value = CCPropertyDataManager.getInstance().getInfoImgId(
                    16778281, (Integer) windCut.getData());
            // An empty list swaps the current value's image for the one looked up with value 0.
            if (windCut.getAvailListCount() == 0) {
                // Wind cutが設定不可の状態の場合
                value = CCPropertyDataManager.getInstance().getInfoImgId(
                        16778281,
                        0);
            }
            ImageView iv = findViewById(R.id.wind_cut);
            iv.setImageResource(value);
        }

        EOSProperty attenuator = camera.getAttenuator();
        if (attenuator != null) {
            int value = CCPropertyDataManager.getInstance().getInfoImgId(
                    16778303, (Integer) attenuator.getData());
            ImageView iv = findViewById(R.id.attenuator);
            iv.setImageResource(value);
        }
    }

    /**
     * [F]モードチェック
     *
     * @return true:[F]モード変更, false:[F]モード未変更
     */
    private boolean updateIsFvMode() {
        // The flag is set only for AE mode data 55 outside movie mode. Returning whether it
        // changed lets handleEvent skip redraws when F mode stays the same. With no connected
        // camera it returns false and keeps the old flag.
        EOSCore core = EOSCore.getInstance();
        EOSCamera camera = core.getConnectedCamera();
        if (camera == null || !camera.isConnected()) {
            return false;
        }

        boolean isFv = false;
        EOSProperty prop = camera.getAEMode();
        if (prop != null && prop.getData() != null &&
                ((int) prop.getData() == 55
                        && !CCCaptureManager.getInstance().isMovieMode())) {
            isFv = true;
        }

        if (mIsFvMode != isFv) {
            mIsFvMode = isFv;
            return true;
        } else {
            return false;
        }
    }

    /**
     * An animation already on the view is left running, so repeated kind-2 updates do not restart
     * the blink.
     */
    private void startBlinkAnimation(View view) {
        Animation anim = view.getAnimation();
        if (anim != null) {
            return;
        }
        anim = AnimationUtils.loadAnimation(getContext(), R.anim.cc_blink);
        view.startAnimation(anim);
    }

    /**
     * Clears any animation on the view, including one not started by startBlinkAnimation.
     */
    private void stopBlinkAnimation(View view) {
        view.clearAnimation();
    }

    /*------------------------------------------------------------------*/
    /*			EOSEventListener                                        */
    /*------------------------------------------------------------------*/
    @Override
    public void handleEvent(EOSEvent.EventType eventtype, Object sender, EOSEvent event) {
        // Three event kinds are handled: property value changes, changes to a property's list of
        // available values, and display-info changes. Each one checks the changed ID or type
        // against the ones this item depends on.
        switch (event.getEventID()) {
            case EOS_EVENT_PROPERTY_CHANGED: {
                EOSProperty data = (EOSProperty) event.getEventArg();
                if (data == null) {
                    return;
                }
                int changedId = data.getPropertyID();
                switch (mItem) {
                    case AE_MODE:
                        // AE mode listens on three IDs rather than one, because which property
                        // getProperty reads also depends on the EVF mode.
                        if (changedId == 1281
                                || changedId == 1024
                                || changedId == 16778277) {
                            updateContents();
                        }
                        break;

                    case AV:
                        if (changedId == 1029) {
                            updateContents();
                        } else if (changedId == 1024
                                || changedId == 1281) {
                            if (updateIsFvMode()) {
                                updateContents();
                            }
                        }
                        break;

                    case TV:
                        if (changedId == 1030) {
                            updateContents();
                        } else if (changedId == 1024
                                || changedId == 1281) {
                            if (updateIsFvMode()) {
                                updateContents();
                            }
                        }
                        break;

                    case ISO:
                        if (changedId == 1026) {
                            updateContents();
                        } else if (changedId == 1024
                                || changedId == 1281) {
                            if (updateIsFvMode()) {
                                updateContents();
                            }
                        }
                        break;

                    case COMP:
                        if (changedId == 1031) {
                            updateContents();
                        }
                        break;

                    case AF_MODE:
                        if (changedId == 1028) {
                            updateContents();
                        }
                        break;

                    case EVFAF:
                        // EVFAF re-checks enablement as well, because its rule depends on live
                        // view state and not only on the property's access and list.
                        if (changedId == 1294
                                || changedId == 1281) {
                            updateEnabled();
                            updateContents();
                        }
                        break;

                    case DRIVE:
                        if (changedId == 1025) {
                            updateContents();
                        }
                        break;

                    case WB:
                        if (changedId == 262) {
                            updateContents();
                        }
                        break;

                    case METERING_MODE:
                        if (changedId == 1027) {
                            updateContents();
                        }
                        break;

                    case STILL_QUALITY:
                        if (changedId == 256) {
                            updateContents();
                        }
                        break;

                    case MOVIE_SERVO:
                        if (changedId == 16778302) {
                            updateContents();
                        }
                        break;

                    case DC_STROBE:
                        if (changedId == 1537) {
                            updateContents();
                        }
                        break;

                    case MF:
                        // MF only re-checks enablement on these IDs. Its icon is fixed, so 1537
                        // triggers updateContents, which for a PROP_IMG button only resets
                        // visibility.
                        if (changedId == 1028
                                || changedId == 1294
                                || changedId == 16778302
                                || changedId == 16778291
                                || changedId == 1280) {
                            updateEnabled();
                        }

                        if (changedId == 1537) {
                            updateContents();
                        }
                        break;

                    case MOVIE_QUALITY:
                        if (changedId == 16778275
                                || changedId == 16778274) {
                            updateContents();
                        }
                        break;

                    case MOVIE_SOUND:
                        if (changedId == 16778279
                                || changedId == 16778281
                                || changedId == 16778303) {
                            updateContents();
                        }
                        break;


                    default:
                        break;
                }
            }
            break;

            // For most items a list change affects only enablement, since the enable rules count
            // available values.
            case EOS_EVENT_PROPERTY_AVAILLIST_CHANGED: {
                EOSProperty data = (EOSProperty) event.getEventArg();
                if (data == null) {
                    return;
                }
                int changedId = data.getPropertyID();
                switch (mItem) {
                    case AV:
                        if (changedId == 1029) {
                            updateEnabled();
                        }
                        break;

                    case TV:
                        if (changedId == 1030) {
                            updateEnabled();
                        }
                        break;

                    case ISO:
                        if (changedId == 1026) {
                            updateEnabled();
                        }
                        break;

                    case COMP:
                        // COMP redraws too, because updateExpCompText's visibility depends on the
                        // list count.
                        if (changedId == 1031) {
                            updateEnabled();
                            updateContents();
                        }
                        break;


                    case EVFAF:
                        if (changedId == 1294) {
                            updateEnabled();
                        }
                        break;

                    case DRIVE:
                        if (changedId == 1025) {
                            updateEnabled();
                        }
                        break;

                    case WB:
                        if (changedId == 262) {
                            updateEnabled();
                        }
                        break;

                    case DC_STROBE:
                        if (changedId == 1537) {
                            updateEnabled();
                        }
                        break;

                    // These two items re-check enablement on any list change, whatever the
                    // property ID.
                    case MOVIE_SERVO:
                    case MOVIE_QUALITY:
                        updateEnabled();
                        break;

                    case MOVIE_SOUND:
                        // The wind cut image depends on whether its list is empty, so that ID also
                        // redraws. Enablement is re-checked for every ID.
                        if (changedId == 16778281) {
                            updateContents();
                        }
                        updateEnabled();
                        break;

                    default:
                        break;
                }
            }
            break;

            // Display info carries a type instead of a property ID. AV, TV and ISO each react to
            // one type and redraw through updateValueText, which reads the matching display info.
            case EOS_EVENT_DISP_INFO_CHANGED: {
                EOSDispInfo data = (EOSDispInfo) event.getEventArg();
                if (data != null) {
                    int type = data.getType();
                    switch (mItem) {
                        case AV:
                            if (type == 2) {
                                updateContents();
                            }
                            break;

                        case TV:
                            if (type == 1) {
                                updateContents();
                            }
                            break;

                        case ISO:
                            if (type == 3) {
                                updateContents();
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
            break;

            default:
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach means only buttons in a window receive camera events, and each
        // attach registers again.
        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT, this);
    }
    @Override
    protected void onDetachedFromWindow() {
        // Removed before super so that events stop reaching the button once it leaves the window.
        EOSEventBroadcaster.getInstance().removeEventListener(this);
        super.onDetachedFromWindow();
    }
}
