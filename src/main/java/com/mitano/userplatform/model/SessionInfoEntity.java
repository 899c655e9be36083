package com.mitano.userplatform.model;

/**
 * Asks for the profile of the session's account.
 */
public class SessionInfoEntity {
    private String session;
    private PhoneInfoEntity phoneInfo;

    public void setSession(String session) {
        this.session = session;
    }

    public void setPhoneInfo(PhoneInfoEntity phoneInfo) {
        this.phoneInfo = phoneInfo;
    }
}
