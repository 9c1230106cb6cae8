/*
 * Models one file or folder entry from a camera directory listing, built from an
 * SDK.DirectoryItemInfo record. The constructor sets the item type from the format code and file
 * extension, maps the numeric format code onto EOSFormatCode, takes the group type from the low
 * four bits of the group ID, and reads a file number from fixed character positions in the name.
 * setImageInfo later fills the display strings for Av, Tv, ISO and exposure compensation, plus
 * movie duration, quality, size, orientation and a GPS map, from a thumbnail property record.
 * Three SDK handles (item, parent, volume) are swapped through retain-then-release setters and
 * released in finalize. Most mutable fields go through synchronized accessors, while the delete
 * flag and byte size use atomics.
 */
package com.fenrovex.eos;

import android.net.Uri;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * クラス概要（class summary）<br>
 * EOSアイテムクラス
 *
 */
public class EOSItem {
    /**
     * アイテムタイプ（static final）<br>
     * アイテムタイプ列挙型
     */
    public enum ItemType {
        /**
         * The constructor assigns UNKNOWN when the directory format code is 0. Folders get a null
         * item type rather than any of these constants, so code reading getItemType must allow for
         * null.
         */
        EOS_ITEM_TYPE_UNKNOWN,      // 未定
        EOS_ITEM_TYPE_STILL,        // 写真
        EOS_ITEM_TYPE_MOVIE,        // 動画
        EOS_ITEM_TYPE_MUSIC         // 音声
    };

    /**
     * フォーマットコード（static final）<br>
     * フォーマットコード列挙型
     */
    public enum EOSFormatCode {
        /**
         * Filled by the switch in the constructor. Several raw codes collapse onto one constant.
         * Folders, and any file whose code is not listed in that switch, get EOS_FORMAT_UNKNOWN.
         */
        EOS_FORMAT_UNKNOWN,     // 未定
        EOS_FORMAT_JPEG,        // JPEG(.JPG)
        EOS_FORMAT_RAW,         // RAW
        EOS_FORMAT_CRW,         // CRW (.CRW)
        EOS_FORMAT_AVI,         // AVI (.AVI)
        EOS_FORMAT_MOV,         // MOV (.MOV)
        EOS_FORMAT_MP4,         // MP4 (.MP4)
    };

    /**
     * ダウンロード済みイメージタイプ（static final）<br>
     * ダウンロード済みイメージタイプ列挙型
     */
    public enum DownloadedType {
        /**
         * Every item starts at EOS_DOWNLOADED_TYPE_NONE. Only setDownloadedType changes it, and
         * this class does not enforce any order between the states.
         */
        EOS_DOWNLOADED_TYPE_NONE,                   // 未ダウンロード or リセット済み
        EOS_DOWNLOADED_TYPE_THUMBNAIL,              // サムネイル取得済み
        EOS_DOWNLOADED_TYPE_PREVIEW,                // プレビュー取得済み
        EOS_DOWNLOADED_TYPE_RESIZE,                 // リサイズ済み
        EOS_DOWNLOADED_TYPE_MPF,                    // 立体視画像(MPF)取得済み
        EOS_DOWNLOADED_TYPE_ORIGINAL,               // 本体画像(Original)取得済み(写真アイテムのみ)
        EOS_DOWNLOADED_TYPE_PARTIAL_MOVIE,          // 部分的本体動画(Original)取得済み(動画アイテムのみ)
        EOS_DOWNLOADED_TYPE_TRANSCODEDBLOCK_MOVIE,  // トランスコード済み(Original)取得済み(動画アイテムのみ)
    };

    /**
     * ダウンロード状態（static final）<br>
     * ダウンロード状態列挙型
     */
    public enum DownloadState {
        /**
         * Tracked separately for the main image, the thumbnail and the MPF image. All three start
         * at NONE, and only their setters move them.
         */
        EOS_DOWNLOAD_STATE_NONE,        // ダウンロードしていない
        EOS_DOWNLOAD_STATE_WAIT,        // ダウンロード待ち
        EOS_DOWNLOAD_STATE_DOWNLOADING, // ダウンロード中
        EOS_DOWNLOAD_STATE_DONE,        // ダウンロード完了
    };

    /**
     * レート値（static final）<br>
     * レート値列挙型
     */
    public enum RatingValue {
        /**
         * Each constant carries the int used by valueOf(int) and getIntValue. A new item starts at
         * EOS_RATING_VALUE_NOT_RADY until setRating is called.
         */
        EOS_RATING_VALUE_NONE(0),         // レートなし
        EOS_RATING_VALUE_1(1),            // 1
        EOS_RATING_VALUE_2(2),            // 2
        EOS_RATING_VALUE_3(3),            // 3
        EOS_RATING_VALUE_4(4),            // 4
        EOS_RATING_VALUE_5(5),            // 5
        /**
         * valueOf(int) returns this constant for any input that matches no other constant and is
         * not -1; an input equal to this constant's own value also matches it directly in the
         * scan.
         */
        EOS_RATING_VALUE_NOT_RADY(268435456);

        private int mIntValue = 0;

        /**
         * 定数設定（constructor）<br>
         * RatingValue定数取り扱いのためのConstructor設定
         */
        RatingValue(int intValue) {
            mIntValue = intValue;
        }

        /**
         * 定数取得（method）<br>
         * RatingValue定数取り扱い
         * 
         * イメージ値（変数 : image [in]）
         */
        static RatingValue valueOf(int image) {
            // This overloads the enum's implicit valueOf(String) with an int lookup. It scans
            // values() in declaration order and returns the first constant whose stored int equals
            // the argument. For example, 3 yields EOS_RATING_VALUE_3, and 7 falls through to the
            // fallbacks below.
            RatingValue[] ratingValues = RatingValue.values();
            for (RatingValue ratingValue : ratingValues){
                if(ratingValue.getIntValue() == image){
                    return ratingValue;
                }
            }
            // -1 has no constant of its own but is mapped to NONE, so both -1 and 0 read back as
            // "no rating".
            if(image == -1) return EOS_RATING_VALUE_NONE;
            return EOS_RATING_VALUE_NOT_RADY;
        }

