/*
 * A manual test screen whose seven buttons exercise the message and dialog queue held by
 * TaskHolder. Buttons 1 to 4 send a dialog message at each priority through showTestDialog. Button
 * 5 registers the disconnect-judgement message with its own handler, and button 6 adds and
 * enqueues a dialog directly. Button 7 probes HashMap lookups and Message2 parameter handling with
 * null values. A registration through registerAgentOrToast must succeed before a message is built
 * and passed to requestShowOrToast, and either step shows a toast when it fails.
 */
package jp.co.fenrovex.ic.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import app.analytics.ConnectivityCheck;

import app.cyrerel.CyreRelDialogFactory;

import app.callback.DialogFactory;

import java.util.HashMap;

import jp.co.fenrovex.ic.cameraconnect.R;

import app.externallink.ExternalAppInfo;

import app.image.ActivityItemPair;

import app.image.ImageViewAction;

import app.image.TaskHolder;

import app.core.message.MessageId;
import app.core.message.AbstractMessageHandler;
import app.core.message.MessageHandler;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import app.core.message.Message2;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;

import app.connect.CameraInfo;

public class CCTestActivity extends Activity implements View.OnClickListener {
    
    /**
     * Handler passed with the dialog registrations made by showTestDialog for buttons 1 to 4.
     */
    public final CyreRelDialogFactory agentHandler
        = new CyreRelDialogFactory(4);
    /**
     * Handler registered for button 5's disconnect-judgement message. It is built with this
     * activity.
     */
    public final DialogFactory judgementHandler    
        = new DialogFactory(this, 4);

