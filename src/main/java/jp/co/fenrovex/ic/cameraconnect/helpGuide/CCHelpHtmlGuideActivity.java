/*
 * Shows a bundled HTML hint page about camera Wi-Fi frequency bands in a WebView, with a close
 * button. The page path is the asset html folder, plus the language folder from CameraHelper, plus
 * a file chosen by the camera id in the intent extra. Without that extra nothing loads, the frame
 * visibility is left as the layout sets it, and no analytics event is sent. Once a page loads, an
 * analytics event carries the camera's product id when logging is enabled.
 */
package jp.co.fenrovex.ic.cameraconnect.helpGuide;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import app.analytics2.CameraAnalytics;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;



import androidx.core.graphics.Insets;

import app.gpslog.CallbackAdapter;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CameraHelper;

import app.listeners.ClickHandler;

import app.util.StringUtil;

public class CCHelpHtmlGuideActivity extends AppCompatActivity {
    public static final int defaultCode = 0;

    public View mHelpGuideWarningFrameView = null;
    public WebView mHelpGuideWebView = null;

    public Insets mScreenDisplayType = Insets.NONE;



    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help_html_guide_activity);

        mHelpGuideWarningFrameView = findViewById(R.id.help_guide_html_frame_view);

        // 説明画面のURLロード用
        mHelpGuideWebView = (WebView)findViewById(R.id.help_guide_webview);
        mHelpGuideWebView.getSettings().setUseWideViewPort(true);
        // The page lays out at its own viewport width and is zoomed out to fit the screen.
        mHelpGuideWebView.getSettings().setLoadWithOverviewMode(true);

        // 閉じるボタンの設定
        findViewById(R.id.help_guide_html_close_button).setOnClickListener(new ClickHandler(14, this));

        /* 表示制御 */
        // エッジツーエッジ対応
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View view = findViewById(R.id.help_guide_html_frame_navi_view);
            ViewCompat.setOnApplyWindowInsetsListener(view, new CallbackAdapter(22, this));
        }

        Intent intent = getIntent();
        int intentCID = intent.getIntExtra("INTENT_KEY_HELP_GUIDE_CID", defaultCode);

        // defaultCode 0 stands for a missing extra, so only a real camera id loads a page.
        if (intentCID != defaultCode) {

            String helpGuideUrl = "file:///android_asset/html/";
            helpGuideUrl = helpGuideUrl.concat(CameraHelper.getLanguageFolder());
            // 機種ごとに表示するガイドを選択
            switch (intentCID) {
                case -2147482544:
                case -2147482475:
                case -2147482474:
                    helpGuideUrl = StringUtil.concat(helpGuideUrl, "/help_wifi_frequency_2026_pro_24_50_operate_camera.html");
                    break;
                default:
                    helpGuideUrl = StringUtil.concat(helpGuideUrl, "/help_wifi_frequency_2025_24_50_operate_camera.html");
                    break;
            }
            mHelpGuideWebView.loadUrl(helpGuideUrl);

            mHelpGuideWarningFrameView.setVisibility(View.VISIBLE);
            CameraAnalytics cameraAnalytics = CameraAnalytics.INSTANCE;
            // The camera id is mapped to a product id here, but it is only formatted and logged
            // when analytics logging is enabled.
            int productId = CameraHelper.getCameraProperty(intentCID);
            if (cameraAnalytics.loggingEnabled) {
                Bundle params = new Bundle();
                params.putString("product_id", cameraAnalytics.toProductId(productId));
                cameraAnalytics.firebaseAnalytics.logEvent("cc_scene_open_connect_hint", params);
            }
        }
    }

}
