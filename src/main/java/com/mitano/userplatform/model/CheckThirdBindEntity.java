package com.mitano.userplatform.model;

/**
 * Asks which of the given accounts (comma-separated) are bound to the session's account.
 */
public class CheckThirdBindEntity {
    private String session;
    private String from;
    private PhoneInfoEntity phoneInfo;

    public void setSession(String session) {
        this.session = session;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setPhoneInfo(PhoneInfoEntity phoneInfo) {
        this.phoneInfo = phoneInfo;
    }
}
