package com.mitano.userplatform.model;

/**
 * Changes the nickname; paramEncode names how the nickname is encoded.
 */
public class ModifyNicknameEntity {
    private String session;
    private String nickname;
    private String paramEncode;
    private PhoneInfoEntity phoneInfo;

    public void setSession(String session) {
        this.session = session;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setParamEncode(String paramEncode) {
        this.paramEncode = paramEncode;
    }

    public void setPhoneInfo(PhoneInfoEntity phoneInfo) {
        this.phoneInfo = phoneInfo;
    }
}
