package com.mitano.userplatform.model;

/**
 * Sign-in with a third-party account.
 */
public class ThirdLoginInfoEntity {
    private String from;
    private String userId;
    private String nickname;
    private String headiconUrl;
    private PhoneInfoEntity phoneInfo;

    public void setFrom(String from) {
        this.from = from;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setHeadiconUrl(String headiconUrl) {
        this.headiconUrl = headiconUrl;
    }

    public void setPhoneInfo(PhoneInfoEntity phoneInfo) {
        this.phoneInfo = phoneInfo;
    }
}
