package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;

/**
 * A query of the audit log table.
 */
abstract class TableQuery {

    protected final LogTable table;

    protected TableQuery(LogTable table) {
        Assert.notNull(table);
        this.table = table;
    }
}
