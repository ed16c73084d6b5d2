/*
 * Renders a TopErrors metrics object as a report table and chart, pairing each message from
 * getErrors with its getErrorCount value. supports admits only that exact class. createTable keeps
 * up to 50 messages and createChart up to 5, and each passes its clamped count to getTitle. The
 * ERROR and COUNT labels are set once in the static initializer by XORing characters against a
 * five-value key.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopErrors;

public class TopErrorsFormatter
extends HtmlMetricsFormatter {
    /**
     * Header for the message column in both the table and the chart, set only in the static block.
     */
    private static final String ERROR;
    private static final String COUNT;
    private static final int MAX_TABLE_ENTRIES = 50;
    private static final int MAX_CHART_ENTRIES = 5;

    public TopErrorsFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) {
        super(chartFormatter, tableFormatter);
    }

    /**
     * Checks for the exact class TopErrors, so subclasses are refused; a null argument throws
     * NullPointerException from getClass.
     */
    public boolean supports(Metrics metrics) {
        return TopErrors.class.equals(metrics.getClass());
    }

    /**
     * Each row holds a message and its count, boxed as a Long, in the order getErrors returns.
     */
    @Override
    protected Table createTable(Metrics metrics) {
        TopErrors topc = (TopErrors)metrics;
        String[] messages = topc.getErrors();
        // Clamps to 50: 200 messages give 50 rows, 6 give 6, and none give an empty table.
        int tableEntries = messages.length < 50 ? messages.length : 50;
        Object[][] data = new Object[tableEntries][];
        int icnt = 0;
        while (icnt < tableEntries) {
            String message = messages[icnt];
            long count = topc.getErrorCount(message);
            Object[] values = new Object[]{message, count};
            data[icnt] = values;
            ++icnt;
            // When the inherited limitToOneRow flag is set, only data[0] is filled and the rest
            // remain null.
            if (limitToOneRow) break;
        }
        String[] columns = new String[]{ERROR, COUNT};
        // getTitle receives the clamped count.
        String title = this.getTitle(metrics, tableEntries);
        return new Table(title, columns, data);
    }

    @Override
    protected Chart createChart(Metrics metrics) {
        TopErrors topc = (TopErrors)metrics;
        String[] messages = topc.getErrors();
        // Clamps to 5 points: 7 messages give 5.
        int chartEntries = messages.length < 5 ? messages.length : 5;
        String title = this.getTitle(metrics, chartEntries);
        Chart chart = new Chart(title, ERROR, COUNT);
        int jcnt = 0;
        while (jcnt < chartEntries) {
            String message = messages[jcnt];
            long count = topc.getErrorCount(message);
            chart.addValue(message, new Long(count));
            ++jcnt;
            if (limitToOneRow) break;
        }
        return chart;
    }

    /**
     * Returns a new array from toCharArray; a single-character input is also XORed with 0x46, so
     * with decode's key 113 at index 0 the net XOR is 0x37.
     */
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x46;
        }
        return chars;
    }

    // XORs each character with a key cycling over five values
    private static String decode(char[] chars) {
        // The key slot is i % 5: index 9 gives slot 4 and falls to the default key 70.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 70;
                    break;
            }
            // Applying the same key again would restore the character, because XOR undoes itself;
            // the array is updated in place.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        COUNT = decode(toCharBuffer(""));
        ERROR = decode(toCharBuffer(""));
    }
}
