package com.cyridor.library.yun.net.http.request;

/**
 * Body of oauth/regByAccount (type 23): the account of Account2AccountID with the profile to
 * register it with.
 */
final class RegByAccount extends Account2AccountID {
    final String headPic;
    final String cityCode;
    final String nickName;
    final String sex;

    RegByAccount(String headPic, String cityCode, String nickName, String sex) {
        this.headPic = headPic;
        this.cityCode = cityCode;
        this.nickName = nickName;
        this.sex = sex;
    }
}
