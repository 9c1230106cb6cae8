/*
 * Builds and tracks one AlertDialog with a geotag-deletion radio group, backed by a host that
 * implements DeleteGeoTagDialogInterface. create() preselects a radio button from the host's
 * stored choice, and the positive button writes the checked button back as NO_DELETE or DO_DELETE.
 * The show, click, key and dismiss listeners share mIsRun, mIsClick and mResult: create() or
 * onShow marks the dialog running, a click or the Back key records the result, and onDismiss
 * passes that result to the DialogListener and then resets the state. The dialog blocks the host's
 * camera while shown, and the listener's return value decides whether it stays blocked after
 * closing.
 */
package jp.co.fenrovex.ic.camcomapp.share.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jp.co.fenrovex.ic.camcomapp.share.R;

/**
 * アラートダイアログを制御するクラス（見た目はラジオボタンのみ）
 *
 */
public class DeleteGeoTagDialogManager {
	
	//-----------------------------------------------
	//	定数定義
	//-----------------------------------------------
	public static enum DialogResult {
		CANCEL,
		OK,
		UNKNOWN
	};

	/**
	 * Static, so the constructor overwrites it for every instance with the log status of the last
	 * host passed in.
	 */
	private static boolean	DEBUG = false;
	private static String	TAG   = "DeleteGioTagDialogManager";

	//-----------------------------------------------
	//	リスナーインターフェイス
	//-----------------------------------------------
	public interface DialogListener {
		/**
		 * Called from onShow, every time the dialog is shown.
		 */
		public void onOpenDialog();
		
		/**
		 * Receives OK, CANCEL or UNKNOWN; returning false keeps the host's camera blocked after
		 * the dialog closes.
		 */
		public boolean onCloseDialog(DialogResult result);
	}
	
	//-----------------------------------------------
	//	メンバ変数
	//-----------------------------------------------
	
	private DialogListener mListener = null;
	/**
	 * Null only through the private constructor; create() would then throw at the host lookup,
	 * catch it, and return null.
	 */
	private DeleteGeoTagDialogInterface iDeleteGioTagInfo = null;
	
	private AlertDialog	 mDialog = null;
	/**
	 * Only the getter and setter use this; create() reads and writes the choice through the host
	 * instead.
	 */
	private int          mDeleteGeoTag = 0;
	private View         mView = null;
	/**
	 * True from create() until a button click, a dismiss or a failure, so a second create()
	 * returns null in the meantime.
	 */
	private boolean      mIsRun   = false;
	/**
	 * Ensures that only the first button click is acted on.
	 */
	private boolean      mIsClick = false;
	/**
	 * Reported to onCloseDialog: OK from the positive button, CANCEL from the negative button or
	 * Back, otherwise UNKNOWN.
	 */
	private DialogResult mResult  = DialogResult.UNKNOWN;

	//-----------------------------------------------
	//	メソッド
	//-----------------------------------------------
	
	/**
	 * コンストラクタ
	 * @param listener DialogListener
	 */
	private DeleteGeoTagDialogManager(DialogListener listener) {
		mListener = listener;
	}
	public DeleteGeoTagDialogManager(DeleteGeoTagDialogInterface iDeleteGioTagSource, DialogListener listener) {
		mListener = listener;
		iDeleteGioTagInfo = iDeleteGioTagSource;
		// Requires a non-null host; a null host throws here.
		DEBUG = iDeleteGioTagSource.getLogStatus();
	}
	
	//-----------------------------------------------
	//	各種取得/設定メソッド
	//-----------------------------------------------
	/**
	 * ラジオボタンの選択情報を取得する
	 * @return selected ラジオボタン選択情報
	 */
	public int getDeleteGeoTag() {
		return mDeleteGeoTag;
	}

