/*
 * Builds an AlertDialog from the app's dialog layouts and displays it on a later request.
 * showDialog stores its arguments in fields and returns null while an earlier dialog is still
 * showing. Otherwise it resets result and dismissed, picks a style and layout from form, creates
 * the dialog and attaches listeners through setDialogListeners, without displaying it. The caller
 * then calls show, which displays the dialog unless the context is a finishing Activity and can
 * swap in listeners bound to a target. showResDialog, showViewDialog and showTextDialog are
 * shortcuts that always pass form 1, which keeps the default style.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintSet;

import app.gpslog2.AppCallbackHub;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.capture.MultiCallback;
import app.listeners.ClickHandler;

/**
 * アプリ共通ダイアログ表示クラス。
 */
public final class CommonDialog {

    /** 呼び出し元。 */
    public MultiCallback owner;

    /** 生成したダイアログ。 */
    public AlertDialog dialog = null;

    public boolean dismissed = false;

    public Context context;
    public View customView;
    public CharSequence title;
    public CharSequence message;
    public boolean showCheckBox;
    public int positiveButtonText;
    public int negativeButtonText;
    /** true の場合、背景タップでのキャンセルを無効にする。 */
    public boolean cancelOnTouchOutside;
    /** true の場合、ダイアログをキャンセル不可にする。 */
    public boolean cancelable;
    /**
     * Applied to the message text only in the standard layout and only when a message is given; it
     * is read inside showDialog, so set it before that call.
     */
    public int autoLinkMask;

    /** ダイアログ結果（OK/CANCEL/UNKNOWN）。 */
    public DialogResult result = DialogResult.UNKNOWN;

    /**
     * Read only while the negative button is built, so it takes effect only if set before
     * showDialog.
     */
    public boolean secondaryButtonNoFrame;

    public boolean pending = false;

    /** 表示時に渡されるコールバック。 */
    public AppCallbackHub listener = null;

    /**
     * コンストラクタ。
     *
     * @param owner 呼び出し元
     */
    public CommonDialog(MultiCallback owner) {
        this.owner = owner;
    }

