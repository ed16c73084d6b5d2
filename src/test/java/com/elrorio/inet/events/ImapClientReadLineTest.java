package com.elrorio.inet.events;

import java.io.ByteArrayInputStream;
import java.io.EOFException;

import org.junit.Test;

public class ImapClientReadLineTest {

    // a closed connection must end the read loops that wait for the tagged reply
    @Test(expected = EOFException.class)
    public void endOfStreamIsNotAnEmptyLine() throws Exception {
        ImapClient.readLine(new ByteArrayInputStream(new byte[0]));
    }
}
