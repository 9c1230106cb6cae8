/*
 * Shared int and String constants for passing values between Activities: Intent extra keys,
 * share-mode, display and layout values, request and result codes, and sort type and order.
 */
package jp.co.fenrovex.ic.camcomapp.share.def;

/**
 * Shareアプリ用の定義値設定クラス
 * 
 *
 */
public class DefinedValues {
	
	/**
	 * 定義値
	 * （各Activity間でデータの受け渡しで使用するデータキーを定義）
	 */
	public static final String THUMB_VIEW_SHARE_MODE = "ThumbViewShareMode";
	/**
	 * Keys for Intent extras; senders and receivers must use the same constants.
	 */
	public static final String THUMB_GROUP_TOP_ID = "GroupTopItemId";
	public static final String THUMB_GROUP_SELECT_COUNT = "GroupItemSelectedCount";
	
	/**
	 * 定義値
	 * （各Activity間でデータの受け渡しで使用するデータキーの値を定義）
	 */
	public static final int	SHARE_MODE_NONE = 0;		// Share機能なし
	/**
	 * The numbers are only unique within their own group: for example 1 means delete mode, grid
	 * display, vertical layout, the nest viewer code, folder sort and descending order.
	 */
	public static final int	SHARE_MODE_DELETE = 1;		// 削除モード
	public static final int	SHARE_MODE_DOWNLOAD = 2;	// ダウンロードモード
	public static final int	DISP_THUMB_LIST = 0;		// リスト表示
	public static final int	DISP_THUMB_GRID = 1;		// グリッド表示
	public static final int DISP_LAYOUT_HORZ = 0;		// 横表示
	public static final int DISP_LAYOUT_VERT = 1;		// 縦表示
	/**
	 * 100 to 102 and 200 to 201 stay apart from each other and from the small mode values.
	 */
	public static final int GO_BACK_TO_TOP_MENU = 100;	// 削除後にトップメニュー画面に戻る
	public static final int FINISH_DOWNLOAD_ACTIVITY = 101;	// 画像DL後にアクティビティを終了
	public static final int THUMB_GROUP_RESULT_INFO = 102;	// サムネイルのグループイベント発行
	
	public static final int GO_INTO_NEST_VIEWER = 1;	// ネストビューアーを開く
	public static final int REACTION_REQUEST_IMPORT_PUSH_FORE = 200;	// 選択画像のインポートリクエスト
	public static final int REACTION_REQUEST_IMPORT_PUSH_BACK = 201;	// 選択画像のインポートリクエスト

	/**
	 * Sort type and sort order are separate values, so each type can be combined with either
	 * order.
	 */
	public static final int SORT_TYPE_DATE = 0;		// 撮影日に基づくソートタイプ
	public static final int SORT_TYPE_FOLDER = 1;	// フォルダ名に基づくソートタイプ
	public static final int SORT_TYPE_RATING = 2;	// レーティングに基づくソートタイプ
	public static final int SORT_ORDER_UP = 0;		// 昇順ソートオーダー
	public static final int SORT_ORDER_DOWN = 1;	// 降順ソートオーダー
}
