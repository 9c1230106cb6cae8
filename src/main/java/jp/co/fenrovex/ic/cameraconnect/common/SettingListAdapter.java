/*
 * Renders ListItem rows for a SettingListView in one of four layouts chosen by itemIndex: 1 is a
 * section, 10 is the app version, 11 is the bottom row, and anything else is a standard item.
 * newView inflates the layout and tags the view with its layout id. getView compares that tag to
 * decide whether a recycled view can be rebound. bindView fills text, images, the switch and the
 * enabled state. Before reading each item field, it asks the callback held by the list view to
 * load that field.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

import jp.co.fenrovex.ic.cameraconnect.R;

/**
 * class
 * 設定リスト用adapter
 */
public final class SettingListAdapter extends ArrayAdapter<ListItem> {
    public final SettingListView listView;

    /**
     * constructor
     *
     * @param listView listView
     * @param context  context
     * @param itemList item list
     */
    public SettingListAdapter(SettingListView listView, Context context, List<ListItem> itemList) {
        // Resource 0 is passed because getView is overridden and never uses ArrayAdapter's own
        // inflation.
        super(context, 0, itemList);
        this.listView = listView;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * @param listItem listItem
     */
    public final View newView(ListItem listItem, ViewGroup parent) {
        View view;

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // The layout id stored as the tag is the only thing getView checks when recycling, so each
        // branch must tag the view with the layout it inflated.
        if (listItem.itemIndex == 1) {
            // セクション
            view = layoutInflater.inflate(R.layout.setting_list_section, parent, false);
            view.setTag(R.layout.setting_list_section);
        } else if (listItem.itemIndex == 10) {
            // アプリバージョン
            view = layoutInflater.inflate(R.layout.setting_list_app_version_item, parent, false);
            view.setTag(R.layout.setting_list_app_version_item);
        } else if (listItem.itemIndex == 11) {
            // 最下部
            view = layoutInflater.inflate(R.layout.setting_list_bottom_item, parent, false);
            view.setTag(R.layout.setting_list_bottom_item);
        } else {
            view = layoutInflater.inflate(R.layout.setting_list_item, parent, false);
            view.setTag(R.layout.setting_list_item);
        }
        bindView(view, listItem);
        return view;
    }


    /**
     * @param view     view
     * @param listItem listItem
     */
    public final void bindView(View view, ListItem listItem) {
        // Each row type returns early, so section, version and bottom rows never reach the switch
        // or enabled-state code below.
        int itemIndex = listItem.itemIndex;
        String title = listItem.label;

        // セクションのテキストと区切り
        if (itemIndex == 1) {
            // セクションテキスト
            TextView sectionText = (TextView) view.findViewById(R.id.setting_list_section_text);
            sectionText.setText(title);

            // セクション区切り
            ImageView viewImage = (ImageView) view.findViewById(R.id.setting_list_section_image);
            // For sections, badgeCount holds a drawable id, and 0 hides the image.
            int resId = listItem.badgeCount;
            if (resId != 0) {
                viewImage.setImageResource(resId);
                viewImage.setVisibility(View.VISIBLE);
            } else {
                viewImage.setVisibility(View.GONE);
            }
            return;
        }

        // アプリバージョンのアイテム
        if (itemIndex == 10) {
            /** アイコン */
            ImageView viewImage = (ImageView) view.findViewById(R.id.setting_list_item_image);
            // loadImage runs before badgeCount is read, so anything it writes onto the item is
            // what gets shown.
            if (listView.callback != null) {
                ((SettingListCallback) listView.callback).loadImage(listItem);
            }
            viewImage.setImageResource(listItem.badgeCount);


            /** テキスト */
            TextView viewText = (TextView) view.findViewById(R.id.setting_list_item_text);
            viewText.setText(title);

            /** 詳細テキスト */
            TextView detailText = (TextView) view.findViewById(R.id.setting_list_item_detail_text);
            // loadDetail runs before subtitle is read, for the same reason.
            if (listView.callback != null) {
                ((SettingListCallback) listView.callback).loadDetail(listItem);
            }
            detailText.setText(listItem.subtitle);
            return;
        } else if (itemIndex == 11) {
            TextView viewText = (TextView) view.findViewById(R.id.setting_list_item_text);
            viewText.setText(title);
            return;
        }

        // テキスト
        TextView viewText = (TextView) view.findViewById(R.id.setting_list_item_text);
        viewText.setText(title);
        // titleResId 24 gives a bold title. Every other value resets to the default typeface,
        // which a recycled view needs if it was bold before.
        if (listItem.titleResId == 24) {
            viewText.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            viewText.setTypeface(Typeface.DEFAULT);
        }

        // 詳細テキスト
        TextView detailText = (TextView) view.findViewById(R.id.setting_list_item_detail_text);
        if (listView.callback != null) {
            ((SettingListCallback) listView.callback).loadDetail(listItem);
        }

        // 詳細アイテムのテキスト
        detailText.setText(listItem.subtitle);
        // The detail is made visible first because a recycled row may still be GONE from indexes
        // 2, 4 or 7. Those indexes hide it again below.
        detailText.setVisibility(View.VISIBLE);

        // 詳細アイテムごとの初期設定
        if (itemIndex == 2) {
            // setWidth takes pixels. For example, itemIndex 3 gives a 180 px title and an 80 px
            // detail. Indexes outside 2–9 keep whatever widths the view already has.
            viewText.setWidth(240);
            detailText.setVisibility(View.GONE);
        } else if (itemIndex == 3) {
            viewText.setWidth(180);
            detailText.setWidth(80);
        } else if (itemIndex == 4) {
            viewText.setWidth(240);
            detailText.setVisibility(View.GONE);
        } else if (itemIndex == 5) {
            viewText.setWidth(180);
            detailText.setWidth(60);
        } else if (itemIndex == 6) {
            viewText.setWidth(96);
            detailText.setWidth(140);
        } else if (itemIndex == 7) {
            viewText.setWidth(230);
            detailText.setVisibility(View.GONE);
        } else if (itemIndex == 8) {
            viewText.setWidth(130);
            detailText.setWidth(100);
        } else if (itemIndex == 9) {
            viewText.setWidth(130);
            detailText.setWidth(130);
        }

        /** 次へのイメージ */
        ImageView nextImageView = (ImageView) view.findViewById(R.id.setting_list_item_next_image);
        if (listView.callback != null) {
            ((SettingListCallback) listView.callback).loadNextImage(listItem);
        }
        // flags holds the drawable id for the next-arrow image, and 0 hides it.
        if (listItem.flags != 0) {
            nextImageView.setVisibility(View.VISIBLE);
            nextImageView.setImageResource(listItem.flags);
        } else {
            nextImageView.setVisibility(View.GONE);
        }

        /** SW */
        Switch viewSw = (Switch) view.findViewById(R.id.setting_list_item_sw);
        if (listView.callback != null) {
            // The listener is replaced on every bind so it refers to the current listItem, not to
            // the item a recycled view showed before. Without a callback, the switch is left as it
            // was.
            int switchState = ((SettingListCallback) listView.callback).getSwitchState(listItem);
            // 1: 非表示, 2: OFF, それ以外: ON
            if (switchState == 1) {
                viewSw.setVisibility(View.GONE);
            } else {
                viewSw.setOnCheckedChangeListener(new CheckChangeListener(this, listItem, this));
                if (switchState == 2) {
                    viewSw.setVisibility(View.VISIBLE);
                    viewSw.setChecked(false);
                } else {
                    viewSw.setVisibility(View.VISIBLE);
                    viewSw.setChecked(true);
                }
            }
        }

        /** 状態の更新 */
        if (listView.callback != null) {
            ((SettingListCallback) listView.callback).updateState(listItem);
        }

        /** levelによってEnable/Disable変化させるView */
        if (listItem.level == 3) {
            // 無効化
            view.setEnabled(false);
            // Level 3 disables both the row and its switch. Any other level re-enables both, so a
            // recycled row never keeps an earlier disabled state.
            viewSw.setEnabled(false);
        } else {
            // 有効化
            view.setEnabled(true);
            viewSw.setEnabled(true);
        }
    }

    /**
     * Reuses convertView only when its tag matches the layout this item's itemIndex needs;
     * otherwise it builds a new view.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View returnView;
        ListItem listItem = getItem(position);
        int index = listItem.itemIndex;

        // リサイクルを使用しない場合
        if (convertView == null) {
            returnView = newView(listItem, parent);
            return returnView;
        }

        // リサイクルを使用 表示タイプが異なる場合は型を新規で作成する
        int tag = (int) convertView.getTag();
        // For example, a recycled section view with an item of index 5 fails the standard-layout
        // test and is rebuilt. An index outside 1–11, such as 0, matches no test, so any
        // convertView is reused.
        if (((tag != R.layout.setting_list_section) && (index == 1))
                || ((tag != R.layout.setting_list_item)
                && ((index == 2)
                || (index == 3)
                || (index == 4)
                || (index == 5)
                || (index == 6)
                || (index == 7)
                || (index == 8)
                || (index == 9)))
                || ((tag != R.layout.setting_list_app_version_item) && (index == 10))
                || ((tag != R.layout.setting_list_bottom_item) && (index == 11))) {
            returnView = newView(listItem, parent);
            return returnView;
        }

        // 再利用可能なViewを利用
        returnView = convertView;

        // レイアウトの再利用
        bindView(returnView, listItem);
        return returnView;
    }
}
