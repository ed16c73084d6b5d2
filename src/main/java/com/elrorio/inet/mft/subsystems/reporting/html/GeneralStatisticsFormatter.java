/*
 * Formats GeneralStatistics as a single table of labels and totals covering sessions, unique IPs,
 * uploads, downloads, attachments and external transfers. Counts are written with String.valueOf
 * and byte totals with ByteFormat.format. The labels are built once when the class is loaded. Only
 * the table is defined here, and the constructor hands the chart and table formatters to
 * HtmlMetricsFormatter.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.GeneralStatistics;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.event.AbstractEvent;

public class GeneralStatisticsFormatter extends HtmlMetricsFormatter {
    /**
     * Row labels for the table, each built once at class load from the masking helpers below.
     */
    private static final String TOTAL_SESSION = decode(
            toCharBuffer(""));
    private static final String TOTAL_UNIQUE_IP = decode(
            toCharBuffer(""));
    private static final String TOTAL_UPLOADS = decode(
            toCharBuffer(""));
    private static final String TOTAL_DOWNLOADS = decode(
            toCharBuffer(""));
    private static final String TOTAL_BYTES_UPLOADED = decode(
            toCharBuffer(""));
    private static final String TOTAL_BYTES_DOWNLOADED = decode(
            toCharBuffer(""));
    private static final String TOTAL_ATTACHMENTS_SENT = decode(
            toCharBuffer(""));
    private static final String TOTAL_ATTACHMENTS_RECEIVED = decode(
            toCharBuffer(""));
    private static final String TOTAL_BYTES_ATTACHMENT_SENT = decode(
            toCharBuffer(""));
    private static final String TOTAL_BYTES_ATTACHMENT_RECEIVED = decode(
            toCharBuffer(""));
    private static final String TOTAL_EXTERNAL_UPLOADS = decode(
            toCharBuffer(""));
    private static final String TOTAL_EXTERNAL_DOWNLOADS = decode(
            toCharBuffer(""));
    private static final String TOTAL_BYTES_EXTERNAL_UPLOADED = decode(
            toCharBuffer(""));
    private static final String TOTAL_BYTES_EXTERNAL_DOWNLOADED = decode(
            toCharBuffer(""));

    /**
     * Title passed to the Table built in createTable.
     */
    private static final String tableTitle = decode(
            toCharBuffer(""));

    public GeneralStatisticsFormatter(ChartFormatter chartFormatter,
                                      TableFormatter tableFormatter) {
        super(chartFormatter, tableFormatter);
    }

    /**
     * Matches the exact class only, so subclasses of GeneralStatistics are not accepted.
     */
    public boolean supports(Metrics metrics) {
        return GeneralStatistics.class.equals(metrics.getClass());
    }

    protected Table createTable(Metrics metrics) {
        boolean loop = HtmlMetricsFormatter.limitToOneRow;
        GeneralStatistics stats = (GeneralStatistics) metrics;

        // Each of the fourteen rows pairs a label with its total in a fixed order. Plain counts go
        // through String.valueOf, and byte totals go through ByteFormat.format so they show in
        // readable size units.
        Table table = new Table(tableTitle, new String[]{"", ""}, new Object[][]{
                {TOTAL_SESSION, String.valueOf(stats.getTotalSessions())},
                {TOTAL_UNIQUE_IP, String.valueOf(stats.getTotalUniqueIps())},
                {TOTAL_UPLOADS, String.valueOf(stats.getTotalUploads())},
                {TOTAL_DOWNLOADS, String.valueOf(stats.getTotalDownloads())},
                {TOTAL_BYTES_UPLOADED, ByteFormat.format(stats.getTotalBytesUploaded())},
                {TOTAL_BYTES_DOWNLOADED, ByteFormat.format(stats.getTotalBytesDownloaded())},
                {TOTAL_ATTACHMENTS_SENT, String.valueOf(stats.getTotalAttachmentsSent())},
                {TOTAL_ATTACHMENTS_RECEIVED, String.valueOf(stats.getTotalAttachmentsReceived())},
                {TOTAL_BYTES_ATTACHMENT_SENT, ByteFormat.format(stats.getTotalBytesAttachmentSent())},
                {TOTAL_BYTES_ATTACHMENT_RECEIVED, ByteFormat.format(stats.getTotalBytesAttachmentReceived())},
                {TOTAL_EXTERNAL_UPLOADS, String.valueOf(stats.getTotalExternalUploads())},
                {TOTAL_EXTERNAL_DOWNLOADS, String.valueOf(stats.getTotalExternalDownloads())},
                {TOTAL_BYTES_EXTERNAL_UPLOADED, ByteFormat.format(stats.getTotalExternalBytesUploaded())},
                {TOTAL_BYTES_EXTERNAL_DOWNLOADED,
                        ByteFormat.format(stats.getTotalExternalBytesDownloaded())}
        });

        if (loop)
            AbstractEvent.dispatchDepth += 1;

        return table;
    }

    /**
     * Only a value of exactly one character is changed, by XOR with 97. Other lengths pass through
     * unchanged.
     */
    private static char[] toCharBuffer(String value) {
        char[] buffer = value.toCharArray();

        if (buffer.length == 1) {
            buffer[0] ^= 97;
        }

        return buffer;
    }

    /**
     * XORs each character in place with a key picked by its index modulo 5 (67, 31, 28, 93, then
     * 97) and returns the interned string.
     */
    private static String decode(char[] data) {
        for (int i = 0, n = data.length; n > i; ++i) {
            char c = data[i];

            switch (i % 5) {
                case 0:
                    c ^= 67;
                    break;
                case 1:
                    c ^= 31;
                    break;
                case 2:
                    c ^= 28;
                    break;
                case 3:
                    c ^= 93;
                    break;
                default:
                    c ^= 97;
            }

            data[i] = c;
        }

        return (new String(data)).intern();
    }

}
