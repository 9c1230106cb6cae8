/*
 * Supplies the dialog and the result handling for two unrelated screens, chosen once by which
 * constructor is used. Given a date-setting view, it builds a single-choice list of area labels.
 * Given the top activity, it shows a text dialog picked by the message id and, after OK, opens
 * system settings. createDialog runs before handle for a message, and the selectedIndex it sets
 * there is read afterwards by handle and by ChoiceListener. The area list and ChoiceListener must
 * walk areaLabelToCode the same way so that list positions line up.
 */
package app.callback;

import android.content.Context;

import app.core.message.AbstractMessageHandler;
import app.core.message.Message2;
import app.libversion.MultiHelper;


import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.camset.CCCameraDateSettingView;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;

import app.util.EventCodeMapper;
import androidx.appcompat.app.AlertDialog;

public final class AreaPickerTask extends AbstractMessageHandler{
    /**
     * Fixed per constructor: 0 for the area picker and 1 for the top-activity dialogs; handle and
     * createDialog branch on it.
     */
    public final int kind;
    /**
     * Either a CCCameraDateSettingView (kind 0) or a CCTopActivity (kind 1); each branch casts it
     * to the matching type.
     */
    public final Object view;
    /**
     * Shared across calls. For kind 0 it is the list position pre-checked when the dialog was
     * built. For kind 1 it picks the button set and gates opening settings; it starts at 1 and,
     * once set to 4, stays 4 for later messages.
     */
    public int selectedIndex;

    /**
     * Area-picker form; selectedIndex stays -1 until createDialog computes a real position.
     */
    public AreaPickerTask(CCCameraDateSettingView view) {
        super();
        this.kind = 0;
        this.view = view;
        this.selectedIndex = -1;
    }

    @Override
    public boolean handle(Message2 message) {
        switch(this.kind) {
            case 1: {
                if (message.getResult() == DialogResult.OK && this.selectedIndex == 4) {    // "Open settings" screen check
                    // Settings type 5 for message ordinal 129, and 1 for any other id that reaches
                    // here.
                    int settingsType = (message.getId().ordinal() != 129 ? 1 : 5);
                    MultiHelper multiHelper = MultiHelper.getInstance();
                    Context applicationContext = CCApp.getInstance().getApplicationContext();
                    MultiHelper.openSettings(applicationContext, settingsType);
                }
                return true;
            }
            default:{
                // Kind 0 keeps the base class handling; the area choice itself is applied by
                // ChoiceListener.
                return super.handle(message);
            }
        }
    }

    @Override
    public final Object createDialog(Message2 message) {
        switch(this.kind) {
            case 0: {
                CCCameraDateSettingView cCCameraDateSettingView = (CCCameraDateSettingView) this.view;
                LinkedHashMap linkedHashMap = cCCameraDateSettingView.areaLabelToCode;
                int size = linkedHashMap.size();
                CommonDialog commonDialog = null;

                // With no areas, nothing is built and null is returned.
                if (size > 0) {
                    ArrayList arrayList = new ArrayList();
                    // LinkedHashMap iterates in insertion order, so labels appear in the order the
                    // areas were added and match the indexes ChoiceListener rebuilds.
                    for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet()) {
                        arrayList.add((String) entry.getKey());
                    }

                    CharSequence[] sequenceArray = (CharSequence[]) arrayList.toArray(new CharSequence[arrayList.size()]);
                    // Clamps the current area's position into [0, size-1]. An areaName not in the
                    // list gives indexOf -1 and so pre-checks the first entry. Example: with 3
                    // labels and areaName missing, max(0, min(2, -1)) = 0.
                    this.selectedIndex = Math.max(0, Math.min(linkedHashMap.size() - 1, arrayList.indexOf(cCCameraDateSettingView.areaName)));
                    AlertDialog.Builder builder = new AlertDialog.Builder(cCCameraDateSettingView.viewContext, R.style.CCPickerDialogStyle);
                    String string = cCCameraDateSettingView.getResources().getString(R.string.str_camset_datetime_area);
                    builder.setTitle(string);
                    int checkedIndex = this.selectedIndex;
                    // A tap goes to ChoiceListener kind 0, which reads view and selectedIndex back
                    // from this task.
                    ChoiceListener listener = new ChoiceListener(0, this);
                    builder.setSingleChoiceItems(sequenceArray, checkedIndex, listener);
                    // Cancel has no listener and only closes the dialog.
                    builder.setNegativeButton(R.string.str_common_cancel, null);

                    AlertDialog alertDialog = builder.create();
                    // The AlertDialog is wrapped in a CommonDialog. Touching outside is allowed
                    // while cancelable is false, and setDialogListeners is called after both flags
                    // are set.
                    commonDialog = new CommonDialog(null);
                    commonDialog.dialog = alertDialog;
                    commonDialog.cancelOnTouchOutside = true;
                    commonDialog.cancelable = false;
                    commonDialog.setDialogListeners();
                }
                return commonDialog;
            }
            default: {
                String string;
                CommonDialog commonDialog = new CommonDialog(null);
                // Kind 1 path: the view field is the top activity, used as the Context for strings
                // and for the dialog.
                Context context = (CCTopActivity) this.view;

                // Each of ordinals 129 to 133 picks a message string and sets selectedIndex to 4.
                // Any other id shows an empty string and leaves selectedIndex as it was.
                switch (message.getId().ordinal()) {
                    case 129: {
                        string = context.getString(R.string.str_common_permission_location_service);
                        this.selectedIndex = 4;
                        break;
                    }
                    case 130: {
                        string = context.getString(R.string.str_common_permission_location_permission);
                        this.selectedIndex = 4;
                        break;
                    }
                    case 131: {
                        string = context.getString(R.string.str_common_permission_location_accuracy_android);
                        this.selectedIndex = 4;
                        break;
                    }
                    case 132: {
                        string = context.getString(R.string.str_common_permission_storage_android);
                        this.selectedIndex = 4;
                        break;
                    }
                    case 133: {
                        string = context.getString(R.string.str_external_imagecanon_link_permission_disable);
                        this.selectedIndex = 4;
                        break;
                    }
                    default: {
                        string = "";
                        break;
                    }
                }

                int positiveTextId = 0;
                int negativeTextId = 0;

                // The result of EventCodeMapper.ordinal picks the buttons: 0 gives OK only, 1
                // OK/Cancel, 2 Yes/No, 3 Settings/Close. Any other result leaves both ids at 0.
                switch (EventCodeMapper.ordinal(this.selectedIndex)) {
                    case 0: {
                        positiveTextId = R.string.str_common_ok;
                        break;
                    }
                    case 1: {
                        positiveTextId = R.string.str_common_ok;
                        negativeTextId = R.string.str_common_cancel;
                        break;
                    }
                    case 2: {
                        positiveTextId = R.string.str_common_yes;
                        negativeTextId = R.string.str_common_no;
                        break;
                    }
                    case 3: {
                        positiveTextId = R.string.str_common_setting;
                        negativeTextId = R.string.str_common_close;
                        break;
                    }
                    default: {
                        // no buttons
                        break;
                    }
                }
                // Shows the text dialog at once with the chosen string and button ids, then
                // returns the wrapper.
                commonDialog.showTextDialog(context, string, false, positiveTextId, negativeTextId, false, true);
                return commonDialog;
            }
        }
    }


    /**
     * Top-activity form; selectedIndex starts at 1, which is the value a first call with an id
     * outside 129 to 133 uses.
     */
    public AreaPickerTask(CCTopActivity CCTopActivity) {
        super();
        this.kind = 1;
        this.view = CCTopActivity;
        this.selectedIndex = 1;
    }
}
