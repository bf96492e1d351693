/*
 * Static helpers that read and write the local greenDAO store held by BaseApplication: one
 * chat-list row per sender/recipient conversation, the chat messages themselves, and user rows
 * tagged with the owning user. Some work goes through the generated DAOs and greenDAO queries,
 * while reads, unread counts, remarks and head updates go through raw SQL on the session's
 * Database. Raw queries build fresh model objects by reading cursor columns by position, so each
 * SELECT's column order must match the indices read below it. updateChatList is the only
 * synchronized method, so two threads cannot both find no row for a pair and both insert.
 */
package com.prilevio.utils.greenDao;

import android.database.Cursor;

import com.prilevio.BaseApplication;
import com.prilevio.models.ChatListItem;
import com.prilevio.models.ChatMsg;
import com.prilevio.models.User;
import com.prilevio.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;

public class CustomMethod {

    /**
     * 更新/插入chatList表
     */
    public static synchronized ChatListItem updateChatList(ChatMsg chatMsg) {
        ChatListItemDao dao = BaseApplication.getDaoSession().getChatListItemDao();
        // unique() gives null when the pair has no row, which selects the insert branch, and
        // throws if the pair already has more than one row.
        ChatListItem chatListItem = dao.queryBuilder().where(ChatListItemDao.Properties.FromId.eq(chatMsg.getFromId())).where(ChatListItemDao.Properties.ToId.eq(chatMsg.getToId())).unique();
        if (chatListItem != null) {
            //将其中部分字段更新
            if (chatMsg.getType() == 3) {
                chatListItem.setContent("[语音]");
            } else if (chatMsg.getType() == 2) {
                chatListItem.setContent("[图片]");
            } else {
                if (!CommonUtils.isNullOrEmpty(chatMsg.getFromHead()) && !chatMsg.getIsPet()) {   //是宠友且头像不为空
                    chatListItem.setFromHead(chatMsg.getFromHead());
                }
                // A pet sender or an empty name leaves the stored name as it was.
                if (!CommonUtils.isNullOrEmpty(chatMsg.getFromName()) && !chatMsg.getIsPet()) {
                    chatListItem.setFromName(chatMsg.getFromName());
                }
                chatListItem.setContent(chatMsg.getContent());
            }
            // Time is taken from the message for every type here, before the timestamp check
            // decides whether anything is kept.
            chatListItem.setTime(chatMsg.getDate());

            // A newer message is written with its timestamp; an older one leaves the row, and the
            // cached object is read back so it drops the changes.
            if (chatMsg.getTimeStamp() >= chatListItem.getTimeStamp()) {
                chatListItem.setTimeStamp(chatMsg.getTimeStamp());
                dao.update(chatListItem);
            } else {
                dao.refresh(chatListItem);
            }
        } else {
            // The constructor already copies name, head, content and date from the message, so the
            // branches below only override content with a placeholder or write the same values
            // again.
            chatListItem = new ChatListItem(null, chatMsg.getFromName(), chatMsg.getFromId(), chatMsg.getFromHead(), chatMsg.getContent(), chatMsg.getToId(), chatMsg.getDate(), 0, CommonUtils.getUuid(),chatMsg.getUserSex(),chatMsg.getTimeStamp());
            if (chatMsg.getType() == 3) {
                chatListItem.setContent("[语音]");
            } else if (chatMsg.getType() == 2) {
                chatListItem.setContent("[图片]");
            } else {
                if (!CommonUtils.isNullOrEmpty(chatMsg.getFromHead()) && !chatMsg.getIsPet()) {   //是宠友且头像不为空
                    chatListItem.setFromHead(chatMsg.getFromHead());
                }
                if (!CommonUtils.isNullOrEmpty(chatMsg.getFromName()) && !chatMsg.getIsPet()) {
                    chatListItem.setFromName(chatMsg.getFromName());
                }
                chatListItem.setTime(chatMsg.getDate());
                chatListItem.setContent(chatMsg.getContent());
            }
            // greenDAO insert fills in the generated key, so the returned object can later be
            // passed to update or delete.
            dao.insert(chatListItem);   //尚无该会话时才插入新记录
        }
        // After the refresh branch the returned object holds the stored values, not the message's.
        // Example: stored timeStamp 200 and message timeStamp 150 leave the old content; with
        // equal stamps, 200 and 200, the message wins.
        return chatListItem;
    }

