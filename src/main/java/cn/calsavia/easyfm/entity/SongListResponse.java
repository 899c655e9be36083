/*
 * Wraps the Program list of one song-request reply; data stays null unless the reply fills it.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The programmes that take song requests.
 */
public class SongListResponse implements Serializable {
    private List<Program> data;

    public List<Program> getData() {
        return data;
    }
}
