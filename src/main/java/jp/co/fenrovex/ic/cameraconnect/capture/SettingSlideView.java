/*
 * Shows the choices of one camera property as a scrolling row or column of child frames, each
 * tagged with the value it stands for. rebuildItems fills the scroll view from the camera's
 * available values and reuses cached frames. setSelectedValue and updateSelection highlight the
 * frame for the current value and center it. While attached, camera events keep the selection and
 * the choices in step. A child click either writes its value to the camera or only selects it,
 * depending on syncCameraIfOperated.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;

import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CaptureDisplayMapper;
import app.listeners.ClickHandler;

/**
 * カメラの設定値をスライド形式で表示するクラス
 */
public final class SettingSlideView extends FrameLayout implements CaptureOperation, CameraEventListener2, ScrollViewListener {

    /**
     * 選択状態の通知を行う設定リスナー
     */
    public CaptureSetStateListener captureSetStateListener;

    /**
     * 表示項目の状態変化を通知するリスナー
     */
    public DispItemListener dispItemListener;

    /**
     * Child frames keyed by value and kept across rebuilds, so a value seen before reuses its
     * frame, click handler and label. Only a forced rebuild in image mode refreshes a cached
     * frame's icon.
     */
    public final SparseArray childViewCache;


    /**
     * Values currently laid out. They are compared with the next list so that rebuilds that would
     * change nothing are skipped.
     */
    public final ArrayList<Integer> currentValues;
    /**
     * Scratch list for rebuildItems. Every path through that method that fills it also clears it
     * before returning.
     */
    public final ArrayList<Integer> newValues;

    /**
     * 子 View のクリック時にカメラへ値を設定するかどうか
     */
    public boolean syncCameraIfOperated = true;

    public final CaptureParam settingType;
    /**
     * 1 builds image buttons from icons; any other value builds text buttons.
     */
    public final int displayMode;
    public final SettingScrollView setting_scroll_view;

    /**
     * 選択状態にある View のTag値を記憶する変数
     *
     * {@link #updateSelection()} 内で参照される。
     */
    public int selectedValue = -1;


    /**
     * 選択状態の View
     */
    public View selectedView;

    public boolean initialized = false;

    public SettingSlideView(final Context context, final CaptureParam settingType,
                            final int displayMode, final boolean horizontal) {
        super(context);

        this.childViewCache = new SparseArray<View>();
        this.currentValues = new ArrayList<Integer>();
        this.newValues = new ArrayList<Integer>();

        this.settingType = settingType;
        this.displayMode = displayMode;

        // horizontal picks the layout. setCenterInScrollView then scrolls along whichever axis the
        // scroll view's type supports.
        final int layoutId = horizontal ?
                R.layout.capture_slide_btn_setting_view_h :
                R.layout.capture_slide_btn_setting_view_v;
        // ボタン表示
        LayoutInflater.from(context).inflate(layoutId, this);
        // Being clickable, this frame consumes the touches that reach it instead of passing them
        // to views below.
        this.setClickable(true);
        // スクロールビューを取得
        this.setting_scroll_view = (SettingScrollView) findViewById(R.id.setting_scroll_view);


        /* Scroll view setting */
        final ScrollViewListener scrollViewListener;

        scrollViewListener = this;
        this.setting_scroll_view.setScrollViewListener(scrollViewListener);

        // Items are built before the selection is read, so updateSelection can find the frame
        // tagged with the camera's value.
        this.rebuildItems(false);

        AsyncResult asyncResult = this.getProperty();
        if (asyncResult != null && asyncResult.getResult() != null) {
            int value = (Integer) asyncResult.getResult();

            // For COLOR_FILTER, values for which isLensSupported is true are shown as 0.
            // onCameraEvent applies the same mapping.
            if (settingType == CaptureParam.COLOR_FILTER) {
                // 該当する値の場合は 0 を選択状態にする
                if (CameraSettings.getInstance().isLensSupported(value)) {
                    value = 0;
                }
            }
            setSelectedValue(value);
        }
    }

