package com.mitano.userplatform.model;

/**
 * Binds a phone number (with its SMS code) or a third-party account to the session's account.
 */
public class BindRequestEntity {
    private String session;
    private String from;
    private String userId;
    private String phoneNumber;
    private String verifyCode;
    private PhoneInfoEntity phoneInfo;

    public void setSession(String session) {
        this.session = session;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public void setPhoneInfo(PhoneInfoEntity phoneInfo) {
        this.phoneInfo = phoneInfo;
    }
}
