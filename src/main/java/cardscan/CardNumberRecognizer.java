package cardscan;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Trace;

import com.lanbelio.rohamcreditscanner.GlobalCardValidater;

import inference.TensorFlowModel;

import java.util.Arrays;
import java.util.Vector;

import org.tensorflow.Graph;

/**
 * Recognizes card numbers and expiry dates with a locally run TensorFlow model.
 */
public class CardNumberRecognizer {

    private TensorFlowModel model;
    private String inputName;

    private String[] outputNames;

    /**
     * Refilled by every inference run. recognize reads three sequences of 50 label indices here,
     * each ended by -1.
     */
    private long[] outputs;


    // Passed to the model on every run.
    private final boolean verbose;

    /**
     * Sorted on the first lookup, because binary search needs ascending order.
     */
    private final String[] knownBins= {"207177","504706","502229","502806","502908","502910","502938","504172","505416","505785","505801","585983","589210","589463","603769","603770","603799","606373","610433","621986","622106","627353","627381","627412","627488","627648","627760","627884","627961","628023","628157","636214","636795","636949","639194","639217","639346","639347","639370","639599","639607","991975"};

    /** Labels corresponding to the output vector. */
    private Vector labels = new Vector();
    private boolean sorted = false;


    private static final TagLogger LOG = new TagLogger();

    /**
     * Instances come only from create(), which loads the model and checks the tensor names.
     */
    private CardNumberRecognizer() {
        verbose = false;
    }


    /**
     * Luhn check that doubles the digits at odd positions counted from the left. For the 16 digits
     * callers pass, this is the usual rule: "4111111111111111" sums to 30 and passes. A non-digit
     * throws NumberFormatException.
     */
    private boolean isLuhnValid(String cardNumber) {

        long sum = 0;
        int position = 1;

        if (cardNumber.length() < 16)
            return false;

        for (int i = 0; i < cardNumber.length(); i++) {
            long digit = Integer.parseInt(cardNumber.substring(i, i + 1));
            if (position++ % 2 != 0) {
                digit *= 2;
                if (digit >= 10) {
                    digit -= 9;
                }
            }

            sum += digit;
        }

        return sum % 10 == 0;
    }


    /**
     * 15 digits are grouped 4-6-5 and 19 digits are left unspaced. Any other length is grouped in
     * fours: "1234567812345678" becomes "1234 5678 1234 5678".
     */
    private String formatCardNumber(String cn) {
        String result = "";

        switch (cn.length()) {
            case 15:
                result = formatWithMask(cn, "#### ###### #####");
                break;
            case 19:
                result = formatWithMask(cn, "###################");
                break;
            default:
                for (int i = 0; i < cn.length(); i++) {
                    result += cn.substring(i, i + 1);
                    if ((i + 1) % 4 == 0)
                        result += " ";
                }
                break;
        }


        return result.trim();
    }


    /**
     * Interpret the output_labels results and format as a number.
     *
     * @param predictions Output from the TensorFlow process.
     * @param luhn Validate with the global card validator instead of the Luhn and known BIN checks.
     * @return the formatted number.
     */
    private String decodeNumbers(long[] predictions, boolean luhn) {
        // Build a String from the sequence of predictions so like 1, 2, 3, 12, .. etc.
        String numStr = "";
        long indexsym = predictions[0];
        int i = 0;

        // The non-short-circuit & still stops the loop after a -1 is read, or at the end of the
        // array. Labels 10 to 19 map to digits 0 to 9 as 0 to 9 do, and 20 and 21 are dropped:
        // [1,12,20,3,-1] gives "123".
        while (indexsym != -1 & i < predictions.length) {
            indexsym = predictions[i];
            // Don't print out the special symbols but handle the case where it got predicted.
            switch ((int) indexsym) {
                case -1:         // Was initialized to that but never assigned which means we're done.
                case 20: // Unreconized space
                case 21:// Unrecognized /
                    break;
                default:
                    if (indexsym >= 10)
                        indexsym = indexsym - 10;
                    numStr += Long.toString(indexsym);
                    break;
            }
            i++;
        }

        return validateCard(numStr, luhn);
    }

