/*
 * Supplies a parser, a log file policy and an active flag, matching LogListener's three callbacks.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.EntryFormat;

public interface LogSource {

    EntryFormat getParser();

    LogFile getLogFile();

    boolean isActive();

}
