package com.elrorio.inet;

import com.elrorio.inet.command.ErrorNotification;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.UserRoot;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Drives the FTP server's file commands (make/remove directory, delete, rename) through VfsCommandHandler
 * against a temporary folder, as bound to a session by handle(ConnectionEvent2).
 */
public class FtpDirectoryCommandsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void makesRemovesDeletesAndRenames() throws Exception {
        File home = folder.newFolder("home");
        FileOutputStream out = new FileOutputStream(new File(home, "data.bin"));
        out.write(new byte[10]);
        out.close();
        final UserRoot root = new UserRoot(Arrays.asList(
                new LocalVirtualFile(new VirtualLocalFileDescriptor("/", new AccessPermissions(), home.getPath(), false))));
        final Account account = new Account("user", "user", new char[0], new VirtualFileDescriptor[0], null);

        ServiceContext context = new ConnectionContext2(new CommonEventContext(), new OpenConnection(), false);
        final List<Integer> replies = new ArrayList<Integer>();
        context.bind(SourcedEvent.class, new RequestEventHandler() {
            public void handle(SourcedEvent event) {
                replies.add(((ErrorNotification) event.getSource()).getCode());
                event.setHandled();
            }
        });
        VfsCommandHandler handler = new VfsCommandHandler() {
            protected Account requireAccount(EventContext c) {
                return account;
            }

            protected UserRoot requireFileSystem(EventContext c) {
                return root;
            }

            protected String getMessageById(EventContext c, int id) {
                return Integer.toString(id);
            }
        };
        handler.bindEvents(context);

        new StringMessage(context, "/new").execute();
        assertTrue(new File(home, "new").isDirectory());
        new StringMessage(context, "/new").execute();
        new ValidStringCommand(context, "/new").execute();
        assertFalse(new File(home, "new").exists());
        new StringValueEvent2(context, "/data.bin").execute();
        new TextEvent(context, "/renamed.bin").execute();
        assertTrue(new File(home, "renamed.bin").isFile());
        assertFalse(new File(home, "data.bin").exists());
        new StringCommand(context, "/renamed.bin").execute();
        assertFalse(new File(home, "renamed.bin").exists());
        new StringCommand(context, "/renamed.bin").execute();

        assertEquals(Arrays.asList(257, 550, 250, 350, 250, 250, 550), replies);
    }

    @Test
    public void changesDirectoryAndAnswersSizeAndChecksum() throws Exception {
        File home = folder.newFolder("home");
        new File(home, "sub").mkdir();
        FileOutputStream out = new FileOutputStream(new File(home, "sub/data.bin"));
        out.write("123456789".getBytes("US-ASCII"));
        out.close();
        final UserRoot root = new UserRoot(Arrays.asList(
                new LocalVirtualFile(new VirtualLocalFileDescriptor("/", new AccessPermissions(), home.getPath(), false))));
        final Account account = new Account("user", "user", new char[0], new VirtualFileDescriptor[0], null);

        ServiceContext context = new ConnectionContext2(new CommonEventContext(), new OpenConnection(), false);
        final List<String> replies = new ArrayList<String>();
        context.bind(SourcedEvent.class, new RequestEventHandler() {
            public void handle(SourcedEvent event) {
                ErrorNotification reply = (ErrorNotification) event.getSource();
                replies.add(reply.getCode() + " " + reply.getMessage());
                event.setHandled();
            }
        });
        VfsCommandHandler handler = new VfsCommandHandler() {
            protected Account requireAccount(EventContext c) {
                return account;
            }

            protected UserRoot requireFileSystem(EventContext c) {
                return root;
            }

            protected String getMessageById(EventContext c, int id) {
                return "";
            }
        };
        handler.bindEvents(context);

        new StringParameterCommand(context, "/sub").execute();
        new ConnectEvent(context).execute();
        new ValueEvent(context, "data.bin").execute();
        new RangeRequest2(context, "data.bin", null, null).execute();
        new RangeRequest2(context, "data.bin", 0L, 3L).execute();
        new StringParameterCommand(context, "data.bin").execute();

        assertEquals(Arrays.asList("250 ", "257 \"/sub\"", "213 9", "250 cbf43926", "250 884863d2", "550 "), replies);
    }

    private static class OpenConnection implements Connection {
        public String getRemoteAddress() { return "localhost"; }
        public int getRemotePort() { return 0; }
        public String getLocalAddress() { return "localhost"; }
        public int getLocalPort() { return 0; }
        public long getTimeout() { return 0L; }
        public void setTimeout(long timeout) { }
        public InputStream getInputStream() { return null; }
        public OutputStream getOutputStream() { return null; }
        public boolean isClosed() { return false; }
        public void close() { }
    }
}
