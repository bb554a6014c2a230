/*
 * Stand-in for the card vendor's two OCR models, which can't be had: the detector A0D3F1B5D7.rhm
 * and the recogniser B6D2A9F7C3.rhm, frozen TensorFlow graphs with the tensors cardscan reads.
 * The build runs this file (java CardModels.java OUTDIR) and packages both into the app's assets.
 *
 * Both find the ink in the picture they are given: pixels on the far side of the mid-grey between
 * the picture's darkest and lightest, on the side the fewest pixels lie, when the picture has any
 * contrast. The detector boxes each band of inked rows (the first a card number, the next a date).
 * The recogniser cuts the ink into runs of inked columns, the character cells, scales each to its
 * ink and takes the nearest glyph of DejaVu Sans Mono (rendered here, run through the same cells);
 * a gap wider than half the cells' height is a space.
 */

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.tensorflow.Graph;
import org.tensorflow.Operand;
import org.tensorflow.Session;
import org.tensorflow.Tensor;
import org.tensorflow.ndarray.Shape;
import org.tensorflow.ndarray.buffer.DataBuffers;
import org.tensorflow.ndarray.index.Indices;
import org.tensorflow.op.Ops;
import org.tensorflow.op.core.Placeholder;
import org.tensorflow.op.core.Squeeze;
import org.tensorflow.op.core.Stack;
import org.tensorflow.op.linalg.MatMul;
import org.tensorflow.types.TBool;
import org.tensorflow.types.TFloat32;
import org.tensorflow.types.TInt32;
import org.tensorflow.types.TInt64;
import org.tensorflow.types.TUint8;

