package com.elrorio;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import com.elrorio.util.IOTools;

import org.junit.Test;

public class LineEndingConverterTest {

    @Test
    public void convertsLineFeedsToCarriageReturnsInPlace() throws IOException {
        File file = File.createTempFile("lines", ".txt");
        try {
            OutputStream out = new FileOutputStream(file);
            out.write("one\ntwo\n\nlast".getBytes("US-ASCII"));
            out.close();

            new LineEndingConverter().lfToCrInPlace(file);

            assertEquals("one\rtwo\r\rlast", new String(IOTools.readFile(file), "US-ASCII"));
        } finally {
            file.delete();
        }
    }
}