    /**
     * 通过toId查询聊天列表
     */
    public static List<ChatListItem> getChatList(String toId) {
        ChatListItemDao dao = BaseApplication.getDaoSession().getChatListItemDao();
        // IsTop is sorted descending, so pinned rows (1) come before unpinned rows (0), and each
        // group is ordered by Time descending.
        List<ChatListItem> chatListItems = dao.queryBuilder().where(ChatListItemDao.Properties.ToId.eq(toId)).orderDesc(ChatListItemDao.Properties.IsTop).orderDesc(ChatListItemDao.Properties.Time).list();
        return chatListItems;
    }

    /**
     * 通过id查询这个人的聊天列表
     */
    public static ChatListItem getSingleChat(String toId, String fromId) {
        ChatListItemDao dao = BaseApplication.getDaoSession().getChatListItemDao();
        // Returns null when the pair has no row and throws if it has several; the ordering has no
        // effect on a single result.
        ChatListItem chatListItem = dao.queryBuilder().where(ChatListItemDao.Properties.ToId.eq(toId)).where(ChatListItemDao.Properties.FromId.eq(fromId)).orderDesc(ChatListItemDao.Properties.IsTop).orderDesc(ChatListItemDao.Properties.Time).unique();
        return chatListItem;
    }

    /**
     * 删除fromId与toId之间的聊天消息
     */
    public static void deleteChatInfo(String fromId, String toId) {
        // Matches only messages sent from fromId to toId; messages in the opposite direction need
        // a second call with the ids swapped.
        QueryBuilder<ChatMsg> builder = BaseApplication.getDaoSession().queryBuilder(ChatMsg.class)
                .where(ChatMsgDao.Properties.FromId.eq(fromId)).where(ChatMsgDao.Properties.ToId.eq(toId));
        //获取一个删除查询对象，调用executeDeleteWithoutDetachingEntities立即执行
        DeleteQuery<ChatMsg> deleteQuery = builder.buildDelete();
        // The rows are deleted in SQL but any ChatMsg objects already loaded stay in the session's
        // identity scope.
        deleteQuery.executeDeleteWithoutDetachingEntities();
    }

    /**
     * 删除这个聊天记录
     */
    public static void deleteChatListItem(ChatListItem deleteItem) {
        // The session picks the DAO registered for ChatListItem and deletes by the entity's key.
        BaseApplication.getDaoSession().delete(deleteItem);
    }

