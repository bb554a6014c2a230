/*
 * Turns an NV21 camera preview frame into a rotated Bitmap crop, and flattens a Bitmap into packed
 * RGB bytes. decodeFrame maps a crop given in display coordinates back into preview columns
 * through scaleRatio. It then JPEG-encodes that column band over the full frame height, decodes it
 * and rotates it by 90 degrees.
 */
package cardscan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

abstract class FrameUtils {

	public static Bitmap decodeFrame(byte[] data, FrameSize previewSize, int startX, int cropWidth, double scaleRatio) {
		Bitmap result = null;
		// Returns null for null or very short data, or when any step in the try block throws.
		if (data != null && data.length > 10) {
			// Display coordinates divided by scaleRatio give preview columns: startX 300,
			// cropWidth 600 and ratio 1.5 give x 200 and width 400.
			int x = (int) ((startX) / scaleRatio);
			int width = (int) ((cropWidth * 1.0) / (scaleRatio * 1.0));
			int right = x + width;
			try {
				// Keep the crop inside the preview frame
				if (right > previewSize.getWidth()) {
					// With x 300 and width 400 on a 640-wide preview, right is 700, so 61 comes
					// off both x and width and the band ends at column 578.
					int remainingWidth = right - previewSize.getWidth() + 1;
					x -= remainingWidth;
					width -= remainingWidth;
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				YuvImage yuv = new YuvImage(data, ImageFormat.NV21, previewSize.getWidth(), previewSize.getHeight(), null);
				yuv.compressToJpeg(new Rect(x,0,x+width, previewSize.getHeight()), 100, baos);
				byte[] content = baos.toByteArray();
				if(content != null && content.length > 0) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(content, 0, content.length);
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
				}
			} catch(Exception ex) { }
		}
		return result;
	}

	public static byte[] toRgbBytes(Bitmap bmp) {
		int[] pix = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(pix, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		byte[] bytes = new byte[bmp.getWidth() * bmp.getHeight() * 3];
		for(int i = 0; i < pix.length; ++i) {
			// Alpha is dropped, and each pixel becomes R, G, B bytes in row order.
			int r = (pix[i] >> 16) & 0xff;
			int g = (pix[i] >> 8) & 0xff;
			int b = (pix[i]) & 0xff;
			bytes[i * 3 + 0] = (byte) r;
			bytes[i * 3 + 1] = (byte) g;
			bytes[i * 3 + 2] = (byte) b;
		}
		return bytes;
	}
}
