/*
 * Removes GPS data from an imported local JPEG through the ALIPL parser, keeping a failure counter
 * and a last-call failure flag in static state. setAppContext must be called first: without a
 * context, deleteGeoTag only reports an error, and the context is also needed to read the delete
 * preference and show debug toasts. Deletion runs only when the item carries GPS data and the
 * preference is on. It initializes ALIPL, gets a parser, deletes the GPS info and uninitializes.
 * Errors are logged and, in debug builds, also posted as toasts through a Handler.
 */
package jp.co.fenrovex.ic.eos.eosremote.ipl_util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.fenrovex.ALIPL.ALIPL;
import com.fenrovex.ALIPL.ALIPLError;
import com.fenrovex.ALIPL.IALIPLParser;
import com.fenrovex.eos.EOSItem;

import jp.co.fenrovex.ic.eos.eosremote.ER4CC;
import jp.co.fenrovex.ic.eos.eosremote.TheApp;
import jp.co.fenrovex.ic.eos.eosremote.ThumbViewSettingActivity;

//================================================================================
/**
 * ALIPLを用いた処理を集約
 */
//================================================================================
public class IPLUtil {
    //[ member ]//////////////////////////////////////////////////////////////////
    private static  Context g_AppContext = null;
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that initializes
     * this class, and posted toasts run on that thread.
     */
    private static  Handler g_Handler = new Handler();

    /**
     * Cumulative across calls until resetCount4DeleteGeoTagFailure sets it back to 0.
     */
    private static int g_nCount4DeleteGeoTagFailure = 0;
    /**
     * Set by a failed GetIParse or GPS deletion. It is cleared at the start of each deleteGeoTag
     * call and by getResult4DeleteGeoTagFailure.
     */
    private static boolean g_FailedDeleteGeoTag = false;

    //[ method ]/////////////////////////////////////////////////////////////////
    // --
    public static void setAppContext( final Context in_context ) {
        g_AppContext = in_context;
    }
    // 失敗回数の初期化
    public static void resetCount4DeleteGeoTagFailure() {
        g_nCount4DeleteGeoTagFailure = 0;
    }
    // 失敗回数の取得
    public static int getCount4DeleteGeoTagFailure() {
        return g_nCount4DeleteGeoTagFailure;
    }
    // 直近の「位置情報の削除」の失敗有無を取得し、フラグをクリアする
    public static boolean getResult4DeleteGeoTagFailure(){
    	
    	// Read-and-clear: a second call with no failure in between returns false.
    	boolean retValue = false;
    	retValue = g_FailedDeleteGeoTag;
    	g_FailedDeleteGeoTag = false;
    	return retValue;
    }


    /***
     * HDD上的JPEGの位置情報情報（exif上のgps）を削除
     * @param in_srcEosItem
     * @param in_strFilePath    取込済みのファイルのパス（local）
     */
    public static void deleteGeoTag( final EOSItem in_srcEosItem, final String in_strFilePath )
    {
    	// Cleared first so the flag reflects only this call. The argument checks below, the no-GPS
    	// path and the preference-off path all leave it false and leave the counter unchanged.
    	g_FailedDeleteGeoTag = false;
    			
        if ( g_AppContext == null ) {
            deleteGeoTag__sub_putErrorLog( "[ERROR]Context が未設定" );
        } else if ( in_srcEosItem == null ) {
            deleteGeoTag__sub_putErrorLog( "[ERROR]「位置情報の削除」を実行するための EOSItem が null" );
        } else if ( in_strFilePath == null ) {
            deleteGeoTag__sub_putErrorLog( "[ERROR]対象ファイルのパスが null" );
        } else if ( in_srcEosItem.getGps() != null ) {
            //【1】「位置情報の削除」設定が ON である
            boolean bDel = ThumbViewSettingActivity.getDeleteOnPreference_asBoolean( g_AppContext );
            if ( bDel ) {
                //【3】対象JPEGが位置情報を持っていることを確認済み
                //【4】位置情報削除(GeoTagの削除)を実行
                IALIPLParser[] parser = { null };
                // Paired with the Uninitialize at the end of this block, which runs whether or not
                // GetIParse succeeded.
                ALIPL.Initialize();
                // GetIParse fills the one-element array as an out parameter. DestroyIParse is
                // called only on the path where a parser was obtained.
                ALIPLError res = ALIPL.GetIParse( parser );
                if ( res.IsError() || parser[0] == null ) {
                    g_nCount4DeleteGeoTagFailure++;
                    g_FailedDeleteGeoTag = true;
                    deleteGeoTag__sub_putErrorLog( String.format(
                            "[ER:IPLUtil]GetIParse failed(%s)"
                         , in_strFilePath ) );
                } else {
                // A failure here, like a GetIParse error above, increments the counter and sets
                // the flag.
                if ( parser[0].DeleteGPSInfoByALCIOS( in_strFilePath ).IsError() ) {
                    g_nCount4DeleteGeoTagFailure++;
                    g_FailedDeleteGeoTag = true; 
                    deleteGeoTag__sub_putErrorLog( String.format(
                            "[ER:IPLUtil]DeleteGPSInfoByALCIOS failed(%s)"
                         , in_strFilePath ) );
                }
                ALIPL.DestroyIParse( parser );
                }
                ALIPL.Uninitialize();
            }
        }
    }
    // エラー報告（内部隠蔽）
    private static void deleteGeoTag__sub_putErrorLog( final String in_strErrMsg ){
        // In non-debug builds the message is dropped. In debug builds it is logged, and the toast
        // is posted to g_Handler's thread rather than shown on the caller's thread. The context is
        // checked again when the runnable runs.
        if ( ER4CC.isDEBUG() ){
            Log.e( "ER:IPLUtil", in_strErrMsg );
            g_Handler.post( new Runnable() {
                @Override
                public void run() {
                    if ( g_AppContext != null ) {
                        TheApp.myToastDebugMessage( g_AppContext, in_strErrMsg );
                    }
                }
            });
        }
    }

    private IPLUtil() {
    }
}
