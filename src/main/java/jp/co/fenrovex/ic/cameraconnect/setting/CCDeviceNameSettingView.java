/*
 * Builds the device-name settings view: it inflates its layout, loads the saved name from
 * CCUserSetting into an edit field and checks every edit against the name rules. An input filter
 * rebuilds the text as it would read after each keystroke and rejects the edit unless it is
 * printable ASCII, at most MAX_DEV_STRING characters, and starts with a letter or digit when
 * typing at the start. The Done key hides the soft keyboard. checkInputText re-checks the finished
 * text as a whole and shows the naming rule in the info text when the first character is not
 * allowed.
 */
package jp.co.fenrovex.ic.cameraconnect.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CCUserSetting;

/*
 * デバイスの設定画面であるデバイス名設定画面を構成します。
 */
@SuppressLint("ViewConstructor")
public class CCDeviceNameSettingView extends LinearLayout {
	
	/**
	 * Matches a non-empty run of printable ASCII from space through tilde; callers handle the
	 * empty case before matching.
	 */
	private final static String REGEXP_MATCH_ASCII = "^[\\u0020-\\u007E]+$";
	/**
	 * Used on a single character, so it accepts exactly one letter or digit.
	 */
	private final static String REGEXP_MATCH_FIRST_CHAR_RESTRICT = "^[a-zA-Z0-9]+$";
	
	// デバイス名の最大文字列を設定
	private static final int MAX_DEV_STRING = 16;
	
	private InputMethodManager mInputMethodManager;
	private boolean mIsEnableDeviceName = false; // デバイス名が有効か
	
	public boolean isEnableDeviceName() { return mIsEnableDeviceName; }

	/**
	 * コンストラクタ処理
	 * <pre>
	 * コンストラクタです。
	 * </pre>
	 * @param context                  コンテキスト
	 */
	public CCDeviceNameSettingView(Context context) {
		super(context);

		Context mContext = context;
		// Layout
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Attaching the inflated layout to this view lets the later findViewById calls find the
		// edit and info fields, so initialize must run after this line.
		inflater.inflate(R.layout.setting_device_name, this);
		
		// InputMethodManager
		mInputMethodManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// 初期化処理
		initialize();
	}
	
	/**
	 * 文字数チェック
	 * <pre>
	 * デバイス名文字列が最大文字数を超えているかを確認します。
	 * </pre>
	 * @return 		true：最大文字数超過、false：最大文字数以内
	 */
	private boolean isOverMaxLength(String text) {
		if( text == null ) {
			return false;
		}
		
		// Example: 16 characters gives false and 17 gives true.
		if( text.length() > MAX_DEV_STRING ) {
			return true;
		}
		return false;
	}
	
	/**
	 * 禁止文字チェック
	 * <pre>
	 * デバイス名の先頭文字の禁止文字を確認します。
	 * </pre>
	 * <param name="text">入力文字列</param>
	 * @return 	true：禁止文字、false：未使用
	 */
	private boolean isInhibitFirstChar( String text ) {
		// Null or empty text counts as a forbidden first character.
		if( text == null || text.length() < 1) {
			return true;
		}
		// デバイス名の最初の1文字を取得
		String checkStr = text.substring(0, 1);
		
		Pattern p = Pattern.compile(REGEXP_MATCH_FIRST_CHAR_RESTRICT);
		Matcher m = p.matcher(checkStr);
		
		// 先頭文字が英数字の場合は禁止文字ではない
		if(m.matches()){
			return false;
		}
		return true;
	}
	
