/*
 * Runs card OCR on one background HandlerThread: recognize posts a task that calls processImage
 * and then clears the scanner's processing flag. processImage decodes the frame data to a bitmap
 * and gets text boxes from the detector. It crops a card-number box and a date box from them,
 * sends each crop to the recognizer and hands the text to the scanner. All tasks run on the same
 * looper in posting order, so two processImage calls never overlap. scanner.isDone is rechecked
 * between steps so a finished scan stops early.
 */
package cardscan;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.List;

public class OcrEngine {

    private Handler handler;
    private HandlerThread thread;

    /**
     * The handler is bound to this thread's looper, so posted tasks run there one at a time.
     */
    public OcrEngine() {
        thread = new HandlerThread("AcmeOCR");
        thread.start();
        handler = new Handler(thread.getLooper());
    }


    private void processImage(
            final CardScanner scanner,
            final byte[] data,
            final int startX,
            final int cropWidth,
            final double ratio,
            final FrameSize frameSize,
            TextDetector detector,
            final CardNumberRecognizer recognizer,
            final int imageID,
            final boolean strict) {
        if (scanner.isDone()) {
            return;
        }

        // No mutex needed as this method is not reentrant.
        final float LOW_CONFIDENCE_FOR_BITMAP = 0.4f;
        // In strict mode nearly any detection passes the first filter, but date detections must
        // still reach 0.4 further down; otherwise both kinds need 0.4.
        float LOW_CONFIDENCE_FOR_RECOGNIZE = strict ? 0.00004f : LOW_CONFIDENCE_FOR_BITMAP;

        ActivityUtils.logMessage("Begin Detection   ID=" + imageID);
        final Bitmap bitmap = FrameUtils.decodeFrame(data, frameSize, startX, cropWidth, ratio);

        // A failed decode ends the task before addNumber, addDate or any report; the posted task
        // still clears the processing flag.
        if (bitmap == null) {
            ActivityUtils.logMessage("End OCR   ID=" + imageID);
            return;
        }


        if (scanner.isDone())
            return;

        final byte[] imageBytes = FrameUtils.toRgbBytes(bitmap);
        ImageFrame imageFrame = new ImageFrame(bitmap.getWidth(), bitmap.getHeight(), imageBytes.clone(), bitmap);


        List<TextDetector.Detection> detections = detector.detect(imageFrame);

        Bitmap boxCardNO = null;
        Bitmap boxDate = null;
        boolean isDate;
        Bitmap cropSource = null;
        float confidence;



        for (TextDetector.Detection detection : detections) {

            RectF r = detection.getBox();

            if (scanner.isDone())
                return;

            //If not recognized
            if (r == null) {
                continue;
            }

            //Filter Low Probability
            confidence = detection.getConfidence();
            // The negated comparison also drops a NaN confidence.
            if (!(confidence >= LOW_CONFIDENCE_FOR_RECOGNIZE)) {
                continue;
            }

            try {

                isDate = detection.getText().compareToIgnoreCase("date") == 0;

                // Box edges are truncated to ints; a box reaching outside the bitmap makes
                // createBitmap throw, and the catch below logs it and skips only this detection.
                int boxHeight = (int) (r.bottom - r.top);
                int boxWidth = (int) (r.right - r.left);
                int boxX = (int) r.left;
                int boxY = (int) r.top;

                if (isDate) {

                    // A kept date detection falls through to the crop below, so a later date box
                    // replaces an earlier one.
                    if (scanner.hasDate() || strict && !(detection.getConfidence() >= LOW_CONFIDENCE_FOR_BITMAP))
                        continue;

                    cropSource = imageFrame.getBitmap();

                } else {
                    cropSource = imageFrame.getBitmap();

                    // This crop is made only while the scanner lacks a number; a later number
                    // detection replaces it.
                    if (!scanner.hasNumber())
                        boxCardNO = Bitmap.createBitmap(cropSource, boxX, boxY, boxWidth, boxHeight);

                    //<editor-fold desc="boxDate Detection">
                    // Outside strict mode, or once a date box exists, no date box is derived from the number box.
                    if (!strict || boxDate != null)
                        continue;

                    // The derived date box starts two fifths across the number box, sits just
                    // under it and is a third as wide. For example, box (10,50) 100x20 in an
                    // 80-row bitmap gives x 50, y 70, height cut to 10 and width 33.
                    boxX += (boxWidth * 2 / 5);
                    boxY += boxHeight;

                    if (boxY > cropSource.getHeight() - 3)
                        boxY = cropSource.getHeight() - 3;

                    // Shrinks the height so the box ends on the bitmap.
                    if (boxY + boxHeight > cropSource.getHeight())
                        boxHeight = cropSource.getHeight() - boxY;

                    boxWidth = boxWidth / 3;
                    //</editor-fold>

                }
                boxDate = Bitmap.createBitmap(cropSource, boxX, boxY, boxWidth, boxHeight);

            } catch (Exception ex) {

                ActivityUtils.logError(ex, "Exception!");
            }
        }

        if (scanner.isDone())
            return;


        String textDate = "", textNumbers = "";

        if (scanner.isDone())
            return;

        // While the scanner is busy, neither crop is read, and the empty strings still go to
        // addNumber and addDate.
        if (!scanner.isBusy() && (boxDate != null || boxCardNO != null)) {

            if (!scanner.hasDate()) {
                if (boxDate != null) {
                    try {

                        if (scanner.isDone())
                            return;
                        // strict is passed as recognize's third argument: the date decoder then
                        // reads the month first, and the number decoder uses the global card
                        // validator instead of the Luhn and known-BIN checks.
                        textDate = recognizer.recognize(boxDate, true, strict);
                        boxDate.recycle();
                    } catch (Exception ex) {
                        ActivityUtils.logError(ex, "Exception!!! aOCR.recognizeImage Bitmap_boxDate");
                    }
                }
            }

            if (!scanner.hasNumber()) {
                if (boxCardNO != null) {
                    try {

                        textNumbers = recognizer.recognize(boxCardNO, false, strict);
                        boxCardNO.recycle();
                    } catch (Exception ex) {
                        ActivityUtils.logError(ex, "Exception!!! aOCR.recognizeImage Bitmap_boxCardNO");
                    }
                }
            }
        }

        scanner.addNumber(textNumbers);
        scanner.addDate(textDate);

        if (scanner.hasNumber())
            scanner.tryReportResult();

        ActivityUtils.logMessage("End OCR   ID=" + imageID);
    }


    /**
     * Returns at once; data is read later on the handler thread, so its contents must stay
     * unchanged until the task runs.
     */
    public void recognize(final CardScanner scanner,
                          byte[] data,
                          int startX,
                          int cropWidth,
                          double scale,
                          FrameSize frameSize,
                          TextDetector detector,
                          CardNumberRecognizer recognizer,
                          int imageID,
                          boolean strict) {

        postToHandler(new Runnable() {
            @Override
            public void run() {
                processImage(scanner, data, startX, cropWidth, scale, frameSize, detector, recognizer, imageID, strict);
                scanner.setProcessing(false);
            }
        });
    }


    /**
     * With a null handler, the task is dropped.
     */
    protected synchronized void postToHandler(final Runnable r) {
        if (handler != null) {
            handler.post(r);
        }
    }
}
