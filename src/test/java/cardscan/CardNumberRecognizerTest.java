package cardscan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static cardscan.CardScanModels.DATE;
import static cardscan.CardScanModels.NUMBER;
import static org.junit.Assert.assertEquals;

/** The model (labels.rhm) reads back the label sequences the bitmap carries. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardNumberRecognizerTest {
    private CardNumberRecognizer recognizer;

    @Before
    public void setUp() throws Exception {
        CardScanModels.install();
        recognizer = CardNumberRecognizer.create(RuntimeEnvironment.getApplication().getAssets(), "file:///android_asset/labels.rhm");
    }

    /** Labels of a text of digits, spaces (20) and slashes (21), ended by -1. */
    private static long[] read(String text) {
        long[] labels = new long[text.length() + 1];
        for (int i = 0; i < text.length(); i++)
            labels[i] = text.charAt(i) == ' ' ? 20 : text.charAt(i) == '/' ? 21 : text.charAt(i) - '0';
        labels[text.length()] = -1;
        return labels;
    }

    private String number(boolean luhn, long[]... sequences) {
        return recognizer.recognize(CardScanModels.labelsBitmap(sequences), false, luhn);
    }

    private String date(boolean hole, long[]... sequences) {
        return recognizer.recognize(CardScanModels.labelsBitmap(sequences), true, hole);
    }

    @Test
    public void numbersNeedLuhnAndKnownBinOrTheValidatorAndAreGrouped() {
        assertEquals("6037 6912 3456 7899", number(false, NUMBER));
        assertEquals("", number(false, read("6037691234567898")));
        assertEquals("", number(false, read("4111111111111111")));
        assertEquals("4111 1111 1111 1111", number(true, read("4111111111111111")));
        assertEquals("3782 822463 10005", number(true, read("378282246310005")));
        assertEquals("4000000000000000006", number(true, read("4000000000000000006")));
        assertEquals("6037 6912 3456 7899", number(false, read("1234"), NUMBER));
    }

    @Test
    public void datesAreCompletedAndChecked() {
        assertEquals("1402/05", date(false, DATE));
        assertEquals("1402/05", date(false, read("14025")));
        assertEquals("", date(false, read("1399/13")));
        assertEquals("", date(false, read("1420/01")));
        assertEquals("", date(false, read("25/01")));
        assertEquals("05/28", date(true, read("0528")));
        assertEquals("05/28", date(true, read("12 05128")));
        assertEquals("", date(true, read("13/28")));
        assertEquals("05/28", date(true, read("1/3"), read("05/28")));
    }
}
