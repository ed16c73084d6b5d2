/*
 * Defines a report statistic: it is fed one file record at a time with the owning report, can be
 * cleared with reset, copied, and read through a typed visitor.
 */
package com.elrorio.inet.mft.audit.reporting;


import com.elrorio.util.Visitable$VisitorBase;
import com.elrorio.inet.mft.FileInfo2;
import com.elrorio.util.Copyable;
import com.elrorio.util.Visitable;

public interface Metrics<V extends Visitable$VisitorBase> extends Visitable<V>, Copyable<Metrics> {
    /**
     * Adds one file record to this statistic; the report is passed along so an implementation can
     * consult its settings.
     */
    void update(Report report, FileInfo2 info);

    void reset();
}
