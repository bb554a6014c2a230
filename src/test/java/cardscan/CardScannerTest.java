/*
 * Drives a card scanner directly with an Activity host that records the reported result. The tests
 * check how repeated readings are combined, that frame processing reuses one OCR thread, and that
 * a scanner whose models can't load stays inactive.
 */
package cardscan;

import android.app.Activity;
import android.content.res.AssetManager;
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
        /**
         * The field stays null until onCardResult is called; each call overwrites it with the
         * number and date joined by a space.
         */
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
        // One sighting of 1111 is not enough, so nothing is reported yet.
        assertEquals(null, host.result);

        scanner.addNumber("2222");
        scanner.addNumber("2222");
        scanner.addNumber("1111");
        scanner.addDate("05/28");
        scanner.tryReportResult();
        // Both 1111 and 2222 now have two sightings. The tie goes to 1111, which was added first,
        // and the first date, 1402/05, comes back as 02/05.
        assertEquals("1111 02/05", host.result);
    }

    private static int ocrThreads() {
        return (int) Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("AcmeOCR")).count();
    }

    @Test
    public void framesShareOneOcrThread() throws InterruptedException {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        CardScanner scanner = new CardScanner();
        scanner.start(host, false);
        scanner.init(host, Camera.open());
        int before = ocrThreads();

        for (int frame = 0; frame < 3; frame++) {
            scanner.onPreviewFrame(new byte[1], null, 0, 0, false);
            // Waits up to 100 × 10 ms for each frame to finish, so each frame starts only after
            // the previous one is done.
            for (int i = 0; i < 100 && scanner.isProcessing(); i++)
                Thread.sleep(10);
        }
        // Threads that already had that name are subtracted, so only threads started by these
        // frames count.
        assertEquals(true, ocrThreads() - before <= 1);
    }

    /** A host whose app has no card models in its assets. */
    public static class HostWithoutModels extends Host {
        @Override
        public AssetManager getAssets() {
            return AssetManager.getSystem();
        }
    }

    @Test
    public void aScannerWhoseModelsFailToLoadStaysInactive() {
        HostWithoutModels host = Robolectric.buildActivity(HostWithoutModels.class).setup().get();
        CardScanner scanner = new CardScanner();
        try {
            // Starting may throw when the models are missing; the test checks only the state it
            // leaves behind.
            scanner.start(host, false);
        } catch (RuntimeException expected) {
        }
        assertEquals(false, scanner.active);
    }
}
