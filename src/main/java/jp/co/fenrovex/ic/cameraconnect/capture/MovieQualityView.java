/*
 * Shows the movie quality options of the connected camera and writes the chosen one back to it.
 * The constructor reads camera.movieQualityProperty and splits the available values into three
 * lists by format: 0 goes to mov, 1 to mp4, and 3 or 5 to raw. It then checks the toggle button
 * that matches the camera's current format. Each toggle makes its list current and passes the
 * matching entry to setSelectedParam, which packs the fields into one int and sends it as property
 * 16778275. Camera events from EventBus reload the lists or replace the selection until the view
 * is detached.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import app.callbacks.AdapterItemClickListener;
import app.callbacks.CameraListAdapter;
import app.listeners.DelayedCallRunnable;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EventType;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.FirmwareVersion;

import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CaptureDisplayMapper;

/**
 * 動画品質設定ビュー.
 */
public final class MovieQualityView extends FrameLayout implements CameraEventListener2 {

    public final ToggleButton movButton;
    public final ToggleButton mp4Button;
    public final ToggleButton rawButton;
    /**
     * The click handler compares currentItems against these three lists by reference, so they are
     * kept as the same objects and only cleared and refilled by loadParams.
     */
    public final ArrayList movItems = new ArrayList();
    public final ArrayList mp4Items = new ArrayList();
    public final ArrayList rawItems = new ArrayList();
    /**
     * Points at one of the three format lists, or stays null when the camera reports no value or a
     * format outside 0, 1, 3 and 5.
     */
    public ArrayList currentItems;
    /**
     * setSelectedParam compares this by reference, and onCameraEvent can overwrite it with the
     * camera's own object.
     */
    public FirmwareVersion selectedParam = null;
    public final View waitingView;
    public final ListView paramList;
    /**
     * loadParams sets this true unless some available value has sizeVariant 16. While it is true,
     * a format switch never shows the waiting view.
     */
    public boolean isAutoMissing = false;
    /** Picks the alternative size icons for the list rows (off, as in MovieQualitySettingView). */
    public boolean alternateSizeIcon = false;

    public final CameraListAdapter adapter = new CameraListAdapter(2, this);

