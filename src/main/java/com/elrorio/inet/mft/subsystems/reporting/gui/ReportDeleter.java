/*
 * Reports the outcome of deleting a report through its listener: completed, cancelled or failed,
 * each passing the deleter back.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;

public interface ReportDeleter {

    void delete(Report report, Listener listener);

    public interface Listener {

        void onCompleted(ReportDeleter deleter);

        void onCancelled(ReportDeleter deleter);

        void onError(ReportDeleter deleter, Exception e);

    }
}
