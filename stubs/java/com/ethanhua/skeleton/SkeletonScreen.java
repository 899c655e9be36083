package com.ethanhua.skeleton;

/**
 * Stand-in for the Skeleton library's screen interface (the library is not served).
 */
public interface SkeletonScreen {

    void show();

    void hide();
}
