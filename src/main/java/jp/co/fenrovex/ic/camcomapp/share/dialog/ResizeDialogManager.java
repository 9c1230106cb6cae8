/*
 * Builds and tracks one AlertDialog that lets the user pick a resize mode from three radio
 * buttons, preselected from the value read through ResizeDialogInterface. create() refuses to
 * start while mIsRun is set or a dialog is showing, then wires button, show, dismiss and key
 * listeners that share mIsRun, mIsClick and mResult. The positive button turns the checked button
 * into -1, 1 or 0 and writes it either as a pull value or as the stored setting, chosen by the
 * save flag. On show the camera is blocked and the listener told; on dismiss the listener's answer
 * to mResult decides whether it stays blocked.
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
 * リサイズ選択
 */
public class ResizeDialogManager {

	private static String TAG = "ResizeDialogManager";	// TAG
	/**
	 * Static, so the value read by the public constructor applies to every instance of this class,
	 * and the last one built wins.
	 */
	private static boolean DEBUG = false;				// デバッグ用ログ

	/**
	 * create() and the show and dismiss listeners call this directly, so an instance must come
	 * from the public constructor before create() is used.
	 */
	private ResizeDialogInterface iResizeInfo;	// リサイズ情報取得・保存インターフェース

	/** 操作開始通知 */
	private DialogListener mListener = null;

	/** アラートダイアログ */
	private AlertDialog mDialog = null;

	/** 選択されたリサイズ設定値 (通知時のみ有効) */
	private int mResize = 0;

	/** 選択された項目 */
	private View mView = null;

	/** ボタンを選択した後にfalseに戻すFlag */
	private boolean mIsRun = false;
	/**
	 * Set once a button has been handled, so a second onClick for the same dialog does nothing
	 * until onShow or onDismiss clears it.
	 */
	private boolean mIsClick = false;

	/** ダイアログ状態 */
	private DialogResult mResult = DialogResult.UNKNOWN;

	/** Save状態 */
	private boolean mSaveCheck = false;

	/** ダイアログ状態 */
	public enum DialogResult {
		CANCEL,
		OK,
		/**
		 * UNKNOWN is the value while the dialog is open; onCloseDialog receives it when the dialog
		 * closes without a button press or Back key, for example through dismiss().
		 */
		UNKNOWN,
	}

	/**
	 * リサイズダイアログ表示関連
	 */
	public interface DialogListener {
		/**
		 * ダイアログが開いたときに呼ばれます
		 */
		void onOpenDialog();

		/**
		 * ダイアログが閉じたあとに呼ばれます
		 * @param result ダイアログクローズ状態（OK, CANCEL, UNKNOWN）
		 * @return true:シャッター押下を許可する / false:シャッター押下を許可しない
		 */
		boolean onCloseDialog(ResizeDialogManager.DialogResult result);
	}

	/**
	 * コンストラクタ
	 * @param iResizeSrouce リサイズ情報取得・保存インターフェース
	 * @param listener 操作開始通知
	 */
	public ResizeDialogManager(ResizeDialogInterface iResizeSrouce, DialogListener listener) {
		mListener = listener;
		iResizeInfo = iResizeSrouce;
		// Overwrites the static DEBUG flag for all instances.
		DEBUG = iResizeSrouce.getLogStatus();
	}

	/**
	 * コンストラクタ
	 */
	private ResizeDialogManager(DialogListener listener) {
		// Only the listener is set; iResizeInfo stays null and DEBUG keeps its current value.
		mListener = listener;
	}

	/**
	 * 選択されたリサイズ設定値の取得 (通知のみここから取得)
	 * @return リサイズ設定値
	 */
	public int getResize() {
		// Returns only what setResize stored; the click handler writes through iResizeInfo and
		// never updates this field.
		return mResize;
	}
	/**
	 * 選択されたリサイズ設定値の設定
	 * @param resize リサイズ設定値
	 */
	public void setResize(int resize) {
		mResize = resize;
	}

