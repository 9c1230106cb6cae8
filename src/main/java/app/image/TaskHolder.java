/*
 * Bundles several unrelated helpers in one class, where the kind chosen at construction fixes what
 * primary and secondary hold and so which methods apply. As the kind 11 singleton it keeps a
 * HashMap registry from MessageId to MessageController and drives the shared MessageQueue.
 * addEntry registers a message, enqueueMessage queues or shows it, showMessage builds the dialog
 * for the queue head, and onMessageResult with processNext retire the head and show the next
 * pending request. Other kinds hold a locked file channel, a cached installation JSON file, an int
 * index array with full-span items, a layout bounds test, a ViewHolder record map, or the targets
 * of several callbacks. The instance methods cast primary and secondary without checking kind, so
 * calling one on a holder of another role can throw ClassCastException.
 */
package app.image;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsController;

import androidx.cardview.widget.CardView;
import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;
import androidx.recyclerview.widget.RecyclerView;
import app.util.EventCodeMapper;
import tasks.TaskCompletionSource;
import java.util.function.Supplier;
import eventstore.EventStore;
import eventstore.EventStoreConfig;
import storage.EventDatabase;
import android.os.RemoteException;

import app.record.TagNetworkRecord;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.CameraState2;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.SettingValueSyncer;
import com.google.android.gms.internal.measurement.b4_2;
import com.google.android.gms.location.LocationRequest;

import h2.MessageQueue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import jp.co.fenrovex.ic.cameraconnect.capture.CaptureEventHandler;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.gpslog2.AppCallbackHub;
import app.fcm.InAppNoticeManager;
import app.fcm.ResultCallback;
import app.fcm.StringCallback;
import app.core.message.DialogMessageIds;
import app.core.message.Message2;
import app.core.message.MessageController;
import app.core.message.MessageHandler;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.core.message.PermissionAlertHandler;

/**
 * Each interface method casts primary and secondary to the types its role stores. One holder can
 * therefore only serve the callbacks whose role it was built for.
 */
public class TaskHolder implements CameraState2, StringCallback, ResultCallback, Supplier, i4.m_2 {

    /**
     * Created lazily by getInstance and then reused, so every caller of the message methods shares
     * one registry.
     */
    public static TaskHolder instance;
    // Selects which role this holder plays; primary and secondary are interpreted accordingly.
    public final int kind;
    /**
     * Meaning depends on kind, for example the registry HashMap (11), the FileChannel (8), the
     * cached installation File, the int index array, or the layout manager (15).
     */
    public Object primary;
    /**
     * Meaning depends on kind, for example the PermissionAlertHandler (11), the FileLock (8), the
     * e7.g_2 config, the full-span item list, the ConditionMask (15) or the LongSparseArray (16).
     */
    public Object secondary;

    public TaskHolder(int kind) {
        this.kind = kind;
    }

    /**
     * The boolean is ignored. lockFile uses this form to store the channel in primary and the lock
     * in secondary.
     */
    public TaskHolder(int kind, Object first, Object second, boolean unused) {
        this.kind = kind;
        primary = first;
        secondary = second;
    }

    /**
     * Only secondary is set here. primary stays null until a role method fills it, as
     * getInstallationFile does lazily.
     */
    public TaskHolder(int kind, Object value) {
        this.kind = kind;
        secondary = value;
    }

    /**
     * The argument order is crossed: the first object goes to secondary and the last to primary.
     */
    public TaskHolder(Object other, int kind, Object value) {
        this.kind = kind;
        secondary = other;
        primary = value;
    }

    /**
     * Kind 16 pairs a map from ViewHolder to z1.h1_2 records with a LongSparseArray whose values
     * are ViewHolders, both used by the callback methods below.
     */
    public TaskHolder() {
        this(16);
        primary = new SimpleArrayMap(0);
        secondary = new LongSparseArray();
    }

    /**
     * Kind 15 keeps a reusable ConditionMask. isFullyVisible and findMatchingView overwrite all
     * its fields before each test.
     */
    public TaskHolder(z1.g1_2 layoutManager) {
        this(15);
        primary = layoutManager;
        ConditionMask conditionMask = new ConditionMask();
        conditionMask.flags = 0;
        secondary = conditionMask;
    }

    /**
     * secondary is set before the null check, so a null source still throws before primary is
     * assigned.
     */
    public TaskHolder(w6.b_2 source) {
        this(7);
        secondary = new HashSet<>();
        Objects.requireNonNull(source);
        primary = source;
    }

    /**
     * Kind 6 keeps only the controller. The second argument is not stored.
     */
    public TaskHolder(WindowInsetsController controller, r9.b_2 ignored) {
        this(6);
        primary = controller;
    }

    /**
     * Builds the kind 11 holder with an empty registry and a PermissionAlertHandler whose
     * permissionAlertId starts at 0.
     */
    public static TaskHolder getInstance() {
        if (instance == null) {
            TaskHolder inst = new TaskHolder(11);
            inst.primary = new HashMap<>();
            PermissionAlertHandler permissionAlertHandler = new PermissionAlertHandler();
            permissionAlertHandler.permissionAlertId = 0;
            inst.secondary = permissionAlertHandler;
            instance = inst;
        }
        return instance;
    }

    /**
     * Reports the id of the queue head, which is the message currently owning the screen, or
     * MSG_ID_INVALID_VALUE when the queue is empty. The toString call does not affect the result.
     */
    public static MessageId currentMessageId() {
        if (!hasQueuedMessages()) {
            MessageId invalid = MessageId.MSG_ID_INVALID_VALUE;
            invalid.toString();
            return invalid;
        } else {
            MessageQueue queue = MessageQueue.getInstance();
            ArrayList<MessageController> list = queue.entries;
            if (list.size() > 0) {
                return list.get(0).messageId;
            } else {
                return MessageId.MSG_ID_INVALID_VALUE;
            }
        }
    }

    public static Boolean hasQueuedMessages() {
        return MessageQueue.getInstance().entries.size() > 0;
    }

