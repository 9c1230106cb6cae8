/*
 * Tracks a Wi-Fi handover in a dialog that has three stages, each with its own progress spinner
 * and check mark, and closes itself shortly after the last stage. The constructor wraps an
 * inflated layout in a CCDialog that has only a cancel button. It routes the dialog's close result
 * to an OnCloseListener. updateHandOverDialog maps each HANDOVER_PROGRESS value to spinner and
 * check visibility. The first stage also shows the dialog, and CONNECTED schedules a delayed
 * dismissal through a Handler. Both close paths read the same listener field, and dismissDelay can
 * replace that field.
 */
package jp.co.fenrovex.ic.cameraconnect.connection;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CCDialog;
import jp.co.fenrovex.ic.cameraconnect.common.CCDialog.DialogListener;
import jp.co.fenrovex.ic.cameraconnect.common.CCDialog.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.connection.CCWifiHandOverData.HANDOVER_PROGRESS;

/**
 * handover dialog class for NFC.
 */
public class CCWifiHandOverDialogView{

    private Context mContext;
    /**
     * May be null; every use checks it first.
     */
    private OnCloseListener mCloseHoDlgCalback;
    private View mHandrOverView;
    private CCDialog mCCDialog;

    /**
     * Delay in milliseconds for postDelayed, so the dialog closes 500 ms after being scheduled.
     */
    private int WAIT4DISMISS_PROGRESS = 500;
    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * this object, and the dismiss task runs on that thread.
     */
    private final Handler dissmissNfcHoDlgHanlder = new Handler();
    private final Runnable dissmissNfcHoDlgTask = new Runnable(){
        @Override
        public void run() {
            // Closes the dialog first and then reports UNKNOWN, so an automatic close is never
            // reported as a cancel.
            dismiss();
            if (mCloseHoDlgCalback != null){
                mCloseHoDlgCalback.onCloseHandOverDialog(DialogResult.UNKNOWN);
            }
        }
    };

    /**
     * create handover dialog view for NFC.
     */
    public CCWifiHandOverDialogView(Context context, OnCloseListener callback) {
        mContext = context;
        mCloseHoDlgCalback = callback;

        mCCDialog = new CCDialog(new DialogListener(){

                @Override
                public void onOpenDialog() {
                }

                @Override
                public boolean onCloseDialog(DialogResult result) {
                    if (mCloseHoDlgCalback != null) {
                        // Only a user cancel is passed through as CANCEL; any other close result
                        // reaches the listener as UNKNOWN.
                        if (result == DialogResult.CANCEL){
                            mCloseHoDlgCalback.onCloseHandOverDialog(result);
                        } else {
                            mCloseHoDlgCalback.onCloseHandOverDialog(DialogResult.UNKNOWN);
                        }
                    }
                    return false;
                }
            });

        // Handover Dialog View
        mHandrOverView = LayoutInflater.from(mContext).inflate(R.layout.connection_handover_dialog, null);

        // Create Dialog
        int negativeButton = R.string.str_common_cancel;
        // The inflated view becomes the dialog body, and the cancel string id is passed as the
        // negative button.
        mCCDialog.create(mContext, mHandrOverView, null, null, 0, negativeButton, true, true);
    }

    /**
     * show handover dialog for NFC.
     */
    public void show() {
        mCCDialog.show();
    }

    /**
     * dismiss handover dialog for NFC.
     */
    public void dismiss() {
        mCCDialog.dismiss();
    }

    /**
     * dismiss handover dialog for NFC after a delay.
     */
    public void dismissDelay(OnCloseListener closeHoDlgCalback) {
        // Replaces the stored listener before posting, so both the delayed task and any later
        // dialog close report to the new listener.
        mCloseHoDlgCalback = closeHoDlgCalback;
        dissmissNfcHoDlgHanlder.postDelayed(dissmissNfcHoDlgTask, WAIT4DISMISS_PROGRESS);
    }

