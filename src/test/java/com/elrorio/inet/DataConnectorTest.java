package com.elrorio.inet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.net.PortRange;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class DataConnectorTest {

    private static PortRange freeRange() throws Exception {
        ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = probe.getLocalPort();
        probe.close();
        return new PortRange(port, port);
    }

    @Test
    public void passiveConnectorListensOnThePortRangeAndReleasesIt() throws Exception {
        PortRange range = freeRange();
        String local = InetAddress.getLoopbackAddress().getHostAddress();

        DataConnector connector = DataConnector.listen(null, local, range, null, null);
        assertFalse(connector.isActive());
        assertEquals(range.getLowerBound(), connector.getPort());
        connector.setTimeout(5000);

        Socket client = new Socket(InetAddress.getLoopbackAddress(), connector.getPort());
        Connection data = connector.openConnection();
        OutputStream out = client.getOutputStream();
        out.write(new byte[]{1, 2, 3});
        out.flush();
        InputStream in = data.getInputStream();
        assertEquals(1, in.read());
        assertEquals(2, in.read());
        assertEquals(3, in.read());
        client.close();
        data.close();
        assertTrue(data.isClosed());

        connector.close();
        assertEquals(range.getLowerBound(), range.allocatePort());
    }

    @Test
    public void activeConnectorConnectsToTheClient() throws Exception {
        ServerSocket client = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        try {
            DataConnector connector = DataConnector.connect(null, InetAddress.getLoopbackAddress(), client.getLocalPort(), null, null);
            assertTrue(connector.isActive());
            assertEquals(client.getLocalPort(), connector.getPort());
            connector.setTimeout(5000);
            Connection data = connector.openConnection();
            Socket accepted = client.accept();
            assertEquals(data.getLocalPort(), accepted.getPort());
            data.close();
            accepted.close();
        } finally {
            client.close();
        }
    }
}
