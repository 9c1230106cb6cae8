/*
 * Shows the cameras that have sent a pairing request, lets the user pick one, connects to it and
 * reports progress and closing to a CameraListListener. A tap stores the chosen entry and calls
 * connectSelectedCamera, which asks EOSCore to connect by MAC address and sets mConnectState to
 * CONNECTING. The completion callback sets UNCONNECTED on a nonzero error, and a CAMERA_CONNECTED
 * event sets CONNECTED when the connected camera's MAC matches the selection. The adapter calls
 * getCameraList on every request, so the rows follow mConnectState: every requesting camera while
 * waiting, only the selected one afterwards. Drawing the CONNECTED state, core events and
 * background or foreground changes call dismiss, which hands CLOSE to the listener at most once.
 */
package jp.co.fenrovex.ic.cameraconnect.connection;

import android.content.Context;
import android.os.Handler;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.analytics.CCAnalyticsManager;
import jp.co.fenrovex.ic.cameraconnect.common.CCLog;

public class CCCameraListView extends FrameLayout implements EOSEventListener {

    /**
     * dismiss sets this to null once it schedules CLOSE, after which later dismiss calls, connect
     * attempts and state updates skip the listener.
     */
    CameraListListener mCameraListListener = null;

    /**
     * Delay in milliseconds before CLOSE is delivered when dismiss closes from the WAITING or
     * CONNECTED state without forcing.
     */
    public static final int DEF_WAIT_TIME = 1000;
    private static final int UNSELECTED_LIST_VIEW = -1;

    private int mSelectListViewPosition = UNSELECTED_LIST_VIEW;
    /**
     * Created with no looper argument, so it posts to the thread that built the view; the delayed
     * CLOSE and the refreshes from handleEvent both go through it.
     */
    private final Handler mHandlerUI = new Handler();
    private TextView mTitleTextView = null;
    private TextView mMessageTextView = null;
    private ListView mCameraListView = null;
    private CameraListAdapter mAdapter = null;

    private LayoutInflater mLayoutInflater;
    private String mTitle = "";
    private String mMessage = "";
    /**
     * Detection record of the tapped row, keyed by the EOS_DETECT_CAMERA_* strings; null until the
     * first tap, and once it is set and state leaves WAITING it is the only row shown.
     */
    private Map<String, Object> mSelectCamera = null;
    private Context mContext = null;
    private boolean mIsAutoConnection = false;
    /**
     * Starts true; while it is false, dismiss does not close from CONNECTING or CONNECTED.
     */
    private boolean mIsForeground = true;

    public enum Result {
        CLOSE,
    }

    public enum State {
        NONE,
        CONNECTING,
    }

    /**
     * WAITING means no attempt has started; nothing in this class sets WAITING again after a
     * connect attempt.
     */
    enum ConnectState {
        WAITING,
        CONNECTING,
        CONNECTED,
        UNCONNECTED,
    }

    private ConnectState mConnectState = ConnectState.WAITING;

    public interface CameraListListener {
        boolean onResult(Result result);
        void onUpdateState(State state);
    }

    public void setCameraListListener(CameraListListener listener) {
        mCameraListListener = listener;
    }

    public CCCameraListView(@NonNull Context context) {
        super(context);
        mContext = context;
        initialize(context);

    }

    public CCCameraListView(@NonNull Context context, String title, String message) {
        super(context);
        mContext = context;
        mTitle = title;
        mMessage = message;
        initialize(context);
    }

    /**
     * Null until a row has been tapped.
     */
    public Map<String, Object> getSelectCamera() {
        return mSelectCamera;
    }

    /**
     * Both constructors call this once; it inflates the layout into this FrameLayout, wires the
     * views and adapter, and registers for EOS_CORE_EVENT.
     */
    public void initialize(@NonNull Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.connection_camera_list_view, this);

        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mCameraListView = (ListView) this.findViewById(R.id.detect_camera_list_view);
        mCameraListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectListViewPosition = position;
                // The position indexes the manager's pairing-request list directly, which matches
                // the rows while WAITING; in other states getView disables the list so taps don't
                // arrive.
                List <Map<String, Object>> cameraList = CCConnectionManager.getInstance().getParingRequestCamera();
                mSelectCamera = cameraList.get(position);
                mAdapter.notifyDataSetChanged();

