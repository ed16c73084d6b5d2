/*
 * Supplies text one line per read call; LineInputStream treats a null line as end of input.
 */
package com.elrorio.util.serialization;

import java.io.IOException;

public interface LineReader {

    String read() throws IOException;

    void close();

}
