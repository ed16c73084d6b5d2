package com.elrorio.inet;

import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.UserRoot;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.CommonEventContext;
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
import static org.junit.Assert.assertTrue;

public class SftpStatHandlerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void lstatAnswersAttributesOrNoSuchFile() throws Exception {
        File home = folder.newFolder("home");
        FileOutputStream out = new FileOutputStream(new File(home, "data.bin"));
        out.write(new byte[1234]);
        out.close();
        final UserRoot root = new UserRoot(Arrays.asList(
                new LocalVirtualFile(new VirtualLocalFileDescriptor("/", new AccessPermissions(), home.getPath(), false))));

        ServiceContext context = new ConnectionContext2(new CommonEventContext(), new OpenConnection(), false);
        final List<BaseRequest> sent = new ArrayList<BaseRequest>();
        context.bind(SourcedEvent.class, new RequestEventHandler() {
            public void handle(SourcedEvent event) {
                sent.add(event.getSource());
                event.setHandled();
            }
        });
        ListFilesHandler handler = new ListFilesHandler() {
            protected UserRoot getVfsRoot(ServiceContext c) {
                return root;
            }
        };

        handler.handleResult(new InitBinding(context, 7, StringTools.encode("/data.bin", "UTF-8")));
        handler.handleResult(new InitBinding(context, 8, StringTools.encode("/missing.bin", "UTF-8")));

        assertEquals(2, sent.size());
        assertTrue(sent.get(0) instanceof TargetedCommand);
        assertEquals(7L, ((TargetedCommand) sent.get(0)).getRequestId());
        assertEquals(8L, ((IndexedCommand) sent.get(1)).getRequestId());
        assertEquals(2, ((IndexedCommand) sent.get(1)).getIndex());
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