	/**
	 * 初期化処理
	 * <pre>
	 * デバイス名の初期化処理です。
	 * </pre>
	 */
	private void initialize() {
		EditText editText = (EditText)(this.findViewById(R.id.setting_dev_name_edit));
		
		// 半角英数記号のキーボードが出力されるようにテキストフィールドを設定します。
		// また完了ボタンが表示されるようにテキストフィールドを設定します。
		editText.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

		
		// 入力フィルタ
		InputFilter inputFilter = new InputFilter() {
			@Override
			public CharSequence filter( CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				CharSequence input = source.subSequence(start, end);

				// 入力後の文字列で使用文字と文字数をチェック
				StringBuilder chkText = new StringBuilder();
				// Builds the text as it would read after the edit. For example, dest "ab" with
				// dstart=dend=2 and input "c" gives "abc", so the ASCII and length rules apply to
				// the whole result.
				chkText.append(dest);
				chkText.replace(dstart, dend, input.toString());
				boolean isFitCharacter = isPermittedCharacters(chkText.toString());
				
				// 禁止文字チェック
				if (isFitCharacter) {
					// Only edits at position 0 are checked, using the first typed character, so
					// later edits never trigger this rule.
					if (dstart == 0 && input != null && input.length() != 0) {
						if (isInhibitFirstChar(input.toString())) {
							isFitCharacter = false;

							TextView devInfoText = (TextView) findViewById(R.id.setting_dev_info_text);
							devInfoText.setText(getResources().getText(R.string.str_appset_smartphone_name_rule));
						}
					}
				}
				if (isFitCharacter) {
					return source;
				} else {
					// Returning the replaced range rejects the edit. For an insertion, dstart
					// equals dend, so nothing is added; for a replacement, the old selected text
					// stays.
					return dest.subSequence(dstart, dend);
				}
			}
		};
		
		// 文字数制限設定
		editText.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(MAX_DEV_STRING)});
		
		// ユーザー設定からのアプリのユーザー識別名称を取得
		String name = CCUserSetting.getInstance().getSmartDeviceName();
		// setText also passes through the filters above, so a saved name that breaks the rules is
		// rejected and the field stays empty.
		editText.setText(name);
		
		// 入力ボタンのクリックイベントリスナーを追加する
		editText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
	            // Only Done is consumed; other actions return false, so the default editor
	            // handling still runs.
	            if (actionId == EditorInfo.IME_ACTION_DONE) {
	            	if(mInputMethodManager != null) {
	            		mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	            	}
	                handled = true;
	            }
	            return handled;				
			}
		});
	}
	
	/**
	 * デバイス名取得
	 * <pre>
	 * デバイス名を取得して返します。
	 * </pre>
	 * @return		デバイス名
	 */
	public String getDeviceName() {
		EditText editText = (EditText) (this.findViewById(R.id.setting_dev_name_edit));
		// Returns the raw text without validation; the rules are enforced by checkInputText.
		String text = editText.getText().toString();
		return text;
	}
	
	/**
	 * デバイス名設定
	 * <pre>
	 * デバイス名を設定します。
	 * </pre>
	 * <param name="deviceName">デバイス名</param>
	 */
	public void setDeviceName(String deviceName) {
		EditText editText = (EditText) (this.findViewById(R.id.setting_dev_name_edit));
		editText.setText(deviceName);
	}
	
	/**
	 * 使用文字判断
	 * <pre>
	 * ASCIIコードの文字のみで、最大文字数以内かを判断します。
	 * </pre>
	 * <param name="text"></param>
	 */
	private boolean isPermittedCharacters( String text ) {
		// テキストボックスが空の場合、チェックは行わない
		if( text == null ) {
			return true;
		}
		if( text.length() < 1 ) {
			return true;
		}
		// ASCIIコード外のテキストの場合
		Pattern p = Pattern.compile(REGEXP_MATCH_ASCII);
		Matcher m = p.matcher(text);
		
		if( !m.matches() ) {
			return false;
		}
		// 最大文字数チェック
		if( isOverMaxLength(text) ) {
			return false;
		}
		return true;
	}
	
	/**
	 * テキスト入力チェック
	 * <pre>
	 * テキスト入力桁数とテキスト入力文字をチェックします。
	 * 
	 * ●テキスト入力桁数の条件
	 * 　テキスト入力桁数が条件を満たしているかチェックします。
	 * 　[true]  条件を満たす
	 * 　[false] 条件を満たさない
	 * 
	 * ●テキスト入力文字の条件
	 * 　テキスト入力文字が条件を満たしているかチェックします。
	 * 　[true]  条件を満たす
	 * 　[false] 条件を満たさない
	 * 
	 * <pre>
	 * @return　　　true:入力文字OK, false:入力文字NG
	 */
	public boolean checkInputText() {
		EditText editText = (EditText) (this.findViewById(R.id.setting_dev_name_edit));
		String text = editText.getText().toString();
		
		// 空文字の場合はNG
		if (text == null || text.length() == 0) {
			// Empty text must fail here, because isPermittedCharacters accepts it.
			return false;
		}
		
		// テキスト入力桁数のチェック
		boolean isDigit = false;
		// テキスト入力文字のチェック
		if(isPermittedCharacters(text)) {
			isDigit = true;
		} else {
			isDigit = false;
		}
		//テキスト入力桁数のチェックがOKの場合のみ
		if(isDigit) {
			// 先頭文字列の確認
			if (isInhibitFirstChar(text)) {
				// 先頭禁止文字あり(NG)
				isDigit = false;

				// Only a bad first character shows the rule message; non-ASCII or overlong text
				// fails without changing the info text.
				TextView devInfoText = (TextView) findViewById(R.id.setting_dev_info_text);
				devInfoText.setText(getResources().getText(R.string.str_appset_smartphone_name_rule));
			}
		}
		return isDigit;
	}
}