        /**
         * イメージ値 取得（method）<br>
         */
        int getIntValue() {
            return mIntValue;
        }
    }

    /**
     * アイテムグループタイプ（static final）<br>
     * アイテムグループタイプ列挙型
     */
    public enum EOSGroupType {
        /**
         * Values 0 to 5 are the ones the constructor can match after masking the group ID with
         * 0x0f. NOTFOUND covers masked values 6 to 15.
         */
        EOS_GROUP_TYPE_RAW_AND_JPEG(0),             // RAW+JPEG(連写)
        EOS_GROUP_TYPE_ONE_SHOT(1),                 // ひとコマ
        EOS_GROUP_TYPE_CONTI_SHOT(2),               // 連写
        EOS_GROUP_TYPE_HI_CONTI_SHOT(3),            // 連写-高
        EOS_GROUP_TYPE_CREATIVE_SHOT(4),            // クリエイティブショット
        EOS_GROUP_TYPE_TIME_LAPSE(5),               // 微速度
        EOS_GROUP_TYPE_NOTFOUND(-1);

        private int mIntValue = 0;

        /**
         * 定数設定（constructor）<br>
         * EOSGroupType定数取り扱いのためのConstructor設定
         */
        EOSGroupType(int intValue) {
            mIntValue = intValue;
        }

        /**
         * 定数取得（method）<br>
         * EOSGroupType定数取り扱い
         * 
         * イメージ値（変数 : image [in]）
         */
        static EOSGroupType valueOf(int image) {
            // This is a linear scan like RatingValue.valueOf. For example, a group ID of 0x23
            // masks to 3 and gives EOS_GROUP_TYPE_HI_CONTI_SHOT, while 0x0C masks to 12 and gives
            // NOTFOUND. The -1 constant is never matched from the constructor, because masked
            // values are never negative.
            EOSGroupType[] groupTypes = EOSGroupType.values();
            for (EOSGroupType groupType : groupTypes){
                if(groupType.getIntValue() == image){
                    return groupType;
                }
            }
            return EOS_GROUP_TYPE_NOTFOUND;
        }

        /**
         * イメージ値 取得（method）<br>
         */
        int getIntValue() {
            return mIntValue;
        }
    }

    /**
     * 0 means no handle is held. setDirectoryItemRef and finalize release a nonzero value before
     * replacing or clearing it.
     */
    private int                 mItemRef;                  // アイテム参照を保持
    private int                 mParentItemRef;            // 親アイテム参照を保持
    private EOSGroupType        mGroupType;                // アイテムグループタイプ
    private EOSFormatCode       mFormatCode;               // フォーマットコード
    /**
     * Uses the same ownership rule as mItemRef: a nonzero handle is released when replaced through
     * setVolumeRef or in finalize.
     */
    private int                 mVolumeRef;

    /**
     * アイテム定数（static final）<br>
     * アイテム定数定義
     */
    // 属性
    public static final int EOS_ITEM_ATTRIBUTE_NORMAL               = 0x00;
    /**
     * These are bit flags that can be combined. Only READONLY is tested inside this class, by
     * setAttribute, to derive the write-protect flag.
     */
    public static final int EOS_ITEM_ATTRIBUTE_READONLY             = 0x01;
    public static final int EOS_ITEM_ATTRIBUTE_HIDDEN               = 0x02;
    public static final int EOS_ITEM_ATTRIBUTE_SYSTEM               = 0x04;
    public static final int EOS_ITEM_ATTRIBUTE_ARCHIVE              = 0x20;
    // サポート
    public static final int EOS_ITEM_SUPPORT_NOT_INIT               = 0x00;
    public static final int EOS_ITEM_SUPPORT_OK                     = 0x01;
    public static final int EOS_ITEM_SUPPORT_NG                     = 0x02;
    // ムービーモード
    public static final int EOS_ITEM_MOVIE_MODE_DIGEST              = 0x0100000B;
    public static final int EOS_ITEM_MOVIE_MODE_DIORAMA             = 0x0100000A;
    public static final int EOS_ITEM_MOVIE_MODE_IFRAME              = 0x03000001;
    public static final int EOS_ITEM_MOVIE_MODE_HISPEED             = 0x01000009;
    // GPS
    public static final String EOS_ITEM_GPS_STATUS                  = "EOS_ITEM_GPS_STATUS";
    public static final String EOS_ITEM_GPS_ALTITUDE                = "EOS_ITEM_GPS_ALTITUDE";
    public static final String EOS_ITEM_GPS_ALTITUDE_REF            = "EOS_ITEM_GPS_ALTITUDE_REF";
    public static final String EOS_ITEM_GPS_LATITUDE                = "EOS_ITEM_GPS_LATITUDE";
    public static final String EOS_ITEM_GPS_LATITUDE_REF            = "EOS_ITEM_GPS_LATITUDE_REF";
    public static final String EOS_ITEM_GPS_LONGITUDE               = "EOS_ITEM_GPS_LONGITUDE";
    public static final String EOS_ITEM_GPS_LONGITUDE_REF           = "EOS_ITEM_GPS_LONGITUDE_REF";
    public static final String EOS_ITEM_GPS_DATESTAMP               = "EOS_ITEM_GPS_DATESTAMP";
    public static final String EOS_ITEM_GPS_TIMESTAMP               = "EOS_ITEM_GPS_TIMESTAMP";
    // ビットレート
    public static final int EOS_ITEM_BIT_RATE_NONE                  = 0x00000000;
    public static final int EOS_ITEM_BIT_RATE_24_MBPS               = 0x04005DC0;
    public static final int EOS_ITEM_BIT_RATE_17_MBPS               = 0x04004268;
    public static final int EOS_ITEM_BIT_RATE_3_MBPS                = 0x04000BB8;
    public static final int EOS_ITEM_BIT_RATE_4_MBPS                = 0x04000FA0;
    public static final int EOS_ITEM_BIT_RATE_35_MBPS               = 0x040088B8;
    public static final int EOS_ITEM_BIT_RATE_1_5_MBPS              = 0x040005DC;

