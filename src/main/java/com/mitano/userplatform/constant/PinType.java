package com.mitano.userplatform.constant;

/**
 * What an SMS code is asked for; raw is the type sent to the platform.
 */
public enum PinType {
    SignIn("login"),
    SignUp("register"),
    RetrievePassword("password");

    public final String raw;

    PinType(String raw) {
        this.raw = raw;
    }
}
