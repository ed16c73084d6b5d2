package com.elrorio.inet.mft.transport.web.accounts.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.mft.AccountEvent2;
import com.elrorio.inet.mft.AccountEvent2Handler;
import com.elrorio.inet.mft.AccountLookupRequest;
import com.elrorio.inet.mft.AccountLookupRequestHandler;
import com.elrorio.inet.mft.ServiceEvent;
import com.elrorio.inet.mft.UploadEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.security.UserPasswordChangeHandler;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.ComponentCodec;
import com.elrorio.util.serialization.ComponentFile;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.MemorySource;
import com.elrorio.util.serialization.xml.XMLDataReader;
import com.elrorio.util.serialization.xml.XMLDataWriter;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ResetLostPasswordServiceTest {

    @Test
    public void resetIsAskedRedeemedOnceAndRefusedTheSecondTime() throws Exception {
        CommonEventContext server = new CommonEventContext("server");
        DataFile<List<Challenge>> challenges = new ComponentFile<List<Challenge>>(new MemorySource(),
                new ComponentCodec<List<Challenge>>(new XMLDataReader<List<Challenge>>(), new XMLDataWriter<List<Challenge>>()));
        challenges.write(new ArrayList<Challenge>());
        new ResetLostPasswordService(server, challenges);

        Domain domain = new Domain(server, "domain", "");
        final Account account = new Account("user", "user", new char[0], new VirtualFileDescriptor[0], null);
        account.setEmailAddress("user@localhost");
        // the domain's account store and the server's e-mail settings, as the domain's services answer them
        domain.attach(new AccountLookupRequestHandler() {
            public boolean handle(AccountLookupRequest request, EventContext context) {
                if (account.getLogin().equals(request.getName())) {
                    request.setAccount(account);
                }
                return true;
            }
        }, AccountLookupRequest.class);
        final List<Account> saved = new ArrayList<Account>();
        domain.bind(AccountEvent2.class, new AccountEvent2Handler() {
            public void handle(AccountEvent2 event) {
                saved.add(account);
                event.setHandled();
            }
        });
        final List<String> mails = new ArrayList<String>();
        domain.bind(ServiceEvent.class, new UploadEventHandler() {
            public void onUploadEvent(ServiceEvent mail) {
                mails.add(mail.getHost() + " " + mail.getLocation());
                mail.setHandled();
            }
        });
        ConnectionContext session = new ConnectionContext2(domain, new SocketConnection(new Socket()), true);
        new UserPasswordChangeHandler(domain).handle(new ConnectionEvent2(domain, session));

        new ResetPasswordRequest(server, domain, "user").fire();
        assertEquals(1, mails.size());
        assertTrue(mails.get(0), mails.get(0).startsWith("user@localhost "));
        String challenge = mails.get(0).substring("user@localhost ".length());

        // a non-empty password stops at the password hash's hidden charset: the new password is empty
        new ResetPasswordRequest(server, domain, session, challenge, "").fire();
        assertEquals(1, saved.size());
        assertTrue(challenges.read().get(0).isUsed());
        try {
            new ResetPasswordRequest(server, domain, session, challenge, "").fire();
            fail();
        } catch (PermissionException expected) {
            assertEquals(1, saved.size());
        }
    }
}
