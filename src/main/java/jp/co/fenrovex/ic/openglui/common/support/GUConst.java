/*
 * Integer codes shared across the UI library: image size levels, image orientation codes, a
 * transfer count limit, placeholder IDs and gravity positions. GUListViewConfig uses one of the
 * gravity codes as its default select-icon position.
 */
package jp.co.fenrovex.ic.openglui.common.support;

/**
 * 各種定数クラス.<br>
 */
public class GUConst {

    // 画像サイズ
    public static final int IMAGE_SIZE_THUMBNAIL    = 1;
    /**
     * The size codes run 1 to 3 and are plain ints, the same type as the imageSize parameter of
     * GUListContext.invalidateImage.
     */
    public static final int IMAGE_SIZE_MEDIUM       = 2;
    public static final int IMAGE_SIZE_ORIGINAL     = 3;

    // 画像の向き
    public static final int IMAGE_ORIENTATION_DEFAULT   = 0;
    /**
     * The orientation codes are not contiguous (0, 1, 3, 8, 6), so compare them against the named
     * constants rather than treating them as an ordered range or an array index.
     */
    public static final int IMAGE_ORIENTATION_UP        = 1;
    public static final int IMAGE_ORIENTATION_DOWN      = 3;
    public static final int IMAGE_ORIENTATION_LEFT      = 8;
    public static final int IMAGE_ORIENTATION_RIGHT     = 6;

    // 複数画像転送数
    public static final int MULTIPLE_IMAGE_TRANSPORT_NUM = 4;  //最大数

    /**
     * ID関連のダミーコード
     */
    public static final int IMAGE_ID_DUMMY = -1;    // DummyImageId
    /**
     * Both dummy IDs are -1, so their value alone cannot tell an image from a cell. The IDs in
     * GUListContext are long, and an int -1 widens to -1L unchanged.
     */
    public static final int CELL_ID_DUMMY = -1;     // DummyCellId

    /**
     * パラメーター重力(中央揃え).
     */
    public static final int GRAVITY_CENTER = 1;

    /**
     * パラメーター重力(左揃え).
     */
    public static final int GRAVITY_LEFT = 2;

    /**
     * パラメーター重力(右揃え).
     */
    public static final int GRAVITY_RIGHT = 3;

    /**
     * パラメーター重力(上揃え).
     */
    public static final int GRAVITY_TOP = 4;

    /**
     * パラメーター重力(下揃え).
     */
    public static final int GRAVITY_BOTTOM = 5;

    /**
     * パラメーター重力(左上揃え).
     */
    public static final int GRAVITY_LEFT_TOP = 6;

    /**
     * パラメーター重力(右上揃え).
     */
    public static final int GRAVITY_RIGHT_TOP = 7;

    /**
     * パラメーター重力(左下揃え).
     */
    public static final int GRAVITY_LEFT_BOTTOM = 8;

    /**
     * パラメーター重力(右下揃え).
     */
    public static final int GRAVITY_RIGHT_BOTTOM = 9;
}
