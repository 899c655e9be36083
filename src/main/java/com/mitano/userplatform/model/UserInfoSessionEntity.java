package com.mitano.userplatform.model;

/**
 * Profile fields sent with an avatar upload.
 */
public class UserInfoSessionEntity {
    private String session;
    private UserInfo2 userInfo;
    private PhoneInfoEntity phoneInfo;

    public void setSession(String session) {
        this.session = session;
    }

    public void setUserInfo(UserInfo2 userInfo) {
        this.userInfo = userInfo;
    }

    public void setPhoneInfo(PhoneInfoEntity phoneInfo) {
        this.phoneInfo = phoneInfo;
    }
}
