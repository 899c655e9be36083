package com.mitano.userplatform.model;

/**
 * Sign-in with a phone number and its SMS code.
 */
public class SmsSignInEntity {
    private String phoneNumber;
    private String verifyCode;
    private PhoneInfoEntity phoneInfo;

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
