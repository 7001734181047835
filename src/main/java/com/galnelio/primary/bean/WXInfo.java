package com.galnelio.primary.bean;

/**
 * User info returned by the oauth-info call (start/get_oauthinfo/wxopenweb). Read with Gson, so
 * the field names are the JSON keys: unionid, openid, nickname.
 */
public class WXInfo {
    /**
     * Any key missing from the response leaves its field null; nothing here sets defaults.
     */
    private String unionid;
    private String openid;
    private String nickname;

    public String getUnionid() {
        return unionid;
    }

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }
}
