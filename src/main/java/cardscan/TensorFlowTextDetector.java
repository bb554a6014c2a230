/*
 * Runs an object-detection graph over a frame and turns its fixed-size output arrays into
 * Detection objects with pixel rectangles. detectRegions converts the Bitmap to RGB bytes and
 * delegates to detect, ignoring rotation and padding. detect feeds the frame, runs the graph,
 * fetches the four outputs and scales at most ten boxes.
 */
package cardscan;

import android.graphics.Bitmap;
import android.graphics.RectF;

import inference.TensorFlowModel;

import java.util.ArrayList;
import java.util.List;

/**
 * TextDetector on an object-detection graph: input "image_tensor" uint8 [1,H,W,3]; outputs
 * "detection_boxes" [1,N,4] (top, left, bottom, right as fractions of the image),
 * "detection_scores" [1,N], "detection_classes" [1,N] (1 numbers, 2 date) and "num_detections" [1].
 */
class TensorFlowTextDetector implements TextDetector {
    /**
     * Output buffers hold ten detections, and num_detections is clamped to this.
     */
    private static final int MAX_RESULTS = 10;
    private static final String[] LABELS = {"???", "numbers", "date"};
    private static final String[] OUTPUT_NAMES = {"detection_boxes", "detection_scores", "detection_classes", "num_detections"};

    private final TensorFlowModel model;

    TensorFlowTextDetector(TensorFlowModel model) {
        this.model = model;
    }

    @Override
    public List<Detection> detectRegions(Bitmap bitmap, int rotation, int padding) {
        return detect(new ImageFrame(bitmap.getWidth(), bitmap.getHeight(), FrameUtils.toRgbBytes(bitmap), bitmap));
    }

    @Override
    public List<Detection> detect(ImageFrame frame) {
        model.feed("image_tensor", frame.getBytes(), 1, frame.getHeight(), frame.getWidth(), 3);
        model.run(OUTPUT_NAMES, false);
        float[] boxes = new float[MAX_RESULTS * 4];
        float[] scores = new float[MAX_RESULTS];
        float[] classes = new float[MAX_RESULTS];
        float[] count = new float[1];
        model.fetch(OUTPUT_NAMES[0], boxes);
        model.fetch(OUTPUT_NAMES[1], scores);
        model.fetch(OUTPUT_NAMES[2], classes);
        model.fetch(OUTPUT_NAMES[3], count);

        List<Detection> detections = new ArrayList<>();
        for (int i = 0; i < Math.min((int) count[0], MAX_RESULTS); i++) {
            // Boxes come as top, left, bottom, right, so entries 1 and 3 scale by width and
            // entries 0 and 2 by height. For a 640x480 frame, [0.25, 0.1, 0.5, 0.9] gives
            // RectF(64, 120, 576, 240).
            RectF box = new RectF(boxes[4 * i + 1] * frame.getWidth(), boxes[4 * i] * frame.getHeight(),
                    boxes[4 * i + 3] * frame.getWidth(), boxes[4 * i + 2] * frame.getHeight());
            // The class float is truncated to index LABELS, so 1 gives numbers and 2 gives date.
            // The id is the detection's position as a string.
            detections.add(new Detection("" + i, LABELS[(int) classes[i]], scores[i], box));
        }
        return detections;
    }
}
