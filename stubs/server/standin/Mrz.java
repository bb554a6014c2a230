/*
 * Part of the vendor web service stand-in (see ServiceStandIn): reads the machine-readable zone
 * of a document photo with Debian's tesseract, finds TD3 (2x44), TD2 (2x36) or TD1 (3x30) lines
 * and checks their 7-3-1 check digits. Field names follow PassportEye's MRZ dictionary.
 */
package standin;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

final class Mrz {
    private Mrz() {}

    /** type, lines, length, label, composite ranges "line from to;...", then fields "name line from to kind". */
    private static final String[][] FORMATS = {
        {"TD3", "2", "44", "Passport", "1 0 10;1 13 20;1 21 43",
            "type 0 0 2 A", "country 0 2 5 A", "names 0 5 44 A", "number 1 0 9 X", "check_number 1 9 10 N",
            "nationality 1 10 13 A", "date_of_birth 1 13 19 N", "check_date_of_birth 1 19 20 N", "sex 1 20 21 X",
            "expiration_date 1 21 27 N", "check_expiration_date 1 27 28 N", "personal_number 1 28 42 X",
            "check_personal_number 1 42 43 X", "check_composite 1 43 44 N"},
        {"TD2", "2", "36", "Travel document", "1 0 10;1 13 20;1 21 35",
            "type 0 0 2 A", "country 0 2 5 A", "names 0 5 36 A", "number 1 0 9 X", "check_number 1 9 10 N",
            "nationality 1 10 13 A", "date_of_birth 1 13 19 N", "check_date_of_birth 1 19 20 N", "sex 1 20 21 X",
            "expiration_date 1 21 27 N", "check_expiration_date 1 27 28 N", "optional1 1 28 35 X",
            "check_composite 1 35 36 N"},
        {"TD1", "3", "30", "Identity card", "0 5 30;1 0 7;1 8 15;1 18 29",
            "type 0 0 2 A", "country 0 2 5 A", "number 0 5 14 X", "check_number 0 14 15 N", "optional1 0 15 30 X",
            "date_of_birth 1 0 6 N", "check_date_of_birth 1 6 7 N", "sex 1 7 8 X", "expiration_date 1 8 14 N",
            "check_expiration_date 1 14 15 N", "nationality 1 15 18 A", "optional2 1 18 29 X",
            "check_composite 1 29 30 N", "names 2 0 30 A"},
    };
    private static final String[] CHECKED = {"number", "date_of_birth", "expiration_date", "personal_number"};

    private static final class Line {
        StringBuilder text = new StringBuilder();
        int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, x1, y1;
    }

    /** data {header:{type,type_label,text,box}, fields:{...}}, or {statusCode, statusMessage} when none. */
    static Map<String, Object> scan(BufferedImage img) throws IOException {
        Map<String, Object> best = new LinkedHashMap<>();
        // tesseract reads glyphs 20-40 px high best: try the photo as it is, then enlarged or reduced
        for (double scale : new double[] {1, 2, 0.5}) {
            if (scale == 2 && img.getWidth() > 1600 || scale == 0.5 && img.getWidth() < 2000) continue;
            Map<String, Object> r = scanAt(img, scale);
            if (r == null) return ServiceStandIn.map("statusCode", 503, "statusMessage", "tesseract not available");
            if (score(r) > score(best)) best = r;
            if (score(best) == 100) return best;
        }
        return score(best) < 0 ? ServiceStandIn.map("statusCode", 404, "statusMessage", "No MRZ found in the image")
                : ServiceStandIn.map("statusCode", 422, "statusMessage",
                        "MRZ check digits do not match: " + ((Map<?, ?>) best.get("header")).get("text"));
    }

    private static int score(Map<String, Object> r) {
        return r.containsKey("fields") ? (Integer) ((Map<?, ?>) r.get("fields")).get("valid_score") : -1;
    }