    /**
     * These protected fields are visible to subclasses and to the package. The others are
     * reachable only through the accessors below.
     */
    protected int               mModelID;
    protected String            mItemName;
    protected int               mObjectID;
    /**
     * mItemID starts equal to mObjectID. Only mObjectID and mItemName take part in equals and
     * hashCode.
     */
    protected int               mItemID;
    protected int               mGroupID;
    private int                 mStorageID;
    /**
     * This is read and written only through synchronized accessors, so a reader sees the latest
     * reference set by another thread.
     */
    private EOSItem             mGroupItem;
    private int                 mItemSupport;
    private int                 mTag;
    private ItemType            mItemType;
    private String              mImagePath;
    private String              mThumbnailPath;
    private String              mMpfPath;
    private String              mTempPath;
    /**
     * Stays null until setImageInfo sees a nonzero duration, after which it holds text in the form
     * mm'ss".
     */
    private String              mMovieDuration = null;
    private int                 mVideoBitRate  = EOSItem.EOS_ITEM_BIT_RATE_NONE;
    private int                 mOrientation;
    private Date                mShootingDate  = null;
    private Date                mShootingTime  = null;
    private RatingValue         mRating;
    private DownloadState       mDownloadStateImage;
    private DownloadState       mDownloadStateThumbnail;
    private DownloadState       mDownloadStateMpf;
    private DownloadedType      mDownloadedType;
    /**
     * Atomic so the delete flag can be set and read without taking the object's monitor. Its
     * accessors are not synchronized.
     */
    private AtomicBoolean       mDeleteRequest;
    private String              mAv;
    private String              mISO;
    private String              mTv;
    private String              mExpComp;
    private boolean             mIsOtherCamera;
    private int                 mImageQuality;
    private int                 mAttribute;
    private boolean             mIsWriteProtect                 = false;
    /**
     * The number parsed from the item name, or 0 when parsing is skipped or fails.
     */
    private int                 mFileNumber;
    /**
     * Set from the directory record for files and left at 0 for folders. getImageSize reads it
     * without locking.
     */
    private AtomicLong          mImageSize;
    private Uri                 mUri;
    private HashMap<String,Object>
        mGps;
    private int                 mMovieMode;
    private int                 mAEMode                         = 0;
    private int                 mImageWidth                     = 0;
    private int                 mImageHeight                    = 0;
    private boolean             mIsCutMovie;
    private boolean             mIsTrimming;

    /**
     * EOSItem（constructor）<br>
     * EOSアイテム設定
     * 
     * ディレクトリアイテム情報（変数 : directoryItemInfo [in]）
     */
    public EOSItem(SDK.DirectoryItemInfo directoryItemInfo) {
        // Field defaults are set first, so an exception caught in the parsing block below leaves
        // every field still initialized, except for those assigned later inside the try block.
        mItemName           = directoryItemInfo.mFileName;
        mObjectID           = directoryItemInfo.mObjectID;
        // Both IDs start from the same directory object ID. Only the object ID is used for
        // equality.
        mItemID             = directoryItemInfo.mObjectID;
        mGroupID            = directoryItemInfo.mGroupID;
        mStorageID          = 0;
        mGroupItem          = null;
        mItemSupport        = 0;
        mTag                = 0;
        mDownloadStateImage = DownloadState.EOS_DOWNLOAD_STATE_NONE;
        mDownloadStateThumbnail = DownloadState.EOS_DOWNLOAD_STATE_NONE;
        mDownloadStateMpf   = DownloadState.EOS_DOWNLOAD_STATE_NONE;
        mDownloadedType     = DownloadedType.EOS_DOWNLOADED_TYPE_NONE;
        // A new item reports NOT_RADY rather than NONE until a rating is set.
        mRating             = RatingValue.EOS_RATING_VALUE_NOT_RADY;
        mOrientation        = 0;
        mIsOtherCamera      = false;
        mImageQuality       = 0;
        mIsWriteProtect     = false;
        mDeleteRequest      = new AtomicBoolean(false);
        // This overwrites the 0 set earlier with the named constant. Files replace it below, but
        // folders keep it.
        mItemSupport        = EOS_ITEM_SUPPORT_NOT_INIT;
        mGps                = null;
        mImageSize          = new AtomicLong(0);

        // Only the low four bits select the group type. For example, a group ID of 0x12 masks to 2
        // and gives EOS_GROUP_TYPE_CONTI_SHOT, and the upper bits are ignored here.
        mGroupType          = EOSGroupType.valueOf(mGroupID & 0x0f); // 下位4ビットがグループタイプ
        mUri                = null;
        // -1 marks "no model known" until setImageInfo supplies one.
        mModelID            = -1;
        mImageWidth         = 0;
        mImageHeight        = 0;

        // The parsed number is held in a local and stored in mFileNumber only after the branch
        // completes. If an exception escapes to the outer catch, mFileNumber keeps its default 0.
        int iFileNumber     = 0;
        try {
            // Files get a type, support state, size, file number and format code. Folders get a
            // null type, an UNKNOWN format and a number taken from the first three characters of
            // their name.
            if (!directoryItemInfo.mIsFolder) {
                // getSuffix returns the whole name when there is no dot, so a name such as
                // "README" gives the suffix "README" and is classified as a still.
                String suffix = getSuffix(mItemName);
                // The format-code test comes before the extension tests, so a file named ".MOV"
                // with format code 0 still becomes UNKNOWN with support NG.
                if (directoryItemInfo.mFormat == 0) {    // FormatCode が Unknown の場合は ItemType を EOS_ITEM_TYPE_UNKNOWN とする
                    mItemType = ItemType.EOS_ITEM_TYPE_UNKNOWN;
                    mItemSupport = EOS_ITEM_SUPPORT_NG;
                } else if (suffix.equalsIgnoreCase("mov") || suffix.equalsIgnoreCase("avi") || suffix.equalsIgnoreCase("mp4")) {
                    mItemType = ItemType.EOS_ITEM_TYPE_MOVIE;
                    mItemSupport = EOS_ITEM_SUPPORT_OK;
                } else if (suffix.equalsIgnoreCase("wav")) {
                    mItemType = ItemType.EOS_ITEM_TYPE_MUSIC;
                    mItemSupport = EOS_ITEM_SUPPORT_OK;
                } else {
                    // Any other extension, including a name without a dot, is treated as a still.
                    mItemType = ItemType.EOS_ITEM_TYPE_STILL;
                    mItemSupport = EOS_ITEM_SUPPORT_OK;
                }
                mImageSize.set(directoryItemInfo.mSize);
                // Names starting with "Unknown" are skipped. Otherwise the four characters at
                // positions 4 to 7 are parsed; for example, "IMG_1234.JPG" gives 1234. A short or
                // non-numeric name throws, and the inner catch leaves the number at 0.
                if (!mItemName.startsWith("Unknown")) {
                    try {
                        iFileNumber = Integer.parseInt(mItemName.substring(4, 8));
                    } catch (Exception e) {
                    }
                }

                // フォーマットをeNumに変換
                switch (directoryItemInfo.mFormat) {
                    case 0x3801:                            // EOS_FORMAT_JPEG
                        mFormatCode = EOSFormatCode.EOS_FORMAT_JPEG;
                        break;
                    case 0xb103:                            // EOS_FORMAT_RAW
                    case 0xb108:                            // EOS_FORMAT_RAW
                        mFormatCode = EOSFormatCode.EOS_FORMAT_RAW;
                        break;
                    case 0xb101:                            // EOS_FORMAT_CRW
                        mFormatCode = EOSFormatCode.EOS_FORMAT_CRW;
                        break;
                    case 0xb104:                            // EOS_FORMAT_MOV
                    case 0xb105:                            // EOS_FORMAT_MOV
                        mFormatCode = EOSFormatCode.EOS_FORMAT_MOV;
                        break;
                    case 0xb982:                            // EOS_FORMAT_MP4
                        mFormatCode = EOSFormatCode.EOS_FORMAT_MP4;
                        break;
                    case 0x300a:                            // EOS_FORMAT_AVI
                    case 0x300b:                            // EOS_FORMAT_AVI
                        mFormatCode = EOSFormatCode.EOS_FORMAT_AVI;
                        break;
                    default:
                        mFormatCode = EOSFormatCode.EOS_FORMAT_UNKNOWN;
                        break;
                }
            } else {
                // フォルダ設定
                mItemType = null;
                mFormatCode = EOSFormatCode.EOS_FORMAT_UNKNOWN;
                if (!mItemName.startsWith("Unknown")) {
                    // The first three characters are parsed, so a folder name starting "105" gives
                    // 105. There is no inner catch here: a non-numeric or short folder name throws
                    // straight to the outer catch, and mFileNumber stays 0.
                    iFileNumber = Integer.parseInt(mItemName.substring(0, 3));
                }
            }
            mFileNumber = iFileNumber;
        } catch(Exception e) {
        }
    }

