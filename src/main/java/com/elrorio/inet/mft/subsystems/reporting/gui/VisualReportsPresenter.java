package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.client.gui.ReportingSettings;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.swing.ProgressBarDialog;
import com.elrorio.util.gui.tools.PopupMenuOwner;

import java.awt.event.MouseEvent;
import java.awt.print.PrinterJob;
import java.util.Date;

/**
 * Presenter of a domain's reports page (ReportsPanel): loads the domain's reports from the server, adds a report
 * (ReportDialog, VisualReportSaver), shows one formatted (VisualReportFormatter, ReportDataDialog, printing) and
 * deletes one (VisualReportDeleter).
 */
public class VisualReportsPresenter implements ReportsView.Listener {

    private final EventContext context;
    private final String domainName;

    public VisualReportsPresenter(EventContext context, String domainName) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(domainName);
        this.domainName = domainName;
    }
//----------------------------------------------------------------------------------------------------------------------
    public void init(ReportsView view) {
        onReload(view);
    }
//----------------------------------------------------------------------------------------------------------------------
    public void onReload(final ReportsView view) {
        new VisualReportsReloader(new ProgressBarDialog(view.asJComponent()), context, domainName).reload(
            new ReportsReloader.Listener() {
                public void onCompleted(ReportsReloader reloader, Report[] reports) {
                    view.setReports(reports);
                }

                public void onCancelled(ReportsReloader reloader) {
                }

                public void onError(ReportsReloader reloader, Exception e) {
                    view.showReloadingError(e);
                }
            });
    }
//----------------------------------------------------------------------------------------------------------------------
    public void onAddReport(final ReportsView view) {
        final ReportDialog dialog = new ReportDialog(view.asJComponent());
        if (ReportingSettings.metricses != null) {
            dialog.setMetrics(ReportingSettings.metricses);
        }
        dialog.show(new ReportView.Listener() {
            public void onSubmit(ReportView source) {
                Report report = createReport(view, dialog);
                if (report == null) {
                    return;
                }
                new VisualReportSaver(new ProgressBarDialog(dialog.asJDialog()), context, domainName).save(report,
                    new ReportSaver.Listener() {
                        public void onCompleted(ReportSaver saver, Report saved) {
                            view.addReport(saved);
                            dialog.hide();
                        }

                        public void onCancelled(ReportSaver saver) {
                        }

                        public void onError(ReportSaver saver, Exception e) {
                            dialog.showSavingError(e);
                        }
                    });
            }

            public void onCancel(ReportView source) {
                source.hide();
            }
        });
    }
//----------------------------------------------------------------------------------------------------------------------
    public void onViewReport(final ReportsView view, Report report) {
        final VisualReportFormatter formatter = new VisualReportFormatter(new ProgressBarDialog(view.asJComponent()),
            ReportingSettings.reportFormatter, ReportingSettings.formatterEnvironment);
        final ReportDataDialog dataDialog = new ReportDataDialog(view.asJComponent());
        final ReportDataView.Listener dataListener = new ReportDataView.Listener() {
            public void onCancel(ReportDataView source) {
                source.hide();
                formatter.clearEnvironment();
            }

            public void onPrint(ReportDataView source) {
                try {
                    PrinterJob job = PrinterJob.getPrinterJob();
                    job.setPrintable(dataDialog.asPrintable());
                    if (job.printDialog()) {
                        job.print();
                    }
                } catch (Exception e) {
                    source.showPrintError(e);
                }
            }

            public void onFormatErrorShown(ReportDataView source) {
                source.hide();
                formatter.clearEnvironment();
            }
        };
        formatter.format(report, new ReportFormatter.Listener() {
            public void onCompleted(ReportFormatter f, String contentType, String data) {
                dataDialog.setData(contentType, data);
                dataDialog.show(dataListener);
            }

            public void onCancelled(ReportFormatter f) {
                f.clearEnvironment();
            }

            public void onError(ReportFormatter f, Exception e) {
                dataDialog.showFormatError(e, dataListener);
            }
        });
    }
//----------------------------------------------------------------------------------------------------------------------
    public void onDeleteReport(final ReportsView view, Report report) {
        new VisualReportDeleter(new ProgressBarDialog(view.asJComponent()), context, domainName).delete(report,
            new ReportDeleter.Listener() {
                public void onCompleted(ReportDeleter deleter) {
                    view.removeSelectedRow();
                }

                public void onCancelled(ReportDeleter deleter) {
                }

                public void onError(ReportDeleter deleter, Exception e) {
                    view.showDeletionError(e);
                }
            });
    }
//----------------------------------------------------------------------------------------------------------------------
    public void onMouseEventOccuredOnTreeNode(ReportsView view, MouseEvent e) {
        if (e.isPopupTrigger() && view instanceof PopupMenuOwner) {
            ((PopupMenuOwner) view).showMenu(e.getComponent(), e.getX(), e.getY());
        }
    }
//----------------------------------------------------------------------------------------------------------------------
    public void onDragEvent(ReportsView view, MouseEvent e) {
    }
//----------------------------------------------------------------------------------------------------------------------
    private Report createReport(ReportsView view, ReportDialog dialog) {
        String name = dialog.getName().trim();
        if (name.length() == 0) {
            dialog.showBadNameError();
            return null;
        }
        Date startDate = dialog.getStartDate();
        Date endDate = dialog.getEndDate();
        if (startDate != null && endDate != null && startDate.after(endDate)) {
            dialog.showBadDatesError();
            return null;
        }
        Report[] reports = view.getReports();
        for (int i = 0; i < reports.length; i++) {
            if (reports[i].getName().equals(name)) {
                dialog.showReportExistsError();
                return null;
            }
        }
        String username = dialog.getUsername().trim();
        Metrics[] metricses = dialog.getMetricses();
        return new Report(name, new Date(), dialog.getDescription(), startDate, endDate,
            username.length() == 0 ? null : username, metricses, 0, null);
    }
}
