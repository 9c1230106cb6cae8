/*
 * Builds the movie-quality panel for a connected camera and keeps it in step with that camera. The
 * panel shows the recording format, info icons for the current size, slow/fast rate, frame rate
 * and structure, and a grid of choices for one element at a time. The constructor reads the
 * camera's supported combinations from either the legacy or the extended quality property. It
 * turns them into sorted, duplicate-free option lists and remembers the raw combinations. Picking
 * an option updates the selected codes, then searches the combinations for a full match and sends
 * it to the camera. Camera events later refresh the current values, the option lists, the grid and
 * the error group.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;
import com.fenrovex.eos.FirmwareVersion;
import com.fenrovex.eos.PackedFieldsLong;

import java.util.ArrayList;

import app.libversion.MultiHelper;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CaptureDisplayMapper;
import androidx.constraintlayout.widget.ConstraintSet;
import app.listeners.DelayedCallRunnable;
import app.util.EventCodeMapper;

public final class MovieQualitySettingView extends FrameLayout implements CameraEventListener2 {
    /**
     * Values the camera last reported. Size and structure codes hold the main field in the low
     * byte and its variant in the next byte, as applyExParam builds them.
     */
    public int currentSizeCode;
    public int slowFastIndex;
    public int frameRateIndex;
    public int structureCode;
    /**
     * Values picked in the panel, in the same encoding as the current values. They differ from the
     * camera's until a matching combination is found and sent.
     */
    public int selectedSizeCode;
    public int selectedSlowFastCode;
    public int selectedFrameRateCode;
    public int selectedStructureCode;
    /**
     * Display order of size low bytes, used by isOrderedBefore. A size that is missing from this
     * table sorts ahead of every listed size, because its position stays -1.
     */
    public final int[] sizeOrder = {10, 11, 8, 9, 3, 5, 7, 0, 1, 2};
    /**
     * Display order of structure low bytes, used the same way as sizeOrder.
     */
    public final int[] structureOrder = {7, 1, 3};
    /**
     * Pool of grid buttons reused by rebuildOptionGrid. Entry i holds the button for option i of
     * whichever list is on screen.
     */
    public final ArrayList<ImageButton> optionButtons = new ArrayList<>();
    /**
     * Starts at -1, so the first setFormatToCamera call with any valid index is never skipped as a
     * repeat.
     */
    public int formatIndex = -1;
    /**
     * Raw category code, passed through EventCodeMapper.toIndex wherever it is switched on. In
     * setSelectedCategory and updateActivation, codes 2 to 5 stand for size, slow/fast, frame rate
     * and structure.
     */
    public int selectedCategory = 1;
    /**
     * Full combinations from the legacy property. The constructor fills this list or exParams,
     * never both.
     */
    public final ArrayList<FirmwareVersion> legacyParams = new ArrayList<>();
    public final ArrayList<PackedFieldsLong> exParams = new ArrayList<>();
    /**
     * Sorted, unique option lists for each element. They are cleared and refilled in place, so a
     * reference taken from getOptionList sees every rebuild.
     */
    public final ArrayList<Integer> sizeOptions = new ArrayList<>();
    public final ArrayList<Integer> slowFastOptions = new ArrayList<>();
    public final ArrayList<Integer> frameRateOptions = new ArrayList<>();
    public final ArrayList<Integer> structureOptions = new ArrayList<>();
    /**
     * The combination last matched or reported. When both this and currentExParam are null, the
     * selected mix is unsupported and updateErrorVisibility shows the error group.
     */
    public FirmwareVersion currentLegacyParam = null;
    public PackedFieldsLong currentExParam = null;
    /**
     * Set by setFormatToCamera. From then on, every reported quality change also overwrites the
     * selection and rebuilds the grid, not only the info icons.
     */
    public boolean pendingCameraUpdate;
    /**
     * True only when the camera's slow/fast info result is the Integer 1. It decides whether
     * slow/fast options are collected, compared and shown.
     */
    public boolean slowFastSupported;
    public View mainView;
    public View formatItem;
    public TextView formatValueText;
    public ImageView sizeIcon;
    public ImageView slowFastIcon;
    public ImageView frameRateIcon;
    public ImageView structureIcon;
    public ConstraintLayout selectionArea;
    public ImageButton sizeButton;
    public ImageButton slowFastButton;
    public ImageButton frameRateButton;
    public ImageButton structureButton;
    public TextView playRateText;
    public View errorGroup;
    /**
     * Shown while a format change is pending. It is made clickable in the constructor so that taps
     * on it are consumed.
     */
    public View waitingView;
    public View subView;
    public TextView subItemName;
    public ListView subItemList;

    public MovieQualitySettingView(CCCaptureActivity context) {
        super(context, null, 0);
        this.pendingCameraUpdate = false;
        this.slowFastSupported = false;
        LayoutInflater.from(context).inflate(R.layout.capture_movie_quality_setting_view_2, this, true);
        EOSCore core = EOSCore.instance;
        EOSCamera camera = core.camera;
        // Without a connected camera, the constructor stops after inflating the layout. Every view
        // field stays null and nothing is registered on the event bus, and most methods
        // dereference those fields.
        if (camera == null || !camera.connected) {
            return;
        }
        this.mainView = findViewById(R.id.movie_quality_setting_main_view);
        this.formatItem = findViewById(R.id.movie_rec_format_item);
        this.formatValueText = (TextView) this.formatItem.findViewById(R.id.movie_rec_format_item_value);
        this.formatItem.setOnClickListener(new MovieQualityClickListener(this, 0));
        // Must run after formatValueText is assigned, because it writes the format name into that
        // view.
        loadFormatFromCamera();
        EOSCamera camera2 = core.camera;
        if (camera2 != null) {
            AsyncResult result = camera2.recordFormatInfo;
            if (result != null) {
                // the format can only be changed when the camera offers more than one
                boolean isEnable = result.getItemCount() > 1;
                this.formatItem.setEnabled(isEnable);
                this.formatValueText.setEnabled(isEnable);
            }
        }
        this.sizeIcon = (ImageView) this.mainView.findViewById(R.id.movie_param_current_size);
        this.slowFastIcon = (ImageView) this.mainView.findViewById(R.id.movie_param_current_slow_fast_framerate);
        this.frameRateIcon = (ImageView) this.mainView.findViewById(R.id.movie_param_current_framerate);
        this.structureIcon = (ImageView) this.mainView.findViewById(R.id.movie_param_current_structure);
        this.selectionArea = (ConstraintLayout) findViewById(R.id.movie_quality_element_item_selection_area_inner_view);
        this.sizeButton = (ImageButton) findViewById(R.id.movie_param_size_btn);
        this.sizeButton.setOnClickListener(new MovieQualityClickListener(this, 1));
        this.slowFastButton = (ImageButton) findViewById(R.id.movie_param_slowfast_framerate_btn);
        this.slowFastButton.setOnClickListener(new MovieQualityClickListener(this, 2));
        this.frameRateButton = (ImageButton) findViewById(R.id.movie_param_play_framerate_btn);
        this.frameRateButton.setOnClickListener(new MovieQualityClickListener(this, 3));
        this.structureButton = (ImageButton) findViewById(R.id.movie_param_structure_btn);
        this.structureButton.setOnClickListener(new MovieQualityClickListener(this, 4));
        this.playRateText = (TextView) findViewById(R.id.movie_quality_play_rate_text);
        this.errorGroup = findViewById(R.id.movie_quality_error_group);
        this.waitingView = findViewById(R.id.movie_setting_waiting);
        this.waitingView.setClickable(true);
        // The legacy property takes priority. The extended property is read only when the legacy
        // one offers no item list.
        ArrayList movieParamLegacyList = camera.movieQualityProperty.getItems();
        // Set before buildExOptions runs, because that method collects slow/fast values only when
        // this flag is true.
        if (camera.slowFastInfo.getResult() instanceof Integer) {
            this.slowFastSupported = ((Integer) camera.slowFastInfo.getResult()).intValue() == 1;
        }
        if (movieParamLegacyList != null) {
            buildLegacyOptions(movieParamLegacyList);
            FirmwareVersion param = (FirmwareVersion) camera.movieQualityProperty.getResult();
            // The same reported combination first fills the info icons, then becomes the current
            // param so the error group stays hidden, and finally seeds the selection.
            applyLegacyParam(param);
            this.currentLegacyParam = param;
            applyLegacySelection(param);
        } else {
            ArrayList exParamItems = camera.movieQualityExProperty.getItems();
            if (exParamItems != null) {
                buildExOptions(exParamItems);
                PackedFieldsLong exParam = (PackedFieldsLong) camera.movieQualityExProperty.getResult();
                applyExParam(exParam);
                this.currentExParam = exParam;
                applyExSelection(exParam);
            }
        }
        this.subView = findViewById(R.id.movie_quality_setting_sub_view);
        this.subItemName = (TextView) this.subView.findViewById(R.id.sub_item_name);
        this.subItemList = (ListView) this.subView.findViewById(R.id.sub_item_listview);
        this.subItemName.setText(R.string.str_capture_movie_record_format);
        // Runs after currentExParam is set, because the play-rate text is derived from it.
        updatePlayRateText();
        rebuildOptionGrid();
        // Registered last, so camera events only reach onCameraEvent once every view field and
        // option list exists.
        EventBus.instance.addListener(EventType.EOS_CAMERA_EVENT, this);
    }

    /**
     * Handles a tap on a grid button. It stores the button's value as the selection for its
     * category, sends the combination that matches every selected element, then refreshes the
     * element buttons, the grid highlight, the play rate and the error group.
     */
    public static void onOptionClicked(MovieQualitySettingView settingView, int category, ImageButton button) {
        // The tag is the Integer option value that rebuildOptionGrid stored on the button.
        int value = (Integer) button.getTag();
        switch (EventCodeMapper.toIndex(category)) {
            case 1:
                settingView.selectedSizeCode = value;
                break;
            case 2:
                settingView.selectedSlowFastCode = value;
                break;
            case 3:
                settingView.selectedFrameRateCode = value;
                break;
            case 4:
                settingView.selectedStructureCode = value;
                break;
            default:
                return;
        }
        // For example, picking a frame rate that no supported combination pairs with the selected
        // size and structure gives null. Nothing is sent, both current params are cleared, and the
        // error group then becomes visible.
        Object o = settingView.getValidCombination();
        if (o instanceof PackedFieldsLong) {
            PackedFieldsLong ex = (PackedFieldsLong) o;
            settingView.currentExParam = ex;
            settingView.setMovieParamExToCamera(ex);
        } else if (o instanceof FirmwareVersion) {
            FirmwareVersion legacy = (FirmwareVersion) o;
            settingView.currentLegacyParam = legacy;
            settingView.setMovieParamToCamera(legacy);
        } else {
            settingView.currentExParam = null;
            settingView.currentLegacyParam = null;
        }
        settingView.updateButtonIcons();
        int selectedCode;
        // Moves the highlight in the grid to the button whose tag equals the selected code for the
        // category on screen.
        switch (EventCodeMapper.toIndex(settingView.selectedCategory)) {
            case 1:
                selectedCode = settingView.selectedSizeCode;
                break;
            case 2:
                selectedCode = settingView.selectedSlowFastCode;
                break;
            case 3:
                selectedCode = settingView.selectedFrameRateCode;
                break;
            case 4:
                selectedCode = settingView.selectedStructureCode;
                break;
            default:
                // An unknown category still refreshes the play rate and the error group, but it
                // skips the highlight loop.
                settingView.updatePlayRateText();
                settingView.updateErrorVisibility();
                return;
        }
        ArrayList<ImageButton> options = settingView.optionButtons;
        int count = options.size();
        for (int i = 0; i < count; i++) {
            ImageButton candidate = options.get(i);
            candidate.setSelected(selectedCode == ((Integer) candidate.getTag()).intValue());
        }
        settingView.updatePlayRateText();
        settingView.updateErrorVisibility();
    }

    public static void requestFormatChange(MovieQualitySettingView settingView, int index) {
        settingView.setFormatToCamera(index);
    }

    /**
     * Maps a record format index to its label. Any index outside 1 to 5 gives null.
     */
    public static String getFormatName(int index) {
        switch (index) {
            case 1:
                return "XF-HEVC S YCC422 10bit";
            case 2:
                return "XF-HEVC S YCC420 10bit";
            case 3:
                return "XF-AVC S YCC420 8bit";
            case 4:
                return "XF-AVC S YCC422 10bit";
            case 5:
                return "RAW";
            default:
                return null;
        }
    }

    /**
     * Splits a structure code into its low-byte structure and second-byte variant. For example,
     * 513 (0x0201) gives structure 1 and variant 2.
     */
    public static int getStructureImage(int value) {
        int structure = value & 255;
        int structureVariant = (65280 & value) >> 8;
        return CaptureDisplayMapper.INSTANCE.getMovieStructureResId(structure, structureVariant);
    }

    /**
     * Returns the first supported combination whose size, frame rate and structure all equal the
     * selected codes, or null. The extended list is searched when it is not empty and also
     * compares slow/fast when supported. The legacy list has no slow/fast field.
     */
    private Object getValidCombination() {
        if (!this.exParams.isEmpty()) {
            int count = this.exParams.size();
            for (int i = 0; i < count; i++) {
                PackedFieldsLong ex = this.exParams.get(i);
                if (ex.frameRate == this.selectedFrameRateCode
                        && (!this.slowFastSupported || ex.slowFastFrameRate == this.selectedSlowFastCode)
                        && (ex.size | ex.sizeVariant << 8) == this.selectedSizeCode
                        && (ex.structure | ex.structureVariant << 8) == this.selectedStructureCode) {
                    return ex;
                }
            }
        } else if (!this.legacyParams.isEmpty()) {
            int count = this.legacyParams.size();
            for (int i = 0; i < count; i++) {
                FirmwareVersion fv = this.legacyParams.get(i);
                if (fv.frameRate == this.selectedFrameRateCode
                        && (fv.size | fv.sizeVariant << 8) == this.selectedSizeCode
                        && (fv.structure | fv.structureVariant << 8) == this.selectedStructureCode) {
                    return fv;
                }
            }
        }
        return null;
    }

    private void setFormatToCamera(int index) {
        EOSCamera camera = EOSCore.instance.camera;
        // formatIndex changes before the camera confirms, so a second request for the same index
        // is ignored even while the first is pending.
        if (camera != null && camera.connected && this.formatIndex != index) {
            this.formatIndex = index;
            this.pendingCameraUpdate = true;
            this.waitingView.setVisibility(View.VISIBLE);
            // Sent with the same kind that onCameraEvent checks for, and its reply reloads the
            // format label.
            camera.setProperty(AsyncResult.create(16778393, 3, index), false, null);
        }
    }

    /**
     * Sends the whole extended combination. Unlike a format change, it shows no waiting view and
     * sets no pending flag, so the reply updates only the info icons unless a format change
     * already set pendingCameraUpdate.
     */
    private void setMovieParamExToCamera(PackedFieldsLong param) {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected) {
            camera.setProperty(AsyncResult.create(17827014, 15, param), false, null);
        }
    }

    private void setMovieParamToCamera(FirmwareVersion param) {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected) {
            // the legacy parameter is sent as one packed value
            int packed = param.sizeVariant << 24 | param.sizeSubField << 20 | param.size << 16
                    | param.format << 12 | param.frameRate << 8 | param.structure << 4;
            // Bit layout: sizeVariant in the top byte from bit 24, then one nibble each for
            // sizeSubField, size, format, frameRate and structure, with structureVariant
            // ORed into the lowest bits. For example, sizeVariant 16, size 3, frameRate 5,
            // structure 1, structureVariant 2 and sub fields 0 give 0x10030512. Any field other
            // than sizeVariant that is wider than four bits spills into its neighbour.
            camera.setProperty(AsyncResult.create(16778275, 3, param.structureVariant | packed), false, null);
        }
    }

    /**
     * Returns the live field list, not a copy, or null for an unknown category.
     */
    public final ArrayList<Integer> getOptionList(int category) {
        switch (EventCodeMapper.toIndex(category)) {
            case 1:
                return this.sizeOptions;
            case 2:
                return this.slowFastOptions;
            case 3:
                return this.frameRateOptions;
            case 4:
                return this.structureOptions;
            default:
                return null;
        }
    }

    /**
     * Splits a size code into its low-byte size and second-byte variant. The mapper also receives
     * the camera settings' source-support flag. For example, 0x1003 gives size 3 and variant 16.
     */
    public final int getSizeImage(int value) {
        boolean sourceSupported = CameraSettings.getInstance().isSourceSupported();
        int size = value & 255;
        int sizeVariant = (65280 & value) >> 8;
        return CaptureDisplayMapper.INSTANCE.getMovieQualityResId(size, sizeVariant, sourceSupported, false);
    }

    @Override
    public final void onCameraEvent(Object sender, CameraEventTask2 data) {
        int eventValue = data.value;
        Object eventData = data.target;
        // Event 38 carries one reported value, read through getResult. Event 39 carries a reported
        // item list, read through getItems.
        if (eventValue == 38) {
            AsyncResult asyncResult = (AsyncResult) eventData;
            if (asyncResult == null) {
                return;
            }
            int kind = asyncResult.kind;
            if (kind == 16778393) {
                // Refreshes the format label from the camera's cached info, then queues a
                // DelayedCallRunnable with code 21 on this view's UI thread.
                loadFormatFromCamera();
                post(new DelayedCallRunnable(21, this));
                return;
            }
            if (kind == 17827014) {
                // The info icons always follow the camera. The selection, grid and error group
                // follow only after a format change has set pendingCameraUpdate.
                PackedFieldsLong ex = (PackedFieldsLong) asyncResult.getResult();
                applyExParam(ex);
                if (this.pendingCameraUpdate) {
                    this.currentExParam = ex;
                    applyExSelection(ex);
                    rebuildOptionGrid();
                    updateErrorVisibility();
                    return;
                }
                return;
            }
            if (kind == 16778275) {
                FirmwareVersion ver = (FirmwareVersion) asyncResult.getResult();
                applyLegacyParam(ver);
                if (this.pendingCameraUpdate) {
                    this.currentLegacyParam = ver;
                    applyLegacySelection(ver);
                    rebuildOptionGrid();
                    updateErrorVisibility();
                    return;
                }
                return;
            }
            return;
        }
        if (eventValue == 39) {
            AsyncResult asyncResult = (AsyncResult) eventData;
            if (asyncResult == null) {
                return;
            }
            int kind = asyncResult.kind;
            if (kind == 17827014) {
                // activeList is the same object that buildExOptions clears and refills, so its
                // size before and after shows whether the visible option count changed.
                ArrayList<Integer> activeList = getOptionList(this.selectedCategory);
                int oldCount = activeList != null ? activeList.size() : 0;
                buildExOptions(asyncResult.getItems());
                int newCount = activeList != null ? activeList.size() : 0;
                // The grid is rebuilt only when the count changes. Same-length lists with
                // different values keep the old buttons, while updateActivation still refreshes
                // the element buttons.
                if (oldCount != newCount) {
                    rebuildOptionGrid();
                }
                updateActivation();
                return;
            }
            if (kind == 16778275) {
                ArrayList<Integer> activeList = getOptionList(this.selectedCategory);
                int oldCount = activeList != null ? activeList.size() : 0;
                // Same flow as the extended branch, but the legacy builder rebuilds the lists.
                buildLegacyOptions(asyncResult.getItems());
                int newCount = activeList != null ? activeList.size() : 0;
                if (oldCount != newCount) {
                    rebuildOptionGrid();
                }
                updateActivation();
            }
        }
    }

    /**
     * Decides whether value belongs in front of pivot when inserting into an option list. The
     * builders stop at the first pivot for which this is true.
     */
    public final boolean isOrderedBefore(int category, int value, int pivot) {
        int vOrder = -1;
        switch (EventCodeMapper.toIndex(category)) {
            // Sizes with different low bytes follow their positions in sizeOrder. For example,
            // size 3 (position 4) goes before size 0 (position 7). If neither size is listed, both
            // positions are -1 and the result is false.
            case 1: {
                int valueSize = value & 255;
                int pivotSize = pivot & 255;
                if (valueSize != pivotSize) {
                    int pvOrder = -1;
                    for (int k = 0; k < this.sizeOrder.length; k++) {
                        int order = this.sizeOrder[k];
                        if (valueSize == order) {
                            vOrder = k;
                        }
                        if (pivotSize == order) {
                            pvOrder = k;
                        }
                        if (vOrder >= 0 && pvOrder >= 0) {
                            break;
                        }
                    }
                    return vOrder < pvOrder;
                }
                // With equal low bytes, variant 16 goes first and variant 8 goes last. Other
                // variants sit between them in arrival order. For example, existing entries with
                // variants 16 and 8 receive variant 4 between them.
                int sizeStructureVal = (value & 65280) >> 8;
                if (sizeStructureVal == 16) {
                    return true;
                }
                if (sizeStructureVal != 8) {
                    int sizeStructurePivot = (pivot & 65280) >> 8;
                    if (sizeStructurePivot != 16 && sizeStructurePivot == 8) {
                        return true;
                    }
                }
                break;
            }
            // Slow/fast and frame-rate values sort in descending numeric order. For example,
            // inserting 5, 3 and 8 gives 8, 5, 3.
            case 2:
            case 3:
                if (value > pivot) {
                    return true;
                }
                break;
            // Structures follow structureOrder first. With equal low bytes, variant 2 goes first,
            // variant 1 goes last, and any other variant sits between them.
            case 4: {
                int valueStructure = value & 255;
                int pivotStructure = pivot & 255;
                if (valueStructure != pivotStructure) {
                    int pvOrder2 = -1;
                    for (int k2 = 0; k2 < this.structureOrder.length; k2++) {
                        int order = this.structureOrder[k2];
                        if (valueStructure == order) {
                            vOrder = k2;
                        }
                        if (pivotStructure == order) {
                            pvOrder2 = k2;
                        }
                        if (vOrder >= 0 && pvOrder2 >= 0) {
                            break;
                        }
                    }
                    return vOrder < pvOrder2;
                }
                int structureSizeVal = (value & 65280) >> 8;
                if (structureSizeVal == 2) {
                    return true;
                }
                if (structureSizeVal != 1) {
                    int structureSizePivot = (pivot & 65280) >> 8;
                    if (structureSizePivot != 2 && structureSizePivot == 1) {
                        return true;
                    }
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Tells whether picking value for a category still leaves a supported combination, given the
     * selections of the elements before it. Size is the first element, then slow/fast, then frame
     * rate, then structure. Later selections are never compared.
     */
    public final boolean isOptionEnabled(int category, int value) {
        int sizeCode;
        int slowFast;
        int frameRate;
        int structure;
        switch (EventCodeMapper.toIndex(category)) {
            // Size is the first element, so every size is allowed.
            case 1:
                return true;
            case 2:
                sizeCode = this.selectedSizeCode;
                slowFast = value;
                frameRate = Integer.MIN_VALUE;
                structure = Integer.MIN_VALUE;
                break;
            case 3:
                sizeCode = this.selectedSizeCode;
                slowFast = this.slowFastSupported ? this.selectedSlowFastCode : Integer.MIN_VALUE;
                frameRate = value;
                structure = Integer.MIN_VALUE;
                break;
            case 4:
                sizeCode = this.selectedSizeCode;
                slowFast = this.slowFastSupported ? this.selectedSlowFastCode : Integer.MIN_VALUE;
                frameRate = this.selectedFrameRateCode;
                structure = value;
                break;
            default:
                return false;
        }
        // Integer.MIN_VALUE marks an element that is not compared
        if (!this.exParams.isEmpty()) {
            int count = this.exParams.size();
            for (int i = 0; i < count; i++) {
                PackedFieldsLong pf = this.exParams.get(i);
                // An entry is skipped unless its size matches. Its slow/fast value and frame rate
                // must also match when they are compared.
                if (sizeCode != (pf.size | pf.sizeVariant << 8)
                        || slowFast != Integer.MIN_VALUE && slowFast != pf.slowFastFrameRate
                        || frameRate != Integer.MIN_VALUE && frameRate != pf.frameRate) {
                    continue;
                }
                if (structure == Integer.MIN_VALUE) {
                    return true;
                }
                if (structure == (pf.structureVariant << 8 | pf.structure)) {
                    return true;
                }
            }
            return false;
        }
        // Legacy entries have no slow/fast field, so a slow/fast check there passes for any entry
        // with the selected size.
        if (!this.legacyParams.isEmpty()) {
            int count = this.legacyParams.size();
            for (int i = 0; i < count; i++) {
                FirmwareVersion fv = this.legacyParams.get(i);
                if (sizeCode != (fv.size | fv.sizeVariant << 8)
                        || frameRate != Integer.MIN_VALUE && frameRate != fv.frameRate) {
                    continue;
                }
                if (structure == Integer.MIN_VALUE) {
                    return true;
                }
                if (structure == (fv.structureVariant << 8 | fv.structure)) {
                    return true;
                }
            }
        }
        // With both combination lists empty, nothing is enabled, so every element button except
        // size shows as activated.
        return false;
    }

    /**
     * The first lookup that throws stops the remaining icon updates, and the exception is dropped.
     */
    public final void updateInfoIcons() {
        try {
            this.sizeIcon.setImageResource(getSizeImage(this.currentSizeCode));
            this.frameRateIcon.setImageResource(CaptureDisplayMapper.INSTANCE.movieFrameMap.get(this.frameRateIndex));
            this.structureIcon.setImageResource(getStructureImage(this.structureCode));
            if (this.slowFastSupported) {
                this.slowFastIcon.setImageResource(CaptureDisplayMapper.INSTANCE.slowFastFrameMap.get(this.slowFastIndex));
                this.slowFastIcon.setVisibility(View.VISIBLE);
            } else {
                this.slowFastIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * updateActivation runs inside the same try block, so a failed icon lookup also leaves the
     * activated states unchanged.
     */
    public final void updateButtonIcons() {
        try {
            this.sizeButton.setImageResource(getSizeImage(this.selectedSizeCode));
            this.frameRateButton.setImageResource(CaptureDisplayMapper.INSTANCE.movieFrameMap.get(this.selectedFrameRateCode));
            this.structureButton.setImageResource(getStructureImage(this.selectedStructureCode));
            if (this.slowFastSupported) {
                this.slowFastButton.setImageResource(CaptureDisplayMapper.INSTANCE.slowFastFrameMap.get(this.selectedSlowFastCode));
                this.slowFastButton.setVisibility(View.VISIBLE);
            } else {
                this.slowFastButton.setVisibility(View.GONE);
            }
            updateActivation();
        } catch (Exception e) {
        }
    }

    /**
     * Activated marks an element button whose selected value no longer fits the elements before
     * it. The size button is never marked here, and the slow/fast button is left untouched when
     * slow/fast is unsupported.
     */
    public final void updateActivation() {
        boolean isFrameRateDisabled = !isOptionEnabled(4, this.selectedFrameRateCode);
        this.frameRateButton.setActivated(isFrameRateDisabled);
        boolean isStructEnabled = isOptionEnabled(5, this.selectedStructureCode);
        this.structureButton.setActivated(!isStructEnabled);
        if (this.slowFastSupported) {
            boolean isRateEnabled = isOptionEnabled(3, this.selectedSlowFastCode);
            this.slowFastButton.setActivated(!isRateEnabled);
        }
    }

    /**
     * Legacy combinations have no slow/fast field, so slowFastIndex keeps its previous value.
     */
    public final void applyLegacyParam(FirmwareVersion ver) {
        this.currentSizeCode = ver.size | ver.sizeVariant << 8;
        this.frameRateIndex = ver.frameRate;
        this.structureCode = ver.structureVariant << 8 | ver.structure;
        updateInfoIcons();
    }

    public final void applyExParam(PackedFieldsLong p) {
        this.currentSizeCode = p.size | p.sizeVariant << 8;
        this.slowFastIndex = p.slowFastFrameRate;
        this.frameRateIndex = p.frameRate;
        this.structureCode = p.structureVariant << 8 | p.structure;
        updateInfoIcons();
    }

    /**
     * Lays out the options of the selected category as a grid, reusing pooled buttons. Each button
     * is tagged, highlighted and marked as activated when it is invalid.
     */
    public final void rebuildOptionGrid() {
        ConstraintLayout selectionArea = this.selectionArea;
        // The vertical padding is read before the area is emptied, then added to the computed
        // height.
        int paddingParent = selectionArea.getPaddingBottom() + selectionArea.getPaddingTop();
        selectionArea.removeAllViews();
        int selectedCategory = this.selectedCategory;
        int selectedId;
        ArrayList<Integer> activeList;
        switch (EventCodeMapper.toIndex(selectedCategory)) {
            case 1:
                selectedId = this.selectedSizeCode;
                activeList = this.sizeOptions;
                break;
            case 2:
                selectedId = this.selectedSlowFastCode;
                activeList = this.slowFastOptions;
                break;
            case 3:
                selectedId = this.selectedFrameRateCode;
                activeList = this.frameRateOptions;
                break;
            case 4:
                selectedId = this.selectedStructureCode;
                activeList = this.structureOptions;
                break;
            default:
                return;
        }
        int optionCount = activeList.size();
        // Each cell is 48dp wide and 44dp tall.
        int paddingDesiredBtnSize = (int) MultiHelper.dpToPx(getContext(), 48.0f);
        int paddingParentItemHeight = (int) MultiHelper.dpToPx(getContext(), 44.0f);
        // six buttons per row
        int rowCount = optionCount / 6;
        if (optionCount % 6 != 0) {
            rowCount++;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) selectionArea.getLayoutParams();
        // For example, 7 options give 2 rows, so the height is 88dp plus the padding. An empty
        // list gives just the padding and no buttons.
        layoutParams.height = (paddingParentItemHeight * rowCount) + paddingParent;
        // The set is cloned after removeAllViews, so it starts without constraints for the old
        // children.
        ConstraintSet set = new ConstraintSet();
        set.clone(selectionArea);
        for (int i = 0; i < optionCount; i++) {
            Integer option = activeList.get(i);
            int value = option;
            ImageButton btn;
            if (this.optionButtons.size() > i) {
                btn = this.optionButtons.get(i);
            } else {
                btn = new ImageButton(getContext());
                // Each new button gets a generated id, because ConstraintSet addresses views by
                // id.
                btn.setId(View.generateViewId());
                btn.setBackgroundResource(R.drawable.selector_capture_property_child_btn_base);
                btn.setImageTintList(getContext().getColorStateList(R.color.selector_capture_movie_param_element_list_item));
                btn.setImageTintMode(PorterDuff.Mode.MULTIPLY);
                this.optionButtons.add(btn);
            }
            try {
                int selectedCategoryType = EventCodeMapper.toIndex(selectedCategory);
                switch (selectedCategoryType) {
                    case 1:
                        btn.setImageResource(getSizeImage(value));
                        break;
                    case 2:
                        btn.setImageResource(CaptureDisplayMapper.INSTANCE.slowFastFrameMap.get(value));
                        break;
                    case 3:
                        btn.setImageResource(CaptureDisplayMapper.INSTANCE.movieFrameMap.get(value));
                        break;
                    case 4:
                        btn.setImageResource(getStructureImage(value));
                        break;
                    default:
                        btn.setImageResource(0);
                        break;
                }
            } catch (Exception e) {
            }
            // onOptionClicked reads this tag back when the button is pressed.
            btn.setTag(option);
            btn.setSelected(value == selectedId);
            btn.setActivated(!isOptionEnabled(selectedCategory, value));
            btn.setOnClickListener(new MovieParamOptionClickListener(this, selectedCategory, btn));
            int id = btn.getId();
            selectionArea.addView(btn);
            int row = i / 6;
            int column = i % 6;
            set.constrainWidth(id, paddingDesiredBtnSize);
            set.constrainHeight(id, paddingParentItemHeight);
            // Anchors 6 and 3 are ConstraintSet.START and ConstraintSet.TOP. For example, option 8
            // lands in row 1 and column 2, offset 96dp from the start and 44dp from the top.
            set.connect(id, 6, ConstraintSet.PARENT_ID, 6, column * paddingDesiredBtnSize);
            set.connect(id, 3, ConstraintSet.PARENT_ID, 3, row * paddingParentItemHeight);
        }
        set.applyTo(selectionArea);
    }

    @Override
    public final void onDetachedFromWindow() {
        EventBus.instance.removeListener(this);
        this.optionButtons.clear();
        this.legacyParams.clear();
        this.exParams.clear();
        this.sizeOptions.clear();
        this.slowFastOptions.clear();
        this.frameRateOptions.clear();
        this.structureOptions.clear();
        super.onDetachedFromWindow();
    }

    /**
     * Legacy combinations leave selectedSlowFastCode unchanged.
     */
    public final void applyLegacySelection(FirmwareVersion ver) {
        this.selectedSizeCode = ver.size | ver.sizeVariant << 8;
        this.selectedFrameRateCode = ver.frameRate;
        this.selectedStructureCode = ver.structureVariant << 8 | ver.structure;
        updateButtonIcons();
    }

    public final void applyExSelection(PackedFieldsLong p) {
        this.selectedSizeCode = p.size | p.sizeVariant << 8;
        this.selectedSlowFastCode = p.slowFastFrameRate;
        this.selectedFrameRateCode = p.frameRate;
        this.selectedStructureCode = p.structureVariant << 8 | p.structure;
        updateButtonIcons();
    }

    public final void updateErrorVisibility() {
        // The values 0 and 4 are View.VISIBLE and View.INVISIBLE. The error group shows only when
        // neither kind of current combination is set.
        int visibility = (this.currentExParam == null && this.currentLegacyParam == null) ? 0 : 4;
        this.errorGroup.setVisibility(visibility);
    }

    public final void loadFormatFromCamera() {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null) {
            AsyncResult cached = camera.recordFormatInfo;
            // When the camera has no cached format value, formatIndex and the label keep their
            // previous values.
            if (cached != null && cached.getResult() != null) {
                this.formatIndex = ((Integer) cached.getResult()).intValue();
                this.formatValueText.setText(getFormatName(this.formatIndex));
            }
        }
    }

    /**
     * Replaces the legacy combinations and rebuilds the option lists by insertion. Slow/fast
     * options are cleared and stay empty, because legacy entries carry no slow/fast value.
     */
    public final void buildLegacyOptions(ArrayList list) {
        this.legacyParams.clear();
        this.sizeOptions.clear();
        this.slowFastOptions.clear();
        this.frameRateOptions.clear();
        this.structureOptions.clear();
        if (list == null) {
            return;
        }
        int count = list.size();
        for (int i = 0; i < count; i++) {
            FirmwareVersion ver = (FirmwareVersion) list.get(i);
            this.legacyParams.add(ver);
            // each option list stays sorted and free of duplicates
            int sizeCode = ver.size | ver.sizeVariant << 8;
            int slot;
            for (slot = 0; slot < this.sizeOptions.size(); slot++) {
                int pivot = this.sizeOptions.get(slot);
                if (sizeCode == pivot) {
                    // -1 marks a duplicate, so that value is not inserted again.
                    slot = -1;
                    break;
                }
                // Inserts at the first pivot this value should precede. For example, with frame
                // rates 8 and 3 listed, 5 goes in at slot 1. A value that precedes no pivot is
                // appended at the end.
                if (isOrderedBefore(2, sizeCode, pivot)) {
                    break;
                }
            }
            if (slot != -1) {
                this.sizeOptions.add(slot, Integer.valueOf(sizeCode));
            }
            int frameRate = ver.frameRate;
            int slot2;
            for (slot2 = 0; slot2 < this.frameRateOptions.size(); slot2++) {
                int pivot2 = this.frameRateOptions.get(slot2);
                if (frameRate == pivot2) {
                    slot2 = -1;
                    break;
                }
                if (isOrderedBefore(4, frameRate, pivot2)) {
                    break;
                }
            }
            if (slot2 != -1) {
                this.frameRateOptions.add(slot2, Integer.valueOf(frameRate));
            }
            int structureCode = ver.structureVariant << 8 | ver.structure;
            int slot3;
            for (slot3 = 0; slot3 < this.structureOptions.size(); slot3++) {
                int pivot3 = this.structureOptions.get(slot3);
                if (structureCode == pivot3) {
                    slot3 = -1;
                    break;
                }
                if (isOrderedBefore(5, structureCode, pivot3)) {
                    break;
                }
            }
            if (slot3 != -1) {
                this.structureOptions.add(slot3, Integer.valueOf(structureCode));
            }
        }
    }

    /**
     * Same insertion scheme as buildLegacyOptions, applied to extended combinations, with
     * slow/fast values added as a fourth list.
     */
    public final void buildExOptions(ArrayList list) {
        this.exParams.clear();
        this.sizeOptions.clear();
        this.slowFastOptions.clear();
        this.frameRateOptions.clear();
        this.structureOptions.clear();
        if (list == null) {
            return;
        }
        int count = list.size();
        for (int i = 0; i < count; i++) {
            PackedFieldsLong ex = (PackedFieldsLong) list.get(i);
            this.exParams.add(ex);
            // each option list stays sorted and free of duplicates
            int sizeCode = ex.size | ex.sizeVariant << 8;
            int slot;
            for (slot = 0; slot < this.sizeOptions.size(); slot++) {
                int pivot = this.sizeOptions.get(slot);
                if (sizeCode == pivot) {
                    slot = -1;
                    break;
                }
                if (isOrderedBefore(2, sizeCode, pivot)) {
                    break;
                }
            }
            if (slot != -1) {
                this.sizeOptions.add(slot, Integer.valueOf(sizeCode));
            }
            // Slow/fast values are collected only when the camera supports them, so
            // slowFastOptions stays empty otherwise.
            if (this.slowFastSupported) {
                int slowFast = ex.slowFastFrameRate;
                int slot2;
                for (slot2 = 0; slot2 < this.slowFastOptions.size(); slot2++) {
                    int pivot2 = this.slowFastOptions.get(slot2);
                    if (slowFast == pivot2) {
                        slot2 = -1;
                        break;
                    }
                    if (isOrderedBefore(3, slowFast, pivot2)) {
                        break;
                    }
                }
                if (slot2 != -1) {
                    this.slowFastOptions.add(slot2, Integer.valueOf(slowFast));
                }
            }
            int frameRate = ex.frameRate;
            int slot3;
            for (slot3 = 0; slot3 < this.frameRateOptions.size(); slot3++) {
                int pivot3 = this.frameRateOptions.get(slot3);
                if (frameRate == pivot3) {
                    slot3 = -1;
                    break;
                }
                if (isOrderedBefore(4, frameRate, pivot3)) {
                    break;
                }
            }
            if (slot3 != -1) {
                this.frameRateOptions.add(slot3, Integer.valueOf(frameRate));
            }
            int structureCode = ex.structureVariant << 8 | ex.structure;
            int slot4;
            for (slot4 = 0; slot4 < this.structureOptions.size(); slot4++) {
                int pivot4 = this.structureOptions.get(slot4);
                if (structureCode == pivot4) {
                    slot4 = -1;
                    break;
                }
                if (isOrderedBefore(5, structureCode, pivot4)) {
                    break;
                }
            }
            if (slot4 != -1) {
                this.structureOptions.add(slot4, Integer.valueOf(structureCode));
            }
        }
    }

    /**
     * Codes 2 to 5 highlight the size, slow/fast, frame-rate and structure buttons. Choosing the
     * category already shown does nothing, and any other choice rebuilds the grid.
     */
    public final void setSelectedCategory(int category) {
        if (this.selectedCategory == category) {
            return;
        }
        this.selectedCategory = category;
        this.sizeButton.setSelected(category == 2);
        this.slowFastButton.setSelected(category == 3);
        this.frameRateButton.setSelected(category == 4);
        this.structureButton.setSelected(category == 5);
        rebuildOptionGrid();
    }

    public final void updatePlayRateText() {
        // When slow/fast is unsupported, the text is left exactly as it is.
        if (!this.slowFastSupported) {
            return;
        }
        PackedFieldsLong exParam = this.currentExParam;
        TextView playRateText = this.playRateText;
        if (exParam == null) {
            playRateText.setVisibility(View.INVISIBLE);
            return;
        }
        if (EOSCore.instance.camera != null) {
            // Looks up the playback speed for the current slow/fast and frame-rate pair.
            EOSData.EOSMovieSpeedInfo speedInfo = EOSCamera.getMovieSpeedInfo(exParam.slowFastFrameRate, exParam.frameRate);
            CaptureDisplayMapper mapper = CaptureDisplayMapper.INSTANCE;
            String speedStr = null;
            if (speedInfo != null) {
                int speedType = speedInfo.speedType;
                String fractionPart = speedInfo.fractionPart;
                String integerPart = speedInfo.integerPart;
                // Speed type 0 means actual-speed playback and uses a fixed string.
                if (speedType == 0) {
                    speedStr = CaptureDisplayMapper.getStringById(R.string.str_capture_slowfast_play_rate_actual);
                } else {
                    // key: rate times 100, negative for slow motion
                    int integerValue = Integer.parseInt(integerPart) * 100;
                    // For example, integerPart "2" and fractionPart "0" give key 200, or -200 for
                    // slow motion. Both parts must be decimal digit strings, or parseInt throws.
                    int key = Integer.parseInt(fractionPart) + integerValue;
                    if (speedType < 0) {
                        key = key * -1;
                    }
                    // Missing keys give 0, which means no fixed string exists for that rate.
                    int resId = mapper.playRateMap.get(key, 0);
                    String fixedText = resId == 0 ? null : CaptureDisplayMapper.getStringById(resId);
                    if (fixedText != null) {
                        speedStr = fixedText;
                    } else if (speedType > 0) {
                        // Without a fixed string, a whole rate fills the one-number template and a
                        // fractional rate fills the range template, with separate templates for
                        // fast and slow.
                        speedStr = fractionPart.equals("0")
                                ? CaptureDisplayMapper.fillWildcard(integerPart,
                                CaptureDisplayMapper.getStringById(R.string.str_capture_slowfast_play_rate_fast_x))
                                : CaptureDisplayMapper.formatRange(integerPart, fractionPart,
                                CaptureDisplayMapper.getStringById(R.string.str_capture_slowfast_play_rate_fast_xxx));
                    } else if (speedType < 0) {
                        speedStr = fractionPart.equals("0")
                                ? CaptureDisplayMapper.fillWildcard(integerPart,
                                CaptureDisplayMapper.getStringById(R.string.str_capture_slowfast_play_rate_slow_x))
                                : CaptureDisplayMapper.formatRange(integerPart, fractionPart,
                                CaptureDisplayMapper.getStringById(R.string.str_capture_slowfast_play_rate_slow_xxx));
                    }
                }
            }
            // When the speed lookup gives null, the text is set to null but is still made visible.
            playRateText.setText(speedStr);
            playRateText.setVisibility(View.VISIBLE);
            return;
        }
        playRateText.setVisibility(View.INVISIBLE);
    }
}
