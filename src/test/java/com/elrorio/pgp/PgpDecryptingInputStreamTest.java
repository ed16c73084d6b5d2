package com.elrorio.pgp;

import static org.junit.Assert.assertEquals;

import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.junit.Test;

public class PgpDecryptingInputStreamTest {

    private static String read(byte[] message) throws Exception {
        InputStream in = new PgpDecryptingInputStream(new ByteArrayInputStream(message), null, null, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IOTools.copy(in, out);
        in.close();
        return out.toString("UTF-8");
    }

    @Test
    public void plainMessageStillReadsAfterOneWasReadDuringEventDispatch() throws Exception {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        OutputStream literal = new PGPLiteralDataGenerator().open(message, PGPLiteralData.BINARY, "a.txt", 5, new Date());
        literal.write("hello".getBytes("UTF-8"));
        literal.close();
        int depth = AbstractEvent.dispatchDepth;
        AbstractEvent.dispatchDepth = 1;
        try {
            assertEquals("hello", read(message.toByteArray()));
            assertEquals("hello", read(message.toByteArray()));
        } finally {
            AbstractEvent.dispatchDepth = depth;
        }
    }
}
