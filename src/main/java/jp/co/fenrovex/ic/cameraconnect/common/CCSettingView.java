/*
 * Shows a settings list in which each row is either a section header or an item with detail text
 * and an optional switch. initializeSettingList stores the handler, asks it for the items and
 * installs an adapter that binds every row through it. For item rows, the adapter queries the
 * handler for detail text and switch state on each bind. Clicks and switch toggles are sent back
 * to the handler, and a toggle redraws the whole list. Views are tagged with their layout id so
 * recycled rows are reused only when their layout fits the item's type.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

import jp.co.fenrovex.ic.cameraconnect.R;

/**
 * 設定画面の項目リストクラス
 *
 */
public class CCSettingView extends ListView {

    /**
     * Item list obtained from the handler at initialization and passed to the adapter.
     */
    private List<CCSettingItem> mSettingList;

    /**
     * Supplies the items, their detail text and switch state, and receives clicks and toggles; it
     * is null until initializeSettingList runs.
     */
    CCSettingViewHandler mSettingViewHandler = null;

    /** 切替項目の状態 */
    public enum SW_STATE {
        /** 切替項目状態:非表示 */
        SW_INVISIBLE,
        /** 切替項目状態:OFF */
        SW_OFF,
        /** 切替項目状態:ON */
        SW_ON
    }

    /**
     * Constructor used when the view is inflated from a layout; the view has no adapter until
     * initializeSettingList is called.
     */
    public CCSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 項目のリスト情報の書き替え
     *
     * @param settingList 項目のリスト情報
     */
    public void changeItemList(List<CCSettingItem> settingList) {
        // Precondition: initializeSettingList has already run, because the adapter is used here
        // without a null check.
        CCSettingListAdapter adapter = ((CCSettingListAdapter)getAdapter());
        adapter.clear();
        adapter.addAll(settingList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebinds the visible rows without replacing the items, so each row asks the handler again for
     * its detail text and switch state. Before initialization there is no adapter and nothing
     * happens.
     */
    public void updateSettingList() {
        CCSettingListAdapter adapter = ((CCSettingListAdapter) getAdapter());
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    private void setClickItem() {
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
                CCSettingItem item = (CCSettingItem)parent.getItemAtPosition(position);
                // Every row is forwarded, including SECTION rows, so the handler must tell rows
                // apart by type or id.
                mSettingViewHandler.handleItemClick(item);
            }
        });
    }

    /**
     * 項目リストの初期化
     *
     * @param handler ハンドラ
     */
    public void initializeSettingList(CCSettingViewHandler handler) {
        // The handler is stored before the adapter is created because the adapter calls it while
        // binding rows.
        mSettingViewHandler = handler;
        mSettingList = mSettingViewHandler.onCreateSettingItems();
        final CCSettingListAdapter adapter = new CCSettingListAdapter(getContext(), mSettingList);
        this.setAdapter(adapter);
        setClickItem();
    }

    /**
     * 設定画面ハンドラインターフェース
     *
     *
     */
    public interface CCSettingViewHandler {

        /**
         * 項目のリスト情報の作成
         *
         * @retval 項目のリスト情報
         */
        List<CCSettingItem> onCreateSettingItems();

        /**
         * 詳細項目の文字列の更新
         *
         * @param item 対象となる設定項目
         */
        void onUpdateDetailText(CCSettingItem item);

        /**
         * 切替項目の状態の取得
         *
         * @param item 対象となる設定項目
         * @retval 切替項目の状態
         */
        SW_STATE onUpdateSwitchState(CCSettingItem item);

        /**
         * 項目リストのスイッチが選択された場合
         *
         * @param item 対象となる設定項目
         * @param isChecked true:ON false:OFF
         */
        void onSwCheckedChanged(CCSettingItem item, boolean isChecked);

        /**
         * 項目リストのアイテムがクリックされた場合
         *
         * @param item 対象となる設定項目
         */
        void handleItemClick(CCSettingItem item);
    }


    /**
     * 設定画面項目リストアダプタクラス
     *
     */
    public class CCSettingListAdapter extends ArrayAdapter<CCSettingItem> {

        private LayoutInflater mInflater;

