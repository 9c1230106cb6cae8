/*
 * Displays one section header of an image gallery: a title with item count, an open/close
 * indicator and a select-all button, each read from the shared GalleryManager singleton by section
 * number. Taps on the header, its open image or its select-all button go through dispatchClick to
 * a weakly held HeaderActionCallback, and so do long presses. When no callback is set, or it has
 * been collected, those events are dropped. Callers set the section number and the callback, then
 * call refresh to copy the current section state into the views.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import app.image.GalleryManager;
import app.image.SectionInfo;
import app.image.ViewMode;

import jp.co.fenrovex.ic.cameraconnect.R;

public class CCImageHeaderView extends FrameLayout {
    public TextView titleView; // タイトル表示テキスト
    public ImageView openImg; // 開閉ボタン
    public ImageView selectAllBtn; // 選択ボタン
    /**
     * -1 means no section is assigned, and refresh then leaves the views untouched.
     */
    public int sectionNo = -1; // 対応するセクション番号
    public WeakReference<HeaderActionCallback> callbackRef; // コールバック参照

    public enum HeaderAction {
        ACTION_OPEN, // 開閉タップ
        ACTION_SELECT_ALL; // 全選択タップ
    }

    /**
     * セクションヘッダイベントコールバックインターフェース
     */
    public interface HeaderActionCallback {
        /**
         * ヘッダ操作イベント通知
         * @param sectionNo セクション番号
         * @param action 操作名
         * @param view 操作されたビュー
         */
        void onHeaderAction(HeaderAction action, int sectionNo, View view);

        /**
         * セクションヘッダ長押しイベント通知
         * @param sectionNo セクション番号
         * @return 長押しを処理した場合はtrue
         */
        boolean onSectionLongClick(int sectionNo);
    }

    public CCImageHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout's children directly, so the
        // findViewById calls below can resolve them.
        inflater.inflate(R.layout.image_header_view, this);

        // ビュー取り出し
        titleView = findViewById(R.id.image_section_text);
        openImg = findViewById(R.id.image_section_open_img);
        selectAllBtn = findViewById(R.id.image_section_select_btn);

        // イベント対応づけ
        setClickable(true);
        // The header itself, openImg and selectAllBtn all share dispatchClick, which tells them
        // apart by the clicked view.
        setOnClickListener(view -> dispatchClick(CCImageHeaderView.this, view));
        setOnLongClickListener(view -> {
            if (callbackRef != null) {
                HeaderActionCallback callback = callbackRef.get();
                if (callback != null) {
                    return callback.onSectionLongClick(sectionNo);
                }
            }
            // With no live callback, false leaves the long press unconsumed.
            return false;
        });
        openImg.setClickable(true);
        openImg.setOnClickListener(view -> dispatchClick(CCImageHeaderView.this, view));
        selectAllBtn.setClickable(true);
        selectAllBtn.setOnClickListener(view -> dispatchClick(CCImageHeaderView.this, view));
    }

    /**
     * クリック時コールバック処理取り出し
     * @param container 対象情報保持ウィジェット
     * @param view クリックされたビュー
     */
    public static void dispatchClick(CCImageHeaderView container, View view) {
        if (container.callbackRef != null) {
            HeaderActionCallback callback = container.callbackRef.get();
            if (callback != null) {
                callback.onHeaderAction(
                        view.equals(container.selectAllBtn) ? HeaderAction.ACTION_SELECT_ALL : HeaderAction.ACTION_OPEN,
                        container.sectionNo, view
                );
            }
        }
    }

    // セクション情報更新
    public final void refresh() {
        // セクション番号未設定時は何もしない
        if (this.sectionNo == -1) {
            return;
        }
        // セクション情報からタイトルと件数を取り出す
        GalleryManager store = GalleryManager.sInstance;
        int pos = this.sectionNo;
        String title = null;
        int count = 0;
        if (store.sections != null) {
            // Reads are done while holding the list's monitor, so they line up with any other code
            // that locks the same list object.
            synchronized (store.sections) {
                try {
                    // A sectionNo past the list end throws IndexOutOfBoundsException, which is
                    // caught. Title then stays null and count stays 0, so the header shows no
                    // text.
                    SectionInfo section = (SectionInfo) store.sections.get(pos);
                    title = section.title;
                    count = section.items.size();
                }
                catch(IndexOutOfBoundsException ignored) {}
            }
        }
        // The count is appended only when both a title and items exist. For example, title "Trip"
        // with 3 items becomes "Trip (3)", while 0 items shows just "Trip".
        if (title != null && count > 0) {
            title = String.format("%s (%d)", title, count);
        }

        // 開閉情報取り出し
        store = GalleryManager.sInstance;
        pos = this.sectionNo;
        boolean opened = false;
        // In group view mode every section counts as open, whatever its own selected flag.
        if (store.viewMode == ViewMode.VIEW_MODE_GROUP) {
            opened = true;
        } else if (store.sections != null) {
            synchronized (store.sections) {
                try {
                    SectionInfo section = (SectionInfo) store.sections.get(pos);
                    // Outside group mode the section's selected flag is what marks it as open.
                    opened = section.selected;
                }
                catch(IndexOutOfBoundsException ignored) {}
            }
        }

        // 全選択ボタン表示可否チェック(選択モードが1以外の時のみ表示)
        boolean canSelectAll = opened && GalleryManager.sInstance.imageMode != 1;

        // 各部表示更新
        this.setText(title);
        this.setOpenImg(opened);
        // The select-all button is shown only for an open section while imageMode is not 1, and
        // is GONE otherwise.
        this.setSelectAllVisible(canSelectAll);
    }

    public int getSectionNo() { return this.sectionNo; }

    public CharSequence getText() {
        if (this.titleView != null) {
            return this.titleView.getText();
        }
        return null;
    }

    public void setHeaderActionCallbackRef(HeaderActionCallback callback) {
        if (callback != null) {
            // Only a weak reference is kept, so this view never keeps the callback alive. Once it
            // is collected, clicks are silently ignored.
            this.callbackRef = new WeakReference<>(callback);
        }
        else {
            this.callbackRef = null;
        }
    }

    /**
     * 開閉ボタン見た目更新
     * @param opened trueで選択状態にして見た目を変更
     */
    public void setOpenImg(boolean opened) {
        if (this.openImg != null) {
            // The open state is shown through the image's selected state, not by swapping its
            // drawable.
            this.openImg.setSelected(opened);
        }
    }

    public void setSectionNo(int sectionNo) {
        // This only stores the number; refresh must be called afterwards to update what is shown.
        this.sectionNo = sectionNo;
    }

    /**
     * 選択ボタン表示更新
     * @param visible 表示状態に応じてボタンの表示状態を切り替え
     */
    public void setSelectAllVisible(boolean visible) {
        if (this.selectAllBtn != null) {
            if (visible) {
                this.selectAllBtn.setVisibility(VISIBLE);
            }
            else {
                // GONE rather than INVISIBLE, so the hidden button takes no layout space.
                this.selectAllBtn.setVisibility(GONE);
            }
        }
    }

    public void setText(CharSequence text) {
        if (this.titleView != null) {
            this.titleView.setText(text);
        }
    }
}
