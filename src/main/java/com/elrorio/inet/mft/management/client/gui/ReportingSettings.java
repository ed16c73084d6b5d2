package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.subsystems.reporting.FormatterEnvironment;
import com.elrorio.inet.mft.subsystems.reporting.ReportFormatter;

/**
 * The report metrics, formatter and formatting environment the client set up at start.
 */
public final class ReportingSettings {

    public static Metrics[] metricses;

    public static ReportFormatter reportFormatter;

    public static FormatterEnvironment formatterEnvironment;

    private ReportingSettings() {
    }
}
