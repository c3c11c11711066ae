package com.cyridor.library.yun.net.http.response;

/**
 * Answer of the user search: the account found.
 */
public class SearchUserInfo {
    public String accountID;
}
