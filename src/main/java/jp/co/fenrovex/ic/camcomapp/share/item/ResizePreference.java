/*
 * Preference row that opens the resize dialog on click and keeps the chosen resize code as a
 * persisted string. The static ResizeDialogInterface, set through setmResizeInfo and shared by all
 * instances, feeds the dialog's preselection and receives each value; until it is set, clicks and
 * setText do nothing. On OK the code now held by the interface, -1, 0 or 1, is offered to the
 * change listener and, if accepted, persisted through setText. While the dialog is open, saved
 * state carries its bundle and text so it can be reopened on restore.
 */
package jp.co.fenrovex.ic.camcomapp.share.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import jp.co.fenrovex.ic.camcomapp.share.R;
import jp.co.fenrovex.ic.camcomapp.share.dialog.ResizeDialogInterface;
import jp.co.fenrovex.ic.camcomapp.share.dialog.ResizeDialogManager;

public class ResizePreference extends Preference {

	private static String TAG = "ResizePreference";	// TAG
	private static boolean DEBUG = false;			// デバッグ用ログ

	/** リサイズ情報取得・保存インターフェース */
	private static ResizeDialogInterface mResizeInfo = null;

	/** リサイズ */
	private ResizeDialogManager mResizeDlg = null;

	/** リサイズ選択値テキスト表示 */
	private String mText = "";

	/**
	 * Also copies the interface's log flag into the static DEBUG for every instance.
	 */
	public static void setmResizeInfo(ResizeDialogInterface resizeInfo) {
		mResizeInfo = resizeInfo;
		if (mResizeInfo != null) DEBUG = mResizeInfo.getLogStatus();
	}

	public ResizePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResizePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * タイトルを複数行表示にする
	 */
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// Lets long titles wrap instead of being cut to one line.
		TextView titleView = (TextView) view.findViewById(android.R.id.title);
		if (titleView != null) {
			titleView.setSingleLine(false);
		}
	}

	/**
	 * 項目がクリックされた時の処理
	 */
	@Override
	protected void onClick() {
		showDialog(null);
	}

	/**
	 * リサイズのダイアログ表示を行う
	 *
	 * @param state リサイズ表示時の保存インスタンスの値
	 */
	protected void showDialog(Bundle state) {
		if (DEBUG) Log.v(TAG,"showDialog(state:"+state+")");

		if (mResizeInfo != null) {
			// A new layout and manager are made each time no dialog is visible, so an earlier
			// closed manager is dropped.
			if ((mResizeDlg == null) || (!mResizeDlg.isShowing())) {

				Context context = getContext();
				LayoutInflater inflater = LayoutInflater.from(context);
				View inputView = inflater.inflate(R.layout.resize_dialog, null);

				mResizeDlg = new ResizeDialogManager(mResizeInfo, new ResizeDialogManager.DialogListener(){
					public void onOpenDialog() {
						if (DEBUG) Log.v(TAG,"DialogManager.onOpenDialog");
					}
					public boolean onCloseDialog(ResizeDialogManager.DialogResult result) {
						if (DEBUG) Log.v(TAG,"ResizeDialogManager.onCloseDialog(result:"+result+")");
						if (result == ResizeDialogManager.DialogResult.OK) {
							// After OK with save false the manager has already called
							// setResizeSetInfo, so this reads back the code the user picked.
							String value = Integer.toString(mResizeInfo.getResizeSetInfo());
							if (callChangeListener(value)) {
								setText(value);
							}
						}
						// Returning true for every result makes the manager unblock the camera on
						// each close.
						return true;
					}
				});
				if (state != null) {
					mResizeDlg.onRestoreInstanceState(state);
				}
				// ダイアログ生成
				String title = context.getString(R.string.Setting_TableView_Resize);
				// save false makes OK write through setResizeSetInfo rather than the pull value,
				// and lets a stored -1 preselect the follow-setting button.
				mResizeDlg.create(context, inputView, title, null, R.string.Common_AnyCtrl_OK, 0, true, false);
			}
		}
	}

	/**
	 * リサイズ選択値が表示される部分の文言取得
	 * @return 表示リサイズ選択文言
	 */
	public String getText() {
		return mText;
	}

	/**
	 * リサイズ選択値が表示される部分に文言をセットする
	 * @param text 表示リサイズ選択文言
	 */
	public void setText(final String text) {
		if (DEBUG) Log.v(TAG,"setText(text:"+text+")");
		if (mResizeInfo != null) {
			mText = text;
			int value = 0;
			// "-1" parses to -1, the follow-setting code; empty text becomes 0, no resize; any
			// other text must parse as an int.
			if(!text.equals("")) value = Integer.parseInt(text);
			mResizeInfo.setResizeSetInfo(value);
			persistString(text);
			// false tells dependent preferences they are not to be disabled.
			notifyDependencyChange(false);
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (DEBUG) Log.v(TAG,"onSetInitialValue(restoreValue:"+restoreValue+", defaultValue:"+(String) defaultValue+")");
		if (restoreValue) {
			// Falls back to the current mText, empty on a fresh instance, which setText turns into
			// 0.
			setText(getPersistedString(mText));
		} else {
			setText((String) defaultValue);
		}
	}

	private static class SavedState extends BaseSavedState {
		/**
		 * Field order must match writeToParcel: flag as 1 or 0, dialog bundle, then text.
		 */
		boolean isDialogShowing = false;
		Bundle dialogBundle = null;
		String text = null;

		public SavedState(Parcel source) {
			super(source);
			isDialogShowing = (source.readInt() == 1);
			dialogBundle = source.readBundle();
			text = source.readString();
		}

		public SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(isDialogShowing ? 1 : 0);
			dest.writeBundle(dialogBundle);
			dest.writeString(text);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		// Only an open dialog yields a SavedState; otherwise restore takes the plain path.
		if (mResizeDlg != null && mResizeDlg.isShowing()) {
			final SavedState myState = new SavedState(superState);
			myState.isDialogShowing = true;
			myState.dialogBundle = mResizeDlg.onSaveInstanceState();
			myState.text = getText();
			return myState;
		}
		return superState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (DEBUG) Log.v(TAG,"onRestoreInstanceState(state:"+state+")");
		// Exact class match, so only a SavedState built above is unpacked.
		if ((state == null) || (!state.getClass().equals(SavedState.class))) {
			// Didn't save state for us in onSaveInstanceState
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState myState = (SavedState) state;
		super.onRestoreInstanceState(myState.getSuperState());
		if (myState.isDialogShowing) {
			// Reopens the dialog with its saved bundle before the text is applied again.
			showDialog(myState.dialogBundle);
		}
		if (DEBUG) Log.v(TAG, "onRestoreInstanceState myState.text = " + myState.text);
		// Writes the saved text back to the interface and persists it.
		setText(myState.text);
	}
}