                connectSelectedCamera();
            }
        });

        mTitleTextView = (TextView) this.findViewById(R.id.camera_list_title_text);
        mTitleTextView.setText(mTitle);
        // An empty or null title hides the header. The failure and progress texts set later make it
        // visible again.
        if (mTitle == null || "".equals(mTitle)) {
            mTitleTextView.setVisibility(View.GONE);
        }

        mMessageTextView = (TextView) this.findViewById(R.id.camera_list_message_text);
        mMessageTextView.setText(mMessage);
        if (mMessage == null || "".equals(mMessage)) {
            mMessageTextView.setVisibility(View.GONE);
        }

        // リストにアダプタをセット
        mAdapter = new CameraListAdapter();
        mCameraListView.setAdapter(mAdapter);

        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CORE_EVENT, this);
    }

    /**
     * Removes this view from the broadcaster; onDetachedFromWindow also calls it, so it runs on
     * detach as well as on garbage collection.
     */
    @Override
    public void finalize(){
        EOSEventBroadcaster.getInstance().removeEventListener(this);
    }

    /**
     * Only the WAITING state closes here, forced and with no delay; in later states the view stays
     * until the foreground returns.
     */
    public void notifyTransitBackground() {
        mIsForeground = false;
        if (mConnectState == ConnectState.WAITING) {
            // Backgroundへ遷移した時は、遅延なく終了
            dismiss(true);
        }
    }

    /**
     * Closes only on a real background-to-foreground change while CONNECTED, so a connection
     * finished in the background is closed after DEF_WAIT_TIME on return.
     */
    public void notifyTransitForeground() {
        boolean isForegroundPrev = mIsForeground;
        mIsForeground = true;
        if (!isForegroundPrev && mConnectState == ConnectState.CONNECTED) {
            dismiss(false);
        }
    }

    /**
     * Forced calls close with no delay. Otherwise WAITING closes after DEF_WAIT_TIME even in
     * background; in foreground CONNECTING closes at once and CONNECTED after DEF_WAIT_TIME.
     * UNCONNECTED, or CONNECTING and CONNECTED in background, returns false and keeps the
     * listener. Example: CONNECTED in foreground gives ret true, waitTime 1000, and CLOSE one
     * second later.
     */
    public boolean dismiss(boolean isForceDimiss) {
        boolean ret = false;
        int waitTime = 0;

        // A null listener means none was set or CLOSE is already scheduled, so repeat calls return
        // false.
        if (mCameraListListener == null) {
            return false;
        }

        if (isForceDimiss) {
            ret = true;
        } else {
            if (mConnectState == ConnectState.WAITING) {
                ret = true;
                waitTime = DEF_WAIT_TIME;
            } else if (mIsForeground) {
                if (mConnectState == ConnectState.CONNECTING) {
                    ret = true;
                } else if (mConnectState == ConnectState.CONNECTED) {
                    ret = true;
                    waitTime = DEF_WAIT_TIME;
                }
            }
        }
        if (ret) {
            // The listener is copied to a local and the field cleared before posting, so calls
            // made during the delay see null and cannot schedule a second CLOSE.
            final CameraListListener listner = mCameraListListener;
            mCameraListListener = null;
            mHandlerUI.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listner != null) {
                        listner.onResult(Result.CLOSE);
                    }
                }
            }, waitTime);
        }
        return ret;
    }

    /**
     * Replaces the title text, not the message; it only ever makes the header visible, so an empty
     * title blanks the text but keeps the current visibility.
     */
    private void updateMessage(String title) {
        mTitle = title;
        mTitleTextView = (TextView) this.findViewById(R.id.camera_list_title_text);
        mTitleTextView.setText(mTitle);
        if (mTitle != null && !"".equals(mTitle)) {
            mTitleTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing unless a camera is selected and a listener is attached. Otherwise it starts
     * pairing with the selected MAC address, then sets CONNECTING, shows the operate-camera title
     * and tells the listener CONNECTING. The result is false on every path.
     */
    public boolean connectSelectedCamera() {
        if (mSelectCamera == null) {
            // nop
        } else if (mCameraListListener == null) {
            // nop
        } else {
            int modelId = (int) mSelectCamera.get("EOS_DETECT_CAMERA_MODEL_ID");
            CCAnalyticsManager.getInstance().setEventWifiPairingStart(modelId);
            EOSError error = EOSCore.getInstance().connectCamera(
                    (String) mSelectCamera.get("EOS_DETECT_CAMERA_MAC_ADDRESS"),
                    false,
                    new EOSCamera.EOSCompleteOperation() {
                        @Override
                        public void handleComplete(EOSError error) {
                            // A null error or an error ID of 0 counts as success here; only a
                            // nonzero ID with a listener still attached switches to UNCONNECTED,
                            // sets a failure title and reports NONE, while analytics receives the
                            // result in every case.
                            if (error != null) {
                                int errorId = error.getErrorID();
                                if (errorId != 0) {
                                    if (mCameraListListener != null) {
                                        mConnectState = ConnectState.UNCONNECTED;
                                        // 非対応カメラのエラー
                                        if (errorId == 268435716) {
                                            updateMessage(getResources().getString(R.string.str_common_not_support_camera));
                                        } else {
                                            // Any nonzero error ID other than the one checked
                                            // above gets the generic connect-failure title.
                                            updateMessage(getResources().getString(R.string.str_connect_fail_connect_camera));
                                        }
                                        mCameraListListener.onUpdateState(State.NONE);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            CCAnalyticsManager.getInstance().setEventWifiPairingResult(error);
                        }
                    });

            // These steps run whether or not connectCamera returned an error; a returned error is
            // only logged below.
            mConnectState = ConnectState.CONNECTING;
            updateMessage(getResources().getString(R.string.str_connect_operate_camera_to_connect));
            mCameraListListener.onUpdateState(State.CONNECTING);

            if (error != null) {
                // The error ID is printed in hexadecimal by the %x format.
                CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.COMM,
                        String.format("ERROR:connectParingCameraSync ErrorId:%x Type:%s", error.getErrorID(), error.getErrorType().toString()));
            }
        }


        return false;
    }

    // EOSEventListener interface
    @Override
    public void handleEvent(EOSEvent.EventType eventType, Object eventObjectData, EOSEvent event) {
        switch (event.getEventID()) {
            case EOS_EVENT_CAMERA_DETECTED:
                // After a selection this list always has one entry, so only while WAITING can an
                // empty list of requesting cameras close the view, after DEF_WAIT_TIME.
                List<Map<String, Object>> list = getCameraList();
                if (list != null) {
                    if (list.size() == 0) {
                        dismiss(false);
                    }

                    // The refresh is posted through mHandlerUI instead of being called directly,
                    // so it runs on the handler's thread.
                    mHandlerUI.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
                break;

            case EOS_EVENT_CAMERA_DISCONNECTED:
                mAdapter.notifyDataSetChanged();
                break;

            case EOS_EVENT_CAMERA_CONNECTED:

                // CONNECTED is set only when the core's connected camera has the selected MAC
                // address; another camera connecting leaves the state as it was but still
                // refreshes and reports NONE.
                if (mSelectCamera != null) {
                    EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
                    if (camera != null) {
                        String macAddress = camera.getMacAddress();
                        String paringRequestmacAddress = (String) mSelectCamera.get("EOS_DETECT_CAMERA_MAC_ADDRESS");
                        if (macAddress != null && paringRequestmacAddress != null && macAddress.equals(paringRequestmacAddress)) {
                            mConnectState = ConnectState.CONNECTED;
                        }
                    }
                }
                // In CONNECTED state this refresh makes getView show the check mark and call
                // dismiss.
                mAdapter.notifyDataSetChanged();
                if (mCameraListListener != null) {
                    mCameraListListener.onUpdateState(State.NONE);
                }
                break;

            default:
                break;
        }
    }

    // View interface

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters from the broadcaster as soon as the view leaves the window.
        this.finalize();
    }

    /*
    * ペアリングリクエストを出してきたカメラリスト取得
    */
    private List<Map<String, Object>> getCameraList () {
        // While WAITING this is the manager's pairing-request list, which may be null; in any
        // other state it is a new one-element list holding mSelectCamera.
        List <Map<String, Object>> list = null;
        if (mConnectState == ConnectState.WAITING) {
            list = CCConnectionManager.getInstance().getParingRequestCamera();
        } else {
            list = new ArrayList<Map<String, Object>>();
            list.add(mSelectCamera);
        }
        return list;
    }

    /*
    * アダプタ実装
    *
    */
    private class CameraListAdapter extends BaseAdapter {

        public CameraListAdapter() {
            super();
        }

        // リスト要素数
        @Override
        public int getCount() {
            // A null list counts as zero rows.
            List<Map<String, Object>> cameraList = getCameraList();
            return (cameraList != null) ? cameraList.size() : 0;
        }

        // リスト要素取得
        @Override
        public Object getItem(int position) {
            List<Map<String, Object>> cameraList = getCameraList();
            return (cameraList != null) ? cameraList.get(position) : null;
        }

        // 個々のリストID取得
        @Override
        public long getItemId(int position) {
            return position;
        }

        // リストの戻り値
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call fetches the list again through getCameraList, so a row's content follows
            // the state current at draw time.
            Map<String, Object> params = getCameraList().get(position);

            View view = null;
            if (convertView != null) {
                view = convertView;
            } else {
                // Inflated with no parent, and reused when the ListView passes a recycled view.
                view = mLayoutInflater.inflate(R.layout.connection_camera_list_item, null);
            }
            String appName = "";
            String nickName = "";
            String macAddress = "";

            if (params != null) {

                // Each text view is written only when its key is present in the detection record.
                if (params.containsKey("EOS_DETECT_CAMERA_NAME")) {
                    appName = (String) params.get("EOS_DETECT_CAMERA_NAME");

                    TextView cameraText = (TextView) view.findViewById(R.id.connect_item_camera_text);
                    cameraText.setText(appName);
                }

                if (params.containsKey("EOS_DETECT_CAMERA_NICK_NAME")) {
                    nickName = (String) params.get("EOS_DETECT_CAMERA_NICK_NAME");

                    TextView nicknameText = (TextView) view.findViewById(R.id.connect_item_nickname_text);
                    nicknameText.setText(getResources().getString(R.string.str_connect_nickname) + " " + nickName);
                }

                if (params.containsKey("EOS_DETECT_CAMERA_MAC_ADDRESS")) {
                    macAddress = (String) params.get("EOS_DETECT_CAMERA_MAC_ADDRESS");

                    TextView macAddressText = (TextView) view.findViewById(R.id.connect_item_mac_address_text);
                    macAddressText.setText(getResources().getString(R.string.str_connect_mac_address) + macAddress);
                }
            }

            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.connect_item_progress);
            ImageView checkImageView = (ImageView) view.findViewById(R.id.connect_item_check_image);
            // The state applies to every row and also enables or disables the whole ListView, so
            // taps are accepted only while WAITING.
            switch (mConnectState) {
                case WAITING:
                    //選択されていないリストの表示
                    mCameraListView.setEnabled(true);
                    progressBar.setVisibility(View.INVISIBLE);
                    checkImageView.setVisibility(View.INVISIBLE);
                    break;

                case CONNECTING:
                    //選択されたカメラの接続中の表示
                    mCameraListView.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                    checkImageView.setVisibility(View.INVISIBLE);
                    break;

                case CONNECTED:
                    //選択されたカメラの接続中完了の表示
                    mCameraListView.setEnabled(false);
                    progressBar.setVisibility(View.INVISIBLE);
                    checkImageView.setVisibility(View.VISIBLE);
                    // Drawing a CONNECTED row sets the connected title and calls dismiss; dismiss
                    // clears the listener the first time, so later redraws just get false back.
                    updateMessage(getResources().getString(R.string.str_connect_wifi_connect));
                    dismiss(false);
                    break;

                case UNCONNECTED:
                    //選択されたカメラの接続失敗の表示
                    mCameraListView.setEnabled(false);
                    progressBar.setVisibility(View.INVISIBLE);
                    checkImageView.setVisibility(View.INVISIBLE);
                    break;

                default:
                    break;
            }

            return view;
        }

        // 全要素を選択可能にする
        @Override
        public boolean isEnabled(int position) {
            // All rows report enabled; taps are blocked instead by disabling the ListView in
            // getView.
            return true;
        }
    }
}