    /** The best MRZ candidate at one scale ({} when none), null when tesseract is missing. */
    private static Map<String, Object> scanAt(BufferedImage img, double scale) throws IOException {
        BufferedImage big = new BufferedImage((int) (img.getWidth() * scale), (int) (img.getHeight() * scale), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = big.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.drawImage(img, 0, 0, big.getWidth(), big.getHeight(), null);
        g.dispose();
        Path dir = Files.createTempDirectory("standin-mrz");
        String tsv;
        try {
            ImageIO.write(big, "png", dir.resolve("in.png").toFile());
            tsv = Media.run(dir, "tesseract", "in.png", "stdout", "--psm", "6",
                    "-c", "tessedit_char_whitelist=ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789<", "tsv");
        } finally {
            Media.deleteTree(dir);
        }
        if (tsv == null) return null;
        Map<String, Line> byLine = new LinkedHashMap<>();
        for (String row : tsv.split("\n")) {
            String[] c = row.split("\t");
            if (c.length < 12 || !c[0].equals("5") || c[11].isBlank()) continue;
            Line l = byLine.computeIfAbsent(c[2] + "/" + c[3] + "/" + c[4], k -> new Line());
            int x = Integer.parseInt(c[6]), y = Integer.parseInt(c[7]);
            l.text.append(c[11].trim());
            l.x0 = Math.min(l.x0, x); l.y0 = Math.min(l.y0, y);
            l.x1 = Math.max(l.x1, x + Integer.parseInt(c[8])); l.y1 = Math.max(l.y1, y + Integer.parseInt(c[9]));
        }
        List<Line> lines = new ArrayList<>(byLine.values());
        Map<String, Object> best = new LinkedHashMap<>();
        for (String[] f : FORMATS) {
            int n = Integer.parseInt(f[1]), len = Integer.parseInt(f[2]);
            for (int i = 0; i + n <= lines.size(); i++) {
                String[] mrz = new String[n];
                for (int k = 0; k < n; k++) mrz[k] = fit(lines.get(i + k).text.toString(), len);
                if (Arrays.asList(mrz).contains(null) || mrz[0].indexOf('<') < 0) continue;
                Map<String, Object> r = parse(f, mrz, lines.subList(i, i + n), scale);
                if (score(r) > score(best)) best = r;
            }
        }
        return best;
    }

    /** The line at exactly len characters: OCR miscounts long '<' runs, so resize the longest run. */
    private static String fit(String s, int len) {
        if (!s.matches("[A-Z0-9<]+") || s.length() > len + 4 || s.length() < len && s.indexOf('<') < 0 || s.length() < len / 2) return null;
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() != len) {
            int at = -1, run = 0;
            for (int i = 0, r = 0; i < sb.length(); i++) {
                r = sb.charAt(i) == '<' ? r + 1 : 0;
                if (r >= run && r > 0) { run = r; at = i; }
            }
            if (sb.length() > len && run < 2) return null;
            if (sb.length() > len) sb.deleteCharAt(at);
            else sb.insert(at, '<');
        }
        return sb.toString();
    }

    private static final String AMBIGUOUS = "O0I1B8S5Z2G6D0Q0", AMB_TO = "0O1I8B5S2Z6G0D0Q";