    /**
     * Interpret the output_labels results and format as a date.
     *
     * @param predictions Output from the TensorFlow process.
     * @param hole Month comes first; longer reads keep only their last five characters.
     * @return the formatted date, or an empty string.
     */
    private String decodeDate(long[] predictions, boolean hole) {
        // Build a String from the sequence of predictions so like 1, 2, 3, 12, .. etc.
        String result = "";
        String str = "";
        long indexsym = predictions[0];
        boolean slasheFound = false;

        // Uses the same label mapping, except that 21 becomes "/" and is remembered.
        for (int i = 1; i <= predictions.length; i++) {
            indexsym = predictions[i - 1];
            if (indexsym == -1) break;//Finish Reading, exit the loop.

            // Don't print out the special symbols but handle the case where it got predicted.
            switch ((int) indexsym) {
                case 20: // Unreconized space
                    break;

                case 21:// Unrecognized /
                    str += "/";
                    slasheFound = true;
                    break;
                default:
                    if (indexsym >= 10)
                        indexsym = indexsym - 10;
                    str += Long.toString(indexsym);
                    break;
            }
        }

        // Keeps the last five characters and drops the third: "1205/28" becomes "0528", and the
        // slash is then looked for again.
        if (hole && str.length() > 5) {
            str = str.substring(str.length() - 5);
            str = str.substring(0, 2) + str.substring(3, 5);
            slasheFound = str.contains("/");
        }

        int strLength = str.length();

        // The slash is not counted, so "05/28" counts as 4.
        if (slasheFound)
            strLength--;

        if (strLength >= 4) {

            // Inserts a slash by length: "0528" becomes "05/28", "14025" becomes "1402/05" and
            // "140205" becomes "1402/05".
            if (!slasheFound) {// Insert the missing slash.
                StringBuilder sb = new StringBuilder(str);
                switch (strLength) {
                    case 3:
                        sb.insert(2, "/0");
                        result = sb.toString();
                        break;
                    case 4:
                        sb.insert(2, "/");
                        result = sb.toString();
                        break;
                    case 5:
                        sb.insert(4, "/0");
                        result = sb.toString();
                        break;
                    case 6:
                        sb.insert(4, "/");
                        result = sb.toString();
                        break;
                    default:
                        result = "";
                        break;
                }
            } else {
                if (strLength >= 4)
                    result = str;
            }
        }

        str = "";

        // Splits at the first slash and drops any later ones. The first part must have 2 or 4
        // digits, the second 1 or 2. Failures return "".
        if (result.length() > 0) {
            //Validate date.

            int slashIndex = 0;
            boolean fillSecondpart = false;
            String first = "";
            String second = "";


            while (slashIndex < result.length()) {
                if (!fillSecondpart && result.substring(slashIndex, slashIndex + 1).compareTo("/") == 0)
                    fillSecondpart = true;
                else if (result.substring(slashIndex, slashIndex + 1).compareTo("/") != 0)
                    if (!fillSecondpart)
                        first += result.substring(slashIndex, slashIndex + 1);
                    else
                        second += result.substring(slashIndex, slashIndex + 1);

                slashIndex++;
            }


            if (first.length() == 0 || first.length() == 1 || first.length() == 3 || first.length() > 4 || second.length() == 0 || second.length() > 2)
                return str;

            int year = Integer.parseInt(first);
            int month = Integer.parseInt(second);

            // With hole, the first part is a month from 1 to 12 and the second a year from 0 to
            // 30. Otherwise the first part is the year: two-digit years 21 to 79 and four-digit
            // years outside 1380 to 1410 are rejected. "1402/05" passes.
            if (hole) {
                year = Integer.parseInt(second);
                month = Integer.parseInt(first);

                if (month < 1 || month > 12 || year < 0 || year > 30)
                    return str;
            } else {
                if (year > 20 && year < 80 || month < 1 || month > 12 || (first.length() == 4 && (year < 1380 || year > 1410)))
                    return str;
            }
            str = result;
        }
        return str;
    }

    private boolean isValidCard(String cardNumber) {

        return GlobalCardValidater.isValid(cardNumber);
    }

    private boolean isKnownBin(String cn) {
        if (!sorted) {
            sorted = true;
            Arrays.sort(knownBins);
        }

        // Only the first six digits are compared. Strings of 8 characters or fewer never match.
        if (cn.length() <= 8)
            return false;

        String key = cn.substring(0, 6);
        return Arrays.binarySearch(knownBins, key) >= 0;
    }

