package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;

public interface ReportFormatter {

    void format(Report report, Listener listener);

    void clearEnvironment();

    public interface Listener {

        void onCompleted(ReportFormatter formatter, String contentType, String data);

        void onCancelled(ReportFormatter formatter);

        void onError(ReportFormatter formatter, Exception e);

    }
}
