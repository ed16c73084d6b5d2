package com.elrorio.inet.mft.transport.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.mft.management.server.ServiceCreateRequest;
import com.elrorio.inet.mft.management.server.WebApplicationServiceFactory;
import com.elrorio.inet.mft.management.server.WebConfigurationChangedEvent;
import com.elrorio.inet.mft.management.server.WebContextServiceFactory;
import com.elrorio.inet.mft.subsystems.web.JettyService;
import com.elrorio.inet.mft.subsystems.web.WebApplicationConfiguration;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.ComponentCodec;
import com.elrorio.util.serialization.ComponentFile;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.xml.XMLDataReader;
import com.elrorio.util.serialization.xml.XMLDataWriter;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The web application as the server runs it: Jetty started by JettyService over the module folder the build makes,
 * the domain's HTTP and WebDAV services made by their factories, and HTTP requests on the loopback address.
 */
public class WebApplicationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();

    private static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    public void requestsReachTheWebClientAndWebDavControllers() throws Exception {
        ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = probe.getLocalPort();
        probe.close();
        DataFileFactory files = key -> new ComponentFile<Object>(new FileSource(new File(folder.getRoot(),
                String.valueOf(key).replace(File.separatorChar, '-'))),
                new ComponentCodec<Object>(new XMLDataReader<Object>(), new XMLDataWriter<Object>()));
        DataFile<WebConfiguration> web = files.create("web");
        web.write(new WebConfiguration(true, HOST, port, false, HOST, 443, "", null, false, false, true, "", false, ""));
        File module = new File(getClass().getResource("/webapp/WEB-INF/web.xml").toURI()).getParentFile().getParentFile();
        WebApplicationConfiguration application = new WebApplicationConfiguration("/", module.getPath(),
                folder.newFolder("temp").getPath(), folder.newFile("logo").getPath(), folder.getRoot().getPath(), "login");
        CommonEventContext server = new CommonEventContext("server");
        new WebApplicationServiceFactory(server, "web", files, files, "/", "email");
        new WebContextServiceFactory(server, "webdav", files, "/", "webdav");
        Domain domain = new Domain(server, "domain", "");
        new ServiceCreateRequest(server, domain, new HttpServiceDescriptor(true, true), new Configuration[0], true).fire();
        new ServiceCreateRequest(server, domain, new WebDavServiceDescriptor(true, true), new Configuration[0], true).fire();
        domain.start();
        JettyService jetty = new JettyService(web, application, new File(folder.getRoot(), "keystore"));
        jetty.start(server);
        try {
            String base = "http://" + HOST + ":" + port;
            // the login form reaches FrontController, whose web request goes to the domain's web services (they open
            // the HTTP session); the login view's content type is hidden, so the answer stops there
            HttpResponse<String> login = send(HttpRequest.newBuilder(URI.create(base + "/"))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString("domain=domain&login=user&password=secret")));
            assertEquals(500, login.statusCode());
            assertTrue(login.headers().firstValue("Set-Cookie").orElse("").startsWith("JSESSIONID="));
            // WebDavController asks for basic authentication, then hands the request to the domain's WebDAV service,
            // which takes no request without the (hidden) domain parameter
            assertEquals(401, send(HttpRequest.newBuilder(URI.create(base + "/webdav/"))
                    .method("PROPFIND", HttpRequest.BodyPublishers.noBody())).statusCode());
            assertEquals(501, send(HttpRequest.newBuilder(URI.create(base + "/webdav/"))
                    .header("Authorization", "Basic dXNlcjpzZWNyZXQ=")
                    .method("PROPFIND", HttpRequest.BodyPublishers.noBody())).statusCode());
            // DomainImageController finds no image without a signed-in session
            assertEquals(404, send(HttpRequest.newBuilder(URI.create(base + "/images/logo.png"))).statusCode());
            // with HTTPS on and HTTP redirected, a plain HTTP request no longer reaches the controller; the redirect's
            // scheme is hidden (empty), so the answer stops there
            new WebConfigurationChangedEvent(server, new WebConfiguration(true, HOST, port, true, HOST, 443, "", null,
                    false, true, true, "", false, ""), null, new byte[0]).dispatch();
            assertEquals(500, send(HttpRequest.newBuilder(URI.create(base + "/images/logo.png"))).statusCode());
        } finally {
            jetty.stop();
        }
    }
}