    /**
     * True when the queue's anchorIndex is 0 or more. The message methods treat -1 as no anchor.
     */
    public static Boolean hasAnchor() {
        return MessageQueue.getInstance().anchorIndex() > -1;
    }

    /**
     * The controller argument only decides which path runs, through its id. The dialog is always
     * built for and attached to the current queue head, fetched as active. It returns false when
     * the queue is empty, when a dialog message has no context, when no dialog is built, or when
     * showing it fails.
     */
    public static boolean showMessage(MessageController controller, Message2 msg) {
        MessageController active = MessageQueue.getInstance().current();
        boolean shown = false;
        if (active != null) {
            MessageId id = controller.messageId;
            ArrayList dialogIds = DialogMessageIds.messageIds;
            boolean isDialogMessage = dialogIds.contains(id);
            CCMessageParameter.id closeOptionKey = CCMessageParameter.id.MESSAGE_DIALOG_CLOSE_OPTION;
            if (isDialogMessage) {
                // With no context, showRequest is left as it was and the call returns false.
                Context context = (Context) msg.get(CCMessageParameter.id.MESSAGE_CONTEXT);
                if (context != null) {
                    active = MessageQueue.getInstance().current();
                    if (dialogIds.contains(active.messageId)) {
                        CommonDialog dialog = null;
                        // A message with a custom view gets no dialog on this path, but its close
                        // option below is still recorded.
                        if (!msg.hasCustomView()) {
                            MessageId messageId = (MessageId) msg.get(CCMessageParameter.id.MESSAGE_ID);
                            // The invalid id is treated like a missing id, so no dialog is built
                            // for it.
                            if (messageId == null || messageId == MessageId.MSG_ID_INVALID_VALUE) {
                                messageId = null;
                            }
                            if (messageId != null) {
                                // Only these ordinals build a dialog, and both case groups run the
                                // same code. Any other id leaves dialog null, so shown stays
                                // false.
                                switch (messageId.ordinal()) {
                                    case 17:
                                    case 24:
                                    case 68:
                                    case 73:
                                    case 76:
                                    case 125: {
                                        Integer positiveId = msg.getPositiveButtonId();
                                        Integer negativeId = msg.getNegativeButtonId();
                                        // Both button ids are required. If either is missing, no
                                        // dialog is created and nothing is shown.
                                        if (positiveId != null && negativeId != null) {
                                            String title = msg.getTitle();
                                            String message = msg.getMessage();
                                            Boolean bool = msg.getShowPositive();
                                            // A missing show flag counts as false, and so does the
                                            // negative flag below.
                                            boolean flag = bool != null && bool;
                                            Boolean bool2 = msg.getShowNegative();
                                            boolean flag2 = bool2 != null && bool2;
                                            dialog = new CommonDialog(null);
                                            dialog.showViewDialog(context, null, title, message, positiveId, negativeId, flag, flag2);
                                        }
                                        break;
                                    }
                                    case 59:
                                    case 60: {
                                        Integer positiveId = msg.getPositiveButtonId();
                                        Integer negativeId = msg.getNegativeButtonId();
                                        if (positiveId != null && negativeId != null) {
                                            String title = msg.getTitle();
                                            String message = msg.getMessage();
                                            Boolean bool = msg.getShowPositive();
                                            boolean flag = bool != null && bool;
                                            Boolean bool2 = msg.getShowNegative();
                                            boolean flag2 = bool2 != null && bool2;
                                            dialog = new CommonDialog(null);
                                            dialog.showViewDialog(context, null, title, message, positiveId, negativeId, flag, flag2);
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        }

                        if (dialog != null) {
                            // The dialog and message are attached before show. If show returns
                            // false they are cleared again, so a failed show leaves no dialog on
                            // the head.
                            active.dialog = dialog;
                            active.currentMessage = msg;
                            if (dialog.show(active.handler)) {
                                shown = true;
                            } else {
                                active.dialog = null;
                                active.currentMessage = null;
                            }
                        }

                        // The MESSAGE_DIALOG_CLOSE_OPTION sub-message becomes lastRequest even
                        // when no dialog was shown. A missing entry keeps the previous
                        // lastRequest.
                        Message2 lastMessage = null;
                        HashMap subMessages = msg.attributes;
                        if (subMessages != null) {
                            lastMessage = (Message2) subMessages.get(closeOptionKey);
                        }
                        if (lastMessage != null) {
                            active.lastRequest = lastMessage;
                        }
                    }
                    // Once a context was present, the pending request is consumed whether or not
                    // anything appeared.
                    active.showRequest = null;
                }
            } else {
                active = MessageQueue.getInstance().current();
                // Non-dialog messages let the head's handler build the view. A null result means
                // nothing is shown, and showRequest is still cleared below.
                Object returned = active.callback.createDialog(msg);
                active.dialog = returned;

                if (returned != null) {
                    // A CommonDialog that fails to show clears the message and request and returns
                    // false at once, so onShown is not called.
                    if (returned instanceof CommonDialog) {
                        active.currentMessage = msg;
                        if (!((CommonDialog) returned).show(active.handler)) {
                            active.currentMessage = null;
                            active.showRequest = null;
                            return false;
                        }
                    } else if (returned instanceof Dialog) {
                        ((Dialog) returned).show();
                        active.busy = true;
                    } else {
                        active.busy = true;
                    }

                    Message2 lastMessage = null;
                    HashMap subMessages = msg.attributes;
                    if (subMessages != null) {
                        lastMessage = (Message2) subMessages.get(closeOptionKey);
                    }
                    if (lastMessage != null) {
                        active.lastRequest = lastMessage;
                    }

                    // The handler receives a copy, so changes it makes do not reach msg.
                    Message2 copy = new Message2();
                    copy.copyFrom(msg);
                    active.callback.onShown(copy);

                    shown = true;
                }

                active.showRequest = null;
            }
        }
        return shown;
    }

    /**
     * Opens generatefid.lock in the app files directory and takes an exclusive lock on the whole
     * file, waiting until it is free. On success it returns a kind 8 holder for unlockFile. On any
     * failure it releases whatever was acquired and returns null.
     */
    public static TaskHolder lockFile(Context context) {
        FileChannel channel = null;
        FileLock lock = null;
        try {
            File lockFile = new File(context.getFilesDir(), "generatefid.lock");
            channel = new RandomAccessFile(lockFile, "rw").getChannel();
            lock = channel.lock();
            return new TaskHolder(8, channel, lock, false);
        } catch (IOException | Error | OverlappingFileLockException e) {
            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException e2) {
                }
            }
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException e2) {
                }
            }
            return null;
        }
    }