        public CCSettingListAdapter(Context context, List<CCSettingItem> objects) {
            // Resource 0 is passed because getView inflates its own two layouts and never uses
            // ArrayAdapter's default row view.
            super(context, 0, objects);
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public CCSettingListAdapter(Context context,int resource, int textViewResourceId, List<CCSettingItem> objects) {
            super(context, resource, textViewResourceId, objects);
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * 
         * セクション項目の内容の設定
         *
         * @param view View
         * @param item 項目のリスト情報
         * @return View
         */
        private View updateListSection(View view, CCSettingItem item) {
            // Section rows show only the item's text; its detail text, switch and state are
            // ignored.
            TextView labelView1 = (TextView)view.findViewById(R.id.setting_list_section_text);
            labelView1.setText(item.getSettingText());
            return view;
        }

        /**
         * リスト項目の内容の設定
         *
         * @param view View
         * @param item 項目のリスト情報
         * @return View
         */
        private View updateListItem(View view, final CCSettingItem tempItem) {
            // 表示名称の変更
            final TextView titleTextView = (TextView)view.findViewById(R.id.setting_list_item_text);
            titleTextView.setText(tempItem.getSettingText());

            // 詳細項目の文字列の更新
            TextView detailTextView = (TextView)view.findViewById(R.id.setting_list_item_detail_text);
            if (null != mSettingViewHandler) {
                // The handler may rewrite the item's detail text here, so this call must come
                // before the text is read on the next line.
                mSettingViewHandler.onUpdateDetailText(tempItem);
            }
            detailTextView.setText(tempItem.getSettingDetailText());

            // 切替情報の更新
            final Switch sw;
            sw = (Switch) view.findViewById(R.id.setting_list_item_sw);

            if (null != mSettingViewHandler) {
                // The state is asked for again on every bind, so the switch follows the handler's
                // current value rather than anything kept in the row.
                final SW_STATE sw_state = mSettingViewHandler.onUpdateSwitchState(tempItem);
                // SW_INVISIBLE hides the switch. The other branch makes it visible again, which a
                // recycled row that was hidden before needs.
                if (SW_STATE.SW_INVISIBLE == sw_state) {
                    // switchを非表示
                    sw.setVisibility(View.GONE);
                } else {
                    // ON/OFFイベント設定
                    final CCSettingListAdapter adapter = this;

                    // The old listener is removed first because a recycled row still holds the
                    // listener bound to its previous item. Without this, setChecked would report
                    // the change to the handler for the wrong item.
                    sw.setOnCheckedChangeListener(null);
                    sw.setChecked(SW_STATE.SW_ON == sw_state);
                    sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        // Switchの状態が変化すると呼ばれるメソッド
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // 選択状態を更新
                            if (null != mSettingViewHandler) {
                                // The toggle is reported for the item captured when this row was
                                // bound. The whole list is then redrawn so other rows can show
                                // effects of the new setting.
                                mSettingViewHandler.onSwCheckedChanged(tempItem, isChecked);
                            }
                            // リスト表示更新
                            adapter.notifyDataSetChanged();
                        }
                    });

                    // setChecked causes no callback here, because the checked value was already
                    // set to this same state above and the switch only reports actual changes.
                    if (SW_STATE.SW_OFF == sw_state) {
                        // swichをOFFに設定
                        sw.setVisibility(View.VISIBLE);
                        sw.setChecked(false);
                    } else {
                        // swichをONに設定
                        sw.setVisibility(View.VISIBLE);
                        sw.setChecked(true);
                    }
                }
            }

            // 項目の有効／無効設定
            if (CCSettingItem.STATE.DISABLE == tempItem.getState()) {
                // The enabled state is written in both branches because rows are recycled. A
                // disabled row also disables its switch, even when the switch is hidden.
                view.setEnabled(false);
                sw.setEnabled(false);
            } else {
                view.setEnabled(true);
                sw.setEnabled(true);
            }

            return view;
        }

        /**
         * View更新処理
         *
         * @param view  View
         * @param item 項目のリスト情報
         */
        private void updateView(View view, final CCSettingItem item) {

            // Any type other than SECTION is bound as a normal item.
            if (item.getType() == CCSettingItem.TYPE.SECTION) {
                updateListSection(view,item);
            } else {
                updateListItem(view,item);
            }
        }

        /**
         * View作成処理
         * ①設定リスト項目のリソースからViewを生成
         * ②更新処理
         *
         * @param item 項目のリスト情報
         * @param parent View
         */
        private View createView(CCSettingItem item, ViewGroup parent) {
            View view = null;

            LayoutInflater inflator = LayoutInflater.from(getContext());

            if (item.getType() == CCSettingItem.TYPE.SECTION) {
                view = inflator.inflate(R.layout.setting_list_section, parent, false);
                // The layout resource id is stored as the tag so getView can tell whether a
                // recycled view has the layout the new item needs.
                view.setTag(Integer.valueOf(R.layout.setting_list_section));

            } else {
                view = inflator.inflate(R.layout.setting_list_item, parent, false);
                view.setTag(Integer.valueOf(R.layout.setting_list_item));
            }

            // 更新処理
            updateView(view, item);

            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = null;
            CCSettingItem item = getItem(position);

            // ITEM TYPE取得
            CCSettingItem.TYPE type = item.getType();

            // The adapter declares no separate view types, so the ListView may offer a convertView
            // of either layout; the tag check below handles this.
            if (null == convertView) {
                // ①取得できない場合は新規にViewを生成
                view = createView(item, parent);
            } else {
                // ②取得できた場合
                // 再利用可能かViewの判断を実施
                view = convertView;
                // Views this adapter returns are created by createView, so the tag holds the
                // Integer layout id.
                int id = (Integer)view.getTag();

                // A view is reused only when its tag matches the item type. For example, a SECTION
                // item offered an item-layout view fails the first test and gets a new view, while
                // an ITEM offered an item-layout view passes both tests and is simply rebound.
                if (((id == R.layout.setting_list_section) || (type != CCSettingItem.TYPE.SECTION))
                    && ((id == R.layout.setting_list_item) || (type != CCSettingItem.TYPE.ITEM))) {
                    // 再利用可能
                    // View更新処理
                    updateView(view, item);
                } else {
                    // 再利用不可能
                    // Viewを新規に生成
                    view = createView(item, parent);
                }
            }
            return view;
        }
    }
}
