package cn.calsavia.easyfm.constants;

/**
 * Request codes handed to EasyImage: the first for taking a photo, the second for picking one
 * from the gallery.
 */
public class Constants {
    public static final int requestCodeFirst = 1;
    public static final int requestCodeSecond = 2;
}
