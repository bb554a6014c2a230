/*
 * Part of the vendor web service stand-in (see ServiceStandIn): looks at what was uploaded.
 * MP4 structure and frames (frames decoded by Debian's ffmpeg), faces as the bounding box of
 * skin-coloured pixels, WAV headers and samples, English and French digits by Debian's pocketsphinx.
 */
package standin;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

final class Media {
    private Media() {}

    // ---------------------------------------------------------------- MP4
    static final class Video {
        int frames; boolean faceFound, moving; double motion; BufferedImage best;
    }

    /** null when not an MP4 (ftyp, moov, mdat with data) or no frame decodes. */
    static Video video(byte[] mp4) throws IOException {
        int frames = mp4Frames(mp4);
        if (frames <= 0) return null;
        Video v = new Video();
        v.frames = frames;
        List<BufferedImage> imgs = decodeFrames(mp4);
        if (imgs == null) { // no ffmpeg: the container alone decides
            v.faceFound = true;
            v.moving = frames > 1;
            return v;
        }
        if (imgs.isEmpty()) return null;
        v.frames = imgs.size();
        int bestArea = 0;
        BufferedImage prev = null;
        for (BufferedImage im : imgs) {
            int[] b = skinBox(im);
            int area = b == null ? 0 : (b[2] - b[0] + 1) * (b[3] - b[1] + 1);
            if (area > bestArea) { bestArea = area; v.best = im; }
            BufferedImage t = crop32(im, new int[] {0, 0, im.getWidth() - 1, im.getHeight() - 1});
            if (prev != null) v.motion = Math.max(v.motion, meanDiff(prev, t));
            prev = t;
        }
        v.faceFound = v.best != null;
        v.moving = v.motion >= 1.0; // a still picture held to the camera gives identical frames
        return v;
    }

    /** Sample count of the first 'stsz' box in 'moov', or 1 when absent; -1 when not an MP4. */
    static int mp4Frames(byte[] v) {
        if (v.length < 16 || !ascii(v, 4, 4).equals("ftyp")) return -1;
        int moovAt = -1, moovEnd = -1;
        long mdat = 0;
        for (long p = 0; p + 8 <= v.length; ) {
            long size = be32(v, (int) p);
            int hdr = 8;
            if (size == 1 && p + 16 <= v.length) { size = (be32(v, (int) p + 8) << 32) | be32(v, (int) p + 12); hdr = 16; }
            else if (size == 0) size = v.length - p;
            if (size < hdr || p + size > v.length) return -1; // truncated or corrupt box
            String type = ascii(v, (int) p + 4, 4);
            if (type.equals("moov")) { moovAt = (int) p; moovEnd = (int) (p + size); }
            if (type.equals("mdat")) mdat += size - hdr;
            p += size;
        }
        if (moovAt < 0 || mdat <= 0) return -1;
        int s = ServiceStandIn.indexOf(Arrays.copyOfRange(v, moovAt, moovEnd), "stsz".getBytes(StandardCharsets.US_ASCII), 0);
        return s < 0 || moovAt + s + 16 > moovEnd ? 1 : (int) be32(v, moovAt + s + 12);
    }

    private static List<BufferedImage> decodeFrames(byte[] mp4) throws IOException {
        Path dir = Files.createTempDirectory("standin-video");
        try {
            Path in = Files.write(dir.resolve("in.mp4"), mp4);
            if (run(dir, "ffmpeg", "-v", "error", "-i", in.toString(), "-frames:v", "300", "-vf", "scale=160:-2",
                    dir.resolve("f%04d.png").toString()) == null) return null;
            List<BufferedImage> out = new ArrayList<>();
            try (Stream<Path> s = Files.list(dir)) {
                for (Path f : (Iterable<Path>) s.filter(f -> f.toString().endsWith(".png")).sorted()::iterator)
                    out.add(ImageIO.read(f.toFile()));
            }
            return out;
        } finally {
            deleteTree(dir);
        }
    }

    // ---------------------------------------------------------------- faces
    static boolean skin(int rgb) {
        int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
        return r > 95 && g > 40 && b > 20 && r > g && r > b && r - Math.min(g, b) > 15 && Math.abs(r - g) > 15;
    }

