package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A value that writes itself into a channel request (e.g. the terminal size).
 */
public interface StreamWritable {

    void writeTo(OutputStream out) throws IOException;
}
