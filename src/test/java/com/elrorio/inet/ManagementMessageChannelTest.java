package com.elrorio.inet;

import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.MessageChannel;
import com.elrorio.inet.mft.management.messages.GetDBDriversMsg;
import com.elrorio.inet.mft.management.messages.GetDBDriversMsg$Assembler;
import com.elrorio.inet.util.connection.Connection;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A management message goes through the management link's framing and comes back as the same message.
 */
public class ManagementMessageChannelTest {

    private static final class StreamConnection implements Connection {
        InputStream in = new ByteArrayInputStream(new byte[0]);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        public String getRemoteAddress() { return "remote"; }
        public int getRemotePort() { return 1; }
        public String getLocalAddress() { return "local"; }
        public int getLocalPort() { return 2; }
        public long getTimeout() { return 0; }
        public void setTimeout(long timeout) { }
        public InputStream getInputStream() { return in; }
        public OutputStream getOutputStream() { return out; }
        public boolean isClosed() { return false; }
        public void close() { }
    }

    @Test
    public void messageIsFramedAndReadBack() throws Exception {
        StreamConnection connection = new StreamConnection();
        ConnectionContext2 context = new ConnectionContext2(null, connection, false);
        ManagerMsgAssembler assembler = new GetDBDriversMsg$Assembler();
        context.setAttribute(assembler.getMessageClass(), assembler);
        context.setAttribute(Integer.valueOf(assembler.getMessageType()), assembler);

        new MessageChannel().writeMessage(new GetDBDriversMsg(context, 7));

        // uint32 length of what follows, uint32 message type, uint32 message id
        byte[] wire = connection.out.toByteArray();
        assertArrayEquals(new byte[]{0, 0, 0, 8, 0, 0, 0, 18, 0, 0, 0, 7}, wire);

        connection.in = new ByteArrayInputStream(wire);
        ManagerMsg message = new MessageChannel().readMessage(context);
        assertTrue(message instanceof GetDBDriversMsg);
        assertEquals(7, message.getId());
        assertEquals(context, message.getContext());
    }
}
