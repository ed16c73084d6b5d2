package com.elrorio.inet.mft.subsystems.keys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.elrorio.inet.BaseRequest;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.RequestEventHandler;
import com.elrorio.inet.SourcedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.KeyEntryProvider;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.messages.SetKeystoreMsg;
import com.elrorio.inet.mft.management.server.ServiceEvent;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.pgp.PGPKeystoreFile;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.CertificateMapFile;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.KeyPairMapFile;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.keystore.PublicKeyMapFile;
import com.elrorio.util.serialization.FileSource;

import java.io.File;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KeystoreServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FileSource source(String name) {
        return new FileSource(new File(folder.getRoot(), name));
    }

    @Test
    public void keyPairSetByTheAdminIsSuppliedToTheDomainsByAlias() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        KeyPairMap keyPairs = new KeyPairMap();
        keyPairs.set("web", new KeyPairRecord(pair));

        CommonEventContext server = new CommonEventContext("server");
        KeystoreService keystore = new KeystoreService(new CertificateMapFile(source("certificates")),
                new PublicKeyMapFile(source("public")), new KeyPairMapFile(source("pairs")),
                new PGPKeystoreFile(source("pgp")));
        keystore.start(server);
        Domain domain = new Domain(server, "domain", "");
        new ServiceEvent(server, domain).dispatch();
        ConnectionContext2 admin = new ConnectionContext2(server, new SocketConnection(new Socket()), false);
        final List<BaseRequest> sent = new ArrayList<BaseRequest>();
        admin.bind(SourcedEvent.class, new RequestEventHandler() {
            public void handle(SourcedEvent event) {
                sent.add(event.getSource());
                event.setHandled();
            }
        });
        keystore.handle(new SetKeystoreMsg(admin, 1L, new CertificateMap(), new PublicKeyMap(), keyPairs, new PgpKeystore()));
        assertEquals(OkMsg.class, sent.get(0).getClass());
        KeyEntryProvider entry = new KeyEntryProvider(domain, "web").load();
        assertArrayEquals(pair.getPrivate().getEncoded(), entry.getPrivateKey().getEncoded());
    }
}
