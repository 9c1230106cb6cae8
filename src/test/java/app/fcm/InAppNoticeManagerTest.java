package app.fcm;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.image.CallbackRelay;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

/**
 * The notices kept on the phone: a notice opened from its push before it was fetched is read once
 * it arrives, newest first, and a notice that the server sends again keeps its read state.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppNoticeManagerTest {

    private static JSONObject serverAnswer(String... ids) throws JSONException {
        JSONArray messages = new JSONArray();
        for (String id : ids) {
            messages.put(new JSONObject().put("id", id).put("title", "Notice " + id));
        }
        return new JSONObject().put("messages", messages);
    }

    private static List<String> listed(InAppNoticeManager manager) {
        ArrayList<String> shown = new ArrayList<>();
        for (Object item : manager.notices) {
            InAppNotice notice = (InAppNotice) item;
            shown.add(notice.messageId + (notice.opened ? " read" : " new"));
        }
        return shown;
    }

    @Test
    public void aNoticeOpenedFromItsPushIsReadOnceItArrivesAndStaysRead() throws Exception {
        InAppNoticeManager manager = InAppNoticeManager.instance;

        // The push of notice n2 is opened before the notices were fetched.
        new FcmTopicTask(manager, "n2", 2).run();
        new CallbackRelay(manager).onResult(AccountCheckResult.SUCCESS, serverAnswer("n1", "n2"), null);
        assertEquals(Arrays.asList("n2 read", "n1 new"), listed(manager));

        new CallbackRelay(manager).onResult(AccountCheckResult.SUCCESS, serverAnswer("n1", "n2"), null);
        assertEquals(Arrays.asList("n2 read", "n1 new"), listed(manager));
    }
}
