/*
 * Collects frames as JPEG byte arrays under a lock. CreateVideo snapshots and clears that list,
 * builds every MP4 box in memory and writes the file in one go on a new thread. Init must set the
 * size first, because the track header and the sample entry use it. GetStateEncoder is true from
 * the start of writing until the thread ends, whether the write worked or not. ClearTask drops
 * pending frames without writing them.
 */
package com.torrorel.detect_liveface;

import android.graphics.Bitmap;
import android.util.Log;

import com.torrorel.othertools.PublicVals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the liveness frames into the video that is uploaded: each frame is kept as a JPEG picture,
 * and CreateVideo writes them, on a thread of its own, as an MP4 (ISO base media file, Motion-JPEG
 * samples of type 'jpeg', 15 frames a second) to PublicVals.getVideoFullFileName().
 */
public class Videorec {
    /**
     * Used both for the movie duration and as the media timescale, so each frame lasts one tick of
     * 1/15 s.
     */
    private static final int cFrameRate = 15;

    private int gWidth, gHeight;
    private final List<byte[]> gFrames = new ArrayList<>();
    // polled on the main thread while the writer thread runs
    private volatile boolean gStateEncoder;

    public Videorec() {
    }

    public void Init(int aWidth, int aHeight) {
        gWidth = aWidth;
        gHeight = aHeight;
    }

    public void AddFrame(Bitmap aFrame) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The quality-90 JPEG output is stored unchanged as one sample.
        aFrame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        AddFrame(out.toByteArray());
    }

    /** A frame that is already a JPEG picture. */
    public void AddFrame(byte[] aFrame) {
        synchronized (gFrames) {
            gFrames.add(aFrame);
        }
    }

    /** Starts writing the frames added so far; GetStateEncoder is true until the file is complete. */
    public void CreateVideo() {
        final List<byte[]> frames;
        synchronized (gFrames) {
            // Because the list is copied and cleared under the lock, frames added while a file is
            // being written go into the next video.
            frames = new ArrayList<>(gFrames);
            gFrames.clear();
        }
        final String fileName = PublicVals.getVideoFullFileName();
        // Set before the thread starts, so a caller polling right after CreateVideo already sees
        // true.
        gStateEncoder = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (FileOutputStream out = new FileOutputStream(fileName)) {
                    out.write(mp4(frames));
                } catch (IOException e) {
                    Log.e("Videorec", "CreateVideo", e);
                } finally {
                    // Cleared in finally, so a failed write does not leave GetStateEncoder true.
                    gStateEncoder = false;
                }
            }
        }).start();
    }

    public boolean GetStateEncoder() {
        return gStateEncoder;
    }

    /** Drops the frames added so far. */
    public void ClearTask() {
        synchronized (gFrames) {
            gFrames.clear();
        }
    }

    // ftyp, mdat (the pictures one after another), moov describing one video track of them
    private byte[] mp4(List<byte[]> frames) throws IOException {
        int n = frames.size();
        byte[] ftyp = box("ftyp", concat(ascii("isom"), int32(512), ascii("isomiso2mp41")));
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        ByteArrayOutputStream sizes = new ByteArrayOutputStream();
        for (byte[] f : frames) {
            data.write(f);
            sizes.write(int32(f.length));
        }
        byte[] mdat = box("mdat", data.toByteArray());
        // mdat's payload begins after ftyp and mdat's own 8-byte header. All samples sit back to
        // back in one chunk, so this single offset in stco locates every one of them.
        int firstSample = ftyp.length + 8;

        byte[] matrix = concat(int32(0x10000), int32(0), int32(0), int32(0), int32(0x10000), int32(0), int32(0), int32(0), int32(0x40000000));
        // Integer milliseconds: 45 frames give 45*1000/15 = 3000 ms, and 7 frames give 466 after
        // truncation.
        int durationMs = n * 1000 / cFrameRate;
        byte[] mvhd = fullBox("mvhd", 0, int32(0), int32(0), int32(1000), int32(durationMs), int32(0x10000),
                int16(0x100), new byte[10], matrix, new byte[24], int32(2));
        byte[] tkhd = fullBox("tkhd", 3, int32(0), int32(0), int32(1), int32(0), int32(durationMs), new byte[8],
                int16(0), int16(0), int16(0), int16(0), matrix, int32(gWidth << 16), int32(gHeight << 16));
        // Timescale 15 with a duration of n ticks makes the media time equal to the frame count.
        byte[] mdhd = fullBox("mdhd", 0, int32(0), int32(0), int32(cFrameRate), int32(n), int16(0x55C4), int16(0));
        byte[] hdlr = fullBox("hdlr", 0, int32(0), ascii("vide"), new byte[12], ascii("VideoHandler\0"));
        byte[] jpeg = box("jpeg", concat(new byte[6], int16(1), int16(0), int16(0), new byte[12], int16(gWidth), int16(gHeight),
                int32(0x480000), int32(0x480000), int32(0), int16(1), new byte[32], int16(0x18), int16(-1)));
        // stts gives n samples of one tick each, stsc puts all n in a single chunk, stsz lists
        // each JPEG's length, and stco gives that chunk's offset. With no frames the boxes are
        // still written, with counts of zero.
        byte[] stbl = box("stbl", concat(
                fullBox("stsd", 0, int32(1), jpeg),
                fullBox("stts", 0, int32(1), int32(n), int32(1)),
                fullBox("stsc", 0, int32(1), int32(1), int32(n), int32(1)),
                fullBox("stsz", 0, int32(0), int32(n), sizes.toByteArray()),
                fullBox("stco", 0, int32(1), int32(firstSample))));
        byte[] dinf = box("dinf", fullBox("dref", 0, int32(1), fullBox("url ", 1)));
        byte[] minf = box("minf", concat(fullBox("vmhd", 1, new byte[8]), dinf, stbl));
        byte[] moov = box("moov", concat(mvhd, box("trak", concat(tkhd, box("mdia", concat(mdhd, hdlr, minf))))));
        return concat(ftyp, mdat, moov);
    }

    /**
     * The size field counts the 8-byte header: a 4-byte big-endian size, then the 4-character
     * type.
     */
    private static byte[] box(String type, byte[] body) throws IOException {
        return concat(int32(body.length + 8), ascii(type), body);
    }

    /**
     * Flags are written as a whole 32-bit word, so the version byte is 0 unless the flags value
     * exceeds 24 bits.
     */
    private static byte[] fullBox(String type, int flags, byte[]... body) throws IOException {
        return box(type, concat(int32(flags), concat(body)));
    }

    private static byte[] concat(byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts)
            out.write(p);
        return out.toByteArray();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    /**
     * DataOutputStream writes big-endian, the byte order MP4 boxes use.
     */
    private static byte[] int32(int v) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DataOutputStream(out).writeInt(v);
        return out.toByteArray();
    }

    private static byte[] int16(int v) {
        // Keeps the low 16 bits in big-endian order, so -1 becomes FF FF.
        return new byte[] {(byte) (v >> 8), (byte) v};
    }
}
