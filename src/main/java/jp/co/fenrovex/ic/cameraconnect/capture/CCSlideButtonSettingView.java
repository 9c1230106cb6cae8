/*
 * Shows a horizontally scrolling row of image buttons, one for each value the connected camera
 * currently allows for one camera property, and writes a value to the camera when its button is
 * tapped. The constructor resolves the property from the CaptureParam's code, inflates the layout
 * and builds the buttons, then subscribes to core and camera events. Property-changed events move
 * the selection highlight and scroll it to the center. Avail-list-changed events either rebuild
 * the buttons or ask the listener to remove this item. Buttons are cached by value ID across
 * rebuilds, and the event registrations and listener are dropped when the view is detached.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSProperty;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CCPropertyDataManager;

public class CCSlideButtonSettingView extends FrameLayout implements EOSEventListener, CCHorizontalScrollView.ScrollViewListener {
    // 設定値ボタンのサイズ
    private float mBtnSize = 0.0f;

    // 設定値ボタンのマージン
    private float mBtnMargin = 0.0f;

    /**
     * Color resource applied as the background in initializeLayout; it is static, so every
     * instance shares it.
     */
    private static int sBackgroundColorId = R.color.background_gray;

    // 初期化済みか否か
    private boolean mInitialized = false;

    // リスナー
    private CCDispItemListener mListener;

    /**
     * Button views keyed by value ID; a button made once is reused on every later rebuild instead
     * of being inflated again.
     */
    private SparseArray<View> mButtonCache = new SparseArray<View>();

    // 設定対象のプロパティ
    private EOSProperty mProperty;

    // 現在選択中の設定ボタン(追加してあるボタン)
    private View mCurrentPropBtn;

    // 現在表示中の設定アイテムボタンIDリスト
    private ArrayList<Integer> mCurrentDispItemList = new ArrayList<Integer>();

    // 次表示する設定値リスト(比較の後クリア)
    private ArrayList<Integer> mTempDispItemList = new ArrayList<Integer>();

    // スクロールビュー
    private CCHorizontalScrollView mScrollView;

    /**
     * The capture item this view stands for; it is passed back to the listener's removeItem and
     * compared with EVFAF in handleEvent.
     */
    private CaptureParam mItem;

    /*
     * コンストラクタ
     */
    private CCSlideButtonSettingView(Context context) {
        // Only reached through the public constructor, which also needs the CaptureParam.
        super(context);
    }

    public CCSlideButtonSettingView(Context context, CaptureParam item) {
        this(context);

        // Order matters: the property must be resolved before initializeLayout, because the
        // buttons are built from its avail list; if no camera is connected it stays null and no
        // buttons are added.
        mItem = item;

        // プロパティの初期化
        initializeProperty(item.getPropertyCode());

        // ビューの初期化
        initializeLayout(context);

        // EOSイベントリスナーの追加
        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CORE_EVENT, this);
        // Registered for both event types; handleEvent filters only by event ID, and both
        // registrations are removed in onDetachedFromWindow.
        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT, this);
    }

    /*
     * 要素のレイアウトを行います
     */
    private void initializeLayout(Context context) {
        setBackgroundColor(ContextCompat.getColor(context, sBackgroundColorId));

        // レイアウトの読み込み
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated into this view itself, so the scroll view and slide marks looked up later are
        // children of this FrameLayout.
        inflater.inflate(R.layout.capture_slide_btn_setting_view_h, this);

        // イベントの消費
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch on the panel so it does not fall through to views behind
                // it.
                return true;
            }
        });

        // Needs the inflated layout, since it looks up the scroll view by ID.
        initializeContentView();
    }

    public void setRemoveListener(CCDispItemListener listener) {
        // Only one listener is held; it is cleared on detach, after which removal requests are not
        // sent.
        mListener = listener;
    }

    private void initializeProperty(int propertyID) {
        // mProperty is left null when no camera is connected or the code matches no case, and
        // updateSettingBtn then returns early so no buttons are built.
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if ((camera == null) || !camera.isConnected()) {
            return;
        }

        // Four property codes map to camera getters; any other code falls to default and leaves
        // mProperty null.
        switch (propertyID) {
            case 1025:
                mProperty = camera.getDriveMode();
                break;

            case 1537:
                mProperty = camera.getDCStrobe();
                break;

            case 262:
                mProperty = camera.getWB();
                break;

            case 1294:
                mProperty = camera.getEvfAfMode();
                break;

            default:
                break;
        }
    }

    /*
     * コンテンツビューの初期化
     */
    private void initializeContentView() {
        mScrollView = (CCHorizontalScrollView) findViewById(R.id.setting_scroll_view);
        // Registers this view so onScrollEnableDirectionChanged can show or hide the slide marks.
        mScrollView.setScrollViewListener(this);

        // ボタンの追加
        updateSettingBtn();
    }

    /*
     * 設定可能な項目に応じてUIを更新します。
     */
    private void updateSettingBtn() {
        if (mProperty == null) {
            return;
        }

        // プロパティの設定可能値リストを取得
        Integer propId;
        // Copies the avail list into the temp list, which is empty on entry because it is cleared
        // at the end of every call.
        Iterator<Object> i = mProperty.getAvailList().iterator();
        while (i.hasNext()) {
            propId = (Integer) i.next();
            mTempDispItemList.add(propId);
        }

        /*
		 * データの変更有無をチェック
		 *
		 * 変更有無：true
		 *   ・設定可能値の個数が異なる
		 *   ・設定可能値IDが異なる
		 */
        boolean changed = (mCurrentDispItemList.size() != mTempDispItemList.size());
        // Compares position by position, so the same values in a different order count as a
        // change; for example current [1,2,3] against new [1,3,2] differs at index 1 and the row
        // is rebuilt.
        if (changed == false) {
            for (int idx = 0; idx < mCurrentDispItemList.size(); idx++) {
                int currentItemId = mCurrentDispItemList.get(idx);
                int newItemId = mTempDispItemList.get(idx);
                if (currentItemId != newItemId) {
                    changed = true;
                    break;
                }
            }
        }

        // When nothing changed, no button is rebuilt and the current selection stays as it is.
        if (changed == true) {
            // レイアウトの破棄
            mScrollView.removeAllContentView();
            // 現在プロパティの設定値ボタンは破棄されてしまうので、リストを破棄
            mCurrentPropBtn = null;

            int propertyId = mProperty.getPropertyID();
            for (int dataId : mTempDispItemList) {
                // 設定ボタンの追加
                addSettingBtn(propertyId, dataId);
            }

            // 現在の設定値ボタンの選択状態設定
            post(new Runnable() {
                @Override
                public void run() {
                    // Posted so the selection and centering run after the new buttons are laid
                    // out; before layout their left and right positions are not yet set.
                    updateCurrentPropDisp();
                }
            });

            mCurrentDispItemList.clear();
            // The new list becomes the current one, so the next avail-list event is compared
            // against it.
            mCurrentDispItemList.addAll(mTempDispItemList);
        }

        // Cleared in both branches so the next call starts from an empty list.
        mTempDispItemList.clear();
    }

    /*
	 * 現在の設定値に応じてボタンの表示を更新します
	 */
    private void updateCurrentPropDisp() {
        // 選択状態の解除
        if (mCurrentPropBtn != null) {
            mCurrentPropBtn.setSelected(false);
        }

        // The property's current data is a value ID; buttons are tagged with the same Integer, and
        // findViewWithTag matches tags with equals.
        Integer selectedId = (Integer) mProperty.getData();

        // 選択状態に変更
        mCurrentPropBtn = mScrollView.findViewWithTag(selectedId);
        // Null when the current value has no button; then nothing is highlighted and
        // updateScrollPosition does not scroll.
        if (mCurrentPropBtn != null) {
            mCurrentPropBtn.setSelected(true);
        }

        // スクロール位置の調整
        updateScrollPosition();
    }

    private void updateScrollPosition() {
        if (mCurrentPropBtn == null) {
            return;
        }

        setCenterInScrollView(mCurrentPropBtn);
    }

    private void setCenterInScrollView(View centerView) {
        // Example: a button with left 300 and right 400 in a scroll view 200 wide gives (300 + 400
        // - 200) / 2 = 250, so the visible range 250 to 450 is centered on 350, the button's
        // middle.
        double scrollX = centerView.getLeft() + centerView.getRight() - mScrollView.getWidth();

        // ボタンの中心がスクロールビューの中央に来る位置へスクロール
        mScrollView.smoothScrollTo((int) (scrollX / 2.0), 0);
    }

    /*
	 * 設定ボタンを追加します
	 */
    private void addSettingBtn(int propertyId, int dataId) {
        // キャッシュからビューを取得
        View view = mButtonCache.get(dataId);
        // Cache miss: a new button is inflated, given its image, tag and click handler, and stored
        // for reuse.
        if (view == null) {
            // レイアウトファイルから設定項目ボタンビューの作成
            view = new FrameLayout(getContext());
            LayoutInflater.from(getContext()).inflate(R.layout.capture_property_child_img_setting_btn, (ViewGroup) view, true);

            // 画像の設定
            int desirableId = CCCaptureManager.getInstance().getDesirableDataId(propertyId, dataId);
            // The image is looked up for the ID returned by getDesirableDataId, while the tag and
            // the value sent on tap keep the raw dataId.
            int imgId = CCPropertyDataManager.getInstance().getInfoImgId(propertyId, desirableId);
            // An image ID of 0 means none was found; the layout's default image is then kept.
            if (imgId != 0) {
                ImageView imgView = (ImageView) view.findViewById(R.id.capture_property_setting_btn_img);
                imgView.setImageResource(imgId);
            }

            // タグの設定(選択状態管理のため)
            view.setTag(dataId);

            // クリックリスナーの設定
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the tag rather than a captured variable, so the value sent is the one
                    // this cached button was tagged with.
                    Integer dataId = (Integer) v.getTag();

                    // 選択IDの保存
                    setValueToCamera(dataId);
                }
            });

            // ビューをキャッシュ
            mButtonCache.put(dataId, view);
        }

        // A cached view is re-added here after removeAllContentView cleared the row.
        mScrollView.addContentView(view);

        // サイズ情報の保存(初期化時にのみとる)
        if (false == mInitialized) {
            // Measured from the first button added only, once per instance, because mInitialized
            // is never reset.
            storeBtnSize(view);
            mInitialized = true;
        }
    }

    private void storeBtnSize(View view) {
        // Requires the inflated button's layout params to be MarginLayoutParams, since they are
        // cast below.
        ViewGroup.LayoutParams params = view.getLayoutParams();

        // サイズの保存
        mBtnSize = params.width;

        // マージンの保存
        MarginLayoutParams marginParams = (MarginLayoutParams) params;

        // Only the left margin is stored as the button margin.
        mBtnMargin = marginParams.leftMargin;
    }

    /*
	 * 選択した値をカメラに設定します
	 */
    private void setValueToCamera(int value) {
        EOSCore instance = EOSCore.getInstance();
        EOSCamera camera = instance.getConnectedCamera();
        if (camera == null) {
            return;
        }

        // Builds a property with the same ID and data type as mProperty and the tapped value; no
        // completion callback is given, and the highlight moves only when handleEvent receives a
        // property-changed event for mProperty.
        EOSProperty property = EOSProperty.newInstanceProperty(mProperty.getPropertyID(), mProperty.getDataType(), value);

        // 選択した値をカメラに設定
        camera.setPropertyData(property, false, null);
    }

    @Override
    public void onScrollEnableDirectionChanged(View view, CCHorizontalScrollView.DIRECTION direction) {
        // Both marks are shown whenever scrolling is possible in any direction and are hidden
        // together only for NONE.
        View leftMark = findViewById(R.id.slide_left_mark);
        View rightMark = findViewById(R.id.slide_right_mark);
        if (direction == CCHorizontalScrollView.DIRECTION.NONE) {
            // 共にスクロールできない
            leftMark.setVisibility(View.INVISIBLE);
            rightMark.setVisibility(View.INVISIBLE);
        } else {
            leftMark.setVisibility(View.VISIBLE);
            rightMark.setVisibility(View.VISIBLE);
        }
    }

    /*
     * イベント通知
     */
    @Override
    public void handleEvent(EOSEvent.EventType eventType, Object context, EOSEvent event) {
        // プロパティ変更通知
        if (event.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED) {
            EOSProperty prop = (EOSProperty) event.getEventArg();

            if (prop != null) {
                // Reference comparison: only the same EOSProperty object held in mProperty counts
                // as a change to this view's property.
                if (prop == mProperty) {
                    // 設定内容の変更
                    updateCurrentPropDisp();
                } else {
                    // EVFAF項目表示中に別プロパティ(1028)の変更通知を受けた場合
                    if (mItem == CaptureParam.EVFAF && prop.getPropertyID() == 1028) {
                        // For the EVFAF item, a change to property 1028 triggers a live-view
                        // check, and the item is removed when live view is off and a listener is
                        // set.
                        EOSCore instance = EOSCore.getInstance();
                        EOSCamera camera = instance.getConnectedCamera();
                        if ((camera == null) || !camera.isConnected()) {
                            return;
                        }

                        if (camera.getLiveViewState().getIsLiveView() == false) {
                            // カメラのライブビューが終了されていたら設定アイコンを削除
                            if (mListener != null) {
                                mListener.removeItem(mItem);
                            }
                        }
                    }
                }
            }
        }

        // 設定値項目の更新通知
        if (event.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_AVAILLIST_CHANGED) {
            EOSProperty prop = (EOSProperty) event.getEventArg();
            // When the access flags lack the 2 bit or at most one value is available, the item is
            // removed; otherwise the buttons are rebuilt from the new list.
            if (prop != null && prop == mProperty) {
                // プロパティの更新をチェック
                if (((prop.getPropAccess() & 2) == 0)
                        || (prop.getAvailListCount() <= 1)) {
                    // 設定不可または選択肢が1つ以下ならボタンを削除
                    if (mListener != null) {
                        mListener.removeItem(mItem);
                    }
                } else {
                    // プロパティリストの内容の変更
                    updateSettingBtn();
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // EOSイベントリスナーのクリア
        EOSEventBroadcaster.getInstance().removeEventListener(this);

        // Cleared after deregistering so no later call can reach removeItem through this view.
        mListener = null;

        super.onDetachedFromWindow();
    }
}
