package com.elrorio.inet.mft.resources;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.elrorio.inet.message.FileTransferClient;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.subsystems.keys.KeystoreService;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.pgp.PGPKeystoreFile;
import com.elrorio.util.FileInfo;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.keystore.CertificateMapFile;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.KeyPairMapFile;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PublicKeyMapFile;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.ResourcePool;
import com.elrorio.util.serialization.FileSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.KeyPairGenerator;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.bio.SocketConnector;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHolder;

/**
 * The remote resources a domain's virtual folders map to, created as the domain's resource pool asks for
 * them: a WebDAV folder on a small WebDAV server on the loopback address, and an SFTP login with a key of
 * the keystore.
 */
public class RemoteResourceFactoriesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final CommonEventContext server = new CommonEventContext("server");
    private final String loopback = InetAddress.getLoopbackAddress().getHostAddress();

    /** Answers PROPFIND (depth 0 or 1), GET and PUT (409 outside /dav) for the files of the folder /dav. */
    public static class DavServlet extends HttpServlet {
        final Map<String, byte[]> files = new TreeMap<String, byte[]>();

        protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
            String path = request.getRequestURI().replaceAll("/$", "");
            byte[] file = files.get(path);
            if (request.getMethod().equals("PUT") && !path.matches("/dav/[^/]+")) {
                response.sendError(409);
            } else if (request.getMethod().equals("PUT")) {
                files.put(path, IOUtils.toByteArray(request.getInputStream()));
                response.setStatus(201);
            } else if (file == null && !path.equals("/dav")) {
                response.sendError(404);
            } else if (request.getMethod().equals("GET")) {
                response.getOutputStream().write(file);
            } else {
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><D:multistatus xmlns:D=\"DAV:\">");
                xml.append(entry(path, file));
                for (Map.Entry<String, byte[]> child : files.entrySet()) {
                    if (file == null && "1".equals(request.getHeader("Depth")))
                        xml.append(entry(child.getKey(), child.getValue()));
                }
                response.setStatus(207);
                response.setContentType("text/xml; charset=utf-8");
                response.getWriter().write(xml.append("</D:multistatus>").toString());
            }
        }

        private static String entry(String path, byte[] file) {
            return "<D:response><D:href>" + path + (file == null ? "/" : "") + "</D:href><D:propstat><D:prop>"
                    + (file == null ? "<D:resourcetype><D:collection/></D:resourcetype>"
                            : "<D:resourcetype/><D:getcontentlength>" + file.length + "</D:getcontentlength>")
                    + "</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>";
        }
    }

    @Test
    public void webDavFolderIsReadAndWrittenThroughTheDomainsResourcePool() throws Exception {
        DavServlet dav = new DavServlet();
        dav.files.put("/dav/a.txt", "alpha".getBytes("UTF-8"));
        dav.files.put("/dav/b.txt", "bravo".getBytes("UTF-8"));
        Server jetty = new Server();
        SocketConnector connector = new SocketConnector();
        connector.setHost(loopback);
        jetty.addConnector(connector);
        new Context(jetty, "/", Context.NO_SESSIONS).addServlet(new ServletHolder(dav), "/*");
        jetty.start();
        try {
            new WebDavResourceFactory(server);
            final WebDavResourceDescriptor descriptor = new WebDavResourceDescriptor("dav", loopback,
                    connector.getLocalPort(), "/dav", null, "user", "secret", false, true, null);
            Domain domain = new Domain(server, "domain", "");
            new ResourceService(domain, new ResourceService$Importer() {
                public ResourceDescriptor[] getDescriptors() {
                    return new ResourceDescriptor[]{descriptor};
                }
            });
            ResourcePool pool = new GetResourcePoolRequest(domain).fire().getPool();
            RemoteFile root = new RemoteFile(new VirtualRemoteFileDescriptor("/remote", new AccessPermissions(),
                    false, false, false, "dav"), descriptor, pool, "");

            assertEquals("alpha", read(root.createSuccessor("a.txt"), 0));
            assertEquals("avo", read(root.createSuccessor("b.txt"), 2));
            OutputStream out = root.createSuccessor("c.txt").getOutputStream(0);
            out.write("charlie".getBytes("UTF-8"));
            out.close();
            assertArrayEquals("charlie".getBytes("UTF-8"), dav.files.get("/dav/c.txt"));
            try {
                root.createSuccessor("nofolder/x.txt").getOutputStream(0).close();
                fail("a missing folder is written");
            } catch (IOException refused) {
                assertFalse(dav.files.containsKey("/dav/nofolder/x.txt"));
            }
            FileInfo[] listed = root.list();
            assertEquals(3, listed.length);
            assertEquals("c.txt", listed[2].getName());
            assertFalse(root.createSuccessor("missing.txt").exists());
        } finally {
            jetty.stop();
        }
    }

    private static String read(VfsFile file, long position) throws IOException {
        InputStream in = file.getInputStream(position);
        try {
            return IOUtils.toString(in, "UTF-8");
        } finally {
            in.close();
        }
    }

    @Test
    public void sftpResourceLogsInWithTheKeyOfItsAliasBehindTheLicenceCheck() throws Exception {
        KeyPairMap pairs = new KeyPairMap();
        pairs.set("login", new KeyPairRecord(KeyPairGenerator.getInstance("RSA").generateKeyPair()));
        new KeyPairMapFile(source("pairs")).write(pairs);
        new KeystoreService(new CertificateMapFile(source("certificates")), new PublicKeyMapFile(source("public")),
                new KeyPairMapFile(source("pairs")), new PGPKeystoreFile(source("pgp"))).start(server);
        new SftpResourceFactory(server);

        // an alias the keystore lacks fails at the key; with the key the SFTP client stops at its licence check
        assertEquals(HandleException.class, sftpError("other").getClass());
        assertEquals(FileTransferClient.class.getName(), sftpError("login").getStackTrace()[0].getClassName());
    }

    private FileSource source(String name) {
        return new FileSource(new File(folder.getRoot(), name));
    }

    private Throwable sftpError(String key) {
        try {
            new CreateResourceRequest(server, new SftpResourceDescriptor("sftp", loopback, 22, "user", null, true,
                    5000L, key, null, null)).fire();
            throw new AssertionError(key);
        } catch (CreateResourceRequest.CreationException e) {
            return e.getCause();
        }
    }
}
