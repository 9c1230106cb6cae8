/*
 * Manages the app's dialog messages and a stored list of message records. Each message id needs a
 * registered agent before requestShow. The shared CCMessageQue singleton orders the agents, and
 * its position 0 holds the item that showItem displays. The priority checks decide whether a
 * request replaces what is shown, waits behind it, or fails; a failed request unregisters its
 * agent. requestDismiss pops the shown item and shows the next queued item that carries a pending
 * parameter. Storage and location permission prompts go through two listener fields, and the
 * message list is kept as JSON text in CCUserSetting.
 */
package jp.co.fenrovex.ic.cameraconnect.message;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.app.CCAppUtil;
import jp.co.fenrovex.ic.cameraconnect.common.CCDialog;
import jp.co.fenrovex.ic.cameraconnect.common.CCLog;
import jp.co.fenrovex.ic.cameraconnect.common.CCUserSetting;
import jp.co.fenrovex.ic.cameraconnect.gps.CCGpsLogManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CCMessageManager
{
    /**
     * Created on the first getInstance call; every caller of getInstance shares this one object
     * and its agent map.
     */
    private static CCMessageManager instance = null;

    /**
     * Holds at most one agent per message id, because registerAgent refuses an id that is already
     * present. Entries are removed when their item leaves the queue or when a show request fails.
     */
    private Map<CCMessageId, CCMessageAgent> mAgentMap = new HashMap<CCMessageId, CCMessageAgent>();

    /**
     * Request codes passed to ActivityCompat.requestPermissions so the permission result callback
     * can tell the storage request from the location request.
     */
    public static final int PERMISSIONS_REQUEST_STORAGE = 268500976;
    public static final int PERMISSIONS_REQUEST_LOCATION = 268500977;

    /** share setting */
    private String MESSAGE_ITEM_LIST = "MESSAGE_ITEM_LIST";
    /**
     * The date, type and id keys of each stored JSON record. createMessageJsonData writes all
     * three values as strings, and createMessageItem and the match loops read them back.
     */
    private String MESSAGE_ITEM_DATE = "MESSAGE_ITEM_DATE";
    private String MESSAGE_ITEM_TYPE = "MESSAGE_ITEM_TYPE";
    private String MESSAGE_ITEM_ID = "MESSAGE_ITEM_ID";

    /**
     * Lazily creates the single manager the first time it is called and returns that same object
     * on every later call.
     */
    public static CCMessageManager getInstance()
    {
        if (instance == null)
        {
            instance = new CCMessageManager();
        }
        return instance;
    }

    /**
     * Callbacks supplied per message id when its agent is registered. The two listeners in this
     * class build their dialog in getTargetInstance and act on the chosen button in onDismiss.
     */
    public interface CCIRequestListener
    {
        Object getTargetInstance(CCMessageParameter dialogParam);
        void onShow(CCMessageParameter dialogParam);
        boolean willDismiss(CCMessageParameter dialogParam);
        boolean onDismiss(CCMessageParameter dialogParam);
    }

    /**
     * Defaults that subclasses can rely on: onShow does nothing, willDismiss allows the dismissal,
     * and onDismiss returns false. A subclass therefore only has to supply getTargetInstance.
     */
    public abstract static class CCAbstractListener implements CCIRequestListener
    {
        @Override
        public void onShow(CCMessageParameter dialogParam) {}
        @Override
        public boolean willDismiss(CCMessageParameter dialogParam) {return true;}
        @Override
        public boolean onDismiss(CCMessageParameter dialogParam) {return false;}
    }

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private CCMessageManager()
    {
    }

    /**
     * Returns false and keeps the existing agent and listener when the id is already registered.
     * The permission helpers below call requestShow only on true, so a second request for an id
     * that is still queued is dropped rather than shown twice.
     */
    public boolean registerAgent(CCMessageId id, CCMessagePriority priority, CCIRequestListener listener)
    {
        boolean result = false;

        // 重複登録を防ぐ
        if (!mAgentMap.containsKey(id))
        {
            CCMessageAgent agent = new CCMessageAgent(id, priority, listener);
            mAgentMap.put(agent.getMessageId(), agent);
            result = true;
        }
        return result;
    }

    /**
     * Removing an id that is not registered does nothing.
     */
    public void unregisterAgent(CCMessageId id)
    {
        mAgentMap.remove(id);
    }

    /**
     * 表示中のメッセージIDを返す。
     *
     * @return
     */
    public CCMessageId getShowingMessageId()
    {
        // Stays MSG_ID_INVALID_VALUE, with a warning logged, when the queue is empty. Otherwise it
        // is the id the queue reports as current.
        CCMessageId result = CCMessageId.MSG_ID_INVALID_VALUE;

        if(isShowing()) {
            result = CCMessageQue.getInstance().getMessageId();
        }
        else{
            CCLog.out(CCLog.TYPE.WARN, CCLog.TAG.MSG, "id : " + result);
        }

        return result;

    }

    /**
     * メッセージを表示する。
     *
     * @param dialogParam
     * @param forcible
     * @param access
     * @param event
     * @return
     */
    public Boolean requestShow(CCMessageParameter dialogParam, boolean forcible, boolean access, boolean event)
    {
        Boolean result = false;

        // The do/while(false) block lets each branch break out to the shared cleanup below. The
        // first matching branch wins: forcible queues the request as pending, and access on its
        // own takes the access-view path. The remaining case is a normal show, which happens only
        // when the request outranks the shown item or event forces it.
        do
        {
            // 保留ダイアログとしてQueに格納する場合
            if (forcible)
            {
                // The access flag decides where the pending agent goes: in front of the access
                // view, or added with addItem. Example: forcible=true with access=false queues the
                // agent and returns true without showing it; requestDismiss shows it later.
                result = checkInsertPending(dialogParam, access);
                break;
            }

            // アクセスランプのようにTopに表示するだけの場合
            if (access)
            {
                // Access view request; here event acts as the force flag for checkInsertViewOn.
                result = checkInsertViewOn(dialogParam, event);
                break;
            }

            // 通常Messageを表示する場合
            if (checkRequestPriority(dialogParam) || event)
            {
                // 現在表示しているダイアログを全てクローズする。
                if (CCMessageQue.getInstance().isMessageShowing())
                {
                    // A normal message replaces everything rather than stacking. Each shown item
                    // is dismissed with CANCEL, and every queued agent is unregistered.
                    closeAllItem();
                }

                // A null result means the id was never registered or was already unregistered, and
                // the request then fails.
                CCMessageAgent agent = getAgent(dialogParam);
                if (agent != null)
                {
                    // showItem displays whatever the queue reports as its show item, not the agent
                    // it is passed, so the agent must be queued before the call.
                    CCMessageQue.getInstance().addItem(agent);

                    // アイテムを表示する。
                    if(showItem(agent, dialogParam)) {
                        // On failure closeAllItem empties the queue, including the agent just
                        // added, so no item is left queued without being shown.
                        result = true;
                    }
                    else {
                        // MessageQueに格納したアイテムを無かったものにする。
                        closeAllItem();
                    }
                }
            }
        }
        while(false);

        // Every failing path frees the id so a later registerAgent for it can succeed. A failed
        // request therefore needs a fresh registerAgent before it can be retried.
        if (!result)
        {
            // Agentの登録を解除する。
            unregisterAgent(dialogParam.getId());
        }
        return result;
    }

    /**
     * メッセージを表示しているか否かを返す。
     * @return
     */
    public Boolean isShowing()
    {
        // True for any queued item, including pending items and an access view, not only a visible
        // dialog.
        Boolean result = false;

        int que = CCMessageQue.getInstance().size();
        if (que > 0)
        {
            result = true;
        }

        return result;
    }

    /**
     * アクセスランプがついているか否かを返す。
     * @return
     */
    public Boolean isViewShowing()
    {
        // The queue reports -1 when no access view is queued. Position 0, where the view is the
        // shown item, still counts as showing.
        Boolean result = false;

        int viewPosistion = CCMessageQue.getInstance().getViewPosition();
        if (viewPosistion > -1)
        {
            result = true;
        }

        return result;
    }

    /**
     * パラメータから該当するAgentを取得する。
     *
     * @param dialogParam
     * @return
     */
    private CCMessageAgent getAgent(CCMessageParameter dialogParam)
    {
        // Null for a missing or invalid id and for an id with no registered agent; the callers
        // treat null as a failed request.
        CCMessageAgent result = null;

        CCMessageId id = dialogParam.getId();
        if ((id == null) || (id == CCMessageId.MSG_ID_INVALID_VALUE))
        {
            // IDが無い場合は処理を抜ける。
            return result;
        }

        result = mAgentMap.get(id);
        return result;
    }

    /**
     * insertPendingの表示要求を処理する。
     *
     * @param dialogParam
     * @param insertAtView
     * @return
     */
    private Boolean checkInsertPending(CCMessageParameter dialogParam, boolean insertAtView)
    {
        // Queues a request behind what is shown without displaying it. The request needs a
        // registered agent whose priority is known.
        Boolean result = false;

        // 該当するAgentを取得する。
        CCMessageAgent agent = getAgent(dialogParam);
        if ((agent == null) || (agent.getPriority() == CCMessagePriority.PRIORITY_UNKNOWN))
        {
            // 処理を続ける条件を満たせなかったので処理を抜ける。
            return result;
        }

        int viewPosision = CCMessageQue.getInstance().getViewPosition();

        do
        {
            // Viewの前に格納する。
            if (insertAtView)
            {
                // Going in front of the view requires at least two queued items.
                if (CCMessageQue.getInstance().size() <= 1)
                {
                    // Queに2つ以上の要素があるときだけ続ける。
                    break;
                }

                // A view position of -1 (no view) or 0 (the view is the shown item) leaves nothing
                // to go in front of, so the request is refused.
                if (viewPosision <= 0)
                {
                    // Viewがオンになっていないときは格納せずに抜ける。
                    break;
                }

                // An agent with view priority is never placed in front of the view.
                if (agent.getPriority() == CCMessagePriority.PRIORITY_VIEW)
                {
                    // Viewのagentは前に格納しない。
                    break;
                }

                // カレントダイアログの保留ダイアログとする。

                agent.setPendingDialogParam(dialogParam);

                // Viewの位置に保留ダイアログを格納する。
                CCMessageQue.getInstance().insertItem(agent, viewPosision);

                result = true;
            }
            else
            {
                // With an empty queue there is nothing for the request to wait behind. It returns
                // false, and requestShow then unregisters the agent.
                if (CCMessageQue.getInstance().size() <= 0)
                {
                    // 他の要素が無いときは格納しない。
                    break;
                }

                // カレントダイアログの保留ダイアログとする。

                agent.setPendingDialogParam(dialogParam);

                // Queued with addItem and not shown now. requestDismiss shows it once it reaches
                // the show slot, using the pending parameter set just above.
                CCMessageQue.getInstance().addItem(agent);

                result = true;
            }
        }
        while (false);

        return result;
    }

    /**
     * AccessViewの表示要求を処理する。
     *
     * @param dialogParam
     * @param forcible
     * @return
     */
    private Boolean checkInsertViewOn(CCMessageParameter dialogParam, boolean forcible)
    {
        // Shows an access view request at position 0 after clearing any items in front of the
        // existing view.
        Boolean result = false;

        CCMessageAgent agent = getAgent(dialogParam);
        if (agent == null)
        {
            // 処理を続ける条件を満たせなかったので処理を抜ける。
            return result;
        }

        CCMessagePriority priority = agent.getPriority();
        // Agents with view priority, or with no known priority, are refused here.
        if ((priority == null) || (priority == CCMessagePriority.PRIORITY_UNKNOWN)
            || (priority == CCMessagePriority.PRIORITY_VIEW))
        {
            // Viewのagentは保留しない。
            // 処理を続ける条件を満たせなかったので処理を抜ける。
            return result;
        }

        int viewPosition = CCMessageQue.getInstance().getViewPosition();

        // 現在Viewが出ているが、現在のメッセージよりも優先度が高い場合
        boolean checkPriority = false;
        // True only when an existing view sits behind other items and this request outranks the
        // item currently shown.
        if ((viewPosition > 0) && checkRequestPriority(dialogParam))
        {
            checkPriority = true;
        }

        boolean showDialog = false;
        // Example: with no view queued (position -1) and forcible false, checkPriority is also
        // false because it needs a position above 0. Nothing is shown, and the method returns
        // false.
        if ((viewPosition == 0) || checkPriority || forcible)
        {
            showDialog = true;
        }

        do
        {
            if (!showDialog)
            {
                break;
            }

            // viewPosition > 0 -> 現在Viewが出ているが、現在のメッセージよりも優先度が高い場合と同じ
            if (viewPosition > 0)
            {
                // ViewやAddが表示されているときは消す。
                closeViewOnItem();
            }

            // Position 0 is the show slot, so showItem displays this agent.
            CCMessageQue.getInstance().insertItem(agent, 0);
            if(showItem(agent, dialogParam)) {
                result = true;
            }
            else{
                // On failure the items in front of the view are dropped again, including the agent
                // just inserted.
                closeViewOnItem();
            }
        }
        while (false);

        return result;
    }

    /**
     * Agentのボタン状態を設定する。
     *
     * @param dialogParam
     */
    public void setEnableBtnState(CCMessageParameter dialogParam)
    {
        // The id must have a registered agent. A null id returns without doing anything.
        CCMessageId id = dialogParam.getId();
        if (id == null)
        {
            return;
        }

        CCMessageAgent agent = mAgentMap.get(id);
        agent.setEnableBtnState(dialogParam);
    }

    /**
     * 優先度に応じたメッセージの表示を判定する。
     *
     * @return
     */
    private Boolean checkRequestPriority(CCMessageParameter dialogParam)
    {
        // Decides whether a normal request may replace what is shown. The request needs a
        // registered agent with a known priority.
        Boolean result = false;

        CCMessageAgent agent = getAgent(dialogParam);
        if (agent == null)
        {
            // 処理を続ける条件を満たせなかったので処理を抜ける。
            return result;
        }

        CCMessagePriority priority = agent.getPriority();
        if ((priority == null) || (priority == CCMessagePriority.PRIORITY_UNKNOWN))
        {
            // 処理を続ける条件を満たせなかったので処理を抜ける。
            return result;
        }

        do
        {
            // すでにダイアログが表示されているかチェック。
            int que = CCMessageQue.getInstance().size();
            // With an empty queue nothing can be outranked, so the request is allowed.
            if (que <= 0)
            {
                // 一つもダイアログが表示されていなければtrueで抜ける。
                result = true;
                break;
            }

            // The queue is non-empty here, so its show item supplies the priority to compare
            // against.
            CCMessagePriority currentPriority = CCMessageQue.getInstance().getShowItem().getPriority();

            // 優先度に差があるか。
            if (priority.getVal() > currentPriority.getVal())
            {
                result = true;
                break;
            }
        }
        while (false);

        return result;
    }

    /**
     * メッセージを非表示にする。
     *
     * @param dialogParam
     */
    public void requestDismiss(CCMessageParameter dialogParam)
    {
        // Acts only on the message currently shown. Dismissing a pending or unknown id is ignored.
        CCMessageId id = dialogParam.getId();
        if (id == null)
        {
            return;
        }


        // 現在表示されているメッセージのIDと等しいかチェック。
        CCMessageId showId = getShowingMessageId();

        // 等しくない場合は処理を続けない。
        if (id != showId)
        {
            return;
        }

        // パラメータに設定された結果を取得する。
        CCDialog.DialogResult result = dialogParam.getResult();

        // 結果を設定する。
        if (result != null)
        {
            // The caller's result is copied onto the shown agent before the dismiss, so the
            // agent's dismissal reflects the button or cancel passed in.
            CCMessageQue.getInstance().getShowItem().setResult(result);
        }

        requestDismiss(id);
    }

    /**
     * メッセージを非表示にする。
     * @param messageId
     */
    public void requestDismiss(CCMessageId messageId)
    {
        CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.MSG, "requestDismiss : MessageId = " + messageId);

        CCMessageQue que = CCMessageQue.getInstance();
        // Compared with the queue's current id, so a repeated dismiss for an item that was already
        // removed returns early.
        if (que.getMessageId() != messageId)
        {
            // すでに表示されていない場合は処理を抜ける。
            return;
        }

        // 当ダイアログをQueから取り出し、保留ダイアログがあれば表示する。
        CCMessageAgent removeAgent = que.removeTopQue();

        // 取り出したメッセージを閉じる。
        if (removeAgent != null)
        {
            // Agents that were queued but never shown are dropped without a dismiss call. The hide
            // parameter carries no result, unlike the one closeAllItem builds.
            if (removeAgent.isShowing())
            {
                // UIを消す。
                CCMessageParameter hideParam = new CCMessageParameter(removeAgent.getMessageId());
                removeAgent.dismiss(hideParam);
            }

            // Agentの登録を解除する。
            unregisterAgent(removeAgent.getMessageId());
        }

        if (que.size() > 0)
        {
            if (que.getShowItem() == null)
            {
                return;
            }

            // 次に表示するメッセージのPriorityを取得。
            CCMessageAgent currentAgent = que.getShowItem();
            // Only an item stored with a pending parameter is shown here. An item without one
            // stays queued without being displayed.
            CCMessageParameter currentDialogParam = currentAgent.getPendingDialogParam();
            CCMessagePriority currentPriority = currentAgent.getPriority();

            // ダイアログの表示状態を更新する。
            if (currentDialogParam != null)
            {
                // A priority given in the pending parameter overrides the agent's registered
                // priority.
                if (currentDialogParam.getPriority() != null)
                {
                    // 保留時に指定されたPriorityがあればそちらを使う。
                    currentPriority = currentDialogParam.getPriority();
                }

                if (currentPriority != CCMessagePriority.PRIORITY_UNKNOWN)
                {
                    // 保留ダイアログを表示。
                    if ((currentPriority != CCMessagePriority.PRIORITY_VIEW || currentDialogParam != null)
                        && !showItem(currentAgent, currentDialogParam))
                    {
                        // 表示に失敗したアイテムをQueから取り除く。
                        CCMessageAgent element = que.removeTopQue();
                        if (element != null)
                        {
                            // The id check only logs a mismatch; the popped agent is unregistered
                            // either way.
                            if (element.getMessageId() != currentAgent.getMessageId())
                            {
                                CCLog.out(CCLog.TAG.MSG, "requestDismiss -> showItem NG & removeTopQue NG");
                            }

                            unregisterAgent(element.getMessageId());
                        }
                    }
                }
                else
                {
                    // An unknown pending priority clears the whole queue instead of showing
                    // anything.
                    closeAllItem();
                }
            }
        }
    }

    /**
     * Queに格納されているすべてのItemを削除する。
     */
    public void closeAllItem()
    {
        // Loops until the queue is empty. Each shown item is dismissed with a CANCEL result, and
        // every agent, shown or pending, is unregistered.
        CCMessageQue que = CCMessageQue.getInstance();
        while (que.size() > 0)
        {
            // 一番上のMessageQueを削除する。
            CCMessageAgent element = que.removeTopQue();

            if (element != null)
            {
                if (element.isShowing())
                {
                    CCMessageParameter hideParam = new CCMessageParameter(element.getMessageId());
                    hideParam.addResult(CCDialog.DialogResult.CANCEL);
                    element.dismiss(hideParam);
                }

                // Agentの登録を解除する。
                unregisterAgent(element.getMessageId());
            }
        }
    }

    /**
     * Queに格納されているAccessViewを削除する。
     */
    public void closeViewOnItem()
    {
        CCMessageQue que = CCMessageQue.getInstance();
        // Example: with dialogs A and B in front of a view at position 2, A and then B are
        // removed, and the loop ends once the view reaches position 0.
        while (que.getViewPosition() > 0)
        {
            CCMessagePriority priority = que.getShowItem().getPriority();
            // Stops early if the shown item itself has view priority, so an access view is never
            // removed here.
            if ((priority != null) && (priority.getVal() == CCMessagePriority.PRIORITY_VIEW.getVal()))
            {
                // AccessViewは削除しない。
                break;
            }

            // 一番上のMessageQueを削除する。
            CCMessageAgent element = que.removeTopQue();

            if (element != null)
            {
                if (element.isShowing())
                {
                    CCMessageParameter hideParam = new CCMessageParameter(element.getMessageId());
                    hideParam.addResult(CCDialog.DialogResult.CANCEL);
                    element.dismiss(hideParam);
                }

                // Agentの登録を解除する。
                unregisterAgent(element.getMessageId());
            }
        }
    }

    /**
     * Queに格納されているアイテムを表示する。
     *
     * @param showAgent
     * @param dialogParam
     * @return
     */
    private boolean showItem(CCMessageAgent showAgent, CCMessageParameter dialogParam)
    {
        boolean result = false;

        // showAgent is only checked for null and for its id. The item actually shown is the
        // queue's show item.
        if ((CCMessageQue.getInstance().getShowItem() == null) || (showAgent == null))
        {
            return result;
        }

        // Messages built by the local factory need a Context under MESSAGE_CONTEXT; without one
        // nothing is shown and the result is false. Other messages show without a context.
        if (CCMessageLocalFactory.isSupportMessage(showAgent.getMessageId()))
        {
            Context context = (Context) dialogParam.get(CCMessageParameter.id.MESSAGE_CONTEXT);
            if (context != null)
            {
                result = CCMessageQue.getInstance().getShowItem().show(context, dialogParam);
            }
        }
        else{
            result = CCMessageQue.getInstance().getShowItem().show(dialogParam);
        }
        return result;
    }

    /**
     * Returns true only when the context is an Activity, the permission is not granted, and
     * Android asks for a rationale, which it does after an earlier denial. In that case the caller
     * shows its own explanation dialog.
     */
    public boolean isShownPermissionOSAlert(Context context, String permission, int requestCode)
    {
        boolean result = false;

        if (context instanceof Activity)
        {
            Activity activity = (Activity) context;
            int permissionCheck = ContextCompat.checkSelfPermission(activity,
                permission);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED)
            {
                // パーミッションの申請を拒否された
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                {
                    result = true;
                }
                else
                {
                    //パーミッション
                    ActivityCompat.requestPermissions(activity,
                        new String[]{permission}, requestCode);

                    CCLog.out(CCLog.TAG.MSG, "isShownPermissionOSAlert -> requestPermissions[ " + permission + " ] / code: " + requestCode);
                }
            }
        }

        return result;
    }

    /**
     * Builds the storage explanation dialog. mCheckBox carries the checkbox from getTargetInstance
     * to onDismiss on the same listener object.
     */
    private CCAbstractListener mStoragePermissionRequestListener = new CCAbstractListener()
    {
        private CheckBox mCheckBox = null;
        // パーミッション確認を求めるダイアログを実例化する。
        @Override
        public Object getTargetInstance(CCMessageParameter dialogParam)
        {
            Context context = dialogParam.getContext();

            CCDialog dialog = new CCDialog(null);
            if (dialogParam.getDialogTitle() != null)
            {
                LayoutInflater inflater = LayoutInflater.from(context);
                // The common layout is reused with its title and text hidden, so only the
                // message_check view remains. That view is both the label (CheckBox extends
                // TextView) and the opt-out box.
                View layout = inflater.inflate(R.layout.message_common, null);
                layout.findViewById(R.id.message_title).setVisibility(View.GONE);
                layout.findViewById(R.id.message_text).setVisibility(View.GONE);
                TextView text = (TextView) layout.findViewById(R.id.message_check);
                text.setText(dialogParam.getDialogTitle());
                mCheckBox = (CheckBox) layout.findViewById(R.id.message_check);
                // The positive button is Settings and the negative is Close; onDismiss treats OK
                // as the Settings button.
                dialog.create(context, layout, null, dialogParam.getDialogDetail(), R.string.str_common_setting, R.string.str_common_close, true, true);
            }
            else
            {
                dialog.create(context, null, null, dialogParam.getDialogDetail(), R.string.str_common_setting, R.string.str_common_close, true, true);
            }

            return dialog;
        }

        // ダイアログの結果を確認します。
        @Override
        public boolean onDismiss(CCMessageParameter dialogParam)
        {
            // OK opens the app's info screen in the OS settings, where the user can grant the
            // permission.
            if (dialogParam.getResult() == CCDialog.DialogResult.OK)
            {
                // 設定画面起動のためOSへのコマンド実行を行う。
                CCAppUtil.getInstance().callOSSetting(CCAppUtil.OsSettingType.OS_SETTING_APP_INFO,
                    CCApp.getInstance().getApplicationContext());
            }

            // A ticked box means "do not show again", so the stored display flag is its inverse.
            if(mCheckBox != null) {
                CCUserSetting.getInstance().setIsDispStoragePermissionDialogMessage(!mCheckBox.isChecked());
            }

            return false;
        }
    };


    /**
     * With enabledCheckFlag, the dialog is skipped once the user has opted out, and the opt-out
     * text is added for the checkbox. The explanation dialog is shown only when Android requests a
     * rationale and this id is not already registered.
     */
    public void showStoragePermissionDenied(Context context, Boolean enabledCheckFlag, Boolean forcibleDialogFlag)
    {
        String checkText = null;
        if(enabledCheckFlag) {
            if(!CCUserSetting.getInstance().isDispStoragePermissionDialogMessage()) {
                return;
            }
            checkText = CCApp.getInstance().getString(R.string.str_common_no_dialog_future);
        }

        // OSアラートダイアログを表示
        if (isShownPermissionOSAlert(context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, CCMessageManager.PERMISSIONS_REQUEST_STORAGE))
        {
            // 登録に成功した場合のみダイアログを表示
            if (CCMessageManager.getInstance().registerAgent(CCMessageId.MSG_ID_MESSAGE_STORAGE_CERTIFICATION,
                CCMessagePriority.PRIORITY_MID, this.mStoragePermissionRequestListener))
            {
                // ダイアログ表示
                CCMessageParameter dialogParam = new CCMessageParameter(CCMessageId.MSG_ID_MESSAGE_STORAGE_CERTIFICATION);
                dialogParam.addDialogString(checkText,
                    CCApp.getInstance().getString(R.string.str_common_permission_storage_android), "", "");
                dialogParam.addContext(context);
                // forcibleDialogFlag selects the pending path, which waits behind a shown item and
                // fails when the queue is empty.
                CCMessageManager.getInstance().requestShow(dialogParam, forcibleDialogFlag, false, false);
            }
        }

    }

    /**
     * Three outcomes: a permission explanation when Android asks for a rationale; nothing when
     * skipGpsSettingCheck is set or location services are on; otherwise a prompt to turn on
     * location services. The chosen string resource id is passed to the listener, which rebuilds
     * the message from it.
     */
    public void showRequestLocationPermissionDialog(Context context, Boolean isDispDialog, Boolean forcible, Boolean skipGpsSettingCheck, Boolean isSticker)
    {
        do
        {
            // OSアラートダイアログを表示
            if (isShownPermissionOSAlert(context,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    CCMessageManager.PERMISSIONS_REQUEST_LOCATION))
            {
                // 登録に成功した場合のみダイアログを表示
                int msgId = 0;
                if (isSticker)
                {
                    // The opt-out setting is consulted only when isDispDialog is true. Example:
                    // isSticker=true and isDispDialog=true after the box was ticked leaves without
                    // showing anything.
                    if (isDispDialog && !CCUserSetting.getInstance().isDispLocationPermissionDialogMessage())
                    {
                        // 「次回表示しない」が選択されている場合は表示しない。
                        break;
                    }
                    msgId = R.string.str_common_permission_location_ble_wifi_android;
                }
                else
                {
                    if (skipGpsSettingCheck)
                    {
                        msgId = R.string.str_common_permission_location_gps_android;
                    }
                    else
                    {
                        msgId = R.string.str_common_permission_location_ble_android;
                    }
                }

                // Both dialog kinds share one message id, so while one location dialog is
                // registered, a second request fails to register and is not shown.
                if (CCMessageManager.getInstance().registerAgent(CCMessageId.MSG_ID_MESSAGE_GPS_CERTIFICATION,
                    CCMessagePriority.PRIORITY_MID, this.mLocationPermissionRequestListener))
                {
                    // ダイアログ表示
                    CCMessageParameter dialogParam = new CCMessageParameter(CCMessageId.MSG_ID_MESSAGE_GPS_CERTIFICATION);
                    dialogParam.addContext(context);
                    dialogParam.add(CCMessageParameter.id.MESSAGE_PERMISSION_ALERT_ID, msgId);
                    CCMessageManager.getInstance().requestShow(dialogParam, forcible, false, false);
                }
            }
            // GPS設定が有効の場合は表示しない。
            else if (skipGpsSettingCheck || CCGpsLogManager.getInstance().isLocationServiceEnable())
            {
                break;
            }
            else
            {
                int msgId = 0;
                if (isSticker)
                {
                    // Each variant has its own opt-out flag; a user who opted out gets no service
                    // prompt at all.
                    if (!CCUserSetting.getInstance().isDispLocationServiceAtTopAppearDialogMessage() )
                    {
                        break;
                    }
                    msgId = R.string.str_common_enable_location_ble_wifi_android;
                }
                else
                {
                    if (!CCUserSetting.getInstance().isDispLocationServiceDialogMessage())
                    {
                        break;
                    }
                    msgId = R.string.str_common_enable_location_ble_android;
                }

                if (CCMessageManager.getInstance().registerAgent(CCMessageId.MSG_ID_MESSAGE_GPS_CERTIFICATION,
                    CCMessagePriority.PRIORITY_MID, this.mLocationPermissionRequestListener))
                {
                    // ダイアログ表示
                    CCMessageParameter dialogParam = new CCMessageParameter(CCMessageId.MSG_ID_MESSAGE_GPS_CERTIFICATION);
                    dialogParam.addContext(context);
                    dialogParam.add(CCMessageParameter.id.MESSAGE_PERMISSION_ALERT_ID, msgId);
                    CCMessageManager.getInstance().requestShow(dialogParam, forcible, false, false);
                }
            }
        }
        while (false);
    }

    /**
     * Builds the location dialogs. mJumpToGps picks the settings screen to open, and
     * mPermissionAlertId tells onDismiss which opt-out flag to write.
     */
    private CCAbstractListener mLocationPermissionRequestListener = new CCAbstractListener()
    {
        private CheckBox mCheckBox = null;

        private Boolean mJumpToGps = false;
        private int mPermissionAlertId = 0;

        // パーミッション確認を求めるダイアログを実例化する。
        @Override
        public Object getTargetInstance(CCMessageParameter dialogParam)
        {
            String messageText = null;
            String checkText = null;

            Context context = dialogParam.getContext();

            CCDialog dialog = new CCDialog(null);

            mCheckBox = null;
            // Every caller in this class adds MESSAGE_PERMISSION_ALERT_ID; a zero value leaves the
            // message text null and shows no checkbox.
            mPermissionAlertId = (int) dialogParam.get(CCMessageParameter.id.MESSAGE_PERMISSION_ALERT_ID);
            if (mPermissionAlertId != 0)
            {
                if (mPermissionAlertId == R.string.str_common_permission_location_ble_wifi_android)
                {
                    mJumpToGps = false;
                    messageText = CCApp.getInstance().getString(R.string.str_common_permission_location_ble_wifi_android);
                    checkText = CCApp.getInstance().getString(R.string.str_common_no_dialog_future);
                }
                else if (mPermissionAlertId == R.string.str_common_permission_location_gps_android)
                {
                    mJumpToGps = false;
                    messageText = CCApp.getInstance().getString(R.string.str_common_permission_location_gps_android);
                }
                else if (mPermissionAlertId == R.string.str_common_permission_location_ble_android)
                {
                    mJumpToGps = false;
                    messageText = CCApp.getInstance().getString(R.string.str_common_permission_location_ble_android);
                }
                else if (mPermissionAlertId == R.string.str_common_enable_location_ble_wifi_android)
                {
                    mJumpToGps = true;
                    messageText = CCApp.getInstance().getString(R.string.str_common_enable_location_ble_wifi_android);
                    checkText = CCApp.getInstance().getString(R.string.str_common_no_dialog_future);
                }
                else    // それ以外は位置情報サービス有効化(BLE)のメッセージ
                {
                    mJumpToGps = true;
                    messageText = CCApp.getInstance().getString(R.string.str_common_enable_location_ble_android);
                    checkText = CCApp.getInstance().getString(R.string.str_common_no_dialog_future);
                }
            }

            // Only the two BLE/Wi-Fi ids and the BLE service prompt get the opt-out checkbox.
            if (checkText != null)
            {
                LayoutInflater inflater = LayoutInflater.from(context);
                View layout = inflater.inflate(R.layout.message_common, null);
                layout.findViewById(R.id.message_title).setVisibility(View.GONE);
                layout.findViewById(R.id.message_text).setVisibility(View.GONE);
                TextView text = (TextView) layout.findViewById(R.id.message_check);
                text.setText(checkText);
                mCheckBox = (CheckBox) layout.findViewById(R.id.message_check);
                dialog.create(context, layout, null, messageText, R.string.str_common_setting, R.string.str_common_close, true, true);
            }
            else
            {
                dialog.create(context, null, null, messageText, R.string.str_common_setting, R.string.str_common_close, true, true);
            }

            return dialog;
        }

        // ダイアログの結果を確認します。
        @Override
        public boolean onDismiss(CCMessageParameter dialogParam)
        {
            // OK opens the location settings screen for the service prompts and the app info
            // screen for the permission prompts.
            if( dialogParam.getResult() == CCDialog.DialogResult.OK) {
                if (mJumpToGps)
                {
                    // GPS設定画面起動のためOSへのコマンド実行を行う。
                    CCAppUtil.getInstance().callOSSetting(CCAppUtil.OsSettingType.OS_SETTING_GPS,
                        CCApp.getInstance().getApplicationContext());
                }
                else
                {
                    // 設定画面起動のためOSへのコマンド実行を行う。
                    CCAppUtil.getInstance().callOSSetting(CCAppUtil.OsSettingType.OS_SETTING_APP_INFO,
                        CCApp.getInstance().getApplicationContext());
                }
            }

            // The stored flag is the inverse of the checkbox for the matching variant. The plain
            // GPS and BLE permission texts have no checkbox, so nothing is written for them.
            if(mCheckBox != null && mPermissionAlertId != 0) {
                if(mPermissionAlertId == R.string.str_common_permission_location_ble_wifi_android)
                {
                    CCUserSetting.getInstance().setIsDispLocationPermissionDialogMessage(!mCheckBox.isChecked());
                }
                else if(mPermissionAlertId == R.string.str_common_enable_location_ble_wifi_android)
                {
                    CCUserSetting.getInstance().setIsDispLocationAtTopAppearDialogMessage(!mCheckBox.isChecked());
                }
                else if(mPermissionAlertId == R.string.str_common_enable_location_ble_android)
                {
                    CCUserSetting.getInstance().setIsDispLocationServiceDialogMessage(!mCheckBox.isChecked());
                }
            }

            return false;
        }
    };

    /**
     * Dismisses the location dialog with a CANCEL result, but only when it is the message
     * currently shown.
     */
    public void dismissLocationPermissionDialog()
    {
        // 位置情報のダイアログを閉じる。
        CCMessageParameter dialogParam = new CCMessageParameter(CCMessageId.MSG_ID_MESSAGE_GPS_CERTIFICATION);
        dialogParam.addResult(CCDialog.DialogResult.CANCEL);
        CCMessageManager.getInstance().requestDismiss(dialogParam);
    }

    /**
     * Loads the stored records as a list. An empty list is returned when nothing is stored or the
     * list key is missing.
     */
    public ArrayList<CCMessageItem> loadMessageItemList()
    {
        ArrayList<CCMessageItem> messageItems = new ArrayList<CCMessageItem>();

        JSONObject json = this.getJsonObjectFromPreference();
        if (json == null)
        {
            return messageItems;
        }

        JSONArray ja = null;
        try
        {
            ja = json.getJSONArray(MESSAGE_ITEM_LIST);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        if (ja == null)
        {
            return messageItems;
        }

        // オブジェクト生成 メッセージ数
        for (int i = ja.length() - 1; 0 <= i; i--)
        {
            CCMessageItem messageItem = null;
            try
            {
                // An element that is not a JSON object is skipped; the other records still load.
                messageItem = this.createMessageItem(ja.getJSONObject(i));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            if (messageItem != null)
            {
                messageItems.add(messageItem);
            }
        }

        return messageItems;
    }

    /**
     * Fallbacks are a null date when the value is missing or not in the Date.toString form,
     * type 1, and id -1.
     */
    public CCMessageItem createMessageItem(JSONObject jsonObject)
    {
        Date date = null;
        try
        {
            // 日付
            date = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(jsonObject.getString(MESSAGE_ITEM_DATE));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        int type = 1;
        try
        {
            // 種別
            type = Integer.valueOf(jsonObject.getString(MESSAGE_ITEM_TYPE)).intValue();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        int id = -1;
        try
        {
            // ID
            id = Integer.valueOf(jsonObject.getString(MESSAGE_ITEM_ID)).intValue();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        CCMessageItem messageItem;
        messageItem = new CCMessageItem(date, type, id);

        return messageItem;
    }


    /**
     * Rebuilds the list without any record whose type and id match. The date does not take part in
     * the match.
     */
    public void deleteMessage(CCMessageItem messageItem)
    {
        JSONObject item = this.createMessageJsonData(messageItem);

        JSONObject json = deleteMessage(this.getJsonObjectFromPreference(), item);

        // メッセージの削除と共有設定の保存
        CCUserSetting.getInstance().setMessageItems(json.toString());
    }


    /**
     * Convenience overload that wraps the values in a CCMessageItem before appending.
     */
    public void saveMessageItemList(Date date, CCMessageItem.MessageType type, int id)
    {
        CCMessageItem messageItem = new CCMessageItem(date, type, id);
        this.saveMessageItemList(messageItem);
    }


    /**
     * Appends the record to the stored list and saves the whole list again. Existing records are
     * not checked for duplicates here.
     */
    public void saveMessageItemList(CCMessageItem messageItem)
    {
        JSONObject item = this.createMessageJsonData(messageItem);

        // 既存のJsonObject取得
        JSONObject json = this.addMessageItem(this.getJsonObjectFromPreference(), item);

        // メッセージの追加と共有設定の保存
        CCUserSetting.getInstance().setMessageItems(json.toString());
    }

    /**
     * Zero when nothing is stored or the list key is absent.
     */
    public int getMessageCount()
    {
        return getMessageCount(this.getJsonObjectFromPreference());
    }

    private JSONObject createMessageJsonData(CCMessageItem messageItem)
    {

        // Each value is written as a string. The match loops still compare them with getInt,
        // because org.json converts numeric strings. Example: a stored type of "3" reads back as
        // 3.
        JSONObject messageData = new JSONObject();

        try
        {
            // 設定値
            messageData.put(MESSAGE_ITEM_DATE, messageItem.getDate().toString());
            messageData.put(MESSAGE_ITEM_TYPE, String.valueOf(messageItem.getType().getInt()));
            messageData.put(MESSAGE_ITEM_ID, String.valueOf(messageItem.getId()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return messageData;
    }

    private int getMessageCount(JSONObject json)
    {
        if (json == null)
        {
            return 0;
        }
        JSONArray ja = null;
        try
        {
            ja = json.getJSONArray(MESSAGE_ITEM_LIST);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        if (ja == null)
        {
            return 0;
        }

        return ja.length();
    }


    // データ追加 取得したJSONObject配列に指定したジェイソンオブジェクトを格納する。
    private JSONObject addMessageItem(JSONObject json, JSONObject item)
    {
        // With no stored object, a new array is started for the first record.
        JSONArray ja = null;

        if (json != null)
        {
            try
            {
                ja = json.getJSONArray(MESSAGE_ITEM_LIST);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            ja = new JSONArray();
        }

        // 配列にjsonObjectを格納
        ja.put(item);

        // 格納した配列を共有設定に格納するオブジェクト
        json = new JSONObject();
        try
        {
            json.put(MESSAGE_ITEM_LIST, ja);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return json;

    }

    /**
     * Reports whether a record with the same type and id is stored; the date is ignored. A null
     * element ends the search with false.
     */
    private boolean isExistMessage(JSONObject json, JSONObject item)
    {

        if (json == null)
        {
            return false;
        }

        JSONArray ja = null;
        try
        {
            ja = json.getJSONArray(MESSAGE_ITEM_LIST);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        if (ja == null)
        {
            return false;
        }

        // 種別とIDが一致するメッセージを探す
        for (int i = 0; i < ja.length(); i++)
        {
            try
            {
                JSONObject jo = ja.getJSONObject(i);

                if (jo == null)
                {
                    return false;
                }

                if (jo.getInt(MESSAGE_ITEM_TYPE) == item.getInt(MESSAGE_ITEM_TYPE)
                    && jo.getInt(MESSAGE_ITEM_ID) == item.getInt(MESSAGE_ITEM_ID))
                {
                    return true;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return false;
    }


    /**
     * Returns null when nothing is stored or the list key is missing. Otherwise it returns a new
     * wrapper holding the filtered list.
     */
    private JSONObject deleteMessage(JSONObject json, JSONObject item)
    {

        if (json == null)
        {
            return null;
        }

        JSONArray ja = null;
        try
        {
            ja = json.getJSONArray(MESSAGE_ITEM_LIST);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        if (ja == null)
        {
            return null;
        }

        // 種別とIDが一致するメッセージを削除する
        for (int i = 0; i < ja.length(); i++)
        {
            try
            {
                JSONObject jo = ja.getJSONObject(i);

                if (jo == null)
                {
                    return null;
                }

                if (jo.getInt(MESSAGE_ITEM_TYPE) == item.getInt(MESSAGE_ITEM_TYPE)
                    && jo.getInt(MESSAGE_ITEM_ID) == item.getInt(MESSAGE_ITEM_ID))
                {
                    ja = removeMessage(ja, i);
                    // Stepping i back rechecks the element that moved into this index. Example:
                    // matches at indexes 1 and 2; after index 1 is removed, the old index 2 is now
                    // 1, and i-- followed by i++ visits 1 again.
                    i--;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // 格納した配列を共有設定に格納するオブジェクト
        json = new JSONObject();
        try
        {
            json.put(MESSAGE_ITEM_LIST, ja);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return json;

    }

    /**
     * Copies every element except messageNo into a new array; the input array is left unchanged.
     */
    private JSONArray removeMessage(JSONArray inputArray, int messageNo)
    {
        JSONArray resultArray = new JSONArray();

        int num = inputArray.length();
        for (int i = 0; i < num; i++)
        {
            if (i != messageNo)
            {
                try
                {
                    resultArray.put(inputArray.get(i));
                }
                catch (JSONException e)
                {
                    throw new RuntimeException(e);
                }
            }
        }

        return resultArray;
    }


    /**
     * Parses the stored message text. It returns null when no text is stored or when parsing
     * fails, and the callers treat null as an empty list.
     */
    private JSONObject getJsonObjectFromPreference()
    {
        String messageItems = CCUserSetting.getInstance().getMessageItems();
        if (messageItems.equals("")) return null;

        JSONObject jsonObject = null;

        try
        {
            jsonObject = new JSONObject(messageItems);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return jsonObject;
    }


}
