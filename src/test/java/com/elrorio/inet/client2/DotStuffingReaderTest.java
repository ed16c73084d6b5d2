package com.elrorio.inet.client2;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * The reader hands on a message body up to and including the closing dot line, with stuffed dots removed.
 */
public class DotStuffingReaderTest {

    @Test
    public void readsBodyUpToTheClosingDotLine() throws Exception {
        DotStuffingReader reader = new DotStuffingReader(new ByteArrayInputStream(
                "Subject: x\r\n\r\n..dotted\r\n.\r\n+OK next".getBytes("US-ASCII")));
        StringBuilder body = new StringBuilder();
        char[] buffer = new char[4];
        for (int n; (n = reader.read(buffer, 0, buffer.length)) != -1;)
            body.append(buffer, 0, n);
        assertEquals("Subject: x\r\n\r\n.dotted\r\n.\r\n", body.toString());
    }
}
