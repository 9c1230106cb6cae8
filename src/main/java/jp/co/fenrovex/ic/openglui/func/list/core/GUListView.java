/*
 * Wraps a GL-rendered list: a data delegate supplies sections, cells and their info, and this
 * class copies that structure into a GUListContext and forwards display commands to it. Control
 * enters through initialize, which stores the data, view and config delegates and starts the base
 * view. createGUContext and the reload methods run calc, which asks the data source for IDs and
 * fills reusable header and cell objects kept in maps keyed by ID. Structural changes hold the
 * render lock and then the async lock, while most display setters and queries hold only the async
 * lock and then request a redraw. Static call* methods reach the data source and the shared cell
 * map through the instance stored by the latest constructor.
 */
package jp.co.fenrovex.ic.openglui.func.list.core;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.fenrovex.ic.openglui.common.core.GUContext;
import jp.co.fenrovex.ic.openglui.common.core.GUImage;
import jp.co.fenrovex.ic.openglui.common.core.GUMasterView;
import jp.co.fenrovex.ic.openglui.common.core.GUNativeReceiver;
import jp.co.fenrovex.ic.openglui.common.support.GULogUtil;
import jp.co.fenrovex.ic.openglui.func.list.interfaces.GUDataDelegate;
import jp.co.fenrovex.ic.openglui.func.list.interfaces.GUListOperate;
import jp.co.fenrovex.ic.openglui.func.list.interfaces.GUViewDelegate;
import jp.co.fenrovex.ic.openglui.func.list.parts.GUDataCell;
import jp.co.fenrovex.ic.openglui.func.list.parts.GUDataSectionHeader;
import jp.co.fenrovex.ic.openglui.func.list.support.GUListConst;

/**
 * List 表示用の GUMasterView 継承クラスです。
 */
public class GUListView extends GUMasterView implements GUListOperate {

    /**
     * インスタンス
     */
    private static GUListView mInstance = null;

    /**
     * List のコンテキストです。
     */
    @Nullable
    private GUListContext mContext;

    /**
     * List を作成するためのデータソースです。
     */
    @Nullable
    private GUDataDelegate mDataSource;

    /**
     * 各セクションに対応する section header を保持します。
     * sectionId -> header
     */
    @NonNull
    private final Map<Integer, GUDataSectionHeader> mHeaderCache
            = new HashMap<>();

    /**
     * 各 section ID に対応するインデックス番号を保持します。
     * sectionId -> section index id
     */
    @NonNull
    private final Map<Integer, Integer> mHeaderIndexCache
            = new HashMap<>();

    /**
     * 各セルに対応するセル情報を保持します。
     * cellId -> cell info
     */
    @NonNull
    private final Map<Integer, GUDataCell> mCellCache
            = new HashMap<>();

    /**
     * 表示設定を保持します。
     */
    private GUListViewConfig mConfig = null;

    /**
     * ロック中の画像 ID
     */
    @NonNull
    private Set<Integer> lockedFileSet = new HashSet<>();

    /**
     * コンストラクターです。
     *
     * @param context コンテキスト
     */
    public GUListView(Context context) {
        // super の初期化
        super(context);
        // インスタンスを自身に設定します。
        mInstance = this;
    }

    /**
     * コンストラクターです。
     *
     * @param context コンテキスト
     * @param attrs XML属性
     */
    public GUListView(Context context, AttributeSet attrs) {
        // super の初期化
        super(context, attrs);
        // インスタンスを自身に設定します。
        mInstance = this;
    }

    /**
     * コンテキストを生成します。
     *
     * @return コンテキスト
     */
    @Override
    protected GUContext createGUContext() {
        // Each call builds a fresh GUListContext and stores it in mContext, the field every other
        // method null-checks before use.
        mContext = new GUListContext(getContext());
        // Builds sections and cells at once if initialize already stored a data source; otherwise
        // calc returns early and the context stays empty until a data source arrives.
        calc(true, false, true);

        // 設定値が入っていれば、復元します。
        if (mConfig != null) {
            // Config is restored only when initialize stored one. Heights set later through
            // setMultiMinHeight or setMultiMaxHeight are kept in mConfig too, so a recreated
            // context gets them back here, along with the background color and the cell height
            // ratio.
            mContext.updateConfig(mConfig);
            // 背景色を設定します。
            mContext.setBgArgb(mConfig.getBgArgb());
            // セルの高さ比率を設定します。
            mContext.setCellHeightPerWidth(mConfig.getCellHeightPerWidth());
            // 画面更新要求
            invalidateGL();
        }
        return mContext;
    }

    /**
     * コンテキストを削除します。
     */
    @Override
    protected void deleteGUContext() {
        // This takes the render lock and then the async lock, so any code holding either sees
        // either a live context or null, never one that is half destroyed.
        synchronized (mBtw_main_and_render_Lock) {
            // Every method in this class that takes both locks takes them in this order, render
            // first; keeping one order stops two threads from each holding one lock while waiting
            // for the other.
            synchronized (mBtw_main_and_async_Lock) {
                // The null check makes a repeated delete a no-op.
                if (mContext != null) {
                    // コンテキストを削除します。
                    mContext.destroy();
                    // コンテキストを null にします。
                    mContext = null;
                }
            }
        }
    }

