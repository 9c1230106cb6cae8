/*
 * Holds the extra per-item state kept alongside a list entry: selection and download flags, a
 * thumbnail, a child image, bitmaps and display matrices for several portrait and landscape grid
 * or list layouts, parent indexes for those layouts, and a preview image. Every bitmap except the
 * child image is held through a SoftReference, so the garbage collector may reclaim it under
 * memory pressure and its getter then returns null even though a bitmap was set. The accessors for
 * those soft-referenced bitmaps and for the two flags lock on this instance. The position, child
 * image, matrix and parent-index accessors take no lock. A new instance starts with both flags
 * off, every reference and matrix null, and the position and parent indexes at -1.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

/**
 * ＜概要＞
 *  各Adapterのsizeとは共通の付加データの格納先
 *  AdditinalItemParametersのList内の項目と1:1でひも付く
 */
public class AdditionalItemParameter{
    /**
     * Soft reference to the thumbnail; it is null before the first setThumb and after
     * setThumb(null), and a non-null reference can still yield null once the collector clears it.
     */
    private Reference<Bitmap> mBmpThumbRef ;

    //  リストアイテム選択状態                   0：OFF / 1：ON
    public static final Integer SW_PARAM_OFF    = Integer.valueOf(0);
    public static final Integer SW_PARAM_ON     = Integer.valueOf(1);

    //  選択状態 / ダウンロードステータス
    private Integer mnSelect ;
    private Integer mnDownloadStatus ;
    //  クリエィティブパーク用フィルター画像用
    private Integer mnCreativePos ;
    //  クリエィティブパーク用チャイルド1番目のイメージを格納(フィルタープルダウンメニュー用)
    private Bitmap mBmpChild;
    //  クリエィティブパーク用フィルター画像
    private Reference<Bitmap> mCreativePotraitGridHorizontalBmpRef;
    /**
     * Per-layout bitmaps, together with the one above, one each for the portrait grid and list
     * (plain and horizontal) and the landscape grid and list; each setter wraps its bitmap in a
     * SoftReference, so each getter may return null after memory pressure.
     */
    private Reference<Bitmap> mCreativePotraitListHorizontalBmpRef;
    private Reference<Bitmap> mCreativePotraitGridBmpRef;
    private Reference<Bitmap> mCreativePotraitListBmpRef;
    private Reference<Bitmap> mCreativeLandscapeGridBmpRef;
    private Reference<Bitmap> mCreativeLandscapeListBmpRef;

    /**
     * Display matrices for the same six layouts, held by plain references with no lock and no
     * copy, so the getter returns the exact Matrix the caller passed.
     */
    private Matrix  mCreativePotraitGridHorizontalMtx ;
    private Matrix  mCreativePotraitListHorizontalMtx ;
    private Matrix  mCreativePotraitGridMtx;
    private Matrix  mCreativePotraitListMtx;
    private Matrix  mCreativeLandscapeGridMtx;
    private Matrix  mCreativeLandscapeListMtx;
    /**
     * Parent indexes exist for four layouts only, with none for the horizontal variants; their
     * setters take int, so the fields never hold null and their int getters never unbox a null.
     */
    private Integer mnCreativePotraitGridParentIndex;
    private Integer mnCreativePotraitListParentIndex;
    private Integer mnCreativeLandscapeGridParentIndex;
    private Integer mnCreativeLandscapeListParentIndex;
    //  プレビュー用画像
    private Reference<Bitmap> mBmpReviewRef;

