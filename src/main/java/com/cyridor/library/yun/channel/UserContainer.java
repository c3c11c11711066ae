/*
 * Singleton Container of online users keyed by account ID, holding at most 300 of them; keys and
 * the users' account IDs must be non-empty.
 */
package com.cyridor.library.yun.channel;

import com.cyridor.library.StringUtils;

public final class UserContainer extends Container<String, OnlineUser> {

    private volatile static UserContainer instance;

    public static UserContainer getInstance() {
        if (instance == null) {
            synchronized (UserContainer.class) {
                if (instance == null) instance = new UserContainer();
            }
        }
        return instance;
    }

    private UserContainer() {}

    @Override
    boolean expireRule(String key, OnlineUser value) {
        // An entry expires once it has had no references for more than a minute: an empty
        // reference with a zeroRefStartTime 61 seconds ago qualifies, while a negative start time
        // never does.
        return value.reference.isEmpty() && value.zeroRefStartTime >= 0 && System.currentTimeMillis() - value.zeroRefStartTime > 60 * 1000L;
    }

    @Override
    boolean isValidKey(String key) {
        return !StringUtils.isEmpty(key);
    }

    @Override
    boolean isValidValue(OnlineUser value) {
        return value != null && isValidKey(value.accountID);
    }

    @Override
    int maxCount() {
        return 300;
    }
}
