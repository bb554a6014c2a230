/*
 * Holds one decoded frame's width, height, RGB byte array and bitmap so a detector can read either
 * form; each getter returns the stored reference.
 */
package cardscan;

import android.graphics.Bitmap;

class ImageFrame {
  private byte[] rgbBytes;
  private Bitmap bitmap;
  private int width;
  private int height;

  public ImageFrame(int width, int height, byte[] rgbBytes, Bitmap bitmap) {
    this.width = width;
    this.height = height;
    this.rgbBytes = rgbBytes;
    this.bitmap = bitmap;
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

  public byte[] getBytes() {
    return rgbBytes;
  }

  public Bitmap getBitmap() {
    return bitmap;
  }
}
