/*
 * Read-only id and title pair, where id is a String as in the other beans.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * One programme offered in the song-request list.
 */
public class Program implements Serializable {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
