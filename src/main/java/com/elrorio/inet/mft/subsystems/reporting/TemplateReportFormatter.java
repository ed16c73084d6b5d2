/*
 * Fills a text template with a report. The template bytes are read from a DataSource and decoded
 * with a charset name from the static string table. One tag is replaced with the report name and
 * another with a body built from the report's metrics. Each metrics object is formatted by a
 * MetricsFormatter found through the Supports predicate; metrics with no match are logged as
 * warnings and left out. The static firstMetricsOnly switch limits the output to one metrics, and
 * any failure in format is rethrown as FormatterException.
 */
package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.serialization.DataSource;

import java.io.IOException;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Formats a report into a string according to a template.
 */
public class TemplateReportFormatter implements ReportFormatter {

    /**
     * Both tags are built at class load by the same two-step character transform as the entries of
     * the strings table.
     */
    private static final String REPORT_NAME_TAG = decodeStrings(toXorChars(""));
    private static final String BODY_TAG = decodeStrings(toXorChars(""));

    private final DataSource templateFile;
    private final Collection<MetricsFormatter> metricsFormatters;

    // When non-zero, every formatted metrics is also logged and formatting stops after the first one.
    public static int firstMetricsOnly = 0;

    public TemplateReportFormatter(DataSource templateFile, Collection<MetricsFormatter> metricsFormatters) {
        Assert.notNull(templateFile);
        this.templateFile = templateFile;
        Assert.notNull(metricsFormatters);
        this.metricsFormatters = metricsFormatters;
    }

    public String getMimeType() {
        return strings[1];
    }

    public String format(Report data, FormatterEnvironment environment) throws FormatterException {
        try {
            String template = loadTemplate();
            // replaceAll treats the tag as a regular expression and the report name as a
            // replacement string, whereas the body below is inserted with the literal replace.
            template = template.replaceAll(REPORT_NAME_TAG, data.getName());
            String body = formatMetricses(data.getMetricses(), environment);
            // Every occurrence of the body tag is replaced, so a template may contain it more than
            // once.
            return template.replace(BODY_TAG, body);
        } catch (Exception e) {
            throw new FormatterException(e);
        }
    }

    private String loadTemplate() throws IOException {
        // The template is read again from the data source on every format call; the instance keeps
        // no cached copy.
        byte[] bytes = IOTools.readFile(templateFile.getInputStream());
        // The charset name is entry 0 of the strings table.
        return new String(bytes, strings[0]);
    }

    private String formatMetricses(Metrics[] metricses, FormatterEnvironment environment) throws Exception {
        // The static switch is read once, so a change made by another thread during the loop does
        // not affect this call.
        int stopAfterFirst = firstMetricsOnly;
        StringBuilder builder = new StringBuilder();
        for (Metrics metrics : metricses) {
            // When find returns null, no formatter accepted this metrics.
            MetricsFormatter formatter = Algorithms.find(metricsFormatters, new Supports(metrics));
            if (formatter != null) {
                builder.append(formatter.format(metrics, environment));
                // With the switch set, a metrics that was formatted also goes to the warning log.
                if (stopAfterFirst != 0) {
                    logUnsupportedMetrics(metrics);
                }
            } else {
                logUnsupportedMetrics(metrics);
            }
            // This break is not tied to whether a formatter was found: with three metrics and the
            // switch at 1, only the first is examined, and if it is unsupported the body is empty.
            if (stopAfterFirst != 0) {
                break;
            }
        }
        // An empty metrics array gives an empty body, and the tag is then removed from the
        // template.
        return builder.toString();
    }

    private void logUnsupportedMetrics(Metrics metrics) {
        Logger.getLogger(strings[2]).log(
                Level.WARNING, strings[3] + metrics.getClass());
    }

    /**
     * Adapts one metrics object into a predicate over formatters, so find can test each
     * formatter's supports method against it.
     */
    private static class Supports extends UnaryPredicate<MetricsFormatter> {

        private final Metrics metrics;

        Supports(Metrics metrics) {
            this.metrics = metrics;
        }

        @Override
        public boolean evaluate(MetricsFormatter formatter) {
            return formatter.supports(metrics);
        }

    }

    /**
     * Only a one-character input is changed, XORed with 19; longer inputs pass through untouched.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) chars[0] ^= 19;
        return chars;
    }

    /**
     * Each character is XORed with a key chosen by its index mod 5 (index 7 gives 7 % 5 = 2, so
     * key 26). The passed array is modified in place and the result is interned.
     */
    private static String decodeStrings(char[] input) {
        char[] chars = input;
        int length = input.length;
        for (int i = 0; length > i; i = i + 1) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 19;
                    break;
            }
            char c = chars[i];
            chars[i] = (char) (c ^ key);
        }
        return (new String(chars)).intern();
    }

    /**
     * Entry 0 is the template charset, entry 1 the MIME type, entry 2 the logger name and entry 3
     * the warning prefix.
     */
    private static final String[] strings;

    static {
        String[] values = new String[4];
        values[0] = decodeStrings(toXorChars(""));
        values[1] = decodeStrings(toXorChars(""));
        values[2] = decodeStrings(toXorChars(""));
        values[3] = decodeStrings(toXorChars(""));
        strings = values;
    }
}