    /**
     * 比較設定（method）<br>
     * EOSアイテム：比較の設定
     * 
     * イメージ値（変数 : image [in]）
     */
    @Override
    public boolean equals(Object image) {
        // Identity is checked first. Any non-EOSItem argument, including null, returns false.
        if (image == this) return true;
        if (!(image instanceof EOSItem)) return false;

        // Two items with the same object ID and name are equal even when their handles, paths or
        // download states differ.
        if (mObjectID != ((EOSItem) image).getObjectID()) return false;
        if (!mItemName.equals(((EOSItem) image).getItemName())) return false;
        return true;
    }

    /**
     * ハッシュ値設定（method）<br>
     * EOSアイテム：ハッシュ設定値
     */
    @Override
    public int hashCode() {
        // The sum uses the same two fields as equals, so equal items always get equal hash codes.
        int result = 0;
        result += mObjectID;
        result += mItemName.hashCode();
        return result;
    }

    /**
     * アイテム参照取得（method）<br>
     * EOSアイテム：アイテム参照取得
     */
    int getDirectoryItemRef() {
        return mItemRef;
    }

    /**
     * ディレクトリアイテム参照（method）<br>
     * EOSアイテム：ディレクトリアイテム参照設定
     * 
     * 参照（変数 : ref [in]）
     */
    void setDirectoryItemRef(int ref) {
        // The new handle is retained before the old one is released. Passing the handle already
        // held therefore pairs a retain with a release instead of releasing it first. Passing 0
        // releases the current handle and stores 0.
        if (ref != 0) {
            SDK.EdsRetain(ref);
        }
        if (mItemRef != 0) SDK.EdsRelease(mItemRef);
        mItemRef = ref;
    }

    /**
     * ペアレントディレクトリアイテム参照（method）<br>
     * EOSアイテム：親アイテム参照取得
     */
    int getParentDirectoryItemRef() {
        return mParentItemRef;
    }

    /**
     * ペアレントディレクトリアイテム参照（method）<br>
     * EOSアイテム：親アイテム参照設定
     * 
     * 参照（変数 : ref [in]）
     */
    void setParentDirectoryItemRef(int ref) {
        // Follows the same retain-new-then-release-old order as setDirectoryItemRef, applied to
        // the parent handle.
        if (ref != 0) {
            SDK.EdsRetain(ref);
        }
        if (mParentItemRef != 0) SDK.EdsRelease(mParentItemRef);
        mParentItemRef = ref;
    }

    /**
     * ボリューム参照（method）<br>
     * EOSアイテム：ボリューム参照取得
     */
    int getVolumeRef() {
        return mVolumeRef;
    }

