package com.mitano.userplatform.constant;

/**
 * The language of the password reset e-mail; rawValue is sent to the platform.
 */
public enum PasswordEmailLanguage {
    Chinese("zh-CN");

    public final String rawValue;

    PasswordEmailLanguage(String rawValue) {
        this.rawValue = rawValue;
    }
}
