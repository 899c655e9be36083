/*
 * Read-only song with its id, title, artist and album.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * One favourite song.
 */
public class FavoriteEntity implements Serializable {
    private String id;
    private String title;
    private String artist;
    private String album;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }
}