    /**
     * 参照設定（method）<br>
     * EOSアイテム：ボリューム参照設定
     * 
     * 参照（変数 : ref [in]）
     */
    void setVolumeRef(int ref) {
        // Follows the same retain-new-then-release-old order, applied to the volume handle.
        if (ref != 0) {
            SDK.EdsRetain(ref);
        }
        if (mVolumeRef != 0) SDK.EdsRelease(mVolumeRef);
        mVolumeRef = ref;
    }

    /**
     * オブジェクトID参照（method）<br>
     * EOSアイテム：オブジェクトID取得（int）
     */
    int getObjectID() {
        return mObjectID;
    }
    public int getItemID() {
        return mItemID;
    }

    /**
     * アイテムグループID（method）<br>
     * EOSアイテム：グループの取得
     */
    public int getGroupID() {
        return mGroupID;
    }

    /**
     * グループID設定（method）<br>
     * EOSアイテム：グループで使用するIDの設定
     * 
     * イメージ値（変数 : image [in]）
     */
    protected void setGroupID(int image) {
        // This changes only the ID. mGroupType is not recomputed, so callers must also call
        // setGroupType if the type should follow the new ID.
        mGroupID = image;
    }

    /**
     * ストレージID（method）<br>
     * EOSアイテム：ストレージIDを取得
     */
    public int getStorageId() {
        return mStorageID;
    }

    /**
     * ストレージID設定（method）<br>
     * EOSアイテム：ストレージIDを設定
     *
     * イメージ値（変数 : image [in]）
     */
    void setStorageId(int image) {
        mStorageID = image;
    }

    public int getTag() {
        return mTag;
    }
    public void setTag(int tag) {
        mTag = tag;
    }

    /**
     * The group item reference is guarded by this object's monitor, like the other synchronized
     * accessors.
     */
    public synchronized EOSItem getGroupItem() {
        return mGroupItem;
    }
    synchronized void setGroupItem(EOSItem groupItem) {
        mGroupItem = groupItem;
    }

    /**
     * ファイルNo参照（method）<br>
     * EOSアイテム：ファイル名数値部の取得
     */
    int getFileNumber() {
        return mFileNumber;  // ファイル名数値
    }

    /**
     * アイテムタイプ参照（method）<br>
     * EOSアイテム：アイテムタイプ取得
     */
    public ItemType getItemType() {
        return mItemType;
    }

    /**
     * アイテムタイプ設定（method）<br>
     * EOSアイテム：アイテムタイプ設定
     */
    public void setItemType(ItemType itemType) {
        mItemType = itemType;
    }

    /**
     * アイテム名参照（method）<br>
     * EOSアイテム：アイテム名称取得
     */
    public String getItemName() {
        return mItemName;
    }

    /**
     * アイテム名設定（method）<br>
     * EOSアイテム：アイテム名称設定
     */
    public void setItemName(String itemName) {
        mItemName = itemName;
    }

    /**
     * アイテム場所参照（method）<br>
     * EOSアイテム：取得場所の取得
     */
    public synchronized String getImagePath() {
        return mImagePath;
    }
    synchronized void setImagePath(String filePath) {
        mImagePath = filePath;
    }

    /**
     * サムネイル格納場所参照（method）<br>
     * EOSアイテム：格納場所の取得
     */
    public synchronized String getThumbnailPath() {
        return mThumbnailPath;
    }
    synchronized void setThumbnailPath(String filePath) {
        mThumbnailPath = filePath;
    }

    /**
     * MPF格納場所参照（method）<br>
     * EOSアイテム：MPF画像格納場所の取得
     */
    public synchronized String getMpfPath() {
        return mMpfPath;
    }
    synchronized void setMpfPath(String filePath) {
        mMpfPath  = filePath;
    }

    /**
     * 画像場所参照（method）<br>
     * EOSアイテム：画像出力場所取得
     */
    public synchronized String getTempPath() {
        return mTempPath;
    }
    synchronized void setTempPath(String filePath) {
        mTempPath = filePath;
    }

    /**
     * 撮影日設定（method）<br>
     * EOSアイテム：撮影日設定
     */
    synchronized void setShootingDate(Date shootingDate) {
        // A null argument is ignored, so an existing date is never cleared through this setter.
        if (shootingDate != null) {
            mShootingDate = shootingDate;
        }
    }
    public synchronized Date getShootingDate() {
        return mShootingDate;
    }

    /**
     * 撮影時間設定（method）<br>
     * EOSアイテム：撮影時間設定
     */
    synchronized void setShootingTime(Date shootingTime) {
        // The time is always stored. If a date was already set, the date is then replaced by the
        // same Date reference, which may be null. For example, setShootingDate(d) followed by
        // setShootingTime(t) makes getShootingDate return t. If no date was ever set, the date
        // stays null. setImageInfo calls this on every record it applies.
        mShootingTime = shootingTime;
        if (mShootingDate != null) {
            mShootingDate = mShootingTime;
        }
    }
    public synchronized Date getShootingTime() {
        return mShootingTime;
    }

    /**
     * レート評価設定（method）<br>
     * EOSアイテム：レートの設定
     */
    synchronized void setRating(RatingValue ratingValue) {
        mRating = ratingValue;
    }

    /**
     * レート評価参照（method）<br>
     * EOSアイテムレート：レートの取得
     */
    public synchronized RatingValue getRating() {
        return mRating;
    }

    /**
     * ダウンロード状況設定（method）<br>
     * EOSアイテム：ダウンロード画像状況の設定
     */
    synchronized void setDownloadStateImage(DownloadState dlStateImage) {
        mDownloadStateImage = dlStateImage;
    }

    /**
     * ダウンロード状況参照（method）<br>
     * EOSアイテム：状態数値取得
     */
    public synchronized DownloadState getDownloadStateImage() {
        return mDownloadStateImage;
    }
    /**
     * ダウンロード状況設定（method）<br>
     * EOSアイテム：ダウンロードサムネイル画像状況の設定
     */
    synchronized void setDownloadStateThumbnail(DownloadState dlStateThumbnail) {
        mDownloadStateThumbnail = dlStateThumbnail;
    }

