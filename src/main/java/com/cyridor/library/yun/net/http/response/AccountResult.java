package com.cyridor.library.yun.net.http.response;

/**
 * Answer of account2AccountID and regByAccount (types 22 and 23): the account id and its sign-in
 * tokens.
 */
public class AccountResult {
    private String accountID;
    private String accessToken;
    private String refreshToken;
    /**
     * 凭证过期时间
     */
    private long accessTokenExpiration;

    public String getAccountID() {
        return accountID;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getAccessTokenExpiration() {
        return accessTokenExpiration;
    }
}
