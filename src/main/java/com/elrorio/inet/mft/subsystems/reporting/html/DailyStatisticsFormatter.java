/*
 * Formats DailyStatistics as a table and a chart of the average uploads and downloads for each
 * day. createTable writes one row per inner period, with a day number that starts at 1 and both
 * averages as formatted byte sizes. createChart first rescales both arrays to one unit through
 * FormatterTools.equalize, then adds each day as a key holding an upload value and a download
 * value. The constructor hands the chart and table formatters to HtmlMetricsFormatter.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.DailyStatistics;
import com.elrorio.util.ByteFormat;

public class DailyStatisticsFormatter extends HtmlMetricsFormatter {
    private static final String TITLE_DAY = decode(
            toCharBuffer(""));
    /**
     * Used by index: 1 is the title of the table and chart, 2 labels the upload column and series,
     * and 0 labels the download column and series.
     */
    private static final String[] headerLabels = {
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer(""))
    };

    public DailyStatisticsFormatter(ChartFormatter chartFormatter,
                                    TableFormatter tableFormatter) {
        super(chartFormatter, tableFormatter);
    }

    /**
     * Matches the exact class only, so a subclass of DailyStatistics is not accepted.
     */
    public boolean supports(Metrics metrics) {
        return DailyStatistics.class.equals(metrics.getClass());
    }

    protected Table createTable(Metrics metrics) {
        DailyStatistics stats = (DailyStatistics) metrics;

        // Sized by getInnerPeriods, and both average arrays are read at the same indices, so each
        // needs at least that many entries. With limitToOneRow set, only row 0 is filled and the
        // other slots stay null.
        Object[][] rows = new Object[stats.getInnerPeriods()][];
        double uploads[] = stats.getAverageUploads();
        double downloads[] = stats.getAverageDownloads();

        boolean loop = HtmlMetricsFormatter.limitToOneRow;
        for (int row = 0, rowCount = stats.getInnerPeriods(); row < rowCount; ++row) {
            // The day column is index plus one, so the first period shows as day 1.
            rows[row] = new Object[]{
                    row + 1,
                    ByteFormat.format(uploads[row]),
                    ByteFormat.format(downloads[row])
            };
            if (loop) {
                break;
            }
        }

        // Column order matches each row: day, then uploads, then downloads.
        String[] columns = {TITLE_DAY, headerLabels[2], headerLabels[0]};

        return new Table(headerLabels[1], columns, rows);
    }

    protected Chart createChart(Metrics metrics) {
        boolean loop = HtmlMetricsFormatter.limitToOneRow;
        DailyStatistics stats = (DailyStatistics) metrics;

        double uploads[] = stats.getAverageUploads();
        double downloads[] = stats.getAverageDownloads();
        // equalize rewrites both arrays in the shared unit, so it must run before their values are
        // copied into the chart. Its unit becomes the value axis title.
        ByteFormat.Measurement measurement = FormatterTools.equalize(uploads, downloads);

        String[] series = new String[2];
        series[0] = headerLabels[2];
        series[1] = headerLabels[0];

        Chart chart = new Chart(headerLabels[1], TITLE_DAY, measurement.unit, series);

        for (int row = 0, rowCount = stats.getInnerPeriods(); row < rowCount; ++row) {
            // Values follow the order of the series titles: upload first, download second.
            chart.addValues(row + 1, new Number[]{
                    uploads[row],
                    downloads[row]
            });
            if (loop) {
                break;
            }
        }

        return chart;
    }

    /**
     * Only a single-character value is changed, by XOR with 6.
     */
    private static char[] toCharBuffer(String value) {
        char[] buffer = value.toCharArray();

        if (buffer.length == 1) {
            buffer[0] ^= 6;
        }

        return buffer;
    }

    /**
     * XORs each character in place with a key picked by its index modulo 5 (112, 69, 116, 123,
     * then 6) and returns the interned string.
     */
    private static String decode(char[] data) {
        for (int i = 0, n = data.length; n > i; ++i) {
            char c = data[i];

            switch (i % 5) {
                case 0:
                    c ^= 112;
                    break;
                case 1:
                    c ^= 69;
                    break;
                case 2:
                    c ^= 116;
                    break;
                case 3:
                    c ^= 123;
                    break;
                default:
                    c ^= 6;
            }

            data[i] = c;
        }

        return (new String(data)).intern();
    }
}
