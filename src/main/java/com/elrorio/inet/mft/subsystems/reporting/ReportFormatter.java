package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.inet.mft.audit.reporting.Report;

/**
 * Formats a whole report.
 */
public interface ReportFormatter {

    String getMimeType();

    String format(Report report, FormatterEnvironment environment) throws FormatterException;

    public static class FormatterException extends Exception {

        public FormatterException(Throwable cause) {
            super(cause);
        }
    }
}
