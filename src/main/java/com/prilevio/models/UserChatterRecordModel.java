package com.prilevio.models;

import java.util.List;

/**
 * The blacklist: users the signed-in user has blocked.
 */
public class UserChatterRecordModel {

    public List<UserChatterRecord> getList() {
        return list;
    }

    private List<UserChatterRecord> list;

    /**
     * One blocked user: chatterId and the user's profile.
     */
    public static class UserChatterRecord {
        private String chatterId;
        private User chatter;

        public String getChatterId() {
            return chatterId;
        }

        public User getChatter() {
            return chatter;
        }
    }
}
