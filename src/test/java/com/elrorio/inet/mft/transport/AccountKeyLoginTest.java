package com.elrorio.inet.mft.transport;

import com.elrorio.inet.CommandEventHandler;
import com.elrorio.inet.KeyStoreEvent;
import com.elrorio.inet.PublicKeyAuthRequest;
import com.elrorio.inet.mft.AccountLookupRequest;
import com.elrorio.inet.mft.AccountLookupRequestHandler;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.GroupRequestHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.keystore.PublicKeyRecord;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.security.KeyPairGenerator;
import java.security.PublicKey;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Public-key login through AccountAuthHandler against a domain whose keystore holds another user's key.
 */
public class AccountKeyLoginTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void keystoreKeyLogsInOnlyAccountsBoundToIt() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        final PublicKey otherUsersKey = generator.generateKeyPair().getPublic();
        final Account account = new Account("user", "user", new char[0], new VirtualFileDescriptor[]{
                new VirtualLocalFileDescriptor("/", new AccessPermissions(), folder.getRoot().getPath(), false)}, null);
        account.setEnabled(true);
        Domain domain = new Domain(new CommonEventContext("server"), "domain", "");
        domain.attach(new AccountLookupRequestHandler() {
            public boolean handle(AccountLookupRequest request, EventContext context) {
                request.setAccount(account);
                return true;
            }
        }, AccountLookupRequest.class);
        domain.attach(new GroupRequestHandler() {
            public boolean handle(GroupRequest request, EventContext context) {
                request.setGroup(new Group("group", new VirtualFileDescriptor[0]));
                return true;
            }
        }, GroupRequest.class);
        domain.bind(KeyStoreEvent.class, new CommandEventHandler() {
            public void handle(KeyStoreEvent event) {
                PublicKeyMap keys = new PublicKeyMap();
                keys.set("other", new PublicKeyRecord(otherUsersKey));
                event.setMaps(null, keys);
            }
        });
        AccountAuthHandler handler = new AccountAuthHandler(domain);

        try {
            handler.handle28(new PublicKeyAuthRequest("user", otherUsersKey), domain);
            fail("a key bound to no alias of the account logged it in");
        } catch (RequestException expected) {
        }
        account.setBindedKeys(new String[]{"other"});
        assertTrue(handler.handle28(new PublicKeyAuthRequest("user", otherUsersKey), domain));
    }
}