    public MovieQualityView(CCCaptureActivity activity) {
        super(activity, null, 0);

        LayoutInflater.from(activity).inflate(R.layout.capture_movie_quality_setting_view, this, true);

        paramList = findViewById(R.id.movie_param_list);
        waitingView = findViewById(R.id.movie_setting_waiting);
        // A clickable view takes in touches, so while the waiting view is visible, taps do not
        // reach the controls behind it.
        waitingView.setClickable(true);
        movButton = findViewById(R.id.movie_mov);
        mp4Button = findViewById(R.id.movie_mp4);
        rawButton = findViewById(R.id.movie_raw);

        // The three branches do the same thing for their own list. A tap on the format that is
        // already current does nothing. Without a connected camera the handler returns before any
        // button state changes. With a null movieQualityProperty nothing changes either.
        OnClickListener clickListener = v -> {
            if (v == movButton) {
                if (movItems != currentItems) {
                    EOSCamera camera = EOSCore.instance.camera;
                    if (camera == null || !camera.connected) {
                        return;
                    }
                    AsyncResult cameraMovieParam = camera.movieQualityProperty;
                    if (cameraMovieParam != null) {
                        FirmwareVersion sourceParam = (FirmwareVersion) cameraMovieParam.getResult();
                        currentItems = movItems;
                        movButton.setChecked(true);
                        mp4Button.setChecked(false);
                        rawButton.setChecked(false);
                        // sameParam also compares format, so this finds an entry only when the new
                        // list holds a value equal to the camera's current one in every compared
                        // field. Otherwise newParam is null and the selection is cleared without a
                        // camera write.
                        FirmwareVersion newParam = findMatchingParam(sourceParam, currentItems);
                        if (newParam != null && !sameParam(sourceParam, newParam) && !isAutoMissing) {
                            waitingView.setVisibility(VISIBLE);
                            setSelectedParam(newParam);
                        } else {
                            setSelectedParam(newParam);
                        }
                    }
                }
            } else if (v == mp4Button) {
                if (mp4Items != currentItems) {
                    EOSCamera camera = EOSCore.instance.camera;
                    if (camera == null || !camera.connected) {
                        return;
                    }
                    AsyncResult cameraMovieParam = camera.movieQualityProperty;
                    if (cameraMovieParam != null) {
                        FirmwareVersion sourceParam = (FirmwareVersion) cameraMovieParam.getResult();
                        currentItems = mp4Items;
                        movButton.setChecked(false);
                        mp4Button.setChecked(true);
                        rawButton.setChecked(false);
                        FirmwareVersion newParam = findMatchingParam(sourceParam, currentItems);
                        if (newParam != null && !sameParam(sourceParam, newParam) && !isAutoMissing) {
                            waitingView.setVisibility(VISIBLE);
                            setSelectedParam(newParam);
                        } else {
                            setSelectedParam(newParam);
                        }
                    }
                }
            } else if (v == rawButton) {
                if (rawItems != currentItems) {
                    EOSCamera camera = EOSCore.instance.camera;
                    if (camera == null || !camera.connected) {
                        return;
                    }
                    AsyncResult cameraMovieParam = camera.movieQualityProperty;
                    if (cameraMovieParam != null) {
                        FirmwareVersion sourceParam = (FirmwareVersion) cameraMovieParam.getResult();
                        currentItems = rawItems;
                        movButton.setChecked(false);
                        mp4Button.setChecked(false);
                        rawButton.setChecked(true);
                        FirmwareVersion newParam = findMatchingParam(sourceParam, currentItems);
                        if (newParam != null && !sameParam(sourceParam, newParam) && !isAutoMissing) {
                            waitingView.setVisibility(VISIBLE);
                            setSelectedParam(newParam);
                        } else {
                            setSelectedParam(newParam);
                        }
                    }
                }
            }
        };

        movButton.setOnClickListener(clickListener);
        mp4Button.setOnClickListener(clickListener);
        rawButton.setOnClickListener(clickListener);

        // When no camera is connected, the else branch hides all three format buttons, and no
        // adapter or event listener is set up.
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected) {
            AsyncResult aParams = camera.movieQualityProperty;
            loadParams(aParams);

            // recordFormatInfo supplies format codes used here only as a second reason to keep a
            // button visible.
            ArrayList availableValues = camera.recordFormatInfo.getItems();

            // 対応する動画品質パラメーターを持たない動画品質を非表示にする
            if (movItems.isEmpty() && (availableValues == null || !availableValues.contains(0))) {
                movButton.setVisibility(GONE);
            }
            if (mp4Items.isEmpty() && (availableValues == null || !availableValues.contains(1))) {
                mp4Button.setVisibility(GONE);
            }
            if (rawItems.isEmpty() && (availableValues == null || !availableValues.contains(3))) {
                rawButton.setVisibility(GONE);
            }

            // 現在値を反映
            if (camera.connected) {
                AsyncResult curResult = camera.movieQualityProperty;
                FirmwareVersion curParam = curResult == null ? null : (FirmwareVersion) curResult.getResult();
                // A null current value becomes -1 and falls to the default case, which leaves
                // currentItems null and no button checked.
                switch (curParam == null ? -1 : curParam.format) {
                    case 0:
                        currentItems = movItems;
                        movButton.setChecked(true);
                        mp4Button.setChecked(false);
                        rawButton.setChecked(false);
                        break;
                    case 1:
                        currentItems = mp4Items;
                        movButton.setChecked(false);
                        mp4Button.setChecked(true);
                        rawButton.setChecked(false);
                        break;
                    case 3:
                    case 5:
                        currentItems = rawItems;
                        movButton.setChecked(false);
                        mp4Button.setChecked(false);
                        rawButton.setChecked(true);
                        break;
                    default:
                        break;
                }
                // This assigns the field directly instead of calling setSelectedParam, so building
                // the view never writes a property to the camera. With a null currentItems the
                // result is null.
                selectedParam = findMatchingParam(curParam, currentItems);

                paramList.setAdapter(adapter);

                paramList.setOnItemClickListener(new AdapterItemClickListener(this, 2));
            }
            // The bus listener is registered only when recordFormatInfo has items. Without it, the
            // lists are never refreshed from camera events.
            if (availableValues != null) {
                EventBus.instance.addListener(EventType.EOS_CAMERA_EVENT, this);
            }
        } else {
            movButton.setVisibility(GONE);
            mp4Button.setVisibility(GONE);
            rawButton.setVisibility(GONE);
        }
    }

    /**
     * The item view's tag must hold a FirmwareVersion, otherwise the cast throws. The selected
     * entry then goes through setSelectedParam and is written to the camera.
     */
    public static void selectFromTag(MovieQualityView view, final View itemView) {
        view.setSelectedParam((FirmwareVersion) itemView.getTag());
    }

    /**
     * A linear scan that returns the first element matching source under sameParam. A null or
     * empty list, or a null source, gives null. Each element must be a FirmwareVersion.
     */
    public static FirmwareVersion findMatchingParam(FirmwareVersion source, ArrayList list) {
        if (list == null || list.isEmpty()) return null;
        for (Object item : list) {
            FirmwareVersion param = (FirmwareVersion) item;
            if (sameParam(param, source)) return param;
        }
        return null;
    }

    /**
     * If either side is null the result is false, so two nulls never match. sizeSubField is not
     * compared, so entries that differ only there count as the same, and loadParams keeps only the
     * first of them.
     */
    public static boolean sameParam(FirmwareVersion v1, FirmwareVersion v2) {
        return v1 != null && v2 != null
                && v1.format == v2.format
                && v1.frameRate == v2.frameRate
                && v1.sizeVariant == v2.sizeVariant
                && v1.structureVariant == v2.structureVariant
                && v1.size == v2.size
                && v1.structure == v2.structure;
    }

    private void setSelectedParam(FirmwareVersion version) {
        // Selecting the same object again returns here without resending. An equal but separate
        // object still goes through and is written.
        if (selectedParam == version) return;
        selectedParam = version;

        EOSCamera camera = EOSCore.instance.camera;
        if (version != null && camera != null && camera.connected) {
            // Packs the fields into one int. sizeVariant takes the top byte and each other field a 4-bit
            // slot, so any of those fields above 15 spills into the neighbouring slot. Example:
            // sizeVariant 16, sizeSubField 0, size 2, format 1 and the rest 0 give 0x10021000.
            int value = (selectedParam.sizeVariant << 24)
                    | (selectedParam.sizeSubField << 20)
                    | (selectedParam.size << 16)
                    | (selectedParam.format << 12)
                    | (selectedParam.frameRate << 8)
                    | (selectedParam.structure << 4)
                    | selectedParam.structureVariant;
            // 動画画質パラメーターのプロパティへ設定
            AsyncResult param = AsyncResult.create(
                    16778275,
                    3,
                    value
            );
            // The write needs both a non-null version and a connected camera. selectedParam has
            // already changed by this point, so a null version clears the selection without any
            // camera call.
            camera.setProperty(param, false, null);
        }
        // Runs even when nothing was sent, so the rows redraw against the new selection.
        paramList.invalidateViews();
    }

    /**
     * Rebuilds the three format lists from the property's available values. A null property or a
     * null list of values leaves the previous lists and isAutoMissing untouched.
     */
    public final void loadParams(AsyncResult aParams) {
        if (aParams == null) return;

        // 利用可能な設定値一覧を取得
        ArrayList values = CaptureDisplayMapper.getAvailableValues(aParams);
        if (values == null) return;

        movItems.clear();
        mp4Items.clear();
        rawItems.clear();
        for (Object item : values) {
            FirmwareVersion value = (FirmwareVersion) item;
            // Stops at the first null element, so values after a null are never sorted into any
            // list.
            if (value == null) break;
            switch (value.format) {
                case 0:
                    if (findMatchingParam(value, movItems) == null) {
                        movItems.add(value);
                    }
                    break;
                case 1:
                    if (findMatchingParam(value, mp4Items) == null) {
                        mp4Items.add(value);
                    }
                    break;
                // Formats 3 and 5 share rawItems. Any other format code is dropped, so its values
                // never appear in any list.
                case 3:
                case 5:
                    if (findMatchingParam(value, rawItems) == null) {
                        rawItems.add(value);
                    }
                    break;
                default:
                    break;
            }
            // Recomputed on each pass by scanning all values up to the first null. For example,
            // values whose sizeVariants are [16, 0] set it false. An empty value list skips the
            // outer loop and keeps the old flag.
            isAutoMissing = true;
            if (!values.isEmpty()) {
                for (Object v : values) {
                    FirmwareVersion tmp = (FirmwareVersion) v;
                    if (tmp == null) break;
                    if (tmp.sizeVariant != 16) continue;
                    isAutoMissing = false;
                    break;
                }
            }
        }
    }

    @Override
    public final void onCameraEvent(Object sender, CameraEventTask2 task) {
        // Event values other than 38 and 39 are ignored, as is any event whose target is null.
        switch (task.value) {
            case 38:
                AsyncResult cameraAsyncResult = (AsyncResult) task.target;
                if (cameraAsyncResult != null) {
                    int kind = cameraAsyncResult.kind;
                    if (kind == 16778275) {
                        // Takes the camera-side object as the selection without writing back or
                        // redrawing the list. Since setSelectedParam compares by reference,
                        // selecting this same object afterwards will not resend it.
                        selectedParam = (FirmwareVersion) cameraAsyncResult.getResult();
                    } else if (kind == 16778343) {
                        // For the other property kind the view only posts a DelayedCallRunnable
                        // built with 20 and this view. The runnable then runs on the UI thread.
                        post(new DelayedCallRunnable(20, this));
                    }
                }
                break;

            case 39:
                AsyncResult cameraAsyncResult1 = (AsyncResult) task.target;
                if (cameraAsyncResult1 != null) {
                    int kind = cameraAsyncResult1.kind;
                    if (kind == 16778275) {
                        // Refills the lists in place, keeping currentItems pointing at the same
                        // list object, and then tells the adapter to redraw.
                        loadParams(cameraAsyncResult1);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;

            default: break;
        }

    }

    @Override   // View
    public final void onDetachedFromWindow() {
        // Unregisters before the view leaves the window, so the bus stops calling a detached view.
        // The call is made even when the constructor never registered.
        EventBus.instance.removeListener(this);
        super.onDetachedFromWindow();
    }
}
