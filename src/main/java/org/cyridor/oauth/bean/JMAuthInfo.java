/*
 * Holds one signed-in account's identity, profile fields, access and refresh tokens and their
 * expirations as public mutable fields. toString writes every field, tokens included, in plain
 * text.
 */
package org.cyridor.oauth.bean;

public final class JMAuthInfo {
    public String accountID;
    public String mobile;
    public String nickname;
    public String username;
    public String gender;
    public String accessToken;
    public String refreshToken;
    public long accessTokenExpiration;
    public long refreshTokenExpiration;

    @Override
    public String toString() {
        return "JMAuthInfo{" +
                "accountID='" + accountID + '\'' +
                ", mobile='" + mobile + '\'' +
                ", nickname='" + nickname + '\'' +
                ", username='" + username + '\'' +
                ", gender='" + gender + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", accessTokenExpiration=" + accessTokenExpiration +
                ", refreshTokenExpiration=" + refreshTokenExpiration +
                '}';
    }
}
