package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;

public interface ReportsView {

    Report[] getReports();

    void setReports(Report[] reports);

    void showDeletionError(Exception e);

    void showReloadingError(Exception e);

    void removeSelectedRow();

    void addReport(Report report);

    JComponent asJComponent();

    public interface Listener {

        void init(ReportsView view);

        void onReload(ReportsView view);

        void onAddReport(ReportsView view);

        void onViewReport(ReportsView view, Report report);

        void onDeleteReport(ReportsView view, Report report);

        void onMouseEventOccuredOnTreeNode(ReportsView view, MouseEvent e);

        void onDragEvent(ReportsView view, MouseEvent e);

    }
}