    /**
     * dismiss handover dialog for NFC after a delay.
     */
    public void dismissDelay() {
        // Keeps whatever listener is already stored, possibly null.
        dissmissNfcHoDlgHanlder.postDelayed(dissmissNfcHoDlgTask, WAIT4DISMISS_PROGRESS);
    }

    /**
     * get whether dialog is showing or not.
     */
    public boolean isShowing() {
        return mCCDialog.isShowing();
    }

    /**
     * update handover dialog for NFC.
     */
    public void updateHandOverDialog(HANDOVER_PROGRESS handoverState) {
        // Values outside the four handled cases fall to default and leave the view unchanged.
        switch (handoverState) {
        // On HandOver dialog
        case SEARCH4NETWORK:
            // Show
            show();
            // Progress 01
            mHandrOverView.findViewById(R.id.progressBar01).setVisibility(View.VISIBLE);
            // The first stage also resets every indicator, so only spinner one spins and no check
            // shows, even if the flow restarts after later stages.
            mHandrOverView.findViewById(R.id.progressBar02).setVisibility(View.INVISIBLE);
            mHandrOverView.findViewById(R.id.progressBar03).setVisibility(View.INVISIBLE);
            // check
            mHandrOverView.findViewById(R.id.img_check01).setVisibility(View.INVISIBLE);
            mHandrOverView.findViewById(R.id.img_check02).setVisibility(View.INVISIBLE);
            mHandrOverView.findViewById(R.id.img_check03).setVisibility(View.INVISIBLE);
            break;
        // On HandOver dialog
        case CONNECTING2NETWORK:
            // Progress 02
            mHandrOverView.findViewById(R.id.progressBar01).setVisibility(View.INVISIBLE);
            // Each later stage checks the steps already done and spins the current one; for
            // example, CONNECTING2NETWORK shows check one and spinner two. These stages do not
            // call show(), so they only change the views.
            mHandrOverView.findViewById(R.id.progressBar02).setVisibility(View.VISIBLE);
            mHandrOverView.findViewById(R.id.progressBar03).setVisibility(View.INVISIBLE);
            // check
            mHandrOverView.findViewById(R.id.img_check01).setVisibility(View.VISIBLE);
            mHandrOverView.findViewById(R.id.img_check02).setVisibility(View.INVISIBLE);
            mHandrOverView.findViewById(R.id.img_check03).setVisibility(View.INVISIBLE);
            break;
        // On HandOver dialog
        case CONNECTING2CAMERA:
            // Progress 03
            mHandrOverView.findViewById(R.id.progressBar01).setVisibility(View.INVISIBLE);
            mHandrOverView.findViewById(R.id.progressBar02).setVisibility(View.INVISIBLE);
            mHandrOverView.findViewById(R.id.progressBar03).setVisibility(View.VISIBLE);
            // check
            mHandrOverView.findViewById(R.id.img_check01).setVisibility(View.VISIBLE);
            mHandrOverView.findViewById(R.id.img_check02).setVisibility(View.VISIBLE);
            mHandrOverView.findViewById(R.id.img_check03).setVisibility(View.INVISIBLE);
            break;
        // On HandOver dialog
        case CONNECTED:
            // Progress
            mHandrOverView.findViewById(R.id.progressBar01).setVisibility(View.INVISIBLE);
            // The final state hides all spinners and shows all three checks.
            mHandrOverView.findViewById(R.id.progressBar02).setVisibility(View.INVISIBLE);
            mHandrOverView.findViewById(R.id.progressBar03).setVisibility(View.INVISIBLE);
            // check
            mHandrOverView.findViewById(R.id.img_check01).setVisibility(View.VISIBLE);
            mHandrOverView.findViewById(R.id.img_check02).setVisibility(View.VISIBLE);
            mHandrOverView.findViewById(R.id.img_check03).setVisibility(View.VISIBLE);
            // Dismiss
            dismissDelay();
           break;
        default :
            break;
        }
    }

    // Dialog close listener
    public interface OnCloseListener {
        /**
         * The code shown here only ever passes CANCEL or UNKNOWN.
         */
        public void onCloseHandOverDialog(DialogResult result);
    }

}
