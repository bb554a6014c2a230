package cardscan;

import android.app.Activity;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardScannerTest {
    public static class Host extends Activity implements CardScanListener {
        String result;

        @Override
        public void onCardResult(String number, String date) {
            result = number + " " + date;
        }
    }

    @Test
    public void reportsTheMostFrequentNumberSeenTwiceWithTheFirstDate() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        CardScanner scanner = new CardScanner();
        scanner.start(host, true);
        scanner.init(host, Camera.open());

        scanner.addNumber("1111");
        scanner.addDate("1402/05");
        scanner.tryReportResult();
        assertEquals(null, host.result);

        scanner.addNumber("2222");
        scanner.addNumber("2222");
        scanner.addNumber("1111");
        scanner.addDate("05/28");
        scanner.tryReportResult();
        assertEquals("1111 02/05", host.result);
    }
}
