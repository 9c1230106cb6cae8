/*
 * Shows a dialog listing detected DS cameras and lets the user tap a Wi-Fi entry to connect it
 * through ER4CC. Opening the dialog stops the image link service and sets the shared mode to
 * PTP_WATCHING; dismissing it restores ALL_WATCHING and restarts the service unless a PTP
 * connection is pending or made. mConnectingItem marks the one connection in flight, and
 * mCheckMark and mProgress point at that row's icons so connected and setConnectingFaild can
 * update them. The completion callback and updateUnpaireDialog drive success, failure and list
 * refresh, and the host is told through ListDialogListener.
 */
package jp.co.fenrovex.ic.cameraconnect.mode;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.DismissDelayedDialog;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.camlist.CameraListManager;
import jp.co.fenrovex.ic.cameraconnect.camlist.ICameraItem;
import jp.co.fenrovex.ic.cameraconnect.mode.CameraConnectModeStatus.ConnectMode;
import jp.co.fenrovex.ic.eos.eosremote.ER4CC;

public class UnpairListDialog extends DismissDelayedDialog {

    /** デバッグ用TAG */
    private static String TAG = "UnpairListDialog";
    /** デバッグフラグ */
    private static boolean DEBUG = false;
    /**
     * Delay before the failure message reverts to the new-camera prompt.
     */
    public static final int DEF_WAIT_TIME  = 1000;      // 待機時間1000ms

    /**
     * Created on the constructing thread, so delayed runnables run on that thread's looper.
     */
    private final Handler mHandlerUI = new Handler();
    private ListDialogListener mListener   = null;

    // アイテム参照
    private ImageView mCheckMark           = null;
    private ProgressBar mProgress          = null;
    private TextView mTitle                = null;
    private TextView mMessage              = null;
    private ListView mUnpearList           = null;

    private List<ICameraItem> mListCamItem  = null;
    private CameraListAdapter mAdapter      = null;
    /**
     * Non-null only while a connection started from this dialog is in flight; it gates new taps
     * and the dismiss delay.
     */
    private ICameraItem mConnectingItem;
    private CameraListManager mCamListMngr = CameraListManager.getInstance();

