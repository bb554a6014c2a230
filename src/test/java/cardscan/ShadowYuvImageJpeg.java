package cardscan;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The JPEG encoding of camera (NV21) frames that Android does and Robolectric's YuvImage doesn't
 * (its compressToJpeg always fails): the crop is converted to RGB and Bitmap.compress writes the
 * JPEG. For @Config(shadows = ShadowYuvImageJpeg.class) with native graphics.
 */
@Implements(YuvImage.class)
public class ShadowYuvImageJpeg {
    @RealObject
    private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        byte[] yuv = real.getYuvData();
        int width = real.getWidth();
        int[] argb = new int[rect.width() * rect.height()];
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                int uv = width * real.getHeight() + (y / 2) * width + (x & ~1);
                float luma = 1.164f * ((yuv[y * width + x] & 0xff) - 16);
                int v = (yuv[uv] & 0xff) - 128;
                int u = (yuv[uv + 1] & 0xff) - 128;
                argb[(y - rect.top) * rect.width() + x - rect.left] =
                        Color.rgb(clamp(luma + 1.596f * v), clamp(luma - 0.813f * v - 0.391f * u), clamp(luma + 2.018f * u));
            }
        }
        return Bitmap.createBitmap(argb, rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(float c) {
        return Math.max(0, Math.min(255, Math.round(c)));
    }
}
