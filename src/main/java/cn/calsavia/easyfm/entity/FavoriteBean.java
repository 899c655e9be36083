/*
 * Holds an int status, a message and the new favourite's id.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * Reply of a favourite save: int status (1 is success), message, and data with the favourite id.
 */
public class FavoriteBean implements Serializable {
    /**
     * An int, unlike ApiResponse's String status.
     */
    private int status;
    private String message;
    private Data data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    /**
     * The saved favourite.
     */
    public static class Data implements Serializable {
        private String id;

        public String getId() {
            return id;
        }
    }
}
