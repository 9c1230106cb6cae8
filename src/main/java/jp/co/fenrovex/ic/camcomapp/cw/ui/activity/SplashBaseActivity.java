/*
 * Abstract base for the startup and connection screens. The static showSplashBaseActivity methods
 * let any caller ask the current instance to show a surface, identified by a SurfaceType constant,
 * and they forward to the subclass's showSplashActivity. Both entry points do nothing while the
 * protected static instance field is null. getStringByResources reads resources through a second
 * static field, instnace, which onCreate sets to the most recently created instance; before any
 * instance exists it returns an empty string.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * アプリケーション起動時に使用される「SplashBaseActivity」.<br>
 *
 */
public abstract class SplashBaseActivity extends Activity {

    /********************************************************************************/
    /*
     * 定数
     */
    private static String TAG = "SplashBaseActivity";

    /**
     * Fixed at false, so the log calls in this class never run.
     */
    private static boolean DEBUG = false;

    /** SurfaceViewの種類を特定するためのキー. */
    public static final String SURFACE_TYPE_EXTRA = "SurfaceType";

    /** アニメーションを実行するかどうかを判定するためのキー. */
    public static final String ANIMETION_NEED_EXECUTE = "AnimationNeed";

    /********************************************************************************/
    /*
     * 構造体
     */

    /**
     * アプリケーションで使用される「SURFACE」の種類.<br>
     *
     */
    public class SurfaceType {

        /** 利用規約画面. */
        public static final int EULA_VIEW = 0;

        /** 起動画面. */
        public static final int SPLASH_VIEW = 1;

        /** カメラ接続コンテナ画面. */
        public static final int SEARCH_VIEW = 2;

        /** カメラ接続完了画面. */
        public static final int CONNECTED_VIEW = 3;

        /** カメラ接続後のエラー画面. */
        public static final int CONNECTED_ER_VIEW = 4;

        /** ダミービュータブ. */
        public static final int DUMMY_VIEW = -1;
    }

    /********************************************************************************/
    /*
     * クラス変数
     */

    /** 表示処理を行うインスタンス. */
    protected static SplashBaseActivity instance = null;
    /**
     * Set in onCreate and read by getStringByResources; this is a separate field from instance
     * above.
     */
    private static SplashBaseActivity instnace = null;

    /********************************************************************************/
    /*
     * インスタンスメソッド
     */

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Writes a static field through this, so each new subclass instance replaces the previous
        // one as the resource source.
        this.instnace = this;
    }

    /**
     * SplashBaseActivityを表示するメソッド.<br>
     *
     * @param context ActivityにセットするContextオブジェクト
     * @param surfaceType 表示するSurfaceType
     */
    public static void showSplashBaseActivity(Context context, int surfaceType) {
        if (DEBUG) {
            Log.v(TAG, "showSplashActivity");
        }
        // Without an instance the request is dropped silently; SettingActivity calls this from
        // onResume, and SettingBaseActivity calls it from connect and disconnect.
        if (instance != null) {
            instance.showSplashActivity(context, surfaceType);
        }
    }

    /**
     * SplashBaseActivityを表示するメソッド.<br>
     *
     * @param context ActivityにセットするContextオブジェクト
     * @param surfaceType 表示するSurfaceType
     * @param isNeedAnimation アニメーションを実行するかどうか
     */
    public static void showSplashBaseActivity(Context context, int surfaceType,
            boolean isNeedAnimation) {
        if (DEBUG) {
            Log.v(TAG, "showSplashActivity");
        }
        if (instance != null) {
            instance.showSplashActivity(context, surfaceType, isNeedAnimation);
        }

    }

    /**
     * 選択されたSurfaceTypeによって、それぞれのアクティビティで表示を行う.<br>
     * 内容は、それぞれの子クラスによって異なる
     *
     * @param applicationContext ActivityにセットするContextオブジェクト
     * @param surfaceType SurfaceType、アニメーションの種類を変更する値
     */
    protected abstract void showSplashActivity(Context applicationContext, int surfaceType);

    /**
     * 選択されたSurfaceTypeによって、それぞれのアクティビティで表示を行う.<br>
     * 内容は、それぞれの子クラスによって異なる
     *
     * @param applicationContext ActivityにセットするContextオブジェクト
     * @param surfaceType SurfaceType、アニメーションの種類を変更する値
     * @param isNeedAnimation アニメーションを実行するかどうか
     */
    protected abstract void showSplashActivity(Context applicationContext, int surfaceType,
            boolean isNeedAnimation);

    /**
     * リソースからStringを取得.<br>
     *
     * @param resourceId 文字列リソースのID
     * @return resourceIdに対応したString
     */
    public static String getStringByResources(int resourceId){
        // Returns an empty string until some instance has run onCreate. After that, the lookup
        // uses that instance's resources, and an unknown id makes getString throw
        // Resources.NotFoundException.
        String resourceValue = "";
        if (instnace != null) {
            resourceValue = instnace.getResources().getString(resourceId);
        }
        return resourceValue;
    }

}
