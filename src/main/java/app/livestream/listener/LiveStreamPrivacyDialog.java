/*
 * Builds and answers the two selection dialogs of the stream settings screen, with dialogId 0
 * choosing the privacy dialog and any other value the kids-content dialog. createDialog fills a
 * list of ItemState rows from enum values, plus the account's pages for service code 3, keeps the
 * ActionSelectView in selectionDialog and shows it in a CommonDialog. handle later reads the
 * picked row from that same view when the result is OK, writes it into the activity and a settings
 * label, then clears selectionDialog. createDialog must therefore run before handle on the same
 * instance.
 */
package app.livestream.listener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import app.core.message.AbstractMessageHandler;
import app.core.message.Message2;
import video.upload.model.KidsContentType;
import video.upload.model.PrivacyLevel;
import video.upload.model.PrivacyStatus;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.ActionSelectView;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.common.ItemState;
import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;
import facebook.FacebookLoginHolder;
import app.util.EventCodeMapper;

public final class LiveStreamPrivacyDialog extends AbstractMessageHandler {

    /**
     * Shared by the two methods: set by createDialog, read and then set back to null by handle.
     */
    public ActionSelectView selectionDialog;

    public final int dialogId;
    public final CCLiveStreamActivity activity;

    public LiveStreamPrivacyDialog(CCLiveStreamActivity activity, int dialogId) {

        this.dialogId = dialogId;
        this.activity =activity;
       selectionDialog =null;
    }

    @Override
    public final boolean handle(Message2 message) {
        String pageName;
        Map settings;
        switch (this.dialogId) {

            default:


                    // The picked value is cast to KidsContentType and its label looked up in
                    // kidsContentsLabels, then shown on linkLabel rather than guideLabel, which
                    // the privacy branch uses.
                    if (message.getResult().equals(DialogResult.OK)) {
                        Object value = this.selectionDialog.getSelectItem().value;
                        CCLiveStreamActivity activity = this.activity;

                        activity.youtubeKidsContents = (KidsContentType) value;

                        StreamSettingsView settingsView =
                                activity.settingsView;


                        String result =
                                (
                                        activity.

                                                getResources()).

                                        getString((

                                                ((Integer) CCLiveStreamActivity.kidsContentsLabels.
                                                        get(activity.youtubeKidsContents)).
                                                        intValue()));

                        settingsView.linkLabel.setText(result);


                    }

                    selectionDialog = null;
                    return true;


            case 0:
                if (message.getResult().equals(DialogResult.OK)) {
                    ItemState itemState =
                            this.selectionDialog.getSelectItem();


                    CCLiveStreamActivity activity =
                            this.activity;

                    // Code 2 stores a PrivacyStatus, code 3 stores either a PrivacyLevel or a page
                    // map, and any other code returns without a change.
                    int serviceId = EventCodeMapper.mapServiceId(activity.selectedService);

                    if (serviceId != 2) {
                        if (serviceId != 3) {
                            selectionDialog = null;
                            return true;
                        }


                        Object object = itemState.value;

                        // The selection is either a privacy level or one of the account's pages
                        if (object instanceof PrivacyLevel) {

                            // Picking a privacy level clears settingsMap, so here a level and a
                            // page are not both kept as chosen; createDialog relies on this to
                            // mark a privacy row only while settingsMap is null.
                            activity.facebookPrivacyStatus = (PrivacyLevel) object;

                            StreamSettingsView settingsView =
                                    activity.settingsView;

                            String result =
                                    (
                                            activity.

                                                    getResources()).

                                            getString((

                                                    ((Integer) CCLiveStreamActivity.facebookPrivacyLabels.
                                                            get(activity.facebookPrivacyStatus)).
                                                            intValue()));

                            settingsView.guideLabel.setText(result);


                            activity.settingsMap =null;
                            selectionDialog = null;
                            return true;
                        }


                        // Any value that is not a PrivacyLevel is taken to be a page map, stored
                        // whole in settingsMap, and its name entry shown; facebookPrivacyStatus
                        // keeps its earlier value.
                        activity.settingsMap = (Map) itemState.value;
                        StreamSettingsView settingsView = activity.settingsView;

                        settings = activity.settingsMap;
                        pageName = (String) settings.get("name");

                        settingsView.guideLabel.setText(pageName);
                    } else {

                        // The PrivacyStatus label comes from youtubePrivacyLabels and replaces the
                        // guideLabel text.
                        activity.youtubePrivacyStatus = (PrivacyStatus) itemState.value;
                        StreamSettingsView settingsView = activity.settingsView;

                        String result =
                                (
                                        activity.

                                                getResources()).

                                        getString((

                                                ((Integer) CCLiveStreamActivity.youtubePrivacyLabels.
                                                        get(activity.youtubePrivacyStatus)).
                                                        intValue()));

                        settingsView.guideLabel.setText(result);
                    }
                }

                selectionDialog = null;
                return true;
        }
    }