    public final AlertDialog showDialog(Context context, int form, View customView, CharSequence title, CharSequence message,
                                    boolean isShowCheckBox, int positiveButtonText, int negativeButtonText,
                                    boolean cancelOnTouchOutside, boolean cancelable){
        // These fields are written before the showing check, so a call that returns null still
        // replaces them while the earlier dialog stays on screen.
        this.context = context;
        this.customView = customView;
        this.title = title;
        this.message = message;
        this.showCheckBox = isShowCheckBox;
        this.positiveButtonText = positiveButtonText;
        this.negativeButtonText = negativeButtonText;
        this.cancelOnTouchOutside = cancelOnTouchOutside;
        this.cancelable = cancelable;

        if(dialog != null && dialog.isShowing()){
            return null;
        }

        // フラグを初期化
        this.dismissed = false;

        // ステータス初期化
        this.result = DialogResult.UNKNOWN;

        // ダイアログのスタイルを取得（2: 横ワイド、3: ライブモード）
        int dialogStyle = R.style.CCAlertDialog;

        // form 2 selects the wide landscape style, and form 3 selects the capture style with its
        // own layout; any other value, such as the 1 the shortcut methods pass, keeps
        // CCAlertDialog.
        if (form == 2) {
            dialogStyle = R.style.CCAlertLandscapeWidenDialog;

        } else if (form == 3) {
            dialogStyle = R.style.CCCaptureDialog;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.context, dialogStyle);

        View inflateView;

        // メッセージ表示エリアのレイアウトファイル
        if (form == 3) {
            // ライブモード時は閉じるボタン付きのレイアウトを使用する。
            inflateView = LayoutInflater.from(context)
                    .inflate(R.layout.common_close_btn_dialog, null);

            // 渡されるビューをインフレートしたビューへ設定
            ViewGroup contentFrame = (ViewGroup)inflateView.findViewById(R.id.common_dialog_content_frame);
            // Form 3 ignores title, message, check box and button texts; only the custom view and
            // the close button appear.
            if (this.customView != null) {
                contentFrame.addView(this.customView);
            }
            // 閉じるボタンのクリックリスナー設定
            View closeBtn = inflateView.findViewById(R.id.common_dialog_close_btn);
            closeBtn.setOnClickListener(new ClickHandler(11, this));

        } else {
            // 通常スタイルで作成
            inflateView = LayoutInflater.from(context)
                    .inflate(R.layout.message_cc_dialog_common, null);


            // タイトル(messageTitle)
            TextView messageTitle = (TextView) inflateView.findViewById(R.id.message_title);
            if ((title != null)) {
                messageTitle.setText(title);
            } else {
                // タイトルが無い場合、画面表示から非表示
                View messageTitleGroup = inflateView.findViewById(R.id.message_title_group);
                messageTitleGroup.setVisibility(View.GONE);
            }

            // メッセージ本文(messageText)
            TextView messageText = (TextView) inflateView.findViewById(R.id.message_text);
            if (this.message != null) {
                messageText.setAutoLinkMask(this.autoLinkMask);
                messageText.setText(this.message);
            } else {
                // メッセージが無い場合、画面表示から非表示
                View messageTextGroup = inflateView.findViewById(R.id.message_text_group);
                messageTextGroup.setVisibility(View.GONE);
            }

            // チェックボックス(messageCheck)
            CheckBox messageCheck = (CheckBox) inflateView.findViewById(R.id.message_check);
            // The check box still exists when hidden and is passed to the button listeners either
            // way.
            if (!this.showCheckBox) {
                messageCheck.setVisibility(View.GONE);
            }

            // 表示エリア(messageInviewArea)
            if (this.customView != null) {
                ConstraintLayout messageInviewArea = (ConstraintLayout) inflateView.findViewById(R.id.message_inview_area);
                // viewIDが未設定のViewはIDを付与する
                if (this.customView.getId() == View.NO_ID) {
                    // ConstraintSet keys constraints by view id, so a view without one could not
                    // be placed; generateViewId returns an id that does not clash with
                    // resource-generated ones.
                    int xmlViewId = View.generateViewId();
                    this.customView.setId(xmlViewId);
                }
                // 表示エリアにViewを追加する
                messageInviewArea.addView(this.customView);

                // プログラム側でView位置指定を行う（6=start, 7=end, 3=top, 4=bottom, 0=親）
                ConstraintSet set = new ConstraintSet();
                // clone copies the constraints of views already in the area, so applyTo keeps
                // theirs while adding the new view's.
                set.clone(messageInviewArea);

                // Width 0 is match-constraint: with start and end both tied to the parent, the
                // view stretches across the area's width.
                set.constrainWidth(this.customView.getId(), 0);
                set.connect(this.customView.getId(), 6, 0, 6);
                set.connect(this.customView.getId(), 7, 0, 7);
                set.connect(this.customView.getId(), 3, 0, 3);
                set.connect(this.customView.getId(), 4, 0, 4);

                set.applyTo(messageInviewArea);
            }

            // For example, a positive string id with a negative of 0 picks the one-button layout,
            // two non-zero ids pick the two-button layout, and two zeros leave 0, which hides the
            // whole button area.
            int createDialog = 0;

            // ボタンエリアのパターン決定
            if (this.positiveButtonText != 0 || this.negativeButtonText != 0) {
                // ボタン有
                if (this.positiveButtonText == 0 || this.negativeButtonText == 0) {
                    // ボタン1つ
                    createDialog = R.layout.message_cc_dialog_common_one_button;
                } else {
                    // ボタン2つ
                    createDialog = R.layout.message_cc_dialog_common_two_button;
                }
            }

            ConstraintLayout messageButtonArea = (ConstraintLayout) inflateView.findViewById(R.id.message_button_area);

            if (createDialog == 0) {
                // ボタン無
                messageButtonArea.setVisibility(View.GONE);
            } else {
                // ボタンエリアに差し込むレイアウトファイルを指定
                LayoutInflater.from(context).inflate(createDialog, messageButtonArea, true);

                // ボタン設置(messagePositive, messageNegative)
                Button messagePositive = (Button) messageButtonArea.findViewById(R.id.message_positive_btn);
                // Both buttons are looked up and used whichever layout was inserted, because the
                // unused one is hidden with setVisibility; each button layout therefore has to
                // contain both ids.
                Button messageNegative = (Button) messageButtonArea.findViewById(R.id.message_negative_btn);

                if (this.positiveButtonText != 0) {
                    // Positiveボタン
                    messagePositive.setText(this.positiveButtonText);
                    // The last argument tells the listener which button it serves: 0 here, 1 for
                    // the negative button.
                    messagePositive.setOnClickListener(new DialogButtonListener(this, messageCheck, 0));
                } else {
                    // Positiveボタン無
                    messagePositive.setVisibility(View.GONE);
                }

                if (this.negativeButtonText != 0) {
                    // Negativeボタン
                    messageNegative.setText(this.negativeButtonText);
                    if (this.secondaryButtonNoFrame) {
                        messageNegative.setBackgroundResource(R.drawable.selector_common_dialog_secondary_btn_no_frame);
                    }
                    messageNegative.setOnClickListener(new DialogButtonListener(this, messageCheck, 1));
                } else {
                    // Negativeボタン無
                    messageNegative.setVisibility(View.GONE);
                }
            }
        }

        dialogBuilder.setView(inflateView);

        // 生成
        dialog = dialogBuilder.create();

        // リスナー設定
        setDialogListeners();

        // The dialog is created but not shown, so show must be called next. It stays in dialog,
        // which the next showDialog checks with isShowing.
        return dialog;
    }

