/*
 * Shows the third-party license text: it reads the raw resource line by line into one string and
 * places it in the screen's text view, with portrait locked on non-tablet devices.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AppMainPreferenceAboutThirdPartyActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.app_main_preference_about_third_party);
		
		if (!MyUtilLib.isTabletDevice()) {
	          setRequestedOrientation(
	                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT        //  縦画面固定
	                        );
		}

		// The stream is closed through the reader in the finally block.
		InputStream is = getResources().openRawResource(R.raw.third_party_license);
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		try {
			String str;
			while ((str = br.readLine()) != null) {
				// readLine strips line endings, so every line, including the last, gets a newline
				// added back.
				sb.append(str + "\n");
			}
		} catch (IOException e) {
			//  読み込めた分だけ表示する
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
			}
		}
		((TextView)findViewById(R.id.about_textview)).setText(sb.toString());
	}
}