    /**
     * Puts every field into its empty state, which the getters report until a setter is called.
     */
    public AdditionalItemParameter(){
        // The flags go through their setters, so these first writes take the same lock as later
        // reads; SW_PARAM_OFF unboxes to 0 here.
        setSelect(SW_PARAM_OFF);
        setDownloadStatus(SW_PARAM_OFF);
        mBmpThumbRef    = null;
        // Starting at -1 rather than null means getCreativePos returns a number until a caller
        // stores something else.
        mnCreativePos       = Integer.valueOf(-1);
        mBmpChild       = null;
        mCreativePotraitGridHorizontalBmpRef = null;
        mCreativePotraitListHorizontalBmpRef = null;
        mCreativePotraitGridBmpRef = null;
        mCreativePotraitListBmpRef = null;
        mCreativeLandscapeGridBmpRef = null;
        mCreativeLandscapeListBmpRef = null;

        mCreativePotraitGridHorizontalMtx = null;
        mCreativePotraitListHorizontalMtx = null;
        mCreativePotraitGridMtx = null;
        mCreativePotraitListMtx = null;
        mCreativeLandscapeGridMtx = null;
        mCreativeLandscapeListMtx = null;

        // Each parent-index getter returns -1 for a layout whose index has never been set.
        mnCreativePotraitGridParentIndex = Integer.valueOf(-1);
        mnCreativePotraitListParentIndex = Integer.valueOf(-1);
        mnCreativeLandscapeGridParentIndex = Integer.valueOf(-1);
        mnCreativeLandscapeListParentIndex = Integer.valueOf(-1);
        mBmpReviewRef = null;
    }

    //---------------------------------------------------------------------
    // 概要   : SetSelect
    //  アイテムの選択状態を登録
    //              SW_OFF:0　SW_ON:1
    // 引数    : 選択状態登録用パラメータ
    // リターン: なし
    //---------------------------------------------------------------------
    public void setSelect(int inSelect)
    {
        // Locks on this instance, the same monitor used by the other synchronized accessors; any
        // int is accepted, with no check against SW_PARAM_OFF or SW_PARAM_ON.
        synchronized(this){
            mnSelect = inSelect;
        }
    }


    //---------------------------------------------------------------------
    // 概要   : getSelect
    // 　アイテムの選択状態
    // 引数    : なし
    // リターン: 選択状態のint変数を返却
    //---------------------------------------------------------------------
    public int getSelect()
    {
        synchronized(this){
            // Unboxed inside the lock; the value cannot be null because the constructor sets it.
            return mnSelect;
        }
    }

    //---------------------------------------------------------------------
    // 概要   : setThumb
    //  サムネイルを登録
    // 引数    : サムネイル域
    // リターン: なし
    //---------------------------------------------------------------------
    public void setThumb(Bitmap ibmpThumb)
    {
        synchronized(this){
            // A null argument clears the reference instead of wrapping null, so getThumb then
            // finds no reference at all.
            if(ibmpThumb != null) {
                // Each call creates a fresh SoftReference, so this object no longer holds any
                // earlier thumbnail; the bitmap itself is stored without copying.
                mBmpThumbRef = new SoftReference<Bitmap>(ibmpThumb);
            }else{
                mBmpThumbRef = null;
            }
        }
    }

    //---------------------------------------------------------------------
    // 概要   : getThumb
    // 　サムネイルの取得
    // 引数    : なし
    // リターン: サムネイル
    //---------------------------------------------------------------------
    public Bitmap getThumb()
    {
        // Starts as null, so both an unset reference and a cleared one produce a null result.
        Bitmap bmpThumb = null;
        synchronized(this){
            if (mBmpThumbRef != null)
            {
                // get() returns null once the collector has reclaimed the bitmap, so callers must
                // handle null even after a non-null setThumb.
                bmpThumb = mBmpThumbRef.get();
            }
            return bmpThumb;
        }
    }
    //---------------------------------------------------------------------
    // 概要   : setDownloadStatus
    //  ダウンロードステータスを登録
    //              SW_OFF:0　SW_ON:1
    // 引数    : ダウンロードステータス
    // リターン: なし
    //---------------------------------------------------------------------
    public void setDownloadStatus(int inDownloadStatus)
    {
        synchronized(this){
            // Stored under the instance lock like the selection flag, with no range check.
            mnDownloadStatus = inDownloadStatus;
        }
    }


    //---------------------------------------------------------------------
    // 概要   : getDownloadStatus
    // 　ダウンロードステータスの取得
    // 引数    : なし
    // リターン: ダウンロードステータスのint変数を返却
    //---------------------------------------------------------------------
    public int getDownloadStatus()
    {
        synchronized(this){
            // Unboxed under the lock; the constructor's initial write keeps this from ever being
            // null.
            return mnDownloadStatus;
        }
    }

