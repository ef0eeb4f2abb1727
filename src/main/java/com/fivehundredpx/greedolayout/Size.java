/*
 * Pairs an integer width and height, read back through two getters.
 */
package com.fivehundredpx.greedolayout;

public class Size {
    int mWidth;
    int mHeight;

    public Size(int width , int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }
}