    /**
     * Resource IDによるダイアログ表示（通常スタイル）。
     *
     * @param context           コンテキスト
     * @param titleId           タイトルのリソースID（0の場合はタイトルエリアを非表示）
     * @param messageId         メッセージのリソースID（0の場合はメッセージエリアを非表示）
     * @param positiveButtonId  OKボタンのリソースID（0の場合はボタン非表示）
     * @param negativeButtonId  CancelボタンのリソースID（0の場合はボタン非表示）
     * @param cancelOnTouchOutside true の場合、キャンセル不可にする
     * @see #showViewDialog
     */
    public final void showResDialog(Context context, int titleId, int messageId, int positiveButtonId,
                              int negativeButtonId, boolean cancelOnTouchOutside){
        // A zero resource id becomes null, which hides that area. This shortcut always passes true
        // for cancelOnTouchOutside, so an outside tap never cancels, and it hands its own last
        // parameter on as cancelable.
        CharSequence title = titleId != 0 ? context.getString(titleId) : null;
        CharSequence message = messageId != 0 ? context.getString(messageId) : null;
        this.showDialog(context, 1, null, title, message, false, positiveButtonId, negativeButtonId, true, cancelOnTouchOutside);
    }

    /**
     * 任意のViewを本文エリアに表示するダイアログ表示（通常スタイル）。
     *
     * @param context           コンテキスト
     * @param contentView       ダイアログ本文エリアに表示するView
     * @param title             タイトル文字列（nullの場合はタイトルエリアを非表示）
     * @param message           メッセージ（nullの場合はメッセージエリアを非表示）
     * @param positiveButtonId  OKボタンのリソースID（0の場合はボタン非表示）
     * @param negativeButtonId  CancelボタンのリソースID（0の場合はボタン非表示）
     * @param cancelOnTouchOutside true の場合、背景タップでのキャンセルを無効にする
     * @param cancelableByBack  true の場合、キャンセル不可にする
     * @see #showResDialog
     */
    public final void showViewDialog(Context context, View contentView,
                               String title, CharSequence message, int positiveButtonId, int negativeButtonId,
                               boolean cancelOnTouchOutside, boolean cancelableByBack){
        this.showDialog(context, 1, contentView, title, message, false,
                positiveButtonId, negativeButtonId, cancelOnTouchOutside, cancelableByBack);
    }

    /**
     * 文字列指定ダイアログ表示 プラス、チェックボックス付き（通常スタイル）
     *
     * @param  context                 コンテキスト
     * @param  message                 メッセージ
     * @param  isShowCheckBox          チェックボックス表示有無
     * @param  positiveButtonText      positiveボタンの文字列
     * @param  negativeButtonText      negativeボタンの文字列
     * @param  cancelOnTouchOutside    true の場合、背景タップでのキャンセルを無効にする
     * @param  cancelable              true の場合、キャンセル不可にする
     */
    public final void showTextDialog(Context context, String message, boolean isShowCheckBox,
                               int positiveButtonText, int negativeButtonText, boolean cancelOnTouchOutside,
                               boolean cancelable){
        this.showDialog(context, 1, null, null, message, isShowCheckBox,
                positiveButtonText, negativeButtonText, cancelOnTouchOutside, cancelable);
    }

    /**
     * ダイアログを閉じる処理
     */
    public final void dismiss(){
        if(dialog != null) {
            try {
                // Any exception from dismiss is printed and swallowed, so it never reaches the
                // caller.
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 表示・終了リスナーとキャンセルに関する設定<br/>
     */
    public final void setDialogListeners(){
        // Both flags work inverted: true turns the matching cancel path off, and false leaves the
        // dialog's default untouched. The show and dismiss listeners set here are replaced if show
        // receives a target.
        if(dialog != null) {
            dialog.setOnShowListener(new ShowListener(this));
            dialog.setOnDismissListener(new androidx.fragment.app.k(1, this));
            if(this.cancelOnTouchOutside){
                dialog.setCanceledOnTouchOutside(false);
            }
            if(this.cancelable){
                dialog.setCancelable(false);
            }
        }
    }

    /**
     * ダイアログ表示<br/>
     * 作成されたダイアログの表示処理を実行する<br/>
     *
     * @param target     結果通知先。nullでない場合は表示・終了リスナーを差し替える
     * @return 表示した場合 true
     */
    public final boolean show(AppCallbackHub target){
        // ダイアログが有り、Activityが終了中でない場合のみ、ダイアログ表示を行う
        if(dialog != null && (context == null || !(context instanceof Activity) || !((Activity)context).isFinishing())) {
            // A null target keeps the listeners from setDialogListeners; a non-null one is stored
            // in listener, and both listeners are replaced before display.
            if (target != null) {
                listener = target;
                dialog.setOnShowListener(new DialogShowListener(this));
                dialog.setOnDismissListener(new DismissListener(0, this));
            }

            // Reached only with a dialog and a context that is null, not an Activity, or an
            // Activity that is not finishing; otherwise nothing is shown and false is returned.
            dialog.show();

            return true;
        }
        return false;
    }


}