    /**
     * ダウンロード状況参照（method）<br>
     * EOSアイテム：サムネイル状態数値取得
     */
    public synchronized DownloadState getDownloadStateThumbnail() {
        return mDownloadStateThumbnail;
    }
    /**
     * ダウンロード状況設定（method）<br>
     * EOSアイテム：MPFダウンロード状況の設定
     */
    synchronized void setDownloadStateMpf(DownloadState dlStateMpf) {
        mDownloadStateMpf = dlStateMpf;
    }

    /**
     * ダウンロード状況参照（method）<br>
     * EOSアイテム：MPF状態数値取得
     */
    public synchronized DownloadState getDownloadStateMpf() {
        return mDownloadStateMpf;
    }

    /**
     * ダウンロード種類設定（method）<br>
     * EOSアイテム：ダウンロード状況の設定
     */
    synchronized void setDownloadedType(DownloadedType dlType) {
        mDownloadedType = dlType;
    }

    /**
     * ダウンロード種類参照（method）<br>
     * EOSアイテム：状態数値取得
     */
    public synchronized DownloadedType getDownloadedType() {
        return mDownloadedType;
    }

    /**
     * 消去要求設定（method）<br>
     * EOSアイテム：消去要求の状況設定
     * 
     * イメージ値（変数 : image [in]）
     */
    void setDleteRequest(boolean image) {
        // Writes through the AtomicBoolean without taking the object's monitor.
        mDeleteRequest.set(image);
    }

    /**
     * 消去要求参照（method）<br>
     * EOSアイテム：状態数値取得
     */
    boolean getDleteRequest() {
        return mDeleteRequest.get();
    }

    /**
     *
     * EOSアイテム：イメージ属性設定
     *
     * @param image
     *            [in] イメージ属性
     */
    void setImageInfo(Object image) {
        // A null argument does nothing. An object of any other type throws ClassCastException from
        // this cast before any field changes.
        SDK.ThumbnailImagePropertyEx imageInfo = (SDK.ThumbnailImagePropertyEx) image;

        if (imageInfo != null) {
            // Av
            int numerator = imageInfo.mAvNumerator;
            // Av is numerator over denominator as a float. For example, 56/10 gives 5.6, shown as
            // "5.6", and 110/10 gives 11.0, shown as "11". A zero denominator gives the empty
            // string.
            int denominator = imageInfo.mAvDenominator;
            if (denominator == 0) {
                setAv("");
            } else {
                float avValue = (float) numerator / (float) denominator;
                if (avValue >= 10) {
                    setAv(String.format("%.0f", avValue));
                } else {
                    setAv(String.format("%.1f", avValue));
                }
            }

            // ISO
            if (imageInfo.mISO == 0) {
                // An ISO of 0 is shown as the empty string. Any other value is printed as a plain
                // integer.
                setISO("");
            } else {
                setISO(String.format("%d", imageInfo.mISO));
            }

            // Tv
            numerator = imageInfo.mTvNumerator;
            // Tv values longer than a quarter second are shown as whole part, a double quote, and
            // remainder. Values of a quarter second or less keep the raw fraction. A zero
            // denominator gives the empty string.
            denominator = imageInfo.mTvDenominator;
            if (denominator == 0) {
                setTv("");
            } else if (((float) numerator / (float) denominator) > (float) 1 / 4) {
                // For example, 13/10 gives quotient 1 and remainder 3, shown as 1"3, and 20/10
                // gives 2". The remainder is the raw numerator remainder, not a reduced fraction.
                int tvValue = numerator % denominator;
                if (tvValue == 0) {
                    setTv(String.format("%d\"", (numerator / denominator)));
                } else {
                    setTv(String.format("%d\"%d", (numerator / denominator), tvValue));
                }
            } else {
                // For example, 1/250 gives "1/250". Exactly 1/4 is not greater than 1/4, so it is
                // shown as "1/4" too. The fraction is not reduced, so 2/500 stays "2/500".
                setTv(String.format("%d/%d", numerator, denominator));
            }
            // 露出補正
            numerator = imageInfo.mExpCompNumerator;
            // Exposure compensation: a zero denominator gives "", a zero numerator gives "0", and
            // otherwise a "+" or "-" sign precedes the absolute value.
            denominator = imageInfo.mExpCompDenominator;
            if (denominator == 0) {
                setExpComp("");
            } else if (numerator == 0) {
                setExpComp(String.format("%d", numerator));
            } else {
                String sign = "";
                if (numerator < 0) {
                    sign = "-";
                } else {
                    sign = "+";
                }
                // The remainder decides the layout. For example, 6/3 gives "+2", 4/3 gives "+1
                // 1/3", and -2/3 gives "-2/3". The sign is joined into the format string, which is
                // harmless because it is only "+" or "-".
                int expCompValue = Math.abs(numerator) % denominator;
                if (expCompValue == 0) {
                    setExpComp(String.format(sign + "%d", (Math.abs(numerator) / denominator)));
                } else if (Math.abs(numerator) > denominator) {
                    setExpComp(String.format(sign + "%d %d/%d", (Math.abs(numerator) / denominator), expCompValue, denominator));
                } else {
                    setExpComp(String.format(sign + "%d/%d", Math.abs(numerator), denominator));
                }
            }

            // 動画の再生時間
            if (imageInfo.mMovieDuration != 0) {
                // The duration is in milliseconds. For example, 125000 gives 2 minutes and 5
                // seconds, shown as 02'05". A zero duration leaves any earlier value in place.
                int min = imageInfo.mMovieDuration / 60000;
                int sec = (imageInfo.mMovieDuration % 60000) / 1000;
                setMovieDuration(String.format("%02d'%02d\"", min, sec));
            }

            // 動画のビットレート
            setVideoBitRate(imageInfo.mVideoBitRate);

            // 向き設定
            setOrientation(imageInfo.mOrientation);

            // 他社製品を区別する
            setIsOtherCamera(imageInfo.mIsOtherCamera);

            setModelId(imageInfo.mExifModelID);

            setMovieMode(imageInfo.mMovieMode);

            setAEMode(imageInfo.mAEMode);

            setImageWidth(imageInfo.mImageWidth);

            setImageHeight(imageInfo.mImageHeight);

            // 動画の場合は、画質の下位24ビットをすべて立てる
            int quality = imageInfo.mImageQuality;
            // For movies, OR-ing with 0xFFFFFF sets the low 24 bits while keeping the upper 8. For
            // example, 0x01000000 becomes 0x01FFFFFF. Other item types store the quality
            // unchanged.
            if (getItemType() == ItemType.EOS_ITEM_TYPE_MOVIE) {
                quality = quality | 0xFFFFFF;
            }
            setImageQuality(quality);

            // 撮影時刻
            setShootingTime(imageInfo.mShootingTime);

            // トリミング画像か否か
            setIsTrimming(imageInfo.mIsTrimming);

            // カット動画か否か
            setIsCutMovie(imageInfo.mIsCutMovie);

            // A fresh map is built on each call. Each field is added only if it differs from its
            // "absent" value: null for strings, -1.0 for altitude, -1 for altitude ref, and 0.0
            // for latitude and longitude.
            HashMap<String,Object> tmpGps = new HashMap<String,Object>();
            SDK.GpsInfo sdkGps =  (SDK.GpsInfo) imageInfo.mGps;
            if (sdkGps != null) {
                if (sdkGps.mGPSStatus != null) {
                    tmpGps.put(EOS_ITEM_GPS_STATUS, sdkGps.mGPSStatus);
                }
                if (sdkGps.mGPSAltitude != -1.0) {
                    tmpGps.put(EOS_ITEM_GPS_ALTITUDE, sdkGps.mGPSAltitude);
                }
                if (sdkGps.mGPSAltitudeRef != -1) {
                    tmpGps.put(EOS_ITEM_GPS_ALTITUDE_REF, sdkGps.mGPSAltitudeRef);
                }
                // A latitude or longitude of exactly 0.0 is treated as absent and left out of the
                // map.
                if (sdkGps.mGPSLatitude != 0.0) {
                    tmpGps.put(EOS_ITEM_GPS_LATITUDE, sdkGps.mGPSLatitude);
                }
                if (sdkGps.mGPSLatitudeRef != null) {
                    tmpGps.put(EOS_ITEM_GPS_LATITUDE_REF, sdkGps.mGPSLatitudeRef);
                }
                if (sdkGps.mGPSLongitude != 0.0) {
                    tmpGps.put(EOS_ITEM_GPS_LONGITUDE, sdkGps.mGPSLongitude);
                }
                if (sdkGps.mGPSLongitudeRef != null) {
                    tmpGps.put(EOS_ITEM_GPS_LONGITUDE_REF, sdkGps.mGPSLongitudeRef);
                }
                if (sdkGps.mGPSDateStamp != null) {
                    tmpGps.put(EOS_ITEM_GPS_DATESTAMP, sdkGps.mGPSDateStamp);
                }
                if (sdkGps.mGPSTimeStamp != null) {
                    tmpGps.put(EOS_ITEM_GPS_TIMESTAMP, sdkGps.mGPSTimeStamp);
                }
            }
            // An empty map becomes null, and every call replaces the earlier map, even with null,
            // so a record without GPS clears previous GPS data.
            Object retVal = (tmpGps.isEmpty()) ? null : (Object)tmpGps;
            setGps((HashMap<String,Object>)retVal);
        }
    }

