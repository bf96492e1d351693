/*
 * Holds one DAO for each of the three entities, each built from its own clone of the matching
 * DaoConfig, so the entity caches behind this session are separate from other sessions.
 * registerDao lets the generic session calls used by CustomMethod (delete, update, queryBuilder by
 * class) reach the right DAO.
 */
package com.prilevio.utils.greenDao;

import com.prilevio.models.ChatListItem;
import com.prilevio.models.ChatMsg;
import com.prilevio.models.User;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final ChatListItemDao chatListItemDao;
    private final ChatMsgDao chatMsgDao;
    private final UserDao userDao;

    private final DaoConfig chatListItemDaoConfig;
    private final DaoConfig chatMsgDaoConfig;
    private final DaoConfig userDaoConfig;

    public DaoSession(Database database, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(database);

        // The map must have an entry for each DAO class, or get returns null and the clone throws;
        // configs are prepared before the DAOs that use them.
        chatListItemDaoConfig = daoConfigMap.get(ChatListItemDao.class).clone();
        chatListItemDaoConfig.initIdentityScope(type);

        chatMsgDaoConfig = daoConfigMap.get(ChatMsgDao.class).clone();
        chatMsgDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        chatListItemDao = new ChatListItemDao(chatListItemDaoConfig, this);
        chatMsgDao = new ChatMsgDao(chatMsgDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);

        registerDao(ChatListItem.class, chatListItemDao);
        registerDao(ChatMsg.class, chatMsgDao);
        registerDao(User.class, userDao);
    }

    /**
     * Empties the cached entities of all three configs so later loads read the database again;
     * stored rows are untouched.
     */
    public void clear() {
        chatListItemDaoConfig.clearIdentityScope();
        chatMsgDaoConfig.clearIdentityScope();
        userDaoConfig.clearIdentityScope();
    }

    public ChatListItemDao getChatListItemDao() {
        return chatListItemDao;
    }

    public ChatMsgDao getChatMsgDao() {
        return chatMsgDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

}
