/*
 * Wraps the saved address under data.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * Reply with the user's saved delivery address.
 */
public class IntegralAddressBean implements Serializable {
    /**
     * Null when the reply has no saved address.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Receiver name, phone and address.
     */
    public static class Data implements Serializable {
        private String name;
        private String phone;
        private String address;

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getAddress() {
            return address;
        }
    }
}
