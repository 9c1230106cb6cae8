/*
 * A LinearLayout panel that shows the messages stored in CCMessageManager as rows in a ListView,
 * with a title, a close button and a delete-all button. Each time the view is attached to a
 * window, onAttachedToWindow calls initialize, which builds a new CCMessageItemAdapter, fills it
 * from CCMessageManager.loadMessageItemList and wires up the title and buttons. Each time it is
 * detached, finalize drops the Activity reference. The host should call setMessageItemViewCallback
 * before the user taps close, because the close press is delivered at most once per attach and is
 * not replayed. The inner adapter wraps each CCMessageItem in a CCMessageItemListCell and inflates
 * or reuses a row view whose ViewHolder is kept in the view tag.
 */
package jp.co.fenrovex.ic.cameraconnect.message;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CCLog;
import jp.co.fenrovex.ic.cameraconnect.download.CCDownloadItem;
import jp.co.fenrovex.ic.cameraconnect.download.CCDownloadManager;

//
// メッセージ通知管理のリスト部分の View
//
public class CCMessageItemView extends LinearLayout {
    /**
     * Once the close button has been handled this stays true, so further taps are ignored until
     * initializeCloseBtn resets it on the next attach.
     */
    private boolean mIsBtnClicked;

    // 利用する View
    private TextView			mTitleView;
    private ImageButton			mCloseBtn;

    // アイテム表示関係
    private int	                        mDownloadingPos = 0;
    private ListView mMessageListView;
    private CCMessageItemAdapter        mMessageItemAdapter;

    // 親 Activity
    private Activity					mActivity;

    // メッセージ管理
    private CCMessageManager			mCCMessageManager 	= CCMessageManager.getInstance();


    // コールバック
    private MessageItemViewCallback    	mMessageItemViewCallback;

    /**
     * The close button reports its press through onClose, at most once per attach.
     */
    public interface MessageItemViewCallback {
        void onClose();
        void onAdditional();
    }

    public CCMessageItemView(Context context) {
        this(context, null);
    }

