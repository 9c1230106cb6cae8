/*
 * Preference row that opens a geotag-deletion dialog on click and stores the chosen integer as a
 * persisted string. The dialog's data source is a static DeleteGeoTagDialogInterface shared by all
 * instances and set through setmDeleteGeoTagInfo; until it is set, clicks open nothing and setText
 * does nothing. When the dialog closes with OK, the value is read back from that interface,
 * offered to the change listener and, if accepted, written again through setText, which persists
 * it. If the dialog is open when state is saved, a SavedState carries its bundle and text so
 * restore can reopen it.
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
import jp.co.fenrovex.ic.camcomapp.share.dialog.DeleteGeoTagDialogInterface;
import jp.co.fenrovex.ic.camcomapp.share.dialog.DeleteGeoTagDialogManager;

public class DeleteGeoTagPreference extends Preference {

	private static String TAG = "DeleteGeoTagPreference";	// TAG
	private static boolean DEBUG = false;				// デバッグ用ログ

	/** 位置情報削除設定の取得・保存インターフェース */
	private static DeleteGeoTagDialogInterface mDeleteGeoTagInfo = null;

	/** 位置情報削除ダイアログ */
	private DeleteGeoTagDialogManager mDeleteGeoTagDlg = null;

	/** 選択値テキスト */
	private String mText = "";

	/**
	 * Also copies the interface's log flag into the static DEBUG, so the last call decides logging
	 * for every instance.
	 */
	public static void setmDeleteGeoTagInfo(DeleteGeoTagDialogInterface deleteGeoTagInfo) {
		mDeleteGeoTagInfo = deleteGeoTagInfo;
		if (mDeleteGeoTagInfo != null) DEBUG = mDeleteGeoTagInfo.getLogStatus();
	}

	public DeleteGeoTagPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DeleteGeoTagPreference(Context context, AttributeSet attrs, int defStyle) {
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
	 * 位置情報削除のダイアログ表示を行う
	 *
	 * @param state ダイアログ表示時の保存インスタンスの値
	 */
	protected void showDialog(Bundle state) {
		if (DEBUG) Log.v(TAG,"showDialog(state:"+state+")");

		if (mDeleteGeoTagInfo != null) {
			// A new layout and manager are built whenever no dialog is visible, replacing any
			// earlier closed manager.
			if ((mDeleteGeoTagDlg == null) || (!mDeleteGeoTagDlg.isShowing())) {

				Context context = getContext();
				LayoutInflater inflater = LayoutInflater.from(context);
				View inputView = inflater.inflate(R.layout.delete_geotag_dialog, null);

				mDeleteGeoTagDlg = new DeleteGeoTagDialogManager(mDeleteGeoTagInfo, new DeleteGeoTagDialogManager.DialogListener(){
					public void onOpenDialog() {
						if (DEBUG) Log.v(TAG,"DialogManager.onOpenDialog");
					}
					public boolean onCloseDialog(DeleteGeoTagDialogManager.DialogResult result) {
						if (DEBUG) Log.v(TAG,"DeleteGeoTagDialogManager.onCloseDialog(result:"+result+")");
						if (result == DeleteGeoTagDialogManager.DialogResult.OK) {
							// The value comes from the interface, not from the dialog view, and is
							// turned into the same string form that setText parses.
							String value = Integer.toString(mDeleteGeoTagInfo.getDeleteGeoTagSetInfo());
							// If the change listener returns false the value is neither shown nor
							// persisted.
							if (callChangeListener(value)) {
								setText(value);
							}
						}
						return true;
					}
				});
				if (state != null) {
					mDeleteGeoTagDlg.onRestoreInstanceState(state);
				}
				// ダイアログ生成
				String title = context.getString(R.string.TopMenu_UILabel_SendLocationLog);
				// OK is the only button, since 0 means no negative button; the dialog is shown at
				// once with save false.
				mDeleteGeoTagDlg.create(context, inputView, title, null, R.string.Common_AnyCtrl_OK, 0, true, false);
			}
		}
	}

	/**
	 * 選択値テキストの取得
	 * @return 選択値テキスト
	 */
	public String getText() {
		return mText;
	}

	/**
	 * 選択値テキストをセットし、設定値として保存する
	 * @param text 選択値テキスト
	 */
	public void setText(final String text) {
		if (DEBUG) Log.v(TAG,"setText(text:"+text+")");
		if (mDeleteGeoTagInfo != null) {
			mText = text;
			int value = 0;
			// Empty text is stored as 0; any other text must parse as an int, e.g. "1" gives 1,
			// which is written to the interface before the string is persisted.
			if(!text.equals("")) value = Integer.parseInt(text);
			mDeleteGeoTagInfo.setDeleteGeoTagSetInfo(value);
			persistString(text);
			// false tells dependent preferences they are not to be disabled.
			notifyDependencyChange(false);
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The XML default is kept as a string, matching the persisted form.
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (DEBUG) Log.v(TAG,"onSetInitialValue(restoreValue:"+restoreValue+", defaultValue:"+(String) defaultValue+")");
		if (restoreValue) {
			// Falls back to the current mText, which is empty on a fresh instance and so becomes 0
			// in setText.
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
		// Only an open dialog produces a SavedState; otherwise the parent state is returned and
		// restore takes the plain path.
		if (mDeleteGeoTagDlg != null && mDeleteGeoTagDlg.isShowing()) {
			final SavedState myState = new SavedState(superState);
			myState.isDialogShowing = true;
			myState.dialogBundle = mDeleteGeoTagDlg.onSaveInstanceState();
			myState.text = getText();
			return myState;
		}
		return superState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (DEBUG) Log.v(TAG,"onRestoreInstanceState(state:"+state+")");
		// Needs an exact class match, so only a SavedState produced above is unpacked.
		if ((state == null) || (!state.getClass().equals(SavedState.class))) {
			// Didn't save state for us in onSaveInstanceState
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState myState = (SavedState) state;
		super.onRestoreInstanceState(myState.getSuperState());
		if (myState.isDialogShowing) {
			// Reopens the dialog with the saved bundle before the text is applied again.
			showDialog(myState.dialogBundle);
		}
		if (DEBUG) Log.v(TAG, "onRestoreInstanceState myState.text = " + myState.text);
		// Applies the saved text again, which also writes it to the interface and persists it.
		setText(myState.text);
	}
}
