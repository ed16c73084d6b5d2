/*
 * Deletes one report as a background task and reports the outcome to a listener supplied by the
 * caller. delete stores the report and the listener, then calls start(). The task's run method
 * shows an indeterminate progress message and sends a ReportDeleteRequest for the report's name
 * within the configured domain. The completed, cancelled and error hooks each pass the result on
 * to that same listener.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.ReportDeleteRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;

public class VisualReportDeleter extends BackgroundTask implements ReportDeleter {
    /**
     * Text shown in the task view while the deletion runs.
     */
    private static final String progressMessage = decodeXorString(toXorChars(""));
//----------------------------------------------------------------------------------------------------------------------
    private final EventContext context;
    /**
     * The domain that every delete request targets; it is fixed at construction.
     */
    private final String domainName;
//----------------------------------------------------------------------------------------------------------------------
    private Report report;
    private Listener listener;
//----------------------------------------------------------------------------------------------------------------------
    public VisualReportDeleter(BackgroundTaskView view, EventContext context, String domainName) {
        super(view);

        Assert.notNull(context);
        this.context = context;

        Assert.notNull(domainName);
        this.domainName = domainName;
    }
//----------------------------------------------------------------------------------------------------------------------
    public void delete(Report report, Listener listener) {
        Assert.notNull(report);
        this.report = report;

        Assert.notNull(listener);
        this.listener = listener;

        // The fields are set first, because run and the completion callbacks read them.
        start();
    }
//----------------------------------------------------------------------------------------------------------------------
    protected void run() throws Exception {
        view.setIndeterminate(true);
        view.setMessage(progressMessage);

        // Only the report's name and the domain go into the request.
        ReportDeleteRequest request = new ReportDeleteRequest(context, domainName, report.getName());
        request.run();
        // A non-null request error is thrown again as an Exception, so run does not return
        // normally when the deletion fails.
        if (request.getError() != null) throw new Exception(request.getError());
    }
//----------------------------------------------------------------------------------------------------------------------
    protected void taskCompleted() {
        listener.onCompleted(this);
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
        if(chars.length == 1) chars[0] ^= 0x67;
        return chars;
    }
    /**
     * XORs each char in place with one of five keys chosen by position modulo 5, then interns the
     * result.
     */
    private static String decodeXorString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {

            int key =
                (i % 5 == 0) ? 111:
                (i % 5 == 1) ? 27:
                (i % 5 == 2) ? 49:
                (i % 5 == 3) ? 109: 103;

            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
