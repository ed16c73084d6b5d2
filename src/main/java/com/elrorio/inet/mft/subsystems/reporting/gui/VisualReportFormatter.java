/*
 * Formats a report in the background through a wrapped reporting ReportFormatter, then gives the
 * resulting text and its MIME type to a listener. format stores the report and the listener and
 * calls start(). run stores the formatted text in the data field, and taskCompleted later passes
 * it on together with base.getMimeType(). clearEnvironment releases any cached images for the
 * files in the environment's working directory, then asks the environment to clear that directory.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.subsystems.reporting.FormatterEnvironment;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;

import java.awt.Toolkit;
import java.io.File;

public class VisualReportFormatter extends BackgroundTask implements ReportFormatter {
    private static final String progressMessage = decodeXorString(toXorChars(""));
//----------------------------------------------------------------------------------------------------------------------
    private final com.elrorio.inet.mft.subsystems.reporting.ReportFormatter base;
    private final FormatterEnvironment environment;
//----------------------------------------------------------------------------------------------------------------------
    private Report report;
    private Listener listener;
//----------------------------------------------------------------------------------------------------------------------
    private String data;
//----------------------------------------------------------------------------------------------------------------------
    public VisualReportFormatter(BackgroundTaskView view, com.elrorio.inet.mft.subsystems.reporting.ReportFormatter base, FormatterEnvironment environment) {
        super(view);

        Assert.notNull(base);
        this.base = base;

        Assert.notNull(environment);
        this.environment = environment;
    }
//----------------------------------------------------------------------------------------------------------------------
    public void format(Report report, Listener listener) {
        Assert.notNull(report);
        this.report = report;

        Assert.notNull(listener);
        this.listener = listener;

        // The report and listener are stored before start(), because run and the callbacks read
        // them.
        start();
    }
//----------------------------------------------------------------------------------------------------------------------
    public void clearEnvironment() {
        // Images are released while their files still exist, and only then is the working
        // directory cleared.
        clearImages();
        environment.clearWorkingDirectory();
    }
//----------------------------------------------------------------------------------------------------------------------
    protected void run() throws Exception {
        view.setIndeterminate(true);
        view.setMessage(progressMessage);
        // The wrapped formatter writes its helper files into the environment and returns the
        // finished text.
        data = base.format(report, environment);
    }
//----------------------------------------------------------------------------------------------------------------------
    protected void taskCompleted() {
        // The MIME type is read from the wrapped formatter when the task completes, not stored
        // with the data.
        listener.onCompleted(this, base.getMimeType(), data);
    }
//----------------------------------------------------------------------------------------------------------------------
    protected void taskCancelled() {
        listener.onCancelled(this);
    }
//----------------------------------------------------------------------------------------------------------------------
    protected void taskError(Exception e) {
        listener.onError(this, e);
    }
//----------------------------------------------------------------------------------------------------------------------
    private void clearImages() {
        int savedFlag = ReportsPanel.abortFlag;

        File workingDirectory = environment.getWorkingDirectory();

        final File[]
                files           = workingDirectory.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read, and in that
        // case nothing is flushed.
        if (files == null) return;
            for (File image : files) {
                flushImage(image);

                if (savedFlag != 0) break;
            }

    }
//----------------------------------------------------------------------------------------------------------------------
    private void flushImage(File image) {
        // Toolkit.getImage may return a cached Image for the URL, and flush drops that image's
        // loaded data; any failure, such as a bad URL, is ignored so that one file does not stop
        // the others.
        try {
            Toolkit.getDefaultToolkit().getImage(image.toURL()).flush();
        } catch (Exception ignore) {/*ignore*/}
    }
    /**
     * Turns text into a char array that can be changed; a one-character input also has that
     * character XORed before decoding.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if(chars.length == 1) chars[0] ^= 0x0E;
        return chars;
    }
    /**
     * XORs each char in place with one of five keys chosen by position modulo 5, then interns the
     * result.
     */
    private static String decodeXorString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {

            int key =
                (i % 5 == 0) ? 54:
                (i % 5 == 1) ? 18:
                (i % 5 == 2) ? 69:
                (i % 5 == 3) ? 82: 14;

            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
