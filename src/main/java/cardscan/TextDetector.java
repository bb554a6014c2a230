package cardscan;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.List;

/**
 * Finds text regions in an image. Each result has a label, a confidence and a box in source-image
 * coordinates.
 */
public interface TextDetector {

    /**
     * A result describing what was recognized.
     */
    public static class Detection {

        /**
         * An identifier for what has been recognized.
         */
        private final String id;

        /**
         * Display name for the recognition.
         */
        private final String text;

        /**
         * A score for how good the recognition is.
         */
        private final Float confidence;

        /**
         * Location within the source image of the recognized object.
         */
        private RectF box;

        public Detection(
                final String id, final String text, final Float confidence, final RectF box) {
            this.id = id;
            this.text = text;
            this.confidence = confidence;
            this.box = box;
        }

        public Float getConfidence() {
            return confidence;
        }

        public RectF getBox() {
            // Returns a copy, so callers can move or resize the rectangle without changing the
            // detection.
            return new RectF(box);
        }

        public String getText() {
            return text;
        }


        /**
         * Null fields are left out. Confidence prints as a percentage with one decimal: 0.873
         * gives "(87.3%)".
         */
        @Override
        public String toString() {
            String resultString = "";
            if (id != null) {
                resultString += "[" + id + "] ";
            }

            if (text != null) {
                resultString += text + " ";
            }

            if (confidence != null) {
                resultString += String.format("(%.1f%%) ", confidence * 100.0f);
            }

            if (box != null) {
                resultString += box + " ";
            }

            return resultString.trim();
        }
    }


    List<Detection> detectRegions(Bitmap bitmap, int rotation, int padding);

    List<Detection> detect(ImageFrame frame);
}