    /**
     * コンストラクタ
     * @param context
     */
    public UnpairListDialog(Context context, ListDialogListener listener) {
        super(context);
        setCanceledOnTouchOutside(false);
        // The list is taken once here and re-read on each update or failed connection.
        mListCamItem = mCamListMngr.getDSCameraList();
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Context cntxt = getContext();

        View view = LayoutInflater.from(cntxt).inflate(R.layout.unpair_list_dialog, null);

        // View
        mTitle = (TextView)view.findViewById(R.id.unpair_list_title_textView);
        mMessage = (TextView)view.findViewById(R.id.unpair_message_textView);
        mUnpearList = (ListView)view.findViewById(R.id.unpair_listView);

        mAdapter              = new CameraListAdapter();   // リスト設定
        mUnpearList.setAdapter( mAdapter );

        mTitle.setText( getContext().getResources().getString(R.string.cc_detectlist_txtv_txt) );
        mMessage.setText( getContext().getResources().getString(R.string.cc_alert_new_camera_found) );

        // キャンセルボタン
        String btmTitle = getContext().getResources().getString(R.string.Common_AnyCtrl_Cancel);
        // setButton with a title installs the positive button, which acts as cancel; the zero
        // delay means a dismissal that follows is not delayed.
        setButton(btmTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setDelayTime(0);
                mListener.onDismissListDialog();
            }
        });
        setView(view);
        // The image link service stays stopped and the mode stays PTP_WATCHING while the dialog is
        // open; dismiss restores them unless a PTP connection is pending or made.
        ImageLinkUtil.stopServiceContext();
        CameraConnectModeStatus.setStatus(ConnectMode.PTP_WATCHING);

        super.onCreate( savedInstanceState, this );
    }

    /**
     * Stretches the positive button's parent to full width. getButton returns null until the
     * dialog is created, and the parent must sit in a LinearLayout or the cast throws.
     */
    public void setButtonCenter()
    {
        Button btn1 = getButton(BUTTON_POSITIVE);
        View parentView1 = (View)btn1.getParent();
        LinearLayout.LayoutParams parentLayoutParams1 = (LinearLayout.LayoutParams) parentView1.getLayoutParams();
        parentLayoutParams1.width = ViewGroup.LayoutParams.FILL_PARENT;
        parentView1.setLayoutParams(parentLayoutParams1);
    }

    @Override
    public void dismiss() {
        // With no connection in flight the dismissal is immediate; otherwise the dialog's current
        // delay applies.
        if(null == mConnectingItem){
            super.setDelayTime(0);
        }

        super.dismiss();
        ConnectMode status = CameraConnectModeStatus.getStatus();
        // Example: PTP_WATCHING or IML_WATCHING becomes ALL_WATCHING with the block flag cleared
        // and the service restarted; CONNECTING_PTP only shows the failure text, and CONNECTED_PTP
        // leaves both mode and service untouched.
        if(ConnectMode.ALL_WATCHING != status){

            if(ConnectMode.CONNECTING_PTP == status){
                mMessage.setText(getContext().getResources().getString(R.string.cc_alert_failed_connection));
            }

            if( !(ConnectMode.CONNECTING_PTP == status) && !(ConnectMode.CONNECTED_PTP == status) ){
                CameraConnectModeStatus.setStatus( ConnectMode.ALL_WATCHING );

                if(CmnUtil.getBlockCameraStatus()){
                    CmnUtil.setBlockCameraStatus(false);
                }

                ImageLinkUtil.startServiceContext();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {

        // Only Home and the volume keys reach the dialog; every other key, Back included, is
        // consumed, so the dialog cannot be closed from the keyboard.
        if(KeyEvent.KEYCODE_HOME == keyEvent.getKeyCode() ||
           KeyEvent.KEYCODE_VOLUME_DOWN == keyEvent.getKeyCode() ||
           KeyEvent.KEYCODE_VOLUME_UP == keyEvent.getKeyCode() ){
            return super.dispatchKeyEvent(keyEvent);
        }

        return true;
    }

    // 接続完了画面表示
    public void connected()
    {
        // These fields are null when no row was tapped or after a failure cleared them, so there
        // is nothing to mark.
        if( null == mCheckMark || null == mProgress ){
            return;
        }
        String connnected = getContext().getResources().getString(R.string.Message_UIAlert_Connect);
        mMessage.setText( connnected );
        mProgress.setVisibility(View.INVISIBLE);
        mCheckMark.setVisibility(View.VISIBLE);
    }


    // ダイアログ更新処理
    public void updateUnpaireDialog() {

        // Re-reads the camera list. If the row being connected is gone, the attempt counts as
        // failed; if a DS row is still present, the mode moves to CONNECTING_PTP.
        mListCamItem = mCamListMngr.getDSCameraList();

        if( null != mListCamItem && null != mConnectingItem )
        {
            if( false == mListCamItem.contains( mConnectingItem )) // 接続しようとしたアイテムがなくなった
            {   // 接続失敗処理
                setConnectingFaild();
            }

            else if( ICameraItem.e_CameraKind.DS == mConnectingItem.getCameraKind()){
                CameraConnectModeStatus.setStatus(ConnectMode.CONNECTING_PTP);
            }

        }
        // The layout is re-centred on each refresh before the list redraws.
        setButtonCenter();
        mAdapter.notifyDataSetChanged(); // リストの更新
    }

    // 接続失敗処理
    private void setConnectingFaild()
    {
        // Clearing the item reopens taps, and dropping the row views stops connected and getView
        // from touching stale rows.
        if( null != mConnectingItem ){
            mConnectingItem = null;
        }
        if( null != mCheckMark ){
            mCheckMark.setVisibility(View.INVISIBLE);
            mCheckMark = null;
        }
        if( null != mProgress ){
            mProgress.setVisibility(View.INVISIBLE);
            mProgress = null;
        }

        mMessage.setText( getContext().getResources().getString(R.string.cc_alert_failed_connection) );
        // Re-enables the cancel button that was disabled while connecting.
        Button posBtn = getButton( BUTTON_POSITIVE );
        posBtn.setEnabled(true);

        mHandlerUI.postDelayed( new Runnable()
        {
            @Override
            public void run() {
                // Reads the list current at run time; with no cameras left, the failure text
                // stays.
                if( mListCamItem.size() > 0 ){
                    mMessage.setText( getContext().getResources().getString(R.string.cc_alert_new_camera_found));
                }
            }
        }, DEF_WAIT_TIME);
    }

    /**
     * --------------------------------------------------------------------------------------------------------------------------
     *				【private】検出カメラ一覧を表示するアダプタ
     * --------------------------------------------------------------------------------------------------------------------------
     */
    private class CameraListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list shows as empty.
            return mListCamItem == null ? 0 : mListCamItem.size();
        }

        @Override
        public Object getItem(int position) {
            return mListCamItem == null ? null : mListCamItem.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position){
            return true;
        }


        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View view4ListItem = view;
            final ICameraItem itfCamItem = mListCamItem.get(position);

            if( view4ListItem == null ) {
                LayoutInflater layoutInflater = ( LayoutInflater )getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                view4ListItem = layoutInflater.inflate(R.layout.unpair_list_cell, null);
            }

            ImageView checkMark    = (ImageView)view4ListItem.findViewById(R.id.eos_connected_imageView);
            ProgressBar progress   = (ProgressBar)view4ListItem.findViewById(R.id.eos_selected_progressBar);
            TextView modelName     = (TextView)view4ListItem.findViewById(R.id.unpair_model_name_textView);
            TextView nickName      = (TextView)view4ListItem.findViewById(R.id.unpair_nickname_textView);
            TextView macAddress    = (TextView)view4ListItem.findViewById(R.id.unpair_mac_add_textView);

            // Rows are recycled, so both icons are reset on every bind, and only the in-flight
            // row's progress is shown again.
            checkMark.setVisibility( View.INVISIBLE );
            progress.setVisibility( View.INVISIBLE );

            String nicknameStr = getContext().getString(R.string.cc_top_unpair_list_nickname);
            String macaddressStr = getContext().getString(R.string.cc_top_unpair_list_macaddress);

            modelName.setText( itfCamItem.getCameraName() );
            nickName.setText(nicknameStr + " " + itfCamItem.getNickName() );
            macAddress.setText(macaddressStr + " " + itfCamItem.getUUID() );

            // Rows are matched by UUID; the progress bar made visible is the one captured at tap
            // time.
            if( null != mConnectingItem && null != mProgress){
                if( TextUtils.equals( mConnectingItem.getUUID(), itfCamItem.getUUID() )){
                    mProgress.setVisibility( View.VISIBLE );
                }
            }

            // The click handler reads the item back from this tag.
            view4ListItem.setTag( itfCamItem );
            view4ListItem.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ICameraItem itfCamItem = (ICameraItem)view.getTag();
                    // Only Wi-Fi entries react, and only when no attempt is in flight and the
                    // camera is not already connected, so at most one attempt runs at a time.
                    if( itfCamItem.getTransportKind() == ICameraItem.e_TransportKind.WIFI ){
                        if( null == mConnectingItem && false == itfCamItem.isConnection() ){
                            // Keeps this row's icons so that later success or failure updates the
                            // tapped row.
                            mCheckMark = (ImageView)view.findViewById(R.id.eos_connected_imageView);
                            mProgress = (ProgressBar)view.findViewById(R.id.eos_selected_progressBar);
                            mProgress.setVisibility(View.VISIBLE);
                            mConnectingItem = itfCamItem;

                            // 接続要求
                            connectCameraProc( mConnectingItem );
                        }
                    }
                }
            });
            return view4ListItem;
        }
    }

    // カメラ接続処理
    private void connectCameraProc(ICameraItem in_itfCamItem )
    {
        // Items that are null, not appearing or with an empty UUID fail at once; only the DS kind
        // goes on to connect, and any other kind fails.
        if (null == in_itfCamItem || false == in_itfCamItem.isAppear()){
            setConnectingFaild();
            return;
        }

        String strUUID = in_itfCamItem.getUUID();
        if( "".equals( strUUID ) ){
            setConnectingFaild();
            return ;
        }

        switch( in_itfCamItem.getCameraKind() )
        {
            case DS:
            {
                connectCameraProc_subDS( in_itfCamItem, strUUID );
            }	break;
            default:
                setConnectingFaild();
        }
    }
    // カメラ接続処理（DS）
    private void connectCameraProc_subDS( ICameraItem in_itfCamItem, String in_strUUID )
    {
        // True only when the requested camera is the one already connected; otherwise any other
        // connected camera has just been disconnected.
        boolean bConnected = connectCameraProc_subCheckConnection( in_itfCamItem, in_strUUID );

        if( false == bConnected )
        {
            //----------------------------------------------------------------------------------
            //  接続処理
            //----------------------------------------------------------------------------------
            if(DEBUG) {
                Log.v(TAG, String.format( "NewApp::CameraConnect#connectCameraProc_subDS  接続  UUID=%s", in_strUUID ));
            }
            boolean bRet = false;
            final ER4CC er4cc = ER4CC.getInstance();
            // connectCamera returns whether the request was accepted; the outcome arrives later
            // through onCompleteConnection.
            bRet = er4cc.connectCamera( in_strUUID, new ER4CC.IEvent4Completion () {
                @Override
                public void onCompleteConnection( boolean in_bSuccess, int in_nErrorID ) {
                    if( in_bSuccess == false ) {
                        // This error ID ends the dialog. The mode is set to ALL_WATCHING and the
                        // item is cleared before dismiss, so dismiss uses no delay and skips its
                        // own restore branch; then the not-supported alert is raised.
                        if(268435716 == (in_nErrorID)) {
                            CameraConnectModeStatus.setStatus( ConnectMode.ALL_WATCHING );
                            ImageLinkUtil.startServiceContext();
                            mConnectingItem = null;
                            dismiss();
                            mListener.onAlertNotSupportDialog();
                        }
                        else {
                            // Other failures drop the item from the re-read list, reset the row,
                            // and set the mode to PTP_WATCHING; the dialog is closed through the
                            // listener when no cameras remain.
                            mListCamItem = mCamListMngr.getDSCameraList();
                            if( null != mListCamItem && null != mConnectingItem ){
                                mListCamItem.remove( mConnectingItem );
                            }
                            setConnectingFaild();
                            CameraConnectModeStatus.setStatus(ConnectMode.PTP_WATCHING);
                            if( mListCamItem.size() <= 0 ){
                                mListener.onDismissListDialog();
                            }

                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        // On success the host is asked to close the dialog.
                        mListener.onDismissListDialog();
                    }
                }
            } );

            if( false == bRet ){
                if(DEBUG) {Log.e(TAG, "[FAILED]NewApp::CameraConnect#connectCameraProc_subDS  接続処理失敗");}
                setConnectingFaild();
            }else{
                // The request was accepted: cancel is disabled until the callback or a failure
                // re-enables it, and the mode becomes CONNECTING_PTP so that dismiss keeps the
                // service stopped.
                Button posBtn = getButton( BUTTON_POSITIVE );
                posBtn.setEnabled( false );

                String message = getContext().getString(R.string.cc_alert_sujest_connection);
                mMessage.setText(message);
                CameraConnectModeStatus.setStatus( ConnectMode.CONNECTING_PTP );
            }
        }
        else
        {
            // Already connected to this camera: this is handled by the failure path, which clears
            // the in-flight state.
            setConnectingFaild();
        }
    }
    // 接続前処理（ＰＴＰカメラ用）
    private boolean connectCameraProc_subCheckConnection( ICameraItem in_itfCamItem, String in_strUUID )
    {
        if( null == in_itfCamItem || null == in_strUUID ){
            return false;
        }

        boolean bConnected = false;
        // Looks up an item from the manager with flag true; when one is returned, its UUID is
        // compared case-insensitively to the requested one.
        ICameraItem itfTmp = mCamListMngr.connectionState2ICameraItem( true );
        if( null != itfTmp )
        {
            String strUUID = itfTmp.getUUID();
            //----------------------------------------------------------------------------------
            //  接続するカメラが接続済みか
            //----------------------------------------------------------------------------------
            if( strUUID.equalsIgnoreCase( in_strUUID ))
            {
                bConnected = true;
            }

            //----------------------------------------------------------------------------------
            //  接続前処理（接続済みカメラの切断）
            //----------------------------------------------------------------------------------
            else
            {
                if(DEBUG) {Log.v(TAG, String.format( "NewApp::CameraConnect#connectCameraProc_subCheckConnection  接続前処理＠接続済みカメラを切断  UUID=%s", itfTmp.getUUID() ));}
                disconnectCameraProc( itfTmp );
            }
        }
        return bConnected;
    }
    // カメラ切断処理
    private void disconnectCameraProc(ICameraItem in_itfCamItem )
    {
        // Null or non-appearing items and any kind other than DS are ignored.
        if( null == in_itfCamItem || false == in_itfCamItem.isAppear() ){
            return;
        }

        String strUUID = in_itfCamItem.getUUID();
        switch( in_itfCamItem.getCameraKind() )
        {
            case DS:
                disconnectCameraProc_subDS( in_itfCamItem, strUUID );
                break;
            default:
        }
    }
    // カメラ切断処理（DS）
    private void disconnectCameraProc_subDS( ICameraItem in_itfCamItem, String in_strUUID )
    {
        if( null == in_itfCamItem  ){
            return;
        }

        final ER4CC er4cc = ER4CC.getInstance();
        boolean bRet = false;
        // Disconnects only when ER4CC reports a connection. A failed disconnect is logged only
        // under DEBUG, and the connect attempt still goes ahead.
        bRet = er4cc.isConnectedCamera(); //接続してる
        if( bRet )
        {
            ER4CC.DisconnectReplyState eState = er4cc.disconnectCamera();
            if(ER4CC.DisconnectReplyState.SUCCESS_DISCONNECT != eState){
                if(DEBUG) {Log.e(TAG, "[FAILED]NewApp::CameraConnect#disconnectCameraProc_subDS  切断処理失敗");}
            }
        }
    }

    /**
     * Host callbacks: close the list, or show the not-supported alert after the dialog has
     * dismissed itself.
     */
    public interface ListDialogListener{
        void onDismissListDialog();
        void onAlertNotSupportDialog();
    }
}