    //---------------------------------------------------------------------
    // 概要   : setCreativePos　/ getCreativePos
    // 　アイテム位置の登録
    // 引数    : アイテム位置データ
    // リターン: アイテム位置データ
    //---------------------------------------------------------------------
    public void setCreativePos(Integer mnCreativePos) {
        // The parameter has the same name as the field, so the field is reached through this; no
        // lock is taken, and null is stored as given and later returned by getCreativePos.
        this.mnCreativePos = mnCreativePos;
    }

    public Integer getCreativePos() {
        return mnCreativePos;
    }

    //---------------------------------------------------------------------
    // 概要   : setBmpChild　/ getBmpChild
    // 　チャイルド1番目のイメージの登録
    // 引数    : サムネイルイメージ
    // リターン: サムネイルイメージ
    //---------------------------------------------------------------------
    public void setBmpChild(Bitmap bmpChild) {
        // Replaces the strong reference without a lock; passing null lets go of the previous
        // image.
        this.mBmpChild = bmpChild;
    }

    public Bitmap getBmpChild() {
        return mBmpChild;
    }
    //---------------------------------------------------------------------
    // 概要   : setCreativePotraitGridHorizontalBmp　/ getCreativePotraitGridHorizontalBmp
    //  サムネイルを登録
    // 引数    : サムネイル域
    // リターン: なし
    //---------------------------------------------------------------------
    public void setCreativePotraitGridHorizontalBmp(Bitmap ibmpThumb)
    {
        // Same pattern as setThumb: the lock guards the swap of the reference, and a null argument
        // clears it.
        synchronized(this){
            if(ibmpThumb != null) {
                mCreativePotraitGridHorizontalBmpRef = new SoftReference<Bitmap>(ibmpThumb);
            }else{
                mCreativePotraitGridHorizontalBmpRef = null;
            }
        }
    }
    
    //---------------------------------------------------------------------
    // 概要   : getCreativePotraitGridHorizontalBmp
    // 　サムネイルの取得
    // 引数    : なし
    // リターン: サムネイル
    //---------------------------------------------------------------------
    public Bitmap getCreativePotraitGridHorizontalBmp()
    {
        Bitmap bmpThumb = null;
        synchronized(this){
            // An absent reference and a collected bitmap both lead to null here.
            if (mCreativePotraitGridHorizontalBmpRef != null)
            {
                bmpThumb = mCreativePotraitGridHorizontalBmpRef.get();
            }
            return bmpThumb;
        }
    }

    //---------------------------------------------------------------------
    // 概要   : setCreativePotraitListHorizontalBmp　/ getCreativePotraitListHorizontalBmp
    //  サムネイルを登録
    // 引数    : サムネイル域
    // リターン: なし
    //---------------------------------------------------------------------
    public void setCreativePotraitListHorizontalBmp(Bitmap ibmpThumb)
    {
        // A non-null bitmap gets a new SoftReference, and null drops the reference entirely.
        synchronized(this){
            if(ibmpThumb != null) {
                mCreativePotraitListHorizontalBmpRef = new SoftReference<Bitmap>(ibmpThumb);
            }else{
                mCreativePotraitListHorizontalBmpRef = null;
            }
        }
    }

    //---------------------------------------------------------------------
    // 概要   : getCreativePotraitListHorizontalBmp
    // 　サムネイルの取得
    // 引数    : なし
    // リターン: サムネイル
    //---------------------------------------------------------------------
    public Bitmap getCreativePotraitListHorizontalBmp()
    {
        Bitmap bmpThumb = null;
        synchronized(this){
            if (mCreativePotraitListHorizontalBmpRef != null)
            {
                // Can be null if the bitmap was reclaimed after it was set.
                bmpThumb = mCreativePotraitListHorizontalBmpRef.get();
            }
            return bmpThumb;
        }
    }

