/*
 * Contract for a log policy: its directory, its current file, and when a file must rotate.
 */
package com.elrorio.inet.mft.audit.logging;

import java.io.File;

public interface LogFile {

    String DATE_PATTERN = "yyyy-MM-dd";
    String LOG_SUFFIX = ".log";

    String getDirectoryName();

    File getCurrentLogFile();

    boolean isRotationDue(File file);
}
