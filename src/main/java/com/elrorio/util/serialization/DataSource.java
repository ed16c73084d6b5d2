package com.elrorio.util.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A source of streams that correspond to a source of some application data,
 * which can be used to read and write that data from/into it.
 */
public interface DataSource {

    boolean writeAllowed();

    boolean readAllowed();

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

}
