package com.mitano.userplatform.model;

/**
 * Asks for an SMS code of the given type.
 */
public class SendPinSmsEntity {
    private String type;
    private String phoneNumber;
    private PhoneInfoEntity phoneInfo;

    public void setType(String type) {
        this.type = type;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPhoneInfo(PhoneInfoEntity phoneInfo) {
        this.phoneInfo = phoneInfo;
    }
}
