/*
 * Shows the settings screen for CyreRel automatic transfer and keeps its three switches in step
 * with stored settings while attached to a window. On attach it registers for EOS core and camera
 * events, binds the switches and fills them from CCConnectionManager and CCUserSetting. It also
 * blocks launched links through CCExternalAppManager, and detaching removes the listener and lifts
 * that block. Switch changes write straight back to those settings, and a property-change event
 * re-reads them. A camera disconnect or the back button asks the owner to close through
 * AutoTransferSettingViewCallback.
 */
package jp.co.fenrovex.ic.cameraconnect.cyrerel;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.analytics.CCAnalyticsManager;
import jp.co.fenrovex.ic.cameraconnect.common.CCLog;
import jp.co.fenrovex.ic.cameraconnect.common.CCUserSetting;
import jp.co.fenrovex.ic.cameraconnect.connection.CCConnectionManager;
import jp.co.fenrovex.ic.cameraconnect.external.CCExternalAppManager;

public class CCAutoTransferSettingView extends FrameLayout implements EOSEventListener, CompoundButton.OnCheckedChangeListener {

    private Switch mCyreRelStatusSw = null;
    private Switch mResizeSettingSw = null;
    private Switch mLocationDeleteSw = null;

    public interface AutoTransferSettingViewCallback {
        void onClose();
    }
    /**
     * Set by the owner. While it is null, close requests from the back button or a disconnect are
     * dropped.
     */
    private AutoTransferSettingViewCallback mAutoTransferSettingViewCallback;

    public CCAutoTransferSettingView(@NonNull Context context) {
        this(context, null);
    }

    public CCAutoTransferSettingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CCAutoTransferSettingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // In the layout editor preview the view stays empty: no layout is inflated and nothing is
        // logged.
        if (isInEditMode()) {
            return;
        }

        CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.TOP, "CCAutoTransferSettingView # CCAutoTransferSettingView (Constructor)");

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root adds the layout's views as children of this FrameLayout.
        // That is why the findViewById lookups in initializeView, which run later on attach, can
        // find them.
        inflater.inflate(R.layout.autotransfer_setting_view, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.TOP, "CCAutoTransferSettingView # onAttachedToWindow");

        //アナリティクス
        CCAnalyticsManager.getInstance().setEvent("cc_scene_open_cyrerel");

        // Runs on every attach. Because finalizeView removes the listener on detach, a view that
        // is detached and re-attached registers once again rather than twice.
        initializeView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.TOP, "CCAutoTransferSettingView # onDetachedFromWindow");

        finalizeView();
    }

    //-------------------------------------------------------------------------------------------------
    // 表示処理
    //-------------------------------------------------------------------------------------------------
    private void initializeView() {

        CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.TOP, "CCAutoTransferSettingView # initializeView");

        //カメラ切断イベント登録
        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CORE_EVENT, this);
        //カメラ設定変更イベント登録
        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT, this);


        //Set UI Parts

        //自動転送設定スイッチ
        mCyreRelStatusSw = findViewById(R.id.cyrerel_camset_cyrerel_status_switch);
        //画像処理設定スイッチ
        mResizeSettingSw = findViewById(R.id.cyrerel_camset_resize_setting_switch);
        //位置情報削除スイッチ
        mLocationDeleteSw = findViewById(R.id.cyrerel_appset_delete_location_switch);

        // Listeners are set before updateLayout runs. Any setChecked there that actually changes a
        // switch's state also reaches onCheckedChanged, which writes that same value back to the
        // settings.
        mCyreRelStatusSw.setOnCheckedChangeListener(this);
        mResizeSettingSw.setOnCheckedChangeListener(this);
        mLocationDeleteSw.setOnCheckedChangeListener(this);

        /* 「戻る」アイコン */
        ImageButton backBtn =  findViewById(R.id.cyrerel_toolbar_home_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView();
            }
        });

        updateLayout();

        TextView textView;
        // Builds three bullet lines ("* A", newline, "* B", newline, "* C") with no newline after
        // the last one.
        String cautionText = "* ";
        textView = findViewById(R.id.cyrerel_caution_textview);
        cautionText += getResources().getString(R.string.str_cyrerel_recieve_screen_description) + "\n";
        cautionText += "* ";
        cautionText += getResources().getString(R.string.str_cyrerel_file_format_description) + "\n";
        cautionText += "* ";
        cautionText += getResources().getString(R.string.str_cyrerel_manually_description);
        textView.setText(cautionText);

        // Stays false while this view is attached; finalizeView sets it back to true.
        CCExternalAppManager.getInstance().setIsPermitLaunchedLink(false);
    }

    /**
     * Leaves every switch as it is unless a connected camera reports CyreRel mobile support. The
     * resize switch is enabled only in MODE_ON. For example, MODE_OFF with RESIZE stored shows the
     * resize switch checked but disabled. Runs again on each property-change event.
     */
    private void updateLayout() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if ((camera != null) && camera.isConnected()) {
            if (camera.getIsSupportCyreRelMobile()) {
                CCConnectionManager.CyreRelSettingMode cyrerelMode = CCConnectionManager.getInstance().getCyreRelSettingMode();
                switch ( cyrerelMode ) {
                    case MODE_OFF:
                        mCyreRelStatusSw.setChecked( false );
                        mResizeSettingSw.setEnabled( false );
                        break;
                    case MODE_ON:
                        mCyreRelStatusSw.setChecked( true );
                        mResizeSettingSw.setEnabled( true );
                        break;
                }
                CCConnectionManager.CyreRelSettingImageSize iamgeSizeMode = CCConnectionManager.getInstance().getCyreRelSettingImageSize();
                switch ( iamgeSizeMode ) {
                    case ORIGINAL:
                        mResizeSettingSw.setChecked( false );
                        break;
                    case RESIZE:
                        mResizeSettingSw.setChecked( true );
                        break;
                }

                //位置情報削除設定(BLE)
                boolean isDelete = CCUserSetting.getInstance().isDeleteGpsInfo();
                mLocationDeleteSw.setChecked( isDelete );
            }
        }
    }

    /**
     * Public, and also called from onDetachedFromWindow. It removes this listener from the
     * broadcaster and restores the launched-link permission, undoing the registration and block
     * done in initializeView.
     */
    public void finalizeView() {
        CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.TOP, "CCAutoTransferSettingView # initializeView");

        EOSEventBroadcaster.getInstance().removeEventListener(this);

        CCExternalAppManager.getInstance().setIsPermitLaunchedLink(true);
    }

    //-------------------------------------------------------------------------------------------------
    // call back
    //-------------------------------------------------------------------------------------------------
    public void setAutoTransferSettingViewCallback( AutoTransferSettingViewCallback callback ) { mAutoTransferSettingViewCallback = callback; }
    /**
     * Shared by the back button and the camera-disconnect event.
     */
    private void closeView() {
        if ( mAutoTransferSettingViewCallback != null ) {
            mAutoTransferSettingViewCallback.onClose();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        switch ( id ) {
            case R.id.cyrerel_camset_cyrerel_status_switch:
                CCConnectionManager.CyreRelSettingMode mode;
                mode = CCConnectionManager.CyreRelSettingMode.MODE_OFF;
                if (isChecked) {
                    mode = CCConnectionManager.CyreRelSettingMode.MODE_ON;
                }
                CCConnectionManager.getInstance().setCyreRelSettingMode( mode );
                break;
            case R.id.cyrerel_camset_resize_setting_switch:
                CCConnectionManager.CyreRelSettingImageSize image = CCConnectionManager.CyreRelSettingImageSize.ORIGINAL;
                if (isChecked) {
                    image = CCConnectionManager.CyreRelSettingImageSize.RESIZE;
                }
                CCConnectionManager.getInstance().setCyreRelSettingImageSize(image);
                break;
            case R.id.cyrerel_appset_delete_location_switch:
                CCUserSetting.getInstance().setIsDeleteGpsInfo(isChecked);
                break;
        }
    }

    @Override
    public void handleEvent(EOSEvent.EventType eventType, Object target, EOSEvent event) {

        switch (event.getEventID()) {
            //カメラ切断イベント
            case EOS_EVENT_CAMERA_DISCONNECTED:
                closeView();
                break;

            //カメラ設定変更イベント
            case EOS_EVENT_PROPERTY_CHANGED:
                updateLayout();
                break;

            default:
                break;
        }
    }
}
