package com.mitano.userplatform.model;

/**
 * Asks for a password reset e-mail in the given language.
 */
public class EmailLanguageEntity {
    private String email;
    private String language;
    private PhoneInfoEntity phoneInfo;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setPhoneInfo(PhoneInfoEntity phoneInfo) {
        this.phoneInfo = phoneInfo;
    }
}
