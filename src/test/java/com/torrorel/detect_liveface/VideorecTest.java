/*
 * Checks that the video recorder writes the frames added after ClearTask into an MP4 whose samples
 * decode as those frames. samples parses the file only far enough to cut out each sample. It walks
 * the top-level boxes, finds stsz and stco inside moov, and slices the sample bytes in order from
 * the first chunk offset. The test decodes each sample and compares its centre pixel with the
 * colour it was filled with.
 */
package com.torrorel.detect_liveface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.torrorel.othertools.PublicVals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideorecTest {
    /** The samples of an MP4's track, found through its top-level boxes and stsz / stco. */
    static List<byte[]> samples(byte[] mp4) {
        ByteBuffer b = ByteBuffer.wrap(mp4);
        StringBuilder top = new StringBuilder();
        int moov = -1;
        // Each box starts with a 4-byte big-endian size and a 4-byte type, and adding the size
        // steps to the next box; the walk assumes every top-level box carries its full 32-bit
        // size.
        for (int p = 0; p < mp4.length; p += b.getInt(p)) {
            String type = new String(mp4, p + 4, 4, StandardCharsets.US_ASCII);
            top.append(type).append(' ');
            if (type.equals("moov")) moov = p;
        }
        // The exact top-level order is asserted, so the media data must come before moov.
        assertEquals("ftyp mdat moov ", top.toString());
        int stsz = find(mp4, "stsz", moov), stco = find(mp4, "stco", moov);
        // Offset 16 skips size, type, version/flags and entry count to reach the first chunk
        // offset; all samples are read as one run from there, so the track must hold a single
        // chunk.
        int offset = b.getInt(stco + 16);
        List<byte[]> out = new ArrayList<>();
        // stsz+16 is the sample count, after size, type, version/flags and the fixed sample size;
        // the size of each sample follows from +20.
        for (int i = 0; i < b.getInt(stsz + 16); i++) {
            int size = b.getInt(stsz + 20 + 4 * i);
            out.add(java.util.Arrays.copyOfRange(mp4, offset, offset + size));
            offset += size;
        }
        return out;
    }

    /**
     * Scans byte by byte from the given start for the four type letters and returns the position 4
     * bytes earlier, where that box's size field begins.
     */
    private static int find(byte[] a, String type, int from) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        outer:
        for (int i = from; i < a.length - 4; i++) {
            for (int j = 0; j < 4; j++) if (a[i + j] != t[j]) continue outer;
            return i - 4;
        }
        throw new AssertionError(type + " missing");
    }

    @Test
    public void writesTheAddedFramesAsAnMp4() throws Exception {
        PublicVals.setApplicationContext(RuntimeEnvironment.getApplication());
        Videorec rec = new Videorec();
        rec.Init(48, 64);
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        rec.AddFrame(frame(Color.WHITE));
        // The white frame added before ClearTask must not appear, which the count of exactly three
        // samples checks.
        rec.ClearTask();
        rec.AddFrame(frame(colours[0]));
        rec.AddFrame(frame(colours[1]));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame(colours[2]).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The third frame goes in as JPEG bytes, so both the bitmap and the encoded form of
        // AddFrame are covered.
        rec.AddFrame(jpeg.toByteArray());

        // Encoding continues after CreateVideo returns; the loop below polls GetStateEncoder until
        // it reports false.
        rec.CreateVideo();
        while (rec.GetStateEncoder()) Thread.sleep(5);

        List<byte[]> samples = samples(Files.readAllBytes(Paths.get(PublicVals.getVideoFullFileName())));
        assertEquals(3, samples.size());
        for (int i = 0; i < 3; i++) {
            Bitmap f = BitmapFactory.decodeByteArray(samples.get(i), 0, samples.get(i).length);
            assertEquals(48 + "x" + 64, f.getWidth() + "x" + f.getHeight());
            int p = f.getPixel(24, 32);
            // A summed channel difference of up to 30 allows for JPEG loss; for example, red
            // decoded as 250,4,3 differs by 5+4+3 = 12.
            assertFalse(Math.abs(Color.red(p) - Color.red(colours[i])) + Math.abs(Color.green(p) - Color.green(colours[i]))
                    + Math.abs(Color.blue(p) - Color.blue(colours[i])) > 30);
        }
    }

    private static Bitmap frame(int colour) {
        Bitmap b = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        return b;
    }
}
