/*
 * Song record that the app edits after loading: setters cover title, album, time, favourite state
 * and the playing flag. id has no setter, so it comes only from a reply.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * One recognised song. time is "yyyy-MM-dd HH:mm:ss"; favorite is 1 when the user has saved it, and
 * favoriteId is then the id to remove it with. playing is set by the app.
 */
public class Song implements Serializable {
    private String id;
    private String title;
    private String artist;
    private String album;
    private String time;
    private int favorite;
    private String favoriteId;
    private boolean playing;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    /**
     * Fills artist: the recognition reply calls it artists, the song list calls it artist.
     */
    public void setArtists(String artists) {
        this.artist = artists;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getTime() {
        return time;
    }

    /**
     * Stored as given, with no check against the documented time format.
     */
    public void setTime(String time) {
        this.time = time;
    }

    public int getFavorite() {
        return favorite;
    }

    /**
     * Changes only the flag and leaves favoriteId as it was, so clearing both takes two calls.
     */
    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public String getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(String favoriteId) {
        this.favoriteId = favoriteId;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