    /**
     * Av設定（method）<br>
     * EOSアイテム：Avの取得
     */
    public synchronized String getAv() {
        return mAv;
    }
    synchronized void setAv(String av) {
        mAv = av;
    }

    /**
     * Tv設定（method）<br>
     * EOSアイテム：Tvの取得
     */
    public synchronized String getTv() {
        return mTv;
    }
    synchronized void setTv(String tv) {
        mTv = tv;
    }

    /**
     * ISO設定（method）<br>
     * EOSアイテム：ISO感度取得
     */
    public synchronized String getISO() {
        return mISO;
    }
    synchronized void setISO(String iso) {
        mISO = iso;
    }

    /**
     * 露出補正設定（method）<br>
     * EOSアイテム：露出補正値取得
     */
    public synchronized String getExpComp() {
        return mExpComp;
    }
    synchronized void setExpComp(String expComp) {
        mExpComp = expComp;
    }

    /**
     * イメージ向き設定（method）<br>
     * EOSアイテム：画像の向き値
     */
    public synchronized int getOrientation() {
        return mOrientation;
    }
    synchronized void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    /**
     * ファイル属性設定（method）<br>
     * EOSアイテム：状態値の取得
     */
    public synchronized int getAattribute() {
        return mAttribute;
    }
    synchronized void setAttribute(int attribute) {
        mAttribute = attribute;
        // Only the READONLY bit decides write protection. For example, 0x21 sets it to true, while
        // 0x20 (archive only) sets it to false.
        mIsWriteProtect = (attribute & EOS_ITEM_ATTRIBUTE_READONLY) == EOS_ITEM_ATTRIBUTE_READONLY;
    }

    public synchronized boolean getIsOtherCamera() {
        return mIsOtherCamera;
    }
    synchronized void setIsOtherCamera(boolean isOtherCamera) {
        mIsOtherCamera = isOtherCamera;
    }

    /**
     * 画質設定（method）<br>
     * EOSアイテム：画質値の取得
     */
    public synchronized int getImageQuality() {
        return mImageQuality;
    }
    synchronized void setImageQuality(int quality) {
        mImageQuality = quality;
    }

    /**
     * 動画再生時間（method）<br>
     * EOSアイテム：再生時間の取得・設定
     */
    public synchronized String getMovieDuration() {
        return mMovieDuration;
    }
    synchronized void setMovieDuration(String movieDuration) {
        mMovieDuration = movieDuration;
    }

