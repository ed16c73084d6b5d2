package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.inet.mft.audit.reporting.Metrics;

/**
 * Formats one kind of report metrics.
 */
public interface MetricsFormatter {

    String getMimeType();

    boolean supports(Metrics metrics);

    String format(Metrics metrics, FormatterEnvironment environment) throws FormatterException;

    public static class FormatterException extends Exception {

        public FormatterException(Throwable cause) {
            super(cause);
        }
    }
}
