package com.elrorio.inet.ftp2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Drives the FTP client against a small loopback FTP server: login, upload (STOR over PASV),
 * MLSD listing, SIZE, download (RETR), delete and quit.
 */
public class FtpClientTest {
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();

    @Test
    public void uploadListDownloadDelete() throws Exception {
        final ServerSocket control = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread server = new Thread() {
            public void run() {
                try {
                    serve(control.accept());
                } catch (Exception e) {
                    // the client's assertions report the failure
                }
            }
        };
        server.start();

        File dir = Files.createTempDirectory("ftpclient").toFile();
        File local = new File(dir, "data.bin");
        byte[] content = new byte[20000];
        for (int i = 0; i < content.length; i++)
            content[i] = (byte) (i * 31);
        OutputStream out = new FileOutputStream(local);
        out.write(content);
        out.close();

        FtpClient client = new FtpClient(InetAddress.getLoopbackAddress().getHostAddress(), "user", "secret",
                control.getLocalPort());
        client.setTimeout(10000);
        client.connect();
        client.upload(local);
        assertArrayEquals(content, files.get("data.bin"));

        Enumeration entries = client.getDirListing();
        DirectoryEntry2 entry = (DirectoryEntry2) entries.nextElement();
        assertEquals("data.bin", entry.getName());
        assertFalse(entry.isDirectory());
        assertFalse(entries.hasMoreElements());
        assertEquals(content.length, client.getFilesize("data.bin"));

        File copy = new File(dir, "copy.bin");
        client.setLocalDirectory(dir);
        client.download("copy.bin", "data.bin");
        assertArrayEquals(content, Files.readAllBytes(copy.toPath()));

        client.deleteFile("data.bin");
        assertTrue(files.isEmpty());
        client.disconnect();
        server.join(10000);
        control.close();
        local.delete();
        copy.delete();
        dir.delete();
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
            } else if (verb.equals("TYPE")) {
                reply(out, "200 type");
            } else if (verb.equals("FEAT")) {
                reply(out, "211-features\r\n MLST type*;size*;\r\n SIZE\r\n211 end");
            } else if (verb.equals("PASV")) {
                passive = new ServerSocket(0, 1, socket.getLocalAddress());
                byte[] a = socket.getLocalAddress().getAddress();
                int p = passive.getLocalPort();
                reply(out, "227 passive (" + (a[0] & 0xff) + "," + (a[1] & 0xff) + "," + (a[2] & 0xff) + ","
                        + (a[3] & 0xff) + "," + (p >> 8) + "," + (p & 0xff) + ")");
            } else if (verb.equals("STOR") || verb.equals("RETR") || verb.equals("MLSD")) {
                reply(out, "150 opening");
                Socket data = passive.accept();
                if (verb.equals("STOR")) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    InputStream din = data.getInputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = din.read(buffer)) != -1)
                        bytes.write(buffer, 0, n);
                    files.put(arg, bytes.toByteArray());
                } else if (verb.equals("RETR")) {
                    data.getOutputStream().write(files.get(arg));
                } else {
                    for (Map.Entry<String, byte[]> file : files.entrySet())
                        data.getOutputStream().write(("type=file;size=" + file.getValue().length + "; "
                                + file.getKey() + "\r\n").getBytes(StandardCharsets.UTF_8));
                }
                data.close();
                passive.close();
                reply(out, "226 done");
            } else if (verb.equals("SIZE")) {
                reply(out, files.containsKey(arg) ? "213 " + files.get(arg).length : "550 no file");
            } else if (verb.equals("DELE")) {
                reply(out, files.remove(arg) != null ? "250 deleted" : "550 no file");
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
        out.write((text + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }
}
