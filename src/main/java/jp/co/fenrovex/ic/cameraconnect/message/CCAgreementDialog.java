/*
 * Shows a full-screen agreement dialog with a title, body text and yes/no buttons, whose string
 * resource IDs and behaviour flags are passed to the eight-argument show. Those settings are held
 * in fields, written to the instance-state bundle, and read back in onCreate, so a recreated
 * fragment builds the same dialog in onCreateDialog. Each button records a choice and dismisses
 * the dialog; onDismiss then hands the agree and cancel flags to the registered listener. onStart
 * can fade the content in.
 */
package jp.co.fenrovex.ic.cameraconnect.message;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;

import jp.co.fenrovex.ic.cameraconnect.R;

@SuppressLint("ValidFragment")
public class CCAgreementDialog extends DialogFragment {

    // アニメーション開始時の透過率
    private float ALPHA_START = 0.1f;
    // アニメーション終了時の透過率
    private float ALPHA_END = 1.0f;
    //アニメーション時間
    private int ANIM_DURATION_MS = 1500;

    /**
     * Created in onCreateDialog and used by onStart, which the fragment lifecycle calls
     * afterwards.
     */
    Dialog mDialog;
    /**
     * For each text resource ID, 0 means the text already in the layout is kept.
     */
    private int mTitleId;
    private int mBodyId;
    private int mPositiveId;
    private int mNegativeId;
    private boolean mIsAnimation;
    private boolean mIsDisableBack;

    /**
     * Only the two buttons change these flags. mIsCancel starts true, so a close by back press
     * reports isAgree false with isCancel true.
     */
    private boolean mIsAgree;
    private boolean mIsCancel = true;

    // リスナーオブジェクト
    private CCIAgreementDialogCloseListener mListener;

    // リスナー
    public interface CCIAgreementDialogCloseListener {
        void onDialogResult(boolean isAgree, boolean isCancel);
    }

    /**
     * リスナーの登録
     *
     * @param listener
     *            リスナークラス
     */
    public void setCloseListener(CCIAgreementDialogCloseListener listener) {
        // The listener is not written to the saved bundle, so after the fragment is recreated it
        // must be registered again to receive a result.
        this.mListener = listener;
    }

    /**
     * The fields must be set before super.show, because onCreateDialog reads them when the
     * fragment builds its dialog.
     */
    public void show(
            int titleId,
            int bodyId,
            int positiveId,
            int negativeId,
            boolean isAnimation,
            boolean isDisableBack,
            FragmentManager manager,
            String tag) {
        mTitleId = titleId;
        mBodyId = bodyId;
        mPositiveId = positiveId;
        mNegativeId = negativeId;
        mIsAnimation = isAnimation;
        mIsDisableBack = isDisableBack;

        super.show(manager, tag);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Plain show keeps the layout texts (all IDs 0), animates, and lets back close the dialog.
        show(0, 0, 0, 0, true, false, manager, tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is null on first creation; in that case the fields keep the values stored by
        // show.
        if (savedInstanceState != null) {
            mTitleId = savedInstanceState.getInt("mTitleId");
            mBodyId = savedInstanceState.getInt("mBodyId");
            mPositiveId = savedInstanceState.getInt("mPositiveId");
            mNegativeId = savedInstanceState.getInt("mNegativeId");
            mIsAnimation = savedInstanceState.getBoolean("mIsAnimation");
            mIsDisableBack = savedInstanceState.getBoolean("mIsDisableBack");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mTitleId", mTitleId);
        outState.putInt("mBodyId", mBodyId);
        outState.putInt("mPositiveId", mPositiveId);
        outState.putInt("mNegativeId", mNegativeId);
        outState.putBoolean("mIsAnimation", mIsAnimation);
        outState.putBoolean("mIsDisableBack", mIsDisableBack);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog =  new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        mDialog.setContentView(R.layout.message_agreement);

        // ダイアログ四隅の隙間への対応
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.alpha(255)));
        // Color.alpha(255) takes the top byte of 0x000000FF, which is 0, so the window background
        // above is fully transparent; the window is then stretched to fill the screen.
        mDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        // With back disabled the dialog is not cancelable, so only the two buttons can close it.
        setCancelable(!mIsDisableBack);

        // 表示テキスト設定
        if (mTitleId != 0) {
            ((TextView)mDialog.findViewById(R.id.message_agreement_title)).setText(mTitleId);
        }
        if (mBodyId != 0){
            ((TextView)mDialog.findViewById(R.id.message_agreement_text)).setText(mBodyId);
        }

        // ボタン設定
        Button btYes = (Button) mDialog.findViewById(R.id.message_agreement_yes);
        if (mPositiveId != 0){
           btYes.setText(mPositiveId);
        }
        Button btNo = (Button) mDialog.findViewById(R.id.message_agreement_no);
        if (mNegativeId != 0){
            btNo.setText(mNegativeId);
        }

        // ボタン イベントリスナの登録
        btYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss lets the tap close the dialog even after state has been
                // saved; onDismiss reads the flags set here.
                mIsCancel = false;
                mIsAgree = true;
                dismissAllowingStateLoss();
            }
        });
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsCancel = false;
                mIsAgree = false;
                dismissAllowingStateLoss();
            }
        });

        return mDialog;
    }

    @Override
    public void onStart() {

        super.onStart();
        // Fades the content from 0.1 to full opacity over 1500 ms; because this runs in onStart,
        // it replays each time the fragment starts again.
        if (mIsAnimation) {
            AlphaAnimation alpha = new AlphaAnimation(ALPHA_START, ALPHA_END);
            alpha.setDuration(ANIM_DURATION_MS);
            mDialog.findViewById(R.id.message_agreement_layout).startAnimation(alpha);
        }
     }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);

        // The result is delivered only while the fragment is resumed, so a dismissal while it is
        // paused reaches no listener.
        if(mListener != null && isResumed()){
            mListener.onDialogResult(mIsAgree, mIsCancel);
        }
	}
}
