package com.mitano.userplatform.model;

/**
 * Changes the password of the signed-in account.
 */
public class ChangePasswordEntity {
    private String oldPassword;
    private String newPassword;
    private String session;
    private PhoneInfoEntity phoneInfo;

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setPhoneInfo(PhoneInfoEntity phoneInfo) {
        this.phoneInfo = phoneInfo;
    }
}
