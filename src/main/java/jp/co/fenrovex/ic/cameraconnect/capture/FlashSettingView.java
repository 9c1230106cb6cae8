/*
 * Builds one flash setting panel for a CaptureParam: it inflates a layout for the orientation,
 * labels the flash group from the property code, and creates a child editing control chosen by the
 * parameter's ordinal. The child is added behind the inflated views, constrained to a 52dp strip
 * and wired back to this view. This view forwards item events to dispItemListener and receives
 * chosen values through sendValue. sendValue refreshes the shown text and starts a 1000ms
 * TimeoutTimer on the shared ShutterController that sends the value with DelayedFlashValueSender.
 * When a camera is connected, the current value is shown once at construction.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import androidx.constraintlayout.widget.ConstraintSet;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.gpslog.TaskDispatcher;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CaptureDisplayMapper;
import jp.co.fenrovex.ic.cameraconnect.common.TimeoutTimer;
import worker.DelayedFlashValueSender;

public final class FlashSettingView extends ConstraintLayout
                                    implements DispItemListener, CaptureSetStateListener{

    public final TextView valueText;
    public ViewGroup content;
    public final View indicatorView;

    public final TextView groupLabel; // Group名

    public final CaptureParam captureSet;
    public final boolean horizontal;
    /**
     * Receives forwarded onItemChanged and onItemReset calls; while null, they are dropped.
     */
    public DispItemListener dispItemListener;

    /**
     * Prepended to each shown value: empty when the mapper has no flash label, and "X : " when it
     * returns "X".
     */
    public final String groupPrefix;

    public FlashSettingView(Context context, CaptureParam captureSet, boolean horizontal, boolean zoomAutoSwitchEnabled)
    {
        super(context, null, 0);
        this.captureSet = captureSet;
        this.horizontal = horizontal;
        String flashLabel = CaptureDisplayMapper.INSTANCE.getFlashLabel(captureSet.getPropertyCode(), false);
        this.groupPrefix = flashLabel == null ? "" : flashLabel + " : ";

        inflate(
            context,
            horizontal ? R.layout.capture_flash_child_setting_view_h : R.layout.capture_flash_child_setting_view_v,
            this);
        setClickable(true);

        valueText = (TextView)this.findViewById(R.id.capture_flash_child_setting_text);
        indicatorView = this.findViewById(R.id.capture_flash_child_setting_indicator_view);
        indicatorView.setClickable(true);

        groupLabel = (TextView)this.findViewById(R.id.capture_flash_child_setting_group_label);

        View backBtnLeft = this.findViewById(R.id.capture_flash_back_btn_left);
        View backBtnRight = this.findViewById(R.id.capture_flash_back_btn_right);
        // Only one back button is kept. When zoomAutoSwitchEnabled it is the right one with hide
        // mode 0, otherwise the left one with mode 1; the other is removed from layout.
        if ( zoomAutoSwitchEnabled ) {
            backBtnRight.setOnClickListener(new ItemHideClickListener(this,0));
            backBtnLeft.setVisibility(View.GONE);
        }
        else {
            backBtnLeft.setOnClickListener(new ItemHideClickListener(this,1));
            backBtnRight.setVisibility(View.GONE);
        }

        // プロパティごとのグループ名
        String groupStr = null;
        // Property codes not listed leave groupStr null, and setText(null) leaves the label empty.
        switch( captureSet.getPropertyCode() ) {
            case 0x2016:                        groupStr = "A"; break;
            case 0x2017:                        groupStr = "B"; break;
            case 0x2015: case 0x2018:           groupStr = "C"; break;
            case 0x2026: case 0x2027:           groupStr = "A"; break;
            case 0x2028: case 0x2029:           groupStr = "B"; break;
            case 0x202A:                        groupStr = "C"; break;
            case 0x202B:case 0x202C:case 0x202D:groupStr = "D"; break;
            case 0x202E:case 0x202F:case 0x2030:groupStr = "E"; break;
        }
        groupLabel.setText(groupStr);

        ViewGroup child = null;
        CaptureOperation operation = null;
        // The child control is picked by the parameter's ordinal, not its property code; ordinals
        // not listed get no child and content stays null.
        switch ( captureSet.ordinal() ) {
            case 37: {
                // BracketSettingView has only a Context constructor, so every field it reads in
                // onSizeChanged, onDraw and setSelectedValue is filled in here before it is laid
                // out or given a value.
                BracketSettingView btnBracket = new BracketSettingView(context);

                btnBracket.selectedValue = -1;
                btnBracket.horizontal = true;
                // An empty array rather than null, so the comparison with the camera's list below
                // works on first use.
                btnBracket.values = new int[0];
                btnBracket.minValue = null;
                btnBracket.divisions = null;
                btnBracket.tickPositions = new ArrayList();

                SparseArray strValues = new SparseArray();
                btnBracket.labels = strValues; // 目盛りのテキスト
                btnBracket.highlightedTicks = new ArrayList();

                btnBracket.captureSet = captureSet;
                btnBracket.horizontal = horizontal;
                btnBracket.setClickable(true);

                // Setting any background, even a transparent one, also lets this ViewGroup's
                // onDraw run.
                btnBracket.setBackgroundColor(btnBracket.getResources().getColor(android.R.color.transparent, btnBracket.getContext().getTheme()));

                // レイアウト
                int layoutRes = horizontal ? R.layout.capture_bracket_setting_view_h : R.layout.capture_bracket_setting_view_v;
                android.view.LayoutInflater.from(context).inflate( layoutRes, btnBracket );
                btnBracket.leftButton = btnBracket.findViewById(R.id.capture_bracket_left_btn);
                btnBracket.rightButton = btnBracket.findViewById(R.id.capture_bracket_right_btn);
                // Both step buttons use ValueStepClickListener, with 0 for left and 1 for right.
                btnBracket.leftButton.setOnClickListener( new ValueStepClickListener( btnBracket, 0 ) );
                btnBracket.rightButton.setOnClickListener( new ValueStepClickListener( btnBracket, 1 ) );

                // onDraw で使用する描画設定
                btnBracket.linePaint = new Paint();
                btnBracket.linePaint.setColor(Color.WHITE);
                btnBracket.linePaint.setStrokeWidth(btnBracket.dpToPx(3f));
                btnBracket.textPaint = new TextPaint();
                btnBracket.textPaint.setColor(Color.WHITE);
                // Labels wider than 32dp are shrunk in onDraw.
                btnBracket.maxTextWidth = btnBracket.dpToPx(32f);

                // 値
                EOSCore eosCore = EOSCore.instance;
                final EOSCamera camera = eosCore.camera;
                // Without a connected camera and a current value, divisions and minValue stay
                // null, so no ticks, labels or highlights appear.
                if (camera != null && camera.connected) {
                    AsyncResult result = camera.getPropertyItem(captureSet.getPropertyCode());
                    if (result != null) {
                        if (result.getResult() != null) {
                            int curValue = (Integer)result.getResult();

                            ArrayList lensValues = result.getItems();
                            // 露出の刻み設定から1段あたりの目盛り数を決める
                            EOSCamera stepCamera = eosCore.camera;
                            // Only property code 8198 gets ticks: a step setting of 0 gives 2
                            // ticks per whole step, any other value gives 3, and any missing piece
                            // leaves null.
                            btnBracket.divisions = (stepCamera != null && stepCamera.connected
                                && captureSet.getPropertyCode() == 8198)
                                    && !(stepCamera.exposureStepProperty == null)
                                    && stepCamera.exposureStepProperty.getResult() != null
                            ? ( (((Integer)stepCamera.exposureStepProperty.getResult()).intValue() == 0)
                                      ? (2)
                                      : (3))
                                    : (null);
                            // 目盛りの基準となる露出補正値
                            EOSCamera compCamera = eosCore.camera;
                            // Same conditions as divisions; the exposure compensation result
                            // becomes the base value for the labels.
                            btnBracket.minValue = (compCamera != null && compCamera.connected
                                && captureSet.getPropertyCode() == 8198)

                                    && !(compCamera.exposureCompProperty == null)
                                    && compCamera.exposureCompProperty.getResult() != null
                            ? (Integer)compCamera.exposureCompProperty.getResult()
                            : (null);

                            // 目盛りテキスト 再構築
                            strValues.clear();

                            if (btnBracket.minValue != null && btnBracket.divisions != null) {
                                // 8で割った余りで端数の種類を判定
                                int diff = btnBracket.minValue % 8;

                                int subVariableIndex;
                                if (diff == 0) {
                                    subVariableIndex = 1;
                                }
                                else if (diff == 3) {
                                    subVariableIndex = 2;
                                }
                                else if (diff == 5) {
                                    subVariableIndex = 3;
                                }
                                else {
                                    subVariableIndex = 4;
                                }

                                // 整数段の部分（128以上は負の値）
                                int subConstIndex = btnBracket.minValue - (btnBracket.minValue % 8);
                                if (subConstIndex < 128) {
                                    subConstIndex /= 8;
                                }
                                else {
                                    // Example: 248 becomes -(256 - 248) / 8 = -1, so the labels
                                    // shift one whole step lower.
                                    subConstIndex = -(256 - subConstIndex) / 8;
                                }

                                // 目盛りの段数と位置のずれ
                                int tickCount = 6;
                                int circleOffset = 1;

                                if (subVariableIndex == 1) {
                                    tickCount = 7;
                                    circleOffset = 0;
                                }
                                else if (subVariableIndex == 2) {
                                    circleOffset = 2;
                                }

                                // 目盛りのテキストの数字を算出
                                for (int step = 0; step < tickCount; step++) {
                                    // Zero and negatives print as plain numbers; only positives
                                    // get a leading plus.
                                    int displayValue = subConstIndex + step - (tickCount - 4);
                                    String displayText;

                                    if (displayValue > 0) {
                                        displayText = "+" + displayValue;
                                    } else {
                                        displayText = Integer.toString(displayValue);
                                    }

                                    int displayPos = step * btnBracket.divisions + circleOffset;
                                    // Keys are tick indexes, matching how onDraw looks labels up.
                                    strValues.append(displayPos, displayText);
                                }
                            }

                            // 選択可能な値の一覧が変わったときだけ作り直す
                            int[] tempArrIndex = btnBracket.values;
                            // A null item list keeps the previous values, which is the empty array
                            // on first build.
                            if (lensValues != null) {
                                boolean sameValues = tempArrIndex.length == lensValues.size();
                                for (int cur = 0; sameValues && cur < lensValues.size(); cur++) {
                                    sameValues = tempArrIndex[cur] == ((Integer)lensValues.get(cur)).intValue();
                                }
                                if (!sameValues) {
                                    btnBracket.values = new int[lensValues.size()];
                                    int cur = 0;
                                    while (cur < lensValues.size()) {
                                        btnBracket.values[cur] = ((Integer)lensValues.get(cur)).intValue();
                                        cur++;
                                    }
                                }
                            }
                            // Any value other than -1 passes the change check because
                            // selectedValue starts at -1. captureSetStateListener is still null
                            // here, so this first value is not sent through sendValue.
                            btnBracket.setSelectedValue(curValue);
                        }
                    }
                }

                child = btnBracket;
                operation = btnBracket;
            break;
            }
            case 31:
            case 36:
            case 43:
            case 44:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 64: {
                SettingSlideView slideView = new SettingSlideView( context, captureSet, 1, horizontal );
                child = slideView;
                operation = slideView;
            break;
            }
            case 34:
            case 35: {
                SettingSlideView slideView = new SettingSlideView( context, captureSet, 2, horizontal );
                child = slideView;
                operation = slideView;
            break;
            }
            case 38:
            case 39: {
                UpDownSettingView upDownView = new UpDownSettingView(context, captureSet, horizontal);
                child = upDownView;
                operation = upDownView;
            break;
            }
            case 32:
            case 33:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 61: {
                ScaleSettingView scaleView = new ScaleSettingView(context, captureSet, horizontal);
                child = scaleView;
                operation = scaleView;
            break;
            }
            default: break;
        }
        if (child != null) {
            // Children do not write the camera themselves; their values reach this view's
            // sendValue instead. For ScaleSettingView, false makes applyValue only hide the scale.
            operation.setIsSyncCameraIfOperated(false);
            operation.setDispItemListener(this);
            operation.setCaptureSetStateListener(this);

            int childId = child.getId();
            // ConstraintSet addresses views by id, so a child without one gets a generated id
            // first.
            if (child.getId() == View.NO_ID) {
                childId = View.generateViewId();
                child.setId(childId);
            }
            // Index 0 puts the child first in drawing order, beneath the inflated layout's views.
            addView(child, 0);

            ConstraintSet cs = new ConstraintSet();
            // Cloning after addView keeps the inflated views' constraints and includes the child.
            cs.clone(this);
            // 52dp in pixels, for example 156px at density 3.
            int iconSize = (int) (52 * this.getResources().getDisplayMetrics().density);

            // Horizontal: width 0 (match constraint) between parent start and end, 52dp tall,
            // pinned to the bottom. Vertical: 52dp wide, height between parent top and bottom,
            // pinned to the end. The side numbers are ConstraintSet TOP 3, BOTTOM 4, START 6 and
            // END 7, and 0 is the parent.
            if ( horizontal ) {
                cs.constrainWidth(childId,0);
                cs.constrainHeight(childId,iconSize);
                cs.connect(childId,6,0,6);
                cs.connect(childId,7,0,7);
                cs.connect(childId,4,0,4);
            }
            else {
                cs.constrainHeight(childId,0);
                cs.constrainWidth(childId,iconSize);
                cs.connect(childId,3,0,3);
                cs.connect(childId,7,0,7);
                cs.connect(childId,4,0,4);
            }
            cs.applyTo(this);

            this.content = child;
        }

        // Fills the value text from the camera's current value; without a connected camera it
        // keeps its inflated text.
        final EOSCamera camera = EOSCore.instance.camera;
        if ((camera == null) || !camera.connected) {
            return;
        }

        AsyncResult result = camera.getPropertyItem(this.captureSet.getPropertyCode());
        if (result != null) {
            if (result.getResult() != null) {
                updateValueText((Integer)result.getResult());
            }
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        // 縦表示ではテキストの位置を補正する
        if (horizontal == false) {
            // Runs after the normal layout on each pass, moving valueText left by half its height
            // while keeping its width.
            int halfHeight = valueText.getHeight()/2;
            valueText.layout( valueText.getLeft() - halfHeight, valueText.getTop(),
                           valueText.getRight() - halfHeight, valueText.getBottom());
        }
    }

    @Override
    public final void onItemChanged(CaptureParam set) {
        if (dispItemListener != null) {
            dispItemListener.onItemChanged(set);
        }
    }

    @Override
    public final void onItemReset(CaptureParam set){
        if (dispItemListener != null) {
            dispItemListener.onItemReset(set);
        }
    }

    /**
     * Shows every value, but sends only values other than -1, and only while a ShutterController
     * exists.
     */
    public final void sendValue(int value) {
        updateValueText(value);

        if (value != -1) {
            ShutterController sctl = ShutterController.instance;
            if (sctl == null) return;
            // The completion and error tasks get a weak reference to this view.
            final WeakReference<FlashSettingView> thisReference = new WeakReference<>(this);

            int lensPropCode = captureSet.getPropertyCode();
            TaskDispatcher onCompleteTask = new TaskDispatcher(this, 11, thisReference);
            ActivityCallback errTask = new ActivityCallback(thisReference, 0);

            // 前回のタイマーを止め、新しいタイマーで送信処理を開始する
            TimeoutTimer delayTimer = sctl.delayTimer;
            if (delayTimer != null) {
                delayTimer.stop();
            }
            (sctl.delayTimer = new TimeoutTimer(false, 1000L)).start(
                    new DelayedFlashValueSender(sctl, lensPropCode, value, onCompleteTask, errTask));
        }
    }

    /**
     * Value 8 of property 8197 shows a localized string instead of the mapper's text; when no text
     * is found, the previous text stays.
     */
    public final void updateValueText(int value) {
        String text = null;

        String valueStr;
        if ( captureSet.getPropertyCode() == 8197
                &&  value == 8 ) {
            valueStr = this.getResources().getString(R.string.str_capture_flash_zoom_auto);
        }
        else {
            valueStr = CaptureDisplayMapper.INSTANCE.getDisplayText(captureSet.getPropertyCode(), value);
        }

        if(valueStr != null){
            text = groupPrefix + valueStr;
        }

        if(text != null){
            valueText.setText(text);
        }
    }
}
