package cardscan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;

import com.torrorel.othertools.CameraHost;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the card scanner: a card held in front of the camera. The card is drawn (its
 * number grouped in fours, in DejaVu Sans Mono on a light card) and given to the scanner screens
 * as NV21 preview frames; a line of text alone is what the recogniser gets from a detected box.
 */
public final class CardCamera {
    private static final int CARD = 0xFFDCE6F2, INK = 0xFF1A237E, TABLE = 0xFF303030;

    /** A line of card text, as a box the detector found would hold it. */
    public static Bitmap line(String text) {
        BufferedImage image = new BufferedImage(12 + 18 * text.length(), 44, BufferedImage.TYPE_INT_RGB);
        draw(image, 0, image.getHeight(), 30, text, 6, 32, "");
        int[] argb = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        return Bitmap.createBitmap(argb, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /** Shows the card in the middle of the camera's view until the screen finishes. */
    public static void showCardUntilFinished(Activity screen, Camera camera, String number, String date) throws InterruptedException {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Upright, as the portrait screen shows it; the frame holds it turned a quarter to the left.
        BufferedImage view = new BufferedImage(size.height, size.width, BufferedImage.TYPE_INT_RGB);
        int cardHeight = size.height * 54 / 86, top = (size.width - cardHeight) / 2;
        draw(view, top, cardHeight, size.height / 16, number.replaceAll("\\s", "").replaceAll("(\\d{4})(?=\\d)", "$1 "),
                size.height / 12, top + cardHeight * 45 / 100, date);
        BufferedImage turned = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++) turned.setRGB(x, y, view.getRGB(size.height - 1 - y, x));
        byte[] frame = CameraHost.nv21(turned);
        for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
            shadowOf(camera).invokePreviewCallback(frame);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The card between rows top and top + height, with the text at (left, baseline) and the date under it. */
    private static void draw(BufferedImage image, int top, int height, int fontSize, String text, int left, int baseline, String date) {
        Graphics2D canvas = image.createGraphics();
        canvas.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        canvas.setColor(new Color(TABLE));
        canvas.fillRect(0, 0, image.getWidth(), image.getHeight());
        canvas.setColor(new Color(CARD));
        canvas.fillRect(0, top, image.getWidth(), height);
        canvas.setColor(new Color(INK));
        try {
            canvas.setFont(Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/DejaVuSansMono-Bold.ttf")).deriveFont((float) fontSize));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        canvas.drawString(text, left, baseline);
        canvas.drawString(date, image.getWidth() * 5 / 12, baseline + height / 4);
    }
}
