package com.mitano.userplatform.model;

/**
 * Sets a new password for a phone number, proven with an SMS code.
 */
public class ResetPasswordEntity {
    private String newPassword;
    private String verifyCode;
    private String phoneNumber;
    private PhoneInfoEntity phoneInfo;

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPhoneInfo(PhoneInfoEntity phoneInfo) {
        this.phoneInfo = phoneInfo;
    }
}