    /**
     * カメラ保持設定値に画面表示情報を同期させる
     */
    @Override
    public void refresh() {
        // Unlike getProperty, this does not check connected. An unchanged value leaves the display
        // as it is, because setSelectedValue acts only on a change.
        final EOSCamera success = EOSCore.instance.camera;
        if (success != null) {
            // 対応する設定のプロパティ値を取得
            AsyncResult asyncResult = success.getPropertyItem(this.settingType.getPropertyCode());
            if (asyncResult != null && asyncResult.getResult() != null) {
                // 設定値を選択状態に反映
                setSelectedValue((Integer) asyncResult.getResult());
            }
        }
    }

    /**
     * カメライベントを受け取り、選択状態と表示項目を更新する
     *
     * <ul>
     *   <li>プロパティ値変更 (38)：選択値を更新する。
     *       カラーフィルター設定、AF方式設定、デジタルズーム設定は個別に処理する。</li>
     *   <li>選択肢変更 (39)：選択肢が複数ある場合は項目を再構築し、
     *       それ以外の場合はアイテムリセットを通知する。</li>
     * </ul>
     *
     * @param sender    イベント送信元
     * @param eventTask 受信したイベント
     */
    @Override
    public void onCameraEvent(final Object sender, final CameraEventTask2 eventTask) {
        if (eventTask.value == 38) {
            final AsyncResult result = (AsyncResult) eventTask.target;
            if (result != null) {
                // COLOR_FILTER handles only kinds 1151 and 16778402 here and never reaches the
                // generic branch below. For 16778402 the value comes from the camera's stored
                // colorFilterProperty, not from the event. A missing camera or value skips the
                // update.
                if (this.settingType == CaptureParam.COLOR_FILTER) {
                    if (result.kind == 1151 || result.kind == 16778402) {
                        int value;
                        if (result.kind == 1151) {
                            value = (Integer) result.getResult();
                        } else {
                            EOSCamera camera = EOSCore.instance.camera;
                            if (camera == null) {
                                return;
                            }
                            AsyncResult asyncResult = camera.colorFilterProperty;
                            if (asyncResult == null || asyncResult.getResult() == null) {
                                return;
                            }
                            value = (Integer) camera.colorFilterProperty.getResult();
                        }
                        // 該当する値の場合は 0 を選択状態にする
                        if (CameraSettings.getInstance().isLensSupported(value)) {
                            value = 0;
                        }

                        this.setSelectedValue(value);
                    }
                }

                // プロパティ値を更新
                else if (result.kind == this.settingType.getPropertyCode()) {
                    // Only results whose flags equal 3 move the selection; other results for the
                    // same property are ignored.
                    if (result.flags == 3) {
                        this.setSelectedValue((Integer) result.getResult());
                    }
                } else if (this.settingType == CaptureParam.EVFAF && result.kind == 1028) {
                    final EOSCamera success = EOSCore.instance.camera;
                    if (success == null || !success.connected) {
                        return;
                    }
                    if (success.getServoAfInfo() != null && !success.getServoAfInfo().enabled) {
                        this.setSelectedValue(-1);
                        if (this.dispItemListener != null) {
                            this.dispItemListener.onItemReset(this.settingType);
                        }
                    }
                } else if (this.settingType == CaptureParam.DIGITAL_ZOOM_RATE && result.kind == 16778289) {
                    // 選択肢の表示を再構築
                    this.rebuildItems(true);
                }
            }
        }
        if (eventTask.value == 39) {
            final AsyncResult result1 = (AsyncResult) eventTask.target;
            if (result1 != null && result1.kind == this.settingType.getPropertyCode()) {
                // 選択肢が複数ある場合は項目を再構築する
                if ((result1.getState() & 2) != 0 && result1.getItemCount() > 1) {
                    rebuildItems(false);
                    return;
                }
                this.setSelectedValue(-1);
                if (this.dispItemListener != null) {
                    // アイテムリセットを通知
                    this.dispItemListener.onItemReset(this.settingType);
                }
            } else if (this.settingType == CaptureParam.COLOR_FILTER && result1 != null && result1.kind == 16778402) {
                // For COLOR_FILTER, a 16778402 list change resets the item only when the camera
                // lacks the extended feature; otherwise nothing happens.
                if (!CameraSettings.getInstance().hasExtendedFeature()) {
                    this.setSelectedValue(-1);
                    // アイテムリセットを通知
                    if (this.dispItemListener != null) {
                        this.dispItemListener.onItemReset(this.settingType);
                    }
                }
            }
        }
    }