    //---------------------------------------------------------------------
    // 概要   : setCreativePotraitGridBmp　/ getCreativePotraitGridBmp
    //  サムネイルを登録
    // 引数    : サムネイル域
    // リターン: なし
    //---------------------------------------------------------------------
    public void setCreativePotraitGridBmp(Bitmap ibmpThumb)
    {
        // Swaps in a new soft reference, or clears it on null, while holding the instance lock.
        synchronized(this){
            if(ibmpThumb != null) {
                mCreativePotraitGridBmpRef = new SoftReference<Bitmap>(ibmpThumb);
            }else{
                mCreativePotraitGridBmpRef = null;
            }
        }
    }

    //---------------------------------------------------------------------
    // 概要   : getCreativePotraitGridBmp
    // 　サムネイルの取得
    // 引数    : なし
    // リターン: サムネイル
    //---------------------------------------------------------------------
    public Bitmap getCreativePotraitGridBmp()
    {
        Bitmap bmpThumb = null;
        synchronized(this){
            if (mCreativePotraitGridBmpRef != null)
            {
                // The same reference may yield a bitmap on one call and null on a later one after
                // a collection.
                bmpThumb = mCreativePotraitGridBmpRef.get();
            }
            return bmpThumb;
        }
    }

    //---------------------------------------------------------------------
    // 概要   : setCreativePotraitListBmp　/ getCreativePotraitListBmp
    //  サムネイルを登録
    // 引数    : サムネイル域
    // リターン: なし
    //---------------------------------------------------------------------
    public void setCreativePotraitListBmp(Bitmap ibmpThumb)
    {
        synchronized(this){
            if(ibmpThumb != null) {
                // Only the reference is kept soft; the caller's own reference keeps the bitmap
                // alive as long as the caller holds it.
                mCreativePotraitListBmpRef = new SoftReference<Bitmap>(ibmpThumb);
            }else{
                mCreativePotraitListBmpRef = null;
            }
        }
    }

    //---------------------------------------------------------------------
    // 概要   : getCreativePotraitListBmp
    // 　サムネイルの取得
    // 引数    : なし
    // リターン: サムネイル
    //---------------------------------------------------------------------
    public Bitmap getCreativePotraitListBmp()
    {
        Bitmap bmpThumb = null;
        synchronized(this){
            if (mCreativePotraitListBmpRef != null)
            {
                // Returns null for an unset reference or a reclaimed bitmap alike.
                bmpThumb = mCreativePotraitListBmpRef.get();
            }
            return bmpThumb;
        }
    }

    //---------------------------------------------------------------------
    // 概要   : setCreativeLandscapeGridBmp　/ getCreativeLandscapeGridBmp
    //  サムネイルを登録
    // 引数    : サムネイル域
    // リターン: なし
    //---------------------------------------------------------------------
    public void setCreativeLandscapeGridBmp(Bitmap ibmpThumb)
    {
        synchronized(this){
            if(ibmpThumb != null) {
                // Replaces any earlier landscape grid bitmap held by this object.
                mCreativeLandscapeGridBmpRef = new SoftReference<Bitmap>(ibmpThumb);
            }else{
                mCreativeLandscapeGridBmpRef = null;
            }
        }
    }

    //---------------------------------------------------------------------
    // 概要   : getCreativeLandscapeGridBmp
    // 　サムネイルの取得
    // 引数    : なし
    // リターン: サムネイル
    //---------------------------------------------------------------------
    public Bitmap getCreativeLandscapeGridBmp()
    {
        Bitmap bmpThumb = null;
        synchronized(this){
            if (mCreativeLandscapeGridBmpRef != null)
            {
                // Callers must check for null, because soft references are cleared under memory
                // pressure.
                bmpThumb = mCreativeLandscapeGridBmpRef.get();
            }
            return bmpThumb;
        }
    }

    //---------------------------------------------------------------------
    // 概要   : setCreativeLandscapeListBmp　/ getCreativeLandscapeListBmp
    //  サムネイルを登録
    // 引数    : サムネイル域
    // リターン: なし
    //---------------------------------------------------------------------
    public void setCreativeLandscapeListBmp(Bitmap ibmpThumb)
    {
        synchronized(this){
            if(ibmpThumb != null) {
                // Wrapped like the other layout bitmaps, and cleared when null is passed.
                mCreativeLandscapeListBmpRef = new SoftReference<Bitmap>(ibmpThumb);
            }else{
                mCreativeLandscapeListBmpRef = null;
            }
        }
    }
    