	/**
	 * ラジオボタンの選択情報を設定する
	 * @param selected ラジオボタン選択情報
	 */
	public void setDeleteGeoTag(int deleteGeoTag) {
		mDeleteGeoTag = deleteGeoTag;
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
	 * @param positiveButtonId {@link int} ポジティブボタンに表示する文字列のリソースID
	 * @param negativeButtonId {@link int} ネガティブボタンに表示する文字列のリソースID
	 * @param show            {@link boolean} 作成と同時に表示するかのフラグ（true:作成と同時に表示、false:作成だけする）
	 * @param check           {@link boolean} 未使用
	 * @return AlertDialog
	 */
	public AlertDialog create(Context context, View view, CharSequence title, CharSequence message,
			int positiveButtonId, int negativeButtonId, final boolean show, final boolean check) {

		if (DEBUG) {
			Log.v(TAG, "create() mIsRun=" + mIsRun);
		}

		// ダイアログの多重起動防止
		if ((mIsRun == true) || isShowing()) {
			// Returns null both while a dialog is pending and while one is showing.
			return null;
		}

		AlertDialog dialog = null;

		// 変数初期化
		mIsRun = true;
		mIsClick = false;
		mResult = DialogResult.UNKNOWN;
		// Kept so the positive-button handler can find the radio group after the dialog is built.
		mView = view;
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
			
			int info = iDeleteGioTagInfo.getDeleteGeoTagSetInfo();
			// For 0 or 1 the view must be non-null and contain the matching radio button, or the
			// exception is caught and create() returns null. Any other value leaves the layout's
			// default selection.
			switch(info) {
				case DeleteGeoTagDialogInterface.NO_DELETE:
					((RadioButton)view.findViewById(R.id.do_not_delete_geotag)).setChecked(true);
					break;
				case DeleteGeoTagDialogInterface.DO_DELETE:
					((RadioButton)view.findViewById(R.id.do_delete_geotag)).setChecked(true);
					break;
				default:
					break;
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
						// AlertDialog buttons dismiss the dialog after onClick, so onDismiss then
						// reports the result set here.
						if (mIsClick == false) {
							RadioGroup deleteGioGp = (RadioGroup)mView.findViewById(R.id.delete_geotag);
							// Falls back to NO_DELETE when neither radio button is checked.
							int getDeleteGioTag = DeleteGeoTagDialogInterface.NO_DELETE;
							
							if (deleteGioGp.getCheckedRadioButtonId() == R.id.do_delete_geotag) {
								getDeleteGioTag = DeleteGeoTagDialogInterface.DO_DELETE;
							} else if (deleteGioGp.getCheckedRadioButtonId() == R.id.do_not_delete_geotag) {
								getDeleteGioTag = DeleteGeoTagDialogInterface.NO_DELETE;
							}
							if (DEBUG) {
								Log.v(TAG, "onClick getResizeId = " + getDeleteGioTag);
							}
							// Saved to the host at once, before the dismiss listener runs.
							iDeleteGioTagInfo.setDeleteGeoTagSetInfo(getDeleteGioTag);
							mIsClick = true;
							mResult = DialogResult.OK;
							mIsRun = false;
						}
					}
				});
			}

			// ネガティブボタンに対するクリックリスナーのセット（ボタン無しの場合はNullを設定）
			if (negativeButtonId != 0) {
				// Records CANCEL only and leaves the host's stored choice unchanged.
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
							mResult = DialogResult.CANCEL;
							mIsRun = false;
						}
					}
				});
			}

			// ダイアログ作成
			mDialog = builder.create();

			// ダイアログ表示時のリスナーセット
			mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				// Resets the state again, since with show == false the caller may display the
				// dialog later.
				public void onShow(DialogInterface dialog) {
					if (DEBUG) {
						Log.v(TAG, "setOnShowListener onShow");
					}

					// 変数初期化
					mIsRun = true;
					mIsClick = false;
					mResult = DialogResult.UNKNOWN;

					// ダイアログ表示イベントの呼び出し
					if (mListener != null) {
						mListener.onOpenDialog();
					}

					// Blocks the camera for as long as the dialog is visible.
					iDeleteGioTagInfo.setBlockCameraStatus(true);
				}
			});

			// ダイアログ破棄時のリスナーセット
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					if (DEBUG) {
						Log.v(TAG, "setOnDismissListener onDismiss");
					}

					boolean isClose = true;

					// ダイアログが閉じるイベントの呼び出し
					if (mListener != null) {
						isClose = mListener.onCloseDialog(mResult);
					}
					
					// isClose true unblocks the camera. With no listener isClose stays true, so
					// the camera is always unblocked.
					iDeleteGioTagInfo.setBlockCameraStatus(! isClose);

					// 変数初期化
					mIsRun = false;
					mIsClick = false;
					mResult = DialogResult.UNKNOWN;
				}
			});

			// ダイアログキー押下時のリスナーセット
			mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean ret = true;

					if (DEBUG) {
						Log.v(TAG, "setOnKeyListener onKey(keyCode = " + keyCode + ")");
					}

					// A long-pressed Menu or a Search key is consumed, so the dialog ignores it.
					if (((event.getKeyCode() == KeyEvent.KEYCODE_MENU) && ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS)) || (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
						// Menu(長押し)またはSearchキーイベントに対してはダイアログの表示を無視する
						ret = true;
					} else if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
						// BackキーのActionUpイベントに対してのみキャンセルを発行する
						mResult = DialogResult.CANCEL;

						// Returning false lets the dialog's default Back handling close it, and
						// onDismiss then reports CANCEL.
						ret = false;
					} else {
						ret = false;
					}

					return ret;
				}
			});
			
			// ダイアログ以外でタッチした時にダイアログが閉じるフラグの設定
			mDialog.setCanceledOnTouchOutside(false);

			// With show false the caller must show the returned dialog; mIsRun stays true, so
			// create() returns null until this dialog is dismissed.
			if (show) {
				// 表示
				mDialog.show();
			}

			dialog = mDialog;
		} catch (Exception e) {
			e.printStackTrace();
			// Resetting here lets a later create() try again; the method returns null.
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
			// Cancelling also dismisses, so onCloseDialog receives whatever mResult holds, UNKNOWN
			// if no button or Back was used.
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
			// Null if create() has never succeeded.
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

}
