/*
 * Renders a TopAttachmentsSent metrics object as a report table and chart, reading each name from
 * getFilenames and its count from getFileCount. supports admits only that exact class. createTable
 * keeps up to 50 names and createChart up to 5, and each gives getTitle the count it kept. The two
 * header labels are built once in the static initializer, where each character is XORed with a key
 * that cycles over five values.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopAttachmentsSent;

public class TopAttachmentsSentFormatter
extends HtmlMetricsFormatter {
    /**
     * Header for the name column in both outputs, assigned only by the static block.
     */
    private static final String FILE;
    private static final String COUNT;
    private static final int MAX_TABLE_ENTRIES = 50;
    private static final int MAX_CHART_ENTRIES = 5;

    public TopAttachmentsSentFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) {
        super(chartFormatter, tableFormatter);
    }

    /**
     * Matches the exact runtime class, so subclasses are refused; a null metrics object throws
     * NullPointerException from getClass.
     */
    public boolean supports(Metrics metrics) {
        return TopAttachmentsSent.class.equals(metrics.getClass());
    }

    /**
     * Each row pairs a name with its count, boxed as a Long, and rows follow the order of
     * getFilenames.
     */
    @Override
    protected Table createTable(Metrics metrics) {
        TopAttachmentsSent topctm = (TopAttachmentsSent)metrics;
        String[] asent = topctm.getFilenames();
        // Caps the table at 50: 120 names yield 50 rows, 8 yield 8, and zero names yield no rows.
        int tableEntries = asent.length < 50 ? asent.length : 50;
        Object[][] data = new Object[tableEntries][];
        int icnt = 0;
        while (icnt < tableEntries) {
            String sender = asent[icnt];
            long count = topctm.getFileCount(sender);
            Object[] values = new Object[]{sender, count};
            data[icnt] = values;
            ++icnt;
            // With the inherited limitToOneRow flag set, only the first row is filled and the
            // remaining slots stay null.
            if (limitToOneRow) break;
        }
        String[] columns = new String[]{FILE, COUNT};
        // getTitle is told the clamped row count.
        String title = this.getTitle(metrics, tableEntries);
        return new Table(title, columns, data);
    }

    @Override
    protected Chart createChart(Metrics metrics) {
        TopAttachmentsSent topdc = (TopAttachmentsSent)metrics;
        String[] downlds = topdc.getFilenames();
        // Caps the chart at 5: 9 names yield 5 points.
        int chartEntries = downlds.length < 5 ? downlds.length : 5;
        String title = this.getTitle(metrics, chartEntries);
        Chart chart = new Chart(title, FILE, COUNT);
        int jcnt = 0;
        while (jcnt < chartEntries) {
            String sender = downlds[jcnt];
            long count = topdc.getFileCount(sender);
            chart.addValue(sender, new Long(count));
            ++jcnt;
            if (limitToOneRow) break;
        }
        return chart;
    }

    /**
     * Returns a new array from toCharArray; a single-character input is also XORed with 0x19,
     * which, with decode's key 30 at index 0, gives a net XOR of 0x07 on that character.
     */
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x19;
        }
        return chars;
    }

    // XORs each character with a key cycling over five values
    private static String decode(char[] chars) {
        // Index i uses key slot i % 5, so index 6 reuses key 104 from index 1.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 25;
                    break;
            }
            // XOR undoes itself, so applying the same key again restores the character; the array
            // is changed in place.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        FILE = decode(toCharBuffer(""));
        COUNT = decode(toCharBuffer(""));
    }
}