    //---------------------------------------------------------------------
    // 概要   : getCreativeLandscapeListBmp
    // 　サムネイルの取得
    // 引数    : なし
    // リターン: サムネイル
    //---------------------------------------------------------------------
    public Bitmap getCreativeLandscapeListBmp()
    {
        Bitmap bmpThumb = null;
        synchronized(this){
            if (mCreativeLandscapeListBmpRef != null)
            {
                // Null when the landscape list bitmap was never set, was cleared, or was
                // reclaimed.
                bmpThumb = mCreativeLandscapeListBmpRef.get();
            }
            return bmpThumb;
        }
    }



    //---------------------------------------------------------------------
    // 概要   : setCreativePotraitGridHorizontalMtx　/ getCreativePotraitGridHorizontalMtx
    // 　表示用行列の登録
    // 引数    : 表示用行列
    // リターン: 表示用行列
    //---------------------------------------------------------------------
    public void setCreativePotraitGridHorizontalMtx(Matrix inCreativeMtx)
    {
        // Stored as given, with no copy and no lock, so later changes the caller makes to this
        // Matrix show through the getter.
        mCreativePotraitGridHorizontalMtx = inCreativeMtx;
    }


    public Matrix getCreativePotraitGridHorizontalMtx()
    {
        return mCreativePotraitGridHorizontalMtx;
    }

    //---------------------------------------------------------------------
    // 概要   : setCreativePotraitListHorizontalMtx　/ getCreativePotraitListHorizontalMtx
    // 　表示用行列の登録
    // 引数    : 表示用行列
    // リターン: 表示用行列
    //---------------------------------------------------------------------
    public void setCreativePotraitListHorizontalMtx(Matrix inCreativeMtx)
    {
        // Null is accepted and returns the field to its initial state.
        mCreativePotraitListHorizontalMtx = inCreativeMtx;
    }


    public Matrix getCreativePotraitListHorizontalMtx()
    {
        return mCreativePotraitListHorizontalMtx;
    }

    //---------------------------------------------------------------------
    // 概要   : setCreativePotraitGridMtx　/ getCreativePotraitGridMtx
    // 　表示用行列の登録
    // 引数    : 表示用行列
    // リターン: 表示用行列
    //---------------------------------------------------------------------
    public void setCreativePotraitGridMtx(Matrix inCreativeMtx)
    {
        // Plain assignment, so the last Matrix written is the one getCreativePotraitGridMtx
        // returns.
        mCreativePotraitGridMtx = inCreativeMtx;
    }


    public Matrix getCreativePotraitGridMtx()
    {
        return mCreativePotraitGridMtx;
    }

    //---------------------------------------------------------------------
    // 概要   : setCreativePotraitListMtx　/ getCreativePotraitListMtx
    // 　表示用行列の登録
    // 引数    : 表示用行列
    // リターン: 表示用行列
    //---------------------------------------------------------------------
    public void setCreativePotraitListMtx(Matrix inCreativeMtx)
    {
        // Like the other matrix setters, this does not synchronize with the bitmap accessors.
        mCreativePotraitListMtx = inCreativeMtx;
    }


    public Matrix getCreativePotraitListMtx()
    {
        return mCreativePotraitListMtx;
    }

    //---------------------------------------------------------------------
    // 概要   : setCreativeLandscapeGridMtx　/ getCreativeLandscapeGridMtx
    // 　表示用行列の登録
    // 引数    : 表示用行列
    // リターン: 表示用行列
    //---------------------------------------------------------------------
    public void setCreativeLandscapeGridMtx(Matrix inCreativeMtx)
    {
        // The passed Matrix object is shared with the caller, not duplicated.
        mCreativeLandscapeGridMtx = inCreativeMtx;
    }


    public Matrix getCreativeLandscapeGridMtx()
    {
        return mCreativeLandscapeGridMtx;
    }

