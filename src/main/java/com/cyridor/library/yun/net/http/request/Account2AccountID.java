package com.cyridor.library.yun.net.http.request;

import com.cyridor.library.yun.MtUserInfo;

/**
 * Body of oauth/account2AccountID (type 22): the user's account and its type, read when the body
 * is made.
 */
class Account2AccountID {
    final String account;
    final String accountType;

    Account2AccountID() {
        this.account = MtUserInfo.getInstance().getAccount();
        this.accountType = MtUserInfo.getInstance().getAccountType();
    }
}
