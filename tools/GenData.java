/*
 * Builds the game's two binary data assets from hand-edited text files, and stops at the first
 * input error with an IllegalArgumentException that names the file and line. Both writers first
 * read the text through lines() and numbers(), then bucket the entries by stage or element index
 * in a TreeMap so they are written in ascending order. Any index left out is written as an empty
 * array. main writes levels.bin before data.bin, so an error in levels.txt stops the run before
 * data.txt is read.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;

/**
 * Writes src/main/assets/data/levels.bin and data.bin from tools/levels.txt and tools/data.txt.
 * Run from the repository root: java tools/GenData.java
 *
 * Output format (read by GameState.loadData through GameClock.readArray): big-endian; every array
 * is a signed 16-bit length followed by its elements. levels.bin holds the stages (short[] each:
 * record count, then the records). data.bin holds, in this order, templates (short[]), ints2d
 * (int[]), ints3d (int[][]), ints4d, shorts3d and shorts4d (the last three always empty).
 */
public class GenData {
    /**
     * Object ids must lie in 0..104; this is checked for the second number of every level record
     * and for every template element.
     */
    static final int MAX_ID = 105;

    public static void main(String[] args) throws IOException {
        writeLevels(Paths.get("tools/levels.txt"), Paths.get("src/main/assets/data/levels.bin"));
        writeData(Paths.get("tools/data.txt"), Paths.get("src/main/assets/data/data.bin"));
    }

    /** Lines without comments and blanks, each as {line number, text}. */
    static List<String[]> lines(Path file) throws IOException {
        List<String[]> out = new ArrayList<>();
        int n = 0;
        for (String line : Files.readAllLines(file)) {
            n++;
            int hash = line.indexOf('#');
            if (hash >= 0) line = line.substring(0, hash);
            line = line.trim();
            if (!line.isEmpty()) out.add(new String[] { file + ":" + n, line });
        }
        return out;
    }

    /**
     * Splits on runs of whitespace, and blank text gives an empty array. A token that is not an
     * integer throws NumberFormatException, which carries no file and line tag.
     */
    static int[] numbers(String text) {
        text = text.trim();
        if (text.isEmpty()) return new int[0];
        String[] parts = text.split("\\s+");
        int[] v = new int[parts.length];
        for (int i = 0; i < parts.length; i++) v[i] = Integer.parseInt(parts[i]);
        return v;
    }

    static void check(boolean ok, String where, String message) {
        if (!ok) throw new IllegalArgumentException(where + ": " + message);
    }

    /**
     * Guards writeShort, which would otherwise keep only the low 16 bits. For example, 40000 is
     * rejected here instead of being written as -25536.
     */
    static short toShort(int v, String where) {
        check(v >= Short.MIN_VALUE && v <= Short.MAX_VALUE, where, v + " does not fit 16 bits");
        return (short) v;
    }

    static void writeLevels(Path in, Path out) throws IOException {
        TreeMap<Integer, List<int[]>> stages = new TreeMap<>();
        List<int[]> current = null;
        for (String[] l : lines(in)) {
            String where = l[0], text = l[1];
            if (text.startsWith("stage")) {
                // Everything after the first five characters is the stage number, so "stage 4" and
                // "stage4" both give 4.
                int n = Integer.parseInt(text.substring(5).trim());
                check(!stages.containsKey(n), where, "stage " + n + " given twice");
                current = new ArrayList<>();
                stages.put(n, current);
                continue;
            }
            check(current != null, where, "record before any 'stage' line");
            int[] r = numbers(text);
            // The record kind fixes its length, counting the kind itself: kind 0 needs 3 numbers,
            // kind 2 needs 7 and kind 3 needs 8.
            int want = r[0] == 0 ? 3 : r[0] == 2 ? 7 : r[0] == 3 ? 8 : -1;
            check(want > 0, where, "record kind must be 0, 2 or 3");
            check(r.length == want, where, "kind " + r[0] + " record needs " + want + " numbers");
            check(r[1] >= 0 && r[1] < MAX_ID, where, "object id out of range");
            for (int v : r) toShort(v, where);
            current.add(r);
        }
        // Stages are dense from 0 up to the highest number given. If only stages 0 and 2 appear,
        // count is 3 and stage 1 is written as an empty array.
        int count = stages.isEmpty() ? 0 : stages.lastKey() + 1;
        check(count <= 29, in.toString(), "more than 29 stages");
        DataOutputStream o = open(out);
        o.writeShort(count);
        for (int s = 0; s < count; s++) {
            List<int[]> recs = stages.getOrDefault(s, new ArrayList<>());
            // The length covers the record-count short plus every number. For example, one kind-0
            // record and one kind-2 record give 1+3+7 = 11, followed by 2 and then the ten
            // numbers. An empty stage is written as a bare 0 with no count.
            int len = recs.isEmpty() ? 0 : 1;
            for (int[] r : recs) len += r.length;
            o.writeShort(len);
            if (recs.isEmpty()) continue;
            o.writeShort(recs.size());
            for (int[] r : recs) for (int v : r) o.writeShort(v);
        }
        o.close();
    }

