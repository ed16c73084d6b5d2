/*
 * Loads the reports of one domain on a background task and passes the outcome to a listener.
 * reload stores the listener and calls start, which leads to run. run shows an indeterminate
 * progress message, runs a ReportsFetchTask on the current thread and keeps the reports it
 * returns. Afterwards taskCompleted, taskCancelled or taskError forwards the result to the stored
 * listener. The listener and reports fields carry state between these steps, and the callbacks
 * read a listener that only reload sets.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.ReportsFetchTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;

public class VisualReportsReloader extends BackgroundTask
        implements ReportsReloader {
    private final EventContext context;
    private final String domainName;
    /**
     * Set by reload and read by the three completion callbacks; it stays null until reload is
     * first called.
     */
    private ReportsReloader.Listener listener;

    /**
     * Progress text shown on the view while the fetch runs, built once when the class is loaded.
     */
    private static final String loadingMessage = unmaskString(
            toCharArrayMasked(""));

    /**
     * Filled by run when the fetch succeeds, then handed to the listener in taskCompleted.
     */
    private Report[] reports;

    public VisualReportsReloader(BackgroundTaskView view, EventContext context,
                                 String domainName) {
        super(view);

        Assert.notNull(context);
        this.context = context;

        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    /**
     * Each call replaces the stored listener before starting, so the callbacks report to the
     * listener passed most recently.
     */
    public void reload(ReportsReloader.Listener listener) {
        Assert.notNull(listener);
        this.listener = listener;

        start();
    }

    protected void run() throws Exception {
        view.setIndeterminate(true);
        view.setMessage(loadingMessage);

        ReportsFetchTask task = new ReportsFetchTask(context, domainName);

        task.run();

        // A fetch error is rethrown as an Exception carrying its message, so run ends without
        // storing any reports.
        if (task.getErrorMessage() != null) {
            throw new Exception(task.getErrorMessage());
        }

        reports = task.getReports();
    }

    protected void taskCompleted() {
        listener.onCompleted(this, reports);
    }

    protected void taskCancelled() {
        listener.onCancelled(this);
    }

    protected void taskError(Exception e) {
        listener.onError(this, e);
    }

    /**
     * Only a value of exactly one character is changed, by XOR with 40. Empty and longer values
     * come back as their plain character arrays.
     */
    private static char[] toCharArrayMasked(String value) {
        char[] buffer = value.toCharArray();

        if (buffer.length == 1) {
            buffer[0] ^= 40;
        }

        return buffer;
    }

    /**
     * XORs each character with a key picked by its index modulo 5 (65, 16, 84, 9, then 40). The
     * array is rewritten in place, and the method returns the interned string.
     */
    private static String unmaskString(char[] data) {
        for (int i = 0, n = data.length; n > i; ++i) {
            char c = data[i];

            switch (i % 5) {
                case 0:
                    c ^= 65;
                    break;
                case 1:
                    c ^= 16;
                    break;
                case 2:
                    c ^= 84;
                    break;
                case 3:
                    c ^= 9;
                    break;
                default:
                    c ^= 40;
            }

            data[i] = c;
        }

        return new String(data).intern();
    }

}
