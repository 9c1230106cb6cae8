/*
 * Holds one item's selection switch, download status and optional thumbnail, with every access
 * synchronized on the instance. Timed selection changes are ignored within 300 ms of the last
 * change or ignored call.
 */
package jp.co.fenrovex.ic.camcomapp.cw.rc;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

/**
 * 追加表示用のパラメータ
 * 選択状態、ダウンロード状態、サムネイルを保持する
 */
public class AdditionalItemParameter {
	// 選択状態を示す
	// 非選択
	public static final Integer SW_PARAM_OFF = 0;
	// 選択
	public static final Integer SW_PARAM_ON = 1;

	private Integer mnSelect;
	private Integer mnDownloadStatus;

	// チャタリング防止用の時間チェック
	private long mnLastChange;

	// サムネイル
	// 何も設定されていない場合はnullが入っている
	private Reference<Bitmap> mBmpThumbRef;

	public AdditionalItemParameter() {
		setSelect(SW_PARAM_OFF);
		setDownloadStatus(SW_PARAM_OFF);
		mnLastChange = 0;
		mBmpThumbRef = null;
	}

	public void setSelect(int inSelect) {
		synchronized (this) {
			mnSelect = inSelect;
			// Resetting to 0 lets the next timed call pass its 300 ms check at once.
			mnLastChange = 0;
		}
	}
	// 前回の変更から300ms以内の呼び出しは無視し、待ち時間を延長する
	public void setSelectWithTimerCheck(int inSelect) {
		synchronized (this) {
			// With a last change at 1000, a call at 1200 only moves the mark to 1200; a call at
			// 1501 applies if the value differs.
			if (System.currentTimeMillis() > (mnLastChange + 300)) {
				if (mnSelect.intValue() != inSelect) {
					mnSelect = inSelect;
					mnLastChange = System.currentTimeMillis();
				}
			} else {
				mnLastChange = System.currentTimeMillis();
			}
		}
	}
	public int getSelect() {
		synchronized (this) {
			return mnSelect;
		}
	}
	
	public void setThumb(Bitmap ibmpThumb) {
		synchronized (this) {
			if (ibmpThumb != null) {
				// A soft reference lets the garbage collector free the bitmap when memory runs
				// low, after which getThumb returns null.
				mBmpThumbRef = new SoftReference<Bitmap>(ibmpThumb);
			} else {
				mBmpThumbRef = null;
			}
		}
	}
	public Bitmap getThumb() {
		synchronized (this) {
			Bitmap bmpThumb = null;
			if (mBmpThumbRef != null) {
				bmpThumb = mBmpThumbRef.get();
			}			
			return bmpThumb;
		}
	}

	public void setDownloadStatus(int inDownloadStatus) {
		synchronized (this) {
			mnDownloadStatus = inDownloadStatus;
		}
	}
	public int getDownloadStatus() {
		synchronized (this) {
			return mnDownloadStatus;
		}
	}
}
