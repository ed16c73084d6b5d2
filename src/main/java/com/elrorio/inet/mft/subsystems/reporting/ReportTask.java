/*
 * Runs one report as a Runnable. It asks the domain for the entries in the report's date range by
 * dispatching a DateRangeEvent, feeds accepted entries into cloned Metrics, then stores the
 * results and fires ReportCompletedEvent. Progress and outcome are kept on the shared Report
 * object: completeness becomes 100 on success, or 0 with an error message on failure. A volatile
 * cancelled flag, set through cancel from another thread, is checked before starting, during
 * iteration and before results are stored, so a cancelled run leaves the report's metrics
 * unchanged.
 */
package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.inet.mft.DateRangeEvent;
import com.elrorio.inet.mft.EntrySource;
import com.elrorio.inet.mft.FileInfo2;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.audit.reporting.ReportCompletedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReportTask implements Runnable {

    private final EventContext domain;
    private final Report report;
    private final Logger logger;

    /**
     * Volatile so that a cancel issued by the owning service's thread is seen by the executor
     * thread running the loop.
     */
    private volatile boolean cancelled;

    public ReportTask(EventContext domain, Report report) {
        Assert.notNull(domain);
        this.domain = domain;

        Assert.notNull(report);
        this.report = report;

        this.logger = Logger.getLogger(messages[0]);
    }

    /**
     * A report already at 100 percent is not recomputed, so resubmitting a finished task does
     * nothing. Any Throwable, errors included, is turned into an error state on the report instead
     * of escaping to the executor.
     */
    public void run() {
        if (isCompleted() || cancelled) {
            return;
        }

        EntrySource entries = null;
        try {
            entries = getIterator();
            setupResults(fillMetricses(entries));
        } catch (Throwable t) {
            setupError(t);

        } finally {
            // Runs on success, failure and cancellation. If getIterator threw, entries is still
            // null, and close returns without doing anything.
            close(entries);
        }
    }

    public Report getReport() {
        return report;
    }

    /**
     * Completion is read from the report rather than from this task, so it reflects any other code
     * that sets the completeness percent.
     */
    public boolean isCompleted() {
        return report.getCompletenessPercents() == 100;
    }

    public void cancel() {
        cancelled = true;
    }

    private void setupError(Throwable t) {
        logger.log(Level.WARNING, messages[1] + report.getName() + "", t);
        // Progress is set back to 0 even if the loop had already stored partial progress.
        report.setCompletenessPercents(0);
        report.setErrorMessage(t.toString());
    }

    private EntrySource getIterator() throws Exception {
        // The domain's DateRangeEvent handler supplies the EntrySource as the event result. An
        // exception from dispatch reaches the catch in run.
        return new DateRangeEvent(domain, report.getStartDate(), report.getEndDate()).dispatch().getResult();
    }

    private void close(EntrySource source) {
        if (source == null) {
            return;
        }

        source.reset();
    }

    /**
     * Working on clones leaves the report's current metrics intact while entries are processed;
     * the clones replace them only in setupResults.
     */
    private Metrics[] cloneMetricses() {
        return Algorithms.toArray(Algorithms.clone(report.getMetricses()), Metrics.class);
    }

    private Metrics[] fillMetricses(EntrySource entries) throws IOException {
        int flag = TemplateReportFormatter.firstMetricsOnly;
        Metrics[] metricses = cloneMetricses();

        FileInfo2 file;
        while (!cancelled && ((file = entries.nextEntry()) != null)) {
            // The value of entries.count() is stored before the accepts filter, so rejected
            // entries still advance the stored percent.
            report.setCompletenessPercents(entries.count());
            if (!report.accepts(file)) {
                continue;
            }

            updateMetricses(metricses, file);
            if (flag != 0) {
                break;
            }
        }

        return metricses;
    }

    private void updateMetricses(Metrics[] metricses, FileInfo2 file) {
        int flag = TemplateReportFormatter.firstMetricsOnly;
        for (Metrics metrics : metricses) {
            metrics.update(report, file);
            if (flag != 0) {
                break;
            }
        }
    }


    private void setupResults(Metrics[] metricses) {
        // A cancel that arrives after the loop ends but before this point discards the filled
        // metrics and skips the completion event.
        if (cancelled) {
            return;
        }

        report.setMetricses(metricses);
        // Completeness is set to 100 before the event fires, so listeners and isCompleted both see
        // a finished report.
        report.setCompletenessPercents(100);

        new ReportCompletedEvent(domain, report).fire();
    }

    private static final String[] messages = new String[]{
            xorDecodeString(
                    toXorChars("")),
            xorDecodeString(
                    toXorChars("")),
    };

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x12;
        }
        return chars;
    }

    // Decodes a constant string with a repeating five-value XOR key.
    private static String xorDecodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
