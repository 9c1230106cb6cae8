/*
 * Shows an AlertDialog with a horizontal progress bar, a bold percentage and a current/max count,
 * all inflated in onCreate. Values set before onCreate are kept in fields and replayed once the
 * views exist. After that, setters write to the bar and call onProgressChanged, which queues one
 * Handler message that redraws both texts. The count text can show its own pair from
 * setTextProgress and setTextMax instead of the bar's. Whether progress reaches the bar directly
 * depends on the started flag kept by onStart and onStop.
 */
package jp.co.fenrovex.ic.camcomapp.cw.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.NumberFormat;

import jp.co.fenrovex.ic.camcomapp.cw.R;

/**
 * 進捗表示ダイアログ
 */
public class HorizontalProgressDialog extends AlertDialog {

    private ProgressBar mProgressBar = null;
    private TextView mProgressPercent = null;
    private TextView mProgressNumber = null;
    private String mProgressNumberFormat;
    private NumberFormat mProgressPercentFormat;
    /**
     * Null until onCreate, so onProgressChanged calls made earlier post nothing; onCreate posts
     * one update itself after replaying the stored values.
     */
    private Handler mViewUpdateHandler = null;
    /**
     * Set in onStart and cleared in onStop; setProgress and setTextProgress use it to decide
     * whether to touch the views now.
     */
    private boolean mHasStarted = false;
    /**
     * Together with mTextProgress, this overrides the count text only when it is above zero and
     * mTextProgress is zero or more; the defaults 0 and -1 leave the bar's own values shown.
     */
    private int mTextMax = 0;
    private int mTextProgress = -1;
    /**
     * Hold the max and progress given before the bar exists; onCreate copies each one to the bar
     * only when it is above zero.
     */
    private int mMax = 0;
    private int mProgress = 0;
    private CharSequence mMessage = null;
    private int mTextVisibility = View.VISIBLE;

    /**
     * コンストラクタ(進捗表示バー)
     * 
     * @param context Activityのコンテキスト
     */
    public HorizontalProgressDialog(Context context) {
        super(context);
        initFormats();
    }

    /*
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with no parent and passed to setView before super.onCreate, so
        // AlertDialog's own onCreate places it inside the dialog.
        View view = inflater.inflate(R.layout.horizontal_progress_dialog, null);

        mProgressBar = (ProgressBar) view.findViewById(R.id.horizontal_progress);
        mProgressPercent = (TextView) view.findViewById(R.id.horizontal_progress_percent);
        mProgressNumber = (TextView) view.findViewById(R.id.horizontal_progress_number);

        setView(view);

        // The no-argument Handler binds to the looper of the thread running onCreate, so the text
        // updates below run on that thread.
        mViewUpdateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Update the number and percent
                int progVal = mProgressBar.getProgress();
                int progMax = mProgressBar.getMax();
                // The percentage comes from the bar, e.g. progress 30 of max 120 gives 0.25, which
                // the default-locale percent format shows as 25% with no decimals.
                double percent = (double) progVal / (double) progMax;
                String s = mProgressPercentFormat.format(percent);
                SpannableString tmp = new SpannableString(s);
                if (tmp.length() > 0) {
                    tmp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, tmp.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                mProgressPercent.setText(tmp);
                // The count switches to the caller's pair only when both were set; e.g. a bar at
                // 30 of 120 with setTextMax(10) and setTextProgress(3) shows 25% and 3/10.
                if (mTextMax > 0 && mTextProgress >= 0) {
                    progVal = mTextProgress;
                    progMax = mTextMax;
                }
                mProgressNumber.setText(String.format(mProgressNumberFormat, progVal, progMax));
            }

        };

        // Replays the values set before the views existed; setMax and setMessage now take their
        // view branches because mProgressBar is no longer null.
        if (mMax > 0) {
            setMax(mMax);
        }
        if (mProgress > 0) {
            mProgressBar.setProgress(mProgress);
        }
        if (mMessage != null) {
            setMessage(mMessage);
        }
        if (mTextVisibility != View.VISIBLE) {
            setTextVisibility(mTextVisibility);
        }

        // 表示更新通知
        onProgressChanged();

        super.onCreate(savedInstanceState);
    }

    /*
     * @see android.app.Dialog#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();

        mHasStarted = true;
    }

    /*
     * @see android.app.Dialog#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();

        mHasStarted = false;
    }

    /*
     * @see android.app.Dialog#dispatchKeyEvent(android.view.KeyEvent)
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // メニューキーの長押しは抑制する
        if ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                return true;
            }
        }

        // 検索キーは抑制する
        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        // Only the long-pressed menu key and the search key are swallowed above; all other keys go
        // through the normal dialog dispatch.
        return super.dispatchKeyEvent(event);
    }

    /**
     * 接続進捗表示ダイアログの詳細メッセージ表示(ダイアログ)
     * 
     * @param message 表示するメッセージ
     */
    @Override
    public void setMessage(CharSequence message) {
        // Before onCreate the message is only stored, and onCreate passes it on once the bar
        // exists.
        if (mProgressBar != null) {
            super.setMessage(message);
        } else {
            mMessage = message;
        }
    }

