/*
 * Reads the outcome of a uuid login, where code is a String and the nested Data carries the phone
 * and uuid. data stays null when the reply omits it, so callers check it before reading phone.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * Reply of the uuid login: String code, and data with the bound phone and the user uuid.
 */
public class OldDetailCheckBean implements Serializable {
    private String code;
    private Data data;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    /**
     * Phone bound to the old account and its uuid.
     */
    public static class Data implements Serializable {
        private String phone;
        private String userUUID;

        public String getPhone() {
            return phone;
        }

        public String getUserUUID() {
            return userUUID;
        }
    }
}