    /**
     * Every button shares this activity as its listener, and onClick tells them apart by view id.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_test_activity);

        Button case01 = findViewById(R.id.ui_test_case_01_button);
        case01.setOnClickListener(this);

        Button case02 = findViewById(R.id.ui_test_case_02_button);
        case02.setOnClickListener(this);

        Button case03 = findViewById(R.id.ui_test_case_03_button);
        case03.setOnClickListener(this);

        Button case04 = findViewById(R.id.ui_test_case_04_button);
        case04.setOnClickListener(this);

        Button case05 = findViewById(R.id.ui_test_case_05_button);
        case05.setOnClickListener(this);

        Button case06 = findViewById(R.id.ui_test_case_06_button);
        case06.setOnClickListener(this);

        Button case07 = findViewById(R.id.ui_test_case_07_button);
        case07.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any view id without a case falls to default and does nothing.
        switch(v.getId()) {

            case R.id.ui_test_case_01_button: {

                // Buttons 1 to 4 differ only in priority. showTestDialog chooses the title and
                // level text from it.
                CCMessagePriority priority = CCMessagePriority.PRIORITY_LOW;
                showTestDialog(priority);

                break;
            }

            case R.id.ui_test_case_02_button: {

                CCMessagePriority priority = CCMessagePriority.PRIORITY_MID;
                showTestDialog(priority);
                
                break;
            }

            case R.id.ui_test_case_03_button: {

                CCMessagePriority priority = CCMessagePriority.PRIORITY_HIGH;
                showTestDialog(priority);

                break;
            }

            case R.id.ui_test_case_04_button: {

                // PRIORITY_VIEW is the only priority that makes showTestDialog use the view title.
                CCMessagePriority priority = CCMessagePriority.PRIORITY_VIEW;
                showTestDialog(priority);

                break;
            }

            case R.id.ui_test_case_05_button: {

                CCMessagePriority priority = CCMessagePriority.PRIORITY_MID;
                MessageId msgId = MessageId.MSG_ID_TOP_DISCONNECT_JUDGEMENT;

                // The message is built and requested only after registration succeeds. On failure,
                // the toast from registerAgentOrToast is the only effect.
                if (registerAgentOrToast(msgId, priority, judgementHandler)) {

                    // Unlike showTestDialog, this message gets no activity and no dialog text, so
                    // the request is made with a bare message.
                    Message2 message = new Message2(msgId);
                    requestShowOrToast(message, priority);

                }

                break;
            }

            case R.id.ui_test_case_06_button: {

                CCMessagePriority mp = CCMessagePriority.PRIORITY_MID;
                // id is fixed at 1 and appears only in the message text.
                int id = 1;

                TaskHolder taskHolder = TaskHolder.getInstance();
                // Registers with a null handler and enqueues directly through TaskHolder, skipping
                // registerAgentOrToast and requestShowOrToast, so a failure here shows no toast.
                if (taskHolder.addEntry(MessageId.MSG_ID_GPS_MESSAGE_DIALOG, mp, null)) {

                    Message2 message = new Message2(MessageId.MSG_ID_GPS_MESSAGE_DIALOG);
                    message.setActivity(this);

                    message.setDialog("タイトル",
                            "メッセージ：カウント("+id+")",
                            R.string.str_common_ok,
                            R.string.str_common_cancel,
                            true, true);

                    // The three false flags are the same values that requestShowOrToast passes to
                    // ConnectivityCheck.checkMessage.
                    TaskHolder.getInstance().enqueueMessage(message, false, false, false);
                }

                break;
            }

            case R.id.ui_test_case_07_button: {

                Object temp = null;

                // 確認用のHashMapを作成
                HashMap<CCMessageParameter.id, Object> testMessage 
                    = new HashMap<CCMessageParameter.id, Object>();

                // 空のHashMapから全キーの値を取得
                for (CCMessageParameter.id key : CCMessageParameter.id.values()) {
                    try {
                        // A key missing from a HashMap gives null, so every lookup on this empty
                        // map returns null. The try only catches a throw for a single key and
                        // moves on to the next one.
                        temp = testMessage.get(key);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A fresh map with every enum key mapped to null. get returns null exactly as it
                // does for absent keys, though containsKey would now be true.
                testMessage = new HashMap<CCMessageParameter.id, Object>();
                for (CCMessageParameter.id key : CCMessageParameter.id.values()) {
                    testMessage.put(key, null);
                }
                // 全キーにnullを設定したHashMapから値を取得
                for (CCMessageParameter.id key : CCMessageParameter.id.values()) {
                    try {
                        temp = testMessage.get(key);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // デフォルトのMessage2
                Message2 normal = new Message2();
                // Checks a Message2 built with the default constructor, before any parameter is
                // set.
                boolean result = isValidMessage(normal);

                // HashMapのすべてのKeyに対してNULLを設定
                Message2 implicit = new Message2();
                for (CCMessageParameter.id key : CCMessageParameter.id.values()) {
                    implicit.put(key, null);
                }

                // Same check after every key was put with null. A cast of null to any type
                // succeeds, so none of the typed reads in isValidMessage can fail on type.
                result = isValidMessage(implicit);

                // 明示的に全キーに対して、nullを設定する
                Message2 message = new Message2();

                try{
                    // 初期値の設定
                    HashMap<CCMessageParameter.id, Object> set = message.params;
                    // Each direct write to params is guarded by a null check, so a missing map
                    // only skips that write.
                    if(set != null){
                        set.put(CCMessageParameter.id.MESSAGE_ID, null);
                    }
                    if(set != null){
                        set.put(CCMessageParameter.id.MESSAGE_PRIORITY, null);
                    }
                    if(set != null){
                        set.put(CCMessageParameter.id.MESSAGE_LISTENER, null);

                    }

                    // Setters are mixed with direct map writes so that both paths receive null
                    // arguments.
                    message.setActivity(null);
                    message.setListener(null);
                    if(set != null){
                        set.put(CCMessageParameter.id.MESSAGE_TITLE_STRING, null);
                        set.put(CCMessageParameter.id.MESSAGE_DETAIL_STRING, null);
                        set.put(CCMessageParameter.id.MESSAGE_POSITIVE_STRING, null);
                        set.put(CCMessageParameter.id.MESSAGE_NEGATIVE_STRING, null);
                    }

                    if(set != null){
                        set.put(CCMessageParameter.id.MESSAGE_TITLE_STRING, null);
                        set.put(CCMessageParameter.id.MESSAGE_DETAIL_STRING, null);
                        set.put(CCMessageParameter.id.MESSAGE_POSITIVE_STRING, null);
                        set.put(CCMessageParameter.id.MESSAGE_NEGATIVE_STRING, null);
                    }

                    if(set != null){
                        set.put(CCMessageParameter.id.MESSAGE_TITLE_STRING, null);
                        set.put(CCMessageParameter.id.MESSAGE_DETAIL_STRING, null);
                        set.put(CCMessageParameter.id.MESSAGE_POSITIVE_STRING, null);
                        set.put(CCMessageParameter.id.MESSAGE_NEGATIVE_STRING, null);
                        set.put(CCMessageParameter.id.MESSAGE_DIALOG_IS_MODAL, false);
                        set.put(CCMessageParameter.id.MESSAGE_DIALOG_RETURN_DISABLE, false);
                    }
                    // setDialog is given null texts and zero resource ids. The modal and
                    // return-disable entries are then written as false once more.
                    message.setDialog(null, null, 0, 0, false, false);
                    set.put(CCMessageParameter.id.MESSAGE_DIALOG_IS_MODAL, false);
                    set.put(CCMessageParameter.id.MESSAGE_DIALOG_RETURN_DISABLE, false);

                    message.setImageCheckbox(null);
                    if(set != null){
                        set.put(CCMessageParameter.id.MESSAGE_HELP_HISTORY, null);
                    }
                    if(set != null){
                        set.put(CCMessageParameter.id.MESSAGE_IMAGE_CHECKBOX_ACTION, null);
                    }
                    if(set != null){
                        set.put(CCMessageParameter.id.MESSAGE_IMAGE_CHECKBOX_TITLE, null);
                    }
                    if(set != null){
                        set.put(CCMessageParameter.id.MESSAGE_IMAGE_CHECKBOX_DETAIL, null);
                    }
                    if(set != null){
                        set.put(CCMessageParameter.id.MESSAGE_IMAGE_CHECKBOX_CBR, null);
                    }
                    if(set != null){
                        set.put(CCMessageParameter.id.MESSAGE_EXTERNAL_APP_INFO, null);
                    }
                    if(set != null){
                        set.put(CCMessageParameter.id.MESSAGE_DIALOG_LEFT_BTN_ENABLE, null);
                        set.put(CCMessageParameter.id.MESSAGE_DIALOG_RIGHT_BTN_ENABLE, null);
                    }
                    // Final setter calls with null for the checkbox and external app. Any throw in
                    // this block skips the rest of the writes.
                    message.setCheckbox(null);
                    message.setExternalApp(null);

                } catch (Exception e) {
                    // 例外発生時は以降の設定を行わない
                }

                break;
            }

            default: {
                break;
            }
        }
    }
        
    /**
     * Always uses the GPS message id. The priority changes only the title, the level text and the
     * priority that is registered and requested.
     */
    public final void showTestDialog(CCMessagePriority priority) {

        MessageId msgId = MessageId.MSG_ID_GPS_MESSAGE_DIALOG;

        if (registerAgentOrToast(msgId, priority, agentHandler)) {

            Message2 message = new Message2(msgId);
            message.setActivity(this);

            // 差別化のためのタイトル文字列
            String testStr = null;
            // The three dialog priorities share one title and PRIORITY_VIEW gets another. Any
            // other priority leaves the title null.
            switch (priority) {
                case PRIORITY_LOW:
                case PRIORITY_MID:
                case PRIORITY_HIGH:
                    testStr = "ダイアログ";
                    break;
                case PRIORITY_VIEW:
                    testStr = "ビュー";
                    break;
                default:
                    break;
            }

            // 差別化のためのメッセージ文字列
            String detailStr = null;
            // Each of the four priorities has its own level text, and any other priority leaves
            // detailStr null before the suffix is added.
            switch (priority) {
                case PRIORITY_LOW:
                    detailStr = "レベル：ロウ";
                    break;
                case PRIORITY_MID:
                    detailStr = "レベル：ミッド";
                    break;
                case PRIORITY_HIGH:
                    detailStr = "レベル：ハイ";
                    break;
                case PRIORITY_VIEW:
                    detailStr = "レベル：ビュー";
                    break;
                default:
                    break;
            }
            // The suffix depends only on msgId, which is the same GPS id for every button that
            // reaches this method.
            detailStr += getIdSuffix(msgId);

            message.setDialog(testStr, detailStr, R.string.str_common_ok, R.string.str_common_cancel, true, true);

            // Display is requested only after the dialog content is set. A rejected request shows
            // a toast with the priority and the id suffix.
            requestShowOrToast(message, priority);

        }
    }

