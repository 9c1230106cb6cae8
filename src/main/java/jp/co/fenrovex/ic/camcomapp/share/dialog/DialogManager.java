package jp.co.fenrovex.ic.camcomapp.share.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

/**
 * アラートダイアログを制御するクラス
 *
 */
public class DialogManager {

	//-----------------------------------------------
	//	定数定義
	//-----------------------------------------------
	/** ダイアログの閉じ結果定義 */
	public static enum DialogResult {
		CANCEL,
		OK,
		UNKNOWN,
	};

	/**
	 * Never set to true in this class, so the log calls below do not run.
	 */
	private static boolean	DEBUG = false;
	private static String	TAG   = "DialogManager";

	//-----------------------------------------------
	//	リスナーインターフェイス
	//-----------------------------------------------
	public interface DialogListener {
		public void onOpenDialog();

		public boolean onCloseDialog(DialogResult result);
	}

	//-----------------------------------------------
	//	メンバ変数
	//-----------------------------------------------
	private DialogListener mListener = null;

	private AlertDialog mDialog = null;
	/**
	 * Stored for callers only; nothing in this class reads it.
	 */
	private int         mId     = 0;
	private boolean     mIsRun  = false;
	private boolean     mIsClick = false;
	private DialogResult mResult = DialogResult.UNKNOWN;

	//-----------------------------------------------
	//	メソッド
	//-----------------------------------------------
	/**
	 * コンストラクタ
	 * @param listener DialogListener
	 */
	public DialogManager(DialogListener listener) {
		mListener = listener;
	}

	//-----------------------------------------------
	//	各種取得/設定メソッド
	//-----------------------------------------------
	/**
	 * ダイアログIDを取得する
	 * @return mId
	 */
	public int getId() {
		return mId;
	}

	/**
	 * ダイアログIDを設定する
	 * @param id
	 */
	public void setId(int id) {
		mId = id;
	}

	//-----------------------------------------------
	//	関数
	//-----------------------------------------------
	/**
	 * ダイアログ表示のオブジェクトを作成する
	 * @param context         {@link Context}
	 * @param view            {@link View} カスタムダイアログの場合は専用のViewを指定
	 * @param title           {@link CharSequence} タイトルの文字列情報
	 * @param message         {@link CharSequence} メッセージの文字列情報
	 * @param positiveButtonId ポジティブボタンに表示する文字列のリソースID
	 * @param negativeButtonId ネガティブボタンに表示する文字列のリソースID
	 * @param show            {@link boolean} 作成と同時に表示するかのフラグ（true:作成と同時に表示、false:作成だけする）
	 * @return AlertDialog
	 */
	public AlertDialog create(Context context, View view, CharSequence title, CharSequence message, int positiveButtonId, int negativeButtonId, boolean show) {
		if (DEBUG) {
			Log.v(TAG, "create() mIsRun=" + mIsRun);
		}

		// ダイアログの多重起動防止
		if ((mIsRun == true) || isShowing()) {
			return null;
		}

		AlertDialog dialog = null;

		// 変数初期化
		mIsRun   = true;
		mIsClick = false;
		mResult  = DialogResult.UNKNOWN;

		try {
			// ダイアログ作成
			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			// 画面のViewのセット
			if (view != null) {
				builder.setView(view);
			}

			// タイトルのセット
			if (title != null) {
				builder.setTitle(title);
			}

			// メッセージのセット
			if (message != null) {
				builder.setMessage(message);
			}

			// ポジティブボタンに対するクリックリスナーのセット（ボタン無しの場合はNullを設定）
			if (positiveButtonId != 0) {
				builder.setPositiveButton(positiveButtonId, new DialogInterface.OnClickListener() {
					/**
					 * If multiple click events become valid (there is no way to invalidate
					 * click events on the Android side), the multiple click paramter
					 * checks whether a second click occurs and ignores clicks after the
					 * second click.
					 */
					public void onClick(DialogInterface dialog, int id) {
						if (DEBUG) {
							Log.v(TAG, "setPositiveButton onClick");
						}

						// Repeat clicks are dropped until onShow or onDismiss resets mIsClick.
						if (mIsClick == false) {
							mIsClick = true;
							mResult  = DialogResult.OK;
							// Cleared although the dialog stays on screen until dismissal;
							// isShowing() still blocks a second create().
							mIsRun   = false;
						}
					}
				});
			}

			// ネガティブボタンに対するクリックリスナーのセット（ボタン無しの場合はNullを設定）
			if (negativeButtonId != 0) {
				builder.setNegativeButton(negativeButtonId, new DialogInterface.OnClickListener() {
					/**
					 * If multiple click events become valid (there is no way to invalidate
					 * click events on the Android side), the multiple click paramter
					 * checks whether a second click occurs and ignores clicks after the
					 * second click.
					 */
					public void onClick(DialogInterface dialog, int id) {
						if (DEBUG) {
							Log.v(TAG, "setNegativeButton onClick");
						}

						if (mIsClick == false) {
							mIsClick = true;
							mResult  = DialogResult.CANCEL;
							mIsRun   = false;
						}
					}
				});
			}

			// ダイアログ作成
			mDialog = builder.create();

			// ダイアログ表示時のリスナーセット
			mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				public void onShow(DialogInterface dialog) {
					if (DEBUG) {
						Log.v(TAG, "setOnShowListener onShow");
					}

					// 変数初期化
					mIsRun   = true;
					mIsClick = false;
					mResult  = DialogResult.UNKNOWN;

					// ダイアログ表示イベントの呼び出し
					if (mListener != null) {
						mListener.onOpenDialog();
					}
				}
			});