    static void writeData(Path in, Path out) throws IOException {
        String[] names = { "templates", "ints2d", "ints3d", "ints4d", "shorts3d", "shorts4d" };
        // These are the highest allowed index plus one for each section, in the order of names.
        int[] limits = { 86, 23, 31, 3, 3, 2 };
        List<TreeMap<Integer, String>> sections = new ArrayList<>();
        for (String n : names) sections.add(new TreeMap<>());
        for (String[] l : lines(in)) {
            String where = l[0], text = l[1];
            int colon = text.indexOf(':');
            check(colon > 0, where, "expected '<section> <index>: numbers'");
            String[] head = text.substring(0, colon).trim().split("\\s+");
            int sec = Arrays.asList(names).indexOf(head[0]);
            // Only templates, ints2d and ints3d can be filled, so the last three sections are
            // always written with a count of 0.
            check(sec >= 0 && sec <= 2, where, "unknown or unsupported section " + head[0]);
            int index = Integer.parseInt(head[1]);
            check(index >= 0 && index < limits[sec], where, "index above the allocated size");
            // The source tag is stored with the body so that errors found during writing can still
            // name the line. put returns the earlier entry, so a non-null result means the index
            // was given twice.
            check(sections.get(sec).put(index, where + "|" + text.substring(colon + 1)) == null,
                    where, "element given twice");
        }
        DataOutputStream o = open(out);
        for (int sec = 0; sec < names.length; sec++) {
            TreeMap<Integer, String> m = sections.get(sec);
            int count = m.isEmpty() ? 0 : m.lastKey() + 1;
            o.writeShort(count);
            for (int i = 0; i < count; i++) {
                // A missing index falls back to "|", giving an empty tag and an empty body, so it
                // is written as an empty array.
                String entry = m.getOrDefault(i, "|");
                String where = entry.substring(0, entry.indexOf('|'));
                String body = entry.substring(entry.indexOf('|') + 1);
                if (sec == 0) {
                    int[] v = numbers(body);
                    o.writeShort(v.length);
                    for (int x : v) {
                        check(x >= 0 && x < MAX_ID, where, "id " + x + " out of range");
                        o.writeShort(x);
                    }
                } else if (sec == 1) {
                    int[] v = numbers(body);
                    o.writeShort(v.length);
                    for (int x : v) o.writeInt(x);
                } else {
                    // ints3d rows are separated by ';'. For example, "1 2; 3" gives 2 rows of
                    // lengths 2 and 1. A blank body gives 0 rows.
                    String[] rows = body.trim().isEmpty() ? new String[0] : body.split(";");
                    o.writeShort(rows.length);
                    for (String row : rows) {
                        int[] v = numbers(row);
                        o.writeShort(v.length);
                        for (int x : v) o.writeInt(x);
                    }
                }
            }
        }
        o.close();
    }

    /**
     * Missing parent folders are created first. The stream is buffered, so the bytes are only
     * complete once the caller closes it.
     */
    static DataOutputStream open(Path out) throws IOException {
        Files.createDirectories(out.getParent());
        return new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(out)));
    }
}
