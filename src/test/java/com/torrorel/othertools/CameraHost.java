package com.torrorel.othertools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.torrorel.sdk.IdentityVerificationSDK;
import com.torrorel.sdk.IdentityVerificationSDK_EventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNativeBitmap;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.ServiceStandIn;

/**
 * Test host for the camera screens: plays the host app (Init, modules, Start), the device camera
 * (pictures and preview frames the test makes) and points the SDK at the server stand-in.
 * Use with {@code @GraphicsMode(NATIVE)} and
 * {@code @Config(shadows = {CameraHost.PictureCamera.class, CameraHost.Nv21ToJpeg.class, CameraHost.DeviceBitmap.class})}.
 */
public final class CameraHost implements IdentityVerificationSDK_EventListener {
    /** What the camera returns from takePicture (JPEG bytes). */
    public static byte[] picture;

    /** Robolectric's camera delivers empty pictures: this one delivers {@link #picture}, later on the looper. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        static PictureCamera current;
        @RealObject private Camera real;

        @Implementation
        protected void setPreviewCallback(Camera.PreviewCallback cb) {
            current = this;
            super.setPreviewCallback(cb);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            final byte[] data = picture;
            new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(data, real));
        }
    }

    /** Robolectric has no YUV encoder (compressToJpeg gives false): NV21 to JPEG through Bitmap. */
    @Implements(YuvImage.class)
    public static class Nv21ToJpeg {
        @RealObject private YuvImage real;

        @Implementation
        protected boolean compressToJpeg(Rect r, int quality, OutputStream out) {
            byte[] d = real.getYuvData();
            int w = real.getWidth(), h = real.getHeight();
            int[] px = new int[r.width() * r.height()];
            for (int y = r.top; y < r.bottom; y++)
                for (int x = r.left; x < r.right; x++) {
                    int yy = d[y * w + x] & 255, uv = w * h + (y / 2) * w + (x & ~1);
                    int v = (d[uv] & 255) - 128, u = (d[uv + 1] & 255) - 128;
                    px[(y - r.top) * r.width() + x - r.left] = 0xff000000 | clamp(yy + 1.402 * v) << 16
                            | clamp(yy - 0.344 * u - 0.714 * v) << 8 | clamp(yy + 1.772 * u);
                }
            return Bitmap.createBitmap(px, r.width(), r.height(), Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }

    /**
     * Android keeps ARGB_8888 pixels as R,G,B,A bytes, Robolectric's native Skia as B,G,R,A: the
     * engine reads what copyPixelsToBuffer gives, so it gets a device's byte order here too
     * (ARGB_8888 bitmaps only, the ones the screens decode).
     */
    @Implements(value = Bitmap.class, callNativeMethodsByDefault = true)
    public static class DeviceBitmap extends ShadowNativeBitmap {
        @RealObject private Bitmap real;

        @Implementation
        protected void copyPixelsToBuffer(Buffer dst) {
            int w = real.getWidth(), h = real.getHeight();
            int[] px = new int[w * h];
            real.getPixels(px, 0, w, 0, 0, w, h);
            ByteBuffer b = (ByteBuffer) dst;
            for (int p : px) b.put((byte) (p >> 16)).put((byte) (p >> 8)).put((byte) p).put((byte) (p >>> 24));
        }
    }

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }

    private static ServiceStandIn server;

    public final List<IdentityVerificationSDK_EventListener.enmResult> results = new ArrayList<>();
    public final List<IdentityVerificationSDK_EventListener.enmSendDataState> states = new ArrayList<>();
    public String[] mrz;
    public final IdentityVerificationSDK sdk = new IdentityVerificationSDK();
    public final Activity app;

    /** Init (the licence check refuses), then the state a passed check leaves; the server stand-in. */
    public CameraHost() throws Exception {
        Application a = RuntimeEnvironment.getApplication();
        shadowOf(a).grantPermissions(Manifest.permission.CAMERA);
        // The phone's camera offers 1280x720 previews and pictures, the size the screens ask for.
        for (int id = 0; id < 2; id++) {
            Camera c = Camera.open(id);
            Camera.Parameters p = c.getParameters();
            shadowOf(p).addSupportedPreviewSize(1280, 720);
            p.set("picture-size-values", p.get("picture-size-values") + ",1280x720");
            c.release();
        }
        if (server == null) server = ServiceStandIn.start(0, null);
        app = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.Init(app, "test-key", this);
        PublicVals.setInitedModel(true);
        PublicVals.setInitedResult(200);
        sdk.setBaseURL(server.baseUrl());
        idle();
        results.clear();
    }

    /** The server stand-in the SDK is pointed at. */
    public static ServiceStandIn server() {
        return server;
    }

