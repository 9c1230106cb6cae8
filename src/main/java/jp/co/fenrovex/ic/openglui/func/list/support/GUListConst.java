/*
 * Integer constants in three groups: reserved attribute ids 1 to 11, event codes starting at 0,
 * and screen ids 1 to 5.
 */
package jp.co.fenrovex.ic.openglui.func.list.support;

/**
 * 共通定数
 * <p>
 * 　汎用共通定数インタフェース
 */

public class GUListConst {

    /**
     * 予約している添字ID
     */
    // 写真
    public final static int ATTRIBUTE_RESERVED_PHOTO                         = 1;
    // グループアイコン
    public final static int ATTRIBUTE_RESERVED_GROUP_ICON                    = 2;
    // 1枚削除アイコン
    public final static int ATTRIBUTE_RESERVED_DELETE_ONE_BUTTON             = 3;
    // マルチ削除アイコン
    public final static int ATTRIBUTE_RESERVED_DELETE_OTHER_BUTTON           = 4;
    // 選択アイコンON
    public final static int ATTRIBUTE_RESERVED_SELECT_ON_ICON                = 5;
    // 選択アイコンOFF
    public final static int ATTRIBUTE_RESERVED_SELECT_OFF_ICON               = 6;
    // スクロールバー縦マーク
    public final static int ATTRIBUTE_RESERVED_SCROLL_VERTICAL_TOGGLE        = 7;
    // スクロールバー横マーク
    public final static int ATTRIBUTE_RESERVED_SCROLL_HORIZONTAL_TOGGLE      = 8;
    // セクション 日付
    public final static int ATTRIBUTE_RESERVED_SECTION_HEADER_DATE           = 9;
    // セクション 名前
    public final static int ATTRIBUTE_RESERVED_SECTION_HEADER_NAME           = 10;
    // 属性アイコンで予約
    public final static int ATTRIBUTE_RESERVED_CELL_INFO_IMAGE               = 11;

    /**
     * 汎用イベント共通定数
     */
    // isSelectable系 仮当て用
    public final static int EVENT_IS_SELECTABLE = 1;

    /**
     * These two use the same will/did naming as GUViewDelegate's willMoveSingleImage and
     * didMoveSingleImage.
     */
    public final static int EVENT_WILL = 0;
    public final static int EVENT_DID = 1;

    /**
     * The three tap codes match the names of onMultiCellTapped, onMultiGroupTapped and
     * onGroupCellTapped in GUViewDelegate.
     */
    public final static int EVENT_TAP_MULTI_CELL = 2;
    public final static int EVENT_TAP_MULTI_GROUP = 3;
    public final static int EVENT_TAP_GROUP_CELL = 4;

    public final static int EVENT_TAP_PICKUP_CELL = 5;

    public final static int EVENT_TAP_SINGLE = 6;
    /**
     * Cancel code for a single-screen tap; it directly follows EVENT_TAP_SINGLE.
     */
    public final static int EVENT_TAP_SINGLE_CANCEL = 7;

    public final static int EVENT_SINGLE_CELL_ID_CHANGED   = 8;

    /**
     * Push and pop are separate codes, 9 and 10, like the separate onScreenPush and onScreenPop
     * callbacks.
     */
    public final static int EVENT_PUSH_SCREEN = 9;
    // POP
    public final static int EVENT_POP_SCREEN = 10;
    // 一つ削除ボタンTap
    public final static int EVENT_DELETE_ONE = 11;
    // 複数削除ボタンTap
    public final static int EVENT_DELETE_OTHER = 12;

    /**
     * 選択専用
     */
    public final static int EVENT_SELECT_ON = 13;
    /**
     * Selection on and off are separate codes, 13 and 14, while GUViewDelegate's onSelectChanged
     * carries the same choice as a boolean.
     */
    public final static int EVENT_SELECT_OFF = 14;

    // セクション開く
    public final static int EVENT_SECTION_EXPAND = 15;
    // セクション閉じる
    public final static int EVENT_SECTION_CONTRACT = 16;

    // セクションの付加情報アイコンTapped
    public final static int EVENT_SECTION_ATTRIBUTE_ICON = 17;
    // セルの付加情報アイコンTapped
    public final static int EVENT_CELL_ATTRIBUTE_ICON = 18;
    // シングル画面でのスワイプ、ピンチ
    public final static int EVENT_SWIPE_ON_SINGLE = 19;
    /**
     * At 20, this is the highest event code.
     */
    public final static int EVENT_PINCH_SCALE_ON_SINGLE = 20;


    /**
     * 画面ID用
     */
    public final static int SCREEN_MULTI = 1;
    /**
     * Screen ids start at 1, not 0.
     */
    public final static int SCREEN_SINGLE = 2;
    public final static int SCREEN_GROUP = 3;
    public final static int SCREEN_PICKUP = 4;
    /**
     * Matches by name the screen opened by GUListOperate.showSingleInGroup.
     */
    public final static int SCREEN_SINGLE_IN_GROUP = 5;
}
