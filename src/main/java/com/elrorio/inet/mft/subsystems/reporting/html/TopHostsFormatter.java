/*
 * Renders a TopHosts metrics object as a report table and chart, pairing each host from getHosts
 * with its getSessionCount value. supports admits only that exact class. createTable keeps up to
 * 50 hosts and createChart up to 5, and each passes its kept count to getTitle. The IP and
 * SESSIONS labels are computed once in the static initializer by XORing characters against a
 * five-value key.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopHosts;

public class TopHostsFormatter
extends HtmlMetricsFormatter {
    /**
     * Header for the host column in the table and the chart, set only in the static block.
     */
    private static final String IP;
    private static final String SESSIONS;
    private static final int MAX_TABLE_ENTRIES = 50;
    private static final int MAX_CHART_ENTRIES = 5;

    public TopHostsFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) {
        super(chartFormatter, tableFormatter);
    }

    /**
     * Exact class check: subclasses of TopHosts are refused, and a null argument throws
     * NullPointerException from getClass.
     */
    public boolean supports(Metrics metrics) {
        return TopHosts.class.equals(metrics.getClass());
    }

    /**
     * One row per host, holding the host string and its session count boxed as a Long, in getHosts
     * order.
     */
    @Override
    protected Table createTable(Metrics metrics) {
        TopHosts tophm = (TopHosts)metrics;
        String[] hosts = tophm.getHosts();
        // At most 50 rows: 300 hosts give 50, 5 give 5, and none give an empty table.
        int tableEntries = hosts.length < 50 ? hosts.length : 50;
        Object[][] data = new Object[tableEntries][];
        int icnt = 0;
        while (icnt < tableEntries) {
            String host = hosts[icnt];
            long count = tophm.getSessionCount(host);
            Object[] values = new Object[]{host, count};
            data[icnt] = values;
            ++icnt;
            // With the inherited limitToOneRow flag set, only data[0] is filled and the later
            // slots stay null.
            if (limitToOneRow) break;
        }
        String[] columns = new String[]{IP, SESSIONS};
        // getTitle is passed the clamped count.
        String title = this.getTitle(metrics, tableEntries);
        return new Table(title, columns, data);
    }

    @Override
    protected Chart createChart(Metrics metrics) {
        TopHosts tophm = (TopHosts)metrics;
        String[] hosts = tophm.getHosts();
        // At most 5 points: 18 hosts give 5.
        int chartEntries = hosts.length < 5 ? hosts.length : 5;
        String title = this.getTitle(metrics, chartEntries);
        Chart chart = new Chart(title, IP, SESSIONS);
        int jcnt = 0;
        while (jcnt < chartEntries) {
            String host = hosts[jcnt];
            long count = tophm.getSessionCount(host);
            chart.addValue(host, new Long(count));
            ++jcnt;
            if (limitToOneRow) break;
        }
        return chart;
    }

    /**
     * Returns a new array from toCharArray; only a one-character input is also XORed with 0x11, so
     * with decode's key 89 at index 0 the net XOR is 0x48.
     */
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x11;
        }
        return chars;
    }

    // XORs each character with a key cycling over five values
    private static String decode(char[] chars) {
        // The slot is i % 5: index 13 gives slot 3 and key 107.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 17;
                    break;
            }
            // XOR undoes itself, so the same key restores the character; the array is changed in
            // place.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        IP = decode(toCharBuffer(""));
        SESSIONS = decode(toCharBuffer(""));
    }
}
