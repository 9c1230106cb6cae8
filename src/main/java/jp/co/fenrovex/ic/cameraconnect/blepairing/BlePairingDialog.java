/*
 * Shows a modal list of BLE cameras in one of three modes fixed at construction: choosing an
 * unpaired camera to pair, choosing a paired camera to run a function, or only listing paired
 * cameras. Callers feed cameras in through addDevice, addDeviceList and subDevice, which change an
 * address-keyed map under one static lock, and the first non-null camera shows the dialog. Each
 * change posts a refresh to the handler's thread, which copies the map into the array the list
 * reads and redraws. In the two selection modes the first tapped row is remembered and handed to
 * BlePairingManager. A later positive setDismissDelayTime swaps that row's spinner for a check
 * mark.
 */
package jp.co.fenrovex.ic.cameraconnect.blepairing;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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

import com.fenrovex.eos.EOSBLECamera;

import java.util.HashMap;
import java.util.Map;

import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.DismissDelayedDialog;
import jp.co.fenrovex.ic.cameraconnect.R;

public class BlePairingDialog extends DismissDelayedDialog {
    private static final float BLE_DIALOG_NAME_TEXT_SIZE = 16f;

    private static String TAG = "BlePairingDialog";
    /**
     * Read once when the class loads, so changing the log setting later has no effect on open
     * dialogs.
     */
    private static boolean DEBUG = CmnUtil.getLogStatus();
    /**
     * Static, so every dialog instance and its adapter share this one lock.
     */
    private static Object mSynchronizer = new Object();

    public enum State {
        UN_PAIR_SELECT,
        PAIRED_SELECT,
        PAIRED_LIST,
        NONE
    }
    private State mState = State.NONE;
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs the dialog; every post below runs there.
     */
    private Handler mHandler = new Handler();
    private ProgressBar mProgress;
    private ImageView mCheckMark;
    /**
     * Stays 0 unless setDismissDelayTime is called, and is passed to the base class on each
     * dismiss.
     */
    private int dismissDelayTime = 0;
    private BleDeviceListAdapter mListAdapter = null;
    private TextView mTitle = null;
    private TextView mMessage = null;
    private ListView mItemList = null;
    /**
     * This class's own showing flag, returned by the isShowing override instead of the base Dialog
     * state. addDevice sets it when it shows the dialog and dismiss clears it.
     */
    private boolean mIsShowing = false;
    /**
     * Becomes true on the first tap in UN_PAIR_SELECT mode and is not cleared anywhere in this
     * class.
     */
    private boolean mIsPairRequesting = false;

    private boolean mIsWifiHo = false;

    /**
     * コンストラクタ
     * @param context
     * @param state
     * @param isWifiHo
     */
    public BlePairingDialog(Context context, State state, boolean isWifiHo) {
        super(context);
        setCanceledOnTouchOutside(false);
        mListAdapter = new BleDeviceListAdapter();
        mState = state;
        mIsWifiHo = isWifiHo;
    }

    /**
     * ペアリングコマンド発行済みか？
     * @return
     */
    public boolean isPairRequesting() {
        return mIsPairRequesting;
    }