    //---------------------------------------------------------------------
    // 概要   : setCreativeLandscapeListMtx　/ getCreativeLandscapeListMtx
    // 　表示用行列の登録
    // 引数    : 表示用行列
    // リターン: 表示用行列
    //---------------------------------------------------------------------
    public void setCreativeLandscapeListMtx(Matrix inCreativeMtx)
    {
        // Null resets this layout's matrix to its initial value.
        mCreativeLandscapeListMtx = inCreativeMtx;
    }


    public Matrix getCreativeLandscapeListMtx()
    {
        return mCreativeLandscapeListMtx;
    }

    //---------------------------------------------------------------------
    // 概要   : setCreativePotraitGridParentIndex　/ getCreativePotraitGridParentIndex
    // 　親インデックスの登録
    // 引数    : 親インデックス
    // リターン: 親インデックス
    //---------------------------------------------------------------------
    public void setCreativePotraitGridParentIndex(int inParentIndex) {
        // The int is boxed into the Integer field, with no lock and no range check.
        mnCreativePotraitGridParentIndex = inParentIndex;
    }

    public int getCreativePotraitGridParentIndex() {
        // Unboxes the field, which cannot be null because the constructor starts it at -1 and the
        // setter only takes int.
        return mnCreativePotraitGridParentIndex;
    }

    //---------------------------------------------------------------------
    // 概要   : setCreativePotraitListParentIndex　/ getCreativePotraitListParentIndex
    // 　親インデックスの登録
    // 引数    : 親インデックス
    // リターン: 親インデックス
    //---------------------------------------------------------------------
    public void setCreativePotraitListParentIndex(int inParentIndex) {
        // Any int, negative values included, is stored as given.
        mnCreativePotraitListParentIndex = inParentIndex;
    }

    public int getCreativePotraitListParentIndex() {
        return mnCreativePotraitListParentIndex;
    }

    //---------------------------------------------------------------------
    // 概要   : setCreativeLandscapeGridParentIndex　/ getCreativeLandscapeGridParentIndex
    // 　親インデックスの登録
    // 引数    : 親インデックス
    // リターン: 親インデックス
    //---------------------------------------------------------------------
    public void setCreativeLandscapeGridParentIndex(int inParentIndex) {
        // Boxed on assignment, and unboxed again by the matching getter.
        mnCreativeLandscapeGridParentIndex = inParentIndex;
    }

    public int getCreativeLandscapeGridParentIndex() {
        return mnCreativeLandscapeGridParentIndex;
    }

    //---------------------------------------------------------------------
    // 概要   : setCreativeLandscapeListParentIndex　/ getCreativeLandscapeListParentIndex
    // 　親インデックスの登録
    // 引数    : 親インデックス
    // リターン: 親インデックス
    //---------------------------------------------------------------------
    public void setCreativeLandscapeListParentIndex(int inParentIndex) {
        // Overwrites the landscape list parent index without locking.
        mnCreativeLandscapeListParentIndex = inParentIndex;
    }

    public int getCreativeLandscapeListParentIndex() {
        return mnCreativeLandscapeListParentIndex;
    }
    //---------------------------------------------------------------------
    // 概要   : setBmpReview　/ getBmpReview
    // 　プレビュー用Bitmapの登録
    // 引数    : Bitmap
    // リターン: Bitmap
    //---------------------------------------------------------------------
    public void setBmpReview(Bitmap inBmpReviewRef) {
        // Same soft-reference handling as the thumbnail: null clears it, and any other bitmap is
        // wrapped anew, all under the instance lock.
        synchronized(this){
            if(inBmpReviewRef != null) {
                mBmpReviewRef = new SoftReference<Bitmap>(inBmpReviewRef);
            }else{
                mBmpReviewRef = null;
            }
        }
    }

    public Bitmap getBmpReview() {
        Bitmap bmpReview = null;
        synchronized(this){
            if(mBmpReviewRef != null) {
                // Returns null if no preview was set or if the collector has reclaimed it.
                bmpReview = mBmpReviewRef.get();
            }
            return bmpReview;
        }
    }
}
