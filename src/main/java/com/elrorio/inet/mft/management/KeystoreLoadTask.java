package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetKeystoreMsg;
import com.elrorio.inet.mft.management.messages.GetKeystoreMsg$Assembler;
import com.elrorio.inet.mft.management.messages.KeystoreMsg;
import com.elrorio.inet.mft.management.messages.KeystoreMsg$Assembler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

/**
 * Fetches the certificates and keys of the server's keystore.
 */
public final class KeystoreLoadTask extends ManagerTask {

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new GetKeystoreMsg$Assembler(),
        new KeystoreMsg$Assembler()
    };

    private CertificateMap certificateMap;
    private PublicKeyMap publicKeyMap;
    private KeyPairMap keyPairMap;
    private PgpKeystore pgpKeystore;

    public KeystoreLoadTask(EventContext eventContext) {
        super(eventContext);
    }

    public CertificateMap getCertificateMap() {
        return certificateMap;
    }

    public PublicKeyMap getPublicKeyMap() {
        return publicKeyMap;
    }

    public KeyPairMap getKeyPairMap() {
        return keyPairMap;
    }

    public PgpKeystore getPgpKeystore() {
        return pgpKeystore;
    }

    @Override
    protected void execute() throws Exception {
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        KeystoreMsg msg = (KeystoreMsg) sendExpecting(GetKeystoreMsg.createOutgoing(socket), KeystoreMsg.class);
        certificateMap = msg.getCertificates();
        publicKeyMap = msg.getPublicKeys();
        keyPairMap = msg.getKeyPairs();
        pgpKeystore = msg.getPgpKeys();
    }
}