    public CaptureSetStateListener getCaptureSetStateListener() {
        return this.captureSetStateListener;
    }

    public DispItemListener getDispItemListener() {
        return this.dispItemListener;
    }

    @Override
    public boolean getIsOperating() {
        if (this.setting_scroll_view == null) {
            return false;
        }
        return this.setting_scroll_view.getIsOperating();
    }


    /**
     * 子 View のクリック時にカメラへ値を設定するかどうか
     */
    public boolean getIsSyncCameraIfOperated() {
        return this.syncCameraIfOperated;
    }

    public int getSelectedValue() {
        return this.selectedValue;
    }

    /**
     * {@inheritDoc}
     *
     * View がデタッチされた際、 {@link EventBus}
     * のリスナーリストから自身を削除する。
     */
    @Override
    public void onDetachedFromWindow() {
        EventBus.instance.removeListener(this);

        super.onDetachedFromWindow();
    }

    /**
     * {@inheritDoc}
     *
     * View が Window へアタッチされた際に
     * {@link EventBus} のリスナーリストに自身を設定し直し、
     * {@link EventType#EOS_CORE_EVENT} と {@link EventType#EOS_CAMERA_EVENT} の通知を受信する。
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        final EventBus eventBus = EventBus.instance;
        // Removing first means a view attached again starts from a fresh registration for the two
        // event types instead of adding to an earlier one.
        eventBus.removeListener(this);
        eventBus.addListener(EventType.EOS_CORE_EVENT, this);
        eventBus.addListener(EventType.EOS_CAMERA_EVENT, this);
    }

    @Override
    public void setCaptureSetStateListener(CaptureSetStateListener captureSetStateListener) {
        this.captureSetStateListener = captureSetStateListener;
    }

    @Override
    public void setDispItemListener(DispItemListener dispItemListener) {
        this.dispItemListener = dispItemListener;
    }


    /**
     * 子 View のクリック時にカメラへ値を設定するかどうかを設定する
     *
     * @param b trueの場合、クリックされた値をカメラに設定する。
     *          falseの場合、選択状態のみを更新する。
     */
    @Override
    public void setIsSyncCameraIfOperated(boolean b) {
        this.syncCameraIfOperated = b;
    }

    /**
     * 選択された View のオンクリックイベント処理
     *
     * {@link #syncCameraIfOperated} が true の場合はカメラに値を設定し、
     * false の場合は選択状態のみを更新する。
     *
     * @param view Viewインスタンス
     */
    public static void onChildClicked(final SettingSlideView slider, final View view) {
        // The tag is the Integer set on each frame in rebuildItems, so the view must be one of
        // those frames. With sync on, nothing is selected here. The highlight moves when event 38
        // or refresh brings back the camera's new value.
        int value = (Integer) view.getTag();

        if (slider.syncCameraIfOperated) {
            // カメラ同期、且つ 値を設定
            slider.setValueToCamera(value);
        } else {
            // 値の選択状態のみを設定
            slider.setSelectedValue(value);
        }
    }

    /**
     * EOSLIB API を呼び出して自身のプロパティ値を取得する
     *
     * @return EOSLIBからの取得結果
     */
    private AsyncResult getProperty() {
        EOSCamera success = EOSCore.instance.camera;
        // Returns null when there is no camera or it is not connected. rebuildItems then leaves
        // the current children untouched.
        if (success != null && success.connected) {
            return success.getPropertyItem(this.settingType.getPropertyCode());
        }
        return null;
    }