    /** {x0, y0, x1, y1} of the skin-coloured pixels (2nd..98th percentile), null under 0.5% skin. */
    static int[] skinBox(BufferedImage im) {
        int w = im.getWidth(), h = im.getHeight(), n = 0;
        int[] hx = new int[w], hy = new int[h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                if (skin(im.getRGB(x, y))) { hx[x]++; hy[y]++; n++; }
        if (n < Math.max(20, w * h / 200)) return null;
        return new int[] {pct(hx, n, 0.02), pct(hy, n, 0.02), pct(hx, n, 0.98), pct(hy, n, 0.98)};
    }

    private static int pct(int[] hist, int n, double q) {
        int acc = 0;
        for (int i = 0; i < hist.length; i++) if ((acc += hist[i]) >= q * n) return i;
        return hist.length - 1;
    }

    static BufferedImage crop32(BufferedImage im, int[] b) {
        BufferedImage t = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = t.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(im, 0, 0, 32, 32, b[0], b[1], b[2] + 1, b[3] + 1, null);
        g.dispose();
        return t;
    }

    static double meanDiff(BufferedImage a, BufferedImage b) {
        long sum = 0;
        for (int y = 0; y < 32; y++)
            for (int x = 0; x < 32; x++) {
                int p = a.getRGB(x, y), q = b.getRGB(x, y);
                for (int s = 0; s <= 16; s += 8) sum += Math.abs((p >> s & 255) - (q >> s & 255));
            }
        return sum / (32.0 * 32 * 3);
    }

    /** 100 for identical 32x32 face crops, 0 at a mean colour difference of 64 or more. */
    static int similarity(BufferedImage a, BufferedImage b) {
        return (int) Math.max(0, Math.round(100 - meanDiff(a, b) * 100 / 64));
    }

    // ---------------------------------------------------------------- WAV
    static final class Wav {
        final int rate; final short[] samples;
        Wav(int rate, short[] samples) { this.rate = rate; this.samples = samples; }
        double seconds() { return samples.length / (double) rate; }
        double rms() {
            double s = 0;
            for (short x : samples) s += x * (double) x;
            return samples.length == 0 ? 0 : Math.sqrt(s / samples.length);
        }
    }

    /** 16-bit PCM WAV (first channel), or null. A data size of 0 or past the end means "to the end". */
    static Wav wav(byte[] b) {
        if (b.length < 12 || !ascii(b, 0, 4).equals("RIFF") || !ascii(b, 8, 4).equals("WAVE")) return null;
        int fmt = 0, ch = 0, rate = 0, bits = 0;
        for (long p = 12; p + 8 <= b.length; ) {
            String id = ascii(b, (int) p, 4);
            long size = le(b, (int) p + 4, 4) & 0xffffffffL;
            int body = (int) p + 8;
            if (id.equals("fmt ") && body + 16 <= b.length) {
                fmt = le(b, body, 2); ch = le(b, body + 2, 2); rate = le(b, body + 4, 4); bits = le(b, body + 14, 2);
            } else if (id.equals("data")) {
                if (fmt != 1 || bits != 16 || ch < 1 || rate <= 0) return null;
                long n = size == 0 || body + size > b.length ? b.length - body : size;
                short[] s = new short[(int) (n / (2 * ch))];
                for (int i = 0; i < s.length; i++) s[i] = (short) le(b, body + i * 2 * ch, 2);
                return new Wav(rate, s);
            }
            p = body + size + (size & 1);
        }
        return null;
    }

    static byte[] wavBytes(Wav w) {
        int n = 2 * w.samples.length;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(w.rate).putInt(2 * w.rate).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (short x : w.samples) b.putShort(x);
        return b.array();
    }

    // ---------------------------------------------------------------- English and French digits (pocketsphinx)
    private static final String GRAMMAR = "#JSGF V1.0;\ngrammar digits;\n"
            + "public <digits> = ( zero | one | two | three | four | five | six | seven | eight | nine )* ;\n";
    private static final String GRAMMAR_FR = "#JSGF V1.0;\ngrammar digits;\n"
            + "public <digits> = ( zéro | un | deux | trois | quatre | cinq | six | sept | huit | neuf )* ;\n";
    /** No French model is served: the French words spelt in the en-us model's phones, tuned on espeak-ng -v fr. */
    private static final String DICT_FR = "zéro Z IY OW L\nun AA ER\ndeux DH UW\ntrois T OW W AA\nquatre K AA TH AH\n"
            + "cinq S AA T IH\nsix S IY Z\nsept S EH T\nhuit W IY T\nneuf N AA UH F\n";
    private static final Pattern WORD = Pattern.compile("(?m)^(\\S+) (\\d+\\.\\d+) (\\d+\\.\\d+) (\\S+)$");

    /** Digit words heard, space separated ("four six nine", "quatre six neuf"); null when pocketsphinx or sox is missing. */
    static String recogniseDigits(Wav w, boolean french) throws IOException {
        Path dir = Files.createTempDirectory("standin-asr");
        try {
            Path in = Files.write(dir.resolve("in.wav"), wavBytes(w));
            // the model hears 16 kHz; sox filters before it resamples
            if (w.rate != 16000) {
                if (run(dir, "sox", "in.wav", "-r", "16000", "in16.wav") == null) return null;
                in = dir.resolve("in16.wav");
            }
            Path g = Files.writeString(dir.resolve("digits.gram"), french ? GRAMMAR_FR : GRAMMAR);
            List<String> cmd = new ArrayList<>(List.of("pocketsphinx_continuous", "-infile", in.toString(), "-jsgf",
                    g.toString(), "-wip", "1e-4", "-lw", "1", "-time", "yes", "-logfn", "/dev/null"));
            if (french) cmd.addAll(List.of("-dict", Files.writeString(dir.resolve("digits.dict"), DICT_FR).toString()));
            String out = run(dir, cmd.toArray(new String[0]));
            if (out == null) return null;
            StringBuilder sb = new StringBuilder();
            for (Matcher m = WORD.matcher(out); m.find(); ) {
                String word = m.group(1).replaceAll("\\(\\d+\\)$", "");
                // very short English "words" are breath and plosive noise the grammar forced into a digit;
                // French "un" and "deux" are that short
                if (word.matches("[a-zé]+") && (french || Double.parseDouble(m.group(3)) - Double.parseDouble(m.group(2)) >= 0.15))
                    sb.append(sb.length() > 0 ? " " : "").append(word);
            }
            return sb.toString();
        } finally {
            deleteTree(dir);
        }
    }

    // ---------------------------------------------------------------- voices
    /** {median pitch in Hz, brightness = mean |x[i]-x[i-1]| / mean |x[i]|} over loud 40 ms frames. */
    static double[] voiceFeatures(Wav w) {
        int n = w.rate / 25, frames = w.samples.length / n;
        double[] energy = new double[frames];
        double max = 0;
        for (int f = 0; f < frames; f++) {
            for (int i = 0; i < n; i++) energy[f] += Math.abs(w.samples[f * n + i]);
            max = Math.max(max, energy[f]);
        }
        List<Double> pitch = new ArrayList<>();
        double bright = 0;
        int loud = 0;
        for (int f = 0; f < frames; f++) {
            if (energy[f] < 0.2 * max) continue;
            int o = f * n;
            double d = 0;
            for (int i = 1; i < n; i++) d += Math.abs(w.samples[o + i] - w.samples[o + i - 1]);
            bright += d / energy[f];
            loud++;
            double best = 0;
            int bestLag = 0;
            for (int lag = w.rate / 400; lag <= w.rate / 60 && lag < n; lag++) {
                double c = 0, e1 = 0, e2 = 0;
                for (int i = 0; i + lag < n; i++) {
                    double a = w.samples[o + i], b = w.samples[o + i + lag];
                    c += a * b; e1 += a * a; e2 += b * b;
                }
                double r = c / Math.sqrt(e1 * e2 + 1e-9);
                if (r > best) { best = r; bestLag = lag; }
            }
            if (best > 0.5) pitch.add(w.rate / (double) bestLag);
        }
        pitch.sort(Comparator.naturalOrder());
        return new double[] {pitch.isEmpty() ? 0 : pitch.get(pitch.size() / 2), loud == 0 ? 0 : bright / loud};
    }

    /** 100 for equal pitch and brightness; less the further apart the two voices are. */
    static int voiceSimilarity(Wav a, Wav b) {
        double[] fa = voiceFeatures(a), fb = voiceFeatures(b);
        if (fa[0] == 0 || fb[0] == 0) return 0;
        double d = 150 * Math.abs(Math.log(fa[0] / fb[0])) + 100 * Math.abs(fa[1] - fb[1]) / Math.max(fa[1], fb[1]);
        return (int) Math.max(0, Math.round(100 - d));
    }

    // ---------------------------------------------------------------- helpers
    /** Runs a program; its stdout (whatever its exit code), or null when it is not installed or hangs. */
    static String run(Path dir, String... cmd) throws IOException {
        Process p;
        try {
            p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        } catch (IOException e) {
            return null;
        }
        try {
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!p.waitFor(120, TimeUnit.SECONDS)) { p.destroyForcibly(); return null; }
            return out;
        } catch (InterruptedException e) {
            p.destroyForcibly();
            Thread.currentThread().interrupt();
            return null;
        }
    }

    static void deleteTree(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    static String ascii(byte[] b, int off, int len) {
        return off + len <= b.length ? new String(b, off, len, StandardCharsets.ISO_8859_1) : "";
    }

    static long be32(byte[] b, int o) {
        return (b[o] & 255L) << 24 | (b[o + 1] & 255) << 16 | (b[o + 2] & 255) << 8 | (b[o + 3] & 255);
    }

    static int le(byte[] b, int o, int len) {
        int v = 0;
        for (int i = len - 1; i >= 0; i--) v = v << 8 | (b[o + i] & 255);
        return v;
    }
}