    /**
     * 引数からデータを再計算して、セクションやセルのキャッシュ再計算を行います。
     *
     * @param isUpdateHeader 引数 True でセクション情報再計算
     * @param isSkipCell 引数 True でセル再計算省略
     * @param isUpdateCell 引数 True でキャッシュからセル情報を更新
     */
    private void calc(boolean isUpdateHeader,
                      boolean isSkipCell,
                      boolean isUpdateCell) {

        // Rebuilds the context from the data source in one pass and takes no locks itself; the
        // reload callers hold both locks around it. Each section index gets insertSection. With
        // isUpdateHeader, its header is fetched or created, its index recorded and the header
        // refilled. Unless isSkipCell, its rows are inserted and, with isUpdateCell, each
        // top-level cell is refilled. Surplus rows and sections are then trimmed. Example: 5
        // sections before and 3 now, so deleteExcessSections(3) drops indices 3 and 4. A section
        // that had 4 rows and now reports 2 gets deleteExcessRows(index, 2), which drops rows 2
        // and 3.
        if (DBG_ENTRY) {
            GULogUtil.printDebug(">", null);
        }

        // データが両方とも存在しないと、処理データはありません。
        if (mContext == null || mDataSource == null) {
            // With no context or no data source nothing is rebuilt and no redraw is requested;
            // createGUContext also calls calc, so a context created after initialize is still
            // filled.
            if (DBG_ENTRY) {
                GULogUtil.printDebug("mContext = " + mContext, null);
            }
            if (DBG_ENTRY) {
                GULogUtil.printDebug("mDataSource = " + mDataSource, null);
            }
            return;
        }

        // データ数を取得します。
        int sectionCount = mDataSource.requestSectionCount();

        // データ数分をループします。
        for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++) {

            // セクション ID を取得します。
            int sectionId = mDataSource.requestSectionId(sectionIndex);

            // セクション ID を設定します。
            mContext.insertSection(sectionIndex, sectionId);

            // セクションヘッダー情報を常に更新する場合
            if (isUpdateHeader) {
                // キャッシュからセクションヘッダーを取得します。
                GUDataSectionHeader header = mHeaderCache.get(sectionId);
                // セクションヘッダーがキャッシュに無い場合は新規作成します。
                if (header == null) {
                    // A header object is made once per section ID and reused by later calcs, so
                    // the data source refills the same object; only reloadAll clears this map.
                    header = new GUDataSectionHeader(sectionId);
                    mHeaderCache.put(sectionId, header);
                }
                // The index is stored on every header refresh, so a section that later moves
                // gets its current index here.
                mHeaderIndexCache.put(sectionId, sectionIndex);

                // セクションヘッダーの情報を更新します。
                mDataSource.updateSectionHeaderInfo(sectionId, sectionIndex, header);
                // セクションヘッダーを反映します。
                header.reflect();
            }

            // セルを更新操作する場合
            if (!isSkipCell) {

                // セクション内のセル数を取得します。
                int rowCount = mDataSource.requestCellCountForSection(sectionIndex);

                // セル数分のループを行います。
                for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {

                    // セル ID を取得します。
                    int cellId = mDataSource.requestCellId(sectionIndex, rowIndex);

                    // セル ID を設定します。
                    mContext.insertRow(sectionIndex, rowIndex, cellId);

                    // キャッシュ保持の場合はキャッシュからセル情報を復帰します。
                    if (isUpdateCell) {

                        // キャッシュからセル情報を取得します。
                        GUDataCell cell = mCellCache.get(cellId);

                        // セル未設定の場合は新規作成をします。
                        if (cell == null) {

                            // Cells are likewise made once per ID. The same map is filled by
                            // callUpdateCellInfo and callUpdateGroupCellInfo, so a cell first
                            // created there is reused here, and the reverse. Cells whose
                            // getParentCellId is not -1 are inserted as rows but not refilled
                            // here.
                            cell = new GUDataCell(cellId);
                            mCellCache.put(cellId, cell);
                        }

                        // グループセルの場合は 2 階層目を生成しない
                        if (cell.getParentCellId() == -1) {

                            // セル情報の復帰を行います。
                            mDataSource.updateCellInfo(cellId, sectionIndex, rowIndex, cell);
                            // セル情報を反映します。
                            cell.reflect();
                        }
                    }
                }

                // セル生成後に余っている行を削除します。
                // この引数は delete する範囲の始りです。
                mContext.deleteExcessRows(sectionIndex, rowCount);
            }
        }

        // セクション数生成後に余っているセクションを削除します。
        // この引数は delete する範囲の始りです。
        mContext.deleteExcessSections(sectionCount);

        // セルを更新操作する場合
        if (!isSkipCell) {

            // セル ID をセットアップします。
            mContext.setupCellIds();
        }

        // 画面更新要求
        invalidateGL();

