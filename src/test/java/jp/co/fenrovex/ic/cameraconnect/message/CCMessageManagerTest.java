package jp.co.fenrovex.ic.cameraconnect.message;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.fenrovex.ic.cameraconnect.common.CCUserSetting;

/**
 * The message item list that the message manager keeps in the user settings: saved items go
 * to the list's own setting, and the connection history beside it stays as it was; the
 * list loads them, last saved first, with their type and id, and a deleted item leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class CCMessageManagerTest {

    @Before
    public void setUp() {
        CCUserSetting.getInstance().initializeSetting(RuntimeEnvironment.getApplication());
    }

    @Test
    public void savedItemsLoadWithTheirTypeAndIdAndADeletedOneLeaves() {
        CCUserSetting.getInstance().setConnectionHistory("{\"history\":[]}");
        CCMessageManager manager = CCMessageManager.getInstance();
        CCMessageItem error = new CCMessageItem(new Date(), CCMessageItem.MessageType.ERROR, 3);
        manager.saveMessageItemList(new Date(), CCMessageItem.MessageType.MESSAGE, 7);
        manager.saveMessageItemList(error);
        assertEquals("{\"history\":[]}", CCUserSetting.getInstance().getConnectionHistory());

        ArrayList<CCMessageItem> items = manager.loadMessageItemList();
        assertEquals(2, items.size());
        assertEquals(CCMessageItem.MessageType.ERROR, items.get(0).getType());
        assertEquals(3, items.get(0).getId());
        assertEquals(CCMessageItem.MessageType.MESSAGE, items.get(1).getType());
        assertEquals(7, items.get(1).getId());

        manager.deleteMessage(error);
        items = manager.loadMessageItemList();
        assertEquals(1, items.size());
        assertEquals(7, items.get(0).getId());
    }
}
