/*
 * Tests the invite-message store over the test application's database: saving, listing, updating
 * the status and deleting by sender. invite builds a message with a sender, reason, time and the
 * BEINVITEED status; saveMessage returns the id that getMessagesList reports. The second test
 * checks the list order, the group fields, and that deleteMessage removes every invite from one
 * sender while leaving the others.
 */
package com.alviria.nynn.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.alviria.nynn.AppTestBase;
import com.alviria.nynn.business.message.db.InviteMessgeDao;
import com.alviria.nynn.business.message.domain.InviteMessage;
import com.alviria.nynn.business.message.domain.InviteMessage.InviteMessageStatus;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 2: an invite saved is listed, updated and deleted by its sender. */
public class InviteMessgeDaoTest extends AppTestBase {

    @Test
    public void inviteIsSavedListedUpdatedAndDeletedBySender() {
        InviteMessgeDao dao = new InviteMessgeDao(RuntimeEnvironment.getApplication());
        // The returned id is the key later passed to updateMessage.
        int id = dao.saveMessage(invite("2", "加个好友吧", 1000L));

        InviteMessage listed = dao.getMessagesList().get(0);
        assertEquals(id, listed.getId());
        assertEquals("2", listed.getFrom());
        assertEquals("加个好友吧", listed.getReason());
        assertEquals(1000L, listed.getTime());
        assertEquals(InviteMessageStatus.BEINVITEED, listed.getStatus());

        ContentValues agreed = new ContentValues();
        // The status column holds the enum's ordinal, so the update passes AGREED.ordinal().
        agreed.put(InviteMessgeDao.COLUMN_NAME_STATUS, InviteMessageStatus.AGREED.ordinal());
        dao.updateMessage(id, agreed);
        assertEquals(InviteMessageStatus.AGREED, dao.getMessagesList().get(0).getStatus());

        // Deletion is by sender, not by id, so this removes the one invite from "2".
        dao.deleteMessage("2");
        assertTrue(dao.getMessagesList().isEmpty());
    }

    @Test
    public void listIsNewestFirstAndDeleteTakesOnlyThatSendersInvites() {
        InviteMessgeDao dao = new InviteMessgeDao(RuntimeEnvironment.getApplication());
        dao.saveMessage(invite("2", "first", 1L));
        dao.saveMessage(invite("3", "second", 2L));
        InviteMessage group = invite("2", "third", 3L);
        group.setGroupId("g1");
        group.setGroupName("蔬菜交流群");
        group.setInviteFromMe(true);
        // This third invite shares sender "2" with the first, so one delete later removes both.
        dao.saveMessage(group);

        List<InviteMessage> all = dao.getMessagesList();
        assertEquals(3, all.size());
        // The last saved invite, with time 3, is listed first.
        assertEquals("third", all.get(0).getReason());
        assertEquals("蔬菜交流群", all.get(0).getGroupName());
        assertTrue(all.get(0).isInviteFromMe());

        dao.deleteMessage("2");
        List<InviteMessage> left = dao.getMessagesList();
        // Of three invites, two came from "2", so only the one from "3" is left.
        assertEquals(1, left.size());
        assertEquals("3", left.get(0).getFrom());
    }

    private static InviteMessage invite(String from, String reason, long time) {
        InviteMessage m = new InviteMessage();
        m.setFrom(from);
        m.setReason(reason);
        m.setTime(time);
        m.setStatus(InviteMessageStatus.BEINVITEED);
        return m;
    }
}