        // By this point a redraw has been requested even when sectionCount was zero; in that case
        // deleteExcessSections(0) trimmed every section.
        if (DBG_ENTRY) {
            GULogUtil.printDebug("<", null);
        }
    }

    /**
     * List の各種設定を行います。
     * initialize の処理は、次の順番で呼び出されます。
     *  1. データインターフェースの設定
     *  2. ビューインターフェースの設定
     *  3. コンフィグノインターフェースの設定
     *
     * @param dataDelegate データソースを返すインターフェース
     * @param viewDelegate GLUISurfaceView 制御を返すインターフェース
     * @param config コンフィグインターフェース
     */
    @Override
    public void initialize(@Nullable final GUDataDelegate dataDelegate,
                           @Nullable final GUViewDelegate viewDelegate,
                           @Nullable final GUListViewConfig config) {

        // Sets PREPARE before any delegate is applied, then handles data, view and config in that
        // fixed order, skipping any that is null, and calls super.start at the end even if all
        // three were null. A null argument leaves the earlier delegate in place, so a later call
        // can replace just one of them.
        if (DBG_ENTRY) {
            GULogUtil.printDebug(">", null);
        }

        // ステータス: 準備中
        mStatus = Status.PREPARE;

        // データインターフェースの設定
        // ここで同時に各種元データや情報を構築する
        if (dataDelegate != null) {
            if (DBG_ENTRY) {
                GULogUtil.printDebug("dataDelegate = " + dataDelegate, null);
            }
            // mDataSource must be set before calc, which reads it; if a context already exists,
            // the full structure is built right here.
            mDataSource = dataDelegate;
            calc(true, false, true);
        }

        // ビューインターフェースの設定
        // GUISurfaceView 制御を設定する
        if (viewDelegate != null) {
            if (DBG_ENTRY) {
                GULogUtil.printDebug("", null);
            }
            // イメージ生成
            GUImage.init(getContext(), viewDelegate, this);
            // レシーバーにインターフェースを設定します。
            GUNativeReceiver.setListDelegate(viewDelegate);
            // The same view delegate goes to the image loader, the native receiver and the base
            // view before start runs.
            super.setDelegate(viewDelegate);
        }

        // コンフィグノインターフェースの設定
        if (config != null) {
            // Storing the config here does not call updateConfig on an existing context; the
            // config reaches the context through createGUContext or the height setters.
            if (DBG_ENTRY) {
                GULogUtil.printDebug("", null);
            }
            // 表示コンフィグの設定
            mConfig = config;

            // 画面更新要求
            invalidateGL();
        }

        // 内部処理の開始
        super.start();

        if (DBG_ENTRY) {
            GULogUtil.printDebug("<", null);
        }
    }

    /**
     * コンフィグノのインターフェースクラスが必要になった場合に呼び出します。
     *
     * @param context コンテキスト
     * @return コンフィグノインターフェース
     */
    @Override
    public GUListViewConfig getConfigInterface(Context context) {
        // Returns a new config on each call and keeps no reference to it; it affects the list only
        // once it is passed to initialize.
        return new GUListViewConfig(context);
    }

    /**
     * 折り畳み時の高さを設定します。
     *
     * @param context コンテキスト
     * @param dpValue 表示高さ (DP単位)
     */
    @Override
    public void setMultiMinHeight(@Nullable Context context, float dpValue) {
        // The height is stored in the config when one exists; without a context, createGUContext
        // applies it later. A redraw is always requested.
        if (mConfig != null) {
            // 表示コンフィグの設定
            mConfig.setMultiMinHeight(context, dpValue);
            // With mConfig null the height value is dropped entirely; the context argument, which
            // may be null, is passed through unchanged.
            if (mContext != null) {
                // コンフィグノ設定
                mContext.updateConfig(mConfig);
            }
        }

        // 画面更新要求
        invalidateGL();
    }

    /**
     * 展開時の高さを設定します。
     *
     * @param context コンテキスト
     * @param dpValue 表示高さ (DP単位)
     */
    @Override
    public void setMultiMaxHeight(@Nullable Context context, float dpValue) {
        // Same handling as setMultiMinHeight.
        if (mConfig != null) {
            // 表示コンフィグの設定
            mConfig.setMultiMaxHeight(context, dpValue);
            if (mContext != null) {
                // コンフィグノ設定
                mContext.updateConfig(mConfig);
            }
        }

        // 画面更新要求
        invalidateGL();
    }

    /**
     * 現在表示情報モードかどうか取得します。
     *
     * @return 引数 True で表示情報モードになっています。
     */
    @Override
    public boolean isShowInfo() {
        // Queries such as this one take only the async lock, not the render lock, and report false
        // when no context exists.
        synchronized (mBtw_main_and_async_Lock) {
            boolean isShowInfo = false;
            if (mContext != null) {
                isShowInfo = mContext.isShowInfo();
            }
            return isShowInfo;
        }
    }

    /**
     * 表示情報モードの設定を行います。
     *
     * @param isShowInfo 表示情報モードにする場合は引数 True
     */
    @Override
    public void setShowInfo(boolean isShowInfo) {
        // This and the display setters below follow one pattern: they change the context under the
        // async lock, then request a redraw outside the lock, even when there was no context to
        // change.
        if (DBG_ENTRY) {
            GULogUtil.printDebug(">   isShowInfo: " + isShowInfo, null);
        }

        synchronized (mBtw_main_and_async_Lock) {
            if (mContext != null) {
                // 表示コンフィグの設定
                mContext.setShowInfo(isShowInfo);
            }
        }

        if (DBG_ENTRY) {
            GULogUtil.printDebug("<", null);
        }

        invalidateGL();
    }

    /**
     * 指定属性IDのアイコン表示状態を設定します。
     *
     * @param isShow 引数 True の場合はアイコンを表示する
     * @param attributeId 属性ID
     */
    @Override
    public void setShowAttributeIcons(boolean isShow, int attributeId) {
        if (DBG_ENTRY) {
            GULogUtil.printDebug(String.format(
                    ">  isShow:%b, attributeId:%d", isShow, attributeId), null);
        }

        synchronized (mBtw_main_and_async_Lock) {
            // The DBG_THREAD markers bracket the time the lock is held.
            if (DBG_THREAD) {
                GULogUtil.printDebug("{{", null);
            }

            if (mContext != null) {
                // 表示コンフィグの設定
                mContext.setShowAttributeIcons(isShow, attributeId);
            }

            if (DBG_THREAD) {
                GULogUtil.printDebug("}}", null);
            }
        }

        if (DBG_ENTRY) {
            GULogUtil.printDebug("<", null);
        }

        invalidateGL();
    }

    /**
     * 指定セルの属性アイコン表示状態を設定します。
     *
     * @param isShow 引数 True の場合はアイコンを表示する
     * @param cellId セル ID
     * @param attributeId 属性ID
     */
    @Override
    public void setShowAttributeIconOfCell(boolean isShow,
                                           int cellId, int attributeId) {
        if (DBG_ENTRY) {
            GULogUtil.printDebug(String.format(
                    ">  isShow:%b, cellId:0x%08x, attributeId:%d",
                    isShow, cellId, attributeId), null);
        }

        // Per-cell counterpart of setShowAttributeIcons; the cell ID is logged in hex.
        synchronized (mBtw_main_and_async_Lock) {
            if (DBG_THREAD) {
                GULogUtil.printDebug("{{", null);
            }

            if (mContext != null) {
                mContext.setShowAttributeIconOfCell(isShow, cellId, attributeId);
            }

            if (DBG_THREAD) {
                GULogUtil.printDebug("}}", null);
            }
        }

        if (DBG_ENTRY) {
            GULogUtil.printDebug("<", null);
        }

        invalidateGL();
    }

    /**
     * セクションが展開されているかどうか
     *
     * @param sectionId セクション ID
     * @return 引数 True の場合は展開されている
     */
    @Override
    public boolean isSectionExpand(int sectionId) {
        synchronized (mBtw_main_and_async_Lock) {
            boolean ret = false;
            // Returns false both when the section is contracted and when no context exists, so a
            // caller cannot tell the two apart.
            if (mContext != null) {
                ret = mContext.isSectionExpand(sectionId);
            }
            return ret;
        }
    }

    /**
     * セクションの展開/折り畳みを設定します。
     *
     * @param sectionId セクション ID
     * @param isExpand 展開する場合は引数 True
     */
    @Override
    public void setSectionExpand(int sectionId, boolean isExpand) {
        if (DBG_ENTRY) {
            GULogUtil.printDebug(">  sectionId:" + sectionId, null);
        }

        synchronized (mBtw_main_and_async_Lock) {
            if (mContext != null) {
                // This method does not call the data source; the expand state is set only in the
                // context.
                mContext.setSectionExpand(sectionId, isExpand);
            }
        }

        if (DBG_ENTRY) {
            GULogUtil.printDebug("<", null);
        }

        invalidateGL();
    }

    /**
     * セクションをすべて展開します。
     */
    @Override
    public void expandAllSection() {
        if (DBG_ENTRY) {
            GULogUtil.printDebug(">", null);
        }

        synchronized (mBtw_main_and_async_Lock) {
            if (mContext != null) {
                // Without a context nothing changes, but the redraw below is still requested.
                mContext.expandAllSection();
            }
        }

        if (DBG_ENTRY) {
            GULogUtil.printDebug("<", null);
        }

        invalidateGL();
    }

    /**
     * セクションをすべて折り畳みます。
     */
    @Override
    public void contractAllSection() {
        if (DBG_ENTRY) {
            GULogUtil.printDebug(">", null);
        }

        synchronized (mBtw_main_and_async_Lock) {
            if (mContext != null) {
                mContext.contractAllSection();
            }
        }

        if (DBG_ENTRY) {
            GULogUtil.printDebug("<", null);
        }

        invalidateGL();
    }

    /**
     * セクションを非表示します。
     *
     * @param sectionId セクション ID
     * @param isHidden 非表示にする場合は引数 True
     */
    @Override
    public void setSectionHidden(int sectionId, boolean isHidden) {
        if (DBG_ENTRY) {
            GULogUtil.printDebug(String.format(
                    "> section:%d, isHidden:%b", sectionId, isHidden), null);
        }

        synchronized (mBtw_main_and_async_Lock) {
            if (mContext != null) {
                // Hiding acts on the context by section ID; the data source and the header cache
                // still hold the section.
                mContext.setSectionHidden(sectionId, isHidden);
            }
        }

        if (DBG_ENTRY) {
            GULogUtil.printDebug("<", null);
        }

        invalidateGL();
    }

    /**
     * 全セクションを非表示します。
     *
     * @param isHidden 非表示にする場合は引数 True
     */
    @Override
    public void setAllSectionHidden(boolean isHidden) {
        if (DBG_ENTRY) {
            GULogUtil.printDebug(String.format(
                    "> isHidden:%b", isHidden), null);
        }

        synchronized (mBtw_main_and_async_Lock) {
            if (mContext != null) {
                mContext.setAllSectionHidden(isHidden);
            }
        }

        if (DBG_THREAD) {
            GULogUtil.printDebug("<", null);
        }

        invalidateGL();
    }

    /**
     * セルを非表示します。
     *
     * @param cellId セル ID
     * @param isHidden 非表示にする場合は引数 True
     */
    @Override
    public void setCellHidden(int cellId, boolean isHidden) {
        if (DBG_ENTRY) {
            GULogUtil.printDebug(String.format(
                    "> cellId:0x%08x, isHidden:%b", cellId, isHidden), null);
        }

        synchronized (mBtw_main_and_async_Lock) {
            if (mContext != null) {
                // Targets a cell by ID, so the caller does not need to know its section or row.
                mContext.setCellHidden(cellId, isHidden);
            }
        }

        if (DBG_ENTRY) {
            GULogUtil.printDebug("<", null);
        }

        invalidateGL();
    }

    /**
     * 全セルを非表示にします。
     *
     * @param isHidden 非表示にする場合は引数 True
     */
    @Override
    public void setAllCellHidden(boolean isHidden) {
        if (DBG_ENTRY) {
            GULogUtil.printDebug(String.format(
                    "> isHidden:%b", isHidden), null);
        }

        synchronized (mBtw_main_and_async_Lock) {
            if (mContext != null) {
                mContext.setAllCellHidden(isHidden);
            }
        }

        if (DBG_ENTRY) {
            GULogUtil.printDebug("<", null);
        }

        invalidateGL();
    }

    /**
     * セクションヘッダーを OFF/ON の指定をします。
     *
     * @param isShowFlag 表示する場合は引数 True
     * @param sectionId セクション ID
     */
    @Override
    public void setShowSectionHeader(boolean isShowFlag, int sectionId) {
        if (DBG_ENTRY) {
            GULogUtil.printDebug(String.format("> isShowFlag:%b, sectionId:%d",
                    isShowFlag, sectionId), null);
        }

        synchronized (mBtw_main_and_async_Lock) {
            if (mContext != null) {
                // Argument order: the flag first, then the section ID, the reverse of
                // setSectionHidden.
                mContext.setShowSectionHeader(isShowFlag, sectionId);
            }
        }

        if (DBG_ENTRY) {
            GULogUtil.printDebug("<", null);
        }

        invalidateGL();
    }

    /**
     * 現在のモード (Select モード) を返します。
     *
     * @return 引数 True で選択モードになります。
     */
    @Override
    public boolean isSelectMode() {
        // The default false is returned when no context exists.
        boolean ret = false;
        synchronized (mBtw_main_and_async_Lock) {
            if (mContext != null) {
                ret = mContext.isSelectMode();
            }
        }

        if (DBG_ENTRY) {
            GULogUtil.printDebug("<", null);
        }

        return ret;
    }

    /**
     * 現在の選択モード (Select モード) を設定します。
     *
     * @param mode 選択モードにする場合は引数 True
     */
    @Override
    public void setSelectMode(boolean mode) {
        synchronized (mBtw_main_and_async_Lock) {
            if (mContext != null) {
                mContext.setSelectMode(mode);
            }
        }

        if (DBG_ENTRY) {
            GULogUtil.printDebug("<", null);
        }

        invalidateGL();
    }

    /**
     * セルの選択状態を個別に切り替えます。
     *
     * @param cellId セル ID
     * @param isSelected 選択されたかどうか
     */
    @Override
    public void setSelected(int cellId, boolean isSelected) {
        synchronized (mBtw_main_and_async_Lock) {
            if (mContext != null) {
                // Selection is stored in the context by cell ID; no cache entry is touched.
                mContext.setSelected(cellId, isSelected);
            }
        }

        if (DBG_ENTRY) {
            GULogUtil.printDebug("<", null);
        }

        invalidateGL();
    }

    /**
     * セルの選択状態をすべて切り替えます。
     *
     * @param isSelected 選択されたかどうか
     */
    @Override
    public void setAllSelected(boolean isSelected) {
        synchronized (mBtw_main_and_async_Lock) {
            if (mContext != null) {
                mContext.setAllSelected(isSelected);
            }
        }

        if (DBG_ENTRY) {
            GULogUtil.printDebug("<", null);
        }

        invalidateGL();
    }

    /**
     * セルが選択済みかどうかを取得します。
     *
     * @param cellId セル ID
     * @return 選択されたかどうか
     */
    @Override
    public boolean isSelected(int cellId) {
        boolean isSelected = false;

        synchronized (mBtw_main_and_async_Lock) {
            if (mContext != null) {
                isSelected = mContext.isSelected(cellId);
            }
        }

        if (DBG_ENTRY) {
            GULogUtil.printDebug("<", null);
        }

        return isSelected;
    }

    /**
     * 現在選択されているセル数を取得します。
     *
     * @return 選択中のセル数
     */
    @Override
    public int getSelectedCellCount() {
        int numSelCell = 0;

        synchronized (mBtw_main_and_async_Lock) {
            if (mContext != null) {
                // Stays 0 when no context exists.
                numSelCell = mContext.getSelectedCellCount();
            }
        }

        if (DBG_ENTRY) {
            GULogUtil.printDebug("< count:" + numSelCell, null);
        }

        return numSelCell;
    }

    /**
     * 選択されたセルのIDをすべて取得します。
     *
     * @return セルID のリスト
     */
    @NonNull
    @Override
    public List<Integer> getSelectedCellIds() {
        // A new list is built on each call, so callers may keep or change it; it is empty when no
        // context exists or nothing is selected.
        List<Integer> cellIdList = new ArrayList<>();

        synchronized (mBtw_main_and_async_Lock) {
            if (mContext != null) {
                // The count and the IDs are read under one hold of the async lock, so the list
                // reflects a single selection state; index i runs from 0 to count-1, for example
                // indices 0, 1 and 2 for a count of 3.
                int numSelCell = mContext.getSelectedCellCount();
                for (int i = 0; i < numSelCell; i++) {
                    // The value from getSelectedCellId is cast to int to match the int cell IDs
                    // used by this API.
                    int cellId = (int) mContext.getSelectedCellId(i);
                    cellIdList.add(cellId);
                }
            }
        }

        if (DBG_ENTRY) {
            GULogUtil.printDebug("<", null);
        }

        return cellIdList;
    }

    /**
     * 指定したセクションまでスクロールします。
     *
     * @param sectionId セクションIDを指定します。
     */
    @Override
    public void scrollToSection(int sectionId) {
        if (DBG_ENTRY) {
            GULogUtil.printDebug(">  sectionId:" + sectionId, null);
        }

        synchronized (mBtw_main_and_async_Lock) {
            if (mContext != null) {
                // The context does the scrolling; the redraw request below shows the new position.
                mContext.scrollToSection(sectionId);
            }
        }

        if (DBG_ENTRY) {
            GULogUtil.printDebug("<", null);
        }

        invalidateGL();
    }

    /**
     * 指定したセルまでスクロールします。
     *
     * @param cellId セルIDを指定します。
     */
    @Override
    public void scrollToCell(int cellId) {
        if (DBG_ENTRY) {
            GULogUtil.printDebug(">  cellId:" + cellId, null);
        }

        synchronized (mBtw_main_and_async_Lock) {
            if (mContext != null) {
                mContext.scrollToCell(cellId);
            }
        }

        if (DBG_ENTRY) {
            GULogUtil.printDebug("<", null);
        }

        invalidateGL();
    }

    /**
     * 現在位置に表示されているセクションID を探します。
     *
     * @return セクションID。コンテキストが無い場合は -1
     */
    @Override
    public int findVisibleSectionId() {
        synchronized (mBtw_main_and_async_Lock) {
            // -1 means no context; any other value is cast from getFirstVisibleSectionId.
            int sectionId = -1;
            if (mContext != null) {
                sectionId = (int) mContext.getFirstVisibleSectionId();
            }
            return sectionId;
        }
    }

    /**
     * 仮想的に上に余白を空けます。
     *
     * @param paddingTop 余白をピクセル値で渡します。
     */
    @Override
    public void setPaddingTop(float paddingTop) {
        synchronized (mBtw_main_and_async_Lock) {
            if (mContext != null) {
                // The value is passed on in pixels with no conversion, unlike the DP heights given
                // to setMultiMinHeight.
                mContext.setPaddingTop(paddingTop);
            }
        }

        invalidateGL();
    }

    /**
     * 仮想的に下に余白を空けます。
     *
     * @param paddingBottom 余白をピクセル値で渡します。
     */
    @Override
    public void setPaddingBottom(float paddingBottom) {
        synchronized (mBtw_main_and_async_Lock) {
            if (mContext != null) {
                // Same pass-through as setPaddingTop.
                mContext.setPaddingBottom(paddingBottom);
            }
        }

        invalidateGL();
    }

    /**
     * 全セクション、全セルの情報を Data Source から取得して再構築します。
     */
    @Override
    public void reloadAll() {
        // Every reload method does nothing at all, not even a redraw, until both a data source and
        // a context exist.
        if (mDataSource != null && mContext != null) {
            // ログ出力
            if (DBG_ENTRY) {
                GULogUtil.printDebug(">", null);
            }
            // Both locks are held across the deletion and the rebuild, so no other holder of
            // either lock sees the emptied structure.
            synchronized (mBtw_main_and_render_Lock) {
                synchronized (mBtw_main_and_async_Lock) {
                    if (DBG_THREAD) {
                        GULogUtil.printDebug("{{", null);
                    }

                    // 全セクション、全セルとキャッシュを削除します。
                    mContext.deleteAllSections();
                    mContext.deleteAllCells();
                    // Clearing the three maps discards every header and cell object, so calc
                    // creates new ones and the data source fills each from scratch; reloadOnlyAdd
                    // and reloadOnlyPositions keep these objects.
                    mCellCache.clear();
                    mHeaderCache.clear();
                    mHeaderIndexCache.clear();

                    // Rebuilds from zero: with 2 sections of 3 rows each, this inserts 2 sections
                    // and 6 rows and creates 2 headers and up to 6 cells.
                    calc(true, false, true);

                    if (DBG_THREAD) {
                        GULogUtil.printDebug("}}", null);
                    }
                }
            }
            if (DBG_ENTRY) {
                GULogUtil.printDebug("<", null);
            }

            // 画面更新
            invalidateGL();
        }
    }

    /**
     * 全セクション、全セルの情報を Data Source から取得して再構築します。
     *
     * @param clearCache 引数 True でキャッシュをクリアします。
     */
    @Override
    public void reloadAll(boolean clearCache) {

        // キャッシュ対象の画像をクリアする場合
        if (clearCache) {
            // When clearCache is true but the data source or the context is missing, nothing runs,
            // not even reloadAll.
            if (mDataSource != null && mContext != null) {
                // ログ出力
                if (DBG_ENTRY) {
                    GULogUtil.printDebug(">", null);
                }
                // Loaded images and the waiting list are cleared and every image is invalidated
                // under both locks. The locks are then released, and reloadAll takes them again
                // for the rebuild, so another thread can run between the two steps.
                synchronized (mBtw_main_and_render_Lock) {
                    synchronized (mBtw_main_and_async_Lock) {
                        if (DBG_THREAD) {
                            GULogUtil.printDebug("{{", null);
                        }

                        //キャッシュ済み画像のクリア
                        GUImage.clearLoadedImagesArray();
                        //ロード待ち画像リストのクリア
                        GUImage.clearImageFromWaitingList();
                        // 全画像の Invalidate を投げる
                        mContext.invalidateAllImages();

                        if (DBG_THREAD) {
                            GULogUtil.printDebug("}}", null);
                        }
                    }
                }
                // ログ出力
                if (DBG_ENTRY) {
                    GULogUtil.printDebug("<", null);
                }
                // reloadAll() の処理を引き継ぎます。
                reloadAll();
            }
        } else {
            // キャッシュをクリアせずに、そのまま reloadAll() を実行します。
            reloadAll();
        }
    }

    /**
     * 増加したセクション/セルを追加します。
     */
    @Override
    public void reloadOnlyAdd() {
        // Keeps all caches, so existing headers and cells are reused and only unseen IDs get new
        // objects. calc still trims surplus rows and sections, so this call also removes items the
        // data source no longer reports.
        if (mDataSource != null && mContext != null) {
            // ログ出力
            if (DBG_ENTRY) {
                GULogUtil.printDebug(">", null);
            }
            synchronized (mBtw_main_and_render_Lock) {
                synchronized (mBtw_main_and_async_Lock) {
                    calc(true, false, true);
                }
            }
            if (DBG_ENTRY) {
                GULogUtil.printDebug("<", null);
            }

            // 画面更新
            invalidateGL();
        }
    }

    /**
     * セクション内のセル構成や ID の並び順を再登録します。
     */
    @Override
    public void reloadOnlyPositions() {
        // Runs the same cache-keeping calc as reloadOnlyAdd, so every header and top-level cell is
        // refilled, not only the positions.
        if (mDataSource != null && mContext != null) {
            // ログ出力
            if (DBG_ENTRY) {
                GULogUtil.printDebug(">", null);
            }
            synchronized (mBtw_main_and_render_Lock) {
                synchronized (mBtw_main_and_async_Lock) {
                    calc(true, false, true);
                }
            }
            if (DBG_ENTRY) {
                GULogUtil.printDebug("<", null);
            }

            // 画面更新
            invalidateGL();
        }
    }

    /**
     * いったんセクションをすべて削除してから、全セクション、全セルの情報を Data Source から取得して再構築します。
     */
    @Override
    public void reloadWithClearSections() {
        if (mDataSource != null && mContext != null) {
            // ログ出力
            if (DBG_ENTRY) {
                GULogUtil.printDebug(">", null);
            }
            synchronized (mBtw_main_and_render_Lock) {
                synchronized (mBtw_main_and_async_Lock) {
                    // Sections are emptied, but the header cache and index map are kept; calc
                    // stores the current index of each section ID.
                    mContext.deleteAllSections();
                    calc(true, false, true);
                }
            }
            if (DBG_ENTRY) {
                GULogUtil.printDebug("<", null);
            }

            // 画面更新
            invalidateGL();
        }
    }

    /**
     * 指定のセクション ID (個別) を再生成します。
     *
     * @param sectionId reload するセクションID
     */
    @Override
    public void reloadSection(int sectionId) {
        if (mDataSource != null && mContext != null) {
            if (DBG_ENTRY) {
                GULogUtil.printDebug(String.format("> sectionId: 0x%08x",
                    sectionId), null);
            }
            // Only the header is refreshed: the section is re-inserted at its stored index, its
            // rows are not read again and setupCellIds is not called.
            synchronized (mBtw_main_and_render_Lock) {
                synchronized (mBtw_main_and_async_Lock) {
                    // sectionId must be one calc has already seen with headers on. An unknown ID
                    // makes the index lookup return null, and unboxing it throws
                    // NullPointerException. The index used is the one stored by the last calc that
                    // refreshed headers.
                    if (DBG_THREAD) {
                        GULogUtil.printDebug("{{", null);
                    }

                    // 指定のセクション情報を取得します。
                    int sectionIndex = mHeaderIndexCache.get(sectionId);
                    // セクション ID を設定します。
                    mContext.insertSection(sectionIndex, sectionId);

                    // 指定のセクション ID からセクションヘッダーを取得します。
                    GUDataSectionHeader header = mHeaderCache.get(sectionId);

                    // セクションヘッダーの情報を更新します。
                    mDataSource.updateSectionHeaderInfo(sectionId, sectionIndex, header);
                    // セクションヘッダーを反映します。
                    header.reflect();

                    if (DBG_THREAD) {
                        GULogUtil.printDebug("}}", null);
                    }
                }
            }
            if (DBG_ENTRY) {
                GULogUtil.printDebug("<", null);
            }

            // 画面更新
            invalidateGL();
        }
    }

    /**
     * セクションの全体の情報を再生成します。
     */
    @Override
    public void reloadAllSection() {
        // A header-only rebuild through calc(true, true, false): every section is re-inserted and
        // its header refilled, rows and cells are skipped and setupCellIds is not called. Sections
        // beyond the current count are still trimmed.
        if (mDataSource != null && mContext != null) {
            // ログ出力
            if (DBG_ENTRY) {
                GULogUtil.printDebug(">", null);
            }
            synchronized (mBtw_main_and_render_Lock) {
                synchronized (mBtw_main_and_async_Lock) {
                    if (DBG_THREAD) {
                        GULogUtil.printDebug("{{", null);
                    }
                    // セクションの全体の情報を再生成します。
                    calc(true, true, false);
                    if (DBG_THREAD) {
                        GULogUtil.printDebug("}}", null);
                    }
                }
            }
            if (DBG_ENTRY) {
                GULogUtil.printDebug("<", null);
            }

            // 画面更新
            invalidateGL();
        }
    }

    /**
     * 指定のセル ID (個別) を再生成します。
     *
     * @param cellId reload するセルID
     */
    @Override
    public void reloadCell(int cellId) {
        // The elapsed time since startTime is reported only in the exit log.
        if (mDataSource != null && mContext != null) {

            // ログ出力
            if (DBG_ENTRY) {
                GULogUtil.printDebug(
                        String.format("> cellId:0x%08x", cellId), null);
            }

            // 時間計測開始
            long startTime = System.currentTimeMillis();

            synchronized (mBtw_main_and_render_Lock) {
                synchronized (mBtw_main_and_async_Lock) {
                    if (DBG_THREAD) {
                        GULogUtil.printDebug("{{", null);
                    }

                    // パラメータで与えられたセル ID を持つセル情報をキャッシュから取得します。
                    GUDataCell cell = mCellCache.get(cellId);
                    // キャッシュにセルが存在していない場合は新規作成をします。
                    if (cell == null) {
                        // A cell not seen so far gets an object here. Its getParentCellId picks
                        // the path: -1 reloads it as a normal cell, and any other value reloads it
                        // under that parent as a group member. setupCellIds then refreshes the
                        // IDs.
                        cell = new GUDataCell(cellId);
                        mCellCache.put(cellId, cell);
                    }

                    // 親セルの有無で処理を分けます。
                    if (cell.getParentCellId() == -1) {
                        // 通常のセルの場合
                        mContext.reloadNormalCell(cellId);
                    } else {
                        // グループセルの場合
                        mContext.reloadGroupCell(cell.getParentCellId(), cellId);
                    }

                    // セル ID をセットアップします。
                    mContext.setupCellIds();

                    if (DBG_THREAD) {
                        GULogUtil.printDebug("}}", null);
                    }
                }
            }

            // ログ出力 TimeSince
            if (DBG_ENTRY) {
                GULogUtil.printDebug("< " + GULogUtil.timeSince(startTime), null);
            }

            // 画面更新
            invalidateGL();
        }
    }

    /**
     * セル全体の情報を再生成します。
     */
    @Override
    public void refreshCellInfoAll() {
        // This method calls no data source method itself, yet it still requires one before handing
        // the work to the context.
        if (mDataSource != null && mContext != null) {
            // ログ出力
            if (DBG_ENTRY) {
                GULogUtil.printDebug(">", null);
            }

            synchronized (mBtw_main_and_render_Lock) {
                synchronized (mBtw_main_and_async_Lock) {
                    if (DBG_THREAD) {
                        GULogUtil.printDebug("{{", null);
                    }
                    // セル全体の情報を再生成します。
                    mContext.refreshCellInfoAll();
                    if (DBG_THREAD) {
                        GULogUtil.printDebug("}}", null);
                    }
                }
            }

            // ログ出力
            if (DBG_ENTRY) {
                GULogUtil.printDebug("<", null);
            }

            // 画面更新
            invalidateGL();
        }
    }

    /**
     * 指定のセル ID (個別) を削除します。
     * セクションが空に成った場合は、セクション自身も削除されます。
     *
     * @param cellId delete するセル ID (個別)
     */
    @Override
    public void deleteCell(int cellId) {
        if (mDataSource != null && mContext != null) {
            // ログ出力
            if (DBG_ENTRY) {
                GULogUtil.printDebug(String.format("> cellId:0x%08x", cellId), null);
            }
            // Deleting the cell and pruning empty sections happen under one hold of the locks;
            // deleting the only cell of a section removes that section too. The cell's entry in
            // mCellCache is kept, so the object is reused if the ID returns.
            synchronized (mBtw_main_and_render_Lock) {
                synchronized (mBtw_main_and_async_Lock) {
                    // セルを削除します。
                    mContext.deleteCell(cellId);
                    // セクション内のセルが空になってしまった場合、そのセクションを削除します。
                    mContext.deleteEmptySections();
                }
            }
            // ログ出力
            if (DBG_ENTRY) {
                GULogUtil.printDebug("<", null);
            }

            // 画面更新
            invalidateGL();
        }
    }

    /**
     * 画像を無効化して再ロードさせます。
     *
     * @param imageId invalidateするimageId
     * @param sizeIndex 画像サイズのインデックス
     */
    @Override
    public void invalidateImagePicture(int imageId, int sizeIndex) {

        // Picture invalidation: the image leaves the waiting list and is marked invalid for one
        // size index, both with the fixed attribute value 1.
        if (mDataSource != null && mContext != null) {

            // ログ出力
            if (DBG_ENTRY) {
                GULogUtil.printDebug(String.format(
                        "> imageId: 0x%08x, sizeIndex: %d", imageId, sizeIndex), null);
            }

            // 時間計測開始
            long startTime = System.currentTimeMillis();

            synchronized (mBtw_main_and_render_Lock) {
                synchronized (mBtw_main_and_async_Lock) {
                    if (DBG_THREAD) {
                        GULogUtil.printDebug("{{", null);
                    }

                    //ロード待ちリストからこの画像を削除
                    GUImage.removeImageFromWaitingList(imageId, 1, sizeIndex);
                    // The argument order differs between the two calls: removeImageFromWaitingList
                    // takes (imageId, attribute, size), while invalidateImage takes (attribute,
                    // imageId, size).
                    mContext.invalidateImage(/* attributeId */ 1, imageId, sizeIndex);

                    if (DBG_THREAD) {
                        GULogUtil.printDebug("}}", null);
                    }
                }
            }

            // ログ出力 TimeSince
            if (DBG_ENTRY) {
                GULogUtil.printDebug("<" + GULogUtil.timeSince(startTime), null);
            }

            // 画面更新
            invalidateGL();
        }
    }

    /**
     * アイコン画像を無効化して再ロードさせます。
     *
     * @param imageId invalidateIconするimageId
     * @param attributeId 属性ID
     */
    @Override
    public void invalidateImageIcon(int imageId, final int attributeId) {
        // Icon counterpart: the attribute comes from the caller and the size index is fixed at 1;
        // here startTime is read before the entry log.
        if (mDataSource != null && mContext != null) {
            // 時間計測開始
            long startTime = System.currentTimeMillis();
            // ログ出力
            if (DBG_ENTRY) {
                GULogUtil.printDebug(String.format(
                        "> imageId: 0x%08x, attributeId: %d", imageId, attributeId), null);
            }
            synchronized (mBtw_main_and_render_Lock) {
                synchronized (mBtw_main_and_async_Lock) {
                    if (DBG_THREAD) {
                        GULogUtil.printDebug("{{", null);
                    }
                    //ロード待ちリストからこの画像を削除
                    GUImage.removeImageFromWaitingList(imageId, attributeId, 1);
                    // Same argument-order difference as in invalidateImagePicture.
                    mContext.invalidateImage(attributeId, imageId, 1);
                    if (DBG_THREAD) {
                        GULogUtil.printDebug("}}", null);
                    }
                }
            }
            // ログ出力
            if (DBG_ENTRY) {
                GULogUtil.printDebug("<" + GULogUtil.timeSince(startTime), null);
            }
            // 画面更新
            invalidateGL();
        }
    }

    /**
     * 現在有効な screenId を返します。
     *
     * @return 画面IDを取得します。
     */
    @Override
    public int getActiveScreen() {
        // SCREEN_MULTI is returned when no context exists. Unlike the other queries, this read
        // holds both locks.
        int ret = GUListConst.SCREEN_MULTI;
        if (DBG_ENTRY) {
            GULogUtil.printDebug(">", null);
        }

        synchronized (mBtw_main_and_render_Lock) {
            synchronized (mBtw_main_and_async_Lock) {
                if (mContext != null) {
                    ret = mContext.getActiveScreen();
                }
            }
        }

        if (DBG_ENTRY) {
            GULogUtil.printDebug("< screen:" + ret, null);
        }

        return ret;
    }

    /**
     * スクリーンを pop します。
     *
     * @return 成功した場合は引数 True
     */
    @Override
    public boolean popScreen() {
        boolean isSuccess = false;

        if (DBG_ENTRY) { GULogUtil.printDebug(">", null); }

        // Pending image loads are dropped before the screen changes, but only when a context
        // exists; without one the method returns false.
        synchronized (mBtw_main_and_render_Lock) {
            synchronized (mBtw_main_and_async_Lock) {
                if (DBG_THREAD) { GULogUtil.printDebug("{{", null); }
                if (mContext != null) {
                    //ロード待ちリストを削除
                    GUImage.clearImageFromWaitingList();
                    isSuccess = mContext.popScreen();
                }
                if (DBG_THREAD) { GULogUtil.printDebug("}}", null); }
            }
        }

        if (DBG_ENTRY) { GULogUtil.printDebug("<", null); }

        invalidateGL();

        return isSuccess;
    }

    /**
     * 指定セルを画面単独で表示します。
     *
     * @param cellId 画面単独で表示するセル ID
     */
    @Override
    public void showSingle(int cellId) {
        if (DBG_ENTRY) {
            GULogUtil.printDebug(String.format("> cellId:0x%08x", cellId), null);
        }

        // showSingle, showSingleInGroup and showGroup each clear the waiting list before switching
        // the screen, and they hold both locks while doing it.
        synchronized (mBtw_main_and_render_Lock) {
            synchronized (mBtw_main_and_async_Lock) {
                if (mContext != null) {
                    //ロード待ちリストを削除
                    GUImage.clearImageFromWaitingList();
                    mContext.showSingle(cellId);
                }
            }
        }

        if (DBG_ENTRY) {
            GULogUtil.printDebug("<", null);
        }

        invalidateGL();
    }

    /**
     * グループセルの中の指定のセル ID (個別) のセルを表示します。
     *
     * @param cellId 表示するセル ID
     * @param parentCellId 親セル ID
     */
    @Override
    public void showSingleInGroup(int cellId, int parentCellId) {
        if (DBG_ENTRY) {
            GULogUtil.printDebug(String.format("> cellId:0x%08x, parentCellId:0x%08x", cellId, parentCellId), null);
        }

        synchronized (mBtw_main_and_render_Lock) {
            synchronized (mBtw_main_and_async_Lock) {
                if (mContext != null) {
                    //ロード待ちリストを削除
                    GUImage.clearImageFromWaitingList();
                    // Argument order: the cell to show first, then its parent.
                    mContext.showSingleInGroup(cellId, parentCellId);
                }
            }
        }

        if (DBG_ENTRY) {
            GULogUtil.printDebug("<", null);
        }

        invalidateGL();
    }

    /**
     * グループセルを表示します。
     *
     * @param cellId 親セル ID
     */
    @Override
    public void showGroup(int cellId) {
        if (DBG_ENTRY) {
            GULogUtil.printDebug(String.format("> cellId:0x%08x", cellId), null);
        }

        synchronized (mBtw_main_and_render_Lock) {
            synchronized (mBtw_main_and_async_Lock) {
                if (mContext != null) {
                    //ロード待ちリストを削除
                    GUImage.clearImageFromWaitingList();
                    // cellId here is the parent cell ID of the group.
                    mContext.showGroup(cellId);
                }
            }
        }

        if (DBG_ENTRY) {
            GULogUtil.printDebug("<", null);
        }

        invalidateGL();
    }

    /**
     * データソースを呼び出す API を JNI から呼び出すためのものです。
     *
     * @param cellId 親セル ID
     *
     * @return 子セル ID 個数
     */
    // データソースの呼び出し
    public static int callRequestGroupCellCount(int cellId) {
        // These static entry points read mInstance, the view stored by the latest constructor; a
        // constructor must have run, or the field access throws NullPointerException. -1 signals
        // that no data source is set.
        return mInstance.mDataSource == null ? -1 : mInstance.mDataSource.requestGroupCellCount(cellId);
    }

    /**
     * データソースを呼び出す API を JNI から呼び出すためのものです。
     *
     * @param parentCellId 親セル ID
     * @param cellIndex セルインデックス番号
     *
     * @return セル ID
     */
    // データソースの呼び出し
    public static int callRequestGroupCellId(int parentCellId, int cellIndex) {
        // Same -1 rule as callRequestGroupCellCount.
        return mInstance.mDataSource == null ? -1 : mInstance.mDataSource.requestGroupCellId(parentCellId, cellIndex);
    }

    /**
     * データソースを呼び出す API を JNI から呼び出すためのものです。
     *
     * @param parentCellId 親セル ID
     * @param cellId セル ID
     */
    public static void callUpdateGroupCellInfo(int parentCellId, int cellId) {
        // Requires a data source; the assert checks this only when assertions are enabled.
        assert mInstance.mDataSource != null;
        // Uses the same cell map as calc and reloadCell, so the object filled here is the one
        // later calls reuse. Unlike callUpdateCellInfo, this method refills the cell whatever its
        // parent ID.
        GUDataCell cell = mInstance.mCellCache.get(cellId);
        // セル未設定の場合は新規作成をします。
        if (cell == null) {
            cell = new GUDataCell(cellId);
            mInstance.mCellCache.put(cellId, cell);
        }

        // パラメータチェックは不要です。
        mInstance.mDataSource.updateGroupCellInfo(parentCellId, cellId, cell);
        // セル情報を反映します。
        cell.reflect();
    }

    /**
     * データソースを呼び出す API を JNI から呼び出すためのものです。
     *
     * @param cellId セル ID
     * @param sectionIndex セクションインデックス番号
     * @param cellIndexForSectionIndex 同一セクション内でのセルインデックス番号
     */
    public static void callUpdateCellInfo(int cellId,
                                   int sectionIndex,
                                   int cellIndexForSectionIndex) {
        assert mInstance.mDataSource != null;
        // Mirrors the cell branch of calc: the cell is fetched or created, and only cells with
        // parent ID -1 are refilled by updateCellInfo; group members are filled only through
        // callUpdateGroupCellInfo.
        GUDataCell cell = mInstance.mCellCache.get(cellId);
        // セル未設定の場合は新規作成をします。
        if (cell == null) {
            cell = new GUDataCell(cellId);
            mInstance.mCellCache.put(cellId, cell);
        }

        // グループセルの場合は 2 階層目を生成しない
        if (cell.getParentCellId() == -1) {

            // パラメータチェックは不要です。
            mInstance.mDataSource.updateCellInfo(cellId, sectionIndex, cellIndexForSectionIndex, cell);
            // セル情報を反映します。
            cell.reflect();
        }
    }

    /**
     * 指定のセルをピックアップ表示します。
     *
     * @param cellId 表示するセル ID
     */
    @Override
    public void showPickup(int cellId) {
        if (DBG_ENTRY) {
            GULogUtil.printDebug(String.format("> cellId:0x%08x", cellId), null);
        }

        synchronized (mBtw_main_and_render_Lock) {
            synchronized (mBtw_main_and_async_Lock) {
                if (mContext != null) {
                    // Unlike the show methods above, this one leaves the image waiting list as it
                    // is.
                    mContext.showPickup(cellId);
                }
            }
        }

        if (DBG_ENTRY) {
            GULogUtil.printDebug("<", null);
        }

        invalidateGL();
    }

    /**
     * 画像 ID をロックします。
     *
     * @param imageId imageId
     */
    @Override
    public void lockImageId(int imageId) {
        // Synchronizes on the set itself, apart from the view locks; adding an ID that is already
        // locked changes nothing.
        synchronized (lockedFileSet) {
            lockedFileSet.add(imageId);
        }
    }

    /**
     * 画像 ID のロックを解除し、各サイズの画像を無効化します。
     *
     * @param imageId imageId
     */
    @Override
    public void unlockImageId(int imageId) {
        synchronized (lockedFileSet) {
            lockedFileSet.remove(imageId);
        }
        // The lock is removed first, then picture sizes 1, 2 and 3 are invalidated in turn; each
        // call does nothing without a data source and a context.
        invalidateImagePicture(imageId, 1);
        invalidateImagePicture(imageId, 2);
        invalidateImagePicture(imageId, 3);
    }

    /**
     * 画像 ID がロックされているかどうかを返します。
     *
     * @param imageId imageId
     * @return ロックされている場合は True
     */
    @Override
    public boolean isLockThisImageId(int imageId) {
        synchronized (lockedFileSet) {
            // Reads under the same set monitor as lockImageId and unlockImageId.
            return lockedFileSet.contains(imageId);
        }
    }

    /**
     * GLSurface の不透明度を 0 にします。
     */
    @Override
    public void setOpacityZeroToGLSurface() {
        // Only sets the base flag; no redraw is requested here, unlike most setters.
        opacityZeroGL = true;
    }

    /**
     * GLSurface の不透明度を元に戻します。
     */
    @Override
    public void resumeOpacityOfGLSurface() {
        // Clears the flag; again no redraw is requested.
        opacityZeroGL = false;
    }

}
