package com.elrorio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * Synchronizes a local directory up to a small loopback FTP server with two worker threads, then down into an
 * empty directory, comparing by size.
 */
public class TransferClientTest {
    @Test
    public void uploadThenDownloadDirectory() throws Exception {
        FtpServer server = new FtpServer();
        Map<String, byte[]> files = server.files;

        File up = Files.createTempDirectory("transferup").toFile();
        byte[] first = "first file\n".getBytes(StandardCharsets.US_ASCII);
        byte[] second = new byte[30000];
        for (int i = 0; i < second.length; i++)
            second[i] = (byte) (i * 7);
        Files.write(new File(up, "a.txt").toPath(), first);
        Files.write(new File(up, "b.bin").toPath(), second);

        ConnectionSettings settings = new ConnectionSettings(InetAddress.getLoopbackAddress().getHostAddress(), "user",
                "secret");
        settings.setPort(server.getPort());
        settings.setRemoteDirectory("/");

        TransferClient client = new TransferClient();
        client.setMode(TransferClient.MODE_ALTERNATE);
        client.setThreadCount(2);
        final AtomicInteger transferred = new AtomicInteger();
        client.addListener(new EmptyEventHandler() {
            public void transfer(FileEntry2 entry) {
                transferred.incrementAndGet();
            }
        });

        // the local directory to the server (what DirectoryUploadSynchronizationAction calls)
        client.download(up, settings);
        assertEquals(2, transferred.get());
        assertArrayEquals(first, files.get("a.txt"));
        assertArrayEquals(second, files.get("b.bin"));

        // the server into an empty local directory (DirectoryDownloadSynchronizationAction)
        File down = Files.createTempDirectory("transferdown").toFile();
        client.upload(settings, down);
        assertEquals(4, transferred.get());
        assertArrayEquals(first, Files.readAllBytes(new File(down, "a.txt").toPath()));
        assertArrayEquals(second, Files.readAllBytes(new File(down, "b.bin").toPath()));

        // nothing left to do: same names and sizes on both sides
        client.download(up, settings);
        assertEquals(4, transferred.get());
        assertTrue(files.size() == 2);

        server.close();
        for (File dir : new File[] { up, down }) {
            for (File file : dir.listFiles())
                file.delete();
            dir.delete();
        }
    }

    /** A small loopback FTP server (one thread per connection) over a map of file names to contents. */
    static final class FtpServer {
        public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
        private final ServerSocket control;

        public FtpServer() throws Exception {
            control = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
            Thread acceptor = new Thread() {
                public void run() {
                    try {
                        while (true) {
                            final Socket socket = control.accept();
                            Thread session = new Thread() {
                                public void run() {
                                    try {
                                        serve(socket);
                                    } catch (Exception e) {
                                        // the client's assertions report the failure
                                    }
                                }
                            };
                            session.setDaemon(true);
                            session.start();
                        }
                    } catch (Exception e) {
                        // closed
                    }
                }
            };
            acceptor.setDaemon(true);
            acceptor.start();
        }

        public int getPort() {
            return control.getLocalPort();
        }

        public void close() throws Exception {
            control.close();
        }

        private static String name(String path) {
            return path.startsWith("/") ? path.substring(1) : path;
        }

        private void serve(Socket socket) throws Exception {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            OutputStream out = socket.getOutputStream();
            ServerSocket passive = null;
            reply(out, "220 ready");
            String line;
            while ((line = in.readLine()) != null) {
                int space = line.indexOf(' ');
                String verb = space < 0 ? line : line.substring(0, space);
                String arg = space < 0 ? "" : line.substring(space + 1);
                if (verb.equals("USER")) {
                    reply(out, "331 password");
                } else if (verb.equals("PASS")) {
                    reply(out, arg.equals("secret") ? "230 logged in" : "530 denied");
                } else if (verb.equals("TYPE") || verb.equals("NOOP")) {
                    reply(out, "200 ok");
                } else if (verb.equals("FEAT")) {
                    reply(out, "211-features\r\n MLST type*;size*;\r\n SIZE\r\n MDTM\r\n211 end");
                } else if (verb.equals("PWD")) {
                    reply(out, "257 \"/\" is current");
                } else if (verb.equals("CWD")) {
                    reply(out, arg.equals("/") ? "250 ok" : "550 no directory");
                } else if (verb.equals("PASV")) {
                    passive = new ServerSocket(0, 1, socket.getLocalAddress());
                    byte[] a = socket.getLocalAddress().getAddress();
                    int p = passive.getLocalPort();
                    reply(out, "227 passive (" + (a[0] & 0xff) + "," + (a[1] & 0xff) + "," + (a[2] & 0xff) + ","
                            + (a[3] & 0xff) + "," + (p >> 8) + "," + (p & 0xff) + ")");
                } else if (verb.equals("STOR") || verb.equals("RETR") || verb.equals("MLSD")) {
                    if (verb.equals("RETR") && !files.containsKey(name(arg))) {
                        passive.close();
                        reply(out, "550 no file");
                        continue;
                    }
                    reply(out, "150 opening");
                    Socket data = passive.accept();
                    if (verb.equals("STOR")) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        InputStream din = data.getInputStream();
                        byte[] buffer = new byte[4096];
                        int n;
                        while ((n = din.read(buffer)) != -1)
                            bytes.write(buffer, 0, n);
                        files.put(name(arg), bytes.toByteArray());
                    } else if (verb.equals("RETR")) {
                        data.getOutputStream().write(files.get(name(arg)));
                    } else {
                        for (Map.Entry<String, byte[]> file : files.entrySet())
                            data.getOutputStream().write(("type=file;size=" + file.getValue().length
                                    + ";modify=20260101120000; " + file.getKey() + "\r\n").getBytes(StandardCharsets.UTF_8));
                    }
                    data.close();
                    passive.close();
                    reply(out, "226 done");
                } else if (verb.equals("SIZE")) {
                    byte[] file = files.get(name(arg));
                    reply(out, file != null ? "213 " + file.length : "550 no file");
                } else if (verb.equals("MDTM")) {
                    reply(out, files.containsKey(name(arg)) ? "213 20260101120000" : "550 no file");
                } else if (verb.equals("MFMT")) {
                    reply(out, "213 modify=20260101120000");
                } else if (verb.equals("QUIT")) {
                    reply(out, "221 bye");
                    break;
                } else {
                    reply(out, "502 not implemented");
                }
            }
            socket.close();
        }

        private static void reply(OutputStream out, String text) throws Exception {
            synchronized (out) {
                out.write((text + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
        }
    }
}