    public CameraHost start(IdentityVerificationSDK_EventListener.Workflow... modules) {
        for (IdentityVerificationSDK_EventListener.Workflow m : modules) sdk.addModule(m);
        sdk.Start();
        return this;
    }

    /** The screen the SDK started next, created, shown and focused as the system does. */
    public <T extends Activity> ActivityController<T> nextScreen(Class<T> screen) {
        idle();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen started", i);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(screen, i).setup().windowFocusChanged(true);
        idle();
        return c;
    }

    /** A preview frame (NV21 of the image) from the camera a screen set its callback on. */
    public static void showFrame(BufferedImage frame) {
        PictureCamera.current.invokePreviewCallback(nv21(frame));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done or 30 s pass (HTTP answers come from other threads). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    // ------------------------------------------------------------------ pictures the test makes

    public static final Color SKIN = new Color(224, 172, 140);
    public static final Color OTHER_SKIN = new Color(150, 90, 60);
    /** A light wall or card, and a dark table. */
    public static final Color LIGHT = new Color(235, 235, 245), DARK = new Color(50, 50, 60);

    /** A w x h scene of the given background with a face (skin oval, eyes, mouth) in box. */
    public static BufferedImage scene(int w, int h, Color background, Rect box, Color skin) {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, w, h);
        if (box != null) {
            g.setColor(skin);
            g.fillOval(box.left, box.top, box.width(), box.height());
            g.setColor(new Color(40, 30, 30));
            int ew = box.width() / 6, eh = box.height() / 12;
            g.fillOval(box.left + box.width() / 4 - ew / 2, box.top + box.height() / 3, ew, eh);
            g.fillOval(box.left + box.width() * 3 / 4 - ew / 2, box.top + box.height() / 3, ew, eh);
            g.fillRect(box.left + box.width() / 3, box.top + box.height() * 3 / 4, box.width() / 3, eh);
        }
        g.dispose();
        return im;
    }

    /** Text lines in a monospaced font on white, from (x, y), one line every size * 1.5 px. */
    public static BufferedImage withText(BufferedImage im, int x, int y, int size, String... lines) {
        Graphics2D g = im.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, size));
        for (int i = 0; i < lines.length; i++) g.drawString(lines[i], x, y + size + i * size * 3 / 2);
        g.dispose();
        return im;
    }

    /** The image turned by quarter turns clockwise (1 = 90 degrees). */
    public static BufferedImage turn(BufferedImage im, int quarters) {
        for (int q = 0; q < ((quarters % 4) + 4) % 4; q++) {
            BufferedImage t = new BufferedImage(im.getHeight(), im.getWidth(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < im.getHeight(); y++)
                for (int x = 0; x < im.getWidth(); x++)
                    t.setRGB(im.getHeight() - 1 - y, x, im.getRGB(x, y));
            im = t;
        }
        return im;
    }

    public static byte[] jpeg(BufferedImage im) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "jpg", out);
        return out.toByteArray();
    }

    public static byte[] nv21(BufferedImage im) {
        int w = im.getWidth(), h = im.getHeight();
        byte[] d = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int p = im.getRGB(x, y), r = p >> 16 & 255, g = p >> 8 & 255, b = p & 255;
                d[y * w + x] = (byte) clamp(0.299 * r + 0.587 * g + 0.114 * b);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int uv = w * h + (y / 2) * w + x;
                    d[uv] = (byte) clamp(0.5 * r - 0.419 * g - 0.081 * b + 128);
                    d[uv + 1] = (byte) clamp(-0.169 * r - 0.331 * g + 0.5 * b + 128);
                }
            }
        return d;
    }

    /** Share of skin-coloured pixels (the engine stand-in's rule) in a bitmap. */
    public static double skinShare(Bitmap bmp) {
        int n = 0, total = bmp.getWidth() * bmp.getHeight();
        for (int y = 0; y < bmp.getHeight(); y++)
            for (int x = 0; x < bmp.getWidth(); x++) {
                int p = bmp.getPixel(x, y), r = p >> 16 & 255, g = p >> 8 & 255, b = p & 255;
                if (r > 95 && g > 40 && b > 20 && r > g && r > b && r - Math.min(g, b) > 15 && Math.abs(r - g) > 15) n++;
            }
        return n / (double) total;
    }

    // ------------------------------------------------------------------ the host app's listener

    @Override
    public void LiveSDK_onSendDataState(enmSendDataState state) {
        states.add(state);
    }

    @Override
    public void LiveSDK_onResult(enmResult result) {
        results.add(result);
    }

    @Override
    public void LiveSDK_onReadMRZ(enmResult result, String fields, String type, String label, String text, String box) {
        results.add(result);
        mrz = new String[] {fields, type, label, text, box};
    }
}