    /**
     * Valid only on a holder from lockFile. The lock is released before the channel closes. If
     * release throws, close is skipped and the exception is swallowed.
     */
    public void unlockFile() {
        try {
            ((FileLock) secondary).release();
            ((FileChannel) primary).close();
        } catch (IOException e) {
        }
    }

    /**
     * Results for any message other than the queue head are ignored. A non-null result is stored
     * on the head before processNext retires it.
     */
    public void onMessageResult(Message2 msg) {
        MessageId id = msg.getMessageId();
        if (id != null && id == currentMessageId()) {
            DialogResult result = msg.getResult();
            if (result != null) {
                MessageQueue global = MessageQueue.getInstance();
                MessageController active = global.current();
                active.resultType = result;
            }

            processNext(id);
        }
    }

    /**
     * Acts only when id matches the head; an empty queue compares against MSG_ID_INVALID_VALUE. It
     * removes the head, finishes it if still showing, drops its registration, then tries to show
     * the new head's pending request.
     */
    public void processNext(MessageId id) {
        Objects.toString(id);
        MessageQueue global = MessageQueue.getInstance();

        ArrayList<MessageController> queue = global.entries;
        boolean matches = (queue.size() > 0 ? queue.get(0).messageId : MessageId.MSG_ID_INVALID_VALUE) == id;

        if (matches) {
            MessageController finished = global.remove(0);
            if (finished != null) {
                MessageId messageId = finished.messageId;
                if (finished.isShowing()) {
                    // The finishing message carries only the id, with no result set. cancelAll and
                    // dismissBelowPriority set CANCEL instead.
                    Message2 dummy = new Message2(messageId);
                    finished.finish(dummy);
                }
                removeMessage(messageId);
            }

            if (global.entries.size() > 0 && global.current() != null) {
                MessageController active = global.current();
                Message2 pending = active.showRequest;
                CCMessagePriority priority = active.messageDialog;
                if (pending != null) {
                    HashMap attrs = pending.attributes;
                    // With no attributes the priority is PRIORITY_UNKNOWN, which cancels the whole
                    // queue below. With attributes but no MESSAGE_PRIORITY entry, the head's
                    // registered priority is used.
                    CCMessagePriority msgPriority = attrs != null
                            ? (CCMessagePriority) attrs.get(CCMessageParameter.id.MESSAGE_PRIORITY)
                            : CCMessagePriority.PRIORITY_UNKNOWN;
                    if (msgPriority == null) {
                        msgPriority = priority;
                    }

                    if (msgPriority != CCMessagePriority.PRIORITY_UNKNOWN) {
                        boolean shown = showMessage(active, pending);
                        // If the pending request cannot be shown, that head is also removed and
                        // unregistered. The next entry is not tried in this call.
                        if (!shown) {
                            MessageController first = global.remove(0);
                            if (first != null) {
                                removeMessage(first.messageId);
                            }
                            if (finished != null) {
                                if (first != null) {
                                    MessageId removedId = first.messageId;
                                    MessageId activeId = active.messageId;
                                }
                                removeMessage(finished.messageId);
                                return;
                            }
                        }
                    } else {
                        cancelAll();
                    }
                }
            }
        }
    }

    /**
     * True when the message is registered with a known priority and either the queue is empty or
     * its level is strictly above the head's level. Example: level 40 against a head at 30 gives
     * true, and 30 against 30 gives false. An unregistered message gives false.
     */
    public Boolean hasHigherPriority(Message2 msg) {
        Boolean result = Boolean.FALSE;
        MessageController entry = findEntry(msg);
        if (entry != null && entry.messageDialog != null && entry.messageDialog != CCMessagePriority.PRIORITY_UNKNOWN) {
            MessageQueue global = MessageQueue.getInstance();
            if (global.entries.size() <= 0) {
                result = Boolean.TRUE;
            } else {
                global = MessageQueue.getInstance();
                MessageController active = global.current();
                CCMessagePriority priority = active.messageDialog;
                if (entry.messageDialog.level > priority.level) {
                    result = Boolean.TRUE;
                }
            }
        }
        return result;
    }

    /**
     * Looks up the registration added by addEntry. A null or invalid id returns null without
     * touching the map.
     */
    public MessageController findEntry(Message2 msg) {
        MessageId id = msg.getMessageId();
        if (id != null && id != MessageId.MSG_ID_INVALID_VALUE) {
            HashMap map = (HashMap) this.primary;
            return (MessageController) map.get(id);
        } else {
            return null;
        }
    }

    /**
     * Registers a message once. A second call for the same id returns false and keeps the existing
     * controller, priority and handler. The new controller starts with result UNKNOWN.
     */
    public boolean addEntry(MessageId id, CCMessagePriority priority, MessageHandler handler) {
        boolean added = false;
        HashMap map = (HashMap) this.primary;
        if (!map.containsKey(id)) {
            MessageController controller = new MessageController();
            DialogResult result = DialogResult.UNKNOWN;
            controller.resultType = result;
            controller.messageId = id;
            controller.messageDialog = priority;
            controller.callback = handler;
            controller.handler = new AppCallbackHub(18, controller);
            added = true;
            map.put(id, controller);
        }
        return added;
    }