    /**
     * With luhn set, only the global card validator decides. Otherwise 16 digits, a passing Luhn
     * check and a known BIN are all required. Returns "" on failure.
     */
    private String validateCard(String cn, boolean luhn) {
        if (luhn) {
            if (isValidCard(cn))
                return formatCardNumber(cn);
            else
                return "";
        }

        if (cn.length() == 16 && isLuhnValid(cn) && isKnownBin(cn))
            return formatCardNumber(cn);
        else
            return "";
    }


    /**
     * Initializes a native TensorFlow session for classifying images.
     *
     * @param assetManager  The asset manager to be used to load assets.
     * @param modelFilename The filepath of the model GraphDef protocol buffer.
     */
    public static CardNumberRecognizer create(AssetManager assetManager, String modelFilename) {
        CardNumberRecognizer r = new CardNumberRecognizer();

        // Pre-build the list of labels.
        r.labels.add("???");
        r.labels.add("numbers");
        r.labels.add("date");

        r.model = new TensorFlowModel(assetManager, modelFilename);
        Graph g = r.model.graph();

        // Cached the names of the tensors
        r.inputName = "tensor_x";
        // Checked at creation, so a model without these tensors fails here and not at the first
        // recognition.
        if (g.operation(r.inputName) == null)
            throw new RuntimeException("Failed to find input Node '" + r.inputName + "'");

        if (g.operation("result_out") == null)
            throw new RuntimeException("Failed to find output Node 'result_out'");

        r.outputNames = new String[]{"result_out"};

        return r;
    }

    /**
     * Formats a string according to a mask.
     *
     * @param value The input string.
     * @param mask  Mask string. '#' copies the next character, 'x' is written and skips one, anything else is written as is.
     * @return The string, formatted with the given mask.
     */
    public static String formatWithMask(String value, String mask) {

        StringBuilder result = new StringBuilder();
        char[] valueCharArray = value.toCharArray();
        char[] maskCharArray = mask.toCharArray();

        for (int i = 0, j = 0; i < maskCharArray.length; ++i) {
            char c = maskCharArray[i];
            if (c == '#') {
                result.append(valueCharArray[j]);
            } else {
                result.append(c);
                if (c != 'x') continue;
            }
            ++j;
        }

        return result.toString();
    }


    /**
     * isHole chooses date decoding. The third argument becomes luhn for numbers and hole for
     * dates.
     */
    public String recognize(Bitmap bitmap, boolean isHole, boolean luhn) {

        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        byte[] img = new byte[bitmap.getWidth() * bitmap.getHeight() * 3];

        predict_prepare_input(bitmap, img, pixels);
        predict_do_inference(img, bitmap.getWidth(), bitmap.getHeight());

        long[] sequence = new long[50];

        String decodedValue = "";
        // Try up to three output sequences and keep the first one that decodes.
        for (int j = 0; j < 3; j++) {
            // Copies one 50-slot sequence up to and including its -1. Slots after it keep the
            // previous sequence's values, which the decoders never read because they stop at -1.
            for (int i = 0; i < 50; i++) {
                sequence[i] = outputs[j * 50 + i];

                // End of sequence.
                if (outputs[j * 50 + i] == -1) {
                    break;
                }
            }

            if (isHole)
                decodedValue = decodeDate(sequence, luhn);
            else
                decodedValue = decodeNumbers(sequence, luhn);

            if (decodedValue != "")
                break;
        }

        return decodedValue;
    }

    private void predict_do_inference(byte[] inputBytes, int width, int height) {
        // Copy image data into that memory.
        model.feed(inputName, inputBytes, 1, height, width, 3);
        // Run inference.
        model.run(outputNames, verbose);
        // Fetch the label sequences.
        outputs = new long[1500];
        model.fetch(outputNames[0], outputs);
    }


    private void predict_prepare_input(Bitmap bitmap, byte[] output, int[] px) {
        Trace.beginSection("preprocessBitmap");
        // px must hold width*height ints, and output three times that many bytes.
        bitmap.getPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        for (int i = 0, j = 0; i < bitmap.getWidth() * bitmap.getHeight(); i++, j += 3) {
            // Convert ARGB pixels to interleaved RGB bytes
            output[j + 2] = (byte) (px[i] & 0xFF);              // B
            output[j + 1] = (byte) ((px[i] >> 8) & 0xFF);     // G
            output[j + 0] = (byte) ((px[i] >> 16) & 0xFF);    // R
        }

        Trace.endSection();
    }
}
