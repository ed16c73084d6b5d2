package com.elrorio.inet.ftp3;

import com.elrorio.inet.EnvironmentRequest;
import com.elrorio.inet.PathRequest;
import com.elrorio.inet.RequestEventHandler;
import com.elrorio.inet.RequestHandler;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.SourcedEvent;
import com.elrorio.inet.SubsystemRequest;
import com.elrorio.inet.ValueCommand;
import com.elrorio.inet.command.ErrorNotification;
import com.elrorio.inet.util.connection.SocketConnection;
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

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/**
 * Drives the FTP server's USER and PASS handling of FtpSessionHandler on a plain loopback connection.
 */
public class FtpLoginTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void securedAccountRejectedOnPlainConnectionStaysLoggedOut() throws Exception {
        final Account account = new Account("user", "user", new char[0], new VirtualFileDescriptor[0], null);
        account.setSecured(true);
        final UserRoot root = new UserRoot(Arrays.asList(new LocalVirtualFile(
                new VirtualLocalFileDescriptor("/", new AccessPermissions(), folder.getRoot().getPath(), false))));
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        Socket accepted = server.accept();
        try {
            ServiceContext context = new ConnectionContext2(new CommonEventContext(), new SocketConnection(accepted), false);
            final List<Integer> replies = new ArrayList<Integer>();
            context.bind(SourcedEvent.class, new RequestEventHandler() {
                public void handle(SourcedEvent event) {
                    replies.add(((ErrorNotification) event.getSource()).getCode());
                    event.setHandled();
                }
            });
            context.attach(new RequestHandler() {
                public boolean handle(PathRequest request, EventContext c) {
                    request.setContext(account, null, root);
                    return true;
                }
            }, PathRequest.class);
            FtpSessionHandler handler = new FtpSessionHandler(new SessionSettings() {
                public String getArgument() { return null; }
                public Locale[] getLocales() { return new Locale[]{Locale.ENGLISH}; }
                public long getLimit() { return 0L; }
                public boolean isEnabled() { return false; }
                public boolean isAllowed() { return false; }
            }) {
                protected String getMessageById(EventContext c, int id) {
                    return "";
                }
            };

            handler.onSubsystemRequest(new SubsystemRequest(context, "user"));
            handler.visit(new ValueCommand(context, "secret"));
            handler.onEnvironmentRequest(new EnvironmentRequest(context, "name", "value"));

            assertEquals(Arrays.asList(331, 530, 530), replies);
        } finally {
            accepted.close();
            client.close();
            server.close();
        }
    }
}