    /**
     * 消息置顶
     */
    public static boolean setTop(Long id) {
        try {
            // No matching row gives null, and the NullPointerException at the getIsTop call is
            // caught below, so the method returns false.
            ChatListItem newItem = BaseApplication.getDaoSession().queryBuilder(ChatListItem.class).where(ChatListItemDao.Properties.Id.eq(id)).unique();   //获取后更新
            // The value toggles between 0 and 1; any other value is left as it is, yet the row is
            // still written and true returned.
            if (newItem.getIsTop() == 0) {      //0为非置顶
                newItem.setIsTop(1);
            } else if (newItem.getIsTop() == 1) {     //1为置顶
                newItem.setIsTop(0);
            }
            BaseApplication.getDaoSession().update(newItem);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 保存用户信息
     */
    public static boolean insertUserInfo(List<User> users, String withUserId) {
        boolean flag = true;
        try {
            // Every user is tagged with the owner id before the batch write, which changes the
            // caller's objects; an empty list writes nothing and returns true.
            for (User user : users) {
                user.setWithUserId(withUserId);
            }
            // The batch runs in one transaction, so a failure rolls all rows back and the method
            // returns false.
            BaseApplication.getDaoSession().getUserDao().insertOrReplaceInTx(users);
        } catch (Exception e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 通过fromId和toId查询与toId进行会话的fromId的全部会话内容
     */
    public static List<ChatMsg> getChatMsgsDateDesc(String fromId, String toId) {
        List<ChatMsg> chatMsgs = new ArrayList();
        Database db = BaseApplication.getDaoSession().getDatabase();
        // GROUP BY MSG_ID collapses rows sharing a message id into one, and SQLite takes the other
        // columns of that row from one member of the group.
        String sql = "SELECT MSG_ID,REMARK,FROM_NAME,FROM_ID,FROM_HEAD,TO_NAME,TO_ID,TO_HEAD,CONTENT,MYSELF,TYPE,DATE,SECONDS,SHOW_DATE,IS_PET,UNREAD" + " FROM CHAT_MSG WHERE FROM_ID = ? AND TO_ID = ? GROUP BY MSG_ID ORDER BY DATE DESC";
        Cursor cursor = db.rawQuery(sql, new String[]{fromId, toId});
        while (cursor.moveToNext()) {
            ChatMsg chatMsg = new ChatMsg();
            chatMsg.setMsgId(cursor.getString(0));
            chatMsg.setRemark(cursor.getString(1));
            chatMsg.setFromName(cursor.getString(2));
            chatMsg.setFromId(cursor.getString(3));
            chatMsg.setFromHead(cursor.getString(4));
            chatMsg.setToName(cursor.getString(5));
            chatMsg.setToId(cursor.getString(6));
            chatMsg.setToHead(cursor.getString(7));
            chatMsg.setContent(cursor.getString(8));
            chatMsg.setMyself(cursor.getString(9));
            chatMsg.setType(cursor.getInt(10));
            chatMsg.setDate(cursor.getString(11));
            chatMsg.setSeconds(cursor.getFloat(12));
            // Boolean.valueOf yields true only for the text "true" in any case; any other text or
            // a null column yields false.
            chatMsg.setShowDate(Boolean.valueOf(cursor.getString(13)));
            chatMsg.setIsPet(Boolean.valueOf(cursor.getString(14)));
            chatMsg.setUnread(cursor.getInt(15));
            chatMsgs.add(chatMsg);
        }
        // The cursor is closed only after the loop has read every row.
        cursor.close();
        return chatMsgs;
    }

    /**
     * 通过fromId和toId查询与toId进行会话的fromId的全部会话内容
     */
    public static List<ChatMsg> getChatMsgs(String fromId, String toId) {
        List<ChatMsg> chatMsgs = new ArrayList();
        Database db = BaseApplication.getDaoSession().getDatabase();
        // Same query as getChatMsgsDateDesc but without ORDER BY, so the order of the grouped rows
        // is left to SQLite.
        String sql = "SELECT MSG_ID,REMARK,FROM_NAME,FROM_ID,FROM_HEAD,TO_NAME,TO_ID,TO_HEAD,CONTENT,MYSELF,TYPE,DATE,SECONDS,SHOW_DATE,IS_PET,UNREAD" + " FROM CHAT_MSG WHERE FROM_ID = ? AND TO_ID = ? GROUP BY MSG_ID";
        Cursor cursor = db.rawQuery(sql, new String[]{fromId, toId});
        while (cursor.moveToNext()) {
            ChatMsg chatMsg = new ChatMsg();
            chatMsg.setMsgId(cursor.getString(0));
            chatMsg.setRemark(cursor.getString(1));
            chatMsg.setFromName(cursor.getString(2));
            chatMsg.setFromId(cursor.getString(3));
            chatMsg.setFromHead(cursor.getString(4));
            chatMsg.setToName(cursor.getString(5));
            chatMsg.setToId(cursor.getString(6));
            chatMsg.setToHead(cursor.getString(7));
            chatMsg.setContent(cursor.getString(8));
            chatMsg.setMyself(cursor.getString(9));
            chatMsg.setType(cursor.getInt(10));
            chatMsg.setDate(cursor.getString(11));
            chatMsg.setSeconds(cursor.getFloat(12));
            chatMsg.setShowDate(Boolean.valueOf(cursor.getString(13)));
            chatMsg.setIsPet(Boolean.valueOf(cursor.getString(14)));
            chatMsg.setUnread(cursor.getInt(15));
            chatMsgs.add(chatMsg);
        }
        cursor.close();
        return chatMsgs;
    }

    /**
     * 消息记录搜索
     */
    public static List<ChatListItem> getChatInfo(String content, String toId) {
        List<ChatListItem> chatListItems = new ArrayList();
        Database db = BaseApplication.getDaoSession().getDatabase();
        // Counts the messages to toId whose content contains the search text, one row per sender.
        // Example: sender A with 3 matches gives an item for A whose content reads "3条相关记录". The
        // text goes into the LIKE pattern as is, so % or _ in it act as wildcards, and an empty
        // text matches every non-null content.
        String sql = "SELECT COUNT(1),FROM_NAME,FROM_HEAD,FROM_ID FROM CHAT_MSG WHERE CONTENT LIKE ? AND TO_ID = ? GROUP BY FROM_ID";
        Cursor cursor = db.rawQuery(sql, new String[]{"%" + content + "%", toId});
        while (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            String fromName = cursor.getString(1);
            String fromHead = cursor.getString(2);
            String fromId = cursor.getString(3);
            ChatListItem chatListItem = new ChatListItem();
            chatListItem.setFromName(fromName);
            chatListItem.setContent(count + "条相关记录");
            chatListItem.setFromId(fromId);
            chatListItem.setFromHead(fromHead);
            chatListItems.add(chatListItem);
        }
        cursor.close();
        return chatListItems;
    }

    public static List<ChatListItem> getChatInfo(String content, String fromParam, String toParam) {
        List<ChatListItem> chatListItems = new ArrayList();
        Database db = BaseApplication.getDaoSession().getDatabase();
        // Also restricted to one sender, so there is at most one result row; unlike the
        // two-argument version, the head is not copied into the item.
        String sql = "SELECT COUNT(1),FROM_NAME,FROM_HEAD,FROM_ID FROM CHAT_MSG WHERE CONTENT LIKE ? AND TO_ID = ? AND FROM_ID = ? GROUP BY FROM_ID";
        Cursor cursor = db.rawQuery(sql, new String[]{"%" + content + "%", toParam, fromParam});
        while (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            String fromName = cursor.getString(1);
            String fromHead = cursor.getString(2);
            String fromId = cursor.getString(3);
            ChatListItem chatListItem = new ChatListItem();
            chatListItem.setFromName(fromName);
            chatListItem.setContent(count + "条相关记录");
            chatListItem.setFromId(fromId);
            chatListItems.add(chatListItem);
        }
        cursor.close();
        return chatListItems;
    }

    /**
     * 搜索用户
     */
    public static List<User> getUserInfo(String content, String toId) {
        List<User> users = new ArrayList();
        Database db = BaseApplication.getDaoSession().getDatabase();
        // WITH_USER_ID is selected but not read; the toId argument is used for it instead.
        String sql = "SELECT USER_ID,USER_JID,PHONE,USER_NAME,WITH_USER_ID,HEAD_IMG FROM USER WHERE USER_NAME LIKE ? AND WITH_USER_ID = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{"%" + content + "%", toId});
        while (cursor.moveToNext()) {
            String userId = cursor.getString(0);
            String userJid = cursor.getString(1);
            String phone = cursor.getString(2);
            String userName = cursor.getString(3);
            String headImg = cursor.getString(5);
            // The constructor takes head before name, which is the reverse of the SELECT order, so
            // the indices 5 and 3 are read out of sequence.
            User user = new User(userId, userJid, phone, headImg, userName, toId);
            users.add(user);
        }
        cursor.close();
        return users;
    }

    public static List<ChatListItem> getChatDetails(String content, String fromParam, String toParam) {
        List<ChatListItem> chatListItems = new ArrayList();
        Database db = BaseApplication.getDaoSession().getDatabase();
        // Returns each matching message as its own item with its real content, with no grouping or
        // count.
        String sql = "SELECT CONTENT,FROM_NAME,FROM_HEAD,FROM_ID FROM CHAT_MSG WHERE CONTENT LIKE ? AND TO_ID = ? AND FROM_ID = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{"%" + content + "%", toParam, fromParam});
        while (cursor.moveToNext()) {
            String mContent = cursor.getString(0);
            String fromName = cursor.getString(1);
            String fromHead = cursor.getString(2);
            String fromId = cursor.getString(3);
            ChatListItem chatListItem = new ChatListItem();
            chatListItem.setFromName(fromName);
            chatListItem.setContent(mContent);
            chatListItem.setFromId(fromId);
            chatListItem.setFromHead(fromHead);
            chatListItems.add(chatListItem);
        }
        cursor.close();
        return chatListItems;
    }

    public static boolean updateChatMsgAudiPath(String downloadPath, String rawPah){
        boolean isSuccess = true;
        try {
            Database db = BaseApplication.getDaoSession().getDatabase();
            String sql = "UPDATE CHAT_MSG SET CONTENT = ? WHERE CONTENT = ?";
            // The WHERE binds downloadPath and the new content is rawPah, so every message whose
            // content equals downloadPath is rewritten, in any conversation.
            db.execSQL(sql, new String[]{rawPah,downloadPath});
        } catch (Exception ex){
            ex.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }

    public static boolean updateRemark(String remark, String userId) {
        boolean isSuccess = true;
        try {
            Database db = BaseApplication.getDaoSession().getDatabase();
            String sql = "UPDATE USER SET REMARK = ? WHERE USER_ID = ?";
            // Sets the remark on every USER row with that id, whichever owner it was saved under;
            // no matching row still returns true.
            db.execSQL(sql, new String[]{remark, userId});
        } catch (Exception ex) {
            ex.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }

    public static String queryRemarkById(String fromId) {
        String name = null;
        try {
            Database db = BaseApplication.getDaoSession().getDatabase();
            // Reads the REMARK that updateRemark writes. Users are saved with a WITH_USER_ID, so
            // several rows may share a USER_ID. In that case the first row returned is used, in no
            // fixed order.
            String sql = "SELECT REMARK FROM USER WHERE USER_ID = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{fromId});
            if (cursor.moveToNext()) {
                name = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Null means no row, a null remark, or a failed query; callers cannot tell these apart.
        return name;
    }

    public static int getUnreadMsgCount(String from, String to) {
        int count = 0;
        try {
            Database db = BaseApplication.getDaoSession().getDatabase();
            // Only rows with UNREAD exactly 1 are counted; the count is 0 when the query fails.
            String sql = "SELECT COUNT(1) FROM CHAT_MSG WHERE FROM_ID = ? AND TO_ID = ? AND UNREAD = 1";
            Cursor cursor = db.rawQuery(sql, new String[]{from, to});
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return count;
    }

    /**
     * 存本地时比较的数量，这里要全部查询出来
     */
    public static int getMsgCount(String from, String to) {
        int count = 0;
        try {
            Database db = BaseApplication.getDaoSession().getDatabase();
            // Counts every message in this direction, read or not.
            String sql = "SELECT COUNT(1) FROM CHAT_MSG WHERE FROM_ID = ? AND TO_ID = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{from, to});
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return count;
    }

    /**
     * 查询未读消息内容
     */
    public static List<String> getUnreadMsgs(String from, String to) {
        List<String> contents = new ArrayList<>();
        try {
            Database db = BaseApplication.getDaoSession().getDatabase();
            // Returns the content of each unread message in this direction, in no fixed order; a
            // failure returns whatever was read before it.
            String sql = "SELECT content FROM CHAT_MSG WHERE FROM_ID = ? AND TO_ID = ? AND UNREAD = 1 ";
            Cursor cursor = db.rawQuery(sql, new String[]{from, to});
            while (cursor.moveToNext()) {
                String content = cursor.getString(0);
                contents.add(content);
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return contents;
    }

    public static int getAllUnreadMsgCount(String to) {
        int count = 0;
        try {
            Database db = BaseApplication.getDaoSession().getDatabase();
            // Counts unread messages to this user from all senders.
            String sql = "SELECT COUNT(1) FROM CHAT_MSG WHERE TO_ID = ? AND UNREAD = 1";
            Cursor cursor = db.rawQuery(sql, new String[]{to});
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return count;
    }

    /**
     * 最新消息已读状态更新
     */
    public static boolean updateUnreadMsg(String from, String to) {
        boolean isSuccess = true;
        try {
            Database db = BaseApplication.getDaoSession().getDatabase();
            // Marks every message from this sender to this recipient as read, not just the newest,
            // and returns true even when no row changed.
            String sql = "UPDATE CHAT_MSG SET UNREAD = 0 WHERE FROM_ID = ? AND TO_ID = ?";
            db.execSQL(sql, new String[]{from, to});
        } catch (Exception ex) {
            ex.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }

    public static boolean updateUserHead(List<User> users, String toId) {
        boolean isSuccess = true;
        try {
            Database db = BaseApplication.getDaoSession().getDatabase();
            // Each user gets its own UPDATE with no shared transaction, so a failure part way
            // leaves the earlier rows changed and still returns false.
            for (User user : users) {
                String sql = "UPDATE CHAT_LIST_ITEM SET FROM_HEAD = ? WHERE FROM_ID = ? AND TO_ID = ?";
                db.execSQL(sql, new String[]{user.getHeadImg(), user.getUserId(), toId});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 聊天界面退出时恢复ChatList状态
     */
    public static ChatListItem getChatListitem(String fromId, String toId) {
        // The same pair lookup as updateChatList, without any write; null when the conversation
        // has no row.
        ChatListItem chatListItem = BaseApplication.getDaoSession().getChatListItemDao().queryBuilder()
                .where(ChatListItemDao.Properties.FromId.eq(fromId))
                .where(ChatListItemDao.Properties.ToId.eq(toId)).unique();
        return chatListItem;

    }

    private void updateChatListItem(ChatMsg chatMsg, List<ChatListItem> chatListItems, ChatListItem chatListItem) {
        // Uses the last element of the list and throws on an empty list; name and timestamp are
        // not updated here, unlike updateChatList.
        ChatListItem itemTemp = chatListItems.get(chatListItems.size() - 1);
        if (chatMsg.getType() == 3) {
            itemTemp.setContent("[语音]");
        } else if (chatMsg.getType() == 2) {
            itemTemp.setContent("[图片]");
        } else {
            if (!CommonUtils.isNullOrEmpty(chatMsg.getFromHead()) && !chatMsg.getIsPet()) {   //是宠友且头像不为空
                itemTemp.setFromHead(chatMsg.getFromHead());
            }
            itemTemp.setTime(chatMsg.getDate());
            itemTemp.setContent(chatMsg.getContent());
        }
        // update needs itemTemp to carry a key that already exists in the table.
        BaseApplication.getDaoSession().getChatListItemDao().update(itemTemp);
    }

    private void insertChatListItem(ChatMsg chatMsg, List<ChatListItem> chatListItems, ChatListItem chatListItem) {
        // Same steps as updateChatListItem, also ending in update rather than insert, so the last
        // list element must already be stored.
        ChatListItem itemTemp = chatListItems.get(chatListItems.size() - 1);
        if (chatMsg.getType() == 3) {
            itemTemp.setContent("[语音]");
        } else if (chatMsg.getType() == 2) {
            itemTemp.setContent("[图片]");
        } else {
            if (!CommonUtils.isNullOrEmpty(chatMsg.getFromHead()) && !chatMsg.getIsPet()) {
                itemTemp.setFromHead(chatMsg.getFromHead());
            }
            itemTemp.setTime(chatMsg.getDate());
            itemTemp.setContent(chatMsg.getContent());
        }
        BaseApplication.getDaoSession().getChatListItemDao().update(itemTemp);
    }
}
