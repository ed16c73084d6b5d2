/*
 * Turns an HourlyStatistics metric into an HTML table and a chart of average upload and download
 * volumes per hour. The base class HtmlMetricsFormatter.format renders the chart first and the
 * table second. createTable and createChart read the same two arrays and walk them up to
 * getInnerPeriods, so both arrays must hold at least that many entries. The shared static
 * limitToOneRow flag cuts each walk to the first period. Column and chart labels come from strings
 * built once at class load by toCharBuffer and decode.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.HourlyStatistics;
import com.elrorio.util.ByteFormat;

/**
 * Class HourlyStatisticsFormatter provides HTML version of formatted
 * hourly statistics.
 */
public class HourlyStatisticsFormatter extends HtmlMetricsFormatter {

    private static final String TITLE_HOUR = decode(toCharBuffer(""));

    private static final String[] strings = new String[]{
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer(""))
    };

    public HourlyStatisticsFormatter(ChartFormatter chartFormat, TableFormatter tableFormat) {
        super(chartFormat, tableFormat);
    }

    public boolean supports(Metrics metrics) {
        // Exact class equality, so a subclass of HourlyStatistics is not accepted.
        return HourlyStatistics.class.equals(metrics.getClass());
    }

    @Override
    protected Table createTable(Metrics metrics) {
        HourlyStatistics statistic = (HourlyStatistics) metrics;
        // The array is sized for every period even when limitToOneRow stops after row 0; the null
        // rows left behind are never read, because Table.asList stops after its first row under
        // the same flag.
        Object[][] values = new Object[statistic.getInnerPeriods()][];
        double[] averageUploads = statistic.getAverageUploads();
        double[] averageDownloads = statistic.getAverageDownloads();
        for (int i = 0; i < statistic.getInnerPeriods(); ++i) {
            // Rows are keyed by the zero-based index, so with 24 periods the first column runs 0
            // to 23; uploads and downloads are shown as ByteFormat text.
            values[i] = new Object[]{
                    i,
                    ByteFormat.format(averageUploads[i]),
                    ByteFormat.format(averageDownloads[i])
            };
            if (limitToOneRow) {
                break;
            }
        }
        return new Table(
                strings[0], new String[]{TITLE_HOUR, strings[2], strings[1]}, values);
    }

    @Override
    protected Chart createChart(Metrics metrics) {
        HourlyStatistics statistic = (HourlyStatistics) metrics;
        double[] averageUploads = statistic.getAverageUploads();
        double[] averageDownloads = statistic.getAverageDownloads();
        // equalize sees both arrays together, so a single unit serves both series, and that unit
        // goes to the Chart next to the hour title.
        ByteFormat.Measurement measurement = FormatterTools.equalize(averageUploads, averageDownloads);
        Chart chart = new Chart(
                strings[0], TITLE_HOUR, measurement.unit,
                new String[]{strings[2], strings[1]}
        );
        for (int i = 0; i < statistic.getInnerPeriods(); ++i) {
            // Chart keys are plain zero-based hour numbers, matching the table's first column.
            chart.addValues(i, new Number[]{averageUploads[i], averageDownloads[i]});
            if (limitToOneRow) {
                break;
            }
        }
        return chart;
    }

    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is pre-masked, with the same constant decode applies at
        // indices 4, 9 and so on; longer inputs go to decode unchanged.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 44);
        }
        return chars;
    }

    private static String decode(char[] master) {
        char[] key = null;
        int i = 0;
        // Each character is XORed in place with one of five constants picked by its index modulo
        // 5. The result is interned, so equal labels share one String instance.
        for (; i < (key = master).length; i++) {
            switch (i % 5) {
                case 0:
                    key[i] = (char) (key[i] ^ 123);
                    break;
                case 1:
                    key[i] = (char) (key[i] ^ 13);
                    break;
                case 2:
                    key[i] = (char) (key[i] ^ 73);
                    break;
                case 3:
                    key[i] = (char) (key[i] ^ 108);
                    break;
                default:
                    key[i] = (char) (key[i] ^ 44);
            }
        }
        return new String(key).intern();
    }

}
