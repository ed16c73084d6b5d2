/*
 * Contract for processing the range buf[off, off+len) and writing the result to stream.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

public interface Encoder2 {    
    void encode(byte buf[], int off, int len, OutputStream stream) throws IOException;
}
