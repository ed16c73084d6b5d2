package com.elrorio.inet.mft.transport;

import static org.junit.Assert.assertEquals;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DirectoryRequest;
import com.elrorio.inet.vfs.FileRequest;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.UserRoot;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.WriteRequest;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.Request.RequestException;

import java.io.File;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileAccessChecksTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // A session bound as the FTP, SFTP and web sessions are (EventForwarder) asks its download, upload and delete
    // checks as their handlers do; the virtual folder's permissions answer them.
    @Test
    public void downloadUploadAndDeleteFollowTheFoldersPermissions() throws Exception {
        File open = folder.newFolder("open");
        File closed = folder.newFolder("closed");
        new File(open, "data.bin").createNewFile();
        new File(closed, "data.bin").createNewFile();
        UserRoot root = new UserRoot(Arrays.asList(
                new LocalVirtualFile(new VirtualLocalFileDescriptor("/", new AccessPermissions(), open.getPath(), false)),
                new LocalVirtualFile(new VirtualLocalFileDescriptor("/closed", new AccessPermissions(false, false, false,
                        true, true, true, true, true, true, true), closed.getPath(), false))));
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
        }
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
