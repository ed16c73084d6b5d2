package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;

public interface ReportsReloader {

    void reload(Listener listener);

    public interface Listener {

        void onCompleted(ReportsReloader reloader, Report[] reports);

        void onCancelled(ReportsReloader reloader);

        void onError(ReportsReloader reloader, Exception e);

    }
}