    /**
     * Returns the result of TaskHolder.addEntry unchanged. A false result also shows a short toast
     * naming the id and the priority, so callers only need the boolean.
     */
    public final boolean registerAgentOrToast(MessageId msgId, CCMessagePriority priority,
                                         AbstractMessageHandler handler) {

        boolean result = false;

        TaskHolder taskHolder = TaskHolder.getInstance();
        result = taskHolder.addEntry(msgId, priority, handler);
        if (!result) {
            Toast toast = Toast.makeText(getApplicationContext(),
                    "Failed registerAgent("+msgId+") Priority : " + priority,
                    Toast.LENGTH_SHORT);
            toast.show();
        }

        return result;
    }

    /**
     * Passes the show request to ConnectivityCheck.checkMessage. Nothing is returned, so a failure
     * is visible only as a toast.
     */
    public final void requestShowOrToast(Message2 message, CCMessagePriority priority) {

        boolean result = false;

        result = ConnectivityCheck.checkMessage(message, false, false, false);
        if (!result) {

            MessageId msgId = null;
            // getId is guarded so that a message whose id cannot be read still produces a toast,
            // with msgId left null.
            try {
                msgId = message.getId();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With a null msgId, getIdSuffix returns null.
            String suffix = getIdSuffix(msgId);
            Toast toast = Toast.makeText(getApplicationContext(),
                    "Failed requestShow Priority : " + priority + suffix,
                    Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Maps a message id to a label by its enum ordinal, so reordering or inserting MessageId
     * constants changes which ids get a label. For example, ordinal 59 gives " (id : 1)". Returns
     * null for a null id and for any ordinal not listed.
     */
    public static String getIdSuffix(MessageId id) {

        String ret = null;

        if (id != null) {
            // MessageIdの序数に対応するID表記
            switch (id.ordinal()) {
                case 24:
                    ret = " (id : 4)";
                    break;
                case 59:
                    ret = " (id : 1)";
                    break;
                case 68:
                    ret = " (id : 3)";
                    break;
                case 73:
                    ret = " (id : 5)";
                    break;
                case 125:
                    ret = " (id : 2)";
                    break;
                default:
                    break;
            }
        }

        return ret;
    }

    /**
     * Reads every parameter through the Message2 getters or through direct map lookups with casts.
     * Any exception, such as a ClassCastException from a value of the wrong type, leaves the
     * result false. A null map falls back to PRIORITY_UNKNOWN for the priority and to null for the
     * rest, so a missing map alone does not fail the check. target must be non-null, because
     * params is read outside the try.
     */
    public static boolean isValidMessage(Message2 target) {
        boolean ret = false;

        HashMap<CCMessageParameter.id, Object> set = target.params;

        try {

            MessageId msgId = target.getId();

            CCMessagePriority priority = (set != null)
                    ? (CCMessagePriority) set.get(CCMessageParameter.id.MESSAGE_PRIORITY)
                    : (CCMessagePriority.PRIORITY_UNKNOWN);

            MessageHandler listener = (set != null)
                    ? (MessageHandler) set.get(CCMessageParameter.id.MESSAGE_LISTENER) : (null);

            Object detail = target.getDetailText();

            String title = target.getTitleText();

            // positive is the int returned by the getter, while positiveParam is the string stored
            // under the positive-string key.
            int positive = target.getPositiveText();

            String positiveParam = ((set != null)
                    ? (String) set.get(CCMessageParameter.id.MESSAGE_POSITIVE_STRING) : (null));

            String negative = ((set != null)
                    ? (String) set.get(CCMessageParameter.id.MESSAGE_NEGATIVE_STRING) : (null));

            boolean disable = target.isReturnDisabled();

            boolean modal = target.isModal();

            int layout = target.getLayout();

            int style = target.getStyle();

            CCMessagePriority pv = target.getPriorityValue();

            // The help-history entry is read as CameraInfo. A stored value of another type makes
            // the cast throw, and the check returns false.
            CameraInfo camInfo = (set != null)
                    ? (CameraInfo) set.get(CCMessageParameter.id.MESSAGE_HELP_HISTORY) : (null);

            ImageViewAction action = (set != null)
                    ? (ImageViewAction) set.get(CCMessageParameter.id.MESSAGE_IMAGE_CHECKBOX_ACTION) : (null);

            String imageTitle = (set != null)
                    ? (String) set.get(CCMessageParameter.id.MESSAGE_IMAGE_CHECKBOX_TITLE) : (null);

            String imageDetail = (set != null)
                    ? (String) set.get(CCMessageParameter.id.MESSAGE_IMAGE_CHECKBOX_DETAIL) : (null);

            ActivityItemPair imageActivity = (set != null) ?
                (ActivityItemPair) set.get(CCMessageParameter.id.MESSAGE_IMAGE_CHECKBOX_CBR)
                : (null);

            ExternalAppInfo appInfo = (set != null) ?
                (ExternalAppInfo) set.get(CCMessageParameter.id.MESSAGE_EXTERNAL_APP_INFO)
                    : (null);

            Boolean left = (set != null)
                    ? (Boolean) set.get(CCMessageParameter.id.MESSAGE_DIALOG_LEFT_BTN_ENABLE) : (null);

            Boolean right = (set != null)
                    ? (Boolean) set.get(CCMessageParameter.id.MESSAGE_DIALOG_RIGHT_BTN_ENABLE) : (null);

            // Even the close-option entry is read and cast, so a value there that is not a
            // Message2 also fails the check.
            Message2 closeOption = (set != null) ?
                    (Message2)set.get(CCMessageParameter.id.MESSAGE_DIALOG_CLOSE_OPTION) : (null);

            Object owner = target.getDialogOwner();

            // Reached only if none of the reads above threw.
            ret = true;

        } catch (Exception e){
            // 内容が不正なメッセージ
        }

        return ret;
    }

}
