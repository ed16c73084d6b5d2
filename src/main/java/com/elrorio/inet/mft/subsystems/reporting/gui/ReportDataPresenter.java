/*
 * Shows a report, and onCompleted passes the presenter back so one listener can serve several
 * presenters.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;

public interface ReportDataPresenter {

    void showReport(Report report, Listener completionListener);

    interface Listener {

        void onCompleted(ReportDataPresenter dataPresenter);

    }

}
