/*
 * Two distinct codes, so a returned image can be told apart as a camera or gallery result.
 */
package cn.calsavia.easyfm.constants;

/**
 * Request codes handed to EasyImage: one for taking a photo, one for picking one from the
 * gallery.
 */
public class Constants {
    public static final int requestCodeCamera = 1;
    public static final int requestCodeGallery = 2;
}
