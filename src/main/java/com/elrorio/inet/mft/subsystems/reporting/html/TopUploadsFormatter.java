/*
 * Renders a TopUploads metrics object as a report table and chart of file names and counts, read
 * through getFilenames and getFileCount. supports admits only that exact class. createTable keeps
 * up to 50 names and createChart up to 5, and each gives getTitle the count it kept. Both column
 * labels are built once in the static initializer by a five-key XOR over each character.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUploads;

public class TopUploadsFormatter
extends HtmlMetricsFormatter {
    /**
     * Header for the file-name column in both outputs, set only in the static block.
     */
    private static final String FILE;
    private static final String COUNT;
    private static final int MAX_TABLE_ENTRIES = 50;
    private static final int MAX_CHART_ENTRIES = 5;

    public TopUploadsFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) {
        super(chartFormatter, tableFormatter);
    }

    /**
     * Requires the exact class TopUploads; subclasses fail, and null throws NullPointerException
     * from getClass.
     */
    public boolean supports(Metrics metrics) {
        return TopUploads.class.equals(metrics.getClass());
    }

    /**
     * Each row holds a file name and its count, boxed as a Long, in the order getFilenames
     * returns.
     */
    @Override
    protected Table createTable(Metrics metrics) {
        TopUploads topc = (TopUploads)metrics;
        String[] uplds = topc.getFilenames();
        // Clamps to 50 rows: 75 names give 50, 9 give 9, and none give an empty table.
        int tableEntries = uplds.length < 50 ? uplds.length : 50;
        Object[][] data = new Object[tableEntries][];
        int icnt = 0;
        while (icnt < tableEntries) {
            String filename = uplds[icnt];
            long count = topc.getFileCount(filename);
            Object[] values = new Object[]{filename, count};
            data[icnt] = values;
            ++icnt;
            // If the inherited limitToOneRow flag is set, only the first row is filled and the
            // rest stay null.
            if (limitToOneRow) break;
        }
        String[] columns = new String[]{FILE, COUNT};
        // The title uses the clamped count.
        String title = this.getTitle(metrics, tableEntries);
        return new Table(title, columns, data);
    }

    @Override
    protected Chart createChart(Metrics metrics) {
        TopUploads topc = (TopUploads)metrics;
        String[] uplds = topc.getFilenames();
        // Clamps to 5 points: 20 names give 5.
        int chartEntries = uplds.length < 5 ? uplds.length : 5;
        String title = this.getTitle(metrics, chartEntries);
        Chart chart = new Chart(title, FILE, COUNT);
        int jcnt = 0;
        while (jcnt < chartEntries) {
            String filename = uplds[jcnt];
            long count = topc.getFileCount(filename);
            chart.addValue(filename, new Long(count));
            ++jcnt;
            if (limitToOneRow) break;
        }
        return chart;
    }

    /**
     * Returns a new array from toCharArray; a single-character input is also XORed with 0x45,
     * which, with decode's key 83 at index 0, gives a net XOR of 0x16.
     */
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x45;
        }
        return chars;
    }

    // XORs each character with a key cycling over five values
    private static String decode(char[] chars) {
        // The slot is i % 5: index 14 gives slot 4 and the default key 69.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 69;
                    break;
            }
            // Applying the same key twice restores the character, since XOR undoes itself; the
            // write is in place.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        COUNT = decode(toCharBuffer(""));
        FILE = decode(toCharBuffer(""));
    }
}
