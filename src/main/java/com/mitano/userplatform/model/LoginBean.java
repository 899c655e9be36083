package com.mitano.userplatform.model;

/**
 * Sign-in request: a phone number or an e-mail, with the password.
 */
public class LoginBean {
    private String phoneNumber;
    private String email;
    private String password;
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

    public void setPhoneInfo(PhoneInfoEntity phoneInfo) {
        this.phoneInfo = phoneInfo;
    }
}
