/*
 * Splash reply pairing an int status with a nested Info. info stays null when the reply has none,
 * so a caller checks it before reading the picture.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * Splash screen reply: int status (1 is success) and the picture to show.
 */
public class SplashResponse implements Serializable {
    private int status;
    private Info info;

    public int getStatus() {
        return status;
    }

    public Info getInfo() {
        return info;
    }

    /**
     * Picture, its link and how many seconds to show it.
     */
    public static class Info implements Serializable {
        private String imageUrl;
        private String linkUrl;
        /**
         * An int that is 0 when the reply omits it; a value of 3 becomes 3000 ms when converted
         * for a timer.
         */
        private int duration;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public int getDuration() {
            return duration;
        }
    }
}