    /**
     * Drops only the registration, leaving the queue untouched. The enqueue paths call this, so a
     * message must be registered again with addEntry before it can be enqueued again.
     */
    public void removeMessage(MessageId id) {
        ((HashMap) primary).remove(id);
    }

    /**
     * Three modes. With queue, the message is stored as a pending showRequest and shown later by
     * processNext. Without queue or allowDuplicates, a higher priority or forceShow cancels
     * everything and shows it alone. Without queue but with allowDuplicates, it goes to the front
     * and shows when the anchor allows. Any path that does not start the message drops its
     * registration.
     */
    public Boolean enqueueMessage(Message2 msg, boolean queue, boolean allowDuplicates, boolean forceShow) {
        Boolean started = Boolean.FALSE;
        MessageController controller;
        CCMessagePriority msgPriority;
        if (queue) {
            controller = findEntry(msg);
            if (controller != null) {
                msgPriority = controller.messageDialog;
                if (msgPriority != CCMessagePriority.PRIORITY_UNKNOWN) {
                    MessageQueue global = MessageQueue.getInstance();
                    int anchor = global.anchorIndex();
                    if (allowDuplicates) {
                        // Queued insertion needs at least two entries and an anchor above 0, and
                        // it never applies to PRIORITY_VIEW. Example: three entries with anchor 2
                        // insert the controller at index 2.
                        boolean hasVisible = MessageQueue.getInstance().entries.size() > 1;
                        if (hasVisible && anchor > 0 && msgPriority != CCMessagePriority.PRIORITY_VIEW) {
                            controller.showRequest = msg;
                            ArrayList<MessageController> q = MessageQueue.getInstance().entries;
                            if (q.size() >= anchor && anchor >= 0) {
                                q.add(anchor, controller);
                            }
                            started = Boolean.TRUE;
                        }
                    } else if (MessageQueue.getInstance().entries.size() > 0) {
                        controller.showRequest = msg;
                        MessageQueue.getInstance().entries.add(controller);
                        started = Boolean.TRUE;
                    }
                }
            }
        } else if (!allowDuplicates) {
            if (hasHigherPriority(msg) || forceShow) {
                boolean hasActive = MessageQueue.getInstance().entries.size() > 0;
                if (hasActive) {
                    // cancelAll unregisters everything queued. If this message's own controller
                    // was already queued, findEntry then returns null and nothing is shown.
                    cancelAll();
                }
                controller = findEntry(msg);
                if (controller != null) {
                    MessageQueue.getInstance().entries.add(controller);
                    if (showMessage(controller, msg)) {
                        started = Boolean.TRUE;
                    } else {
                        // A failed show empties the queue again, including the controller just
                        // appended.
                        cancelAll();
                    }
                }
            }
        } else {
            controller = findEntry(msg);
            if (controller != null) {
                msgPriority = controller.messageDialog;
                if (msgPriority != null && msgPriority != CCMessagePriority.PRIORITY_UNKNOWN && msgPriority != CCMessagePriority.PRIORITY_VIEW) {
                    MessageQueue global = MessageQueue.getInstance();
                    int anchor = global.anchorIndex();
                    // anchor 0 shows at once, and an anchor above 0 needs a strictly higher
                    // priority. An anchor of -1 shows only with forceShow.
                    boolean shouldShow = anchor == 0;
                    boolean preempt = anchor > 0 && hasHigherPriority(msg);
                    if (shouldShow || preempt || forceShow) {
                        if (anchor > 0) {
                            // Entries ahead of the anchor are cancelled first, so the new message
                            // takes the front.
                            dismissBelowPriority();
                        }

                        ArrayList<MessageController> q = MessageQueue.getInstance().entries;
                        int index = 0;
                        // index is 0, so the check always passes and the controller always goes to
                        // the front.
                        if (q.size() >= index) {
                            q.add(index, controller);
                        }

                        if (showMessage(controller, msg)) {
                            started = Boolean.TRUE;
                        } else {
                            dismissBelowPriority();
                        }
                    }
                }
            }
        }

        // A message that was not started is unregistered here, whichever branch declined it.
        if (!started) {
            MessageId id = msg.getMessageId();
            removeMessage(id);
        }

        return started;
    }

    /**
     * Removes head entries while anchorIndex stays above 0. A head whose priority level is 40
     * stops the loop and stays. Showing entries are finished with CANCEL, pending ones get
     * onCancel, and entries with neither are removed silently. Each removed entry is unregistered.
     */
    public void dismissBelowPriority() {
        MessageQueue global = MessageQueue.getInstance();

        while (global.anchorIndex() > 0) {
            CCMessagePriority priority = global.current().messageDialog;

            if (priority != null && priority.level == 40) {
                return;
            }

            MessageController toRemove = global.remove(0);
            if (toRemove != null) {
                MessageId messageId = toRemove.messageId;
                if (toRemove.isShowing()) {
                    Message2 dummy = new Message2(messageId);
                    dummy.setResult(DialogResult.CANCEL);
                    toRemove.finish(dummy);
                } else {
                    Message2 pending = toRemove.showRequest;
                    if (pending != null) {
                        MessageHandler callback = toRemove.callback;
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                }

                removeMessage(messageId);
            }
        }
    }

    /**
     * Walks from the back so that removing index i does not shift the entries still to be visited.
     * Only entries that are not showing but still hold a pending request are cancelled and
     * removed. Entries that are showing, or have no request, stay queued.
     */
    public void pruneOrphans() {
        MessageQueue global = MessageQueue.getInstance();
        for (int i = global.entries.size() - 1; i >= 0; --i) {
            MessageController active = null;
            ArrayList<MessageController> q = global.entries;
            if (q.size() > i) {
                active = q.get(i);
            }
            if (active != null && !active.isShowing()) {
                Message2 pending = active.showRequest;
                if (pending != null) {
                    MessageHandler handler = active.callback;
                    if (handler != null) {
                        handler.onCancel();
                    }

                    global.remove(i);
                    removeMessage(active.messageId);
                }
            }
        }
    }

    /**
     * Drains the whole queue from the head. Showing entries are finished with CANCEL and every
     * removed entry is unregistered. Pending entries get no onCancel here, unlike in
     * dismissBelowPriority.
     */
    public void cancelAll() {
        MessageQueue global = MessageQueue.getInstance();
        while (global.entries.size() > 0) {
            MessageController active = global.remove(0);
            if (active != null) {
                MessageId messageId = active.messageId;
                if (active.isShowing()) {
                    Message2 dummy = new Message2(messageId);
                    dummy.setResult(DialogResult.CANCEL);
                    active.finish(dummy);
                }

                removeMessage(messageId);
            }
        }
    }

    /**
     * The burst group state (GalleryManager.groupState): replaces secondary with the items of the
     * group groupId, then sets primary to the item whose handle equals objectId. objectId is matched
     * against handles, not list positions. With no match primary keeps its old value, and with no
     * camera nothing changes.
     */
    public void enterBurstGroup(int objectId, int groupId) {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null) {
            secondary = camera.getItemDatabase().itemsOfType(groupId);

            int i = 0;
            while (i < ((LinkedList) secondary).size()) {
                CameraItem item = (CameraItem) ((LinkedList) secondary).get(i);
                // The first match wins, so a later item with the same objectId is ignored.
                if (item.objectId == objectId) {
                    primary = item;
                    break;
                }
                ++i;
            }
        }
    }