			// ダイアログ破棄時のリスナーセット
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					if (DEBUG) {
						Log.v(TAG, "setOnDismissListener onDismiss");
					}

					// ダイアログが閉じるイベントの呼び出し
					if (mListener != null) {
						// The listener's return value is ignored here. mResult may come from a
						// button, Back, setResult(), or stay UNKNOWN.
						mListener.onCloseDialog(mResult);
					}

					// 変数初期化
					mIsRun   = false;
					mIsClick = false;
					mResult  = DialogResult.UNKNOWN;
				}
			});

			// ダイアログキー押下時のリスナーセット
			mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean ret = true;

					if (DEBUG) {
						Log.v(TAG, "setOnKeyListener onKey(keyCode = " + keyCode + ")");
					}

					// Returning true consumes these keys. Back on ACTION_UP returns false so
					// default handling still cancels the dialog, with mResult already CANCEL.
					if (((event.getKeyCode() == KeyEvent.KEYCODE_MENU) && ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS)) || (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
						// Menu(長押し)またはSearchキーイベントに対してはダイアログの表示を無視する
						ret = true;
					} else if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
						// BackキーのActionUpイベントに対してのみキャンセルを発行する
						mResult = DialogResult.CANCEL;

						ret = false;
					} else {
						ret = false;
					}

					return ret;
				}
			});

			// ダイアログ以外でタッチした時にダイアログが閉じるフラグの設定
			mDialog.setCanceledOnTouchOutside(false);

			// With show=false the caller shows it later through getDialog().
			if (show) {
				// 表示
				mDialog.show();
			}

			dialog = mDialog;
		} catch (Exception e) {
			e.printStackTrace();

			mIsRun = false;

			if (DEBUG) {
				Log.e(TAG, "create exception message=" + e.getLocalizedMessage());
			}
		}

		return dialog;
	}

	/**
	 * ダイアログ表示のオブジェクトを取得する
	 * @return mDialog
	 */
	public AlertDialog getDialog() {
		return mDialog;
	}

	/**
	 * ダイアログ表示のオブジェクトを設定する
	 * @param dialog
	 */
	public void setDialog(AlertDialog dialog) {
		// A dialog set here has none of the listeners added in create(), so it never updates
		// mIsRun or mResult; isShowing, cancel and dismiss act on it.
		mDialog = dialog;
	}

	/**
	 * ダイアログが表示中かを取得する
	 * @return isShowing
	 */
	public boolean isShowing() {
		boolean isShowing = false;

		if (mDialog != null) {
			isShowing = mDialog.isShowing();
		}

		return isShowing;
	}

	/**
	 * ダイアログをキャンセルする
	 */
	public void cancel() {
		if (DEBUG) {
			Log.v(TAG, "cancel()");
		}

		if (mDialog != null) {
			mDialog.cancel();
		}
	}

	/**
	 * ダイアログを破棄する
	 */
	public void dismiss() {
		if (DEBUG) {
			Log.v(TAG, "dismiss()");
		}

		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	/**
	 * 画面回転発生時、ダイアログ表示中だった場合、ダイアログに情報を保存する
	 * @return Bundle
	 */
	public Bundle onSaveInstanceState() {
		if (DEBUG) {
			Log.v(TAG, "onSaveInstanceState()");
		}

		Bundle outInfo = null;

		if (mDialog != null) {
			// Null when no dialog has been created or set.
			outInfo = mDialog.onSaveInstanceState();
		}

		return outInfo;
	}

	/**
	 * 画面回転発生時、ダイアログ表示中だった場合、ダイアログ情報を再設定する
	 * @param state {@link Bundle}
	 */
	public void onRestoreInstanceState(Bundle state) {
		if (DEBUG) {
			Log.v(TAG, "onRestoreInstanceState()");
		}

		if (mDialog != null) {
			mDialog.onRestoreInstanceState(state);
		}
	}

	/**
	 * ダイアログの閉じ結果を設定する
	 * @param result
	 */
	public void setResult(DialogResult result) {
		// Counts only if called before dismissal, since onDismiss reports mResult and then resets
		// it; a later click or Back overwrites it.
		mResult = result;
	}
}
