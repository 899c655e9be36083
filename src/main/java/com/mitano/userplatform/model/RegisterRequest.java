package com.mitano.userplatform.model;

/**
 * Sign-up request: a phone number with its SMS code, or an e-mail, with the password.
 */
public class RegisterRequest {
    private String phoneNumber;
    private String email;
    private String password;
    private String verifyCode;
    private String type;
    private PhoneInfoEntity phoneInfo;

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPhoneInfo(PhoneInfoEntity phoneInfo) {
        this.phoneInfo = phoneInfo;
    }
}
