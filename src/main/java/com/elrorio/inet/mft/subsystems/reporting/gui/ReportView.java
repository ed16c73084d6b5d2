package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Metrics;

import java.util.Date;

import javax.swing.JDialog;

public interface ReportView {

    void show(Listener listener);

    void hide();

    void showReportExistsError();

    void showBadNameError();

    void showBadDatesError();

    void showSavingError(Exception e);

    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);

    Date getStartDate();

    void setStartDate(Date startDate);

    Date getEndDate();

    void setEndDate(Date endDate);

    String getUsername();

    void setUsername(String username);

    Metrics[] getMetricses();

    void setMetrics(Metrics[] metrics);

    JDialog asJDialog();

    public interface Listener {

        void onSubmit(ReportView source);

        void onCancel(ReportView source);

    }
}
