package cardscan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.RuntimeEnvironment;
import org.tensorflow.Graph;
import org.tensorflow.ndarray.Shape;
import org.tensorflow.op.Ops;
import org.tensorflow.op.core.Placeholder;
import org.tensorflow.types.TInt64;
import org.tensorflow.types.TUint8;

import static org.robolectric.Shadows.shadowOf;

/**
 * Small models with the tensors of the vendor's (which can't be had), added to the app's assets:
 * the detector (A0D3F1B5D7.rhm) finds a number region and a date region below it; the recogniser
 * (B6D2A9F7C3.rhm) reads NUMBER and DATE; labels.rhm reads back the labels a 50x1 bitmap from
 * labelsBitmap carries. Also the camera frames the scanner screens get.
 */
public final class CardScanModels {
    /** "6037 6912 3456 7899" with labels 10-19 and 20 (space) among them. */
    public static final long[] NUMBER = {6, 0, 3, 7, 20, 16, 19, 11, 12, 20, 3, 4, 5, 6, 20, 7, 8, 9, 19, -1};
    /** "1402/05" (21 is the slash). */
    public static final long[] DATE = {1, 4, 10, 2, 21, 10, 5, -1};

    public static void install() throws Exception {
        Graph detector = new Graph();
        Ops tf = Ops.create(detector);
        tf.withName("image_tensor").placeholder(TUint8.class, Placeholder.shape(Shape.of(1, -1, -1, 3)));
        tf.withName("detection_boxes").constant(new float[][][]{{{0.1f, 0.05f, 0.4f, 0.95f}, {0.6f, 0.5f, 0.9f, 0.8f}}});
        tf.withName("detection_scores").constant(new float[][]{{0.9f, 0.9f}});
        tf.withName("detection_classes").constant(new float[][]{{1, 2}});
        tf.withName("num_detections").constant(new float[]{2});

        Graph recogniser = new Graph();
        tf = Ops.create(recogniser);
        tf.withName("tensor_x").placeholder(TUint8.class, Placeholder.shape(Shape.of(1, -1, -1, 3)));
        tf.withName("result_out").constant(new long[][]{padded(NUMBER), padded(DATE), padded()});

        // Each pixel carries label + 1 of the three sequences in R, G and B; 0 is the end (-1).
        Graph labels = new Graph();
        tf = Ops.create(labels);
        Placeholder<TUint8> x = tf.withName("tensor_x").placeholder(TUint8.class, Placeholder.shape(Shape.of(1, 1, 50, 3)));
        tf.withName("result_out").math.sub(tf.dtypes.cast(tf.linalg.transpose(
                tf.reshape(x, tf.constant(new long[]{50, 3})), tf.constant(new int[]{1, 0})), TInt64.class), tf.constant(1L));

        File apk = File.createTempFile("card-models", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            String[] names = {"A0D3F1B5D7.rhm", "B6D2A9F7C3.rhm", "labels.rhm"};
            Graph[] graphs = {detector, recogniser, labels};
            for (int i = 0; i < names.length; i++) {
                zip.putNextEntry(new ZipEntry("assets/" + names[i]));
                zip.write(graphs[i].toGraphDef().toByteArray());
                graphs[i].close();
            }
        }
        RuntimeEnvironment.getApplication().getAssets().addAssetPath(apk.getPath());
    }

    private static long[] padded(long... labels) {
        long[] sequence = new long[50];
        Arrays.fill(sequence, -1);
        System.arraycopy(labels, 0, sequence, 0, labels.length);
        return sequence;
    }

    /** A 50x1 bitmap that labels.rhm reads as the given (up to three) label sequences. */
    public static Bitmap labelsBitmap(long[]... sequences) {
        Bitmap bitmap = Bitmap.createBitmap(50, 1, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 50; i++) {
            int[] rgb = new int[3];
            for (int s = 0; s < sequences.length; s++)
                rgb[s] = i < sequences[s].length ? (int) sequences[s][i] + 1 : 0;
            bitmap.setPixel(i, 0, Color.rgb(rgb[0], rgb[1], rgb[2]));
        }
        return bitmap;
    }

    /** Feeds grey NV21 frames of the preview size through the camera until the screen finishes. */
    public static void feedFramesUntilFinished(Activity screen, Camera camera) throws InterruptedException {
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
            shadowOf(camera).invokePreviewCallback(frame);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
