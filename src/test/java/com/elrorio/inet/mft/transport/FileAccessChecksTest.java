package com.elrorio.inet.mft.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.CopyMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.CopyMsg;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DirectoryRequest;
import com.elrorio.inet.vfs.FileRequest;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.ReadRequest;
import com.elrorio.inet.vfs.UserRoot;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.WriteRequest;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.Request.RequestException;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileAccessChecksTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // A session bound as the FTP, SFTP and web sessions are (EventForwarder) asks its download, upload, delete and
    // make-directory checks as their handlers do; the virtual folder's permissions answer them.
    @Test
    public void downloadUploadAndDeleteFollowTheFoldersPermissions() throws Exception {
        File open = folder.newFolder("open");
        File closed = folder.newFolder("closed");
        new File(open, "data.bin").createNewFile();
        new File(closed, "data.bin").createNewFile();
        UserRoot root = new UserRoot(Arrays.asList(
                new LocalVirtualFile(new VirtualLocalFileDescriptor("/", new AccessPermissions(), open.getPath(), false)),
                new LocalVirtualFile(new VirtualLocalFileDescriptor("/closed", new AccessPermissions(false, false, false,
                        true, true, true, true, false, true, true), closed.getPath(), false))));
        Account account = new Account("user", "user", new char[0], new VirtualFileDescriptor[0], null);

        Domain domain = new Domain(new CommonEventContext("server"), "domain", "");
        ConnectionContext2 session = new ConnectionContext2(domain, new SocketConnection(new Socket()), false);
        new EventForwarder(domain).handle(new ConnectionEvent2(domain, session));

        for (String path : new String[] {"/closed/data.bin", "/data.bin"}) {
            VfsFile file = root.getFile(path);
            boolean allowed = path.equals("/data.bin");
            assertEquals(allowed, passes(() -> session.post(new FileRequest(account, file))));
            assertEquals(allowed, passes(() -> session.post(new DirectoryRequest(account, file))));
            assertEquals(allowed, passes(() -> new WriteRequest(session, account, file).check()));
            assertEquals(allowed, passes(() -> new ReadRequest(session, account, file).check()));
        }
    }

    // WebDAV COPY of a directory into a folder that grants reading but not making directories is refused, and
    // answered as refused
    @Test
    public void copyIntoAFolderWithoutMakeDirectoryRightIsForbidden() throws Exception {
        File home = folder.newFolder("home");
        new File(home, "src").mkdir();
        new File(home, "readonly").mkdir();
        final UserRoot root = new UserRoot(Arrays.asList(
                new LocalVirtualFile(new VirtualLocalFileDescriptor("/", new AccessPermissions(), home.getPath(), false)),
                new LocalVirtualFile(new VirtualLocalFileDescriptor("/readonly", new AccessPermissions(true, false, false,
                        false, true, false, true, false, false, true), new File(home, "readonly").getPath(), false))));
        final Account account = new Account("user", "user", new char[0], new VirtualFileDescriptor[0], null);
        Domain domain = new Domain(new CommonEventContext("server"), "domain", "");
        ConnectionContext2 session = new ConnectionContext2(domain, new SocketConnection(new Socket()), false);
        new EventForwarder(domain).handle(new ConnectionEvent2(domain, session));

        // the header names and the session's attribute names are hidden (empty): every header reads as the
        // destination, and the handler is given the file system and account
        List<String> calls = new ArrayList<String>();
        HttpSession httpSession = servlet(HttpSession.class, calls, "getAttribute", Map.of(ConnectionContext.class.getName(), session));
        HttpServletRequest request = servlet(HttpServletRequest.class, calls, "getSession", httpSession, "getPathInfo", "/src",
                "getHeader", "http://host/dav/readonly/copy", "getRequestURL", new StringBuffer("http://host/dav/src"),
                "getContextPath", "", "getServletPath", "/dav");
        new CopyMsgHandler() {
            protected UserRoot getVFS(ServiceContext context) {
                return root;
            }

            protected Account getAccount(ServiceContext context) {
                return account;
            }
        }.handle(new CopyMsg(new RequestContext(request), new ResponseContext(servlet(HttpServletResponse.class, calls))));
        assertFalse(new File(home, "readonly/copy").exists());
        assertTrue(calls.toString(), calls.contains("sendError[403, null]"));
    }

    // an object of the servlet interface that answers by method name (a map answers by the first argument)
    private static <T> T servlet(Class<T> type, final List<String> calls, Object... answers) {
        final Map<Object, Object> map = new HashMap<Object, Object>();
        for (int i = 0; i < answers.length; i += 2) {
            map.put(answers[i], answers[i + 1]);
        }
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (proxy, method, args) -> {
            calls.add(method.getName() + (args == null ? "" : Arrays.asList(args)));
            Object answer = map.get(method.getName());
            return answer instanceof Map ? ((Map) answer).get(args[0]) : answer;
        }));
    }

    interface Check {
        void run() throws Exception;
    }

    private static boolean passes(Check check) throws Exception {
        try {
            check.run();
            return true;
        } catch (RequestException | PermissionException refused) {
            return false;
        }
    }
}