	/**
	 * ダイアログの作成
	 * @param context Context
	 * @param layout 追加するダイアログのレイアウト
	 * @param title Titleに表示する文字列
	 * @param message Messageに表示する文字列
	 * @param cpositive 肯定ボタンのres/string.xmlのID (0:ボタンなし)
	 * @param cnegative 否定ボタンのres/string.xmlのID (0:ボタンなし)
	 * @param show true:作成後にダイアログを表示する
	 * @param save true:Save制御中 (選択値を一時保存する)
	 * @return AlertDialogクラス
	 */
	public AlertDialog create(Context context, View layout, CharSequence title, CharSequence message,
			int cpositive, int cnegative, boolean show, boolean save) {
		if (DEBUG) Log.v(TAG, "create() mIsRun=" + mIsRun);
		AlertDialog dialog = null;
		// Returns null without building anything while a dialog is in progress or visible; mIsRun
		// is cleared by a button press, by onDismiss or by a failure below.
		if (!mIsRun && !isShowing()) {
			mIsRun = true;
			mIsClick = false;
			mResult = DialogResult.UNKNOWN;

			mView = layout;
			// Read later by the positive button to choose between setPullResize and
			// setResizeSetInfo.
			mSaveCheck = save;

			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				if (layout != null) {
					builder.setView(layout);
				}
				if (title != null) {
					builder.setTitle(title);
				}
				if (message != null) {
					builder.setMessage(message);
				}

				// ボタン表示 (0:リサイズしない / 1:リサイズする / -1:設定に従う)
				switch(iResizeInfo.getResizeSetInfo()) {
				case ResizeDialogInterface.NO_RESIZE:
					((RadioButton)layout.findViewById(R.id.resize_noresize)).setChecked(true);
					break;

				case ResizeDialogInterface.DO_RESIZE:
					((RadioButton)layout.findViewById(R.id.resize_doresize)).setChecked(true);
					break;

				// In save mode the follow-setting code -1 is shown as no resize, so a pull value
				// never starts preselected at -1; otherwise the stored -1 is shown as is.
				case ResizeDialogInterface.SET_RESIZE:
					if (save) {
						((RadioButton)layout.findViewById(R.id.resize_noresize)).setChecked(true);
					} else {
						((RadioButton)layout.findViewById(R.id.resize_setresize)).setChecked(true);
					}
					break;
				}

				//Button値設定
				if (cpositive != 0) {
					// Example: with resize_doresize checked and save false, setResizeSetInfo(1) is
					// called and mResult becomes OK before the dismiss listener reports it.
					builder.setPositiveButton(cpositive, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (DEBUG) Log.v(TAG, "setPositiveButton onClick");
							if(!mIsClick) {

								// Reads the group from mView, the layout given to create(), so
								// that layout must contain R.id.resize.
								RadioGroup rg = (RadioGroup)mView.findViewById(R.id.resize);
								int getResizeId = -1;
								// Uses the same codes the switch above reads: setresize gives -1,
								// doresize gives 1, anything else, including no selection, gives
								// 0.
								if (rg.getCheckedRadioButtonId() == R.id.resize_setresize) {
									getResizeId = -1;
								} else {
									if (rg.getCheckedRadioButtonId() == R.id.resize_doresize) {
										getResizeId = 1;
									} else {
										getResizeId = 0;
									}
								}
								if (DEBUG) Log.v(TAG, "onClick getResizeId = " + getResizeId);

								if (mSaveCheck) {
									iResizeInfo.setPullResize(getResizeId);
								} else {
									iResizeInfo.setResizeSetInfo(getResizeId);
								}

								mIsClick = true;
								mResult = DialogResult.OK;
								// Clearing mIsRun here lets create() run again as soon as a button
								// is handled, even before onDismiss runs.
								mIsRun = false;
							}
						}
					});
				}
				if (cnegative != 0) {
					builder.setNegativeButton(cnegative, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (DEBUG) Log.v(TAG, "setNegativeButton onClick");
							if(!mIsClick) {
								mIsClick = true;
								// A cancel writes nothing through iResizeInfo.
								mResult = DialogResult.CANCEL;
								mIsRun = false;
							}
						}
					});
				}

				mDialog = builder.create();
				// onShow resets the click state, so a dialog created with show false and shown
				// later through getDialog() starts clean.
				mDialog.setOnShowListener(
						new DialogInterface.OnShowListener() {
							public void onShow(DialogInterface dialog) {
								if (DEBUG) Log.v(TAG, "setOnShowListener onShow");
								mIsRun = true;
								mIsClick = false;
								mResult = DialogResult.UNKNOWN;
								if (mListener != null) {
									mListener.onOpenDialog();
								}
								iResizeInfo.setBlockCameraStatus(true);
							}
						});
				mDialog.setOnDismissListener(
						new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								if (DEBUG) Log.v(TAG, "setOnDismissListener onDismiss");

								boolean retval = true;
								if (mListener != null) {
									// The listener sees mResult before it is reset below; with no
									// listener retval stays true and the camera is unblocked.
									retval = mListener.onCloseDialog(mResult);
								}
								// true from onCloseDialog unblocks the camera; false keeps it
								// blocked.
								iResizeInfo.setBlockCameraStatus(!retval);

								mIsRun = false;
								mIsClick = false;
								mResult = DialogResult.UNKNOWN;
							}
						});
				mDialog.setOnKeyListener(
						new DialogInterface.OnKeyListener() {
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								boolean retval = false;
								if (DEBUG) Log.v(TAG, "setOnKeyListener onKey(keyCode = " + keyCode + ")");
								if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU &&
										(event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) ||
										event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
									// メニュー長押し・検索キーはダイアログで消費する
									retval = true;
								} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
										event.getAction() == KeyEvent.ACTION_UP) {
									// Backキー時 CANCEL 扱いとする
									mResult = DialogResult.CANCEL;
								}
								// Back returns false, so the dialog still cancels and dismisses as
								// usual and onDismiss reports CANCEL.
								return retval;
							}
						});
				// ダイアログ外タッチでのキャンセル無効
				mDialog.setCanceledOnTouchOutside(false);
				// With show false the caller shows the dialog through getDialog(); onShow then
				// does the same setup.
				if (show) {
					mDialog.show();
				}
				dialog = mDialog;
			} catch (Exception e) {
				// Lets a later create() try again; dialog is still null, so the method returns
				// null.
				mIsRun = false;
				e.printStackTrace();
				if (DEBUG) Log.e(TAG, "create exception message=" + e.getLocalizedMessage());
			}
		}
		return dialog;
	}

	/**
	 * ダイアログの取得
	 * @return AlertDialogクラス
	 */
	public AlertDialog getDialog() {
		return mDialog;
	}

	/**
	 * ダイアログの表示状態取得
	 * @return true：ダイアログ表示
	 * @return false：ダイアログ非表示
	 */
	public boolean isShowing() {
		boolean retval = false;
		if (mDialog != null) {
			retval = mDialog.isShowing();
		}
		return retval;
	}

	/**
	 * ダイアログのキャンセル実行
	 */
	public void cancel() {
		if (DEBUG) Log.v(TAG, "cancel()");
		if (mDialog != null) {
			// Cancelling also dismisses, so the dismiss listener runs with mResult as it stands,
			// UNKNOWN unless a button or Back set it.
			mDialog.cancel();
		}
	}

	/**
	 * ダイアログの終了。終了時のリスナが呼び出される。
	 */
	public void dismiss() {
		if (DEBUG) Log.v(TAG, "dismiss()");
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	/**
	 * ダイアログの表示状態を残すためのBundleを取得
	 * @return Bundleクラス
	 */
	public Bundle onSaveInstanceState() {
		if (DEBUG) Log.v(TAG, "onSaveInstanceState()");
		Bundle outInfo = null;
		if (mDialog != null) {
			// null until create() has built a dialog.
			outInfo = mDialog.onSaveInstanceState();
		}
		return outInfo;
	}

	/**
	 * ダイアログの表示状態を設定を復帰
	 * @param state 表示状態を保存しているBundleクラス
	 */
	public void onRestoreInstanceState(Bundle state) {
		if (DEBUG) Log.v(TAG, "onRestoreInstanceState()");
		if (mDialog != null) {
			// Has an effect only once create() has built a dialog.
			mDialog.onRestoreInstanceState(state);
		}
	}


}