    /**
     * 接続進捗表示ダイアログの進捗数値テキストの可視化(ダイアログ)
     * 
     * @param visibility View.INVISIBLE:非表示, View.VISIBLE:表示
     */
    public void setTextVisibility(int visibility) {
        mTextVisibility = visibility;

        // The value is kept even without a view so onCreate can apply it; onCreate reapplies it
        // only when it differs from VISIBLE.
        if (mProgressNumber != null) {
            mProgressNumber.setVisibility(visibility);
        }
    }

    /**
     * 接続進捗表示ダイアログの進捗数値テキストの可視化(ダイアログ)
     * 
     * @return visibility View.INVISIBLE:非表示, View.VISIBLE:表示
     */
    public int getTextVisibility() {
        return mTextVisibility;
    }

    /**
     * 接続進捗表示ダイアログの進捗最大値設定(ダイアログ)
     * 
     * @param max 進捗最大値
     */
    public void setTextMax(int max) {
        mTextMax = max;

        if (mProgressBar != null) {
            onProgressChanged();
        }
    }

    /**
     * 接続進捗表示ダイアログの進捗最大値取得(ダイアログ)
     * 
     * @return int 進捗最大値
     */
    public int getTextMax() {
        return mTextMax;
    }

    /**
     * 接続進捗表示ダイアログの進捗数値設定(ダイアログ)
     * 
     * @param value 進捗数値
     */
    public void setTextProgress(int value) {
        mTextProgress = value;

        // Only the field changes when not started; the stored value is drawn by the next redraw,
        // such as the one onCreate posts.
        if (mHasStarted) {
            onProgressChanged();
        }
    }

    /**
     * 接続進捗表示ダイアログの進捗数値取得(ダイアログ)
     * 
     * @return int 進捗数値
     */
    public int getTextProgress() {
        return mTextProgress;
    }

    /**
     * 接続進捗表示ダイアログの進捗最大値設定(ダイアログ)
     * 
     * @param max 進捗最大値
     */
    public void setMax(int max) {
        if (mProgressBar != null) {
            mProgressBar.setMax(max);
            onProgressChanged();
        } else {
            mMax = max;
        }
    }

    /**
     * 接続進捗表示ダイアログの進捗最大値取得(ダイアログ)
     * 
     * @return int 進捗最大値
     */
    public int getMax() {
        if (mProgressBar != null) {
            return mProgressBar.getMax();
        }
        return mMax;
    }

    /**
     * 接続進捗表示ダイアログの進捗数値設定(ダイアログ)
     * 
     * @param value 進捗数値
     */
    public void setProgress(int value) {
        // While started, the bar exists because onCreate runs before onStart; otherwise the value
        // goes to mProgress, which only onCreate copies to the bar.
        if (mHasStarted) {
            mProgressBar.setProgress(value);
            onProgressChanged();
        } else {
            mProgress = value;
        }
    }

    /**
     * 接続進捗表示ダイアログの進捗数値取得(ダイアログ)
     * 
     * @return int 進捗数値
     */
    public int getProgress() {
        if (mProgressBar != null) {
            return mProgressBar.getProgress();
        }
        return mProgress;
    }

    /**
     * 接続進捗表示ダイアログの表示形式設定(ダイアログ)
     * 
     * @param style 表示形式
     */
    public void setProgressStyle(int style) {
    }

    /**
     * 進捗表示バー(接続中)での進捗内容文字列のデフォルト初期化
     */
    private void initFormats() {
        // Fills the current value and then the maximum, e.g. 3 and 10 become 3/10; the percent
        // format drops decimals, so 0.996 rounds to 100%.
        mProgressNumberFormat = "%1d/%2d";
        mProgressPercentFormat = NumberFormat.getPercentInstance();
        mProgressPercentFormat.setMaximumFractionDigits(0);
    }

    /**
     * 進捗バーの更新通知
     */
    private void onProgressChanged() {
        // Skips posting while a message is still queued, so a burst of setter calls collapses into
        // one redraw that reads the latest values.
        if (mViewUpdateHandler != null && !mViewUpdateHandler.hasMessages(0)) {
            mViewUpdateHandler.sendEmptyMessage(0);
        }
    }

}
