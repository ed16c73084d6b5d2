package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetKeystoreMsg;
import com.elrorio.inet.mft.management.messages.SetKeystoreMsg$Assembler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

/**
 * Stores the certificates and keys in the server's keystore.
 */
public final class KeystoreSaveTask extends ManagerTask {

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new SetKeystoreMsg$Assembler()
    };

    private final CertificateMap certificateMap;
    private final PublicKeyMap publicKeyMap;
    private final KeyPairMap keyPairMap;
    private final PgpKeystore pgpKeystore;

    public KeystoreSaveTask(EventContext eventContext, CertificateMap certificateMap, PublicKeyMap publicKeyMap,
                            KeyPairMap keyPairMap, PgpKeystore pgpKeystore) {
        super(eventContext);
        this.certificateMap = certificateMap;
        this.publicKeyMap = publicKeyMap;
        this.keyPairMap = keyPairMap;
        this.pgpKeystore = pgpKeystore;
    }

    @Override
    protected void execute() throws Exception {
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        sendExpectingOk(SetKeystoreMsg.createOutgoing(socket, certificateMap, publicKeyMap, keyPairMap, pgpKeystore));
    }
}