    /**
     * Used when secondary holds the CCImageActivity and primary the CameraItem. Touch is unblocked
     * before the result is checked. Error code 0 previews the movie; any other code ends the
     * operation.
     */
    @Override
    public void onComplete(CameraErrorCode error) {
        CCImageActivity activity = (CCImageActivity) secondary;
        activity.touchBlocked = false;
        boolean success = error.code == 0;
        if (success) {
            CCImageActivity.previewMovie((CCImageActivity) secondary, (CameraItem) primary, true);
        } else {
            ((CCImageActivity) secondary).finishOperation();
        }
    }

    /**
     * Used when primary holds the TagNetworkRecord and secondary the InAppNoticeManager. The
     * received token is passed on for topic registration, with an AppCallbackHub of kind 12
     * wrapping this holder as the reply target.
     */
    @Override
    public void onValue(String token) {
        InAppNoticeManager manager = (InAppNoticeManager) secondary;
        TagNetworkRecord record = (TagNetworkRecord) primary;
        AppCallbackHub hub = new AppCallbackHub(12, this);
        manager.registerTopics(record, token, hub);
    }

    /**
     * A missing, unreadable or non-JSON file is read as an empty object, so every field takes its
     * default and status is 0. A status outside the array from EventCodeMapper.values(5) throws
     * ArrayIndexOutOfBoundsException, and a zero entry throws NullPointerException.
     */
    public x7.a_2 readInstallation() {
        JSONObject json;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The file is read in 16384-byte chunks until read returns -1, so files of any size are
        // collected whole before parsing.
        byte[] buffer = new byte[16384];
        try (FileInputStream fis = new FileInputStream(getInstallationFile())) {
            while (true) {
                int read = fis.read(buffer, 0, 16384);
                if (read < 0) {
                    break;
                }
                baos.write(buffer, 0, read);
            }

            json = new JSONObject(baos.toString());
        } catch (IOException | JSONException e) {
            json = new JSONObject();
        }

        // Absent string fields read as null and absent numbers as 0.
        String fid = json.optString("Fid", null);
        int status = json.optInt("Status", 0);
        String authToken = json.optString("AuthToken", null);
        String refreshToken = json.optString("RefreshToken", null);
        long tokenCreationEpoch = json.optLong("TokenCreationEpochInSecs", 0L);
        long expiresIn = json.optLong("ExpiresInSecs", 0L);
        String fisError = json.optString("FisError", null);
        // The stored Status is an index into EventCodeMapper.values(5), the inverse of the
        // EventCodeMapper.ordinal call in saveInstallation.
        int registrationStatus = EventCodeMapper.values(5)[status];
        if (registrationStatus == 0) {
            throw new NullPointerException("Null registrationStatus");
        }
        String missing;
        if (registrationStatus == 0) {
            missing = " registrationStatus";
        } else {
            missing = "";
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(missing));
        }
        // expiresIn is passed before tokenCreationEpoch. saveInstallation writes field e as
        // ExpiresInSecs and field f as TokenCreationEpochInSecs.
        return new x7.a_2(fid, registrationStatus, authToken, refreshToken, expiresIn, tokenCreationEpoch, fisError);
    }

    /**
     * The JSON goes to a temporary file in the same files directory, which is then renamed onto
     * the installation file, so the target changes only after a complete write. Every
     * JSONException and IOException, including a failed rename, is swallowed, and the caller gets
     * no signal.
     */
    public void saveInstallation(x7.a_2 installationResponse) {
        try {
            JSONObject json = new JSONObject();
            json.put("Fid", installationResponse.a);
            // The status is saved as its ordinal so that readInstallation can index
            // EventCodeMapper.values(5) with it.
            json.put("Status", EventCodeMapper.ordinal(installationResponse.b));
            json.put("AuthToken", installationResponse.c);
            json.put("RefreshToken", installationResponse.d);
            json.put("TokenCreationEpochInSecs", installationResponse.f);
            json.put("ExpiresInSecs", installationResponse.e);
            json.put("FisError", installationResponse.g);
            e7.g_2 config = (e7.g_2) secondary;
            config.a();
            File tmpFile = File.createTempFile("PersistedInstallation", "tmp", config.a.getFilesDir());
            try (FileOutputStream fos = new FileOutputStream(tmpFile)) {
                fos.write(json.toString().getBytes("UTF-8"));
            } catch (IOException e) {
                // A failed write deletes the temp file and rethrows into the outer catch, so
                // rename is skipped.
                tmpFile.delete();
                throw e;
            }
            if (!tmpFile.renameTo(getInstallationFile())) {
                throw new IOException("unable to rename the tmpfile to PersistedInstallation");
            }
        } catch (JSONException | IOException e) {
        }
    }

    /**
     * Builds PersistedInstallation.<c()>.json in the config's files directory the first time it is
     * called and caches it in primary. The lock plus a second null check stops two first callers
     * from each building their own File. Later changes to c() do not affect the cached name.
     */
    public File getInstallationFile() {
        File file = (File) primary;
        if (file == null) {
            synchronized (this) {
                file = (File) primary;
                if (file == null) {
                    e7.g_2 config = (e7.g_2) secondary;
                    config.a();

                    File filesDir = config.a.getFilesDir();
                    e7.g_2 config2 = (e7.g_2) secondary;
                    String c = config2.c();
                    String fileName = "PersistedInstallation." + c + ".json";

                    file = new File(filesDir, fileName);
                    primary = file;
                }
            }
        }
        return file;
    }

    /**
     * Used with primary holding the b4_2 listener holder and secondary the LocationRequest. The
     * listener key is registered under the client's A map, and the call is sent in one of two
     * forms depending on whether the client lists the location_updates_with_callback feature with
     * d() of at least 1.
     */
    @Override
    public void accept(Object client, Object other) throws RemoteException {
        TaskCompletionSource completionSource = (TaskCompletionSource) other;
        y4.h locationClient = (y4.h) client;
        b4_2 listenerHolder = (b4_2) this.primary;
        LocationRequest request = (LocationRequest) this.secondary;
        androidx.emoji2.text.e_2 holderState = listenerHolder.h();
        i4.j_2 listenerKey = (i4.j_2) holderState.c;
        // A null listener key throws here, before the map or the service is touched.
        Objects.requireNonNull(listenerKey);
        g4.d_2[] features = locationClient.e();
        boolean supportsCallback = false;
        if (features != null) {
            g4.d_2 feature = null;
            // The scan stops at the first entry named location_updates_with_callback. No entry, or
            // d() below 1, selects the older form.
            for (int i = 0; i < features.length; i++) {
                if ("location_updates_with_callback".equals(features[i].p)) {
                    feature = features[i];
                    break;
                }
            }

            if (feature != null && feature.d() >= 1L) {
                supportsCallback = true;
            }
        }

        // The map lookup, reuse or insertion, and the send all run under one lock on A, so two
        // registrations for the same key do not interleave.
        synchronized (locationClient.A) {
            y4.g_2 existing = (y4.g_2) locationClient.A.get(listenerKey);
            y4.g_2 transport;
            // Without the callback feature, an existing transport is reused and only its state is
            // swapped. With the feature, a new transport replaces it in the map and the old one is
            // sent as existing in the registration.
            if (existing != null && !supportsCallback) {
                b4_2 existingHolder = existing.m;
                synchronized (existingHolder) {
                    androidx.emoji2.text.e_2 currentState = (androidx.emoji2.text.e_2) existingHolder.r;
                    // The old state's b and c are cleared before it is replaced, so it no longer
                    // holds references.
                    if (currentState != holderState) {
                        currentState.b = null;
                        currentState.c = null;
                        existingHolder.r = holderState;
                    }
                    transport = existing;
                    // existing is cleared after reuse. Only the callback branch reads it, and that
                    // branch never follows reuse.
                    existing = null;
                }
            } else {
                transport = new y4.g_2(listenerHolder);
                locationClient.A.put(listenerKey, transport);
            }

            if (supportsCallback) {
                com.google.android.gms.internal.auth.a_2 service = (y4.w_2) locationClient.s();
                int hash = System.identityHashCode(listenerKey.a);
                // The token joins the key's b with the identity hash of its a, for example
                // "track@12345", so equal b values on different objects still differ.
                String token = listenerKey.b + "@" + hash;
                y4.j_2 registration = new y4.j_2(2, existing, transport, null, token);
                y4.d_2 statusCallback = new y4.d_2(null, completionSource);
                Parcel parcel = service.O();
                y4.b_2.b(parcel, registration);
                y4.b_2.b(parcel, request);
                parcel.writeStrongBinder(statusCallback);
                service.Q(parcel, 88);
            } else {
                com.google.android.gms.internal.auth.a_2 service = (y4.w_2) locationClient.s();
                // The older form wraps the request with Long.MAX_VALUE and reports the outcome
                // through resultCallback to completionSource.
                y4.k requestWrapper = new y4.k(request, null, false, false, false, false, Long.MAX_VALUE);
                y4.c_2 resultCallback = new y4.c_2(completionSource, transport);
                int hash = System.identityHashCode(listenerKey.a);
                String token = listenerKey.b + "@" + hash;
                y4.l update = new y4.l(1, requestWrapper, null, transport, null, resultCallback, token);
                Parcel parcel = service.O();
                y4.b_2.b(parcel, update);
                service.Q(parcel, 59);
            }
        }
    }

    /**
     * Shifts entries from index onward right by count, fills the gap with -1, and moves full-span
     * items at or after index by count. Example: length 11, insertGap(1, 2) moves slots 1..8 to
     * 3..10, sets slots 1 and 2 to -1, and turns an item p of 4 into 6. The last count slots fall
     * off the end. An index at or past the length does nothing.
     */
    public void insertGap(int index, int count) {
        int[] data = (int[]) primary;
        if (data != null) {
            if (index < data.length) {
                int end = index + count;
                ensureCapacity(end);
                int[] resized = (int[]) primary;
                // The copy length is measured against the possibly grown array, so the shifted run
                // always ends at the last slot.
                System.arraycopy(resized, index, resized, end, resized.length - index - count);
                Arrays.fill((int[]) primary, index, end, -1);
                List fullSpanItems = (ArrayList) secondary;
                if (fullSpanItems != null) {
                    for (int i = fullSpanItems.size() - 1; i >= 0; i--) {
                        z1.e1 item = (z1.e1) ((ArrayList) secondary).get(i);
                        int gapPosition = item.p;
                        if (gapPosition >= index) {
                            item.p = gapPosition + count;
                        }
                    }
                }
            }
        }
    }

    /**
     * A null array becomes max(requiredSize, 10) + 1 slots of -1; for example 3 gives 11. An
     * existing array doubles until its length exceeds requiredSize; for example 11 with 30 grows
     * to 22 and then 44. An array already longer than requiredSize is left alone.
     */
    public void ensureCapacity(int requiredSize) {
        int[] data = (int[]) primary;
        if (data == null) {
            int newSize = Math.max(requiredSize, 10) + 1;
            int[] created = new int[newSize];
            primary = created;
            Arrays.fill(created, -1);
        } else {
            if (requiredSize >= data.length) {
                int newSize;
                for (newSize = data.length; newSize <= requiredSize; newSize *= 2) {
                }

                int[] newArray = new int[newSize];
                System.arraycopy(data, 0, newArray, 0, data.length);
                primary = newArray;
                // Only the newly added slots are marked unused.
                Arrays.fill(newArray, data.length, newArray.length, -1);
            }
        }
    }

    /**
     * Removes count slots at index by moving later slots left and filling the freed tail with -1.
     * Full-span items inside the removed range are dropped, and later ones move down. Example:
     * length 11, removeGap(2, 3) moves slots 5..10 to 2..7, sets 8..10 to -1, removes an item at p
     * 3 and moves one at p 6 to 3.
     */
    public void removeGap(int index, int count) {
        int[] data = (int[]) primary;
        if (data != null) {
            if (index < data.length) {
                int end = index + count;
                ensureCapacity(end);
                int[] resized = (int[]) primary;
                System.arraycopy(resized, end, resized, index, resized.length - index - count);
                int[] primaryArray = (int[]) primary;
                Arrays.fill(primaryArray, primaryArray.length - count, primaryArray.length, -1);
                List fullSpanItems = (ArrayList) secondary;
                if (fullSpanItems != null) {
                    for (int i = fullSpanItems.size() - 1; i >= 0; i--) {
                        z1.e1 item = (z1.e1) ((ArrayList) secondary).get(i);
                        int gapPosition = item.p;
                        if (gapPosition >= index) {
                            if (gapPosition < end) {
                                ((ArrayList) secondary).remove(i);
                            } else {
                                item.p = gapPosition - count;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the layout manager's current index and max scroll as the parent bounds. 24579 is
     * 0x6003: group 0 of 3 passes when the child start is greater than or equal to the parent
     * start, and group 12 of 6 passes when the child end is equal to or less than the parent end,
     * so the child must lie fully inside.
     */
    public boolean isFullyVisible(View relativeView) {
        ConditionMask mask = (ConditionMask) secondary;
        z1.g1_2 layoutManager = (z1.g1_2) primary;
        int parentStart = layoutManager.getCurrentIndex();
        int parentEnd = layoutManager.getMaxScroll();
        int viewStart = layoutManager.getDecoratedStart(relativeView);
        int viewEnd = layoutManager.getDecoratedEnd(relativeView);
        mask.parentStart = parentStart;
        mask.parentEnd = parentEnd;
        mask.childStart = viewStart;
        mask.childEnd = viewEnd;
        mask.flags = 24579;
        return mask.matches();
    }

    /**
     * Walks child positions from start toward end, excluding end, in either direction. It returns
     * the first child that meets boundFlags. Otherwise it returns the last child that met
     * snapSelector, or null. Example: start 0, end 3 checks 0, 1 and 2. A value of 0 for either
     * flag set skips that test, and equal start and end return null.
     */
    public View findMatchingView(int start, int end, int boundFlags, int snapSelector) {
        ConditionMask mask = (ConditionMask) secondary;
        z1.g1_2 layoutManager = (z1.g1_2) primary;
        int parentStart = layoutManager.getCurrentIndex();
        int parentEnd = layoutManager.getMaxScroll();
        int direction = end > start ? 1 : -1;
        View snappedView = null;
        for (int i = start; i != end; i += direction) {
            View candidate = layoutManager.getChildViewAt(i);
            int viewStart = layoutManager.getDecoratedStart(candidate);
            int viewEnd = layoutManager.getDecoratedEnd(candidate);
            mask.parentStart = parentStart;
            mask.parentEnd = parentEnd;
            mask.childStart = viewStart;
            mask.childEnd = viewEnd;
            if (boundFlags != 0) {
                mask.flags = boundFlags;
                if (mask.matches()) {
                    return candidate;
                }
            }
            if (snapSelector != 0) {
                mask.flags = snapSelector;
                if (mask.matches()) {
                    snappedView = candidate;
                }
            }
        }
        return snappedView;
    }

    /**
     * Keeps the array's length but marks every slot unused, and drops the whole full-span list.
     */
    public void resetIndexes() {
        int[] data = (int[]) primary;
        if (data != null) {
            Arrays.fill(data, -1);
        }
        secondary = null;
    }

    /**
     * Clears bit 1 only. The record stays in the map even if its flags become 0.
     */
    public void clearPreFlag(RecyclerView.ViewHolder viewHolder) {
        SimpleArrayMap map = (SimpleArrayMap) primary;
        z1.h1_2 holder = (z1.h1_2) map.get(viewHolder);
        if (holder != null) {
            holder.a &= ~1;
        }
    }

    /**
     * Creates a pooled record on first use, stores the callback in c and sets flag 8. A second
     * call replaces the earlier c.
     */
    public void addCallback(RecyclerView.ViewHolder viewHolder, SettingValueSyncer callback) {
        SimpleArrayMap map = (SimpleArrayMap) primary;
        z1.h1_2 holder = (z1.h1_2) map.get(viewHolder);
        if (holder == null) {
            holder = z1.h1_2.a();
            map.put(viewHolder, holder);
        }

        holder.c = callback;
        holder.a |= 8;
    }

    /**
     * Type 4 takes b and type 8 takes c, each clearing its bit. Any other type that shares a bit
     * with the flags throws. When neither 4 nor 8 remains, the record is removed, reset and
     * returned to the pool. Example: flags 12 with type 4 gives flags 8, returns b and keeps the
     * record. A later type 8 then returns c and recycles it.
     */
    public SettingValueSyncer takeCallback(RecyclerView.ViewHolder viewHolder, int type) {
        SettingValueSyncer callback = null;
        SimpleArrayMap map = (SimpleArrayMap) primary;
        int idx = map.indexOfKey(viewHolder);
        if (idx >= 0) {
            z1.h1_2 holder = (z1.h1_2) map.valueAt(idx);
            if (holder != null) {
                int flags = holder.a;
                if ((flags & type) != 0) {
                    flags &= ~type;
                    holder.a = flags;
                    if (type == 4) {
                        callback = holder.b;
                    } else {
                        if (type != 8) {
                            throw new IllegalArgumentException("Must provide flag PRE or POST");
                        }
                        callback = holder.c;
                    }

                    if ((flags & 12) == 0) {
                        map.removeAt(idx);
                        holder.a = 0;
                        holder.b = null;
                        holder.c = null;
                        z1.h1_2.d.release(holder);
                    }
                }
            }
        }
        return callback;
    }

    /**
     * Scans from the end and removes only the first matching slot it finds. The map entry is then
     * removed and its holder reset and pooled.
     */
    public void removeCallback(RecyclerView.ViewHolder viewHolder) {
        LongSparseArray sparseSet = (LongSparseArray) secondary;
        int removedAt = sparseSet.size() - 1;

        while (removedAt >= 0) {
            // ViewHolders are compared by identity, not equals.
            if (viewHolder != sparseSet.valueAt(removedAt)) {
                --removedAt;
                continue;
            }
            sparseSet.removeAt(removedAt);
            break;
        }
        // The map entry is removed even when the ViewHolder was not found in the sparse array.
        SimpleArrayMap map = (SimpleArrayMap) primary;
        z1.h1_2 holder = (z1.h1_2) map.remove(viewHolder);
        if (holder != null) {
            holder.a = 0;
            holder.b = null;
            holder.c = null;
            z1.h1_2.d.release(holder);
        }
    }

    /**
     * Builds a new EventStore on each call. The supplier in primary is called each time for the
     * database, while the supplier in secondary is passed on without being called.
     */
    @Override
    public Object get() {
        r8.a_2 local = new r8.a_2(12);
        r9.b_2 lock = new r9.b_2();
        Object preferences = ((Supplier) primary).get();
        Supplier request = (Supplier) secondary;
        return new EventStore(local, lock, EventStoreConfig.DEFAULT, (EventDatabase) preferences, request);
    }

    /**
     * Used when primary holds the CallbackRelay, which receives the result unchanged.
     */
    @Override
    public void onResult(AccountCheckResult accountCheckResult) {
        ((CallbackRelay) primary).onResult(accountCheckResult);
    }

    /**
     * Only kind 13 has its own text: nine entries of the variable's w array in brackets, then the
     * variable itself. A null primary prints no entries. Other kinds use Object's default.
     */
    @Override
    public String toString() {
        switch (kind) {
            case 13: {
                z.f_2 variable = (z.f_2) this.primary;
                String text = "[ ";
                if (variable != null) {
                    for (int i = 0; i < 9; i++) {
                        text = EventCodeMapper.builderOf(text).append(((z.f_2) this.primary).w[i]).append(" ").toString();
                    }
                }
                return EventCodeMapper.concat(text, "] ").append((z.f_2) this.primary).toString();
            }
            default:
                return super.toString();
        }
    }

    /**
     * The card keeps the values as its content padding and pads itself by them plus its shadow.
     */
    public void removeGapOrView(int left, int top, int right, int bottom) {
        // secondary must hold the CardView. The four values replace its content padding in that
        // order.
        CardView cardView = (CardView) secondary;
        cardView.setContentPadding(left, top, right, bottom);
    }

    /**
     * The bounds test of kind 15: how a child's start and end lie against the parent's. flags
     * holds one 3-bit group per comparison (child start vs parent start, child start vs parent
     * end, child end vs parent start, child end vs parent end, at shifts 0, 4, 8 and 12), each
     * group naming the outcomes that pass: 1 greater, 2 equal, 4 less. A group of 0 is not tested.
     */
    public static final class ConditionMask {
        /**
         * Four 3-bit groups at shifts 0, 4, 8 and 12. Bits outside them are never read.
         */
        public int flags;
        public int parentStart;
        public int parentEnd;
        public int childStart;
        public int childEnd;

        /**
         * Returns the bit for one outcome. Example: compare(3, 5) is 4 (less), compare(5, 5) is 2
         * and compare(7, 5) is 1.
         */
        private static int compare(int x, int y) {
            if (x > y) {
                return 1;
            }
            return x == y ? 2 : 4;
        }

        /**
         * Each group that is set must contain the outcome bit of its comparison. Example: flags
         * 0x6003 with child 10..90 inside parent 0..100 gives compare(10, 0) = 1, which is in 3,
         * and compare(90, 100) = 4, which shifted to 0x4000 is in 0x6000, so it matches. With
         * flags 0, everything matches.
         */
        public boolean matches() {
            if ((flags & 0x7) != 0 && (flags & compare(childStart, parentStart)) == 0) {
                return false;
            }
            // The outcome is shifted 4 places to line it up with the second group. The later tests
            // shift 8 and 12.
            if ((flags & 0x70) != 0 && (flags & (compare(childStart, parentEnd) << 4)) == 0) {
                return false;
            }
            if ((flags & 0x700) != 0 && (flags & (compare(childEnd, parentStart) << 8)) == 0) {
                return false;
            }
            return (flags & 0x7000) == 0 || (flags & (compare(childEnd, parentEnd) << 12)) != 0;
        }
    }
}
