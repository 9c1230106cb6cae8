/*
 * Shows a list of named actions in one of three modes and reports the user's choice to a handler.
 * In NORMAL mode a row tap selects the item; in RADIO mode a radio tap makes the tapped item the
 * only checked one; in CHECK mode a checkbox tap toggles that item's own check flag. Each path
 * updates mSelectIndex or mSelectItem, which the adapter, the row listeners and the getters share,
 * and then calls the handler if one is set. The check flags live on the items themselves, so the
 * caller's list reflects every change.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CCLog;

public class CCImageActionSelectView extends LinearLayout {

    private ListView mListView;
    private List<CCImageActionItem> mItems;

    /**
     * Index of the selected item in mItems. It stays 0 when nothing is selected, so test
     * mSelectItem for null to tell the two cases apart.
     */
    private int mSelectIndex = 0;
    private CCImageActionItem mSelectItem = null;
    /** インタフェース */
    public interface CCImageActionSelectHandler {

        void onSelectItem(CCImageActionItem selectItem);
    }

    CCImageActionSelectHandler mImageActionSelectHandler;

    enum SelectType {
        NORMAL,
        CHECK,
        RADIO
    }

    /**
     * The listeners and the adapter read this field at click and draw time, so they see the value
     * assigned at the end of the constructor.
     */
    SelectType mSelectType = SelectType.NORMAL;

    /**
     * コンストラ
     */
    public CCImageActionSelectView(Context context, SelectType selectType,
                                   List<CCImageActionItem> items,
                                   CCImageActionSelectHandler handler) {
        super(context);

        //レイアウトの生成
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.image_action_select_view, this);
        mListView = (ListView) findViewById(R.id.image_action_list);

        //メニュー初期化
        mItems = items;
        // The first item already flagged as checked becomes the initial selection. With none
        // flagged, or an empty list, mSelectItem stays null.
        for (int i = 0; i < mItems.size(); i++) {
            CCImageActionItem item = mItems.get(i);
            if (item.isCheck()) {
                mSelectItem = item;
                mSelectIndex = i;
                break;
            }
        }

        //ハンドラセット
        mImageActionSelectHandler = handler;

        //adapter設定
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.IMG, "onSelectItemClick");

                //クリックアクションはSelectTypeがNORMALの場合だけ
                if (mSelectType == SelectType.NORMAL) {
                    // In CHECK and RADIO modes, row taps do nothing here; those modes react only
                    // to their own buttons, which are wired in getView.
                    mSelectItem = mItems.get(index);
                    mSelectIndex = index;

                    //なければスルー
                    if (mImageActionSelectHandler != null) {
                        mImageActionSelectHandler.onSelectItem(mSelectItem);
                    }
                }
            }
        });

        mSelectType = selectType;

    }

    public int getSelectIndex() {
        return mSelectIndex;
    }

    public CCImageActionItem getSelectItem () {
        return mSelectItem;
    }

    /**
     * The adapter is notified here, and mSelectIndex and mSelectItem keep their previous
     * values.
     */
    public void setItems(List<CCImageActionItem> items) {
        mItems = items;
        mAdapter.notifyDataSetChanged();
    }

    public List<CCImageActionItem> getItems() {
        return mItems;
    }

    /** adapter
     *
     */
    private final BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int index) {
            // getView looks rows up directly from mItems by position, so this returns null and
            // getItemId returns 0.
            return null;
        }

        @Override
        public long getItemId(int index) {
            return 0;
        }

        @Override
        public View getView(int index, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            // Row views are recycled, so each binding below resets the check state and listeners
            // for the item the row now shows.
            if (view == null) {
                view = inflater.inflate(R.layout.image_action_select_item, viewGroup, false);
            }

            CCImageActionItem item = mItems.get(index);
            final String name = item.getName();

            TextView textView = (TextView)
                    view.findViewById(R.id.image_action_select_item_text);

            //ボタンがある場合の設定
            CheckBox checkButton = (CheckBox)
                    view.findViewById(R.id.image_action_select_item_check);

            //ボタンがある場合の設定
            final RadioButton radioButton = (RadioButton)
                    view.findViewById(R.id.image_action_select_item_radio);

            if (mSelectType == SelectType.RADIO) {
                radioButton.setChecked(item.isCheck());
                // Captured per binding so the listener acts on the item this row shows now, not
                // one it showed before recycling.
                final CCImageActionItem clickItem = item;
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears every item's flag and finds the tapped item's index by identity,
                        // which leaves exactly one item checked. Example: tapping the third of
                        // four rows leaves only index 2 checked and sets mSelectIndex to 2.
                        for (int i = 0; i < mItems.size(); i++) {
                            CCImageActionItem item = mItems.get(i);
                            item.setCheck(false);
                            if (item == clickItem) {
                                mSelectIndex = i;
                            }
                        }
                        clickItem.setCheck(true);
                        mSelectItem = clickItem;

                        // Redraws the visible rows so the other radio buttons show their cleared
                        // state.
                        mListView.invalidateViews();

                        if (mImageActionSelectHandler != null) {
                            mImageActionSelectHandler.onSelectItem(mSelectItem);
                        }
                    }
                });

            } else if (mSelectType == SelectType.CHECK) {
                checkButton.setChecked(item.isCheck());

                final CCImageActionItem clickItem = item;
                checkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CheckBox checkBox = (CheckBox) view;

                        // The checkbox has already toggled itself, so its new state is copied onto
                        // the item. mSelectItem becomes the tapped item whether it was just
                        // checked or unchecked.
                        clickItem.setCheck(checkBox.isChecked());

                        mSelectItem = clickItem;

                        mListView.invalidateViews();
                        if (mImageActionSelectHandler != null) {
                            mImageActionSelectHandler.onSelectItem(mSelectItem);
                        }
                    }
                });
            }

            // Only the control for the current mode is shown. In NORMAL mode neither button
            // appears, and this binding sets no button listener.
            if (mSelectType == SelectType.CHECK) {
                checkButton.setVisibility(VISIBLE);
                radioButton.setVisibility(GONE);
            } else if (mSelectType == SelectType.RADIO) {
                checkButton.setVisibility(GONE);
                radioButton.setVisibility(VISIBLE);
            } else {
                checkButton.setVisibility(GONE);
                radioButton.setVisibility(GONE);
            }
            textView.setText(name);

            return view;
        }
    };
}
