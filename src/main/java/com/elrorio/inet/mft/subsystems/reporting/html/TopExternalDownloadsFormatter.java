/*
 * Renders a TopExternalDownloads metrics object as a report table and chart of file names and
 * counts, taken from getFilenames and getFileCount. supports admits only that exact class.
 * createTable keeps up to 50 names and createChart up to 5, and each passes its kept count to
 * getTitle. Both column labels are computed once in the static initializer with a five-key XOR per
 * character.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopExternalDownloads;

public class TopExternalDownloadsFormatter
extends HtmlMetricsFormatter {
    /**
     * Header for the file-name column in the table and the chart, set only in the static block.
     */
    private static final String FILE;
    private static final String COUNT;
    private static final int MAX_TABLE_ENTRIES = 50;
    private static final int MAX_CHART_ENTRIES = 5;

    public TopExternalDownloadsFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) {
        super(chartFormatter, tableFormatter);
    }

    /**
     * Exact class match only: subclasses are refused, and a null argument throws
     * NullPointerException from getClass.
     */
    public boolean supports(Metrics metrics) {
        return TopExternalDownloads.class.equals(metrics.getClass());
    }

    /**
     * Builds rows of a file name and its count, boxed as a Long, in getFilenames order.
     */
    @Override
    protected Table createTable(Metrics metrics) {
        TopExternalDownloads topc = (TopExternalDownloads)metrics;
        String[] downlds = topc.getFilenames();
        // Keeps at most 50: 51 names give 50 rows, 10 give 10, and none give an empty table.
        int tableEntries = downlds.length < 50 ? downlds.length : 50;
        Object[][] data = new Object[tableEntries][];
        int icnt = 0;
        while (icnt < tableEntries) {
            String filename = downlds[icnt];
            long count = topc.getFileCount(filename);
            Object[] values = new Object[]{filename, count};
            data[icnt] = values;
            ++icnt;
            // With the inherited limitToOneRow flag set, only the first row is written and later
            // slots stay null.
            if (limitToOneRow) break;
        }
        String[] columns = new String[]{FILE, COUNT};
        // The title sees the clamped count, not the total.
        String title = this.getTitle(metrics, tableEntries);
        return new Table(title, columns, data);
    }

    @Override
    protected Chart createChart(Metrics metrics) {
        TopExternalDownloads topc = (TopExternalDownloads)metrics;
        String[] downlds = topc.getFilenames();
        // Keeps at most 5 points: 40 names give 5.
        int chartEntries = downlds.length < 5 ? downlds.length : 5;
        String title = this.getTitle(metrics, chartEntries);
        Chart chart = new Chart(title, FILE, COUNT);
        int jcnt = 0;
        while (jcnt < chartEntries) {
            String filename = downlds[jcnt];
            long count = topc.getFileCount(filename);
            chart.addValue(filename, new Long(count));
            ++jcnt;
            if (limitToOneRow) break;
        }
        return chart;
    }

    /**
     * Returns a new array from toCharArray; only a one-character input is also XORed with 0x61,
     * which, with decode's key 6 at index 0, gives a net XOR of 0x67.
     */
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x61;
        }
        return chars;
    }

    // XORs each character with a key cycling over five values
    private static String decode(char[] chars) {
        // The slot is i % 5: index 5 wraps to slot 0 and reuses key 6.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 97;
                    break;
            }
            // XOR is its own inverse, so the same key restores the input; the caller's array is
            // overwritten.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        FILE = decode(toCharBuffer(""));
        COUNT = decode(toCharBuffer(""));
    }
}
