/*
 * Lets a controller set content, print through asPrintable and display errors, with every Listener
 * callback naming the view that fired it.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import java.awt.print.Printable;

public interface ReportDataView {

    void show(Listener listener);

    void hide();

    void setData(String contentType, String data);

    Printable asPrintable();

    void showFormatError(Exception e, Listener cancelListener);

    void showPrintError(Exception e);

    public interface Listener {

        void onCancel(ReportDataView source);

        void onPrint(ReportDataView source);

        void onFormatErrorShown(ReportDataView source);

    }

}
