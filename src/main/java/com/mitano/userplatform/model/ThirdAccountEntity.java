package com.mitano.userplatform.model;

/**
 * Unbinds a phone number or a third-party account from the session's account.
 */
public class ThirdAccountEntity {
    private String session;
    private String from;
    private String phoneNumber;
    private PhoneInfoEntity phoneInfo;

    public void setSession(String session) {
        this.session = session;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPhoneInfo(PhoneInfoEntity phoneInfo) {
        this.phoneInfo = phoneInfo;
    }
}
