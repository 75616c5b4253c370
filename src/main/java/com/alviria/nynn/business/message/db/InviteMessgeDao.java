/*
 * Thin access layer for friend-invitation messages: it names the table and its columns, and
 * forwards save, update, list and delete calls unchanged to the YnDBManager singleton.
 */
package com.alviria.nynn.business.message.db;

import android.content.ContentValues;
import android.content.Context;

import com.alviria.nynn.business.message.domain.InviteMessage;

import java.util.List;

public class InviteMessgeDao {

    /**
     * Column names of the new_friends_msgs table; COLUMN_NAME_FROM maps to the column text
     * "username", not "from".
     */
    public static final String TABLE_NAME = "new_friends_msgs";
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_ISINVITEFROMME = "isInviteFromMe";

    public static final String COLUMN_NAME_FROM = "username";
    public static final String COLUMN_NAME_GROUP_ID = "groupid";
    public static final String COLUMN_NAME_GROUP_Name = "groupname";
    public static final String COLUMN_NAME_REASON = "reason";
    public static final String COLUMN_NAME_STATUS = "status";
    public static final String COLUMN_NAME_TIME = "time";

    /**
     * Building a dao runs onInit with the given Context, so the singleton is set up before any
     * method of that instance forwards to it.
     */
    public InviteMessgeDao(Context context) {
        YnDBManager.getInstance().onInit(context);
    }
    public Integer saveMessage(InviteMessage message) {
        return YnDBManager.getInstance().saveMessage(message);
    }

    public void updateMessage(int msgId, ContentValues values) {
        YnDBManager.getInstance().updateMessage(msgId, values);
    }

    public List<InviteMessage> getMessagesList() {
        return YnDBManager.getInstance().getMessagesList();
    }
    public void deleteMessage(String from) {
        YnDBManager.getInstance().deleteMessage(from);
    }

}