    private static Map<String, Object> parse(String[] f, String[] mrz, List<Line> lines, double scale) {
        char[][] l = new char[mrz.length][];
        for (int k = 0; k < mrz.length; k++) l[k] = mrz[k].toCharArray();
        Map<String, int[]> at = new LinkedHashMap<>();
        for (int i = 5; i < f.length; i++) { // OCR confusions: letters in digit fields, digits in letter fields
            String[] d = f[i].split(" ");
            int[] p = {Integer.parseInt(d[1]), Integer.parseInt(d[2]), Integer.parseInt(d[3])};
            at.put(d[0], p);
            String from = d[4].equals("N") ? "OQDILZSBG" : d[4].equals("A") ? "012586" : "";
            String to = d[4].equals("N") ? "000112586" : "OIZSBG";
            for (int j = p[1]; j < p[2]; j++) if (from.indexOf(l[p[0]][j]) >= 0) l[p[0]][j] = to.charAt(from.indexOf(l[p[0]][j]));
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        int checks = 0, ok = 0;
        for (String k : CHECKED) {
            if (!at.containsKey(k)) continue;
            int[] p = at.get(k);
            String c = get(l, at.get("check_" + k));
            List<Integer> amb = new ArrayList<>();
            for (int j = p[1]; j < p[2]; j++) if (AMBIGUOUS.indexOf(l[p[0]][j]) >= 0 && amb.size() < 8) amb.add(j);
            boolean valid = false;
            for (int m = 0; m < 1 << amb.size() && !valid; m++) { // try O/0, I/1, ... swaps until the check digit fits
                char[] v = Arrays.copyOfRange(l[p[0]], p[1], p[2]);
                for (int b = 0; b < amb.size(); b++)
                    if ((m >> b & 1) == 1) v[amb.get(b) - p[1]] = AMB_TO.charAt(AMBIGUOUS.indexOf(v[amb.get(b) - p[1]]));
                String s = new String(v);
                valid = check(s).equals(c) || k.equals("personal_number") && s.matches("<*") && c.matches("[<0]");
                if (valid) System.arraycopy(v, 0, l[p[0]], p[1], v.length);
            }
            fields.put("valid_" + k, valid);
            checks++;
            if (valid) ok++;
        }
        StringBuilder comp = new StringBuilder();
        for (String r : f[4].split(";")) {
            String[] d = r.split(" ");
            comp.append(l[Integer.parseInt(d[0])], Integer.parseInt(d[1]), Integer.parseInt(d[2]) - Integer.parseInt(d[1]));
        }
        boolean compOk = check(comp.toString()).equals(get(l, at.get("check_composite")));
        fields.put("valid_composite", compOk);
        fields.put("valid_score", 100 * (ok + (compOk ? 1 : 0)) / (checks + 1));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("mrz_type", f[0]);
        for (Map.Entry<String, int[]> e : at.entrySet())
            if (!e.getKey().equals("names")) out.put(e.getKey(), e.getKey().startsWith("check_") ? get(l, e.getValue()) : strip(get(l, e.getValue())));
        String[] names = get(l, at.get("names")).split("<<", 2);
        out.put("surname", strip(names[0]));
        out.put("names", names.length > 1 ? strip(names[1]) : "");
        out.putAll(fields);
        int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, x1 = 0, y1 = 0;
        for (Line n : lines) { x0 = Math.min(x0, n.x0); y0 = Math.min(y0, n.y0); x1 = Math.max(x1, n.x1); y1 = Math.max(y1, n.y1); }
        Map<String, Object> box = ServiceStandIn.map("x", (int) (x0 / scale), "y", (int) (y0 / scale),
                "width", (int) Math.ceil((x1 - x0) / scale), "height", (int) Math.ceil((y1 - y0) / scale));
        List<String> text = new ArrayList<>();
        for (char[] c : l) text.add(new String(c));
        return ServiceStandIn.map("header", ServiceStandIn.map("type", f[0], "type_label", f[3],
                "text", String.join("\n", text), "box", box), "fields", out);
    }

    private static String get(char[][] l, int[] p) {
        return new String(l[p[0]], p[1], p[2] - p[1]);
    }

    private static String strip(String v) {
        return v.replace('<', ' ').trim().replaceAll(" +", " ");
    }

    /** ICAO 9303 check digit: weights 7, 3, 1; digits, A=10..Z=35, '<'=0. */
    static String check(String s) {
        int sum = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int v = Character.isDigit(c) ? c - '0' : Character.isLetter(c) ? c - 'A' + 10 : 0;
            sum += v * new int[] {7, 3, 1}[i % 3];
        }
        return String.valueOf(sum % 10);
    }
}
