package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * Stand-in for the old Weibo SDK's (4.x) web-page share object, which is not served: only the
 * members SocialManager sets.
 */
public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public String defaultText;
    public Bitmap thumbImage;

    public void setThumbImage(Bitmap bitmap) {
        thumbImage = bitmap;
    }
}
