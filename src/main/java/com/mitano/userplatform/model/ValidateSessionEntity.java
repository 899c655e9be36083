package com.mitano.userplatform.model;

/**
 * Asks whether a session is still valid.
 */
public class ValidateSessionEntity {
    private String session;
    private PhoneInfoEntity phoneInfo;

    public void setSession(String session) {
        this.session = session;
    }

    public void setPhoneInfo(PhoneInfoEntity phoneInfo) {
        this.phoneInfo = phoneInfo;
    }
}
