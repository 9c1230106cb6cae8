/*
 * Shows a white text field with a drop-down of camera model names and reports the user's choice to
 * one registered listener when the confirm button is pressed. At construction it reads a CSV asset
 * into two parallel lists, names and PIDs, where index i of one list matches index i of the other.
 * An inner adapter keeps a sorted copy of the names and a matching normalized copy, with spaces
 * and hyphens removed and letters lower-cased. Its filter finds the typed text as a substring of
 * the normalized names and remembers the last result. On confirm, the view asks the adapter for a
 * single candidate and looks up its PID by position in the unsorted list. It passes the name and
 * PID to the listener, or the raw text and null when there is no candidate.
 */
package jp.co.fenrovex.ic.cameraconnect.help;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CCLog;

/**
 *　カメラ名入力View
 */
public class CCHelpModelInputView extends RelativeLayout
{
    // リストファイルパス
    private static final String FILE_NAME = "namelist.csv";

    // リストファイル内パラメータ
    private static final String COLUMN_MODEL_NAME = "ModelName";    // モデル名
    /**
     * These header labels decide which columns are read; a label missing from the header leaves
     * its index at 0, so the first column is used for it.
     */
    private static final String COLUMN_PID = "PID";                 // PID

    // リスナ
    private CCIHelpModelInputListener mListener;

    // モデル名リスト
    private ArrayList<String> mModelNameList = new ArrayList<>();

    // PIDリスト
    private ArrayList<String> mPIdList = new ArrayList<>();

    // 入力テキスト
    private AutoCompleteTextView mTextView;

    /**
     * Can be null if the system service is not available, so every use below checks it before
     * hiding the keyboard.
     */
    private InputMethodManager mInputMethodManager;

    // カスタムアダプター
    private CCModelInputAdapter mAdapter = null;

    /**
     * インスタンス化
     *
     * @param context コンテキスト
     */
    public CCHelpModelInputView(Context context) {
        // The layout must be inflated before initialize runs, because initialize looks up the text
        // field and button by id in the inflated views.
        super(context);

        // レイアウトファイルリソースからInflate
        LayoutInflater.from(context).inflate(R.layout.help_model_input_view, this);

        // 背景色は白
        this.setBackgroundColor(Color.WHITE);

        // Fetched before initialize so the keyboard listeners installed there can already use it.
        mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // 初期化処理
        initialize(context);
    }

    /**
     * リスナー登録
     *
     * @param listener リスナ
     */
    public void registerInputListener(CCIHelpModelInputListener listener){
        // Only one listener is held, and a new call replaces the old one; it is called only on a
        // confirm click, never while typing.
        mListener = listener;
    }

    /**
     * リスナー登録解除
     */
    public void unregisterInputListener(){
        // After this, confirm clicks still work out a result but deliver it to no one.
        mListener = null;
    }

    /**
     * モデル名リスト読み込み
     * イベントリスナー設定
     */
    private void initialize(Context context) {

        // The header row sets the two column indexes, and each later row appends one entry to each
        // list, which keeps names and PIDs paired by position.
        AssetManager assetMgr = context.getResources().getAssets();
        String line;
        boolean isFirstLine = true;
        // Both indexes start at 0, so a file whose header lacks a label reads column 0 for that
        // value.
        int i, modelNameIndex = 0, pIdIndex = 0;
        // The asset is read as Shift_JIS and split on every comma, with no quoting; the first line
        // is the header and every later line is a data row.
        // BufferedReaderオブジェクト生成
        try (BufferedReader br = new BufferedReader(new InputStreamReader(assetMgr.open(FILE_NAME), "SJIS"))) {

            // ファイル内の全ての行を読み込む
            while ((line = br.readLine()) != null) {
                // コンマごとに項目を分割
                String[] items = line.split(",");

                // 初回読み込み
                if (isFirstLine) {
                    // 項目ラベルからモデル名列,PID列を取得
                    for (i = 0; i < items.length; i++) {
                        // For example, the header "No,ModelName,PID" gives modelNameIndex 1 and
                        // pIdIndex 2; the found name index is logged.
                        if (items[i].equals(COLUMN_MODEL_NAME)) {
                            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.HELP, Integer.toString(i));
                            modelNameIndex = i;
                        } else if (items[i].equals(COLUMN_PID)) {
                            pIdIndex = i;
                        }
                    }
                    // Every line after this one is treated as data, including blank or repeated
                    // header lines.
                    isFirstLine = false;
                } else {
                    // For example, with the header above, the row "3,Model A1,0123" appends "Model
                    // A1" to the names and "0123" to the PIDs.
                    mModelNameList.add(items[modelNameIndex].toString());
                    mPIdList.add(items[pIdIndex].toString());
                }
            }

        } catch (IOException e) {
            // On a read error the lists keep the rows read before it (possibly none), and the view
            // is still built from them.
            e.printStackTrace();
        }

