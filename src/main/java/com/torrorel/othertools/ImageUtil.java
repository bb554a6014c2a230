/*
 * Turns camera preview frames and photos into Bitmaps, rotates them and crops them to a region
 * chosen on screen. Raw preview frames are NV21 YUV data, compressed to JPEG and decoded before
 * rotation; encoded photos are decoded directly. The mapping helpers scale a screen rectangle by
 * side ratios that pair screen height with image width and screen width with image height, then
 * pull any part that overruns the far edge back inside. Byte buffers of ten bytes or fewer yield
 * null.
 */
package com.torrorel.othertools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

public class ImageUtil {
     /**
      * Rotates first and then crops, so CropRect must be in the rotated image's coordinates; after
      * a 90-degree turn a 640x480 bitmap is 480x640. A null image or null CropRect gives null, but
      * a rectangle outside the rotated bitmap makes createBitmap throw.
      */
     public  static Bitmap CropAndRotateImage(Bitmap CurrentImage , int Rotate , Rect CropRect){
         Bitmap bmp = null;
         if (CurrentImage != null){
             bmp = RotateImage(CurrentImage , Rotate);
             if (bmp != null)
                bmp = CropImage(bmp , CropRect);
         }
         return bmp;
     }
    /**
     * Maps a screen rectangle given in phone pixels onto the rotated photo, crops it, then shrinks
     * the crop so neither side exceeds 800 px.
     */
    public static Bitmap CropAndRotateImage_ImageTakePhoto(Bitmap bmp , MyClassSize PreviewFrameSize, MyClassSize MobilePhoneSize ,int Rotate
       ,int Top ,int Left ,int Width ,int Height) {
        Bitmap newbmp = null;
        if (bmp != null) {
            newbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight());
            Matrix matrix = new Matrix();
            matrix.postRotate(Rotate);
            newbmp = Bitmap.createBitmap(newbmp, 0, 0, newbmp.getWidth(), newbmp.getHeight(), matrix, false);
            // Example: a rotated 2000x1000 photo on a 500x1000 phone gives ratio 2 and ratioH 2,
            // so Top 100 and Height 400 become 200 and 800.
            double ratio = (newbmp.getHeight() * 1.0 / (MobilePhoneSize.getWidth() * 1.0));
            double ratioH = (newbmp.getWidth() * 1.0 / (MobilePhoneSize.getHeight() * 1.0));
            int NewTop = (int) (Top * ratio);
            int NewLeft = (int) (Left * ratioH);
            int NewHeight = (int) (Height * 1.0 * (1.0 * ratio));
            int NewWidth = (int) (Width * 1.0 * (1.0 * ratioH));
            // With NewTop 300 and NewHeight 800 in a 1000-high image the overrun is 100, so both
            // drop by 101 to 199 and 699, ending at row 898; columns follow the same rule.
            if ((NewTop + NewHeight) > newbmp.getHeight()) {
                int WithOutTop = (NewTop + NewHeight) - newbmp.getHeight();
                NewTop = NewTop - WithOutTop - 1;
                NewHeight = NewHeight - WithOutTop - 1;
            }
            if ((NewLeft + NewWidth) > newbmp.getWidth()) {
                int WithOutLeft = (NewLeft + NewWidth) - newbmp.getWidth() ;
                NewLeft = NewLeft - WithOutLeft - 1 ;
                NewWidth = NewWidth - WithOutLeft - 1 ;
            }
            try {
                // smallest integer down-scale that keeps both sides within 800 px
                int Scale = 1;
                // Example: a 1700x900 crop gives Scale 3, because 1700/2 is still 850, so the
                // output is 566x300.
                while (NewWidth/Scale > 800 || NewHeight/Scale > 800) {
                    Scale++;
                }
                // If the pullback drove the top or left below zero, the crop is abandoned and null
                // is returned; the catch also turns createBitmap failures into null.
                if (NewLeft >= 0 && NewTop >= 0 && NewWidth <= newbmp.getWidth() && NewHeight <= newbmp.getHeight()) {
                    newbmp = Bitmap.createBitmap(newbmp, NewLeft, NewTop, NewWidth, NewHeight);
                    newbmp = Bitmap.createScaledBitmap(newbmp,newbmp.getWidth()/Scale,newbmp.getHeight()/Scale,false);
                }
                else newbmp = null;
            }catch (Exception e){newbmp = null;}
        }
        return newbmp;
    }
    public  static  Rect ScreenRectToCameraRect(int CameraWidth, int CameraHeight, int ScreenWidth , int ScreenHeight, Rect ScreenRect){
        return  ScreenRectToCameraRect(new MyClassSize(CameraWidth , CameraHeight) , new MyClassSize(ScreenWidth,ScreenHeight) , ScreenRect);
    }
    /**
     * Height is used as the YUV width and Width as its height, so callers must pass the frame's
     * sides in that order.
     */
    public static Bitmap CropAndRotateImage(byte[] buffer, int Height, int Width) {
        Bitmap AreasImage = null;
        if (buffer != null) {
            if (buffer.length > 10)
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();

                    // With the camera2 flag in PublicVals set, the buffer is taken to hold an
                    // already encoded image and is copied unchanged; otherwise it is NV21 and is
                    // compressed to JPEG at quality 100.
                    if (!PublicVals.gUseCamea2) {
                        YuvImage yuvImage = new YuvImage(
                                buffer,
                                ImageFormat.NV21,
                                Height,
                                Width,
                                null);
                        Rect imageRect = new Rect(
                                0,
                                0,
                                Height,
                                Width);
                        yuvImage.compressToJpeg(imageRect, 100, out);
                    } else {
                        out.write(buffer);
                    }
                    byte[] imageBytes = out.toByteArray();
                    if (imageBytes != null && imageBytes.length > 0) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

                        Matrix matrix = new Matrix();
                        // Turns the frame a quarter-turn counter-clockwise, then mirrors it left
                        // to right about its centre.
                        matrix.postRotate(-90);

                        matrix.postScale(-1, 1, bitmap.getWidth() / 2, bitmap.getHeight() / 2);

                        AreasImage = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                    }
                } catch (Exception e) {
                    // A frame that fails to decode leaves bitmap null; the exception that follows
                    // is caught here and null is returned.
                    AreasImage = null;
                }
        }
        return AreasImage;
    }

    /**
     * Decodes an already encoded photo and passes it to the Bitmap overload; buffer must not be
     * null, and both preview sides must exceed 10 or null is returned.
     */
    public static Bitmap CropAndRotateImage_ImageTakePhoto(byte[] buffer,MyClassSize PreviewFrameSize, MyClassSize MobilePhoneSize ,int Rotate
    ,int Top ,int Left ,int Width ,int Height) {
        if (buffer.length > 0)
            if (buffer.length > 10 && PreviewFrameSize.getWidth() > 10 && PreviewFrameSize.getHeight() > 10){
                Bitmap bmp = BitmapFactory.decodeByteArray(buffer,0,buffer.length);
                return CropAndRotateImage_ImageTakePhoto(bmp,PreviewFrameSize,MobilePhoneSize,Rotate,Top,Left,Width,Height);
            }
        return null;
    }

    /**
     * Example: camera 640x480 and screen 1080x1920 give ratio 3 for left and width and ratioH 2.25
     * for top and height, so screen rect (10,20,110,220) becomes (30,45,330,495).
     */
    public static  Rect ScreenRectToCameraRect(MyClassSize CameraSize, MyClassSize ScreenSize, Rect ScreenRect){
        if (CameraSize!=null && ScreenSize != null && ScreenRect !=null){
            int CameraWidth = CameraSize.getWidth();
            int CameraHeight = CameraSize.getHeight();
            int ScreenWidth = ScreenSize.getWidth();
            int ScreenHeight = ScreenSize.getHeight();

            double ratio = (ScreenSize.getHeight() * 1.0 / (CameraSize.getWidth() * 1.0));
            double ratioH = (ScreenSize.getWidth() * 1.0 / (CameraSize.getHeight() * 1.0));

            try {
                int NewTop = (int) (ScreenRect.top * ratioH);
                int NewHeight = (int) (ScreenRect.height() * 1.0 * (1.0 * ratioH));
                // The vertical extent is clamped to the screen width and the horizontal extent to
                // the screen height, each pulled back by the overrun plus one.
                if ((NewTop + NewHeight) > ScreenSize.getWidth()) {
                    int WithOutTop = (NewTop + NewHeight) - ScreenSize.getWidth();
                    NewTop = NewTop - WithOutTop - 1;
                    NewHeight = NewHeight - WithOutTop - 1;
                }
                int NewLeft = (int) (ScreenRect.left * ratio);
                int NewWidth = (int) (ScreenRect.width() * 1.0 * (1.0 * ratio));
                if ((NewLeft + NewWidth) > ScreenSize.getHeight()) {
                    int WithOutLeft = (NewLeft + NewWidth) - ScreenSize.getHeight() ;
                    NewLeft = NewLeft - WithOutLeft - 1 ;
                    NewWidth = NewWidth - WithOutLeft - 1 ;
                }

                return new Rect(NewLeft , NewTop , NewLeft + NewWidth , NewTop + NewHeight);
            }catch (Exception e){}
        }
        return null;
    }

    /**
     * Crops a band from a live NV21 frame; its rows come from Top and Height, and it spans the
     * rotated frame's full width.
     */
    public static Bitmap CropAndRotateImage_onPreviewFrame(byte[] buffer, MyClassSize PreviewFrameSize,
    MyClassSize MobilePhoneSize,int Rotate ,int Top ,int Left ,int Width ,int Height) {
        if (buffer != null && buffer.length > 10 && PreviewFrameSize.getWidth() > 10 && PreviewFrameSize.getHeight() > 10)
            try {
                // Screen values are divided by phone height over preview width: a 1920-high phone
                // and a 1280-wide preview give 1.5, so Top 300 and Height 900 become rows 200 to
                // 800.
                double ratio = (MobilePhoneSize.getHeight() * 1.0 / (PreviewFrameSize.getWidth() * 1.0));
                int NewTop = (int) (Top/ratio);
                int NewHeight = (int) (Height * 1.0 / (ratio * 1.0));
                // The clamp uses the preview width because that side becomes the image height once
                // the frame is turned by 90 or 270 degrees.
                if ((NewTop + NewHeight) > PreviewFrameSize.getWidth()) {
                    int WithOutTop = (NewTop + NewHeight) - PreviewFrameSize.getWidth();
                    NewTop = NewTop - WithOutTop - 1;
                    NewHeight = NewHeight - WithOutTop - 1;
                }

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                YuvImage yuvImage = new YuvImage(
                        buffer,
                        ImageFormat.NV21,
                        PreviewFrameSize.getWidth(),
                        PreviewFrameSize.getHeight(),
                        null);
                Rect imageRect = new Rect(
                        0,
                        0,
                        PreviewFrameSize.getWidth(),
                        PreviewFrameSize.getHeight());
                yuvImage.compressToJpeg(imageRect, 100, out);
                if (out.size() > 0) {
                    byte[] imageBytes = out.toByteArray();
                    if (imageBytes.length > 0) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(Rotate);

                            Bitmap NewBMP = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                            // A band outside the rotated bitmap makes createBitmap throw, and the
                            // catch turns that into null.
                            NewBMP = Bitmap.createBitmap(NewBMP,0,NewTop ,NewBMP.getWidth(),NewHeight);
                            return NewBMP;
                        }
                    }
                }
            } catch (Exception e) {
                return null;
            }
        return null;
    }

    /**
     * No bounds checks here: the rectangle must lie inside bmp or createBitmap throws
     * IllegalArgumentException; a null input gives null.
     */
    public static Bitmap CropImage(Bitmap bmp, Rect CropRect) {
        Bitmap newbmp = null;
        if (bmp != null && CropRect != null) {
            newbmp = Bitmap.createBitmap(bmp, CropRect.left, CropRect.top, CropRect.width(), CropRect.height());
        }
        return newbmp;
    }

    public static Bitmap GetImageAndRotate(byte[] buffer,MyClassSize RealCameraSize ,int Rotate) {
        if (buffer != null && buffer.length > 10 && RealCameraSize.getWidth() > 10 && RealCameraSize.getHeight() > 10)
            try {
                byte[] imageBytes = null;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                YuvImage yuvImage = new YuvImage(
                        buffer,
                        ImageFormat.NV21,
                        RealCameraSize.getWidth(),
                        RealCameraSize.getHeight(),
                        null);
                Rect imageRect = new Rect(
                        0,
                        0,
                        RealCameraSize.getWidth(),
                        RealCameraSize.getHeight());
                yuvImage.compressToJpeg(imageRect, 100, out);
                if (out.size() > 0)
                    imageBytes = out.toByteArray();
                if (imageBytes != null && imageBytes.length > 0) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    // A zero rotation returns the decoded bitmap as is, which is null if decoding
                    // failed.
                    if (Rotate == 0)
                        return bitmap;
                    if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(Rotate);

                        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                    }
                }
            } catch (Exception e) {
                return null;
            }
        return null;
    }

    public static Bitmap RotateImage(Bitmap bmp, int Rotate) {
        Bitmap newbmp = null;
        if (bmp != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(Rotate);
            // The result is sized to the rotated bounds, so a turn of 90 or 270 degrees swaps
            // width and height.
            newbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
        }
        return newbmp;
    }
    /**
     * In test mode only, draws a 5-pixel red outline of drawRect straight onto bmp, which must be
     * mutable for Canvas to accept it. Returns the canvas, or null when test mode is off or the
     * rectangle's top-left corner lies outside the bitmap.
     */
    public static Canvas drawTestBox(Bitmap bmp ,Rect drawRect){
        if (PublicVals.getTestMode() && drawRect.left < bmp.getWidth() && drawRect.top < bmp.getHeight()){
            Canvas canvas = new Canvas(bmp);
            Paint paint = new Paint();
            paint.setStrokeWidth(5);
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(drawRect,paint); //drawing rectangle
            paint.setStrokeWidth(5);
            return canvas;
        }
        return null;
    }
}
