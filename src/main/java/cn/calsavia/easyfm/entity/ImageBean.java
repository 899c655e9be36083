/*
 * Wraps a single picture address under the key image.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * One picture in a host's gallery.
 */
public class ImageBean implements Serializable {
    private String image;

    public String getImage() {
        return image;
    }
}