        // モデル名リストをコピーし、並べ替えたリストを作成
        ArrayList<String> sortList = (ArrayList<String>) mModelNameList.clone();
        // The sort runs on a copy so that mModelNameList stays in file order and its indexes still
        // match mPIdList. The drop-down uses natural String order, so for example "Z1" comes
        // before "a1".
        Collections.sort(sortList);

        // ドロップアダプタ設定
        mAdapter = new CCModelInputAdapter(context, R.layout.help_input_droplist, sortList);
        mTextView = (AutoCompleteTextView) findViewById(R.id.help_input_textview);
        // The adapter's filter now runs on each edit of the field, which fills the drop-down and
        // updates the last filter result that the confirm button reads.
        mTextView.setAdapter(mAdapter);

        // 決定ボタン
        Button btn1 = (Button) findViewById(R.id.help_input_button);
        // On a confirm click, the text is resolved to a known model name if possible, and its PID
        // is found by position in the file-order lists.
        btn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ユーザ入力結果(カメラ名）
                String modelName = "";
                // PID
                String pId = null;
                // 入力テキスト
                String inputText = ((AutoCompleteTextView) findViewById(R.id.help_input_textview)).getText().toString();
                // The raw text is logged before it is resolved.
                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.HELP, inputText);

                // 入力されたテキストから候補モデル名を取得
                String candidateModelName = mAdapter.getCandidateModelName(inputText);
                // A non-null candidate is always one of the loaded names, so indexOf below
                // normally finds it.
                if (candidateModelName != null) {
                    // モデル名を設定
                    modelName = candidateModelName;
                    // モデル名からPIDを取得
                    int index = mModelNameList.indexOf(candidateModelName);
                    // indexOf returns the first match, so a model name listed twice always gets
                    // the PID of its first row; the bounds check keeps get from throwing if the
                    // PID list is shorter.
                    if( index >= 0 && index < mPIdList.size() ) {
                        pId = mPIdList.get(index);
                        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.HELP, pId);
                    }
                } else {
                        // With no candidate the typed text is passed on as the name with a null
                        // PID; an empty field gives the name "".
                        modelName = inputText;
                }

                // Nothing is reported when no listener is registered.
                if(mListener != null){
                    //　ユーザ入力結果をモデル名，PIDを引数として呼び出しもとへ返却する
                    mListener.onInputResult(modelName, pId);
                }
            }
        });

        // キーボード側 決定ボタン押下時
        mTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the Done action is consumed after the keyboard is hidden; returning false
                // for other actions leaves them to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (mInputMethodManager != null) {
                        // キーボードを閉じる
                        mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    return true;
                }

                return false;
            }
        });

        // EditText フォーカス有無 判定
        mTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus also hides the keyboard, so it does not stay open over other views.
                if (!hasFocus) {
                    if (mInputMethodManager != null) {
                        mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });

        // キー押下操作
        mTextView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Both key-down and key-up events reach this check, because the event action
                    // is not tested.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                    {
                        // Selection start and end are equal when there is only a caret and no
                        // selected range.
                        TextView textView = (TextView)v;
                        // 選択開始位置
                        int startPos = textView.getSelectionStart();
                        // 選択終了位置
                        int endPos = textView.getSelectionEnd();

                        // 選択範囲がない時
                        if (startPos == endPos)
                        {
                            // Consuming the arrow key at the text edge keeps it from default
                            // handling, which can move focus out of the field. For example, in
                            // "abc" with the caret at 3, RIGHT is consumed; with the caret at 1,
                            // LEFT returns false and moves the caret.
                            if ((startPos <= 0 && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) ||
                                    startPos >= textView.length() && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                            {
                                // テキストの最左端・最右端の場合、イベントは消費
                                return true;
                            }
                        }
                    }
                // Other keys, and arrows that have a selection or are not at an edge, go on to
                // normal handling.
                return false;
            }
        });
    }

    /**
     * 入力テキストをクリア
     */
    public void clearTextInput() {
        // Null until initialize has found the field; clearing then does nothing.
        if (mTextView != null) {
            // Setting null text leaves the field empty.
            mTextView.setText(null);
        }
    }


    /**
     * 絞り込みロジッククラス
     *　・ハイフン・空白は取り除き，入力文字列とともに大文字は小文字に置き換え
     *　・部分一致で表示
     */
    class CCModelInputAdapter extends ArrayAdapter<String> {
        // オリジナルの配列
        private ArrayList<String> mSortNameList;
        // 無駄な記号，大文字を取り除いたオリジナルの配列
        private ArrayList<String> mSortShrinkNameList;

        /**
         * Created before the list loop because the constructor uses its getShrinkStr to build the
         * normalized list.
         */
        CustomFilter mCustomFilter;

        /**
         * コンストラクタ。初期リストと圧縮リストを生成
         *
         * @see ArrayAdapter#ArrayAdapter(Context, int, List)
         */
        CCModelInputAdapter(@NonNull Context context, int resource, @NonNull List<String> objects) {
            // ArrayAdapter keeps the given list as its own backing list, so the clear and addAll
            // calls in publishResults change that list.
            super(context, resource, objects);

            mCustomFilter = new CustomFilter();
            // This separate copy keeps the full sorted list intact while the adapter's own list is
            // cut down by filtering.
            mSortNameList = new ArrayList<>(objects);
            mSortShrinkNameList = new ArrayList<>();

            // Holds the normalized form of each name while the lists are built.
            String tempShrinkName;

            // オリジナルの配列 全てに対してループ
            for (String beforeName : mSortNameList) {
                // 不必要な文字列を取り除く
                tempShrinkName = mCustomFilter.getShrinkStr(beforeName);
                // A name made only of spaces or hyphens normalizes to null and is not added. Index
                // i in both lists refers to the same name only while every name normalizes to
                // non-empty text.
                if (tempShrinkName != null) {
                    mSortShrinkNameList.add(tempShrinkName);
                }
            }
        }

        /**
         * フィルターを返す
         *
         * @return フィルター
         * @see Filter
         */
        @Override
        @NonNull
        public Filter getFilter() {
            // Returning the same filter object each time keeps mResultList shared between
            // filtering and getCandidateModelName.
            return mCustomFilter;
        }

        /**
         * 入力文字列に対する候補モデル名を返す
         *
         * @param inputName ユーザ入力文字列
         * @return 　入力文字列に対する候補があれば、候補文字列，なければnull
         */
        @Nullable
        String getCandidateModelName(@NonNull String inputName){
            // The result depends on the last published filter result as well as on inputName.
            return mCustomFilter.getCandidateModelName(inputName);
        }

        /**
         * フィルター処理クラス
         */
        class CustomFilter extends Filter {
            // 英小文字・半角数字
            private final String PATTERN_VALID_CHAR = "^[a-z0-9]+$";

            // ハイフンと空白
            private final String PATTERN_REPLACE_CHAR = "[\\- \\s\\n]+";

            // リザルトリスト
            private ArrayList<String> mResultList;


            /**
             * Starting with an empty list means a confirm before any filtering skips the
             * single-result shortcut and uses exact matching.
             */
            CustomFilter() {
                mResultList = new ArrayList<>();
            }


            /**
             * 入力文字列の絞り込み機構
             *
             * @param constraint ユーザ入力文字列
             * @return 絞り込まれたリスト
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Filter runs this method on a worker thread; the list built here reaches the
                // adapter only through publishResults.
                FilterResults filterResults = new FilterResults();

                // 新しいリストを用意
                ArrayList<String> resultList = new ArrayList<>();

                // Null or empty input gives an empty result, so the drop-down is cleared.
                if (constraint != null && constraint.length() > 0) {
                    // 記号等削除し、半角数字、英小文字だけにする
                    String shrinkInputStr = getShrinkStr(constraint);
                    // After normalization, input with any character outside a-z and 0-9, such as a
                    // dot or a Japanese letter, matches nothing. For example, "Model-A 1" becomes
                    // "modela1".
                    if ((shrinkInputStr != null) && (shrinkInputStr.matches(PATTERN_VALID_CHAR))) {
                        for (int i = 0; i < mSortShrinkNameList.size(); i++) {
                            // This is a substring test, so "a1" matches "modela1" and "modela10";
                            // results keep sorted order.
                            if (mSortShrinkNameList.get(i).contains(shrinkInputStr)) {
                                resultList.add(mSortNameList.get(i));
                            }
                        }
                    }
                }
                // 絞り込まれたリストをセット
                filterResults.values = resultList;
                // The list is handed on and kept as mResultList in publishResults, so
                // getCandidateModelName later reads the most recent filter result.
                filterResults.count = resultList.size();
                // The count lets publishResults skip addAll when nothing matched.
                return filterResults;
            }

            /**
             * 絞り込まれたリストで再生成
             *
             * @param constraint ユーザ入力文字列
             * @param results    絞り込まれたリスト
             */
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after performFiltering finishes.
                List<String> values = (List<String>) results.values;
                // This keeps the very list built by performFiltering, which getCandidateModelName
                // reads.
                mResultList = (ArrayList<String>) results.values;
                // This empties the adapter's backing list, which is the sorted list passed to the
                // constructor, not mSortNameList.
                clear();
                // 絞り込み結果がある時のみ追加
                if (results.count > 0) {
                    // With no matches, the drop-down stays empty.
                    addAll(values);
                }
                // Notifying the adapter refreshes the drop-down with the new entries.
                notifyDataSetChanged();
            }

            /**
             * 絞り込まれたリスト，オリジナルリストからの検索順で，候補モデル名を返す
             *
             * @param inputTxt ユーザ入力文字列
             * @return 　入力文字列に対する候補があれば、候補文字列，なければnull
             */
            @Nullable
            String getCandidateModelName(@NonNull String inputTxt){
                // 絞り込まれたリストが1つの時、その要素を返す
                if(mResultList.size() == 1){
                    // A single suggestion wins whatever text is passed in, because it comes from
                    // the last published filter result. For example, after the filter leaves only
                    // "Model A1", confirming "a1" returns "Model A1".
                    return mResultList.get(0);
                }

                // 入力文字列を取得して整形
                String shrinkInputStr = getShrinkStr(inputTxt);

                // 文字数が0以上と正しく入力されている時
                if ((shrinkInputStr != null) &&
                        (shrinkInputStr.matches(PATTERN_VALID_CHAR))) {
                    // 整形後のリストで完全一致するインデックスを検索する
                    int listIndex = mSortShrinkNameList.indexOf(shrinkInputStr);
                    // 要素が存在していた場合に元リストより，候補名を返す
                    if(listIndex >= 0 && listIndex < mSortNameList.size() ){
                        // With "Model A1" and "Model A10" both suggested, the text "model a1"
                        // normalizes to "modela1", which exactly equals the first name's
                        // normalized form, so "Model A1" is returned.
                        return mSortNameList.get(listIndex);
                    }

                }
                // Null means either no suggestion or several, and in both cases no exact
                // normalized match.
                return null;
            }

            /**
             * 不必要文字列を取り除いて，全て英大文字を小文字に変換した文字列に置き換える
             *
             * @return 　引数の文字列を整形した文字列
             */
            @Nullable
            String getShrinkStr(CharSequence orgStr) {

                // Null or empty text has no normalized form; callers test for null.
                if ((orgStr == null) || (orgStr.length() == 0)) {
                    return null;
                }

                // 余分な記号を除いた文字列を作成
                String optReturnName = orgStr.toString();
                // This removes every run of hyphens and whitespace, so "Model-A 1" becomes
                // "ModelA1".
                optReturnName = optReturnName.replaceAll(PATTERN_REPLACE_CHAR, "");

                // 英大文字を英小文字に変換
                optReturnName = optReturnName.toLowerCase(Locale.ROOT);

                // 正しい文字列か検証
                if (optReturnName.length() <= 0) {
                    // Text made only of hyphens or spaces ends up empty and is reported as null.
                    return null;
                }
                // For example, "Model-A 1" is returned as "modela1".
                return optReturnName;
            }

        }

    }
}
