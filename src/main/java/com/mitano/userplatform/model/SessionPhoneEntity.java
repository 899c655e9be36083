package com.mitano.userplatform.model;

/**
 * Ends a session.
 */
public class SessionPhoneEntity {
    private String session;
    private PhoneInfoEntity phoneInfo;

    public void setSession(String session) {
        this.session = session;
    }

    public void setPhoneInfo(PhoneInfoEntity phoneInfo) {
        this.phoneInfo = phoneInfo;
    }
}