    @Override
    public final Object createDialog(Message2 message) {
        String pageName;
        CCLiveStreamActivity activity;
        ArrayList kidsItems;
        ActionSelectView selectView;
        KidsContentType kidsType;
        CommonDialog dialog;
        switch (this.dialogId) {
            case 0:

                ArrayList items = new ArrayList();

                activity = this.activity;

                int serviceId = EventCodeMapper.mapServiceId(activity.selectedService);


                if (serviceId != 2) {
                    if (serviceId != 3) {
                        return null;
                    }

                    // Every PrivacyLevel is listed in enum order; a level shows as selected only
                    // while no page is chosen and it equals facebookPrivacyStatus, and rows whose
                    // label is null are left out.
                    for (PrivacyLevel privacyLevel : Arrays.asList(PrivacyLevel.values())) {

                        String label = (
                                activity.

                                        getResources()).

                                getString(
                                        ((Integer) CCLiveStreamActivity.facebookPrivacyLabels.
                                                get(privacyLevel)).
                                                intValue());
                        boolean isSelected = activity.settingsMap == null && privacyLevel == activity.facebookPrivacyStatus;
                        if (label != null) {
                            items.add(new ItemState(label, isSelected, privacyLevel));
                        }
                    }


                    // The page rows follow the privacy rows; a page is listed only when its map
                    // has a name.
                    ArrayList userAccountList = FacebookLoginHolder.INSTANCE.pages;

                    // Pages of the account are offered after the privacy levels
                    if (userAccountList.size() > 0) {

                        Iterator accountIter = userAccountList.iterator();
                        while (accountIter.hasNext()) {
                            Map page = (Map) accountIter.next();
                            pageName = (String) page.get("name");


                            Map settingsMap = activity.settingsMap;
                            // A page is marked when its id equals the stored page's id: with
                            // settingsMap holding id 42 and pages with ids 7 and 42, only the
                            // second page row is selected and no privacy row is.
                            boolean isSelected = settingsMap != null && ((String) settingsMap.get("id")).equals(
                                    page.get("id"));
                            if (pageName != null) {
                                items.add(new ItemState(pageName, isSelected, page));
                            }
                        }

                    }

                } else {

                    // Code 2 lists every PrivacyStatus in enum order and marks the one equal to
                    // youtubePrivacyStatus.
                    for (PrivacyStatus privacyStatus : Arrays.asList(PrivacyStatus.values())) {

                        String label = (
                                activity.

                                        getResources()).

                                getString(
                                        ((Integer) CCLiveStreamActivity.youtubePrivacyLabels.
                                                get(privacyStatus)).
                                                intValue());
                        if (label != null) {
                            items.add(new ItemState(label, (privacyStatus == activity.youtubePrivacyStatus), privacyStatus));
                        }

                    }


                }


                ActionSelectView selectView1 =
                        new ActionSelectView(activity, items, null);
                // The view is stored before the dialog is shown so handle can read the choice back
                // from it.
                this.selectionDialog = selectView1;

                CommonDialog commonDialog = new CommonDialog(null);
                // Shows the list under the privacy-type title with the common OK label.
                commonDialog.showViewDialog(activity, selectView1, (
                                activity.

                                        getResources()).

                                getString(
                                        R.string.str_livestream_privacy_type_title), null,
                        R.string.str_common_ok, 0, true, false);
                return commonDialog;


            default:


                // Every KidsContentType is listed and the one equal to youtubeKidsContents is
                // marked; this dialog does not depend on the service code.
                KidsContentType[] arrayOfKidsContentType =
                        KidsContentType.values();

                kidsItems = new ArrayList();
                activity =
                        this.activity;

                int length = arrayOfKidsContentType.length;

                for (int i = 0; i < length; i++) {
                    kidsType = arrayOfKidsContentType[i];

                    String label = (
                            activity.

                                    getResources()).

                            getString(

                                    ((Integer) CCLiveStreamActivity.kidsContentsLabels.
                                            get(kidsType)).intValue());
                    if (label != null) {
                       kidsItems.add(new ItemState(label, (kidsType == activity.youtubeKidsContents), kidsType));
                    }

                }

               selectView = new ActionSelectView(activity,kidsItems, null);
                selectionDialog =   selectView;

                dialog = new CommonDialog(null);
                dialog.showViewDialog(activity, selectView, (
                                activity.

                                        getResources()).

                                getString(
                                        R.string.str_livestream_kids_contents_youtube_title), null,
                        R.string.str_common_ok, 0, true, false);


                return dialog;
        }
    }
}
