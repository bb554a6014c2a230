/*
 * Each case draws a line of text as a bitmap, runs it through a recogniser built from the app's
 * assets, and compares the returned string; an empty string means the text was rejected.
 */
package cardscan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/** The app's recogniser model reads drawn lines of card text; the decoders check and format them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardNumberRecognizerTest {
    private CardNumberRecognizer recognizer;

    @Before
    public void setUp() {
        recognizer = CardNumberRecognizer.create(RuntimeEnvironment.getApplication().getAssets(), "file:///android_asset/B6D2A9F7C3.rhm");
    }

    private String number(String text, boolean luhn) {
        return recognizer.recognize(CardCamera.line(text), false, luhn);
    }

    private String date(String text, boolean hole) {
        return recognizer.recognize(CardCamera.line(text), true, hole);
    }

    @Test
    public void numbersNeedLuhnAndKnownBinOrTheValidatorAndAreGrouped() {
        assertEquals("6219 8610 2345 6782", number("6219 8610 2345 6782", false));
        assertEquals("6037 9918 4705 2630", number("6037991847052630", false));
        // These are the first case's digits with the check digit changed from 2 to 3, and they are
        // rejected.
        assertEquals("", number("6219 8610 2345 6783", false));
        // This Luhn-valid number is rejected while the flag is false and passes with it true, as
        // the next line shows.
        assertEquals("", number("4111 1111 1111 1111", false));
        assertEquals("4111 1111 1111 1111", number("4111 1111 1111 1111", true));
        assertEquals("3782 822463 10005", number("3782 822463 10005", true));
        // A 19-digit number comes back without grouping spaces.
        assertEquals("4000000000000000006", number("4000 0000 0000 0000 006", true));
        assertEquals("", number("", false));
    }

    @Test
    public void datesAreCompletedAndChecked() {
        assertEquals("1403/07", date("1403/07", false));
        // Five digits with no slash are completed, so 14025 becomes 1402/05.
        assertEquals("1402/05", date("14025", false));
        assertEquals("", date("1399/13", false));
        assertEquals("", date("1420/01", false));
        assertEquals("", date("25/01", false));
        assertEquals("05/28", date("0528", true));
        // With the flag true, both 12 05128 and 1205/28 yield 05/28, keeping only the last month
        // and year.
        assertEquals("05/28", date("12 05128", true));
        assertEquals("05/28", date("1205/28", true));
        // Month 13 is rejected in this mode too, as 1399/13 was above.
        assertEquals("", date("13/28", true));
    }
}
