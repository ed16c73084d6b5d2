package com.elrorio.inet.mft.resources;

import static org.junit.Assert.assertTrue;

import com.elrorio.FileTransferException;
import com.elrorio.util.event.CommonEventContext;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * FTP resources on a small FTP server on the loopback address, which records the commands it gets and
 * refuses data connections.
 */
public class FtpResourceFactoryTest {

    private final CommonEventContext server = new CommonEventContext("server");
    private final List<String> commands = new Vector<String>();
    private ServerSocket listener;
    private FileTransferResource resource;

    @After
    public void stopServer() throws Exception {
        if (resource != null)
            resource.close();
        listener.close();
    }

    @Test
    public void activeResourceOpensItsDataConnectionsWithPort() throws Exception {
        connect(false, 5000L);
        try {
            resource.asTransfer().listFiles();
        } catch (FileTransferException refused) {
            // the server takes no data connection
        }
        assertTrue(commands.toString(), commands.toString().contains("PORT "));
    }

    @Test
    public void resourceWithATimeoutOfFortyMinutesConnects() throws Exception {
        connect(true, 40 * 60 * 1000L);
        assertTrue(commands.toString(), commands.contains("PASS secret"));
    }

    private void connect(boolean passive, long timeout) throws Exception {
        listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread() {
            public void run() {
                try {
                    Socket socket = listener.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
                    OutputStream out = socket.getOutputStream();
                    out.write("220 ready\r\n".getBytes("ISO-8859-1"));
                    for (String line; (line = in.readLine()) != null; ) {
                        commands.add(line);
                        String reply = line.startsWith("USER") ? "331 password" : line.startsWith("PASS") ? "230 in"
                                : line.startsWith("PWD") ? "257 \"/\"" : line.startsWith("PASV") || line.startsWith("PORT")
                                ? "502 no data" : "200 ok";
                        out.write((reply + "\r\n").getBytes("ISO-8859-1"));
                    }
                    socket.close();
                } catch (Exception ignored) {
                }
            }
        }.start();
        new FtpResourceFactory(server);
        FtpResourceDescriptor descriptor = new FtpResourceDescriptor("ftp", listener.getInetAddress().getHostAddress(),
                listener.getLocalPort(), FtpResourceDescriptor.REGULAR, "user", "secret", passive, true, timeout, null, null, null);
        resource = (FileTransferResource) new CreateResourceRequest(server, descriptor).fire().getResource();
    }
}
