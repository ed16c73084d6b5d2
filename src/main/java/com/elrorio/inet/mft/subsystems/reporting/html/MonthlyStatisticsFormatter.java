/*
 * Turns a MonthlyStatistics metric into an HTML table and a chart of average upload and download
 * volumes per month, which HtmlMetricsFormatter.format renders chart first. Both hooks walk the
 * two average arrays up to getInnerPeriods, so each array needs at least that many entries. Months
 * are numbered from 1 in both outputs. The shared limitToOneRow flag stops each walk after the
 * first month. Labels come from strings built once at class load.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.MonthlyStatistics;
import com.elrorio.util.ByteFormat;

/**
 * Class MonthlyStatisticsFormatter provides HTML version of formatted
 * monthly statistics.
 */
public class MonthlyStatisticsFormatter extends HtmlMetricsFormatter {

    private static final String TITLE_MONTH = decode(toCharBuffer(""));

    private static final String[] strings = new String[]{
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer(""))
    };

    public MonthlyStatisticsFormatter(ChartFormatter chartFormat, TableFormatter tableFormat) {
        super(chartFormat, tableFormat);
    }

    public boolean supports(Metrics metrics) {
        // Exact class equality, so a subclass of MonthlyStatistics is not accepted.
        return MonthlyStatistics.class.equals(metrics.getClass());
    }

    @Override
    protected Table createTable(Metrics metrics) {
        MonthlyStatistics statistic = (MonthlyStatistics) metrics;
        // Sized for every period even when limitToOneRow fills only row 0; Table.asList stops at
        // that row under the same flag, so the null rows are never read.
        Object[][] values = new Object[statistic.getInnerPeriods()][];
        double[] averageUploads = statistic.getAverageUploads();
        double[] averageDownloads = statistic.getAverageDownloads();
        for (int i = 0; i < statistic.getInnerPeriods(); ++i) {
            // The index is shifted by one, so 12 periods are labelled 1 to 12 rather than 0 to 11.
            values[i] = new Object[]{
                    i + 1,
                    ByteFormat.format(averageUploads[i]),
                    ByteFormat.format(averageDownloads[i])
            };
            if (limitToOneRow) {
                break;
            }
        }
        // strings[1] heads the uploads column and strings[0] heads the downloads column, matching
        // the order of the values above.
        return new Table(
                strings[2],
                new String[]{TITLE_MONTH, strings[1], strings[0]}, values
        );
    }

    @Override
    protected Chart createChart(Metrics metrics) {
        MonthlyStatistics statistic = (MonthlyStatistics) metrics;
        double[] averageUploads = statistic.getAverageUploads();
        double[] averageDownloads = statistic.getAverageDownloads();
        // One unit is derived from both arrays together, so both series share it; it goes to the
        // Chart next to the month title.
        ByteFormat.Measurement measurement = FormatterTools.equalize(averageUploads, averageDownloads);
        Chart chart = new Chart(
                strings[2], TITLE_MONTH, measurement.unit,
                new String[]{strings[1], strings[0]}
        );
        for (int i = 0; i < statistic.getInnerPeriods(); ++i) {
            // The same one-based month number as the table, so chart and table rows line up.
            chart.addValues(i + 1, new Number[]{averageUploads[i], averageDownloads[i]});
            if (limitToOneRow) {
                break;
            }
        }
        return chart;
    }

    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Pre-masks a one-character input only, with the constant decode applies at indices 4,
            // 9 and so on.
            chars[0] = (char) (chars[0] ^ 11);
        }
        return chars;
    }

    private static String decode(char[] master) {
        char[] key = null;
        int i = 0;
        // XORs each character in place with one of five constants picked by index modulo 5, then
        // interns the result.
        for (; i < (key = master).length; i++) {
            switch (i % 5) {
                case 0:
                    key[i] = (char) (key[i] ^ 99);
                    break;
                case 1:
                    key[i] = (char) (key[i] ^ 58);
                    break;
                case 2:
                    key[i] = (char) (key[i] ^ 111);
                    break;
                case 3:
                    key[i] = (char) (key[i] ^ 97);
                    break;
                default:
                    key[i] = (char) (key[i] ^ 11);
            }
        }
        return new String(key).intern();
    }

}
