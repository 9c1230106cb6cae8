/*
 * Brings the camera SDK up and down for an activity by casting its Application to ICWTheApp and
 * calling InitEDSDK or ExitEDSDK on the framework object it returns. initialER should be paired
 * with a later deinitialER on the same activity. Both methods swallow any exception, so a missing
 * or mis-typed Application never stops the caller. After initialising, initialER gathers the app's
 * version name and the RC and SDK versions into one banner, which is logged only when the log
 * status flag is on.
 */
package jp.co.fenrovex.ic.cameraconnect.event;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import jp.co.fenrovex.ic.camcomapp.cw.rc.ForDC_TheApp;
import jp.co.fenrovex.ic.camcomapp.cw.rc.RC4CW;
import jp.co.fenrovex.ic.camcomapp.cw.theapp.ICWTheApp;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

/**
 * カメライベント初期化・解放クラス
 *
 */
public class CameraEventInitializer {

    /** デバッグ用TAG */
    private static String TAG = "CameraEventManager";
    /** デバッグフラグ */
    private static boolean DEBUG = CmnUtil.getLogStatus();

    /**
     * イベントリスナー初期化処理
     */
    public static void initialER(Activity activity) {

        try{
            // 参照するImplementationClassをICWTheApp型として受け取る
            Application app = activity.getApplication();
            // Throws ClassCastException if the Application does not implement ICWTheApp; the catch
            // below prints it and initialisation is skipped.
            ICWTheApp itfTheApp = (ICWTheApp)app;
            // ICWTheApp.getTheApp4CWでフレームワークのオブジェクト（ForDC_TheApp型）を取得
            // フレームワークのInitEDSDKを呼び出す
            itfTheApp.getTheApp4CW().InitEDSDK(activity, null, null);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // Placeholder that stays in the banner when the package lookup fails.
        String strCWVer = "[FAILED]obtain version.";
        String packegeName = activity.getPackageName();
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(packegeName, PackageManager.GET_META_DATA);
            strCWVer = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        String strRCVer = RC4CW.getRCVersion();
        String strAESDKVer = RC4CW.getSDKVersion();
        String strLog = String.format("\n********************************\n" +
                "* [CW       Ver]%s\n" +
                "* [CW_RC    Ver]%s\n" +
                "* [CW_AESDK Ver]%s\n" +
                "********************************\n", strCWVer, strRCVer, strAESDKVer);
        // The version strings are always fetched and formatted; only the log call is gated by
        // DEBUG.
        if (DEBUG) {Log.v(TAG, strLog);}
    }

    /**
     * イベントリスナー開放処理
     *
     */
    public static void deinitialER(Activity activity){
        try{
            // 参照するImplementationClassをICWTheApp型として受け取る
            Application app = activity.getApplication();
            ICWTheApp itfTheApp = (ICWTheApp)app;
            // ICWTheApp.getTheApp4CWでフレームワークのオブジェクト（ForDC_TheApp型）を取得
            ForDC_TheApp app4cw = itfTheApp.getTheApp4CW();
            // フレームワークのExitEDSDKを呼び出す
            app4cw.ExitEDSDK(activity, null, null);
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

}