public class CardModels {
    static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSansMono-Bold.ttf";
    static final String GLYPHS = "0123456789/";
    /** The recogniser's labels of GLYPHS; 20 is a space, -1 ends a sequence. */
    static final long[] LABELS = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 21};
    static final int CELL_H = 24, CELL_W = 16, SEQUENCE = 50;

    public static void main(String[] args) throws Exception {
        File dir = new File(args[0]);
        dir.mkdirs();
        Files.write(new File(dir, "A0D3F1B5D7.rhm").toPath(), detector());
        Files.write(new File(dir, "B6D2A9F7C3.rhm").toPath(), recogniser(templates()));
    }

    /** Each glyph drawn alone, through the recogniser's cells. */
    static float[][] templates() throws Exception {
        Font font = Font.createFont(Font.TRUETYPE_FONT, new File(FONT)).deriveFont(48f);
        float[][] templates = new float[GLYPHS.length()][CELL_H * CELL_W];
        try (Graph graph = new Graph(); Session session = new Session(graph)) {
            Ops tf = Ops.create(graph);
            Placeholder<TUint8> x = tf.placeholder(TUint8.class);
            Operand<TFloat32> ink = ink(tf, x);
            Operand<TInt64>[] runs = runs(tf, tf.sum(ink, tf.constant(0)));
            Operand<TFloat32> cells = cells(tf, ink, runs[0], runs[1])[0];
            for (int g = 0; g < GLYPHS.length(); g++) {
                BufferedImage image = new BufferedImage(64, 80, BufferedImage.TYPE_INT_RGB);
                Graphics2D canvas = image.createGraphics();
                canvas.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                canvas.setColor(Color.WHITE);
                canvas.fillRect(0, 0, 64, 80);
                canvas.setColor(Color.BLACK);
                canvas.setFont(font);
                canvas.drawString(GLYPHS.substring(g, g + 1), 16, 60);
                byte[] rgb = new byte[64 * 80 * 3];
                for (int i = 0; i < 64 * 80; i++) {
                    int p = image.getRGB(i % 64, i / 64);
                    rgb[3 * i] = (byte) (p >> 16);
                    rgb[3 * i + 1] = (byte) (p >> 8);
                    rgb[3 * i + 2] = (byte) p;
                }
                try (Tensor in = TUint8.tensorOf(Shape.of(1, 80, 64, 3), DataBuffers.of(rgb, true, false));
                     TFloat32 out = (TFloat32) session.runner().feed(x, in).fetch(cells).run().get(0)) {
                    out.asRawTensor().data().asFloats().read(templates[g]);
                }
            }
        }
        return templates;
    }

    /** "image_tensor" uint8 [1,H,W,3] to detection_boxes / _scores / _classes and num_detections. */
    static byte[] detector() {
        try (Graph graph = new Graph()) {
            Ops tf = Ops.create(graph);
            Operand<TUint8> x = tf.withName("image_tensor").placeholder(TUint8.class, Placeholder.shape(Shape.of(1, -1, -1, 3)));
            Operand<TFloat32> ink = ink(tf, x);
            Operand<TInt64>[] bands = runs(tf, tf.sum(ink, tf.constant(1)));
            Operand<TFloat32> height = size(tf, ink, 0), width = size(tf, ink, 1);
            Operand<TFloat32> rows = span(tf, ink, 0, bands[0], bands[1]);
            Operand<TFloat32> columns = tf.linalg.matMul(rows, ink);
            Operand<TFloat32> left = firstInked(tf, columns, 1), right = lastInked(tf, columns, 1);
            Operand<TFloat32> top = tf.dtypes.cast(bands[0], TFloat32.class), bottom = tf.dtypes.cast(bands[1], TFloat32.class);
            Operand<TFloat32> margin = tf.constant(4f), one = tf.constant(1f);
            Operand<TFloat32> boxes = tf.stack(List.of(
                    fraction(tf, tf.math.sub(top, margin), height), fraction(tf, tf.math.sub(left, margin), width),
                    fraction(tf, tf.math.add(bottom, tf.math.add(margin, one)), height),
                    fraction(tf, tf.math.add(right, tf.math.add(margin, one)), width)), Stack.axis(1L));
            Operand<TFloat32> order = tf.dtypes.cast(tf.range(tf.constant(1L), tf.math.add(tf.size(bands[0], TInt64.class), tf.constant(1L)), tf.constant(1L)), TFloat32.class);
            tf.withName("detection_boxes").expandDims(boxes, tf.constant(0));
            tf.withName("detection_scores").expandDims(tf.onesLike(order), tf.constant(0));
            tf.withName("detection_classes").expandDims(tf.math.minimum(order, tf.constant(2f)), tf.constant(0));
            tf.withName("num_detections").reshape(tf.dtypes.cast(tf.size(bands[0]), TFloat32.class), tf.constant(new int[]{1}));
            return graph.toGraphDef().toByteArray();
        }
    }

    /** "tensor_x" uint8 [1,H,W,3] to "result_out" int64 [3,50]: the reading, then two empty ones. */
    static byte[] recogniser(float[][] templates) {
        try (Graph graph = new Graph()) {
            Ops tf = Ops.create(graph);
            Operand<TUint8> x = tf.withName("tensor_x").placeholder(TUint8.class, Placeholder.shape(Shape.of(1, -1, -1, 3)));
            Operand<TFloat32> ink = ink(tf, x);
            Operand<TInt64>[] runs = runs(tf, tf.sum(ink, tf.constant(0)));
            Operand<TFloat32>[] cells = cells(tf, ink, runs[0], runs[1]);
            Operand<TFloat32> distance = tf.sum(tf.math.square(tf.math.sub(tf.expandDims(cells[0], tf.constant(1)),
                    tf.expandDims(tf.constant(templates), tf.constant(0)))), tf.constant(2));
            Operand<TInt64> labels = tf.gather(tf.constant(LABELS), tf.math.argMin(distance, tf.constant(1)), tf.constant(0));

            Operand<TInt64> next = tf.concat(List.of(tf.stridedSlice(runs[0], Indices.sliceFrom(1)), tf.constant(new long[]{0})), tf.constant(0));
            Operand<TFloat32> gap = tf.dtypes.cast(tf.math.sub(next, tf.math.add(runs[1], tf.constant(1L))), TFloat32.class);
            Operand<TBool> space = tf.math.greater(gap, tf.math.mul(tf.constant(0.5f), tf.max(cells[1], tf.constant(0))));
            Operand<TInt64> spaces = tf.math.sub(tf.math.mul(tf.dtypes.cast(space, TInt64.class), tf.constant(22L)), tf.constant(2L));
            Operand<TInt64> pairs = tf.reshape(tf.stack(List.of(labels, spaces), Stack.axis(1L)), tf.constant(new int[]{-1}));
            Operand<TInt64> read = tf.booleanMask(pairs, tf.math.notEqual(pairs, tf.constant(-2L)));
            Operand<TInt64> end = tf.fill(tf.constant(new int[]{SEQUENCE}), tf.constant(-1L));
            Operand<TInt64> sequence = tf.stridedSlice(tf.concat(List.of(read, end), tf.constant(0)), Indices.sliceTo(SEQUENCE));
            tf.withName("result_out").stack(List.of(sequence, end, end));
            return graph.toGraphDef().toByteArray();
        }
    }

    /** The ink of a [1,H,W,3] picture as 1s in [H,W]. */
    static Operand<TFloat32> ink(Ops tf, Operand<TUint8> x) {
        Operand<TFloat32> lum = tf.math.mean(tf.dtypes.cast(tf.squeeze(x, Squeeze.axis(List.of(0L))), TFloat32.class), tf.constant(2));
        Operand<TInt32> all = tf.constant(new int[]{0, 1});
        Operand<TFloat32> lowest = tf.min(lum, all), highest = tf.max(lum, all);
        Operand<TFloat32> mid = tf.math.mul(tf.math.add(lowest, highest), tf.constant(0.5f));
        Operand<TBool> darkInk = tf.math.greater(tf.math.mean(lum, all), mid);
        Operand<TBool> ink = tf.math.equal(tf.math.less(lum, mid), darkInk);
        Operand<TBool> contrast = tf.math.greater(tf.math.sub(highest, lowest), tf.constant(64f));
        return tf.dtypes.cast(tf.math.logicalAnd(ink, contrast), TFloat32.class);
    }

    /** First and last index of each run of non-zero entries of a profile. */
    @SuppressWarnings("unchecked")
    static Operand<TInt64>[] runs(Ops tf, Operand<TFloat32> profile) {
        Operand<TBool> off = tf.constant(new boolean[]{false});
        Operand<TBool> on = tf.concat(List.of(off, tf.math.greater(profile, tf.constant(0f)), off), tf.constant(0));
        Operand<TBool> here = tf.stridedSlice(on, Indices.slice(1, -1));
        Operand<TBool> before = tf.stridedSlice(on, Indices.sliceTo(-2)), after = tf.stridedSlice(on, Indices.sliceFrom(2));
        Operand<TInt32> flat = tf.constant(new int[]{-1});
        return new Operand[]{tf.reshape(tf.where(tf.math.logicalAnd(here, tf.math.logicalNot(before))), flat),
                tf.reshape(tf.where(tf.math.logicalAnd(here, tf.math.logicalNot(after))), flat)};
    }

    /** The cells' ink scaled to CELL_H x CELL_W, flattened, and their heights. */
    @SuppressWarnings("unchecked")
    static Operand<TFloat32>[] cells(Ops tf, Operand<TFloat32> ink, Operand<TInt64> first, Operand<TInt64> last) {
        Operand<TFloat32> rows = tf.linalg.matMul(ink, span(tf, ink, 1, first, last), MatMul.transposeB(true));
        Operand<TFloat32> top = firstInked(tf, rows, 0), bottom = lastInked(tf, rows, 0);
        Operand<TFloat32> height = tf.math.sub(size(tf, ink, 0), tf.constant(1f)), width = tf.math.sub(size(tf, ink, 1), tf.constant(1f));
        Operand<TFloat32> boxes = tf.stack(List.of(tf.math.div(top, height), tf.math.div(tf.dtypes.cast(first, TFloat32.class), width),
                tf.math.div(bottom, height), tf.math.div(tf.dtypes.cast(last, TFloat32.class), width)), Stack.axis(1L));
        Operand<TFloat32> crops = tf.image.cropAndResize(tf.expandDims(tf.expandDims(ink, tf.constant(0)), tf.constant(3)), boxes,
                tf.zerosLike(tf.dtypes.cast(first, TInt32.class)), tf.constant(new int[]{CELL_H, CELL_W}));
        return new Operand[]{tf.reshape(crops, tf.constant(new int[]{-1, CELL_H * CELL_W})),
                tf.math.add(tf.math.sub(bottom, top), tf.constant(1f))};
    }

    /** [n, size of the axis]: 1 where the index along the axis lies in [first, last] of each run. */
    static Operand<TFloat32> span(Ops tf, Operand<TFloat32> ink, int axis, Operand<TInt64> first, Operand<TInt64> last) {
        Operand<TInt64> index = tf.expandDims(tf.range(tf.constant(0L), tf.gather(tf.shape(ink, TInt64.class), tf.constant(axis), tf.constant(0)), tf.constant(1L)), tf.constant(0));
        Operand<TInt32> column = tf.constant(1);
        return tf.dtypes.cast(tf.math.logicalAnd(tf.math.greaterEqual(index, tf.expandDims(first, column)),
                tf.math.lessEqual(index, tf.expandDims(last, column))), TFloat32.class);
    }

    /** Along the axis of counts: the first index with a count above zero (1e6 when none). */
    static Operand<TFloat32> firstInked(Ops tf, Operand<TFloat32> counts, int axis) {
        Operand<TFloat32> inked = tf.dtypes.cast(tf.math.greater(counts, tf.constant(0f)), TFloat32.class);
        return tf.min(tf.math.add(index(tf, counts, axis), tf.math.mul(tf.math.sub(tf.constant(1f), inked), tf.constant(1e6f))), tf.constant(axis));
    }

    /** Along the axis of counts: the last index with a count above zero (0 when none). */
    static Operand<TFloat32> lastInked(Ops tf, Operand<TFloat32> counts, int axis) {
        Operand<TFloat32> inked = tf.dtypes.cast(tf.math.greater(counts, tf.constant(0f)), TFloat32.class);
        return tf.max(tf.math.mul(index(tf, counts, axis), inked), tf.constant(axis));
    }

    /** The indices along the axis of a 2-D tensor, shaped to broadcast against it. */
    static Operand<TFloat32> index(Ops tf, Operand<TFloat32> counts, int axis) {
        Operand<TFloat32> index = tf.range(tf.constant(0f), size(tf, counts, axis), tf.constant(1f));
        return tf.expandDims(index, tf.constant(1 - axis));
    }

    static Operand<TFloat32> size(Ops tf, Operand<TFloat32> x, int axis) {
        return tf.dtypes.cast(tf.gather(tf.shape(x), tf.constant(axis), tf.constant(0)), TFloat32.class);
    }

    /** A pixel position as a fraction of the size, kept in [0, 1]. */
    static Operand<TFloat32> fraction(Ops tf, Operand<TFloat32> position, Operand<TFloat32> size) {
        return tf.math.minimum(tf.math.maximum(tf.math.div(position, size), tf.constant(0f)), tf.constant(1f));
    }
}