    /**
     * 生成
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Context context = getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.unpair_list_dialog, null);

        mTitle = (TextView)view.findViewById(R.id.unpair_list_title_textView);
        mMessage = (TextView)view.findViewById(R.id.unpair_message_textView);

        mItemList = (ListView)view.findViewById(R.id.unpair_listView);
        mItemList.setAdapter(mListAdapter);

        // In NONE mode neither text is set, so the layout's own text stays.
        if( mState == State.UN_PAIR_SELECT ) {
            mTitle.setText(R.string.cc_ble_detectlist_txtv_txt);
            mMessage.setText(R.string.cc_alert_ble_paring_camera_found);
        } else if( mState == State.PAIRED_SELECT) {
            mTitle.setText(R.string.cc_ble_detectlist_txtv_txt);
            if( mIsWifiHo ) {
                mMessage.setText(R.string.cc_alert_ble_camera_select_ho);
            } else {
                mMessage.setText(R.string.cc_alert_ble_camera_select);
            }
        } else if( mState == State.PAIRED_LIST) {
            mTitle.setText(R.string.cc_ble_detectlist_txtv_txt);
            mMessage.setText(R.string.cc_alert_ble_connected_camera_list);
        }

        setView(view);

        super.onCreate(savedInstanceState, this);
    }

    /**
     * ボタンのセンター寄せ
     */
    public void setButtonCenter() {
        try {
            // If the positive button or its parent's LinearLayout params cannot be obtained, the
            // exception is printed and the layout is left unchanged.
            Button btn = this.getButton(DismissDelayedDialog.BUTTON_POSITIVE);
            View parentView = (View)btn.getParent();
            android.widget.LinearLayout.LayoutParams parentLayoutParams = (android.widget.LinearLayout.LayoutParams)parentView.getLayoutParams();

            parentLayoutParams.width = LinearLayout.LayoutParams.FILL_PARENT;

            parentView.setLayoutParams(parentLayoutParams);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        // The delay is handed to the base class before dismissing. Clearing mIsShowing afterwards
        // lets a later addDevice with a non-null camera show the dialog again.
        super.setDelayTime(dismissDelayTime);
        super.dismiss();
        mIsShowing = false;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only Home and the volume keys reach normal handling; every other key, Back included, is
        // consumed, so the keys cannot close the dialog.
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {

            return super.dispatchKeyEvent(event);
        }

        return true;
    }

    public void setDismissDelayTime(int delayTime) {
        dismissDelayTime = delayTime;

        // Acts only after a row has been tapped, since that tap is what fills mProgress and
        // mCheckMark, and only for a delay above 0. The view changes are posted to the handler's
        // thread.
        if (dismissDelayTime > 0 && mProgress != null && mCheckMark != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProgress.setVisibility(View.INVISIBLE);
                    mCheckMark.setVisibility(View.VISIBLE);
                    if( mState == State.UN_PAIR_SELECT ) {
                        mMessage.setText(R.string.cc_alert_ble_paring_camera_complete);
                    }
                }
            });
        }
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    public State getState() {
        return mState;
    }

    /**
     * ペアリングに切り替わった時にメッセージ変更したい場合用
     */
    public void changeMessageForPairing() {
        // mMessage is assigned in onCreate, so this must not run before the dialog has been
        // created; the other modes keep their message.
        if( mState == State.UN_PAIR_SELECT ) {
            mMessage.setText(R.string.cc_alert_sujest_connection);
        }
    }

    /**
     * ListViewのリストリスト対応
     * @param devices
     * @return
     */
    public int addDeviceList(Map<String, EOSBLECamera> devices) {
        int result = 0;

        // addDevice takes the same lock again, which Java's reentrant monitors allow. Each entry
        // posts its own refresh, so a map of three cameras queues three refreshes. A null map
        // throws out of this method, because the loop is outside addDevice's catch.
        synchronized (mSynchronizer) {
            for (Map.Entry<String, EOSBLECamera> item : devices.entrySet()) {
                String address = item.getKey();
                EOSBLECamera bleDevice = item.getValue();
                addDevice(address, bleDevice);
            }
        }

        if( mListAdapter != null ) {
            result = mListAdapter.getDeviceCount();
        }

        return result;
    }

    /**
     * ListViewのリスト追加
     */
    public int addDevice(String address, EOSBLECamera device) {
        // Returns the number of stored cameras after the add, or 0 if an exception is caught
        // before that count is read.
        int result = 0;
        try {
            if( mListAdapter != null ) {
                synchronized (mSynchronizer) {
                    mListAdapter.addDevice(address, device);
                    // A null device never shows the dialog, but it is still stored above. show()
                    // runs under the lock so two callers cannot both show it.
                    if (!mIsShowing) {
                        if (device != null) {
                            this.show();
                            mIsShowing = true;
                        }
                    }
                }

                // The count comes from the map, not from the array the list shows, which only
                // catches up when the posted refresh runs.
                result = mListAdapter.getDeviceCount();
                updatePairingDialog();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * ListViewのリスト削除
     */
    public int subDevice(EOSBLECamera device) {
        // The entry is removed by the camera's Bluetooth address, so it only goes if it was stored
        // under that same key. A null camera throws inside the adapter; that exception is caught
        // and the method returns 0. The dialog stays open even when the list becomes empty.
        int result = 0;
        try {
            if( mListAdapter != null ) {
                synchronized (mSynchronizer) {
                    mListAdapter.subDevice(device);
                }
                result = mListAdapter.getDeviceCount();
                updatePairingDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * PairingDialogの更新
     */
    private void updatePairingDialog() {
        // Taking the snapshot inside the posted task means the array that getCount and getView
        // read changes only on the handler's thread, right before notifyDataSetChanged.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setButtonCenter();
                mListAdapter.refreshShownDevices();
                mListAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * ListViewPairingDialogアダプタ
     */
    private class BleDeviceListAdapter extends BaseAdapter {
        /**
         * Keyed by address, so a second add for the same address replaces the earlier camera. The
         * map has no locking of its own; the outer class wraps changes and reads in mSynchronizer.
         */
        private Map<String, EOSBLECamera> mBleDevices = new HashMap<String, EOSBLECamera>();
        /**
         * Starts empty, so the list shows no rows until the first posted refresh.
         */
        private Object[] mShownDevices = new Object[0];

        private void refreshShownDevices() {
            synchronized (mSynchronizer) {
                mShownDevices = mBleDevices.values().toArray();
            }
        }

        private int getDeviceCount() {
            synchronized (mSynchronizer) {
                return mBleDevices.size();
            }
        }
        /**
         * コンストラクタ
         */
        public BleDeviceListAdapter() {
        }

        /**
         * リストに追加する
         */
        public void addDevice(String address, EOSBLECamera device) {
            // Both branches store the camera the same way. In NONE mode nothing is stored, though
            // addDevice still returns the count and may show the dialog.
            if( mState == State.UN_PAIR_SELECT ) {
                mBleDevices.put(address, device);
            } else if( mState == State.PAIRED_SELECT || mState == State.PAIRED_LIST ) {
                mBleDevices.put(address, device);
            }
        }

        /**
         * リストから削除する
         */

        public void subDevice(EOSBLECamera device) {
            mBleDevices.remove(device.getBluetoothDeviceAddress());
        }

        @Override
        public int getCount() {
            int result = 0;
            if( mShownDevices != null ) {
                result = mShownDevices.length;
            }
            return result;
        }

        @Override
        public Object getItem(int position) {
            Object item = null;
            if( mShownDevices != null && mShownDevices.length > position ) {
                // Position indexes the HashMap's value order as of the last refresh. That order is
                // unspecified and can shift after any add or remove. getView uses the same mapping.
                item = mShownDevices[position];
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, so it does not follow a camera across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view4ListItem = convertView;

            // Reuses a recycled row when one is given. The two indicators are hidden again below
            // because a recycled row may still show another camera's state.
            if (view4ListItem == null) {
                LayoutInflater inflator = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view4ListItem = inflator.inflate(R.layout.unpair_list_cell, null);
            }

            ImageView checkMark = (ImageView)view4ListItem.findViewById(R.id.eos_connected_imageView);
            ProgressBar progress = (ProgressBar)view4ListItem.findViewById(R.id.eos_selected_progressBar);
            TextView nickName = (TextView)view4ListItem.findViewById(R.id.unpair_nickname_textView);

            checkMark.setVisibility(View.INVISIBLE);
            progress.setVisibility(View.INVISIBLE);

            EOSBLECamera item = null;
            if( mShownDevices != null && mShownDevices.length > position ) {
                item = (EOSBLECamera)mShownDevices[position];
            }

            if( item != null ) {
                String nicknameStr = getContext().getString(R.string.cc_top_unpair_list_nickname) + " " + item.getBleDeviceName();;

                // When logging is on, the row also shows an address and the camera's initialized
                // and pairing-request flags. The address is the Bluetooth address in pairing mode
                // and the auto-connect BSSID otherwise.
                if (DEBUG) {
                    view4ListItem.findViewById(R.id.unpair_mac_add_textView).setVisibility(View.VISIBLE);
                    if( mState == State.UN_PAIR_SELECT ) {
                        ((TextView)view4ListItem.findViewById(R.id.unpair_mac_add_textView))
                                .setText(item.getBluetoothDeviceAddress());
                    } else {
                        ((TextView)view4ListItem.findViewById(R.id.unpair_mac_add_textView))
                                .setText(item.getAutoConnectBssid());
                    }

                    String debugDetail = "";
                    debugDetail += "Initialized : "+item.isCameraInitialized();
                    debugDetail += " / Request : "+item.isCameraParingRequest();

                    (view4ListItem.findViewById(R.id.unpair_model_name_textView)).setVisibility(View.VISIBLE);
                    ((TextView)view4ListItem.findViewById(R.id.unpair_model_name_textView)).setText(debugDetail);
                }

                // States 1 and 2 both show the row's spinner, and only in UN_PAIR_SELECT mode; any
                // other value leaves it hidden.
                int iState = item.getBleConnectState();

                // 接続処理中の状態では選択中のプログレスを表示する
                if( iState == 2 ) {
                    if( mState == State.UN_PAIR_SELECT ) {
                        progress.setVisibility(View.VISIBLE);
                    }
                } else if( iState == 1 ) {
                    if( mState == State.UN_PAIR_SELECT ) {
                        progress.setVisibility(View.VISIBLE);
                    }
                }

                nickName.setText(nicknameStr);
                nickName.setTextSize(BLE_DIALOG_NAME_TEXT_SIZE);

                if( mState == State.UN_PAIR_SELECT || mState == State.PAIRED_SELECT ) {
                    // A listener is attached only while no row has been chosen, and the click
                    // handler checks again, so only the first tap acts. These fields are never
                    // reset in this class, so a dialog accepts one selection. PAIRED_LIST rows get
                    // no listener.
                    if( mCheckMark ==  null && mProgress == null ) {
                        view4ListItem.setTag(item);
                        view4ListItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mState == State.UN_PAIR_SELECT || mState == State.PAIRED_SELECT) {
                                    if (mCheckMark == null && mProgress == null) {
                                        // Keeping the tapped row's views lets setDismissDelayTime
                                        // later swap its spinner for the check mark.
                                        mCheckMark = (ImageView) v.findViewById(R.id.eos_connected_imageView);
                                        mProgress = (ProgressBar) v.findViewById(R.id.eos_selected_progressBar);

                                        if( mState == State.UN_PAIR_SELECT ) {
                                            mIsPairRequesting = true;
                                            mCheckMark.setVisibility(View.INVISIBLE);
                                            mProgress.setVisibility(View.VISIBLE);
                                        }

                                        // The tag is the camera that was bound when the listener
                                        // was attached.
                                        executeAction((EOSBLECamera) v.getTag());
                                    }
                                }
                            }
                        });
                    }
                }
            }
            return view4ListItem;
        }

        /**
         * Item選択
         * @param device
         */
        private void executeAction(EOSBLECamera device) {
            // Pairing mode asks BlePairingManager to pair with the camera and paired-select mode
            // asks it to run the chosen function. Any other mode does nothing.
            if( mState == State.UN_PAIR_SELECT ) {
                if (DEBUG) {
                    Log.i(TAG, "executeAction : UN_PAIR_SELECT -> requestForPairing( "+device.getBleDeviceName()+" )");
                }
                BlePairingManager.getInstance().requestForPairing(device);
            } else if( mState == State.PAIRED_SELECT ) {
                if (DEBUG) {
                    Log.i(TAG, "executeAction : PAIRED_SELECT -> requestFunction( "+device.getBleDeviceName()+" )");
                }
                BlePairingManager.getInstance().requestFunction(device);
            }
        }
    }
}