    public CCMessageItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflating with this view as root puts the layout's children directly inside this
     * LinearLayout. Only the list view is looked up here; the title and buttons are looked up in
     * InitializeMessageUI on each attach.
     */
    public CCMessageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.MSG, "CCMessageView # CCMessageView (Constructor)");
        LayoutInflater.from(context).inflate(R.layout.message_ltem_view, this);

        // コンストラクタで View の取得をする
        mMessageListView	= (ListView) findViewById(R.id.message_list_view);

    }

    // 親 Activity をセット
    public void setActivity(Activity parentActivity) {
        this.mActivity = parentActivity;
    }

    // Adapter を作ってリストの文字・コールバックをセット
    private void initialize() {
        CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.MSG, "CCMessageView # initialize");

        // A new adapter is built on every attach. Because getView is overridden below,
        // ArrayAdapter never inflates the id passed here.
        mMessageItemAdapter = new CCMessageItemAdapter(getContext(), R.id.message_list_view);

        // If the layout has no list view, the touch blocker, list filling and button wiring are
        // all skipped; only the adapter exists.
        if (mMessageListView == null) {
            return;
        }

        // 背面へタッチを通さない
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The adapter is attached before it is filled. ArrayAdapter's clear and addAll then notify
        // the list directly.
        mMessageListView.setAdapter(mMessageItemAdapter);
        mMessageItemAdapter.updateStateList();

        // UI の要素を初期化
        InitializeMessageUI();
    }

    // 保持している状態の解放
    @Override
    public void finalize() {
        // Called from onDetachedFromWindow, so each detach clears this state and releases the
        // parent Activity.
        mDownloadingPos = 0;
        mActivity = null;
    }

    // モード変更
    public enum Mode {
        OPERATION_WAIT,
        DOWNLOADING
    }
    /**
     * Exactly one of the two state views is visible afterwards. Any mode other than
     * OPERATION_WAIT, including null, takes the else branch and shows the download view.
     */
    public void setViewMode(Mode mode) {
        if (mode == Mode.OPERATION_WAIT) {
            findViewById(R.id.download_state_download_view).setVisibility(View.GONE);
            findViewById(R.id.download_state_wait_view).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.download_state_download_view).setVisibility(View.VISIBLE);
            findViewById(R.id.download_state_wait_view).setVisibility(View.GONE);
        }
    }

    // 現在のダウンロード更新
    private void updateCurrentDownloadState() {
        if (CCDownloadManager.getInstance().currentSaveImage() == null) {
            return;
        }
    }

    // タイトル文字をセット・ボタンのコールバックをセット(閉じる、全削除)
    private void InitializeMessageUI() {

        // The title text is fixed here rather than taken from a resource.
        mTitleView = (TextView) findViewById(R.id.message_list_view_title);
        mTitleView.setText("未)エラー情報");

        // 閉じるボタン設定
        initializeCloseBtn();

        Button downloadButton = (Button) findViewById(R.id.message_all_delete_btn);

        // The delete-all listener only writes a log line; it does not change CCMessageManager or
        // the list.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.MSG, "CCMessageView - messageAllDeleteBtn # onClicked");
            }
        });
    }

    // 閉じるボタン
    private void initializeCloseBtn() {
        mCloseBtn = (ImageButton) findViewById(R.id.message_item_view_close_btn);
        // Each call replaces the previous listener, so re-attaching does not stack handlers.
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.MSG, "CCMessageView - closeBtn # onClicked");
                if (mIsBtnClicked) {
                    return;
                }
                // The flag is set even when no callback is registered. For example, if a tap comes
                // before setMessageItemViewCallback, a later tap still does nothing until the view
                // is re-attached.
                if (mMessageItemViewCallback != null) {
                    mMessageItemViewCallback.onClose();
                }
                mIsBtnClicked = true;
            }
        });
        // Re-arms the button for this attach.
        mIsBtnClicked = false;
    }

    // DLアイテム更新
    private void updateDownloadItem(CCDownloadItem transferItem) {
        // 撮影日時を更新
        updateShootDateTime(transferItem);

        // 現在のダウンロード状態を更新
        updateCurrentDownloadState();

        // リストを現在の保存状態にアップデート
        mMessageItemAdapter.updateStateList();
        // updateStateList rebuilds the rows through clear and addAll; the explicit notify then
        // redraws the list with the new state.
        mMessageItemAdapter.notifyDataSetChanged();
    }

    // 撮影日時を設定
    private void updateShootDateTime(CCDownloadItem transferItem) {

        // Only DOWNLOADED, DOWNLOADING and TRANSCODING items take their date from the camera
        // item's shooting time. WAITING, CANCELED, ERROR and any other state keep the date they
        // already had.
        switch (transferItem.getDownloadItemState()) {
            case DOWNLOADED:
            case DOWNLOADING:
            case TRANSCODING:
                // Item の日時を撮影日時で更新
                transferItem.setImgDate(transferItem.getEOSItem().getShootingTime());
                break;
        }
    }

    public void setMessageItemViewCallback(MessageItemViewCallback callback) {
        this.mMessageItemViewCallback = callback;
    }

    private void updateMessageListView() {
        mMessageItemAdapter.notifyDataSetChanged();

        // After the refresh, the list scrolls back to the first row.
        mMessageListView.smoothScrollToPosition(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.MSG, "CCMessageView # onAttachedToWindow");
        // Because this runs on every attach, the adapter, touch blocker, button listeners and
        // close flag are all rebuilt when the view is added again.
        initialize();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.MSG, "CCMessageView # onDetachedFromWindow");
        finalize();
    }

    // List Item の種別
    enum StateCellType {
        CELL_TYPE_DATE,
        CELL_TYPE_DOWNLOAD_ITEM
    }

    // リストの Cell
    public class CCMessageItemListCell {
        CCMessageItem		mMessageItem;
        Date				mDate;
        /**
         * This default is always overwritten by whichever constructor runs.
         */
        StateCellType		mCellType =StateCellType.CELL_TYPE_DOWNLOAD_ITEM;

        CCMessageItemListCell(Date date) {
            setDate(date);
            mCellType = StateCellType.CELL_TYPE_DATE;
        }
        CCMessageItemListCell(CCMessageItem messageItem) {
            setMessageItem(messageItem);
            mCellType = StateCellType.CELL_TYPE_DOWNLOAD_ITEM;
        }

        public Date getDate() {
            return mDate;
        }
        public void setDate(Date mDate) {
            this.mDate = mDate;
        }
        public CCMessageItem getMessageItem() {
            return mMessageItem;
        }
        public void setMessageItem(CCMessageItem mMessageItem) {
            this.mMessageItem = mMessageItem;
        }
    }

    public class CCMessageItemAdapter extends ArrayAdapter<CCMessageItemListCell> {

        // ViewHolder
        private class HeaderViewHolder {
            TextView mHeaderView;
        }
        private class DLItemViewHolder {
            CCMessageItem mMessageItem;

            TextView mDLImgNameText;
            TextView mDLCreateDateText;
            TextView mDLErrorDetailText;
            ProgressBar mDLStateProgress;
            ImageView mDLStateImageView;
            ImageView mThumbImageView;
        }

        public CCMessageItemAdapter(Context parentContext, int viewResourceId) {
            super(parentContext, viewResourceId);
        }

        /**
         * Empties the adapter, then adds one item cell per stored message, in manager order, with
         * no date header cells. For example, three stored messages give three rows. An empty store
         * leaves the list empty after the clear.
         */
        private void updateStateList() {
            clear();

            ArrayList<CCMessageItemListCell> messageList = new ArrayList<CCMessageItemListCell>();
            ArrayList<CCMessageItem> allMessageItems = CCMessageManager.getInstance().loadMessageItemList();

            for (int i = 0; i < allMessageItems.size(); i++) {
                CCMessageItemListCell tmpCell = new CCMessageItemListCell( allMessageItems.get(i) );
                messageList.add(tmpCell);
            }

            if (messageList.size() > 0) {
                addAll(messageList);
            }
        }

        // ViewHolder にリストデータを詰める
        private DLItemViewHolder createMessageItemViewHolderData(View dlView, ViewGroup V, CCMessageItemListCell listCell) {
            // Looks up the row's child views once and stores the holder as the view tag so getView
            // can reuse it. mDLErrorDetailText is not looked up, so it stays null here.
            DLItemViewHolder holderData = new DLItemViewHolder();
            holderData.mDLImgNameText = (TextView) dlView.findViewById(R.id.download_cel_img_name_text);
            holderData.mDLCreateDateText = (TextView) dlView.findViewById(R.id.download_cel_create_date_text);
            holderData.mDLStateProgress = (ProgressBar) dlView.findViewById(R.id.download_state_progress_view);
            holderData.mDLStateImageView = (ImageView) dlView.findViewById(R.id.download_state_img_view);
            // ダウンロード時の画像表示用
            holderData.mThumbImageView = (ImageView) dlView.findViewById(R.id.download_item_image_view);
            holderData.mMessageItem = listCell.getMessageItem();
            dlView.setTag(holderData);
            return holderData;
        }
        private HeaderViewHolder createHeaderViewHolder(View sectionView, ViewGroup V, CCMessageItemListCell listCell) {
            // Header rows use the same tag-based holder pattern, keyed by the holder's class.
            HeaderViewHolder holderData = new HeaderViewHolder();
            holderData.mHeaderView = (TextView) sectionView.findViewById(R.id.download_header_date_text);
            sectionView.setTag(holderData);
            return holderData;
        }

        // ダウンロード状態に応じて状態アイコンとプログレスの表示を切り替える
        private void setDLStateImage(DLItemViewHolder dlViewHolder, CCDownloadItem dlItem) {
            // DOWNLOADING and TRANSCODING show the spinner and hide the icon. WAITING hides both.
            // DOWNLOADED, CANCELED and ERROR show the matching drawable. Any state not listed
            // leaves both views as they were.
            switch( dlItem.getDownloadItemState() ){
                case DOWNLOADED:
                    dlViewHolder.mDLStateImageView.setImageResource(R.drawable.download_image_downloaded);
                    dlViewHolder.mDLStateProgress.setVisibility(View.INVISIBLE);
                    dlViewHolder.mDLStateImageView.setVisibility(View.VISIBLE);
                    break;
                case TRANSCODING:
                case DOWNLOADING:
                    dlViewHolder.mDLStateProgress.setVisibility(View.VISIBLE);
                    dlViewHolder.mDLStateImageView.setVisibility(View.INVISIBLE);
                    break;
                case WAITING:
                    dlViewHolder.mDLStateProgress.setVisibility(View.INVISIBLE);
                    dlViewHolder.mDLStateImageView.setVisibility(View.INVISIBLE);
                    break;
                case CANCELED:
                    dlViewHolder.mDLStateImageView.setImageResource(R.drawable.download_image_cancel);
                    dlViewHolder.mDLStateProgress.setVisibility(View.INVISIBLE);
                    dlViewHolder.mDLStateImageView.setVisibility(View.VISIBLE);
                    break;
                case ERROR:
                    dlViewHolder.mDLStateImageView.setImageResource(R.drawable.download_image_fail);
                    dlViewHolder.mDLStateProgress.setVisibility(View.INVISIBLE);
                    dlViewHolder.mDLStateImageView.setVisibility(View.VISIBLE);
                    break;
            }
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every position is treated as a message row, whatever the cell's type.
            CCMessageItemListCell listCell = getItem( position );

            CCMessageItem messageItem = listCell.getMessageItem();

            DLItemViewHolder dlItemViewHolder = null;

            if (convertView == null) {
                LayoutInflater inflater =
                        (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                convertView = inflater.inflate(R.layout.message_ltem_view_cell, parent, false);
                dlItemViewHolder = createMessageItemViewHolderData(convertView, parent, listCell);
            } else if( convertView.getTag().getClass() != DLItemViewHolder.class ){
                LayoutInflater inflater =
                        (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                convertView = inflater.inflate(R.layout.message_ltem_view_cell, parent, false);
                dlItemViewHolder = createMessageItemViewHolderData(convertView, parent, listCell);
            }
            // 再利用する
            else{
                dlItemViewHolder = (DLItemViewHolder) convertView.getTag();
                // A reused holder still points at the previous row's message, so it is rebound to
                // this position's item.
                dlItemViewHolder.mMessageItem = messageItem;
            }

            // 表示状態を設定
            dlItemViewHolder.mDLImgNameText.setVisibility(View.VISIBLE);
            dlItemViewHolder.mDLCreateDateText.setVisibility( View.VISIBLE );
            // The error-detail field is null unless something sets it, so it is guarded before
            // use.
            if (dlItemViewHolder.mDLErrorDetailText != null) {
                dlItemViewHolder.mDLErrorDetailText.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }
}
