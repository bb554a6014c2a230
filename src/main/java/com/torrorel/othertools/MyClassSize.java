/*
 * Holds a mutable width and height pair; both start at zero, and the constructor sets them
 * together while the setters change each one separately.
 */
package com.torrorel.othertools;

public class MyClassSize {

    //region Values
    private int Width = 0;
    private int Height = 0;
    //endregion

    public int getHeight() {
        return this.Height;
    }

    public int getWidth() {
        return this.Width;
    }

    public void setHeight(int height) {
        this.Height = height;
    }

    public void setWidth(int width) {
        this.Width = width;
    }

    public MyClassSize(int width, int height) {
        super();
        this.Width = width;
        this.Height = height;
    }
}
