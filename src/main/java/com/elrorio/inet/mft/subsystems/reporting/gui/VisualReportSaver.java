/*
 * Saves one report as a background task, using a ReportSaveRequest for the configured domain, and
 * tells a listener how the task ended. save stores the report and the listener, then calls
 * start(). run shows an indeterminate progress message and sends the whole report, not just its
 * name. When the task completes, the listener gets back the same report object that was passed to
 * save.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.ReportSaveRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;

public class VisualReportSaver extends BackgroundTask implements ReportSaver {
    /**
     * Text shown in the task view while the save runs.
     */
    private static final String progressMessage = decodeXorString(toXorChars(""));
//----------------------------------------------------------------------------------------------------------------------
    private final EventContext context;
    /**
     * The domain that every save request targets; it is fixed at construction.
     */
    private final String domainName;
//----------------------------------------------------------------------------------------------------------------------
    private Report report;
    private Listener listener;
//----------------------------------------------------------------------------------------------------------------------
    public VisualReportSaver(final BackgroundTaskView view, final EventContext context, final String domainName) {
        super(view);

        Assert.notNull(context);
        this.context = context;

        Assert.notNull(domainName);
        this.domainName = domainName;
    }
//----------------------------------------------------------------------------------------------------------------------
    public void save(Report original, Listener listener) {
        Assert.notNull(original);
        this.report = original;

        Assert.notNull(listener);
        this.listener = listener;

        // The fields are set first, because run and the completion callbacks read them.
        start();
    }
//----------------------------------------------------------------------------------------------------------------------
    protected void run() throws Exception {
        view.setIndeterminate(true);
        view.setMessage(progressMessage);

        // The whole report object goes into the request.
        ReportSaveRequest request = new ReportSaveRequest(context, domainName, report);
        request.run();
        // A non-null request error is thrown again as an Exception, so run does not return
        // normally when the save fails.
        if (request.getError() != null) throw new Exception(request.getError());
    }
//----------------------------------------------------------------------------------------------------------------------
    protected void taskCompleted() {
        // Passes back the report given to save, so the caller can match the result to its request.
        listener.onCompleted(this, report);
    }
//----------------------------------------------------------------------------------------------------------------------
    protected void taskCancelled() {
        listener.onCancelled(this);
    }
//----------------------------------------------------------------------------------------------------------------------
    protected void taskError(Exception e) {
        listener.onError(this, e);
    }
    /**
     * Turns text into a char array that can be changed; a one-character input also has that
     * character XORed before decoding.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if(chars.length == 1) chars[0] ^= 0x24;
        return chars;
    }
    /**
     * XORs each char in place with one of five keys chosen by position modulo 5, then interns the
     * result.
     */
    private static String decodeXorString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {

            int key =
                (i % 5 == 0) ? 125:
                (i % 5 == 1) ? 29:
                (i % 5 == 2) ? 4:
                (i % 5 == 3) ? 52: 36;

            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
