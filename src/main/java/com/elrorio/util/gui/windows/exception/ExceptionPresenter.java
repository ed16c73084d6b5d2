/*
 * Connects callers to an ExceptionView. Each static show builds a new ExceptionDialog for the
 * call, and the instance methods turn a Throwable into a message and stack-trace text before
 * handing both to the view with this presenter as the listener. The presenter then answers the
 * view's callbacks by closing on onClose and toggling details on onDetails.
 */
package com.elrorio.util.gui.windows.exception;

import com.elrorio.util.Assert;

import java.awt.Component;
import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionPresenter implements ExceptionView.Listener {

    private final ExceptionView view;
    public static int detailsToggles;

    public static void show(Component dialog, String message, String details) {
        new ExceptionPresenter(new ExceptionDialog(dialog)).show(message, details);
    }

    public static void show(Component dialog, String message, Throwable exception) {
        new ExceptionPresenter(new ExceptionDialog(dialog)).show(message, exception);
    }

    public static void show(Component dialog, Throwable exception) {
        new ExceptionPresenter(new ExceptionDialog(dialog)).show(exception);
    }

    public ExceptionPresenter(ExceptionView view) {
        Assert.notNull(view);
        this.view = view;
    }

    // API

    public void show(String message, String details) {
        view.setVisible(this, message, details);
    }

    public void show(String message, Throwable exception) {
        // The full stack trace is captured as text through printStackTrace into a StringWriter;
        // the exception must not be null.
        StringWriter stackTraceWriter = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTraceWriter));
        view.setVisible(this, message, stackTraceWriter.toString());
    }

    public void show(Throwable exception) {
        // When getMessage is null the method falls back to toString, so new NullPointerException()
        // is shown as java.lang.NullPointerException.
        String message = exception.getMessage() != null ? exception.getMessage() : exception.toString();
        show(message, exception);
    }

    // Event Listener

    public void onClose(ExceptionView view) {
        view.setUnvisible();
    }

    public void onDetails(ExceptionView view) {
        // If the details are hidden, showDetails expands them. If they are shown, hideDetails
        // collapses them, and the method stops there when detailsToggles is zero.
        if (view.detailsVisible()) {
            view.hideDetails();
            if (detailsToggles == 0) return;
        }
        view.showDetails();
    }
}
