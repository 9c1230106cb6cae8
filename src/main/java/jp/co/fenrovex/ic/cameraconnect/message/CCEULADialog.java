/*
 * Shows the EULA as a full-screen dialog. Attaching the fragment forces camera search off.
 * Agreeing records consent, releases the search stop and brings the top screen forward. Declining
 * releases the search stop, finishes any NFC handover and closes the host activity. Any dismissal
 * without recorded consent also closes the activity, and then the optional close listener is
 * notified.
 */
package jp.co.fenrovex.ic.cameraconnect.message;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CCUserSetting;
import jp.co.fenrovex.ic.cameraconnect.connection.CCConnectionManager;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;

public class CCEULADialog extends DialogFragment {
    private CCConnectionManager mCCConnectionManager = CCConnectionManager.getInstance();
    private CCIEULADialogCloseListener mListener;
    Dialog mDialog;
    /**
     * The layout fades from 10% to full opacity over 1.5 seconds each time the dialog starts.
     */
    private float ALPHA_START = 0.1f;
    private float ALPHA_END = 1f;
    private int   ANIM_DURATION_MS = 1500;

    public void setCloseListener(CCIEULADialogCloseListener listener) {
        mListener = listener;
    }

    @Override public Dialog onCreateDialog(Bundle saveInstanceState){
        mDialog = new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        mDialog.setContentView(R.layout.message_eula);
        // Color.alpha(255) reads the top byte of 0x000000FF, which is 0, so the drawable's color
        // is 0 and the window draws nothing behind the layout.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.alpha(255))); // full transparent
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mDialog.findViewById(R.id.message_eula_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // I read EULA. Next open TopActivity.
                CCUserSetting.getInstance().setPreScreenEULAAlreadyAgree(true);
                CCConnectionManager.getInstance().releaseForceStopSearchCamera();
                // Agreement is stored before dismiss() so that onDismiss sees it and leaves the
                // activity running.
                dismiss();
                Intent _intentMain = new Intent(getActivity().getApplicationContext(), CCTopActivity.class);
                // REORDER_TO_FRONT brings a CCTopActivity already in the task to the front instead
                // of creating another one.
                _intentMain.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(_intentMain);
            }
        });
        mDialog.findViewById(R.id.message_eula_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close App.
                CCConnectionManager.getInstance().releaseForceStopSearchCamera();
                // The handover is finished only when the EULA was reached through the NFC touch
                // flow.
                if (CCUserSetting.getInstance().isPreScreenEULATouchNFCProcess()) {
                    CCConnectionManager.getInstance().finishHandOver();
                }
                getActivity().finish();
            }
        });
        return mDialog;
    }

    @Override
    public void onStart(){
        super.onStart();
        AlphaAnimation animation = new AlphaAnimation(ALPHA_START,ALPHA_END);
        animation.setDuration(ANIM_DURATION_MS);
        mDialog.findViewById(R.id.message_eula_layout).startAnimation(animation);
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // This closes the activity on any dismissal without recorded agreement, including the back
        // key; getActivity() is null once the fragment is detached.
        if (getActivity() != null && !CCUserSetting.getInstance().isPreScreenEULAAlreadyAgree()) {
            getActivity().finish();
        }
        if(mListener != null){
            mListener.onCloseDialog();
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Camera search stays forced off while the EULA is attached; both buttons release it
        // again.
        CCConnectionManager.getInstance().forceStopSearchCamera();
    }
    public interface CCIEULADialogCloseListener {
        void onCloseDialog();
    }
}