    /**
     * ビットレート値（method）<br>
     * EOSアイテム：ビットレート値の取得・設定
     */
    public synchronized int getVideoBitRate() {
        return mVideoBitRate;
    }
    synchronized void setVideoBitRate(int bitRate) {
        mVideoBitRate = bitRate;
    }

    /**
     * 属性参照（method）<br>
     * EOSアイテム：属性値取得
     */
    public synchronized boolean getIsWriteProtect() {
        return mIsWriteProtect;
    }

    /**
     * サポート状態取得（method）<br>
     * EOSアイテム：状態値取得
     */
    public synchronized int getItemSupport() {
        return mItemSupport;
    }
    synchronized void setItemSupport(int itemSupport) {
        mItemSupport = itemSupport;
    }

    /**
     * GPS参照（method）<br>
     * EOSアイテム：GPS情報の取得
     */
    public synchronized HashMap<String,Object> getGps() {
        return mGps;
    }
    synchronized void setGps(HashMap<String,Object> gps) {
        mGps = gps;
    }

    /**
     * トリミング画像判定（method）<br>
     * EOSアイテム：トリミング画像か否かを取得
     */
    public synchronized boolean getIsTrimming() {
        return mIsTrimming;
    }
    synchronized void setIsTrimming(boolean isTrimming) {
        mIsTrimming = isTrimming;
    }

    /**
     * カット動画か否か判定（method）<br>
     * EOSアイテム：カット動画か否かを取得
     */
    public synchronized boolean getIsCutMovie() {
        return mIsCutMovie;
    }
    synchronized void setIsCutMovie(boolean isCutMovie) {
        mIsCutMovie = isCutMovie;
    }

    /**
     * イメージサイズ参照（method）<br>
     * EOSアイテム：イメージサイズ取得
     */
    public long getImageSize() {
        return mImageSize.get();
    }

    /**
     * イメージサイズ設定（method）<br>
     * EOSアイテム：イメージサイズ値の設定
     * 
     * イメージ値（変数 : image [in]）
     */
    synchronized void setImageSize(long image) {
        // The setter is synchronized but getImageSize is not. The AtomicLong alone makes each read
        // and write atomic.
        mImageSize.set(image);
    }

    /**
     * グループタイプ取得（method）<br>
     * EOSアイテム：グループタイプの取得
     */
    public final EOSGroupType getGroupType() {
        // Holds the value derived from the group ID at construction, unless setGroupType has
        // replaced it.
        return mGroupType;
    }

    /**
     * グループタイプ設定（method）<br>
     * EOSアイテム：グループタイプの設定
     * 
     * イメージ値（変数 : image [in]）
     */
    protected void setGroupType(EOSGroupType image) {
        // Sets the type independently of mGroupID. The two can disagree after either setter is
        // used.
        mGroupType = image;
    }

    /**
     * フォーマットコード取得（method）<br>
     * EOSアイテム：フォーマットコードの取得
     */
    public final EOSFormatCode getFormatCode() {
        return mFormatCode;
    }

    /**
     * フォーマットコード設定（method）<br>
     * EOSアイテム：フォーマットコードの設定
     */
    protected void setFormatCode(EOSFormatCode code) {
        mFormatCode = code;
    }

    public final Uri getUrl() {
        return mUri;
    }
    /**
     * The Uri is stored without synchronization, unlike most other fields here.
     */
    void setUrl(Uri url) {
        mUri = url;
    }

    /**
     * Resizing is reported as disabled exactly when the item is marked as coming from another
     * camera.
     */
    boolean getIsDisabledResizeImage() {
        return getIsOtherCamera();
    }

    /**
     * 製品モデル判定（method）<br>
     * EOSアイテム：製品モデルのID取得
     */
    public synchronized int getModelId() {
        return mModelID;
    }
    synchronized void setModelId(int modelID) {
        mModelID = modelID;
    }

    /**
     * ムービーモード取得・設定（method）<br>
     * EOSアイテム：ムービーモード値を取得する
     */
    public synchronized int getMovieMode() {
        return mMovieMode;
    }
    synchronized void setMovieMode(int movieMode) {
        mMovieMode = movieMode;
    }

    /**
     * AEモード（method）<br>
     * EOSアイテム：AEモード取得・設定
     */
    public synchronized int getAEMode() {
        return mAEMode;
    }
    synchronized void setAEMode(int aeMode) {
        mAEMode = aeMode;
    }

    /**
     * イメージサイズ（method）<br>
     * EOSアイテム：画像サイズの取得・設定
     */
    public synchronized int getImageWidth() {
        return mImageWidth;
    }
    synchronized void setImageWidth(int image) {
        mImageWidth = image;
    }
    public synchronized int getImageHeight() {
        return mImageHeight;
    }
    synchronized void setImageHeight(int image) {
        mImageHeight = image;
    }

    /**
     * アイテム消去（method）<br>
     * EOSアイテム：保持している参照の解放
     */
    @Override
    protected void finalize() throws Throwable {
        // Each nonzero handle is released once and then zeroed, so a repeated pass releases
        // nothing twice. super.finalize runs in finally even if a release throws.
        try {
            if (mItemRef != 0) {
                SDK.EdsRelease(mItemRef);
                mItemRef = 0;
            }
            if (mParentItemRef != 0) {
                SDK.EdsRelease(mParentItemRef);
                mParentItemRef = 0;
            }
            if (mVolumeRef != 0) {
                SDK.EdsRelease(mVolumeRef);
                mVolumeRef = 0;
            }
        } finally {
            super.finalize();
        }
    }


    /**
     * エクステンション取得（method）<br>
     * EOSアイテム：エクステンションの取得
     * 
     * イメージファイル名（変数 : filename [in]）
     */
    static String getSuffix(String filename) {
        // The suffix is the text after the last dot. For example, "a.b.JPG" gives "JPG", "name."
        // gives "", a name with no dot is returned whole, and null returns null.
        if (filename == null) return null;
        int lastDotPos = filename.lastIndexOf(".");
        if (lastDotPos != -1) {
            return filename.substring(lastDotPos + 1);
        } else {
            return filename;
        }
    }

}