    /**
     * 渡された View を表示の中央に移動する
     *
     * @param target 中央に移動させる View
     */
    private void setCenterInScrollView(View target) {
        if (setting_scroll_view instanceof HorizontalScrollView) {
            HorizontalScrollView scrollView = (HorizontalScrollView) setting_scroll_view;
            // Scrolls so that the target's center meets the viewport's center. Example: left 300,
            // right 400 and width 200 give (700 - 200) / 2 = 250, which puts the child's center at
            // 350 = 250 + 100. A scroll view of neither type is not scrolled.
            scrollView.smoothScrollTo((int) ((target.getLeft() + target.getRight() - scrollView.getWidth()) / 2.0), 0);
        } else if (setting_scroll_view instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) setting_scroll_view;
            scrollView.smoothScrollTo(0, (int) ((target.getTop() + target.getBottom() - scrollView.getHeight()) / 2.0));
        }
    }

    /**
     * 選択状態にある子 View の Tag 値を設定する
     *
     * 値に変更があった場合には表示の更新、そして
     * {@link #captureSetStateListener} に選択された値を通知する。
     *
     * @param value Tag値として保有させる値
     */
    private void setSelectedValue(final int value) {
        // The listener hears only of a real change to a value other than -1. The cast means any
        // listener that is not a FlashSettingView throws ClassCastException.
        final int temp = this.selectedValue;
        // A value of -1 is stored, but updateSelection is skipped, so the frame highlighted before
        // keeps its state. The next real value then counts as a change and is highlighted again.
        this.selectedValue = value;
        if (this.selectedValue != -1 && temp != this.selectedValue) {
            updateSelection();
            if (this.captureSetStateListener != null) {
                ((FlashSettingView) this.captureSetStateListener).sendValue(value);
            }
        }
    }

    /**
     * 指定した値をカメラに設定する
     *
     * @param value 設定に反映させる値
     */
    private void setValueToCamera(final int value) {
        CameraSettings.getInstance();
        final int propertyCode = this.settingType.getPropertyCode();
        final EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected) {
            switch (propertyCode) {
                // 特定の機種では、プロパティ 16778402 も併せて設定する。
                // 値が 0 の場合は 16778402 のみを設定する。
                case 1151:
                    // Example for one of the listed models: value 0 writes only 16778402 = 0 and
                    // returns. Value 5 writes 16778402 = 2, leaves both switches and then writes
                    // 1151 = 5 below. Other models and properties get only the write below.
                    switch (camera.modelId) {
                        case -2147482301:
                        case 1073742375:
                        case -2147482346:
                        case -2147482345:
                        case -2147482344: {
                            if (value == 0) {
                                camera.setProperty(AsyncResult.create(16778402, 3, 0), false, null);
                                return;
                            } else {
                                camera.setProperty(AsyncResult.create(16778402, 3, 2), false, null);
                            }
                        }
                        default:
                            break;
                    }
                    break;
            }
            camera.setProperty(AsyncResult.create(propertyCode, 3, value), false, null);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onScrollStateChanged(final int code) {
        // スクロール停止とスクロール開始を検知して各種処理を行う
        final int SCROLL_STATE_DRAGGING = AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
        View start_mark = this.findViewById(R.id.slide_start_mark);
        View end_mark = this.findViewById(R.id.slide_end_mark);

        // SCROLL_STATE_TOUCH_SCROLL is the finger-dragging state. Any other code, including a
        // fling, shows both marks again.
        if (code == SCROLL_STATE_DRAGGING) {
            start_mark.setVisibility(INVISIBLE);
            end_mark.setVisibility(INVISIBLE);
        } else {
            // スクロール停止：インジケータを表示
            start_mark.setVisibility(VISIBLE);
            end_mark.setVisibility(VISIBLE);
        }
    }


    /**
     * 選択状態の表示の更新を行う
     *
     * 現在の選択 View である {@link #selectedView} の非選択状態化を行い、
     * {@link #selectedValue} 値をタグに持つ View を選択状態とする。
     * その View を、
     * {@link #setCenterInScrollView(View)} にて中心化する。
     */
    public void updateSelection() {

        if (this.selectedView != null) {
            // 既に選択状態だった View は非選択に
            this.selectedView.setSelected(false);
        }

        // 新しい View を選択状態に
        this.selectedView = ((View) this.setting_scroll_view)
                .findViewWithTag(this.selectedValue);

        // findViewWithTag compares with equals, so the boxed selectedValue matches the Integer
        // tags set in rebuildItems. When no frame matches, nothing is highlighted or scrolled.
        if (this.selectedView != null) {
            this.selectedView.setSelected(true);
        }


        if (this.selectedView != null) {
            this.setCenterInScrollView(this.selectedView);
        }
    }


    /**
     * カメラから取得した選択肢に合わせて子 View を並べ直す
     *
     * @param isForceUpdate true の場合、選択肢に変化がなくても再構築し、画像を更新する
     */
    public void rebuildItems(final boolean isForceUpdate) {

        final AsyncResult PROPERTY_DATA = this.getProperty();
        // Without a connected camera, the existing children stay as they are.
        if (PROPERTY_DATA == null) return;

        final ArrayList<Integer> tmpDestVector = newValues;
        int i, size, v;

        // A null list counts as empty. If the children were already empty nothing changes;
        // otherwise all children are removed.
        final ArrayList<Integer> valList = CaptureDisplayMapper.INSTANCE.getAvailableValues(PROPERTY_DATA);
        if (valList != null) {
            size = valList.size();
            for (i = 0; i < size; i++) {
                v = valList.get(i);
                tmpDestVector.add(v);
            }
        }

        // 更新が必要か判別
        if (!isForceUpdate && currentValues.size() == tmpDestVector.size()) {
            size = currentValues.size();
            boolean nomodify = true;
            for (i = 0; i < size; i++) {
                v = currentValues.get(i);
                // v is an int, so the Integer from the list is unboxed and compared by value. Any
                // difference in order or content triggers a full rebuild.
                if (v != tmpDestVector.get(i)) {
                    nomodify = false;
                    break;
                }
            }
            if (nomodify) {
                tmpDestVector.clear();
                return;
            }
        }

        // All children are removed and added again in the new order, with cached frames reused.
        setting_scroll_view.clear();

        final int PROPERTY_CODE = PROPERTY_DATA.kind;
        final int MODE = displayMode;

        size = tmpDestVector.size();

        for (i = 0; i < size; i++) {
            v = tmpDestVector.get(i);
            final int VALUE = v;

            View child = (View) childViewCache.get(VALUE);
            if (child == null) {
                @DrawableRes int resId;
                int effectFlags;

                @LayoutRes int itemLayoutId = MODE == 1 ? R.layout.capture_property_child_img_setting_btn : R.layout.capture_property_child_text_setting_btn;

                final FrameLayout frame = new FrameLayout(getContext());
                final LayoutInflater mInflater = LayoutInflater.from(getContext());

                mInflater.inflate(itemLayoutId, frame, true);
                // The tag is the value itself; onChildClicked and updateSelection both rely on it.
                frame.setTag(v);

                if (MODE == 1) {
                    effectFlags = CameraSettings.getInstance().adjustCaptureFlags(PROPERTY_CODE, VALUE, true);
                    resId = CaptureDisplayMapper.INSTANCE.getIconResId(PROPERTY_CODE, effectFlags);
                    if (resId != 0) {
                        ImageView imageView = frame.findViewById(R.id.capture_property_setting_btn_img);
                        imageView.setImageResource(resId);
                    }
                } else {
                    final String displayTxt = CaptureDisplayMapper.INSTANCE.getDisplayText(PROPERTY_CODE | 0x10000000, VALUE);
                    TextView textView = frame.findViewById(R.id.capture_property_setting_btn_txt);
                    textView.setText(displayTxt);
                }
                // Each new frame gets its own click handler, which stays with it in the cache.
                frame.setOnClickListener(new ClickHandler(10, this));
                childViewCache.put(VALUE, frame);
                child = frame;
            } else if (isForceUpdate) {
                // A cached frame in text mode keeps the label it was built with, even on a forced
                // rebuild.
                if (MODE == 1) {
                    // 画像を構築
                    int flags = CameraSettings.getInstance().adjustCaptureFlags(PROPERTY_CODE, VALUE, true);
                    int resId = CaptureDisplayMapper.INSTANCE.getIconResId(PROPERTY_CODE, flags);
                    if (resId != 0) {
                        ImageView img = child.findViewById(R.id.capture_property_setting_btn_img);
                        img.setImageResource(resId);
                    }
                }
            }

            setting_scroll_view.addItem(child);
            if (!initialized) {

                final ViewGroup.LayoutParams params = child.getLayoutParams();

                final int cellWidth = params.width;

                final ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) params;

                initialized = true;
            }
        }

        // リストの再描画をリクエスト
        Runnable r = new ActionRunnable(5, this);
        // Posting puts the runnable on the UI thread's queue, so it runs after this method has
        // updated currentValues.
        this.post(r);

        currentValues.clear();
        currentValues.addAll(tmpDestVector);
        tmpDestVector.clear();
    }
}
